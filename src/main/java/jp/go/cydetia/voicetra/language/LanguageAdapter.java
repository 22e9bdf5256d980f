package jp.go.cydetia.voicetra.language;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.model.LanguageItem;

/**
 * Rows of the language selection list. A null item (or one without code) is the separator row
 * between the main languages and the others; with a listener, a tap on a row selects its language
 * (radio style) and tells the listener, else the list's item click listener gets it. The other
 * side's language is greyed out and cannot be chosen. While lidEnabled, marked languages show a mark.
 */
public class LanguageAdapter extends ArrayAdapter<LanguageItem> {

	/** Receives the code of the language the user tapped. */
	public interface OnLanguageSelectedListener {
		void onLanguageSelected(String code);
	}

	public OnLanguageSelectedListener listener;

	/** The language marked as selected. */
	public String currentCode;
	/** Language identification is on: marked items show their mark. */
	public boolean lidEnabled;
	private final String otherCode;
	private final boolean ownerMode;

	/**
	 * @param ownerCode the owner's language
	 * @param selectedCode the language marked as selected
	 * @param otherCode the other side's language (companion mode), or null
	 * @param ownerMode true when the owner's language is chosen
	 */
	public LanguageAdapter(Context context, String ownerCode, String selectedCode, String otherCode, boolean ownerMode) {
		super(context, 0);
		this.currentCode = selectedCode;
		this.otherCode = otherCode;
		this.ownerMode = ownerMode;
	}

	/** A list for choosing the partner's language. */
	public LanguageAdapter(Context context, String ownerCode, String selectedCode) {
		this(context, ownerCode, selectedCode, null, false);
	}

	private static boolean isSeparator(LanguageItem item) {
		return item == null || item.code == null;
	}

	/** List position of the separator row: before the first language of the alphabetical part ("ar"). */
	public static int getSeparatorIndex() {
		return Language.ARABIC.ordinal();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSeparator(getItem(position)) ? 1 : 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		LanguageItem item = getItem(position);
		return !isSeparator(item) && !item.code.equals(otherCode);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LanguageItem item = getItem(position);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (isSeparator(item)) {
			return convertView != null ? convertView : inflater.inflate(R.layout.language_separator, parent, false);
		}
		View row = convertView != null ? convertView : inflater.inflate(R.layout.language_row, parent, false);
		RadioButton mark = (RadioButton) row.findViewById(R.id.language_row_mark);
		mark.setChecked(item.code.equals(currentCode));
		mark.setButtonTintList(ColorStateList.valueOf(getContext().getResources().getColor(
				ownerMode ? R.color.owner_off : R.color.companion_off)));
		((TextView) row.findViewById(R.id.language_row_native)).setText(item.nativeName);
		((TextView) row.findViewById(R.id.language_row_display)).setText(item.displayName);
		((TextView) row.findViewById(R.id.language_row_english)).setText(item.englishName);
		row.findViewById(R.id.language_row_lid).setVisibility(lidEnabled && item.marked ? View.VISIBLE : View.GONE);

		boolean enabled = isEnabled(position);
		row.setAlpha(enabled ? 1f : 0.4f);
		row.setOnClickListener(!enabled ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentCode = item.code;
				notifyDataSetChanged();
				if (listener != null) {
					listener.onLanguageSelected(item.code);
				}
			}
		});
		// without a listener the list's item click listener takes the taps
		row.setClickable(listener != null);
		return row;
	}
}
