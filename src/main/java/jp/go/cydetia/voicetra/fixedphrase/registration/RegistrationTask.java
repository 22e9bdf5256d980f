package jp.go.cydetia.voicetra.fixedphrase.registration;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Downloads a fixed-phrase data set (JSON) from the URL given to execute(), publishing the part
 * read in percent. After {@link #requestCancel()} the download stops and the task ends in
 * onCancelled(Result).
 */
public class RegistrationTask extends AsyncTask<String, Integer, RegistrationTask.Result> {

    /** What a download brought. */
    public static class Result {
        /** The download or its reading failed (status or error tells why). */
        public boolean failed;
        /** The data set, when it was read. */
        public JSONObject json;
        public boolean cancelled;
        /** Status of an answer other than HTTP 200, else 0. */
        public int status;
        /** What ended the download or the reading, or null. */
        public Exception error;
        /** Part read, in percent (0 while the size is unknown). */
        public int progress;
    }

    /** Asks the running download to stop. */
    public void requestCancel() {
        cancel(false);
    }

    @Override
    protected Result doInBackground(String... params) {
        Result result = new Result();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            result.status = connection.getResponseCode();
            if (result.status != HttpURLConnection.HTTP_OK) {
                result.failed = true;
                return result;
            }
            result.status = 0;
            int length = connection.getContentLength();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; !isCancelled() && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    if (length > 0) {
                        result.progress = (int) (out.size() * 100L / length);
                        publishProgress(result.progress);
                    }
                }
            }
            if (!isCancelled()) {
                result.json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            result.failed = true;
            result.error = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        result.cancelled = isCancelled();
        return result;
    }
}
