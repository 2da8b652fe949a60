/*
 * Lets the user rename a private phrase list, merge its phrases into another private list, or mark
 * it with state 3. onCreateView loads the list by the id in the arguments and dismisses if the
 * argument, the query or the category check fails. Otherwise it fills the title, the rename field
 * and the merge dropdown, then wires the buttons. Three toggle buttons show one action area at a
 * time. Each action button writes through the shared PhraseListDao and reports to the target
 * fragment's ListEditListener before dismissing. queryCursor is reused: every new query closes the
 * previous cursor, and onDestroy closes the last one and resets the DAO.
 */
package app.phrases.listmanager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.List;

import app.database.PhraseListDao;
import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;
import srs.PhraseList;

/**
 * Edits one private phrases list: rename it, merge it into another private list, or delete it.
 * Only one of the three action areas is shown at a time. Results go to the target fragment's
 * ListEditListener.
 */
public class ListEditDialog extends DialogFragment {
    private ListEditListener listener;
    private PhraseListDao repository;
    private Cursor cachedCursor,queryCursor;
    private PhraseList currentList;
    /**
     * Copied from the arguments only after they are checked to be positive.
     */
    private long selectedPrivateListId;
    /**
     * -1 means no target. populateMergeTargets sets it to the first option, each dropdown pick
     * overwrites it, and mergeList refuses any value below 1.
     */
    private long selectedMergeTargetId = -1L;

    private TextView titleView;
    private MaterialButton renameListButton,mergeListButton,deleteListButton;
    private TextView renameLabel,mergeLabel,deleteLabel;
    private RelativeLayout renameArea,mergeArea,deleteArea;

    private TextView renameExplanation,mergeExplanation,deleteExplanation;
    private TextInputEditText renameEditText;
    private MaterialAutoCompleteTextView mergeSpinner;
    private MaterialButton renameActionButton,mergeActionButton,deleteActionButton;

    //region Static class
    public static class MergeOption {
        /**
         * getItemId returns this value, so it becomes the id argument that onMergeTargetSelected
         * receives.
         */
        public final long id;
        public final String name;

        public MergeOption(long id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * ArrayAdapter renders each row with toString, so the dropdown shows the list name.
         */
        @Override
        public String toString() {
            return name;
        }
    }
    //endregion

    //region Interface
    public interface ListEditListener {
        void onRenamed(String newName);

        void onMerged(long sourceListId, long targetListId);

        void onDeleted(long listId);
    }
    //endregion

    //region Adapter
    @SuppressLint("SetTextI18n")
    public static class MergeTargetAdapter extends ArrayAdapter<MergeOption> {
        /**
         * A separate full copy that the filter rebuilds the adapter from, because publishResults
         * clears the adapter's own list.
         */
        private final List<MergeOption> items;

        public MergeTargetAdapter(@NonNull Context context, @NonNull List<MergeOption> items) {
            // The superclass gets its own copy, so clear() in publishResults cannot empty items.
            super(context,R.layout.mtrl_auto_complete_simple_item, new ArrayList<>(items));
            this.items = new ArrayList<>(items);
        }

        @Override
        public long getItemId(int position) {
            MergeOption item = getItem(position);
            // Returns -1 for a missing item, the same value the dialog uses for "no target".
            return item != null ? item.id : -1L;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Ignores the constraint and always returns every item, so the dropdown lists all targets
         * whatever text the field holds.
         */
        private final Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = items;
                results.count = items.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Clearing first and then adding the full set keeps entries from being duplicated
                // each time filtering runs.
                clear();
                //noinspection unchecked
                addAll((List<MergeOption>) results.values);
                notifyDataSetChanged();
            }
        };

        @Override
        public Filter getFilter() {
            return filter;
        }
    }
    //endregion

