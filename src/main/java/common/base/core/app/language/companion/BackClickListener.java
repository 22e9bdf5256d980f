/*
 * Closes the companion language screen when its back icon is clicked.
 */
package common.base.core.app.language.companion;

import android.view.View;

import jp.go.cydetia.voicetra.language.companion.CompanionLanguageActivity;

/** The action bar's back icon closes the screen. */
public class BackClickListener implements View.OnClickListener {
    private final CompanionLanguageActivity activity;

    public BackClickListener(CompanionLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // finish() ends the activity the listener was made for and returns to the screen below.
        activity.finish();
    }
}
