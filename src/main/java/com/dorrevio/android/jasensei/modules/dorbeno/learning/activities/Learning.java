package com.dorrevio.android.jasensei.modules.dorbeno.learning.activities;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.speech.RecognizerIntent;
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
import app.permissions.PermissionHelper;
import app.storage.ExternalStorageManager;
import help.HelpDialogs;
import app.prefs.AppPreferences;
import com.dorrevio.android.jasensei.models.phrase.FavoriteRow;
import com.dorrevio.android.jasensei.models.similarity.StringSimilarity;
import com.dorrevio.android.jasensei.models.similarity.matcher.MatcherChain;
import com.dorrevio.android.jasensei.models.similarity.matcher.rules.ExactMatchRule;
import com.dorrevio.android.jasensei.models.similarity.matcher.rules.KanaMatchRule;
import com.dorrevio.android.jasensei.modules.dorbeno.learning.adapters.LearningAdapter;
import com.dorrevio.android.jasensei.modules.kanji.learning.activities.LearningValneRenActivity;

import java.io.IOException;

/**
 * Lists phrases for the theme stored in preferences, and holds a panel of display options. Row
 * buttons call the public handlers with a Long phrase id in the view tag.
 */
public class Learning extends ListActivity {
    private PhraseDao database;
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

    // The recording under way and the phrase being spoken
    MediaRecorder recorder;
    FavoriteRow spokenPhrase;

