// Stand-in for ML Kit's CommonConvertUtils (com.google.mlkit:vision-common), which no registry here
// serves. Moves coordinates with a transformation matrix.
package com.google.mlkit.vision.common.internal;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public class CommonConvertUtils {

    /** Replaces the rect by the bounds of its transformed corners. */
    public static void transformRect(Rect rect, Matrix matrix) {
        RectF rectF = new RectF(rect);
        matrix.mapRect(rectF);
        rect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }

    /** Transforms each point in place. */
    public static void transformPointArray(Point[] points, Matrix matrix) {
        float[] coordinates = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            coordinates[i * 2] = points[i].x;
            coordinates[i * 2 + 1] = points[i].y;
        }
        matrix.mapPoints(coordinates);
        for (int i = 0; i < points.length; i++) {
            points[i].set((int) coordinates[i * 2], (int) coordinates[i * 2 + 1]);
        }
    }
}
