/*
 * Hands out one shared DataFileManager bound to the application context. Both entry points return
 * the same object, which is rebuilt only when a call brings a different context.
 */
package jp.go.cydetia.voicetra.data;

import android.content.Context;

/**
 * Gives the application's translation history store.
 */
public final class DataFileManagerFactory {
    private static DataFileManager instance;

    private DataFileManagerFactory() {
    }

    public static synchronized DataFileManager create(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The contexts are compared by reference, so only a different application context object
        // replaces the store.
        if (instance == null || instance.context != app) {
            instance = new DataFileManager(app);
        }
        return instance;
    }

    /** Same as {@link #create(Context)}. */
    public static DataFileManager getInstance(Context context) {
        return create(context);
    }
}
