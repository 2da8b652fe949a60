/*
 * Lets the user keep named snapshots of the favorite adjectives and switch between them. onCreate
 * opens the adjective DAO and reads the saved-list JSON from the module preferences into
 * savedLists. After that, every change edits that array in memory and writes it back whole through
 * storeSavedLists. Saving reads the favorite ids from the database before the name dialog opens.
 * Loading a list replaces the favorites in the database, and deleting removes an entry by its
 * index. Each successful change ends with refresh, which rebuilds the saved-list rows and gives
 * the second list a fresh favorites cursor.
 */
package com.dorrevio.android.jasensei.modules.adjectives.lists.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.adjectives3.MyListsAdapter;
import app.adjectives3.SaveRowAdapter;
import app.base.BaseActivity;
import app.database.AdjectiveDao;
import app.prefs.AppPreferences;

/**
 * The user's lists of adjectives. The current list is made of the favorite adjectives; it can be
 * saved under a name, and a saved list can be made the current list again or deleted. Saved lists
 * are kept in the adjectives module preferences ("adjectives_my_lists", a JSON array of
 * {"title", "ids"}).
 */
public class ManageLists extends BaseActivity {

    /**
     * Opened in onCreate and closed in onDestroy; every favorites cursor on this screen comes from
     * it, and loadList writes the favorites through it.
     */
    public AdjectiveDao adjectiveDao;
    public SharedPreferences prefs;
    public ListView myListsView;
    public ListView favoritesView;
    /**
     * In-memory copy of the stored array; refresh adds one row per entry in array order, so entry
     * i is row i of myListsView.
     */
    public JSONArray savedLists;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjectives_lists);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.adjectives_main_menu_lists_button_2026);

        prefs = AppPreferences.getPreferences(this, "adjectives_module_prefs");
        adjectiveDao = new AdjectiveDao(this);
        // The DAO must be open before refresh runs below, since refresh queries the favorites.
        adjectiveDao.open();

        myListsView = findViewById(R.id.adjectives_lists_my_lists);
        favoritesView = findViewById(R.id.adjectives_lists_favorites);

        myListsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is the index in savedLists, because refresh builds the rows in
                // array order.
                loadList(position);
            }
        });

        findViewById(R.id.adjectives_lists_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askListName();
            }
        });

        // refresh reads savedLists.length(), so the array must be filled first.
        loadSavedLists();
        refresh();
    }

    public void loadSavedLists() {
        try {
            // A missing key yields "[]", an empty array; unparsable text also falls back to an
            // empty array, and the next store overwrites that text.
            savedLists = new JSONArray(prefs.getString("adjectives_my_lists", "[]"));
        } catch (JSONException e) {
            savedLists = new JSONArray();
        }
    }

    public void storeSavedLists() {
        // commit writes synchronously, and the whole array is serialized on each call.
        prefs.edit().putString("adjectives_my_lists", savedLists.toString()).commit();
    }

    /**
     * Shows the saved lists (index, title, number of adjectives) and the current list.
     */
    public void refresh() {
        // Each row is [index, title, count]; for example, entry 0 {"title":"Colors","ids":[3,7]}
        // gives [0, "Colors", 2].
        ArrayList rows = new ArrayList();
        for (int i = 0; i < savedLists.length(); i++) {
            JSONObject list = savedLists.optJSONObject(i);
            ArrayList row = new ArrayList();
            row.add(i);
            row.add(list.optString("title"));
            // An entry without an "ids" array counts as 0 adjectives.
            row.add(list.optJSONArray("ids") == null ? 0 : list.optJSONArray("ids").length());
            rows.add(row);
        }
        myListsView.setAdapter(new MyListsAdapter(this, rows));

        Cursor favorites = adjectiveDao.queryFavorites();
        // On later calls the existing adapter gets the new cursor; only the first call creates the
        // adapter.
        if (favoritesView.getAdapter() instanceof SaveRowAdapter) {
            ((SaveRowAdapter) favoritesView.getAdapter()).changeCursor(favorites);
        } else {
            favoritesView.setAdapter(new SaveRowAdapter(this, favorites));
        }
    }

    public void askListName() {
        // The ids are captured here, before the dialog, so OK saves the favorites as read at the
        // tap.
        final Cursor favorites = adjectiveDao.queryFavorites();
        final ArrayList<Long> ids = new ArrayList<>();
        if (favorites != null) {
            // Rewinds so the loop starts at the first row wherever the cursor was left.
            favorites.moveToPosition(-1);
            while (favorites.moveToNext()) {
                ids.add(favorites.getLong(favorites.getColumnIndexOrThrow("_id")));
            }
            // This cursor is only for reading ids and is closed here; the adapter's cursor is
            // separate.
            favorites.close();
        }
        // An empty current list is never saved; the user only gets a toast.
        if (ids.isEmpty()) {
            Toast.makeText(this, R.string.adjectives_lists_no_favorites, Toast.LENGTH_SHORT).show();
            return;
        }

        final EditText nameText = new EditText(this);
        nameText.setHint(R.string.adjectives_lists_list_name);
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.adjectives_lists_save_button)
                .setView(nameText)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String title = nameText.getText().toString().trim();
                        // A blank or whitespace-only name closes the dialog without saving; titles
                        // are not checked for duplicates.
                        if (title.length() > 0) {
                            saveList(title, ids);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Appends the new list at the end, so it gets index length() - 1 and becomes the last row
     * after refresh.
     */
    public void saveList(String title, ArrayList<Long> ids) {
        try {
            JSONObject list = new JSONObject();
            list.put("title", title);
            JSONArray idArray = new JSONArray();
            for (Long id : ids) {
                idArray.put(id);
            }
            list.put("ids", idArray);
            savedLists.put(list);
        } catch (JSONException e) {
            // put on savedLists is the last step in the try, so on failure nothing is added,
            // stored or redrawn.
            return;
        }
        storeSavedLists();
        refresh();
    }

    /**
     * Makes the saved list at the given index the current list (the favorite adjectives).
     */
    public void loadList(int index) {
        // optJSONObject gives null for an index out of range, so a stale position does nothing.
        JSONObject list = savedLists.optJSONObject(index);
        if (list == null) {
            return;
        }
        ArrayList ids = new ArrayList();
        JSONArray idArray = list.optJSONArray("ids");
        for (int i = 0; idArray != null && i < idArray.length(); i++) {
            // optLong gives 0 for an entry that is not a number.
            ids.add(idArray.optLong(i));
        }
        // Resetting first makes the favorites exactly the saved ids rather than a union with the
        // current favorites.
        adjectiveDao.resetFavorites();
        adjectiveDao.setFavorites(ids);
        refresh();
        Toast.makeText(this, R.string.adjectives_lists_list_loaded, Toast.LENGTH_SHORT).show();
    }

    /**
     * Delete button of a saved list row (android:onClick of the row layout); its tag is the index
     * of the list.
     */
    public void deleteListHandler(View view) {
        // String.valueOf accepts both an Integer and a String tag; a non-numeric tag throws
        // NumberFormatException.
        final int index = Integer.parseInt(String.valueOf(view.getTag()));
        new MaterialAlertDialogBuilder(this)
                .setMessage(R.string.adjectives_lists_delete_confirm)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index is fixed when the dialog opens; removing it shifts later
                        // entries down, for example the old index 2 of 3 becomes 1, and refresh
                        // renumbers the rows.
                        savedLists.remove(index);
                        storeSavedLists();
                        refresh();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the favorites cursor from the adapter before the database is closed below.
        if (favoritesView.getAdapter() instanceof SaveRowAdapter) {
            ((SaveRowAdapter) favoritesView.getAdapter()).changeCursor(null);
        }
        if (adjectiveDao != null) {
            adjectiveDao.closeDatabase();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's home arrow just finishes this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
