/*
 * Turns each row of a word-list cursor into a list-manager row. newView inflates the row and sends
 * clicks to the listener, using the list id that bindView stores in the row's tag. bindView fills
 * the icon, name, element count, visibility icon, selection checkbox and a section header. It
 * picks the header by comparing the row with the previous cursor row, so the cursor's sort order
 * decides where headers fall. selectionMode and selectedIds are read on each bind, so rows already
 * on screen keep their old checkbox state until they are rebound.
 */
package app.vocabulary.adapters;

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

import androidx.core.content.ContextCompat;
import app.dictionary.WordList;
import app.prefs.AppPreferences;

import app.vocabulary.listdialog.VocabularyListSelectorFragment;
import com.yalantis.ucrop.R;

import java.util.ArrayList;

public class VocabularyListAdapter extends CursorAdapter {

    public final String language;
    public final LayoutInflater inflater;
    public ArrayList selectedIds;
    public boolean selectionMode;
    public FragmentManager fragmentManager;
    public VocabularyListSelectorFragment.OnListSelectedListener listener;
    public int selectedPosition = -1;
    public boolean showHeaders = true;

    public VocabularyListAdapter(Context context, Cursor c, ArrayList selectedIds, boolean selectionMode, FragmentManager fragmentManager,
            VocabularyListSelectorFragment.OnListSelectedListener listener) {
        // Passing true turns on CursorAdapter's autoRequery, so the cursor is requeried when its
        // content changes.
        super(context, c, true);

        inflater = LayoutInflater.from(context);

        // The language is read once here, so a preference change reaches only adapters built after
        // it.
        language = AppPreferences.getLanguage(context);
        this.selectedIds = selectedIds;
        this.selectionMode = selectionMode;
        this.fragmentManager = fragmentManager;
        this.listener = listener;
    }

