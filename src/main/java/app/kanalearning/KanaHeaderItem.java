/*
 * A section header for a flexible list: its headerKey gives it identity, and its display text is
 * set separately and bound into a title view. Headers are built disabled and visible.
 */
package app.kanalearning;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.util.List;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;



public class KanaHeaderItem extends AbstractHeaderItem {

    public final String headerKey;
    public String headerText;

    public KanaHeaderItem(String headerKey) {
        this.headerKey = headerKey;
        // The label is not a constructor argument, so headerText stays null until setHeaderText is
        // called.
        setEnabled(false);
        setHidden(false);
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kana_learning_list_row_header;
    }

    @Override
    public KanaHeaderHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new KanaHeaderHolder(view, adapter);
    }

    /**
     * Only headerKey is compared, so headers with different text are still equal. A null key makes
     * equals and hashCode throw NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof KanaHeaderItem) {
            KanaHeaderItem item = (KanaHeaderItem)o;
            return headerKey.equals(item.headerKey);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return headerKey.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHeader(adapter, (KanaHeaderHolder)holder, position, payloads);
    }

    public void bindHeader(FlexibleAdapter adapter, KanaHeaderHolder holder, int position, List payloads) {
        // A non-empty payload list marks a partial update, so the title is left as it is. Only a
        // full bind writes the text.
        if (payloads.size() == 0) {
            holder.titleView.setText(headerText);
        }
    }

    public static class KanaHeaderHolder extends FlexibleViewHolder {

        public final TextView titleView;

        public KanaHeaderHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, false);
            // The title id comes from the ucrop R class, so the header layout must define a view
            // with that id.
            titleView = view.findViewById(com.yalantis.ucrop.R.id.title);
        }

    }

}
