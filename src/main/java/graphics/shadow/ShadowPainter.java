/*
 * Paints soft shadows on a Canvas. drawArcShadow fills an elliptical wedge with a radial gradient,
 * and drawLinearShadow fills a rectangle with a vertical gradient. setColor derives three alpha
 * levels of one colour, and both methods load them into the shared static colour and stop arrays
 * before building each shader. Each draw applies the caller's matrix between save and restore, and
 * both methods change the RectF they are given.
 */
package graphics.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowPainter {

    /**
     * These arrays are static and rewritten on each draw call, so every instance shares them. Slot
     * 0 of the radial colours is always transparent.
     */
    public static final int[] RADIAL_COLORS = new int[4];
    public static final float[] RADIAL_STOPS = {0.0f, 0.0f, 0.5f, 1.0f};
    public static final int[] LINEAR_COLORS = new int[3];
    public static final float[] LINEAR_STOPS = {0.0f, 0.5f, 1.0f};

    public final Path arcPath = new Path();
    public final Paint clearPaint = new Paint();
    public final Paint fillPaint = new Paint();
    public final Paint radialPaint;
    public final Paint linearPaint;

    public int shadowColor;
    public int midColor;
    public int lightColor;

    public ShadowPainter() {
        this(Color.BLACK);
    }
    /**
     * A negative sweep selects the inner variant. It builds no wedge path and does not grow the
     * ellipse, and its colours run from light to shadow outward instead of from shadow to light.
     */
    public void drawArcShadow(Canvas canvas, Matrix parentMatrix, RectF ellipse, int radius, float startAngle, float sweepAngle) {
        boolean inner = sweepAngle < 0;
        Path arcPath = this.arcPath;
        if (inner) {
            RADIAL_COLORS[0] = Color.TRANSPARENT;
            RADIAL_COLORS[1] = lightColor;
            RADIAL_COLORS[2] = midColor;
            RADIAL_COLORS[3] = shadowColor;
        } else {
            arcPath.rewind();
            arcPath.moveTo(ellipse.centerX(), ellipse.centerY());
            arcPath.arcTo(ellipse, startAngle, sweepAngle);
            arcPath.close();
            // A negative inset grows the ellipse by radius on each side.
            float inset = -radius;
            ellipse.inset(inset, inset);
            RADIAL_COLORS[0] = Color.TRANSPARENT;
            RADIAL_COLORS[1] = shadowColor;
            RADIAL_COLORS[2] = midColor;
            RADIAL_COLORS[3] = lightColor;
        }
        float radius2 = ellipse.width() / 2.0f;
        // A zero or negative width would give no usable gradient radius, so nothing is drawn.
        if (radius2 <= 0.0f) {
            return;
        }
        // Example: radius 8 and a grown width of 40 give radius2 20, stop 1 - 8/20 = 0.6 and a
        // middle stop of 0.8.
        float stop = 1.0f - (radius / radius2);
        RADIAL_STOPS[1] = stop;
        RADIAL_STOPS[2] = ((1.0f - stop) / 2.0f) + stop;
        RadialGradient gradient = new RadialGradient(ellipse.centerX(), ellipse.centerY(), radius2, RADIAL_COLORS, RADIAL_STOPS, Shader.TileMode.CLAMP);
        radialPaint.setShader(gradient);
        canvas.save();
        canvas.concat(parentMatrix);
        canvas.scale(1.0f  , ellipse.height() / ellipse.width());
        if (!inner) {
            // Clipping out the original wedge keeps the outer shadow in the ring beyond the arc.
            canvas.clipPath(arcPath, Region.Op.DIFFERENCE);
            canvas.drawPath(arcPath, clearPaint);
        }
        canvas.drawArc(ellipse, startAngle, sweepAngle, true, radialPaint);
        canvas.restore();
    }
    /**
     * The net effect moves the top up by radius and keeps the bottom in place. A 10-tall rect with
     * radius 4 becomes 14 tall, with light at the top and shadow at the bottom.
     */
    public void drawLinearShadow(Canvas canvas, Matrix parentMatrix, RectF rect, int radius) {
        rect.bottom += radius;
        rect.offset(0.0f, -radius);

        LINEAR_COLORS[0] = lightColor;
        LINEAR_COLORS[1] = midColor;
        LINEAR_COLORS[2] = shadowColor;

        Shader shader = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, LINEAR_COLORS, LINEAR_STOPS, Shader.TileMode.CLAMP);
        linearPaint.setShader(shader);

        canvas.save();
        canvas.concat(parentMatrix);
        canvas.drawRect(rect, linearPaint);
        canvas.restore();
    }
    public Paint getFillPaint() {
        return fillPaint;
    }
    /**
     * Alphas 68, 20 and 0 out of 255 give the shadow, mid and light tones. The fill paint takes
     * the shadow tone.
     */
    public void setColor(int color) {
        shadowColor = ColorUtils.setAlphaComponent(color, 68);
        midColor = ColorUtils.setAlphaComponent(color, 20);
        lightColor = ColorUtils.setAlphaComponent(color, 0);
        fillPaint.setColor(shadowColor);
    }
    public ShadowPainter(int color) {
        setColor(color);

        clearPaint.setColor(Color.TRANSPARENT);

        radialPaint = new Paint(Paint.DITHER_FLAG);
        radialPaint.setStyle(Paint.Style.FILL);

        linearPaint = new Paint(radialPaint);
    }
}
