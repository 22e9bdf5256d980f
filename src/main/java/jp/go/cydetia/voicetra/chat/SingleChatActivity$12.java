package jp.go.cydetia.voicetra.chat;

import android.content.Intent;
import android.view.View;

import jp.go.cydetia.voicetra.fixedphrase.FixedPhraseActivity;

// 定型文
final class SingleChatActivity$12 implements View.OnClickListener {
    final SingleChatActivity chatActivity;

    SingleChatActivity$12(SingleChatActivity singleChatActivity) {
        chatActivity = singleChatActivity;
    }

    @Override
    public final void onClick(View v) {
        // Nothing opens while busy or when barrageBlock() returns true.
        if (chatActivity.busy || chatActivity.barrageBlock()) {
            return;
        }

        // The two extras hand the saved scroll position and offset to the fixed-phrase list.
        Intent i = new Intent(chatActivity.getApplicationContext(), FixedPhraseActivity.class);
        int scrollPosition = chatActivity.fixedPhraseScrollPosition;
        i.putExtra("EXTRA_SELECTED_FIXEDPHRASE_SCROLL_POSITION", scrollPosition);
        int scrollY = chatActivity.fixedPhraseScrollY;
        i.putExtra("EXTRA_SELECTED_FIXEDPHRASE_SCROLL_Y", scrollY);

        // Request code 3 identifies the fixed-phrase result in onActivityResult.
        chatActivity.startActivityForResult(i, 3);
    }
}
