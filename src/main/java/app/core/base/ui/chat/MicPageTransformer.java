package app.core.base.ui.chat;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Mic pages fade and sink while they slide out.
 */
public class MicPageTransformer implements ViewPager.PageTransformer {
    private final float density;

    public MicPageTransformer(float density) {
        this.density = density;
    }

    @Override
    public void transformPage(View page, float position) {
        float away = Math.min(Math.abs(position), 1f);
        page.setAlpha(1f - away / 2f);
        page.setTranslationY(away * 16 * density);
    }
}
