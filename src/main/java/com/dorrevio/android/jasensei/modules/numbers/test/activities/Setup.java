/*
 * Activity that runs a whole numbers test on one screen by switching panels. startTest loads and
 * shuffles the chosen group and shows the question panel. showQuestion and checkAnswer then step
 * through the questions, and endTest saves the scores and shows the results under the setup panel.
 * The question list, the current index and the right, wrong and answer lists are shared state that
 * each startTest resets, and checkAnswer reads questions at the current index, so it needs a
 * startTest first. The DAO opened in onCreate serves all these steps and is reset in onDestroy.
 */
package com.dorrevio.android.jasensei.modules.numbers.test.activities;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

import app.base.BaseActivity;
import app.database.NumberDao;
import app.vocabulary2.Vocabulary;
import numbers.NumbersTestResultAdapter;

/**
 * Numbers test: the user picks a group of numbers (same groups as the learning screen), then
 * types the reading of each shown number. Answers update the right/wrong counters and end on the
 * results list.
 */
public class Setup extends BaseActivity {

    /**
     * Questions asked in one test, fewer when the group holds fewer numbers.
     */
    public static final int QUESTIONS_PER_TEST = 10;

    public NumberDao numberDao;
    public Spinner groupsSpinner;
    public View setupPanel;
    public View questionPanel;
    public TextView progressText;
    public TextView questionText;
    public EditText answerText;
    public ListView resultsList;

