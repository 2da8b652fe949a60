/*
 * Models one tappable text card in a kana reading quiz list shown through FlexibleAdapter. The
 * item holds its text, answers, a numeric status and a highlight flag. createViewHolder builds a
 * KanaReadingViewHolder for the row layout, and bindItem colours it on each bind. The status
 * chooses the text and card colours, and the highlight flag fills the outer background card.
 */
package app.kanareading;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;


import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import androidx.core.content.res.ResourcesCompat;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

public class KanaReadingItem extends AbstractFlexibleItem implements Serializable {

    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * itemId, text and answers are set only by the four-argument constructor.
     */
    public long itemId;
    public String text;
    public ArrayList answers;
    public boolean highlighted=false;
    /**
     * Picks the colour pair in bindItem: 1 green, 2 orange, 3 red, any other value dark blue on
     * white.
     */
    public int status = 0;
    public boolean selected=false;

    /**
     * Marks the item as not selectable in FlexibleAdapter; the text fields are not filled here.
     */
    public KanaReadingItem(final String text) {
        setSelectable(false);
    }

    public String getText() {
        return text;
    }

    public ArrayList getAnswers() {
        return answers;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setHighlighted(boolean val) {
        highlighted = val;
    }

    public void setStatus(int val){
        status=val;
    }

    public void setSelected(boolean val) {
        selected = val;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kana_spdrdg_quiz_reading_row;
    }

    @Override
    public KanaReadingViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new KanaReadingViewHolder(view, adapter);
    }

    /**
     * This is where the text and colors of each row are set.
     *
     * @param adapter   Adapter.
     * @param vh        View holder containing the views to set up.
     * @param position  Position of the item.
     * @param payloads  Additional payload.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder vh, int position, List payloads) {
        // The cast holds because createViewHolder always returns a KanaReadingViewHolder.
        bindItem(adapter,(KanaReadingViewHolder) vh, position, payloads);
    }


    /**
     * This is where the text and colors of each row are set.
     *
     * @param adapter   Adapter.
     * @param holder    View holder containing the views to set up.
     * @param position  Position of the item.
     * @param payloads  Additional payload.
     */
    public void bindItem(FlexibleAdapter adapter, @NonNull KanaReadingViewHolder holder,
                                 int position,
                                 @NonNull List payloads) {
        final Context context = holder.itemView.getContext();
        // text must be non-null here because it is trimmed before display.
        holder.textView.setText(text.trim());

        // Elevation and default colours are applied on every bind so a recycled holder does not
        // keep another item's look.
        holder.cardView.setCardElevation(5);
        holder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null));
        holder.textView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_blue, null));

        // Example: status 2 gives orange text on a light orange card; status 0 falls to default
        // and keeps the dark blue on white set above.
        switch (status) {
            case 1:
                holder.textView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_green, null));
                holder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_green, null));
                break;
            case 2:
                holder.textView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_orange, null));
                holder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_orange, null));
                break;
            case 3:
                holder.textView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_red, null));
                holder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_red, null));
                break;
            default:
                holder.textView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_blue, null));
                holder.cardView.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null));
                break;
        }

        // The highlight colours the outer background card, separate from the inner card's status
        // colours, so both can show at once.
        if (highlighted) {
            holder.backgroundCard.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_blue, null));
        }
        else {
            holder.backgroundCard.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.colorTransparent, null));
        }
    }

    @Override
    public boolean equals(Object obj) {
        return false;
    }

    /**
     * View holder to keep track of the {@link TextView} and {@link CardView}s of a row.
     */
    public static class KanaReadingViewHolder extends FlexibleViewHolder {

        /**
         * textView shows the item text, cardView carries the status colours, and backgroundCard
         * carries the highlight.
         */
        public TextView textView;
        public CardView cardView;
        public CardView backgroundCard;

        /**
         * Constructor.
         *
         * @param view               View of the adapter.
         * @param adapter The generic item adapter instance.
         */
        public KanaReadingViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            backgroundCard = view.findViewById(R.id.background);
            cardView = view.findViewById(R.id.cardview);
            textView = view.findViewById(com.yalantis.ucrop.R.id.text);
        }

        @Override
        public void onClick(final View view) {
            // Only delegates, so click handling is whatever FlexibleViewHolder provides.
            super.onClick(view);
        }
    }
    /**
     * The displayed text comes from the answer argument; for example, building with answer "ka"
     * makes the card show "ka".
     */
    public KanaReadingItem(String text, long itemId, String answer, ArrayList answers) {
        this(text);
        this.itemId = itemId;
        this.text = answer;
        this.answers = answers;
    }
}
