/*
 * Sample status listener in which every callback only writes its own name to the debug log and
 * ignores the event. The class is declared abstract even though it implements all nine interface
 * methods, so it must be subclassed before use, and the subclass can override only the callbacks
 * it needs.
 */
package jp.go.cydetia.nictasr;

import android.util.Log;

/**
 * ASR ステータスイベントの実装例
 */
public abstract class StatusEventAdapter implements StatusEventListener {

	final private static String TAG = "StatusEventAdapter";

	public StatusEventAdapter() {
	}

	@Override
	public void finalize() {
	}

	public void canceled(StatusEvent e) {
		Log.d(TAG, "canceled called.");
	}

	public void decoderENDPUReceived(StatusEvent e) {
		Log.d(TAG, "decoderENDPUReceived called.");
	}

	public void decoderEOFReceived(StatusEvent e) {
		Log.d(TAG, "decoderEOFReceived called.");
	}

	public void decoderSTARTPUReceived(StatusEvent e) {
		Log.d(TAG, "decoderSTARTPUReceived called.");
	}

	public void decoderTOFReceived(StatusEvent e) {
		Log.d(TAG, "decoderTOFReceived called.");
	}

	public void vadENDPUReceived(StatusEvent e) {
		Log.d(TAG, "vadENDPUReceived called.");
	}

	public void vadEOFReceived(StatusEvent e) {
		Log.d(TAG, "vadEOFReceived called.");
	}

	public void vadSTARTPUReceived(StatusEvent e) {
		Log.d(TAG, "vadSTARTPUReceived called.");
	}

	public void vadTOFReceived(StatusEvent e) {
		Log.d(TAG, "vadTOFReceived called.");
	}

}
