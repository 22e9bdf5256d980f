package jp.go.cydetia.voicetra.chat;

import java.util.HashMap;

import app.audio.format.AudioDataInfo;
import app.audio.playback.AudioPlayer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Plays the chat's synthesised speech (16 kHz 16-bit mono PCM) with the audio plug-in's AudioPlayer.
 */
public class PlaybackController {
    private byte[] audio;
    private AudioPlayer player;

    /** The speech service's audio format, as AudioDataInfo reads it. */
    static HashMap<String, Object> format() {
        HashMap<String, Object> format = new HashMap<String, Object>();
        format.put("audioFormat", "pcm");
        format.put("samplingRate", 16000);
        format.put("bitRate", 16);
        format.put("endian", "little");
        format.put("channelQty", 1);
        format.put("valueType", "int");
        return format;
    }

    /** The audio the next play() plays. */
    public void setAudio(byte[] audio) {
        this.audio = audio;
    }

    /** Plays the audio last set, stopping what was playing. */
    public void play() {
        stop();
        if (audio == null) {
            return;
        }
        AudioPlayer p = new AudioPlayer();
        p.configure(new AudioDataInfo(format()), new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return Unit.INSTANCE;
            }
        });
        p.play();
        p.enqueue(audio);
        player = p;
    }

    public void stop() {
        AudioPlayer p = player;
        player = null;
        if (p != null) {
            AudioPlayer.stopAndRelease(p);
        }
    }
}
