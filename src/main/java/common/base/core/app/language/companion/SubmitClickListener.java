/*
 * Routes each click on the view it is attached to into the companion language activity, which does
 * the work in saveAndExit.
 */
package common.base.core.app.language.companion;

import android.view.View;

import jp.go.cydetia.voicetra.language.companion.CompanionLanguageActivity;

/** The OK button saves and closes the screen. */
public class SubmitClickListener implements View.OnClickListener {
    /**
     * Held strongly for the listener's whole life.
     */
    private final CompanionLanguageActivity activity;

    public SubmitClickListener(CompanionLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveAndExit();
    }
}
