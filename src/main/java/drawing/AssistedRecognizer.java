package drawing;

import android.gesture.GestureStroke;

import app.stroke.GestureScorer;
import app.stroke.StrokeAssessment;

/**
 * Assisted drawing: each stroke is checked when the finger lifts, against the model's stroke at
 * the same position. An accepted stroke snaps to the model's stroke; a rejected one is removed.
 * The surface is told the stroke's index, its score, whether it was accepted and whether the
 * character is then complete.
 */
public class AssistedRecognizer implements Recognizer {

    public final GestureScorer scorer;
    public StrokeListener listener;
    public boolean running = false;

    public AssistedRecognizer(GestureScorer scorer) {
        this.scorer = scorer;
    }

    @Override public DrawingMode getDrawingMode() { return DrawingMode.ASSISTED; }
    @Override public void setStrokeListener(StrokeListener listener) { this.listener = listener; }
    @Override public void start() { running = true; }
    @Override public void stop() { running = false; }
    @Override public void release() { stop(); listener = null; }
    @Override public void onTouchDown(float x, float y, long timeMs) { }
    @Override public void onTouchMove(float x, float y, long timeMs) { }

    @Override
    public void onTouchUp(float x, float y, long timeMs) {
        StrokeListener target = listener;
        if (!running || target == null || target.isTouchLocked() || !target.canValidate2()) return;

        int index = target.getDrawnStrokeCount() - 1;
        int expected = target.getExpectedStrokeCount();
        if (index < 0) return;
        if (index >= expected) {
            // more strokes than the model has: the extra one is dropped
            target.undoStroke();
            target.refreshView();
            return;
        }

        GestureStroke drawn = target.getLastDrawnGestureStroke();
        GestureStroke reference = target.getGestureStroke(index);
        if (drawn == null || reference == null) return;

        StrokeAssessment assessment = scorer.evaluate(drawn, reference, index, expected);
        int score = (int) Math.round(assessment.finalScore);
        boolean ok = assessment.isAcceptable;
        if (ok) {
            target.replaceStrokeWithReference(index);
        } else {
            target.undoStroke();
        }
        boolean finished = ok && index == expected - 1;
        target.onStrokeValidated2(index, score, ok, finished);
        target.refreshView();
    }
}
