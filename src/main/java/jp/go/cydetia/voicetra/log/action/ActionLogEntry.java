package jp.go.cydetia.voicetra.log.action;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One entry of the action log: what the user did, with its values. The entry's kind is its class
 * name; a plain ActionLogEntry records a fixed-phrase import.
 */
public class ActionLogEntry {
    /** File of the action log in the application's files folder. */
    public static final String LOG_FILE = "action.log";

    public final long time = System.currentTimeMillis();
    /** Values of the entry, in the order they were put. */
    public Map<String, Object> entries = new LinkedHashMap<>();

    public static File getLogFile(Context context) {
        return new File(context.getFilesDir(), LOG_FILE);
    }

    /** The line written to the log: time, kind and the values as JSON. */
    public String toLogLine() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time)) + "\t"
                + getClass().getSimpleName() + "\t" + new JSONObject(entries);
    }
}
