/*
 * Applies a visibility change to one view only after its animation ends, so the change waits until
 * the animator finishes.
 */
package app.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides (0) or shows (any other value) the target view when the animation ends.
 */
public final class VisibilityAnimatorListener extends AnimatorListenerAdapter {
    /**
     * This is a mode flag, not a View constant: 0 leads to GONE, even though View.VISIBLE is also
     * 0.
     */
    public final int visibility;
    public final View target;

    public VisibilityAnimatorListener(View view, int visibility) {
        this.visibility = visibility;
        this.target = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        switch (visibility) {
            case 0:
                super.onAnimationEnd(animator);
                this.target.setVisibility(View.GONE);
                return;
            default:
                super.onAnimationEnd(animator);
                this.target.setVisibility(View.VISIBLE);
                return;
        }
    }
}
