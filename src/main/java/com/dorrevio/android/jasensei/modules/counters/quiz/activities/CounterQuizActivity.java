/*
 * Runs a multiple-choice quiz on counters in one of two modes, chosen by an intent extra. In one
 * mode the user picks the counter that fits a usage word; in the other, the user picks the kana
 * reading of a number counted with a given counter. onCreate binds the views, opens four data
 * stores, loads the usages, quiz counter ids and counter values into lists once, then shows the
 * first question. Each Next click builds a new random question from those in-memory lists. A
 * choice click records the result, shows feedback and reveals Next, and both question builders
 * resolve counter words through one shared cache.
 */
package com.dorrevio.android.jasensei.modules.counters.quiz.activities;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import app.base.BaseActivity;
import app.content.ContentItem;
import app.content.ModuleCatalog;
import app.database.CountersDao;
import app.database.CounterCountValues;
import app.database.CounterQuizDao;
import app.database.QuizResultStore;
import app.storage.ExternalStorageManager;
import app.vocabulary.CounterValue;
import app.vocabulary.Usage;
import app.vocabulary.Word;

public class CounterQuizActivity extends BaseActivity {
    /**
     * Mode values compared with the "extra_quiz_type" extra; since only TYPE_COUNT is tested for,
     * any other string, including an unknown one, runs the pick-counter mode.
     */
    private static final String TYPE_FIND = "FIND_COUNTER";
    private static final String TYPE_COUNT = "COUNT_WITH_COUNTER";

