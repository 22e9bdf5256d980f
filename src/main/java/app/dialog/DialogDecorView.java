/*
 * Serves as the content frame of a dialog window and routes its input to a DialogDelegate. Key
 * events go to the delegate first, and a touch-down landing more than five pixels outside the view
 * closes panel 0 and is consumed.
 */
package app.dialog;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.ContentFrameLayout;

import resources.ResourceUtils;
import theme.ThemedContext;

public final class DialogDecorView extends ContentFrameLayout {
    public final DialogDelegate delegate;

    public DialogDecorView(DialogDelegate dialogDelegate, ThemedContext context) {
        super(context, null);
        this.delegate = dialogDelegate;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // The || short-circuits, so the superclass handles the key event only when the delegate
        // returns false.
        return this.delegate.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Action 0 is MotionEvent.ACTION_DOWN, so only the first contact of a gesture is tested,
        // while moves and releases pass straight through.
        if (event.getAction() == 0) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            // A touch outside the view's bounds (with a small margin) closes the panel
            if ((x < -5 || y < -5 || x > getWidth() + 5 || y > getHeight() + 5)) {
                // For a view 100 pixels wide, x = 104 still counts as inside, while x = 106 or x =
                // -6 closes the panel.
                final DialogDelegate dialogDelegate = this.delegate;
                dialogDelegate.closePanel(dialogDelegate.getPanelState(0), true);
                // Returning true intercepts the gesture, so child views do not receive this touch.
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final void setBackgroundResource(int iRes) {
        // Loads the drawable through ResourceUtils with this view's context, then applies it with
        // setBackgroundDrawable.
        setBackgroundDrawable(ResourceUtils.getDrawable(getContext(), iRes));
    }

}
