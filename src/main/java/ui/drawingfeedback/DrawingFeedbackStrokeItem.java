/*
 * Shows one RecyclerView row of feedback on a single drawn stroke: the reference stroke and the
 * user's stroke side by side, a row tinted by the stroke's score level, and a list of error
 * messages. bindDetails picks colours from strokeData.getLevel() and builds messages by comparing
 * the length, recognition and direction scores with the StrokeConstants thresholds. It replaces
 * those messages when strokeIndex lies beyond the reference strokes, and falls back to the
 * "correct" text when no message applies. The holder sets up both stroke views once, and each bind
 * then sets square sizing, cross lines, highlighting and strokes. Equality uses only the
 * character, so rows for different strokes of one character compare equal.
 */
package ui.drawingfeedback;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.handwriting.CandidateScore;
import app.kana.base.KanaBaseAdapter;
import app.stroke.StrokeConstants;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.KanjiVGView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.common.items.BaseItem2;
import app.common.holders.BaseViewHolder;
import static ui.drawingfeedback.DrawingFeedbackStrokeItem.DrawingFeedbackStrokeViewHolder.*;

public class DrawingFeedbackStrokeItem extends BaseItem2 implements Serializable {
    // Fields
    public String character;
    /**
     * The score data, index and stroke lists are final and set only in the constructor; only
     * enlarged and character can change afterwards.
     */
    public final CandidateScore strokeData;
    /**
     * A zero-based index into both stroke lists; the row label shows it as strokeIndex + 1, so
     * index 0 reads as stroke 1.
     */
    public final int strokeIndex;
    /**
     * Its size is the number of expected strokes: any strokeIndex at or past that size marks the
     * drawn stroke as unnecessary.
     */
    public final ArrayList correctStrokes;
    public final ArrayList drawnStrokes;
    public boolean enlarged;

    // Constructor
    public DrawingFeedbackStrokeItem(String character, CandidateScore strokeData, int strokeIndex, ArrayList correctStrokes, ArrayList drawnStrokes, boolean enlarged) {
        this.character = character;
        this.strokeData = strokeData;
        this.strokeIndex = strokeIndex;
        this.correctStrokes = correctStrokes;
        this.drawnStrokes = drawnStrokes;
        this.enlarged = enlarged;
    }

    // Create and return view holder for this item type
    @Override
    public DrawingFeedbackStrokeItem.DrawingFeedbackStrokeViewHolder createViewHolder(View itemView, ItemAdapter adapter) {
        // The adapter is cast to KanaBaseAdapter, so a different adapter type throws
        // ClassCastException here.
        return new DrawingFeedbackStrokeItem.DrawingFeedbackStrokeViewHolder(itemView, (KanaBaseAdapter) adapter);
    }

    // ViewHolder
    public static class DrawingFeedbackStrokeViewHolder extends BaseViewHolder {
        // View
        public TextView strokeNumberText;
        public KanjiVGView correctStrokeView;
        public KanjiVGView drawnStrokeView;
        public TextView feedbackText;

        public DrawingFeedbackStrokeViewHolder(@NonNull View itemView, @NonNull KanaBaseAdapter adapter) {
            super(itemView, adapter);

            // Base view
            strokeNumberText = itemView.findViewById(R.id.stroke_number);
            correctStrokeView = itemView.findViewById(R.id.correct_stroke);
            drawnStrokeView = itemView.findViewById(R.id.drawn_stroke);
            feedbackText = itemView.findViewById(R.id.feedback_text);

            // Initialize displayed data
            correctStrokeView.setStrokeSizeOffset(0.4f);
            correctStrokeView.setActivateRectangleBounds(false);
            correctStrokeView.setActivateOffCenterArrows(false);
            correctStrokeView.setActivateBackground(false);
            correctStrokeView.setActivateCrossLines(false, -1);
            drawnStrokeView.setStrokeSizeOffset(0.4f);
            drawnStrokeView.setActivateRectangleBounds(false);
            drawnStrokeView.setActivateOffCenterArrows(false);
            drawnStrokeView.setActivateBackground(false);
            drawnStrokeView.setActivateCrossLines(false, -1);
        }

        // Getters (for bindDetails method, which needs to access fields of ViewHolder)
        public static KanjiVGView getCorrectStrokeView(DrawingFeedbackStrokeItem.DrawingFeedbackStrokeViewHolder holder) {
            return holder.correctStrokeView;
        }
        public static KanjiVGView getDrawnStrokeView(DrawingFeedbackStrokeItem.DrawingFeedbackStrokeViewHolder holder) {
            return holder.drawnStrokeView;
        }
        public static TextView getStrokeNumberText(DrawingFeedbackStrokeItem.DrawingFeedbackStrokeViewHolder holder) {
            return holder.strokeNumberText;
        }
        public static TextView getFeedbackText(DrawingFeedbackStrokeItem.DrawingFeedbackStrokeViewHolder holder) {
            return holder.feedbackText;
        }

        // Default item click behavior
        @Override
        public void onClick(View view) {
            super.onClick(view);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_main_drawing_feedback_row;
    }

