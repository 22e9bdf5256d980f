/*
 * Handles a tap on a row of the companion language list: the row's code becomes the partner's
 * language and the row is marked as current.
 */
package common.base.core.app.language.companion;

import android.view.View;
import android.widget.AdapterView;

import jp.go.cydetia.voicetra.language.companion.CompanionLanguageActivity;
import jp.go.cydetia.voicetra.model.LanguageItem;

/** A tapped language becomes (and is stored as) the partner's language. */
public class ItemClickListener implements AdapterView.OnItemClickListener {
    private final CompanionLanguageActivity activity;

    public ItemClickListener(CompanionLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LanguageItem item = activity.languageAdapter.getItem(position);
        // The code goes to settings first, so it is stored before the activity and the adapter
        // record it.
        activity.settings.changeLanguage(item.code);
        activity.currentLanguage = item.code;
        activity.languageAdapter.currentCode = item.code;
        // notifyDataSetChanged redraws the rows so that they show the new currentCode.
        activity.languageAdapter.notifyDataSetChanged();
    }
}
