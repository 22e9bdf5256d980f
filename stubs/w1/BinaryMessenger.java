// Stand-in for Flutter's BinaryMessenger (io.flutter.plugin.common) and the Dart end it links to,
// both in this process: method calls pass as objects, with no codec. The platform side registers
// its handlers through p_2; the host, in Dart's place, calls them with invokeMethod and receives the
// platform's calls through setDartHandler. As in Flutter, the platform calls Dart on the main
// thread only.
package w1;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class BinaryMessenger {
    private final Map<String, n_2> platformHandlers = new HashMap<>();
    private final Map<String, n_2> dartHandlers = new HashMap<>();

    void setMessageHandler(String channel, n_2 handler) {
        platformHandlers.put(channel, handler);
    }

    void send(String channel, m_2 call) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Methods marked with @UiThread must be executed on the main thread. Current thread: "
                    + Thread.currentThread().getName());
        }
        n_2 handler = dartHandlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(call, null);
        }
    }

    /** Dart side: receives the calls the platform makes on the channel. */
    public void setDartHandler(String channel, n_2 handler) {
        dartHandlers.put(channel, handler);
    }

    /** Dart side: calls a method of the platform's handler on the channel. */
    public void invokeMethod(String channel, String method, Object arguments, o_2 result) {
        n_2 handler = platformHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new m_2(method, arguments), result);
        }
    }
}
