/*
 * Extends WebView to tell a listener when the content is scrolled to its bottom, within an
 * optional margin. onScrollChanged reports on every scroll change that lands at or past the
 * bottom, and notifyIfAtBottom lets the owner check without any scroll, for content that already
 * fits the view.
 */
package jp.go.cydetia.voicetra.policy;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import jp.go.cydetia.voicetra.language.LanguageManager;

public class PolicyTextScrollView extends WebView {

    public interface ScrollToBottomListener {
        /**
         * スクロール状態が一番下になった時に呼び出された。
         * 一度呼び出された後でも、スクロール状態が<em>変化</em>して上下動しつつ、bottomにつく都度と、このリスナが
         * 呼び出される。
         */
        void onScrollToBottom();
    }

    private ScrollToBottomListener scrollToBottomListener;

    private int margin;

    public PolicyTextScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // リソースに言語設定を適用する
        LanguageManager lm = LanguageManager.getInstance(context.getApplicationContext());
        lm.applyLocale(getResources());

        scrollToBottomListener = null;
        margin = 0;
    }

    /**
     * 現在の状態でスクロールバーが一番下かしらべて、もし下だったら
     * まだリスナが呼ばれていなくても今呼び出す。
     */
    public final void notifyIfAtBottom() {
        final int range = computeVerticalScrollRange();
        // A range of 0 means no content has been measured yet, so nothing is reported.
        if(range == 0) return;

        // The scroll offset is ignored, so this holds only when the whole content fits: with range
        // 1000, extent 960 and margin 50 it fires, since 960 >= 950.
        if (computeVerticalScrollExtent() >= range - margin &&
                scrollToBottomListener != null) {
            scrollToBottomListener.onScrollToBottom();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollToBottomListener == null) return;

        final int range = computeVerticalScrollRange();
        // With range 3000, extent 800 and margin 50, it fires once t reaches 2150, and again on
        // each later change at or past that point.
        if (t + computeVerticalScrollExtent() >= range - margin) {
            scrollToBottomListener.onScrollToBottom();
        }
    }

    public void setScrollToBottomListener(ScrollToBottomListener listener) {
        scrollToBottomListener = listener;
    }

    /**
     * どれだけ手前に来たら一番下に来たものとみなすか。scrollのterminationが小さい場合などで
     * ちょっと足りないときにmargin分でtrueになるようにするためのロジック。
     * @param margin 0なら本当に最後の端に来た時のみtrue
     */
    public void setMargin(int margin) {
        this.margin = margin;
    }

}
