/*
 * Unchecked exception that wraps a failure of the VAD engine.
 */
package app.vad;

public final class VadException extends RuntimeException {
    public VadException(String message, Throwable cause) {
        super(message, cause);
    }
}
