/*
 * Backs the list of result rows. setResults builds two parallel lists, the raw {id, flag} pairs
 * and the kanji read from the database, and adds to both or to neither so one position refers to
 * the same question in each. getView reads both lists by position. Entries with fewer than two
 * fields, a non-numeric id or no kanji row are dropped, so the count can be lower than the number
 * of questions.
 */
package com.dorrevio.android.jasensei.modules.kanji.test.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.models.kanji.KanjiEntry;

import java.util.ArrayList;

import app.database.KanjiDb;

/**
 * Rows of a kanji test result: one per question, given as {kanjiId, "1" right or "0" wrong}. A
 * row shows its number, the kanji and its meaning, a tick when the answer was right and the
 * favorite star; the row view's id is the kanji id.
 */
public class ResultListAdapter extends BaseAdapter {

    public final Context context;
    public final String language;
    public ArrayList<String[]> results = new ArrayList<String[]>();
    public ArrayList<KanjiEntry> kanjis = new ArrayList<KanjiEntry>();

    public ResultListAdapter(Context context, ArrayList<String[]> results, String language) {
        this.context = context;
        this.language = language;
        setResults(results);
    }

    /** Reads the kanji of the rows again (their favorite flags may have changed). */
    public void setResults(ArrayList<String[]> newResults) {
        // Fresh lists on each call, so the earlier rows are gone even when the new input is empty.
        results = new ArrayList<String[]>();
        kanjis = new ArrayList<KanjiEntry>();
        KanjiDb kanjiDb = new KanjiDb(context);
        kanjiDb.open5();
        for (String[] result : newResults) {
            if (result.length < 2) {
                continue;
            }
            long kanjiId;
            try {
                kanjiId = Long.parseLong(result[0]);
            } catch (NumberFormatException e) {
                continue;
            }
            Cursor cursor = kanjiDb.fetchById(kanjiId);
            if (cursor != null) {
                // Adding to both lists only here keeps their indexes aligned.
                if (cursor.getCount() > 0) {
                    results.add(result);
                    kanjis.add(new KanjiEntry(cursor));
                }
                cursor.close();
            }
        }
        kanjiDb.close();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return kanjis.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are kanji ids, not positions.
        return kanjis.get(position).getKanjiId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every field below is set again to clear values
        // from an earlier kanji.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.fragment_kanji_test_result_row, parent, false);
        KanjiEntry kanji = kanjis.get(position);
        // Only the exact string "1" counts as right; any other flag shows no tick.
        boolean right = "1".equals(results.get(position)[1]);
        row.setId((int) kanji.getKanjiId());
        ((TextView) row.findViewById(R.id.text_kanji_test_result_row_number)).setText(String.valueOf(position + 1));
        ((TextView) row.findViewById(R.id.text_kanji_test_result_row_text)).setText(kanji.getKanji() + " - " + kanji.getMeaning(language, 3, false));
        ((TextView) row.findViewById(R.id.text_kanji_test_result_row_percentage_value)).setVisibility(View.GONE);
        ImageView icon = (ImageView) row.findViewById(R.id.image_kanji_test_result_row_icon);
        icon.setImageResource(R.drawable.ic_tick_ok_checked_colored);
        // INVISIBLE rather than GONE keeps the icon's space, so texts line up in right and wrong
        // rows alike.
        icon.setVisibility(right ? View.VISIBLE : View.INVISIBLE);
        ((ImageView) row.findViewById(R.id.image_kanji_test_result_row_favorite)).setImageResource(kanji.isFavorite() ? R.drawable.star_on : R.drawable.star_off);
        return row;
    }
}
