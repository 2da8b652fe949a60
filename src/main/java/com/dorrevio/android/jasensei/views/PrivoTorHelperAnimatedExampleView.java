/*
 * Shows a kanji's strokes in a square view, scaled from a 109-unit space, in two ways.
 * drawProgress renders the strokes into an offscreen bitmap up to a percentage of the total stroke
 * length. startAnimation traces one stroke live in a status colour and then fades it out over one
 * second. setKanjiStrokesPaths must run first, because it copies the paths and precomputes the
 * joint bounds, lengths and cumulative length percentages that drawProgress and buildScaleMatrix
 * read. onDraw layers the bitmap, drawnPath and the animated stroke, and keeps requesting frames
 * until the fade ends and resetAnimation clears the animation state.
 */
package com.dorrevio.android.jasensei.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Hashtable;

public class PrivoTorHelperAnimatedExampleView extends View {

    /**
     * strokeColor maps each status to the colour of the animated stroke and its glow.
     */
    public enum StrokeStatus {
        GREEN, RED, ORANGE
    }

    public Bitmap bitmap;
    public Paint clearPaint;
    public Paint strokePaint;
    public Paint animPaint;
    public Canvas bitmapCanvas;
    public Paint bitmapPaint;
    public Paint glowPaint;
    public Path drawnPath;
    /**
     * The view's own copies of the stroke paths, filled by setKanjiStrokesPaths; initView replaces
     * the initial null with an empty list.
     */
    public ArrayList kanjiStrokesPaths = null;
    public Hashtable drawnStrokeColors;
    public Hashtable kanjiStrokeColors;
    public float zoomRatio = 1.0f;
    /**
     * Union of all stroke bounds in unscaled units; buildScaleMatrix uses it to centre strokes
     * when zooming out.
     */
    public final RectF strokeBounds = new RectF();

    /**
     * In drawProgress, the index of the last fully drawn stroke, or -1 when no stroke is complete.
     */
    public int currentStrokeIndex = -1;
    /**
     * Parallel per-stroke lists built by setKanjiStrokesPaths: lengths in path units, running
     * length totals, each stroke's percent share of the total length, and running percent totals.
     */
    public ArrayList strokeLengths;
    public ArrayList cumulativeLengths;
    public ArrayList strokePercents;
    public ArrayList cumulativePercents;
    public float totalLength;
    public float cumulativePercent;
    public float progressPercent;
    /**
     * Tracing speed in unscaled path units per second; speedForPercent(50) also gives 220.
     */
    public float strokeSpeed = 220f; // equivalent at 50%

    /**
     * While speedPending is true, strokeSpeed holds a one-off speed from startAnimation and
     * previousSpeed holds the value commitSpeed puts back.
     */
    public boolean speedPending = false;
    public float previousSpeed = 220f;

    /**
     * Animation state: the traced stroke, its measure and unscaled length, and uptime-clock start
     * times for the trace and the fade. animateStroke and onDraw switch animating and fading so
     * that at most one is set.
     */
    public int animStrokeIndex = -1;
    public PathMeasure pathMeasure = null;
    public float animLength = 0f;
    public long animStartTime = 0L;
    public long fadeStartTime = 0L;
    public boolean animating = false;
    public boolean fading = false;
    /**
     * Reused scratch paths: the traced prefix, its scaled copy, and the full scaled stroke
     * captured for the fade.
     */
    public final Path animSegmentPath = new Path();
    public final Path animTransformedPath = new Path();
    public final Path fadePath = new Path();

    public PrivoTorHelperAnimatedExampleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public PrivoTorHelperAnimatedExampleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private int getPreferredSize() {
        return 200;
    }

