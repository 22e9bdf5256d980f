/*
 * Opens the guide screen when the companion language screen's help button is clicked.
 */
package common.base.core.app.language.companion;

import android.content.Intent;
import android.view.View;

import jp.go.cydetia.voicetra.guide.GuideActivity;
import jp.go.cydetia.voicetra.language.companion.CompanionLanguageActivity;

/** The help button opens the guide. */
public class HelpClickListener implements View.OnClickListener {
    private final CompanionLanguageActivity activity;

    public HelpClickListener(CompanionLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The explicit Intent names GuideActivity and starts it over the companion screen, which
        // stays open beneath it.
        activity.startActivity(new Intent(activity, GuideActivity.class));
    }
}
