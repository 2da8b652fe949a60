package com.dorrevio.android.jasensei.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dorrevio.android.jasensei.R;

/**
 * A horizontal bar split into four coloured segments, left to right: 1 green (known), 2 orange,
 * 3 red (to review), 4 grey (not learned). Each segment takes its fraction (a percentage) of the
 * width; setSegments gives the four as counts and scales them to the whole bar.
 */
public class ColoredStackedBar extends View {

    private static final int[] COLORS = {R.color.srs_green, R.color.srs_orange, R.color.srs_red, R.color.srs_grey};

    private final float[] fractions = new float[COLORS.length];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Share of each segment drawn, 0 to 1, while the bar grows in. */
    private float reveal = 1f;

    public ColoredStackedBar(Context context) {
        super(context);
    }

    public ColoredStackedBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColoredStackedBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets segment 1 to 4 to a percentage of the width; values below 0 count as 0.
     */
    public void setSegmentFraction(int segment, float percent) {
        if (segment < 1 || segment > COLORS.length) {
            return;
        }
        fractions[segment - 1] = Math.max(0f, percent);
        invalidate();
    }

    /**
     * Sets the four segments from counts, each taking its share of their total; with no count at
     * all the bar is grey.
     */
    public void setSegments(int green, int orange, int red, int grey, boolean animate) {
        int total = Math.max(0, green) + Math.max(0, orange) + Math.max(0, red) + Math.max(0, grey);
        if (total == 0) {
            fractions[0] = 0f;
            fractions[1] = 0f;
            fractions[2] = 0f;
            fractions[3] = 100f;
        } else {
            fractions[0] = Math.max(0, green) * 100f / total;
            fractions[1] = Math.max(0, orange) * 100f / total;
            fractions[2] = Math.max(0, red) * 100f / total;
            fractions[3] = Math.max(0, grey) * 100f / total;
        }
        if (animate) {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(600);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    reveal = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            reveal = 1f;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minHeight = Math.round(6 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.max(minHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float sum = 0f;
        for (float f : fractions) {
            sum += f;
        }
        // Fractions that add up to more than 100 are scaled down to fit the bar.
        float scale = sum > 100f ? 100f / sum : 1f;
        for (int i = 0; i < COLORS.length; i++) {
            float segmentWidth = width * fractions[i] * scale / 100f * reveal;
            if (segmentWidth <= 0f) {
                continue;
            }
            paint.setColor(ContextCompat.getColor(getContext(), COLORS[i]));
            canvas.drawRect(left, top, left + segmentWidth, bottom, paint);
            left += segmentWidth;
        }
    }
}
