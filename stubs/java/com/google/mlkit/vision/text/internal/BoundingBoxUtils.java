// Stand-in for ML Kit's internal helper of com.google.mlkit:text-recognition that gives the bounding
// rect of a list of corner points (its real, shrunk name is not known here), which no registry here
// serves.
package com.google.mlkit.vision.text.internal;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

public final class BoundingBoxUtils {

    private BoundingBoxUtils() {
    }

    /** The smallest rect holding every point; an empty rect for no points. */
    public static Rect boundingRect(List<Point> points) {
        if (points.isEmpty()) {
            return new Rect();
        }
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (Point point : points) {
            left = Math.min(left, point.x);
            top = Math.min(top, point.y);
            right = Math.max(right, point.x);
            bottom = Math.max(bottom, point.y);
        }
        return new Rect(left, top, right, bottom);
    }
}
