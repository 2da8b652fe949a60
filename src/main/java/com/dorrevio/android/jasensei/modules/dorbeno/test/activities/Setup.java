/*
 * Lets the user choose the source, destination, theme, difficulty and answering mode of a test,
 * then starts it. onCreate opens the phrase database and fills five spinners: four from
 * string-array resources and the theme one from the database. It then restores their last
 * positions from the "dorbeno_module_prefs" preferences. startTest writes the current positions
 * back to the same keys before opening Test, which reads them in its own onCreate, so the keys and
 * the meaning of each position must match Test. The theme cursor and the database helper opened in
 * onCreate are released in onDestroy.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.test.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import app.base.BaseActivity;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import app.database.PhraseDao;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;
import app.menu.MenuNavigator;
import app.prefs.AppPreferences;

public class Setup extends BaseActivity {

   Spinner sourceSpinner;
   Spinner destinationSpinner;
   private Spinner themeSpinner;
   Spinner difficultySpinner;
   Spinner answeringModeSpinner;
   private Button startButton;
   private PhraseDao phrasesDb;
   private Cursor themeCursor;
   private boolean active = true;

   /**
    * Stores each spinner's position and also the theme's displayed text, because Test loads themed
    * phrases by that text rather than by position. commit writes synchronously, so the values are
    * stored before startTest launches Test. The theme spinner must have a displayed selection view
    * for the cast and getText call to succeed.
    */
   final void saveSettings() {
      SharedPreferences preferences = AppPreferences.getPreferences(this, "dorbeno_module_prefs");
      SharedPreferences.Editor editor = preferences.edit();
      String themeValue = ((TextView) themeSpinner.getSelectedView()).getText().toString();
      editor.putInt("test_source", sourceSpinner.getSelectedItemPosition());
      editor.putInt("test_destination", destinationSpinner.getSelectedItemPosition());
      editor.putInt("test_theme", themeSpinner.getSelectedItemPosition());
      editor.putString("test_theme_value", themeValue);
      editor.putInt("test_difficulty", difficultySpinner.getSelectedItemPosition());
      editor.putInt("test_answering_mode", answeringModeSpinner.getSelectedItemPosition());
      editor.commit();
   }

   /**
    * Saving must come first, because Test configures itself only from these preferences; launching
    * it earlier would run with the last saved settings.
    */
   void startTest() {
      saveSettings();
      Intent intent = new Intent();
      intent.setClass(this, Test.class);
      startActivity(intent);
   }

   /**
    * Back and outside touches cannot dismiss the dialog; its only way out is the neutral button
    * handled by WarningBackListener.
    */
   void showInternetRequiredDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.warning);
      builder.setMessage(R.string.internet_connection_required_for_this_feature);
      builder.setNeutralButton(R.string.back, new WarningBackListener(this));
      builder.setCancelable(false);
      builder.show();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.fragment_dorbeno_test_setup);
      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setTitle(R.string.module_name_dorbeno);

      // prepare database
      phrasesDb = new PhraseDao(this);
      // The helper opened here is reset in onDestroy, together with the theme cursor fetched from
      // it below.
      phrasesDb.open();
      ArrayAdapter<CharSequence> sourceArrayAdapter;
      ArrayAdapter<CharSequence> destinationArrayAdapter;
      ArrayAdapter themeArrayAdapter;
      ArrayAdapter<CharSequence> difficultyArrayAdapter;
      ArrayAdapter<CharSequence> answeringModeArrayAdapter;

      // get objects from view
      sourceSpinner = (Spinner) findViewById(R.id.spinner_dorbeno_test_source);
      destinationSpinner = (Spinner) findViewById(R.id.spinner_dorbeno_test_destination);
      themeSpinner = (Spinner) findViewById(R.id.spinner_dorbeno_test_themes);
      difficultySpinner = (Spinner) findViewById(R.id.spinner_dorbeno_test_difficulty);
      answeringModeSpinner = (Spinner) findViewById(R.id.spinner_dorbeno_test_answering_mode);
      startButton = (Button) findViewById(R.id.button_dorbeno_test_start);

      // setup source spinner
      sourceArrayAdapter = ArrayAdapter.createFromResource(
              this, R.array.dorbeno_test_sources, android.R.layout.simple_spinner_item);
      sourceArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      sourceSpinner.setAdapter(sourceArrayAdapter);

      // setup destination spinner
      destinationArrayAdapter = ArrayAdapter.createFromResource(
              this, R.array.dorbeno_test_destinations, android.R.layout.simple_spinner_item);
      destinationArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      destinationSpinner.setAdapter(destinationArrayAdapter);

      // setup theme spinner
      themeArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
      themeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

      // get full list and my personal list phrases
      String myList = getResources().getString(R.string.my_personal_list);
      String allList = getResources().getString(R.string.phrases_list_all_phrases);
      String themeValue = "";
      themeCursor = phrasesDb.fetchThemes();
      // Positions 0 and 1 are fixed entries for all phrases and for the personal list, and the
      // database themes start at position 2. Test relies on this order when it reads a theme of 0,
      // 1 or anything higher.
      themeArrayAdapter.add(allList);
      themeArrayAdapter.add(myList);
      // Walks the cursor from wherever fetchThemes leaves it to the end, adding one label per row.
      // French reads theme_fr and any other language reads theme_en. For example, three theme rows
      // give a spinner of five entries.
      while (!themeCursor.isAfterLast()) {
         if (AppPreferences.getLanguage(this).equals("fr")) {
            themeValue = themeCursor.getString(themeCursor.getColumnIndexOrThrow("theme_fr"));
         } else {
            themeValue = themeCursor.getString(themeCursor.getColumnIndexOrThrow("theme_en"));
         }
         themeArrayAdapter.add(themeValue);
         themeCursor.moveToNext();
      }
      themeSpinner.setAdapter(themeArrayAdapter);

      // setup difficulty spinner
      difficultyArrayAdapter = ArrayAdapter.createFromResource(
              this, R.array.dorbeno_test_difficulty, android.R.layout.simple_spinner_item);
      difficultyArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      difficultySpinner.setAdapter(difficultyArrayAdapter);

      // setup answering modes spinner
      answeringModeArrayAdapter = ArrayAdapter.createFromResource(
              this, R.array.dorbeno_test_answering_modes, android.R.layout.simple_spinner_item);
      answeringModeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      answeringModeSpinner.setAdapter(answeringModeArrayAdapter);

      // retrieve saved selections
      int difficultySelection;
      int themeSelection;
      int source;
      int destination;
      int answeringMode;
      SharedPreferences preferences = AppPreferences.getPreferences(this, "dorbeno_module_prefs");
      source = preferences.getInt("test_source", 0);
      destination = preferences.getInt("test_destination", 0);
      // The theme defaults to position 2, the first database theme, while the other spinners
      // default to their first item.
      themeSelection = preferences.getInt("test_theme", 2);
      difficultySelection = preferences.getInt("test_difficulty", 0);
      answeringMode = preferences.getInt("test_answering_mode", 0);
      sourceSpinner.setSelection(source);
      destinationSpinner.setSelection(destination);
      difficultySpinner.setSelection(difficultySelection);
      answeringModeSpinner.setSelection(answeringMode);
      // A saved theme position can exceed the list when the database now returns fewer themes. For
      // example, a saved 6 with only 5 entries falls back to 0, all phrases.
      if (themeSelection < themeSpinner.getCount()) {
         themeSpinner.setSelection(themeSelection);
      } else {
         themeSpinner.setSelection(0);
      }

      // set listeners
      startButton.setOnClickListener(new StartTestListener(this));
      sourceSpinner.setOnItemSelectedListener(new SourceSelectedListener(this));
      destinationSpinner.setOnItemSelectedListener(new DestinationSelectedListener(this));
      themeSpinner.setOnItemSelectedListener(new ThemeSelectedListener(this));
      answeringModeSpinner.setOnItemSelectedListener(new AnsweringModeSelectedListener(this));
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.main_menu, menu);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      this.phrasesDb.resetHelper();
      // instanceof is false for null, so this check also covers a cursor that was never assigned;
      // the cursor stays open from onCreate until here.
      if (this.themeCursor instanceof Cursor) {
         this.themeCursor.close();
         this.themeCursor = null;
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back opens the main menu rather than returning to the previous screen. Only the first
      // event of a held key acts, and returning true consumes it.
      if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
         Intent intent = new Intent();
         intent.setClass(this, MainMenuActivity.class);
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
      // The background image set here is released in onStop, pairing the two calls over each
      // visible period.
      JaSenseiApplication.setBackgroundImage(this);
   }

   @Override
   public void onStop() {
      super.onStop();
      JaSenseiApplication.releaseBackgroundImage(this);
   }

}
