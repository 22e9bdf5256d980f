package jp.go.cydetia.voicetra.chat;

import android.view.View;

import jp.go.cydetia.voicetra.language.Language;

// 言語設定
final class SingleChatActivity$15 implements View.OnClickListener {
    final SingleChatActivity chatActivity;
    /**
     * Fixed per listener: one instance serves the own-language button and another serves the
     * partner's.
     */
    final boolean partnerSide;

    SingleChatActivity$15(SingleChatActivity singleChatActivity, boolean partner) {
        chatActivity = singleChatActivity;
        partnerSide = partner;
    }

    @Override
    public final void onClick(View v) {
        if (chatActivity.busy || chatActivity.barrageBlock()) {
            return;
        }

        // The new dialog replaces currentDialog, so the activity keeps track of only this one.
        chatActivity.currentDialog = LanguageDialog.newInstance();
        chatActivity.currentDialog.setCancelable(true);
        ((LanguageDialog) chatActivity.currentDialog).isPartner = partnerSide;
        ((LanguageDialog) chatActivity.currentDialog).isJapanese = chatActivity.languageSettings.sourceLanguage.languageCode
                .equals(Language.JAPANESE.code);
        // The dialog is shown under its class's simple name as the fragment tag.
        chatActivity.currentDialog.show(chatActivity.getSupportFragmentManager(),
                LanguageDialog.class.getSimpleName());
    }
}
