package app.core.base.ui.chat.mic;

import android.view.View;

import jp.go.cydetia.voicetra.chat.ChatView.ViewMode;

/** A long press on the partner's language. */
public class LanguageLongClickListener implements View.OnLongClickListener {
    private final MicViewTouchHandler task;

    public LanguageLongClickListener(MicViewTouchHandler task) {
        this.task = task;
    }

    @Override
    public boolean onLongClick(View v) {
        return task.languageLongPressed(ViewMode.SINGLE_YOU);
    }
}
