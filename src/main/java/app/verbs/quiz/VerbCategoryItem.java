/*
 * Header row for a group of verb rows in an expandable list, shown as a title with an optional
 * smaller subtitle line. Equality and hashing use only the key, so two items with the same key
 * count as the same row. The holder expands or collapses on click only when the
 * InflectionAdapter's expandOnHeaderClick flag is set. createViewHolder requires that adapter
 * type.
 */
package app.verbs.quiz;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import app.common.ItemAdapter;
import app.prefs.AppPreferences;
import app.common.holders.CategoryViewHolder;
import app.common.items.BaseItem;
import inflection.InflectionAdapter;

import java.util.List;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

public class VerbCategoryItem extends BaseItem {
    public String key;
    public String title;
    public String subtitle;
    public int selectedIndex = 0;

    public VerbCategoryItem(String key, String title, String subtitle) {
        this.key = key;
        this.title = title;
        this.subtitle = subtitle;
        // Each new header starts collapsed.
        setExpanded(false);
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        // The holder must come from createViewHolder, since it is cast to CategoryHolder here.
        bind(adapter, (CategoryHolder) holder, position, payloads);
    }

    public void bind(ItemAdapter adapter, CategoryHolder holder, int position, List payloads) {
        AppPreferences.getLanguage(holder.itemView.getContext());

        Spanner spanner = new Spanner();
        spanner.append(this.title);
        // A null or empty subtitle leaves a single-line title. For example, title "Ichidan" with
        // subtitle "ru-verbs" renders as two lines, the second at 80% size in a light sans-serif
        // font.
        if (this.subtitle != null && this.subtitle.length() > 0) {
            spanner.append("\n" + this.subtitle, Spans.scaleSize(0.8f), Spans.font("sans-serif-light"));
        }
        holder.categoryView.setText(spanner);
    }

    public boolean equals(Object o) {
        // Any object that is not a VerbCategoryItem is unequal; hashCode uses the same key, so the
        // pair stays consistent.
        if (o instanceof VerbCategoryItem) {
            String objectKey = ((VerbCategoryItem)o).key;
            return this.key.equals(objectKey);
        }
        else {
            return false;
        }
    }
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public int getExpansionLevel() {
        // Zero marks this as a top-level item.
        return 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_verbs_quizfindgroup_verb_category;
    }

    @Override
    public CategoryHolder createViewHolder(View v, ItemAdapter adapter) {
        return new CategoryHolder(v, (InflectionAdapter) adapter);
    }

    public static class CategoryHolder extends CategoryViewHolder {
        public TextView categoryView;

        public CategoryHolder(View itemView, InflectionAdapter listener) {
            super(itemView, listener);

            this.categoryView = (TextView) itemView.findViewById(R.id.verb_category);
        }

        @Override
        protected boolean isViewExpandableOnClick() {
            return ((InflectionAdapter) mAdapter).expandOnHeaderClick;
        }

        @Override
        protected boolean isViewCollapsibleOnClick() {
            return ((InflectionAdapter) mAdapter).expandOnHeaderClick;
        }
    }
}
