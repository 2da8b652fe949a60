/*
 * Confirms and performs the removal of a set of kanji ids from one private list. onCreateView
 * opens both databases, reads the ids and the list id from the fragment arguments, loads the list
 * and enables confirm only when isSelectionValid holds. Confirming removes the ids through the
 * loaded list, tells the target fragment through DeleteListener and dismisses. The databases and
 * any open cursors are released in onDestroy.
 */
package app.kanji7;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import app.database.KanjiDb;
import app.database.KanjiListsDbAdapter;
import app.display.DialogWindowUtils;
import app.kanji2.KanjiItem;

import java.util.ArrayList;

public class KanjiListDeleteDialog extends DialogFragment {
    public TextView selectedLabel;
    public LinearLayout controlArea;
    public MaterialButton confirmButton;
    public MaterialButton cancelButton;
    public DeleteListener listener;
    public KanjiItem selectedList;
    public KanjiDb kanjiDatabase;
    public KanjiListsDbAdapter listDatabase;
    public Cursor spareCursor;
    public Cursor listCursor;
    public long selectedListId;
    public ArrayList selectedKanjiIds;

    /**
     * True only when a private list was loaded, at least one id was passed, the list database
     * exists and the target fragment was taken as listener; a null in any of these disables
     * confirmation.
     */
    public final boolean isSelectionValid() {
        if (selectedList != null && selectedKanjiIds != null && selectedKanjiIds.size() > 0
                && listDatabase != null && listener != null) {
            return true;
        }
        return false;
    }

    /**
     * Needs selectedListId and an opened listDatabase, and reuses listCursor for the query.
     * Exactly one row must come back; a list whose category is not "private" is rejected by
     * clearing the ids and selectedList, which makes isSelectionValid false.
     */
    public final boolean loadSelectedList() {
        selectedList = null;
        listCursor = listDatabase.queryById(selectedListId, listCursor);
        if (listCursor != null && listCursor.getCount() == 1) {
            listCursor.moveToPosition(0);
            selectedList = new KanjiItem(listCursor);
            if (!"private".equals(selectedList.getCategory())) {
                selectedKanjiIds.clear();
                selectedList = null;
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Removes the title bar; requestFeature only takes effect before the dialog receives its
        // content, which DialogFragment sets after this view is returned.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Inflate the layout for this fragment
        View result = inflater.inflate(R.layout.fragment_kanji_listmanager_delete_items, container, false);
        confirmButton = result.findViewById(R.id.button_delete_confirm);
        cancelButton = result.findViewById(R.id.button_delete_cancel);
        selectedLabel = result.findViewById(R.id.selected_element);
        controlArea = result.findViewById(R.id.control_area);

        listDatabase = new KanjiListsDbAdapter(getContext());
        listDatabase.open();
        kanjiDatabase = new KanjiDb(getContext());
        kanjiDatabase.open5();

        if (getArguments() != null && getArguments().getIntegerArrayList(
                "args_selected_kanjis_longarray") != null) {
            if (getArguments().getIntegerArrayList("args_selected_kanjis_longarray").size() > 0) {
                // getLong defaults to 0, so a missing or non-positive list id skips loading;
                // selectedKanjiIds then stays null and confirm stays disabled.
                if (getArguments().getLong("args_selected_private_list", 0) > 0) {
                    selectedKanjiIds = getArguments().getIntegerArrayList(
                            "args_selected_kanjis_longarray");
                    if (selectedKanjiIds.size() > 0) {
                        selectedLabel.setText(getString(R.string.number_of_items, selectedKanjiIds.size()));
                    }
                    selectedListId = getArguments().getLong("args_selected_private_list");
                    loadSelectedList();
                }
            }
        }
        // region Interactions
        listener = (DeleteListener) getTargetFragment();
        confirmButton.setEnabled(isSelectionValid());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at click time because the button state was computed only once, in
                // onCreateView.
                if (!isSelectionValid()) {
                    showUseAnotherListToast();
                    dismiss();
                    return;
                }
                // Disabled first so a second tap before dismiss takes effect cannot run the
                // removal again.
                confirmButton.setEnabled(false);
                selectedList.removeElements(selectedKanjiIds, listDatabase);
                // The listener receives the same id list that was just removed from the database.
                listener.onKanjisDeleted(selectedKanjiIds);
                dismiss();
            }
        });
        // endregion
        return result;
    }

    public final void showUseAnotherListToast() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.error_use_another_list, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each close is guarded because these fields stay null until onCreateView or a query
        // assigns them.
        if (kanjiDatabase != null) {
            kanjiDatabase.close();
        }
        if (listDatabase != null) {
            listDatabase.closeHelper();
        }
        if (spareCursor instanceof Cursor) {
            spareCursor.close();
        }
        if (listCursor instanceof Cursor) {
            listCursor.close();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, when the dialog window exists, and sets its width to 30% of
        // the screen on large screens and 93% otherwise.
        if (getContext() != null) {
            // Narrower dialog on large screens
            boolean large = getContext().getResources().getBoolean(R.bool.screen_is_large);
            if (large) {
                DialogWindowUtils.applyDialogStyle(
                        this,
                        DialogWindowUtils.DialogStyle.fromWidthRatio(0.30f));
            } else {
                DialogWindowUtils.applyDialogStyle(
                        this,
                        DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            }
        }
    }

    /**
     * Implemented by the target fragment; called once per confirmed removal with the removed ids.
     */
    public interface DeleteListener {
        void onKanjisDeleted(ArrayList selectedIds);
    }
}
