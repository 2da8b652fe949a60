/*
 * Draws a square practice box with optional dashed guide lines, chosen by an integer grid state,
 * and then every path in kanjiPaths scaled from a 109-unit design space to the view's shorter
 * side. onDraw draws the guides directly onto the view's canvas before the strokes.
 * cycleGridState, setCurrentGridState and setCompoundCharacter also draw the guides into an
 * offscreen gridBitmap through gridCanvas, and drawGridLines rebuilds that bitmap at view size on
 * each call once the view has a height. States 1 and 2 are the plain-character grids, 3 and 4 are
 * the compound-character grids, and 0 means no lines; compoundCharacter decides which pair
 * cycleGridState steps through.
 */
package com.dorrevio.android.jasensei.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import com.dorrevio.android.jasensei.R;


import java.util.ArrayList;
import androidx.core.content.ContextCompat;

public class KanjiBackgroundGrid extends View {

    public Bitmap gridBitmap;
    /**
     * As drawGridLines reads it: 0 is no lines, 1 half lines, 2 half plus quarter lines, 3 three
     * main horizontal lines, and 4 those plus two intermediate horizontal lines.
     */
    public int gridState = 0;
    public Canvas gridCanvas;
    public Paint strokePaint;
    public Paint backgroundPaint;
    public Context context;
    /**
     * Raw list of stroke paths in 109-unit coordinates; onDraw casts each element to
     * android.graphics.Path, so any other element type fails there.
     */
    public ArrayList kanjiPaths;
    /**
     * Static, so every instance shares this one scratch path and each initGrid call replaces it;
     * onDraw overwrites it with each stroke before transforming it.
     */
    public static Path workPath;
    public Matrix scaleMatrix = new Matrix();
    public Matrix pathMatrix = new Matrix();
    public PathMeasure pathMeasure;
    public boolean compoundCharacter = false;

    public KanjiBackgroundGrid(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initGrid();
    }

