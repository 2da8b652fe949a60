/*
 * Shows one kanji as a selectable row with its character, JLPT level, jouyou grade, on and kun
 * readings, and a meaning in the user's chosen language. bindContent pulls everything from the
 * KanjiEntry and the stored reading list on each bind. Items are equal by key, and the view holder
 * needs the adapter to be a LanguageListAdapter.
 */
package app.kanji3;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.kanji2.KanjiEntry;
import app.kanji2.Reading;
import app.prefs.AppPreferences;
import recycler.LanguageListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

public class KanjiInfoItem extends AbstractFlexibleItem implements Serializable {

    public String key;
    public KanjiEntry kanji;
    /**
     * Never null after construction, because a null list from the caller is replaced with an empty
     * one.
     */
    public ArrayList<Reading> items;
    public boolean enabled = true;

    /**
     * Joins the readings for the given section with Reading.joinKanji, then formats the result for
     * that same section.
     */
    private String formatReading(int section) {
        return Reading.formatReading(Reading.joinKanji(items, section), section);
    }

    public KanjiInfoItem(String key, KanjiEntry kanji, ArrayList<Reading> items) {
        this.key = key;
        this.kanji = kanji;
        this.items = (items != null ? items : new ArrayList<Reading>());
    }

    @Override
    public KanjiInfoItem.KanjiInfoViewHolder createViewHolder(View v, FlexibleAdapter adapter) {
        // The cast means this item only works inside a LanguageListAdapter; any other adapter
        // throws ClassCastException here.
        return new KanjiInfoViewHolder(v, (LanguageListAdapter) adapter);
    }

    public KanjiEntry getKanji() {
        return kanji;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_reading_general_kanji_row;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int p, List payloads) {
        KanjiInfoViewHolder viewHolder = (KanjiInfoItem.KanjiInfoViewHolder) holder;
        bindContent(adapter, viewHolder, p, payloads);
    }

    /**
     * equals and hashCode both use key, so the adapter treats two items with the same key as the
     * same row. The key must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof KanjiInfoItem) {
            KanjiInfoItem inItem = (KanjiInfoItem) o;
            return this.key.equals(inItem.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    public void bindContent(FlexibleAdapter adapter, KanjiInfoItem.KanjiInfoViewHolder holder, int p,
                            List pay) {
        Context context = holder.itemView.getContext();
        // Marks the row activated when the adapter holds position p as selected, so the selection
        // state is shown again on every rebind.
        holder.itemView.setActivated(adapter.isSelected(p));

        String meaning = kanji.getMeaning(AppPreferences.getLanguage(context), 5, true);

        String k = kanji.getCharacter();
        int jlptLevel = kanji.getJlptLevel();
        int jouyouGrade = kanji.getJouyouGrade();
        // Section 1 feeds the onyomi view and section 2 feeds the kunyomi view below. Both strings
        // are built before any view is touched.
        String on = formatReading(1);
        String kun = formatReading(2);

        KanjiInfoItem.KanjiInfoViewHolder.getKanjiText(holder).setText(k);
        // Labels are plain prefixes, so JLPT level 3 and jouyou grade 2 show as "N3" and "J2". No
        // range is checked, so a 0 shows as "N0" or "J0".
        KanjiInfoItem.KanjiInfoViewHolder.getJlptText(holder).setText("N" + jlptLevel);
        KanjiInfoItem.KanjiInfoViewHolder.getJouyouText(holder).setText("J" + jouyouGrade);
        KanjiInfoItem.KanjiInfoViewHolder.getKunyomiText(holder).setText(kun);
        KanjiInfoItem.KanjiInfoViewHolder.getOnyomiText(holder).setText(on);
        KanjiInfoItem.KanjiInfoViewHolder.getMeaningText(holder).setText(meaning);
    }

    public static class KanjiInfoViewHolder extends FlexibleViewHolder {
        public ConstraintLayout infoArea;
        public TextView kanjiText;
        public TextView jlptText;
        public TextView jouyouText;
        public TextView kunyomiText;
        public TextView onyomiText;
        public TextView meaningText;

        public KanjiInfoViewHolder(View view, LanguageListAdapter adapter) {
            super(view, adapter);
            this.infoArea = view.findViewById(R.id.kanji_info_area);
            this.kanjiText = view.findViewById(R.id.kanji);
            this.jlptText = view.findViewById(R.id.jlpt_info);
            this.jouyouText = view.findViewById(R.id.jouyou_info);
            this.kunyomiText = view.findViewById(R.id.kunyomi);
            this.onyomiText = view.findViewById(R.id.onyomi);
            this.meaningText = view.findViewById(R.id.meaning);
            // Runs once per holder, after kanjiText is found, so its effect on that view carries
            // over to every kanji later bound into this holder.
            JaSenseiApplication.setJapaneseLocale(kanjiText);
        }

        public static TextView getKanjiText(KanjiInfoItem.KanjiInfoViewHolder holder) {
            return holder.kanjiText;
        }

        public static TextView getJlptText(KanjiInfoItem.KanjiInfoViewHolder holder) {
            return holder.jlptText;
        }

        public static TextView getJouyouText(KanjiInfoItem.KanjiInfoViewHolder holder) {
            return holder.jouyouText;
        }

        public static TextView getKunyomiText(KanjiInfoItem.KanjiInfoViewHolder holder) {
            return holder.kunyomiText;
        }

        public static TextView getOnyomiText(KanjiInfoItem.KanjiInfoViewHolder holder) {
            return holder.onyomiText;
        }

        public static TextView getMeaningText(KanjiInfoItem.KanjiInfoViewHolder holder) {
            return holder.meaningText;
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
        }
    }

}