    /**
     * Stops any trace or fade, clears the scratch paths and restores a pending one-off speed; it
     * runs when a fade completes and after new paths are set.
     */
    public void resetAnimation() {
        animating = false;
        fading = false;
        animStrokeIndex = -1;
        pathMeasure = null;
        animLength = 0f;
        animSegmentPath.reset();
        animTransformedPath.reset();
        fadePath.reset();
        commitSpeed();
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int finalSize = Math.min(resolveMeasureSize(MeasureSpec.getMode(widthMeasureSpec), MeasureSpec.getSize(widthMeasureSpec)),
                resolveMeasureSize(MeasureSpec.getMode(heightMeasureSpec), MeasureSpec.getSize(heightMeasureSpec)));
        setMeasuredDimension(finalSize, finalSize);
    }

    public final int resolveMeasureSize(int mode, int specSize) {
            switch (mode) {
                    case MeasureSpec.AT_MOST:
                    case MeasureSpec.EXACTLY:
                            return specSize;
                    case MeasureSpec.UNSPECIFIED:
                    default:
                            return getPreferredSize();
            }
    }

    /**
     * Maps the 109-unit stroke space onto the shorter side, multiplied by zoomRatio. Only when
     * zooming out with known bounds does it also translate so the scaled bounds are centred: a 218
     * px view at zoom 0.5 gives scale 1.0, and bounds from 10 to 90 move by (218 - 80) / 2 - 10 =
     * 59 px.
     */
    public final Matrix buildScaleMatrix() {
        Matrix scaleMatrix = new Matrix();
        int xSize = this.getWidth() > this.getHeight() ? this.getHeight() : this.getWidth();
        int standardValue = 109;
        float scaleRatio = ((float)xSize / (float) (standardValue));
        if (zoomRatio != 1.0f) {
            scaleRatio *= zoomRatio;
        }

        scaleMatrix.postScale(scaleRatio, scaleRatio);
        if (zoomRatio < 1.0f && strokeBounds != null && !strokeBounds.isEmpty()) {
            RectF scaledBounds = new RectF(strokeBounds);
            scaleMatrix.mapRect(scaledBounds);
            scaleMatrix.postTranslate(
                    (getWidth() - scaledBounds.width()) / 2f - scaledBounds.left,
                    (getHeight() - scaledBounds.height()) / 2f - scaledBounds.top);
        }
        return scaleMatrix;
    }

    public void drawProgress(float progress) {
        // Drawing starts over on a new bitmap at view size, so earlier progress is discarded.
        if (bitmapCanvas == null || getWidth() <= 0 || getKanjiStrokesPaths().isEmpty()) {
            return;
        }

        float clamped = Math.max(0f, Math.min(100f, progress));
        progressPercent = clamped;
        recycleBitmap();
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        bitmapCanvas.drawPaint(clearPaint);

        Matrix scaleMatrix = buildScaleMatrix();
        currentStrokeIndex = -1;
        // cumulativePercents only grows, so this stops at the last stroke that ends strictly
        // before the progress; progress exactly at a stroke's end leaves that stroke to the
        // partial branch below, which draws it in full.
        for (int i = 0; i < cumulativePercents.size(); i++) {
            if ((float) cumulativePercents.get(i) < clamped) {
                currentStrokeIndex = i;
            }
        }

        for (int i = 0; i < kanjiStrokesPaths.size(); i++) {
            if (i <= currentStrokeIndex) {
                Path path = new Path((Path) kanjiStrokesPaths.get(i));
                path.transform(scaleMatrix);
                bitmapCanvas.drawPath(path, strokePaint);
            }
        }

        // Draws the first unfinished stroke up to the part of its length the remaining progress
        // covers. With strokes of length 30 and 70, progress 50 completes stroke 0 and draws 20 of
        // stroke 1's 70 units. The 0.0001 floor avoids dividing by zero for a zero-length stroke.
        if (currentStrokeIndex < kanjiStrokesPaths.size() - 1) {
            int strokeIndex = Math.min(currentStrokeIndex + 1, kanjiStrokesPaths.size() - 1);
            Path path = (Path) kanjiStrokesPaths.get(strokeIndex);
            float startPercent = currentStrokeIndex >= 0 ? (float) cumulativePercents.get(currentStrokeIndex) : 0f;
            float strokePercent = Math.max(0.0001f, (float) cumulativePercents.get(strokeIndex) - startPercent);
            float localPercent = Math.max(0f, clamped - startPercent);
            float strokeLength = (float) strokeLengths.get(strokeIndex);
            float segmentLength = Math.min(strokeLength, localPercent * (strokeLength / strokePercent));

            PathMeasure measure = new PathMeasure(path, false);
            Path segment = new Path();
            measure.getSegment(0f, segmentLength, segment, true);
            segment.transform(scaleMatrix);
            bitmapCanvas.drawPath(segment, strokePaint);
        }
        invalidate();
    }

