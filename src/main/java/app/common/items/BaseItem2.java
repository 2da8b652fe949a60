package app.common.items;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.common.ItemAdapter;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

/**
 * Base of the list rows shown by an ItemAdapter: the row creates and binds its view holder
 * against the ItemAdapter that shows it.
 */
public abstract class BaseItem2 extends AbstractFlexibleItem {

    public abstract RecyclerView.ViewHolder createViewHolder(View view, ItemAdapter adapter);

    public abstract void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List<Object> payloads);

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return createViewHolder(view, (ItemAdapter) adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindViewHolder((ItemAdapter) adapter, holder, position, payloads);
    }
}
