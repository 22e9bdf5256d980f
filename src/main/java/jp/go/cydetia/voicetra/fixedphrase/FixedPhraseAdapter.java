/*
 * Lists the phrases of one group for the current own and partner languages, loaded once from the
 * shared model in the constructor. Each row shows the phrase's source text converted to the own
 * language's character code. A tap on a row reports the id 0 that getItemId gives, while a tap on
 * the row's info control reports id 1, so the list's click listener can tell the two apart.
 */
package jp.go.cydetia.voicetra.fixedphrase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.data.ModelLoaderFactory;
import jp.go.cydetia.voicetra.model.FixedPhrase;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;
import jp.go.cydetia.voicetra.widget.LanguageInfo;
import jp.go.cydetia.voicetra.widget.MultiCharCodeTextView;

/**
 * The phrases of one group in the own language, translated into the partner's. A row's info
 * control clicks the row with item id 1, which FixedPhraseActivity answers with the description.
 */
public class FixedPhraseAdapter extends BaseAdapter {
    private final List<FixedPhrase> phrases;
    private final LanguageInfo languageInfo;
    private final LayoutInflater inflater;

    public FixedPhraseAdapter(Context context, String groupName) {
        SettingsEditor settings = SettingsManager.getInstance(context);
        // The list is fixed at construction, so a change of language or group needs a new adapter.
        this.phrases = ModelLoaderFactory.getInstance(context).getPhrases(settings.getLanguage(), groupName,
                settings.getTargetLanguage());
        this.languageInfo = new LanguageInfo(settings.getLanguage(), settings.isZawgyiEnabled());
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return phrases.size();
    }

    @Override
    public FixedPhrase getItem(int position) {
        return phrases.get(position);
    }

    /** Always 0: id 1 is kept for the info control. */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled row gets a fresh info listener below, so it never reports the position it was
        // first bound to.
        final View row = convertView != null ? convertView : inflater.inflate(R.layout.fixed_phrase_item, parent, false);
        MultiCharCodeTextView text = (MultiCharCodeTextView) row.findViewById(R.id.fixed_phrase_item_text);
        text.setLangageInfo(languageInfo);
        text.setTextConvertedCharacterCode(phrases.get(position).source);
        // The listener captures this position and parent. The cast needs the adapter to be
        // attached to a ListView; any other parent throws ClassCastException on click.
        row.findViewById(R.id.fixed_phrase_item_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(row, position, 1);
            }
        });
        return row;
    }
}
