package app.log;

import checks.NullChecks;

/**
 * The tag is never read, so any tag, even null, is accepted.
 */
public final class LogUtil {

    // Only the message is checked; nothing is written out.
    public static void log(String TAG, String msg) {
        NullChecks.checkParameter(msg, "msg");
    }
}
