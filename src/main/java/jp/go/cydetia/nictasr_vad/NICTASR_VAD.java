/*
 * Routes callbacks from the native detector to at most one status listener and one exception
 * listener. The string overload of jniCallback sends kind STATUS with code VAD_STARTPU or
 * VAD_ENDPU to the matching listener method, and kind EXCEPTION to exceptionReceived, wrapping the
 * event data with this object as source. An event that arrives while its listener is unset, or
 * that carries any other kind or code, is dropped.
 */
package jp.go.cydetia.nictasr_vad;

import jp.go.cydetia.nictasr_vad.event.exception.VadExceptionEvent;
import jp.go.cydetia.nictasr_vad.event.exception.VadExceptionEventListener;
import jp.go.cydetia.nictasr_vad.event.status.VadStatusEvent;
import jp.go.cydetia.nictasr_vad.event.status.VadStatusEventListener;
import jp.go.cydetia.nictasr_vad.jni.AbstractJniNICTASR_VAD;

public class NICTASR_VAD extends AbstractJniNICTASR_VAD {

    public NICTASR_VAD(String rootPath, String configPath) {
        super(rootPath, configPath);
    }

    @Override
    public void jniCallback(int eventKind, int eventCode, String eventData) {
        switch (eventKind) {
        case NativeEvent.STATUS:
            // A missing listener returns early, so the event is lost rather than queued.
            if (statusEventListener == null) {
                return;
            }
            // Codes other than 2 and 3 match no case and are ignored.
            switch (eventCode) {
            case VadStatusEvent.VAD_STARTPU:
                statusEventListener.statusSTARTPUReceived(new VadStatusEvent(this, eventData));
                break;
            case VadStatusEvent.VAD_ENDPU:
                statusEventListener.statusENDPUReceived(new VadStatusEvent(this, eventData));
                break;
            }
            break;
        case NativeEvent.EXCEPTION:
            if (exceptionEventListener == null) {
                return;
            }
            exceptionEventListener.exceptionReceived(new VadExceptionEvent(this, eventData));
            break;
        }
    }

    @Override
    public void jniCallback(int eventKind, int eventCode, byte[] eventVadData, int endTimeMs) {
    }

    private VadStatusEventListener statusEventListener;

    public void addStatusEventListener(VadStatusEventListener listener) {
        // This replaces any earlier listener instead of adding to a list, so only the listener
        // registered last is notified.
        statusEventListener = listener;
    }

    public void removeStatusEventListener(VadStatusEventListener listener) {
        // The comparison is by reference, so passing any listener other than the current one
        // leaves the current one in place.
        if (statusEventListener == listener) {
            statusEventListener = null;
        }
    }


    private VadExceptionEventListener exceptionEventListener;

    public void addExceptionEventListener(VadExceptionEventListener listener) {
        // As with status listeners, a new registration replaces the previous exception listener.
        exceptionEventListener = listener;
    }

    public void removeExceptionEventListener(VadExceptionEventListener listener) {
        if (exceptionEventListener == listener) {
            exceptionEventListener = null;
        }
    }

}
