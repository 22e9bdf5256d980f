/*
 * Keeps one shared ModelLoader for the process, built on the application context. A call with a
 * different application context rebuilds it.
 */
package jp.go.cydetia.voicetra.data;

import android.content.Context;

/**
 * Gives the application's fixed-phrase model.
 */
public final class ModelLoaderFactory {
    private static ModelLoader instance;

    private ModelLoaderFactory() {
    }

    public static synchronized ModelLoader getInstance(Context context) {
        // If the context has no application context, the given context is used. Comparing by
        // identity, any other context replaces the cached loader.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new ModelLoader(app);
        }
        return instance;
    }

    /** Same as {@link #getInstance(Context)}. */
    public static ModelLoader create(Context context) {
        return getInstance(context);
    }
}
