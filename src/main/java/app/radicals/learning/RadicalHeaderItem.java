/*
 * Defines a section header for the radical learning list that starts collapsed and is identified
 * by its key alone. When bound, it writes its title, shows a parenthesized sub-item count that is
 * hidden when zero, and shows or hides a settings button according to settingsVisible. Its nested
 * holder looks up the title, counter, settings button and arrow views once per inflated layout.
 */
package app.radicals.learning;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import java.util.List;

import app.common.ItemAdapter;
import app.common.items.BaseItem;
import app.common.holders.CategoryViewHolder;

public class RadicalHeaderItem extends BaseItem {
    public String key;
    public String title;
    /**
     * Set to 0 here and not read by bindHeader, which shows getSubItemsCount() instead.
     */
    public int count;
    public boolean settingsVisible = false;

    public RadicalHeaderItem(String k, String t) {
        key = k;
        title = t;
        count = 0;
        setExpanded(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_radicals_learning_detailed_radical_header;
    }

    @Override
    public HeaderViewHolder createViewHolder(View v, ItemAdapter adapter) {
        return new HeaderViewHolder(v, adapter);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RadicalHeaderItem) {
            RadicalHeaderItem item = (RadicalHeaderItem) o;

            // Title and count play no part in identity, and key must be non-null.
            return this.key.equals(item.key);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List list) {
        this.bindHeader(adapter, (HeaderViewHolder) holder, position, list);
    }

    public void bindHeader(ItemAdapter adapter, HeaderViewHolder holder, int pos, List payloads) {
        holder.titleView.setText(this.title);
        // For example three sub items show "(3)"; with none, the counter is GONE rather than
        // showing "(0)".
        if(this.getSubItemsCount() > 0) {
            holder.counterView.setText(("(" + this.getSubItemsCount()) + ")");
            holder.counterView.setVisibility(View.VISIBLE);
        }
        else {
            holder.counterView.setVisibility(View.GONE);
        }

        if(this.isSettingsVisible()) {
            holder.settingsButton.setVisibility(View.VISIBLE);
        }
        else {
            holder.settingsButton.setVisibility(View.GONE);
        }
    }

    public boolean isSettingsVisible() {
        return this.settingsVisible;
    }

    public static class HeaderViewHolder extends CategoryViewHolder {
        public HeaderViewHolder(View v, ItemAdapter adapter) {
            // The fields are filled after the super constructor returns, so they hold the
            // looked-up views from construction onward.
            super(v, adapter, true);

            this.titleView = v.findViewById(R.id.title);
            this.counterView = v.findViewById(R.id.counter);
            this.settingsButton = v.findViewById(R.id.settings_button);
            this.expandableArrow = v.findViewById(R.id.expandable_arrow);
        }

        public TextView titleView;
        public TextView counterView;
        public MaterialButton settingsButton;
        public ImageView expandableArrow;
    }
}
