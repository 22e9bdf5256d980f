package jp.go.cydetia.voicetra.chat;

import android.content.Intent;
import android.view.View;

import jp.go.cydetia.voicetra.guide.GuideActivity;

// ヘルプ
final class SingleChatActivity$11 implements View.OnClickListener {
    final SingleChatActivity chatActivity;

    SingleChatActivity$11(SingleChatActivity singleChatActivity) {
        chatActivity = singleChatActivity;
    }

    @Override
    public final void onClick(View v) {
        // When busy is true, barrageBlock() is not called.
        if (chatActivity.busy || chatActivity.barrageBlock()) {
            return;
        }
        // Opens the help guide.
        Intent i = new Intent(chatActivity.getApplicationContext(), GuideActivity.class);
        chatActivity.startActivity(i);
    }
}
