/*
 * Screen for the kanji flashcards. It sets its layout, applies window insets to the whole decor
 * view, and makes the layout's toolbar the action bar, with an up arrow and the kanji module
 * title. The shared main menu is inflated before the superclass adds its own options, and each
 * item choice is handed to MenuNavigator with this activity.
 */
package com.dorrevio.android.jasensei.modules.kanji.flashcards.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.base.BaseActivity;
import app.menu.MenuNavigator;

/**
 * Kanji flashcards screen: hosts KanjiFlashcardsMainFragment, which reads the deck from this
 * activity's args_data_ids_integers extra (every kanji when it is missing).
 */
public class KanjiFlashcardsMainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kanji_flashcards_main);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is null until setSupportActionBar has run, so these two calls must
        // stay below it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.module_name_kanji);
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
