/*
 * Draws a section title row from a title and an icon resource, both set at construction and kept
 * in public fields. The row is built neither selectable nor draggable. bindHeader writes both
 * values into the holder's views each time it is bound. Equality is by identity.
 */
package app.learning.rows;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.CircleImageView;

import java.io.Serializable;
import java.util.List;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;


/**
 Custom row, to be displayed as a 'header title row' over sections
 **/
public class HeaderRow extends AbstractFlexibleItem implements IFlexible, Serializable {

    public boolean enabled;
    public String title;
    public int iconRes;

    /**
     * iconRes must be a drawable resource id, because bindHeader passes it to setImageResource.
     */
    public HeaderRow(String title, int iconRes) {
        enabled = true;
        this.title = title;
        this.iconRes = iconRes;
        setSelectable(false);
        setDraggable(false);
    }

    /* LAYOUT & HOLDER */
    @Override
    public int getLayoutRes() {
        return R.layout.fragment_dorbeno_learning_detailed_header;
    }

    @Override
    public HeaderHolder createViewHolder(View v, FlexibleAdapter adapter) {
        return new HeaderHolder(v, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHeader(adapter, (HeaderHolder) holder, position, payloads);
    }

    public void bindHeader(FlexibleAdapter adapter, HeaderHolder holder, int position, List payloads) {
        // Both views are set on every bind, so a recycled holder never shows the previous header's
        // title or icon.
        holder.titleView.setText(title);
        holder.iconView.setImageResource(iconRes);
    }

    /* item holder */
    public static class HeaderHolder extends FlexibleViewHolder {

        public TextView titleView;
        public CircleImageView iconView;

        public HeaderHolder(View parent, FlexibleAdapter adapter) {
            super(parent, adapter);

            // DATA VIEWS
            titleView = parent.findViewById(com.yalantis.ucrop.R.id.title);
            iconView = parent.findViewById(com.yalantis.ucrop.R.id.icon);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }
    /* END LAYOUT & HOLDER */

    @Override
    public boolean equals(Object o) {
        // Identity only: two headers with the same title and icon are still different rows.
        return this == o;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
