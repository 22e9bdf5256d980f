/*
 * Wraps an exception message string in an EventObject. toString returns the message as given,
 * which can be null, unlike VadStatusEvent.
 */
package jp.go.cydetia.nictasr_vad.event.exception;

import java.util.EventObject;

public class VadExceptionEvent extends EventObject {

    private static final long serialVersionUID = -2867810144811608158L;

    private String exception;

    public VadExceptionEvent(Object source, String exception) {
        super(source);
        this.exception = exception;
    }

    @Override
    public String toString() {
        return (exception);
    }

}
