/*
 * Renders a list of stroke Paths scaled so that 109 path units span the shorter side of the view,
 * over an optional dashed-line background, with optional overlays on top. Callers hand in the
 * paths through setStrokes or setStrokesWithIndex and adjust colours, highlighting and overlays
 * through the setters. onDraw paints the background first and may re-centre the paths
 * horizontally. It then strokes each visible path in a colour chosen from the highlight, radical
 * and main settings, and last adds the bounding box, off-centre arrows and cross lines where
 * enabled. onMeasure either forces a square or derives a wider box from the height, and every
 * pixel size passes through dpToPx, so strokeSizeOffset scales widths, margins and markers
 * together.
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

public class KanjiVGView extends View {

  public Context          context;
  public Paint            boundsPaint;
  public Paint            strokePaint;
  public Paint            arrowPaint;
  /**
   * Static, so every instance of this class shares one scratch Path and each construction replaces
   * it; onDraw reloads it from the current stroke before each transform and draw.
   */
  public static Path      tempPath;
  /**
   * Held by reference, not copied: centerStrokes offsets these Path objects in place, so the
   * caller's paths move too. initPaints starts it as an empty list so onDraw can test its size
   * before any paths arrive.
   */
  public ArrayList<Path>  strokes;
  /**
   * Raw list of Integer values filled by setRadicalStrokesPositions; onDraw's contains(i)
   * autoboxes the loop index, so matching works through Integer equality.
   */
  public ArrayList        radicalPositions; //0-based indices of the radical strokes
  /**
   * Multiplier applied by dpToPx to every size. strokePaint picks up a change on the next draw
   * because onDraw resets its width, while boundsPaint and arrowPaint get their widths in
   * initPaints.
   */
  public float            strokeSizeOffset           = 1;
  /**
   * Colour code for ordinary strokes read by onDraw: 1 to 4 pick the ja_radical green, red, pink
   * and blue resources, 5 medium grey, 6 dark grey, and any other value, including the default 0,
   * black.
   */
  public int              brushColorMain             = 0;
  /**
   * Code for radical strokes: 1 to 4 as for brushColorMain, any other value black; the default 2
   * selects ja_radical_red.
   */
  public int              brushColorRadical          = 2;
  public boolean          highlightRadicalStrokes    = false;
  public boolean          forceSquareView            = true;
  public boolean          centerPaths;
  /**
   * Width-to-height ratio onMeasure uses when forceSquareView is false.
   */
  public float            compoundWidthMulitplier    = 1.4f;
  /**
   * -1 draws every stroke; any other value limits onDraw to strokes 0 through this index.
   */
  public int              visibleStrokeIndex         = -1;
  // custom settings for views
  public boolean          activateBackground         = true;
  public boolean          activateRectangleBounds    = false;
  public boolean          activateOffCenterArrows    = false;
  public boolean          activateCrossLines         = false;
  /**
   * Set to true by drawArrows whenever it draws an arrow; drawArrows itself does not clear it.
   */
  public boolean          arrowsShown                = false;
  /**
   * Above -1, this stroke gets highlightStrokeColor and every other stroke medium grey, overriding
   * the radical and main colours.
   */
  public int              highlightStrokeAtPosition  = -1;
  /**
   * initPaints switches this to white when the night_mode boolean resource is true.
   */
  public int              highlightStrokeColor       = Color.BLACK;                   //BLACK or WHITE for highlighted stroke
  public boolean          showStrokeStartMarker      = false;

  public float getCompoundWidthMulitplier() {
    return compoundWidthMulitplier;
  }

  public void setCompoundWidthMulitplier(float compoundWidthMulitplier) {
    this.compoundWidthMulitplier = compoundWidthMulitplier;
  }

  public float getStrokeSizeOffset() {
    return strokeSizeOffset;
  }

  public void setStrokeSizeOffset(float x) {
    strokeSizeOffset = x;
  }

  public int getBrushColorMain() {
    return brushColorMain;
  }

  public void setBrushColorMain(int brushColorMain) {
    this.brushColorMain = brushColorMain;
  }

  public int getBrushColorRadical() {
    return brushColorRadical;
  }

  public void setBrushColorRadical(int brushColorRadical) {
    this.brushColorRadical = brushColorRadical;
  }

  /**
   * Requests layout as well as a redraw, because the size onMeasure reports depends on this flag.
   */
  public void setForceSquareView(boolean forceSquareView) {
    this.forceSquareView = forceSquareView;
    requestLayout();
    invalidate();
  }

  public boolean isHighlightRadicalStrokes() {
    return highlightRadicalStrokes;
  }

  public void setHighlightRadicalStrokes(boolean highlightRadicalStrokes) {
    this.highlightRadicalStrokes = highlightRadicalStrokes;
  }

  public void setHighlightStrokeColor(int strokeHighlightColor) {
    this.highlightStrokeColor = strokeHighlightColor;
  }

  public void setActivateRectangleBounds(boolean activateRectangleBounds) {
    this.activateRectangleBounds = activateRectangleBounds;
  }

  public void setActivateBackground(boolean activateBackground) {
    this.activateBackground = activateBackground;
  }

  public void setActivateOffCenterArrows(boolean activateOffCenterArrows) {
    this.activateOffCenterArrows = activateOffCenterArrows;
  }

  public void setActivateCrossLines(boolean activateCrossLines, int strokesCount) {
    this.activateCrossLines = activateCrossLines;
  }

  public boolean isActivateBackground() {
    return activateBackground;
  }

  public boolean isActivateRectangleBounds() {
    return activateRectangleBounds;
  }

  public boolean isActivateOffCenterArrows() {
    return activateOffCenterArrows;
  }

  public boolean isActivateCrossLines() {
    return activateCrossLines;
  }

  public int getHighlightStrokeAtPosition() {
    return highlightStrokeAtPosition;
  }

  /**
   * @param position         highlight special stroke, 0-based
   * @param showStrokeMarker shows dot to indicate the start point of the highlighted stroke
   */
  public void setHighlightStroke(int position, boolean showStrokeMarker) {
    this.highlightStrokeAtPosition = position;
    this.showStrokeStartMarker = showStrokeMarker;
  }

  /**
   * Both constructors store the context before initPaints, which reads resources and colours
   * through it.
   */
  public KanjiVGView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initPaints();
  }

  public KanjiVGView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initPaints();
  }

  // resolve dimension based on mode
  public final int resolveDimension(int mode, int measured) {
    // EXACTLY and AT_MOST both take the spec size, so the view fills any bounded space; only
    // UNSPECIFIED falls back to getPreferredSize.
    switch (mode) {
      case MeasureSpec.EXACTLY:
      case MeasureSpec.AT_MOST:
        return measured;
      case MeasureSpec.UNSPECIFIED:
      default:
        return getPreferredSize();
    }
  }

  /**
   * A raw 200 pixels, not passed through dpToPx.
   */
  private int getPreferredSize() {
    return 200;
  }

  /**
   * Fills the whole canvas with ja_white before any lines, which is why onDraw must call it before
   * drawing strokes.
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

    Paint miniP = new Paint();
    miniP.setPathEffect(new DashPathEffect(new float[] {
        6,
        6 }, 0));
    miniP.setStrokeWidth(dpToPx(1f));
    miniP.setColor(Color.parseColor("#EEEEEE"));

    // Square: a dashed centre cross plus lighter quarter lines both ways. Otherwise: one centre
    // horizontal, the quarter horizontals, and five dashed verticals spaced a quarter of the
    // height apart, so the cells stay square.
    if (forceSquareView) {
      canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, p);
      canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), p);

      //half-lines
      float thisHeightL = getHeight() / 4;
      // getHeight() / 4 is integer division done before the float conversion, so a height of 203
      // puts the quarter lines at 50 and 150.
      float thisHeightH = getHeight() / 4 * 3;
      canvas.drawLine(0, thisHeightL, getWidth(), thisHeightL, miniP);
      canvas.drawLine(0, thisHeightH, getWidth(), thisHeightH, miniP);

      float thisWidthL = getWidth() / 4;
      float thisWidtHeight = getWidth() / 4 * 3;
      canvas.drawLine(thisWidthL, 0, thisWidthL, getHeight(), miniP);
      canvas.drawLine(thisWidtHeight, 0, thisWidtHeight, getHeight(), miniP);
    } else {
      canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, p);

      //half-line
      float thisHeightL = getHeight() / 4;
      float thisHeightH = getHeight() / 4 * 3;
      canvas.drawLine(0, thisHeightL, getWidth(), thisHeightL, miniP);
      canvas.drawLine(0, thisHeightH, getWidth(), thisHeightH, miniP);

      // The five lines reach x = 1.25 × height; at the default 1.4 width ratio a narrower strip is
      // left beyond the last one.
      float calcWidth = getHeight() / 4; //equals height/4
      for (int i = 1; i <= 5; i++) {
        canvas.drawLine(calcWidth * i, 0, calcWidth * i, getHeight(), p);
      }
    }
  }

  /**
   * Two red diagonals corner to corner, sized from the canvas rather than from the view.
   */
  public final void drawCrossLines(Canvas canvas) {
    if (canvas == null) {
      return;
    }

    int canvasbw = canvas.getWidth();
    int canvasbh = canvas.getHeight();

    Paint p = new Paint();
    p.setColor(Color.RED);
    p.setStrokeWidth(dpToPx(3));

    // draw diagonal lines
    canvas.drawLine(0, 0, canvasbw, canvasbh, p);
    canvas.drawLine(canvasbw, 0, 0, canvasbh, p);
  }

  /**
   * Resets visibleStrokeIndex so every stroke is drawn; centerPaths only matters when
   * forceSquareView is false.
   */
  public void setStrokes(ArrayList<Path> strokes, boolean centerPaths) {
    this.centerPaths = centerPaths;
    this.visibleStrokeIndex = -1;
    this.strokes = strokes;
    invalidate();
  }

  /**
   * Sets stroke list also showing how many strokes should be displayed
   *
   * @param maxVisibleStrokeIndex 0 based. -1= all strokes, otherwise only strokes up to this index will be displayed
   */
  public void setStrokesWithIndex(ArrayList<Path> strokes, int maxVisibleStrokeIndex, boolean centerPaths) {
    // With 5 strokes, index 2 draws 3 strokes and index 9 draws all 5; -1 draws all, while any
    // other negative value draws none because min(index + 1, size) is then at most 0.
    this.centerPaths = centerPaths;
    this.visibleStrokeIndex = maxVisibleStrokeIndex;
    this.strokes = strokes;
    invalidate();
  }

  /**
   * Moves every path sideways only, so the union of their scaled bounds sits in the middle of the
   * view width. Bounds are measured in pixels and the pixel shift is divided by the ratio to get
   * path units. Example: a 300 × 200 view gives a ratio of 200 / 109 ≈ 1.835; bounds left 40 px
   * and 180 px wide leave widthLeft 60, so the shift is (60 − 40) / 1.835 ≈ 10.9 units. Once
   * centred, a later call shifts by about zero.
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

      // drawnBounds starts empty, and RectF.union replaces an empty rectangle with its argument,
      // so the first stroke sets the starting bounds.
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

  /**
   * Marks the first point of p, at distance 0 along its contour, with a filled ja_red circle of 7
   * dp radius; p must already be in pixel coordinates, as onDraw's transformed tempPath is.
   */
  public final void drawStartDot(Canvas canvas, Path p) {
    PathMeasure pm = new PathMeasure(p, false);
    float x, y;
    float[] pos = new float[2];
    pm.getPosTan(0f, pos, null);
    x = pos[0];
    y = pos[1];
    Paint mPaint = new Paint();
    mPaint.setColor(ContextCompat.getColor(context, R.color.ja_red));
    mPaint.setAntiAlias(true);
    mPaint.setStyle(Paint.Style.FILL);
    canvas.drawCircle(x, y, dpToPx(7f), mPaint);
  }

  /**
   * On each axis where the centre of the strokes' scaled bounds lies more than 7% of the view
   * width from the view centre, draws a chevron beside the drawing pointing toward that centre.
   * Both axes use this width-based threshold. Example: width 300 gives 21 px; a drawing centred at
   * x 180 against 150 is 30 px off, so a left-pointing chevron appears to its left.
   */
  public final void drawArrows(Canvas canvas) {
    if (strokes == null || strokes.isEmpty()) {
      return;
    }

    float margin = dpToPx(8);
    float centerThreshold = getWidth() * 0.07f;

    float baseMatrixSizeRatio = (getWidth() > getHeight() ? getHeight() : getWidth()) / 109.0F;
    Matrix baseMatrix = new Matrix();
    baseMatrix.postScale(baseMatrixSizeRatio, baseMatrixSizeRatio);

    // Bounds collectors
    float minX = Float.MAX_VALUE;
    float maxX = Float.MIN_VALUE;
    float minY = Float.MAX_VALUE;
    float maxY = Float.MIN_VALUE;

    // Compute global bounds across all strokes
    for (Path original : strokes) {
      Path path = new Path(original);
      path.transform(baseMatrix);

      RectF bounds = new RectF();
      path.computeBounds(bounds, true);

      minX = Math.min(minX, bounds.left);
      minY = Math.min(minY, bounds.top);
      maxX = Math.max(maxX, bounds.right);
      maxY = Math.max(maxY, bounds.bottom);
    }

    // Center of the rectangle
    float cx = (minX + maxX) / 2f;
    float cy = (minY + maxY) / 2f;

    // View center
    float viewCx = getWidth() / 2;
    float viewCy = getHeight() / 2;

    // Sizes
    float arrowHeight = dpToPx(18);
    float arrowWidth = dpToPx(10);

    // --- HORIZONTAL ARROWS ---
    if (!(Math.abs(cx - viewCx) <= centerThreshold)) {

      if (cx > viewCx) {
        // Drawing is right → arrow on left
        this.arrowsShown = true;
        // The tip is at x with the arms running right, so it points left; it sits two arrow widths
        // plus one margin left of the drawing.
        float x = minX - (2 * arrowWidth) - margin;
        Path p = new Path();
        p.moveTo(x, cy);
        p.lineTo(x + arrowWidth, cy - arrowHeight / 2);
        p.moveTo(x, cy);
        p.lineTo(x + arrowWidth, cy + arrowHeight / 2);
        canvas.drawPath(p, arrowPaint);

      } else {
        // Drawing is left → arrow on right
        this.arrowsShown = true;
        // The tip sits one arrow width plus two margins right of the drawing, with the arms
        // running back left, so it points right.
        float x = maxX + arrowWidth + (2 * margin);
        Path p = new Path();
        p.moveTo(x, cy);
        p.lineTo(x - arrowWidth, cy - arrowHeight / 2);
        p.moveTo(x, cy);
        p.lineTo(x - arrowWidth, cy + arrowHeight / 2);
        canvas.drawPath(p, arrowPaint);
      }
    }

    // --- VERTICAL ARROWS ---
    if (!(Math.abs(cy - viewCy) <= centerThreshold)) {

      // Drawing is below → arrow at top
      if (cy > viewCy) {
        this.arrowsShown = true;
        // The arms run down from the tip, so this chevron points up and sits above the drawing.
        float y = minY - arrowWidth - (2 * margin);
        Path p = new Path();
        p.moveTo(cx, y);
        p.lineTo(cx - arrowHeight / 2, y + arrowWidth);
        p.moveTo(cx, y);
        p.lineTo(cx + arrowHeight / 2, y + arrowWidth);
        canvas.drawPath(p, arrowPaint);
      }

      // Drawing is above → arrow at bottom
      else {
        this.arrowsShown = true;
        // The arms run up from the tip, so this chevron points down and sits below the drawing.
        float y = maxY + arrowWidth + (2 * margin);
        Path p = new Path();
        p.moveTo(cx, y);
        p.lineTo(cx - arrowHeight / 2, y - arrowWidth);
        p.moveTo(cx, y);
        p.lineTo(cx + arrowHeight / 2, y - arrowWidth);
        canvas.drawPath(p, arrowPaint);
      }
    }
  }

  /**
   * Strokes the union of all scaled stroke bounds, padded by 7 dp on each side, with the dashed
   * red boundsPaint; it reads the paths as they are, so after centerStrokes the box follows the
   * shifted strokes.
   */
  public final void drawBoundingBox(Canvas canvas) {
    if (strokes == null || strokes.isEmpty())
      return;

    float baseSizeRatio = (getWidth() > getHeight() ? getHeight() : getWidth()) / 109.0F;
    Matrix m = new Matrix();
    m.postScale(baseSizeRatio, baseSizeRatio);

    // Compute global bounds
    float minX = Float.MAX_VALUE;
    float maxX = Float.MIN_VALUE;
    float minY = Float.MAX_VALUE;
    float maxY = Float.MIN_VALUE;

    for (Path p : strokes) {
      Path scaled = new Path(p);
      scaled.transform(m);

      RectF r = new RectF();
      scaled.computeBounds(r, true);

      minX = Math.min(minX, r.left);
      minY = Math.min(minY, r.top);
      maxX = Math.max(maxX, r.right);
      maxY = Math.max(maxY, r.bottom);
    }

    // Draw rectangle with padding
    float padding = dpToPx(7);
    canvas.drawRect(minX - padding, minY - padding, maxX + padding, maxY + padding, boundsPaint);
  }

  /**
   * The order matters: the background first, because it covers the whole canvas, then the strokes,
   * then the overlays, so that nothing hides the strokes or markers.
   */
  @Override
  public void onDraw(Canvas canvas) {
    // While the list is empty nothing is drawn at all, not even the background.
    if (strokes.size() <= 0)
      return;

    boolean showStands;

    // These lines help to center character within the canvas
    if (isActivateBackground()) {
      showStands = true;
    } else {
      showStands = false;
    }

    if (showStands) {
      drawGrid(canvas);
    }

    // Center paths so it fits screen horizontally
    if (!forceSquareView && centerPaths)
      centerStrokes();

    // Example: a 218 × 300 view gives a ratio of 2, so a point 54.5 units across lands at 109 px.
    float baseMatrixSizeRatio = (getWidth() > getHeight() ? getHeight() : getWidth()) / 109.0F;
    Matrix baseMatrix = new Matrix();
    baseMatrix.postScale(baseMatrixSizeRatio, baseMatrixSizeRatio);

    // Reset on every draw so a changed strokeSizeOffset takes effect; 7 dp at 320 dpi is 14 px
    // before the offset.
    strokePaint.setStrokeWidth(dpToPx(7));
    int modifiedStrokesCount;
    if (visibleStrokeIndex == -1) {
      modifiedStrokesCount = strokes.size();
    } else {
      modifiedStrokesCount = Math.min(visibleStrokeIndex + 1, strokes.size());
    }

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

      // Stroke to be painted in special color
      if (getHighlightStrokeAtPosition() > -1) {
        if (getHighlightStrokeAtPosition() == i) {
          strokePaint.setColor(highlightStrokeColor);
        } else {
          strokePaint.setColor(ContextCompat.getColor(context, R.color.ja_medium_grey));
        }
        // Radical color
      } else if (isHighlightRadicalStrokes() && radicalPositions != null && radicalPositions.contains(i)) {
        switch (brushColorRadical) {
          case 1:
            strokePaint.setColor(ContextCompat.getColor(this.context, R.color.ja_radical_green));
            break;
          case 2:
            strokePaint.setColor(ContextCompat.getColor(this.context, R.color.ja_radical_red));
            break;
          case 3:
            strokePaint.setColor(ContextCompat.getColor(this.context, R.color.ja_radical_pink));
            break;
          case 4:
            strokePaint.setColor(ContextCompat.getColor(this.context, R.color.ja_radical_blue));
            break;
          default:
            strokePaint.setColor(ContextCompat.getColor(this.context, R.color.ja_black));
            break;
        }

        // regular color
      } else {
        switch (brushColorMain) {
          case 1:
            strokePaint.setColor(ContextCompat.getColor(this.context, R.color.ja_radical_green));
            break;
          case 2:
            strokePaint.setColor(ContextCompat.getColor(this.context, R.color.ja_radical_red));
            break;
          case 3:
            strokePaint.setColor(ContextCompat.getColor(this.context, R.color.ja_radical_pink));
            break;
          case 4:
            strokePaint.setColor(ContextCompat.getColor(this.context, R.color.ja_radical_blue));
            break;
          case 5:
            strokePaint.setColor(ContextCompat.getColor(this.context, R.color.ja_medium_grey));
            break;
          case 6:
            strokePaint.setColor(ContextCompat.getColor(this.context, R.color.ja_dark_grey));
            break;
          default:
            strokePaint.setColor(ContextCompat.getColor(this.context, R.color.ja_black));
            break;
        }
      }

      canvas.drawPath(tempPath, strokePaint);

      // Drawn after its stroke so the dot sits on top, using the already scaled tempPath.
      if (showStrokeStartMarker && getHighlightStrokeAtPosition() > -1 && getHighlightStrokeAtPosition() == i) {
        this.drawStartDot(canvas, tempPath);
      }
    }

    if (isActivateRectangleBounds()) {
      drawBoundingBox(canvas);
    }

    if (isActivateOffCenterArrows()) {
      drawArrows(canvas);
    }

    if (isActivateCrossLines()) {
      drawCrossLines(canvas);
    }
  }

  /**
   * In square mode the smaller resolved side is used for both. Otherwise width = ceil(height ×
   * multiplier): 300 wide and 100 high with 1.4 gives 140 × 100, since 140 fits and the height is
   * the smaller side.
   */
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    int chosenWidth = resolveDimension(widthMode, widthSize);
    int chosenHeight = resolveDimension(heightMode, heightSize);

    int chosenDimension = Math.min(chosenWidth, chosenHeight);
    if (forceSquareView) {
      setMeasuredDimension(chosenDimension, chosenDimension);
    } else {
      // The width is derived from the available height and kept within a bounded width, which then
      // sets the height. Example: 150 wide and 200 high gives a measured size of 150 × 107.
      int chosenWidthDimension = (int) Math.ceil(chosenHeight * compoundWidthMulitplier);
      if (widthMode != MeasureSpec.UNSPECIFIED && chosenWidthDimension > chosenWidth) {
        chosenWidthDimension = chosenWidth;
        chosenDimension = (int) (chosenWidth / compoundWidthMulitplier);
      }
      setMeasuredDimension(chosenWidthDimension, chosenDimension);
    }
  }

  /**
   * Called from both constructors after the field initialisers have run, so defaults and context
   * are already in place; it also reallocates the shared static tempPath.
   */
  public final void initPaints() {
    strokes = new ArrayList<>();
    tempPath = new Path();

    if (context.getResources().getBoolean(R.bool.night_mode)) setHighlightStrokeColor(Color.WHITE);

    strokePaint = new Paint();
    strokePaint.setAntiAlias(true);
    strokePaint.setDither(true);
    strokePaint.setColor(Color.BLACK);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeJoin(Paint.Join.ROUND);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);

    boundsPaint = new Paint();
    boundsPaint.setColor(Color.RED);
    // Sizes here go through dpToPx once, so a later strokeSizeOffset change does not reach the
    // bounds or arrow paints.
    boundsPaint.setStrokeWidth(dpToPx(2));
    boundsPaint.setStyle(Paint.Style.STROKE);
    DashPathEffect dashEffect = new DashPathEffect(new float[] {
        10f,
        10f }, 0);
    boundsPaint.setPathEffect(dashEffect);

    arrowPaint = new Paint();
    arrowPaint.setColor(Color.RED);
    arrowPaint.setStrokeWidth(dpToPx(3));
    arrowPaint.setStyle(Paint.Style.STROKE);
    arrowPaint.setStrokeJoin(Paint.Join.ROUND);
    arrowPaint.setStrokeCap(Paint.Cap.ROUND);
    arrowPaint.setAntiAlias(true);
  }

  /**
   * Parses 1-based numbers joined by "|"; for example "1|3|4" becomes [0, 2, 3], and numbers of 0
   * or less are dropped. Any non-numeric piece makes Integer.parseInt throw NumberFormatException.
   * It does not call invalidate.
   */
  public void setRadicalStrokesPositions(String positions) {
    // Radical stroke positions separated by "|"
    String[] radicalPositionsArray = positions.split("\\|");

    // Contains atleast array of one number
    if (radicalPositionsArray.length > 0) {
      // Init
      radicalPositions = new ArrayList();

      // Convert the strings to ints
      int tempInt;
      for (String number : radicalPositionsArray) {
        tempInt = Integer.parseInt(number);
        if (tempInt > 0) {
          // Stroke numbering here is 1-based, stroke indices are 0-based
          radicalPositions.add(tempInt - 1);
        }
      }
    }
  }

  /**
   * Picks a density bucket instead of using densityDpi / 160: up to 120 gives ×0.75, 160 ×1, 240
   * ×1.5, 320 ×2, 480 ×3, 640 ×4, and above that ×5; the result is then multiplied by
   * strokeSizeOffset. Example: 420 dpi falls in the 480 bucket, so 7 dp at offset 1 gives 21 px.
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