    /**
     * Uses the same density buckets with an extra factor of 1.5: 7 dp gives 10.5 px at 160 dpi and
     * 31.5 px at 420 dpi.
     */
    public float dpToPx(float dp) {
        int screenDensity = getResources().getDisplayMetrics().densityDpi;
        // strokes are drawn 1.5 times thicker than the dp value
        dp *= 1.5f;
        if (screenDensity <= 120) {
            dp *= 0.75;
        } else if (screenDensity <= 160) {
            // unchanged at mdpi
        } else if (screenDensity <= 240) {
            dp *= 1.5;
        } else if (screenDensity <= 320) {
            dp *= 2;
        } else if (screenDensity <= 480) {
            dp *= 3;
        } else if (screenDensity <= 640) {
            dp *= 4;
        } else {
            dp *= 5;
        }

        return dp;
    }

    /**
     * animPaint and glowPaint start as copies of strokePaint, and updateStrokeStyle must run after
     * both exist because it sets their widths and the glow's blur. onSizeChanged replaces the 400
     * x 400 bitmap with one at the view's size.
     */
    public final void initView(){
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        kanjiStrokesPaths = new ArrayList<>();
        kanjiStrokeColors = new Hashtable();

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.LTGRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        float dash = dpToPx(7);
        strokePaint.setStrokeWidth(dash);

        animPaint = new Paint(strokePaint);

        glowPaint = new Paint(strokePaint);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        updateStrokeStyle();

        progressPercent = 0f;
        recycleBitmap();
        bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        drawnPath = new Path();

        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
    }

    /**
     * ORANGE and any unlisted status both return orange.
     */
    public final int strokeColor(StrokeStatus status) {
        switch (status) {
            case GREEN:
                return Color.rgb(40, 170, 90);
            case RED:
                return Color.rgb(220, 60, 60);
            case ORANGE:
            default:
                return Color.rgb(245, 140, 35);
        }
    }

    /**
     * Returns the bitmap field itself rather than a copy; recycleBitmap, run by drawProgress,
     * refreshBitmap and size changes, later recycles that bitmap.
     */
    public Bitmap getBitmapCopy() {
        return bitmap;
    }

    public Hashtable<Integer, Integer> getDrawnStrokeColors() {
        return this.drawnStrokeColors;
    }

    public Hashtable<Integer, Integer> getKanjiStrokeColors() {
        return this.kanjiStrokeColors;
    }

    public ArrayList<Path> getKanjiStrokesPaths() {
        return this.kanjiStrokesPaths;
    }

    public float getSingleStrokeSpeedUnitsPerSecond() {
        return strokeSpeed;
    }

    public float getZoomRatio() {
        return zoomRatio;
    }

    /**
     * Linear after clamping to 1 to 100: 25 gives 110, 100 gives 440, and 0 is treated as 1, which
     * gives 4.4 units per second.
     */
    public final float speedForPercent(int percent) {
        int clamped = Math.max(1, Math.min(100, percent));
        // 50% maps to 220 units per second.
        return clamped / 50f * 220f;
    }

