/*
 * Shows one module's lists on a single screen with two panes. listsView is a flat list in which
 * category titles alternate with their lists, and container holds a sheet or items fragment.
 * loadLists fills rows and decks side by side from a DatabaseBridge, and a tap maps its position
 * through decks to open the sheet. updatePanes picks the pane from the back stack depth on create
 * and on each back stack change, and reloads the lists whenever they show again. The sheet reports
 * copying, deletion and browsing through the Host callbacks.
 */
package com.dorrevio.android.jasensei.modules.common.listmanager2026.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import app.deck.Deck;
import app.deck.DeckFilter;
import app.deck.ListOption;
import db.bridge.DatabaseBridge;
import listmodules.ListManagerFactory;
import listmodules.ListType;

/**
 * List manager of one module: shows the module's lists by category; a tapped list opens its sheet
 * (ListSheetFragment), and the sheet's "view items" opens the items of the list.
 */
public class ListManager2026Activity extends BaseActivity implements ListSheetFragment.Host {

    /**
     * Carries the ListType's string value, which onCreate turns back into the type.
     */
    public static final String EXTRA_MODULE_ID = "listmanager2026_extra_module_id";

    public ListType listType;
    public Toolbar toolbar;
    public ListView listsView;
    public View container;

    // Rows shown in listsView; decks holds the Deck of each row, null for a category title
    public ArrayList<String> rows = new ArrayList<>();
    /**
     * Parallel to rows; a null entry marks a category title, so a tap on a title opens nothing.
     */
    public ArrayList<Deck> decks = new ArrayList<>();
    public ArrayAdapter<String> rowsAdapter;

    public static Intent createIntent(Context context, ListType listType) {
        Intent intent = new Intent(context, ListManager2026Activity.class);
        intent.putExtra(EXTRA_MODULE_ID, listType.getValue());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listmanager2026);

        listType = ListType.fromValue(getIntent().getStringExtra(EXTRA_MODULE_ID));

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is checked for null before the up arrow is enabled.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listsView = findViewById(R.id.listmanager2026_lists);
        container = findViewById(R.id.listmanager2026_container);

        // The adapter is bound to rows itself, so loadLists only refills rows and notifies.
        rowsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listsView.setAdapter(rowsAdapter);
        listsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Deck deck = decks.get(position);
                if (deck != null) {
                    showSheet(deck.getId());
                }
            }
        });

        // Back from a sheet or an items page shows the lists again, reloaded
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updatePanes();
            }
        });

        loadLists();
        // Sets the panes to match the back stack, which may already hold a sheet or items page
        // when the activity is recreated.
        updatePanes();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like back: it pops an open sheet or items page, or leaves the screen
        // when none is open.
        onBackPressed();
        return true;
    }

    /**
     * Reads the categories of the module and the lists of each category.
     */
    public final void loadLists() {
        rows.clear();
        decks.clear();
        DatabaseBridge bridge = ListManagerFactory.create(this, listType);
        try {
            for (Object category : bridge.listAll()) {
                // Only ListOption entries become category titles; anything else is skipped.
                if (!(category instanceof ListOption)) {
                    continue;
                }
                ListOption option = (ListOption) category;
                // Title rows hold the uppercased category name, with null in decks.
                rows.add(getString(option.getTitleRes()).toUpperCase());
                decks.add(null);
                // The lists of a category are found by its key; each entry is a Deck or a
                // DeckFilter wrapping one, and other entries are skipped.
                for (Object row : bridge.findIdsByText(option.getKey())) {
                    Deck deck = null;
                    if (row instanceof Deck) {
                        deck = (Deck) row;
                    } else if (row instanceof DeckFilter) {
                        deck = ((DeckFilter) row).getDeck();
                    }
                    if (deck != null) {
                        // The deck's level is shown as the item count; for example, subtitle
                        // "Basics" with level 12 gives "Basics (" + the count string filled with
                        // "12" + ")".
                        rows.add(deck.getSubtitle() + " (" + getString(R.string.listmanager2026_item_count, String.valueOf(deck.getLevel())) + ")");
                        decks.add(deck);
                    }
                }
            }
        } finally {
            bridge.close();
        }
        rowsAdapter.notifyDataSetChanged();
    }

    /**
     * The lists are shown when no sheet or items page is open.
     */
    public final void updatePanes() {
        // Any entry on the back stack means a sheet or items page is open.
        boolean detail = getSupportFragmentManager().getBackStackEntryCount() > 0;
        container.setVisibility(detail ? View.VISIBLE : View.GONE);
        listsView.setVisibility(detail ? View.GONE : View.VISIBLE);
        if (!detail) {
            loadLists();
        }
    }

    public final void showSheet(long listId) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.listmanager2026_container, ListSheetFragment.newInstance(listType, listId))
                .addToBackStack(null)
                .commit();
        // The panes are switched right away, since commit runs later and the back stack listener
        // only fires once it has run.
        container.setVisibility(View.VISIBLE);
        listsView.setVisibility(View.GONE);
    }

    @Override
    public void onPersonalCopyCreated(long quizListId) {
        // The sheet of the copy replaces the sheet of the original
        getSupportFragmentManager().popBackStack();
        showSheet(quizListId);
    }

    @Override
    public void onPersonalListDeleted() {
        // Returning to the lists pane triggers the back stack listener, which reloads the lists
        // without the deleted one.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBrowseItems(@NonNull DeckFilter list, boolean addItemsMode) {
        // The items page is pushed above the sheet, so back returns to the sheet; the container is
        // already visible.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.listmanager2026_container,
                        ListItems2026Fragment.newInstance(listType, list.getDeck().getId(), list.getDeck().getSubtitle(), addItemsMode))
                .addToBackStack(null)
                .commit();
    }
}
