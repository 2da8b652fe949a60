/*
 * Builds the form for choosing vocabulary test settings and starts a test from it. onCreate fills
 * four spinners from array resources and the theme spinner from VocabularyDatabase, and restores
 * the last chosen positions from the "vocabulary_module_prefs" preferences. startTest writes the
 * positions back to the same file, together with the chosen theme's text, and then launches Test.
 * The database is opened in onCreate and closed in onDestroy. The back key opens VocabularyMenu.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;
import app.prefs.AppPreferences;
import com.dorrevio.android.jasensei.database.VocabularyDatabase;
import com.dorrevio.android.jasensei.modules.vocabulary.VocabularyMenu;

/** Setup screen for the vocabulary test. */
public class Setup extends Activity {
    private VocabularyDatabase vocabularyDatabase;
    Spinner sourceSpinner;
    Spinner destinationSpinner;
    Spinner themeSpinner;
    Spinner difficultySpinner;
    Spinner answeringModeSpinner;
    private Button startButton;

    /** Save the chosen settings and start the test. */
    final void startTest() {
        SharedPreferences.Editor editor = getSharedPreferences("vocabulary_module_prefs", Context.MODE_PRIVATE).edit();
        // The theme is also stored as the label shown in the spinner, so it is in the current
        // language for database themes. It is read from the selected view and not from the
        // adapter.
        String themeValue = (String) ((TextView) themeSpinner.getSelectedView()).getText();
        // Positions are saved as spinner indexes, so they only keep their meaning while the
        // entries of each spinner keep the same order.
        editor.putInt("test_source", sourceSpinner.getSelectedItemPosition());
        editor.putInt("test_destination", destinationSpinner.getSelectedItemPosition());
        editor.putInt("test_theme", themeSpinner.getSelectedItemPosition());
        editor.putString("test_theme_value", themeValue);
        editor.putInt("test_difficulty", difficultySpinner.getSelectedItemPosition());
        editor.putInt("test_answering_mode", answeringModeSpinner.getSelectedItemPosition());
        // commit writes synchronously, so the settings are stored before Test is started.
        editor.commit();
        Intent i = new Intent();
        i.setClass(this, Test.class);
        startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set view
        this.setContentView(R.layout.vocabulary_test_setup);

        // Get app context
        getApplicationContext();

        // Open DB
        vocabularyDatabase = new VocabularyDatabase(this);
        vocabularyDatabase.open();

        // Setup spinners
        sourceSpinner = (Spinner) findViewById(R.id.spinner_vocabulary_test_source);
        destinationSpinner = (Spinner) findViewById(R.id.spinner_vocabulary_test_destination);
        themeSpinner = (Spinner) findViewById(R.id.spinner_vocabulary_test_themes);
        difficultySpinner = (Spinner) findViewById(R.id.spinner_vocabulary_test_difficulty);
        answeringModeSpinner = (Spinner) findViewById(R.id.spinner_vocabulary_test_answering_mode);
        startButton = (Button) findViewById(R.id.button_vocabulary_test_start);

        // Setup sources
        ArrayAdapter<CharSequence> sources = ArrayAdapter.createFromResource(
                this, R.array.vocabulary_test_sources, android.R.layout.simple_spinner_item);
        sources.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sourceSpinner.setAdapter(sources);

        // Setup destinations
        ArrayAdapter<CharSequence> destinations = ArrayAdapter.createFromResource(
                this, R.array.vocabulary_test_destinations, android.R.layout.simple_spinner_item);
        destinations.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        destinationSpinner.setAdapter(destinations);

        // Setup themes
        ArrayAdapter<String> themes = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        themes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        String fav_list = getResources().getString(R.string.my_personal_list);
        String all_words = getResources().getString(R.string.vocabulary_list_all_words);
        Cursor cursorThemes = vocabularyDatabase.getThemes();
        startManagingCursor(cursorThemes);
        // The order is fixed: index 0 is all words, index 1 is the personal list, and database
        // themes start at index 2. The saved "test_theme" index and its default of 1 rely on this
        // order.
        themes.add(all_words);
        themes.add(fav_list);
        // The loop reads from the cursor's current row up to the end, with no moveToFirst here.
        while (!cursorThemes.isAfterLast()) {
            // Only "fr" selects the French theme column; any other language reads the English
            // column.
            if (AppPreferences.getLanguage(this).equals("fr")) {
                themes.add(cursorThemes.getString(cursorThemes.getColumnIndexOrThrow("theme_fr")));
            } else {
                themes.add(cursorThemes.getString(cursorThemes.getColumnIndexOrThrow("theme_en")));
            }
            cursorThemes.moveToNext();
        }
        themeSpinner.setAdapter(themes);
        // The activity stops managing the cursor before closing it, so it will not try to requery
        // or close a cursor that is already closed.
        stopManagingCursor(cursorThemes);
        cursorThemes.close();

        // Setup difficulties
        ArrayAdapter<CharSequence> difficulties = ArrayAdapter.createFromResource(
                this, R.array.vocabulary_test_difficulty, android.R.layout.simple_spinner_item);
        difficulties.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        difficultySpinner.setAdapter(difficulties);

        // Setup answering modes
        ArrayAdapter<CharSequence> answeringModes = ArrayAdapter.createFromResource(
                this, R.array.vocabulary_test_answering_modes, android.R.layout.simple_spinner_item);
        answeringModes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        answeringModeSpinner.setAdapter(answeringModes);

        // Get settings from prefs file
        SharedPreferences setupPreferences = getSharedPreferences("vocabulary_module_prefs", Context.MODE_PRIVATE);
        // When nothing has been saved yet, the spinners fall back to positions 0, 3, 1, 0 and 0.
        sourceSpinner.setSelection(setupPreferences.getInt("test_source", 0));
        destinationSpinner.setSelection(setupPreferences.getInt("test_destination", 3));
        themeSpinner.setSelection(setupPreferences.getInt("test_theme", 1)); // select fav list by default
        difficultySpinner.setSelection(setupPreferences.getInt("test_difficulty", 0));
        answeringModeSpinner.setSelection(setupPreferences.getInt("test_answering_mode", 0));

        // Prepare test button
        startButton.setOnClickListener(new StartClickListener(this));

        // Listen for choice changes
        sourceSpinner.setOnItemSelectedListener(new SourceSelectedListener(this));
        destinationSpinner.setOnItemSelectedListener(new DestinationSelectedListener(this));
        themeSpinner.setOnItemSelectedListener(new ThemeSelectedListener(this));
        answeringModeSpinner.setOnItemSelectedListener(new AnsweringModeSelectedListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        vocabularyDatabase.close();
    }

    /** Go back to previous menu. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent i = new Intent();
            i.setClass(this, VocabularyMenu.class);
            // Setup is not finished, so it stays on the back stack below VocabularyMenu. Returning
            // true stops the default back action from also closing it.
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
