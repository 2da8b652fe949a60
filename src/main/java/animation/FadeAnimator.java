/*
 * Fades one view by animating its alpha property between 1 and 0 over a fixed duration. It keeps a
 * single ObjectAnimator in a field and a running flag, which each listener clears. fadeOut always
 * starts a new fade and calls hideView (which sets INVISIBLE) whether the fade ends or is
 * cancelled. fadeIn runs only while the view is not VISIBLE, makes the view visible first, and
 * calls the onShown hook afterwards.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fade in and out animation
 */

public class FadeAnimator {
    public ObjectAnimator animator;
    public View view;
    public long duration;
    public boolean running = false;

    public FadeAnimator(View view, long duration) {
        this.view = view;
        this.duration = duration;
    }

    public ObjectAnimator createFadeOut(View view) {
        return ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f).setDuration(this.duration);
    }

    public ObjectAnimator createFadeIn(View view) {
        return ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f).setDuration(this.duration);
    }

    public void fadeOut() {
        if (this.view == null) return;

        // Stops the previous animation first; its cancel callback still calls hideView and clears
        // running before the new animator replaces the field.
        if (running) animator.cancel();
        animator = createFadeOut(this.view);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hideView(FadeAnimator.this.view);
                running = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                hideView(FadeAnimator.this.view);
                running = false;
            }
        });

        // Start fading
        animator.start();
        running = true;
    }

    public void fadeIn() {
        if (this.view == null) return;

        // Cancelling a running fade-out fires its cancel callback, which hides the view, so the
        // visibility check below then starts the fade-in.
        if (running) animator.cancel();
        // A view that is already VISIBLE is left alone, so a second fadeIn call does not restart
        // the animation.
        if (this.view.getVisibility() != View.VISIBLE) {
            this.view.setVisibility(View.VISIBLE);
            if (running) animator.cancel();
            animator = createFadeIn(this.view);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    onShown(FadeAnimator.this.view);
                    running = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    onShown(FadeAnimator.this.view);
                    running = false;
                }
            });

            // Start fading
            animator.start();
            running = true;
        }
    }

    public void hideView(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Called on both end and cancel, so it also runs when a fade-in is interrupted.
     */
    public void onShown(View view) {
        // Override and customize in derived classes
    }
}
