/*
 * Activity that hosts the kanji extractor fragment. It sets its layout and window insets and makes
 * the toolbar the action bar with an up arrow. On first creation it adds the fragment, passing the
 * launching intent's extras as its arguments. The shared main menu is inflated, and every item
 * choice goes to MenuNavigator.
 */
package com.dorrevio.android.jasensei.modules.kanji.learning.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.learning.fragments.ExtractorFragment;

import app.base.BaseActivity;
import app.menu.MenuNavigator;

/**
 * Kanji extractor screen ("user's kanji"): hosts ExtractorFragment, where kanji are picked out of
 * a typed or photographed text.
 */
public class Extractor extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kanji_extractor);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a recreation the fragment manager restores the fragment itself. Adding it only
        // when there is no saved state keeps a single fragment in the container.
        if (savedInstanceState == null) {
            ExtractorFragment fragment = new ExtractorFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.kanji_extractor_fragment_container, fragment)
                    .commit();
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
}
