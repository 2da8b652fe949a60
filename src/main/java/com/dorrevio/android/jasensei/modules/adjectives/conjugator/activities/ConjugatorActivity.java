/*
 * Builds the adjectives conjugator screen. onCreate reads every adjective row in the order built
 * from the stored sort preferences, wraps each row in an AdjectiveItem, attaches section headers
 * by comparing consecutive bubble labels, and gives the items to the adapter. Tapping a row opens
 * ConjugatorDetailsDialogFragment with that adjective's row id, and the star handler toggles the
 * favorite flag both in the database and in the item. The DAO opened in onCreate stays open for
 * the star handler and is closed in onDestroy.
 */
package com.dorrevio.android.jasensei.modules.adjectives.conjugator.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.adjectives.conjugator.fragments.ConjugatorDetailsDialogFragment;

import java.util.ArrayList;

import app.adjectives.AdjectiveAdapter;
import app.adjectives.AdjectiveHeaderItem;
import app.adjectives.AdjectiveItem;
import app.adjectives2.AdjectiveSortPrefs;
import app.base.BaseActivity;
import app.database.AdjectiveDao;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import vocab.WordEntry;

/**
 * List of the adjectives in the stored sort order, under one header per section label. Tapping an
 * adjective opens its conjugation sheet.
 */
public class ConjugatorActivity extends BaseActivity implements FlexibleAdapter.OnItemClickListener {

    public AdjectiveDao adjectiveDao;
    public AdjectiveAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjectives_conjugator);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.adjectives_conjugator_button_2026);

        adjectiveDao = new AdjectiveDao(this);
        adjectiveDao.open();

        AdjectiveSortPrefs.loadSortPrefs(this);
        // Holds only adjective items; headers are attached to these items afterwards rather than
        // added as rows of their own.
        ArrayList items = new ArrayList();
        Cursor cursor = adjectiveDao.queryAll(AdjectiveSortPrefs.buildOrderClause(this));
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                items.add(new AdjectiveItem(new WordEntry(cursor), null, null));
            }
            cursor.close();
        }
        // The adapter is created before the header loop because that loop reads each item's label
        // through adapter.onCreateBubbleText(i).
        adapter = new AdjectiveAdapter(this, items);

        // a new header starts each time the section label of the sort column changes
        AdjectiveHeaderItem header = null;
        // Only a change from the previous label starts a new header. Example: labels A, A, B, A
        // give three headers, and the last A gets a new header object, so items must already be
        // sorted by label to get one header per label.
        for (int i = 0; i < items.size(); i++) {
            String label = adapter.onCreateBubbleText(i);
            if (header == null || !header.getLabel().equals(label)) {
                header = new AdjectiveHeaderItem(label, this);
                header.setTitle(label);
                header.setTranslation(label);
            }
            ((AdjectiveItem) items.get(i)).setHeader(header);
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Headers are shown from the first layout, since every item already carries its header.
        adapter.setDisplayHeadersAtStartUp(true);
        adapter.addListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // Taps on anything other than an adjective item are ignored, and false is returned for
        // every tap.
        if (adapter.getItem(position) instanceof AdjectiveItem) {
            WordEntry adjective = ((AdjectiveItem) adapter.getItem(position)).getAdjective();
            ConjugatorDetailsDialogFragment details = new ConjugatorDetailsDialogFragment();
            Bundle args = new Bundle();
            args.putLong("args_selected_adjective_id", adjective.getRowId());
            details.setArguments(args);
            JaSenseiApplication.showDialogFragment(this, details, false);
        }
        return false;
    }

    /**
     * Star of an adjective row (android:onClick of the row layout); its tag is the row id.
     */
    public void setFavoriteHandler(View view) {
        // Every item is scanned, and each one whose row id, as text, equals the tag is toggled.
        // The tag must therefore be the id as a String; a Long tag never equals a String.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof AdjectiveItem
                    && String.valueOf(((AdjectiveItem) adapter.getItem(i)).getAdjective().getRowId()).equals(view.getTag())) {
                WordEntry adjective = ((AdjectiveItem) adapter.getItem(i)).getAdjective();
                // A favorite becomes 0 and any other value becomes 1. The database is written
                // first, then the in-memory entry, so the redrawn row shows the new state.
                int favorite = adjective.isFavorite() ? 0 : 1;
                adjectiveDao.setFavorite(favorite, adjective.getRowId());
                adjective.favorite = favorite;
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adjectiveDao is still null if onCreate stopped before assigning it.
        if (adjectiveDao != null) {
            adjectiveDao.closeDatabase();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
