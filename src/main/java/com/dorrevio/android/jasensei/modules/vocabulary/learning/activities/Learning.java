/*
 * Shows the vocabulary list in a ListActivity with a theme spinner, a search panel and an options
 * panel, and keeps its settings in the "vocabulary_module_prefs" shared preferences. It runs in
 * one of two modes chosen from the launching intent. With no extras, it loads words by theme
 * through refreshList; with extras, it loads one word by _ID through loadWordsById and hides the
 * controls. onCreate makes this choice only when the saved state holds no id, and onResume makes
 * it again on every resume. Row handlers read the word id from the clicked view's tag.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.learning.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.database.VocabularyDatabase;
import help.HelpDialogs;
import app.prefs.AppPreferences;
import com.dorrevio.android.jasensei.core.words.ExampleWord;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.adapters.WordLearningAdapter;

public class Learning extends ListActivity {
    /**
     * Created with the activity instance, registered on searchText in onCreate and unregistered in
     * onDestroy.
     */
    private TextWatcher searchWatcher = new SearchTextWatcher(this);
    /**
     * Opened in onCreate and closed in onDestroy; every word and theme query in this class goes
     * through it.
     */
    VocabularyDatabase database;
    /**
     * Holds the selected theme position and value and the display flags; for each flag only a
     * stored 0 means No.
     */
    SharedPreferences prefs;

    // UI
    private ImageView optionsView;
    private ImageView searchView;
    private ImageView practiceView;
    private Spinner themesSpinner;

    // Options UI
    LinearLayout optionsLayout;
    LinearLayout searchLayout;
    /**
     * Hidden whenever the intent carries extras, from both onCreate and onResume.
     */
    private LinearLayout controlsLayout;
    private RadioButton displayButtonsYes;
    private RadioButton displayButtonsNo;
    private RadioButton displaySourceYes;
    private RadioButton displaySourceNo;
    private RadioButton displayRomajiYes;
    private RadioButton displayRomajiNo;
    private RadioButton displayKanaYes;
    private RadioButton displayKanaNo;
    private RadioButton displayKanjiYes;
    private RadioButton displayKanjiNo;
    private RadioButton displayCommentYes;
    private RadioButton displayCommentNo;
    private Button applyButton;

    // Search UI
    EditText searchText;
    private ImageView searchResetView;

    // Static application context
    static Context appContext;

    // Display/hide search (and the search help dialog)
    static void toggleSearch(Learning learning) {
        // Opening search also hides the options panel and asks HelpDialogs for the search help
        // under "help_search_vocabulary"; closing search leaves the options panel as it is.
        // Together with toggleOptions, this keeps at most one of the two panels open when they are
        // changed through these helpers.
        if (learning.searchLayout.getVisibility() == View.GONE) {
            learning.searchLayout.setVisibility(View.VISIBLE);
            learning.optionsLayout.setVisibility(View.GONE);
            HelpDialogs.showHelpDialog(learning, "help_search_vocabulary",
                    learning.getResources().getString(R.string.vocabulary_help_search));
        } else {
            learning.searchLayout.setVisibility(View.GONE);
        }
    }

    // Display/hide options
    static void toggleOptions(Learning learning) {
        // Works the same way as toggleSearch: opening options hides the search panel, and closing
        // options hides only the options panel.
        if (learning.optionsLayout.getVisibility() == View.GONE) {
            learning.optionsLayout.setVisibility(View.VISIBLE);
            learning.searchLayout.setVisibility(View.GONE);
        } else {
            learning.optionsLayout.setVisibility(View.GONE);
        }
    }

    // ---------------------------------------------- Code ---------------------------------------

    // Refresh the list
    public final void refreshList() {
        // Get wanted theme from preferences
        int selectedTheme = prefs.getInt("learning_selected_theme_position", 0);
        // Both keys are read separately, so they must be written together before this runs.
        String selectedThemeValue = prefs.getString("learning_selected_theme_value", "");

        // Load words according to selected theme
        Cursor cursor;
        // Position 0 fetches all words, position 1 the favorites, and position 2 or more the words
        // of the stored theme value; for example, position 4 with value "x" calls
        // fetchWordsByTheme("x").
        if (selectedTheme == 0) {
            cursor = database.fetchAllWords();
        } else if (selectedTheme == 1) {
            cursor = database.fetchFavoriteWords();
        } else {
            cursor = database.fetchWordsByTheme(selectedThemeValue);
        }

        // Managed only while the adapter takes the cursor; the first call creates the adapter, and
        // later calls swap the cursor into the existing one.
        startManagingCursor(cursor);

        // Update adapter according to cursor changes
        if (getListAdapter() instanceof WordLearningAdapter) {
            ((WordLearningAdapter) getListAdapter()).changeCursor(cursor);
        } else {
            setListAdapter(new WordLearningAdapter(this, cursor));
        }

        stopManagingCursor(cursor);
    }

    // Refresh the learning list by word id
    private void loadWordsById(Long id) {
        // Get cursor
        Cursor cursor = database.fetchWord(id);
        // Unlike refreshList, this always builds a new adapter around the single-word cursor; any
        // previous adapter is first given a null cursor so that it lets go of the one it held.
        startManagingCursor(cursor);

        // Fill the learning list
        if (getListAdapter() instanceof WordLearningAdapter) {
            ((WordLearningAdapter) getListAdapter()).changeCursor(null);
        }
        setListAdapter(new WordLearningAdapter(this, cursor));

        stopManagingCursor(cursor);
    }

    // Send to Kana learning activity
    public void kanaInfoHandler(View view) {
        // Get the word selected
        Long selectedWordId = (Long) view.getTag();

        // Query the word
        Cursor cursor = database.fetchWord(selectedWordId);
        // Reads the word's used kana, closes the cursor, and then starts the kana learning
        // activity with that string under the "kana_utilises" extra.
        startManagingCursor(cursor);

        // Process the word information
        ExampleWord wordHelper = new ExampleWord(cursor);

        // Get kana used
        String utilises = wordHelper.getUsedKana();

        // Clean
        stopManagingCursor(cursor);
        cursor.close();

        // Switch to kana learning activity
        Intent intent = new Intent(this, com.dorrevio.android.jasensei.modules.kana.learning.activities.Learning.class);
        intent.putExtra("kana_utilises", utilises); // Send used kana in intent
        startActivity(intent);
    }

    // Send to kanji learning activity
    public void kanjiInfoHandler(View view) {
        // Get the word selected
        Long selectedWordId = (Long) view.getTag();

        // Query the word
        Cursor cursor = database.fetchWord(selectedWordId);
        // Follows the same sequence as kanaInfoHandler, but uses getUsedKanji and sends the
        // "kanji_utilises" extra to the kanji learning activity.
        startManagingCursor(cursor);

        // Process the word information
        ExampleWord wordHelper = new ExampleWord(cursor);

        // Get kanji used
        String utilises = wordHelper.getUsedKanji();

        // Clean
        stopManagingCursor(cursor);
        cursor.close();

        // Switch to kanji learning activity
        Intent intent = new Intent(this, com.dorrevio.android.jasensei.modules.kanji.learning.activities.Learning.class);
        intent.putExtra("kanji_utilises", utilises); // Send used kanji in intent
        startActivity(intent);
    }

    // Defines what happens on activity load
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vocabulary_learning);

        // Set application context
        appContext = getApplicationContext();

        // Database loads the collection
        database = new VocabularyDatabase(this);
        database.open();

        // Shared preferences
        prefs = getSharedPreferences("vocabulary_module_prefs", MODE_PRIVATE);

        // Views
        optionsView = (ImageView) findViewById(R.id.vocabulary_learning_options_view);
        searchView = (ImageView) findViewById(R.id.vocabulary_learning_search_view);
        practiceView = (ImageView) findViewById(R.id.vocabulary_learning_practice_view);
        themesSpinner = (Spinner) findViewById(R.id.vocabulary_learning_themes_spinner);
        optionsLayout = (LinearLayout) findViewById(R.id.vocabulary_learning_options);
        searchLayout = (LinearLayout) findViewById(R.id.vocabulary_learning_search);
        controlsLayout = (LinearLayout) findViewById(R.id.vocabulary_learning_controls);

        // Options views & buttons
        displayButtonsYes = (RadioButton) findViewById(R.id.display_buttons_yes);
        displayButtonsNo = (RadioButton) findViewById(R.id.display_buttons_no);
        displaySourceYes = (RadioButton) findViewById(R.id.display_source_yes);
        displaySourceNo = (RadioButton) findViewById(R.id.display_source_no);
        displayRomajiYes = (RadioButton) findViewById(R.id.display_romaji_yes);
        displayRomajiNo = (RadioButton) findViewById(R.id.display_romaji_no);
        displayKanaYes = (RadioButton) findViewById(R.id.display_kana_yes);
        displayKanaNo = (RadioButton) findViewById(R.id.display_kana_no);
        displayKanjiYes = (RadioButton) findViewById(R.id.display_kanji_yes);
        displayKanjiNo = (RadioButton) findViewById(R.id.display_kanji_no);
        displayCommentYes = (RadioButton) findViewById(R.id.display_comment_yes);
        displayCommentNo = (RadioButton) findViewById(R.id.display_comment_no);
        applyButton = (Button) findViewById(R.id.options_apply_button);

        // Search
        searchText = (EditText) findViewById(R.id.vocabulary_searching_search_text);
        searchResetView = (ImageView) findViewById(R.id.vocabulary_searching_search_reset);

        // Enables filter
        getListView().setTextFilterEnabled(true);

        // Filter conditions
        searchText.addTextChangedListener(searchWatcher);

        // Get saved instance state
        Long savedInstanceWordsById = (savedInstanceState == null) ? null : (Long) savedInstanceState.getSerializable(BaseColumns._ID);

        // A Long saved under _ID skips this whole block: the spinner is not filled, the options
        // are not restored and no list is loaded here, which leaves the list to onResume.
        if (savedInstanceWordsById == null) {
            // Get extras
            Bundle extras = getIntent().getExtras();
            // getLong returns a primitive long that is boxed here, so any non-null extras bundle
            // gives a non-null id (0 when _ID is absent) and takes the single-word path; the theme
            // path runs only when the intent has no extras at all.
            Long extraWordsById = extras != null ? extras.getLong(BaseColumns._ID) : null;

            // If no id to search specifically
            if (extraWordsById == null) {
                // Fill the theme spinner
                ArrayAdapter<String> vocabularyListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
                vocabularyListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // Get strings from resources
                String allWords = getResources().getString(R.string.my_personal_list);
                String myList = getResources().getString(R.string.words_list_all_words);

                // Fill spinner
                Cursor c = database.fetchThemes();
                startManagingCursor(c);
                // Puts the words_list_all_words text (held in myList) at position 0 and the
                // my_personal_list text (held in allWords) at position 1, which matches
                // refreshList's 0 and 1 branches; theme rows start at position 2.
                vocabularyListAdapter.add(myList);
                vocabularyListAdapter.add(allWords);
                while (!c.isAfterLast()) {
                    // Each theme label comes from theme_fr when the app language is "fr" and from
                    // theme_en otherwise, and the language is checked for every row.
                    if (AppPreferences.getLanguage(this).equals("fr")) {
                        vocabularyListAdapter.add(c.getString(c.getColumnIndexOrThrow("theme_fr")));
                    } else {
                        vocabularyListAdapter.add(c.getString(c.getColumnIndexOrThrow("theme_en")));
                    }

                    c.moveToNext();
                }
                themesSpinner.setAdapter(vocabularyListAdapter);

                // Clean
                stopManagingCursor(c);
                c.close();

                // Get parameters from preferences
                if (prefs.getInt("learning_display_buttons", 1) == 0) {
                    // A missing key defaults to 1, so Yes is checked; the romaji, kana, kanji and
                    // comment pairs below follow the same rule.
                    displayButtonsYes.setChecked(false);
                    displayButtonsNo.setChecked(true);
                } else {
                    displayButtonsYes.setChecked(true);
                    displayButtonsNo.setChecked(false);
                }
                if (prefs.getInt("learning_display_romaji", 1) == 0) {
                    displayRomajiYes.setChecked(false);
                    displayRomajiNo.setChecked(true);
                } else {
                    displayRomajiYes.setChecked(true);
                    displayRomajiNo.setChecked(false);
                }
                if (prefs.getInt("learning_display_kana", 1) == 0) {
                    displayKanaYes.setChecked(false);
                    displayKanaNo.setChecked(true);
                } else {
                    displayKanaYes.setChecked(true);
                    displayKanaNo.setChecked(false);
                }
                if (prefs.getInt("learning_display_kanji", 1) == 0) {
                    displayKanjiYes.setChecked(false);
                    displayKanjiNo.setChecked(true);
                } else {
                    displayKanjiYes.setChecked(true);
                    displayKanjiNo.setChecked(false);
                }
                if (prefs.getInt("learning_display_comment", 1) == 0) {
                    displayCommentYes.setChecked(false);
                    displayCommentNo.setChecked(true);
                } else {
                    displayCommentYes.setChecked(true);
                    displayCommentNo.setChecked(false);
                }

                // When the saved position exists in the spinner, restore it; otherwise select the first theme
                if (prefs.getInt("learning_selected_theme_position", 0) < themesSpinner.getCount()) {
                    themesSpinner.setSelection(prefs.getInt("learning_selected_theme_position", 0));
                } else {
                    // For example, a stored position of 9 with only six items selects position 2.
                    themesSpinner.setSelection(2); // First theme
                }

                // Fill the list
                refreshList();
            } else {
                // Load words through method, using the id given
                loadWordsById(extraWordsById);
                // In this mode the spinner stays empty and the option buttons keep their layout
                // state, yet the listeners below are still attached.
                controlsLayout.setVisibility(View.GONE);
            }
        }

        // Helper dialog launching
        HelpDialogs.showHelpDialog(this, "help_learning_vocabulary", getResources().getString(R.string.vocabulary_help_learning));

        // Listeners
        searchResetView.setOnClickListener(new SearchResetClickListener(this));
        // Attached in every mode after the initial load, each constructed with this activity.
        themesSpinner.setOnItemSelectedListener(new ThemeSelectedListener(this));
        practiceView.setOnClickListener(new PracticeClickListener(this));
        searchView.setOnClickListener(new SearchClickListener(this));
        optionsView.setOnClickListener(new OptionsClickListener(this));
        displayButtonsYes.setOnClickListener(new DisplayButtonsYesListener(this));
        displayButtonsNo.setOnClickListener(new DisplayButtonsNoListener(this));
        displaySourceYes.setOnClickListener(new DisplaySourceYesListener(this));
        displaySourceNo.setOnClickListener(new DisplaySourceNoListener(this));
        displayRomajiYes.setOnClickListener(new DisplayRomajiYesListener(this));
        displayRomajiNo.setOnClickListener(new DisplayRomajiNoListener(this));
        displayKanaYes.setOnClickListener(new DisplayKanaYesListener(this));
        displayKanaNo.setOnClickListener(new DisplayKanaNoListener(this));
        displayKanjiYes.setOnClickListener(new DisplayKanjiYesListener(this));
        displayKanjiNo.setOnClickListener(new DisplayKanjiNoListener(this));
        displayCommentYes.setOnClickListener(new DisplayCommentYesListener(this));
        displayCommentNo.setOnClickListener(new DisplayCommentNoListener(this));
        applyButton.setOnClickListener(new ApplyClickListener(this));
    }

    // Defines what happens on activity destroy
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroy watcher
        searchText.removeTextChangedListener(searchWatcher);

        database.close(); // Destroy database instance
    }

    // Defines what happens on list element click
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // Flips only the clicked row's button layout between GONE and VISIBLE; nothing is stored
        // and no data is reloaded.
        super.onListItemClick(list, view, position, id);

        // Word buttons
        LinearLayout buttonsLayout = (LinearLayout) view.findViewById(R.id.vocabulary_learning_phrase_buttons);

        // Display/hide the word buttons
        if (buttonsLayout.getVisibility() == View.GONE) {
            buttonsLayout.setVisibility(View.VISIBLE);
        } else {
            buttonsLayout.setVisibility(View.GONE);
        }
    }

    // Defines what happens on activity resume (screen orientation change or return on current activity)
    @Override
    protected void onResume() {
        // Repeats onCreate's mode check from the intent extras, so refreshList or loadWordsById
        // runs again here even right after onCreate's own load.
        super.onResume();

        // Get extras
        Bundle extras = getIntent().getExtras();
        Long extraWordsById = extras != null ? extras.getLong(BaseColumns._ID) : null;

        // If no id to search specifically
        if (extraWordsById == null) {
            // Refresh adapter
            refreshList();
        } else {
            // Load words through method, using the id given
            loadWordsById(extraWordsById);
            controlsLayout.setVisibility(View.GONE);
        }
    }

    // Play the word sound
    public void playAudioHandler(View view) {
        // Get the clicked word info
        long wordIdSelected = (Long) view.getTag();
        // The tag must hold a Long, which is unboxed before the call.
        ExampleWord.playAudio(this, wordIdSelected);
    }

    // Set whether or not word is in personal list
    public void setFavoriteHandler(View view) {
        // Get the word ID selected
        long selectedWordId = (Long) view.getTag();

        // Query the word
        Cursor cursor = database.fetchWord(selectedWordId);
        // Managed while the word is read, then unmanaged and closed at the end of this handler.
        startManagingCursor(cursor);

        // Process the word information
        ExampleWord wordHelper = new ExampleWord(cursor);

        // Add/remove from personal list
        ImageView image = (ImageView) view;
        // The new state comes from the row's current value: a favorite is stored as 0 with
        // star_off, anything else as 1 with star_on. Only the clicked image changes until the list
        // is next reloaded.
        if (wordHelper.isFavorite()) {
            image.setImageResource(R.drawable.star_off);
            database.setFavorite(0, selectedWordId);
            Toast.makeText(getApplicationContext(), R.string.vocabulary_word_removed_from_your_list, Toast.LENGTH_SHORT).show();
        } else {
            image.setImageResource(R.drawable.star_on);
            database.setFavorite(1, selectedWordId);
            Toast.makeText(getApplicationContext(), R.string.vocabulary_word_added_from_your_list, Toast.LENGTH_SHORT).show();
        }

        // Clean
        stopManagingCursor(cursor);
        cursor.close();
    }
}
