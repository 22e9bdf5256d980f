/*
 * An image button that runs the mic animator from resources on itself and follows its enabled
 * state. The animator starts 2 seconds after a start call, is cancelled when the button is
 * disabled, and is released when the view detaches.
 */
package jp.go.cydetia.voicetra.chat.net;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import app.core.base.ui.chat.fragment.ButtonAnimatorListener;

import jp.go.cydetia.voicetra.R;

public class AnimationButton extends ImageButton {

    /**
     * This is null after detach. setEnabled checks for null before it starts or cancels the
     * animator.
     */
    public Animator animator;

    public AnimationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator = AnimatorInflater.loadAnimator(getContext(), R.animator.button_mic);
        animator.setTarget(this);
        // The start delay stays on the animator, so later start() calls from setEnabled also wait
        // 2000 ms.
        animator.setStartDelay(2000L);
        animator.addListener(new ButtonAnimatorListener(this));
        // When inflated from layout, the animator starts only if the attributes leave the view
        // enabled.
        if (isEnabled()) {
            animator.start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The animator is released once the view is detached
        if (animator == null) {
            return;
        }
        if (enabled) {
            animator.start();
        } else {
            animator.cancel();
        }
    }
}
