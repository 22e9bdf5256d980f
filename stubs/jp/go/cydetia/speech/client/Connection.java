// Stand-in for the speech client library's connection to the speech translation service: it opens and
// closes at once (no server) and reports its state on the main thread.
package jp.go.cydetia.speech.client;

import android.os.Handler;
import android.os.Looper;

public class Connection {
    /** Connection states (each value is 1..values().length). */
    public static final class State {
        public static final int CONNECTED = 1;
        public static final int DISCONNECTED = 2;

        public static int[] values() {
            return new int[] {CONNECTED, DISCONNECTED};
        }
    }

    public interface StateListener {
        void onStateChanged(int state);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile int state = State.DISCONNECTED;
    private volatile StateListener listener;

    public void setStateListener(StateListener listener) {
        this.listener = listener;
    }

    public void open() {
        change(State.CONNECTED);
    }

    public void close() {
        change(State.DISCONNECTED);
    }

    public boolean isConnected() {
        return state == State.CONNECTED;
    }

    /** Changes the state now and reports it on the main thread, from whatever thread this runs on. */
    private void change(final int newState) {
        state = newState;
        handler.post(new Runnable() {
            @Override
            public void run() {
                StateListener l = listener;
                if (l != null) {
                    l.onStateChanged(newState);
                }
            }
        });
    }
}
