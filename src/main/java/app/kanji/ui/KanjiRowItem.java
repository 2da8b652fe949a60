package app.kanji.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.common.items.BaseItem2;
import app.kanji2.KanjiEntry;
import app.kanji2.Reading;
import app.listadapter.ItemListAdapter;
import app.prefs.AppPreferences;
import app.common.holders.BaseViewHolder;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Kanji row item to be used by a list adapter
 */
public class KanjiRowItem extends BaseItem2 implements Serializable {

    public String kanji;
    public KanjiEntry kanjiInfo;
    public ArrayList readings;

    public boolean enabled = true;

    /**
     * Constructor
     * 
     * @param kanji kanji character
     * @param kanjiInfo kanji info
     * @param readings readings list
     */
    public KanjiRowItem(String kanji, KanjiEntry kanjiInfo, ArrayList readings) {
        this.kanji = kanji;
        this.kanjiInfo = kanjiInfo;
        // A null readings list becomes empty, so getReading never gets null.
        this.readings = (readings == null) ? new ArrayList<>() : readings;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof KanjiRowItem) {
            KanjiRowItem row = (KanjiRowItem) obj;
            // Rows compare only by the kanji string, so kanji must not be null. Two rows for the
            // same character are equal even if their info differs.
            return kanji.equals(row.kanji);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, so both stay consistent.
        return kanji.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_reading_general_kanji_row;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Retrieve a reading for the passed type
     *
     * @param typeId type (1: onyomi, 2: kunyomi...)
     * @return reading string
     */
    public final String getReading(int typeId) {
        // The same typeId selects the readings and picks their formatting.
        return Reading.formatReading(Reading.joinKanji(readings, typeId), typeId);
    }

    /**
     * Public getter to retrieve kanji info
     *
     * @return kanji info
     */
    public KanjiEntry getKanjiInfo() {
        return kanjiInfo;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        // The holder must come from createViewHolder. Any other holder type throws
        // ClassCastException.
        bindItem(adapter, (KanjiViewHolder) holder, position, payloads);
    }

    /**
     * Bind data to view
     *
     * @param adapter listview adapter (not used)
     * @param holder view holder
     * @param position list position (not used)
     */
    public void bindItem(ItemAdapter adapter, KanjiViewHolder holder, int position, List payloads) {

        Context context = holder.itemView.getContext();
        // Language is read on every bind, so a changed preference shows when a row is rebound.
        String selectedLanguage = AppPreferences.getLanguage(context);
        String meaning = this.kanjiInfo.getMeaning(selectedLanguage, 5, true);
        // Shows the character from kanjiInfo, not the kanji field used for equality. This local
        // variable hides that field.
        String kanji = this.kanjiInfo.getCharacter();
        int jlpt = this.kanjiInfo.getJlptLevel();
        int jouyou = this.kanjiInfo.getJouyouGrade();
        String onyomi = getReading(1);
        String kunyomi = getReading(2);

        KanjiViewHolder.getKanji(holder).setText(kanji);
        // Labels are prefixed, so level 3 shows as "N3" and grade 3 as "J3".
        KanjiViewHolder.getJlptInfo(holder).setText("N" + jlpt);
        KanjiViewHolder.getJouyouInfo(holder).setText("J" + jouyou);
        KanjiViewHolder.getKunyomi(holder).setText(kunyomi);
        KanjiViewHolder.getOnyomi(holder).setText(onyomi);
        KanjiViewHolder.getMeaning(holder).setText(meaning);
    }

    @Override
    public KanjiViewHolder createViewHolder(View view, ItemAdapter adapter) {
        // The adapter must be an ItemListAdapter, otherwise this cast throws.
        return new KanjiViewHolder(view, (ItemListAdapter) adapter);
    }

    /**
     * Provide a reference to the views for each data item
     */
    public static class KanjiViewHolder extends BaseViewHolder {

        public ConstraintLayout kanjiInfoArea;
        public TextView kanji;
        public TextView jlptInfo;
        public TextView jouyouInfo;
        public TextView kunyomi;
        public TextView onyomi;
        public TextView meaning;

        /**
         * Constructor
         *
         * @param itemView tableview inflated
         * @param adapter list adapter
         */
        public KanjiViewHolder(View itemView, ItemListAdapter adapter) {
            super(itemView, adapter);
            // The inflated view must contain each of these ids. A missing one leaves its field
            // null, and bindItem then fails on it.
            this.kanjiInfoArea = itemView.findViewById(R.id.kanji_info_area);
            this.kanji = itemView.findViewById(R.id.kanji);
            this.jlptInfo = itemView.findViewById(R.id.jlpt_info);
            this.jouyouInfo = itemView.findViewById(R.id.jouyou_info);
            this.kunyomi = itemView.findViewById(R.id.kunyomi);
            this.onyomi = itemView.findViewById(R.id.onyomi);
            this.meaning = itemView.findViewById(R.id.meaning);
            // Applied once per holder and only to the kanji view. Reused holders keep it across
            // rows.
            JaSenseiApplication.setJapaneseLocale(kanji);
        }

        /**
         * Public getter to retrieve kanji
         *
         * @param holder kanji view holder
         * @return kanji TextView
         */
        public static TextView getKanji(KanjiViewHolder holder) {
            return holder.kanji;
        }

        /**
         * Public getter to retrieve jlpt info
         *
         * @param holder kanji view holder
         * @return jlpt info TextView
         */
        public static TextView getJlptInfo(KanjiViewHolder holder) {
            return holder.jlptInfo;
        }

        /**
         * Public getter to retrieve jouyou info
         *
         * @param holder kanji view holder
         * @return jouyou info TextView
         */
        public static TextView getJouyouInfo(KanjiViewHolder holder) {
            return holder.jouyouInfo;
        }

        /**
         * Public getter to retrieve kunyomi
         *
         * @param holder kanji view holder
         * @return kunyomi TextView
         */
        public static TextView getKunyomi(KanjiViewHolder holder) {
            return holder.kunyomi;
        }

        /**
         * Public getter to retrieve onyomi
         *
         * @param holder kanji view holder
         * @return onyomi TextView
         */
        public static TextView getOnyomi(KanjiViewHolder holder) {
            return holder.onyomi;
        }

        /**
         * Public getter to retrieve meaning
         *
         * @param holder kanji view holder
         * @return meaning TextView
         */
        public static TextView getMeaning(KanjiViewHolder holder) {
            return holder.meaning;
        }

        @Override
        public void onClick(final View v) {
            super.onClick(v);
        }
    }
}