    /**
     * Also clears bitmapCanvas, so a new bitmap and canvas must be built before drawing again.
     */
    public final void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        bitmapCanvas = null;
    }

    /**
     * Replaces the bitmap with a blank one at view size, erasing progress drawn by drawProgress;
     * it is skipped before layout, without a canvas, or without strokes.
     */
    public void refreshBitmap() {
        if (bitmapCanvas == null || getHeight() <= 0 || getKanjiStrokesPaths().isEmpty()) {
            return;
        }

        recycleBitmap();
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        bitmapCanvas.drawPaint(clearPaint);
        bitmapCanvas.drawPath(new Path(), clearPaint);
        invalidate();
    }

    public final void commitSpeed() {
        if (speedPending) {
            strokeSpeed = previousSpeed;
            speedPending = false;
        }
    }

    /**
     * Committing first restores any pending speed before it is saved again; otherwise the previous
     * one-off speed would become previousSpeed. The new speed lasts until resetAnimation or the
     * next start commits it back.
     */
    public void startAnimation(int strokeNumber, StrokeStatus status, int speedPercent) {
        commitSpeed();
        previousSpeed = strokeSpeed;
        strokeSpeed = speedForPercent(speedPercent);
        speedPending = true;
        animateStroke(strokeNumber, status);
    }

    /**
     * Out-of-range stroke numbers are ignored and leave any running animation unchanged. The
     * stroke is measured unscaled, so animLength and strokeSpeed share path units: a 55-unit
     * stroke at 220 units per second takes 0.25 s.
     */
    public final void animateStroke(int strokeNumber, StrokeStatus status) {
        if (kanjiStrokesPaths == null || kanjiStrokesPaths.isEmpty()
                || strokeNumber < 0 || strokeNumber >= kanjiStrokesPaths.size()) {
            return;
        }

        animating = false;
        fading = false;
        animSegmentPath.reset();
        animTransformedPath.reset();
        fadePath.reset();
        animStrokeIndex = strokeNumber;
        pathMeasure = new PathMeasure((Path) kanjiStrokesPaths.get(animStrokeIndex), false);
        animLength = pathMeasure.getLength();
        int color = strokeColor(status);
        animPaint.setColor(color);
        glowPaint.setColor(color);
        // Alpha is set after the colour because setColor also replaces the alpha.
        glowPaint.setAlpha(160);
        animStartTime = SystemClock.uptimeMillis();
        animating = true;
        fading = false;
        postInvalidateOnAnimation();
    }

    public final void updateStrokeStyle() {
        float dash = dpToPx(7);
        animPaint.setStrokeWidth(dash);
        glowPaint.setStrokeWidth(dash * 2.2f);
        // The glow is 2.2 times the trace width, with a blur radius of 0.9 times that width and at
        // least 1 px.
        glowPaint.setMaskFilter(new BlurMaskFilter(Math.max(1f, dash * 0.9f), BlurMaskFilter.Blur.NORMAL));
        glowPaint.setAlpha(160);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(bitmap != null)
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

        if (drawnPath != null && strokePaint != null)
            canvas.drawPath(drawnPath, strokePaint);

        if ((animating || fading) && pathMeasure != null && animStrokeIndex >= 0) {
            // The matrix is rebuilt every frame, so a resize or a zoom change during a trace is
            // applied at once.
            Matrix scaleMatrix = buildScaleMatrix();
            if (animating) {
                long now = SystemClock.uptimeMillis();
                float elapsedSeconds = Math.max(0f, (now - animStartTime) / 1000f);
                float currentLength = Math.min(animLength, strokeSpeed * elapsedSeconds);
                animSegmentPath.reset();
                pathMeasure.getSegment(0f, currentLength, animSegmentPath, true);
                animTransformedPath.reset();
                animSegmentPath.transform(scaleMatrix, animTransformedPath);

                glowPaint.setAlpha(160);
                animPaint.setAlpha(255);
                canvas.drawPath(animTransformedPath, glowPaint);
                canvas.drawPath(animTransformedPath, animPaint);

                // The 0.01 tolerance absorbs float error; on completion the full stroke is scaled
                // once into fadePath and the fade starts on the same frame.
                if (currentLength >= animLength - 0.01f) {
                    fadePath.reset();
                    Path fullPath = new Path((Path) kanjiStrokesPaths.get(animStrokeIndex));
                    fullPath.transform(scaleMatrix, fadePath);
                    animating = false;
                    fading = true;
                    fadeStartTime = now;
                }

                postInvalidateOnAnimation();
            } else if (fading) {
                // Alpha falls linearly over one second: at 0.5 s the stroke is at 127 and the glow
                // at 80.
                float elapsedSeconds = Math.min(1f, (SystemClock.uptimeMillis() - fadeStartTime) / 1000f);
                int paintAlpha = Math.max(0, (int) (255 * (1f - elapsedSeconds)));
                int glowAlpha = Math.max(0, (int) (160 * (1f - elapsedSeconds)));
                glowPaint.setAlpha(glowAlpha);
                animPaint.setAlpha(paintAlpha);

                canvas.drawPath(fadePath, glowPaint);
                canvas.drawPath(fadePath, animPaint);

                // resetAnimation clears both flags, which ends the redraw loop.
                if (elapsedSeconds >= 1f) {
                    resetAnimation();
                } else {
                    postInvalidateOnAnimation();
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // A zero size leaves bitmap and bitmapCanvas null, which drawProgress and refreshBitmap
        // treat as not ready.
        recycleBitmap();
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        }

        drawnPath = new Path();
        updateStrokeStyle();
    }

    public void setDrawnStrokeColors(Hashtable<Integer, Integer> drawnStrokeColors) {
        this.drawnStrokeColors = drawnStrokeColors;
    }

    public void setKanjiStrokeColors(Hashtable<Integer, Integer> kanjiStrokeColors) {
        this.kanjiStrokeColors = kanjiStrokeColors;
    }

    /**
     * Each path is copied, so later changes to the caller's paths do not reach the view.
     */
    public void setKanjiStrokesPaths(ArrayList<Path> targetPaths) {
        if (targetPaths == null) {
            return;
        }

        kanjiStrokesPaths.clear();
        strokeBounds.setEmpty();
        boolean firstStroke = true;
        for (Path path : targetPaths) {
            Path copy = new Path(path);
            kanjiStrokesPaths.add(copy);
            RectF bounds = new RectF();
            copy.computeBounds(bounds, true);
            if (firstStroke) {
                strokeBounds.set(bounds);
                firstStroke = false;
            } else {
                strokeBounds.union(bounds);
            }
        }

        strokeLengths = new ArrayList<>();
        cumulativeLengths = new ArrayList<>();
        strokePercents = new ArrayList<>();
        cumulativePercents = new ArrayList<>();
        totalLength = 0f;
        cumulativePercent = 0f;
        for (int i = 0; i < kanjiStrokesPaths.size(); i++) {
            PathMeasure pathMeasure = new PathMeasure((Path) kanjiStrokesPaths.get(i), false);
            float length = pathMeasure.getLength();
            strokeLengths.add(length);
            cumulativeLengths.add(totalLength + length);
            totalLength += length;
        }
        for (int i = 0; i < kanjiStrokesPaths.size(); i++) {
            // With lengths 30 and 70, the shares are 30 and 70 and the cumulative values 30 and
            // 100; a zero total makes every share 0.
            float percent = totalLength > 0f ? ((float) strokeLengths.get(i) * 100f / totalLength) : 0f;
            strokePercents.add(percent);
            cumulativePercents.add(cumulativePercent + percent);
            cumulativePercent += percent;
            // The cap limits only the running total carried to the next stroke; the value already
            // added to cumulativePercents is not capped.
            if (cumulativePercent > 100f) {
                cumulativePercent = 100f;
            }
        }
        resetAnimation();
        invalidate();
    }

    /**
     * Zero and negative speeds are ignored.
     */
    public void setSingleStrokeSpeedUnitsPerSecond(float speed) {
        if (speed > 0f) {
            strokeSpeed = speed;
        }
    }

    public void setZoomRatio(float zoomRatio) {
        // The animated stroke picks up the new zoom on its next frame; the bitmap from
        // drawProgress keeps its earlier scale until drawProgress runs again.
        this.zoomRatio = zoomRatio;
        invalidate();
    }
}
