/*
 * Runs one count-with-counter quiz session, from setup to the result screen. onCreate opens the
 * four stores, loads the setup choices, builds the question list once and shows the first
 * question. Each answer, typed or self-validated, goes through recordAnswer. recordAnswer updates
 * the right/wrong counts, writes one result row and appends one entry to each of six parallel
 * lists. showNextQuestion then advances questionIndex until the list is used up. openResults
 * stores the session, decides from the elapsed time whether points apply, hands the lists to the
 * result activity and finishes this one.
 */
package com.dorrevio.android.jasensei.modules.counters.quiz_count_with_counter.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import app.base.BaseActivity;
import app.counters3.CounterPrefs;
import app.database.CounterCountValues;
import app.database.CountersDao;
import app.database.QuizResultStore;
import app.database.QuizSession;
import app.export.DataExporter;
import app.vocabulary.CounterValue;
import app.vocabulary.Word;

/**
 * Count-with-counter quiz over the counters chosen on the setup screen (CounterPrefs): each
 * question shows a number and a counter. In self-validation (answer mode 1) the reading is shown on
 * demand and the user says whether it was known; in typing (2) the user types the reading, in kana
 * or romaji. After the last question the result screen opens with one entry per answer.
 */
public class CounterCountWithCounterQuizActivity extends BaseActivity {
    /**
     * Tag under which both each answer (recordResult) and the whole session (insertSession) are
     * stored.
     */
    private static final String QUIZ_TYPE = "COUNT_WITH_COUNTER";
    /**
     * Caps the question count for the balanced selection only; the complete selection takes every
     * loaded value.
     */
    private static final int TOTAL_QUESTIONS = 15;

    public CountersDao countersDao;
    public CounterCountValues countValues;
    public QuizResultStore resultStore;
    public QuizSession quizSession;
    public ArrayList<CounterValue> questionValues = new ArrayList<>();
    public HashMap<Long, Word> wordCache = new HashMap<>();
    public Random random = new Random();
    /**
     * Set only after the questions are loaded, so openResults measures answering time and not
     * loading time.
     */
    public long startTimeMillis;

    /**
     * Starts at -1 because showNextQuestion increments before reading, so its first call shows
     * index 0.
     */
    public int questionIndex = -1;
    public int rightCount;
    public int wrongCount;
    public CounterValue currentValue;
    public Word currentCounter;
    /**
     * Set true only by openResults, once the session is stored and took long enough.
     */
    public boolean pointsEligible;

    /**
     * These six lists grow together, one entry per answered question, in answer order. openResults
     * reads correctCounterIds and results by the same index, so all six must stay the same length.
     */
    public ArrayList<String> questionPrimary = new ArrayList<>();
    public ArrayList<String> questionSecondary = new ArrayList<>();
    public ArrayList<Long> correctCounterIds = new ArrayList<>();
    public ArrayList<String> correctValues = new ArrayList<>();
    public ArrayList<String> userValues = new ArrayList<>();
    public ArrayList<Boolean> results = new ArrayList<>();

