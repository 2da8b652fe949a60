/*
 * Turns result rows into list rows: setItems parses each row's kana id, fetches that kana from the
 * kana database and keeps the row and its KanaEntry at the same index. getCount, getItem,
 * getItemId and getView all read these two lists by position, so a row skipped in setItems leaves
 * no gap. getView fills every field of the row on each call.
 */
package com.dorrevio.android.jasensei.modules.kana.test.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.database.KanaDatabase;
import com.dorrevio.android.jasensei.models.kana.KanaEntry;

import java.util.ArrayList;

/**
 * Rows of a kana test result: one per question, given as {kanaId, "1" right or "0" wrong}. A row
 * shows its number, the kana in both writings and its romaji, a tick when the answer was right
 * and the favorite star; the row view's id is the kana id.
 */
public class ResultListAdapter extends BaseAdapter {

    public final Context context;
    /**
     * items and kanas stay parallel because setItems adds to both together, so index i of one
     * matches index i of the other.
     */
    public ArrayList<String[]> items = new ArrayList<String[]>();
    public ArrayList<KanaEntry> kanas = new ArrayList<KanaEntry>();

    public ResultListAdapter(Context context, ArrayList<String[]> items) {
        this.context = context;
        setItems(items);
    }

    /** Reads the kana of the rows again (their favorite flags may have changed). */
    public void setItems(ArrayList<String[]> newItems) {
        // Fresh lists replace the old ones, so a second call shows only the new rows instead of
        // appending to the old.
        items = new ArrayList<String[]>();
        kanas = new ArrayList<KanaEntry>();
        KanaDatabase kanaDatabase = new KanaDatabase(context);
        kanaDatabase.open();
        for (String[] item : newItems) {
            // A row needs both an id and a mark, because getView reads index 1.
            if (item.length < 2) {
                continue;
            }
            long kanaId;
            try {
                kanaId = Long.parseLong(item[0]);
            } catch (NumberFormatException e) {
                continue;
            }
            Cursor cursor = kanaDatabase.fetchKana(kanaId);
            // An id with no kana in the database is skipped, so later rows move up and take that
            // row's number.
            if (cursor.getCount() > 0) {
                items.add(item);
                kanas.add(new KanaEntry(cursor));
            }
            cursor.close();
        }
        kanaDatabase.close();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return kanas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return kanas.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and each field below is set again so nothing from its old
        // position stays.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.fragment_kana_test_result_row, parent, false);
        KanaEntry kana = kanas.get(position);
        // Only the exact string "1" counts as right; "0" or any other mark shows no tick.
        boolean right = "1".equals(items.get(position)[1]);
        row.setId(kana.getId().intValue());
        ((TextView) row.findViewById(R.id.text_kana_test_result_row_number)).setText(String.valueOf(position + 1));
        ((TextView) row.findViewById(R.id.text_kana_test_result_row_text)).setText(kana.getHiragana() + " " + kana.getKatakana() + " - " + kana.getRomaji());
        row.findViewById(R.id.text_kana_test_result_row_percentage_value).setVisibility(View.GONE);
        ImageView icon = (ImageView) row.findViewById(R.id.image_kana_test_result_row_icon);
        icon.setImageResource(R.drawable.ic_tick_ok_checked_colored);
        // INVISIBLE rather than GONE keeps the icon's space in the row layout.
        icon.setVisibility(right ? View.VISIBLE : View.INVISIBLE);
        ((ImageView) row.findViewById(R.id.image_kana_test_result_row_favorite)).setImageResource(kana.isFavorite() ? R.drawable.star_on : R.drawable.star_off);
        return row;
    }
}
