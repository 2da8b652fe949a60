/*
 * Holds the settings and working state of a pulse animation and ends it on demand. cancel marks
 * the instance cancelled and stops any running ValueAnimator. Only if one was running does it tell
 * the listener that the animation ended, passing true for cancelled.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.Path;
import android.view.animation.LinearInterpolator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of a pulse animation and supports cancelling it.
 */

public final class PulseAnimator {

    public long duration = 600L;
    public TimeInterpolator interpolator = new LinearInterpolator();
    public float scale = 0.12f;

    public final List upRings = new ArrayList();
    public final List downRings = new ArrayList();
    public final List fadeRings = new ArrayList();
    public ValueAnimator animator;
    public Matrix transform = new Matrix();
    public int currentIndex = -1;
    public boolean cancelled = false;

    public final Path clipPath = new Path();
    /**
     * Held weakly, so this object does not keep the listener alive; once the listener is
     * collected, cancel skips the notification.
     */
    public final WeakReference listenerRef;

    public interface AnimationListener {
        void onAnimationEnd(boolean cancelled);
    }

    public PulseAnimator(AnimationListener listener) {
        this.listenerRef = new WeakReference(listener);
    }

    public void cancel() {
        cancelled = true;

        ValueAnimator currentAnimator = animator;
        boolean wasRunning = currentAnimator != null;
        // The field is cleared before the animator is cancelled, so a cancel call made again while
        // it stops finds no animator and does not notify a second time.
        animator = null;

        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        // Si había una animación en curso, notificar al listener
        if (wasRunning) {
            // The listener may already be gone, hence the null check on the dereferenced value.
            AnimationListener listener = (AnimationListener) listenerRef.get();
            if (listener != null) {
                listener.onAnimationEnd(true);
            }
        }
    }
}
