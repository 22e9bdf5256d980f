package app.core.base.ui.chat.fragment;

import android.view.View;

/**
 * The footer button switches the turn, playing the last speech when the setting asks for it.
 */
public class FooterButtonListener implements View.OnClickListener {
    private final BaseChatFragment fragment;

    public FooterButtonListener(BaseChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.toggleViewMode(fragment.settings.isAutoSpeakEnabled());
    }
}
