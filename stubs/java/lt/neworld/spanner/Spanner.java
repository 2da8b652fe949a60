// Stand-in for Spanner's Spanner (lt.neworld:spanner), which no registry here serves:
// a SpannableStringBuilder that appends styled text and styles or replaces every occurrence of a text.
package lt.neworld.spanner;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.Locale;

public class Spanner extends SpannableStringBuilder {

    public Spanner() {
        super();
    }

    public Spanner(CharSequence text) {
        super(text);
    }

    @Override
    public Spanner append(CharSequence text) {
        super.append(text);
        return this;
    }

    public Spanner append(CharSequence text, Span... spans) {
        int start = length();
        super.append(text);
        setSpans(start, length(), spans);
        return this;
    }

    /** Appends a one-character place that the span (an image) is drawn on. */
    public Spanner append(Span span) {
        return append(" ", span);
    }

    public int getLength() {
        return length();
    }

    /** Sets the spans on every occurrence of search. */
    public Spanner span(String search, Span... spans) {
        return span(search, false, spans);
    }

    /** Sets the spans on every occurrence of search, ignoring case when asked. */
    public Spanner span(String search, boolean ignoreCase, Span... spans) {
        if (search == null || search.isEmpty()) {
            return this;
        }
        String text = toString();
        String needle = search;
        if (ignoreCase) {
            text = text.toLowerCase(Locale.ROOT);
            needle = needle.toLowerCase(Locale.ROOT);
        }
        int index = text.indexOf(needle);
        while (index >= 0) {
            setSpans(index, index + needle.length(), spans);
            index = text.indexOf(needle, index + needle.length());
        }
        return this;
    }

    /** Replaces every occurrence of search by replacement and sets the spans on each replacement. */
    public Spanner replace(CharSequence search, CharSequence replacement, Span... spans) {
        String needle = search.toString();
        if (needle.isEmpty()) {
            return this;
        }
        int index = toString().indexOf(needle);
        while (index >= 0) {
            super.replace(index, index + needle.length(), replacement);
            setSpans(index, index + replacement.length(), spans);
            index = toString().indexOf(needle, index + replacement.length());
        }
        return this;
    }

    private void setSpans(int start, int end, Span... spans) {
        for (Span span : spans) {
            setSpan(span.buildSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
