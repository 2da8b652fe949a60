/*
 * Smooth-scrolls a RecyclerView to a target position. It reads the orientation and the first
 * visible item through a ScrollPositionHelper and scrolls at a fixed speed per inch of screen.
 */
package app.recycler.layout;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterSmoothScroller extends LinearSmoothScroller {

    public LayoutPositions positions;
    public PointF scrollVector = new PointF(0.0F, 0.0F);
    /**
     * Static, so changing it changes the speed of every instance.
     */
    public static float millisecondsPerInch = 100.0F;

    public CenterSmoothScroller(Context context, RecyclerView.LayoutManager layoutManager) {
        super(context);
        this.positions = new ScrollPositionHelper(layoutManager);
    }

    @Override
    public int getVerticalSnapPreference() {
        // -1 is LinearSmoothScroller.SNAP_TO_START, so the target ends aligned with the top edge.
        return -1;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int firstPosition = this.positions.getFirstVisiblePosition();
        // A target of 3 with first visible 10 gives -1 (backwards); equal positions count as
        // forwards.
        int direction = targetPosition < firstPosition ? -1 : 1;
        if (this.positions.getOrientation() == 0) {
            this.scrollVector.set((float)direction, 0.0F);
        } else {
            this.scrollVector.set(0.0F, (float)direction);
        }

        return this.scrollVector;
    }

    @Override
    public float calculateSpeedPerPixel(DisplayMetrics metrics) {
        // At 420 dpi this is 100 / 420, about 0.24 ms per pixel.
        return millisecondsPerInch / (float)metrics.densityDpi;
    }
}
