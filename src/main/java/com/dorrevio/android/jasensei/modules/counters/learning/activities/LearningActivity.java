/*
 * Shows every counter in a scrolling list grouped under category headers. onCreate opens a
 * CountersDao, and loadItems turns its cursor into header-tagged rows for a FlexibleAdapter.
 * onItemClick turns a counter row into a DetailedCountersFragment dialog, passing the counter id
 * as an argument. The start and stop callbacks set and release the background image.
 */
package com.dorrevio.android.jasensei.modules.counters.learning.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.counters.learning.dialogs.DetailedCountersFragment;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.database.CountersDao;
import app.prefs.AppPreferences;
import app.ui.counters.CounterHeaderItem;
import app.ui.counters.CounterItem;
import app.vocabulary.Word;
import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * List of all counters, one section per category. A row opens the counter's details.
 */
public class LearningActivity extends BaseActivity implements FlexibleAdapter.OnItemClickListener {

    /**
     * Opened in onCreate before loadItems reads from it; onDestroy only calls notifyChanged on it.
     */
    public CountersDao countersDao;
    public FlexibleAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counters_learning);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.module_name_counters);

        countersDao = new CountersDao(this);
        // Must be open before loadItems runs.
        countersDao.open();

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FlexibleAdapter(loadItems(), this);
        // Headers are shown from the start, so each category title appears above its rows.
        adapter.setDisplayHeadersAtStartUp(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Counters come sorted by category, so a new header starts whenever the category changes.
     */
    public final ArrayList loadItems() {
        ArrayList items = new ArrayList();
        String language = AppPreferences.getLanguage(this);
        CounterHeaderItem header = null;
        Cursor cursor = countersDao.getAllCounters();
        if (cursor != null) {
            // Resets to before the first row so the loop reads every row, wherever the cursor was
            // left.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                Word counter = new Word(cursor);
                String category = counter.getCategorie(language);
                // Rows with the same category one after another share one header object.
                // Categories A, A, B give two headers. A, B, A gives three, because only the
                // previous row's category is compared.
                if (header == null || !header.getTitle().equals(category)) {
                    header = new CounterHeaderItem(category);
                }
                // The id "counter_" plus the word id keeps row identifiers unique per counter.
                items.add(new CounterItem("counter_" + counter.getWordId(), counter, header, ""));
            }
            cursor.close();
        }
        return items;
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // Header rows are items too; only counter rows open the details dialog.
        if (adapter.getItem(position) instanceof CounterItem) {
            DetailedCountersFragment fragment = new DetailedCountersFragment();
            Bundle extras = new Bundle();
            // The key must match the one DetailedCountersFragment reads in onCreate, or the
            // fragment falls back to id 0.
            extras.putLong("args_selected_counter_id_long", ((CounterItem) adapter.getItem(position)).getCounter().getWordId());
            fragment.setArguments(extras);
            JaSenseiApplication.showDialogFragment(this, fragment, false);
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so the background image is held only while the activity is visible.
        JaSenseiApplication.setBackgroundImage(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        JaSenseiApplication.releaseBackgroundImage(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countersDao != null) {
            countersDao.notifyChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen the same way Back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
