/*
 * Shows a vocabulary word list and lets the user switch lists, change display options, search,
 * play audio and practise pronunciation. On view creation it opens the vocabulary, tracking and
 * review databases, then fills the list from one of three sources. These are word ids passed in
 * the intent, words containing a kanji id passed in the intent, or the saved list. A saved list is
 * either a tracking-database list with a positive id or one of today's review lists, -98 or -99.
 * selectList and refreshWordList keep selectedListId, the themes button, the saved preference and
 * the adapter cursor in step, and report changes to the host activity through LearningCallbacks.
 * For speech practice, listenToSpeech stores the word and starts a recognizer with request code
 * 999; onActivityResult then scores the spoken candidates against that word.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import androidx.fragment.app.ListFragment;
import androidx.appcompat.app.AlertDialog;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.database.ReviewDatabase;
import com.dorrevio.android.jasensei.database.TrackingDatabase;
import com.dorrevio.android.jasensei.database.VocabularyDatabase;
import help.HelpDialogs;
import app.prefs.AppPreferences;
import com.dorrevio.android.jasensei.models.similarity.StringSimilarity;
import com.dorrevio.android.jasensei.models.similarity.matcher.MatcherChain;
import com.dorrevio.android.jasensei.models.similarity.matcher.rules.CaseMatchRule;
import com.dorrevio.android.jasensei.models.similarity.matcher.rules.KanaMatchRule;
import com.dorrevio.android.jasensei.models.similarity.matcher.rules.ExactMatchRule;
import com.dorrevio.android.jasensei.models.similarity.matcher.rules.SpacingMatchRule;
import com.dorrevio.android.jasensei.models.vocabulary.VocabularyWord;
import com.dorrevio.android.jasensei.models.vocabulary.WordListCursor;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.adapters.WordLearningAdapter;
import app.vocabulary.listdialog.VocabularyListSelectorFragment;

import java.util.ArrayList;
import java.util.List;

public class LearningFragment extends ListFragment implements
		VocabularyListSelectorFragment.OnListSelectedListener {
	VocabularyDatabase vocabularyDatabase;
	private TrackingDatabase trackingDatabase;
	private ReviewDatabase reviewDatabase;
	/**
	 * Each cursor field is owned here and closed in onDestroy. listCursor backs the adapter after
	 * showWordIds or loadKanjiWords, wordsCursor backs it after refreshWordList, and
	 * selectedListCursor holds the tracking row of the chosen list.
	 */
	private Cursor pendingCursor, wordsCursor, listCursor, selectedListCursor;
	Cursor extraCursor;
	/**
	 * Positive values are tracking-database list ids, while -98 and -99 mean today's recognition
	 * and writing review. 12 is the fallback used when nothing is saved, when the saved value is
	 * 0, or when a chosen list does not have status 1.
	 */
	Long selectedListId = 12L;
	/**
	 * Set by selectList and read by onListSelected to check whether the chosen list has status 1.
	 */
	private WordListCursor currentListInfo;
	LinearLayout optionsLayout, searchLayout;
	private LinearLayout controlsLayout;
	private Button themesButton;
	private ImageView optionsView, searchView, practiceView;
	/**
	 * Points at the same "vocabulary_module_prefs" file that loadPreferences and saveSelectedList
	 * open again, so all three see the same keys.
	 */
	SharedPreferences prefs;
	VocabularyListSelectorFragment listManagerDialog;
	private LearningCallbacks callback;
	EditText searchEditText;
	private ImageView searchResetView;
	/**
	 * Created together with the fragment; it is added to the search box in onViewCreated and
	 * removed in onDestroy.
	 */
	private TextWatcher searchTextWatcher = new SearchTextWatcher(this);
	/**
	 * Set by listenToSpeech before the recognizer starts, and read in onActivityResult when its
	 * result comes back.
	 */
	private VocabularyWord speechWord;
	// Preferences
	private RadioButton skillRecognitionRadio, skillWritingRadio;
	private RadioButton sourceYesRadio, sourceNoRadio;
	private RadioButton romajiYesRadio, romajiNoRadio;
	private RadioButton kanaYesRadio, kanaNoRadio;
	private RadioButton kanjiYesRadio, kanjiNoButton;
	private RadioButton commentYesButton, commentNoButton;
	private Button applyOptionsButton;

	/* Life cycle */

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement LearningCallbacks. The
		// callback is used by selectList, refreshWordList and onListItemClick.
		callback = (LearningCallbacks) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_vocabulary_learning, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        //Open databases
		vocabularyDatabase = new VocabularyDatabase(getActivity());
		// All three databases are opened before any loading below, because every loader queries
		// them; onDestroy closes them.
		vocabularyDatabase.open();
		trackingDatabase = new TrackingDatabase(getActivity());
		trackingDatabase.open();
		reviewDatabase = new ReviewDatabase(getActivity());
        reviewDatabase.open();

		//Restore preferences
		prefs = AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs");

		//find views
		optionsView = (ImageView) view.findViewById(R.id.vocabulary_learning_options_view);
		searchView = (ImageView) view.findViewById(R.id.vocabulary_learning_search_view);
		practiceView = (ImageView) view.findViewById(R.id.vocabulary_learning_practice_view);
		themesButton = (Button) view.findViewById(R.id.vocabulary_learning_themes_button);
		optionsLayout = (LinearLayout) view.findViewById(R.id.vocabulary_learning_options);
		searchLayout = (LinearLayout) view.findViewById(R.id.vocabulary_learning_search);
		controlsLayout = (LinearLayout) view.findViewById(R.id.vocabulary_learning_controls);
		// Preferences
		skillRecognitionRadio = (RadioButton) view.findViewById(R.id.display_skill_recognition);
		skillWritingRadio = (RadioButton) view.findViewById(R.id.display_skill_writing);
		sourceYesRadio = (RadioButton) view.findViewById(R.id.display_source_yes);
		sourceNoRadio = (RadioButton) view.findViewById(R.id.display_source_no);
		romajiYesRadio = (RadioButton) view.findViewById(R.id.display_romaji_yes);
		romajiNoRadio = (RadioButton) view.findViewById(R.id.display_romaji_no);
		kanaYesRadio = (RadioButton) view.findViewById(R.id.display_kana_yes);
		kanaNoRadio = (RadioButton) view.findViewById(R.id.display_kana_no);
		kanjiYesRadio = (RadioButton) view.findViewById(R.id.display_kanji_yes);
		kanjiNoButton = (RadioButton) view.findViewById(R.id.display_kanji_no);
		commentYesButton = (RadioButton) view.findViewById(R.id.display_comment_yes);
		commentNoButton = (RadioButton) view.findViewById(R.id.display_comment_no);
		applyOptionsButton = (Button) view.findViewById(R.id.options_apply_button);
		// Search
		searchEditText = (EditText) view.findViewById(R.id.vocabulary_searching_search_text);
		searchResetView = (ImageView) view.findViewById(R.id.vocabulary_searching_search_reset);

		//List search initialization
		getListView().setTextFilterEnabled(true);
		searchEditText.addTextChangedListener(searchTextWatcher);

		//Load preferences and last selected list
		if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().getIntegerArrayList("VOCABULARY_SELECTED_WORD_IDS") != null) {
			ArrayList<Integer> wordIds = getActivity().getIntent().getExtras().getIntegerArrayList("VOCABULARY_SELECTED_WORD_IDS");
			// An empty id list loads nothing at all, and the preferences are not applied either.
			if (wordIds.size() > 0) {
				showWordIds(wordIds);
			}
		} else if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().getLong("VOCABULARY_SELECTED_KANJI_ID") > 0) {
			Long kanjiId = getActivity().getIntent().getExtras().getLong("VOCABULARY_SELECTED_KANJI_ID");
			if (kanjiId != null) {
				loadKanjiWords(kanjiId);
				// In kanji mode the list is fixed, so the list and option controls are hidden.
				controlsLayout.setVisibility(View.GONE);
			} else {
				loadPreferences();
				refreshWordList(selectedListId);
			}
		} else {
			loadPreferences();
			refreshWordList(selectedListId);
		}

		//Create list manager
		listManagerDialog = new VocabularyListSelectorFragment();
		// Registers this fragment as the dialog's target with request code 1.
		listManagerDialog.setTargetFragment(this, 1);

		//Tosting display mode
		if (prefs.getInt("learning_display_skill", 0) == 0) {
			Toast.makeText(getActivity(), getString(R.string.recognition_skill_view), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getActivity(), getString(R.string.writing_skill_view), Toast.LENGTH_LONG).show();
		}

		//Set listeners
		searchResetView.setOnClickListener(new ClearSearchListener(this));
		themesButton.setOnClickListener(new ThemesClickListener(this));
		practiceView.setOnClickListener(new PracticeClickListener(this));
		searchView.setOnClickListener(new SearchClickListener(this));
		optionsView.setOnClickListener(new OptionsClickListener(this));
		// Preferences
		skillRecognitionRadio.setOnClickListener(new SkillRecognitionListener(this));
		skillWritingRadio.setOnClickListener(new SkillWritingListener(this));
		sourceYesRadio.setOnClickListener(new SourceYesListener(this));
		sourceNoRadio.setOnClickListener(new SourceNoListener(this));
		romajiYesRadio.setOnClickListener(new RomajiYesListener(this));
		romajiNoRadio.setOnClickListener(new RomajiNoListener(this));
		kanaYesRadio.setOnClickListener(new KanaYesListener(this));
		kanaNoRadio.setOnClickListener(new KanaNoListener(this));
		kanjiYesRadio.setOnClickListener(new KanjiYesListener(this));
		kanjiNoButton.setOnClickListener(new KanjiNoListener(this));
		commentYesButton.setOnClickListener(new CommentYesListener(this));
		commentNoButton.setOnClickListener(new CommentNoListener(this));
		applyOptionsButton.setOnClickListener(new ApplyOptionsListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		// This also runs right after onViewCreated on first display, so the same source is loaded
		// again. In the word-id case the controls are hidden here as well, which onViewCreated
		// does not do.
		if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().getIntegerArrayList("VOCABULARY_SELECTED_WORD_IDS") != null) {
			ArrayList<Integer> wordIds = getActivity().getIntent().getExtras().getIntegerArrayList("VOCABULARY_SELECTED_WORD_IDS");
			if (wordIds.size() > 0) {
				showWordIds(wordIds);
				controlsLayout.setVisibility(View.GONE);
			}
		} else if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().getLong("VOCABULARY_SELECTED_KANJI_ID") > 0) {
			Long kanjiId = getActivity().getIntent().getExtras().getLong("VOCABULARY_SELECTED_KANJI_ID");
			loadKanjiWords(kanjiId);
			controlsLayout.setVisibility(View.GONE);
		} else {
			loadPreferences();
			refreshWordList(selectedListId);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The watcher is detached before the cursors go away, so later text changes cannot reach a
		// closed list.
		searchEditText.removeTextChangedListener(searchTextWatcher);
		vocabularyDatabase.close();
		trackingDatabase.close();
		reviewDatabase.close();
		// The instanceof tests also act as null checks, because null is never an instance of
		// Cursor.
		if (pendingCursor instanceof Cursor) {
			pendingCursor.close();
			pendingCursor = null;
		}
		if (wordsCursor instanceof Cursor) {
			wordsCursor.close();
			wordsCursor = null;
		}
		if (extraCursor instanceof Cursor) {
			extraCursor.close();
			extraCursor = null;
		}
		if (listCursor instanceof Cursor) {
			listCursor.close();
			listCursor = null;
		}
		if (selectedListCursor instanceof Cursor) {
			selectedListCursor.close();
			selectedListCursor = null;
		}
	}


	/* Preferences */

	private void loadPreferences() {
		//Vocabulary module preferences
		SharedPreferences modulePrefs = AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs");

		//Get vocabulary type
		if (prefs.getInt("learning_display_skill", 0) == 0) {
			skillRecognitionRadio.setChecked(true);
			skillWritingRadio.setChecked(false);
		} else {
			skillRecognitionRadio.setChecked(false);
			skillWritingRadio.setChecked(true);
		}
		// The skill defaults to 0 (recognition), and each display flag defaults to 1 (Yes); only a
		// stored 0 selects No. Both radios of each pair are set explicitly, so neither keeps a
		// stale state.
		if (prefs.getInt("learning_display_source", 1) == 0) {
			sourceYesRadio.setChecked(false);
			sourceNoRadio.setChecked(true);
		} else {
			sourceYesRadio.setChecked(true);
			sourceNoRadio.setChecked(false);
		}
		if (prefs.getInt("learning_display_romaji", 1) == 0) {
			romajiYesRadio.setChecked(false);
			romajiNoRadio.setChecked(true);
		} else {
			romajiYesRadio.setChecked(true);
			romajiNoRadio.setChecked(false);
		}
		if (prefs.getInt("learning_display_kana", 1) == 0) {
			kanaYesRadio.setChecked(false);
			kanaNoRadio.setChecked(true);
		} else {
			kanaYesRadio.setChecked(true);
			kanaNoRadio.setChecked(false);
		}
		if (prefs.getInt("learning_display_kanji", 1) == 0) {
			kanjiYesRadio.setChecked(false);
			kanjiNoButton.setChecked(true);
		} else {
			kanjiYesRadio.setChecked(true);
			kanjiNoButton.setChecked(false);
		}
		if (prefs.getInt("learning_display_comment", 1) == 0) {
			commentYesButton.setChecked(false);
			commentNoButton.setChecked(true);
		} else {
			commentYesButton.setChecked(true);
			commentNoButton.setChecked(false);
		}

		//Last selected list
		selectedListId = modulePrefs.getLong("learning_selected_list", 12);
		// A stored 0 is mapped back to the default list 12.
		if (selectedListId == 0) {
			selectedListId = 12L;
		}
		// selectList saves the id again, reloads the words and notifies the host.
		selectList(selectedListId);
	}

	private void showWordIds(ArrayList<Integer> wordIds) {
		ArrayList<Long> ids = new ArrayList<>();
		for (Integer i : wordIds) {
			// Non-positive ids are dropped and the rest are widened to long; for example, [3, 0,
			// -1, 7] becomes [3, 7].
			if (i > 0) {
				ids.add((long) i);
			}
		}
		// The new adapter is set before the old cursor is closed, so the list never shows rows
		// from a closed cursor.
		Cursor oldCursor = listCursor;
		listCursor = vocabularyDatabase.getWords(prefs.getInt("learning_display_skill", 0), ids);

		ListAdapter adapter = new WordLearningAdapter(getActivity(), listCursor);
		LearningFragment.this.setListAdapter(adapter);
		if (oldCursor != null) {
			oldCursor.close();
		}
	}

	private void saveSelectedList() {
        //Vocabulary module preferences
        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "vocabulary_module_prefs");
        // This local prefs hides the field of the same name but opens the same file. commit()
        // writes synchronously, and its success flag is not checked.
        SharedPreferences.Editor editor = prefs.edit();

		//Shared prefs editor
		editor.putLong("learning_selected_list", selectedListId);
		//Save
		editor.commit();
	}

	// Shows or hides the search bar, hiding the options panel when the search bar opens
	static void toggleSearchLayout(LearningFragment fragment) {
		if (fragment.searchLayout.getVisibility() == View.GONE) {
			fragment.searchLayout.setVisibility(View.VISIBLE);
			fragment.optionsLayout.setVisibility(View.GONE);
			// The help request is repeated each time the search bar opens; HelpDialogs receives
			// the key and text.
			HelpDialogs.showHelpDialog(fragment.getActivity(), "help_search_vocabulary",
					fragment.getResources().getString(R.string.vocabulary_help_search));
		} else {
			fragment.searchLayout.setVisibility(View.GONE);
		}
	}

	// Shows or hides the options panel, hiding the search bar when the options panel opens
	static void toggleOptionsLayout(LearningFragment fragment) {
		if (fragment.optionsLayout.getVisibility() == View.GONE) {
			fragment.optionsLayout.setVisibility(View.VISIBLE);
			fragment.searchLayout.setVisibility(View.GONE);
		} else {
			fragment.optionsLayout.setVisibility(View.GONE);
		}
	}


	/* List management */

	@Override
	public final void onListSelected(long listId) {
		// Positive ids are tracking lists. Of the non-positive ids, only the review ids -98 and
		// -99 are acted on, and any others, including 0, are ignored.
		if (listId > 0) {
			//List selected
			selectList(listId);
			selectedListId = listId;
			// By this point selectList has already saved and loaded the chosen list. If its status
			// is not 1, the dialog offers installation and the code then falls back to list 12,
			// which is saved and loaded again.
			if (currentListInfo.status != 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.information);
				builder.setMessage(R.string.vocabulary_help_main_menu);
				builder.setNegativeButton(R.string.button_close, new ListNegativeListener(this));
				builder.setPositiveButton(R.string.install_button, new ListPositiveListener(this));
				builder.show();
				//Select default list
				selectedListId = 12L;
				selectList(selectedListId);
			}
		} else { //Today's review lists
			if (listId == -98L || listId == -99L) {
				//Selected list to practice
				selectList(listId);
				selectedListId = listId;
			}
		}
	}

	private void selectList(Long id) {
		if (id > 0) {
			//List selected, check if it exists
			selectedListCursor = trackingDatabase.getList(id);
			if (selectedListCursor != null && selectedListCursor instanceof Cursor) {
				currentListInfo = new WordListCursor(selectedListCursor);
				// The id read from the row overrides the requested one.
				selectedListId = currentListInfo.id;
				String themesButtonText = currentListInfo.name;
				// The French name is used only when the app language is "fr"; every other language
				// shows the default name.
				if (AppPreferences.getLanguage(getActivity()).equals("fr")) {
					themesButtonText = currentListInfo.nameFr;
				}
				themesButton.setText(themesButtonText);

				Drawable d = currentListInfo.getIcon(getActivity());
				if (d != null) {
					// setCompoundDrawables draws nothing unless the drawable has bounds, so the
					// icon is sized to 45 by 45 pixels. A null icon simply clears the slot.
					d.setBounds(0, 0, 45, 45);
				}
				themesButton.setCompoundDrawables(d, null, null, null);
				// The order is: save the id, reload the words, then tell the host which list is
				// shown.
				saveSelectedList();
				refreshWordList(id);
				callback.onSelectList(id);
			}
		} else if (id == -98L || id == -99L) {
			if (id == -98L) {
				themesButton.setText(getString(R.string.todays_review_recognition));
			} else if (id == -99L) {
				themesButton.setText(getString(R.string.todays_review_writing));
			}
			// Review lists have no icon, so any icon left from a previous list is cleared.
			themesButton.setCompoundDrawables(null, null, null, null);
			selectedListId = id;
			saveSelectedList();
			refreshWordList(id);
			callback.onSelectList(id);
		}
	}

	public final void refreshWordList(Long id) {
		this.selectedListId = id;
		// Positive ids read their word ids from the tracking list row; -98 and -99 read them from
		// today's review table; any other id loads nothing.
		if (this.selectedListId > 0) {
			//List selected, populate list only if DB has at least 1 entry
			if (selectedListCursor instanceof Cursor) {
				// The cursor opened by selectList is closed before it is reopened, so only one
				// tracking row cursor stays open.
				selectedListCursor.close();
			}
			selectedListCursor = null;
			wordsCursor = null;

			selectedListCursor = trackingDatabase.getList(id);
			// Words are loaded only if the list row exists. The WordListCursor is built before the
			// cursor is closed.
			if (selectedListCursor instanceof Cursor && selectedListCursor.getCount() > 0) {
				ArrayList<Long> ids = new ArrayList<>();
				WordListCursor info = new WordListCursor(selectedListCursor);
				selectedListCursor.close();

				ids = info.getWordIds();
				// The current skill preference is passed along with the ids, just as in the other
				// loaders.
				wordsCursor = vocabularyDatabase.getWords(prefs.getInt("learning_display_skill", 0), ids);
			}
		} else if (this.selectedListId == -98L || this.selectedListId == -99L) {
			// Load ids from today's review
			ArrayList<Long> ids = new ArrayList<>();
			wordsCursor = null;
			Cursor c = null;
			if (this.selectedListId == -98L) {
				c = reviewDatabase.getReviewWords(0); // Recognition
			} else if (this.selectedListId == -99L) {
				c = reviewDatabase.getReviewWords(1); // Writing
			}
			if (c instanceof Cursor && c.getCount() > 0) {
				// Rewinds to before the first row so the loop visits every row, whatever position
				// the cursor started at.
				c.moveToPosition(-1);
				while (c.moveToNext()) {
					// For example, review rows whose motId values are 5 and 9 give ids [5, 9],
					// which are then loaded for the current skill.
					ids.add(c.getLong(c.getColumnIndexOrThrow("motId")));
				}
				// Get list
				wordsCursor = vocabularyDatabase.getWords(prefs.getInt("learning_display_skill", 0), ids);
			}
			// The review cursor is closed whether or not it had rows, because only the ids are
			// kept.
			if (c instanceof Cursor) {
				c.close();
			}
		}
		// If no words are found, the adapter keeps showing the previous list and onListRefreshed
		// is not called.
		if (wordsCursor instanceof Cursor && wordsCursor.getCount() > 0) {
			//Words found, display list
			if (getListAdapter() instanceof WordLearningAdapter == false) {
				ListAdapter adapter = new WordLearningAdapter(getActivity(), wordsCursor);
				LearningFragment.this.setListAdapter(adapter);
			} else {
				((WordLearningAdapter) getListAdapter()).changeCursor(wordsCursor);
			}
			// The host receives the row id of the first word in the new list.
			callback.onListRefreshed(getListAdapter().getItemId(0));
		}
	}

	private void loadKanjiWords(Long idKanji) {
		String query = "";
		String orderBy = "";
		// The skill chosen here decides which tracking rows are joined to the words.
		int skill = prefs.getInt("learning_display_skill", 0);
		//align user app language
        if (AppPreferences.getLanguage(vocabularyDatabase.context).equals("fr")) {
			//user wants alphabetical order in french
			query = "('|' || kanji_utilises || '|') LIKE " + "\"%|" + idKanji + "|%\"";
			// The LIKE filter is the same in both branches, and only the sort columns follow the
			// app language. Wrapping kanji_utilises in pipes matches whole ids only: a value of
			// 3|15 becomes |3|15|, which matches %|15|% but not %|5|%.
			orderBy = "theme_fr ASC, alphabet_fr ASC";
		} else {
			//user wants alphabetical order in english
			query = "('|' || kanji_utilises || '|') LIKE " + "\"%|" + idKanji + "|%\"";
			orderBy = "theme_en ASC, alphabet_en ASC";
		}
		//get words with the kanji
		String sql = "SELECT k._id AS _id, k.mot_kanji AS mot_kanji, k.categorie AS categorie, k.theme_fr AS theme_fr, k.theme_en AS theme_en, k.mot_fr AS mot_fr, k.mot_en AS mot_en, k.mot_romaji AS mot_romaji, k.mot_kana AS mot_kana, k.mot_kanji AS mot_kanji, k.nature AS nature, k.alphabet_fr AS alphabet_fr, k.alphabet_en AS alphabet_en, k.commentaire_fr AS commentaire_fr, k.commentaire_en AS commentaire_en, k.kanji_utilises AS kanji_utilises, k.kana_utilises AS kana_utilises, k.right AS right, k.wrong AS wrong, k.favorite AS favorite, t.competence AS competence, t.repetitions AS repetitions, t.facteur_facilite AS facteur_facilite, t.qualite_reponse AS qualite_reponse, t.total_justes AS total_justes, t.total_faux AS total_faux, t.pourcentage_justes AS pourcentage_justes, t.intervalle AS intervalle, t.derniere_repetition AS derniere_repetition FROM vocabulary k LEFT JOIN (SELECT * FROM vocabulary_tracking WHERE competence = "
				+ skill + ") t ON k._id = t.motId WHERE " + query + " AND (t.competence = " + skill
				+ " OR t.competence ISNULL) ORDER BY " + orderBy;
		// The left join against tracking rows for the current skill keeps words that have never
		// been practised, with null tracking columns, and the competence ISNULL test lets those
		// rows through.
		Cursor c = vocabularyDatabase.db.rawQuery(sql, null);
		if (c instanceof Cursor) {
			c.moveToFirst();
		}
		// Same swap order as showWordIds: the new adapter is installed first, then the previous
		// listCursor is closed.
		Cursor oldCursor = listCursor;
		listCursor = c;

		ListAdapter adapter = new WordLearningAdapter(getActivity(), listCursor);
		LearningFragment.this.setListAdapter(adapter);
		if (oldCursor != null) {
			oldCursor.close();
		}
	}


	/* Speech management */

	public void listenToSpeech(View v) {
		// Speech practice needs a network connection; without one, a non-cancelable dialog
		// explains this.
		if (JaSenseiApplication.isNetworkAvailable(getActivity())) {
			PackageManager pm = getActivity().getPackageManager();
			List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			// If no installed activity handles the recognize-speech action, the user gets a toast
			// instead.
			if (activities.size() != 0) {
				//It's a speech recognition enabled device
				Long id = (Long) v.getTag();

				//Open cursor with new word
				Cursor wordCursor = vocabularyDatabase.getWord(id);
				// The word is read into an object before its cursor is closed; it is kept in
				// speechWord for scoring the result.
				VocabularyWord word = new VocabularyWord(wordCursor);
				if (wordCursor != null) {
					wordCursor.close();
				}
				this.speechWord = word;

				Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				speechIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
				if (AppPreferences.getLanguage(getActivity()).equals("fr")) {
					// The prompt shows the meaning in the app language, then a full-width space,
					// then the Japanese text in corner brackets.
					speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, word.meaningFr + "　「" + word.japaneseText + "」 ");
				} else {
					speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, word.meaningEn + "　「" + word.japaneseText + "」 ");
				}
				speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ja");
				// Up to 30 candidate transcriptions are requested, and onActivityResult checks
				// each of them.
				speechIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 30);

				// Silence lengths (ms) before the recognizer ends the session
				speechIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, new Long(1400));
				speechIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, new Long(1400));
				// Request code 999 is the value onActivityResult checks for. Starting from the
				// fragment sends the result back to this fragment.
				startActivityForResult(speechIntent, 999);
			} else {
				//Speech recognition not supported on current device
				Toast.makeText(getActivity(), getString(R.string.speech_recognition_not_supported), Toast.LENGTH_LONG).show();
			}
		} else {
			//Offer user to go online to allow speech recognition
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.warning);
			builder.setMessage(R.string.internet_connection_required_for_this_feature);
			builder.setNeutralButton(R.string.back, new SpeechBackListener(this));
			builder.setCancelable(false);
			builder.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only code 999 with RESULT_OK is scored; a cancelled or failed recognition does nothing
		// here.
		if (requestCode == 999) {//Came from speech recognition
			if (resultCode == getActivity().RESULT_OK) {
				// Get speech recognition results
				boolean speechValid = false;
				ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Both ASCII and full-width parentheses are removed, so a target of ab(c) is
				// compared as abc.
				String targetSpeech = speechWord.speechText.replace("(", "").replace(")", "").replace("（", "").replace("）", "");
				// An exact match with any candidate passes at once, without scoring.
				if (thingsYouSaid.contains(targetSpeech)) {
					// exact match always valid
					speechValid = true;
				} else {
					// second chance: check similarity score > 70
					for (int i = 0; i < thingsYouSaid.size(); i++) {
						// redefine string similarity strategy
						MatcherChain strategy = new MatcherChain();
						// A fresh chain with the same four rules, in the same order, is built for
						// each candidate before it is scored.
						strategy.addRule(new ExactMatchRule());
						strategy.addRule(new SpacingMatchRule());
						strategy.addRule(new CaseMatchRule());
						strategy.addRule(new KanaMatchRule());
						StringSimilarity similarityScorer = new StringSimilarity(targetSpeech, thingsYouSaid.get(i), strategy);
						// The rate must be strictly above 70, so a score of exactly 70 fails. The
						// first candidate that passes ends the loop.
						if (similarityScorer.getRate() > 70) {
							// similarity > 70
							speechValid = true;
							break;
						}
					}
				}

				if (speechValid) {
					String encourage = "";
					// Math.random() is below 1, so the truncated value is from 0 to 6, with each
					// of the seven messages equally likely.
					switch ((int) (Math.random() * 7)) {
						case 0:
							encourage = getString(R.string.congratulations_good);
							break;
						case 1:
							encourage = getString(R.string.congratulations_are_you_japanese);
							break;
						case 2:
							encourage = getString(R.string.congratulations_congratulations);
							break;
						case 3:
							encourage = getString(R.string.congratulations_teacher_cant_do_better);
							break;
						case 4:
							encourage = getString(R.string.congratulations_become_a_interpret);
							break;
						case 5:
							encourage = getString(R.string.congratulations_proud_of_you);
							break;
						case 6:
							encourage = getString(R.string.congratulations_long_journey_shortcut);
							break;
						default:
							encourage = getString(R.string.congratulations_good);
							break;
					}
					Toast.makeText(getActivity(), encourage, Toast.LENGTH_LONG).show();
				} else {
					// pronunciation not valid
					VocabularyWord.playAudio(getActivity(), speechWord.id);
					Toast.makeText(getActivity(), getString(R.string.listen_and_try_again), Toast.LENGTH_LONG).show();
				}
			}
		}
		// The superclass is called for every request code, whether or not it was handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The id is the row id the adapter reports for the clicked word; it is passed to the host.
		callback.onSelectWord(id);
	}

	public void playAudioHandler(View v) {
		//play audio
		long id = (Long) v.getTag();
		// The view's tag must hold the word id as a Long; it is unboxed here and boxed again for
		// playAudio.
		VocabularyWord.playAudio(getActivity(), Long.valueOf(id));
	}

}
