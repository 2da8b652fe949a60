/*
 * Shows the items of one list of a module and lets the user change a personal list. newInstance
 * packs the module, list id, name and add mode into the arguments, and onViewCreated reads them
 * back and wires the views. loadItems fills rows and itemIds side by side from a fresh
 * DatabaseBridge, sets editable, and shows or hides the empty text and the add button. Adding
 * through onSelected and removing through confirmRemoval each open their own bridge, close it, and
 * call loadItems again, so rows, ids and buttons match the store.
 */
package com.dorrevio.android.jasensei.modules.common.listmanager2026.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dorrevio.android.jasensei.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.deck.CategoryInfo;
import app.deck.DeckFilter;
import app.listmanager.ui.AddItemsDialogFragment;
import db.bridge.DatabaseBridge;
import listmodules.ListManagerFactory;
import listmodules.ListType;

/**
 * Items of one list. When adding is allowed (add mode, or a personal list that can change), the add
 * button opens AddItemsDialogFragment, whose selection is added to the list, and a tapped item of
 * such a list is removed from it once confirmed.
 */
public class ListItems2026Fragment extends Fragment implements AddItemsDialogFragment.SelectionListener {

    /**
     * Argument keys read back in onViewCreated; newInstance is the only place they are written.
     */
    private static final String ARG_MODULE_ID = "listmanager2026_items_module_id";
    private static final String ARG_LIST_ID = "listmanager2026_items_list_id";
    private static final String ARG_LIST_NAME = "listmanager2026_items_list_name";
    private static final String ARG_ADD_ITEMS = "listmanager2026_items_add_mode";

    public ListType moduleId;
    public long listId;
    public boolean addItemsMode;
    public TextView titleView;
    public TextView emptyView;
    public MaterialButton addButton;
    public ListView itemsView;
    /**
     * rows and itemIds are parallel: index i of each describes the same item, which lets a tapped
     * position find its id.
     */
    public ArrayList<String> rows = new ArrayList<>();
    public ArrayList<Long> itemIds = new ArrayList<>();
    /**
     * Set by loadItems and read by the click listener at tap time, so it reflects the last load.
     */
    public boolean editable;
    public ArrayAdapter<String> rowsAdapter;

    /**
     * A Bundle cannot hold a ListType, so the module is stored as its string value and restored
     * with ListType.fromValue.
     */
    public static ListItems2026Fragment newInstance(ListType moduleId, long listId, String listName, boolean addItemsMode) {
        ListItems2026Fragment fragment = new ListItems2026Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_MODULE_ID, moduleId.getValue());
        args.putLong(ARG_LIST_ID, listId);
        args.putString(ARG_LIST_NAME, listName);
        args.putBoolean(ARG_ADD_ITEMS, addItemsMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_listmanager2026_items, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        moduleId = ListType.fromValue(args.getString(ARG_MODULE_ID));
        listId = args.getLong(ARG_LIST_ID);
        // Without the argument the fragment is not in add mode.
        addItemsMode = args.getBoolean(ARG_ADD_ITEMS, false);

        titleView = view.findViewById(R.id.listmanager2026_items_title);
        emptyView = view.findViewById(R.id.listmanager2026_items_empty);
        addButton = view.findViewById(R.id.listmanager2026_items_add);
        itemsView = view.findViewById(R.id.listmanager2026_items_list);

        titleView.setText(args.getString(ARG_LIST_NAME, ""));
        // The adapter is bound to the rows list itself, so refilling rows and calling
        // notifyDataSetChanged updates the view without a new adapter.
        rowsAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows);
        itemsView.setAdapter(rowsAdapter);

        itemsView.setOnItemClickListener((parent, row, position, id) -> {
            // Taps do nothing on a list that is not editable.
            if (editable) confirmRemoval(position);
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown on this fragment's child manager, under this fragment.
                AddItemsDialogFragment.newInstance(moduleId.getValue(), listId)
                        .show(getChildFragmentManager(), "listmanager2026_add_items");
            }
        });

        loadItems();
    }

    /**
     * Each item shows its name and, when there is one, its description.
     */
    public final void loadItems() {
        // Both lists are cleared together so they stay aligned.
        rows.clear();
        itemIds.clear();
        DatabaseBridge bridge = ListManagerFactory.create(requireContext(), moduleId);
        try {
            DeckFilter list = bridge.openCursor(listId);
            // A list the bridge cannot open counts as not editable.
            editable = list != null && list.isPersonalDeckUsable();
            for (Object item : bridge.listForParent(listId)) {
                // Entries that are not CategoryInfo add neither a row nor an id, which keeps the
                // two lists aligned.
                if (item instanceof CategoryInfo) {
                    CategoryInfo info = (CategoryInfo) item;
                    String description = info.getDescription();
                    // For example, name "red" with description "color" gives "red - color"; a null
                    // or empty description gives just "red".
                    rows.add(description == null || description.isEmpty()
                            ? info.getName() : info.getName() + " - " + description);
                    itemIds.add(info.getId());
                }
            }
        } finally {
            // The bridge is closed even if reading throws.
            bridge.close();
        }
        rowsAdapter.notifyDataSetChanged();
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        // In add mode the button shows even for a list that is not editable.
        addButton.setVisibility(addItemsMode || editable ? View.VISIBLE : View.GONE);
    }

    /**
     * The store's updateItems removes the given items from an active personal list (its
     * deleteItems, despite the name, appends them like updateNames).
     */
    public final void confirmRemoval(int position) {
        // The id is read from the current itemIds before the dialog opens.
        long itemId = itemIds.get(position);
        new MaterialAlertDialogBuilder(requireContext())
                .setMessage(getString(R.string.listmanager2026_remove_item_message, rows.get(position)))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.listmanager2026_action_remove_item, (dialog, which) -> {
                    DatabaseBridge bridge = ListManagerFactory.create(requireContext(), moduleId);
                    try {
                        bridge.updateItems(listId, Collections.singletonList(itemId));
                    } finally {
                        bridge.close();
                    }
                    // Reloads only after the bridge is closed, with a new bridge, so the removal
                    // shows.
                    loadItems();
                })
                .show();
    }

    @Override
    public void onSelected(ArrayList selectedCategoryIds) {
        DatabaseBridge bridge = ListManagerFactory.create(requireContext(), moduleId);
        try {
            // The selected ids go to the store as given; loadItems then reloads the list and
            // refreshes the buttons.
            bridge.updateNames(listId, selectedCategoryIds);
        } finally {
            bridge.close();
        }
        loadItems();
    }
}
