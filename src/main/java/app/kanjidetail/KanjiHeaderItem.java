/*
 * Models a collapsible section header for the kanji detail list that shows a title, an optional
 * count and a settings button. bindHeader takes the count from overrideCount, or from the number
 * of sub items when that is negative. It shows the settings button according to expandedFlag, a
 * field kept apart from the library's own expanded state. Equality and hashing use key alone.
 */
package app.kanjidetail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import java.util.List;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.viewholders.ExpandableViewHolder;

public class KanjiHeaderItem extends AbstractExpandableHeaderItem {

    public boolean expandedFlag = false;
    public String key = "";
    public String title = "";
    public int count;
    /**
     * Any negative value means the sub item count is shown; zero or more is shown as is.
     */
    public int overrideCount = -1; // Don't override by default

    public KanjiHeaderItem(String key, String title, int count) {
        this.key = key;
        this.title = title;
        this.count = count;

        // Sections start collapsed in the adapter.
        this.setExpanded(false);
    }

    public void bindHeader(
            FlexibleAdapter adapter,
            KanjiHeaderItem.KanjiHeaderHolder holder,
            int position,
            List payloads)
    {
        holder.titleView.setText(title);

        int countToUse = 0;

        // A negative override falls back to the number of sub items.
        if (this.overrideCount < 0) {
            countToUse = this.getSubItemsCount();
        } else {
            countToUse = this.overrideCount;
        }

        // A count of zero hides the counter. With overrideCount -1 and no sub items nothing is
        // shown, while 3 sub items give "(3)".
        if (countToUse > 0) {
            holder.counterView.setText("(" + countToUse + ")");
            holder.counterView.setVisibility(View.VISIBLE);
        } else {
            holder.counterView.setVisibility(View.GONE);
        }

        // The settings button follows expandedFlag, not the adapter's expanded state, so the flag
        // has to be updated by whoever expands the section for the two to match.
        if (this.isExpandedFlag()) {
            holder.settingsButton.setVisibility(View.VISIBLE);
        } else {
            holder.settingsButton.setVisibility(View.GONE);
        }
    }

    @Override
    public KanjiHeaderHolder createViewHolder(final View view, FlexibleAdapter adapter) {
        return new KanjiHeaderHolder(view, adapter);
    }

    /**
     * Returns the count given to the constructor; bindHeader does not use it.
     */
    public int getCount() {
        return count;
    }

    public boolean isExpandedFlag() {
        return this.expandedFlag;
    }

    public void setOverrideCount(int overrideCount) {
        this.overrideCount = overrideCount;
    }

    public void setExpandedFlag(boolean expandedFlag) {
        this.expandedFlag = expandedFlag;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kanji_learning_detailed_kanji_header;
    }

    /**
     * Headers with the same key are equal whatever their title or counts.
     */
    @Override
    public boolean equals(Object o) {
        boolean sameKey = false;

        if (o instanceof KanjiHeaderItem) {
            sameKey = this.key.equals(((KanjiHeaderItem)o).key);
        }

        return sameKey;
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public void bindViewHolder(
            FlexibleAdapter adapter,
            RecyclerView.ViewHolder holder,
            int position,
            List payloads)
    {
        bindHeader(adapter, (KanjiHeaderHolder) holder, position, payloads);
    }

    public static class KanjiHeaderHolder extends ExpandableViewHolder {

        public MaterialButton settingsButton;
        public TextView titleView;
        public TextView counterView;
        public ImageView expandArrow;

        public KanjiHeaderHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);
            titleView = view.findViewById(com.yalantis.ucrop.R.id.title);
            counterView = view.findViewById(R.id.counter);
            settingsButton = view.findViewById(R.id.settings_button);
            expandArrow = view.findViewById(R.id.expandable_arrow);
        }
    }
}
