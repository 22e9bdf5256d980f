// Stand-in for Flutter's MethodChannel, under the name the audio plug-in calls it: b(handler) is
// setMethodCallHandler, a(method, arguments) is invokeMethod. As in Flutter, a RuntimeException
// thrown by the handler is answered as error "error" with the exception's message.
package w1;

import android.util.Log;

public final class p_2 {
    private final BinaryMessenger messenger;
    private final String name;

    public p_2(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void a(String method, Object arguments) {
        messenger.send(name, new m_2(method, arguments));
    }

    public void b(n_2 handler) {
        messenger.setMessageHandler(name, handler == null ? null : new n_2() {
            @Override
            public void onMethodCall(m_2 call, o_2 result) {
                try {
                    handler.onMethodCall(call, result);
                } catch (RuntimeException e) {
                    result.error("error", e.getMessage(), Log.getStackTraceString(e));
                }
            }
        });
    }
}
