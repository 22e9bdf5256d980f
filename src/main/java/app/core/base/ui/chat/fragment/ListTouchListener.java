package app.core.base.ui.chat.fragment;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import jp.go.cydetia.voicetra.chat.net.ManualNetChatFragment;

/**
 * Touching the message list hides the navigation line over it.
 */
public class ListTouchListener implements View.OnTouchListener {
    private final ManualNetChatFragment fragment;

    public ListTouchListener(ManualNetChatFragment fragment, Activity activity) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            fragment.hideNavigation();
        }
        return false;
    }
}
