/*
 * Shows a list of Japanese phrases filtered by a theme spinner, and lets the user play, record and
 * replay each phrase, mark it as a favorite, view its kanji, and say it aloud for checking by
 * speech recognition. onViewCreated opens the PhraseDao, fills the spinner, restores the saved
 * display and theme preferences, and calls loadPhrases, which picks a query from the saved spinner
 * position and hands the cursor to a LearningAdapter. The row handlers read the phrase id from the
 * clicked view's tag, and those that query keep their own cursor field, closing the previous one
 * before querying again. Recording and playback share the recorder, player and button state that
 * stopRecording and stopPlayback reset, and onPause and onDestroy call both. listenToSpeech stores
 * the phrase in currentPhrase so that onActivityResult can score the recognizer's answers against
 * it.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.learning.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import androidx.fragment.app.ListFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import app.database.PhraseDao;
import app.permissions.PermissionHelper;
import com.dorrevio.android.jasensei.models.characters.CharacterTypeHelper;
import help.HelpDialogs;
import com.dorrevio.android.jasensei.models.phrase.FavoriteRow;
import app.prefs.AppPreferences;
import com.dorrevio.android.jasensei.models.similarity.StringSimilarity;
import com.dorrevio.android.jasensei.models.similarity.matcher.MatcherChain;
import com.dorrevio.android.jasensei.models.similarity.matcher.rules.CaseMatchRule;
import com.dorrevio.android.jasensei.models.similarity.matcher.rules.ExactMatchRule;
import com.dorrevio.android.jasensei.models.similarity.matcher.rules.KanaMatchRule;
import com.dorrevio.android.jasensei.models.similarity.matcher.rules.SpacingMatchRule;
import app.storage.ExternalStorageManager;
import app.display.IconTintHelper;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;
import com.dorrevio.android.jasensei.modules.dorbeno.learning.adapters.LearningAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A ListFragment whose host Activity must implement LearningListener; the list is backed by a
 * LearningAdapter over whichever phrase cursor loadPhrases selected.
 */
public class LearningFragment extends ListFragment {

	/**
	 * Activity implementing the LearningListener
	 */
	private LearningListener listener;

	/**
	 * Database object
	 */
	private PhraseDao phraseDb;

	/**
	 * Settings SharedPreferences
	 */
	SharedPreferences prefs;

	/**
	 * Cursor objects
	 */
	private Cursor themesCursor;
	/**
	 * Used by listenToSpeech for the phrase being spoken; like the other per-handler cursors, it
	 * is closed and replaced on the next call and closed in onDestroy.
	 */
	private Cursor spareCursor;
    private Cursor phrasesCursor;
	private Cursor favoriteCursor;
	private Cursor kanjiCursor;
	private Cursor playCursor;
	private Cursor recordCursor;

	/**
	 * Views
	 */
	LinearLayout optionsPanel;
    private Spinner themesSpinner;
	private ImageButton optionsButton;
	private ImageButton practiceButton;
	/**
	 * Each Yes/No pair is kept mutually exclusive by the click listeners in onViewCreated, and the
	 * checked states are written to prefs only when applyButton is clicked.
	 */
	private RadioButton displaySourceYes, displaySourceNo, displayRomajiYes, displayRomajiNo, displayKanjiYes, displayKanjiNo; // User display choices
	private Button applyButton;

	/**
	 * MediaRecorder and MediaPlayer objects, FavoriteRow object
	 */
	private FavoriteRow currentPhrase;
	/**
	 * Non-null from the moment startAudioRecordingHandler creates it until stopRecording releases
	 * it, which can happen before start() succeeds; the recording flag tells these two cases
	 * apart.
	 */
	private MediaRecorder recorder = null;
	/**
	 * True only between a successful recorder.start() and the next stopRecording, so stop() is
	 * called only on a started recorder.
	 */
	private boolean recording = false;
	/**
	 * The button of the recording in progress; stopRecording uses it to find the row's play
	 * button, it stays set afterwards so the restart check can compare against it, and onPause and
	 * onDestroy clear it.
	 */
	private ImageButton recordingButton = null;
	/**
	 * Created by startAudioPlayingHandler and released and nulled by stopPlayback, whether that is
	 * called directly, on completion, or from onPause or onDestroy.
	 */
	private MediaPlayer player = null;
	private boolean playing = false;

