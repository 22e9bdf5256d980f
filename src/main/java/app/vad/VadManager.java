/*
 * Drives a native VAD engine whose data lives under a root directory. startVad stores the start
 * and end callbacks, creates the engine and registers a VadStatusListener, which reads the
 * callbacks from this object at each event. The static release closes the data channel, ends the
 * engine, cancels the session job and sets all three to null. Each field is null-checked first, so
 * release also works on a manager that was never started.
 */
package app.vad;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

import jp.go.cydetia.nictasr_vad.NICTASR_VAD;
import jp.go.cydetia.nictasr_vad.jni.AbstractJniNICTASR_VAD;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.SendChannel;

/**
 * Drives the VAD engine for the audio plug-in. Its library roles (drawable tint tables, activity
 * binding) are in VadManagerRoles, kept out of the build.
 */
public final class VadManager {
    public AbstractJniNICTASR_VAD vad;
    public Function1<? super String, Unit> startCallback;
    public Function1<? super String, Unit> endCallback;
    public Job session;
    public Channel<byte[]> dataChannel;

    public final File rootPath;

    public VadManager(File vadDataRootPath) {
        Intrinsics.checkNotNullParameter(vadDataRootPath, "vadDataRootPath");
        this.rootPath = vadDataRootPath;
    }

    public void startVad(Function1<? super String, Unit> callbackSTARTPU, Function1<? super String, Unit> callbackENDPU) {
        Intrinsics.checkNotNullParameter(callbackSTARTPU, "callbackSTARTPU");
        Intrinsics.checkNotNullParameter(callbackENDPU, "callbackENDPU");
        startCallback = callbackSTARTPU;
        endCallback = callbackENDPU;
        // For example, a root of /data/vad gives the engine the path /data/vad/SR.
        String vadPath = new File(rootPath, "SR").toString();
        Intrinsics.checkNotNullExpressionValue(vadPath, "File(vadDataRootPath, \"SR\").toString()");
        AbstractJniNICTASR_VAD vadEngine = new NICTASR_VAD(vadPath, "bin/ini/vad.ini");
        this.vad = vadEngine;

        // Any exception from create becomes a VadException, and then no status listener is added.
        try {
            vadEngine.create();
        } catch (Exception e) {
            throw new VadException("VAD create failed.", e);
        }

        NICTASR_VAD createdVad = (NICTASR_VAD) this.vad;
        Intrinsics.checkNotNull(createdVad);
        createdVad.addStatusEventListener(new VadStatusListener(this));
    }

    public static final void release(VadManager manager) {
        // The channel is closed first, with no cause, so it takes no more audio before the engine
        // ends.
        SendChannel<byte[]> channel = manager.dataChannel;
        if (channel != null) {
            channel.close(null);
        }

        AbstractJniNICTASR_VAD vadEngine = manager.vad;
        if (vadEngine != null) {
            vadEngine.end();
        }

        Job task = manager.session;
        // Only a job that is still active is cancelled.
        if (task != null && task.isActive()) {
            task.cancel(null);
        }

        manager.dataChannel = null;
        manager.vad = null;
        manager.session = null;
    }
}
