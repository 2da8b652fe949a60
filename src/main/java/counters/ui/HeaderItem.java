/*
 * Describes one collapsible section header in the detailed counters list, with a title, a count of
 * its sub-items and an optional settings button. createViewHolder builds a HeaderViewHolder, which
 * finds the title, counter, settings button and arrow views. bindViewHolder casts the holder and
 * passes it to bindContent. The visible state comes from the header's sub-items and its
 * settingsVisible flag at bind time.
 */
package counters.ui;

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

public class HeaderItem extends BaseItem {
    public String identifier;
    public String title;
    /**
     * Stored from the constructor and returned by getCount; the counter label in bindContent uses
     * getSubItemsCount instead.
     */
    public int count;
    public boolean settingsVisible;

    public HeaderItem(String identifier, String title, int count) {
        // A new header starts with its settings button hidden and in the expanded state.
        settingsVisible = false;
        this.identifier = identifier;
        this.title = title;
        this.count = count;
        setExpanded(true);
    }

    @Override
    public HeaderViewHolder createViewHolder(View v, ItemAdapter adapter) {
        return new HeaderViewHolder(v, adapter);
    }

    public void bindContent(ItemAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        holder.titleView.setText(this.title);
        // With three sub-items the label reads "(3)"; with none the label is removed from the
        // layout with GONE rather than left blank.
        if (this.getSubItemsCount() > 0)
        {
            holder.counterView.setText("(" + this.getSubItemsCount() + ")");
            holder.counterView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.counterView.setVisibility(View.GONE);
        }

        // Visibility follows the flag on every bind, so a call to setSettingsVisible shows only
        // after the header is bound again.
        if (isSettingsVisible()) {
            holder.settingsButton.setVisibility(View.VISIBLE);
        } else {
            holder.settingsButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_counters_learning_detailed_header;
    }

    /**
     * Only identifier is compared, so headers with the same identifier but different titles are
     * equal. A null identifier makes equals and hashCode throw.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof HeaderItem) {
            HeaderItem otherCS = (HeaderItem) o;
            return this.identifier.equals(otherCS.identifier);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    public int getCount() {
        return this.count;
    }

    public boolean isSettingsVisible() {
        return this.settingsVisible;
    }

    public void setSettingsVisible(boolean visible) {
        this.settingsVisible = visible;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindContent(adapter, (HeaderViewHolder) holder, position, payloads);
    }

    public static class HeaderViewHolder extends CategoryViewHolder {
        public TextView titleView;
        public TextView counterView;
        public MaterialButton settingsButton;
        public ImageView expandableArrow;

        public HeaderViewHolder(View itemView, ItemAdapter adapter) {
            super(itemView, adapter, true);

            this.titleView = itemView.findViewById(com.yalantis.ucrop.R.id.title);
            this.counterView = itemView.findViewById(R.id.counter);
            this.settingsButton = itemView.findViewById(R.id.settings_button);
            this.expandableArrow = itemView.findViewById(R.id.expandable_arrow);
        }
    }
}