	/**
	 * Any state other than GONE, including INVISIBLE, counts as shown, so the panel is hidden.
	 */
	private void toggleOptionsPanel() {
		if (optionsPanel.getVisibility() == View.GONE) {
			optionsPanel.setVisibility(View.VISIBLE);
			return;
		}
		optionsPanel.setVisibility(View.GONE);
	}

    /**
     * Picks a query from the theme position and label saved by the spinner listener, so the list
     * follows what is stored in prefs rather than reading the spinner directly.
     */
    public final void loadPhrases() {
	    int theme = prefs.getInt("learning_selected_theme_position", 0); // Get selected theme position from cache
	    String themeName = prefs.getString("learning_selected_theme_value", "");
	    // Positions 0 and 1 match the two fixed entries added first to the spinner in
	    // onViewCreated: all phrases, then the personal list.
	    if (theme == 0) {
		    phrasesCursor = phraseDb.getAllPhrases();
	    } else {
			if (theme == 1) {
				phrasesCursor = phraseDb.getPersonalPhrases();
			} else {
			    // themeName is the spinner label saved in onItemSelected, so it holds the theme_fr
			    // or theme_en text, depending on the interface language; when nothing has been
			    // saved it is the empty default.
			    phrasesCursor = phraseDb.getPhrasesByTheme(themeName);
			}
	    }
	    // The first call creates the adapter; later calls swap the new cursor into the existing
	    // adapter, so the list keeps the same adapter instance.
	    if (!(getListAdapter() instanceof LearningAdapter)) {
			LearningAdapter phrasesAdapter = new LearningAdapter(getActivity(), phrasesCursor);
		    setListAdapter(phrasesAdapter);
	    } else {
			LearningAdapter adapter = ((LearningAdapter) getListAdapter());
			adapter.changeCursor(phrasesCursor);
	    }
    }

	/**
	 * Can be called when no player exists, in which case it only clears the flag; it also serves
	 * as the completion action, so a finished clip is released.
	 */
	public final void stopPlayback() {
		if (player instanceof MediaPlayer) {
			player.stop();
			player.release();
			player = null;
		}
		playing = false;
	}

	public final void stopRecording() {
		if (recorder instanceof MediaRecorder) { // Check recorder has been initialized
			// MediaRecorder.stop() throws IllegalStateException when start() was never reached, so
			// stop is skipped for a recorder that was only configured or that failed in prepare.
			if (recording) { // Check recording has started to apply .stop()
				recorder.stop();
			}
			recorder.release();
		}
		recorder = null;
		// After a recording ends, the record button is turned grey and the same row's
		// play-recorded button is turned green and made clickable.
		if (recordingButton instanceof ImageButton) {
			IconTintHelper.tintImageView(getActivity(), recordingButton, R.color.ja_light_medium_grey); // Set gray color
			// Relies on the layout nesting: the record button's grandparent must contain
			// image_dorbeno_learning_phrase_play_recorded, otherwise playAudioButton is null on
			// the following lines.
			View parent = (View) recordingButton.getParent().getParent();
			ImageButton playAudioButton = (ImageButton) parent.findViewById(R.id.image_dorbeno_learning_phrase_play_recorded);
			IconTintHelper.tintImageView(getActivity(), playAudioButton, R.color.ja_green);
			playAudioButton.setEnabled(true);
			playAudioButton.setClickable(true);
		}
		recording = false;
	}

