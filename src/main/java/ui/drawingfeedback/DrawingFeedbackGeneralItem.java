/*
 * Shows one RecyclerView row that sums up the whole-character drawing errors for a character. It
 * carries four flags (bounding rectangle, off-center, size and stroke count) and the drawn and
 * expected stroke counts. Callers set the flags through the setters, then the adapter calls
 * bindViewHolder. Binding shows each error area only when its flag is set and fills the
 * stroke-count message with both counts. The view holder looks up its views once at creation, and
 * static getters hand them to bindDetails. Equality and hashing use only the character, so two
 * items for the same character are equal whatever their flags.
 */
package ui.drawingfeedback;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.kana.base.KanaBaseAdapter;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import app.common.items.BaseItem2;
import app.common.holders.BaseViewHolder;
import static ui.drawingfeedback.DrawingFeedbackGeneralItem.DrawingFeedbackGeneralViewHolder.*;

public class DrawingFeedbackGeneralItem extends BaseItem2 implements Serializable {
    // Fields
    public String character;
    public boolean rectangleError = false;
    public boolean offcenterError = false;
    public boolean sizeError = false;
    public boolean strokeCountError = false;
    /**
     * strokeCount and expectedStrokeCount are shown only while strokeCountError is true;
     * setStrokeCountInfo sets all three together.
     */
    public int strokeCount = 0;
    public int expectedStrokeCount = 0;

    // Constructor
    public DrawingFeedbackGeneralItem(String character) {
        this.character = character;
    }

    // Create and return view holder for this item type
    @Override
    public DrawingFeedbackGeneralViewHolder createViewHolder(View itemView, ItemAdapter adapter) {
        // The adapter is cast to KanaBaseAdapter, so a different adapter type throws
        // ClassCastException here.
        return new DrawingFeedbackGeneralViewHolder(itemView, (KanaBaseAdapter) adapter);
    }

    // ViewHolder
    public static class DrawingFeedbackGeneralViewHolder extends BaseViewHolder {
        // View
        public ConstraintLayout parentArea;
        public ConstraintLayout rectangleErrorArea;
        public ImageView rectangleErrorIcon;
        public TextView rectangleErrorText;
        public ConstraintLayout offcenterErrorArea;
        public ImageView offcenterErrorIcon;
        public TextView offcenterErrorText;
        public ConstraintLayout sizeErrorArea;
        public ImageView sizeErrorIcon;
        public TextView sizeErrorText;
        public ConstraintLayout strokeCountErrorArea;
        public ImageView strokeCountErrorIcon;
        public TextView strokeCountErrorText;

        public DrawingFeedbackGeneralViewHolder(@NonNull View itemView, @NonNull KanaBaseAdapter adapter) {
            // Each lookup below runs once per holder and expects the ids to exist in the layout
            // returned by getLayoutRes.
            super(itemView, adapter);

            // Base view
            parentArea = itemView.findViewById(R.id.parent_area);

            // Rectangle error
            rectangleErrorArea = itemView.findViewById(R.id.rectangle_error_area);
            rectangleErrorIcon = itemView.findViewById(R.id.rectangle_error_icon);
            rectangleErrorText = itemView.findViewById(R.id.rectangle_error_text);

            // Offcenter error
            offcenterErrorArea = itemView.findViewById(R.id.offcenter_error_area);
            offcenterErrorIcon = itemView.findViewById(R.id.offcenter_error_icon);
            offcenterErrorText = itemView.findViewById(R.id.offcenter_error_text);

            // Size error
            sizeErrorArea = itemView.findViewById(R.id.size_error_area);
            sizeErrorIcon = itemView.findViewById(R.id.size_error_icon);
            sizeErrorText = itemView.findViewById(R.id.size_error_text);

            // Stroke count error
            strokeCountErrorArea = itemView.findViewById(R.id.strokecount_error_area);
            strokeCountErrorIcon = itemView.findViewById(R.id.strokecount_error_icon);
            strokeCountErrorText = itemView.findViewById(R.id.strokecount_error_text);
        }

