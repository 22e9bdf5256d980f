/*
 * Sample exception listener that only writes each received event's text to the debug log under its
 * tag.
 */
package jp.go.cydetia.nictasr;

import android.util.Log;

/**
 * ASR 例外イベントの実装例
 */
public class ExceptionEventAdapter implements ExceptionEventListener {

	final private static String TAG = "ExceptionEventAdapter";

	public ExceptionEventAdapter() {
	}

	@Override
	public void finalize() {
	}

	public void exceptionReceived(ExceptionEvent event) {
		Log.d(TAG, "exceptionReceived called. " + event.toString());
	}

}
