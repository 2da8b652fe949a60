/*
 * Draws a list of sentences as one continuous furigana paragraph, highlights the selected
 * sentence, and reports which sentence a tap lands on. setSentences joins the sentence texts,
 * records each sentence's offsets in the joined ruby source, and maps them to offsets in the
 * displayed plain text. Those ReadingRange entries in spans are the shared state: drawing, hit
 * testing, furigana visibility and highlight bounds all look sentences up in that list. A selected
 * id of null, zero or below means nothing is selected, and each of those paths then does nothing.
 */
package com.dorrevio.android.jasensei.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/*
 * In Reading mode, each sentence is part of one continuous text block.
 */
public class ReadingParagraphView extends FuriganaView {

    public interface SentenceClickListener {
        /**
         * Receives the id of the sentence that was tapped; it is called only for a tap that stayed
         * within the touch slop and hit a sentence.
         */
        void onSentenceClick(long sentenceId);
    }

    public static final class SentenceItem {
        public final long id;
        public final String text;

        public SentenceItem(long id, String text) {
            this.id = id;
            // A null text becomes the empty string, so that sentence takes zero characters in the
            // joined text.
            this.text = text == null ? "" : text;
        }
    }

    /*
     * Offsets of a sentence inside the concatenated ruby text.
     */
    public static final class SentenceSpan {
        public final long id;
        public final int start;
        public final int end;

        public SentenceSpan(long id, int start, int end) {
            this.id = id;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Kept in the same order as the items given to setSentences; lookups scan it in order and use
     * the first matching id.
     */
    public final ArrayList<ReadingRange> spans = new ArrayList<>();
    public final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The highlight is drawn and pulsed only while this holds a positive id that has an entry in
     * spans.
     */
    public Long selectedSentenceId = 0L;
    public int selectionColor;
    public SentenceClickListener sentenceClickListener;
    public float touchDownX;
    public float touchDownY;
    public boolean touchMoved;
    /**
     * Set in each constructor before initView from the platform's scaled touch slop; a finger that
     * moves more than this many pixels from the down point no longer counts as a tap.
     */
    public final int touchSlop;

    public ValueAnimator pulseAnimator;

    /**
     * Runs 0..1 while a pulse is running and is reset to 0 when it ends or is cancelled;
     * drawHighlight uses it both to grow the highlight and to blend its colour.
     */
    public float highlightProgress;

    public ReadingParagraphView(Context context) {
        super(context);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initView();
    }

    public ReadingParagraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initView();
    }

    public ReadingParagraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initView();
    }

    private void initView() {
        // Marks the view clickable so that it receives the full touch sequence and performClick
        // has effect.
        setClickable(true);
        highlightPaint.setStyle(Paint.Style.FILL);
    }

    /*
     * Offsets of a sentence inside the displayed plain text.
     */
    public static final class ReadingRange {
        public final long id;
        public final int start;
        public final int end;

        public ReadingRange(long id, int start, int end) {
            this.id = id;
            this.start = start;
            this.end = end;
        }
    }

