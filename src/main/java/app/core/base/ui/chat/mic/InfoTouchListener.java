package app.core.base.ui.chat.mic;

import android.view.MotionEvent;
import android.view.View;

/** The info button shows the candidate languages while it is pressed. */
public class InfoTouchListener implements View.OnTouchListener {
    private final MicViewTouchHandler task;

    public InfoTouchListener(MicViewTouchHandler task) {
        this.task = task;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            task.infoToggled(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            task.infoToggled(false);
        }
        return false;
    }
}
