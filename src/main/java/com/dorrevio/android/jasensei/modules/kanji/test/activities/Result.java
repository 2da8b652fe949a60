/*
 * Shows the outcome of one saved kanji test. It loads the right, wrong and total counts and an
 * encoded per-question string for a result id, then shows the counts, a whole-number percentage
 * and one list row per question through ResultListAdapter. Tapping a row toggles that kanji's
 * favorite flag in KanjiDb and rebuilds the list from the same stored string. Both databases are
 * opened in onCreate and closed in onDestroy, so list clicks in between rely on them staying open.
 */
package com.dorrevio.android.jasensei.modules.kanji.test.activities;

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
import com.dorrevio.android.jasensei.models.kanji.KanjiEntry;
import app.prefs.AppPreferences;
import app.database.KanjiDb;
import app.database.KanjiResultStore;
import com.dorrevio.android.jasensei.modules.kanji.test.adapters.ResultListAdapter;

import java.util.ArrayList;

public class Result extends ListActivity {

    /* Declare variables. */
    private TextView rightAnswersText;
    private TextView wrongAnswersText;
    private TextView percentageText;
    private Button testAgainButton;
    private Button changeSetupButton;
    private Button mainMenuButton;
	/**
	 * Kept as a field so onListItemClick can rebuild the list without reading the result store
	 * again.
	 */
	private String questionsAnswers;
    private KanjiResultStore database;
    private KanjiDb favorites;

    /**
     * Finishing after starting Setup removes this result screen from the back stack.
     */
    final void openSetup() {
        Intent setupIntent = new Intent();
        setupIntent.setClass(Result.this, Setup.class);
        startActivity(setupIntent);
        finish();
    }

    private void populateList(String questionsAnswers) {
        // Add each result to the list. Results are separated by a "|", their fields by a "-".
        ArrayList<String[]> results = new ArrayList<String[]>();
        // The bar is escaped because split takes a regex, where a bare "|" would split between
        // every character; "a-b|c-d" gives the rows ["a","b"] and ["c","d"], and an empty string
        // gives one row holding a single empty field.
        String[] allResults = questionsAnswers.split("\\|");
        for (String result : allResults) {
            String[] details = result.split("-");
            results.add(details);
        }
        // The first call creates the adapter, and later calls hand the existing one the new rows
        // and notify it so the visible list redraws.
        if (!(getListAdapter() instanceof ResultListAdapter)) {
            setListAdapter(new ResultListAdapter(this, results, AppPreferences.getLanguage(this)));
        } else {
            ((ResultListAdapter) getListAdapter()).setResults(results);
            ((ResultListAdapter) getListAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kanji_test_result);

        // Get values from bundle (result id).
        Bundle extra = getIntent().getExtras();
        // Without extras the id falls back to 0.
        long resultId = (extra != null ? extra.getLong("resultId") : 0L);

        // Get views.
        rightAnswersText = (TextView) findViewById(R.id.text_kanji_test_result_right_answers);
        wrongAnswersText = (TextView) findViewById(R.id.text_kanji_test_result_wrong_answers);
        percentageText = (TextView) findViewById(R.id.text_kanji_test_result_percentage);
        testAgainButton = (Button) findViewById(R.id.button_kanji_test_result_test_again);
        changeSetupButton = (Button) findViewById(R.id.button_kanji_test_result_change_setup);
        mainMenuButton = (Button) findViewById(R.id.button_kanji_test_result_main_menu);

        // Open databases.
        database = new KanjiResultStore(this);
        database.open();
        favorites = new KanjiDb(this);
        favorites.open5();

        // Get results from database.
        int rightAnswers;
        int wrongAnswers;
        int totalAnswers;
        // The cursor is read at once without moving it, so it is expected to already sit on the
        // result row.
        Cursor test = database.getResultById(resultId);
        rightAnswers = test.getInt(
                test.getColumnIndexOrThrow("right"));
        wrongAnswers = test.getInt(
                test.getColumnIndexOrThrow("wrong"));
        totalAnswers = test.getInt(
                test.getColumnIndexOrThrow("total"));
        questionsAnswers = test.getString(
                test.getColumnIndexOrThrow("questions_answers"));
        // Closed only after every column has been copied out.
        test.close();
        rightAnswersText.setText(String.valueOf(rightAnswers));
        wrongAnswersText.setText(String.valueOf(wrongAnswers));

        // Display percentage.
        int percentage = 0;
        if (totalAnswers > 0) {
            // The multiplication and division are done in int before floor is applied, so 7 right
            // out of 9 gives 700 / 9 = 77 and shows "77 %"; a total of zero skips the division and
            // leaves 0.
            percentage = (int) Math.floor(rightAnswers * 100 / totalAnswers);
        }

        percentageText.setText(String.valueOf(String.valueOf(percentage) + " %"));

        // Fill list.
        populateList(questionsAnswers);

        // Run background task.
        new UpdateResultsTask(this, this).execute();

        // Test again button.
        testAgainButton.setOnClickListener(new TestAgainClickListener(this));

        // Change setup button.
        changeSetupButton.setOnClickListener(new ChangeSetupClickListener(this));

        // Main menu button.
        mainMenuButton.setOnClickListener(new MainMenuClickListener(this));
    }

    /**
     * Releases the two databases opened in onCreate.
     */
    protected void onDestroy() {
        super.onDestroy();
        favorites.close();
        database.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts only to the first press, so repeats from a held key go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            openSetup();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // The row view's id is used as the kanji id, so each row must carry its kanji's id as its
        // view id.
        long currentKanjiId = view.getId();
        Cursor currentKanjiInfo = favorites.fetchById(currentKanjiId);
        KanjiEntry entry = new KanjiEntry(currentKanjiInfo);
        currentKanjiInfo.close();
        ImageView imageStar = (ImageView) view.findViewById(R.id.image_kanji_test_result_row_favorite);
        // The star icon and the stored flag (0 off, 1 on) are switched together, and the list is
        // rebuilt afterwards so the adapter redraws the rows from the new state.
        if (entry.isFavorite()) {
            imageStar.setImageResource(R.drawable.star_off);
            favorites.updateFavorite(0, entry.getId());
            Toast.makeText(getApplicationContext(), R.string.kanji_learning_kanji_removed_from_your_list, Toast.LENGTH_SHORT).show();
        } else {
            imageStar.setImageResource(R.drawable.star_on);
            favorites.updateFavorite(1, entry.getId());
            Toast.makeText(getApplicationContext(), R.string.kanji_learning_kanji_added_to_your_list, Toast.LENGTH_SHORT).show();
        }
        // Refresh list content.
        populateList(questionsAnswers);
    }
}
