/*
 * Draws a half-ring gauge split into equal coloured segments, with divider lines between segments
 * and a needle from the middle of the bottom edge. The needle's angle comes from position, which
 * setPosition stores, reports to the listener and redraws. animateTo drives setPosition through a
 * ValueAnimator and cancels any earlier animator first, so one animation at a time moves the
 * needle. The colour setters store their value and invalidate, and onDraw reads them on the next
 * frame.
 */
package com.dorrevio.android.jasensei.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Speed gauge: a half ring cut into coloured segments, with a cursor needle that animateTo moves
 * to a position between 0 (left end) and 1 (right end), reporting the progress to its listener.
 */
public class JaSpeedGauge extends View {

    /** Told of the cursor position while it moves, and when it stops at its target. */
    public interface GaugeListener {
        void onProgress(float progress);
        void onTargetReached();
    }

    /**
     * One colour per segment: the array length sets the segment count, each segment spanning 180 /
     * length degrees.
     */
    public int[] segmentsColors = {0xffe01212, 0xffffa500, 0xffeadd06, 0xff98d11d, 0xff14a014};
    public int cursorColor = 0xff333333;
    public int dividerColor = 0xffffffff;
    /**
     * 0 puts the needle at the left end and 1 at the right end; animateTo clamps its target, but
     * setPosition stores the value as given.
     */
    public float position = 0f;
    public GaugeListener listener;
    /**
     * Kept so the next animateTo can cancel it before starting a new one.
     */
    public ValueAnimator animator;

    /**
     * These paints and arcBounds are reused by every onDraw call, which sets their colour and
     * width each time.
     */
    public final Paint segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF arcBounds = new RectF();

    public JaSpeedGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        segmentPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStyle(Paint.Style.STROKE);
        // The round cap gives both ends of the needle line a rounded tip.
        cursorPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Example: at density 2, 16 dp becomes 32 px.
     */
    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setListener(GaugeListener listener) {
        this.listener = listener;
    }

    public void setSegmentsColors(int[] colors) {
        this.segmentsColors = colors;
        invalidate();
    }

    public void setCursorColor(int color) {
        this.cursorColor = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        this.dividerColor = color;
        invalidate();
    }

    /** Moves the cursor to target (clamped to 0..1) over durationMs; 0 moves it at once. */
    public void animateTo(float target, long durationMs) {
        final float end = Math.max(0f, Math.min(1f, target));
        // Without this cancel, an older animator would keep calling setPosition alongside the new
        // one.
        if (animator != null) animator.cancel();
        // A zero or negative duration jumps straight to the target and reports both progress and
        // arrival at once.
        if (durationMs <= 0) {
            setPosition(end);
            if (listener != null) listener.onTargetReached();
            return;
        }
        // Starts from the current position, so a cancelled animation continues from where the
        // needle stopped.
        animator = ValueAnimator.ofFloat(position, end);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPosition((Float) animation.getAnimatedValue());
                // The arrival callback fires on the update whose fraction reaches 1, after that
                // frame's onProgress.
                if (animation.getAnimatedFraction() >= 1f && listener != null) {
                    listener.onTargetReached();
                }
            }
        });
        animator.start();
    }

    public final void setPosition(float value) {
        position = value;
        if (listener != null) listener.onProgress(value);
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 200 dp is used unless the width spec limits it.
        int defaultWidth = (int) dpToPx(200);
        int width = resolveSize(defaultWidth, widthMeasureSpec);
        // a half ring: half as high as wide, plus room for the ring's thickness
        int height = resolveSize(width / 2 + (int) dpToPx(16), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float thickness = dpToPx(16);
        // The radius must fit both half the width and the height above the centre, less half the
        // stroke so the ring stays inside. Example: 400 x 232 px with a 32 px stroke gives
        // min(200, 216) - 16 = 184.
        float radius = Math.min(getWidth() / 2f, getHeight() - thickness / 2f) - thickness / 2f;
        // A view too small for the ring draws nothing.
        if (radius <= 0) return;
        float cx = getWidth() / 2f;
        float cy = getHeight() - thickness / 2f;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        segmentPaint.setStrokeWidth(thickness);
        int count = segmentsColors.length;
        // Canvas angles run clockwise from 3 o'clock, so 180 is the left end, 270 the top and 360
        // the right end. Example: 5 colours give 36-degree segments.
        float sweep = 180f / count;
        for (int i = 0; i < count; i++) {
            segmentPaint.setColor(segmentsColors[i]);
            canvas.drawArc(arcBounds, 180f + i * sweep, sweep, false, segmentPaint);
        }
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStrokeWidth(dpToPx(2));
        // Dividers start at i = 1, so they fall only between segments, never at the two ends; each
        // crosses the ring from its inner edge to its outer edge.
        for (int i = 1; i < count; i++) {
            double angle = Math.toRadians(180f + i * sweep);
            float inner = radius - thickness / 2f;
            float outer = radius + thickness / 2f;
            canvas.drawLine(cx + (float) Math.cos(angle) * inner, cy + (float) Math.sin(angle) * inner,
                    cx + (float) Math.cos(angle) * outer, cy + (float) Math.sin(angle) * outer, dividerPaint);
        }

        cursorPaint.setColor(cursorColor);
        cursorPaint.setStrokeWidth(dpToPx(4));
        // Example: position 0 gives 180 degrees (left), 0.5 gives 270 (straight up, since y grows
        // downward), and 1 gives 360 (right).
        double cursorAngle = Math.toRadians(180f + position * 180f);
        // The needle reaches the outer edge of the ring.
        float length = radius + thickness / 2f;
        canvas.drawLine(cx, cy, cx + (float) Math.cos(cursorAngle) * length, cy + (float) Math.sin(cursorAngle) * length, cursorPaint);
    }
}
