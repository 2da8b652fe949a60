/*
 * Builds one category row: the title is the meaning, plus the reading as a smaller light suffix
 * when the reading is present. The score is a percentage looked up in ReviewStats.averageScores
 * under the verb's English category and coloured by band. Two rows count as the same row when
 * their keys match, whatever their other fields hold. The owning header is kept in the category
 * field, which setHeader and setCategory both write.
 */
package app.vocabulary.adapter2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;
import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

import app.callbacks.AdapterCallback;
import app.verb.GrammarEntry;
import app.verb.ReviewStats;

/**
 * Section row showing a verb category title and the average review score stored for it; it belongs
 * under a VocabularyHeaderItem header.
 */
public class VerbCategoryItem extends AbstractFlexibleItem implements ISectionable, Serializable {
    /**
     * Sole input to equals and hashCode, so it must be non-null and unique per row; two items with
     * equal keys are treated as the same row by the adapter.
     */
    public String key;
    public String meaning;
    public String reading;
    /**
     * Read only in bindData, where its English category is the lookup key into
     * ReviewStats.averageScores.
     */
    public GrammarEntry verb;
    /**
     * Returned by isEnabled; nothing in this class changes it after construction.
     */
    public boolean enabled = true;
    /**
     * Set by the constructor and replaced through setHeader or setCategory; getHeader returns it
     * as is.
     */
    public VocabularyHeaderItem category;

    public static class VerbCategoryViewHolder extends FlexibleViewHolder {

        public TextView categoryText;
        public TextView averageScoreText;

        /**
         * Both text views are found once here, so each later bind only sets their text.
         */
        public VerbCategoryViewHolder(@NonNull View itemView, AdapterCallback callback) {
            super(itemView, callback);
            //ui
            categoryText = itemView.findViewById(R.id.verb_category);
            averageScoreText = itemView.findViewById(R.id.verb_category_average_score);

        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }


    public VerbCategoryItem(String key, GrammarEntry verb, String category_meaning, String category_reading, VocabularyHeaderItem category) {
        this.key = key;
        this.meaning = category_meaning;
        this.reading = category_reading;
        this.category = category;
        this.verb = verb;
    }

    @NonNull
    @Override
    public VerbCategoryViewHolder createViewHolder(@NonNull View itemView, FlexibleAdapter adapter) {
        // Requires the adapter to implement AdapterCallback, or the cast throws
        // ClassCastException.
        return new VerbCategoryItem.VerbCategoryViewHolder(itemView, (AdapterCallback) adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_vocabulary_learning_detailed_verb_category;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof VerbCategoryItem) {
            VerbCategoryItem compObj = (VerbCategoryItem) obj;
            return key.equals(compObj.key);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, @NonNull RecyclerView.ViewHolder vh, int position, @NonNull List payloads) {
        // Requires a holder made by createViewHolder; any other holder type fails the cast.
        bindData(adapter, (VerbCategoryItem.VerbCategoryViewHolder) vh, position, payloads);
    }

    public void bindData(FlexibleAdapter adapter, VerbCategoryViewHolder holder, int position, @NonNull List payloads) {
        Context context = holder.itemView.getContext();

        //title : category
        Spanner category_text = new Spanner();
        category_text.append(meaning);
        // A null or empty reading adds no suffix, so the title is the meaning alone; otherwise it
        // becomes "meaning  -  reading" with the suffix at 80% size in sans-serif-light.
        if (reading != null && reading.length() > 0) {
            category_text.append("  -  " + reading, Spans.scaleSize(0.80f), Spans.font("sans-serif-light"));
        }
        holder.categoryText.setText(category_text);

        //average scores
        Spanner average_scores = new Spanner();
        // When the map is null or lacks the category, the spanner stays empty and the score view
        // is cleared, so a recycled holder never keeps another row's percentage.
        if (ReviewStats.averageScores != null && ReviewStats.averageScores.containsKey(verb.getCategoryEn()))  {
            int average = (Integer) ReviewStats.averageScores.get(verb.getCategoryEn());
            // Bands: below 50 red, 50 to 79 orange, 80 and above green; for example 65 is shown as
            // "65%" in orange and 80 as "80%" in green.
            if (average < 50) {
                average_scores.append(average + "%", Spans.foreground(ContextCompat.getColor(context, R.color.ja_red)));
            } else if (average < 80) {
                average_scores.append(average + "%", Spans.foreground(ContextCompat.getColor(context, R.color.ja_orange)));
            } else {
                average_scores.append(average + "%", Spans.foreground(ContextCompat.getColor(context, R.color.ja_green)));
            }

        }

        holder.averageScoreText.setText(average_scores);

    }

    @Override
    public VocabularyHeaderItem getHeader() {
        return this.category;
    }

    @Override
    public void setHeader(IHeader header) {
        // Only VocabularyHeaderItem headers are accepted; any other IHeader type makes this cast throw.
        setCategory((VocabularyHeaderItem) header);
    }

    public void setCategory(VocabularyHeaderItem category) {
        this.category = category;
    }

}
