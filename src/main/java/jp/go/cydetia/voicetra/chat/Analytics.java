package jp.go.cydetia.voicetra.chat;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Usage events, buffered and written out to the analytics file by {@link #flush()}.
 */
public class Analytics {
    public static final String LOG_FILE = "analytics.log";

    private static Analytics instance;

    private final Context context;
    private final List<String> events = new ArrayList<>();

    private Analytics(Context context) {
        this.context = context;
    }

    public static synchronized Analytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new Analytics(app);
        }
        return instance;
    }

    /** Records a screen view. */
    public synchronized void trackScreen() {
        events.add(System.currentTimeMillis() + "\tscreen");
    }

    /** Writes the buffered events out; they stay buffered if that fails. */
    public synchronized void flush() {
        if (events.isEmpty()) {
            return;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), LOG_FILE), true),
                StandardCharsets.UTF_8)) {
            for (String event : events) {
                writer.write(event + "\n");
            }
            events.clear();
        } catch (IOException e) {
            // kept for the next flush
        }
    }
}
