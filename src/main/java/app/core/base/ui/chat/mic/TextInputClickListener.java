package app.core.base.ui.chat.mic;

import android.view.View;

import jp.go.cydetia.voicetra.chat.ChatView.ViewMode;

/**
 * A tap on a side's keyboard button asks for text input (the listener's call names no side: the
 * host takes the side being shown).
 */
public class TextInputClickListener implements View.OnClickListener {
    private final MicViewTouchHandler task;

    public TextInputClickListener(MicViewTouchHandler task, ViewMode viewMode) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        task.textInputRequested();
    }
}
