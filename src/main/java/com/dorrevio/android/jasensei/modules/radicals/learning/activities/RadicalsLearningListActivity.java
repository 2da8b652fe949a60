/*
 * Builds a flat list of all radicals, grouped under stroke-count headers, from one cursor ordered
 * by strokes. It then fills the shared display caches with each radical's days until due and hands
 * the list to a FlexibleAdapter. The radicals adapter opened in onCreate stays open for the
 * activity's life and is closed in onDestroy. The SRS DAO is opened and closed within onCreate. A
 * tap arrives in onItemClick, which opens the detail sheet for that radical unless one is already
 * showing.
 */
package com.dorrevio.android.jasensei.modules.radicals.learning.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.database.RadicalDao;
import app.database.RadicalsDbAdapter;
import app.kanji.Radical;
import app.kanji.skills.RadicalLearningFragment;
import app.radicals.RadicalHeaderItem;
import app.radicals.RadicalItem;
import app.radicals.settings.RadicalsDisplaySettings;
import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Radicals learning list: every radical, a header for each stroke count. A tap opens the radical
 * sheet.
 */
public class RadicalsLearningListActivity extends BaseActivity implements FlexibleAdapter.OnItemClickListener {

    public Toolbar toolbar;
    public RecyclerView listRecyclerView;
    public FlexibleAdapter listAdapter;
    /**
     * Opened in onCreate and released only in onDestroy, so it must not be closed earlier.
     */
    public RadicalsDbAdapter radicalsDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radicals_learning_list);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RadicalsDisplaySettings.loadPreferences(this);
        radicalsDao = new RadicalsDbAdapter(this);
        radicalsDao.open();

        ArrayList items = new ArrayList();
        // Ordering by strokes first is what lets the loop below open a new header only when the
        // stroke count changes. With any other order, one stroke count could get several headers.
        Cursor cursor = radicalsDao.queryWithOrder(null, "strokes, num", null, null);
        ArrayList radicalIds = new ArrayList();
        RadicalHeaderItem header = null;
        // -1 is never a real stroke count, and the null check on header makes the first row open a
        // header regardless.
        int headerStrokes = -1;
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                Radical radical = new Radical(cursor);
                // With stroke counts 1, 1, 2, the first two radicals share the header for 1 stroke
                // and the third starts a new header for 2 strokes.
                if (header == null || radical.getStrokeCount() != headerStrokes) {
                    headerStrokes = radical.getStrokeCount();
                    // The count is passed twice: once to choose the plural form and once as the
                    // format argument shown in the text.
                    String title = getResources().getQuantityString(R.plurals.kanji_learning_strokes_count, headerStrokes, headerStrokes);
                    header = new RadicalHeaderItem(title, this);
                    header.setSubtitle(title);
                }
                // The "radical_" prefix plus the row id gives each item an id that is unique in
                // the adapter.
                items.add(new RadicalItem("radical_" + radical.getRowId(), radical, header));
                // The ids are kept as strings, in list order, for the two due-date lookups below.
                radicalIds.add(String.valueOf(radical.getRowId()));
            }
            cursor.close();
        }

        // Days until due of each radical, by row id: recognition (0), then writing (1)
        RadicalsDisplaySettings.cacheByKanji.clear();
        // The caches are static and shared, so both are emptied before the lookups refill them for
        // exactly these radicals.
        RadicalsDisplaySettings.cacheByRadical.clear();
        // This DAO is opened with open6, unlike the radicals adapter, and is closed as soon as
        // both caches are filled.
        RadicalDao srsDao = new RadicalDao(this);
        srsDao.open6();
        srsDao.putDaysUntilDue(0, radicalIds, RadicalsDisplaySettings.cacheByKanji);
        srsDao.putDaysUntilDue(1, radicalIds, RadicalsDisplaySettings.cacheByRadical);
        srsDao.close();

        listRecyclerView = findViewById(R.id.recycler_view);
        listRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Passing this as the listeners object is how the adapter finds onItemClick. True asks for
        // stable ids, which rely on the unique item ids built above.
        listAdapter = new FlexibleAdapter(items, this, true);
        // Makes the stroke-count headers visible as soon as the list first appears.
        listAdapter.setDisplayHeadersAtStartUp(true);
        listRecyclerView.setAdapter(listAdapter);
    }

    @Override
    public boolean onItemClick(View view, int position) {
        Object item = listAdapter.getItem(position);
        if (item instanceof RadicalItem) {
            Bundle args = new Bundle();
            args.putLong("args_selected_radical_id_long", ((RadicalItem) item).getRadical().getRowId());
            RadicalLearningFragment fragment = new RadicalLearningFragment();
            fragment.setArguments(args);
            // The tag check stops a quick second tap from stacking another sheet over one already
            // showing.
            if (getSupportFragmentManager().findFragmentByTag("RADICALS_DIALOG_DETAILED_RADICAL") == null) {
                fragment.show(getSupportFragmentManager(), "RADICALS_DIALOG_DETAILED_RADICAL");
            }
        }
        // Returning false tells the adapter not to activate the tapped item, so the list keeps no
        // selection.
        return false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper opened in onCreate; the cursor was already closed there.
        radicalsDao.closeHelper();
    }
}
