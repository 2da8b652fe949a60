/*
 * Backs a list view of quiz results. setResults loads the matching phrase from PhraseDao for each
 * {phraseId, flag} pair into a parallel list, and getView binds row i from both lists at the same
 * index. The database lookups run once per setResults call, on the calling thread, and not while
 * the list scrolls.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.test.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.models.phrase.FavoriteRow;

import java.util.ArrayList;

import app.database.PhraseDao;

/**
 * Rows of a quiz result: one per answered phrase, given as {phraseId, "1" right or "0" wrong}.
 * Each row view gets the phrase id as its view id, and shows whether the phrase is in the
 * personal list.
 */
public class ResultListAdapter extends BaseAdapter {

    private final Context context;
    private final String language;
    private ArrayList<String[]> results;
    /**
     * Same order and size as results; an entry is null when no phrase with that id is stored.
     */
    private final ArrayList<FavoriteRow> phrases = new ArrayList<>();

    public ResultListAdapter(Context context, ArrayList<String[]> results, String language) {
        this.context = context;
        this.language = language;
        setResults(results);
    }

    /**
     * Reads the phrases again, so their favorite state is the one stored now.
     */
    public void setResults(ArrayList<String[]> results) {
        this.results = results;
        phrases.clear();
        PhraseDao phraseDao = new PhraseDao(context);
        phraseDao.open();
        for (String[] result : results) {
            // Long.parseLong throws NumberFormatException if an id is not numeric.
            Cursor cursor = phraseDao.getPhraseById(Long.parseLong(result[0]));
            // The null placeholder keeps this list as long as results, so getView can use one
            // position for both lists.
            phrases.add(cursor.getCount() > 0 ? new FavoriteRow(cursor) : null);
            cursor.close();
        }
        phraseDao.resetHelper();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The phrase id also serves as the item id.
        return Long.parseLong(results.get(position)[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A new row is inflated only when none is recycled; every field below is set on each call,
        // so nothing left over from a reused row stays visible.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.fragment_dorbeno_test_result_row, parent, false);
        }
        String[] result = results.get(position);
        FavoriteRow phrase = phrases.get(position);
        // Narrowing to int for setId keeps only the low 32 bits of the id.
        row.setId((int) Long.parseLong(result[0]));

        // A row with a missing flag, or any flag other than "1", is shown as wrong.
        boolean right = result.length > 1 && result[1].equals("1");
        ((ImageView) row.findViewById(R.id.image_dorbeno_test_result_row_icon))
                .setImageResource(right ? R.drawable.validated_on : R.drawable.validated_off);
        ((TextView) row.findViewById(R.id.text_dorbeno_test_result_row_number)).setText(String.valueOf(position + 1));
        TextView text = (TextView) row.findViewById(R.id.text_dorbeno_test_result_row_text);
        ImageView favorite = (ImageView) row.findViewById(R.id.image_dorbeno_test_result_row_favorite);
        // A phrase that was not found gets empty text and an empty star, which clears any old
        // content from a recycled row.
        if (phrase != null) {
            text.setText(phrase.japanese + "\n" + phrase.getTranslation(language));
            favorite.setImageResource(phrase.isFavorite() ? R.drawable.star_on : R.drawable.star_off);
        } else {
            text.setText("");
            favorite.setImageResource(R.drawable.star_off);
        }
        return row;
    }
}
