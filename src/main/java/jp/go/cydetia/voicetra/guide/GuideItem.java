package jp.go.cydetia.voicetra.guide;

import android.content.Context;

/**
 * One entry of the guide list: its title and the tutorial page it opens.
 */
public class GuideItem {
	public String title;
	/** Tutorial page shown for this entry. */
	public int page;

	public GuideItem(Context context, int titleResId, int page) {
		this.title = context.getString(titleResId);
		this.page = page;
	}
}
