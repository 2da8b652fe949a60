package com.dorrevio.android.jasensei.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.NoCopySpan;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.LineHeightSpan;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.dorrevio.android.jasensei.R;

import androidx.core.view.ViewCompat;
import app.optim.PenaltySolver;
import androidx.core.content.res.ResourcesCompat;

/**
 * A TextView that draws furigana (ruby) above annotated base text.
 * <p>
 * Supported markup:
 * <ul>
 * <li>{@code {base;ruby}}</li>
 * <li>{@code [base|ruby]}, also with fullwidth brackets and separator, when the base contains kana or kanji</li>
 * <li>{@code <ruby>base<rt>ruby</rt></ruby>}, optionally with {@code <rb>} and {@code <rp>}</li>
 * <li>{@code base(ruby)}, also with fullwidth parentheses, when parentheses parsing is enabled</li>
 * </ul>
 * <p>
 * Two render engines are available: {@link RenderEngine#OVERLAY_TEXTVIEW} lets TextView lay out and draw
 * the base text and draws the furigana on top of it; {@link RenderEngine#LEGACY_CUSTOM_DRAW} lays out and
 * draws everything itself.
 */
public class FuriganaView extends AppCompatTextView {

    /**
     * Rendering engine selection.
     * OVERLAY_TEXTVIEW lets TextView draw the base text and draws the ruby on top of it.
     */
    public enum RenderEngine {
        LEGACY_CUSTOM_DRAW,
        OVERLAY_TEXTVIEW;

        public static RenderEngine[] all() {
            return new RenderEngine[] { LEGACY_CUSTOM_DRAW, OVERLAY_TEXTVIEW };
        }
    }

    /**
     * Text block + ruby label. Used during layout calculation
     */
    class RubyText {

        /**
         * Ruby string
         */
        private final String text;

        /**
         * Width of ruby.
         */
        private final float width;

        /**
         * X-offset position to draw the ruby text at. Used optionally for
         * line-breaks mid-span.
         */
        private float offset = 0f;

        public RubyText(final String text) {
            this.text = (text != null) ? text : "";
            // Measured with the ruby paint current at construction; a later updatePaints does not
            // change this width.
            width = getRubyPaint().measureText(this.text);
        }

        /**
         * Draw the ruby text, if it is present.
         *
         * @param canvas Canvas to draw on
         * @param baseX  X position of the centre of the text
         * @param baseY Baseline Y position
         * @param minX Minimum X position to draw the text at, used to prevent the text
         *             from being off-canvas
         * @param maxX Maximum X position to draw the text at, used to prevent the text
         *             from being off-canvas
         */
        public void drawText(Canvas canvas, float baseX, float baseY, float minX, float maxX) {
            final float startX = baseX - width / 2f;
            final float endX = startX + width;
            final float drawX;
            // Centred on baseX, then pushed inside [minX, maxX]. The left limit wins when the ruby
            // is wider than the range. Example: centre 5, width 30 and minX 0 draw at 0, not -10.
            if (startX < minX) {
                drawX = minX;
            } else if (endX > maxX) {
                drawX = maxX - width;
            } else {
                drawX = startX;
            }

            // Set on every draw because rubyPaint is shared and the text color can change without
            // relayout.
            final int color = (getFuriganaColor() != null) ? getFuriganaColor() : getCurrentTextColor();
            getRubyPaint().setColor(color);
            canvas.drawText(text, 0, text.length(), drawX, baseY, getRubyPaint());
        }

        /**
         * @return the x offset of the ruby string
         */
        public float getOffset() {
            return offset;
        }

        /**
         * Set the x offset, used by the layout algorithm to reposition the ruby.
         *
         * @param offset Offset relative to the string
         */
        public void setOffset(float offset) {
            this.offset = offset;
        }

        /**
         * @return the width of the ruby
         */
        public float getWidth() {
            return width;
        }
    }

    /**
     * A layout unit that can be added to a line. Contains a collection of text runs and
     * at most one ruby annotation. Parsed from sequences of the form {@code {base;ruby}}
     * inside the text string provided to the FuriganaView.
     */
    private class Segment {

        /**
         * Ruby text that is displayed above the segment; null if no furigana is present.
         * In this case, the segment consists of plain text runs.
         */
        private RubyText ruby = null;

        /**
         * text string sections. May extend onto the next line; we do not enforce
         * that the segment fits within a line.
         */
        private List<TextRun> pieces = new ArrayList<>();

        /**
         * Width of each piece of the text string. Ruby counts as a single 'piece' regardless
         * of how many runs are part of it.
         */
        private final List<Float> pieceWidths = new ArrayList<>();

        /**
         * Total segment width.
         */
        private float width = 0;

        /**
         * Whether this segment is a forced line break.
         */
        private final boolean newline;

        /**
         * Parse a segment and do any measurements needed for layout and drawing.
         *
         * @param ruby  Segment furigana annotation
         * @param base  Segment base text
         * @param start Start of the bold range relative to the base text
         * @param end   End of the bold range relative to the base text
         */
        public Segment(final String ruby, final String base, final int start, final int end) {
            newline = false;
            if ((ruby != null) && (ruby.length() > 0)) {
                this.ruby = new RubyText(ruby);
            }
            final String b = (base != null) ? base : "";

            // start and end are char indices into the base. An empty range, or one outside the
            // base, gives a single non-bold run.
            if ((start >= b.length()) || (end <= 0) || (start >= end)) {
                pieces.add(new TextRun(b, false));
            } else {
                // Valid range
                final int rs = Math.max(0, start);
                final int re = Math.min(b.length(), end);

                // Clamp to code-point boundaries (avoid splitting surrogate pairs)
                final int cpStart = adjustForSurrogate(b, rs);
                final int cpEnd = adjustForSurrogate(b, re);

                if (cpStart >= cpEnd) {
                    pieces.add(new TextRun(b, false));
                } else {
                    // Up to three runs: before the range, the bold part and after it, with empty
                    // ones skipped.
                    if (cpStart > 0) pieces.add(new TextRun(b.substring(0, cpStart), false));
                    if (cpEnd > cpStart) pieces.add(new TextRun(b.substring(cpStart, cpEnd), true));
                    if (cpEnd < b.length()) pieces.add(new TextRun(b.substring(cpEnd), false));
                }
            }

            recomputeWidths();
        }

        /**
         * Construct a text segment from a previously split piece run
         *
         * @param pieces Text pieces
         */
        public Segment(final List<TextRun> pieces) {
            newline = false;
            this.pieces = (pieces != null) ? pieces : new ArrayList<>();
            recomputeWidths();
        }

        /**
         * Construct a newline text segment
         */
        public Segment(final boolean newline) {
            this.newline = newline;
            recomputeWidths();
        }

        /**
         * Update ruby position relative to the segment and return the ruby
         *
         * @return Ruby text, or null if the segment has none
         */
        public RubyText positionRuby(final float xOffset) {
            if (ruby == null) return null;
            // The ruby offset is the base centre on the line. Example: a 30 px segment starting 40
            // px into the line gives 55.
            ruby.setOffset(xOffset + width / 2f);
            return ruby;
        }

        /**
         * @return whether the segment contains furigana.
         */
        public boolean hasRuby() {
            return ruby != null;
        }

        /**
         * @return whether the segment is a newline
         */
        public boolean isNewline() {
            return newline;
        }

        /**
         * @return a list of all text runs, excluding ruby.
         */
        public List<TextRun> getPieces() {
            return pieces;
        }

        /**
         * Split the list of runs in two parts. If the segment is ruby, we do not split,
         * but add all the contents to the right half instead.
         *
         * @param offset position to split the segment at
         * @param left   Left part, mutated by this function
         * @param right  Right part, mutated by this function
         */
        public void splitAt(final int offset, final List<TextRun> left, final List<TextRun> right) {
            if (ruby != null) {
                // Ruby is all-or-nothing
                right.addAll(pieces);
                return;
            }

            // offset counts code points, matching the pieceWidths entries, and drops by each run's
            // code-point count.
            int currentOffset = offset;
            for (final TextRun piece : pieces) {
                if (currentOffset <= 0) {
                    right.add(piece);
                } else {
                    final int len = piece.length();
                    if (currentOffset >= len) {
                        left.add(piece);
                    } else {
                        final TextRun[] split = piece.splitAt(currentOffset);
                        left.add(split[0]);
                        right.add(split[1]);
                    }
                    currentOffset -= len;
                }
            }
        }

        /**
         * @return a list of individual piece widths.
         * For ruby, the total width of the base text is used; otherwise individual character widths.
         */
        public List<Float> getPieceWidths() {
            return pieceWidths;
        }

        /**
         * Updates piece widths and total segment width.
         */
        private void recomputeWidths() {
            pieceWidths.clear();
            if (newline) {
                width = 0;
                return;
            }

            if (ruby == null) {
                // One entry per code point, so the wrapper can break between any two.
                for (final TextRun piece : pieces) {
                    for (final float w : piece.getCharWidths()) {
                        pieceWidths.add(w);
                    }
                }
            } else {
                // For ruby, join all text into one piece
                float w = 0;
                for (final TextRun piece : pieces) {
                    for (final float cw : piece.getCharWidths()) {
                        w += cw;
                    }
                }
                // A single entry, so a ruby segment is never split.
                pieceWidths.add(w);
            }

            float w = 0;
            for (final float piecewidth : pieceWidths) {
                w += piecewidth;
            }
            width = w;
        }
    }

    /**
     * A collection of text runs. Generated during measurement,
     * output is then rendered by draw().
     */
    private class TextLine {

        private final List<TextRun> runs = new ArrayList<>();
        private float width = 0;

        /**
         * Add runs to this line
         *
         * @param runs List of runs
         */
        public void addRuns(final List<TextRun> runs) {
            if ((runs == null) || (runs.isEmpty())) return;
            this.runs.addAll(runs);
            for (final TextRun run : runs) {
                width += run.getWidth();
            }
        }

        /**
         * Draw runs to canvas
         *
         * @param canvas Canvas to draw runs to
         * @param baseX  X position of the left edge
         * @param baseY Baseline Y position
         */
        public void drawLine(final Canvas canvas, final float baseX, final float baseY) {
            // baseY is the bottom of the line slot; lifting the baseline by the descent keeps
            // descenders inside it.
            final float baseline = baseY - getBasePaint().descent();
            float xpos = baseX;
            for (final TextRun run : runs) {
                xpos += run.drawRun(canvas, xpos, baseline);
            }
        }

        /**
         * @return total width of line
         */
        public float getWidth() {
            return width;
        }

        /**
         * @return number of text runs in this line
         */
        public int runCount() {
            return runs.size();
        }
    }

    /**
     * Additional data object attached to each line: the width of the line,
     * and the X positions of each furigana for this line.
     */
    private class LineLayout {

        /**
         * A set of floating ruby texts to render
         */
        private final List<RubyText> rubies = new ArrayList<>();

        /**
         * Optimized X positions to draw the furigana at.
         */
        private final List<Float> rubyOffsets = new ArrayList<>();

        /**
         * Width of this line in pixels; negative until set.
         */
        private float width = -1f;

        public void addRuby(final RubyText text) {
            if (text == null) return;
            rubies.add(text);
        }

