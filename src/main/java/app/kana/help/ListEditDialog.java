/*
 * Edits one private list named by an id argument: renaming it, merging it into another active
 * private list, or deleting it, each in its own area that expands on demand. onCreateView loads
 * the list, dismisses when the id is missing or the list's category is not "private", fills the
 * merge dropdown through loadListItems and wires the buttons. Each action writes through
 * KanaListDao, then reports to the target fragment through ListEditListener before dismissing.
 * Each show method hides the other two areas, so at most one action area is open at a time.
 */
package app.kana.help;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.database.KanaDao;
import app.database.KanaListDao;
import app.display.DialogWindowUtils;
import app.dictionary.WordList;
import app.kana.KanaEntry;
import app.prefs.AppPreferences;
import adapters.DropdownAdapter;

public class ListEditDialog extends DialogFragment {
    private TextView titleText;
    /**
     * The target fragment, cast in onCreateView; every action reports its result through it.
     */
    private ListEditListener listener;
    private KanaEntry selectedList;
    /**
     * Id of the list being edited, taken from the arguments; only positive values are accepted.
     */
    private long selectedListId;
    private KanaListDao listDatabase;
    private KanaDao kanaDatabase;
    private Cursor spareCursor, listCursor;
    private ArrayList cachedList;
    private MaterialButton renameButton, mergeButton, deleteButton;
    private TextView renameLabel, mergeLabel, deleteLabel;
    private RelativeLayout renameArea, mergeArea, deleteArea;
    private TextView renameExplanation, mergeExplanation, deleteExplanation;
    private TextInputEditText renameEditText;
    private MaterialButton mergeActionButton, renameActionButton, deleteActionButton;
    private MaterialAutoCompleteTextView mergeSpinner;
    private TextInputLayout mergeInputLayout;
    /**
     * WordList entries offered as merge targets, excluding the edited list and aligned with the
     * dropdown names.
     */
    private final ArrayList listItems = new ArrayList();
    /**
     * Dropdown position in listItems, set by item clicks and reset to 0 by loadListItems.
     */
    private int selectedIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature has to be requested before the dialog's content view is set, which is
        // why it is done here rather than after inflation.
        if (this.getDialog() != null && this.getDialog().getWindow() != null) {
            // Dialog without a title bar
            this.getDialog().getWindow().requestFeature(1);
        }

        View view = inflater.inflate(R.layout.fragment_kana_list_selector_edit_list, container, false);
        // The cast throws if the target fragment does not implement ListEditListener.
        this.listener = (ListEditListener) this.getTargetFragment();
        this.listDatabase = new KanaListDao(this.getActivity());
        this.listDatabase.open2();
        this.kanaDatabase = new KanaDao(this.getActivity());
        this.kanaDatabase.open();
        this.titleText = (TextView) view.findViewById(R.id.list_title);
        this.renameButton = (MaterialButton) view.findViewById(R.id.list_rename_button);
        this.mergeButton = (MaterialButton) view.findViewById(R.id.list_merge_button);
        this.deleteButton = (MaterialButton) view.findViewById(R.id.list_delete_button);
        this.renameLabel = (TextView) view.findViewById(R.id.list_rename_text);
        this.mergeLabel = (TextView) view.findViewById(R.id.list_merge_text);
        this.deleteLabel = (TextView) view.findViewById(R.id.list_delete_text);
        this.renameArea = (RelativeLayout) view.findViewById(R.id.list_rename_action_area);
        this.renameExplanation = (TextView) view.findViewById(R.id.list_rename_action_explanation);
        this.renameEditText = (TextInputEditText) view.findViewById(R.id.list_rename_action_edittext);
        this.renameActionButton = (MaterialButton) view.findViewById(R.id.list_rename_action_button);
        this.mergeArea = (RelativeLayout) view.findViewById(R.id.list_merge_action_area);
        this.mergeExplanation = (TextView) view.findViewById(R.id.list_merge_action_explanation);
        this.mergeInputLayout = (TextInputLayout) view.findViewById(R.id.list_merge_action_input_layout);
        this.mergeSpinner = (MaterialAutoCompleteTextView) view.findViewById(R.id.list_merge_action_spinner);
        this.mergeActionButton = (MaterialButton) view.findViewById(R.id.list_merge_action_button);
        this.deleteArea = (RelativeLayout) view.findViewById(R.id.list_delete_action_area);
        this.deleteExplanation = (TextView) view.findViewById(R.id.list_delete_action_explanation);
        this.deleteActionButton = (MaterialButton) view.findViewById(R.id.list_delete_action_button);
        // A missing or non-positive id dismisses at once, but the rest of onCreateView still runs,
        // which is why later steps check selectedList.
        if (this.getArguments() != null && this.getArguments().getLong("args_selected_private_list", 0L) > 0L) {
            this.selectedListId = this.getArguments().getLong("args_selected_private_list");
            this.listCursor = this.listDatabase.findById(this.selectedListId, this.listCursor);
            if (this.listCursor != null && this.listCursor.getCount() == 1) {
                // The cursor is moved onto its single row before the entry reads from it.
                this.listCursor.moveToPosition(0);
                this.selectedList = new KanaEntry(this.listCursor);
                // Lists whose category is not "private" cannot be edited here, so the dialog
                // closes.
                if (!this.selectedList.getCategory().equals("private")) {
                    if (this.cachedList != null) {
                        this.cachedList.clear();
                    }

                    this.dismiss();
                }
            }
        } else {
            this.dismiss();
        }

