package app.core.base.ui.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.core.base.ui.chat.mic.MicClickListener;
import app.core.base.ui.chat.mic.MicLongClickListener;
import app.core.base.ui.chat.mic.MicTouchListener;
import app.core.base.ui.chat.mic.MicViewTouchHandler;
import app.core.base.ui.chat.mic.TextInputClickListener;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.chat.ChatView.ViewMode;
import jp.go.cydetia.voicetra.chat.net.AnimationButton;
import jp.go.cydetia.voicetra.chat.net.MicView2;
import jp.go.cydetia.voicetra.language.Language;
import jp.go.cydetia.voicetra.language.LanguageManager;
import jp.go.cydetia.voicetra.settings.SettingsManager;
import jp.go.cydetia.voicetra.widget.LanguageInfo;
import jp.go.cydetia.voicetra.widget.MultiCharCodeTextView;

/**
 * The two mic pages: page 0 is the partner's side (SINGLE_YOU), page 1 the owner's (SINGLE_ME); each
 * page's tag is its side. Each has the mic (tap, or hold to talk), a keyboard button and the side's
 * language.
 */
public class MicPagerAdapter extends PagerAdapter {
    /** Receives the pages' touches (the mic view's calls; each does nothing unless overridden). */
    public abstract static class Listener implements MicView2.MicViewListener {
        @Override
        public void onMultiLanguageSelected() {
        }

        @Override
        public void onInfoToggled(boolean isBeingShown) {
        }

        @Override
        public void onTextInputRequested() {
        }

        @Override
        public boolean onLanguageLongPressed(ViewMode viewMode) {
            return false;
        }

        @Override
        public void onLanguageSelected(ViewMode viewMode) {
        }

        @Override
        public void onVoiceInputToggled(boolean isBeingShown) {
        }
    }

    private final View[] pages = new View[2];
    private Listener listener;
    private boolean enabled;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Stops the mic animations. */
    public void cancelAnimation() {
        for (View page : pages) {
            if (page != null) {
                AnimationButton mic = (AnimationButton) page.findViewById(R.id.mic_page_voice);
                if (mic.animator != null) {
                    mic.animator.cancel();
                }
            }
        }
    }

    /** Shows the enabled state and the languages again. */
    public void refresh() {
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                bind(pages[i], i);
            }
        }
    }

    private void bind(View page, int position) {
        View mic = page.findViewById(R.id.mic_page_voice);
        if (mic.isEnabled() != enabled) {
            mic.setEnabled(enabled);
        }
        page.findViewById(R.id.mic_page_text).setEnabled(enabled);
        LanguageManager languages = LanguageManager.getInstance(page.getContext());
        Language language = position == 1 ? languages.ownerLanguage : languages.companionLanguage;
        MultiCharCodeTextView name = (MultiCharCodeTextView) page.findViewById(R.id.mic_page_language);
        name.setLangageInfo(new LanguageInfo(language.code,
                SettingsManager.getInstance(page.getContext()).isZawgyiEnabled()));
        name.setTextConvertedCharacterCode(position == 1 ? language.ownerLabel : language.companionLabel);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.chat_mic_page, container, false);
        MicViewTouchHandler task = new MicViewTouchHandler();
        task.setHost(listener);
        View mic = page.findViewById(R.id.mic_page_voice);
        mic.setOnClickListener(new MicClickListener(task));
        mic.setOnLongClickListener(new MicLongClickListener(task));
        mic.setOnTouchListener(new MicTouchListener(task));
        ViewMode side = position == 1 ? ViewMode.SINGLE_ME : ViewMode.SINGLE_YOU;
        page.setTag(side);
        page.findViewById(R.id.mic_page_text).setOnClickListener(new TextInputClickListener(task, side));
        pages[position] = page;
        bind(page, position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        pages[position] = null;
    }
}
