/*
 * Shows the dorbeno phrase list in a ListActivity, filtered by a theme spinner and shaped by
 * display options kept in the "dorbeno_module_prefs" shared preferences. onCreate opens the
 * PhraseDao, fills the spinner with two fixed entries and then one entry per theme row, restores
 * the option buttons and the spinner position from preferences, and loads the list. Only after
 * that does it attach the listener objects, each built with this activity. refreshList reads the
 * theme from preferences, not from the spinner, and onResume calls it again, so the list is
 * rebuilt each time the activity comes back.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.learning.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorrevio.android.jasensei.R;
import app.database.PhraseDao;
import help.HelpDialogs;
import app.prefs.AppPreferences;
import com.dorrevio.android.jasensei.models.phrase.FavoriteRow;
import com.dorrevio.android.jasensei.modules.dorbeno.learning.adapters.LearningAdapter;

public class Learning extends ListActivity {
    /**
     * Opened in onCreate and released through resetHelper in onDestroy; every query in this class
     * goes through it.
     */
    private PhraseDao database;
    /**
     * Module preferences holding the selected theme position and value and three display flags;
     * for each flag only a stored 0 means No, and any other value, including the default 1, means
     * Yes.
     */
    SharedPreferences prefs;

    // UI
    private ImageView optionsView;
    private ImageView practiceView;
    private Spinner themesSpinner;

    // Options UI
    LinearLayout optionsLayout;
    private RadioButton displaySourceYes;
    private RadioButton displaySourceNo;
    private RadioButton displayRomajiYes;
    private RadioButton displayRomajiNo;
    private RadioButton displayKanjiYes;
    private RadioButton displayKanjiNo;
    private Button applyButton;

    // Static application context
    static Context appContext;

    // Display/hide options
    static void toggleOptions(Learning learning) {
        // Static helper that works on the instance passed in: GONE becomes VISIBLE, and any other
        // visibility, INVISIBLE included, becomes GONE.
        if (learning.optionsLayout.getVisibility() == View.GONE) {
            learning.optionsLayout.setVisibility(View.VISIBLE);
        } else {
            learning.optionsLayout.setVisibility(View.GONE);
        }
    }

    // Refresh the list
    public final void refreshList() {
        // Get wanted theme from preferences
        int selectedTheme = prefs.getInt("learning_selected_theme_position", 0);
        // Position and value are read separately, so whatever changes the theme must store both
        // keys before this runs, or the list will load a theme that no longer matches the spinner.
        String selectedThemeValue = prefs.getString("learning_selected_theme_value", "");

        // Load phrases according to selected theme
        Cursor cursor;
        // Position 0 loads every phrase, position 1 the personal list, and position 2 or more
        // loads by the stored theme value; for example, position 3 with value "x" calls
        // getPhrasesByTheme("x").
        if (selectedTheme == 0) {
            cursor = database.getAllPhrases();
        } else if (selectedTheme == 1) {
            cursor = database.getPersonalPhrases();
        } else {
            cursor = database.getPhrasesByTheme(selectedThemeValue);
        }

        // The cursor is managed only while it is handed to the adapter and is released from
        // activity management right after, so from then on the adapter holds it rather than the
        // activity.
        startManagingCursor(cursor);

        // Update adapter according to cursor changes
        if (getListAdapter() instanceof LearningAdapter) {
            ((LearningAdapter) getListAdapter()).changeCursor(cursor);
        } else {
            // The first call, from onCreate, creates the adapter; later calls, for example from
            // onResume, keep that adapter and swap the new cursor in with changeCursor.
            setListAdapter(new LearningAdapter(this, cursor));
        }

        stopManagingCursor(cursor);
    }

    //  --------------------------------------------- Code ----------------------------------------

    // Defines what happens on activity load
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dorbeno_learning);

        // Set application context
        appContext = getApplicationContext();

        // Database loads the collection
        database = new PhraseDao(this);
        database.open();

        // Shared preferences
        prefs = getSharedPreferences("dorbeno_module_prefs", MODE_PRIVATE);

        // Views
        optionsView = (ImageView) findViewById(R.id.dorbeno_learning_options_view);
        practiceView = (ImageView) findViewById(R.id.dorbeno_learning_practice_view);
        themesSpinner = (Spinner) findViewById(R.id.dorbeno_learning_themes_spinner);
        optionsLayout = (LinearLayout) findViewById(R.id.dorbeno_learning_options);

        // Options views
        displaySourceYes = (RadioButton) findViewById(R.id.display_source_yes);
        displaySourceNo = (RadioButton) findViewById(R.id.display_source_no);
        displayRomajiYes = (RadioButton) findViewById(R.id.display_romaji_yes);
        displayRomajiNo = (RadioButton) findViewById(R.id.display_romaji_no);
        displayKanjiYes = (RadioButton) findViewById(R.id.display_kanji_yes);
        displayKanjiNo = (RadioButton) findViewById(R.id.display_kanji_no);
        applyButton = (Button) findViewById(R.id.options_apply_button);

        // Fill the theme spinner
        ArrayAdapter<String> phrasesListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        phrasesListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Get strings from resources
        String allPhrases = getResources().getString(R.string.my_personal_list);
        String myList = getResources().getString(R.string.phrases_list_all_phrases);

        // Fill spinner
        Cursor c = database.fetchThemes();
        startManagingCursor(c);
        // Puts the phrases_list_all_phrases text (held in myList) at position 0 and the
        // my_personal_list text (held in allPhrases) at position 1, which matches the 0 and 1
        // branches of refreshList; theme rows start at position 2.
        phrasesListAdapter.add(myList);
        phrasesListAdapter.add(allPhrases);
        while (!c.isAfterLast()) {
            // Each theme row takes its label from the theme_fr column when the app language is
            // "fr" and from theme_en for any other language; the language is checked again for
            // every row.
            if (AppPreferences.getLanguage(this).equals("fr")) {
                phrasesListAdapter.add(c.getString(c.getColumnIndexOrThrow("theme_fr")));
            } else {
                phrasesListAdapter.add(c.getString(c.getColumnIndexOrThrow("theme_en")));
            }

            c.moveToNext();
        }
        themesSpinner.setAdapter(phrasesListAdapter);

        // Clean
        stopManagingCursor(c);
        c.close();

        // Get parameters from preferences
        if (prefs.getInt("learning_display_source", 1) == 0) {
            // A missing key falls back to 1, so on a first launch the Yes button is checked; the
            // romaji and kanji pairs below follow the same rule.
            displaySourceYes.setChecked(false);
            displaySourceNo.setChecked(true);
        } else {
            displaySourceYes.setChecked(true);
            displaySourceNo.setChecked(false);
        }
        if (prefs.getInt("learning_display_romaji", 1) == 0) {
            displayRomajiYes.setChecked(false);
            displayRomajiNo.setChecked(true);
        } else {
            displayRomajiYes.setChecked(true);
            displayRomajiNo.setChecked(false);
        }
        if (prefs.getInt("learning_display_kanji", 1) == 0) {
            displayKanjiYes.setChecked(false);
            displayKanjiNo.setChecked(true);
        } else {
            displayKanjiYes.setChecked(true);
            displayKanjiNo.setChecked(false);
        }

        // When the saved position exists in the spinner, restore it; otherwise select the first theme
        if (prefs.getInt("learning_selected_theme_position", 0) < themesSpinner.getCount()) {
            // The saved position is restored then; otherwise position 2, the first theme, is
            // selected.
            themesSpinner.setSelection(prefs.getInt("learning_selected_theme_position", 0));
        } else {
            // For example, a stored position of 7 when the spinner holds only five items falls
            // back to position 2.
            themesSpinner.setSelection(2); // First theme
        }

        // Fill the list
        refreshList();

        // Helper dialog launching
        HelpDialogs.showHelpDialog(this, "help_learning_dorbeno", getResources().getString(R.string.dorbeno_help_learning));

        // Listeners
        themesSpinner.setOnItemSelectedListener(new ThemeSelectedListener(this));
        // These are attached after the initial selection and the first refreshList, and each is
        // constructed with this activity.
        practiceView.setOnClickListener(new PracticeClickListener(this));
        optionsView.setOnClickListener(new OptionsClickListener(this));
        displaySourceYes.setOnClickListener(new DisplaySourceYesListener(this));
        displaySourceNo.setOnClickListener(new DisplaySourceNoListener(this));
        displayRomajiYes.setOnClickListener(new DisplayRomajiYesListener(this));
        displayRomajiNo.setOnClickListener(new DisplayRomajiNoListener(this));
        displayKanjiYes.setOnClickListener(new DisplayKanjiYesListener(this));
        displayKanjiNo.setOnClickListener(new DisplayKanjiNoListener(this));
        applyButton.setOnClickListener(new ApplyClickListener(this));
    }

    // Defines what happens on activity destroy
    @Override
    protected void onDestroy() {
        super.onDestroy();
        database.resetHelper(); // Destroy database instance
    }

    // Defines what happens on list element click
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        super.onListItemClick(list, view, position, id);
    }

    // Defines what happens on activity resume (screen orientation change or return on current activity)
    @Override
    protected void onResume() {
        // Runs after super.onResume; on a first start this is the second load, because onCreate
        // has already filled the list.
        super.onResume();

        // Refresh the list
        refreshList();
    }

    // Play the phrase sound
    public void playAudioHandler(View view) {
        FavoriteRow.playAudio(this, ((Long) view.getTag()).longValue());
    }

    // Add/remove phrase to personal list
    public void setFavoriteHandler(View view) {
        // Get the phrase ID selected
        long selectedPhraseId = (Long) view.getTag();

        // Query the phrase
        Cursor cursor = database.getPhraseById(selectedPhraseId);
        // This cursor stays managed by the activity after the handler returns.
        startManagingCursor(cursor);

        // Process the phrase information
        FavoriteRow phraseHelper = new FavoriteRow(cursor);

        // Add/remove from personal list
        ImageView image = (ImageView) view;
        // The new state is taken from the row's current value: a favorite is stored as 0 and shows
        // star_off, anything else is stored as 1 and shows star_on. Only the clicked image
        // changes; the list is not reloaded.
        if (phraseHelper.isFavorite()) {
            image.setImageResource(R.drawable.star_off);
            database.setFavorite(0, selectedPhraseId);
            Toast.makeText(getApplicationContext(), R.string.dorbeno_phrase_removed_from_your_list, Toast.LENGTH_SHORT).show();
        } else {
            image.setImageResource(R.drawable.star_on);
            database.setFavorite(1, selectedPhraseId);
            Toast.makeText(getApplicationContext(), R.string.dorbeno_phrase_added_from_your_list, Toast.LENGTH_SHORT).show();
        }
    }
}
