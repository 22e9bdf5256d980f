package jp.go.cydetia.voicetra.data;

import android.content.Context;

import java.io.File;

/**
 * Cache of synthesised speech, in the application's cache folder. It does not outlive a start.
 */
public class AudioCacheManager {
    final Context context;

    AudioCacheManager(Context context) {
        this.context = context;
    }

    /** The cache folder. */
    public File getCacheDir() {
        return new File(context.getCacheDir(), "audio");
    }

    /** Creates the cache folder and empties it. */
    public void prepare() {
        File dir = getCacheDir();
        dir.mkdirs();
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }
}
