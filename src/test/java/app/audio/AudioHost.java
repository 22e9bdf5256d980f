package app.audio;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioRecord;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.audio.playback.AudioPlayer;
import app.audio.playback.AudioRecorder;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The host's part for the audio plug-in under Robolectric: attaches it with an application context,
 * calls its methods in Dart's place and keeps (and prints, given out) the calls it makes back. The
 * recording device's clock is the host's too: recordTick posts what the device would.
 */
final class AudioHost {
    static final String CHANNEL = "jp.go.cydetia.voicetra.plugins/audio_plugin";
    static final String VAD_CHANNEL = CHANNEL + "/native_vad_callback";

    final BinaryMessenger messenger = new BinaryMessenger();
    final AudioPlugin plugin = new AudioPlugin();
    final List<String> calls = new ArrayList<>();
    final List<Object> arguments = new ArrayList<>();
    /** What would crash the app: exceptions no one catches on the main thread. */
    final List<Throwable> crashes = new ArrayList<>();
    PrintStream out;

    AudioHost() {
        this(RuntimeEnvironment.getApplication());
    }

    AudioHost(Context context) {
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
            crashes.add(e);
            print("  crash: " + e);
        });
        messenger.setDartHandler(CHANNEL, handler(""));
        messenger.setDartHandler(VAD_CHANNEL, handler("vad:"));
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(context, messenger));
    }

    private MethodChannel.MethodCallHandler handler(String prefix) {
        return (MethodCall call, MethodChannel.Result result) -> {
            calls.add(prefix + call.method);
            arguments.add(call.arguments);
            print("  <- " + prefix + call.method + "(" + show(call.arguments) + ")");
        };
    }

    /** Calls a method as Dart would and waits for its reply: "success(..)", "error(code, message)". */
    String call(String method, Object args) {
        String[] reply = {null};
        messenger.invokeMethod(CHANNEL, method, args, new MethodChannel.Result() {
            public void success(Object r) { reply[0] = "success(" + show(r) + ")"; }
            public void error(String code, String message, Object details) { reply[0] = "error(" + code + ", " + message + ")"; }
            public void notImplemented() { reply[0] = "notImplemented"; }
        });
        await(() -> reply[0] != null);
        print(method + "(" + show(args) + ") -> " + reply[0]);
        return reply[0];
    }

    static HashMap<String, Object> format(int samplingRate, int bitRate, String endian, int channelQty) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("audioFormat", "pcm");
        map.put("samplingRate", samplingRate);
        map.put("bitRate", bitRate);
        map.put("endian", endian);
        map.put("channelQty", channelQty);
        map.put("valueType", "int");
        return map;
    }

    /** 16 kHz mono 16-bit little-endian PCM: a 500 Hz wave of the given amplitude for each stretch of ms. */
    static byte[] pcm(int... msThenAmplitude) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        for (int k = 0; k < msThenAmplitude.length; k += 2) {
            for (int i = 0; i < msThenAmplitude[k] * 16; i++) {
                int s = (int) (msThenAmplitude[k + 1] * Math.sin(2 * Math.PI * 500 * i / 16000.0));
                bytes.write(s);
                bytes.write(s >> 8);
            }
        }
        return bytes.toByteArray();
    }

    AudioRecorder recorder() {
        return ReflectionHelpers.getField(plugin, "recorder");
    }

    AudioPlayer player() {
        return ReflectionHelpers.getField(plugin, "player");
    }

    /** The recording device has taken in one more notification period. */
    void recordTick() {
        post(AudioRecord.class, recorder().audioRecord, 3);
    }

    private void post(Class<?> type, Object device, int event) {
        ReflectionHelpers.callStaticMethod(type, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(device)), ClassParameter.from(int.class, event),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background coroutines meanwhile), at most 10 s. */
    static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    private void print(String line) {
        if (out != null) {
            out.println(line);
        }
    }

    private static String show(Object value) {
        return value instanceof byte[] ? "byte[" + ((byte[]) value).length + "]" : String.valueOf(value);
    }
}