        // Both the title and the rename field start with the English name.
        if (this.selectedList != null) {
            this.titleText.setText(this.selectedList.getNameEn());
            this.renameEditText.setText(this.selectedList.getNameEn());
        }

        // loadListItems closes listCursor first, so the cursor from findById is released here.
        this.loadListItems();
        this.renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListEditDialog.this.showRenameArea();
            }
        });
        this.mergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListEditDialog.this.showMergeArea();
            }
        });
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListEditDialog.this.showDeleteArea();
            }
        });
        this.renameActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = String.valueOf(ListEditDialog.this.renameEditText.getText());
                // Names shorter than three characters are rejected, e.g. "ab" shows the toast and
                // nothing is saved.
                if (newName.length() < 3) {
                    Toast.makeText(ListEditDialog.this.getActivity(), ListEditDialog.this.getString(R.string.name_too_short), Toast.LENGTH_LONG).show();
                } else {
                    if (ListEditDialog.this.listCursor != null) {
                        ListEditDialog.this.listCursor.close();
                    }
                    // Renaming is refused when a private list for the current language already has
                    // the name.
                    ListEditDialog.this.listCursor = ListEditDialog.this.listDatabase.findPrivateByName(AppPreferences.getLanguage(ListEditDialog.this.getActivity()), newName, true);
                    if (ListEditDialog.this.listCursor.getCount() > 0) {
                        Toast.makeText(ListEditDialog.this.getActivity(), ListEditDialog.this.getString(R.string.this_name_is_already_used), Toast.LENGTH_LONG).show();
                    } else {
                        // The new name is passed for both name arguments, then the title, the
                        // listener and the dismissal follow.
                        ListEditDialog.this.selectedList.saveElements(newName, newName, ListEditDialog.this.listDatabase);
                        Toast.makeText(ListEditDialog.this.getActivity(), R.string.list_renamed_successfully, Toast.LENGTH_LONG).show();
                        ListEditDialog.this.titleText.setText(newName);
                        ListEditDialog.this.listener.renameList(newName);
                        ListEditDialog.this.dismiss();
                    }
                }
            }
        });
        this.mergeActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no merge targets the id is 0, and the row-count check below decides what
                // happens.
                long targetListId = ListEditDialog.this.getSelectedItemId();
                ListEditDialog.this.listCursor = ListEditDialog.this.listDatabase.findById(targetListId, ListEditDialog.this.listCursor);
                if (ListEditDialog.this.listCursor != null && ListEditDialog.this.listCursor.getCount() == 1) {
                    ListEditDialog.this.listCursor.moveToPosition(0);
                    final KanaEntry targetlist = new KanaEntry(ListEditDialog.this.listCursor);
                    // A target that is not private is skipped without merging, but the dialog
                    // still dismisses.
                    if (targetlist.getCategory().equals("private")) {
                        ArrayList idsAList = new ArrayList();
                        final ArrayList idsBList = ListEditDialog.this.selectedList.getElementIds();

                        // The Long element ids are converted to Integer for addEntries, e.g. [12L,
                        // 40L] becomes [12, 40].
                        for (int i = 0; i < idsBList.size(); ++i) {
                            idsAList.add(((Long) idsBList.get(i)).intValue());
                        }

                        // Entries are copied into the target before the source is marked, and the
                        // listener receives both record ids.
                        targetlist.addEntries(idsAList, ListEditDialog.this.listDatabase);
                        // State 3 marks the merged source list as deleted
                        ListEditDialog.this.listDatabase.updateState(3, ListEditDialog.this.selectedList.getRecordId());
                        Toast.makeText(ListEditDialog.this.getActivity(), R.string.list_merged_successfully, Toast.LENGTH_LONG).show();
                        ListEditDialog.this.listener.mergeLists(ListEditDialog.this.selectedList.getRecordId(), targetlist.getRecordId());
                    }

                    ListEditDialog.this.dismiss();
                } else {
                    Toast.makeText(ListEditDialog.this.getActivity(), "No target list selected", Toast.LENGTH_LONG).show();
                }

            }
        });
        // Deletion happens at once on this button; the only step before it is opening the delete
        // area.
        this.deleteActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 3 marks the list as deleted
                ListEditDialog.this.listDatabase.updateState(3, ListEditDialog.this.selectedList.getRecordId());
                Toast.makeText(ListEditDialog.this.getActivity(), "List deleted", Toast.LENGTH_LONG).show();
                ListEditDialog.this.listener.deleteList(ListEditDialog.this.selectedList.getRecordId());
                ListEditDialog.this.dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.kanaDatabase.resetHelper();
        this.listDatabase.invalidateCache();
        if (this.spareCursor != null) {
            this.spareCursor.close();
        }

        if (this.listCursor != null) {
            this.listCursor.close();
        }

    }

    /**
     * On every resume the rename field is reset to the stored English name, which discards text
     * typed before the dialog was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.selectedList != null) {
            this.renameEditText.setText(this.selectedList.getNameEn());
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.getActivity() != null) {
            if (!this.getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93F));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.3F));
            }
        }

    }

    /**
     * Style 1 is Typeface.BOLD, marking the chosen action's label; the area fades in over 200 ms.
     */
    private void showDeleteArea() {
        this.deleteLabel.setTypeface((Typeface) null, 1);
        this.hideMergeArea();
        this.hideRenameArea();
        this.deleteArea.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(200L).playOn(this.deleteArea);
    }

    private void showMergeArea() {
        this.mergeLabel.setTypeface((Typeface) null, 1);
        this.hideRenameArea();
        this.hideDeleteArea();
        this.mergeArea.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(200L).playOn(this.mergeArea);
    }

    private void showRenameArea() {
        this.renameLabel.setTypeface((Typeface) null, 1);
        this.hideMergeArea();
        this.hideDeleteArea();
        this.renameArea.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(200L).playOn(this.renameArea);
    }

    /**
     * Each callback is invoked after the database write and before the dialog dismisses.
     */
    public interface ListEditListener {
        void renameList(String newName);

        void mergeLists(long sourceListId, long targetListId);

        void deleteList(long listId);
    }

    /**
     * Out-of-range indexes fall back to the first target; an empty list yields 0, which the merge
     * handler treats as no target.
     */
    private long getSelectedItemId() {
        if (this.listItems.isEmpty()) {
            return 0L;
        } else {
            if (this.selectedIndex < 0 || this.selectedIndex >= this.listItems.size()) {
                this.selectedIndex = 0;
            }
            return ((WordList) this.listItems.get(this.selectedIndex)).getId();
        }
    }

    /**
     * Style 0 is Typeface.NORMAL, and visibility 0 is View.VISIBLE, so only a visible area is set
     * to GONE.
     */
    private void hideDeleteArea() {
        this.deleteLabel.setTypeface((Typeface) null, 0);
        if (this.deleteArea.getVisibility() == 0) {
            this.deleteArea.setVisibility(View.GONE);
        }

    }

    private void hideMergeArea() {
        this.mergeLabel.setTypeface((Typeface) null, 0);
        if (this.mergeArea.getVisibility() == 0) {
            this.mergeArea.setVisibility(View.GONE);
        }

    }

    private void hideRenameArea() {
        this.renameLabel.setTypeface((Typeface) null, 0);
        if (this.renameArea.getVisibility() == 0) {
            this.renameArea.setVisibility(View.GONE);
        }

    }

    /**
     * Active private lists are reloaded, skipping the edited list by comparing record ids as ints;
     * with no selected list every list is kept.
     */
    private void loadListItems() {
        if (this.listCursor != null) {
            this.listCursor.close();
        }
        this.listCursor = this.listDatabase.findActivePrivate(AppPreferences.getLanguage(this.getActivity()));
        this.listItems.clear();
        if (this.listCursor != null && this.listCursor.getCount() > 0) {
            this.listCursor.moveToPosition(-1);

            while (this.listCursor.moveToNext()) {
                WordList e = new WordList(this.listCursor);
                if (this.selectedList == null || e.getId().intValue() != this.selectedList.getRecordId().intValue()) {
                    this.listItems.add(e);
                }
            }

            List names = new ArrayList();

            WordList listEntry;
            // Names are collected in the loop's update clause, in the same order as listItems.
            for (Iterator iterator = this.listItems.iterator(); iterator.hasNext(); names.add(listEntry.getNameEn())) {
                listEntry = (WordList) iterator.next();
            }

            DropdownAdapter adapter = new DropdownAdapter(this.requireContext(), R.layout.ja_dropdown_item, names);
            this.mergeSpinner.setAdapter(adapter);
            this.mergeSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    ListEditDialog.this.selectedIndex = position;
                }
            });
            // The first target is preselected so the merge button works without touching the
            // dropdown.
            if (!names.isEmpty()) {
                this.selectedIndex = 0;
                this.mergeSpinner.setText((CharSequence) names.get(0), false);
            }
        }

        // The merge button is disabled when there is no adapter or it is empty, e.g. when the
        // edited list is the only active private list, so names is empty.
        if (this.mergeSpinner.getAdapter() != null) {
            if (this.mergeSpinner.getAdapter().getCount() < 1) {
                this.mergeActionButton.setEnabled(false);
            }
        } else {
            this.mergeActionButton.setEnabled(false);
        }

    }
}