	//################################ Modal Sheet display ##################################
	public void kanjiInfoHandler(View view) {
		// The view's tag must hold the phrase id as a Long; the row is reloaded from the database
		// rather than read from the list.
		Long id = (Long) view.getTag(); // Openly get the tag the view has been assigned with
		if (kanjiCursor instanceof Cursor) { kanjiCursor.close(); }
		kanjiCursor = phraseDb.getPhraseById(id);
		FavoriteRow phraseToDetail = new FavoriteRow(kanjiCursor); // Get phrase object
		ArrayList<String> currentPhraseKanjiList = new ArrayList<>();
		CharacterTypeHelper dic = new CharacterTypeHelper();
		// Each character is classified on its own, and only those typed KANJI are kept, in order
		// and with repeats, so a phrase that contains the same kanji twice yields two list
		// entries.
		for (char singleKanji: phraseToDetail.japanese.toCharArray()) {
			String tempKanji = String.valueOf(singleKanji);
			int initialDicSource = dic.getCharacterType(tempKanji);
			if (initialDicSource == CharacterTypeHelper.KANJI) { // Valid kanji
				currentPhraseKanjiList.add(tempKanji); // Add the kanji
			}
		}
		// An empty list means the phrase has no kanji, and a toast is shown instead of the sheet.
		if (currentPhraseKanjiList.size() > 0) {
			// Display modal dialog to explain kanjis
			DetailedKanjiFragment kanjiSheet = new DetailedKanjiFragment();
			Bundle data = new Bundle();
			data.putStringArrayList("args_selected_kanji_stringarray", currentPhraseKanjiList);
			kanjiSheet.setArguments(data); // Send list
			if (!kanjiSheet.isAdded()) {
				kanjiSheet.show(getActivity().getSupportFragmentManager(), "detailed_kanji_sheet");
			}
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.no_kanji_found), Toast.LENGTH_SHORT).show();
		}
	}

	//################################### Speech recognition ###########################################

	public void listenToSpeech(View view) {
		// Recognition is offered only with a network connection; without one, a non-cancelable
		// dialog with a single Back button is shown.
		if (JaSenseiApplication.isNetworkAvailable(getActivity())) {
			// Check if speech recognition is supported
			PackageManager pm = getActivity().getPackageManager();
			// Asks the PackageManager for activities that handle ACTION_RECOGNIZE_SPEECH; an empty
			// result means there is no recognizer, and a long toast says so.
			List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			if (activities.size() != 0) {
				Long id = (Long) view.getTag(); // Openly get the tag the view has been assigned with
				if (spareCursor instanceof Cursor) { spareCursor.close(); }
				spareCursor = phraseDb.getPhraseById(id);
				FavoriteRow phraseToLearn = new FavoriteRow(spareCursor); // Get phrase object
				// Stored for onActivityResult, which compares the answers to this phrase's
				// Japanese text; startAudioPlayingHandler writes the same field, so whichever of
				// the two ran last sets the target.
				currentPhrase = phraseToLearn;
				Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				speech.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getPackage().getName());
				// The prompt shows the translation in the interface language, with the Japanese
				// text the user should say on the line below it.
				speech.putExtra(RecognizerIntent.EXTRA_PROMPT, phraseToLearn.getTranslation(AppPreferences.getLanguage(getActivity())) + "\n" + phraseToLearn.japanese);
				speech.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				speech.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ja");
				// Up to 30 candidates are requested, which gives onActivityResult more chances to
				// find an acceptable one.
				speech.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 30);
				// 1400 ms of silence ends the input, and the same value is given for the
				// possibly-complete threshold.
				speech.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, (Long) 1400L); // Silence length ending the input
				speech.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, (Long) 1400L);
				// Request code 999 must match the check in onActivityResult.
				startActivityForResult(speech, 999);
			} else {
				Toast.makeText(getActivity(), getString(R.string.speech_recognition_not_supported), Toast.LENGTH_LONG).show();
			}
		} else {
			// No network, display warning
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.warning);
			builder.setMessage(R.string.internet_connection_required_for_this_feature);
			builder.setNeutralButton(R.string.back, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setCancelable(false);
			builder.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; a cancelled recognition or a different request code skips
		// scoring and goes straight to the superclass.
		if (requestCode == 999 && resultCode == -1) { // RESULT_OK is -1 actually
			ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS); // This arrayList has several predictions, with possibly the most logical in first position

			// Test target phrase compared to recognized result :
			// Check all predictions, so any of them matching is fine
			boolean found = false;
			String targetPhrase = currentPhrase.japanese;
			// An exact string match among the candidates is accepted at once, without building any
			// matcher.
			if (result.contains(targetPhrase)) {
				// Success, a perfect match has been found in results array !
				found = true;
			} else {
				// No perfect match found, check with kanas and options set
				for (int i = 0; i < result.size(); i++) {
					// A fresh rule chain is built for each candidate, with the rules added in the
					// order exact, kana, case, spacing.
					MatcherChain matchRules = new MatcherChain();
					matchRules.addRule(new ExactMatchRule());
					matchRules.addRule(new KanaMatchRule());
					matchRules.addRule(new CaseMatchRule());
					matchRules.addRule(new SpacingMatchRule());
					StringSimilarity similarityRate = new StringSimilarity(targetPhrase, result.get(i), matchRules);
					// Success, a match within accuracy range has been found !
					if (similarityRate.getRate() > 70) { // Accept those higher than 70%
						found = true;
						break;
					}
				}
			}

			// Toast recognized result
			Toast results;
			if (found) {
				// Initialize congratulations message
				int message = (int) (Math.random() * 7);
				String text;
				switch (message) {
					case 1: // Message 1
						text = this.getString(R.string.congratulations_are_you_japanese);
						break;
					case 2: // Message 2
						text = this.getString(R.string.congratulations_congratulations);
						break;
					case 3: // Message 3
						text = this.getString(R.string.congratulations_teacher_cant_do_better);
						break;
					case 4: // Message 4
						text = this.getString(R.string.congratulations_become_a_interpret);
						break;
					case 5: // Message 5
						text = this.getString(R.string.congratulations_proud_of_you);
						break;
					case 6: // Message 6
						text = this.getString(R.string.congratulations_long_journey_shortcut);
						break;
					default: // Main Message
						text = this.getString(R.string.congratulations_good);
						break;
				}
				results = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
			} else {
				// Play the phrase again and try again
				FavoriteRow.playAudio(getActivity(), currentPhrase.id);
				results = Toast.makeText(getActivity(), this.getString(R.string.listen_and_try_again), Toast.LENGTH_LONG);
			}
			results.show();
		}
		// Reached for every request, including those not handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	//################################### Activity life cycle methods ###########################################
	@Override
	public void onAttach(Activity activity) {
		// The host activity is cast to LearningListener; a host that does not implement it throws
		// ClassCastException here, and practiceButton depends on this listener.
		super.onAttach(activity);
		// Save listener for callback
		listener = (LearningListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dorbeno_learning, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The database helper is reset first, then the recorder and player are released, then each
		// of the seven cursor fields is closed and nulled.
		phraseDb.resetHelper();
		stopRecording();
		recordingButton = null;
		stopPlayback();
		if (themesCursor instanceof Cursor) {
			themesCursor.close();
			themesCursor = null;
		}
		if (spareCursor instanceof Cursor) {
			spareCursor.close();
			spareCursor = null;
		}
        if (phrasesCursor instanceof Cursor) {
            phrasesCursor.close();
            phrasesCursor = null;
        }
		if (favoriteCursor instanceof Cursor) {
			favoriteCursor.close();
			favoriteCursor = null;
		}
		if (kanjiCursor instanceof Cursor) {
			kanjiCursor.close();
			kanjiCursor = null;
		}
		if (playCursor instanceof Cursor) {
			playCursor.close();
			playCursor = null;
		}
		if (recordCursor instanceof Cursor) {
			recordCursor.close();
			recordCursor = null;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Leaving the screen stops any recording in progress and any playback; recordingButton is
		// cleared only after stopRecording has used it to re-tint the buttons.
		stopRecording();
		recordingButton = null;
		stopPlayback();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Create and open database resources
		if (phraseDb == null) {
			// The DAO is created and opened only when none exists yet, so a re-created view reuses
			// the same instance.
			phraseDb = new PhraseDao(getActivity());
			phraseDb.open();
		}

		// Get views
		prefs = AppPreferences.getPreferences(getActivity(), "dorbeno_module_prefs");
		optionsButton = (ImageButton) view.findViewById(R.id.dorbeno_learning_options_view);
		practiceButton = (ImageButton) view.findViewById(R.id.dorbeno_learning_practice_view);
		themesSpinner = (Spinner) view.findViewById(R.id.dorbeno_learning_themes_spinner);
		optionsPanel = (LinearLayout) view.findViewById(R.id.dorbeno_learning_options);
		displaySourceYes = (RadioButton) view.findViewById(R.id.display_source_yes);
		displaySourceNo = (RadioButton) view.findViewById(R.id.display_source_no);
		displayRomajiYes = (RadioButton) view.findViewById(R.id.display_romaji_yes);
		displayRomajiNo = (RadioButton) view.findViewById(R.id.display_romaji_no);
		displayKanjiYes = (RadioButton) view.findViewById(R.id.display_kanji_yes);
		displayKanjiNo = (RadioButton) view.findViewById(R.id.display_kanji_no);
		applyButton = (Button) view.findViewById(R.id.options_apply_button);

		// Fill themes spinner
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		String myPhrases = this.getResources().getString(R.string.my_personal_list);
		String allPhrases = this.getResources().getString(R.string.phrases_list_all_phrases);
		// A themes cursor left from an earlier view creation is closed before fetching again.
		if (themesCursor instanceof Cursor) { themesCursor.close(); }
		themesCursor = phraseDb.fetchThemes();
		// Default choices
		adapter.add(allPhrases);
		// These two fixed entries must stay at positions 0 and 1, because loadPhrases maps those
		// positions to the all-phrases and personal queries.
		adapter.add(myPhrases);
		// Add themes
		while (!themesCursor.isAfterLast()) {
			// Display themes localized string (in English or French depending on interface language)
			if (AppPreferences.getLanguage(getActivity()).equals("fr")) {
				// The language setting decides the label: "fr" uses theme_fr and any other value
				// uses theme_en; this label is what gets saved and later passed to
				// getPhrasesByTheme.
				adapter.add(themesCursor.getString(themesCursor.getColumnIndexOrThrow("theme_fr")));
			} else {
				adapter.add(themesCursor.getString(themesCursor.getColumnIndexOrThrow("theme_en")));
			}
			// The loop reads from the cursor's current position until it passes the last row.
			themesCursor.moveToNext();
		}
		// Apply adapter
		themesSpinner.setAdapter(adapter);

		// Check and set phrase element displayed (source, romaji, kanjis...)
		int initialSource = prefs.getInt("learning_display_source", 1);
		// Each display option is stored as 1 (shown) or 0 (hidden); a missing key reads as 1, so
		// with nothing saved, source, romaji and kanji are all shown.
		if (initialSource == 0) {
			displaySourceYes.setChecked(false);
			displaySourceNo.setChecked(true);
		} else {
			displaySourceYes.setChecked(true);
			displaySourceNo.setChecked(false);
		}
		int initialRomaji = prefs.getInt("learning_display_romaji", 1);
		if (initialRomaji == 0) {
			displayRomajiYes.setChecked(false);
			displayRomajiNo.setChecked(true);
		} else {
			displayRomajiYes.setChecked(true);
			displayRomajiNo.setChecked(false);
		}
		int initialKanji = prefs.getInt("learning_display_kanji", 1);
		if (initialKanji == 0) {
			displayKanjiYes.setChecked(false);
			displayKanjiNo.setChecked(true);
		} else {
			displayKanjiYes.setChecked(true);
			displayKanjiNo.setChecked(false);
		}

		// Initialize selected theme
		int selectedThemePosition = 2; // Default theme is first theme after the "all" and "personal" entries
		// The saved position is restored when the spinner holds it; otherwise index 2 is selected.
		if (prefs.getInt("learning_selected_theme_position", 0) < themesSpinner.getCount()) {
			selectedThemePosition = prefs.getInt("learning_selected_theme_position", 0);
		}
		// Example: with three themes the spinner holds 5 entries, so a saved 4 is restored and a
		// saved 6 falls back to 2; with nothing saved, the default 0 is below the count and
		// selects all phrases.
		themesSpinner.setSelection(selectedThemePosition);

		// Form can be loaded with all phrases or selected theme ones
		loadPhrases();

		//################################# Options handlers ##############################
		// Check for help message
		HelpDialogs.showHelpDialog(getActivity(), "help_learning_dorbeno", this.getResources().getString(R.string.dorbeno_help_learning));

		// Attached after setSelection and the direct loadPhrases call; on each selection it saves
		// the position and label, then reloads the list from those prefs.
		themesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Both values are saved because loadPhrases uses the position for the fixed
				// entries and the label for theme queries.
				prefs.edit()
						.putInt("learning_selected_theme_position", position)
						.putString("learning_selected_theme_value", parent.getItemAtPosition(position).toString())
						.apply();
				loadPhrases();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		practiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards to the host activity through the listener saved in onAttach.
				listener.onLearningPractice();
			}
		});

		optionsButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				toggleOptionsPanel();
			}
		});

		displaySourceYes.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				// Each pair is kept exclusive by hand: clicking one side checks it and unchecks
				// the other, and nothing is saved until Apply is clicked.
				displaySourceNo.setChecked(false);
				displaySourceYes.setChecked(true);
			}
		});
		displaySourceNo.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				displaySourceYes.setChecked(false);
				displaySourceNo.setChecked(true);
			}
		});

		displayRomajiYes.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				displayRomajiNo.setChecked(false);
				displayRomajiYes.setChecked(true);
			}
		});
		displayRomajiNo.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				displayRomajiYes.setChecked(false);
				displayRomajiNo.setChecked(true);
			}
		});

		displayKanjiYes.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				displayKanjiNo.setChecked(false);
				displayKanjiYes.setChecked(true);
			}
		});
		displayKanjiNo.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				displayKanjiYes.setChecked(false);
				displayKanjiNo.setChecked(true);
			}
		});

		applyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Each option is written with its own apply() as 1 or 0, and the options panel is
				// then hidden.
				if (displaySourceYes.isChecked()) {
					prefs.edit().putInt("learning_display_source", 1).apply();
				} else {
					prefs.edit().putInt("learning_display_source", 0).apply();
				}
				if (displayRomajiYes.isChecked()) {
					prefs.edit().putInt("learning_display_romaji", 1).apply();
				} else {
					prefs.edit().putInt("learning_display_romaji", 0).apply();
				}
				if (displayKanjiYes.isChecked()) {
					prefs.edit().putInt("learning_display_kanji", 1).apply();
				} else {
					prefs.edit().putInt("learning_display_kanji", 0).apply();
				}

				// Hide panel
				optionsPanel.setVisibility(View.GONE);
			}
		});
	}

	//################################# Phrase handlers methods ##############################
	public void playAudioHandler(View view) {
		long phraseId = (Long) view.getTag(); // Openly get the tag the view has been assigned with
		// This path does not use the player field, so it is separate from the recorded-audio
		// playback in startAudioPlayingHandler.
		FavoriteRow.playAudio(getActivity(), phraseId);
	}

	public void setFavoriteHandler(View view) {
		long phraseId = (Long) view.getTag();
		if (favoriteCursor instanceof Cursor) { favoriteCursor.close(); }
		// The favorite flag is read from a fresh database row rather than from the adapter, so the
		// toggle follows the stored state.
		favoriteCursor = phraseDb.getPhraseById(phraseId);
		FavoriteRow phrase = new FavoriteRow(favoriteCursor); // Get phrase object

		ImageButton button = (ImageButton) view;
		// A favorite is set to 0 with a grey icon; otherwise it is set to 1 with a yellow icon,
		// and each case is followed by a toast.
		if (phrase.isFavorite()) {
			// Unfavorite
			IconTintHelper.tintImageView(getActivity(), button, R.color.ja_light_medium_grey);
			phraseDb.setFavorite(0, phraseId);
			// Notify user
			Toast.makeText(getActivity(), R.string.dorbeno_phrase_removed_from_your_list, Toast.LENGTH_SHORT).show();
		} else {
			// Favorite
			IconTintHelper.tintImageView(getActivity(), button, R.color.ja_yellow);
			phraseDb.setFavorite(1, phraseId);
			// Notify user
			Toast.makeText(getActivity(), R.string.dorbeno_phrase_added_from_your_list, Toast.LENGTH_SHORT).show();
		}
	}

	public void startAudioPlayingHandler(View view) {
		long phraseId = (Long) view.getTag(); // Openly get the tag the view has been assigned with
		// Any earlier playback is stopped and released first, so only one player exists at a time.
		stopPlayback();
		if (playCursor instanceof Cursor) { playCursor.close(); }
		playCursor = phraseDb.getPhraseById(phraseId);
		FavoriteRow phraseToPlay = new FavoriteRow(playCursor); // Get phrase object
		currentPhrase = phraseToPlay;
		player = new MediaPlayer();
		ExternalStorageManager storage = new ExternalStorageManager(getActivity());
		// The same path that startAudioRecordingHandler writes to, e.g. id 42 gives the external
		// path followed by /recordings/.dorbeno/42.3gp.
		String path = storage.getExternalPath() + "/recordings/.dorbeno/" + phraseToPlay.id +  ".3gp";
		File audioFile = new File(path);
		// Nothing is played when no recording exists for this phrase.
		if (audioFile.isFile() && audioFile.exists()) {
			try {
				player.setDataSource(path);
				player.prepare();
				player.start();
				playing = true;
				// On completion, stopPlayback releases the player and clears the playing flag.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stopPlayback();
					}
				});
			} catch (IOException e) {
				// A failed setDataSource or prepare releases the player, clears the flag and shows
				// a warning toast.
				e.printStackTrace();
				player.release();
				player = null;
				playing = false;
				Toast.makeText(getActivity(), R.string.warning, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void startAudioRecordingHandler(View view) {
		ImageButton audioRecordingButton = (ImageButton) view;
		// Nothing further happens here when the permission check returns false.
		if (PermissionHelper.checkRecordAudioPermission(getActivity())) {
			// When idle, a click starts recording for the clicked row; when already recording, the
			// click stops it, and a click on a different row's button then starts recording on
			// that row.
			if (!recording) {
				long phraseId = (Long) view.getTag(); // Openly get the tag the view has been assigned with
				if (recordCursor instanceof Cursor) { recordCursor.close(); }
				recordCursor = phraseDb.getPhraseById(phraseId);
				FavoriteRow phraseToRecord = new FavoriteRow(recordCursor); // Get phrase object
				ExternalStorageManager storage = new ExternalStorageManager(getActivity());
				File folder = new File(storage.getExternalPath() + "/recordings/.dorbeno");
				// The folder is created on first use, and mkdirs also creates any missing parent
				// folders.
				if (!folder.isDirectory()) {
					folder.mkdirs(); // Create folder only the first time
				}
				// Releases any leftover recorder before a new one is created.
				stopRecording();
				// Begin recording and set associated vars
				IconTintHelper.tintImageView(getActivity(), audioRecordingButton, R.color.ja_red);
				// MediaRecorder needs this order: audio source, then output format, then output
				// file and encoder, then prepare and start; calls made out of this order throw
				// IllegalStateException.
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setOutputFile(storage.getExternalPath() + "/recordings/.dorbeno/" + phraseToRecord.id +  ".3gp");
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				recorder.setAudioEncodingBitRate(16);
				// The sampling rate is 22050 Hz, and the recording ends on its own after 12000 ms
				// through the info listener below.
				recorder.setAudioSamplingRate(22050);
				recorder.setMaxDuration(12000); // Record phrase 12 seconds max
				recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
					@Override
					public void onInfo(MediaRecorder mr, int what, int extra) {
						// The recorder reports the 12-second limit here, and stopRecording then
						// ends the recording and enables the row's play button.
						if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
							stopRecording();
						}
					}
				});
				try {
					recorder.prepare();
					recorder.start();
					Toast.makeText(getActivity(), getResources().getString(R.string.recording), Toast.LENGTH_SHORT).show();
					// recording and recordingButton are set only after start succeeds, so
					// stopRecording calls stop() only on a started recorder.
					recording = true;
					recordingButton = audioRecordingButton;
				} catch (IOException e) {
					e.printStackTrace();
					// stopRecording releases the failed recorder without calling stop(), because
					// recording is still false; the clicked button is then re-tinted grey.
					stopRecording();
					IconTintHelper.tintImageView(getActivity(), audioRecordingButton, R.color.ja_light_medium_grey);
					Toast.makeText(getActivity(), R.string.warning, Toast.LENGTH_SHORT).show();
				}
			} else {
				// Reset main record button color
				stopRecording();
				// If recording is already started but user clicks on another button, restart on correct button
				if (!recordingButton.toString().equals(audioRecordingButton.toString())) {
					startAudioRecordingHandler(audioRecordingButton);
				}
			}
		}
	}
}
