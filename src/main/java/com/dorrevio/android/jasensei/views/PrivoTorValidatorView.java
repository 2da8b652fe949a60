package com.dorrevio.android.jasensei.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Drawing pad that checks a handwritten kanji against its reference strokes (KanjiVG paths in a
 * 109 x 109 box, scaled to the view). The checks compare the drawing with the reference:
 * the stroke count, the bounding rectangle (0 to 100), each stroke's length (0 to 100) and each
 * stroke's shape (a similarity score, higher is closer; below 3 the shape is wrong). After a
 * failed check, showCorrection draws the reference under the strokes, the strokes in the colours
 * given by setStrokeColors.
 */
public class PrivoTorValidatorView extends View {

    public static final float REFERENCE_SIZE = 109f;
    public static final int SAMPLE_POINTS = 16;

    public ArrayList<Path> referenceStrokes = new ArrayList<Path>();
    public final ArrayList<ArrayList<float[]>> drawnStrokes = new ArrayList<ArrayList<float[]>>();
    public ArrayList<float[]> currentStroke;
    public Hashtable<Integer, Integer> strokeColors = new Hashtable<Integer, Integer>();
    public boolean correctionShown = false;

    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint referencePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PrivoTorValidatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(6f * density);
        referencePaint.set(strokePaint);
        referencePaint.setColor(Color.LTGRAY);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.GRAY);
        framePaint.setStrokeWidth(density);
    }

    // ---------------------------------------------------------------- reference

    /** The kanji to draw, as its stroke paths. The pad is cleared. */
    public void setReferenceStrokes(ArrayList paths) {
        referenceStrokes = new ArrayList<Path>();
        if (paths != null) {
            for (Object path : paths) {
                referenceStrokes.add((Path) path);
            }
        }
        resetView();
    }

    /** Same as setReferenceStrokes. */
    public void setStrokes(ArrayList paths) {
        setReferenceStrokes(paths);
    }

    /** The reference scaled to the (square) drawing area of the view. */
    public final ArrayList<Path> scaledReference() {
        float scale = Math.min(getWidth(), getHeight()) / REFERENCE_SIZE;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        ArrayList<Path> scaled = new ArrayList<Path>();
        for (Path path : referenceStrokes) {
            Path copy = new Path();
            path.transform(matrix, copy);
            scaled.add(copy);
        }
        return scaled;
    }

    // ---------------------------------------------------------------- drawing state

    /** Clears the drawing, the colours and the correction. */
    public void resetView() {
        clearDrawing();
    }

    /** Erases every stroke drawn and hides the correction. */
    public void clearDrawing() {
        drawnStrokes.clear();
        currentStroke = null;
        strokeColors = new Hashtable<Integer, Integer>();
        correctionShown = false;
        invalidate();
    }

    /** Erases the last stroke drawn. */
    public void removeLastStroke() {
        if (!drawnStrokes.isEmpty()) {
            drawnStrokes.remove(drawnStrokes.size() - 1);
            invalidate();
        }
    }

    /** Colours of the drawn strokes shown by the correction, by stroke index. */
    public void setStrokeColors(Hashtable<Integer, Integer> colors) {
        strokeColors = colors == null ? new Hashtable<Integer, Integer>() : colors;
        invalidate();
    }

    /** Draws the reference under the strokes. */
    public void showCorrection() {
        correctionShown = true;
        invalidate();
    }

    // ---------------------------------------------------------------- checks

    public boolean hasRightStrokeCount() {
        return drawnStrokes.size() == referenceStrokes.size();
    }

    /**
     * How well the rectangle around the drawing covers the reference's: the area of their
     * intersection over the area of their union, from 0 to 100.
     */
    public Double getRectangleAccuracy() {
        RectF drawn = new RectF();
        boolean first = true;
        for (ArrayList<float[]> stroke : drawnStrokes) {
            for (float[] point : stroke) {
                if (first) {
                    drawn.set(point[0], point[1], point[0], point[1]);
                    first = false;
                } else {
                    drawn.union(point[0], point[1]);
                }
            }
        }
        RectF reference = new RectF();
        first = true;
        for (Path path : scaledReference()) {
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            if (first) {
                reference.set(bounds);
                first = false;
            } else {
                reference.union(bounds);
            }
        }
        // A straight line has no area: give the rectangles a minimal thickness.
        float minSide = Math.min(getWidth(), getHeight()) / 20f;
        widen(drawn, minSide);
        widen(reference, minSide);
        RectF intersection = new RectF();
        if (drawnStrokes.isEmpty() || !intersection.setIntersect(drawn, reference)) {
            return 0.0;
        }
        float inter = intersection.width() * intersection.height();
        float union = drawn.width() * drawn.height() + reference.width() * reference.height() - inter;
        return union <= 0 ? 0.0 : (double) (inter / union * 100f);
    }

    private static void widen(RectF rect, float minSide) {
        if (rect.width() < minSide) {
            rect.inset((rect.width() - minSide) / 2f, 0);
        }
        if (rect.height() < minSide) {
            rect.inset(0, (rect.height() - minSide) / 2f);
        }
    }

    /**
     * For each stroke drawn (up to the reference's count), its length against the reference
     * stroke's: the shorter over the longer, from 0 to 100.
     */
    public ArrayList getLengthAccuracies() {
        ArrayList<Double> accuracies = new ArrayList<Double>();
        ArrayList<Path> reference = scaledReference();
        for (int i = 0; i < drawnStrokes.size() && i < reference.size(); i++) {
            float drawnLength = new PathMeasure(toPath(drawnStrokes.get(i)), false).getLength();
            float referenceLength = new PathMeasure(reference.get(i), false).getLength();
            float longer = Math.max(drawnLength, referenceLength);
            accuracies.add(longer <= 0 ? 0.0 : (double) (Math.min(drawnLength, referenceLength) / longer * 100f));
        }
        return accuracies;
    }

    /**
     * For each stroke drawn (up to the reference's count), how close its shape and direction are
     * to the reference stroke's: both are sampled into SAMPLE_POINTS points, centred and
     * normalised, and the score is the inverse of the angle between the two vectors (the score of
     * a gesture match; 3 or more is a good match).
     */
    public ArrayList getShapeAccuracies() {
        ArrayList<Double> scores = new ArrayList<Double>();
        ArrayList<Path> reference = scaledReference();
        for (int i = 0; i < drawnStrokes.size() && i < reference.size(); i++) {
            float[] drawn = sample(toPath(drawnStrokes.get(i)));
            float[] model = sample(reference.get(i));
            float dot = 0;
            for (int j = 0; j < drawn.length; j++) {
                dot += drawn[j] * model[j];
            }
            double angle = Math.acos(Math.max(-1f, Math.min(1f, dot)));
            scores.add(angle < 0.01 ? 100.0 : 1.0 / angle);
        }
        return scores;
    }

    /** SAMPLE_POINTS points spread along the path, centred on their centroid, as a unit vector. */
    private static float[] sample(Path path) {
        PathMeasure measure = new PathMeasure(path, false);
        float length = measure.getLength();
        float[] vector = new float[SAMPLE_POINTS * 2];
        float[] position = new float[2];
        float cx = 0;
        float cy = 0;
        for (int i = 0; i < SAMPLE_POINTS; i++) {
            measure.getPosTan(length * i / (SAMPLE_POINTS - 1), position, null);
            vector[i * 2] = position[0];
            vector[i * 2 + 1] = position[1];
            cx += position[0];
            cy += position[1];
        }
        cx /= SAMPLE_POINTS;
        cy /= SAMPLE_POINTS;
        float norm = 0;
        for (int i = 0; i < SAMPLE_POINTS; i++) {
            vector[i * 2] -= cx;
            vector[i * 2 + 1] -= cy;
            norm += vector[i * 2] * vector[i * 2] + vector[i * 2 + 1] * vector[i * 2 + 1];
        }
        norm = (float) Math.sqrt(norm);
        if (norm > 0) {
            for (int i = 0; i < vector.length; i++) {
                vector[i] /= norm;
            }
        }
        return vector;
    }

    private static Path toPath(ArrayList<float[]> points) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                path.moveTo(points.get(i)[0], points.get(i)[1]);
            } else {
                path.lineTo(points.get(i)[0], points.get(i)[1]);
            }
        }
        return path;
    }

    // ---------------------------------------------------------------- view

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: the smaller of the sizes offered, the whole width when it is not bounded.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int side;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height == 0) {
            side = width;
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
            side = height;
        } else {
            side = Math.min(width, height);
        }
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, framePaint);
        if (correctionShown) {
            for (Path path : scaledReference()) {
                canvas.drawPath(path, referencePaint);
            }
        }
        for (int i = 0; i < drawnStrokes.size(); i++) {
            Integer color = correctionShown ? strokeColors.get(i) : null;
            strokePaint.setColor(color != null ? color : Color.BLACK);
            canvas.drawPath(toPath(drawnStrokes.get(i)), strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new ArrayList<float[]>();
                currentStroke.add(new float[]{x, y});
                drawnStrokes.add(currentStroke);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.add(new float[]{x, y});
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentStroke != null) {
                    currentStroke.add(new float[]{x, y});
                }
                currentStroke = null;
                performClick();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
