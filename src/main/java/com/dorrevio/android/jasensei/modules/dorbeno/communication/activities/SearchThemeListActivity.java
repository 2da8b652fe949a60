/*
 * Shows the list of phrase themes and, on layouts that also have a details pane, the phrases of
 * the chosen theme beside it. onCreate decides the mode from the layout: if it has
 * R.id.dorbeno_details_fragment, hasDetailsPane becomes true; if not, the activity opens
 * SearchPhraseDetailsActivity and finishes itself. onSelectTheme asks the details fragment's
 * database for the theme's phrases and shows the resulting cursor through a PhraseCursorAdapter.
 * The row click handlers forward to that same fragment, and each checks hasDetailsPane first.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.communication.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.base.BaseActivity;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import app.menu.MenuNavigator;
import com.dorrevio.android.jasensei.modules.dorbeno.communication.adapters.PhraseCursorAdapter;
import com.dorrevio.android.jasensei.modules.dorbeno.communication.fragments.SearchingFragment;
import com.dorrevio.android.jasensei.modules.dorbeno.communication.fragments.SearchHost;
import com.dorrevio.android.jasensei.modules.dorbeno.communication.fragments.ThemeSelectionListener;

public class SearchThemeListActivity
        extends BaseActivity
        implements SearchHost, ThemeSelectionListener {
    private boolean unusedFlag = true;
    /**
     * Set only in onCreate; every handler below reads it before touching the details fragment.
     */
    private boolean hasDetailsPane = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dorbeno_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.module_name_dorbeno);

        //Determines if device is in "dual pane" mode; otherwise opens the phrase details screen alone
        if (findViewById(R.id.dorbeno_details_fragment) != null) {
            hasDetailsPane = true;
        } else {
            Intent detailIntent = new Intent(this, SearchPhraseDetailsActivity.class);
            startActivity(detailIntent);
            // Finishing removes this activity from the back stack, so pressing back on the details
            // screen does not come back to an empty theme list.
            finish();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuNavigator.onItemSelected(item, this);
    }

    @Override
    public void onSelectTheme(String themeName) {
        if (hasDetailsPane) { //Don't try to manage list if tablet is in "single pane" mode
            SearchingFragment browsingFragment = (SearchingFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.dorbeno_details_fragment);
            // The cursor is stored on the fragment's field before any adapter gets it, so the
            // fragment keeps a reference to the cursor the list is showing.
            browsingFragment.searchCursor = browsingFragment.database.getPhrasesByTheme(themeName);
            // On the first selection the list has no PhraseCursorAdapter yet, so one is created.
            // Every later selection reuses it, and CursorAdapter.changeCursor swaps in the new
            // cursor and closes the old one.
            if (!(browsingFragment.getListAdapter() instanceof PhraseCursorAdapter)) {
                PhraseCursorAdapter adapter = new PhraseCursorAdapter(browsingFragment.getActivity(), browsingFragment.searchCursor);
                browsingFragment.setListAdapter(adapter);
            } else {
                ((PhraseCursorAdapter) browsingFragment.getListAdapter()).changeCursor(browsingFragment.searchCursor);
            }
        }
    }

    @Override
    public void setFavoriteHandler(View v) {
        // In single-pane mode the activity has already finished and there is no details fragment,
        // so the click is ignored.
        if (hasDetailsPane) { //Don't try to manage list if tablet is in "single pane" mode
            ((SearchingFragment) getSupportFragmentManager().findFragmentById(R.id.dorbeno_details_fragment)).setFavoriteHandler(v);
        }
    }

    @Override
    public void showInterlocutorHandler(View v) {
        if (hasDetailsPane) { //Don't try to manage list if tablet is in "single pane" mode
            ((SearchingFragment) getSupportFragmentManager().findFragmentById(R.id.dorbeno_details_fragment)).showInterlocutorHandler(v);
        }
    }

    @Override
    public void playAudioHandler(View v) {
        if (hasDetailsPane) { //Don't try to manage list if tablet is in "single pane" mode
            ((SearchingFragment) getSupportFragmentManager().findFragmentById(R.id.dorbeno_details_fragment)).playAudioHandler(v);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The background image is set when the activity becomes visible; onStop releases it.
        JaSenseiApplication.setBackgroundImage(this);
        JaSenseiApplication.setBackgroundImage(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        JaSenseiApplication.releaseBackgroundImage(this);
        JaSenseiApplication.releaseBackgroundImage(this);
    }

}
