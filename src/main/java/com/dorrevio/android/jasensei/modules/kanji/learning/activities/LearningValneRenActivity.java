/*
 * Activity that lists kanji in a RecyclerView, or shows a search fragment in force-search mode. It
 * opens three DAOs, for kanji rows, readings and review tracking, and loads the sort preferences.
 * It then fetches either the characters of the custom query or every kanji and passes the cursor
 * to buildItems. buildItems sorts the rows, groups them under headers and fills the shared SRS
 * caches before the adapter is built. A tap on a kanji row opens its detail dialog, and the DAOs
 * are closed in onDestroy.
 */
package com.dorrevio.android.jasensei.modules.kanji.learning.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;
import com.dorrevio.android.jasensei.modules.kanji.learning.fragments.SearchFragment;

import java.util.ArrayList;
import java.util.Hashtable;

import app.base.BaseActivity;
import app.common.ItemAdapter;
import app.database.DueSql;
import app.database.KanjiDb;
import app.database.KanjiTrackingQuery;
import app.database.KanjiReadingDao;
import app.kanji2.KanjiEntry;
import kanjilearning.KanjiHeaderItem;
import kanjilearning.KanjiItem;
import decoration.DividerDecoration;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import kanji.prefs.KanjiPrefs;

/**
 * Kanji learning list: every kanji in the saved sort (KanjiPrefs), grouped by stroke count when
 * sorted by strokes, or the kanji of a query given in
 * args_selected_custom_query (kept in its order with args_selected_custom_query_keep_order). A tap
 * opens the kanji sheet; args_force_search_mode opens the search form instead of the list.
 */
public class LearningValneRenActivity extends BaseActivity implements FlexibleAdapter.OnItemClickListener {

