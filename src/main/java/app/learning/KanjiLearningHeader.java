/*
 * Draws a colored section header for the learning lists and serves as the section owner for items
 * such as DialogueListItem. bind shows the subtitle and applies the title and background colors,
 * both stored as color resource ids and resolved each time. Equality and hashing both depend only
 * on title.
 */
package app.learning;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.common.items.HeaderItemBase;
import app.common.holders.BaseViewHolder;

import com.dorrevio.android.jasensei.R;

import java.util.List;

public class KanjiLearningHeader extends HeaderItemBase {

    public String title;
    public String subtitle;
    public Context context;
    /**
     * Both colors hold resource ids, not ARGB values. The setters below expect ids too, because
     * bind passes them to ContextCompat.getColor.
     */
    public int titleColor = R.color.ja_dark_blue;
    public int backgroundColor = R.color.ja_light_medium_grey;

    public KanjiLearningHeader(String title, Context context) {
        this.title = title;
        this.context = context;
        setHidden(false);
        setSelectable(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kanji_learning_list_row_header;
    }

    @Override
    public KanjiHeaderViewHolder createViewHolder(View v, ItemAdapter adapter) {
        return new KanjiHeaderViewHolder(v, adapter);
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bind(adapter, (KanjiHeaderViewHolder) holder, position, payloads);
    }

    public void bind(ItemAdapter adapter, KanjiHeaderViewHolder viewHolder, int position, List payloads) {
        // Only a full bind, with no payloads, sets the text. The text shown is the subtitle, not
        // the title that drives equality, and a partial bind keeps whatever text is already there.
        if (payloads.size() == 0) {
            viewHolder.titleText.setText(getSubtitle());
        }

        Context viewContext = viewHolder.itemView.getContext();
        viewHolder.titleText.setTextColor(ContextCompat.getColor(viewContext, titleColor));
        viewHolder.backgroundLayout.setBackgroundColor(ContextCompat.getColor(viewContext, backgroundColor));

        adapter.getSectionItems(this);
    }

    public static class KanjiHeaderViewHolder extends BaseViewHolder {
        public TextView titleText;
        public LinearLayout backgroundLayout;

        public KanjiHeaderViewHolder(View view, ItemAdapter adapter) {
            super(view, adapter, true);
            titleText = view.findViewById(com.yalantis.ucrop.R.id.title);
            backgroundLayout = (LinearLayout) view.findViewById(R.id.background);
        }
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        // Two headers with equal titles are equal even when their subtitles or colors differ; a
        // null title throws a NullPointerException here and in hashCode.
        if (o instanceof KanjiLearningHeader) {
            KanjiLearningHeader thatName = (KanjiLearningHeader) o;
            return this.getTitle().equals(thatName.getTitle());
        } else
            return false;
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, so equal headers hash alike in sets and maps.
        return title.hashCode();
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
