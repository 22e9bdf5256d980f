package jp.go.cydetia.voicetra.chat;

import android.os.Handler;
import android.os.Looper;

/**
 * Connection to the chat server: holds the chat session the chat screen works in. The session opens
 * on connect and closes on disconnect (also from the application's idle timer); each status change
 * (ChatSession.Status) is reported on the main thread.
 */
public class ChatClient {
    public interface SessionListener {
        void onSessionStatusChanged(int status);
    }

    private static final ChatClient INSTANCE = new ChatClient();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile ChatSession session;
    private volatile SessionListener listener;

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    /** Opens a new session unless one is open or opening. */
    public synchronized void connect() {
        if (session != null) {
            return;
        }
        final ChatSession opening = new ChatSession();
        session = opening;
        change(opening, ChatSession.Status.OPENING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (session == opening) {
                    change(opening, ChatSession.Status.OPEN);
                }
            }
        });
    }

    /** Closes the session, if any. */
    public synchronized void disconnect() {
        ChatSession closing = session;
        if (closing == null) {
            return;
        }
        session = null;
        change(closing, ChatSession.Status.CLOSING);
        change(closing, ChatSession.Status.CLOSED);
    }

    public boolean isConnected() {
        ChatSession s = session;
        return s != null && s.status == ChatSession.Status.OPEN;
    }

    private void change(ChatSession s, final int status) {
        s.status = status;
        handler.post(new Runnable() {
            @Override
            public void run() {
                SessionListener l = listener;
                if (l != null) {
                    l.onSessionStatusChanged(status);
                }
            }
        });
    }
}
