/*
 * Samples an Android Path into a GestureStroke: PathMeasure walks the first contour, and a point
 * is taken every 2 length units, each stamped with the current uptime.
 */
package app.paths;

import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.SystemClock;

import java.util.ArrayList;

public class PathSampler {

    public GestureStroke toGestureStroke(Path path) {
        ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
        float density = 2f;

        PathMeasure pm = new PathMeasure(path, false);

        float length = pm.getLength(), distance = 0f;
        Matrix matrix;
        float[] values = {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
        long when;
        // distance is clamped to length for a last pass, so the end is always sampled: length 5
        // gives points at 0, 2, 4 and 5, and an empty path gives one point.
        while (distance <= length) {
            when = SystemClock.uptimeMillis();
            matrix = new Matrix();
            pm.getMatrix(distance, matrix, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
            matrix.getValues(values);
            // values[2] and values[5] hold the translation, i.e. the point's position
            points.add(new GesturePoint(values[2], values[5], when));
            if (distance == length) {
                break;
            }
            distance += density;
            if (distance > length) {
                distance = length;
            }
        }
        return new GestureStroke(points);
    }

}
