package app.core.base.ui.chat.mic;

import android.view.View;

/** Holding the mic starts speech input until it is let go (push to talk). */
public class MicLongClickListener implements View.OnLongClickListener {
    private final MicViewTouchHandler task;

    public MicLongClickListener(MicViewTouchHandler task) {
        this.task = task;
    }

    @Override
    public boolean onLongClick(View v) {
        task.holding = true;
        task.voiceInputToggled(true);
        return true;
    }
}