    public TextView quizPrompt;
    public TextView primaryText;
    public TextView secondaryText;
    public TextView feedbackText;
    public ImageView quizImage;
    public EditText answerInput;
    public MaterialButton validateButton;
    public MaterialButton revealButton;
    public MaterialButton knowButton;
    public MaterialButton knowNotButton;
    public MaterialButton nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counters_quiz);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.counter_quiz_count_with_counter_title);

        quizPrompt = findViewById(R.id.quiz_prompt);
        primaryText = findViewById(R.id.quiz_primary_text);
        secondaryText = findViewById(R.id.quiz_secondary_text);
        feedbackText = findViewById(R.id.quiz_feedback);
        quizImage = findViewById(R.id.quiz_image);
        quizImage.setVisibility(View.GONE);
        answerInput = findViewById(R.id.quiz_answer_input);
        validateButton = findViewById(R.id.quiz_validate_button);
        revealButton = findViewById(R.id.quiz_reveal_button);
        knowButton = findViewById(R.id.self_validation_know_btn);
        knowNotButton = findViewById(R.id.self_validation_know_not_btn);
        nextButton = findViewById(R.id.next_button);
        // The keyboard action key submits like the validate button; returning true consumes the
        // event.
        answerInput.setOnEditorActionListener((v, actionId, event) -> {
            onTypedAnswer();
            return true;
        });
        validateButton.setOnClickListener(v -> onTypedAnswer());
        revealButton.setOnClickListener(v -> revealReading());
        knowButton.setOnClickListener(v -> onSelfValidated(true));
        knowNotButton.setOnClickListener(v -> onSelfValidated(false));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextQuestion();
            }
        });

        countersDao = new CountersDao(this);
        countersDao.open();
        countValues = new CounterCountValues(this);
        countValues.open();
        resultStore = new QuizResultStore(this);
        resultStore.open();
        quizSession = new QuizSession(this);
        quizSession.open();

        // The preferences must be loaded first, since loadQuestions reads the selected counters
        // and selection mode, and showNextQuestion reads the answer mode.
        CounterPrefs.load(this);
        loadQuestions();
        startTimeMillis = System.currentTimeMillis();
        showNextQuestion();
    }

    @Override
    public void onStart() {
        super.onStart();
        JaSenseiApplication.setBackgroundImage(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        JaSenseiApplication.releaseBackgroundImage(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks let this run even if onCreate stopped before a store was created.
        if (countersDao != null) {
            countersDao.notifyChanged();
        }
        if (countValues != null) {
            countValues.close();
        }
        if (resultStore != null) {
            resultStore.close();
        }
        if (quizSession != null) {
            quizSession.close();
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

    /**
     * The primary count values of the selected counters, in random order: all of them for the
     * complete selection (2); for the balanced one (1), the counters in turn, one value each, at
     * most TOTAL_QUESTIONS.
     */
    public final void loadQuestions() {
        ArrayList<CounterValue> values = new ArrayList<>();
        // Every primary count value of the selected counters is read into memory before any
        // selection is made.
        Cursor cursor = countValues.getPrimaryForCounters(CounterPrefs.selectedCounterIds);
        if (cursor != null) {
            // Rewinding to before the first row lets the moveToNext loop visit every row,
            // including the first.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                values.add(new CounterValue(cursor));
            }
            cursor.close();
        }
        // This one shuffle decides the question order of the complete selection. In the balanced
        // selection it decides which value of each counter comes first.
        Collections.shuffle(values, random);
        // Any selection value other than 2 takes the balanced path below.
        if (CounterPrefs.questionSelection == 2) {
            questionValues.addAll(values);
            return;
        }
        // Distinct counter ids, in the order they first appear in the shuffled values.
        ArrayList<Long> counterIds = new ArrayList<>();
        for (CounterValue value : values) {
            if (!counterIds.contains(value.getCounterId())) {
                counterIds.add(value.getCounterId());
            }
        }
        // With fewer loaded values than TOTAL_QUESTIONS, every value is used.
        int total = Math.min(TOTAL_QUESTIONS, values.size());
        // Round robin: each pass gives each counter its next unused value. With counter A holding
        // three values and B one, total is 4. The first pass adds A1 and B1, the second adds A2 (B
        // has none left) and the third adds A3. Questions therefore come in counter turns rather
        // than in shuffled order.
        while (questionValues.size() < total) {
            for (Long counterId : counterIds) {
                for (CounterValue value : values) {
                    if (value.getCounterId() == counterId && questionValues.size() < total && !questionValues.contains(value)) {
                        questionValues.add(value);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Past the last question this opens the results, or shows the no-data message when results is
     * empty. Otherwise it resets every widget for the current answer mode.
     */
    public final void showNextQuestion() {
        questionIndex++;
        if (questionIndex >= questionValues.size()) {
            if (results.size() > 0) {
                openResults();
            } else {
                quizPrompt.setText(R.string.counter_quiz_no_data);
                nextButton.setVisibility(View.GONE);
            }
            return;
        }
        currentValue = questionValues.get(questionIndex);
        // Looked up once per question through the cache; getCounterLabel reads it from the field.
        currentCounter = findCounter(currentValue.getCounterId());

        quizPrompt.setText(getString(R.string.counter_quiz_count_with_counter_prompt));
        primaryText.setText(getString(R.string.counter_quiz_number_label, currentValue.getNumberLabel(this)));
        secondaryText.setText(getCounterLabel());
        feedbackText.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        // Answer mode 2 shows the text field and validate button; any other mode shows the reveal
        // button for self-validation.
        boolean typing = CounterPrefs.answerMode == 2;
        // The field is cleared and re-enabled here because onTypedAnswer disables it to block a
        // second submission.
        answerInput.setText("");
        answerInput.setEnabled(true);
        answerInput.setVisibility(typing ? View.VISIBLE : View.GONE);
        validateButton.setVisibility(typing ? View.VISIBLE : View.GONE);
        revealButton.setVisibility(typing ? View.GONE : View.VISIBLE);
        knowButton.setVisibility(View.GONE);
        knowNotButton.setVisibility(View.GONE);
    }

    /**
     * First step of self-validation: the reading is shown, and the reveal button is swapped for
     * the know and know-not buttons, which record the answer.
     */
    public final void revealReading() {
        feedbackText.setText(getReadingFeedback());
        feedbackText.setVisibility(View.VISIBLE);
        revealButton.setVisibility(View.GONE);
        knowButton.setVisibility(View.VISIBLE);
        knowNotButton.setVisibility(View.VISIBLE);
    }

    /**
     * Self-validation: the answer is stored as the find-counter quiz stores it, and the next
     * question follows.
     */
    public final void onSelfValidated(boolean known) {
        // With no typed text, the localized known or unknown label is stored as the user's answer.
        // The next question follows at once, with no next button in this mode.
        recordAnswer(getString(known ? R.string.counter_quiz_result_self_validation_known
                : R.string.counter_quiz_result_self_validation_unknown), known);
        showNextQuestion();
    }

    /**
     * Typing: the typed text is right when it is the kana, or the romaji where the value has one.
     */
    public final void onTypedAnswer() {
        // Both the editor action and the validate button call this. The field disabled by the
        // first call makes any second call for the same question return here.
        if (currentValue == null || !answerInput.isEnabled()) {
            return;
        }
        answerInput.setEnabled(false);
        validateButton.setVisibility(View.GONE);
        // Surrounding spaces are trimmed. The kana must then match exactly, while the romaji
        // comparison ignores case, so romaji typed in capitals still counts.
        String answer = answerInput.getText().toString().trim();
        String romaji = currentValue.getRomaji();
        // Without the length check, an empty romaji would accept an empty answer, since ""
        // equalsIgnoreCase "" is true.
        boolean correct = answer.equals(currentValue.getKana()) || (romaji.length() > 0 && answer.equalsIgnoreCase(romaji));
        recordAnswer(answer, correct);
        feedbackText.setText((correct ? getString(R.string.counter_quiz_correct) : getString(R.string.counter_quiz_wrong))
                + "\n" + getReadingFeedback());
        feedbackText.setVisibility(View.VISIBLE);
        // Unlike self-validation, the user moves on through the next button after reading the
        // feedback.
        nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Must run while currentValue still holds the answered question, that is, before
     * showNextQuestion replaces it. A wrong answer also vibrates the device.
     */
    public final void recordAnswer(String answer, boolean correct) {
        if (correct) {
            rightCount++;
        } else {
            wrongCount++;
            JaSenseiApplication.vibrate(this);
        }
        resultStore.recordResult(QUIZ_TYPE, currentValue.getCounterId(), 0L, currentValue.getId(), 0L, correct);

        questionPrimary.add(currentValue.getNumberLabel(this));
        questionSecondary.add(getCounterLabel());
        correctCounterIds.add(currentValue.getCounterId());
        // The correct answer listed on the result screen is the Japanese text and the kana joined
        // by a space.
        correctValues.add(currentValue.getJapaneseText() + " " + currentValue.getKana());
        userValues.add(answer);
        results.add(correct);
    }

    /**
     * Shared by the reveal and typed paths. The irregular note is appended on its own line only
     * when the value is flagged irregular.
     */
    public final String getReadingFeedback() {
        String feedback = getString(R.string.counter_quiz_feedback_count_value_pattern, currentValue.getKana(), currentValue.getRomaji());
        if (currentValue.isIrregular()) {
            feedback += "\n" + getString(R.string.counter_quiz_irregular_feedback);
        }
        return feedback;
    }

    public final String getCounterLabel() {
        // An unresolved counter yields an empty label rather than an exception.
        if (currentCounter == null) {
            return "";
        }
        return getString(R.string.counter_quiz_counter_label, currentCounter.getKanji(), currentCounter.getKana() + " / " + currentCounter.getRomaji());
    }

    /**
     * A missing counter is cached as null too, so its query runs only once per activity.
     * containsKey, rather than get, tells a cached null apart from an absent entry.
     */
    public final Word findCounter(long counterId) {
        if (wordCache.containsKey(counterId)) {
            return wordCache.get(counterId);
        }
        Cursor cursor = countersDao.getCounterById(counterId);
        Word word = null;
        if (cursor != null && cursor.getCount() > 0) {
            word = new Word(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        wordCache.put(counterId, word);
        return word;
    }

    /**
     * Stores the session as the find-counter quiz does (points only when the quiz took more than
     * 900 ms per question), then opens the result screen.
     */
    public final void openResults() {
        int count = results.size();
        // Clamped at zero in case the system clock moved back during the quiz.
        long timeMillis = Math.max(0L, System.currentTimeMillis() - startTimeMillis);
        DataExporter exporter = new DataExporter(this);
        // Every stored session gets the short hash; the full hash is written only in the eligible
        // case below.
        String shortHash = exporter.buildShortHash(rightCount, wrongCount);
        long sessionId = quizSession.insertSession(QUIZ_TYPE, CounterPrefs.answerMode, rightCount, wrongCount, count, TextUtils.join("|", CounterPrefs.selectedCounterIds), timeMillis, shortHash);
        // Points need a stored session (positive id) and more than 900 ms per answer. For 15
        // answers that means over 13,500 ms, so a 12-second run keeps only the short hash and
        // pointsEligible stays false.
        if (sessionId > 0L && timeMillis > count * 900L) {
            quizSession.updateHash(sessionId, exporter.buildHash(sessionId, rightCount, wrongCount));
            pointsEligible = true;
        }

        // The result screen takes primitive arrays for ids and flags, so the boxed lists are
        // copied out by index.
        long[] counterIds = new long[count];
        boolean[] flags = new boolean[count];
        for (int i = 0; i < count; i++) {
            counterIds[i] = correctCounterIds.get(i);
            flags[i] = results.get(i);
        }
        Intent intent = new Intent(this, CounterCountWithCounterResultActivity.class);
        intent.putExtra("extra_total", count);
        intent.putExtra("extra_right", rightCount);
        intent.putExtra("extra_wrong", wrongCount);
        intent.putStringArrayListExtra("extra_question_primary", questionPrimary);
        intent.putStringArrayListExtra("extra_question_secondary", questionSecondary);
        intent.putExtra("extra_correct_counter_ids", counterIds);
        intent.putStringArrayListExtra("extra_correct_values", correctValues);
        intent.putExtra("extra_points_eligible", pointsEligible);
        intent.putStringArrayListExtra("extra_user_values", userValues);
        intent.putExtra("extra_results", flags);
        startActivity(intent);
        // Finishing here stops back on the result screen from returning to the finished quiz.
        finish();
    }
}
