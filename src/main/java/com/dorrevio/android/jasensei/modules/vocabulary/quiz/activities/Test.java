/*
 * Runs one vocabulary quiz session from start to save. onCreate loads the settings, opens the
 * DAOs, builds the word pool with buildQuizPool and wraps it in a QuestionBuilder; startQuizTimer
 * then shows the deck's current question. Each answer path (selectChoice, answerCorrect,
 * answerWrong, the oops button and the countdown's onFinish) marks the current question, may
 * append a retry copy, and calls loadNextItem, which hands the deck to saveFromAbort once no
 * unanswered question is left. itemQueue, bindings, choicesAdapter and answerRevealed are shared
 * by all these paths, so the deck must exist before any of them runs.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.chad.library.adapter.base.BaseQuickAdapter;
import app.database.VocabularyDao;
import app.database.VocabularyListDao;
import app.database.VocabularyResultDao;
import app.database.VocabularyTrackingDao;
import app.dictionary.VocabWord;
import app.display.UiUtils;
import app.learning.ui.LearningViewHolder;
import app.learning.ui.QuizUiHelper;
import app.prefs.AppPreferences;
import app.quiz.QuestionBuilder;
import app.quiz3.BaseQuizActivity;
import app.quiz4.MultipleChoiceAdapter;
import app.quiz4.MultipleChoiceQuestion;
import app.quiz4.Question;
import app.quiz4.QuestionDeck;
import app.quiz4.SelfValidationQuestion;
import app.review.ReviewScheduler;
import app.review.ReviewTask;
import quiz.progress.SessionStore;
import vocabulary3.VocabularySettings;

/**
 * Vocabulary quiz activity. It builds a deck from the selected list (or the forced words of Setup)
 * with VocabularyDeckBuilder and asks each word as multiple choice or self-validation. Quiz mode 0
 * learns new words, which must be answered correctly three times in a row; quiz mode 1 reviews
 * due words, and a wrong answer appends a retry copy of the word.
 */
public class Test extends BaseQuizActivity {

    /**
     * Extra of the Result activity holding the time the quiz took, in milliseconds.
     */
    public static final String KEY_ELAPSED_TIME = "vocabulary_quiz_elapsed_time";

    /**
     * Only non-null while buildQuizPool reads the chosen words; it is closed and nulled there, and
     * onDestroy closes it if it is still set.
     */
    public Cursor itemsCursor;

    /**
     * The DAOs are opened in onCreate before buildQuizPool, which needs vocabularyDao, trackingDao
     * and listsDao; trackingDao and resultsDao are later handed to ReviewTask when results are
     * saved.
     */
    public VocabularyDao vocabularyDao;
    public VocabularyTrackingDao trackingDao;
    public VocabularyListDao listsDao;
    public VocabularyResultDao resultsDao;

    public GridLayoutManager choicesLayoutManager;
    /**
     * Replaced by a new adapter for every multiple-choice question shown, so recordAnswer calls
     * and the countdown always use the one bound to the current question.
     */
    public BaseQuickAdapter choicesAdapter;
    public VocabularyDeckBuilder deckBuilder;
    /**
     * Holds the question deck and its level; it stays null when the pool is empty, which onKeyDown
     * checks.
     */
    public QuestionBuilder itemQueue;

    public SharedPreferences vocabularyPrefs;
    /**
     * Set true after a self-validation question is marked correct and false after it is marked
     * wrong; the oops button reads it to know which way to flip the mark.
     */
    public boolean answerRevealed = false;

    /**
     * Learning while quiz mode is 0, review otherwise.
     */
    private int progressLevel() {
        // Any quiz mode other than 0, for example 1 or 2, maps to level 1.
        return VocabularySettings.getQuizMode() == 0 ? 0 : 1;
    }

    /**
     * The difficulty only times answers in review.
     */
    private int timedDifficulty() {
        // For example, with difficulty 2 a learning quiz still passes 0, while a review quiz
        // passes 2.
        return progressLevel() == 0 ? 0 : VocabularySettings.getTestDifficulty();
    }

