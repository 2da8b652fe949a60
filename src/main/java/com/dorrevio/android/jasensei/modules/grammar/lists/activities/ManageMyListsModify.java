/*
 * Loads all saved lists from preferences, picks one by its index and edits it in place. The picked
 * JSONObject is the element held inside savedLists, so saveTitle and removeGrammar change it
 * directly, and storeSavedLists then writes the whole array back. The list view is filled by
 * refresh from a GrammarDao cursor over the list's ids, and each removal stores the lists and
 * refreshes again.
 */
package com.dorrevio.android.jasensei.modules.grammar.lists.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.database.GrammarDao;
import app.grammar.lists.GrammarModifyAdapter;
import app.prefs.AppPreferences;

/**
 * Edits one of the user's grammar lists, the one whose id (its index among the saved lists) comes
 * in the "listId" extra. Saved lists are kept in the grammar module preferences
 * ("grammar_my_lists", a JSON array of {"title", "ids"}). The title can be changed and saved, and
 * a tap on one of the list's grammar points takes it out of the list once confirmed.
 */
public class ManageMyListsModify extends BaseActivity {

    public GrammarDao grammarDao;
    public SharedPreferences prefs;
    /**
     * Every saved list as parsed from "grammar_my_lists"; storeSavedLists writes it back as a
     * whole.
     */
    public JSONArray savedLists;
    /**
     * The edited list, an element of savedLists rather than a copy, so changes made to it are part
     * of what storeSavedLists writes.
     */
    public JSONObject list;
    public EditText titleText;
    public TextView emptyText;
    public ListView grammarListView;
    public GrammarModifyAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grammar_lists_modify);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.grammar_main_menu_lists_button_2026);

        prefs = AppPreferences.getPreferences(this, "grammar_module_prefs");
        grammarDao = new GrammarDao(this);
        grammarDao.open();

        titleText = findViewById(R.id.grammar_lists_modify_title);
        emptyText = findViewById(R.id.grammar_lists_modify_empty);
        grammarListView = findViewById(R.id.grammar_lists_modify_list);

        try {
            // A missing preference gives "[]", and unparsable JSON also falls back to an empty
            // array, in which no index can be found.
            savedLists = new JSONArray(prefs.getString("grammar_my_lists", "[]"));
        } catch (JSONException e) {
            savedLists = new JSONArray();
        }
        int listIndex;
        try {
            // A missing or non-numeric extra makes parseInt throw. The resulting -1 makes
            // optJSONObject return null, so the screen closes with a message. For example, "2"
            // picks the third saved list.
            listIndex = Integer.parseInt(getIntent().getStringExtra("listId"));
        } catch (NumberFormatException e) {
            listIndex = -1;
        }
        list = savedLists.optJSONObject(listIndex);
        if (list == null) {
            Toast.makeText(this, R.string.grammar_lists_modify_not_found, Toast.LENGTH_SHORT).show();
            // Returns right after finish, so no listener or adapter is set up for a list that does
            // not exist.
            finish();
            return;
        }
        titleText.setText(list.optString("title"));

        findViewById(R.id.grammar_lists_modify_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTitle();
            }
        });

        // GrammarModifyAdapter gives each row the id of its grammar point.
        grammarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's view id is taken as the grammar id, not the adapter's position or id
                // argument.
                confirmRemoval(view.getId());
            }
        });

        refresh();
    }

    /**
     * Reads the list's "ids" array. A missing array gives an empty list, and a non-numeric entry
     * reads as 0, so ["12","x"] gives [12, 0].
     */
    public ArrayList<Long> getGrammarIds() {
        ArrayList<Long> ids = new ArrayList<>();
        JSONArray idArray = list.optJSONArray("ids");
        for (int i = 0; idArray != null && i < idArray.length(); i++) {
            ids.add(idArray.optLong(i));
        }
        return ids;
    }

    /**
     * Shows the grammar points of the list, or the empty message when it has none.
     */
    public void refresh() {
        ArrayList<Long> ids = getGrammarIds();
        // No query runs for an empty list. The adapter then gets a null cursor, and the empty
        // message shows instead.
        Cursor cursor = ids.isEmpty() ? null : grammarDao.findByIds(ids);
        if (adapter == null) {
            adapter = new GrammarModifyAdapter(this, cursor);
            grammarListView.setAdapter(adapter);
        } else {
            adapter.changeCursor(cursor);
        }
        emptyText.setVisibility(ids.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void storeSavedLists() {
        // commit writes synchronously, so the change is stored before the toast or refresh that
        // follows.
        prefs.edit().putString("grammar_my_lists", savedLists.toString()).commit();
    }

    public void saveTitle() {
        String title = titleText.getText().toString().trim();
        // A title that is blank after trimming is ignored without any message, and the stored
        // title stays.
        if (title.length() == 0) {
            return;
        }
        try {
            list.put("title", title);
        } catch (JSONException e) {
            return;
        }
        storeSavedLists();
        Toast.makeText(this, R.string.grammar_lists_modify_saved, Toast.LENGTH_SHORT).show();
    }

    public void confirmRemoval(final long grammarId) {
        new MaterialAlertDialogBuilder(this)
                .setMessage(R.string.grammar_lists_modify_remove_confirm)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeGrammar(grammarId);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void removeGrammar(long grammarId) {
        JSONArray remaining = new JSONArray();
        // Every occurrence of the id is dropped, so ids [4, 9, 4] with 4 removed leave [9]. The
        // Long is unboxed for the comparison, so values are compared, not references.
        for (Long id : getGrammarIds()) {
            if (id != grammarId) {
                remaining.put(id);
            }
        }
        try {
            list.put("ids", remaining);
        } catch (JSONException e) {
            return;
        }
        storeSavedLists();
        refresh();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Detaches the cursor from the adapter. The adapter is still null when onCreate
            // stopped early for a missing list.
            adapter.changeCursor(null);
        }
        grammarDao.invalidateCache();
    }
}
