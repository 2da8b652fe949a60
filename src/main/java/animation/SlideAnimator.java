package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Slide in and out animation
 */

public class SlideAnimator {
    public boolean running = false;
    public View firstView;
    public View secondView;
    /**
     * When true only firstView moves. secondView must still be non-null, because slideIn and
     * slideOut return early without it.
     */
    public boolean singleTarget;
    public AnimatorSet animatorSet;
    public long startDelay;
    public long duration;

    public SlideAnimator(View firstView, View secondView, boolean singleTarget, long startDelay, long duration) {
        this.firstView = firstView;
        this.secondView = secondView;
        this.singleTarget = singleTarget;
        this.startDelay = startDelay;
        this.duration = duration;
    }

    /**
     * Runs when a slide in finishes or is cancelled.
     */
    public void onSlideInEnd(View firstView, View secondView) {
        // Override and customize in derived classes
    }

    /**
     * Slide out gets a single target value, so it runs from the view's current translationX.
     * Slide in runs from the view's width back to 0. Slide out targets the view's own width: a
     * 400 px wide view moves to 400. A
     * view not yet laid out has width 0 and does not move.
     */
    public AnimatorSet createSlideAnimator(View firstView, View secondView, boolean isSlidingIn) {
        // Animation for the first view
        // Slide in - from the right to default position, slide out - moved to the right
        float[] animatedValues = isSlidingIn
                ? new float[]{firstView.getWidth(), 0.0f} : new float[]{firstView.getWidth()};
        ObjectAnimator firstHalf = ObjectAnimator.ofFloat(firstView, "translationX", animatedValues);

        // Animation for the second view, if required
        AnimatorSet animation = new AnimatorSet();
        ObjectAnimator secondHalf = null;
        if (this.singleTarget) {
            animation.play(firstHalf);
        } else {
            // Slide in - from the right to default position, slide out - moved to the right
            animatedValues = isSlidingIn
                    ? new float[]{secondView.getWidth(), 0.0f} : new float[]{secondView.getWidth()};
            secondHalf = ObjectAnimator.ofFloat(secondView, "translationX", animatedValues);
            animation.playTogether(firstHalf, secondHalf);
        }

        // The set's duration overrides the duration of each child animation.
        animation.setDuration(this.duration);

        // Only slide out waits startDelay. Slide in starts at once.
        if (!isSlidingIn) animation.setStartDelay(this.startDelay);
        return animation;
    }

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    /**
     * Runs only when either view is INVISIBLE. GONE views, or two visible ones, are left alone.
     * Both views are made visible even when singleTarget is set.
     */
    public void slideIn() {
        if (this.firstView == null || this.secondView == null) return;

        // Cancelling a running slide out calls resetAfterSlideOut, which hides the views, so the
        // check below passes.
        if (running) animatorSet.cancel();
        if (firstView.getVisibility() == View.INVISIBLE ||
                secondView.getVisibility() == View.INVISIBLE) {
            this.firstView.setVisibility(View.VISIBLE);
            this.secondView.setVisibility(View.VISIBLE);
            this.animatorSet = createSlideAnimator(this.firstView, this.secondView, true);
            this.animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    onSlideInEnd(SlideAnimator.this.firstView, SlideAnimator.this.secondView);
                    running = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    onSlideInEnd(SlideAnimator.this.firstView, SlideAnimator.this.secondView);
                    running = false;
                }
            });
            this.animatorSet.start();
            running = true;
        }
    }

    /**
     * Always restarts, even on hidden views. On end or cancel the views are hidden and moved back.
     */
    public void slideOut() {
        if (this.firstView == null || this.secondView == null) return;

        if (running) animatorSet.cancel();
        this.animatorSet = createSlideAnimator(this.firstView, this.secondView, false);
        this.animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                resetAfterSlideOut(SlideAnimator.this.firstView, SlideAnimator.this.secondView);
                running = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                resetAfterSlideOut(SlideAnimator.this.firstView, SlideAnimator.this.secondView);
                running = false;
            }
        });
        this.animatorSet.start();
        running = true;
    }

    /**
     * With singleTarget only firstView is hidden, but both translations return to 0, so each slide
     * starts from the resting position.
     */
    public void resetAfterSlideOut(View firstView, View secondView) {
        firstView.setVisibility(View.INVISIBLE);
        if (!this.singleTarget)
            secondView.setVisibility(View.INVISIBLE);

        firstView.setTranslationX(0.0f);
        secondView.setTranslationX(0.0f);
    }

    public boolean isRunning() {
        return this.running;
    }
}
