/*
 * Forwards the VAD engine's start and end status events to the callbacks held by the owning
 * VadManager, passing each event's string form. The callbacks are read from the owner at every
 * event, so new ones set on the manager apply at once.
 */
package app.vad;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import app.log.LogUtil;

import jp.go.cydetia.nictasr_vad.event.status.VadStatusEvent;
import jp.go.cydetia.nictasr_vad.event.status.VadStatusEventAdapter;

public final class VadStatusListener extends VadStatusEventAdapter {
    public final VadManager owner;

    public VadStatusListener(VadManager owner) {
        this.owner = owner;
    }

    @Override
    public final void statusENDPUReceived(VadStatusEvent statusEvent) {
        Intrinsics.checkNotNullParameter(statusEvent, "statusEvent");
        // The log call only checks the message for null and writes nothing.
        LogUtil.log("VAD", "ENDPU Receive [" + statusEvent + ']');
        Function1<? super String, Unit> callback = this.owner.endCallback;
        // While the owner's callback is null, the event is dropped.
        if (callback != null) {
            callback.invoke(String.valueOf(statusEvent));
        }

    }

    @Override
    public final void statusSTARTPUReceived(VadStatusEvent statusEvent) {
        Intrinsics.checkNotNullParameter(statusEvent, "statusEvent");
        LogUtil.log("VAD", "STARTPU Receive [" + statusEvent + ']');
        Function1<? super String, Unit> callback = this.owner.startCallback;
        if (callback != null) {
            callback.invoke(String.valueOf(statusEvent));
        }

    }
}
