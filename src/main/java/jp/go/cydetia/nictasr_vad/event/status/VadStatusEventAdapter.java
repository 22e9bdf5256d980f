/*
 * Default status listener that logs which callback fired to standard error without reading the
 * event; subclasses can override just the method they need.
 */
package jp.go.cydetia.nictasr_vad.event.status;

public class VadStatusEventAdapter implements VadStatusEventListener {

    public void statusENDPUReceived(VadStatusEvent event) {
        System.err.println("VadStatusEventListener: statusENDPUReceived called.");
    }

    public void statusSTARTPUReceived(VadStatusEvent event) {
        System.err.println("VadStatusEventListener: statusSTARTPUReceived called.");
    }

}
