// Stand-in for Spanner's Spans (lt.neworld:spanner), which no registry here serves: factories of Span on android.text.style spans.
package lt.neworld.spanner;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.ImageSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;

public final class Spans {

    private Spans() {
    }

    public static Span image(final Context context, final int drawableId) {
        return new Span() {
            @Override
            protected Object buildSpan() {
                return new ImageSpan(context, drawableId);
            }
        };
    }

    public static Span foreground(final int color) {
        return new Span() {
            @Override
            protected Object buildSpan() {
                return new ForegroundColorSpan(color);
            }
        };
    }

    public static Span background(final int color) {
        return new Span() {
            @Override
            protected Object buildSpan() {
                return new BackgroundColorSpan(color);
            }
        };
    }

    public static Span font(final String family) {
        return new Span() {
            @Override
            protected Object buildSpan() {
                return new TypefaceSpan(family);
            }
        };
    }

    public static Span scaleSize(final float proportion) {
        return new Span() {
            @Override
            protected Object buildSpan() {
                return new RelativeSizeSpan(proportion);
            }
        };
    }

    public static Span bold() {
        return new Span() {
            @Override
            protected Object buildSpan() {
                return new StyleSpan(Typeface.BOLD);
            }
        };
    }

    public static Span italic() {
        return new Span() {
            @Override
            protected Object buildSpan() {
                return new StyleSpan(Typeface.ITALIC);
            }
        };
    }

    public static Span superscript() {
        return new Span() {
            @Override
            protected Object buildSpan() {
                return new SuperscriptSpan();
            }
        };
    }
}