    // Implement equality checking
    @Override
    public boolean equals(Object other) {
        if (other instanceof DrawingFeedbackStrokeItem) {
            DrawingFeedbackStrokeItem that = (DrawingFeedbackStrokeItem) other;
            // Check if the characters are equal
            return this.character.equals(that.character);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (character.hashCode());
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Bind item data into the view holder
        bindDetails(adapter, (DrawingFeedbackStrokeViewHolder) holder, position, payloads);
    }

    public void bindDetails(ItemAdapter adapter, DrawingFeedbackStrokeViewHolder holder, int position, List<Object> payloads) {
        Context context = holder.itemView.getContext();
        int level = strokeData.getLevel();
        float screenDensity = context.getResources().getDisplayMetrics().density;

        // Stroke views are forced to square unless enlarged
        if (enlarged) {
            getCorrectStrokeView(holder).getLayoutParams();
            getCorrectStrokeView(holder).setForceSquareView(false);
            getDrawnStrokeView(holder).setForceSquareView(false);
        }
        else {
            // Both branches set the square mode because a recycled holder may still carry the
            // setting from an enlarged row.
            getCorrectStrokeView(holder).setForceSquareView(true);
            getDrawnStrokeView(holder).setForceSquareView(true);
        }

        // Set stroke style based on score status
        int strokeColorResId;
        // Level 1 gives orange, level 2 gives red, and every other level, including 0, gives
        // green. The row background uses the light tint of the same colour.
        switch (level) {
            case 1: // Orange
                getDrawnStrokeView(holder).setHighlightStrokeColor(ContextCompat.getColor(context, R.color.ja_orange_vivid));
                strokeColorResId = R.color.ja_light_orange;
                getStrokeNumberText(holder).setBackgroundResource(R.drawable.pill_orange);
                break;
            case 2: // Red
                getDrawnStrokeView(holder).setHighlightStrokeColor(Color.RED);
                strokeColorResId = R.color.ja_light_red;
                getStrokeNumberText(holder).setBackgroundResource(R.drawable.pill_red);
                break;
            default: // Green
                getDrawnStrokeView(holder).setHighlightStrokeColor(Color.BLACK);
                strokeColorResId = R.color.ja_light_green;
                getStrokeNumberText(holder).setBackgroundResource(R.drawable.pill_green);
                break;
        }
        // Every switch branch assigns strokeColorResId, so the background can be set once after
        // the switch.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, strokeColorResId));

        ArrayList<String> errorFeedbackList = new ArrayList<>();

        // Check length score
        double lengthScore = strokeData.getLengthScore();
        // A length score below shortStrokeBaseRatio adds the length message, and later checks can
        // add more messages to the same row.
        if (lengthScore < StrokeConstants.shortStrokeBaseRatio) {
            errorFeedbackList.add(context.getString(R.string.drawing_kanji_length_error));
        }

        // Check recognition score and direction score
        if (strokeData.getRecognitionScore() < StrokeConstants.acceptThresholdDefault || strokeData.getDirectionScore() < 100) {
            // Low recognition score: wrong stroke or direction
            if (strokeData.getRecognitionScore() < StrokeConstants.softPenaltyDefault) {
                // The outer test also passes when recognition is fine but the direction score is
                // below 100. In every case that enters, recognition below softPenaltyDefault picks
                // the wrong-stroke-or-direction message, and anything else picks the shape
                // message.
                errorFeedbackList.add(context.getString(R.string.drawing_kanji_wrong_stroke_or_direction));
            }
            // Otherwise: shape error
            else {
                errorFeedbackList.add(context.getString(R.string.drawing_kanji_shape_error));
            }
        }

        // If index of drawn stroke is greater than total of correct strokes in the KanjiVG, we clear all error messages and report that stroke as unnecessary
        if (strokeIndex > (correctStrokes.size() - 1)) {
            // Example: with 3 reference strokes, strokeIndex 3 (the fourth drawn stroke) is
            // greater than 2, so all earlier messages are replaced and the drawn view gets cross
            // lines. If correctStrokes is empty, the bound is -1 and every index counts as
            // unnecessary.
            errorFeedbackList.clear();
            errorFeedbackList.add(context.getString(R.string.drawing_kanji_stroke_unnecessary));
            getDrawnStrokeView(holder).setActivateCrossLines(true, -1);
        }
        else {
            // Cross lines are switched off explicitly so a recycled holder does not keep them from
            // an unnecessary-stroke row.
            getDrawnStrokeView(holder).setActivateCrossLines(false, -1);
        }

        // If no error has been detected
        if (errorFeedbackList.isEmpty()) {
            // The "correct" text appears only when every check above added nothing.
            errorFeedbackList.add(context.getString(R.string.correct));
        }

        // Set error messages
        getFeedbackText(holder).setText(TextUtils.join("\n", errorFeedbackList));

        // Set content of displayed strokes and set active stroke styling
        getCorrectStrokeView(holder).setHighlightStroke(strokeIndex, true);
        // Both views highlight the same strokeIndex, so the reference stroke and the drawn stroke
        // being judged line up visually.
        getCorrectStrokeView(holder).setStrokesWithIndex(correctStrokes, strokeIndex, true); // Set strokes
        getDrawnStrokeView(holder).setHighlightStroke(strokeIndex, true); // Use same stroke highlighted in other view here
        getDrawnStrokeView(holder).setStrokesWithIndex(drawnStrokes, strokeIndex, false); // Set strokes
        // Set stroke number
        getStrokeNumberText(holder).setText((context.getResources().getString(R.string.stroke_number, (strokeIndex + 1)).toUpperCase(Locale.ROOT)));
    }
}
