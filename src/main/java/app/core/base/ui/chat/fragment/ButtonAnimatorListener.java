package app.core.base.ui.chat.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;

import jp.go.cydetia.voicetra.chat.net.AnimationButton;

/**
 * Plays the mic button's animation again each time it ends, while the button is enabled, the
 * animation was not cancelled and the device plays animations (not with animations removed).
 */
public class ButtonAnimatorListener implements Animator.AnimatorListener {
    private final AnimationButton button;
    private boolean cancelled;

    public ButtonAnimatorListener(AnimationButton button) {
        this.button = button;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        cancelled = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!cancelled && button.animator != null && button.isEnabled() && ValueAnimator.areAnimatorsEnabled()) {
            button.animator.start();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