        /**
         * Position rubi as floating bubbles, trying to centre them relative to their core.
         * This should minimize their overlapping.
         */
        public void layoutRubies() {
            if (rubies.isEmpty()) return;

            // Centre position of the base text below each ruby
            final float[] baseCenters = new float[rubies.size()];
            for (int i = 0; i < rubies.size(); ++i) {
                baseCenters[i] = rubies.get(i).getOffset();
            }

            // Find coefficients for the penalty function
            final float[][] f = new float[rubies.size() + 1][rubies.size()];
            // f has one row more than there are rubies. Row 0 pairs with g[0], the last row pairs
            // with the last g, and rows in between pair adjacent rubies with coefficients -1 and
            // +1 on the left and right ruby.
            f[0][0] = 1;
            for (int i = 1; i < f.length - 1; ++i) {
                f[i][i - 1] = -1;
                f[i][i] = 1;
            }
            f[f.length - 1][f[0].length - 1] = -1;

            // Find minimum-penalty offset
            final float maxWidth = (width >= 0) ? width : getMaxLineWidth();
            final float[] g = new float[rubies.size() + 1];
            // g[0] is the shift that would put ruby 0's left edge exactly at 0. Example: centre 10
            // and width 30 give 5, since 10 + 5 - 15 = 0.
            g[0] = -baseCenters[0] + rubies.get(0).getWidth() * 0.5f;
            for (int i = 1; i < g.length - 1; ++i) {
                // g[i] is how much further ruby i must shift than ruby i-1 for the two to just
                // touch. Example: centres 20 and 40 with widths 30 and 30 give 30 + (20 - 40) =
                // 10.
                g[i] = (rubies.get(i).getWidth() + rubies.get(i - 1).getWidth()) * 0.5f +
                        (baseCenters[i - 1] - baseCenters[i]);
            }
            // This is the negated shift that would put the last ruby's right edge exactly at
            // maxWidth, matching the row's -1 coefficient. Example: centre 90, width 30 and
            // maxWidth 100 need a shift of -5, so g is 5.
            g[g.length - 1] = -maxWidth + baseCenters[baseCenters.length - 1] + rubies.get(rubies.size() - 1).getWidth() * 0.5f;

            // Optimize our penalty function
            try {
                final float[] result = new float[rubies.size()];
                final PenaltySolver solver = new PenaltySolver(f, g);
                solver.solve(result);
                rubyOffsets.clear();
                for (int i = 0; i < result.length; ++i) {
                    // The solver output is a shift from each base centre. Adding the centre gives
                    // the x position relative to the line's left edge.
                    rubyOffsets.add(result[i] + baseCenters[i]);
                }
            } catch (final Throwable ignored) {
                // An empty offset list makes drawRubies fall back to the unshifted base centres.
                rubyOffsets.clear(); // Oh well, we tried.
            }
        }

        /**
         * Draw all floating rubi texts to canvas. If layoutRubies was called first, the improved
         * offsets are used.
         *
         * @param canvas Canvas to draw text to
         * @param x      Left edge of line
         * @param baseY  Top of the base text
         * @param minX   Left limit for the ruby text
         * @param maxX   Right of the line
         */
        public void drawRubiesAt(final Canvas canvas, final float x, final float baseY, final float minX, final float maxX) {
            final float baseline = baseY - getRubyPaint().descent() + getBaselineOffset();
            drawRubies(canvas, x, baseline, minX, maxX);
        }

        /**
         * Draw all floating rubi texts to canvas. If layoutRubies was called first, the improved
         * offsets are used.
         *
         * @param canvas Canvas to draw text to
         * @param x      Left edge of line
         * @param baseY  Baseline Y position
         * @param minX   Left limit for the ruby text
         * @param maxX   Right of the line
         */
        private void drawRubies(final Canvas canvas, final float x, final float baseY, final float minX, final float maxX) {
            // Solved offsets are used only when there is exactly one per ruby.
            if (rubyOffsets.size() == rubies.size()) {
                for (int i = 0; i < rubyOffsets.size(); ++i) {
                    final RubyText ruby = rubies.get(i);
                    final float drawX = x + rubyOffsets.get(i);
                    ruby.drawText(canvas, drawX, baseY, minX, maxX);
                }
            } else {
                for (final RubyText ruby : rubies) {
                    final float drawX = x + ruby.getOffset();
                    ruby.drawText(canvas, drawX, baseY, minX, maxX);
                }
            }
        }

        public void setWidth(final float width) {
            // Clamped to 0 or more so layoutRubies treats the width as set.
            this.width = Math.max(0, width);
        }
    }

    /**
     * A run of text drawn with a single paint.
     */
    private class TextRun {
        private final String text;
        private final boolean ruby;
        private final float[] charWidths;
        private final int[] cpOffsets;
        private final float width;

        public TextRun(final String text, final boolean ruby) {
            this.text = (text != null) ? text : "";
            this.ruby = ruby;

            final int len = this.text.length();
            final int cpCount = this.text.codePointCount(0, len);

            // cpOffsets[k] is the char index of code point k, plus a final entry equal to the text
            // length, so splitting at length() gives an empty right run. Example: "a😀b" gives
            // {0,1,3,4}.
            cpOffsets = new int[cpCount + 1];
            charWidths = new float[cpCount];

            // Bold runs are measured with the bold paint so their widths match how they are drawn.
            final Paint p = ruby ? getBoldPaint() : getBasePaint();

            float w = 0f;
            int offset = 0;
            for (int i = 0; i < cpCount; ++i) {
                cpOffsets[i] = offset;

                final int codePoint = this.text.codePointAt(offset);
                final int codeUnits = Character.charCount(codePoint);
                final int next = offset + codeUnits;

                // Measure each code point so surrogate pairs stay together
                final float advance = p.measureText(this.text, offset, next);
                charWidths[i] = advance;
                w += advance;

                offset = next;
            }

            cpOffsets[cpCount] = this.text.length();
            this.width = w;
        }

        public float drawRun(final Canvas canvas, final float xpos, final float baseline) {
            if (ruby) {
                // The paints are shared, so the color is set before every draw.
                getBoldPaint().setColor(getCurrentTextColor());
                canvas.drawText(text, 0, text.length(), xpos, baseline, getBoldPaint());
            } else {
                getBasePaint().setColor(getCurrentTextColor());
                canvas.drawText(text, 0, text.length(), xpos, baseline, getBasePaint());
            }
            // Returns the summed per-code-point advances, the same width the layout used.
            return width;
        }

        int length() {
            return charWidths.length;
        }

        // Safe split by code points (avoids splitting surrogate pairs)
        TextRun[] splitAt(int offset) {
            // Clamped into [0, length()], so an out-of-range offset gives one empty half.
            final int opos = Math.max(0, Math.min(offset, length()));
            final int split = cpOffsets[opos]; // cpOffsets has length codePointCount + 1

            return new TextRun[] {
                    new TextRun(text.substring(0, split), ruby),
                    new TextRun(text.substring(split), ruby)
            };
        }

        float[] getCharWidths() {
            return charWidths;
        }

        public float getWidth() {
            return width;
        }
    }

    /**
     * Information about a ruby annotation.
     * <p>
     * The start and end offsets are char indices in the parsed plain text.
     */
    public static final class RubyAnnotation {
        public final int start;
        public final int end;
        public final String text;

        public RubyAnnotation(int start, int end, String text) {
            this.start = start;
            this.end = end;
            this.text = (text != null) ? text : "";
        }
    }

    /**
     * A character range that is allowed to show furigana (ruby).
     * <p>
     * Ranges use the same indexing scheme as {@link RubyAnnotation} (plain text indices).
     */
    public static final class VisibleRange {
        public final int start;
        public final int end;

        public VisibleRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public boolean overlaps(int otherStart, int otherEnd) {
            // Half-open ranges: (2,5) overlaps (4,6) but not (5,7).
            return (start < otherEnd) && (end > otherStart);
        }
    }

    /**
     * Result of parsing an input string for display inside a TextView.
     */
    public static final class ParseResult {

        public final CharSequence displayText;
        public final String plainText;
        public final String sourceText;
        public final List<RubyAnnotation> annotations;
        public final int[] offsets;

        public ParseResult(CharSequence displayText, String plainText,
                           String sourceText,
                           List<RubyAnnotation> annotations,
                           int[] offsets) {
            this.displayText = (displayText != null) ? displayText : "";
            this.plainText = (plainText != null) ? plainText : "";
            this.sourceText = (sourceText != null) ? sourceText : "";
            // The annotation list is copied and read-only.
            this.annotations = Collections.unmodifiableList(new ArrayList<>(annotations));
            this.offsets = (offsets != null) ? offsets : new int[]{0};
        }
    }

    /**
     * Represents a ruby tag in the form &lt;ruby&gt;...&lt;/ruby&gt;.
     */
    public static final class RubyMatch {

        /** End offset in the source string. */
        public final int end;

        /** Ruby text (rt) content. */
        public final String rubyText;

        /** Base text content with ruby tags removed. */
        public final String baseText;

        /** Offsets map from positions inside the tag (1-based) to baseText indices. */
        public final int[] offsets;

        public RubyMatch(int end, String rubyText, String baseText, int[] offsets) {
            this.end = end;
            this.rubyText = rubyText;
            this.baseText = baseText;
            this.offsets = offsets;
        }
    }

    private static final class Range {
        final int start, end;
        Range(final int start, final int end) {
            this.start = start;
            this.end = end;
        }
    }

    private static final class DrawEntry {
        final String text;
        final float x;

        DrawEntry(final String text, final float x) {
            this.text = text;
            this.x = x;
        }
    }

    private static final class LineSegment {
        final int lineIndex;
        final int start;
        final int end;

        LineSegment(final int lineIndex, final int start, final int end) {
            this.lineIndex = lineIndex;
            this.start = start;
            this.end = end;
        }
    }

    private static final class ClosingTag {
        final String name;
        final boolean closing;

        ClosingTag(final String name, final boolean closing) {
            this.name = name;
            this.closing = closing;
        }
    }

    private static final class RubyTag {
        final String text;
        final String rubyText;
        final int consumedLength;

        RubyTag(final String text, final String rubyText, final int consumedLength) {
            this.text = text;
            this.rubyText = rubyText;
            this.consumedLength = consumedLength;
        }
    }

    private boolean initialized = false;
    private boolean settingText = false;

    // Engine selection
    private RenderEngine renderEngine = RenderEngine.OVERLAY_TEXTVIEW;

    // This raw string (with segments marked by {}).
    private String rawText;

    // Render options (kept configurable at runtime)
    private float sizeRatio = 0.5f;
    private Integer furiganaColor = null;
    private Typeface furiganaTypeface = null;
    private float baselineOffsetPx = 0f;
    private Float letterSpacing = null;

    private boolean reserveSpaceWhenEmpty = true;
    private boolean preventTokenBreaks = true;
    private boolean parseParentheses = false;

    // Paints for rendering
    private TextPaint rubyPaint = new TextPaint();
    private TextPaint basePaint = new TextPaint();
    private TextPaint boldPaint = new TextPaint();

    // Legacy/draw path (also used as a shared helper for ruby fitting)
    private float lineAdvancePx = 1f;
    private float baseLineHeight = 0;
    private float rubyLineHeight = 0;
    private float maxLineWidth = 0;

    // Cached paint state to detect future changes to TextView attributes (runtime-safe)
    private float cachedTextSize = -1f;
    private Typeface cachedTypeface = null;
    private float cachedScaleX = -1f;
    private float cachedLetterSpacing = Float.NaN;

    // Overlay engine state
    private TextView.BufferType bufferType;
    private CharSequence sourceText;
    private CharSequence displayText = "";

    private String displayPlainText = "";
    private List<RubyAnnotation> annotations = Collections.emptyList();

    private List<VisibleRange> visibleRanges = null;

    private int selectionStart = 0;
    private int selectionEnd = 0;

    public FuriganaView(final Context context) {
        super(context);
        init(context, null, 0);
    }

    // Constructor for XML inflation
    public FuriganaView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public FuriganaView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private static boolean containsKanji(final String text) {
        if ((text == null) || (text.length() == 0)) return false;
        for (int i = 0; i < text.length(); ++i) {
            if (isKanji(text.charAt(i))) return true;
        }
        return false;
    }

    /**
     * Splits total into n integer parts, proportional to weights, that add up exactly to total.
     * Rounding can overshoot; the excess is taken back one at a time from the largest positive
     * part, with the first part winning ties. Any shortfall goes to the largest weight. Example:
     * total 5 with weights {1,1} rounds to {3,3}, then becomes {2,3}. A zero or negative
     * totalWeight gives everything to the first part.
     */
    private static int[] distributeWidths(final int total, final int[] weights, final int totalWeight) {
        final int n = weights.length;
        final int[] result = new int[n];
        if ((n == 0) || (total <= 0)) return result;
        if (totalWeight <= 0) {
            result[0] = total;
            return result;
        }

        int sum = 0;
        for (int i = 0; i < n; ++i) {
            final int w = Math.max(0, weights[i]);
            final int v = Math.round((float) total * w / totalWeight);
            result[i] = v;
            sum += v;
        }

        while (sum > total) {
            final int idx = indexOfMaxPositive(result);
            if (idx < 0) break;
            result[idx] -= 1;
            sum -= 1;
        }
        while (sum < total) {
            int idx = indexOfMax(weights);
            if (idx < 0) idx = 0;
            result[idx] += 1;
            sum += 1;
        }
        return result;
    }

