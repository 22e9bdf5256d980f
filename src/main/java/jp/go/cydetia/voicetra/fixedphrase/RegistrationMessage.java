/*
 * Turns a download result into one English sentence. It checks cancellation first, then an HTTP
 * status, then a JSON error, then any other error, and gives an empty string when none of these
 * applies.
 */
package jp.go.cydetia.voicetra.fixedphrase;

import org.json.JSONException;

import jp.go.cydetia.voicetra.fixedphrase.registration.RegistrationTask;

/**
 * The reason a fixed-phrase download was cancelled or failed, as shown under the dialog's message.
 */
final class RegistrationMessage {
    private RegistrationMessage() {
    }

    static String detailOf(RegistrationTask.Result result) {
        if (result == null || result.cancelled) {
            // For example, progress 42 gives "Cancelled by the user at 42%."; a null result or
            // progress 0 leaves out the percentage.
            return "Cancelled by the user" + (result != null && result.progress > 0 ? " at " + result.progress + "%." : ".");
        }
        if (result.status != 0) {
            return "The server answered HTTP " + result.status + ".";
        }
        if (result.error instanceof JSONException) {
            return "The data set is not valid JSON (" + result.error.getMessage() + ").";
        }
        return result.error != null ? "The download failed (" + result.error + ")." : "";
    }
}
