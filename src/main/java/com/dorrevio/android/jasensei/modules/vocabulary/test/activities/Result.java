/*
 * Shows the stored outcome of one vocabulary test and lets the user mark listed words as
 * favorites. onCreate reads the result row named by the "resultId" extra from StatsDatabase, then
 * shows the right and wrong counts and a whole-number percentage, and passes the stored
 * question/answer string to showResults to fill the list. Both databases are opened in onCreate
 * and closed in onDestroy, so they stay open for row clicks. A row click flips the word's favorite
 * flag in VocabularyDatabase and calls showResults again, which reuses the existing adapter. The
 * back key returns to Setup.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.core.words.ExampleWord;
import app.prefs.AppPreferences;
import com.dorrevio.android.jasensei.database.StatsDatabase;
import com.dorrevio.android.jasensei.database.VocabularyDatabase;
import com.dorrevio.android.jasensei.modules.vocabulary.test.adapters.ResultListAdapter;

import java.util.ArrayList;

/** Result screen for the vocabulary test. */
public class Result extends ListActivity {
	private VocabularyDatabase vocabularyDatabase;
	private StatsDatabase resultsDatabase;
	private TextView rightAnswersText;
	private TextView wrongAnswersText;
	private TextView percentageText;
	private Button testAgainButton;
	private Button changeSetupButton;
	private Button mainMenuButton;
	private String questionsAnswers;

	/** Open the setup activity. */
	final void openSetup() {
		Intent i;

		i = new Intent();
		i.setClass(this, Setup.class);
		startActivity(i);
		// Finishing removes this screen from the back stack, so pressing back on Setup will not
		// return here.
		finish();
	}

	/** Show test result (used to update later when user changes favorite word set). */
	private void showResults(String resultString) {
		ArrayList<String[]> results;
		String[] questionsAnswersArray;
		String[] questionAnswer;
		ResultListAdapter questionsAnswersAdapter;

		results = new ArrayList<String[]>();
		// The pipe must be escaped because split takes a regex, where a bare "|" means
		// alternation; for example "a-b|c-d" gives entries "a-b" and "c-d", and then the arrays
		// {"a","b"} and {"c","d"}. An entry with more hyphens yields more array elements.
		questionsAnswersArray = resultString.split("\\|");
		for (String questionsAnswersString : questionsAnswersArray) {
			questionAnswer = questionsAnswersString.split("-");
			results.add(questionAnswer);
		}

		// The first call finds no ResultListAdapter and creates one; later calls from
		// onListItemClick refill the same adapter, so the list is redrawn in place rather than
		// reset.
		if (!(this.getListAdapter() instanceof ResultListAdapter)) { // initial loading
			questionsAnswersAdapter = new 
					ResultListAdapter(Result.this, results, AppPreferences.getLanguage(Result.this));
			this.setListAdapter(questionsAnswersAdapter);
		} else { // update data
			questionsAnswersAdapter = (ResultListAdapter) this.getListAdapter();
			questionsAnswersAdapter.update(results);
			questionsAnswersAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set view
		this.setContentView(R.layout.vocabulary_test_result);

		int rightAnswers;
		int wrongAnswers;
		int totalAnswers;
		int percentage;
		Long resultId = null;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// If the intent has no extras, resultId stays null when it is passed to getResult.
			resultId = extras.getLong("resultId");
		}

		rightAnswersText = (TextView) findViewById(R.id.text_vocabulary_test_result_right_answers);
		wrongAnswersText = (TextView) findViewById(R.id.text_vocabulary_test_result_wrong_answers);
		percentageText = (TextView) findViewById(R.id.text_vocabulary_test_result_percentage);
		testAgainButton = (Button) findViewById(R.id.button_vocabulary_test_result_test_again);
		changeSetupButton = (Button) findViewById(R.id.button_vocabulary_test_result_change_setup);
		mainMenuButton = (Button) findViewById(R.id.button_vocabulary_test_result_main_menu);

		// Get database and open it
		resultsDatabase = new StatsDatabase(this);
		resultsDatabase.open();
		vocabularyDatabase = new VocabularyDatabase(this);
		vocabularyDatabase.open();

		// Get the results data
		Cursor resultCursor = resultsDatabase.getResult(resultId);
		rightAnswers = resultCursor.getInt(resultCursor.getColumnIndexOrThrow("right"));
		wrongAnswers = resultCursor.getInt(resultCursor.getColumnIndexOrThrow("wrong"));
		totalAnswers = resultCursor.getInt(resultCursor.getColumnIndexOrThrow("total"));
		questionsAnswers = resultCursor.getString(resultCursor.getColumnIndexOrThrow("questions_answers"));
		resultCursor.close();

		rightAnswersText.setText(String.valueOf(rightAnswers));
		wrongAnswersText.setText(String.valueOf(wrongAnswers));

		// Calculate percentage based on gathered data
		if (totalAnswers > 0) {
			// The multiplication happens before the int division, so 7 right of 9 total gives 700
			// / 9 = 77. The check on totalAnswers avoids dividing by zero and shows 0 % instead.
			percentage = (int) Math.floor((rightAnswers * 100) / totalAnswers);
		} else {
			percentage = 0;
		}
		percentageText.setText(String.valueOf(percentage)+" %");

		showResults(questionsAnswers);
		
		new ResultLoadTask(this, this).execute();

		testAgainButton.setOnClickListener(new TestAgainClickListener(this));

		changeSetupButton.setOnClickListener(new ChangeSetupClickListener(this));

		mainMenuButton.setOnClickListener(new MainMenuClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		vocabularyDatabase.close();
		resultsDatabase.close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat count of zero reacts only to the first press, not to auto-repeat while the
		// key is held. Returning true consumes the event, so the default back handling does not
		// also run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			openSetup();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Switch favorite state of the clicked word. */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The row view's id is used as the word's database row id for the lookup below.
		long rowId = v.getId();
		final ImageView favoriteImage = (ImageView) v.findViewById(R.id.image_vocabulary_test_result_row_favorite);

		// Get data from current row in word list
		Cursor wordsCursor = vocabularyDatabase.getWord(rowId);
		ExampleWord selectedWord = new ExampleWord(wordsCursor);
		wordsCursor.close();

		// Switch favorite value for the word
		if (selectedWord.isFavorite()) {
			favoriteImage.setImageResource(R.drawable.star_off);
			vocabularyDatabase.setFavorite(0, selectedWord.getWordId());
			Toast.makeText(getApplicationContext(), R.string.vocabulary_learning_word_removed_from_your_list, Toast.LENGTH_SHORT).show();
		} else {
			favoriteImage.setImageResource(R.drawable.star_on);
			vocabularyDatabase.setFavorite(1, selectedWord.getWordId());
			Toast.makeText(getApplicationContext(), R.string.vocabulary_learning_word_added_to_your_list, Toast.LENGTH_SHORT).show();
		}
		// update list
		showResults(questionsAnswers);
	}
}
