/*
 * A ViewPager whose swiping can be switched off at run time. While the flag is false, both touch
 * hooks return false without calling the pager's own handling, so drags neither get captured from
 * child views nor move pages. setCurrentItem is not overridden, so pages can still be changed in
 * code; TutorialActivity turns swiping off when it pins a single page.
 */
package jp.go.cydetia.voicetra.tutorial;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * スワイプ操作の有効/無効が制御可能な ViewPager。<br>
 * スワイプ操作の初期状態は有効である。
 */
public class SwipeSelectableViewPager extends ViewPager{
	/** スワイプ操作が有効かどうかのフラグ。有効の場合は <code>true</code> */
	private boolean swipeEnabled = true;
	
	//******************************************************************************//
	// public methods
	//******************************************************************************//
	/**
	 * コンストラクタ
	 * @param context アプリケーションコンテキスト
	 */
	public SwipeSelectableViewPager(Context context) {
		super(context);
	}

	/**
	 * コンストラクタ
	 * @param context アプリケーションコンテキスト
	 * @param attrs 要素を読み込んだ際の属性セット
	 */
	public SwipeSelectableViewPager(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	/**
	 * スワイプ操作が無効の場合はタッチイベントを横取りしない。
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false leaves the touch stream with the child views instead of capturing it for
		// a page drag.
		return swipeEnabled ? super.onInterceptTouchEvent(event) : false;
	}
	
	/**
	 * スワイプ操作が無効の場合はタッチイベントを処理しない。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Returning false reports the event as unhandled, so no drag or fling can move the pager
		// while swiping is disabled.
		return swipeEnabled ? super.onTouchEvent(event) : false;
	}
	
	/**
	 * スワイプ操作の有効/無効を設定するメソッドである。<br>
	 * @param enabled スワイプ操作の有効/無効を表すフラグ。有効の場合は <code>true</code>
	 */
	public void setSwipeEnable(boolean enabled){
		// The flag is read on every touch event, so a change applies from the next event on.
		swipeEnabled = enabled;
	}
}