    public CountersDao countersDao;
    public CounterQuizDao quizDao;
    public CounterCountValues countValues;
    public QuizResultStore resultStore;
    public String quizType;
    /**
     * Filled once by loadCounterData; buildFindQuestion draws a random usage from this list on
     * each attempt.
     */
    public ArrayList<Usage> usages = new ArrayList<Usage>();
    /**
     * Pool for count mode; buildCountQuestion draws a random entry from this list on each attempt.
     */
    public ArrayList<CounterValue> counterValues = new ArrayList<CounterValue>();
    /**
     * Counters allowed as answers in pick-counter mode; fewer than two means no wrong option can
     * exist, so buildFindQuestion gives up at once.
     */
    public ArrayList<Long> quizCounterIds = new ArrayList<Long>();
    /**
     * Keyed by counter id; a key can map to null, recording that the lookup found no row.
     */
    public HashMap<Long, Word> wordCache = new HashMap<Long, Word>();
    /**
     * One generator serves both the random picks and the shuffles.
     */
    public Random random = new Random();
    public TextView quizPrompt;
    public TextView primaryText;
    public TextView secondaryText;
    public TextView feedbackText;
    public ImageView quizImage;
    public MaterialButton choice1;
    public MaterialButton choice2;
    public MaterialButton choice3;
    public MaterialButton choice4;
    public MaterialButton nextButton;
    /**
     * Null when no question could be built, in which case onChoiceSelected ignores clicks.
     */
    public Question currentQuestion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counters_quiz);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing or empty extra falls back to the pick-counter mode.
        quizType = getIntent().getStringExtra("extra_quiz_type");
        if (quizType == null || quizType.length() == 0) {
            quizType = TYPE_FIND;
        }
        getSupportActionBar().setTitle(TYPE_COUNT.equals(quizType) ? R.string.counter_quiz_count_with_counter_title : R.string.counter_quiz_pick_counter_title);
        // The order matters: views must be bound before showNextQuestion writes to them, and the
        // stores must be opened before loadCounterData queries them.
        bindViews();
        initDaos();
        loadCounterData();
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
        // Each store is null-checked because it is assigned only in initDaos; the two DAOs are
        // notified while the other two stores are closed.
        if (countersDao != null) {
            countersDao.notifyChanged();
        }
        if (quizDao != null) {
            quizDao.notifyChanged();
        }
        if (countValues != null) {
            countValues.close();
        }
        if (resultStore != null) {
            resultStore.close();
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

    public final void bindViews() {
        quizPrompt = findViewById(R.id.quiz_prompt);
        primaryText = findViewById(R.id.quiz_primary_text);
        secondaryText = findViewById(R.id.quiz_secondary_text);
        feedbackText = findViewById(R.id.quiz_feedback);
        quizImage = findViewById(R.id.quiz_image);
        choice1 = findViewById(R.id.choice_1);
        choice2 = findViewById(R.id.choice_2);
        choice3 = findViewById(R.id.choice_3);
        choice4 = findViewById(R.id.choice_4);
        nextButton = findViewById(R.id.next_button);
        // One listener serves all four choice buttons; it reads the Choice that showChoices stored
        // in the button tag, so an untagged button passes null, which onChoiceSelected ignores.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChoiceSelected((Choice) v.getTag());
            }
        };
        choice1.setOnClickListener(listener);
        choice2.setOnClickListener(listener);
        choice3.setOnClickListener(listener);
        choice4.setOnClickListener(listener);
        // Every click draws a fresh random question, and nothing stops the same question from
        // coming back.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextQuestion();
            }
        });
    }

    public final void initDaos() {
        countersDao = new CountersDao(this);
        countersDao.open();
        quizDao = new CounterQuizDao(this);
        quizDao.open();
        countValues = new CounterCountValues(this);
        countValues.open();
        resultStore = new QuizResultStore(this);
        resultStore.open();
    }

    public final void loadCounterData() {
        // Both cursors are rewound to before the first row so the moveToNext loops read every row,
        // and each cursor is closed once it has been read.
        quizCounterIds = quizDao.getQuizCounterIds();
        Cursor cursor = quizDao.getRandomQuizUsage();
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                usages.add(new Usage(cursor));
            }
            cursor.close();
        }
        Cursor valuesCursor = countValues.getPrimaryValues();
        if (valuesCursor != null) {
            valuesCursor.moveToPosition(-1);
            while (valuesCursor.moveToNext()) {
                counterValues.add(new CounterValue(valuesCursor));
            }
            valuesCursor.close();
        }
    }

    /**
     * Picks the builder by mode; a null result, meaning no data or 30 failed attempts, switches
     * the screen to the no-data message instead.
     */
    public final void showNextQuestion() {
        if (TYPE_COUNT.equals(quizType)) {
            currentQuestion = buildCountQuestion();
        } else {
            currentQuestion = buildFindQuestion();
        }
        if (currentQuestion == null) {
            showNoData();
            return;
        }
        quizPrompt.setText(Question.getPrompt(currentQuestion));
        primaryText.setText(Question.getPrimaryText(currentQuestion));
        secondaryText.setText(Question.getSecondaryText(currentQuestion));
        feedbackText.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        showChoices(Question.getChoices(currentQuestion));
        // Only pick-counter questions carry an image usage, and the image view stays hidden when
        // no bitmap could be loaded for it.
        if (Question.getImageUsage(currentQuestion) != null && showUsageImage(Question.getImageUsage(currentQuestion))) {
            quizImage.setVisibility(View.VISIBLE);
        } else {
            quizImage.setVisibility(View.GONE);
        }
    }

    /**
     * Tries up to 30 random usages. For each one, the counter of the usage is the correct answer,
     * and wrong answers come from the quiz counters minus every counter this vocabulary also
     * accepts, up to four choices in all. Example: with quiz counters {1,2,3} and a vocabulary
     * accepting 1 and 2, only 3 remains, which gives two choices; if it accepted all three, only
     * the correct choice would be left, so that attempt is retried.
     */
    public final Question buildFindQuestion() {
        if (usages.size() == 0 || quizCounterIds.size() < 2) {
            return null;
        }
        for (int attempt = 0; attempt < 30; attempt++) {
            Usage usage = usages.get(random.nextInt(usages.size()));
            Word correct = findWord(usage.getCounterId());
            // A usage whose counter has no word row cannot give a correct answer, so another usage
            // is drawn.
            if (correct == null) {
                continue;
            }
            ArrayList<Long> usageCounterIds = quizDao.getCounterIdsForVocabulary(usage.getVocabularyId());
            ArrayList<Long> counters = new ArrayList<>(quizCounterIds);
            // Counters that also fit this usage are not offered as wrong answers
            counters.removeAll(usageCounterIds);
            Collections.shuffle(counters, random);
            ArrayList<Choice> choices = new ArrayList<Choice>();
            // The correct choice goes in first, so addUniqueChoice drops any wrong choice that
            // shares its kanji rather than the answer itself. The value id is 0 in this mode.
            addUniqueChoice(choices, new Choice(correct.getKanji(), formatKanaRomaji(correct), true, correct.getWordId(), usage.getVocabularyId(), 0));
            for (Long counterId : counters) {
                Word w = findWord(counterId);
                if (w != null) {
                    addUniqueChoice(choices, new Choice(w.getKanji(), formatKanaRomaji(w), false, w.getWordId(), usage.getVocabularyId(), 0));
                }
                // Checked after each add, so at most three wrong choices join the correct one.
                if (choices.size() >= 4) {
                    break;
                }
            }
            // A single choice means nothing wrong was left to offer, so this attempt is abandoned.
            if (choices.size() < 2) {
                continue;
            }
            // Shuffling keeps the correct answer from always landing on the first button.
            Collections.shuffle(choices, random);
            Question q = new Question();
            Question.setPrompt(q, getString(R.string.counter_quiz_pick_counter_prompt));
            Question.setPrimaryText(q, usage.getWordLabel());
            Question.setSecondaryText(q, usage.getWord().getKana() + " · " + usage.getLocalizedText(this));
            Question.setFeedback(q, getString(R.string.counter_quiz_feedback_counter_pattern, usage.getWordLabel(), correct.getKanji(), formatKanaRomaji(correct)));
            Question.setChoices(q, choices);
            Question.setImageUsage(q, usage);
            // The word and vocabulary ids go into recordResult when the user answers; valueId
            // keeps its default of 0 here.
            Question.setWordId(q, correct.getWordId());
            Question.setVocabularyId(q, usage.getVocabularyId());
            return q;
        }
        return null;
    }

    /**
     * Tries up to 30 random counter values. The correct choice is the kana of the value, and wrong
     * choices are other values of the same counter from getRandomValues, which is asked for 8
     * rows. Reading stops once there are four choices, and rows whose kana repeats an existing
     * choice are skipped.
     */
    public final Question buildCountQuestion() {
        if (counterValues.size() == 0) {
            return null;
        }
        for (int attempt = 0; attempt < 30; attempt++) {
            CounterValue value = counterValues.get(random.nextInt(counterValues.size()));
            Word correct = findWord(value.getCounterId());
            if (correct == null) {
                continue;
            }
            ArrayList<Choice> choices = new ArrayList<Choice>();
            // The empty secondary makes showChoices print the kana alone; the vocabulary id is 0
            // in this mode.
            addUniqueChoice(choices, new Choice(value.getKana(), "", true, correct.getWordId(), 0, value.getId()));
            Cursor rangeCursor = countValues.getRandomValues(value.getCounterId(), value.getNumberValue(), 8);
            if (rangeCursor != null) {
                rangeCursor.moveToPosition(-1);
                while (rangeCursor.moveToNext() && choices.size() < 4) {
                    CounterValue other = new CounterValue(rangeCursor);
                    addUniqueChoice(choices, new Choice(other.getKana(), "", false, correct.getWordId(), 0, other.getId()));
                }
                rangeCursor.close();
            }
            if (choices.size() < 2) {
                continue;
            }
            Collections.shuffle(choices, random);
            Question q = new Question();
            Question.setPrompt(q, getString(R.string.counter_quiz_count_with_counter_prompt));
            Question.setPrimaryText(q, getString(R.string.counter_quiz_number_label, value.getNumberLabel(this)));
            Question.setSecondaryText(q, getString(R.string.counter_quiz_counter_label, correct.getKanji(), formatKanaRomaji(correct)));
            Question.setFeedback(q, getString(R.string.counter_quiz_feedback_count_value_pattern, value.getKana(), value.getRomaji()));
            // Irregular values get an extra feedback line appended after the reading.
            if (value.isIrregular()) {
                Question.appendFeedback(q, "\n" + getString(R.string.counter_quiz_irregular_feedback));
            }
            Question.setChoices(q, choices);
            Question.setWordId(q, correct.getWordId());
            // No image usage is set, so count questions never show an image, and vocabularyId
            // stays 0.
            Question.setValueId(q, value.getId());
            return q;
        }
        return null;
    }

    /**
     * Maps choices onto the four buttons in order and hides the unused ones. It also re-enables
     * the buttons that onChoiceSelected disabled. A button shows the primary text alone when the
     * secondary is empty, otherwise both on two lines, for example kanji over "kana / romaji" in
     * pick-counter mode.
     */
    public final void showChoices(ArrayList<Choice> choices) {
        MaterialButton[] buttons = {choice1, choice2, choice3, choice4};
        for (int i = 0; i < buttons.length; i++) {
            if (i < choices.size()) {
                Choice choice = choices.get(i);
                buttons[i].setText(Choice.getSecondary(choice).length() > 0 ? Choice.getPrimary(choice) + "\n" + Choice.getSecondary(choice) : Choice.getPrimary(choice));
                buttons[i].setTag(choice);
                buttons[i].setEnabled(true);
                buttons[i].setVisibility(View.VISIBLE);
            } else {
                buttons[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Disabling all four buttons first means only the first answer for a question is recorded; the
     * buttons come back only when showChoices runs for the next question.
     */
    public final void onChoiceSelected(Choice choice) {
        if (currentQuestion == null || choice == null) {
            return;
        }
        choice1.setEnabled(false);
        choice2.setEnabled(false);
        choice3.setEnabled(false);
        choice4.setEnabled(false);
        boolean correct = Choice.isCorrect(choice);
        // The mode and the three ids stored on the question are recorded, and ids that do not
        // apply to the mode are 0.
        resultStore.recordResult(quizType, Question.getWordId(currentQuestion), Question.getVocabularyId(currentQuestion), Question.getValueId(currentQuestion), 0, correct);
        StringBuilder feedback = new StringBuilder();
        feedback.append(correct ? getString(R.string.counter_quiz_correct) : getString(R.string.counter_quiz_wrong));
        feedback.append("\n");
        feedback.append(Question.getFeedback(currentQuestion));
        feedbackText.setText(feedback.toString());
        feedbackText.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Next is hidden too, so the screen stays on this message with no way to retry except leaving.
     */
    public final void showNoData() {
        quizPrompt.setText(R.string.counter_quiz_no_data);
        primaryText.setText("");
        secondaryText.setText("");
        feedbackText.setVisibility(View.GONE);
        quizImage.setVisibility(View.GONE);
        choice1.setVisibility(View.GONE);
        choice2.setVisibility(View.GONE);
        choice3.setVisibility(View.GONE);
        choice4.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
    }

    public final boolean showUsageImage(Usage usage) {
        Bitmap image = loadVocabularyImage(usage.getVocabularyId());
        if (image != null) {
            quizImage.setImageBitmap(image);
            return true;
        }
        return false;
    }

    /**
     * A WebP file in external storage takes priority, and the raw resource is tried only when that
     * returns null.
     */
    public final Bitmap loadVocabularyImage(long vocabularyId) {
        Bitmap webpImage = loadWebpImage(vocabularyId);
        if (webpImage != null) {
            return webpImage;
        }
        return loadRawImage(vocabularyId);
    }

    /**
     * Builds the path external path / label of catalog module 6 / "vocabulary_<id>.webp"; an empty
     * or null label or an absent file yields null without opening anything.
     */
    public final Bitmap loadWebpImage(long vocabularyId) {
        ModuleCatalog catalog = new ModuleCatalog(this);
        ContentItem vocabularyModule = catalog.getModule(6);
        if (vocabularyModule.getLabel() == null || vocabularyModule.getLabel().length() == 0) {
            return null;
        }
        ExternalStorageManager external = new ExternalStorageManager(this);
        File file = new File(external.getExternalPath() + File.separator + vocabularyModule.getLabel() + File.separator + "vocabulary_" + vocabularyId + ".webp");
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream is = new FileInputStream(file);
            // decodeStream returns null for data it cannot decode, which also makes the caller
            // fall back to the raw resource.
            Bitmap image = BitmapFactory.decodeStream(is);
            is.close();
            return image;
        } catch (IOException e) {
            return null;
        }
    }

    public final Bitmap loadRawImage(long vocabularyId) {
        // getIdentifier returns 0 when no raw resource has this name, and that case is treated as
        // no image.
        int resourceId = getResources().getIdentifier("vocabulary_image_" + vocabularyId, "raw", getPackageName());
        if (resourceId == 0) {
            return null;
        }
        try {
            InputStream is = getResources().openRawResource(resourceId);
            Bitmap image = BitmapFactory.decodeStream(is);
            is.close();
            return image;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A word is built only when the cursor has at least one row, otherwise the result is null, and
     * either outcome is cached. Repeated lookups during the 30-attempt loops therefore hit the
     * store at most once per id.
     */
    public final Word findWord(long wordId) {
        // Missing words are cached as null too
        if (wordCache.containsKey(wordId)) {
            return wordCache.get(wordId);
        }
        Cursor cursor = countersDao.getCounterById(wordId);
        Word word = null;
        if (cursor != null && cursor.getCount() > 0) {
            word = new Word(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        wordCache.put(wordId, word);
        return word;
    }

    /**
     * For example, kana "hon" and romaji "hon" give "hon / hon".
     */
    public final String formatKanaRomaji(Word word) {
        return word.getKana() + " / " + word.getRomaji();
    }

    /**
     * Only the primary texts are compared, so a later choice with the same kanji or kana but a
     * different reading line is still dropped, and the first one added wins.
     */
    public final void addUniqueChoice(ArrayList<Choice> choices, Choice choice) {
        for (Choice current : choices) {
            if (Choice.getPrimary(current).equals(Choice.getPrimary(choice))) {
                return;
            }
        }
        choices.add(choice);
    }

    /**
     * Contents of one answer button, whether it is the right answer, and the ids of the word,
     * vocabulary and value behind it; ids that do not apply are 0.
     */
    public static class Choice {
        public String primary;
        public String secondary;
        public boolean correct;
        public long wordId;
        public long vocabularyId;
        public long valueId;

        public Choice(String primary, String secondary, boolean correct, long wordId, long vocabularyId, long valueId) {
            this.primary = primary;
            this.secondary = secondary;
            this.correct = correct;
            this.wordId = wordId;
            this.vocabularyId = vocabularyId;
            this.valueId = valueId;
        }

        public static String getPrimary(Choice choice) {
            return choice.primary;
        }

        public static String getSecondary(Choice choice) {
            return choice.secondary;
        }

        public static boolean isCorrect(Choice choice) {
            return choice.correct;
        }

    }

    /**
     * Everything one screen of the quiz needs: texts, choices, the optional usage for the image,
     * and the ids passed to recordResult. Each static setter returns the value it stored.
     */
    public static class Question {
        public String prompt;
        public String primaryText;
        public String secondaryText;
        public String feedback;
        public ArrayList<Choice> choices;
        public Usage imageUsage;
        public long wordId;
        public long vocabularyId;
        public long valueId;

        public static String getPrompt(Question question) {
            return question.prompt;
        }

        public static

        String setPrompt(Question question, String prompt) {
            question.prompt = prompt;
            return prompt;
        }

        public static String getPrimaryText(Question question) {
            return question.primaryText;
        }

        public static

        String setPrimaryText(Question question, String primaryText) {
            question.primaryText = primaryText;
            return primaryText;
        }

        public static String getSecondaryText(Question question) {
            return question.secondaryText;
        }

        public static

        String setSecondaryText(Question question, String secondaryText) {
            question.secondaryText = secondaryText;
            return secondaryText;
        }

        public static ArrayList<Choice> getChoices(Question question) {
            return question.choices;
        }

        public static

        ArrayList<Choice> setChoices(Question question, ArrayList<Choice> choices) {
            question.choices = choices;
            return choices;
        }

        public static Usage getImageUsage(Question question) {
            return question.imageUsage;
        }

        public static

        Usage setImageUsage(Question question, Usage imageUsage) {
            question.imageUsage = imageUsage;
            return imageUsage;
        }

        public static String getFeedback(Question question) {
            return question.feedback;
        }

        public static

        String setFeedback(Question question, String feedback) {
            question.feedback = feedback;
            return feedback;
        }

        /**
         * Uses string concatenation, so it relies on setFeedback having run first;
         * buildCountQuestion always sets feedback before appending.
         */
        public static

        String appendFeedback(Question question, Object feedback) {
            question.feedback += feedback;
            return question.feedback;
        }

        public static long getWordId(Question question) {
            return question.wordId;
        }

        public static

        long setWordId(Question question, long wordId) {
            question.wordId = wordId;
            return wordId;
        }

        public static long getVocabularyId(Question question) {
            return question.vocabularyId;
        }

        public static

        long setVocabularyId(Question question, long vocabularyId) {
            question.vocabularyId = vocabularyId;
            return vocabularyId;
        }

        public static long getValueId(Question question) {
            return question.valueId;
        }

        public static

        long setValueId(Question question, long valueId) {
            question.valueId = valueId;
            return valueId;
        }

    }
}