    // Display/hide options
    static void toggleOptions(Learning learning) {
        // Static and package-visible so the listener classes can reach the panel through the
        // activity they hold.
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
        // Position 0 loads all phrases and 1 the personal list. Position 2 or more loads the theme
        // whose stored value is read next. With nothing saved, position 0 applies and all phrases
        // are shown.
        String selectedThemeValue = prefs.getString("learning_selected_theme_value", "");

        // Load phrases according to selected theme
        Cursor cursor;
        if (selectedTheme == 0) {
            cursor = database.getAllPhrases();
        } else if (selectedTheme == 1) {
            cursor = database.getPersonalPhrases();
        } else {
            cursor = database.getPhrasesByTheme(selectedThemeValue);
        }

        // The cursor is managed only while the adapter takes it. From then on the adapter owns it,
        // and the next changeCursor closes it.
        startManagingCursor(cursor);

        // Update adapter according to cursor changes
        if (getListAdapter() instanceof LearningAdapter) {
            ((LearningAdapter) getListAdapter()).changeCursor(cursor);
        } else {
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
        // Opened before the spinner and list are filled, and closed in onDestroy.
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
        // The all-phrases label goes first and the personal-list label second, matching positions
        // 0 and 1 in refreshList. Themes follow from position 2.
        phrasesListAdapter.add(myList);
        phrasesListAdapter.add(allPhrases);
        // No moveToFirst is called, so the cursor must already sit on its first row. A cursor with
        // no rows adds no themes.
        while (!c.isAfterLast()) {
            // Only the exact code "fr" selects the French theme name; every other language gets
            // the English one.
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

        // Get parameters from preferences
        if (prefs.getInt("learning_display_source", 1) == 0) {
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

        // With more than 15 entries, restore the saved theme; otherwise select the first theme
        if (themesSpinner.getCount() > 15) {
            // With the two fixed entries, at least 14 themes are needed to pass 15 (2 + 14 = 16).
            // The saved position is restored then; otherwise position 2, the first theme, is
            // selected.
            themesSpinner.setSelection(prefs.getInt("learning_selected_theme_position", 0));
        } else {
            themesSpinner.setSelection(2); // First theme
        }

        // Fill the list
        refreshList();

        // Helper dialog launching
        HelpDialogs.showHelpDialog(this, "help_learning_dorbeno", getResources().getString(R.string.dorbeno_help_learning));

        // Listeners
        themesSpinner.setOnItemSelectedListener(new ThemeSelectedListener(this));
        // Listeners are attached only after the initial selection and list fill. The list itself
        // follows the stored preference, not the spinner.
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
        if (recorder != null) recorder.release();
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
        // Runs after super.onResume and reloads the list on every return, so preference changes
        // made elsewhere take effect.
        super.onResume();

        // Refresh the list
        refreshList();
    }

    // Play the phrase sound
    public void playAudioHandler(View view) {
        // The tag must hold a non-null Long; any other value throws here.
        FavoriteRow.playAudio(this, ((Long) view.getTag()).longValue());
    }

    // Add/remove phrase to personal list
    public void setFavoriteHandler(View view) {
        // Get the phrase ID selected
        long selectedPhraseId = (Long) view.getTag();

        // Query the phrase
        Cursor cursor = database.getPhraseById(selectedPhraseId);
        startManagingCursor(cursor);

        // Process the phrase information
        FavoriteRow phraseHelper = new FavoriteRow(cursor);

        // Add/remove from personal list
        ImageView image = (ImageView) view;
        // The stored favourite flag decides the toggle, not the icon. Writing 0 removes the phrase
        // and 1 adds it. Only the clicked icon changes; the list is not reloaded.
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

    // The handlers below serve the row buttons that this screen's rows share with LearningFragment's

    // The phrase of a row button
    FavoriteRow phrase(View view) {
        Cursor cursor = database.getPhraseById((Long) view.getTag());
        FavoriteRow phrase = new FavoriteRow(cursor);
        cursor.close();
        return phrase;
    }

    // Open the kanji of the phrase in the kanji list, where each kanji's sheet is one tap away
    public void kanjiInfoHandler(View view) {
        Intent intent = new Intent(this, LearningValneRenActivity.class);
        intent.putExtra("args_selected_custom_query", phrase(view).japanese);
        intent.putExtra("args_selected_custom_query_keep_order", true);
        startActivity(intent);
    }

    // Say the phrase: the speech recognizer's answer is checked in onActivityResult
    public void listenToSpeech(View view) {
        spokenPhrase = phrase(view);
        Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speech.putExtra(RecognizerIntent.EXTRA_PROMPT, spokenPhrase.japanese);
        speech.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speech.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ja");
        speech.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 30);
        try {
            startActivityForResult(speech, 999);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.speech_recognition_not_supported, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999 && resultCode == RESULT_OK) {
            boolean found = false;
            for (String said : data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)) {
                MatcherChain rules = new MatcherChain();
                rules.addRule(new ExactMatchRule());
                rules.addRule(new KanaMatchRule());
                found |= new StringSimilarity(spokenPhrase.japanese, said, rules).getRate() > 70;
            }
            Toast.makeText(this, found ? R.string.congratulations_good : R.string.listen_and_try_again, Toast.LENGTH_LONG).show();
        }
    }

    // Record the phrase (12 seconds at most); a second tap stops the recording and shows it in the list
    public void startAudioRecordingHandler(View view) {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
            refreshList();
        } else if (PermissionHelper.checkRecordAudioPermission(this)) {
            String folder = new ExternalStorageManager(this).getExternalPath() + "/recordings/.dorbeno/";
            new java.io.File(folder).mkdirs();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setOutputFile(folder + view.getTag() + ".3gp");
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            recorder.setMaxDuration(12000);
            recorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) startAudioRecordingHandler(view);
            });
            try {
                recorder.prepare();
                recorder.start();
                Toast.makeText(this, R.string.recording, Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                recorder.release();
                recorder = null;
            }
        }
    }

    // Play the user's recording of the phrase
    public void startAudioPlayingHandler(View view) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(new ExternalStorageManager(this).getExternalPath() + "/recordings/.dorbeno/" + view.getTag() + ".3gp");
            player.setOnCompletionListener(MediaPlayer::release);
            player.prepare();
            player.start();
        } catch (IOException e) {
            player.release();
        }
    }
}
