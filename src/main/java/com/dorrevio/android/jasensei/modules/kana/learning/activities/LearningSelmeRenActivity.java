/*
 * Lists every kana in a five-column grid, grouped by family. onCreate reads all kana rows through
 * KanaDao and starts a new header whenever the family differs from the previous row's. It then
 * hands the flat list to a FlexibleAdapter whose span lookup gives each header a full row. A tap
 * on a kana opens the detailed kana sheet for its row id. The DAO opened in onCreate is reset in
 * onDestroy.
 */
package com.dorrevio.android.jasensei.modules.kana.learning.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kana.learning.dialogs.DetailedKanaFragment;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.kanalearning.KanaHeaderItem;
import app.kanalearning.KanaLearningItem;
import app.database.KanaDao;
import app.kana.KanaEntry2;
import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Kana learning list: every kana, a header for each family, five to a row. A tap opens the kana
 * sheet.
 */
public class LearningSelmeRenActivity extends BaseActivity implements FlexibleAdapter.OnItemClickListener {

    public Toolbar toolbar;
    public RecyclerView listRecyclerView;
    public FlexibleAdapter listAdapter;
    public KanaDao kanaDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kana_learning_list);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        kanaDao = new KanaDao(this);
        kanaDao.open();

        ArrayList items = new ArrayList();
        // Null arguments query every kana; the grouping below expects rows of one family to come
        // together, since a family that reappears later gets a second header.
        Cursor cursor = kanaDao.queryKanasWhere(null, null, null);
        KanaHeaderItem header = null;
        if (cursor != null) {
            // Starting before the first row lets the first moveToNext land on row 0.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                KanaEntry2 kana = new KanaEntry2(cursor);
                // For example, families 1, 1, 2 give one header "1" shared by the first two items
                // and a new header "2" for the third.
                if (header == null || !String.valueOf(kana.getFamily()).equals(header.headerText)) {
                    header = new KanaHeaderItem("header_" + kana.getFamily());
                    header.setHeaderText(String.valueOf(kana.getFamily()));
                }
                items.add(new KanaLearningItem("kana_" + kana.getRowId(), kana, header, 3));
            }
            cursor.close();
        }

        listRecyclerView = findViewById(R.id.recycler_view);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        listRecyclerView.setLayoutManager(layoutManager);
        listAdapter = new FlexibleAdapter(items, this, true);
        listAdapter.setDisplayHeadersAtStartUp(true);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Span 5 matches the grid's column count, so a header fills a row and each kana takes
            // one of the five cells; changing the column count means changing both values.
            @Override
            public int getSpanSize(int position) {
                // Headers take the whole row
                return listAdapter.isHeader(listAdapter.getItem(position)) ? 5 : 1;
            }
        });
        listRecyclerView.setAdapter(listAdapter);
    }

    @Override
    public boolean onItemClick(View view, int position) {
        Object item = listAdapter.getItem(position);
        if (item instanceof KanaLearningItem) {
            Bundle args = new Bundle();
            // The detailed sheet reads this key in onCreateView and loads the kana by this id.
            args.putLong("args_selected_kana_id_long", ((KanaLearningItem) item).kana.getRowId());
            DetailedKanaFragment fragment = new DetailedKanaFragment();
            fragment.setArguments(args);
            // Checking the tag first keeps a quick double tap from opening two sheets.
            if (getSupportFragmentManager().findFragmentByTag("KANA_DIALOG_DETAILED_KANA") == null) {
                fragment.show(getSupportFragmentManager(), "KANA_DIALOG_DETAILED_KANA");
            }
        }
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
        kanaDao.resetHelper();
    }
}
