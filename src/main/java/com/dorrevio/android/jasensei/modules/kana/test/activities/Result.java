package com.dorrevio.android.jasensei.modules.kana.test.activities;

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
import com.dorrevio.android.jasensei.models.kana.KanaEntry;
import com.dorrevio.android.jasensei.database.KanaDatabase;
import app.database.KanaResultDao;
import com.dorrevio.android.jasensei.modules.kana.test.adapters.ResultListAdapter;

import java.util.ArrayList;

/**
 * Displays results of a test and options for continuing.
 */
public class Result extends ListActivity {

    /**
     * Results are read through KanaResultDao (kana_results) and kana rows through KanaDatabase; both are opened
     * in onCreate and closed in onDestroy.
     */
    private KanaResultDao resultDatabase;
    private KanaDatabase kanaDatabase;
    private TextView rightAnswersView, wrongAnswersView, percentageView;
    private Button testAgainButton, changeSetupButton, mainMenuButton;
    private String questionsAnswers;

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it is null.</b>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kana_test_result);

        Bundle extras = getIntent().getExtras();
        // With no extras the id falls back to 0, and fetchResult is still queried with it.
        long resultId = extras != null ? extras.getLong("resultId") : 0;

        rightAnswersView = (TextView)this.findViewById(R.id.text_kana_test_result_right_answers);
        wrongAnswersView = (TextView)this.findViewById(R.id.text_kana_test_result_wrong_answers);
        percentageView = (TextView)this.findViewById(R.id.text_kana_test_result_percentage);
        testAgainButton = (Button)this.findViewById(R.id.button_kana_test_result_test_again);
        changeSetupButton = (Button)this.findViewById(R.id.button_kana_test_result_change_setup);
        mainMenuButton = (Button)this.findViewById(R.id.button_kana_test_result_main_menu);

        resultDatabase = new KanaResultDao(this);
        kanaDatabase = new KanaDatabase(this);
        resultDatabase.open();
        kanaDatabase.open();

        //query the result info
        Cursor result = resultDatabase.getResultById(resultId);
        // getInt is called without moving the cursor, so fetchResult must return a cursor already
        // positioned on the result row.
        int right = result.getInt(result.getColumnIndexOrThrow("right"));
        int wrong = result.getInt(result.getColumnIndexOrThrow("wrong"));
        int total = result.getInt(result.getColumnIndexOrThrow("total"));
        questionsAnswers = result.getString(result.getColumnIndexOrThrow("questions_answers"));
        result.close();

        rightAnswersView.setText(String.valueOf(right));
        wrongAnswersView.setText(String.valueOf(wrong));

        int percentage = 0;
        // The integer division truncates before floor is applied: right 7 of total 9 gives 700 / 9
        // = 77. The total > 0 guard avoids division by zero and shows 0 %.
        if (total > 0) percentage = (int)Math.floor(right * 100 / total);
        percentageView.setText(String.valueOf(percentage) + " %");

        //get questions/answers results
        populateList(questionsAnswers);

        new ResultUpdateTask(this, this).execute();

        testAgainButton.setOnClickListener(new TestAgainListener(this));
        changeSetupButton.setOnClickListener(new ChangeSetupListener(this));
        mainMenuButton.setOnClickListener(new MainMenuListener(this));
    }

    /**
     * Closes the databases.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        kanaDatabase.close();
        resultDatabase.resetHelper();
    }

    /**
     * On "back" button press => return to Setup window.
     *
     * @param keyCode Code of the pressed key.
     * @param event Key event.
     * @return Whether the back button press has been handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        boolean result = true;

        // Only the first back event returns to Setup; repeats from a held key go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && (event.getRepeatCount() == 0)) {
            //return to previous window (setup)
            returnToSetup();
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Clicking a kana row marks it as "fav/not fav".
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The row view's id is used as the kana id, so the adapter must give each row view its
        // kana id.
        long kanaId = v.getId();
        Cursor cursor = kanaDatabase.fetchKana(kanaId);
        KanaEntry entry = new KanaEntry(cursor);
        cursor.close();
        ImageView favoriteImage = (ImageView)v.findViewById(R.id.image_kana_test_result_row_favorite);

        //mark it as "fav/not fav"
        if (entry.isFavorite()) {
            favoriteImage.setImageResource(R.drawable.star_off);
            kanaDatabase.setFavorite(0, entry.getId());
            Toast.makeText(getApplicationContext(), R.string.kana_learning_kana_removed_from_your_list, Toast.LENGTH_SHORT).show();
        } else {
            favoriteImage.setImageResource(R.drawable.star_on);
            kanaDatabase.setFavorite(1, entry.getId());
            Toast.makeText(getApplicationContext(), R.string.kana_learning_kana_added_to_your_list, Toast.LENGTH_SHORT).show();
        }

        // Rebuilds the rows after the favourite change; the questionsAnswers string itself is
        // unchanged.
        populateList(questionsAnswers);
    }

    /**
     * Display results in list
     */
    private void populateList(String questionsAnswers) {
        ArrayList<String[]> questionsAnswersList = new ArrayList<String[]>();
        // Entries are separated by "|" and fields by "-"; split takes a regex, so the pipe is
        // escaped. "a-b|c-d" gives [a, b] and [c, d]. An empty string yields one entry holding one
        // empty field, and a field containing "-" is split further.
        String[] questionsAnswersData = questionsAnswers.split("\\|");
        for (String qaData : questionsAnswersData) {
            questionsAnswersList.add(qaData.split("-"));
        }

        //get questions/answers
        if (!(getListAdapter() instanceof ResultListAdapter)) {
            setListAdapter(new ResultListAdapter(this, questionsAnswersList));
        } else {
            ResultListAdapter listAdapter = (ResultListAdapter)getListAdapter();
            listAdapter.setItems(questionsAnswersList);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Return to setup window
     */
    final void returnToSetup() {
        Intent intent = new Intent();
        intent.setClass(this, Setup.class);
        startActivity(intent);
        // finish removes this screen, so back from Setup does not come back to the results.
        finish();
    }
}
