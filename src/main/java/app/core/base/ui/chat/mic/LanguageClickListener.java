package app.core.base.ui.chat.mic;

import android.view.View;

import jp.go.cydetia.voicetra.chat.ChatView.ViewMode;

/** A tap on a side's language board asks to choose that side's language. */
public class LanguageClickListener implements View.OnClickListener {
    private final MicViewTouchHandler task;
    private final ViewMode viewMode;

    public LanguageClickListener(MicViewTouchHandler task, ViewMode viewMode) {
        this.task = task;
        this.viewMode = viewMode;
    }

    @Override
    public void onClick(View v) {
        task.languageSelected(viewMode);
    }
}
