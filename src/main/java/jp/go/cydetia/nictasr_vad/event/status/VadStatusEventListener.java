/*
 * Defines the two status callbacks, one per event code, which NICTASR_VAD.jniCallback invokes.
 */
package jp.go.cydetia.nictasr_vad.event.status;

import java.util.EventListener;

public interface VadStatusEventListener extends EventListener {

    public void statusENDPUReceived(VadStatusEvent e);

    public void statusSTARTPUReceived(VadStatusEvent e);

}
