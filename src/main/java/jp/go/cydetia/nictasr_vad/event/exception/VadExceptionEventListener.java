/*
 * Defines the callback for exception events dispatched by NICTASR_VAD.
 */
package jp.go.cydetia.nictasr_vad.event.exception;

import java.util.EventListener;

public interface VadExceptionEventListener extends EventListener {

    public void exceptionReceived(VadExceptionEvent e);

}
