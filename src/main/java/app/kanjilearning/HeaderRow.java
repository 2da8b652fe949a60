/*
 * Defines a non-selectable section header for the kanji learning list that shows one text label.
 * The adapter takes the layout from getLayoutRes and builds a HeaderViewHolder, and bindViewHolder
 * casts the holder and writes the label into its title view. Equality and hashing use only the
 * key, so headers with equal keys count as the same item.
 */
package app.kanjilearning;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.util.List;

import app.common.ItemAdapter;

import app.common.holders.BaseViewHolder;

import app.common.items.HeaderItemBase;

public class HeaderRow extends HeaderItemBase {

    public final String key;
    public final String label;

    public HeaderRow(String key, String label) {
        this.key = key;
        this.label = label;
        // Every header starts disabled and not hidden, so callers do not have to set these states.
        setEnabled(false);
        setHidden(false);
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, ItemAdapter adapter) {
        return new HeaderViewHolder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kanji_learning_skill_row_header;
    }

    @Override
    public boolean equals(Object item) {
        if (item instanceof HeaderRow) {
            HeaderRow flexibleItem = (HeaderRow) item;
            return this.key.equals(flexibleItem.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHeader(adapter, (HeaderViewHolder) holder, position, payloads);
    }

    public void bindHeader(ItemAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        holder.getTitleView().setText(label);
    }

    public static class HeaderViewHolder extends BaseViewHolder {

        public final TextView titleView;

        public HeaderViewHolder(View view, ItemAdapter adapter) {
            super(view, adapter, false);
            // The title id comes from an imported library's resource class, not from the app's own
            // R.
            titleView = view.findViewById(com.yalantis.ucrop.R.id.title);
        }

        public TextView getTitleView() {
            return titleView;
        }
    }
}