        // Getters (for bindDetails method, which needs to access fields of ViewHolder)
        public static ConstraintLayout getRectangleErrorArea(DrawingFeedbackGeneralViewHolder holder) {
            return holder.rectangleErrorArea;
        }
        public static ConstraintLayout getOffcenterErrorArea(DrawingFeedbackGeneralViewHolder holder) {
            return holder.offcenterErrorArea;
        }
        public static ConstraintLayout getSizeErrorArea(DrawingFeedbackGeneralViewHolder holder) {
            return holder.sizeErrorArea;
        }
        public static ConstraintLayout getStrokeCountErrorArea(DrawingFeedbackGeneralViewHolder holder) {
            return holder.strokeCountErrorArea;
        }
        public static TextView getStrokeCountErrorText(DrawingFeedbackGeneralViewHolder holder) {
            return holder.strokeCountErrorText;
        }

        // Default item click behavior
        @Override
        public void onClick(View view) {
            super.onClick(view);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_main_drawing_feedback_row_general;
    }

    // Implement equality checking
    @Override
    public boolean equals(Object other) {
        // character must be non-null on this item, because it is dereferenced here and in
        // hashCode.
        if (other instanceof DrawingFeedbackGeneralItem) {
            DrawingFeedbackGeneralItem that = (DrawingFeedbackGeneralItem) other;
            // Check if the characters are equal
            return this.character.equals(that.character);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, which keeps hashCode consistent with it.
        return (character.hashCode());
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Bind item data into the view holder
        bindDetails(adapter, (DrawingFeedbackGeneralItem.DrawingFeedbackGeneralViewHolder) holder, position, payloads);
    }

    public void bindDetails(ItemAdapter adapter, DrawingFeedbackGeneralItem.DrawingFeedbackGeneralViewHolder holder, int position, List<Object> payloads) {
        Context context = holder.itemView.getContext();

        // Set item background when activated/selected
        holder.itemView.setActivated(adapter.isSelected(position));

        // Set content
        if (getRectangleError()) {
            // Both branches set visibility because holders are recycled: a holder that showed an
            // error for an earlier item must be hidden again.
            getRectangleErrorArea(holder).setVisibility(View.VISIBLE);
        }
        else {
            getRectangleErrorArea(holder).setVisibility(View.GONE);
        }
        if (getOffcenterError()) {
            getOffcenterErrorArea(holder).setVisibility(View.VISIBLE);
        }
        else {
            getOffcenterErrorArea(holder).setVisibility(View.GONE);
        }
        if (getSizeError()) {
            getSizeErrorArea(holder).setVisibility(View.VISIBLE);
        }
        else {
            getSizeErrorArea(holder).setVisibility(View.GONE);
        }
        if (getStrokeCountError()) {
            getStrokeCountErrorArea(holder).setVisibility(View.VISIBLE);
            // Example: with 5 strokes drawn and 7 expected, the format string receives 5 and then
            // 7. The text is set only in this branch, so a hidden area can keep old text, but that
            // text is never visible.
            getStrokeCountErrorText(holder).setText(context.getString(R.string.kanji_drawing_error_strokescount, strokeCount, expectedStrokeCount));
        }
        else {
            getStrokeCountErrorArea(holder).setVisibility(View.GONE);
        }
    }

    /**
     * True when at least one of the four error flags is set, and false only when all are clear.
     */
    public boolean hasAnyError() {
        return getSizeError() || getStrokeCountError() || getRectangleError() || getOffcenterError();
    }

    public boolean getRectangleError() {
        return rectangleError;
    }
    public void setRectangleError(boolean error) {
        rectangleError = error;
    }

    public boolean getOffcenterError() {
        return offcenterError;
    }
    public void setOffcenterError(boolean error) {
        offcenterError = error;
    }

    public boolean getSizeError() {
        return sizeError;
    }
    public void setSizeError(boolean error) {
        sizeError = error;
    }

    public boolean getStrokeCountError() {
        return strokeCountError;
    }
    public void setStrokeCountInfo(boolean error, int drawnStrokeCount, int correctStrokeCount) {
        // The flag and both counts are set in one call, so the message never pairs a new flag with
        // old counts.
        strokeCountError = error;
        strokeCount = drawnStrokeCount;
        expectedStrokeCount = correctStrokeCount;
    }
}
