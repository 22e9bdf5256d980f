package jp.go.cydetia.voicetra.data;

import android.content.Context;

import java.util.UUID;

/**
 * The usage session: one per start of the application.
 */
public class SessionManager {
    final Context context;
    private String sessionId;

    SessionManager(Context context) {
        this.context = context;
    }

    /** Starts a new session. */
    public synchronized void start() {
        sessionId = UUID.randomUUID().toString().replace("-", "");
    }
}
