/*
 * Represents a non-interactive section header row in the same ItemAdapter lists. It is created
 * with dragging and enabling turned off, and it supplies its own header layout and holder. On bind
 * it only writes its title into the holder's text view. Equality and hashing use key alone, so
 * editing title leaves an item equal to its earlier self.
 */
package radicals3;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;

import com.dorrevio.android.jasensei.R;

import java.util.List;

import app.common.items.HeaderItemBase;

import app.common.holders.BaseViewHolder;

public class RadicalHeaderItem extends HeaderItemBase {

    public final String key;
    /**
     * Not final, so it can be changed after creation, but the row shows the new text only when
     * bindHeader runs again, since that is where title is read.
     */
    public String title;

    public RadicalHeaderItem(String key, String title) {
        this.key = key;
        this.title = title;
        this.setDraggable(false);
        this.setEnabled(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_radicals_learning_skill_row_header;
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, ItemAdapter adapter) {
        return new HeaderViewHolder(view, adapter);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RadicalHeaderItem) {
            RadicalHeaderItem inItem = (RadicalHeaderItem) o;
            return this.key.equals(inItem.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        // The holder must be the HeaderViewHolder built by createViewHolder; any other type makes
        // this cast throw a ClassCastException.
        bindHeader(adapter, (HeaderViewHolder) holder, position, payloads);
    }

    public void bindHeader(ItemAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        HeaderViewHolder.getTitleView(holder).setText(title);
    }

    /**
     * Holds the title view, found once when the holder is created, and binding reads it through
     * getTitleView.
     */
    public static class HeaderViewHolder extends BaseViewHolder {

        public final TextView titleView;

        public HeaderViewHolder(View view, ItemAdapter adapter) {
            super(view, adapter, false);
            this.titleView = view.findViewById(com.yalantis.ucrop.R.id.title);
        }

        public static TextView getTitleView(HeaderViewHolder holder) {
            return holder.titleView;
        }
    }
}