    /**
     * Answering mode 0 builds multiple-choice questions; every other mode, and any writing quiz, is
     * answered on paper or aloud and validated by the user.
     */
    private int questionType() {
        // Example: skill 0 with answering mode 0 gives 0; skill 1 with mode 0, or skill 0 with
        // mode 2, gives 1.
        if (VocabularySettings.getSkillAimed() == 0 && VocabularySettings.getTestAnsweringMode() == 0) {
            return 0;
        }
        return 1;
    }

    private String meaningLanguage() {
        return AppPreferences.getLanguage(this);
    }

    /**
     * Source 4 shows the word itself, stored as its row id in the question; every other source shows
     * the question text.
     */
    private void showQuestion(Question currentQuizItem) {
        // A missing question value gives null here, which is shown as empty text below.
        String text = (String) currentQuizItem.getProperties().get("question");
        String secondary = "";
        // The tag check keeps the question text when a question carries no VocabWord.
        if (VocabularySettings.getTestSource() == 4 && currentQuizItem.getTag() instanceof VocabWord) {
            VocabWord word = (VocabWord) currentQuizItem.getTag();
            text = word.getKanji();
            secondary = word.getKana();
        }
        JaSenseiApplication.setJapaneseLocale(bindings.questionRadicalText);
        bindings.questionRadicalText.setText(text == null ? "" : text);
        bindings.questionRadicalName.setText(secondary == null ? "" : secondary);
    }