    //region Dialog
    public ListEditDialog() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog()!=null) {
            if (getDialog().getWindow()!=null) {
                //remove default Dialog Title of Android
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        }

        //inflate view layout
        View view = inflater.inflate(R.layout.fragment_dorbeno_list_selector_edit_list, container, false);
        //get target Fragment (parent)
        listener = (ListEditListener) getTargetFragment();

        // DB Initialization
        repository = new PhraseListDao(requireActivity());
        repository.open();

        // Container init
        titleView = view.findViewById(R.id.list_title);

        // Button init
        renameListButton = view.findViewById(R.id.list_rename_button);
        mergeListButton = view.findViewById(R.id.list_merge_button);
        deleteListButton = view.findViewById(R.id.list_delete_button);

        // Label init
        renameLabel = view.findViewById(R.id.list_rename_text);
        mergeLabel= view.findViewById(R.id.list_merge_text);
        deleteLabel = view.findViewById(R.id.list_delete_text);

        // Control area init
        renameArea = view.findViewById(R.id.list_rename_action_area);
        renameExplanation = view.findViewById(R.id.list_rename_action_explanation);
        renameEditText = view.findViewById(R.id.list_rename_action_edittext);
        renameActionButton = view.findViewById(R.id.list_rename_action_button);

        mergeArea = view.findViewById(R.id.list_merge_action_area);
        mergeExplanation = view.findViewById(R.id.list_merge_action_explanation);
        mergeSpinner = view.findViewById(R.id.list_merge_action_spinner);
        mergeActionButton = view.findViewById(R.id.list_merge_action_button);

        deleteArea = view.findViewById(R.id.list_delete_action_area);
        deleteExplanation = view.findViewById(R.id.list_delete_action_explanation);
        deleteActionButton = view.findViewById(R.id.list_delete_action_button);

        // Get requested list id
        if (getArguments() == null || getArguments().getLong("args_selected_private_list",0) <= 0) {dismiss();return view;}
        selectedPrivateListId = getArguments().getLong("args_selected_private_list");

        queryCursor = repository.getListById(selectedPrivateListId);
        // An id lookup must return exactly one row. Anything else dismisses the dialog.
        if (queryCursor == null || queryCursor.getCount() != 1) {dismiss();return view;}
        queryCursor.moveToPosition(0);

        currentList = new PhraseList(queryCursor);
        // Only private lists are editable. Calling equals on the literal also treats a null
        // category as not private.
        if (!"private".equals(currentList.getCategory())) {dismiss();return view;}
        titleView.setText(currentList.getNameEn());
        renameEditText.setText(currentList.getNameEn());
        // currentList has to exist before this call because populateMergeTargets excludes its id.
        // That call also closes the cursor used to build currentList.
        populateMergeTargets();

        renameListButton.setOnClickListener(this::onRenameButtonClick);
        mergeListButton.setOnClickListener(this::onMergeButtonClick);
        deleteListButton.setOnClickListener(this::onDeleteButtonClick);

        renameActionButton.setOnClickListener(this::onRenameConfirm);
        mergeActionButton.setOnClickListener(this::mergeList);
        deleteActionButton.setOnClickListener(this::deleteList);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each check guards a field that stays null when onCreateView never reached the matching
        // assignment.
        if (repository != null) {repository.resetHelper();}
        if (cachedCursor !=null) {cachedCursor.close();}
        if (queryCursor !=null) {queryCursor.close();}
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets the rename field to the stored name, so unsaved typing is discarded.
        if (currentList != null) {renameEditText.setText(currentList.getNameEn());}
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getContext() != null) {
            // On screens that are not large the dialog takes 93% of the width; on large screens it
            // takes 30%.
            if (!getContext().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.3f));
            }
        }
    }
    //endregion

    //region UI Logic
    private void onRenameButtonClick(View v) {
        showRenameArea();
    }

    private void onMergeButtonClick(View v) {
        showMergeArea();
    }

    private void onDeleteButtonClick(View v) {
        showDeleteArea();
    }

    /**
     * Validates the new name and then writes it. A name under 3 characters, for example "ab", is
     * rejected. So is any name for which a private-list lookup in the current app language returns
     * a row.
     */
    private void onRenameConfirm(View v) {
        CharSequence text = renameEditText.getText();
        String name = (text == null) ? "" : text.toString();
        if (name.length() < 3) {
            Toast.makeText(getContext(), getString(R.string.name_too_short), Toast.LENGTH_LONG).show();return;
        }
        // Closes the cursor left by the previous query before replacing it.
        if (queryCursor != null) {queryCursor.close();}
        queryCursor= repository.getPrivateListByName(AppPreferences.getLanguage(requireActivity()),name, true);
        if (queryCursor != null && queryCursor.getCount() > 0) {
            Toast.makeText(getContext(), getString(R.string.this_name_is_already_used), Toast.LENGTH_LONG).show();
            return;
        }
        // The same name is passed for both name arguments of the record.
        currentList.updateRecord(name,name, repository);
        Toast.makeText(getContext(), R.string.list_renamed_successfully,Toast.LENGTH_LONG).show();
        titleView.setText(name);
        if (listener != null) {listener.onRenamed(name);}
        dismiss();
    }

    private void mergeList(View v) {
        // This also catches the -1 left by populateMergeTargets when there were no other private
        // lists.
        if (selectedMergeTargetId<1) {
            Toast.makeText(getContext(), "No target list selected",Toast.LENGTH_LONG).show();return;
        }
        if (queryCursor != null) {queryCursor.close();}
        queryCursor = repository.getListById(selectedMergeTargetId);
        if (queryCursor == null || queryCursor.getCount() != 1) {
            Toast.makeText(getContext(), "No target list selected",Toast.LENGTH_LONG).show();return;
        }
        queryCursor.moveToPosition(0);
        PhraseList targetList = new PhraseList(queryCursor);
        // Only a private target receives phrases. For any other category the dialog closes without
        // changes.
        if ("private".equals(targetList.getCategory())) {
            ArrayList<Integer> ids = new ArrayList<>();
            // The element ids are narrowed from Long to int because addElements takes integers.
            // Ids beyond the int range would wrap.
            for (Long id : currentList.getElementIds()) {ids.add(id.intValue());}
            targetList.addElements(ids, repository);
            // Once its phrases have been copied, the source list gets the same state 3 that
            // deleteList sets.
            repository.updateState(3,currentList.getId());
            Toast.makeText(getContext(), "Lists merged successfully",Toast.LENGTH_LONG).show();
            if (listener!=null) {listener.onMerged(currentList.getId(), targetList.getId());}
        }
        dismiss();
    }

    /**
     * Typing is disabled on the field, so a click is the only way to open the list of targets.
     */
    public final void openMergeDropdown(View v) {
        mergeSpinner.showDropDown();
    }

    public final void onMergeTargetSelected(AdapterView<?> parent, View view, int position, long id) {
        // The id comes from MergeTargetAdapter.getItemId, which is the target list's database id,
        // not the row position.
        selectedMergeTargetId = id;
    }

    private void deleteList(View v) {
        // Nothing is removed here; the list only gets state 3, and the listener is told its id.
        repository.updateState(3,currentList.getId());
        Toast.makeText(getContext(), "List deleted",Toast.LENGTH_LONG).show();
        if (listener != null) {listener.onDeleted(currentList.getId());}
        dismiss();
    }
    //endregion

    //region Area Handling
    private void showRenameArea() {
        // The chosen action's label is bolded. The other two areas are hidden first, so only one
        // action area is ever visible.
        renameLabel.setTypeface(null, Typeface.BOLD);
        hideMergeArea();
        hideDeleteArea();
        renameArea.setVisibility(View.VISIBLE);
        // The area fades in over 200 ms after being made visible.
        YoYo.with(Techniques.FadeIn).duration(200L).playOn(renameArea);
    }

    private void showMergeArea() {
        mergeLabel.setTypeface(null, Typeface.BOLD);
        hideRenameArea();
        hideDeleteArea();
        mergeArea.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(200L).playOn(mergeArea);
    }

    private void showDeleteArea() {
        deleteLabel.setTypeface(null, Typeface.BOLD);
        hideMergeArea();
        hideRenameArea();
        deleteArea.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(200L).playOn(deleteArea);
    }

    private void hideRenameArea() {
        renameLabel.setTypeface(null, Typeface.NORMAL);
        renameArea.setVisibility(View.GONE);
    }

    private void hideMergeArea() {
        mergeLabel.setTypeface(null, Typeface.NORMAL);
        mergeArea.setVisibility(View.GONE);
    }

    private void hideDeleteArea() {
        deleteLabel.setTypeface(null, Typeface.NORMAL);
        deleteArea.setVisibility(View.GONE);
    }
    //endregion

    //region Helpers
    public final void populateMergeTargets() {
        // Runs after currentList is built from queryCursor, so closing that cursor here is
        // harmless.
        if (queryCursor != null) {queryCursor.close();}
        queryCursor = repository.getPrivateListsSorted(AppPreferences.getLanguage(requireActivity()));
        List<MergeOption> items = new ArrayList<>();

        if (queryCursor!=null && queryCursor.getCount()>0) {
            // Moving to position -1 makes the first moveToNext land on row 0, even if the cursor
            // was already moved.
            queryCursor.moveToPosition(-1);
            while (queryCursor.moveToNext()) {
                PhraseList list = new PhraseList(queryCursor);
                // Skips the list being edited, since a list cannot be merged into itself.
                if (list.getId().intValue() != currentList.getId().intValue()) {
                    items.add(new MergeOption(list.getId().longValue(), list.getNameEn()));
                }
            }
        }
        // With no other private lists the merge button is disabled and the dropdown has no
        // adapter.
        if (items.isEmpty()) {
            mergeActionButton.setEnabled(false);
            selectedMergeTargetId = -1L;
            mergeSpinner.setAdapter(null);
            return;
        }
        MergeTargetAdapter adapter = new MergeTargetAdapter(requireActivity(), items);
        mergeSpinner.setAdapter(adapter);
        // A threshold of 0, no input type and no key listener make the field a pick-only dropdown.
        mergeSpinner.setThreshold(0);
        mergeSpinner.setInputType(InputType.TYPE_NULL);
        mergeSpinner.setKeyListener(null);
        // The first option is preselected, so merging works without opening the dropdown.
        selectedMergeTargetId = items.get(0).id;
        // Passing false sets the text without running the filter.
        mergeSpinner.setText(items.get(0).name, false);
        mergeSpinner.setOnClickListener(this::openMergeDropdown);
        mergeSpinner.setOnItemClickListener(this::onMergeTargetSelected);
    }
// endregion
}
