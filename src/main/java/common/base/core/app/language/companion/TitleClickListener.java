package common.base.core.app.language.companion;

import jp.go.cydetia.voicetra.language.companion.CompanionLanguageActivity;

/** A tap on the action bar's title closes the screen, like its back icon. */
public class TitleClickListener extends BackClickListener {

    public TitleClickListener(CompanionLanguageActivity activity) {
        super(activity);
    }
}
