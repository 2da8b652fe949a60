/*
 * Adapter for the result list: update resolves each {wordId, flag} pair to an ExampleWord from the
 * vocabulary database, keeping the results and words lists index-aligned, and getView builds a row
 * from the entries at the same position. Pairs with fewer than two fields, a non-numeric id or an
 * id the database returns no row for are dropped, so the row numbers count only the words shown.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.test.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.core.words.ExampleWord;
import com.dorrevio.android.jasensei.database.VocabularyDatabase;

import java.util.ArrayList;

/**
 * Rows of a vocabulary test result: one per question, given as {wordId, "1" right or "0" wrong}.
 * A row shows its number, the word and its meaning, a tick when the answer was right and the
 * favorite star; the row view's id is the word id.
 */
public class ResultListAdapter extends BaseAdapter {

    public final Context context;
    public final String language;
    public ArrayList<String[]> results = new ArrayList<String[]>();
    public ArrayList<ExampleWord> words = new ArrayList<ExampleWord>();

    public ResultListAdapter(Context context, ArrayList<String[]> results, String language) {
        this.context = context;
        this.language = language;
        update(results);
    }

    /** Reads the words of the rows again (their favorite flags may have changed). */
    public void update(ArrayList<String[]> newResults) {
        // New lists are built instead of clearing the old ones, and both grow together below, so
        // they always have the same length.
        results = new ArrayList<String[]>();
        words = new ArrayList<ExampleWord>();
        VocabularyDatabase database = new VocabularyDatabase(context);
        database.open();
        // The database is opened once for the whole loop and closed after it; e.g. {"12","1"} is
        // kept only if fetchWord(12) returns a row.
        for (String[] result : newResults) {
            if (result.length < 2) {
                continue;
            }
            long wordId;
            try {
                wordId = Long.parseLong(result[0]);
            } catch (NumberFormatException e) {
                continue;
            }
            Cursor cursor = database.fetchWord(wordId);
            if (cursor.getCount() > 0) {
                results.add(result);
                words.add(new ExampleWord(cursor));
            }
            cursor.close();
        }
        database.close();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return words.get(position).getWordId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when given one; every field is set below, so nothing from the
        // row's previous word is left showing.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.fragment_vocabulary_test_result_row, parent, false);
        ExampleWord word = words.get(position);
        // Any flag other than exactly "1" counts as wrong.
        boolean right = "1".equals(results.get(position)[1]);
        row.setId(word.getWordId().intValue());
        ((TextView) row.findViewById(R.id.text_vocabulary_test_result_row_number)).setText(String.valueOf(position + 1));
        ((TextView) row.findViewById(R.id.text_vocabulary_test_result_row_text)).setText(word.getKanji() + " - " + word.getMeaningText(language, 3, false));
        ((TextView) row.findViewById(R.id.text_vocabulary_test_result_row_percentage_value)).setVisibility(View.GONE);
        ImageView icon = (ImageView) row.findViewById(R.id.image_vocabulary_test_result_row_icon);
        icon.setImageResource(R.drawable.ic_tick_ok_checked_colored);
        // INVISIBLE instead of GONE keeps the icon's space, so the rows line up whether or not the
        // tick is shown.
        icon.setVisibility(right ? View.VISIBLE : View.INVISIBLE);
        ((ImageView) row.findViewById(R.id.image_vocabulary_test_result_row_favorite)).setImageResource(word.isFavorite() ? R.drawable.star_on : R.drawable.star_off);
        return row;
    }
}
