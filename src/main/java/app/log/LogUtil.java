package app.log;

import kotlin.jvm.internal.Intrinsics;

/**
 * The tag is never read, so any tag, even null, is accepted.
 */
public final class LogUtil {

    // Only the message is checked; nothing is written out.
    public static void log(String TAG, String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
    }
}
