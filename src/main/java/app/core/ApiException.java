/*
 * Checked exception carrying a Status. Its message is the status's a field, then ": ", then b, or
 * an empty string when b is null.
 */
package app.core;

import com.google.android.gms.common.api.Status;

public class ApiException extends Exception {
    public final Status status;

    public ApiException(final Status status) {
        super(status.a + ": " + (status.b == null ? "" : status.b));
        this.status = status;
    }
}
