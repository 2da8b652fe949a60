/*
 * List row showing one conjugation of a verb under a VerbCategoryItem header: a level and form
 * label, a meaning, a tense, and colored kanji and romaji lines. bind picks the language-specific
 * text from the GrammarEntry and builds the two lines from three Hashtables on the VocabWord, each
 * keyed by "kanji" and "romaji". Users without premium see the forms only for the plain present
 * affirmative conjugation; other rows keep their labels but show a placeholder instead. Identity
 * is the key alone, and the header link is kept in category through setHeader and getHeader.
 */
package app.verbs.quiz;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.common.ItemAdapter;
import app.prefs.AppPreferences;
import app.verb.GrammarEntry;
import app.verbs.VocabWord;
import androidx.core.content.ContextCompat;
import eu.davidea.flexibleadapter.utils.DrawableUtils;
import app.common.holders.BaseViewHolder;
import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import inflection.InflectionAdapter;
import androidx.core.content.res.ResourcesCompat;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

public class VerbConjugationItem extends BaseItem2 implements ISectionable, Serializable {
    /**
     * Reported by isEnabled; true unless a caller changes it.
     */
    public boolean enabled = true;
    public VerbCategoryItem category;
    public GrammarEntry conjugation;
    public String key;
    /**
     * Source of the spelled-out forms; its three tables feed the kanji and romaji lines in bind.
     */
    public VocabWord forms;

    public VerbConjugationItem(String key, GrammarEntry conjugation, VocabWord forms, VerbCategoryItem category) {
        this.key = key;
        this.conjugation = conjugation;
        this.forms = forms;
        this.category = category;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bind(adapter, (ConjugationHolder) holder, position, payloads);
    }

    public void bind(ItemAdapter adapter, ConjugationHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();
        // Selectable background: white at rest and light medium blue when pressed or activated,
        // with the theme's highlight color for the ripple.
        Drawable background = DrawableUtils.getSelectableBackgroundCompat(
            ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null),
            ResourcesCompat.getColor(context.getResources(), R.color.ja_light_medium_blue, null),
            DrawableUtils.getColorControlHighlight(context)
        );
        DrawableUtils.setBackgroundCompat(holder.itemView, background);

        // Passed to each GrammarEntry getter to pick the text for that language.
        String language = AppPreferences.getLanguage(context);

        String form = this.conjugation.getForm(language);
        String meaning = this.conjugation.getMeaning(language);
        String tense = this.conjugation.getTense(language);
        String level = this.conjugation.getLevel(language);

        Hashtable formValues = this.forms.getTags();
        Hashtable readingValues = this.forms.getReadings();
        Hashtable secondaryValues = this.forms.getSecondaryForms(true);
        this.forms.getGloss();

        new Spanner();
        Spanner forms = new Spanner();
        Spanner readings = new Spanner();
        // The three sources are appended with no separator: main form in black, reading in orange,
        // then secondary form in green. A source is skipped when its table is empty or its value
        // is an empty string. For example, a main form "A" and a secondary form "B" with an empty
        // reading give the line "AB", with A black and B green.
        if (formValues.size() > 0 && ((String) formValues.get("kanji")).length() > 0) {
            forms.append((String) formValues.get("kanji"), Spans.foreground(ContextCompat.getColor(context, R.color.ja_black)));
        }
        if (readingValues.size() > 0 && ((String) readingValues.get("kanji")).length() > 0) {
            forms.append((String) readingValues.get("kanji"), Spans.foreground(ContextCompat.getColor(context, R.color.ja_orange)));
        }
        if (secondaryValues.size() > 0 && ((String) secondaryValues.get("kanji")).length() > 0) {
            forms.append((String) secondaryValues.get("kanji"), Spans.foreground(ContextCompat.getColor(context, R.color.ja_green)));
        }
        // The romaji line follows the same order, colors and skip rule as the kanji line.
        if (formValues.size() > 0 && ((String) formValues.get("romaji")).length() > 0) {
            readings.append((String) formValues.get("romaji"), Spans.foreground(ContextCompat.getColor(context, R.color.ja_black)));
        }
        if (readingValues.size() > 0 && ((String) readingValues.get("romaji")).length() > 0) {
            readings.append((String) readingValues.get("romaji"), Spans.foreground(ContextCompat.getColor(context, R.color.ja_orange)));
        }
        if (secondaryValues.size() > 0 && ((String) secondaryValues.get("romaji")).length() > 0) {
            readings.append((String) secondaryValues.get("romaji"), Spans.foreground(ContextCompat.getColor(context, R.color.ja_green)));
        }

        // Only the plain present affirmative form is shown without premium
        if (!JaSenseiApplication.isPremium(context) && !this.getConjugation().getCode().equals("PRESENT_AFFIRMATIVE_PLAIN")) {
            forms = new Spanner();
            readings = new Spanner();
            forms.append("PREMIUM", Spans.scaleSize(0.8f), Spans.foreground(ContextCompat.getColor(context, R.color.ja_red)));
        }

        // Level and form are joined by one space; for example, level "N5" and form "te-form" give
        // "N5 te-form".
        holder.formView.setText(level + " " + form);
        holder.meaningView.setText(meaning);
        holder.tenseView.setText(tense);
        holder.kanjiView.setText(forms);
        holder.romajiView.setText(readings);
    }

    public GrammarEntry getConjugation() {
        return this.conjugation;
    }

    public boolean equals(Object o) {
        // Equality uses only the key, matching hashCode below.
        if (o instanceof VerbConjugationItem) {
            String objectKey = ((VerbConjugationItem)o).key;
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
    public int getLayoutRes() {
        return R.layout.fragment_verbs_quizfindgroup_verb_conjugation;
    }

    @Override
    public ConjugationHolder createViewHolder(View v, ItemAdapter adapter) {
        return new ConjugationHolder(v, (InflectionAdapter) adapter);
    }

    @Override
    public void setHeader(IHeader category) {
        this.setCategory((VerbCategoryItem) category);
    }

    @Override
    public VerbCategoryItem getHeader() {
        return this.category;
    }

    public void setCategory(VerbCategoryItem category) {
        this.category = category;
    }

    /**
     * Holder that looks up the five text views of the conjugation layout once, when the view is
     * created.
     */
    public static class ConjugationHolder extends BaseViewHolder {
        public TextView tenseView;
        public TextView formView;
        public TextView meaningView;

        public TextView kanjiView;
        public TextView romajiView;

        public ConjugationHolder(View itemView, InflectionAdapter listener) {
            super(itemView, listener);

            this.tenseView = (TextView) itemView.findViewById(R.id.verb_tense);
            this.formView = (TextView) itemView.findViewById(R.id.verb_form);
            this.meaningView = (TextView) itemView.findViewById(R.id.verb_meaning);

            this.kanjiView = (TextView) itemView.findViewById(R.id.verb_flection_kanji);
            this.romajiView = (TextView) itemView.findViewById(R.id.verb_flection_romaji);

            JaSenseiApplication.setJapaneseLocale(this.kanjiView);
        }

        @Override
        public void onClick(View v){
            super.onClick(v);
        }
    }
}
