/*
 * Activity that loads every number from NumberDao into a FlexibleAdapter list once, at creation,
 * and flips a number's favorite flag when its row is tapped. The DAO opened in onCreate stays open
 * for those taps and is reset in onDestroy. The background image is set in onStart and released in
 * onStop.
 */
package com.dorrevio.android.jasensei.modules.numbers.learning.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.database.NumberDao;
import app.numbers.NumbersLearningItem;
import app.numbers2.NumbersListAdapter;
import app.vocabulary2.Vocabulary;
import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * List of the numbers, in value order. Tapping a row marks it as a favorite or removes the mark.
 */
public class LearningActivity extends BaseActivity implements FlexibleAdapter.OnItemClickListener {

    /**
     * Opened in onCreate and used by onItemClick, so it has to stay open until onDestroy.
     */
    public NumberDao numberDao;
    public NumbersListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_numbers_learning);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.module_name_numbers);

        numberDao = new NumberDao(this);
        numberDao.open();

        ArrayList items = new ArrayList();
        Cursor cursor = numberDao.getAllNumbers();
        if (cursor != null) {
            // Starting before the first row lets the while loop visit every row, wherever the
            // cursor was left.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                Vocabulary number = new Vocabulary(cursor);
                // Each item id is built from the row id, for example row 42 gives "number_42",
                // which keeps ids distinct within the list.
                items.add(new NumbersLearningItem("number_" + number.getRowId(), number));
            }
            cursor.close();
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NumbersListAdapter(items, this);
        adapter.addListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // Only number items are toggled; a tap on any other item type does nothing.
        if (adapter.getItem(position) instanceof NumbersLearningItem) {
            Vocabulary number = ((NumbersLearningItem) adapter.getItem(position)).getPhrase();
            // Flips the flag: a favorite gets 0 and any other number gets 1.
            int favorite = number.isFavorite() ? 0 : 1;
            // The database is written first and the in-memory object second, so notifyItemChanged
            // redraws the row with the new star without reloading the list.
            numberDao.setFavorite(favorite, number.getRowId());
            number.setFavorite(favorite);
            adapter.notifyItemChanged(position);
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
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
        // The null check covers an onCreate that stopped before the DAO was created.
        if (numberDao != null) {
            numberDao.resetDatabase();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
