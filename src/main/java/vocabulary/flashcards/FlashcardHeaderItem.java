/*
 * Shows a section header row in the flashcard browse list. It keeps a label that decides equality,
 * a title to display, and two color resource ids. On a full bind it paints the title text color
 * and the background color onto a holder that looks up its title and background views once. The
 * title and color setters only change fields, so a change appears in the row only after the item
 * is bound again.
 */
package vocabulary.flashcards;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.util.List;

import app.common.ItemAdapter;
import androidx.core.content.ContextCompat;
import app.common.holders.BaseViewHolder;
import app.common.items.HeaderItemBase;

/**
 * Flashcard browse header item.
 */
public class FlashcardHeaderItem extends HeaderItemBase {

    /**
     * Used in bindView to resolve the color resource ids into actual colors, so it must be set
     * before the row is bound.
     */
    public Context context;
    /**
     * Identity key for equals and hashCode: two headers with equal labels count as the same
     * header, and the title does not affect this.
     */
    public String label;
    public String title;
    /**
     * Both color fields hold resource ids, not color values. ContextCompat.getColor converts them
     * at bind time, so a setter must be passed an R.color id.
     */
    public int textColor = R.color.ja_dark_blue;
    public int backgroundColor = R.color.ja_light_medium_grey;

    public FlashcardHeaderItem(String label, Context context) {
        this.label = label;
        this.context = context;

        // Each header starts visible and not draggable.
        setHidden(false);
        setDraggable(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_vocabulary_flashcards_browse_row_header;
    }

    @Override
    public FlashcardHeaderHolder createViewHolder(View v, ItemAdapter adapter) {
        return new FlashcardHeaderHolder(v, adapter);
    }

    /**
     * Compares labels only, matching hashCode, which hashes the same label.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof FlashcardHeaderItem) {
            FlashcardHeaderItem other = (FlashcardHeaderItem) o;
            return this.getLabel().equals(other.getLabel());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return label.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindView(adapter, (FlashcardHeaderHolder) holder, position, payloads);
    }

    public void bindView(ItemAdapter adapter, FlashcardHeaderHolder holder, int position, List payloads) {
        // A bind with payloads is a partial update, so the title and colors already on the holder
        // stay as they are. Only a payload-free bind repaints them.
        if (payloads.size() == 0) {
            holder.titleText.setText(getTitle());
            holder.titleText.setTextColor(ContextCompat.getColor(context, textColor));
            holder.backgroundLayout.setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
        }
        adapter.getSectionItems(this);
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public static class FlashcardHeaderHolder extends BaseViewHolder {

        public TextView titleText;
        public LinearLayout backgroundLayout;

        public FlashcardHeaderHolder(View view, ItemAdapter adapter) {
            super(view, adapter, true);
            this.titleText = view.findViewById(com.yalantis.ucrop.R.id.title);
            this.backgroundLayout = view.findViewById(R.id.background);
        }
    }
}
