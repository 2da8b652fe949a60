/*
 * Fits a TextView's text into its content width and line limit. It binary-searches a size between
 * zero and a maximum, then raises the result to a minimum if needed. Once n enables it, a text
 * watcher and a layout listener call c on each edit and relayout. c runs the static search in d
 * and tells the d_2 listeners when the size really changed. The setters refit only when a value
 * differs, and disabling restores the stored original size.
 */
package me.grantland.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shrinks the text size of a TextView so that its text fits the view's width
 * within the view's line limit.
 */
public class a_2 {

    // Notified with the new and the old text size
    public interface d_2 {
        void a(float textSize, float oldTextSize);
    }

    /**
     * Made once per instance so that n removes the same objects it added.
     */
    public TextWatcher k = new c_2();
    public View.OnLayoutChangeListener l = new b_2();

    // Is enabled?
    public boolean h;

    // Set while c() adjusts the text size
    public boolean i;

    public TextView a;
    public TextPaint b;

    // Original text size in px
    public float c;
    // Max text size in px
    public float f;
    // Min text size in px
    public float e;
    // Precision of the size search
    public float g;
    // Max lines
    public int d;

    /**
     * Created lazily by b and null until the first listener is added, which m checks for.
     */
    public ArrayList<d_2> j;

    public class c_2 implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            a_2.a(a_2.this);
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable text) {
        }
    }

    public class b_2 implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            a_2.a(a_2.this);
        }
    }

    public a_2(TextView view) {
        float density =
                view.getContext().getResources().getDisplayMetrics().scaledDensity;

        // The helper starts disabled, and no listener is attached until n(true), which f calls
        // unless sizeToFit is false.
        a = view;
        b = new TextPaint();
        v(view.getTextSize());
        d = i(view);
        // The minimum is 8 scaled pixels, e.g. 16 px when scaledDensity is 2. A precision of 0.5
        // stops the search once the range is narrower than half a pixel.
        e = density * 8f;
        f = c; // start with original textSize as max
        g = 0.5f;
    }

    public static a_2 e(TextView view) {
        return f(view, null, 0);
    }

    public static a_2 f(TextView view, AttributeSet attrs,
                        int defStyle) {
        a_2 helper = new a_2(view);
        boolean enabled = true;

        if (attrs != null) {
            Context context = view.getContext();
            // Current values act as fallbacks for absent XML attributes, and the minimum is cut to
            // whole pixels.
            int minTextSize = (int) helper.k();
            float precision = helper.l();

            TypedArray ta = context.obtainStyledAttributes(
                    attrs, R.styleable.AutofitTextView, defStyle, 0);
            enabled = ta.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
            minTextSize = ta.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize,
                    minTextSize);
            precision = ta.getFloat(R.styleable.AutofitTextView_precision, precision);
            ta.recycle();

            // r and s each refit at once when their value differs, even before n has enabled the
            // helper.
            helper.r(TypedValue.COMPLEX_UNIT_PX, minTextSize);
            helper.s(precision);
        }

        helper.n(enabled);
        return helper;
    }

    /**
     * Every add is kept, so a listener added twice is notified twice. Returns this for chaining.
     */
    public a_2 b(d_2 listener) {
        if (j == null) {
            j = new ArrayList<>();
        }

        j.add(listener);
        return this;
    }

    public final void c() {
        final float startingSize = a.getTextSize();

        i = true;
        d(a, b, e, f, d, g);

        // If last time and this time sizes are different
        i = false;
        float endingSize = a.getTextSize();

        if (endingSize != startingSize) {
            m(endingSize, startingSize);
        }
    }

    public final void m(float newSize, float oldSize) {
        if (j == null) {
            return;
        }

        for (d_2 listener : j) {
            listener.a(newSize, oldSize);
        }
    }

    public static void d(
            TextView view,
            TextPaint textPaint,
            float minTextSize,
            float maxTextSize,
            int maxLines,
            float precision) {
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            // Don't auto-size since there's no limit on lines.
            return;
        }

        int targetWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();

        // A view that has not been laid out yet has width 0, so its size is left alone until a
        // later layout change triggers a refit.
        if (targetWidth <= 0) {
            return;
        }

        CharSequence text = view.getText();

        TransformationMethod method = view.getTransformationMethod();
        if (method != null) {
            // Measures the text as it is shown, for example after a single-line transformation,
            // not the raw buffer.
            text = method.getTransformation(text, view);
        }

        Context context = view.getContext();
        Resources r = Resources.getSystem();
        DisplayMetrics displayMetrics;

        float size = maxTextSize;
        float high = size;

        if (context != null) {
            r = context.getResources();
        }
        displayMetrics = r.getDisplayMetrics();

        textPaint.set(view.getPaint());
        textPaint.setTextSize(size);

        // At the maximum size, a one-line view is tested by measured width and any view by wrapped
        // line count. Only an overflow starts the search, from 0 up to the maximum. Example: max
        // 40 px and text needing 3 lines where 2 are allowed, so g searches from 0 to 40.
        if ((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > targetWidth)
                || h(text, textPaint, size, targetWidth, displayMetrics) > maxLines) {
            size = g(text, textPaint, targetWidth, maxLines, 0, high,
                    precision, displayMetrics);
        }

        // The search can go below the minimum, so the result is raised to e, and text at the
        // minimum may still overflow.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size < minTextSize ? minTextSize : size);
    }

    public static float g(
            CharSequence text,
            TextPaint textPaint,
            float targetWidth,
            int maxLines,
            float low,
            float high,
            float precision,
            DisplayMetrics displayMetrics) {
        float mid = (low + high) / 2.0f;
        int lineCount = 1;
        StaticLayout layout = null;

        // applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so mid is used directly
        // as pixels.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid,
                displayMetrics));

        // Single-line fitting skips the layout and keeps lineCount at 1, so only the width test
        // below decides.
        if (maxLines != 1) {
            layout = new StaticLayout(text, textPaint, (int) targetWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            lineCount = layout.getLineCount();
        }

        // The range halves each step. From 0 to 40 with precision 0.5 it goes 40, 20, 10, 5, 2.5,
        // 1.25, 0.625, 0.3125. Once it is below precision, low is returned: the last size that
        // fit, or 0 if none did.
        if (lineCount > maxLines) {
            // Too big. If we have a high and can achieve precision, search lower.
            return (high - low < precision) ? low
                    : g(text, textPaint, targetWidth, maxLines, low, mid, precision,
                    displayMetrics);
        }

        if (lineCount < maxLines) {
            // Not big enough. Search higher.
            return g(text, textPaint, targetWidth, maxLines, mid, high, precision,
                    displayMetrics);
        }

        // Widest line at this size
        float maxLineWidth = 0;

        if (maxLines == 1) {
            maxLineWidth = textPaint.measureText(text, 0, text.length());
        } else {
            for (int i = 0; i < lineCount; i++) {
                if (layout.getLineWidth(i) > maxLineWidth) {
                    maxLineWidth = layout.getLineWidth(i);
                }
            }
        }

        // With the line count exactly at the limit, width decides: wider than the target searches
        // lower, narrower searches higher, and an exact match returns mid.
        if (high - low < precision) {
            return low;
        } else if (maxLineWidth > targetWidth) {
            return g(text, textPaint, targetWidth, maxLines, low, mid, precision,
                    displayMetrics);
        } else if (maxLineWidth < targetWidth) {
            return g(text, textPaint, targetWidth, maxLines, mid, high, precision,
                    displayMetrics);
        } else {
            return mid;
        }
    }

    public static int h(
            CharSequence text,
            TextPaint paint,
            float size,
            float width,
            DisplayMetrics displayMetrics) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size,
                displayMetrics));
        // Wraps at the given width with normal spacing and padding included. It also leaves paint
        // at this size, which g later overrides.
        StaticLayout layout = new StaticLayout(text, paint, (int) width,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        return layout.getLineCount();
    }

    public static void a(a_2 helper) {
        helper.c();
    }

    public static int i(TextView view) {
        TransformationMethod method = view.getTransformationMethod();

        if (method != null && method instanceof SingleLineTransformationMethod) {
            return 1;
        } else {
            return view.getMaxLines();
        }
    }

    public a_2 o(int n) {
        // Like the other setters, it refits only when the value changes, and it returns this for
        // chaining.
        if (d != n) {
            d = n;
            c();
        }

        return this;
    }

    public float k() {
        return e;
    }

    public a_2 r(int unit, float size) {
        Context context = a.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }
        // Uses the view's display metrics, or the system's when there is no context. For example,
        // 10 dp at density 2 gives a 20 px minimum.
        u(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        return this;
    }

    public final void u(float minPx) {
        if (minPx != e) {
            e = minPx;
            c();
        }
    }

    public float j() {
        return f;
    }

    public a_2 p(float size) {
        return q(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public a_2 q(int unit, float size) {
        Context context = a.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }
        t(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        return this;
    }

    public final void t(float maxPx) {
        if (maxPx != f) {
            f = maxPx;
            c();
        }
    }

    public float l() {
        return g;
    }

    public a_2 s(float precision) {
        if (this.g != precision) {
            this.g = precision;
            c();
        }

        return this;
    }

    /**
     * Only records the size and does not refit, since c is just the value restored when fitting is
     * turned off.
     */
    public final void v(float originalPx) {
        if (c != originalPx) {
            c = originalPx;
        }
    }

    public void w(int unit, float size) {
        // Ignored while c runs, so the original size cannot be replaced during an adjustment pass.
        if (i) {
            return;
        }

        Context context = a.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }

        v(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    }

    public a_2 n(boolean enabled) {
        if (this.h != enabled) {
            this.h = enabled;

            if (enabled) {
                // Listeners are attached before the first fit so that later edits and relayouts
                // keep refitting.
                a.addTextChangedListener(k);
                a.addOnLayoutChangeListener(l);
                c();
            } else {
                a.removeTextChangedListener(k);
                a.removeOnLayoutChangeListener(l);
                // Disabling restores the size held in c, undoing any fitting.
                a.setTextSize(TypedValue.COMPLEX_UNIT_PX, c);
            }
        }

        return this;
    }
}
