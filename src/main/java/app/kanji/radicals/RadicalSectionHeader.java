/*
 * Section header in a flexible adapter list of radicals, identified by its radical string and
 * showing a separately set subtitle as its title. Headers start disabled. Equality and hashCode
 * both depend only on the radical string, so two header objects for the same radical count as one
 * section. Binding fills the title only on a full bind and leaves it unchanged on payload updates.
 */
package app.kanji.radicals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.util.List;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;




public class RadicalSectionHeader extends AbstractHeaderItem {
    public String radical;
    public String subtitle;

    public RadicalSectionHeader(String radical) {
        this.radical = radical;
        // Created disabled.
        setEnabled(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kanji_learning_search_radicals_row_section;
    }

    @Override
    public RadicalSectionViewHolder createViewHolder(View itemView, FlexibleAdapter adapter) {
        return new RadicalSectionViewHolder(itemView, adapter);
    }

    public String getRadical() {
        return this.radical;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindSectionHeader(adapter, (RadicalSectionViewHolder) holder, position, payloads);
    }

    public void bindSectionHeader(FlexibleAdapter adapter, RadicalSectionViewHolder holder, int position, List payloads) {
        // An empty payload list means a full bind; partial updates with payloads keep the title
        // already shown.
        if (payloads.size() == 0) {
            // Bind all view data
            holder.titleView.setText(RadicalSectionHeader.this.getSubtitle());
        }
        adapter.getSectionItems(RadicalSectionHeader.this);
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the radical strings, in line with hashCode, so equal headers also hash
        // alike in sets and maps.
        if (o instanceof RadicalSectionHeader) {
            RadicalSectionHeader that = (RadicalSectionHeader) o;
            return getRadical().equals(that.getRadical());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.radical.hashCode();
    }

    public static final class RadicalSectionViewHolder extends FlexibleViewHolder {
        public TextView titleView;

        public RadicalSectionViewHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter, false);
            // The title view is looked up by an id from the uCrop library's resources.
            titleView = (TextView) itemView.findViewById(com.yalantis.ucrop.R.id.title);
        }
    }
}
