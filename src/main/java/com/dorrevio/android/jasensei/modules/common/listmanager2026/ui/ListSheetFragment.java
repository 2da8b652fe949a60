/*
 * Shows the details and actions for one list in a module. The module id and list id arrive as
 * fragment arguments, a DatabaseBridge is opened for that module, and the list is read as a
 * DeckFilter whose Deck supplies the name, item count, type and state. refreshUi renders that
 * snapshot, decides which action cards appear, and binds their click listeners to the Deck it just
 * read. Each action opens a dialog and calls the bridge, then either reloads the list and
 * re-renders or reports the outcome to the activity through Host. The bridge lives from
 * onViewCreated to onDestroyView, and every action handler returns early when the bridge or the
 * list is null.
 */
package com.dorrevio.android.jasensei.modules.common.listmanager2026.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.List;

import adapters.DropdownAdapter;
import androidx.core.content.ContextCompat;
import db.bridge.DatabaseBridge;
import app.deck.Deck;
import app.deck.DeckFilter;
import app.deck.DeckState;
import app.deck.DeckType;
import app.deck.SessionStats;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import listmodules.ListManagerFactory;
import listmodules.ListType;

public class ListSheetFragment extends Fragment {

    /**
     * Keys for the fragment arguments, read back in loadArguments. The module is stored as its
     * string value and turned back into a ListType there.
     */
    private static final String ARG_LIST_ID = "listmanager2026_list_id";
    private static final String ARG_MODULE_ID = "listmanager2026_module_id";

    private LinearLayout badgesLayout;
    private TextView contextMessage;
    private TextView deleteNote;
    private ImageView visibilityIcon;
    private MaterialCardView createPersonalCopyCard;
    private MaterialCardView deleteListCard;
    private MaterialCardView mergeListCard;
    private MaterialCardView renameListCard;
    private MaterialCardView toggleVisibilityCard;
    /**
     * Opened in loadArguments and closed and cleared in onDestroyView. It is null outside that
     * window, which is why the action handlers check it before touching the database.
     */
    private DatabaseBridge listManager;
    /**
     * Set in onAttach, which throws when the context is not a Host, so it is non-null for the
     * whole time the fragment is attached.
     */
    private Host host;
    private MaterialButton viewItemsButton;
    /**
     * Current snapshot of the list, replaced after a rename or a visibility change. It stays null
     * when no arguments were given or openCursor returned null, and refreshUi then shows the empty
     * view.
     */
    private DeckFilter list;
    private ListType moduleId;
    private ScrollView contentScroll;
    private TextView advancedSection;
    private TextView visibilitySubtitle;
    private TextView visibilityTitle;
    private TextView emptyView;
    private TextView itemCountView;
    private TextView nameView;
    private ConstraintLayout rootLayout;
    private TextView stateView;
    private TextView typeView;

