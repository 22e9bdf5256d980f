/*
 * Shows each GuideItem as a single-line row in the platform's simple list item layout.
 */
package jp.go.cydetia.voicetra.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the guide list, one title each.
 */
public class GuideAdapter extends ArrayAdapter<GuideItem> {

	public GuideAdapter(Context context, List<GuideItem> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter inflates or reuses the row and fills it with the item's toString();
		// that text is then replaced by the title.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).title);
		return view;
	}
}
