package app.core.base.ui.chat.mic;

import android.view.View;

/** A tap on the mic starts or stops speech input. */
public class MicClickListener implements View.OnClickListener {
    private final MicViewTouchHandler task;

    public MicClickListener(MicViewTouchHandler task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        task.voiceInputToggled(false);
    }
}
