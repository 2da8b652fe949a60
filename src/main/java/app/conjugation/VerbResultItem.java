/*
 * Renders one result row for a conjugated form. The background and icon show whether the answer
 * was correct, and two text lines show the form's kanji and romaji. bindViewHolder pulls three
 * Hashtables from conjugationForms (tags, readings and secondary forms) and appends each one's
 * "kanji" and "romaji" string into two Spanners in that fixed order, colored black, orange, then
 * green. The group line comes from the conjugation word's localized natures. ResultViewHolder
 * finds the views once per inflated row and applies a Japanese locale to the kanji view.
 */
package app.conjugation;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.dictionary.VocabWord;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.display.IconTintHelper;


import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

public class VerbResultItem extends AbstractFlexibleItem<VerbResultItem.ResultViewHolder> implements Serializable {

    /**
     * Source of the group line; bindViewHolder reads it through getConjugation(), so it must be
     * non-null before binding.
     */
    public VocabWord conjugation;

    /**
     * Selects light green or light red for the background and a green check or red cross for the
     * icon.
     */
    public boolean correct = false;

    /**
     * An app.verbs VocabWord, a different type from the app.dictionary one above; it supplies the
     * three maps of form strings.
     */
    public app.verbs.VocabWord conjugationForms;

    /**
     * Result rows are marked not selectable in the adapter.
     */
    public VerbResultItem(String mHeader) {

        setSelectable(false);

    }

    public VerbResultItem(String mHeader, VocabWord conjugation, boolean correct, app.verbs.VocabWord conjugationForms) {

        this(mHeader);

        this.conjugation = conjugation;
        this.correct = correct;
        this.conjugationForms = conjugationForms;

    }

    @Nullable
    public VocabWord getConjugation() {
        return conjugation;
    }

    @Override
    public int getLayoutRes() {

        return R.layout.fragment_verbs_quizconjugate_result_row;

    }

    @Override
    public ResultViewHolder createViewHolder(@NonNull View view, @Nullable FlexibleAdapter adapter) {
        return new ResultViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(@NonNull FlexibleAdapter adapter, @NonNull ResultViewHolder holder, int position, @NonNull List payloads) {

        Context context = holder.itemView.getContext();

        // Feedback
        int color = correct ? R.color.ja_light_green : R.color.ja_light_red;
        // Background, drawable and tint are all set on every bind, so a recycled row never keeps
        // the previous row's feedback.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, color));
        if(correct) {
            ResultViewHolder.getIconView(holder).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_done_black_24dp));
            IconTintHelper.tintImageView(context, ResultViewHolder.getIconView(holder), R.color.ja_green);
        }
        else {
            ResultViewHolder.getIconView(holder).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_clear_24dp));
            IconTintHelper.tintImageView(context, ResultViewHolder.getIconView(holder), R.color.ja_red);
        }

        // These maps are read only through the keys "kanji" and "romaji", with each value cast to
        // String.
        Hashtable forms = conjugationForms.getTags();
        Hashtable readings = conjugationForms.getReadings();
        Hashtable secondaryForms = conjugationForms.getSecondaryForms(true);

        Spanner formsKanji = new Spanner();
        Spanner formsRomaji = new Spanner();

        // A map contributes only when it is non-empty and its value for the key is non-empty, so
        // any non-empty map must hold both keys. Tags {kanji: A, romaji: a} with readings {kanji:
        // B, romaji: ""} give kanji text "AB" (A black, B orange) and romaji text "a".
        if (forms.size() > 0 && ((String) forms.get("kanji")).length() > 0) {
            // Pieces are appended with no separator, so the line is the plain concatenation of
            // whichever parts are present.
            formsKanji.append((CharSequence) forms.get("kanji"), Spans.foreground(ContextCompat.getColor(context, R.color.ja_black)));
        }

        if (readings.size() > 0 && ((String) readings.get("kanji")).length() > 0) {
            formsKanji.append((CharSequence) readings.get("kanji"), Spans.foreground(ContextCompat.getColor(context, R.color.ja_orange)));
        }

        if (secondaryForms.size() > 0 && ((String) secondaryForms.get("kanji")).length() > 0) {
            formsKanji.append((CharSequence) secondaryForms.get("kanji"), Spans.foreground(ContextCompat.getColor(context, R.color.ja_green)));
        }

        // The romaji line uses the same source order and colors as the kanji line.
        if (forms.size() > 0 && ((String) forms.get("romaji")).length() > 0) {
            formsRomaji.append((CharSequence) forms.get("romaji"), Spans.foreground(ContextCompat.getColor(context, R.color.ja_black)));
        }

        if (readings.size() > 0 && ((String) readings.get("romaji")).length() > 0) {
            formsRomaji.append((CharSequence) readings.get("romaji"), Spans.foreground(ContextCompat.getColor(context, R.color.ja_orange)));
        }

        if (secondaryForms.size() > 0 && ((String) secondaryForms.get("romaji")).length() > 0) {
            formsRomaji.append((CharSequence) secondaryForms.get("romaji"), Spans.foreground(ContextCompat.getColor(context, R.color.ja_green)));
        }

        ResultViewHolder.getKanjiView(holder).setText(formsKanji);
        ResultViewHolder.getRomajiView(holder).setText(formsRomaji);
        // The word's natures are joined with ", " as the separator.
        ResultViewHolder.getGroupView(holder).setText(getConjugation().getLocalizedNaturesJoined(context, 1, ", "));

    }

    @Override
    public boolean equals(Object obj) {

        return false;

    }

    public static class ResultViewHolder extends FlexibleViewHolder {

        public TextView kanjiView;
        public TextView romajiView;
        public TextView groupView;
        public TextView overallLabelView;
        public TextView overallValueView;
        public ConstraintLayout overallArea;

        public ImageView iconView;

        public ResultViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            iconView = view.findViewById(R.id.result_icon);
            kanjiView = view.findViewById(R.id.result_inflection_kanji);
            romajiView = view.findViewById(R.id.result_inflection_romaji);
            groupView = view.findViewById(R.id.result_group);
            overallArea = view.findViewById(R.id.overall_area);
            overallLabelView = view.findViewById(R.id.overall_label);
            overallValueView = view.findViewById(R.id.overall_value);

            // Applied once per holder at construction, not on each bind.
            JaSenseiApplication.setJapaneseLocale(kanjiView);

        }

        public static ImageView getIconView(ResultViewHolder resultViewHolder) {
            return resultViewHolder.iconView;
        }

        public static TextView getKanjiView(ResultViewHolder resultViewHolder) {
            return resultViewHolder.kanjiView;
        }

        public static TextView getRomajiView(ResultViewHolder resultViewHolder) {
            return resultViewHolder.romajiView;
        }

        public static TextView getGroupView(ResultViewHolder resultViewHolder) {
            return resultViewHolder.groupView;
        }

        @Override
        public void onClick(View v) {

            super.onClick(v);

        }

    }

}
