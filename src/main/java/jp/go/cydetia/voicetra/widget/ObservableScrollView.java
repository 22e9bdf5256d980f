package jp.go.cydetia.voicetra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * スクロール位置が変化した際にリスナを介して通知を行う
 * <code>ScrollView</code>オーバーライドオブジェクト。
 */
public class ObservableScrollView extends ScrollView {
	/**
	 * スクロール時通知用コールバックリスナインターフェース
	 */
	public interface OnScrollViewListener {
		/**
		 * スクロールイベント受信
		 * @param scrollYpos	スクロール後のY座標値
		 * @param prevScrollYpos	直前スクロールのY座標値
		 */
		void onScrolled(int scrollYpos, int prevScrollYpos);
	};

	/** スクロール時通知用コールバックリスナオブジェクト */
	private OnScrollViewListener scrollListener = null;
	/**	スクロールY座標値記録用 */
	private int lastScrollY		= 0;

	/**
	 * コンストラクタ
	 * @param context アプリケーション固有のアクセスを可能にするためのコンテキスト
	 */
	public ObservableScrollView(Context context) {
		super(context);
	}

	/**
	 * コンストラクタ
	 * @param context アプリケーション固有のアクセスを可能にするためのコンテキスト
	 * @param attrs 保存されている内容を再度読み込むための属性へのインターフェース
	 */
	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * コンストラクタ
	 * @param context アプリケーション固有のアクセスを可能にするためのコンテキスト
	 * @param attrs 保存されている内容を再度読み込むための属性へのインターフェース
	 * @param defStyle スタイルの参照
	 */
	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * スクロールイベント受信時処理
	 * @param	l		スクロール後のX座標値
	 * @param	t		スクロール後のY座標値
	 * @param	oldl	直前スクロールのX座標値
	 * @param	oldt	直前スクロールのY座標値
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Super runs before any early return, so the base scroll handling always happens.
		super.onScrollChanged(l, t, oldl, oldt);
		// 同じY座標や負の座標の通知は無視する
		if (null == scrollListener)
			return;
		// A repeated Y is dropped: scrolling 0 to 120 and then reporting 120 again gives one call,
		// (120, 0). lastScrollY starts at 0, so a first event at Y 0 is not reported.
		if (lastScrollY == t) {
			return;
		}
		// Negative positions are never reported. lastScrollY changes only when a call is made,
		// never while no listener is set.
		if (t < 0) return;
		if (oldt < 0) return;
		lastScrollY = t;
		scrollListener.onScrolled(t, oldt);
	}

	/**
	 * スクロールイベント通知用リスナの設定
	 * @param	listener	スクロールイベント通知用リスナインスタンス
	 */
	public void setOnScrollViewListener(OnScrollViewListener listener) {
		this.scrollListener = listener;
	}
}
