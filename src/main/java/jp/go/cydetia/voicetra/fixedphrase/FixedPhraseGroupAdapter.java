/*
 * Lists the fixed-phrase groups of the own language, copied once from the shared model into
 * GroupItem entries in the constructor. Each row shows the icon for the group's colour id and the
 * group name converted to the own language's character code. A row is marked activated when its
 * name equals the name given at construction. The mark therefore does not follow later taps;
 * showing a new selection needs a new adapter.
 */
package jp.go.cydetia.voicetra.fixedphrase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.data.ModelLoaderFactory;
import jp.go.cydetia.voicetra.model.FixedPhraseGroup;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;
import jp.go.cydetia.voicetra.widget.LanguageInfo;
import jp.go.cydetia.voicetra.widget.MultiCharCodeTextView;

/**
 * The fixed-phrase groups of the own language; the selected one is marked.
 */
public class FixedPhraseGroupAdapter extends BaseAdapter {

    /** A group of the list. */
    public static class GroupItem {
        public String name;
        public long colorId;
    }

    private final List<GroupItem> items = new ArrayList<>();
    private final String selectedGroupName;
    private final LanguageInfo languageInfo;
    private final LayoutInflater inflater;

    public FixedPhraseGroupAdapter(Context context, String selectedGroupName) {
        SettingsEditor settings = SettingsManager.getInstance(context);
        // Only the name and colour id are copied, so the list does not follow later changes to the
        // model.
        for (FixedPhraseGroup group : ModelLoaderFactory.getInstance(context).getGroups(settings.getLanguage())) {
            GroupItem item = new GroupItem();
            item.name = group.name;
            item.colorId = group.colorId;
            items.add(item);
        }
        this.selectedGroupName = selectedGroupName;
        this.languageInfo = new LanguageInfo(settings.getLanguage(), settings.isZawgyiEnabled());
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GroupItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a group's id changes if the order of groups changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.fixed_phrase_group_item, parent, false);
        // Colour ids outside 1 to 4 get resource id 0 from GroupIconUtil.
        GroupItem item = items.get(position);
        ((ImageView) row.findViewById(R.id.fixed_phrase_group_item_icon)).setImageResource(GroupIconUtil.getGroupIconResId(item.colorId));
        MultiCharCodeTextView name = (MultiCharCodeTextView) row.findViewById(R.id.fixed_phrase_group_item_name);
        name.setLangageInfo(languageInfo);
        name.setTextConvertedCharacterCode(item.name);
        // This is set on every bind because a recycled row keeps its previous activation. A group
        // with a null name would throw here.
        row.setActivated(item.name.equals(selectedGroupName));
        return row;
    }
}
