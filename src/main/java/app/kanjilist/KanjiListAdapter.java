/*
 * Binds rows of a kanji cursor into a list. Each row opens a detail dialog on click, shows a
 * checkbox while selection mode is on, and shows a stroke-count header above the first row of each
 * run of equal stroke counts. newView inflates a row and attaches its click handler once, and
 * bindView fills the row each time it is reused. The click handler reads the kanji id from the row
 * view's id, which bindView sets, so the two methods depend on each other. Selection state lives
 * in selectedIds, which the caller owns and may replace through setSelectedIds.
 */
package app.kanjilist;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.kanji2.KanjiEntry;
import app.prefs.AppPreferences;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;

import java.util.ArrayList;

public class KanjiListAdapter extends CursorAdapter {

    public final LayoutInflater inflater;
    public final String language;
    /**
     * Ids of checked rows; bindView only reads this list, testing the row's id with contains.
     */
    public ArrayList selectedIds;
    public boolean selectionMode;
    /**
     * Overwritten on every bindView call, so it holds the entry of the row bound most recently,
     * not of any particular row.
     */
    public KanjiEntry currentKanji;
    public FragmentManager fragmentManager;

    public KanjiListAdapter(Context context, Cursor c, ArrayList selectedIds, boolean selectionMode, FragmentManager fragmentManager) {
        // Passing true lets CursorAdapter requery the cursor itself when its content changes.
        super(context, c,true);

        this.inflater = LayoutInflater.from(context);
        this.language = AppPreferences.getLanguage(context);
        this.selectedIds = selectedIds;
        this.selectionMode = selectionMode;
        this.fragmentManager = fragmentManager;
    }

    public void setSelectionMode(boolean val) {
        selectionMode = val;
    }

    @Override
    public void bindView(final View convertView, Context mContext, Cursor cursor) {

        final TextView kanjiCol                  = convertView.findViewById(R.id.kanji_kanji);
        final TextView meaningCol                = convertView.findViewById(R.id.kanji_meaning);
        final CheckBox  deleteCol                 = convertView.findViewById(R.id.checkbox_kanji_delete);
        final TextView headerCol                  = convertView.findViewById(R.id.kanji_header);

        // Japanese locale for the kanji column
        JaSenseiApplication.setJapaneseLocale(kanjiCol);
        currentKanji = new KanjiEntry(cursor);
        String myText = currentKanji.getKanji();
        // The row view's id carries the kanji id, narrowed to int, so the click handler set up in
        // newView can read it back.
        convertView.setId(currentKanji.getId().intValue());
        convertView.setTag(currentKanji.getKanji());
        kanjiCol.setText(myText);
        meaningCol.setText(currentKanji.getMeaning(language, -1, false));
        deleteCol.setTag(currentKanji.getId());

        // The checked state is set in both branches because rows are recycled and would otherwise
        // keep the previous kanji's state.
        if (selectionMode) {
            deleteCol.setVisibility(View.VISIBLE);
            if (selectedIds.contains(currentKanji.getId())) {
                deleteCol.setChecked(true);
            } else {
                deleteCol.setChecked(false);
            }
        }
        else {
            deleteCol.setVisibility(View.GONE);
        }

        if (cursor.getPosition() == 0) {
            headerCol.setText(mContext.getResources().getQuantityString(R.plurals.kanji_learning_strokes_count, currentKanji.getStrokeCount(), currentKanji.getStrokeCount()));
            headerCol.setVisibility(View.VISIBLE);
        }
        else {
            // Steps back one row to read the previous stroke count, then forward again so the
            // cursor is left on the row being bound. For example, counts 3, 3, 4 give a header on
            // rows 0 and 2 only, and headers group rows correctly only when the cursor is ordered
            // by stroke count.
            cursor.moveToPrevious();
            KanjiEntry lastKanji = new KanjiEntry(cursor);
            cursor.moveToNext();
            int currentStrokeCount = currentKanji.getStrokeCount();
            int previousStrokeCount = lastKanji.getStrokeCount();
            if (currentStrokeCount!=previousStrokeCount) {
                headerCol.setText(mContext.getResources().getQuantityString(R.plurals.kanji_learning_strokes_count, currentStrokeCount, currentStrokeCount));
                headerCol.setVisibility(View.VISIBLE);
            }
            else {
                // Clearing the text as well as hiding the header keeps a recycled row from
                // carrying an old count.
                headerCol.setText("");
                headerCol.setVisibility(View.GONE);
            }
        }
    }

    public void setSelectedIds(ArrayList selectedIds) {
        this.selectedIds = selectedIds;
    }

    @Override
    public View newView(Context mContext, Cursor cursor, ViewGroup parent) {

        final View retView = inflater.inflate(R.layout.fragment_kanji_listmanager_details_row, parent, false);
        retView.setClickable(true);
        retView.setFocusable(true);
        retView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                // The id comes from the view id set in bindView, widened back to long.
                args.putLong("args_selected_kanji_id_long", view.getId());
                DetailedKanjiFragment mDialog = new DetailedKanjiFragment();
                if (!mDialog.isAdded()) {
                    mDialog.setArguments(args);
                    // The tag lookup stops a second detail dialog from opening while one with this
                    // tag is already in the fragment manager, for example after a quick double
                    // tap.
                    if (fragmentManager.findFragmentByTag("KANJI_DIALOG_DETAILED_KANJI") == null) {
                        mDialog.show(fragmentManager, "KANJI_DIALOG_DETAILED_KANJI");
                    }
                }
            }
        });
        return retView;
    }

}
