package app.core.base.ui.chat.fragment;

import jp.go.cydetia.voicetra.chat.net.ManualNetChatFragment;

/**
 * Scrolls the message list to its last row.
 */
public class ListScrollRunnable implements Runnable {
    private final ManualNetChatFragment fragment;

    public ListScrollRunnable(ManualNetChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.listView.setSelection(fragment.chatAdapter.getCount() - 1);
    }
}
