/*
 * Default exception listener that prints each event's text to standard error, with nothing
 * appended for a null event.
 */
package jp.go.cydetia.nictasr_vad.event.exception;

public class VadExceptionEventAdapter implements VadExceptionEventListener {

    public void exceptionReceived(VadExceptionEvent event) {
        System.err.println("VadExceptionEventAdapter: exceptionReceived called. " + ((event != null) ? event.toString() : ""));
    }

}
