/*
 * Binds one conjugation row: form, meaning, tense and level come from the GrammarEntry in the
 * chosen display language. Two coloured lines are built from the three VocabWord tables (tags,
 * readings, secondary forms): one joins their "kanji" entries and one joins their "romaji"
 * entries. Visibility of the romaji line, the grammar button and the gloss is then set. A final
 * check replaces the kanji line with a red "not applicable" label when no table gives a romaji
 * value. Row identity rests on the key alone, and the header is held in the category field.
 */
package app.vocabulary.adapter2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;
import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

import app.callbacks.AdapterCallback;
import settings.DisplaySettings;
import app.prefs.AppPreferences;
import app.verb.GrammarEntry;
import app.verbs.VocabWord;

/**
 * Section row for one conjugated form of a verb, sitting under a VocabularyHeaderItem header and compared by
 * key only.
 */
public class VerbConjugationItem extends AbstractFlexibleItem implements ISectionable, Serializable {
    /**
     * Sole input to equals and hashCode; it must be non-null, and equal keys make two items the
     * same row.
     */
    public String key;
    /**
     * Supplies the three tables and the gloss read by bindData on every bind.
     */
    public VocabWord conjugations;
    /**
     * Gives the localized labels and the grammar id list that drives the detail button; getVerb
     * exposes it.
     */
    public GrammarEntry verb;
    public boolean enabled = true;
    public VocabularyHeaderItem category;

    public static class VerbConjugationViewHolder extends FlexibleViewHolder {

        public TextView tenseText;
        public TextView formText;
        public TextView meaningText;
        public TextView kanjiFlectionText;
        public TextView romajiFlectionText;
        public TextView flectionCommentText;
        public MaterialButton grammarDetailButton;

        public VerbConjugationViewHolder(@NonNull View itemView, AdapterCallback callback) {
            super(itemView, callback);
            //ui
            tenseText = itemView.findViewById(R.id.verb_tense);
            formText = itemView.findViewById(R.id.verb_form);
            meaningText = itemView.findViewById(R.id.verb_meaning);
            kanjiFlectionText = itemView.findViewById(R.id.verb_flection_kanji);
            romajiFlectionText = itemView.findViewById(R.id.verb_flection_romaji);
            flectionCommentText = itemView.findViewById(R.id.verb_flection_comment);
            grammarDetailButton = itemView.findViewById(R.id.verb_grammar_detail_button);
            // Only the kanji line gets the Japanese locale; the romaji and label views keep the
            // default.
            JaSenseiApplication.setJapaneseLocale(kanjiFlectionText);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }


    public VerbConjugationItem(String key, GrammarEntry verb, VocabWord conjugations, VocabularyHeaderItem category) {
        this.key = key;
        this.verb = verb;
        this.conjugations = conjugations;
        this.category = category;
    }

