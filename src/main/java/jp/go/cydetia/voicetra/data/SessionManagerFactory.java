/*
 * Keeps one static SessionManager on the application context, or on the given context when it has
 * none, and replaces it when that context differs.
 */
package jp.go.cydetia.voicetra.data;

import android.content.Context;

/**
 * Gives the application's session.
 */
public final class SessionManagerFactory {
    private static SessionManager instance;

    private SessionManagerFactory() {
    }

    /**
     * The returned manager holds no session id until start() is called.
     */
    public static synchronized SessionManager create(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new SessionManager(app);
        }
        return instance;
    }
}
