package jp.go.cydetia.voicetra.data;

import android.content.Context;

import java.util.UUID;

/**
 * The usage session: one per start of the application.
 */
public class SessionManager {
    final Context context;
    private String sessionId;
    private long startTime;

    SessionManager(Context context) {
        this.context = context;
    }

    /** Starts a new session. */
    public synchronized void start() {
        sessionId = UUID.randomUUID().toString().replace("-", "");
        startTime = System.currentTimeMillis();
    }

    /** Id of the current session, or null before start(). */
    public synchronized String getSessionId() {
        return sessionId;
    }

    public synchronized long getStartTime() {
        return startTime;
    }
}
