/*
 * Overlays numbered dots at the start of each stroke in a list of paths, scaled the same way as
 * the drawing it covers. recalculatePoints maps each path's first point into view coordinates and
 * caches it in startingPoints. It runs when the paths, the zoom or the view size change. onDraw
 * then picks which cached dots to draw, either from the state or from the positions last given to
 * showStartingPoints; reset or a state change returns control to the state.
 */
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
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * Drawing helper laid over the drawing surface: a numbered dot where each stroke of the model
 * starts. State 0 shows no dot, 1 only the first stroke's dot, 2 every dot. showStartingPoints
 * shows a chosen set of dots (null for all), the dots grown by an extra radius.
 */
public class PrivoTorHelperStrokeStartingPointsView extends View {

    /**
     * Each item must be a Path; recalculatePoints casts it.
     */
    public ArrayList kanjiStrokesPaths = new ArrayList();
    /**
     * Dot i sits at the start of the i-th measurable path; a path whose start cannot be measured
     * adds no entry, so later dots move down one index.
     */
    public final ArrayList<float[]> startingPoints = new ArrayList<float[]>();
    public int currentStartingPointsState = 1;
    /** Set by showStartingPoints: the dots to show (null: all), drawn instead of the state's. */
    public ArrayList<Integer> shownPositions = null;
    /**
     * When true, onDraw ignores currentStartingPointsState and uses shownPositions.
     */
    public boolean explicitPoints = false;
    /**
     * Grows each dot in proportion to the base radius: a value of 30 doubles it.
     */
    public float extraRadius = 0f;
    /**
     * Multiplies the fit-to-view scale; below 1 the paths are also recentred.
     */
    public float zoomRatio = 1.0f;
    public final RectF strokeBounds = new RectF();
    public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PrivoTorHelperStrokeStartingPointsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0x99e01212);
        numberPaint.setColor(Color.WHITE);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A square of the smaller offered side; an unspecified side defers to the other. Example:
        // a width of 300 with an unspecified height gives 300 x 300.
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) size = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cached points are in pixels, so a size change must remap them.
        recalculatePoints();
    }

    public void setKanjiStrokesPaths(ArrayList paths) {
        // Null clears the dots.
        kanjiStrokesPaths = paths == null ? new ArrayList() : paths;
        recalculatePoints();
    }

    public void setZoomRatio(float zoomRatio) {
        this.zoomRatio = zoomRatio;
        recalculatePoints();
    }

    public int getCurrentStartingPointsState() {
        return currentStartingPointsState;
    }

    public void setCurrentStartingPointsState(int state) {
        currentStartingPointsState = state;
        // A state change ends the explicit selection, though shownPositions and extraRadius stay
        // set until reset or the next showStartingPoints.
        explicitPoints = false;
        invalidate();
    }

    /** Next state: none, first stroke, all strokes, then none again. */
    public int cycleState() {
        // Example: state 2 becomes (2 + 1) % 3 = 0.
        setCurrentStartingPointsState((currentStartingPointsState + 1) % 3);
        return currentStartingPointsState;
    }

    /** Clears what showStartingPoints set; the state's dots are shown again. */
    public void reset() {
        explicitPoints = false;
        shownPositions = null;
        extraRadius = 0f;
        recalculatePoints();
    }

    public void showStartingPoints(ArrayList<Integer> positions, float extraRadius) {
        this.explicitPoints = true;
        // The list is stored as given; null shows every dot.
        this.shownPositions = positions;
        this.extraRadius = extraRadius;
        invalidate();
    }

    public void clearStartingPoints() {
        // An empty list hides every dot while explicit mode stays on.
        showStartingPoints(new ArrayList<Integer>(), 0f);
    }

    /** Same scale as the other drawing helpers: 109-unit paths fitted to the shorter side. */
    public final Matrix buildScaleMatrix() {
        Matrix scaleMatrix = new Matrix();
        int xSize = Math.min(getWidth(), getHeight());
        // Example: a 218 px view at zoom 1 gives a scale of 2, so 109 units map to 218 px.
        float scaleRatio = ((float) xSize / 109f) * zoomRatio;
        scaleMatrix.postScale(scaleRatio, scaleRatio);
        // When zoomed out, the scaled stroke bounds are shifted to the centre of the view.
        // Example: 100 px-wide bounds starting at x = 20 in a 300 px view move by (300 - 100) / 2
        // - 20 = 80.
        if (zoomRatio < 1.0f && !strokeBounds.isEmpty()) {
            RectF scaledBounds = new RectF(strokeBounds);
            scaleMatrix.mapRect(scaledBounds);
            scaleMatrix.postTranslate(
                    (getWidth() - scaledBounds.width()) / 2f - scaledBounds.left,
                    (getHeight() - scaledBounds.height()) / 2f - scaledBounds.top);
        }
        return scaleMatrix;
    }

    public void recalculatePoints() {
        startingPoints.clear();
        // Starting from empty, the first union copies that path's bounds; later unions grow the
        // rectangle.
        strokeBounds.setEmpty();
        RectF bounds = new RectF();
        for (Object o : kanjiStrokesPaths) {
            ((Path) o).computeBounds(bounds, true);
            strokeBounds.union(bounds);
        }
        // Before layout the size is 0 and no points are cached; onSizeChanged repeats this once
        // the view has a size.
        if (getWidth() > 0 && getHeight() > 0) {
            Matrix matrix = buildScaleMatrix();
            float[] point = new float[2];
            for (Object o : kanjiStrokesPaths) {
                PathMeasure measure = new PathMeasure((Path) o, false);
                // getPosTan fails on a path of zero length, and that path is skipped.
                if (!measure.getPosTan(0f, point, null)) continue;
                // A fresh array is needed because point is reused for every path.
                float[] mapped = {point[0], point[1]};
                matrix.mapPoints(mapped);
                startingPoints.add(mapped);
            }
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Base dot radius of 7 dp.
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
        for (int i = 0; i < startingPoints.size(); i++) {
            boolean shown;
            if (explicitPoints) {
                // contains boxes i and compares by value.
                shown = shownPositions == null || shownPositions.contains(i);
            } else {
                shown = currentStartingPointsState == 2 || (currentStartingPointsState == 1 && i == 0);
            }
            if (!shown) continue;
            float[] p = startingPoints.get(i);
            canvas.drawCircle(p[0], p[1], radius + extraRadius * radius / 30f, dotPaint);
            // ascent is negative, so subtracting half of descent + ascent moves the baseline down
            // to centre the digits vertically on the dot.
            canvas.drawText(String.valueOf(i + 1), p[0], p[1] - (numberPaint.descent() + numberPaint.ascent()) / 2f, numberPaint);
        }
    }
}
