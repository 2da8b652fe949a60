package app.display;

import android.content.Context;

import com.dorrevio.android.jasensei.R;


import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import lt.neworld.spanner.Span;
import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;
import androidx.core.content.ContextCompat;

public abstract class JlptSpanner {

    /**
     * Colors each key of jlptParts by its JLPT level. With alljlpt, the level is also appended
     * after every occurrence as a half-size superscript. Null levels and levels outside 1..5 are
     * ignored.
     */
    public static Spanner buildJlptSpannable(Context context, String plainText, Map<String, Integer> jlptParts, boolean alljlpt) {
        // Safety
        if (plainText == null) plainText = "";

        // No jlpt tags
        if (jlptParts == null || jlptParts.isEmpty()) {
            return new Spanner(plainText);
        }

        Set<String> keys = jlptParts.keySet();

        // The jlpt level numbers are first inserted as "!:n:!" markers, then replaced by styled numbers.
        Set<Integer> jlpts = new LinkedHashSet<>();

        if (alljlpt) {
            // Wrap numbers before adding spans
            for (String part : keys) {
                Integer lvl = jlptParts.get(part);
                if (lvl != null && (lvl >= 1 && lvl <= 5)) {
                    // Each level is kept once, in first-seen order, so each marker text is
                    // replaced in a single pass.
                    jlpts.add(lvl);
                }
            }
            // Markers go into the plain text before the Spanner is built, so the later
            // replace can style them. For example, part "X" at level 5 becomes "X!:5:!"
            // and finally "X" with a superscript "5". The text is scanned once and the
            // longest part at each position is wrapped, so a shorter part never splits a longer one.
            StringBuilder wrapped = new StringBuilder();
            int i = 0;
            while (i < plainText.length()) {
                String best = null;
                for (String part : keys) {
                    Integer lvl = jlptParts.get(part);
                    if (lvl != null && lvl >= 1 && lvl <= 5 && !part.isEmpty() && plainText.startsWith(part, i)
                            && (best == null || part.length() > best.length())) {
                        best = part;
                    }
                }
                if (best == null) {
                    wrapped.append(plainText.charAt(i));
                    i++;
                } else {
                    wrapped.append(best).append("!:").append(jlptParts.get(best)).append(":!");
                    i += best.length();
                }
            }
            plainText = wrapped.toString();
        }

        // Build spanner
        Spanner out = new Spanner(plainText);

        // Colorize JLPT parts
        for (String part : keys) {
            Integer lvl = jlptParts.get(part);
            if (lvl != null && (lvl >= 1 && lvl <= 5)) {
                Span span = Spans.foreground(getJlptColor(context, lvl));
                // Runs after marker insertion; the part text itself is unchanged, so it still
                // matches.
                out.span(part, span);
            }
        }

        if (alljlpt) {
            // Final styling: replace wrapped numbers
            for (int lvl : jlpts) {
                String marker = "!:" + lvl + ":!";
                out.replace(marker, String.valueOf(lvl), Spans.superscript(), Spans.scaleSize(0.5f), Spans.foreground(getJlptColor(context, lvl)));
            }
        }

        return out;
    }

    /**
     * Returns 0 when context is null; any level outside 1..5 gets ja_black.
     */
    public static int getJlptColor(Context context, int jlpt) {
        int jlptColor = 0;
        if(context != null) {
            switch (jlpt) {
                case 1:
                    jlptColor = ContextCompat.getColor(context, R.color.ja_jlpt1_text);
                    break;
                case 2:
                    jlptColor = ContextCompat.getColor(context, R.color.ja_jlpt2_text);
                    break;
                case 3:
                    jlptColor = ContextCompat.getColor(context, R.color.ja_jlpt3_text);
                    break;
                case 4:
                    jlptColor = ContextCompat.getColor(context, R.color.ja_jlpt4_text);
                    break;
                case 5:
                    jlptColor = ContextCompat.getColor(context, R.color.ja_jlpt5_text);
                    break;
                default:
                    jlptColor = ContextCompat.getColor(context, R.color.ja_black);
            }
        }
        return jlptColor;
    }
}