    public KanjiBackgroundGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        initGrid();
    }

    private int getPreferredSize() {
        return 200;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int width = resolveMeasureSize(specWidthMode, specWidthSize);
        final int height = resolveMeasureSize(specHeightMode, specHeightSize);
        // Taking the smaller side keeps the view square: EXACTLY 300 wide and AT_MOST 500 high
        // measures as 300 x 300.
        final int finalSize = Math.min(width, height);

        setMeasuredDimension(finalSize, finalSize);
    }

    /**
     * AT_MOST and EXACTLY both take the offered size, so the view fills all the room it is
     * allowed; UNSPECIFIED and any other mode fall back to the 200 px preferred size.
     */
    public final int resolveMeasureSize(int mode, int specSize) {
        final int resultSize;

        switch (mode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                resultSize = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                resultSize = getPreferredSize();
        }

        return resultSize;
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawGridLines(canvas, gridState);

        // Scale all strokes.
        int xSize;
        // Strokes are laid out in a 109 x 109 unit box, so the ratio maps that box onto the
        // shorter side; a 218 x 300 view gives a ratio of 2.0.
        if (this.getWidth() > this.getHeight()) {
            xSize = this.getHeight();
        } else {
            xSize = this.getWidth();
        }
        final float scaleRatio = ((float) xSize / (float) (109.0));

        // Stroke paint.
        strokePaint.setColor(Color.LTGRAY);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleRatio, scaleRatio);

        // The stroke width is 7 dp through the bucketed conversion in dpToPx, which gives 21 px at
        // 420 dpi.
        float dash = dpToPx(7);

        // Apply scaling to path, using a matrix
        strokePaint.setStrokeWidth(dash);
        for (int i = 0; i < kanjiPaths.size(); i++) {
            // Set path to position.
            workPath.set((android.graphics.Path) kanjiPaths.get(i));
            // Apply transformations.
            workPath.transform(matrix);

            pathMatrix.reset();
            pathMatrix.postScale(scaleRatio, scaleRatio);
            pathMeasure = new PathMeasure(workPath, false);
            pathMeasure.getMatrix(0f, pathMatrix, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
            float mValues[] = new float[9];
            pathMatrix.getValues(mValues);

            // Draw path.
            strokePaint.setColor(ContextCompat.getColor(context, R.color.ja_drawing_strokes_black));
            canvas.drawPath(workPath, strokePaint);
        }
    }

    /**
     * Runs from both constructors; context must already be assigned because the paints resolve
     * colour resources through it. It resets gridState to 0, replaces kanjiPaths with an empty
     * list and rebuilds the paints.
     */
    public final void initGrid() {
        kanjiPaths = new ArrayList();
        workPath = new Path();
        gridState = 0;

        // Stroke paint.
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(ContextCompat.getColor(context, R.color.ja_drawing_strokes_black));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        // Background paint.
        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.ja_white));

        // Recycle bitmap.
        if (gridBitmap != null && !gridBitmap.isRecycled()){
            gridBitmap.recycle();
            gridBitmap = null;
        }

        // Initialize bitmap with default size. It is recreated with the view's size when the grid is drawn.
        gridBitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);

        gridCanvas = new Canvas(gridBitmap);
    }

    /**
     * Replaces gridBitmap and gridCanvas with a blank bitmap at the current view size; it does
     * nothing before layout, while the height is 0, or before initGrid has created gridCanvas.
     */
    public void recreateBitmap() {
        if (gridCanvas != null && this.getHeight() > 0) {
            gridBitmap.recycle();
            gridBitmap = null;
            gridBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
            gridCanvas = new Canvas(gridBitmap);
        }
    }

    /**
     * If grid view is clicked, switch to next background view
     * example: clicking a non-compound character background switches grid like this:
     * no lines -> half and quarter lines -> half lines (and back to no lines)
     * example: clicking a compound character background switches grid like this:
     * no lines -> main and intermediate horizontal lines -> main horizontal lines (and back to no lines)
     * @return current grid state
     */
    public int cycleGridState() {
        //refresh background
        if (gridCanvas != null) {
            // Plain characters cycle 0, 2, 1, 0 and compound characters cycle 0, 4, 3, 0; any
            // state outside the current cycle restarts it at 0.
            if (compoundCharacter) {
                // compound character grid lines
                if (gridState == 0) {
                    gridState = 4;
                } else if (gridState == 4) {
                    gridState = 3;
                } else {
                    gridState = 0;
                }
            } else {
                // non compound character grid lines
                if (gridState == 0) {
                    gridState = 2;
                } else if (gridState == 2) {
                    gridState = 1;
                } else {
                    gridState = 0;
                }
            }

            // The new lines go onto a freshly recreated gridBitmap, and invalidate schedules
            // onDraw, which draws the guides for the new state onto the screen canvas.
            drawGridLines(gridCanvas, gridState);
            invalidate();
        }

        // return the new grid state
        return gridState;
    }

    /**
     * Draws the guide lines for the given state onto canvas; state 0 and values outside 1 to 4
     * draw nothing.
     */
    public void drawGridLines(Canvas canvas, int gridState) {
        if (canvas != null) {
            // Recreating the bitmap swaps in a new gridCanvas, so a caller that passed the old
            // gridCanvas is redirected to the new one; other canvases, such as the one onDraw
            // passes, are drawn on directly.
            boolean ownCanvas = canvas == gridCanvas;
            recreateBitmap();
            if (ownCanvas) {
                canvas = gridCanvas;
            }
            // normal kanji grid
            // horizontal + vertical
            if (gridState == 1 || gridState == 2) {
                Paint gridPaint = new Paint();
                // Main lines use 10 px dashes with 6 px gaps at 1.5 dp; the finer lines below use
                // 6 px dashes and gaps at 1 dp in a lighter grey.
                gridPaint.setPathEffect(new DashPathEffect(new float[]{10, 6}, 1));
                gridPaint.setStrokeWidth(dpToPx(1.5f));
                gridPaint.setColor(Color.parseColor("#BBBBBB"));
                // Positions use integer division of the view size, so a 301 px high view puts the
                // centre line at 150.
                canvas.drawLine(0, this.getHeight() / 2, this.getWidth(), this.getHeight() / 2, gridPaint);
                canvas.drawLine(this.getWidth() / 2, 0, this.getWidth() / 2, this.getHeight(), gridPaint);

            }

            // quarter lines
            if (gridState == 2) {
                Paint gridPaint = new Paint();
                gridPaint.setPathEffect(new DashPathEffect(new float[]{6, 6}, 0));
                gridPaint.setStrokeWidth(dpToPx(1));
                gridPaint.setColor(Color.parseColor("#CCCCCC"));
                canvas.drawLine(0, this.getHeight() / 4, this.getWidth(), this.getHeight() / 4, gridPaint);
                // Quarter positions divide before they multiply: a height of 202 gives lines at 50
                // and 150.
                canvas.drawLine(0, this.getHeight() / 4 * 3, this.getWidth(), this.getHeight() / 4 * 3, gridPaint);
                canvas.drawLine(this.getWidth() / 4 * 3, 0, this.getWidth() / 4 * 3, this.getHeight(), gridPaint);
                canvas.drawLine(this.getWidth() / 4, 0, this.getWidth() / 4, this.getHeight(), gridPaint);
            }

            // compound character grid
            // horizontal
            if (gridState == 3 || gridState == 4) {
                Paint gridPaint = new Paint();
                gridPaint.setPathEffect(new DashPathEffect(new float[]{10, 6}, 1));
                gridPaint.setStrokeWidth(dpToPx(1.5f));
                gridPaint.setColor(Color.parseColor("#BBBBBB"));
                // The compound grid puts lines at one half, one fifth and four fifths of the
                // height; at a height of 500 they fall at 250, 100 and 400.
                canvas.drawLine(0, this.getHeight() / 2, this.getWidth(), this.getHeight() / 2, gridPaint);
                canvas.drawLine(0, this.getHeight() / 5, this.getWidth(), this.getHeight() / 5, gridPaint);
                canvas.drawLine(0, this.getHeight() / 5 * 4, this.getWidth(), this.getHeight() / 5 * 4, gridPaint);
            }

            // intermediate horizontal lines
            if (gridState == 4) {
                Paint gridPaint = new Paint();
                gridPaint.setPathEffect(new DashPathEffect(new float[]{6, 6}, 0));
                gridPaint.setStrokeWidth(dpToPx(1));
                gridPaint.setColor(Color.parseColor("#CCCCCC"));
                // Each intermediate line sits half the gap between the 1/5 and 1/2 lines past a
                // main line: at a height of 500 the gap is 150, giving lines at 175 and 325.
                canvas.drawLine(0, this.getHeight() / 5 + (this.getHeight() / 2 - this.getHeight() / 5) / 2, this.getWidth(), this.getHeight() / 5 + (this.getHeight() / 2 - this.getHeight() / 5) / 2, gridPaint);
                canvas.drawLine(0, this.getHeight() / 2 + (this.getHeight() / 2 - this.getHeight() / 5) / 2, this.getWidth(), this.getHeight() / 2 + (this.getHeight() / 2 - this.getHeight() / 5) / 2, gridPaint);
            }
        }
    }

    /**
     * Converts a dp value to pixels for the screen density.
     */
    public final float dpToPx(float dp) {
        // Uses a fixed multiplier per density bucket instead of densityDpi / 160: 7 dp becomes
        // 5.25 px at 120 dpi and 21 px at 420 dpi, because 420 falls in the bucket up to 480.
        int screenDensity = getResources().getDisplayMetrics().densityDpi;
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
     * Keeps the caller's list itself without copying it or invalidating; onDraw reads it on the
     * next draw.
     */
    public void setKanjiPathsData(ArrayList<Path> data) {
        this.kanjiPaths = data;
    }

    /**
     * Accepts any value without checking the compound flag; drawGridLines ignores states outside 1
     * to 4.
     */
    public void setCurrentGridState(int gridState) {
        this.gridState = gridState;
        drawGridLines(gridCanvas, gridState);
    }

    public int getCurrentGridState() {
        return this.gridState;
    }

    /**
     * Switching the flag keeps the chosen density of lines: 1 maps to 3 and 2 to 4 when becoming
     * compound, and back again otherwise; state 0 and unmatched states stay as they are.
     */
    public void setCompoundCharacter(boolean status) {
        if (status != compoundCharacter) {
            compoundCharacter = status;
            // if compound character, convert gridstate
            // grid states "1" and "2" won't be applicable anymore, switch to "3" and "4"
            // or if non-compound character, convert gridstates "3" and "4" to "1" and "2"
            if (compoundCharacter) {
                if (gridState == 1) {
                    gridState = 3;
                } else if (gridState == 2) {
                    gridState = 4;
                }
            } else {
                if (gridState == 3) {
                    gridState = 1;
                } else if (gridState == 4) {
                    gridState = 2;
                }
            }
            drawGridLines(gridCanvas, gridState);
            invalidate();
        }
    }
}