    /*
     * Pulses the highlight of the selected sentence.
     */
    public void startPulse() {
        // With no selection there is nothing to pulse, so no animator is created.
        if (selectedSentenceId == null || selectedSentenceId <= 0) {
            return;
        }
        if (pulseAnimator != null) {
            // Cancelling the old run fires its cancel callback, which resets highlightProgress
            // before the new run starts.
            pulseAnimator.cancel();
        }
        pulseAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        pulseAnimator.setDuration(1200);
        pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        pulseAnimator.addUpdateListener(animation -> onPulseUpdate(animation));
        pulseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                highlightProgress = 0.0f;
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                highlightProgress = 0.0f;
                invalidate();
            }
        });
        pulseAnimator.start();
    }

    public final void onPulseUpdate(ValueAnimator animation) {
        // For example p = 0.125 gives sin(π/4)² = 0.5, and p = 0.25 and p = 0.75 both give 1,
        // while p = 0, 0.5 and 1 give 0.
        float progress = (float) animation.getAnimatedValue();
        // Two smooth pulses over one run of the animation.
        highlightProgress = (float) Math.pow(Math.sin(progress * Math.PI * 2.0), 2.0);
        invalidate();
    }

    public void setSelectionColor(int color) {
        this.selectionColor = color;
        // The paint's colour is the base highlight colour; drawHighlight changes it only while
        // pulsing and then restores it.
        highlightPaint.setColor(color);
        invalidate();
    }

    public boolean hasSpan(long sentenceId) {
        for (ReadingRange span : spans) {
            if (span.id == sentenceId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The selection is stored first because updateVisibleFurigana looks it up with findSpan after
     * spans has been rebuilt.
     */
    public void setSentences(List<SentenceItem> items, Long selectedSentenceId, boolean furiganaHidden, boolean showSelectedFurigana) {
        this.selectedSentenceId = selectedSentenceId;
        spans.clear();
        // Sentences are joined with no separator, so each start equals the previous end, for
        // example "ab" and "cde" give offsets 0..2 and 2..5.
        StringBuilder builder = new StringBuilder();
        ArrayList<SentenceSpan> rubySpans = new ArrayList<>();
        if (items != null) {
            for (SentenceItem item : items) {
                if (item == null) {
                    continue;
                }
                String sentenceText = item.text == null ? "" : item.text;
                int start = builder.length();
                builder.append(sentenceText);
                int end = builder.length();
                rubySpans.add(new SentenceSpan(item.id, start, end));
            }
        }
        String plainText = builder.toString();
        // Offsets so far refer to the ruby source; the text that is displayed can have different
        // offsets, so each range is mapped before use in layout lookups.
        for (SentenceSpan rubySpan : rubySpans) {
            int[] plainRange = FuriganaView.mapSourceRangeToPlainText(plainText, rubySpan.start, rubySpan.end);
            spans.add(new ReadingRange(rubySpan.id, plainRange[0], plainRange[1]));
        }
        setRubyText(plainText);
        // This must run after spans is filled, or the selected sentence would not be found.
        updateVisibleFurigana(furiganaHidden, showSelectedFurigana);
    }


    @Override
    public void onDetachedFromWindow() {
        if (pulseAnimator != null) {
            // Stops update callbacks from invalidating a detached view and lets the animator be
            // released.
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The highlight goes first so the text is painted over it.
        drawHighlight(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchMoved = false;
                // Returning true on down is needed to be sent the later move and up events for the
                // same gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - touchDownX) > touchSlop || Math.abs(event.getY() - touchDownY) > touchSlop) {
                    touchMoved = true;
                }
                // Once the slop is exceeded the gesture stays marked as moved until the next down,
                // and the view stops claiming the move events.
                return !touchMoved;
            case MotionEvent.ACTION_UP:
                if (!touchMoved) {
                    Long id = sentenceIdAt(event.getX(), event.getY());
                    if (id != null && sentenceClickListener != null) {
                        sentenceClickListener.onSentenceClick(id);
                        // performClick runs after the listener so the platform's click handling,
                        // such as accessibility events, sees a click for this tap.
                        performClick();
                        return true;
                    }
                }
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public final void updateVisibleFurigana(boolean furiganaHidden, boolean showSelectedFurigana) {
        // Passes null when furigana is hidden, and an empty list when it is shown but no
        // sentence's furigana was asked for; these are two different calls into FuriganaView.
        if (furiganaHidden) {
            setVisibleFuriganaRanges(null);
            return;
        }
        ArrayList<VisibleRange> ranges = new ArrayList<>();
        if (!showSelectedFurigana) {
            setVisibleFuriganaRanges(ranges);
            return;
        }
        ReadingRange selected = findSpan(selectedSentenceId);
        if (selected != null && selected.start < selected.end) {
            ranges.add(new VisibleRange(selected.start, selected.end));
        }
        setVisibleFuriganaRanges(ranges);
    }

    /**
     * Blends each ARGB channel on its own; with the ratio clamped to 0..1, red 200 blended to 246
     * at 0.5 gives round(100 + 123) = 223.
     */
    public final int blendColor(int from, int to, float ratio) {
        float clamped = Math.max(0.0f, Math.min(1.0f, ratio));
        float inverse = 1.0f - clamped;
        int a = Math.round(Color.alpha(from) * inverse + Color.alpha(to) * clamped);
        int r = Math.round(Color.red(from) * inverse + Color.red(to) * clamped);
        int g = Math.round(Color.green(from) * inverse + Color.green(to) * clamped);
        int b = Math.round(Color.blue(from) * inverse + Color.blue(to) * clamped);
        return Color.argb(a, r, g, b);
    }

    public final void drawHighlight(Canvas canvas) {
        if (selectedSentenceId == null || selectedSentenceId <= 0) {
            return;
        }
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        ReadingRange span = findSpan(selectedSentenceId);
        if (span == null || span.start >= span.end) {
            return;
        }

        int firstLine = layout.getLineForOffset(span.start);
        // The end offset is exclusive, so end - 1 is the sentence's last character; using end
        // itself could pick the next line when the sentence ends at a line break.
        int lastLine = layout.getLineForOffset(Math.max(span.start, span.end - 1));
        int paddingLeft = getTotalPaddingLeft();
        int paddingTop = getTotalPaddingTop();
        float density = getResources().getDisplayMetrics().density;
        // With a text size of 40 px and density 2 this gives horizontal padding max(4, 1.6) = 4,
        // corner padding max(2, 1.2) = 2 and radius max(16, 8.8) = 16, and at full pulse pad is
        // 10.
        float horizontalPadding = Math.max(2.0f * density, getTextSize() * 0.04f);
        float cornerPadding = Math.max(1.0f * density, getTextSize() * 0.03f);
        float radius = Math.max(8.0f * density, getTextSize() * 0.22f);
        float pad = 5.0f * density * highlightProgress;
        // The paint is shared between frames, so its colour is saved here and restored after the
        // loop.
        int previousColor = highlightPaint.getColor();
        if (highlightProgress > 0.0f) {
            highlightPaint.setColor(blendColor(selectionColor, Color.rgb(246, 230, 62), highlightProgress));
        }
        for (int line = firstLine; line <= lastLine; line++) {
            // Clips the sentence to the part that falls on this line, so each line gets its own
            // rounded rectangle.
            int lineStart = Math.max(span.start, layout.getLineStart(line));
            int lineEnd = Math.min(span.end, layout.getLineEnd(line));
            if (lineStart >= lineEnd) {
                continue;
            }
            float left = getHorizontalOffset(layout, line, lineStart);
            float right = getHorizontalOffset(layout, line, lineEnd);
            // The two edges can come out reversed, for example on right-to-left lines, so they are
            // swapped to keep left less than or equal to right.
            if (right < left) {
                float tmp = left;
                left = right;
                right = tmp;
            }
            float top = paddingTop + layout.getLineTop(line) + cornerPadding;
            float bottom = paddingTop + layout.getLineBottom(line) - cornerPadding;
            float segmentLeft = left + paddingLeft - horizontalPadding;
            float segmentRight = right + paddingLeft + horizontalPadding;
            // The corner radius is capped at half the grown rectangle's height, so on short lines
            // the ends become semicircles.
            float lineRadius = Math.min(radius + pad, (bottom - top + 2.0f * pad) * 0.5f);
            canvas.drawRoundRect(segmentLeft - pad, top - pad, segmentRight + pad, bottom + pad, lineRadius, lineRadius, highlightPaint);
        }
        highlightPaint.setColor(previousColor);
    }

    public final Long sentenceIdAt(float x, float y) {
        Layout layout = getLayout();
        if (layout == null) {
            return null;
        }
        int paddingLeft = getTotalPaddingLeft();
        int paddingTop = getTotalPaddingTop();
        // Converts view coordinates to layout coordinates by removing the padding and adding the
        // scroll offset.
        int textX = (int) (x - paddingLeft + getScrollX());
        int textY = (int) (y - paddingTop + getScrollY());
        if (textY < 0 || textY > layout.getHeight()) {
            return null;
        }
        int line = layout.getLineForVertical(textY);
        float lineLeft = Math.min(layout.getLineLeft(line), layout.getLineRight(line));
        float lineRight = Math.max(layout.getLineLeft(line), layout.getLineRight(line));
        // Taps up to one text size to the right of a line's text are still accepted, so a tap just
        // past the last character still hits it.
        if (textX < lineLeft || textX > lineRight + getTextSize()) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, textX);
        for (ReadingRange span : spans) {
            if (offset >= span.start && offset < span.end) {
                return span.id;
            }
        }
        // The end offset is exclusive, so a tap on the right half of a sentence's last character
        // can return that sentence's end; checking offset - 1 gives that tap to the sentence, for
        // example offset 5 for a sentence at 2..5.
        if (offset > 0) {
            for (ReadingRange span : spans) {
                if (offset - 1 >= span.start && offset - 1 < span.end) {
                    return span.id;
                }
            }
        }
        return null;
    }

    public final ReadingRange findSpan(Long sentenceId) {
        if (sentenceId == null) {
            return null;
        }
        for (ReadingRange span : spans) {
            // The Long is unboxed here, so ids are compared by value.
            if (span.id == sentenceId) {
                return span;
            }
        }
        return null;
    }

    /**
     * Uses the same line-by-line clipping as drawHighlight but without padding or pulse growth;
     * each line's box is rounded outward with floor and ceil and joined into one rectangle.
     */
    public boolean getHighlightBounds(Rect outBounds) {
        if (outBounds == null) {
            return false;
        }
        // The output rectangle is cleared first, so callers see an empty rectangle whenever false
        // is returned after this point.
        outBounds.setEmpty();
        if (selectedSentenceId == null || selectedSentenceId <= 0) {
            return false;
        }
        Layout layout = getLayout();
        if (layout == null) {
            return false;
        }
        ReadingRange span = findSpan(selectedSentenceId);
        if (span == null || span.start >= span.end) {
            return false;
        }

        Rect union = new Rect();
        int firstLine = layout.getLineForOffset(span.start);
        int lastLine = layout.getLineForOffset(Math.max(span.start, span.end - 1));
        int paddingLeft = getTotalPaddingLeft();
        int paddingTop = getTotalPaddingTop();
        for (int line = firstLine; line <= lastLine; line++) {
            int lineStart = Math.max(span.start, layout.getLineStart(line));
            int lineEnd = Math.min(span.end, layout.getLineEnd(line));
            if (lineStart >= lineEnd) {
                continue;
            }
            float left = getHorizontalOffset(layout, line, lineStart);
            float right = getHorizontalOffset(layout, line, lineEnd);
            if (right < left) {
                float tmp = left;
                left = right;
                right = tmp;
            }
            Rect segment = new Rect(
                    (int) Math.floor(left) + paddingLeft,
                    paddingTop + layout.getLineTop(line),
                    (int) Math.ceil(right) + paddingLeft,
                    paddingTop + layout.getLineBottom(line)
            );
            // Rect.union with an empty rectangle as the receiver would only copy the argument, so
            // the first segment is set directly to make the intent plain.
            if (union.isEmpty()) {
                union.set(segment);
            } else {
                union.union(segment);
            }
        }
        if (union.isEmpty()) {
            return false;
        }
        outBounds.set(union);
        return true;
    }

    /**
     * Offsets at or beyond a line's ends are pinned to that line's visual left or right edge; only
     * offsets inside the line use getPrimaryHorizontal.
     */
    public final float getHorizontalOffset(Layout layout, int line, int offset) {
        int lineStart = layout.getLineStart(line);
        int lineEnd = layout.getLineEnd(line);
        if (offset <= lineStart) {
            return Math.min(layout.getLineLeft(line), layout.getLineRight(line));
        }
        if (offset >= lineEnd) {
            return Math.max(layout.getLineLeft(line), layout.getLineRight(line));
        }
        return layout.getPrimaryHorizontal(offset);
    }

    public void setOnSentenceClickListener(SentenceClickListener listener) {
        sentenceClickListener = listener;
    }
}
