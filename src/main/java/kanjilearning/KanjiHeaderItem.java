/*
 * Defines a section header for the kanji list that cannot be swiped or dragged, is identified by
 * its key, and shows a title with optional text and background colors. HeaderViewHolder records
 * the title's text colors and the background's drawable state when it is created. Whenever no
 * color override is set, bindContent restores these defaults, so a recycled holder does not keep
 * another header's colors. An empty title hides the whole header background.
 */
package kanjilearning;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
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

public class KanjiHeaderItem extends HeaderItemBase {

    /**
     * Identity of the header: equals and hashCode use only this field, so it must be non-null, and
     * two headers with the same key compare equal.
     */
    public String key;
    /**
     * Holds a color resource id, or -1 to keep the holder's default text colors; bindContent
     * applies it only when it is greater than -1. backgroundColor follows the same rule.
     */
    public int textColor = -1;
    public int backgroundColor = -1;
    public String title;
    public Context context;

    public KanjiHeaderItem(String key, Context context) {
        this.key = key;
        this.context = context;
        setSwipeable(false);
        setDraggable(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kanji_learning_list_row_header;
    }

    @Override
    public HeaderViewHolder createViewHolder(final View view, final ItemAdapter adapter) {
        return new HeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindContent(adapter, (HeaderViewHolder) holder, position, payloads);
    }

    /**
     * A full bind (empty payloads) sets the title and colors; a partial bind with payloads leaves
     * them as they are. Background visibility is refreshed on every bind.
     */
    public void bindContent(final ItemAdapter adapter, final HeaderViewHolder holder, int position, final List payloads) {
        if (payloads.size() == 0) {
            holder.titleView.setText(getTitle());
            if (textColor > -1) holder.titleView.setTextColor(ContextCompat.getColor(context, textColor));
            else holder.titleView.setTextColor(holder.defaultTextColors);
            // For the default case, newDrawable builds a fresh drawable from the saved constant
            // state, so each bind gets its own instance rather than sharing one.
            if (backgroundColor > -1) holder.backgroundView.setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
            else holder.backgroundView.setBackground(holder.defaultBackground == null ? null : holder.defaultBackground.newDrawable());
        }
        adapter.getSectionItems(this);
        // The title is dereferenced here, so setTitle must have been given a non-null value before
        // binding; an empty title collapses the header with GONE.
        if (getTitle().isEmpty()) {
            holder.backgroundView.setVisibility(View.GONE);
        } else {
            holder.backgroundView.setVisibility(View.VISIBLE);
        }
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String s) {
        this.title = s;
    }

    public void setTextColor(int c) {
        this.textColor = c;
    }

    public void setBackgroundColor(int c) {this.backgroundColor = c;}

    @Override
    public boolean equals(Object o) {
        if (o instanceof KanjiHeaderItem) {
            KanjiHeaderItem item = (KanjiHeaderItem) o;
            return this.getKey().equals(item.getKey());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    //### Header View Holder ###

    public static class HeaderViewHolder extends BaseViewHolder {
        public LinearLayout backgroundView;
        public TextView titleView;
        public ColorStateList defaultTextColors;
        public Drawable.ConstantState defaultBackground;

        public HeaderViewHolder(View v, ItemAdapter adapter) {
            super(v, adapter, true);
            titleView = (TextView) v.findViewById(com.yalantis.ucrop.R.id.title);
            backgroundView = (LinearLayout) v.findViewById(R.id.background);
            // Defaults are captured before any bind changes them, so they reflect the layout's own
            // styling and can be restored later.
            defaultTextColors = titleView.getTextColors();
            Drawable background = backgroundView.getBackground();
            // A layout with no background is stored as null, and bindContent then restores no
            // background.
            defaultBackground = background == null ? null : background.getConstantState();
        }
    }
}
