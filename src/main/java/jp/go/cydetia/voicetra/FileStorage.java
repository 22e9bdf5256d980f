package jp.go.cydetia.voicetra;

import android.content.Context;

import java.io.File;

/**
 * The folder of the application's data files.
 */
public final class FileStorage {
    private FileStorage() {
    }

    /** The data folder, created when missing. */
    public static File getStorageDir(Context context) {
        File dir = new File(context.getFilesDir(), "data");
        dir.mkdirs();
        return dir;
    }

    /** Deletes a file of the data folder by its bare name. */
    public static void deleteFile(Context context, String fileName) {
        new File(getStorageDir(context), fileName).delete();
    }
}
