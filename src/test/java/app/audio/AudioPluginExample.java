/*
 * Drives one scripted session through AudioHost with printing on, so the output shows each reply
 * and callback in order: queries, a short recording, two playback sessions ended in different
 * ways, and voice detection over a synthetic clip.
 */
package app.audio;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;

/**
 * The host's part for the audio plug-in (README, "Audio plug-in example"): attaches it, calls each
 * method as the Dart side would and prints the replies (->) and the calls the plug-in makes back (<-).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPluginExample {

    @Test
    public void run() {
        AudioHost host = new AudioHost();
        host.out = System.out;
        host.call("getPlatformVersion", null);
        host.call("getVolume", null);

        // 300 ms of silence, 600 ms at amplitude 6000 and 500 ms at amplitude 100; at 32 bytes per
        // ms that is 44800 bytes.
        byte[] speech = AudioHost.pcm(300, 0, 600, 6000, 500, 100);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                System.arraycopy(speech, 0, data, offset, size);
                return size;
            }
        });
        host.call("initRecorder", AudioHost.format(16000, 16, "little", 1));
        host.call("startRecorder", null);
        host.recordTick();
        host.recordTick();
        host.call("stopRecorder", null);

        host.call("initPlayer", AudioHost.format(16000, 16, "little", 1));
        host.call("startPlayer", null);
        host.call("playData", Arrays.copyOf(speech, 3200));
        // 3200 bytes of 16-bit mono are 1600 frames, so this waits until the whole chunk has
        // played.
        AudioHost.await(() -> host.player().audioTrack.getPlaybackHeadPosition() == 1600);
        // An empty chunk marks the end; the wait below ends once the player reaches state 7, which
        // StateNames prints as STOPPED.
        host.call("playData", new byte[0]);
        AudioHost.await(() -> host.player().state == 7);
        host.call("initPlayer", AudioHost.format(16000, 16, "little", 1));
        host.call("startPlayer", null);
        host.call("playData", Arrays.copyOf(speech, 3200));
        AudioHost.await(() -> host.player().audioTrack.getPlaybackHeadPosition() == 1600);
        host.call("stopPlayer", null);

        host.call("initVad", null);
        host.call("startVad", null);
        // 44800 bytes in steps of 3200 give 14 chunks of 100 ms each.
        for (int i = 0; i < speech.length; i += 3200) {
            host.call("addData", Arrays.copyOfRange(speech, i, i + 3200));
        }
        host.call("stopVad", null);
    }
}
