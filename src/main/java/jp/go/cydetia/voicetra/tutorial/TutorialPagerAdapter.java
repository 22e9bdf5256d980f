package jp.go.cydetia.voicetra.tutorial;

import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.go.cydetia.voicetra.R;

/**
 * Pages of the tutorial: a title and a short text each, from the string arrays
 * TutorialPageTitles / TutorialPageTexts, in the language applied to the resources.
 */
public class TutorialPagerAdapter extends PagerAdapter {
	/** True when the tutorial is shown to the owner (titles in the owner's colour). */
	private final boolean ownerSide;
	private final int pageCount;

	public TutorialPagerAdapter(boolean ownerSide, int pageCount) {
		this.ownerSide = ownerSide;
		this.pageCount = pageCount;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Resources res = container.getResources();
		View page = LayoutInflater.from(container.getContext()).inflate(R.layout.tutorial_page, container, false);
		TextView title = (TextView) page.findViewById(R.id.tutorial_page_title);
		title.setText(res.getStringArray(R.array.TutorialPageTitles)[position]);
		title.setTextColor(res.getColor(ownerSide ? R.color.owner_off : R.color.companion_off));
		((TextView) page.findViewById(R.id.tutorial_page_text)).setText(res.getStringArray(R.array.TutorialPageTexts)[position]);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