    private static int indexOfMax(final int[] values) {
        int best = -1;
        int bestVal = Integer.MIN_VALUE;
        for (int i = 0; i < values.length; ++i) {
            if (values[i] > bestVal) {
                bestVal = values[i];
                best = i;
            }
        }
        return best;
    }

    private static int indexOfMaxPositive(final int[] values) {
        int best = -1;
        int bestVal = Integer.MIN_VALUE;
        for (int i = 0; i < values.length; ++i) {
            final int v = values[i];
            if (v <= 0) continue;
            if (v > bestVal) {
                bestVal = v;
                best = i;
            }
        }
        return best;
    }

    /**
     * Returns the substring starting after the last whitespace or punctuation mark.
     * <p>
     * Used in {@link #normalizeMarkup(String, boolean)} to find words in front of parentheses.
     *
     * @param text String to search
     * @return substring from which parentheses may start furigana.
     */
    private static String lastTokenString(final StringBuilder text) {
        if ((text == null) || (text.length() == 0)) return null;
        // Trailing whitespace is skipped, then the token runs back to the previous whitespace or
        // punctuation. Example: "Yes, 今日 " gives "今日". Text that is only whitespace gives null.
        int end = text.length() - 1;
        while ((end >= 0) && Character.isWhitespace(text.charAt(end))) end--;
        if (end < 0) return null;
        int start = end;
        while (start >= 0) {
            final char c = text.charAt(start);
            if (Character.isWhitespace(c) || isPunctuation(c)) break;
            start--;
        }
        start++;
        if (start > end) return null;
        return text.substring(start, end + 1);
    }

    /**
     * Returns the range starting after the last whitespace or punctuation mark.
     * <p>
     * Used in {@link #parseMarkup(CharSequence, TextView.BufferType, boolean)} to find words in front of parentheses.
     *
     * @param text String to search
     * @return range from which parentheses may start furigana.
     */
    private static Range lastTokenRange(final CharSequence text) {
        if ((text == null) || (text.length() == 0)) return null;
        // Same rule as lastTokenString, returned as a half-open range into text.
        int end = text.length() - 1;
        while ((end >= 0) && Character.isWhitespace(text.charAt(end))) end--;
        if (end < 0) return null;
        int start = end;
        while (start >= 0) {
            final char c = text.charAt(start);
            if (Character.isWhitespace(c) || isPunctuation(c)) break;
            start--;
        }
        start++;
        if (start > end) return null;
        return new Range(start, end + 1);
    }

    private static float lineStartX(final Layout layout, final LineSegment seg) {
        final int lineStart = layout.getLineStart(seg.lineIndex);
        if (seg.start <= lineStart) {
            return layout.getLineLeft(seg.lineIndex);
        }
        return layout.getPrimaryHorizontal(seg.start);
    }

    private static float lineEndX(final Layout layout, final LineSegment seg) {
        final int visibleEnd = visibleLineEnd(layout, seg.lineIndex);
        // At a line-break offset, getPrimaryHorizontal measures on the following line. Segments
        // reaching the visible end of the line therefore use the line's right edge instead.
        if (seg.end >= visibleEnd) {
            return layout.getLineRight(seg.lineIndex);
        }
        return layout.getPrimaryHorizontal(seg.end);
    }

    private static int visibleLineEnd(final Layout layout, final int line) {
        final int lineStart = layout.getLineStart(line);
        final int lineEnd = layout.getLineEnd(line);
        // getEllipsisStart is relative to the line start. The smaller of it and the line end is
        // the exclusive end of what is shown.
        final int ellipsisCount = layout.getEllipsisCount(line);
        if (ellipsisCount > 0) {
            final int ellipsisStart = lineStart + layout.getEllipsisStart(line);
            return Math.min(lineEnd, ellipsisStart);
        }
        return lineEnd;
    }

    private static int indexOfAny(final String text, final int start, final char... chars) {
        if (text == null) return -1;
        final int begin = Math.max(0, start);
        for (int i = begin; i < text.length(); ++i) {
            final char c = text.charAt(i);
            for (final char candidate : chars) {
                if (c == candidate) return i;
            }
        }
        return -1;
    }

    private static int indexOfIgnoreCase(final String text, final String needle, final int start) {
        if ((text == null) || (needle == null)) return -1;
        // A needle longer than the text makes max negative, so the loop never runs.
        final int max = text.length() - needle.length();
        for (int i = Math.max(0, start); i <= max; ++i) {
            if (text.regionMatches(true, i, needle, 0, needle.length())) return i;
        }
        return -1;
    }

    private static boolean isKanji(final char c) {
        // Kana count too, not only ideographs. Chars are checked one by one, so
        // supplementary-plane ideographs, which are surrogate pairs, never match.
        if ((c >= '\u3040') && (c <= '\u309f')) return true; // Hiragana
        if ((c >= '\u30a0') && (c <= '\u30ff')) return true; // Katakana
        if ((c >= '\u4e00') && (c <= '\u9fff')) return true; // Kanji
        if ((c >= '\u3400') && (c <= '\u4dbf')) return true; // Kanji
        if ((c >= '\u31f0') && (c <= '\u31ff')) return true; // Kana extension
        return false;
    }

    private static boolean isPunctuation(final char c) {
        // Includes the markup brackets and separators, so a token ends at them.
        switch (c) {
            case '.':
            case ',':
            case '?':
            case '!':
            case ';':
            case ':':
            case '<':
            case '>':
            case '(':
            case ')':
            case '[':
            case ']':
            case '{':
            case '}':
            case '|':
            case '。':
            case '、':
            case '！':
            case '？':
            case '（':
            case '）':
            case '，':
            case '：':
            case '［':
            case '］':
            case '｜':
            case '【':
            case '】':
            case '・':
            case '「':
            case '」':
            case '『':
            case '』':
                return true;
            default:
                return false;
        }
    }

    private static int adjustForSurrogate(final String s, final int index) {
        if ((s == null) || (s.length() == 0)) return 0;
        final int i = Math.max(0, Math.min(index, s.length()));
        if ((i <= 0) || (i >= s.length())) return i;
        final char c = s.charAt(i);
        final char p = s.charAt(i - 1);
        // An index between a high and a low surrogate moves back one, so a split never separates
        // the pair. Example: in "a😀", index 2 becomes 1.
        if (Character.isLowSurrogate(c) && Character.isHighSurrogate(p)) return i - 1;
        return i;
    }

    private static float maxNonNegative(final float a, final float b) {
        return Math.max(Math.max(0f, a), Math.max(0f, b));
    }

    private static float centerOffset(final float baseWidth, final float rubyWidth) {
        final float bw = Math.max(0f, baseWidth);
        final float target = Math.max(bw, rubyWidth);
        // Example: a 20 px base under a 30 px reading gives 5; a base at least as wide as its
        // reading gives 0.
        return (target - bw) / 2f;
    }

    private static float measureRange(final android.graphics.Paint paint, final CharSequence text, final int start, final int end) {
        if ((paint == null) || (text == null)) return 0f;
        // Both ends are clamped into the text with end at least start; null or empty input
        // measures 0.
        final int safeStart = clampIndex(start, 0, text.length());
        final int safeEnd = clampIndex(end, safeStart, text.length());
        if (safeStart >= safeEnd) return 0f;
        return paint.measureText(text, safeStart, safeEnd);
    }

