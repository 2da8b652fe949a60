// Stand-in for RisingVoiceIndicator (com.risingpark.risingvoiceindicator), which no registry here serves.
// A small replacement: a row of bars whose heights rise with the decibel level that the app gives it
// and fall back when the voice stops; stop() lets the bars settle and reset() clears them at once.
package com.risingpark.risingvoiceindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RisingVoiceIndicator extends View {

    private static final int BAR_COUNT = 5;
    private static final float MAX_DECIBEL = 70f;

    private final float[] levels = new float[BAR_COUNT];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean rising;

    public RisingVoiceIndicator(Context context) {
        this(context, null);
    }

    public RisingVoiceIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(66, 133, 244));
    }

    /** Raises the bars to the given level: the newest level enters in the middle and spreads out. */
    public void setDecibel(float decibel) {
        rising = true;
        float level = Math.max(0f, Math.min(1f, decibel / MAX_DECIBEL));
        int middle = BAR_COUNT / 2;
        for (int i = 0; i < middle; i++) {
            levels[i] = levels[i + 1];
            levels[BAR_COUNT - 1 - i] = levels[BAR_COUNT - 2 - i];
        }
        levels[middle] = level;
        invalidate();
    }

    /** The voice has stopped: the bars fall back to rest. */
    public void stop() {
        rising = false;
        invalidate();
    }

    /** Clears the bars at once. */
    public void reset() {
        rising = false;
        for (int i = 0; i < BAR_COUNT; i++) {
            levels[i] = 0f;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barWidth = getWidth() / (BAR_COUNT * 2f);
        float minHeight = barWidth;
        boolean settling = false;
        for (int i = 0; i < BAR_COUNT; i++) {
            if (!rising && levels[i] > 0f) {
                levels[i] = Math.max(0f, levels[i] - 0.1f);
                settling = true;
            }
            float barHeight = Math.max(minHeight, levels[i] * getHeight());
            float left = barWidth / 2f + i * barWidth * 2f;
            float top = (getHeight() - barHeight) / 2f;
            canvas.drawRoundRect(left, top, left + barWidth, top + barHeight, barWidth / 2f, barWidth / 2f, paint);
        }
        if (settling) {
            postInvalidateOnAnimation();
        }
    }
}
