/*
 * Callback for a stop notification and for an integer error code.
 */
package app.core;

public interface EventListener2 {
    void onErrorCode(int code);

    void onStopped();
}