    private static int clampIndex(final int value, final int min, final int max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    private static boolean regionMatchesIgnoreCase(final String text, final int index, final String needle) {
        if ((text == null) || (needle == null)) return false;
        if ((index < 0) || (index + needle.length()) > text.length()) return false;
        return text.regionMatches(true, index, needle, 0, needle.length());
    }

    private static void clampAscent(final Paint.FontMetricsInt fm, final int requiredAscent) {
        if ((fm == null) || (requiredAscent <= 0)) return;
        // Ascent and top grow more negative upward, so a larger value means less room above and
        // only such values are lowered. A zero or negative requirement leaves fm unchanged.
        final int cappedAscent = -requiredAscent;
        if (fm.ascent > cappedAscent) {
            fm.ascent = cappedAscent;
        }
        if (fm.top > cappedAscent) {
            fm.top = cappedAscent;
        }
    }

    /**
     * Parse raw markup ({..}, [..], ruby, parentheses) and produce:
     * - display CharSequence that contains ONLY base text (spans applied)
     * - plainText used for layout (includes ruby base labels, but not ruby labels)
     * - annotations list containing ruby label + range in plainText indices
     * - offset map from source indices to plainText indices
     */
    private static ParseResult parseMarkup(final CharSequence input, final TextView.BufferType type, final boolean parseParentheses) {
        final CharSequence safeInput = (input != null) ? input : "";
        final String src = safeInput.toString();
        final int srcLen = src.length();

        final StringBuilder plain = new StringBuilder(srcLen);
        final List<RubyAnnotation> ann = new ArrayList<>();
        // offsets[k] is the plain-text index that source index k maps to. One extra slot lets a
        // source end index of srcLen map too. Markup characters that produce no plain text all map
        // to the plain position where their token ends. Example: "{漢;かん}x" gives plain "漢x",
        // offsets {0,0,1,1,1,1,1,2} and one annotation over [0,1) reading "かん".
        final int[] offsets = new int[srcLen + 1];
        offsets[0] = 0;

        int i = 0;
        while (i < srcLen) {
            // The branches below only fill later slots, so this entry records where source index i
            // lands before anything for it is appended.
            offsets[i] = plain.length();

            final char c = src.charAt(i);

            // {base;ruby}
            if (c == '{') {
                final int close = src.indexOf('}', i + 1);
                if (close > i + 1) {
                    // The first ';' after the brace is used. If it lies after the '}', or directly
                    // after '{' (empty base), the brace falls through and is kept as a normal
                    // character.
                    final int semi = src.indexOf(';', i + 1);
                    if (semi > i + 1 && semi < close) {
                        final int s = plain.length();

                        // Map base chars
                        offsets[i + 1] = s;
                        for (int j = i + 1; j < semi; ++j) {
                            plain.append(src.charAt(j));
                            offsets[j + 1] = plain.length();
                        }

                        final int e = plain.length();

                        // Map separator
                        offsets[semi + 1] = e;

                        // Map ruby raw chars
                        for (int j = semi + 1; j <= close; ++j) {
                            offsets[j + 1] = e;
                        }

                        // An empty reading, as in "{abc;}", still strips the markup and keeps the
                        // base, just without an annotation.
                        if (s < e) {
                            final String rubyRaw = src.substring(semi + 1, close);
                            if (rubyRaw.length() > 0) {
                                ann.add(new RubyAnnotation(s, e, rubyRaw));
                            }
                        }

                        i = close + 1;
                        continue;
                    }
                }
            }

            // [base|ruby] or fullwidth ［base｜ruby］
            if (c == '[' || c == '［') {
                final char closeChar = (c == '[') ? ']' : '］';
                final char sepChar = (c == '[') ? '|' : '｜';
                final int innerStart = i + 1;

                final int close = indexOfAny(src, innerStart, closeChar);
                if (close > innerStart) {
                    // Either separator is accepted in either bracket style, so "[漢字｜かんじ]" parses
                    // too.
                    final int sep = indexOfAny(src, innerStart, sepChar, '|', '｜');
                    if (sep > innerStart && sep < close) {
                        final String baseRaw = src.substring(innerStart, sep);
                        final String rubyRaw = src.substring(sep + 1, close);

                        // containsKanji also accepts kana, while bracketed text without kana or
                        // CJK ideographs, such as "[a|b]", stays literal.
                        if (baseRaw.length() > 0 && rubyRaw.length() > 0 && containsKanji(baseRaw)) {
                            final int s = plain.length();

                            offsets[innerStart] = s;
                            for (int j = innerStart; j < sep; ++j) {
                                plain.append(src.charAt(j));
                                offsets[j + 1] = plain.length();
                            }

                            final int e = plain.length();

                            // Map separator + close bracket to end
                            for (int j = sep; j <= close; ++j) {
                                offsets[j + 1] = e;
                            }

                            if (s < e) {
                                ann.add(new RubyAnnotation(s, e, rubyRaw));
                            }

                            i = close + 1;
                            continue;
                        }
                    }
                }
            }

            // base(ruby) or fullwidth base（ruby）
            if (parseParentheses && (c == '(' || c == '（')) {
                final char closeChar = (c == '(') ? ')' : '）';
                final int close = indexOfAny(src, i + 1, closeChar);

                if (close > i + 1) {
                    final String rubyRaw = src.substring(i + 1, close);

                    if (rubyRaw.length() > 0) {
                        // The base is the last run in plain bounded by whitespace or punctuation,
                        // so spaces before '(' stay outside the annotation. Example: "今日 (きょう)"
                        // annotates plain [0,2) and keeps the space.
                        final Range baseRange = lastTokenRange(plain);
                        if (baseRange != null) {
                            final int b0 = baseRange.start;
                            final int b1 = baseRange.end;

                            if (b0 < b1) {
                                final String baseRaw = plain.substring(b0, b1);
                                if (containsKanji(baseRaw)) {
                                    final int s = b0;
                                    final int e = b1;

                                    // Map '(' + content + ')' to end of annotation span
                                    final int end = plain.length();
                                    // Only the parentheses and the reading are dropped. The base
                                    // chars were already appended and mapped when they were read
                                    // as normal characters.
                                    for (int j = i; j <= close; ++j) {
                                        offsets[j + 1] = end;
                                    }

                                    if (s < e) {
                                        ann.add(new RubyAnnotation(s, e, rubyRaw));
                                    }

                                    i = close + 1;
                                    continue;
                                }
                            }
                        }
                    }
                }
            }

            // <ruby>
            if (c == '<' && regionMatchesIgnoreCase(src, i, "<ruby")) {
                final RubyMatch match = parseRuby(src, i);
                if (match != null) {
                    final int s = plain.length();
                    plain.append(match.baseText);
                    final int e = plain.length();

                    // match.offsets is 1-based and relative to i, so offsets[i + j] gets the base
                    // length after the first j tag characters, shifted by where this base starts
                    // in plain.
                    for (int j = 1; j <= (match.end - i); ++j) {
                        offsets[i + j] = s + match.offsets[j];
                    }

                    if (s < e) {
                        ann.add(new RubyAnnotation(s, e, match.rubyText));
                    }

                    i = match.end;
                    continue;
                }
            }

            // Normal character
            plain.append(c);
            offsets[i + 1] = plain.length();
            i++;
        }

        // The last slot equals the plain length, so a range ending at the end of the source maps
        // to the end of the plain text.
        offsets[srcLen] = plain.length();

        final String plainString = plain.toString();
        final CharSequence display = applySpans(safeInput, plainString, offsets);

        return new ParseResult(display, plainString, src, ann, offsets);
    }

    /**
     * Map a range of the markup string to the matching range of the parsed plain text.
     *
     * @param source Markup string
     * @param start  Start index in the markup string
     * @param end    End index in the markup string
     * @return start and end index in the plain text
     */
    public static int[] mapSourceRangeToPlainText(final String source, final int start, final int end) {
        // Parentheses are never read as ruby here, whatever the view's setting.
        final ParseResult parsed = parseMarkup(source, TextView.BufferType.NORMAL, false);
        final int srcLen = parsed.sourceText.length();
        final int plainLen = parsed.plainText.length();
        final int s = clampIndex(start, 0, srcLen);
        final int e = clampIndex(end, 0, srcLen);
        int plainStart = clampIndex(parsed.offsets[s], 0, plainLen);
        int plainEnd = clampIndex(parsed.offsets[e], 0, plainLen);
        // Swapped so the result is ordered. Example: for "{漢;かん}x", 0..7 gives {0,2}, and any
        // range inside the reading gives {1,1}.
        if (plainStart > plainEnd) {
            final int tmp = plainStart;
            plainStart = plainEnd;
            plainEnd = tmp;
        }
        return new int[]{plainStart, plainEnd};
    }

    /**
     * Parse a {@code <ruby>} tag starting at {@code startPosition} (inclusive).
     * <p>
     * Text inside {@code <rt>} becomes the ruby text. Text inside {@code <rb>}, or outside any
     * {@code <rt>}/{@code <rp>} before the first {@code <rt>}, becomes the base text.
     * Text inside {@code <rp>} is dropped. At least one opened and one closed {@code <rt>} is required.
     *
     * @param source        Source string to search
     * @param startPosition Start position inclusive in source string
     * @return parsed match, or null if not present
     */
    private static RubyMatch parseRuby(final String source, final int startPosition) {
        if (source == null) return null;

        if (!regionMatchesIgnoreCase(source, startPosition, "<ruby")) return null;

        final int open = source.indexOf('>', startPosition);
        if (open < 0) return null;

        final int close = indexOfIgnoreCase(source, "</ruby>", open + 1);
        if (close < 0) return null;

        final int end = close + "</ruby>".length();
        final int rawLen = end - startPosition;
        if (rawLen <= 0) return null;

        // offsets[k] is the base-text length after the first k characters of the tag, and
        // offsets[0] stays 0. Tag characters and dropped text repeat the previous value.
        final int[] offsets = new int[rawLen + 1]; // Offsets array
        final StringBuilder baseText = new StringBuilder();
        final StringBuilder rubyText = new StringBuilder();

        boolean hasRt = false;     // an <rt> was opened
        boolean rtClosed = false;  // an </rt> was seen
        // Current section: 0 = none, 1 = <rb>, 2 = <rt>, 3 = <rp>
        int section = 0;

        int i = startPosition;
        while (i < end) {
            // Ignore opening and closing ruby tags
            if ((i <= open) || (i >= close)) {
                offsets[i - startPosition + 1] = baseText.length();
                i++;
                continue;
            }

            final char c = source.charAt(i);
            if (c == '<') {
                final int tagEnd = source.indexOf('>', i + 1);
                // A '<' whose '>' does not come before the end of "</ruby>" rejects the whole tag,
                // so the caller keeps it as literal text.
                if ((tagEnd < 0) || (tagEnd >= end)) return null;

                final ClosingTag tag = parseClosingTag(source, i, tagEnd);
                if (tag != null) {
                    final String name = tag.name;

                    // Unknown tags leave the section unchanged, but their characters are still
                    // dropped below.
                    if (!tag.closing) {
                        if ("rt".equals(name)) {
                            hasRt = true;
                            section = 2;
                        } else if ("rb".equals(name)) {
                            section = 1;
                        } else if ("rp".equals(name)) {
                            section = 3;
                        }
                    } else if ("rt".equals(name)) {
                        if (section == 2) {
                            section = 0;
                        }
                        rtClosed = true;
                    } else if ("rb".equals(name) ? (section == 1) : ("rp".equals(name) && (section == 3))) {
                        section = 0;
                    }
                }

                // All tag chars map to current base position (zero-length insertion)
                for (int j = i; j <= tagEnd; ++j) {
                    offsets[j - startPosition + 1] = baseText.length();
                }
                i = tagEnd + 1;
                continue;
            }

            // Regular character
            final boolean isRuby = (section == 2);
            // Bare text counts as base only before the first <rt>. After that, only <rb> content
            // is base, and <rp> text is never kept. Example:
            // "<ruby>漢<rp>(</rp><rt>かん</rt><rp>)</rp></ruby>" yields base "漢" and reading "かん".
            // The contents of several <rt> sections are concatenated into one reading.
            final boolean isBase = !isRuby && ((section == 1) || ((section == 0) && !hasRt));

            if (isBase) baseText.append(c);
            if (isRuby) rubyText.append(c);

            offsets[i - startPosition + 1] = baseText.length();
            i++;
        }

        // Null unless an <rt> was opened and a "</rt>" seen, and both base and reading are
        // non-empty. The caller then treats the markup as plain text.
        if (!hasRt || !rtClosed) return null;
        if (baseText.length() == 0 || rubyText.length() == 0) return null;

        return new RubyMatch(end, rubyText.toString(), baseText.toString(), offsets);
    }

    /**
     * Parse a {@code <ruby>} tag into base text, ruby text and the number of consumed chars.
     *
     * @param source        Source string to search
     * @param startPosition Start position inclusive in source string
     * @return parsed tag, or null if not present
     */
    private static RubyTag parseRubyTag(final String source, final int startPosition) {
        final RubyMatch match = parseRuby(source, startPosition);
        if (match == null) return null;
        return new RubyTag(match.baseText, match.rubyText, match.end - startPosition);
    }

    /**
     * Parse the name of an HTML-like tag and whether it is a closing tag.
     *
     * @param source      Source string to search
     * @param tagPosition Position of the '&lt;'
     * @param tagEnd      Position of the '&gt;', must be greater than tagPosition
     * @return extracted tag object, or null if the tag has no name
     */
    private static ClosingTag parseClosingTag(final String source, final int tagPosition, final int tagEnd) {
        if ((source == null) || (tagPosition < 0) || (tagEnd <= tagPosition)) return null;

        // Whitespace is allowed around the '/', so "< / rt >" reads as a closing "rt".
        int i = tagPosition + 1; // Skip '<'

        // Skip whitespace
        while ((i < tagEnd) && Character.isWhitespace(source.charAt(i))) ++i;

        // Optional '/'
        final boolean closing = (i < tagEnd) && (source.charAt(i) == '/');
        if (closing) ++i;

        // Skip whitespace
        while ((i < tagEnd) && Character.isWhitespace(source.charAt(i))) ++i;

        // Read tag name
        final int nameStart = i;
        // The name stops at the first char that is not a letter, digit, '_' or '-', so "<rt
        // class=a>" reads as "rt".
        while (i < tagEnd) {
            final char c = source.charAt(i);
            if (Character.isLetterOrDigit(c) || (c == '_') || (c == '-')) {
                ++i;
            } else {
                break;
            }
        }

        // "<>" and "</>" have no name and give null.
        if (i <= nameStart) return null;

        final String name = source.substring(nameStart, i).toLowerCase();

        return new ClosingTag(name, closing);
    }

    /**
     * Apply spans from {@code input} onto {@code text} (the processed plain text), remapping offsets using {@code offsets}.
     *
     * <p>Only spans on a Spanned {@code input} are copied; {@code NoCopySpan} instances are skipped.
     */
    private static CharSequence applySpans(final CharSequence input, final String text, final int[] offsets) {

        if (!(input instanceof Spanned)) return text;

        final Spanned sp = (Spanned) input;
        final int srcLen = sp.length();
        final int newLen = text.length();

        final SpannableStringBuilder out = new SpannableStringBuilder(text);
        final Object[] spans = sp.getSpans(0, srcLen, Object.class);

        for (final Object span : spans) {
            if (span == null) continue;
            // NoCopySpan marks spans that ask not to be copied into new text.
            if (span instanceof NoCopySpan) continue;

            final int s = sp.getSpanStart(span);
            final int e = sp.getSpanEnd(span);
            if ((s < 0) || (e < 0)) continue; // Unattached span

            final int flags = sp.getSpanFlags(span);

            int start = clampIndex(s, 0, srcLen);
            int end = clampIndex(e, 0, srcLen);

            // Map through offset mapping
            start = clampIndex(offsets[start], 0, newLen);
            end = clampIndex(offsets[end], 0, newLen);
            if (start > end) {
                final int tmp = start;
                start = end;
                end = tmp;
            }

            if (start == end) continue;

            try {
                out.setSpan(span, start, end, flags);
            } catch (Throwable ignored) {
                // Being defensive here. Some spans can throw if ranges are invalid.
            }
        }

        return out;
    }

    /**
     * Calculate the width between two indices in a string
     *
     * @param paint  Paint to measure text segment with
     * @param text   Text to measure
     * @param offset Start position, inclusive
     * @param length End position, exclusive
     * @return combined width of the characters
     */
    private float measureSpanText(final Paint paint, final CharSequence text, final int offset, final int length) {
        return measureRange(paint, text, offset, length);
    }

    /**
     * Text paint for the base text.
     *
     * @return the text paint
     */
    private TextPaint getBasePaint() {
        return basePaint;
    }

    /**
     * Bold text paint for the highlighted base text.
     *
     * @return the text paint
     */
    private TextPaint getBoldPaint() {
        return boldPaint;
    }

    /**
     * Text paint for furigana.
     *
     * @return the text paint
     */
    private TextPaint getRubyPaint() {
        return rubyPaint;
    }

    /**
     * Widest line measured by the legacy layout.
     *
     * @return the maximum line width
     */
    private float getMaxLineWidth() {
        return maxLineWidth;
    }

    /**
     * Return the color of furigana, or null to use the current text color.
     *
     * @return the current furigana color
     */
    private Integer getFuriganaColor() {
        return furiganaColor;
    }

    /**
     * @return the vertical offset of furigana.
     */
    private float getBaselineOffset() {
        return baselineOffsetPx;
    }

    private int getRequiredAscentWithRubyPx() {
        // Rounded up so integer font metrics never cut the band short.
        return (int) Math.ceil(Math.max(-basePaint.ascent(), -boldPaint.ascent()) + getRubyExtraTopPx());
    }

    private float getRubyExtraTopPx() {
        // This is the height of the furigana band: the ruby line height plus any upward (negative)
        // baseline offset. A downward offset never shrinks it. Example: ruby line height 20 gives
        // 26 with offset -6 and 20 with +6.
        return Math.max(0f, rubyLineHeight + Math.max(0f, -baselineOffsetPx));
    }

    private void updatePaints() {
        // The paints are new copies of the TextView paint. RubyText and TextRun measure when they
        // are constructed, so anything built before this call keeps the old widths.
        basePaint = new TextPaint(getPaint());
        boldPaint = new TextPaint(getPaint());
        boldPaint.setFakeBoldText(true);

        rubyPaint = new TextPaint(getPaint());

        // Apply configurable ruby options (runtime-safe)
        final float textSize = getPaint().getTextSize();
        // Example: 32 px text with ratio 0.5 gives 16 px furigana.
        rubyPaint.setTextSize(textSize * sizeRatio);

        if (furiganaTypeface != null) {
            rubyPaint.setTypeface(furiganaTypeface);
        }

        if (letterSpacing != null) {
            rubyPaint.setLetterSpacing(letterSpacing);
        }

        // Cache current TextView paint state for runtime change detection
        final Paint base = getPaint();
        // These values are compared in onTextMetricsChanged to detect size, typeface, scale or
        // spacing changes made through TextView.
        cachedTextSize = base.getTextSize();
        cachedTypeface = base.getTypeface();
        cachedScaleX = base.getTextScaleX();
        cachedLetterSpacing = base.getLetterSpacing();

        baseLineHeight = basePaint.descent() - basePaint.ascent();
        rubyLineHeight = rubyPaint.descent() - rubyPaint.ascent();

        // Base text height (regular or bold, whichever is taller) plus the space above it for furigana
        final float tightAdvance =
                Math.max(-basePaint.ascent(), -boldPaint.ascent()) + Math.max(basePaint.descent(), boldPaint.descent());
        final float rubyExtraTop = getRubyExtraTopPx();

        // Legacy line pitch is the taller of regular and bold glyph height plus the furigana band,
        // then TextView's spacing multiplier and extra. Example: ascent 30, descent 8, band 15,
        // multiplier 1 and extra 0 give 53 px.
        lineAdvancePx = (tightAdvance + rubyExtraTop) * getLineSpacingMultiplier() + getLineSpacingExtra();
        // A negative extra spacing can push the advance to zero or below. It then falls back to
        // the two line heights, and finally to 1 px.
        if (lineAdvancePx <= 0) {
            lineAdvancePx = baseLineHeight + rubyLineHeight;
        }
        if (lineAdvancePx <= 0) {
            lineAdvancePx = 1;
        }
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // onDraw carries both the legacy drawing and the overlay, so drawing must stay enabled.
        setWillNotDraw(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Keeps line heights at the primary font metrics plus what FuriganaLineHeightSpan
            // adds, instead of letting them grow for glyphs from fallback fonts.
            setFallbackLineSpacing(false);
        }

        // Attributes are read before updatePaints, which uses the size ratio, typeface and letter
        // spacing.
        readAttributes(context, attrs, defStyleAttr);

        // The overridden setText can run from TextView's constructor, before this class's field
        // initializers. rawText and sourceText have no initializer and keep what it stored;
        // otherwise the text TextView already holds is used.
        if ((rawText == null) || (rawText.length() == 0)) {
            final CharSequence inital = super.getText();
            if ((inital != null) && (inital.length() > 0)) {
                // Seed from existing TextView text (common via XML android:text)
                sourceText = inital;
                rawText = inital.toString();
            }
        }

        updatePaints();

        if (renderEngine == RenderEngine.LEGACY_CUSTOM_DRAW) {
            // Display plain markup-stripped text; custom draw render
            displayText = displayPlainText = stripMarkup(rawText);
            annotations = Collections.emptyList();
            buildSegments();
        } else {
            // Overlay render
            final ParseResult parsed = parseForDisplay(sourceText, getBufferType());
            displayText = parsed.displayText;
            displayPlainText = parsed.plainText;
            annotations = parsed.annotations;

            // The overlay engine hands the parsed base text, with its spans, to TextView, which
            // lays it out and draws it.
            setTextInternal(displayText, bufferTypeFor(displayText));
        }

        initialized = true;
        invalidate();
        requestLayout();
    }

    private String normalize(final String text) {
        return normalizeMarkup(text, parseParentheses);
    }

    /**
     * Convert the markup to {@code {base;ruby}} tokens and replace each token by its base text.
     *
     * @param text Raw markup
     * @return text without furigana
     */
    private String stripMarkup(final String text) {
        final String normalized = normalize(text);
        if (normalized.length() == 0) return normalized;

        final StringBuilder out = new StringBuilder(normalized.length());
        int i = 0;
        while (i < normalized.length()) {
            final char c = normalized.charAt(i);
            if (c != '{') {
                out.append(c);
                i++;
                continue;
            }

            final int close = normalized.indexOf('}', i + 1);
            if (close < 0) {
                out.append(normalized, i, normalized.length());
                break;
            }

            final String inner = normalized.substring(i + 1, close);
            final int semi = inner.indexOf(';');
            // Only tokens with a non-empty base before ';' are replaced. "{abc}" and "{;x}" stay
            // literal, and an unclosed '{' copies the rest. Example: "{漢;かん}x" gives "漢x".
            if (semi > 0) {
                out.append(inner, 0, semi);
            } else {
                out.append(normalized, i, close + 1);
            }
            i = close + 1;
        }
        return out.toString();
    }

    /**
     * Determine buffer type for output CharSequence
     *
     * @return buffer type
     */
    private TextView.BufferType getBufferType() {
        return bufferType != null ? bufferType : TextView.BufferType.NORMAL;
    }

    private TextView.BufferType bufferTypeFor(final CharSequence cs) {
        return (cs instanceof Spanned) ? TextView.BufferType.SPANNABLE : TextView.BufferType.NORMAL;
    }

    private ParseResult parseForDisplay(final CharSequence in, final TextView.BufferType bufferType) {
        final ParseResult parsed = parseMarkup(in, bufferType, parseParentheses);

        // Apply ruby width and line height spans, scoped to plainText length
        final int plainLen = parsed.plainText.length();
        if (plainLen <= 0) return parsed;

        // Starting from displayText keeps the caller's remapped spans.
        final SpannableStringBuilder out = (parsed.displayText instanceof Spanned)
                ? new SpannableStringBuilder(parsed.displayText)
                : new SpannableStringBuilder(parsed.plainText);

        for (final RubyAnnotation a : parsed.annotations) {
            final int s = clampIndex(a.start, 0, plainLen);
            final int e = clampIndex(a.end, 0, plainLen);
            // Without a FuriganaSpan the base keeps its own width and can wrap inside the token.
            // The reading is then split across the lines by weight when drawn.
            if (s < e && preventTokenBreaks) {
                out.setSpan(new FuriganaSpan(a.text), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // One span over all the text raises every line, including lines without furigana, so line
        // pitch stays even. With reserveSpaceWhenEmpty off and no annotations, lines keep
        // TextView's own height.
        if (reserveSpaceWhenEmpty || !parsed.annotations.isEmpty()) {
            out.setSpan(new FuriganaLineHeightSpan(), 0, plainLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return new ParseResult(out, parsed.plainText, parsed.sourceText, parsed.annotations, parsed.offsets);
    }

    private void setTextInternal(final CharSequence cs, final TextView.BufferType bufferType) {
        // While the flag is set, the overridden setText passes the call straight to TextView
        // instead of treating the display text as new markup. The finally block clears it even if
        // TextView throws.
        settingText = true;
        try {
            super.setText(cs != null ? cs : "", bufferType != null ? bufferType : TextView.BufferType.NORMAL);
        } finally {
            settingText = false;
        }
    }

    private void updateOverlayText(final CharSequence userText, final TextView.BufferType bufferType, final boolean requestLayout) {
        if (userText != null) {
            sourceText = userText;
            rawText = userText.toString();
        } else {
            sourceText = "";
            rawText = "";
        }

        if (bufferType != null) {
            this.bufferType = bufferType;
        } else if (this.bufferType == null) {
            this.bufferType = TextView.BufferType.NORMAL;
        }

        final ParseResult parsed = parseForDisplay(sourceText, this.bufferType);
        displayText = parsed.displayText;
        displayPlainText = parsed.plainText;
        annotations = parsed.annotations;

        setTextInternal(displayText, bufferTypeFor(displayText));

        // During construction init updates the paints, so only the text is stored here.
        if (!initialized) {
            return;
        }

        updatePaints();
        invalidate();
        if (requestLayout) {
            requestLayout();
        }
    }

    private void updateLegacyText(final String text, final int offset, final int length, final boolean requestLayout) {
        updateText(text, offset, length, requestLayout, true);
    }

    private void updateText(final String text, final int offset, final int length, final boolean requestLayout, final boolean read) {
        final String safeText = (text != null) ? text : "";

        rawText = safeText;
        sourceText = rawText;

        selectionStart = offset;
        selectionEnd = length;

        annotations = Collections.emptyList();

        displayPlainText = stripMarkup(rawText);
        displayText = displayPlainText;

        // read is false when the caller already gave TextView the stripped text.
        if (read) setTextInternal(displayPlainText, getBufferType());

        // Paints come first because the segments built next measure their runs with them.
        updatePaints();
        buildSegments();

        invalidate();
        if (requestLayout) {
            requestLayout();
        }
    }

    /**
     * Read options from XML attributes
     *
     * @param attrs Attribute set to read from
     */
    private void readAttributes(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        if (attrs == null) return;
        TypedArray custom = null;
        try {
            custom = context.obtainStyledAttributes(attrs, R.styleable.FuriganaView, defStyleAttr, 0);
            sizeRatio = custom.getFloat(7, 0.5f); // size ratio
            // !(x > 0) also rejects NaN.
            if (!(sizeRatio > 0)) sizeRatio = 0.5f;

            if (custom.hasValue(1)) { // color
                furiganaColor = custom.getColor(1, getCurrentTextColor());
            } else {
                furiganaColor = null;
            }

            baselineOffsetPx = custom.getDimension(0, 0f); // baseline offset
            if (custom.hasValue(3)) { // letter spacing
                letterSpacing = custom.getFloat(3, 0f);
            } else {
                letterSpacing = null;
            }

            reserveSpaceWhenEmpty = custom.getBoolean(6, true);
            preventTokenBreaks = custom.getBoolean(5, true);
            parseParentheses = custom.getBoolean(4, false);

            if (custom.hasValue(2)) { // typeface
                final int resID = custom.getResourceId(2, 0);
                if (resID != 0) {
                    try {
                        furiganaTypeface = ResourcesCompat.getFont(context, resID);
                    } catch (final Throwable ignored) {
                        furiganaTypeface = null;
                    }
                }
            }
        } finally {
            if (custom != null) custom.recycle();
        }
    }

    /**
     * Create text segments from the string, appending the segments onto existing collection.
     *
     * @param text          Remaining raw input string to parse
     * @param positionStart Start of the bold range, relative to the remaining string
     * @param positionEnd   End of the bold range, relative to the remaining string
     */
    private void parseSegments(final String text, final int positionStart, final int positionEnd) {
        String input = text != null ? text : "";
        int offsetStart = positionStart;
        int offsetEnd = positionEnd;

        while (input.length() > 0) {
            final int startToken = input.indexOf('{');
            if (startToken < 0) {
                splitLines(input, offsetStart, offsetEnd);
                break;
            } else if (startToken > 0) {
                final String prefix = input.substring(0, startToken);
                splitLines(prefix, offsetStart, offsetEnd);
                input = input.substring(startToken);
                // Example: "{漢字;かんじ}です" with range 1..3 bolds "字" in the first segment. The range
                // then becomes -1..1 and bolds "で".
                offsetStart -= prefix.length();
                offsetEnd -= prefix.length();
            }

            final int endToken = input.indexOf('}');
            if (endToken < 1) {
                splitLines(input, offsetStart, offsetEnd);
                break;
            }

            // Keep empty '{}' tokens as plain text
            if (endToken == 1) {
                // "{}" is kept literally, as in the stripped text.
                splitLines(input.substring(0, 2), offsetStart, offsetEnd);
                input = input.substring(2);
                offsetStart -= 2;
                offsetEnd -= 2;
                continue;
            }

            final String inner = input.substring(1, endToken);
            final String[] split = inner.split(";", 2);
            final String base = (split.length > 0) ? split[0] : "";
            final String ruby = (split.length > 1) ? split[1] : "";

            if ((base.length() == 0) || (split.length < 2)) {
                // Empty base or no separator: keep the token as plain text
                splitLines(input.substring(0, endToken + 1), offsetStart, offsetEnd);
                input = input.substring(endToken + 1);
                offsetStart -= endToken + 1;
                offsetEnd -= endToken + 1;
            } else {
                segments.add(new Segment(ruby, base, offsetStart, offsetEnd));
                input = input.substring(endToken + 1);
                offsetStart -= base.length();
                offsetEnd -= base.length();
            }
        }
    }

    /**
     * Split a raw, unparsed text segment into lines, and append the lines to the working list of segments
     *
     * @param text     Current unparsed text segment
     * @param startPos Start of the bold range relative to the segment
     * @param endPos   End of the bold range relative to the segment
     */
    private void splitLines(final String text, final int startPos, final int endPos) {
        if ((text == null) || (text.length() == 0)) return;

        int offsetStart = startPos;
        int offsetEnd = endPos;
        int offset = 0;
        while (offset >= 0) {
            final int lineBreak = text.indexOf('\n', offset);
            if (lineBreak < 0) {
                final String suffix = text.substring(offset);
                if (suffix.length() > 0) {
                    segments.add(new Segment("", suffix, offsetStart, offsetEnd));
                }
                offset = -1;
            } else {
                final String substring = text.substring(offset, lineBreak);
                if (substring.length() > 0) {
                    segments.add(new Segment("", substring, offsetStart, offsetEnd));
                }
                offset = lineBreak + 1;

                // Add a newline segment and shift the range past this line and its line break
                final int startDelta = substring.length() + 1;
                segments.add(new Segment(true));
                offsetStart -= startDelta;
                offsetEnd -= startDelta;
            }
        }
    }

    /**
     * List of segments for this view.
     */
    private final List<Segment> segments = new ArrayList<>();

    /**
     * Convert all supported ruby formats to {@code {base;ruby}} tokens.
     *
     * @param in               Input string; may contain any ruby tag formats supported by FuriganaView
     * @param parseParentheses Whether text(reading) yields furigana
     * @return output in which every ruby is written as a {@code {base;ruby}} token
     */
    private static String normalizeMarkup(final String in, final boolean parseParentheses) {
        if ((in == null) || (in.length() == 0)) {
            return "";
        }
        final int length = in.length();
        final StringBuilder out = new StringBuilder(length + 16);

        int i = 0;
        while (i < length) {
            final char c = in.charAt(i);

            // Existing tokens are copied as they are
            if (c == '{') {
                // An existing token is copied up to its first '}', so its content is not converted
                // again.
                final int close = in.indexOf('}', i + 1);
                if (close >= 0) {
                    out.append(in, i, close + 1);
                    i = close + 1;
                    continue;
                }
            }

            // Convert <ruby> to token
            if (c == '<' && regionMatchesIgnoreCase(in, i, "<ruby")) {
                final RubyTag tag = parseRubyTag(in, i);
                if (tag != null && (tag.text.length() > 0) && (tag.rubyText.length() > 0) &&
                        (tag.consumedLength > 0)) {
                    out.append('{').append(tag.text).append(';').append(tag.rubyText).append('}');
                    i += tag.consumedLength;
                    continue;
                }
            }

            // Convert [text|ruby] to token
            if (c == '[' || c == '［') {
                final char closeChar = (c == '[') ? ']' : '］';
                final int innerStart = i + 1;
                final int close = indexOfAny(in, innerStart, closeChar);
                if (close > innerStart) {
                    final int sep = indexOfAny(in, innerStart, '|', '｜');
                    if (sep > innerStart && sep < close) {
                        final String baseText = in.substring(innerStart, sep);
                        final String rubyText = in.substring(sep + 1, close);
                        if (baseText.length() > 0 && rubyText.length() > 0 && containsKanji(baseText)) {
                            out.append('{').append(baseText).append(';').append(rubyText).append('}');
                            i = close + 1;
                            continue;
                        }
                    }
                }
            }

            // Convert text(reading) to token
            if (parseParentheses && (c == '(' || c == '（')) {
                final char closeChar = (c == '(') ? ')' : '）';
                final int innerStart = i + 1;
                final int close = indexOfAny(in, innerStart, closeChar);
                if (close > innerStart) {
                    final String rubyText = in.substring(innerStart, close);
                    if (rubyText.length() > 0) {
                        // '}' counts as punctuation, so the base never reaches back into a token
                        // already written. Example: "今日(きょう)" becomes "{今日;きょう}".
                        final String baseText = lastTokenString(out);
                        if (baseText != null && baseText.length() > 0 && containsKanji(baseText)) {
                            out.setLength(out.length() - baseText.length());
                            out.append('{').append(baseText).append(';').append(rubyText).append('}');
                            i = close + 1;
                            continue;
                        }
                    }
                }
            }

            out.append(c);
            i++;
        }
        return out.toString();
    }

    /**
     * Rebuild the segments from the raw text.
     */
    private void buildSegments() {
        segments.clear();
        final String input = normalize((rawText != null) ? rawText : "");
        // selectionStart and selectionEnd index the stripped text; parseSegments shifts them as
        // base text is consumed.
        parseSegments(input, selectionStart, selectionEnd);
        if (segments.isEmpty()) {
            // Make sure there's at least one, otherwise drawing will glitch.
            segments.add(new Segment("", "", 0, 0));
        }
    }

    /**
     * Add a line, update maximum line width.
     *
     * @param line   Line of text runs
     * @param layout Ruby layout of the line
     * @param width  Final line width, measured
     */
    private void addLine(final TextLine line, final LineLayout layout, final float width) {
        // lines and lineWidths grow together so the same index always refers to one line.
        layout.setWidth(width);
        lines.add(line);
        lineWidths.add(layout);
        maxLineWidth = Math.max(maxLineWidth, width);
    }

    /**
     * A collection of lines to render.
     */
    private final List<TextLine> lines = new ArrayList<>();

    /**
     * Line metadata; width and ruby positions.
     */
    private final List<LineLayout> lineWidths = new ArrayList<>();

    /**
     * Interpret all input and solve the minimum penalty equation to position all furigana.
     *
     * @param availableWidth Available width in pixels, or negative for no wrapping.
     */
    protected void layoutLines(final float availableWidth) {
        lines.clear();
        lineWidths.clear();
        maxLineWidth = 0;

        if (segments.isEmpty()) {
            // Ensure there is always at least one line.
            lines.add(new TextLine());
            lineWidths.add(new LineLayout());
            return;
        }

        // A negative width means no wrapping; only newline segments end lines.
        if (availableWidth < 0) {
            TextLine currentLine = new TextLine();
            LineLayout lineLayout = new LineLayout();
            float lineWidth = 0;
            for (final Segment segment : segments) {
                if (segment.isNewline()) {
                    addLine(currentLine, lineLayout, lineWidth);
                    currentLine = new TextLine();
                    lineLayout = new LineLayout();
                    lineWidth = 0;
                } else {
                    currentLine.addRuns(segment.getPieces());
                    // The ruby offset is taken before lineWidth grows, so it centres on this
                    // segment.
                    lineLayout.addRuby(segment.positionRuby(lineWidth));
                    for (final float pieceWidth : segment.getPieceWidths()) {
                        lineWidth += pieceWidth;
                    }
                }
            }
            addLine(currentLine, lineLayout, lineWidth);
        } else {
            TextLine currentLine = new TextLine();
            LineLayout lineLayout = new LineLayout();
            float lineWidth = 0;

            // Split occurs relative to segments,
            // and widths are measured relative to ranges of character widths
            for (int i = 0; i < segments.size(); ++i) {
                final Segment segment = segments.get(i);

                // Fill lines with pieces of the segments
                if (segment.isNewline()) {
                    addLine(currentLine, lineLayout, lineWidth);
                    currentLine = new TextLine();
                    lineLayout = new LineLayout();
                    lineWidth = 0;
                } else {
                    // Check if the string can be added to the current line as is
                    final List<Float> pieceWidths = segment.getPieceWidths();
                    if (pieceWidths.isEmpty()) continue;

                    float mergeWidth = lineWidth;
                    int numFits = 0;
                    while (numFits < pieceWidths.size()) {
                        final float newWidth = mergeWidth + pieceWidths.get(numFits);
                        // The first piece on an empty line is always taken, even if wider than the
                        // line, so an over-long piece still makes progress instead of being
                        // retried forever.
                        if ((newWidth > availableWidth) && ((lineWidth != 0) || (numFits != 0))) {
                            break;
                        }
                        mergeWidth = newWidth;
                        ++numFits;
                    }

                    // Segment can be added to the line in full
                    if (numFits >= pieceWidths.size()) {
                        currentLine.addRuns(segment.getPieces());
                        lineLayout.addRuby(segment.positionRuby(lineWidth));
                        lineWidth = mergeWidth;
                        continue;
                    }

                    // The segment does not fit in full.
                    if (!segment.hasRuby()) {
                        // Either part of the segment fits, or the line is empty and the first code
                        // point is forced onto it.
                        if ((numFits != 0) || (currentLine.runCount() == 0)) {
                            if (numFits == 0) {
                                numFits = 1;
                                mergeWidth = pieceWidths.get(0);
                            }

                            // Put the part that fits on this line; the rest is processed on the next line
                            final List<TextRun> currentRuns = new ArrayList<>();
                            final List<TextRun> overflowRuns = new ArrayList<>();
                            segment.splitAt(numFits, currentRuns, overflowRuns);
                            currentLine.addRuns(currentRuns);
                            addLine(currentLine, lineLayout, mergeWidth);
                            currentLine = new TextLine();
                            lineLayout = new LineLayout();

                            // The segment is split in two, and the loop processes the overflow
                            // next on the new line.
                            segments.set((i), new Segment(currentRuns));
                            segments.add(i + 1, new Segment(overflowRuns));
                            lineWidth = 0;
                        } else {
                            // Need to add a new line and then re-process the same element on a new line.
                            addLine(currentLine, lineLayout, lineWidth);
                            currentLine = new TextLine();
                            lineLayout = new LineLayout();
                            lineWidth = 0;
                            --i;
                        }
                    } else {
                        // Ruby can either fit in full, or not at all

                        if (currentLine.runCount() != 0) {
                            // Add and reprocess
                            addLine(currentLine, lineLayout, lineWidth);
                            currentLine = new TextLine();
                            lineLayout = new LineLayout();
                            lineWidth = 0;
                            --i;
                        } else {
                            // Add and go to the next element
                            currentLine.addRuns(segment.getPieces());
                            // A ruby that does not fit an empty line gets a line of its own, even
                            // if wider than availableWidth, and that line is closed at once.
                            lineLayout.addRuby(segment.positionRuby(0));

                            float width = 0;
                            for (final float pw : pieceWidths) {
                                width += pw;
                            }
                            addLine(currentLine, lineLayout, width);
                            currentLine = new TextLine();
                            lineLayout = new LineLayout();
                        }
                    }

                    // No content added to the current line yet
                    lineWidth = 0;
                }
            }

            // The last open line is added only if it has runs or no line exists yet.
            if (lines.isEmpty() || (currentLine.runCount() != 0)) {
                addLine(currentLine, lineLayout, lineWidth);
            }
        }

        // Rubies are positioned once every line has its final width, which layoutRubies uses as
        // the right limit.
        for (final LineLayout layout : lineWidths) {
            layout.layoutRubies();
        }

        // Defensive: keep lines/lineWidths aligned (should be naturally aligned)
        int common = Math.min(lines.size(), lineWidths.size());
        while (lines.size() > common) lines.remove(lines.size() - 1);
        while (lineWidths.size() > common) lineWidths.remove(lineWidths.size() - 1);

        if (lines.isEmpty()) {
            lines.add(new TextLine());
            lineWidths.add(new LineLayout());
            maxLineWidth = 0;
        }
    }

    private float getLegacyLineAdvancePx() {
        // Rounded up to whole pixels and at least 1. Example: 52.3 gives 53.
        return Math.max(1f, (float) Math.ceil(lineAdvancePx));
    }

    private void getTextOrigin(final int[] outXY) {
        if ((outXY == null) || (outXY.length < 2)) return;

        // Horizontal alignment is already part of Layout's line positions, so only the left
        // compound padding is added.
        int originX = getCompoundPaddingLeft();
        int originY = getExtendedPaddingTop();

        final android.text.Layout layout = getLayout();
        if (layout != null) {
            // Mirrors TextView's vertical gravity. Bottom gravity moves the text down by all spare
            // height, centre gravity by half of it, and any other gravity leaves it at the top.
            final int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int vSpace = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
            final int textHeight = layout.getHeight();
            int slop = 0;
            if (textHeight < vSpace) {
                if (gravity == Gravity.BOTTOM) {
                    slop = vSpace - textHeight;
                } else if (gravity == Gravity.CENTER_VERTICAL) {
                    slop = (vSpace - textHeight) / 2;
                }
            }
            originY += slop;
        }

        outXY[0] = originX;
        outXY[1] = originY;
    }

    private void drawOverlay(final Canvas canvas) {
        if (annotations == null || annotations.isEmpty()) return;

        final android.text.Layout layout = getLayout();
        if (layout == null) return;

        final int plainLen = (displayPlainText != null) ? displayPlainText.length() : 0;
        if (plainLen <= 0) return;

        final int lineCount = layout.getLineCount();
        final int maxLines = getMaxLines();
        // Lines beyond maxLines are laid out but not shown, so no ruby is queued for them.
        final int effectiveLines = (maxLines > 0) ? Math.min(lineCount, maxLines) : lineCount;
        if (effectiveLines <= 0) return;

        final float layoutWidth = layout.getWidth();
        if (layoutWidth <= 0f) return;

        // Per-line draw queue (respect TextView maxLines)
        final List<List<DrawEntry>> perLine = new ArrayList<>(effectiveLines);
        for (int i = 0; i < effectiveLines; ++i) perLine.add(new ArrayList<>());

        for (final RubyAnnotation a : annotations) {
            if (a == null) continue;
            if (a.text.length() == 0) continue;

            final int s = clampIndex(a.start, 0, plainLen);
            final int e = clampIndex(a.end, 0, plainLen);
            if (s >= e) continue;

            // Skip annotations outside the visible ranges
            if (!isVisibleRange(a, s, e)) continue;

            final int startLine = layout.getLineForOffset(s);
            // The end offset is exclusive. Asking for e itself would report the following line
            // when the annotation ends exactly at a line break.
            final int endLine = layout.getLineForOffset(e - 1);
            if (startLine >= effectiveLines) continue;

            // An annotation that runs past the last shown line is drawn only on the lines that are
            // shown.
            final int clampedEndLine = Math.min(endLine, effectiveLines - 1);

            // Collect per-line segments for the annotation range
            final List<LineSegment> segs = new ArrayList<>();
            for (int line = startLine; line <= clampedEndLine; ++line) {
                final int lineStart = layout.getLineStart(line);
                // Characters hidden by an ellipsis count as outside the line, so no ruby is drawn
                // over the ellipsis.
                final int lineEnd = visibleLineEnd(layout, line);

                final int segStart = Math.max(s, lineStart);
                final int segEnd = Math.min(e, lineEnd);
                if (segStart >= segEnd) continue;

                segs.add(new LineSegment(line, segStart, segEnd));
            }

            if (segs.isEmpty()) continue;

            // Split ruby across segments if the base token wraps
            final List<String> split = splitByWeights(a.text, segs);

            final int n = Math.min(segs.size(), split.size());
            for (int i = 0; i < n; ++i) {
                final String part = split.get(i);
                if (part == null || part.length() == 0) continue;

                final LineSegment ls = segs.get(i);

                final float left = lineStartX(layout, ls);
                final float right = lineEndX(layout, ls);

                // In right-to-left text the start x can lie right of the end x; min and max give
                // the true extent.
                final float minX = Math.min(left, right);
                final float maxX = Math.max(left, right);
                final float centerX = (minX + maxX) / 2f;

                // Each part is centred over its base run. The overlay engine does not run the
                // penalty layout, so no step here shifts neighbouring rubies apart.
                perLine.get(ls.lineIndex).add(new DrawEntry(part, centerX));
            }
        }

        final int[] origin = new int[2];
        getTextOrigin(origin);

        canvas.save();
        // Layout coordinates start at the text origin, so the canvas is moved there before
        // drawing.
        canvas.translate(origin[0], origin[1]);

        for (int line = 0; line < effectiveLines; ++line) {
            final List<DrawEntry> entries = perLine.get(line);
            if (entries.isEmpty()) continue;

            // Ascent is negative, so min picks the taller of the regular and bold ascent.
            final float baseAscent = Math.min(basePaint.ascent(), boldPaint.ascent());
            // This is the top of the base glyphs, not Layout's line top, which the line-height
            // span raised to make room for furigana.
            final float lineTop = layout.getLineBaseline(line) + baseAscent;
            // Puts the ruby's descent on the top of the base glyphs; baselineOffsetPx then moves
            // it, with negative values moving it up.
            final float drawY = lineTop - rubyPaint.descent() + baselineOffsetPx;

            for (final DrawEntry entry : entries) {
                // A fresh RubyText is measured with the current ruby paint on every draw, so size
                // and typeface changes show without reparsing.
                final RubyText rt = new RubyText(entry.text);
                // The x limits are in layout coordinates after the translate, so rubies stay
                // within the layout width.
                rt.drawText(canvas, entry.x, drawY, 0f, layoutWidth);
            }
        }

        canvas.restore();
    }

    /**
     * Split annotation text across line segments proportionally to (end-start) weights.
     * <p>
     * This conserves the full annotation string, but assigns chunks in order to each segment.
     */
    private static List<String> splitByWeights(final String annoText, final List<LineSegment> segs) {
        // Each line part gets a share of the reading's code points proportional to the number of
        // base chars on that line, with a weight of at least 1. Example: reading "かんじ" over one
        // base char on each of two lines gives "か" and "んじ".
        final int n = segs.size();
        final List<String> out = new ArrayList<>(n);

        if (n == 0) return out;

        final int len = annoText.length();
        final int cpTotal = annoText.codePointCount(0, len);
        if (cpTotal <= 0) {
            for (int i = 0; i < n; ++i) out.add("");
            return out;
        }

        final int[] weights = new int[n];
        int totalW = 0;
        for (int i = 0; i < n; ++i) {
            final LineSegment ls = segs.get(i);
            final int w = Math.max(1, ls.end - ls.start);
            weights[i] = w;
            totalW += w;
        }

        final int[] counts = distributeWidths(cpTotal, weights, totalW);

        int consumed = 0;
        for (int i = 0; i < n; ++i) {
            final int k = Math.max(0, counts[i]);
            final int next = Math.min(cpTotal, consumed + k);
            out.add(substringByCodePoints(annoText, consumed, next));
            consumed = next;
        }

        // If rounding left us short, append remainder to the last chunk.
        if (consumed < cpTotal && !out.isEmpty()) {
            final int last = out.size() - 1;
            out.set(last, out.get(last) + substringByCodePoints(annoText, consumed, cpTotal));
        }

        return out;
    }

    /**
     * Return substring by code point offsets (avoids splitting surrogate pairs).
     */
    private static String substringByCodePoints(final String s, final int cp0, final int cp1) {
        if ((s == null) || (s.length() == 0)) return "";

        // Indices are code points clamped to [0, count], and cp1 is never below cp0, so the result
        // is never a broken surrogate pair.
        final int cpLen = s.codePointCount(0, s.length());
        final int c0 = clampIndex(cp0, 0, cpLen);
        final int c1 = clampIndex(cp1, c0, cpLen);

        final int off0 = s.offsetByCodePoints(0, c0);
        final int off1 = s.offsetByCodePoints(0, c1);
        return s.substring(off0, off1);
    }

    /**
     * Returns whether an annotation should be drawn.
     * If no visible ranges have been set, all annotations are drawn.
     */
    private boolean isVisibleRange(final RubyAnnotation a, final int start, final int end) {
        if (visibleRanges == null) return true;
        if ((a == null) || (start >= end)) return false;

        for (final VisibleRange r : visibleRanges) {
            if ((r != null) && r.overlaps(start, end)) return true;
        }

        return false;
    }

    /**
     * Legacy renderer: draws the laid-out lines and their furigana directly.
     */
    private void drawLegacy(final Canvas canvas) {
        final int count = Math.min(lines.size(), lineWidths.size());
        if (count <= 0) return;

        final float minX = getPaddingLeft();
        final float maxWidth = getWidth() - getPaddingRight();
        final float availableW = Math.max(0f, maxWidth - minX);

        final float lineHeightPx = getLegacyLineAdvancePx();
        final float textHeight = count * lineHeightPx;
        final float boxHeight = Math.max(0f, getHeight() - getPaddingTop() - getPaddingBottom());
        final int grav = getGravity();
        // Resolves START and END to LEFT or RIGHT, so the checks below only compare absolute
        // values.
        final int absoluteGrav = Gravity.getAbsoluteGravity(grav, ViewCompat.getLayoutDirection(this));
        final int vgravity = grav & Gravity.VERTICAL_GRAVITY_MASK;

        float vspaceAdjust = 0f;
        if (boxHeight > textHeight) {
            if (vgravity == Gravity.CENTER_VERTICAL) {
                vspaceAdjust = (boxHeight - textHeight) / 2f;
            } else if (vgravity == Gravity.BOTTOM) {
                vspaceAdjust = boxHeight - textHeight;
            }
        }

        final float py = getPaddingTop() + vspaceAdjust;

        // baseY is the bottom of each line slot; TextLine lifts the baseline by the descent.
        float baseY = py + lineHeightPx;

        for (int index = 0; index < count; index++) {
            final TextLine segment = lines.get(index);
            final LineLayout lineLayout = lineWidths.get(index);

            final float renderMinX = minX;
            final float renderMaxX = maxWidth;

            final float segWidth = segment.getWidth();
            float left = renderMinX;

            final int horiz = absoluteGrav & Gravity.HORIZONTAL_GRAVITY_MASK;
            // A line wider than the available width is drawn from the left padding.
            if (availableW > segWidth) {
                if (horiz == Gravity.CENTER_HORIZONTAL) {
                    left = renderMinX + (availableW - segWidth) / 2f;
                } else if (horiz == Gravity.RIGHT) {
                    left = renderMinX + (availableW - segWidth);
                }
            }

            segment.drawLine(canvas, left, baseY);
            // The ruby band starts one base line height above the slot bottom.
            lineLayout.drawRubiesAt(canvas, left, baseY - baseLineHeight, renderMinX, renderMaxX);

            baseY += lineHeightPx;
        }
    }

    /**
     * @return the raw text including markup, never null
     */
    public String getRawText() {
        return (rawText != null) ? rawText : "";
    }

    /**
     * @return the current rendering engine
     */
    public RenderEngine getRenderEngine() {
        return renderEngine;
    }

    /**
     * Change size ratio of furigana
     */
    public void setFuriganaSizeRatio(final float ratio) {
        if (!(ratio > 0f)) return;
        sizeRatio = ratio;
        if (!initialized) return;
        if (renderEngine == RenderEngine.LEGACY_CUSTOM_DRAW) {
            // Legacy rubies hold widths measured with the old paint, so segments are rebuilt.
            updateText(rawText, selectionStart, selectionEnd, true, false);
            return;
        }
        updatePaints();
        requestLayout();
        invalidate();
    }

    /**
     * Change furigana color
     *
     * @param color New color, may be null to use default text color.
     */
    public void setFuriganaColor(final Integer color) {
        furiganaColor = color;
        if (!initialized) return;
        // Furigana color is applied at draw-time (drawText) and is omitted from measurement.
        invalidate();
    }

    /**
     * Toggle parsing of parentheses and reparse the current text
     * <p>
     * When enabled, {@code (reading)} following a kanji token is treated as furigana (ruby) for that token.
     *
     * @param parse Whether to parse parentheses.
     */
    public void setFuriganaParseParentheses(final boolean parse) {
        if (parseParentheses == parse) return;
        parseParentheses = parse;
        if (!initialized) return;

        if (renderEngine == RenderEngine.OVERLAY_TEXTVIEW) {
            updateOverlayText(sourceText, bufferType, true);
        } else {
            updateText(rawText, selectionStart, selectionEnd, true, true);
        }
    }

    /**
     * Toggle whether annotated base text may be broken across lines
     *
     * @param pdm True to keep annotated base text on one line, false to break anywhere.
     */
    public void setFuriganaPreventTokenBreaks(final boolean pdm) {
        if (preventTokenBreaks == pdm) return;
        preventTokenBreaks = pdm;
        if (!initialized) return;

        if (renderEngine == RenderEngine.OVERLAY_TEXTVIEW) {
            updateOverlayText(sourceText, bufferType, true);
        } else {
            // The legacy layout never reads this flag; ruby segments there are always kept whole.
            requestLayout();
            invalidate();
        }
    }

    /**
     * Runtime updates to whether furigana space is reserved when there are no annotations
     * <p>
     * When set to {@code true}, line heights always include space for furigana.
     * If set to {@code false}, text without furigana keeps its normal line height.
     *
     * @param reserve Whether to reserve furigana space without annotations
     */
    public void setFuriganaReserveSpaceWhenEmpty(final boolean reserve) {
        if (reserveSpaceWhenEmpty == reserve) return;
        reserveSpaceWhenEmpty = reserve;
        if (!initialized) return;

        if (renderEngine == RenderEngine.OVERLAY_TEXTVIEW) {
            updateOverlayText(sourceText, bufferType, true);
        } else {
            // The legacy line pitch always includes the furigana band, whatever this flag says.
            requestLayout();
            invalidate();
        }
    }

    /**
     * Runtime updates to furigana baseline, in pixels
     * <p>
     * Negative values shift furigana up; positive values move furigana down.
     *
     * @param offsetPx New tweak, in pixels
     */
    public void setFuriganaBaselineOffsetPx(final float offsetPx) {
        baselineOffsetPx = offsetPx;
        if (!initialized) return;

        // We reserve space based on baselineOffsetPx, so changing it may affect layout height.
        updatePaints();
        requestLayout();
        invalidate();
    }

    /**
     * Optional runtime updates to furigana style; may be null to use the default font
     *
     * @param tf New typeface to use
     */
    public void setFuriganaTypeface(final Typeface tf) {
        furiganaTypeface = tf;
        if (!initialized) return;

        updatePaints();
        requestLayout();
        invalidate();
    }

    /**
     * Optional runtime updates to furigana letter spacing
     *
     * @param spacing Letter spacing, may be null to use default letter spacing
     */
    public void setFuriganaLetterSpacing(final Float spacing) {
        letterSpacing = spacing;
        if (!initialized) return;

        updatePaints();
        requestLayout();
        invalidate();
    }

    /**
     * Set the raw text together with a highlighted range (drawn bold by the legacy engine)
     */
    public void setRubyTextRange(final String text, final int start, final int end) {
        if (renderEngine == RenderEngine.OVERLAY_TEXTVIEW) {
            // The overlay engine draws no bold range, but the range is kept for a later switch to
            // the legacy engine.
            selectionStart = start;
            selectionEnd = end;
            updateOverlayText((text != null) ? text : "", TextView.BufferType.NORMAL, /*requestLayout=*/true);
        } else {
            updateLegacyText(text, start, end, true);
        }
    }

    public void setRubyText(final String text) {
        setRubyTextRange(text, 0, 0);
    }

    // -------------------------------------------------------------
    // Override TextView methods
    // -------------------------------------------------------------

    @Override
    public void setText(final CharSequence text, final TextView.BufferType type) {
        if (settingText) {
            // Internal setTextInternal() call; do not treat as user input.
            super.setText(text, type);
            return;
        }

        if (text != null) {
            sourceText = text;
            rawText = text.toString();
        } else {
            sourceText = "";
            rawText = "";
        }

        bufferType = (type != null) ? type : TextView.BufferType.NORMAL;
        selectionStart = 0;
        selectionEnd = 0;

        if (renderEngine == RenderEngine.OVERLAY_TEXTVIEW) {
            updateOverlayText(sourceText, bufferType, /*requestLayout=*/true);
        } else {
            // TextView holds the stripped text so its own measurements see no markup; drawing
            // comes from the segments.
            displayText = displayPlainText = stripMarkup(rawText);
            annotations = Collections.emptyList();
            setTextInternal(displayPlainText, getBufferType());

            // Before construction ends, init builds paints and segments.
            if (!initialized) return;
            // read is false because TextView already received the stripped text above.
            updateText(rawText, 0, 0, /*requestLayout=*/true, /*read=*/false);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (renderEngine == RenderEngine.OVERLAY_TEXTVIEW) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Without a usable width, lay out the lines without wrapping
        final int linewrapWidth = Math.max(0, parentWidth - getPaddingLeft() - getPaddingRight());
        // Wrap only when a usable width is offered: EXACTLY, or AT_MOST with a positive size.
        if ((widthMode != MeasureSpec.EXACTLY) && ((widthMode != MeasureSpec.AT_MOST) || (parentWidth <= 0))) {
            layoutLines(-1);
        } else {
            layoutLines(linewrapWidth);
        }

        final int lineSize = Math.max(1, lines.size());

        // Example: 3 lines with a 53 px advance and 8 px padding top and bottom give 175.
        final int measuredHeight = (int) Math.ceil(getLegacyLineAdvancePx() * lineSize + getPaddingTop() + getPaddingBottom());
        final int measuredWidth = (int) Math.ceil(maxLineWidth + getPaddingLeft() + getPaddingRight());

        final int outHeight;
        final int outWidth;

        if (heightMode == MeasureSpec.EXACTLY) {
            outHeight = parentHeight;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // We want small if possible
            outHeight = Math.min(measuredHeight, parentHeight);
        } else {
            outHeight = measuredHeight;
        }

        if (widthMode == MeasureSpec.EXACTLY) {
            outWidth = parentWidth;
        } else if ((widthMode == MeasureSpec.AT_MOST) && (parentWidth > 0)) {
            // Wrapped text fills the offered width, while a single line shrinks to its content.
            outWidth = (lines.size() > 1) ? parentWidth : Math.min(measuredWidth, parentWidth);
        } else {
            outWidth = measuredWidth;
        }

        setMeasuredDimension(outWidth, outHeight);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (renderEngine == RenderEngine.OVERLAY_TEXTVIEW) {
            super.onDraw(canvas); // Draw base text via TextView
            drawOverlay(canvas);  // Draw small ruby labels on top
        } else {
            drawLegacy(canvas);   // Custom draw path
        }
    }

    private void onTextMetricsChanged() {
        // Detect runtime changes that affect layout/paints (most importantly font size).
        // If something changes, rebuild paints + segments + layout. Otherwise just redraw.
        final Paint p = getPaint();
        final float ts = p.getTextSize();
        final Typeface tf = p.getTypeface();
        final float sx = p.getTextScaleX();
        final float ls = p.getLetterSpacing();

        final boolean changed =
                (ts != cachedTextSize) || (tf != cachedTypeface) || (sx != cachedScaleX) ||
                        (Float.compare(ls, cachedLetterSpacing) != 0);

        if (changed) {
            if (renderEngine == RenderEngine.LEGACY_CUSTOM_DRAW) {
                // Legacy runs and rubies hold widths measured with the old paints, so segments are
                // rebuilt. read is false because the stripped text TextView holds is unchanged.
                updateText(rawText, selectionStart, selectionEnd, true, false);
            } else {
                updatePaints();
                requestLayout();
                invalidate();
            }
        } else {
            invalidate();
        }
    }

    @Override
    public void setTextColor(final int color) {
        super.setTextColor(color);
        // Colors are read at draw time, so a redraw is enough.
        invalidate();
    }

    @Override
    public void setTextSize(final float size) {
        super.setTextSize(size);
        if (!initialized) return;
        onTextMetricsChanged();
    }

    @Override
    public void setTextSize(final int unit, final float size) {
        super.setTextSize(unit, size);
        if (!initialized) return;
        onTextMetricsChanged();
    }

    @Override
    public void setTypeface(final Typeface tf) {
        super.setTypeface(tf);
        if (!initialized) return;
        onTextMetricsChanged();
    }

    @Override
    public void setTypeface(final Typeface tf, final int style) {
        super.setTypeface(tf, style);
        if (!initialized) return;
        onTextMetricsChanged();
    }

    @Override
    public void setTextScaleX(final float scaleX) {
        super.setTextScaleX(scaleX);
        if (!initialized) return;
        onTextMetricsChanged();
    }

    @Override
    public void setLetterSpacing(final float spacing) {
        super.setLetterSpacing(spacing);
        if (!initialized) return;
        onTextMetricsChanged();
    }

    // -------------------------------------------------------------
    // End methods
    // -------------------------------------------------------------

    /**
     * Update rendering engine. A null engine selects LEGACY_CUSTOM_DRAW.
     */
    public void setRenderEngine(final RenderEngine engine) {
        final RenderEngine newEngine = (engine != null) ? engine : RenderEngine.LEGACY_CUSTOM_DRAW;
        if (renderEngine == newEngine) return;
        renderEngine = newEngine;

        if (!initialized) return;

        if (renderEngine == RenderEngine.LEGACY_CUSTOM_DRAW) {
            // read is true because TextView still holds the overlay display text.
            updateText(rawText, selectionStart, selectionEnd, true, true);
        } else {
            updateOverlayText(sourceText, bufferType, true);
        }
    }

    /**
     * Optional ranges outside of which furigana is not drawn.
     * <p>
     * Ranges use the same indexing scheme as {@link RubyAnnotation} (indices in the parsed plain text).
     * <p>
     * Pass {@code null} to draw all annotations.
     */
    public void setVisibleFuriganaRanges(final List<VisibleRange> ranges) {
        if (ranges == null) {
            visibleRanges = null;
        } else {
            final ArrayList<VisibleRange> copy = new ArrayList<>();
            for (final VisibleRange r : ranges) {
                // null and empty ranges are dropped. A non-null list that ends up empty hides all
                // furigana.
                if ((r == null) || (r.start >= r.end)) continue;
                copy.add(r);
            }
            visibleRanges = copy;
        }

        invalidate();
    }

    /*
     * Overlay ruby span: widens the base text to the ruby width and draws the base text centred in it.
     */
    private final class FuriganaSpan extends ReplacementSpan {

        private final String rubyText;

        FuriganaSpan(final String text) {
            this.rubyText = (text != null) ? text : "";
        }

        private float measureRubyWidth() {
            if (rubyText.length() == 0) return 0f;
            return getRubyPaint().measureText(rubyText);
        }

        @Override
        public int getSize(final Paint paint, final CharSequence text, final int start, final int end,
                           final Paint.FontMetricsInt fm) {
            final float baseWidth = measureSpanText(paint, text, start, end);
            // Reserves the wider of base and reading, rounded up to whole pixels. Example: a 20.4
            // px base under a 30.2 px reading reserves 31. A ReplacementSpan is laid out as one
            // unit, so the base cannot break across lines.
            final float width = maxNonNegative(baseWidth, measureRubyWidth());
            return (int) Math.ceil(width);
        }

        @Override
        public void draw(final Canvas canvas, final CharSequence text, final int start, final int end,
                         final float x, final int top, final int y, final int bottom, final Paint paint) {
            final float baseWidth = measureSpanText(paint, text, start, end);
            final float rubyWidth = measureRubyWidth();
            final float maxWidth = maxNonNegative(baseWidth, rubyWidth);
            // Example: a 20 px base under a 30 px reading is drawn 5 px from the span start, while
            // a base wider than its reading starts at x.
            final float drawX = x + centerOffset(baseWidth, maxWidth);

            canvas.drawText(text, start, end, drawX, y, paint);
        }
    }

    private final class FuriganaLineHeightSpan implements LineHeightSpan {
        @Override
        public void chooseHeight(final CharSequence text, final int start, final int end, final int spanstartv,
                                 final int lineHeight, final Paint.FontMetricsInt fm) {
            // Raises each line's ascent to fit the base glyphs plus the furigana band, and leaves
            // lines that are already that tall unchanged. Example: base ascent 30 px, ruby line
            // height 15 px and offset 0 need 45, so an ascent of -30 becomes -45.
            clampAscent(fm, getRequiredAscentWithRubyPx());
        }
    }
}
