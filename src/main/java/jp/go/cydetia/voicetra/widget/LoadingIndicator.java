package jp.go.cydetia.voicetra.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import jp.go.cydetia.voicetra.R;

/**
 * The modal "connecting" indicator; one is shown at a time.
 */
public final class LoadingIndicator {
	private static ProgressDialog current;

	private LoadingIndicator() {
	}

	/** Closes an indicator left open by an earlier screen. May be called off the UI thread. */
	public static void initialize() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
	}

	public static void show(Activity activity) {
		if (current != null && current.getOwnerActivity() == activity && current.isShowing()) {
			return;
		}
		dismiss();
		current = new ProgressDialog(activity);
		current.setOwnerActivity(activity);
		current.setMessage(activity.getText(R.string.CommonConnectingMessage));
		current.setIndeterminate(true);
		current.setCancelable(false);
		current.show();
	}

	public static void dismiss() {
		if (current != null) {
			if (current.isShowing()) {
				current.dismiss();
			}
			current = null;
		}
	}

	/** Closes the indicator if it belongs to the activity. */
	public static void dismiss(Activity activity) {
		if (current != null && current.getOwnerActivity() == activity) {
			dismiss();
		}
	}

	/** True while an indicator is shown. */
	public static boolean isShowing() {
		return current != null && current.isShowing();
	}
}
