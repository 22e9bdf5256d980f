/*
 * Fills a spinner with the three mode names, read in the given locale, and lets single modes be
 * disabled. NAMES and enabled are both indexed by LanguageMode.position.
 */
package common.base.core.app.language.companion;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Locale;

import app.core.base.ui.session.LanguageMode;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.language.LanguageManager;

/**
 * The language identification modes in list order (LanguageMode.position), named in a locale. A
 * disabled mode is greyed out and cannot be chosen.
 */
public class LanguageSpinnerAdapter extends ArrayAdapter<String> {
    /**
     * The order follows position: Off is 0, TowLanguage 1 and MultiLanguage 2. Reordering this
     * array breaks setItemEnabled and the spinner's mapping back to a mode.
     */
    private static final int[] NAMES = {R.string.CompanionLanguageModeOff, R.string.CompanionLanguageModeTwo,
            R.string.CompanionLanguageModeMulti};

    private final boolean[] enabled = {true, true, true};

    public LanguageSpinnerAdapter(Context context, int resource, Locale locale) {
        super(context, resource);
        // Names come from resources for the given locale rather than from the context's current
        // one.
        Resources resources = LanguageManager.getInstance(context).getResources(locale);
        for (int name : NAMES) {
            add(resources.getString(name));
        }
    }

    public void setItemEnabled(LanguageMode mode, boolean enabled) {
        // For example, setItemEnabled(MultiLanguage, false) clears enabled[2].
        this.enabled[mode.position] = enabled;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list check isEnabled row by row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return enabled[position];
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        // The drop-down row is also drawn disabled so that it looks greyed out, which matches
        // isEnabled.
        view.setEnabled(enabled[position]);
        return view;
    }
}