    /**
     * Puts the module's string value and the list id into the arguments bundle rather than into
     * fields, because the system restores arguments when it recreates a fragment but does not
     * re-run a factory call.
     */
    public static ListSheetFragment newInstance(@NonNull ListType moduleId,
                                                long listId) {
        ListSheetFragment fragment = new ListSheetFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MODULE_ID, moduleId.getValue());
        args.putLong(ARG_LIST_ID, listId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!(context instanceof Host)) {
            throw new IllegalStateException("ListSheetFragment host must implement Host");
        }
        host = (Host) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_listmanager2026_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              Bundle savedInstanceState) {
        // Order matters here: refreshUi writes to the bound views and reads list and listManager,
        // so binding and argument loading must both come first.
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        loadArguments();
        refreshUi();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listManager != null) {
            listManager.close();
            listManager = null;
        }
    }

    /**
     * Binds the sheet views after inflating the fragment layout.
     */
    private void bindViews(@NonNull View view) {
        rootLayout = view.findViewById(R.id.listmanager2026_sheet_root);
        contentScroll = view.findViewById(R.id.listmanager2026_sheet_content);
        emptyView = view.findViewById(R.id.listmanager2026_sheet_empty);
        viewItemsButton = view.findViewById(R.id.listmanager2026_button_view_items);
        nameView = view.findViewById(R.id.listmanager2026_sheet_name);
        typeView = view.findViewById(R.id.listmanager2026_sheet_type);
        stateView = view.findViewById(R.id.listmanager2026_sheet_state);
        itemCountView = view.findViewById(R.id.listmanager2026_sheet_item_count);
        contextMessage = view.findViewById(R.id.listmanager2026_context_message);
        deleteNote = view.findViewById(R.id.listmanager2026_delete_note);
        advancedSection = view.findViewById(R.id.listmanager2026_section_advanced);
        badgesLayout = view.findViewById(R.id.listmanager2026_sheet_badges);
        createPersonalCopyCard = view.findViewById(R.id.listmanager2026_button_create_personal_copy);
        mergeListCard = view.findViewById(R.id.listmanager2026_button_merge_list);
        deleteListCard = view.findViewById(R.id.listmanager2026_button_delete_list);
        renameListCard = view.findViewById(R.id.listmanager2026_button_rename_list);
        visibilityIcon = view.findViewById(R.id.listmanager2026_toggle_visibility_icon);
        visibilityTitle = view.findViewById(R.id.listmanager2026_toggle_visibility_title);
        visibilitySubtitle = view.findViewById(R.id.listmanager2026_toggle_visibility_subtitle);
        toggleVisibilityCard = view.findViewById(R.id.listmanager2026_button_toggle_list_visibility);
    }

    /**
     * Updates the visibility row using the current visibility state.
     */
    private void updateVisibilityRow(@NonNull Deck list, boolean active) {
        toggleVisibilityCard.setVisibility(active ? View.VISIBLE : View.GONE);
        if (list.isLocked()) {
            visibilityIcon.setImageResource(R.drawable.ic_visibility_off_black_24dp);
            visibilityIcon.setContentDescription(getString(R.string.listmanager2026_action_hide_list));
            visibilityTitle.setText(R.string.listmanager2026_action_hide_list);
            visibilitySubtitle.setText(R.string.listmanager2026_action_hide_list_description);
        } else {
            visibilityIcon.setImageResource(R.drawable.ic_visibility_black_24dp);
            visibilityIcon.setContentDescription(getString(R.string.listmanager2026_action_show_list));
            visibilityTitle.setText(R.string.listmanager2026_action_show_list);
            visibilitySubtitle.setText(R.string.listmanager2026_action_show_list_description);
        }

        toggleVisibilityCard.setOnClickListener(v -> toggleListVisibility(list));
    }

    /**
     * Toggles the visibility of the given list.
     */
    private void toggleListVisibility(@NonNull Deck list) {
        if (listManager == null || this.list == null) {
            return;
        }

        boolean wasVisible = list.isLocked();
        boolean updated = listManager.setFlag(list.getId(), !wasVisible);
        if (!updated) {
            Toast.makeText(
                    requireContext(),
                    R.string.listmanager2026_visibility_not_allowed,
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        // The Deck passed in is the snapshot from before the change. Without reloading, the row
        // and the badges would keep offering and showing the old state.
        this.list = listManager.openCursor(list.getId());
        refreshUi();
        Toast.makeText(
                requireContext(),
                !wasVisible
                        ? R.string.listmanager2026_list_shown
                        : R.string.listmanager2026_list_hidden,
                Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * Shows the personal copy creation dialog.
     */
    private void showCreatePersonalCopyDialog(@NonNull Deck generalList) {
        LinearLayout inputContainer = new TextInputLayout(requireContext());
        // The padding is a dimension resource converted to pixels, so the field keeps the same
        // inset on every screen density.
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.ja_space_16);
        inputContainer.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        TextInputLayout inputLayout = (TextInputLayout) inputContainer;
        inputLayout.setHint(getString(R.string.listmanager2026_create_list_hint));

        TextInputEditText inputView = new TextInputEditText(requireContext());
        inputView.setSingleLine(true);
        inputView.setSelectAllOnFocus(true);
        inputView.setText(getString(
                R.string.listmanager2026_personal_copy_name,
                generalList.getSubtitle()
        ));
        inputLayout.addView(
                inputView,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );

        AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.listmanager2026_action_create_personal_copy)
                .setView(inputLayout)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.listmanager2026_action_create_personal_copy_confirm, null)
                .create();

        // The positive button is wired after showing so validation errors keep the dialog open.
        dialog.setOnShowListener(unused -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                v -> createPersonalCopy(generalList, inputLayout, inputView, dialog)));
        dialog.show();
        // Focus is requested after show so that select-all-on-focus highlights the prefilled name
        // as soon as the dialog appears.
        inputView.requestFocus();
    }

    /**
     * Shows the delete confirmation dialog for personal lists.
     */
    private void showDeleteDialog(@NonNull Deck personalList) {
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.listmanager2026_delete_list_title)
                .setMessage(getString(R.string.listmanager2026_delete_list_message, personalList.getSubtitle()))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.listmanager2026_action_delete_list_confirm, (dialog, which) -> deleteList(personalList))
                .show();
    }

    /**
     * Shows the merge dialog for the given list.
     */
    private void showMergeDialog(@NonNull Deck sourceList) {
        List<Deck> destinations = listManager.listByParent(sourceList.getId());
        if (destinations.isEmpty()) {
            Toast.makeText(
                    requireContext(),
                    R.string.listmanager2026_no_merge_destination,
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        // labels is filled in the same order as destinations, so a dropdown position can be mapped
        // straight back to its Deck by index.
        List<String> labels = new ArrayList<>();
        for (Deck destination : destinations) {
            labels.add(destination.getSubtitle());
        }

        // A one-element array lets the item-click lambda change the selection, because Java
        // lambdas can only capture effectively final locals. It starts at the first destination to
        // match the label preset below, so confirming without opening the dropdown merges into the
        // first candidate.
        long[] selectedDestinationId = new long[]{destinations.get(0).getId()};
        LinearLayout container = new LinearLayout(requireContext());
        container.setOrientation(LinearLayout.VERTICAL);
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.ja_space_16);
        container.setPadding(horizontalPadding, 0, horizontalPadding, 0);

        TextView messageView = new TextView(requireContext());
        messageView.setText(R.string.listmanager2026_merge_list_message);
        messageView.setTextAppearance(R.style.JaWidget_Dialogs_Body);
        messageView.setTextColor(ContextCompat.getColor(requireContext(), R.color.ja_black));
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        messageParams.topMargin = getResources().getDimensionPixelSize(R.dimen.ja_space_8);
        container.addView(messageView, messageParams);

        TextInputLayout inputLayout = new TextInputLayout(requireContext());
        inputLayout.setHint(getString(R.string.listmanager2026_merge_list_target_hint));
        inputLayout.setEndIconMode(TextInputLayout.END_ICON_DROPDOWN_MENU);
        inputLayout.setBoxBackgroundColor(ContextCompat.getColor(requireContext(), R.color.md_theme_surfaceContainerLowest));
        inputLayout.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.ja_dark_blue)));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.ja_space_16);

        MaterialAutoCompleteTextView inputView = new MaterialAutoCompleteTextView(requireContext());
        inputView.setDropDownBackgroundDrawable(new ColorDrawable(
                ContextCompat.getColor(requireContext(), R.color.md_theme_surfaceContainerLowest)));
        // TYPE_NULL keeps the soft keyboard closed, so the field can only be changed by picking
        // from the dropdown.
        inputView.setInputType(InputType.TYPE_NULL);
        inputView.setSingleLine(true);
        inputView.setTextColor(ContextCompat.getColor(requireContext(), R.color.ja_black));
        ArrayAdapter<String> adapter = new DropdownAdapter(
                requireContext(),
                R.layout.ja_dropdown_item_light,
                labels
        );
        adapter.setDropDownViewResource(R.layout.ja_dropdown_item_light);
        inputView.setAdapter(adapter);
        // Passing false as the filter flag sets the label without filtering the adapter, so the
        // dropdown still lists every destination.
        inputView.setText(labels.get(0), false);
        inputView.setOnItemClickListener((parent, view, position, id) ->
                selectedDestinationId[0] = destinations.get(position).getId());
        inputLayout.addView(
                inputView,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );
        container.addView(inputLayout, layoutParams);

        // The positive button uses the builder's listener, so the dialog closes on tap whatever
        // the merge returns. mergeLists reports the outcome through a toast.
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.listmanager2026_merge_list_title)
                .setView(container)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.listmanager2026_action_merge_lists_confirm, (dialog, which) ->
                        mergeLists(sourceList, selectedDestinationId[0]))
                .show();
    }

    /**
     * Follows the same layout as the personal-copy dialog but is prefilled with the list's current
     * subtitle. The positive button is wired after show, so confirmRename decides whether the
     * dialog closes.
     */
    private void showRenameDialog(@NonNull Deck personalList) {
        LinearLayout inputContainer = new TextInputLayout(requireContext());
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.ja_space_16);
        inputContainer.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        TextInputLayout inputLayout = (TextInputLayout) inputContainer;
        inputLayout.setHint(getString(R.string.listmanager2026_rename_list_hint));

        TextInputEditText inputView = new TextInputEditText(requireContext());
        inputView.setSingleLine(true);
        inputView.setSelectAllOnFocus(true);
        inputView.setText(personalList.getSubtitle());
        inputLayout.addView(
                inputView,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );

        AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.listmanager2026_rename_list_title)
                .setView(inputLayout)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.listmanager2026_action_rename_confirm, null)
                .create();

        dialog.setOnShowListener(unused -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                v -> confirmRename(inputLayout, inputView, dialog)));
        dialog.show();
        inputView.requestFocus();
    }

    /**
     * Creates a personal copy from the current general list.
     */
    private void createPersonalCopy(@NonNull Deck generalList,
                                    @NonNull TextInputLayout inputLayout,
                                    @NonNull TextInputEditText inputView,
                                    @NonNull AlertDialog dialog) {
        if (listManager == null || list == null) {
            return;
        }

        // Null text is treated as empty, so it ends in the empty-name error rather than a
        // NullPointerException.
        String name = inputView.getText() == null ? "" : inputView.getText().toString().trim();
        if (name.length() == 0) {
            inputLayout.setError(getString(R.string.listmanager2026_create_list_empty_name));
            return;
        }

        if (!listManager.matchesName(name, 0)) {
            inputLayout.setError(getString(R.string.listmanager2026_list_duplicate_name));
            return;
        }

        // Any earlier error is cleared once validation passes, so a stale message does not stay
        // under the field while the copy is created.
        inputLayout.setError(null);
        long createdListId = listManager.insertRecord(generalList.getId(), name);
        // An id of zero or less from insertRecord is treated as a refusal. The dialog stays open
        // so the name can be changed.
        if (createdListId <= 0) {
            Toast.makeText(
                    requireContext(),
                    R.string.listmanager2026_personal_copy_not_allowed,
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        Toast.makeText(
                requireContext(),
                R.string.listmanager2026_personal_copy_created,
                Toast.LENGTH_SHORT
        ).show();
        dialog.dismiss();
        // The dialog is dismissed before the host is told, and the host receives the new list's
        // id, which is always positive at this point.
        host.onPersonalCopyCreated(createdListId);
    }

    /**
     * Deletes the current personal list.
     */
    private void deleteList(@NonNull Deck personalList) {
        if (listManager == null || list == null) {
            return;
        }

        if (!listManager.exists(personalList.getId())) {
            Toast.makeText(
                    requireContext(),
                    R.string.listmanager2026_delete_list_not_allowed,
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        Toast.makeText(
                requireContext(),
                R.string.listmanager2026_personal_list_deleted,
                Toast.LENGTH_SHORT
        ).show();
        host.onPersonalListDeleted();
    }

    /**
     * Validates the same way as createPersonalCopy, but checks for duplicate names against the
     * current list's own deck id. A false result from hasName keeps the dialog open with a toast.
     * On success the list is reloaded and re-rendered before the dialog is dismissed, so the sheet
     * shows the new name.
     */
    private void confirmRename(@NonNull TextInputLayout inputLayout,
                               @NonNull TextInputEditText inputView,
                               @NonNull AlertDialog dialog) {
        if (listManager == null || list == null) {
            return;
        }

        String name = inputView.getText() == null ? "" : inputView.getText().toString().trim();
        if (name.length() == 0) {
            inputLayout.setError(getString(R.string.listmanager2026_rename_empty_name));
            return;
        }

        // The id comes from this.list rather than from the Deck captured when the dialog was
        // built, so the check and the update target the snapshot held now.
        if (!listManager.matchesName(name, list.getDeck().getId())) {
            inputLayout.setError(getString(R.string.listmanager2026_list_duplicate_name));
            return;
        }

        inputLayout.setError(null);
        boolean renamed = listManager.hasName(list.getDeck().getId(), name);
        if (!renamed) {
            Toast.makeText(
                    requireContext(),
                    R.string.listmanager2026_rename_not_allowed,
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        list = listManager.openCursor(list.getDeck().getId());
        refreshUi();
        Toast.makeText(
                requireContext(),
                R.string.listmanager2026_renamed_list,
                Toast.LENGTH_SHORT
        ).show();
        dialog.dismiss();
    }

    /**
     * Merges the current personal list into the selected destination.
     */
    private void mergeLists(@NonNull Deck sourceList, long destinationListId) {
        if (listManager == null || list == null) {
            return;
        }

        SessionStats mergeResult = listManager.fetchRow(sourceList.getId(), destinationListId);
        boolean merged = mergeResult.isEnabled();
        if (!merged) {
            Toast.makeText(
                    requireContext(),
                    R.string.listmanager2026_merge_not_allowed,
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        Toast.makeText(
                requireContext(),
                getString(
                        R.string.listmanager2026_merge_list_success,
                        mergeResult.isEnabled(),
                        mergeResult.getWrongCount()
                ),
                Toast.LENGTH_LONG
        ).show();
        host.onPersonalListDeleted();
    }

    /**
     * Loads the module and the current list from the fragment arguments.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        moduleId = ListType.fromValue(args.getString(ARG_MODULE_ID));
        listManager = ListManagerFactory.create(requireContext(), moduleId);
        long listId = args.getLong(ARG_LIST_ID);
        list = listManager.openCursor(listId);
    }

    /**
     * Renders the current list state into the bottom sheet.
     */
    private void refreshUi() {
        if (list == null) {
            contentScroll.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        Deck listDetails = list.getDeck();
        boolean personalType = list.isPersonal();
        boolean activeState = list.isActive();
        boolean personalDeckActive = list.isPersonalDeckActive();
        // Linked lists are queried only for an active personal deck, so the merge card can appear
        // only in that case and only when at least one candidate exists.
        List<Deck> linkedLists = personalDeckActive
                ? listManager.listByParent(listDetails.getId())
                : new ArrayList<>();
        boolean hasLinkedLists = !linkedLists.isEmpty();
        // The advanced heading stays visible when delete and rename apply, even if there is
        // nothing to merge.
        boolean hasAdvancedSection = hasLinkedLists || personalDeckActive;

        contentScroll.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        nameView.setText(listDetails.getSubtitle());
        itemCountView.setText(getString(R.string.listmanager2026_item_count, listDetails.getLevel()));
        typeView.setText(personalType ? R.string.listmanager2026_type_personal : R.string.listmanager2026_type_general);
        stateView.setText(getStateResId(listDetails));
        contextMessage.setText(getContextMessageResId(listDetails));
        // getLevel is the value shown as the item count. A usable personal deck with level 0 gets
        // the add-items label, and the browse callback below checks the same condition, so the
        // label and the mode passed to the host agree.
        viewItemsButton.setText(list.isPersonalDeckUsable() && listDetails.getLevel() == 0
                ? R.string.listmanager2026_action_add_items
                : R.string.listmanager2026_action_view_items);
        applyStateStyle(listDetails);
        updateVisibilityRow(listDetails, activeState);

        // The personal-copy card appears only when isGeneralActive is true. Its listener is set
        // anyway, but a GONE card cannot be tapped.
        createPersonalCopyCard.setVisibility(list.isGeneralActive() ? View.VISIBLE : View.GONE);
        createPersonalCopyCard.setOnClickListener(v -> showCreatePersonalCopyDialog(listDetails));

        mergeListCard.setVisibility(hasLinkedLists ? View.VISIBLE : View.GONE);
        mergeListCard.setOnClickListener(v -> showMergeDialog(listDetails));

        deleteListCard.setVisibility(personalDeckActive ? View.VISIBLE : View.GONE);
        deleteNote.setVisibility(personalDeckActive ? View.VISIBLE : View.GONE);
        advancedSection.setVisibility(hasAdvancedSection ? View.VISIBLE : View.GONE);
        deleteListCard.setOnClickListener(v -> showDeleteDialog(listDetails));
        renameListCard.setVisibility(personalDeckActive ? View.VISIBLE : View.GONE);
        renameListCard.setOnClickListener(v -> showRenameDialog(listDetails));

        // The lambda reads the list field when it is clicked rather than when it is bound, so it
        // passes the current snapshot. listDetails, by contrast, comes from this render.
        viewItemsButton.setVisibility(activeState ? View.VISIBLE : View.GONE);
        viewItemsButton.setOnClickListener(v -> host.onBrowseItems(
                list,
                list.isPersonalDeckUsable() && listDetails.getLevel() == 0
        ));
    }

    /**
     * Applies the type and state badge colors.
     */
    private void applyStateStyle(@NonNull Deck list) {
        applyBadgeStyle(typeView, R.color.ja_light_blue, R.color.ja_dark_blue);

        if (!list.isLocked()) {
            applyBadgeStyle(stateView, R.color.ja_light_medium_grey, R.color.ja_dark_grey);
            return;
        }

        if (list.getState() == DeckState.ACTIVE) {
            applyBadgeStyle(stateView, R.color.ja_light_green, R.color.ja_dark_grey);
            return;
        }

        applyBadgeStyle(stateView, R.color.ja_light_medium_grey, R.color.ja_dark_grey);
    }

    /**
     * Applies a rounded background color and a text color onto a badge view.
     */
    private void applyBadgeStyle(@NonNull TextView badgeView, int backgroundColorId, int textColorId) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(requireContext(), backgroundColorId));
        background.setCornerRadius(dpToPx(14));
        badgeView.setBackground(background);
        badgeView.setTextColor(ContextCompat.getColor(requireContext(), textColorId));
    }

    /**
     * Converts density-independent pixels to screen pixels.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * A GENERAL deck gets the general message whatever its level. Other types depend on the item
     * count: level 0 selects the empty-list message.
     */
    private int getContextMessageResId(@NonNull Deck list) {
        if (list.getType() == DeckType.GENERAL) {
            return R.string.listmanager2026_general_list_message;
        }

        return list.getLevel() == 0
                ? R.string.listmanager2026_personal_list_empty_message
                : R.string.listmanager2026_personal_list_message;
    }

    /**
     * isLocked false gives the hidden label. isLocked true gives active for DeckState.ACTIVE and
     * unavailable for any other state.
     */
    private int getStateResId(@NonNull Deck list) {
        if (!list.isLocked()) {
            return R.string.listmanager2026_state_hidden;
        }

        return list.getState() == DeckState.ACTIVE
                ? R.string.listmanager2026_state_active
                : R.string.listmanager2026_state_unavailable;
    }

    /**
     * Callbacks the activity provides. onPersonalCopyCreated receives the id returned by
     * insertRecord. onPersonalListDeleted follows both the delete path and a successful merge.
     * onBrowseItems receives the current snapshot and whether to open in add-items mode.
     */
    public interface Host {
        void onPersonalCopyCreated(long quizListId);

        void onPersonalListDeleted();

        void onBrowseItems(@NonNull DeckFilter list,
                           boolean addItemsMode);
    }
}
