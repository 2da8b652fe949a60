/*
 * Hosts the reading list fragment under a toolbar with up navigation, and owns a ReadingDao that
 * is opened in onCreate and closed in onDestroy. Each time the activity resumes, it asks the
 * fragment to reload, so the list is rebuilt whenever the screen returns to the foreground. A
 * first press of the back key goes to MainMenuActivity instead of only finishing. The background
 * image is set in onStart and released in onStop.
 */
package com.dorrevio.android.jasensei.modules.reading.list.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;
import com.dorrevio.android.jasensei.modules.reading.list.fragments.ReadingListFragment;

import app.base.BaseActivity;
import app.database.ReadingDao;
import app.menu.MenuNavigator;

public class ReadingList extends BaseActivity {

  public ReadingDao database;

  public Cursor cursor;

  public boolean initialized = true;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_reading_list);
    JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    //noinspection ConstantConditions
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(R.string.module_name_reading);

    database = new ReadingDao(this);
    database.open();

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.situations_list_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    database.close();
    // instanceof is false for null, so the cursor is closed only when one was assigned.
    if (cursor instanceof Cursor) {
      cursor.close();
      cursor = null;
    }
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the first event of a press counts, so a held key does not start the main menu again and
    // again; returning true keeps the default back handling from running.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      returnToMainMenu();
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  private void returnToMainMenu() {
    Intent mainIntent = new Intent();
    // With CLEAR_TOP, an existing MainMenuActivity in the task is brought forward and the
    // activities above it, this one included, are finished.
    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    mainIntent.setClass(this, MainMenuActivity.class);
    startActivity(mainIntent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The favorites item is consumed here with true and never reaches MenuNavigator.
    if (item.getItemId() != R.id.action_favorites) {
      return MenuNavigator.onItemSelected(item, this);
    } else {
      return true;
    }
  }

  @Override public void onResume() {
    super.onResume();

    ((ReadingListFragment) getSupportFragmentManager().findFragmentById(R.id.reading_list_fragment)).reloadList();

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
