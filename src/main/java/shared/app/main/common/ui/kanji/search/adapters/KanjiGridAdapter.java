package shared.app.main.common.ui.kanji.search.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;

/**
 * Grid of the kanji found by a search: one cell per row of the cursor, showing the kanji. Each
 * cell's view id is the kanji's _id, which the grid's click listener reads.
 */
public class KanjiGridAdapter extends CursorAdapter {

    public KanjiGridAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.fragment_kanji_learning_grid_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        view.setId((int) cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        TextView kanjiText = (TextView) view.findViewById(R.id.kanji_kanji);
        kanjiText.setText(cursor.getString(cursor.getColumnIndexOrThrow("kanji")));
        view.findViewById(R.id.progress_color).setVisibility(View.GONE);
    }
}
