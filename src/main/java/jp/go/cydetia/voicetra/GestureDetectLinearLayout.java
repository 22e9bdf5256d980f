/*
 * A LinearLayout that feeds every touch event headed for its children to a GestureDetector. A
 * confirmed single tap calls the click listener's onClick, and a mostly horizontal scroll calls
 * the swipe listener's onSwipe. Both listeners start as shared no-op objects, and the setters swap
 * null back to those objects, so the detector callbacks call them without null checks.
 */
package jp.go.cydetia.voicetra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class GestureDetectLinearLayout extends LinearLayout {

    public interface SwipeListener {
        public abstract void onSwipe(View v);
    }

    private static final SwipeListener DEFAULT_SWIPE_LISTENER = new NoOpSwipeListener();
    private static final OnClickListener NO_OP_CLICK_LISTENER = new OnClickListener() {
        @Override
        public final void onClick(View v) {
            // NoOP
        }
    };

    public static class NoOpSwipeListener implements SwipeListener {
        @Override
        public void onSwipe(View v) {
            // NoOP
        }
    }

    private OnClickListener clickListener = NO_OP_CLICK_LISTENER;
    private SwipeListener swipeListener = DEFAULT_SWIPE_LISTENER;
    private GestureDetector gestureDetector;

    public GestureDetectLinearLayout(Context context) {
        super(context);
        initGestureDetector();
    }

    public GestureDetectLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    public GestureDetectLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestureDetector();
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public final boolean onSingleTapConfirmed(MotionEvent e) {
                clickListener.onClick(GestureDetectLinearLayout.this);
                return false;
            }
            @Override
            public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                    float distanceY) {
                // 垂直方向のスクロールは処理しない
                if (Math.abs(distanceY) < Math.abs(distanceX)) {
                    // Reached only when horizontal movement since the last event is larger than
                    // vertical, e.g. distanceX 12 against distanceY 5. Returning true lets
                    // onInterceptTouchEvent take the gesture from the children.
                    swipeListener.onSwipe(GestureDetectLinearLayout.this);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The superclass result is ignored, so interception depends only on whether the detector
        // reports the event as consumed.
        super.onInterceptTouchEvent(ev);

        // タッチ処理
        if (gestureDetector.onTouchEvent(ev))
            return true;

        return false;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is kept here and not passed to super, so it fires only through the
        // detector's confirmed single tap.
        if (l != null) {
            clickListener = l;
        } else {
            clickListener = NO_OP_CLICK_LISTENER;
        }
    }

    public void setOnSwipeListener(SwipeListener l) {
        if (l != null) {
            swipeListener = l;
        } else {
            swipeListener = DEFAULT_SWIPE_LISTENER;
        }
    }

}
