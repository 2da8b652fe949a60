/*
 * Binds cursor rows of kana entries into list rows that show the kana, its romaji and, in delete
 * mode, a selection checkbox. bindView reads each row into a KanaEntry2 and sets the row view's id
 * to the entry's row id. The click listener attached in newView later reads that id back and
 * passes it as the argument of a detailed-kana dialog. selectedIds and deleteMode are replaced
 * from outside and only show on rows bound after the change.
 */
package kana.adapters;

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

import app.kana.KanaEntry2;
import app.prefs.AppPreferences;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kana.learning.dialogs.DetailedKanaFragment;

import java.util.ArrayList;

public class KanaDetailsAdapter extends CursorAdapter {
  public final LayoutInflater inflater;
  /**
   * Overwritten on every bind, so it only holds whichever row was bound last.
   */
  public KanaEntry2 currentRecord;
  public ArrayList selectedIds;
  public boolean deleteMode;
  public final String language;
  public FragmentManager fragmentManager;

  public KanaDetailsAdapter(Context context, Cursor cursor, ArrayList selectedIds,
                            boolean deleteMode, FragmentManager fragmentManager) {
    // Passing true asks CursorAdapter to requery automatically when the cursor's content changes.
    super(context, cursor, true);
    inflater = LayoutInflater.from(context);
    language = AppPreferences.getLanguage(context);
    this.selectedIds = selectedIds;
    this.deleteMode = deleteMode;
    this.fragmentManager = fragmentManager;
  }

  public void setDeleteMode(boolean b) {
    deleteMode = b;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    // Get references to all the views in the row.
    final TextView kanaView = view.findViewById(R.id.kana_kana);
    final TextView meaningView = view.findViewById(R.id.kana_meaning);
    final CheckBox checkbox = view.findViewById(R.id.checkbox_kana_delete);

    JaSenseiApplication.setJapaneseLocale(kanaView);

    currentRecord = new KanaEntry2(cursor); // kana entry is de-serialized here

    String kana_text = currentRecord.getKana();
    String kana_meaning = currentRecord.getRomaji();

    // fill in elements' values and tags
    view.setId(currentRecord.getRowId().intValue());
    view.setTag(currentRecord.getKana());
    kanaView.setText(kana_text);
    // Romaji is stored pipe-separated, so "shi|si" is shown as "shi, si".
    meaningView.setText(kana_meaning.replace("|", ", "));
    // The checkbox carries the row id so it can be matched against the ids kept in selectedIds.
    checkbox.setTag(currentRecord.getRowId());
    // Both visibility and checked state are set on every bind because recycled row views keep the
    // previous row's state.
    if (deleteMode) {
      checkbox.setVisibility(View.VISIBLE);
      if (selectedIds.contains(currentRecord.getRowId())) {
        checkbox.setChecked(true);
      } else {
        checkbox.setChecked(false);
      }
    } else {
      checkbox.setVisibility(View.GONE);
    }
  }

  public void setSelectedIds(ArrayList selectedIds) {
    this.selectedIds = selectedIds;
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    final View view = inflater.inflate(R.layout.fragment_kana_listmanager_details_row, parent, false);

    view.setClickable(true);
    view.setFocusable(true);

    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle args = new Bundle();
        // The view id set in bindView is the row id narrowed to int, so the dialog receives it
        // widened back to long.
        args.putLong("args_selected_kana_id_long", v.getId());
        DetailedKanaFragment dialog = new DetailedKanaFragment();
        // Only add fragment if it's not already there.
        if (dialog.isAdded()) return;

        dialog.setArguments(args);
        // The tag lookup keeps a second detail dialog from stacking on top of one already shown,
        // for example after a quick double tap.
        if (fragmentManager.findFragmentByTag("KANA_DIALOG_DETAILED_KANA") == null)
          dialog.show(fragmentManager, "KANA_DIALOG_DETAILED_KANA");
      }
    });

    return view;
  }
}
