/*
 * Binds cursor rows of lists into rows with name, element count, visibility icon, delete checkbox
 * and an optional section header. bindView decides on the header by comparing each row with the
 * one before it. It steps the cursor back one row, reads it, and steps forward again. A header
 * appears at position 0, where an installed row's visibility differs from the previous row's, or
 * where an uninstalled row follows a row in another state. Headers therefore only group correctly
 * when the cursor keeps rows of equal state and visibility together. A row click passes the row id
 * held in its tag to the selection listener.
 */
package kana.adapters;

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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.kana.KanaEntry;
import app.kanji2.KanjiItem;
import app.prefs.AppPreferences;

import com.dorrevio.android.jasensei.R;
import app.kana.help.KanaListSelectorFragment;

import java.util.ArrayList;

public class KanaListsAdapter extends CursorAdapter {
  public final LayoutInflater inflater;
  public ArrayList selectedIds;
  public boolean deleteMode;
  public final String language;
  public FragmentManager fragmentManager;
  public KanaListSelectorFragment.ListSelectionListener listener;
  public int selectedPosition = -1;
  public boolean visibleMode = true;

  public KanaListsAdapter(Context context, Cursor cursor, ArrayList selectedIds, boolean deleteMode,
                   FragmentManager fragmentManager, KanaListSelectorFragment.ListSelectionListener listener) {
    super(context, cursor, true);
    inflater = LayoutInflater.from(context);
    language = AppPreferences.getLanguage(context);
    this.selectedIds = selectedIds;
    this.deleteMode = deleteMode;
    this.fragmentManager = fragmentManager;
    this.listener = listener;
  }

  public void setDeleteMode(boolean b) {
    deleteMode = b;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    // Get references to all the views in the row.
    final TextView listNameView = view.findViewById(R.id.text_list_name);
    final TextView elementsCountView = view.findViewById(R.id.text_number_elements);
    final ImageView visibleIconView = view.findViewById(R.id.icon_visible);
    final TextView visibilityHeaderView = view.findViewById(R.id.visibility_header);
    final CheckBox checkbox = view.findViewById(R.id.checkbox_list_delete);

    // de-serialize list entry
    KanjiItem currentKanji = new KanjiItem(cursor);

    String theme_words_name = currentKanji.getLocalizedName(language);

    listNameView.setText(theme_words_name);
    // Color and typeface are reset on every bind because a recycled view may still be grey and
    // italic from an uninstalled row.
    listNameView.setTextColor(ContextCompat.getColor(context, R.color.ja_black));
    listNameView.setTypeface(null, Typeface.NORMAL);
    elementsCountView.setTextColor(ContextCompat.getColor(context, R.color.ja_black));
    view.setId(currentKanji.getRowId().intValue());
    // The tag carries the row id; the click listener in newView reads it back.
    view.setTag(currentKanji.getRowId());
    // The count is followed by a localized word, e.g. 12 becomes "12 elements" with an English
    // string.
    elementsCountView.setText(currentKanji.getElementCount() + " " + context.getString(R.string.elements));

    if (currentKanji.getState() == 1) {
      // only display visibility icon for list that are installed
      visibleIconView.setVisibility(View.VISIBLE);
      if (currentKanji.getVisible() == 1) {
        visibleIconView.setImageResource(R.drawable.ic_visibility_black_24dp);
      } else {
        visibleIconView.setImageResource(R.drawable.ic_visibility_off_black_24dp);
      }
    } else {
      visibleIconView.setVisibility(View.GONE);
    }
    // The icon's tag also holds the row id, so the icon can be tied to its list independently of
    // the row.
    visibleIconView.setTag(currentKanji.getRowId());

    // fill in elements' values and tags

    checkbox.setTag(currentKanji.getRowId());
    // Checkbox visibility and checked state are set on every bind so recycled rows do not keep a
    // previous row's selection.
    if (deleteMode) {
      checkbox.setVisibility(View.VISIBLE);
      if (selectedIds.contains(currentKanji.getRowId())) {
        checkbox.setChecked(true);
      } else {
        checkbox.setChecked(false);
      }
    } else {
      checkbox.setVisibility(View.GONE);
    }

    // display header if needed
    if (cursor.getPosition() == 0) {
      // first element, header is always needed
      if (currentKanji.getVisible() == 1) {
        // first element is visible
        visibilityHeaderView.setText(R.string.visible);
      } else {
        // first element is hidden
        visibilityHeaderView.setText(R.string.hidden);
      }
      visibilityHeaderView.setVisibility(View.VISIBLE);
    } else {
      // position > 0, need to check if header is needed or not
      cursor.moveToPrevious();
      KanaEntry prevKanji = new KanaEntry(cursor);
      // Moving forward again returns the cursor to the row being bound, leaving its position as
      // bindView received it.
      cursor.moveToNext();
      // For installed rows a header only appears where visibility flips, e.g. previous visible 1
      // and current 0 puts a "hidden" header above the current row.
      if (currentKanji.getState() == 1) {
        // only compare visible state if lists are installed
        if (currentKanji.getVisible() != prevKanji.getVisible()) {
          visibilityHeaderView.setVisibility(View.VISIBLE);
          if (currentKanji.getVisible() == 1) {
            visibilityHeaderView.setText(R.string.visible);
          } else {
            visibilityHeaderView.setText(R.string.hidden);
          }
        } else {
          visibilityHeaderView.setText("");
          visibilityHeaderView.setVisibility(View.GONE);
        }
      } else if (currentKanji.getState() == 2) {
        // item is greyed out since it's not installed
        listNameView.setTextColor(ContextCompat.getColor(context, R.color.ja_dark_grey));
        listNameView.setTypeface(null, Typeface.ITALIC);
        elementsCountView.setTextColor(ContextCompat.getColor(context, R.color.ja_dark_grey));
        if (currentKanji.getState() != prevKanji.getState()) {
          visibilityHeaderView.setVisibility(View.VISIBLE);
          visibilityHeaderView.setText(context.getString(R.string.install_more_lists));
        } else {
          visibilityHeaderView.setText("");
          visibilityHeaderView.setVisibility(View.GONE);
        }
      } else {
        // Any other state shows no header.
        visibilityHeaderView.setText("");
        visibilityHeaderView.setVisibility(View.GONE);
      }
    }
  }

  public void setSelectedIds(ArrayList selectedIds) {
    this.selectedIds = selectedIds;
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    final View view = inflater.inflate(R.layout.fragment_kana_listmanager_lists_row, parent, false);
    view.setClickable(true);
    view.setFocusable(true);

    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The tag is converted to a string and parsed back to a long before it is handed to the
        // listener.
        long theme_word_id = Long.valueOf(String.valueOf(v.getTag()));
        listener.onListSelected(theme_word_id);
      }
    });

    return view;
  }
}