    /**
     * Questions of the running test, in shuffled order, at most QUESTIONS_PER_TEST of them.
     */
    public ArrayList<Vocabulary> questions = new ArrayList<>();
    /**
     * Index of the question being shown; reaching questions.size() ends the test.
     */
    public int current;
    /**
     * Row ids answered right, passed to the DAO's right counter in endTest.
     */
    public ArrayList<Long> rightIds = new ArrayList<>();
    /**
     * Row ids answered wrong, passed to the DAO's wrong counter in endTest.
     */
    public ArrayList<Long> wrongIds = new ArrayList<>();
    /**
     * One entry per answer, in question order: the row id as text, then "1" for right or "0" for
     * wrong.
     */
    public ArrayList<String[]> answers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_numbers_test_setup);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.module_name_numbers);

        numberDao = new NumberDao(this);
        numberDao.open();

        setupPanel = findViewById(R.id.numbers_test_setup_panel);
        questionPanel = findViewById(R.id.numbers_test_question_panel);
        progressText = findViewById(R.id.numbers_test_progress);
        questionText = findViewById(R.id.numbers_test_question);
        answerText = findViewById(R.id.numbers_test_answer);
        resultsList = findViewById(R.id.numbers_test_results);
        groupsSpinner = findViewById(R.id.numbers_test_groups_spinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.numbers_groups, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groupsSpinner.setAdapter(adapter);
        // Restores the group of the last test, or position 0 when none was saved.
        groupsSpinner.setSelection(getSharedPreferences("numbers_module_prefs", Context.MODE_PRIVATE).getInt("test_selected_group_position", 0));

        ((Button) findViewById(R.id.numbers_test_start_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The test uses the group now selected in the spinner.
                startTest(groupsSpinner.getSelectedItemPosition());
            }
        });

        ((Button) findViewById(R.id.numbers_test_validate_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is graded as it is, so an empty field counts as a wrong answer.
                checkAnswer(answerText.getText().toString());
            }
        });
    }

    /**
     * Picks the questions of the group at the given position of the numbers_groups array
     * (0 all numbers, 1 favorites, else the group of that number, as on the learning screen).
     */
    public void startTest(int groupPosition) {
        // The choice is saved before loading, so it is kept even when the group turns out to be
        // empty.
        getSharedPreferences("numbers_module_prefs", Context.MODE_PRIVATE).edit().putInt("test_selected_group_position", groupPosition).commit();

        Cursor cursor;
        if (groupPosition == 0) {
            cursor = numberDao.getAllNumbers();
        } else if (groupPosition == 1) {
            cursor = numberDao.getFavoriteNumbers();
        } else {
            // The spinner position is passed unchanged as the group argument.
            cursor = numberDao.getNumbersByGroup(groupPosition);
        }

        ArrayList<Vocabulary> numbers = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                numbers.add(new Vocabulary(cursor));
            }
            cursor.close();
        }

        // An empty group shows a toast and leaves the setup panel and any earlier results on
        // screen.
        if (numbers.isEmpty()) {
            Toast.makeText(this, R.string.numbers_test_no_numbers, Toast.LENGTH_SHORT).show();
            return;
        }

        Collections.shuffle(numbers);
        // Takes the first numbers after the shuffle: 25 numbers give 10 questions, and 4 give 4.
        // The copy keeps questions independent of the shuffled list, because subList is only a
        // view of it.
        questions = new ArrayList<>(numbers.subList(0, Math.min(QUESTIONS_PER_TEST, numbers.size())));
        current = 0;
        // Lists from an earlier test are cleared, so its answers are neither saved nor shown
        // again.
        rightIds.clear();
        wrongIds.clear();
        answers.clear();

        setupPanel.setVisibility(View.GONE);
        resultsList.setVisibility(View.GONE);
        questionPanel.setVisibility(View.VISIBLE);
        showQuestion();
    }

    public void showQuestion() {
        // Progress counts from 1, so the third of ten questions fills the format with 3 and 10.
        progressText.setText(getString(R.string.numbers_test_progress, current + 1, questions.size()));
        questionText.setText(String.valueOf(questions.get(current).getValue()));
        // The field is emptied for the next answer.
        answerText.setText("");
    }

    /**
     * An answer is right when it equals one of the readings of the number, in kana or in romaji
     * (several readings are separated by "|"), ignoring case and spaces.
     */
    public static boolean isRightAnswer(Vocabulary number, String answer) {
        // Spaces are removed and case is lowered on both sides of the comparison, so "Ni Juu"
        // matches "nijuu".
        String typed = answer.replace(" ", "").toLowerCase();
        // An empty answer, or one made only of spaces, is always wrong.
        if (typed.length() == 0) {
            return false;
        }
        // The romaji is checked first and the kana second, and a null field is skipped.
        String[] readings = {number.getRomaji(), number.kana};
        for (String reading : readings) {
            if (reading == null) {
                continue;
            }
            StringTokenizer st = new StringTokenizer(reading, "|");
            while (st.hasMoreTokens()) {
                if (st.nextToken().replace(" ", "").toLowerCase().equals(typed)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void checkAnswer(String answer) {
        Vocabulary number = questions.get(current);
        boolean right = isRightAnswer(number, answer);
        if (right) {
            rightIds.add(number.getRowId());
            Toast.makeText(this, R.string.numbers_test_right, Toast.LENGTH_SHORT).show();
        } else {
            wrongIds.add(number.getRowId());
            // The wrong-answer toast lists every romaji reading, with "|" shown as " / ".
            Toast.makeText(this, getString(R.string.numbers_test_wrong, number.getRomaji().replace("|", " / ")), Toast.LENGTH_LONG).show();
        }
        answers.add(new String[]{String.valueOf(number.getRowId()), right ? "1" : "0"});

        // The index advances only after the answer is recorded, and the last answer leads to
        // endTest.
        current++;
        if (current < questions.size()) {
            showQuestion();
        } else {
            endTest();
        }
    }

    public void endTest() {
        // Scores are written only here, in one batch per list, so a test left before its last
        // question saves nothing.
        numberDao.incrementRight(rightIds);
        numberDao.incrementWrong(wrongIds);

        questionPanel.setVisibility(View.GONE);
        setupPanel.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.VISIBLE);
        // The results adapter gets the recorded answers and the label of the group selected in the
        // spinner.
        resultsList.setAdapter(new NumbersTestResultAdapter(this, answers, String.valueOf(groupsSpinner.getSelectedItem())));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers an onCreate that stopped before the DAO was created.
        if (numberDao != null) {
            numberDao.resetDatabase();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
