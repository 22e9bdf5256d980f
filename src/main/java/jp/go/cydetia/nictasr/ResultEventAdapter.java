/*
 * Sample result listener that only writes each result to the debug log; binary results appear as
 * the word binary.
 */
package jp.go.cydetia.nictasr;

import android.util.Log;

/**
 * ASR 認識結果イベントの実装例
 */
public class ResultEventAdapter implements ResultEventListener {

	final private static String TAG = "ResultEventAdapter";

	public ResultEventAdapter() {
	}

	@Override
	public void finalize() {
	}

	public void resultReceived(ResultEvent event) {
		Log.d(TAG, "resultReceived called. " + event.toString());
	}

}
