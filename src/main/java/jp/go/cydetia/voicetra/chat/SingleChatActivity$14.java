package jp.go.cydetia.voicetra.chat;

import android.view.View;

// 履歴一覧
final class SingleChatActivity$14 implements View.OnClickListener {
    final SingleChatActivity chatActivity;

    SingleChatActivity$14(SingleChatActivity singleChatActivity) {
        chatActivity = singleChatActivity;
    }

    @Override
    public final void onClick(View v) {
        // Unlike the other buttons, this one toggles even while busy.
        chatActivity.switchHistoryList();
    }
}
