/*
 * Binds a cursor of kanji lists into ListView rows, showing name, element count, a visibility icon
 * and, in selection mode, a checkbox. Rows are grouped under headers. The first row always gets
 * one, and every later row compares itself with the previous cursor row to decide whether a new
 * group starts. Each row view is tagged with its list's row id. The click listener attached in
 * newView reads that tag and passes the id to the selector listener.
 */
package app.kanjilist;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.kanji2.KanjiItem;
import app.prefs.AppPreferences;
import com.dorrevio.android.jasensei.R;
import app.kanji7.KanjiListSelectorFragment;


import java.util.ArrayList;
import androidx.core.content.ContextCompat;

public class ListManagerListsAdapter extends CursorAdapter {

    public final LayoutInflater inflater;
    public final String language;
    /**
     * Checked with contains, so it must hold the same boxed type that getRowId returns or no
     * checkbox will ever match.
     */
    public ArrayList selectedIds;
    /**
     * When true, each row shows a delete checkbox checked according to selectedIds.
     */
    public boolean selectionMode;
    public int selectedPosition = -1;
    public boolean visibilityEnabled = true;
    public FragmentManager fragmentManager;
    public KanjiListSelectorFragment.ListSelectorListener listener;

    public ListManagerListsAdapter(Context context, Cursor c, ArrayList selectedIds, boolean selectionMode, FragmentManager fragmentManager, KanjiListSelectorFragment.ListSelectorListener listener) {
        // The third argument turns on CursorAdapter auto-requery when the cursor's content
        // changes.
        super(context, c,true);

        this.inflater = LayoutInflater.from(context);
        this.language = AppPreferences.getLanguage(context);
        this.selectedIds = selectedIds;
        this.selectionMode = selectionMode;
        this.fragmentManager = fragmentManager;
        this.listener = listener;
    }

    public void setSelectionMode(boolean val) {
        // Only stores the flag; rows pick it up when they are next bound.
        selectionMode = val;
    }

    @Override
    public void bindView(final View convertView, Context mContext, Cursor cursor) {

        final TextView nameCol                  = convertView.findViewById(R.id.text_list_name);
        final TextView elementsCol              = convertView.findViewById(R.id.text_number_elements);
        final ImageView visibleCol              = convertView.findViewById(R.id.icon_visible);
        final TextView headerCol                = convertView.findViewById(R.id.visibility_header);
        final CheckBox deleteCol                = convertView.findViewById(R.id.checkbox_list_delete);

        KanjiItem currentItem = new KanjiItem(cursor);
        nameCol.setText(currentItem.getLocalizedName(language));
        // Colour and typeface are reset first because a recycled row may have been styled grey
        // italic for a state-2 item.
        nameCol.setTextColor(ContextCompat.getColor(mContext,R.color.ja_black));
        nameCol.setTypeface(null, Typeface.NORMAL);
        elementsCol.setTextColor(ContextCompat.getColor(mContext, R.color.ja_black));
        // The row id is stored as both view id and tag; newView's click listener reads the tag.
        convertView.setId(currentItem.getRowId().intValue());
        convertView.setTag(currentItem.getRowId());
        elementsCol.setText(currentItem.getElementCount()+" "+mContext.getString(R.string.elements));
        // Visibility of list
        if (currentItem.getState()==1) {
            visibleCol.setVisibility(View.VISIBLE);
            if (currentItem.getVisible()==1) {
                visibleCol.setImageResource(R.drawable.ic_visibility_black_24dp);
            }
            else {
                visibleCol.setImageResource(R.drawable.ic_visibility_off_black_24dp);
            }
        }
        else {
            visibleCol.setVisibility(View.GONE);
        }
        visibleCol.setTag(currentItem.getRowId());
        deleteCol.setTag(currentItem.getRowId());

        if (selectionMode) {
            deleteCol.setVisibility(View.VISIBLE);
            if (selectedIds.contains(currentItem.getRowId())) {
                deleteCol.setChecked(true);
            } else {
                deleteCol.setChecked(false);
            }
        }
        else {
            deleteCol.setVisibility(View.GONE);
        }

        // The first row always gets a header, labelled from its state and visibility.
        if (cursor.getPosition() == 0) {
            // State 2 is greyed and labelled as installable; otherwise the label follows the
            // visible flag.
            if (currentItem.getState()==2) {
                nameCol.setTextColor(ContextCompat.getColor(mContext,R.color.ja_dark_grey));
                nameCol.setTypeface(null, Typeface.ITALIC);
                elementsCol.setTextColor(ContextCompat.getColor(mContext, R.color.ja_dark_grey));
                headerCol.setText(mContext.getString(R.string.install_more_lists));
            }
            else if (currentItem.getVisible()==1) {
                headerCol.setText(R.string.visible);
            }
            else {
                headerCol.setText(R.string.hidden);
            }
            headerCol.setVisibility(View.VISIBLE);
        }
        else {
            // Peeks at the previous row, then moves forward again so the cursor is back on the
            // current row when bindView returns.
            cursor.moveToPrevious();
            KanjiItem lastItem = new KanjiItem(cursor);
            cursor.moveToNext();

            // Example of state-1 rows with visible 1, 1, 0: a "visible" header at row 0, none at
            // row 1, and a "hidden" header at row 2; grouping works only if the cursor orders rows
            // this way.
            if (currentItem.getState()==1) {
                if (currentItem.getVisible() != lastItem.getVisible()) {
                    headerCol.setVisibility(View.VISIBLE);
                    if (currentItem.getVisible()==1) {
                        headerCol.setText(R.string.visible);
                    }
                    else {
                        headerCol.setText(R.string.hidden);
                    }
                }
                else {
                    headerCol.setText("");
                    headerCol.setVisibility(View.GONE);
                }
            }
            else if (currentItem.getState()==2) {
                // State-2 rows are always greyed, and only the first of a run (where the previous
                // row's state differs) carries the install header.
                nameCol.setTextColor(ContextCompat.getColor(mContext,R.color.ja_dark_grey));
                nameCol.setTypeface(null, Typeface.ITALIC);
                elementsCol.setTextColor(ContextCompat.getColor(mContext, R.color.ja_dark_grey));

                if (currentItem.getState()!= lastItem.getState()) {
                    headerCol.setVisibility(View.VISIBLE);
                    headerCol.setText(mContext.getString(R.string.install_more_lists));
                }
                else {
                    headerCol.setText("");
                    headerCol.setVisibility(View.GONE);
                }
            }
            else {
                // Rows in any other state never show a header.
                headerCol.setText("");
                headerCol.setVisibility(View.GONE);
            }
        }
    }

    public void setSelectedIds(ArrayList selectedIds) {
        // Replaces the reference only; checkboxes reflect the new list when rows are next bound.
        this.selectedIds = selectedIds;
    }

    @Override
    public View newView(Context mContext, Cursor cursor, ViewGroup parent) {

        final View retView = inflater.inflate(R.layout.fragment_kanji_listmanager_lists_row, parent, false);
        retView.setClickable(true);
        retView.setFocusable(true);
        retView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is converted through its string form to a Long; listener must be
                // non-null or the tap throws.
                Long mListId = Long.valueOf(String.valueOf(view.getTag()));
                listener.onSelected(mListId);
            }
        });
        return retView;
    }
}
