package drawing;

import android.gesture.GestureStroke;
import android.graphics.Matrix;

/**
 * The drawing surface as a Recognizer sees it: its drawn strokes, the model's strokes, and where
 * it is told the result of each stroke check.
 */
public interface StrokeListener {
    boolean canValidate2();
    int getExpectedStrokeCount();
    GestureStroke getLastDrawnGestureStroke();
    int getDrawnStrokeCount();
    void undoStroke();
    /** The model's stroke at index, in view coordinates; null when out of range. */
    GestureStroke getGestureStroke(int index);
    /** Replaces the last drawn stroke with the model's stroke at index. */
    void replaceStrokeWithReference(int index);
    boolean isTouchLocked();
    void onStrokeValidated2(int index, int score, boolean ok, boolean finished);
    void refreshView();
    Matrix getReferenceToViewMatrix();
}
