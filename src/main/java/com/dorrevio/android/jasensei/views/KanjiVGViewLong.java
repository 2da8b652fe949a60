/*
 * Strokes a list of Paths in black, scaled so that 109 path units span the shorter side of the
 * view, over an optional background of dashed lines. setStrokes hands in the list and requests a
 * redraw. Each onDraw paints the background, re-centres the paths horizontally in place, scales
 * them, shifts them 10 px right and strokes them. Every pixel size passes through a density-bucket
 * dpToPx multiplied by strokeSizeOffset.
 */
package com.dorrevio.android.jasensei.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.dorrevio.android.jasensei.R;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class KanjiVGViewLong extends View {

  public Context         context;
  public Paint           strokePaint;
  /**
   * Static, so all instances of this class share one scratch Path, and each construction replaces
   * it.
   */
  public static Path     tempPath;
  /**
   * Kept by reference; centerStrokes moves these Path objects in place on every draw.
   */
  public ArrayList<Path> strokes;
  public float           strokeSizeOffset     = 1;
  // custom settings for views
  public boolean         activateBackground   = true;

  public boolean isActivateBackground() {
    return activateBackground;
  }

  public void setActivateBackground(boolean activateBackground) {
    this.activateBackground = activateBackground;
  }

  public float getStrokeSizeOffset() {
    return strokeSizeOffset;
  }

  public void setStrokeSizeOffset(float x) {
    strokeSizeOffset = x;
  }

  public KanjiVGViewLong(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initPaints();
  }

  public KanjiVGViewLong(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initPaints();
  }

  private int getPreferredSize() {
    return 200;
  }

  /**
   * Paints the whole canvas ja_white, then one dashed centre horizontal, two lighter quarter
   * horizontals and five dashed verticals spaced a quarter of the height apart. Because of integer
   * division, a height of 203 gives 50 px spacing.
   */
  public final void drawGrid(Canvas canvas) {
    //whole background
    Paint bgPaint = new Paint();
    bgPaint.setColor(ContextCompat.getColor(context, R.color.ja_white));
    canvas.drawPaint(bgPaint);

    Paint p = new Paint();
    p.setPathEffect(new DashPathEffect(new float[] {
        10,
        6 }, 1));
    p.setStrokeWidth(dpToPx(1.5f));
    p.setColor(Color.parseColor("#DDDDDD"));
    canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, p);

    Paint miniP = new Paint();
    miniP.setPathEffect(new DashPathEffect(new float[] {
        6,
        6 }, 0));
    miniP.setStrokeWidth(dpToPx(1f));
    miniP.setColor(Color.parseColor("#EEEEEE"));

    //half-lines
    float thisHeightL = getHeight() / 4;
    float thisHeightH = getHeight() / 4 * 3;
    canvas.drawLine(0, thisHeightL, getWidth(), thisHeightL, miniP);
    canvas.drawLine(0, thisHeightH, getWidth(), thisHeightH, miniP);

    canvas.drawLine(thisHeightL * 1, 0, thisHeightL * 1, getHeight(), p);
    canvas.drawLine(thisHeightL * 2, 0, thisHeightL * 2, getHeight(), p);
    canvas.drawLine(thisHeightL * 3, 0, thisHeightL * 3, getHeight(), p);
    canvas.drawLine(thisHeightL * 4, 0, thisHeightL * 4, getHeight(), p);
    canvas.drawLine(thisHeightL * 5, 0, thisHeightL * 5, getHeight(), p);
  }

  public void setStrokes(ArrayList<Path> strokes) {
    this.strokes = strokes;
    invalidate();
  }

  /**
   * Centres the union of the scaled stroke bounds across the view width by offsetting each path in
   * path units, the pixel gap divided by the scale ratio. onDraw calls it every time, and once the
   * paths are centred a repeat shifts them by about zero.
   */
  public final void centerStrokes() {
    if (strokes.isEmpty())
      return;
    // Find the overall bounds of the drawing
    RectF drawnBounds = new RectF();
    RectF strokeBounds;
    float baseMatrixSizeRatio = (getWidth() > getHeight() ? getHeight() : getWidth()) / 109.0F;

    // Find the bounds of the path points
    for (Path p : strokes) {
      strokeBounds = new RectF();
      p.computeBounds(strokeBounds, true);
      strokeBounds.left *= baseMatrixSizeRatio;
      strokeBounds.right *= baseMatrixSizeRatio;
      strokeBounds.top *= baseMatrixSizeRatio;
      strokeBounds.bottom *= baseMatrixSizeRatio;

      drawnBounds.union(strokeBounds);
    }

    // Calculate how much around the drawn figure the screen we have
    float widthLeft = getWidth() - drawnBounds.width();

    // Divide by how many times it goes to get the margin to center the figure
    widthLeft /= 2;
    for (Path p : strokes) {
      p.offset((widthLeft - drawnBounds.left) / baseMatrixSizeRatio, 0);
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    if (strokes.size() <= 0) {
      return;
    }

    // These lines help to center character within the canvas
    if (isActivateBackground()) {
      drawGrid(canvas);
    }

    // Center paths so it fits screen horizontally
    centerStrokes();

    // The centring above always runs here, so the paths handed in are always moved. Example: a 436
    // × 218 view gives a ratio of 2.
    float baseMatrixSizeRatio = (getWidth() > getHeight() ? getHeight() : getWidth()) / 109.0F;
    strokePaint.setColor(Color.LTGRAY);

    Matrix baseMatrix = new Matrix();
    baseMatrix.postScale(baseMatrixSizeRatio, baseMatrixSizeRatio);
    // postTranslate runs after the scale, so this is 10 pixels rather than 10 path units, added on
    // top of the centring.
    baseMatrix.postTranslate(10f, 0f); // shift kanji strokes a bit to the right
    // Reset on every draw, so a changed strokeSizeOffset takes effect.
    strokePaint.setStrokeWidth(dpToPx(7));
    int modifiedStrokesCount = strokes.size();

    for (int i = 0; i < modifiedStrokesCount; i++) {
      // Scale the stroke to fit the canvas with the custom theme size if any
      tempPath.set(strokes.get(i));
      tempPath.transform(baseMatrix);

      // Transform the line to compute point
      Matrix sm = new Matrix();
      sm.postScale(baseMatrixSizeRatio, baseMatrixSizeRatio);
      PathMeasure pm = new PathMeasure(tempPath, false);
      pm.getMatrix(0f, sm, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);

      float[] endPos = new float[9];
      sm.getValues(endPos);
      // Set for every stroke, replacing the LTGRAY above and the pink from initPaints, so every
      // stroke is drawn in ja_black.
      strokePaint.setColor(ContextCompat.getColor(this.context, R.color.ja_black));
      canvas.drawPath(tempPath, strokePaint);
    }
  }

  /**
   * Reads colours through this.context, so the constructors assign the context before calling
   * this.
   */
  public final void initPaints() {
    strokes = new ArrayList<>();
    tempPath = new Path();
    strokePaint = new Paint();
    strokePaint.setAntiAlias(true);
    strokePaint.setDither(true);
    strokePaint.setColor(ContextCompat.getColor(this.context, R.color.ja_radical_pink));
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeJoin(Paint.Join.ROUND);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);
  }

  /**
   * Uses the same density buckets as KanjiVGView.dpToPx; for example, 240 dpi gives ×1.5, turning
   * 7 dp into 10.5 px before the offset.
   */
  public final float dpToPx(float dp) {
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    int densityDpi = metrics.densityDpi;
    if (densityDpi <= 120) {
      dp *= 0.75d;
    } else {
      if (densityDpi <= 160) {
        // doesn't scale
      } else {
        if (densityDpi <= 240) {
          dp *= 1.5d;
        } else {
          if (densityDpi <= 320) {
            dp *= 2;
          } else {
            if (densityDpi <= 480) {
              dp *= 3;
            } else {
              if (densityDpi <= 640) {
                dp *= 4;
              } else {
                dp *= 5;
              }
            }
          }
        }
      }
    }
    return dp * getStrokeSizeOffset();
  }
}
