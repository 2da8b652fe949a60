/*
 * Represents a verb category as an expandable header row that starts collapsed and is identified
 * by categoryId. The row shows the category name, an optional smaller description and the average
 * score coloured by band. Scores come from the shared ReviewStats.averageScores table, keyed by
 * category id and read at bind time, so new values appear only after a rebind. Equality and
 * hashCode use categoryId only.
 */
package verbs;

import app.verb.ReviewStats;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.util.List;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

import app.common.ItemAdapter;

import app.prefs.AppPreferences;

import inflection.InflectionAdapter;

import app.common.items.BaseItem;

import app.common.holders.CategoryViewHolder;

public class VerbCategoryItem extends BaseItem {

    public int rank = 0;
    public String categoryId;
    public String categoryName;
    public String categoryDescription;


    /**
     * id must be non-null, because equals and hashCode call methods on it.
     */
    public VerbCategoryItem(String id, String name, String description) {
        super();
        this.categoryId = id;
        this.categoryName = name;
        this.categoryDescription = description;
        setExpanded(false);
    }

    public void bindCategory(ItemAdapter adapter, VerbCategoryHolder holder, int position, List payloads) {

        Context context = holder.itemView.getContext();
        String language = AppPreferences.getLanguage(context);

        // Level header.
        Spanner categoryNameHeaderText = new Spanner();
        // Name and description go into one Spanner so a single text view can carry both styles.
        categoryNameHeaderText.append(this.categoryName);

        // Add description if any.
        if(this.categoryDescription != null && this.categoryDescription.length() > 0) {
            // The description goes on a new line at 80% size in sans-serif-light. A null or empty
            // description adds nothing, leaving just the name.
            categoryNameHeaderText.append("\n" + this.categoryDescription, Spans.scaleSize(0.8f), Spans.font("sans-serif-light"));
        }

        holder.categoryNameView.setText(categoryNameHeaderText);

        // Average score.
        Spanner averageScoreText = new Spanner();
        // The table may be null or lack this category; then no score text is built.
        if(ReviewStats.averageScores != null && ReviewStats.averageScores.containsKey(categoryId)) {
            // Check score and aply relevant styling.
            int averageScore = (int) ReviewStats.averageScores.get(categoryId);
            if(averageScore < 50) {
                averageScoreText.append(averageScore + "%", Spans.foreground(ContextCompat.getColor(context,R.color.ja_red)));
            }
            else if(averageScore < 80){
                averageScoreText.append(averageScore + "%", Spans.foreground(ContextCompat.getColor(context,R.color.ja_orange)));
            }
            else {
                averageScoreText.append(averageScore + "%", Spans.foreground(ContextCompat.getColor(context,R.color.ja_green)));
            }
        }

        // When there is no score, the empty Spanner is still set, which clears any text a reused
        // holder showed.
        holder.averageScoreView.setText(averageScoreText);

    }

    @Override
    public VerbCategoryHolder createViewHolder(View v, ItemAdapter parentAdapter) {
        // parentAdapter must be an InflectionAdapter, or the cast throws ClassCastException.
        return new VerbCategoryHolder(v, (InflectionAdapter) parentAdapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_verbs_quizconjugate_verb_category;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof VerbCategoryItem) {
            VerbCategoryItem inItem = (VerbCategoryItem) o;
            return this.categoryId.equals(inItem.categoryId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.categoryId.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindCategory(adapter, (VerbCategoryHolder) holder, position, payloads);
    }

    @Override
    public int getExpansionLevel() {
        // Always reports level 0, the top of the expansion hierarchy.
        return 0;
    }

    public static class VerbCategoryHolder extends CategoryViewHolder {
        public TextView categoryNameView;
        public TextView averageScoreView;

        public VerbCategoryHolder(View v, InflectionAdapter adapter) {
            super(v, adapter);
            this.categoryNameView = v.findViewById(R.id.verb_category);
            this.averageScoreView = v.findViewById(R.id.verb_category_average_score);
        }

    }
}
