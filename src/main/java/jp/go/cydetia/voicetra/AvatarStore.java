package jp.go.cydetia.voicetra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The own chat avatar, kept as a PNG file.
 */
public final class AvatarStore {
    private static final String FILE_NAME = "avatar.png";

    private AvatarStore() {
    }

    /** The stored avatar, or null when none is stored. */
    public static Bitmap load(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public static void save(Context context, Bitmap avatar) {
        if (avatar == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME))) {
            avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // the avatar is saved again on the next start
        }
    }
}