    public static VocabularyListSelectorFragment.OnListSelectedListener getListener(VocabularyListAdapter adapter) {
        return adapter.listener;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ImageView icon = view.findViewById(R.id.icon);
        TextView listName = view.findViewById(com.dorrevio.android.jasensei.R.id.text_list_name);
        TextView elements = view.findViewById(com.dorrevio.android.jasensei.R.id.text_number_elements);
        ImageView visibilityIcon = view.findViewById(com.dorrevio.android.jasensei.R.id.icon_visible);
        TextView visibilityHeader = view.findViewById(com.dorrevio.android.jasensei.R.id.visibility_header);
        CheckBox checkBox = (CheckBox) view.findViewById(com.dorrevio.android.jasensei.R.id.checkbox_list_delete);

        WordList list = new WordList(cursor);

        listName.setText(list.localizedName(language));

        // mutate() keeps the alpha change off drawable state shared with other rows. Hiding a
        // recycled row's old icon first matters because the icon is replaced or made GONE just
        // below.
        if (icon.getDrawable() != null) {
            icon.getDrawable().mutate().setAlpha(0);
        }

        // getGroup() must not be null here, or the equals call throws NullPointerException.
        if (list.getGroup().equals("thematique") || list.getGroup().equals("lecons") || list.getGroup().equals("jlpt")) {
            icon.setImageDrawable(list.loadIcon(context));
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }

        // Rows are recycled and states 2 and 5 below turn the text grey and italic, so every bind
        // first restores black, non-italic text.
        listName.setTextColor(ContextCompat.getColor(context, com.dorrevio.android.jasensei.R.color.ja_black));
        listName.setTypeface(null, Typeface.NORMAL);
        elements.setTextColor(ContextCompat.getColor(context, com.dorrevio.android.jasensei.R.color.ja_black));

        // intValue() narrows the id, so only ids that fit in an int give a matching view id. The
        // tag keeps the full id object, and the click handler reads the tag.
        view.setId(list.getId().intValue());
        view.setTag(list.getId());

        // For example, a count of 12 gives "12 " followed by the text of R.string.elements.
        elements.setText(list.getElementCount() + " " + context.getString(com.dorrevio.android.jasensei.R.string.elements));
        // the visibility icon is only shown for lists in state 1
        if (list.getState() == 1) {
            visibilityIcon.setVisibility(View.VISIBLE);
            if (list.getVisible() == 1) {
                visibilityIcon.setImageResource(com.dorrevio.android.jasensei.R.drawable.ic_visibility_black_24dp);
            } else {
                visibilityIcon.setImageResource(com.dorrevio.android.jasensei.R.drawable.ic_visibility_off_black_24dp);
            }
        } else {
            visibilityIcon.setVisibility(View.GONE);
        }
        visibilityIcon.setTag(list.getId());
        checkBox.setTag(list.getId());

        // contains() compares with equals, so selectedIds must hold the same boxed type that
        // getId() returns. It must not be null while selection mode is on.
        if (selectionMode) {
            checkBox.setVisibility(View.VISIBLE);
            if (selectedIds.contains(list.getId())) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            checkBox.setVisibility(View.GONE);
        }

        // The first row always gets a header, chosen only by getVisible(), whatever its state.
        if (cursor.getPosition() == 0) { // first element: add the header for its visibility
            if (list.getVisible() == 1) {
                visibilityHeader.setText(com.dorrevio.android.jasensei.R.string.visible);
            } else {
                visibilityHeader.setText(com.dorrevio.android.jasensei.R.string.hidden);
            }
            visibilityHeader.setVisibility(View.VISIBLE);
        } else { // other elements: add a header where they differ from the previous list
            // This steps back to read the previous row, and moveToNext returns the shared cursor
            // to this row's position before the adapter uses it again.
            cursor.moveToPrevious();
            WordList previousList = new WordList(cursor);
            cursor.moveToNext();
            // A header appears only where visibility flips, for example previous visible 1 and
            // this row 0 gives "hidden". The previous row's state is not compared here.
            if (list.getState() == 1) {
                if (list.getVisible() != previousList.getVisible()) {
                    visibilityHeader.setVisibility(View.VISIBLE);
                    if (list.getVisible() == 1) {
                        visibilityHeader.setText(com.dorrevio.android.jasensei.R.string.visible);
                    } else {
                        visibilityHeader.setText(com.dorrevio.android.jasensei.R.string.hidden);
                    }
                } else {
                    visibilityHeader.setText("");
                    visibilityHeader.setVisibility(View.GONE);
                }
            } else if (list.getState() == 2) {
                listName.setTextColor(ContextCompat.getColor(context, com.dorrevio.android.jasensei.R.color.ja_dark_grey));
                listName.setTypeface(null, Typeface.ITALIC);
                elements.setTextColor(ContextCompat.getColor(context, com.dorrevio.android.jasensei.R.color.ja_dark_grey));
                if (list.getState()!=previousList.getState()){
                    visibilityHeader.setVisibility(View.VISIBLE);
                    visibilityHeader.setText(context.getString(com.dorrevio.android.jasensei.R.string.install_more_lists));
                } else {
                    visibilityHeader.setText("");
                    visibilityHeader.setVisibility(View.GONE);
                }
            } else if (list.getState() == 5) {
                listName.setTextColor(ContextCompat.getColor(context, com.dorrevio.android.jasensei.R.color.ja_dark_grey));
                listName.setTypeface(null, Typeface.ITALIC);
                elements.setTextColor(ContextCompat.getColor(context, com.dorrevio.android.jasensei.R.color.ja_dark_grey));
                if (icon.getDrawable() != null) {
                    icon.getDrawable().mutate().setAlpha(70);
                }
                if (list.getState()!=previousList.getState()){
                    visibilityHeader.setVisibility(View.VISIBLE);
                    visibilityHeader.setText(context.getString(com.dorrevio.android.jasensei.R.string.install_more_lists));
                } else {
                    visibilityHeader.setText("");
                    visibilityHeader.setVisibility(View.GONE);
                }
            } else {
                // Header text and visibility are reset explicitly because a recycled row may still
                // show an earlier header.
                visibilityHeader.setText("");
                visibilityHeader.setVisibility(View.GONE);
            }
        }

    }

    public void setSelectedIds(ArrayList selectedIds) {
        this.selectedIds = selectedIds;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        final View view = inflater.inflate(com.dorrevio.android.jasensei.R.layout.fragment_vocabulary_listmanager_lists_row,
                viewGroup, false);
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is set on every bind and is turned back into a Long through its string
                // form, so listener must be non-null when a row is clicked.
                listener.onListSelected(Long.valueOf(String.valueOf(view.getTag())));
            }

        });
        return view;
    }

}
