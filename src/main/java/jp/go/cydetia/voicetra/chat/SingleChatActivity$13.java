package jp.go.cydetia.voicetra.chat;

import android.view.View;

import jp.go.cydetia.voicetra.model.ChatMessage;

// 再翻訳
final class SingleChatActivity$13 implements View.OnClickListener {
    final SingleChatActivity chatActivity;

    SingleChatActivity$13(SingleChatActivity singleChatActivity) {
        chatActivity = singleChatActivity;
    }

    @Override
    public final void onClick(View v) {
        if (chatActivity.busy || chatActivity.barrageBlock()) {
            return;
        }
        // Retranslates the newest message in the history. An empty history yields null and nothing
        // happens.
        ChatMessage bookmark = chatActivity.messageHistory.getLatest();
        if (bookmark == null) {
            return;
        }
        if (chatActivity.busy) {
            return;
        }
        chatActivity.retranslate(bookmark);
    }
}
