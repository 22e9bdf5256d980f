/*
 * Receives audio callbacks and moves their handling onto the main thread by posting to a new
 * Handler bound to the main looper. The type fixed at construction decides how the argument is
 * treated. Types 0 and 1 take a String message and post a VadEventRunnable with the same code. Any
 * other type takes a raw PCM byte array and posts a DispatchRunnable.
 */
package app.audio;

import dispatch.DispatchRunnable;

import P1.g_2;

import Z1.l_2;

import a2.h_2;
import a2.i_2;

import android.os.Handler;
import android.os.Looper;

import app.log.LogUtil;

public final class AudioEventHandler extends i_2 implements l_2 {
    public final int type;
    public final AudioPlugin plugin;

    public AudioEventHandler(AudioPlugin audioPlugin, int type) {
        super(1);
        this.type = type;
        this.plugin = audioPlugin;
    }

    @Override // Z1.l_2
    public final Object e(Object obj) {
        // each event is forwarded to the main thread
        switch (this.type) {
            case 0:
                // The cast requires a String for types 0 and 1; any other argument type throws
                // ClassCastException before anything is posted.
                String str = (String) obj;
                h_2.e(str, "message");
                LogUtil.log("AudioPlugin", " ENDPU ".concat(str));
                new Handler(Looper.getMainLooper()).post(new VadEventRunnable(this.plugin, 0));
                break;
            case 1:
                String str2 = (String) obj;
                h_2.e(str2, "message");
                LogUtil.log("AudioPlugin", " STARTPU ".concat(str2));
                new Handler(Looper.getMainLooper()).post(new VadEventRunnable(this.plugin, 1));
                break;
            default:
                // Every type other than 0 and 1 expects a byte array. The log reports only its
                // length, and the array itself goes to the posted runnable.
                byte[] bArr = (byte[]) obj;
                h_2.e(bArr, "rawPcm");
                LogUtil.log("AudioPlugin", "receive recordingData " + bArr.length);
                new Handler(Looper.getMainLooper()).post(new DispatchRunnable(bArr, 1, this.plugin));
                break;
        }
        // The same g_2.a value is returned for every type, after posting but before the posted
        // work runs.
        return g_2.a;
    }
}
