/*
 * Entry screen of the situations module; the list itself lives in a fragment declared by the
 * layout. Back leads to the main menu. Every resume asks the fragment to reload its list. The
 * background image is set in onStart and released in onStop, so it is held only while the screen
 * is visible.
 */
package com.dorrevio.android.jasensei.modules.situations.list.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.situations.list.fragments.SituationsListFragment;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

import app.base.BaseActivity;
import app.menu.MenuNavigator;

/**
 * Entry screen of the situations module. It hosts the list fragment, and back leads to the
 * main menu.
 */
public class SituationsList extends BaseActivity {

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_situations_list);
    JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    //noinspection ConstantConditions
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // The title comes from the aural comprehension module name.
    getSupportActionBar().setTitle(R.string.module_name_aural_comprehension);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.situations_list_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the first press counts; key repeats from a held back key go to the default handling.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      Intent mainIntent = new Intent();
      // Clear-top returns to the existing main menu and drops any screens above it, instead of
      // stacking a new menu.
      mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      mainIntent.setClass(this, MainMenuActivity.class);
      startActivity(mainIntent);
      // Returning true consumes the key, so the default back, which would just finish this
      // activity, never runs.
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return MenuNavigator.onItemSelected(item, this);
  }

  /**
   * Reloads on every resume, so the list reflects data changed while this activity was in the
   * background.
   */
  @Override public void onResume() {
    // The fragment is looked up by its layout id; if the layout lacked it, the cast call would
    // fail with a null pointer.
    super.onResume();
    ((SituationsListFragment) getSupportFragmentManager().findFragmentById(R.id.situations_list_fragment)).reloadList();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Paired with the release in onStop, so the image is held only while the screen is visible.
    JaSenseiApplication.setBackgroundImage(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    JaSenseiApplication.releaseBackgroundImage(this);
  }
}