    public Toolbar toolbar;
    public RecyclerView listRecyclerView;
    public ItemAdapter listAdapter;
    public KanjiDb kanjiDao;
    public KanjiReadingDao readingDao;
    public KanjiTrackingQuery trackingDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kanji_learning_list);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The three DAOs and the preferences must be ready before buildItems runs below, since it
        // sorts with KanjiPrefs and queries each DAO.
        kanjiDao = new KanjiDb(this);
        kanjiDao.open5();
        readingDao = new KanjiReadingDao(this);
        readingDao.open();
        trackingDao = new KanjiTrackingQuery(this);
        trackingDao.withDatabase();
        KanjiPrefs.loadPreferences(this);

        listRecyclerView = findViewById(R.id.recycler_view);
        listRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        listRecyclerView.addItemDecoration(new DividerDecoration(this));

        // A launch without extras gets an empty bundle, so each flag below falls back to its
        // default.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        if (extras.getBoolean("args_force_search_mode", false)) {
            // In search mode the list and adapter are never built, so listAdapter stays null. The
            // fragment is added only on first creation, because a recreated activity gets it back
            // from the fragment manager.
            listRecyclerView.setVisibility(View.GONE);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.learning_list_container, new SearchFragment()).commit();
            }
            return;
        }

        Cursor cursor;
        boolean keepOrder = extras.getBoolean("args_selected_custom_query_keep_order", false);
        String query = extras.getString("args_selected_custom_query");
        if (query != null) {
            // The query is split into single chars; for example, "日本" gives the list "日", "本".
            ArrayList characters = new ArrayList();
            for (int i = 0; i < query.length(); i++) {
                characters.add(String.valueOf(query.charAt(i)));
            }
            cursor = kanjiDao.fetchByCharacters(characters);
        } else {
            cursor = kanjiDao.fetchAll();
        }
        listAdapter = new ItemAdapter(buildItems(cursor, query, keepOrder), this, true);
        listAdapter.setDisplayHeadersAtStartUp(true);
        listRecyclerView.setAdapter(listAdapter);
    }

    /**
     * One row per kanji, in the saved sort unless the query's order is kept; a header starts each
     * stroke count when sorted by strokes (else one blank header holds every row). Each row gets
     * its grouped readings, and the SRS caches are refilled with the days until each kanji is due.
     */
    public final ArrayList buildItems(Cursor cursor, String query, boolean keepOrder) {
        ArrayList kanjis = new ArrayList();
        // Unless the query order is kept, the id of each fetched row is gathered, and
        // KanjiPrefs.buildSortedCursor returns a cursor in the saved sort.
        if (cursor != null && !keepOrder) {
            ArrayList ids = new ArrayList();
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            }
            Cursor sorted = KanjiPrefs.buildSortedCursor(ids, cursor, kanjiDao, this, null);
            // The first cursor is closed only when a different cursor came back; if the same
            // cursor is returned, it must stay open for the loop below.
            if (sorted != cursor) cursor.close();
            cursor = sorted;
        }
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                kanjis.add(new KanjiEntry(cursor));
            }
            cursor.close();
        }
        // With keepOrder, rows are sorted by each character's index in the query. For the query
        // "本日", 本 at index 0 comes before 日 at index 1. A character not found gives -1 and sorts
        // first.
        if (keepOrder && query != null) {
            final String order = query;
            java.util.Collections.sort(kanjis, new java.util.Comparator<Object>() {
                @Override
                public int compare(Object left, Object right) {
                    return order.indexOf(((KanjiEntry) left).getKanji()) - order.indexOf(((KanjiEntry) right).getKanji());
                }
            });
        }
        // Both SRS caches are class-level fields read by the list rows, so they are emptied here
        // and then filled with this list's kanji only.
        KanjiPrefs.kanjiCache.clear(); // Recognition
        KanjiPrefs.readingCache.clear(); // Writing
        ArrayList kanjiIds = new ArrayList();
        // Maps each kanji id to its character, so tracking rows, which carry only kanjiId, can key
        // the caches by character.
        Hashtable characters = new Hashtable();
        for (int i = 0; i < kanjis.size(); i++) {
            KanjiEntry kanji = (KanjiEntry) kanjis.get(i);
            kanjiIds.add(kanji.getKanjiId());
            characters.put(kanji.getKanjiId(), kanji.getCharacter());
        }
        Hashtable readings = readingDao.getReadingsByKanjiIds(kanjiIds);
        // The caches are keyed by character, as KanjiItem reads them.
        for (int competence = 0; competence <= 1; competence++) {
            // Competence 0 fills kanjiCache and competence 1 fills readingCache. Each tracking row
            // stores the days until that kanji is due, counted from the current time.
            Cursor statusCursor = trackingDao.queryByIds(competence, kanjiIds);
            statusCursor.moveToPosition(-1);
            while (statusCursor.moveToNext()) {
                Object character = characters.get(statusCursor.getLong(statusCursor.getColumnIndexOrThrow("kanjiId")));
                (competence == 0 ? KanjiPrefs.kanjiCache : KanjiPrefs.readingCache).put(character, DueSql.daysUntilDue(statusCursor, System.currentTimeMillis()));
            }
            statusCursor.close();
        }
        // List order (_id) without a search is ordered by strokes too (KanjiPrefs.buildSortedCursor).
        boolean byStrokes = !keepOrder && (KanjiPrefs.sortColumn.equals("strokes") || KanjiPrefs.sortColumn.equals("_id"));
        ArrayList items = new ArrayList();
        // header starts null, so the first row always opens a header whatever its stroke count.
        KanjiHeaderItem header = null;
        int headerStrokes = -1;
        for (int i = 0; i < kanjis.size(); i++) {
            KanjiEntry kanji = (KanjiEntry) kanjis.get(i);
            // A new header opens when grouping by strokes and the count changes; for example,
            // counts 2, 2, 3 give a header for 2 with two rows and one for 3 with one row.
            // Grouping follows adjacent rows only, so it relies on the stroke sort above. Without
            // grouping, one untitled header holds all rows.
            if (header == null || (byStrokes && kanji.getStrokeCount() != headerStrokes)) {
                headerStrokes = kanji.getStrokeCount();
                header = new KanjiHeaderItem("header_" + headerStrokes, this);
                header.setTitle(!byStrokes ? "" : getResources().getQuantityString(R.plurals.kanji_learning_strokes_count, headerStrokes, headerStrokes));
            }
            // Each row gets a 1-based number, its current header and its readings list. The list
            // is null when the readings table has no entry for that kanji id.
            items.add(new KanjiItem("kanji_" + kanji.getKanjiId(), kanji, header, "", i + 1, (ArrayList) readings.get(kanji.getKanjiId())));
        }
        return items;
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // Headers are adapter items too, so only KanjiItem rows open the dialog.
        Object item = listAdapter.getItem(position);
        if (item instanceof KanjiItem) {
            Bundle args = new Bundle();
            args.putLong("args_selected_kanji_id_long", ((KanjiItem) item).kanji.getKanjiId());
            DetailedKanjiFragment fragment = new DetailedKanjiFragment();
            fragment.setArguments(args);
            // The tag check skips showing when a detail dialog is already in the fragment manager,
            // so a tap while it is open adds no second one.
            if (getSupportFragmentManager().findFragmentByTag("KANJI_DIALOG_DETAILED_KANJI") == null) {
                fragment.show(getSupportFragmentManager(), "KANJI_DIALOG_DETAILED_KANJI");
            }
        }
        return false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up finishes this activity, returning to whichever screen started it.
        finish();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The DAOs opened in onCreate are closed here, after the superclass teardown. In search
        // mode they are closed too, since they were opened before that branch returned.
        kanjiDao.close();
        readingDao.close();
        trackingDao.close();
    }
}
