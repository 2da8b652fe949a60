/*
 * Provides the section header rows of the flashcard list. Each header is identified by its key,
 * shows its subtitle, and takes its title and background colours from resource ids stored on the
 * item. The adapter gives it a sticky-header view holder and does a full bind only when no
 * payloads are passed.
 */
package app.flashcards;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;


import java.util.List;
import androidx.core.content.ContextCompat;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

public class SectionHeaderItem extends AbstractHeaderItem {

    public String key;
    public String subtitle;
    /**
     * Used only to resolve the colour resources during binding.
     */
    public Context context;
    public int textColorRes = R.color.ja_dark_blue;
    public int backgroundColorRes = R.color.ja_light_medium_grey;

    /**
     * Headers start disabled and not hidden. The subtitle stays null, and the title is empty,
     * until setSubtitle is called.
     */
    public SectionHeaderItem(String key, Context context) {
        this.key = key;
        this.context = context;
        setEnabled(false);
        setHidden(false);
    }

    @Override
    public SectionHeaderItem.SectionHeaderViewHolder createViewHolder(View v, FlexibleAdapter adapter) {
        return new SectionHeaderViewHolder(v, adapter);
    }

    public String getKey() {
        return key;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setBackgroundColorRes(int backgroundColorRes) {
        this.backgroundColorRes = backgroundColorRes;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTextColorRes(int textColorRes) {
        this.textColorRes = textColorRes;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_radicals_flashcards_browse_row_header;
    }

    /**
     * Headers are equal when their keys match, and hashCode uses the same key, so a newly built
     * header with an existing key counts as that header. A null key throws when compared or
     * hashed.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SectionHeaderItem) {
            SectionHeaderItem inItem = (SectionHeaderItem) o;
            return this.getKey().equals(inItem.getKey());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder h, int p, List pay) {
        SectionHeaderViewHolder holder = (SectionHeaderViewHolder) h;
        bindContent(adapter, holder, p, pay);
    }

    public void bindContent(FlexibleAdapter adapter, SectionHeaderItem.SectionHeaderViewHolder holder,
                            int p, List pay) {
        // A bind with payloads skips the title and colours, so the holder keeps what it already
        // shows.
        if (pay.size() == 0) { // Full bind when there are no payloads
            holder.titleView.setText(getSubtitle());
            holder.titleView.setTextColor(ContextCompat.getColor(context, textColorRes));
            holder.backgroundView.setBackgroundColor(ContextCompat.getColor(context, backgroundColorRes));
        }
        adapter.getSectionItems(this);
    }

    public static class SectionHeaderViewHolder extends FlexibleViewHolder {
        public TextView titleView;
        public LinearLayout backgroundView;

        public SectionHeaderViewHolder(View view, FlexibleAdapter adapter) {
            // The third argument marks this holder as a sticky-header holder for FlexibleAdapter.
            super(view, adapter, true);
            titleView = view.findViewById(com.yalantis.ucrop.R.id.title);
            backgroundView = view.findViewById(R.id.background);
        }
    }

}
