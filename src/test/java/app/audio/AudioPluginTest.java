/*
 * Checks the audio plug-in through AudioHost, one behaviour per test: method dispatch, one-time
 * extraction of the VAD data and refusal of an archive entry leaving its folder, recording in 100
 * ms chunks, playback ended by an empty chunk or stopPlayer and kept in call order, speech start
 * and end events, and errors for bad formats or out-of-order calls. Each test builds a new
 * AudioHost, so each starts with a new plug-in; AudioHost.await runs the main looper while
 * background work finishes.
 */
package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import app.audio.format.AudioDataInfo;
import app.audio.playback.AudioRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AudioPluginTest {

    @Test
    public void answersPlatformVersionAndRejectsUnknownMethods() {
        AudioHost host = new AudioHost();
        assertEquals("success(Android " + Build.VERSION.RELEASE + ")", host.call("getPlatformVersion", null));
        // setVolume is not dispatched, so it gets the plug-in's ILLEGAL_METHOD error instead of
        // notImplemented.
        assertEquals("error(ILLEGAL_METHOD, Illegal method.)", host.call("setVolume", 1));
    }

    @Test
    public void attachExtractsTheVadDataOnceAndRejectsEntriesLeavingTheRoot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File ini = new File(app.getFilesDir(), "vad/SR/bin/ini/vad.ini");
        File marker = new File(app.getFilesDir(), "vad/.extracted");
        new AudioHost();
        // The first attach unpacks the VAD files under filesDir/vad and leaves the .extracted
        // marker behind.
        assertTrue(new String(Files.readAllBytes(ini.toPath())).contains("threshold="));
        assertTrue(marker.exists());
        // With the marker present, a second attach leaves the edited file alone, so extraction
        // happens only once per marker.
        Files.write(ini.toPath(), "changed".getBytes());
        new AudioHost();
        assertEquals("changed", new String(Files.readAllBytes(ini.toPath())));

        // Without the marker the next attach extracts again, this time from a built asset set
        // whose inner sr.zip holds an entry named ../evil.txt.
        marker.delete();
        File apk = new File(app.getCacheDir(), "evil.apk");
        try (ZipOutputStream outer = new ZipOutputStream(new FileOutputStream(apk))) {
            ByteArrayOutputStream inner = new ByteArrayOutputStream();
            // The inner archive must be closed before its bytes are taken, because closing writes
            // the zip's central directory.
            try (ZipOutputStream zip = new ZipOutputStream(inner)) {
                zip.putNextEntry(new ZipEntry("../evil.txt"));
                zip.write(1);
            }
            outer.putNextEntry(new ZipEntry("assets/vad/sr.zip"));
            outer.write(inner.toByteArray());
        }
        // An AssetManager over the built archive serves assets/vad/sr.zip in place of the app's
        // own, and the ContextWrapper hands it to the plug-in.
        AssetManager assets = ReflectionHelpers.callConstructor(AssetManager.class);
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath",
                ReflectionHelpers.ClassParameter.from(String.class, apk.getPath()));
        ContextWrapper context = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // The entry would resolve outside the target folder, so attaching fails with this
        // IOException; no marker is written and nothing lands in filesDir.
        IOException e = assertThrows(IOException.class, () -> new AudioHost(context));
        assertEquals("This file path is invalid.", e.getMessage());
        assertFalse(marker.exists());
        assertFalse(new File(app.getFilesDir(), "evil.txt").exists());
    }

    @Test
    public void recordsTenthOfSecondChunksAndSendsThemAsOnData() {
        AudioHost host = new AudioHost();
        byte[] sound = AudioHost.pcm(100, 3000);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                System.arraycopy(sound, 0, data, offset, size);
                return size;
            }
        });
        assertEquals("success(null)", host.call("initRecorder", AudioHost.format(16000, 16, "little", 1)));
        assertEquals("success(0)", host.call("startRecorder", null));
        host.recordTick();
        host.recordTick();
        assertEquals(Arrays.asList("onData", "onData"), host.calls);
        // The shadow source copies the clip from its start on each read, so a match means one
        // onData carries 3200 bytes, 100 ms of 16 kHz 16-bit mono audio.
        assertArrayEquals(sound, (byte[]) host.arguments.get(1));
        assertEquals("success(0)", host.call("stopRecorder", null));
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, host.recorder().audioRecord.getRecordingState());

        AudioRecorder recorder = host.recorder();
        AudioRecord first = recorder.audioRecord;
        // Configuring the same recorder again releases the AudioRecord it held, which the shadow
        // then reports as uninitialised.
        recorder.configure(new AudioDataInfo(AudioHost.format(16000, 16, "little", 1)), recorder.dataCallback);
        assertEquals(AudioRecord.STATE_UNINITIALIZED, first.getState());
    }

    @Test
    public void playsChunksUntilTheEndMarkerOrAStopAndReportsTheFinishOnTheMainThread() {
        AudioHost host = new AudioHost();
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // The listener sees every byte written to a shadow AudioTrack, so played mirrors what the
        // player sends to the device.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        byte[] sound = AudioHost.pcm(100, 3000);
        assertEquals("success(null)", host.call("initPlayer", AudioHost.format(16000, 16, "little", 1)));
        assertEquals("success(0)", host.call("startPlayer", null));
        assertEquals("success(0)", host.call("playData", sound));
        assertTrue(AudioHost.await(() -> played.size() == sound.length));
        // all of it has played before the end comes: the end marker passed while playing
        AudioTrack finished = host.player().audioTrack;
        // The empty chunk is the end marker: the plug-in calls onFinishPlaying back, goes to state
        // 7 (STOPPED in StateNames) and releases the track.
        assertEquals("success(0)", host.call("playData", new byte[0]));
        assertTrue(AudioHost.await(() -> host.calls.contains("onFinishPlaying")));
        assertTrue(AudioHost.await(() -> host.player().state == 7));
        assertEquals(AudioTrack.STATE_UNINITIALIZED, finished.getState());

        // Second session: stopPlayer after the data has played also reports exactly one
        // onFinishPlaying and leaves the track stopped and released.
        host.calls.clear();
        played.reset();
        assertEquals("success(null)", host.call("initPlayer", AudioHost.format(16000, 16, "little", 1)));
        assertEquals("success(0)", host.call("startPlayer", null));
        assertEquals("success(0)", host.call("playData", sound));
        assertTrue(AudioHost.await(() -> played.size() == sound.length));
        AudioTrack track = host.player().audioTrack;
        assertEquals("success(0)", host.call("stopPlayer", null));
        assertEquals(List.of("onFinishPlaying"), host.calls);
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
    }

    @Test
    public void playsChunksSentBackToBackInCallOrder() {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Both the listener and the test's reads lock played, because the writes may come from the
        // player's own thread.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        });
        // Twenty fresh hosts give any race between back-to-back playData calls repeated chances to
        // reorder chunks.
        for (int round = 0; round < 20; round++) {
            AudioHost host = new AudioHost();
            host.call("initPlayer", AudioHost.format(16000, 16, "little", 1));
            host.call("startPlayer", null);
            ByteArrayOutputStream sent = new ByteArrayOutputStream();
            for (int chunk = 1; chunk <= 12; chunk++) {
                // Each chunk is 10 ms (320 bytes) at amplitude chunk × 1000, up to 12000, so
                // chunks differ and a swap would change the byte sequence.
                byte[] sound = AudioHost.pcm(10, chunk * 1000);
                sent.write(sound, 0, sound.length);
                host.call("playData", sound);
            }
            assertTrue(AudioHost.await(() -> {
                synchronized (played) {
                    return played.size() == sent.size();
                }
            }));
            host.call("stopPlayer", null);
            synchronized (played) {
                // played is shared by all rounds, so it is emptied after each comparison.
                assertArrayEquals("round " + round, sent.toByteArray(), played.toByteArray());
                played.reset();
            }
        }
    }

    @Test
    public void vadReportsStartAndEndOfSpeechOnTheVadChannel() {
        AudioHost host = new AudioHost();
        assertEquals("success(null)", host.call("initVad", null));
        assertEquals("success(0)", host.call("startVad", null));
        // 500 ms of silence, 600 ms loud, 500 ms quiet: 51200 bytes, sent as 16 chunks of 100 ms.
        byte[] speech = AudioHost.pcm(500, 0, 600, 6000, 500, 100);
        for (int i = 0; i < speech.length; i += 3200) {
            assertEquals("success(0)", host.call("addData", Arrays.copyOfRange(speech, i, i + 3200)));
        }
        assertEquals("success(0)", host.call("stopVad", null));
        // Events arrive on the VAD channel; the two calls carry 1 then 2, the start and the end of
        // speech.
        assertTrue(AudioHost.await(() -> host.calls.size() == 2));
        assertEquals(List.of("vad:onEventVad", "vad:onEventVad"), host.calls);
        assertEquals(List.of(1, 2), host.arguments);
        // Data after stopVad is still answered with 0 and raises nothing on the main thread.
        assertEquals("success(0)", host.call("addData", speech));
        assertEquals(List.of(), host.crashes);

        // Without vad.ini initVad fails, and a startVad after the failed init errors with no
        // message.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "vad/SR/bin/ini/vad.ini").delete();
        assertEquals("error(error, VAD create failed.)", host.call("initVad", null));
        assertEquals("error(error, null)", host.call("startVad", null));
    }

    @Test
    public void rejectsUnsupportedFormatsAndCallsBeforeInitialisation() {
        AudioHost host = new AudioHost();
        // stopPlayer without a player succeeds with 0, while stopRecorder and startRecorder
        // without a recorder reply with errors.
        assertEquals("success(0)", host.call("stopPlayer", null));
        assertEquals("error(error, null)", host.call("stopRecorder", null));
        assertEquals("error(startRecorder, null)", host.call("startRecorder", null));
        // A two-channel format is refused at init, and that refusal leaves no AudioRecord for
        // startRecorder to use.
        assertEquals("error(initRecorder, モノラルのみサポート)", host.call("initRecorder", AudioHost.format(16000, 16, "little", 2)));
        assertEquals("error(startRecorder, AudioRecord インスタンスが生成されていない)", host.call("startRecorder", null));
        // initPlayer rejects 8-bit and then big-endian data; with no accepted player format,
        // startPlayer finds no ready player.
        assertEquals("error(initPlayer, PCM 16bit のみサポート)", host.call("initPlayer", AudioHost.format(16000, 8, "little", 1)));
        assertEquals("error(initPlayer, EndianはLittleのみサポート)", host.call("initPlayer", AudioHost.format(16000, 16, "big", 1)));
        assertEquals("error(startPlayer, Player is not ready.)", host.call("startPlayer", null));
        assertEquals("error(error, null)", host.call("addData", new byte[2]));
    }
}
