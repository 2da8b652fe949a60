package app.radicals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.util.List;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;




/**
 * Two headers are equal when their titles are equal, and hashCode uses the same title. title must
 * therefore be non-null before the header is compared or hashed.
 */
public class RadicalHeaderItem extends AbstractHeaderItem {

    public String title;

    public String subtitle;

    public Context context;

    /**
     * Creates a header with the given text as its title.
     *
     * @param text the text of this header.
     */
    public RadicalHeaderItem(String text, Context c) {
        // subtitle stays null until setSubtitle is called, so the header shows empty text until
        // then.
        super();
        this.title = text;
        this.context = c;
        setEnabled(false);
        setHidden(false);
    }

    @Override
    public RadicalHeaderViewHolder createViewHolder(View v, FlexibleAdapter adapter) {
        return new RadicalHeaderViewHolder(v, adapter);
    }

    /**
     * Returns the title of the header.
     *
     * @return the full title of this header.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the subtitle of the header.
     *
     * @return the full subtitle of this header.
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Sets the subtitle of the header.
     *
     * @param subtitle the subtitle to display
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_radicals_learning_list_row_header;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RadicalHeaderItem) {
            RadicalHeaderItem otherItem = (RadicalHeaderItem)obj;
            return this.getTitle().equals(otherItem.getTitle());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, final int position, List payloads) {
        bindSectionHeader(adapter, (RadicalHeaderViewHolder) holder, position, payloads);
    }

    public void bindSectionHeader(final FlexibleAdapter adapter, final RadicalHeaderViewHolder holder, final int position, List payloads) {
        if (payloads.size() == 0) {
            // Shows the subtitle, not the title; the title only serves as identity for equals and
            // hashCode. A bind with payloads leaves the text as it is.
            holder.titleView.setText(getSubtitle());
        }

        // Called on every bind, whether or not payloads are present.
        adapter.getSectionItems(this);
    }

    public static class RadicalHeaderViewHolder extends FlexibleViewHolder {
        /**
         * The actual title TextView
         */
        public TextView titleView;

        /**
         * Default ViewHolder's constructor
         *
         * @param view    the {@link View} that is connected to this ViewHolder
         * @param adapter the adapter that manages this ViewHolder
         */
        public RadicalHeaderViewHolder(final View view, final FlexibleAdapter adapter) {
            super(view, adapter, true);
            titleView = view.findViewById(R.id.section_header);
        }
    }
}
