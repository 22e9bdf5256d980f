package app.core.base.ui.chat.mic;

import android.view.MotionEvent;
import android.view.View;

/** Letting go of a held mic stops speech input. */
public class MicTouchListener implements View.OnTouchListener {
    private final MicViewTouchHandler task;

    public MicTouchListener(MicViewTouchHandler task) {
        this.task = task;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (task.holding && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            task.holding = false;
            task.voiceInputToggled(true);
        }
        return false;
    }
}
