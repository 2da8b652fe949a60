/*
 * Turns touch events on a view into swipe callbacks. onTouch feeds every event to a
 * GestureDetectorCompat, whose FlingListener picks the dominant axis of a fling. It then calls
 * onSwipeLeft or onSwipeRight, which subclasses must implement, or onSwipeUp or onSwipeDown, which
 * do nothing unless overridden.
 */
package app.swipe;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

public abstract class SwipeListener implements View.OnTouchListener {

    public final GestureDetectorCompat gestureDetector;

    public SwipeListener(Context context) {
        gestureDetector = new GestureDetectorCompat(context, new FlingListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // A clickable view takes its own down event, so its clicks and long clicks still work.
        return gestureDetector.onTouchEvent(e)
                && !(e.getActionMasked() == MotionEvent.ACTION_DOWN && v.isClickable());
    }

    public abstract void onSwipeRight();

    public abstract void onSwipeLeft();

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public final class FlingListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 100;

        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent arg0) {
            // Returning true from onDown makes the detector keep tracking the gesture, so onFling
            // can fire for it.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;

            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // check if the swipe is horizontal or vertical
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Both the travel and the speed must exceed 100 on the chosen axis. For
                    // example, diffX 150, diffY 40 and velocityX 300 call onSwipeRight, while
                    // diffX 80 is ignored however fast it is.
                    if (Math.abs(diffX) > SWIPE_THRESHOLD
                            && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            SwipeListener.this.onSwipeRight();
                        } else {
                            SwipeListener.this.onSwipeLeft();
                        }
                        result = true;
                    }
                } else if (Math.abs(diffY) > SWIPE_THRESHOLD
                        && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        SwipeListener.this.onSwipeDown();
                    } else {
                        SwipeListener.this.onSwipeUp();
                    }
                    result = true;
                }
            } catch (Exception exception) {
                // Any exception thrown while reading the events or running a callback is printed,
                // and the fling is reported as not handled.
                exception.printStackTrace();
            }

            return result;
        }
    }
}
