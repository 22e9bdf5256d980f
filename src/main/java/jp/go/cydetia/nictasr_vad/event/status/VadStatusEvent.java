/*
 * Wraps the text of a status callback in an EventObject and defines its two codes.
 */
package jp.go.cydetia.nictasr_vad.event.status;

import java.util.EventObject;

public class VadStatusEvent extends EventObject {

    private static final long serialVersionUID = -2867810144811608160L;

    public static final int VAD_STARTPU = 2;
    /**
     * This evaluates to 3, the code that jniCallback maps to statusENDPUReceived.
     */
    public static final int VAD_ENDPU = VAD_STARTPU + 1;

    private String message;

    public VadStatusEvent(Object source, String message) {
        super(source);
        this.message = message;
    }

    @Override
    public String toString() {
        // A null message yields an empty string.
        return (message != null) ? message : "";
    }

}