    @NonNull
    @Override
    public VerbConjugationViewHolder createViewHolder(@NonNull View itemView, FlexibleAdapter adapter) {
        return new VerbConjugationItem.VerbConjugationViewHolder(itemView, (AdapterCallback) adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_vocabulary_learning_detailed_verb_conjugation;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof VerbConjugationItem) {
            VerbConjugationItem compObj = (VerbConjugationItem) obj;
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
        bindData(adapter, (VerbConjugationItem.VerbConjugationViewHolder) vh, position, payloads);
    }

    public void bindData(FlexibleAdapter adapter, VerbConjugationViewHolder holder, int position, @NonNull List payloads) {
        String form;
        String tense;
        String meaning;
        String level;
        String display_language;
        Context context = holder.itemView.getContext();

        // Read once per bind and passed to each GrammarEntry getter, so all four labels use the
        // same language.
        display_language = AppPreferences.getLanguage(context);

        form = verb.getForm(display_language);
        meaning = verb.getMeaning(display_language);
        tense = verb.getTense(display_language);
        level = verb.getLevel(display_language);

        //conjugations
        Hashtable kanji = conjugations.getTags();
        Hashtable romaji = conjugations.getReadings();
        Hashtable extra = conjugations.getSecondaryForms(true);
        String gloss = conjugations.getGloss();

        Spanner flection = new Spanner();
        Spanner flection_conjugations_kanji = new Spanner();
        Spanner flection_conjugations_romaji = new Spanner();

        // The kanji line joins, with no separator, the "kanji" entries of tags in black, readings
        // in orange and secondary forms in green, skipping empty strings; for example "A", "" and
        // "B" give "AB" with A black and B green.
        if (kanji.size() > 0 && ((String) kanji.get("kanji")).length() > 0) {
            flection_conjugations_kanji.append((String) kanji.get("kanji"), Spans.foreground(ContextCompat.getColor(context, R.color.ja_black)));
        }
        if (romaji.size() > 0 && ((String) romaji.get("kanji")).length() > 0) {
            flection_conjugations_kanji.append((String) romaji.get("kanji"), Spans.foreground(ContextCompat.getColor(context, R.color.ja_orange)));
        }
        if (extra.size() > 0 && ((String) extra.get("kanji")).length() > 0) {
            flection_conjugations_kanji.append((String) extra.get("kanji"), Spans.foreground(ContextCompat.getColor(context, R.color.ja_green)));
        }
        // The romaji line uses the same order and colours, taken from each table's "romaji" entry.
        if (kanji.size() > 0 && ((String) kanji.get("romaji")).length() > 0) {
            flection_conjugations_romaji.append((String) kanji.get("romaji"), Spans.foreground(ContextCompat.getColor(context, R.color.ja_black)));
        }
        if (romaji.size() > 0 && ((String) romaji.get("romaji")).length() > 0) {
            flection_conjugations_romaji.append((String) romaji.get("romaji"), Spans.foreground(ContextCompat.getColor(context, R.color.ja_orange)));
        }
        if (extra.size() > 0 && ((String) extra.get("romaji")).length() > 0) {
            flection_conjugations_romaji.append((String) extra.get("romaji"), Spans.foreground(ContextCompat.getColor(context, R.color.ja_green)));
        }

        // Level and form are joined with one space, so level "L" and form "F" show as "L F".
        holder.formText.setText(level + " " + form);
        holder.meaningText.setText(meaning);
        holder.tenseText.setText(tense);
        holder.kanjiFlectionText.setText(flection_conjugations_kanji);
        holder.romajiFlectionText.setText(flection_conjugations_romaji);
        // Follows the global DisplaySettings flag; only the value 1 shows the romaji line, and any
        // other value hides it.
        if (DisplaySettings.showFlectionRomaji == 1) {
            holder.romajiFlectionText.setVisibility(View.VISIBLE);
        } else {
            holder.romajiFlectionText.setVisibility(View.GONE);
        }
        // The grammar detail button appears only when the verb lists at least one grammar id.
        if (verb.getGramIdList().size() > 0) {
            holder.grammarDetailButton.setVisibility(View.VISIBLE);
        } else {
            holder.grammarDetailButton.setVisibility(View.GONE);
        }
        // The gloss must be non-null; an empty gloss hides the comment view instead of leaving old
        // text from a recycled holder.
        if (gloss.length() > 0) {
            holder.flectionCommentText.setText(gloss);
            holder.flectionCommentText.setVisibility(View.VISIBLE);
        } else {
            holder.flectionCommentText.setVisibility(View.GONE);
        }

        //non-applicable forms
        if ((kanji.size() == 0 && romaji.size() == 0 && extra.size() == 0) || (
                (kanji.size() == 0 || ((String)kanji.get("romaji")).length() == 0) &&
                (romaji.size() == 0 || ((String)romaji.get("romaji")).length() == 0) &&
                (extra.size() == 0 || ((String)extra.get("romaji")).length() == 0))) {
            Spanner not_applicable = new Spanner();
            not_applicable.append(context.getString(R.string.verb_form_not_applicable), Spans.foreground(ContextCompat.getColor(context, R.color.ja_red)), Spans.scaleSize(0.85f), Spans.italic());
            // Runs after the visibility steps above, so it overrides them: the built kanji line is
            // replaced and the romaji and comment views are hidden, while the grammar button keeps
            // its state.
            holder.kanjiFlectionText.setText(not_applicable);
            //reset
            holder.romajiFlectionText.setVisibility(View.GONE);
            holder.flectionCommentText.setVisibility(View.GONE);
        }
    }

    @Override
    public VocabularyHeaderItem getHeader() {
        return this.category;
    }

    @Override
    public void setHeader(IHeader header) {
        // Delegates to setCategory, so both setters write the same field.
        setCategory((VocabularyHeaderItem) header);
    }

    public void setCategory(VocabularyHeaderItem category) {
        this.category = category;
    }

    /**
     * Gives callers the GrammarEntry behind this row.
     */
    public GrammarEntry getVerb() {
        return verb;
    }

}
