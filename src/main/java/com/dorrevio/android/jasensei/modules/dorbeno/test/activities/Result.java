/*
 * Shows the end-of-test screen with a toolbar titled with the module name and the shared main
 * menu. Back goes to Setup rather than to the previous screen. The background image is applied in
 * onStart and released in onStop, so the two calls stay paired over each visible period.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.test.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import app.base.BaseActivity;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import app.menu.MenuNavigator;

public class Result extends BaseActivity {

   private boolean initialized = true;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_dorbeno_quiz_result);
      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setTitle(R.string.module_name_dorbeno);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.main_menu, menu);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // A repeat count of zero means only the first event of a held key acts.
      // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing Setup in the task, so
      // Setup comes back without the screens that were stacked on top of it.
      if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
         Intent intent = new Intent();
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         intent.setClass(this, Setup.class);
         startActivity(intent);
         return true;
      }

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
