/*
 * Collects finger strokes as Paths and redraws all of them on each invalidate. onTouchEvent builds
 * the current stroke from down, move and up events. onDraw paints the optional help text first and
 * the strokes over it, and clear and setHelpText change that state and request a redraw.
 */
package com.dorrevio.android.jasensei.modules.kana.learning;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Pad where the user practises writing a kana with a finger. With help on, the kana to write is
 * drawn faintly under the strokes.
 */
public class DrawingSurface extends View {

    /**
     * Every stroke in drawing order; while a finger is down, the last one is also held in
     * currentStroke.
     */
    public final ArrayList<Path> strokes = new ArrayList<Path>();
    public Path currentStroke;
    public String helpText;
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint helpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawingSurface(Context context) {
        super(context);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // 10 density-independent pixels converted to pixels, so 20 px on a screen of density 2.
        strokePaint.setStrokeWidth(10f * getResources().getDisplayMetrics().density);
        helpPaint.setColor(Color.LTGRAY);
        helpPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Erases every stroke drawn. */
    public void clear() {
        strokes.clear();
        currentStroke = null;
        invalidate();
    }

    /** The kana shown under the strokes, or null for none. */
    public void setHelpText(String helpText) {
        this.helpText = helpText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (helpText != null && helpText.length() > 0) {
            // Sizes the text to fill 80% of the shorter side, shared among its characters. A 1000
            // by 800 view gives 640 px for one character and 320 px for two.
            float size = Math.min(getWidth(), getHeight()) * 0.8f / helpText.length();
            helpPaint.setTextSize(size);
            // ascent is negative, so subtracting half of ascent plus descent centres the glyphs
            // vertically on the middle of the view.
            float baseline = getHeight() / 2f - (helpPaint.descent() + helpPaint.ascent()) / 2f;
            canvas.drawText(helpText, getWidth() / 2f, baseline, helpPaint);
        }
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new Path();
                currentStroke.moveTo(x, y);
                strokes.add(currentStroke);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentStroke != null) {
                    currentStroke.lineTo(x, y);
                    currentStroke = null;
                }
                performClick();
                break;
            default:
                break;
        }
        invalidate();
        // Returning true claims the gesture, so move and up events keep arriving after the down.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