    private void showMultichoiceItem(MultipleChoiceQuestion currentQuizItem) {
        // Choices are filled the first time a question is shown and stored in its properties, so
        // showing the same question again keeps the same choices.
        if (currentQuizItem.getProperties().get("choices") == null) {
            itemQueue.fillChoices(currentQuizItem);
        }
        ArrayList choices = (ArrayList) currentQuizItem.getProperties().get("choices");
        MultipleChoiceAdapter adapter = new MultipleChoiceAdapter(R.layout.fragment_radicals_test_multichoice_row, choices);
        adapter.setTextSizeRes(R.dimen.quiz_text_multichoice_medium);
        adapter.setHasOtherOption(VocabularySettings.getHideLastMultichoiceChoice() == 1);
        choicesAdapter = adapter;
        choicesAdapter.bindToRecyclerView(bindings.multichoiceRecyclerView);
        // A tap on a row passes its position to selectChoice, where it becomes the answer recorded
        // by setAnswer.
        choicesAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                selectChoice(position);
            }
        });
        // Unlike configureViewsForItem, this passes the raw difficulty setting rather than
        // timedDifficulty.
        handleNavigation(progressLevel(), VocabularySettings.getTestDifficulty(), itemQueue.getWeights().getIntervalDays());
        showQuestion(currentQuizItem);
        // Personal notes are loaded only when that setting is 1.
        loadNote(currentQuizItem, VocabularySettings.getDisplayPersonalNotes() == 1, "vocabulaire");
    }

    private void showSelfValidationItem(SelfValidationQuestion currentQuizItem) {
        handleNavigation(progressLevel(), VocabularySettings.getTestDifficulty(), itemQueue.getWeights().getIntervalDays());
        showQuestion(currentQuizItem);
        QuizUiHelper.showResultButtons(bindings);
        loadNote(currentQuizItem, VocabularySettings.getDisplayPersonalNotes() == 1, "vocabulaire");
    }

    /**
     * answerWrong passes saveItem false with id 0 in learning, which shows the right answer
     * without the fading message.
     */
    private void showSelfValidationResult(SelfValidationQuestion question, boolean saveItem, int successMsgId) {
        bindings.correctionDataArea.setVisibility(View.VISIBLE);
        bindings.correctionRightAnswerText.setText(String.valueOf(question.getProperties().get("rightAnswerValue")));
        bindings.correctionRightAnswerText.setVisibility(View.VISIBLE);
        QuizUiHelper.flipInButton(bindings);
        QuizUiHelper.showBottomPanel(bindings);
        if (saveItem) {
            QuizUiHelper.showTextWithFade(bindings, successMsgId);
        }
    }

    private void displayItem(Question currentQuizItem) {
        // A null current question leaves the previous question on screen.
        if (currentQuizItem == null) {
            return;
        }
        // A question that is neither of these two types is not shown.
        if (currentQuizItem instanceof MultipleChoiceQuestion) {
            showMultichoiceItem((MultipleChoiceQuestion) currentQuizItem);
        } else if (currentQuizItem instanceof SelfValidationQuestion) {
            showSelfValidationItem((SelfValidationQuestion) currentQuizItem);
        }
    }

    /**
     * Called once from onCreate, after the deck exists and before the first question is shown.
     */
    private void configureViewsForItem() {
        bindings.radicalInKanjiQuestion.setVisibility(View.GONE);
        QuizUiHelper.showAnswerMode(bindings, progressLevel(), timedDifficulty());
        // Hint mode 1 shows the question as text.
        QuizUiHelper.applyQuizStep(bindings, 13, 1);
        // Question type 0 maps to quiz state 1 and type 1 to quiz state 3.
        QuizUiHelper.showQuizState(bindings, questionType() == 0 ? 1 : 3);
    }

    private void resetQuizViews() {
        if (bindings.reviewSheetArea.getVisibility() == View.VISIBLE) QuizUiHelper.hideBottomPanel(bindings);
        // For self-validation the review sheet is hidden and the know and don't-know buttons come
        // back for the next question.
        if (questionType() == 1) {
            bindings.reviewSheetArea.setVisibility(View.GONE);
            QuizUiHelper.showResultButtons(bindings);
        }
    }

    private void startQuizTimer() {
        // Uses getCurrent rather than nextUnanswered, so the first question shown is the deck's
        // current one and nothing is skipped.
        Question currentQuizItem = itemQueue.getQuestions().getCurrent();
        resetQuizViews();
        displayItem(currentQuizItem);
        // startTime is taken after the first question appears, so the elapsed time sent by
        // showResult leaves out building the deck.
        startTime = System.currentTimeMillis();
    }

    private void loadNextItem() {
        // Tracking is paused between questions; each answer handler resumes it first.
        pauseTracking();
        resetQuizViews();
        // With no unanswered word left the results are saved.
        if (itemQueue.getQuestions().getUnansweredCount() > 0) {
            Question currentQuizItem = itemQueue.getQuestions().nextUnanswered();
            displayItem(currentQuizItem);
            QuizUiHelper.fadeInViews(bindings.questionRadicalText, bindings.questionRadicalName);
        } else {
            // Finishing the deck takes the same save path, with the same settings, as confirming
            // the abort dialog in onKeyDown.
            saveFromAbort(itemQueue.getQuestions(), VocabularySettings.getTestSource(), VocabularySettings.getTestDestination(), VocabularySettings.getTestAnsweringMode(), VocabularySettings.getSkillAimed(), progressLevel(), VocabularySettings.getTestDifficulty());
        }
    }

    private void putAnswerQuality(Question cItem) {
        // Example: in learning, or in review with difficulty 0, quality is fixed at 5; in review
        // with difficulty 2 it is the base class's progress percent.
        if (timedDifficulty() == 0) {
            cItem.getProperties().put("srs_answerQuality", 5);
        } else {
            cItem.getProperties().put("srs_answerQuality", getProgressPercent());
        }
    }

    private void answerCorrect() {
        resumeTracking();
        answerRevealed = true;
        cancelTimer();
        SelfValidationQuestion cItem = (SelfValidationQuestion) itemQueue.getQuestions().getCurrent();
        boolean repetitionsMet = false;
        if (itemQueue.getLevel() == 0) {
            // Each question must carry learning_repetitions at level 0, because the value is
            // unboxed here.
            int repetitions = (int) cItem.getProperties().get("learning_repetitions");
            // Learned on the third correct answer in a row.
            if (repetitions >= 2) {
                repetitionsMet = true;
            }
            // Trace: a count of 0 becomes 1 and 1 becomes 2, with the word still unlearned; at 2
            // the word is learned and 3 is stored.
            cItem.getProperties().put("learning_repetitions", repetitions + 1);
        }
        // isAnswered stops a question from being scored twice; in learning a word below three
        // correct answers is left unanswered, so getUnansweredCount still counts it.
        if ((itemQueue.getLevel() == 1 || repetitionsMet) && !cItem.isAnswered()) {
            cItem.setAnswer(true);
            putAnswerQuality(cItem);
            // The review sheet is only shown in review; in learning, an accepted answer moves
            // straight on.
            if (VocabularySettings.getDisplayReviewSheet() == 1 && itemQueue.getLevel() == 1) {
                showSelfValidationResult(cItem, true, R.string.auto_validation_i_was_wrong);
            } else {
                loadNextItem();
            }
        } else {
            loadNextItem();
        }
        // Passing false here, while the oops button passes true, lets the base class tell an
        // ordinary answer from a corrected mark.
        applyMarkState(itemQueue.getQuestions(), false);
    }

    private void answerWrong() {
        resumeTracking();
        answerRevealed = false;
        cancelTimer();
        SelfValidationQuestion cItem = (SelfValidationQuestion) itemQueue.getQuestions().getCurrent();
        JaSenseiApplication.vibrate(getApplication());
        // In learning a wrong answer resets the streak; for example, two correct answers followed
        // by a wrong one need three more correct answers in a row.
        if (itemQueue.getLevel() == 0) {
            cItem.getProperties().put("learning_repetitions", 0);
            showSelfValidationResult(cItem, false, 0);
        } else if (!cItem.isAnswered()) {
            cItem.setAnswer(false);
            cItem.getProperties().put("srs_answerQuality", 0);
            // the copy is asked again later
            itemQueue.getQuestions().add(itemQueue.copyTextQuestion(cItem));
            showSelfValidationResult(cItem, true, R.string.auto_validation_i_was_right);
        } else {
            loadNextItem();
        }
        applyMarkState(itemQueue.getQuestions(), false);
    }

    private void selectChoice(int choicePosition) {
        resumeTracking();
        boolean displayFeedback = VocabularySettings.getDisplayReviewSheet() == 1;
        cancelTimer();
        MultipleChoiceQuestion cItem = (MultipleChoiceQuestion) itemQueue.getQuestions().getCurrent();
        // isAnswered is true for a review question already answered, or a learning question after
        // its third correct answer.
        if (cItem.isAnswered() || (displayFeedback && bindings.reviewSheetArea.getVisibility() == View.VISIBLE)) {
            // A tap while the answer is shown moves on.
            loadNextItem();
            applyMarkState(itemQueue.getQuestions(), false);
            return;
        }
        // setAnswer marks the question answered; in learning the branch below reopens it until the
        // streak is reached.
        cItem.setAnswer(choicePosition);
        if (cItem.isCorrect()) {
            boolean repetitionsMet = false;
            if (itemQueue.getLevel() == 0) {
                int repetitions = (int) cItem.getProperties().get("learning_repetitions");
                // Counts 0 and 1 reopen the question and store 1 and 2; count 2 is the third
                // correct answer and stores 3.
                if (repetitions < 2) {
                    // asked again until the third correct answer
                    cItem.setAnswered(false);
                } else {
                    repetitionsMet = true;
                }
                cItem.getProperties().put("learning_repetitions", repetitions + 1);
            }
            // Quality is only set once the word is learned or when reviewing, so unfinished
            // learning answers are not scored.
            if (itemQueue.getLevel() == 1 || repetitionsMet) {
                putAnswerQuality(cItem);
            }
            if (displayFeedback) {
                // With feedback, the panel stays open and the next tap on a choice goes through
                // the early branch above.
                recordAnswer(cItem, null, choicesAdapter);
                QuizUiHelper.showBottomPanel(bindings);
            } else {
                loadNextItem();
            }
        } else {
            recordAnswerSecondary(cItem, null, choicesAdapter);
            recordAnswer(cItem, null, choicesAdapter);
            JaSenseiApplication.vibrate(this);
            // In learning a wrong choice resets the streak and reopens the question; in review it
            // stays answered as wrong, with quality 0 and a retry copy appended.
            if (itemQueue.getLevel() == 0) {
                cItem.getProperties().put("learning_repetitions", 0);
                cItem.setAnswered(false);
            } else {
                cItem.getProperties().put("srs_answerQuality", 0);
                itemQueue.getQuestions().add(itemQueue.copyChoiceQuestion(cItem));
            }
            // A wrong choice always opens the bottom panel, whatever the review sheet setting.
            QuizUiHelper.showBottomPanel(bindings);
        }
        applyMarkState(itemQueue.getQuestions(), false);
    }

    /**
     * Saves the answers into the vocabulary tracking and the result row read by the result screen.
     */
    @Override
    public long saveResultRecord(final Activity activity, final QuestionDeck questions, final int quizType, final int questionType, final int quizMode, final int hasValidation, final int settingDifficulty, final long settingStartTime, final long settingEndTime, final CancelCheck cancelCheck) {
        // The base class's cancel check is passed on through the adapter below, so the review run
        // can poll it while it saves.
        ReviewTask task = ReviewTask.ofVocabulary(
                activity,
                questions,
                trackingDao,
                resultsDao,
                quizType,
                questionType,
                quizMode,
                hasValidation,
                settingDifficulty,
                settingStartTime,
                settingEndTime,
                SessionStore.vocabularySessionFile,
                new ReviewTask.CancellationSignal2() {
                    @Override
                    public boolean isCancelled() {
                        return cancelCheck.isCancelled();
                    }
                }
        );
        // The id of the saved result row is returned to the caller.
        return ReviewScheduler.runReviewSession(task).getResultId();
    }

    /**
     * Result reads the forced words of Setup from the intent, so they travel with it.
     */
    @Override
    public void showResult(long resultId) {
        Intent intent = new Intent(this, Result.class);
        intent.putExtra("resultId", resultId);
        // startTime is set once, in startQuizTimer, so this spans from the first question shown to
        // stopTime.
        intent.putExtra(KEY_ELAPSED_TIME, stopTime - startTime);
        Setup.addForcedWordsExtras(intent);
        startActivity(intent);
        // Finishing keeps Back from returning to a quiz that has already been saved.
        finish();
    }

    /**
     * Starts a countdown of duration milliseconds for the current question; when it runs out on an
     * unanswered question, the question counts as wrong and a retry copy is appended.
     */
    @Override
    public void onNavigateTo(final int duration) {
        // Any earlier countdown is cancelled first, so only one timer can act on the current
        // question.
        cancelTimer();
        bindings.scoreboardTestTimer.setMax(duration);
        final Question current = itemQueue.getQuestions().getCurrent();
        countDownTimer = new CountDownTimer(duration, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: with duration 5000 and 3000 ms left, the bar is set to 2002.
                bindings.scoreboardTestTimer.setProgressCompat((int) ((duration - millisUntilFinished) + 2), false);
            }

            @Override
            public void onFinish() {
                Question cItem = itemQueue.getQuestions().getCurrent();
                // The identity check against the question that was current when the timer started
                // means a timer that finishes after the user moved on does nothing.
                if (cItem != null && cItem == current && !cItem.isAnswered()) {
                    bindings.scoreboardTestTimer.setProgressCompat(duration, false);
                    JaSenseiApplication.vibrate(getApplication());
                    if (cItem instanceof MultipleChoiceQuestion) {
                        MultipleChoiceQuestion q = (MultipleChoiceQuestion) cItem;
                        int right = (int) q.getProperties().get("rightAnswerPosition");
                        // Records a wrong position: 1 when the right answer is at 0, otherwise 0;
                        // for example, a right answer at 2 records 0. This needs at least two
                        // choices.
                        q.setAnswer(right == 0 ? 1 : 0);
                        recordAnswer(q, null, choicesAdapter);
                        QuizUiHelper.showBottomPanel(bindings);
                        itemQueue.getQuestions().add(itemQueue.copyChoiceQuestion(q));
                        q.getProperties().put("srs_answerQuality", 0);
                    } else if (cItem instanceof SelfValidationQuestion) {
                        SelfValidationQuestion q = (SelfValidationQuestion) cItem;
                        q.setAnswer(false);
                        q.getProperties().put("srs_answerQuality", 0);
                        itemQueue.getQuestions().add(itemQueue.copyTextQuestion(q));
                        showSelfValidationResult(q, true, R.string.auto_validation_i_was_right);
                    }
                    applyMarkState(itemQueue.getQuestions(), false);
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Builds the deck: the builder first loads the list (loadDeckItems), then picks new words in
     * learning or due words and fallbacks in review. Returns the words to ask.
     */
    public ArrayList<VocabWord> buildQuizPool(long listId) {
        ArrayList<VocabWord> words = new ArrayList<>();
        int skill = VocabularySettings.getSkillAimed();
        // Skill 0 uses the recognition daily limit; any other skill uses the writing limit.
        int poolSize = skill == 0 ? VocabularySettings.getRecognitionQuizLimitDay() : VocabularySettings.getWritingQuizLimitDay();
        // Repetitive mode only applies in review; in learning it is always off.
        boolean repetitive = VocabularySettings.getRepetitiveMode() != 0 && progressLevel() == 1;

        deckBuilder = new VocabularyDeckBuilder(trackingDao, listsDao, vocabularyDao, skill,
                VocabularySettings.getPreferNotWellknownItems() == 1, VocabularySettings.getPreferRandomItems() == 1,
                analytics, sessionId);
        // The builder must load the list's items before buildDeck or selectNewItems is called; a
        // null result is turned into an empty list.
        ArrayList<String> listItems = deckBuilder.loadDeckItems(listId);
        if (listItems == null) {
            listItems = new ArrayList<>();
        }

        VocabularyDeckBuilder.DeckResult result;
        if (progressLevel() == 1) {
            result = deckBuilder.buildDeck(listId, listItems, poolSize, repetitive, VocabularySettings.getIntensiveReviewScope());
        } else {
            // Learning picks new words from the list using the module preferences; poolSize is
            // only passed in review.
            result = deckBuilder.selectNewItems(listItems, vocabularyPrefs);
        }
        analytics.logPools(sessionId, result.stats);

        // An empty list returned here makes onCreate show the no-items dialog.
        if (result.items == null || result.items.isEmpty()) {
            return words;
        }
        itemsCursor = vocabularyDao.findByIds(result.items, null);
        try {
            // Moving to -1 makes the first moveToNext land on the first row.
            itemsCursor.moveToPosition(-1);
            while (itemsCursor.moveToNext()) {
                words.add(new VocabWord(itemsCursor));
            }
        } finally {
            // Closed in finally, so a failure while building a VocabWord still releases the
            // cursor; nulling it keeps onDestroy from closing it again.
            UiUtils.closeQuietly(itemsCursor);
            itemsCursor = null;
        }
        return words;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_radicals_test_test);
        JaSenseiApplication.applyWindowInsets(this.getWindow().getDecorView().getRootView(), this, true, true);

        View rootView = findViewById(android.R.id.content);
        bindings = new LearningViewHolder(rootView);

        // Settings are loaded before anything reads them, because progressLevel and questionType
        // both depend on them; save runs only when validate returns true.
        VocabularySettings.load(this);
        if (VocabularySettings.validate()) {
            VocabularySettings.save(this);
        }
        vocabularyPrefs = AppPreferences.getPreferences(this, "vocabulary_module_prefs");
        // The today panel's learning mode (vocabulary_quiz_mode 0) serves this quiz only: the next
        // one from the Quiz row reviews again.
        vocabularyPrefs.edit().putInt("vocabulary_quiz_mode", 1).apply();

        QuizUiHelper.applyCorrectionTextSizes(bindings, QuizUiHelper.CorrectionLength.WORD);
        QuizUiHelper.applyQuestionTextSizes(bindings, QuizUiHelper.QuestionLength.WORD);
        choicesLayoutManager = new GridLayoutManager(this, 1);
        bindings.multichoiceRecyclerView.setLayoutManager(choicesLayoutManager);

        // Forced words from Setup use list id -100; otherwise the list from the settings is used.
        long listId = Setup.hasForcedWords() ? -100L : VocabularySettings.getListId();
        analytics.setEnabled(true);
        // The analytics session is started before buildQuizPool, because the deck builder receives
        // sessionId.
        sessionId = analytics.startSession("vocabulary", listId, progressLevel() == 0 ? "learning" : "review",
                questionType() == 0 ? "multichoice" : "self_validation");
        Map<String, Object> opt = new HashMap<>();
        opt.put("difficulty", VocabularySettings.getTestDifficulty());
        opt.put("display_learn_sheet", (VocabularySettings.getDisplayLearnSheet() == 1));
        opt.put("display_personal_notes", (VocabularySettings.getDisplayPersonalNotes() == 1));
        opt.put("display_review_sheet", (VocabularySettings.getDisplayReviewSheet() == 1));
        opt.put("prefer_not_well_known", (VocabularySettings.getPreferNotWellknownItems() == 1));
        opt.put("prefer_random", (VocabularySettings.getPreferRandomItems() == 1));
        opt.put("quiz_mode", VocabularySettings.getSkillAimed());
        opt.put("repetitive", (VocabularySettings.getRepetitiveMode() != 0));
        analytics.logConfig(sessionId, opt);

        // All four DAOs must be open before buildQuizPool runs.
        vocabularyDao = new VocabularyDao(this);
        vocabularyDao.openDatabase();
        trackingDao = new VocabularyTrackingDao(this);
        trackingDao.open2();
        listsDao = new VocabularyListDao(this);
        listsDao.open2();
        resultsDao = new VocabularyResultDao(this);
        resultsDao.open();

        ArrayList<VocabWord> words = buildQuizPool(listId);

        // On an empty pool the method returns before itemQueue is created, so it stays null and
        // Back goes to Setup instead of the abort dialog.
        if (words.size() < 1) {
            analytics.logDecision(sessionId, "pool_empty", "action", "show_empty_message_or_abort");
            setContentView(R.layout.fragment_empty);
            JaSenseiApplication.applyWindowInsets(this.getWindow().getDecorView().getRootView(), this, true, true);
            showNoItemsDialog(Setup.class, false, false);
            return;
        }

        // The deck is built from the words in cursor order, with the same level and timed
        // difficulty that the views are configured with below.
        itemQueue = new QuestionBuilder(words, VocabularySettings.getTestSource(), VocabularySettings.getTestDestination(),
                questionType(), timedDifficulty(), meaningLanguage(), 0, progressLevel(), this, trackingDao, vocabularyDao);
        // Order matters: the views are configured, the marks are drawn, and only then is the first
        // question shown and timed.
        configureViewsForItem();
        applyMarkState(itemQueue.getQuestions(), false);
        startQuizTimer();
        enableAnalytics();

        bindings.selfValidationKnowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerCorrect();
            }
        });
        bindings.selfValidationKnowNotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerWrong();
            }
        });
        bindings.selfValidationOopsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Question current = itemQueue.getQuestions().getCurrent();
                // answerRevealed tells which mark the user is undoing.
                if (answerRevealed) {
                    // a correct mark turned into a wrong one, with a retry copy
                    current.setAnswered(false);
                    current.setAnswer(false);
                    current.getProperties().put("srs_answerQuality", 0);
                    itemQueue.getQuestions().add(itemQueue.copyTextQuestion((SelfValidationQuestion) current));
                    answerRevealed = false;
                } else {
                    // a wrong mark turned into a correct one; the retry copy is dropped
                    itemQueue.getQuestions().remove(itemQueue.getQuestions().getSize() - 1);
                    current.setAnswered(false);
                    current.setAnswer(true);
                    // A corrected mark gets quality 4, not the 5 or percentage that
                    // putAnswerQuality gives.
                    current.getProperties().put("srs_answerQuality", 4);
                    answerRevealed = true;
                }
                applyMarkState(itemQueue.getQuestions(), true);
                QuizUiHelper.hideWithZoom(bindings);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before teardown so that no tick or finish touches the views
        // afterwards.
        cancelTimer();
        super.onDestroy();
        if (itemsCursor != null) {
            itemsCursor.close();
            itemsCursor = null;
        }
        if (trackingDao != null) {
            trackingDao.closeDatabase();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event is handled here; key repeats fall through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // While busy, Back is swallowed so the running work is not interrupted.
            if (busy) {
                return true;
            }
            // With a deck, Back asks before aborting; without one (empty pool) it returns straight
            // to Setup, keeping the forced words on the intent.
            if (itemQueue != null) {
                showAbortDialog(itemQueue.getQuestions(), Setup.class, VocabularySettings.getTestSource(), VocabularySettings.getTestDestination(), VocabularySettings.getTestAnsweringMode(), VocabularySettings.getSkillAimed(), progressLevel(), VocabularySettings.getTestDifficulty());
            } else {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), Setup.class);
                Setup.addForcedWordsExtras(intent);
                startActivity(intent);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
