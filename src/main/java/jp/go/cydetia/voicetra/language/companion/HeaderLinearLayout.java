/*
 * A LinearLayout whose children stop receiving touches while the public flag is set.
 */
package jp.go.cydetia.voicetra.language.companion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class HeaderLinearLayout extends LinearLayout {

    public boolean disabledMotionEvents = false;

    public HeaderLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Returning true makes this layout take the whole gesture, so children get no touch
        // events.
        if (this.disabledMotionEvents) {
            return true;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    public void setDisabledMotionEvents(boolean disabledMotionEvents) {
        this.disabledMotionEvents = disabledMotionEvents;
    }
}
