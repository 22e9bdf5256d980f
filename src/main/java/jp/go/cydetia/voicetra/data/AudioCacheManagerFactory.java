/*
 * Hands out one shared AudioCacheManager bound to the application context, and builds a new one
 * only when a call brings a different context.
 */
package jp.go.cydetia.voicetra.data;

import android.content.Context;

/**
 * Gives the application's audio cache.
 */
public final class AudioCacheManagerFactory {
    private static AudioCacheManager instance;

    private AudioCacheManagerFactory() {
    }

    public static synchronized AudioCacheManager create(Context context) {
        // If the context has no application context, the given context is used instead, so the
        // result is never built on null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new AudioCacheManager(app);
        }
        return instance;
    }
}
