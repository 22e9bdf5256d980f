package common.base.core.app.language.companion;

import jp.go.cydetia.voicetra.language.companion.CompanionLanguageActivity;

/** Scrolls the language list so a row is at its top. */
public class ScrollToPositionTask implements Runnable {
    private final CompanionLanguageActivity activity;
    private final int position;

    public ScrollToPositionTask(CompanionLanguageActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        activity.languageList.setSelectionFromTop(position, 0);
    }
}
