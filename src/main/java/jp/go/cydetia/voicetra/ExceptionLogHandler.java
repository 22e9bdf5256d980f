package jp.go.cydetia.voicetra;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception to the exception log, then hands it on to the handler that was the
 * default before.
 */
public class ExceptionLogHandler implements Thread.UncaughtExceptionHandler {
    public static final String LOG_FILE = "exception.log";

    private final File logFile;
    private final Thread.UncaughtExceptionHandler previous;

    public ExceptionLogHandler(Context context) {
        this.logFile = new File(context.getFilesDir(), LOG_FILE);
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A handler of an earlier start is skipped so that each exception is logged once.
        this.previous = current instanceof ExceptionLogHandler ? ((ExceptionLogHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        logFile.getParentFile().mkdirs();
        try (PrintWriter writer = new PrintWriter(new FileOutputStream(logFile, true))) {
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            // the exception is still handed on below
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
