/*
 * Section header row for a FlexibleAdapter list of counters. It can't be dragged or swiped, and
 * its bound view shows the subtitle rather than the title. Equality and hashing both use the
 * title, so two headers with the same title count as the same header, which keeps equals and
 * hashCode consistent. title must be non-null for both.
 */
package app.ui.counters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

public class CounterHeaderItem extends AbstractHeaderItem
{
    public String title;
    public String subtitle;

    public CounterHeaderItem(String title)
    {
        this.title = title;
        setDraggable(false);
        setSwipeable(false);
    }

    public static class HeaderViewHolder extends FlexibleViewHolder
    {
        public TextView titleView;

        public HeaderViewHolder(View view, FlexibleAdapter adapter)
        {
            // The true argument is FlexibleViewHolder's sticky-header flag.
            super(view, adapter, true);
            // The id comes from the ucrop library's R class, so the inflated header layout must
            // contain a view with that id, or titleView stays null.
            titleView = view.findViewById(com.yalantis.ucrop.R.id.title);
        }
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter)
    {
        return new HeaderViewHolder(view, adapter);
    }

    public String getTitle()
    {
        return title;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_counters_learning_row_header;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CounterHeaderItem) {
            CounterHeaderItem other = (CounterHeaderItem)obj;

            return this.getTitle().equals(other.getTitle());
        }

        return false;
    }

    @Override
    public int hashCode() {
        int hash = title.hashCode();
        return hash;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position, List payloads)
    {
        bindData(adapter, (HeaderViewHolder)viewHolder, position, payloads);
    }

    public void bindData(FlexibleAdapter adapter, CounterHeaderItem.HeaderViewHolder holder, int position, List payloads)
    {
        // A non-empty payload list means a partial update, and this item does nothing for it, so
        // the text already shown stays.
        if (payloads.size() == 0) {
            //full bind only when there are no payloads
            holder.titleView.setText(getSubtitle());
        }
    }

}
