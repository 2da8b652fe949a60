/*
 * Shows the radicals quiz result screen: onCreate inflates its layout, applies window insets,
 * binds views and installs the toolbar as the action bar with an up arrow and the module title. On
 * a first back press this screen restarts Setup and finishes, while menu items are handed to
 * MenuNavigator. A background image is set in onStart and released in onStop, so it is held only
 * while the screen is started.
 */
package com.dorrevio.android.jasensei.modules.radicals.quiz.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.menu.MenuNavigator;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

public class Result extends BaseActivity {

    public View appBarLayout;
    public Toolbar toolbar;
    public View secondaryMenuBackground;
    public View resultFragment;

    public boolean firstStart = true;

    private void bindViews(View rootView) {
        appBarLayout = rootView.findViewById(R.id.appbarlayout);
        secondaryMenuBackground = rootView.findViewById(R.id.background_menu_secondary);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        resultFragment = rootView.findViewById(R.id.radicals_quiz_result_fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radicals_quiz_result);
        JaSenseiApplication.applyWindowInsets(this.getWindow().getDecorView().getRootView(), Result.this, true, true);
        bindViews(findViewById(android.R.id.content));
        // The toolbar must be installed before getSupportActionBar is used on the next lines.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.module_name_radicals);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the main menu
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Call super class
        return super.onCreateOptionsMenu(menu);
    }

    private void navigateToSetup() {
        Intent intent = new Intent();
        // CLEAR_TOP removes activities above an existing Setup in the task, and finish closes this
        // screen so back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(Result.this, Setup.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first event of a press, so holding the key
        // navigates only once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Overriding the physical back button to send back to setup
            navigateToSetup();
            return true;
        }
        // Other keys, and repeats of the back key, keep the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return MenuNavigator.onItemSelected(item, this);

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
