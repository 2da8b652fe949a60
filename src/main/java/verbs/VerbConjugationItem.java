/*
 * Represents one grammar form in the conjugation quiz list as a draggable row under a
 * VerbCategoryItem header. bindConjugation fills the row from the GrammarEntry texts in the app
 * language and from the VocabWord's tag, reading and secondary-form tables, appending each
 * non-empty romaji in its own colour. A non-premium user gets a red PREMIUM label in place of that
 * line unless the form's code is among the free codes. The row also shows a selection icon and a
 * score from the shared ReviewStats.scores table, keyed by grammar code. Equality and hashCode use
 * verbKey only.
 */
package verbs;

import app.verb.GrammarEntry;
import app.verb.ReviewStats;

import app.verbs.VocabWord;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

import app.common.ItemAdapter;

import app.prefs.AppPreferences;

import inflection.InflectionAdapter;

import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;

import app.common.holders.BaseViewHolder;

import premium.PremiumVerbs;

public class VerbConjugationItem extends BaseItem2 implements ISectionable, Serializable {

    public VerbCategoryItem category;
    public GrammarEntry grammar;
    public VocabWord statistics;
    public String verbKey;
    public boolean selected = false;
    public boolean enabled = true;



    /**
     * id becomes verbKey and must be non-null for equals and hashCode. grammar and statistics must
     * be set before binding, since every text is read from them.
     */
    public VerbConjugationItem(String id, GrammarEntry grammar, VocabWord statistics, VerbCategoryItem category) {
        super();
        this.grammar = grammar;
        this.verbKey = id;
        this.category = category;
        this.statistics = statistics;
        setDraggable(true);
    }

    @Override
    public VerbConjugationHolder createViewHolder(View v, ItemAdapter parentAdapter) {
        return new VerbConjugationHolder(v, (InflectionAdapter) parentAdapter);
    }

    @Override
    public VerbCategoryItem getHeader() {
        return category;
    }

    public GrammarEntry getConjugation() { return this.grammar; }

    public boolean isSelected() { return this.selected; }

    public void setCategory(VerbCategoryItem category) { this.category = category; }

    public void setSelected(boolean selected) { this.selected = selected; }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_verbs_quizconjugate_verb_conjugation;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof VerbConjugationItem) {
            VerbConjugationItem inItem = (VerbConjugationItem) o;
            return this.verbKey.equals(inItem.verbKey);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.verbKey.hashCode();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindConjugation(adapter, (VerbConjugationHolder) holder, position, payloads);
    }

    public void bindConjugation(ItemAdapter adapter, VerbConjugationHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();
        String language = AppPreferences.getLanguage(context);
        String inflectionGroup = grammar.getForm(language);
        String inflectionMeaning = grammar.getMeaning(language);
        String tenseText = grammar.getTense(language);
        String levelText = grammar.getLevel(language);

        Hashtable tags = statistics.getTags();
        Hashtable readings = statistics.getReadings();
        // Called with true; the tables are read fresh on each bind.
        Hashtable secondaryForms = statistics.getSecondaryForms(true);

        Spanner meaningText = new Spanner(inflectionMeaning);
        Spanner inflectionText = new Spanner();

        // Append the romaji of each available form, each in its own colour.
        if(tags.size() > 0 && ((String)tags.get("romaji")).length() > 0
           ) {
            // Each table is used only when it is non-empty and its "romaji" entry is non-empty, so
            // a non-empty table is expected to hold a String under "romaji". For example, tags
            // romaji "taberu" and readings romaji "tabemasu" give TABERUTABEMASU, with the first
            // part black and the second orange and no separator between them.
            inflectionText.append(((String)tags.get("romaji")).toUpperCase(), Spans.foreground(ContextCompat.getColor(context,R.color.ja_black)));
        }
        if(readings.size() > 0 && ((String)readings.get("romaji")).length() > 0) {
            inflectionText.append(((String)readings.get("romaji")).toUpperCase(), Spans.foreground(ContextCompat.getColor(context,R.color.ja_orange)));
        }
        if(secondaryForms.size() > 0 && ((String)secondaryForms.get("romaji")).length() > 0) {
            inflectionText.append(((String)secondaryForms.get("romaji")).toUpperCase(), Spans.foreground(ContextCompat.getColor(context,R.color.ja_green)));
        }

        // Premium handling
        if ( !(JaSenseiApplication.isPremium(context)) && ( !(PremiumVerbs.freeCodes.contains(this.getConjugation().getCode())) )) {
            // This check runs after the romaji are built, and the fresh Spanner discards them, so
            // the row shows only PREMIUM.
            inflectionText = new Spanner();
            inflectionText.append("PREMIUM", Spans.foreground(ContextCompat.getColor(context,R.color.ja_red)));
        }

        holder.inflectionText.setText(inflectionText);

        // Formality display
        ArrayList<String> formality = new ArrayList<>();
        // Level and form are joined with " - ", skipping empty parts. Level A and form B give "A -
        // B", an empty form gives just "A", and both empty give an empty string.
        if(levelText.length() > 0) {
            formality.add(levelText);
        }
        if(inflectionGroup.length() > 0) {
            formality.add(inflectionGroup);
        }
        holder.formText.setText(TextUtils.join(" - ", formality));

        // Display main word info
        holder.meaningText.setText(meaningText);
        holder.tenseText.setText(tenseText);

        // Selected.
        if(selected) {
            // Both branches set visibility so a reused holder does not keep another row's
            // selection icon.
            holder.selectedIconView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIconView.setVisibility(View.GONE);
        }

        // Display score
        if(ReviewStats.scores != null) {
            // When ReviewStats.scores is null, none of this runs and the score view keeps whatever
            // it last showed.
            if(ReviewStats.scores.containsKey(grammar.getCode())) {
                // Uses the same bands as the category average: under 50 red, under 80 orange,
                // otherwise green. Codes with no entry show "-" in black.
                int score  = (int) ReviewStats.scores.get(grammar.getCode());
                holder.scoreText.setText(score + "%");
                if(score < 50) {
                    holder.scoreText.setTextColor( ResourcesCompat.getColor(context.getResources(), R.color.ja_red, null));
                }
                else if(score < 80){
                    holder.scoreText.setTextColor( ResourcesCompat.getColor(context.getResources(), R.color.ja_orange, null));
                }
                else {
                    holder.scoreText.setTextColor( ResourcesCompat.getColor(context.getResources(), R.color.ja_green, null));
                }
            }
            else {
                holder.scoreText.setText("-");
                holder.scoreText.setTextColor( ResourcesCompat.getColor(context.getResources(), R.color.ja_black, null));
            }
        }

    }

    @Override
    public void setHeader(IHeader category) {
        // The header must be a VerbCategoryItem, or the cast throws ClassCastException.
        setCategory((VerbCategoryItem) category);
    }

    public static class VerbConjugationHolder extends BaseViewHolder {

        public TextView tenseText;
        public TextView formText;
        public TextView meaningText;
        public TextView inflectionText;
        public TextView scoreText;
        public ImageView selectedIconView;

        /**
         * Takes an InflectionAdapter, which is why createViewHolder casts its adapter argument.
         */
        public VerbConjugationHolder(View view, InflectionAdapter adapter) {
            super(view, adapter);
            tenseText = view.findViewById(R.id.verb_tense);
            formText = view.findViewById(R.id.verb_form);
            meaningText = view.findViewById(R.id.verb_meaning);
            inflectionText = view.findViewById(R.id.verb_inflection);
            scoreText = view.findViewById(R.id.overall_value);
            selectedIconView = view.findViewById(R.id.selected_icon);
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
        }
    }
}
