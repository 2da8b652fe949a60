/*
 * Builds a non-clickable section header row for a FlexibleAdapter list. Its label decides
 * identity, and a separately set header text is what gets shown. The adapter wraps the inflated
 * header layout with createViewHolder and then calls bindViewHolder, which forwards to bindHeader.
 * Text and colors are applied only on a full bind, meaning an empty payload list. The setters only
 * change fields, so new text or colors appear at the next full bind.
 */
package flashcards;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.util.List;



import androidx.core.content.ContextCompat;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

public class FlashcardHeaderItem extends AbstractHeaderItem {
    public String label;
    public String headerText;
    public Context context;
    /**
     * Both color fields hold color resource ids, not ARGB values; bindHeader resolves them through
     * the stored context with ContextCompat.getColor, so the setters must be given R.color ids.
     */
    public int textColor = R.color.ja_dark_blue;
    public int backgroundColor = R.color.ja_light_medium_grey;

    /**
     * The label is kept as the identity key, while headerText stays null until setHeaderText is
     * called, so a header bound before that shows no title.
     */
    public FlashcardHeaderItem(String label, Context context) {
        super();
        this.label = label;
        this.context = context;
        setEnabled(false);
        setHidden(false);
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new HeaderViewHolder(view, adapter);
    }

    public String getLabel() {
        return this.label;
    }

    public String getHeaderText() {
        return this.headerText;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setHeaderText(String text) {
        this.headerText = text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Headers with equal labels are equal, which matches hashCode; this.label must be non-null, or
     * both methods throw NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FlashcardHeaderItem) {
            FlashcardHeaderItem item = (FlashcardHeaderItem) obj;
            return this.getLabel().equals(item.getLabel());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return label.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kana_flashcards_browse_row_header;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHeader(adapter, (HeaderViewHolder) holder, position, payloads);
    }

    /**
     * An empty payload list means a full bind; for a partial update with payloads the title and
     * colors are left as the recycled view already shows them.
     */
    public void bindHeader(FlexibleAdapter adapter, final HeaderViewHolder holder, int position, List payloads) {
        if (payloads.size() == 0) {
            holder.titleView.setText(this.getHeaderText());
            holder.titleView.setTextColor(ContextCompat.getColor(context, this.textColor));
            holder.backgroundView.setBackgroundColor(ContextCompat.getColor(context, this.backgroundColor));
        }
        adapter.getSectionItems(this);
    }

    /**
     * The row layout must contain views with ids title and background, or the fields stay null and
     * bindHeader fails.
     */
    public static class HeaderViewHolder extends FlexibleViewHolder {
        public TextView titleView;
        public LinearLayout backgroundView;

        public HeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);
            titleView = view.findViewById(com.yalantis.ucrop.R.id.title);
            backgroundView = view.findViewById(R.id.background);
        }
    }
}
