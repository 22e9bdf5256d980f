package app.core.base.ui.chat.fragment;

import androidx.viewpager.widget.ViewPager;

import jp.go.cydetia.voicetra.chat.ChatView.ViewMode;
import jp.go.cydetia.voicetra.chat.net.ManualNetChatFragment;

/**
 * Swiping the mic pager to the other side's page switches the turn (page 1 is the owner's side,
 * page 0 the partner's).
 */
public class MicPagerListener implements ViewPager.OnPageChangeListener {
    private final ManualNetChatFragment fragment;

    public MicPagerListener(ManualNetChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        fragment.pagerPosition = position;
        ViewMode mode = position == 1 ? ViewMode.SINGLE_ME : ViewMode.SINGLE_YOU;
        if (mode != fragment.getViewMode()) {
            fragment.toggleViewMode(fragment.settings.isAutoSpeakEnabled());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        fragment.pagerScrolling = state != ViewPager.SCROLL_STATE_IDLE;
    }
}
