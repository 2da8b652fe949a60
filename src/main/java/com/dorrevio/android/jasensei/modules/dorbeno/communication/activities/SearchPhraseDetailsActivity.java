/*
 * Shows the phrase search screen on its own, with a toolbar titled for the module and the app's
 * main menu. The three SearchHost handlers are click callbacks from phrase rows. Each looks up the
 * fragment in R.id.dorbeno_details_fragment, casts it to SearchingFragment and hands it the
 * clicked view, so the layout must hold that fragment for any handler to work. The background
 * image is set in onStart and released in onStop, matching the activity's visible lifetime.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.communication.activities;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.base.BaseActivity;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import app.menu.MenuNavigator;
import com.dorrevio.android.jasensei.modules.dorbeno.communication.fragments.SearchingFragment;
import com.dorrevio.android.jasensei.modules.dorbeno.communication.fragments.SearchHost;

public class SearchPhraseDetailsActivity
        extends BaseActivity
        implements SearchHost {
    private boolean unusedFlag = true;
    private String themeName = "";
    private String searchQuery = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dorbeno_search_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar installed just above, so these calls must stay
        // after setSupportActionBar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.module_name_dorbeno);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MenuNavigator resolves every menu choice, including the up arrow, with this activity as
        // context.
        return MenuNavigator.onItemSelected(item, this);
    }

    @Override
    public void setFavoriteHandler(View v) {
        ((SearchingFragment) getSupportFragmentManager().findFragmentById(R.id.dorbeno_details_fragment)).setFavoriteHandler(v);
    }

    @Override
    public void showInterlocutorHandler(View v) {
        ((SearchingFragment) getSupportFragmentManager().findFragmentById(R.id.dorbeno_details_fragment)).showInterlocutorHandler(v);
    }

    @Override
    public void playAudioHandler(View v) {
        ((SearchingFragment) getSupportFragmentManager().findFragmentById(R.id.dorbeno_details_fragment)).playAudioHandler(v);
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
}
