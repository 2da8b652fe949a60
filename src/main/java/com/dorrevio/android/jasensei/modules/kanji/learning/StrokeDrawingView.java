/*
 * Custom view that records finger strokes as Path objects and draws them in black over an optional
 * model character in light grey. A touch down starts a new path and appends it to strokes, moves
 * extend the path in progress, and lifting the finger ends it and reports a click. Each handled
 * event invalidates the view, so onDraw paints the model first and the strokes on top.
 */
package com.dorrevio.android.jasensei.modules.kanji.learning;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Drawing pad of the kanji learning sheet: the finger draws strokes; with help on, the kanji
 * being learnt is shown in light grey underneath as a model.
 */
public class StrokeDrawingView extends View {

    /**
     * Every stroke drawn so far, in drawing order. The path in progress is already in this list,
     * so it is painted while the finger moves.
     */
    public final ArrayList<Path> strokes = new ArrayList<Path>();
    /**
     * The path that move events extend. It is null between strokes, so a move without a preceding
     * touch down adds nothing.
     */
    public Path currentStroke;
    public String helpKanji;
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint helpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StrokeDrawingView(Context context) {
        super(context);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // Stroke width is 6 density-independent pixels; for example, density 2.0 gives 12 * 2 / 2
        // = 12 pixels.
        strokePaint.setStrokeWidth(12f * getResources().getDisplayMetrics().density / 2f);
        helpPaint.setColor(Color.LTGRAY);
        helpPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The kanji drawn as a model under the strokes, or null for none. */
    public void setHelpKanji(String kanji) {
        helpKanji = kanji;
        invalidate();
    }

    /** Erases every stroke. */
    public void clear() {
        strokes.clear();
        currentStroke = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (helpKanji != null && helpKanji.length() > 0) {
            // The model fills 80% of the shorter side; on a 400 by 600 view the text size is 320
            // pixels.
            float size = Math.min(getWidth(), getHeight()) * 0.8f;
            helpPaint.setTextSize(size);
            // ascent is negative and descent positive, so subtracting their average moves the
            // baseline down until the glyph is centred vertically.
            float baseline = getHeight() / 2f - (helpPaint.descent() + helpPaint.ascent()) / 2f;
            canvas.drawText(helpKanji, getWidth() / 2f, baseline, helpPaint);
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
                currentStroke = null;
                // performClick runs any click listener and sends the click accessibility event for
                // the finished stroke.
                performClick();
                break;
            default:
                // Other actions, such as cancel, are not handled: no redraw follows, and
                // currentStroke stays as it is.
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
