package jp.go.cydetia.voicetra.history;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.go.cydetia.voicetra.model.HistoryItem;

/**
 * Rows of the translation history: one checkable line per text, for the multi-choice delete mode.
 */
public class HistoryAdapter extends ArrayAdapter<HistoryItem> {

	public HistoryAdapter(Context context, List<HistoryItem> items) {
		super(context, android.R.layout.simple_list_item_multiple_choice, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).message);
		return view;
	}
}
