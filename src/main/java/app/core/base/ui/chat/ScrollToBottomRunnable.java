package app.core.base.ui.chat;

import jp.go.cydetia.voicetra.chat.SingleChatActivity.SingleChatCallback;

/**
 * Posted once a chat fragment's view exists: shows the messages so far in it, the newest last.
 */
public class ScrollToBottomRunnable implements Runnable {
    private final SingleChatCallback callback;

    public ScrollToBottomRunnable(SingleChatCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.scrollToBottom();
    }
}
