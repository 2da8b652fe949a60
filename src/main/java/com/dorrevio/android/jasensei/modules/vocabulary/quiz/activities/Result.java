/*
 * Shows the vocabulary quiz result screen and handles leaving it. On creation it copies any forced
 * word selection from the launching intent into Setup's static fields. A back press can then pass
 * the same selection on to a fresh Setup through returnToSetup. The background image is set in
 * onStart and released in onStop.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.base.BaseActivity;
import app.menu.MenuNavigator;

public class Result extends BaseActivity {
    //views
    public View appBarLayout; //top app bar
    public View backgroundMenuSecondary; //secondary menu
    public Toolbar toolbar;
    public View resultFragment;

    public boolean enabled = true;

    //create result layout
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is built. An intent without forced ids leaves the selection
        // already held by Setup as it is.
        Setup.restoreForcedWords(getIntent());

        //load content layout
        setContentView(R.layout.activity_vocabulary_quiz_result);

        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        //bind views
        bindViews(findViewById(android.R.id.content));

        //ActionBar
        setSupportActionBar(toolbar);
        // Relies on bindViews having filled toolbar and on setSupportActionBar above having
        // installed it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.module_name_vocabulary);
    }

    @Override
    public void onStart() {
        super.onStart();

        //background image
        JaSenseiApplication.setBackgroundImage(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        JaSenseiApplication.releaseBackgroundImage(this);
    }

    //get IDs
    private void bindViews(View rootView) {
        appBarLayout = rootView.findViewById(R.id.appbarlayout);
        backgroundMenuSecondary = rootView.findViewById(R.id.background_menu_secondary);
        toolbar = rootView.findViewById(R.id.toolbar);
        resultFragment = rootView.findViewById(R.id.vocabulary_quiz_result_fragment);
    }

    /**
     * Starts Setup with CLEAR_TOP, which removes the activities above an existing Setup in the
     * task, then finishes this screen. The forced ids and title go on the intent so Setup's
     * onCreate can restore them.
     */
    private void returnToSetup() {
        Intent quizIntent = new Intent();
        quizIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        quizIntent.setClass(this, Setup.class);
        Setup.addForcedWordsExtras(quizIntent);
        startActivity(quizIntent);
        finish();
    }

    //main menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate menu
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //handle clicks on menu items
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button drops the forced selection from Setup's static fields before
            // MenuNavigator handles the item.
            Setup.clearForcedWords();
        }
        return MenuNavigator.onItemSelected(item, this);
    }

    //handle back button press
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first key-down of a held back key triggers the return; repeats fall through
            // to the default handling.
            if (event.getRepeatCount() == 0) {
                //return to quiz setup page when using back button
                returnToSetup();

                return true; //consume key
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
