/*
 * Turns a spinner selection into a LanguageMode, applies it through the activity and redraws the
 * language list for that mode.
 */
package common.base.core.app.language.companion;

import android.view.View;
import android.widget.AdapterView;

import app.core.base.ui.session.LanguageMode;
import jp.go.cydetia.voicetra.language.companion.CompanionLanguageActivity;

/** The chosen mode is applied (and stored); the language list shows its marks for it. */
public class LidModeSelectedListener implements AdapterView.OnItemSelectedListener {
    private final CompanionLanguageActivity activity;

    public LidModeSelectedListener(CompanionLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight to LanguageMode.position, so 2 gives MultiLanguage. Any
        // unknown position falls back to Off.
        activity.applyLanguageMode(LanguageMode.at(position));
        activity.languageAdapter.notifyDataSetChanged();
    }

    /**
     * Nothing changes when the selection is cleared, and the last applied mode stays.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
