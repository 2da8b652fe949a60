/*
 * Section header row for a FlexibleAdapter list that cannot be selected and is always shown; its
 * identity is its key alone. The adapter builds a HeaderViewHolder from the header layout, and a
 * full bind paints the subtitle, title color and background color into it. Subtitle and colors are
 * set through the setters before binding, and the stored context resolves the color resource ids.
 */
package app.flashcards2;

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

/**
 * Section header row for the phrases flashcards browser.
 */
public class PhrasesHeaderItem extends AbstractHeaderItem
{
    public String key;

    public String subtitle;
    /**
     * These hold color resource ids, not ARGB values; bind resolves them through ContextCompat.
     */
    public int titleColor = R.color.ja_dark_blue;
    public int backgroundColor = R.color.ja_light_medium_grey;

    public Context context;

    public PhrasesHeaderItem(String key, Context pContext)
    {
        this.key = key;
        this.context = pContext;

        // Disabled, so FlexibleAdapter does not treat the header as clickable or selectable.
        setEnabled(false);
        setHidden(false);
    }

    public String getKey()
    {
        return key;
    }

    public String getSubtitle() { return subtitle; }

    @Override
    public HeaderViewHolder createViewHolder(View v, FlexibleAdapter adapter)
    {
        return new HeaderViewHolder(v, adapter);
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.fragment_dorbeno_flashcards_browse_row_header;
    }

    public void setTitleColor(int titleColor)
    {
        this.titleColor = titleColor;
    }

    public void setBackgroundColor(int backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public void setSubtitle(String pSubtitle)
    {
        subtitle = pSubtitle;
    }

    /**
     * Equality uses the key only, consistent with hashCode, so two headers with the same key count
     * as one section even when their subtitles or colors differ.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof PhrasesHeaderItem)
        {
            PhrasesHeaderItem dObj = (PhrasesHeaderItem) obj;
            return (getKey().equals(dObj.getKey()));
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position, List payloads)
    {
        bind(adapter, (PhrasesHeaderItem.HeaderViewHolder) viewHolder, position, payloads);
    }

    public void bind(FlexibleAdapter adapter, PhrasesHeaderItem.HeaderViewHolder holder, int position, List payloads)
    {
        // A non-empty payload list marks a partial rebind, and the views keep what they already
        // show.
        if (payloads.size() == 0)
        {
            // The subtitle is shown, not the key; when no subtitle was set, the title is empty.
            holder.titleView.setText(getSubtitle());
            holder.titleView.setTextColor(ContextCompat.getColor(context, titleColor));

            holder.backgroundView.setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
        }

        adapter.getSectionItems(this);
    }

    /**
     * Layout ViewHolder for a section divider row.
     * Holds references to the divider title textview and the background colored view.
     */
    public static class HeaderViewHolder extends FlexibleViewHolder
    {
        public TextView titleView;
        public LinearLayout backgroundView;

        /**
         * Creates a section row with title initially empty.
         *
         * @param view The layout to adapt to represent an entry
         */
        public HeaderViewHolder(final View view, FlexibleAdapter adapter)
        {
            // The true argument is FlexibleViewHolder's sticky-header flag for this holder.
            super(view, adapter, true);

            titleView = (TextView) view.findViewById(com.yalantis.ucrop.R.id.title);
            backgroundView = (LinearLayout) view.findViewById(R.id.background);
        }
    }
}
