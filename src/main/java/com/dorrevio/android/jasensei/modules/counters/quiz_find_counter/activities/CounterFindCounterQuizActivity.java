/*
 * Runs a quiz in which the learner sees a usage text, plus an image when one can be loaded, and
 * must name the counter that goes with it. The learner answers either by tapping one of two to
 * four choice buttons or by judging themselves known or unknown. onCreate opens the DAOs, loads
 * the saved counter selection and its usages, builds a question pool (a weighted draw or every
 * usage), and reorders it so the same counter does not come twice in a row. loadNextQuestion then
 * drives each round. Answers update the shared counters, the answers list and a requeue list of
 * wrongly answered questions, which is asked after the pool runs out. When both are empty,
 * openResults stores the session and passes parallel per-answer lists to the result screen.
 */
package com.dorrevio.android.jasensei.modules.counters.quiz_find_counter.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.counters.learning.dialogs.DetailedCountersFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.base.BaseActivity;
import androidx.core.content.ContextCompat;
import app.content.ContentItem;
import app.content.ModuleCatalog;
import app.database.CountersDao;
import app.database.CounterQuizDao;
import app.database.QuizResultStore;
import app.database.QuizSession;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.export.DataExporter;
import app.learning.ui.CompactQuizLayout;
import app.learning.ui.LearningViewHolder;
import app.learning.ui.QuizUiHelper;
import app.counters4.CounterQuizPrefs;
import app.selection2.WeightedSelector;
import app.storage.ExternalStorageManager;
import app.studytime.StudyTimeFacade;
import app.vocabulary.Usage;
import app.vocabulary.Word;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

public class CounterFindCounterQuizActivity extends BaseActivity {

    /**
     * Shown on the scoreboard until buildPool replaces it with the real pool size; buildDrawnPool
     * also uses it as the lower bound of its draw count.
     */
    private static final int DEFAULT_TOTAL_QUESTIONS = 15;

    public CountersDao countersDao;
    public CounterQuizDao counterQuizDao;
    public QuizResultStore resultStore;
    public QuizSession quizSession;

    public LearningViewHolder views;
    public ImageView questionImage;
    public BaseQuickAdapter choiceAdapter;

    /**
     * Filled in loadData by filtering the saved selection through counterQuizDao; buildQuestion
     * refuses to build anything unless it holds at least two ids.
     */
    public ArrayList<Long> selectedCounterIds = new ArrayList<>();
    /**
     * One Usage per row of the quiz-usage cursor; each one is a candidate question.
     */
    public ArrayList<Usage> usages = new ArrayList<>();
    /**
     * Read forward through poolIndex; pollNextQuestion hands out copies, so the entries here keep
     * their original choice lists.
     */
    public ArrayList<Question> questionPool = new ArrayList<>();
    /**
     * One entry per answered question, in answer order; openResults turns it into parallel arrays
     * for the result screen.
     */
    public ArrayList<Answer> answers = new ArrayList<>();
    /**
     * Copies of wrongly answered questions, asked in insertion order once poolIndex has passed the
     * end of questionPool.
     */
    public ArrayList<Question> requeuedQuestions = new ArrayList<>();
    /**
     * Counter rows by id; a missing row is cached as null so the same id is not queried twice.
     */
    public HashMap<Long, Word> wordCache = new HashMap<>();
    /**
     * Whatever resultStore.loadStats returns for this quiz type; it is passed unchanged to
     * WeightedSelector to weight the draw.
     */
    public HashMap selectionStats = new HashMap<>();
    public Random random = new Random();

    public Question currentQuestion;
    public int questionNumber;
    /**
     * Starts as the pool size and goes up by one for each requeue; it is what the scoreboard shows
     * as the total and the progress bar's maximum.
     */
    public int totalQuestions = DEFAULT_TOTAL_QUESTIONS;
    public int poolIndex;
    /**
     * Counts every first answer to a question, requeued ones included, so it can exceed the pool
     * size; changeLastAnswer never changes it.
     */
    public int answeredCount;
    public int rightCount;
    public int wrongCount;
    public long startTimeMillis;
    /**
     * Keeps saveCurrentResult from storing the same self-validated verdict twice; loadNextQuestion
     * resets it for each question.
     */
    public boolean currentResultSaved;
    public boolean resultSaved;
    public boolean pointsEligible;
    public boolean studyTimeStarted;
    /**
     * True from the first answer until the next question loads; while it is set, another tap on a
     * choice or a self-validation button moves on instead of answering.
     */
    public boolean questionAnswered;
    /**
     * The self-validation verdict; changeLastAnswer flips it and saveCurrentResult stores it.
     */
    public boolean lastAnswerCorrect;
    /**
     * Whether the current question already has a copy in requeuedQuestions, so repeated flips add
     * or remove only one copy.
     */
    public boolean questionRequeued;
    /**
     * True only in the session where the pick prompt is shown for the first time; loadData saves
     * the shown flag immediately.
     */
    public boolean showPickPrompt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counters_quiz_find_counter);
        bindViews(findViewById(android.R.id.content));
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        // Taken before the data loads; recordResult measures the whole session from here to decide
        // points eligibility.
        startTimeMillis = System.currentTimeMillis();
        setupViews();
        setupClickListeners();
        // The order matters: the DAOs must be open before loadData queries them, and loadData must
        // build the pool before loadNextQuestion reads it.
        openDaos();
        loadData();
        loadNextQuestion();
    }

    private void bindViews(View v) {
        questionImage = (ImageView) v.findViewById(R.id.question_counter_image);
        views = new LearningViewHolder(v);
    }

    private void setupViews() {
        QuizUiHelper.showAnswerMode(views, 1, 1);
        QuizUiHelper.applyQuestionTextSizes(views, QuizUiHelper.QuestionLength.WORD);
        QuizUiHelper.applyCorrectionTextSizes(views, QuizUiHelper.CorrectionLength.WORD);

        applyTextSize();
        applyImageSize();

        views.multichoiceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The timer bar serves as a progress bar (maximum = question total, progress = answered
        // count) and starts hidden.
        views.scoreboardTestTimer.setMax(totalQuestions);
        views.scoreboardTestTimer.setVisibility(View.GONE);
        views.scoreboardQuestionTotal.setText(String.valueOf(totalQuestions));
    }

    private void setupClickListeners() {
        views.reviewSheetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReviewSheet();
            }
        });

        views.selfValidationKnowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selfValidate(true);
            }
        });

        views.selfValidationKnowNotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selfValidate(false);
            }
        });

        views.selfValidationOopsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLastAnswer();
            }
        });

        questionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showZoomedImage();
            }
        });
    }

    private void openDaos() {
        countersDao = new CountersDao(this);
        countersDao.open();
        counterQuizDao = new CounterQuizDao(this);
        counterQuizDao.open();
        resultStore = new QuizResultStore(this);
        resultStore.open();
        quizSession = new QuizSession(this);
        quizSession.open();
    }

    private void loadData() {
        CounterQuizPrefs.load(this);
        // Ids the DAO drops from the saved list no longer take part in the quiz, and the next line
        // writes the shorter list back to preferences.
        selectedCounterIds = counterQuizDao.filterQuizCounterIds(new ArrayList<>(CounterQuizPrefs.selectedCounterIds));
        persistSelectionIfChanged();

        Cursor c = counterQuizDao.getQuizUsagesForCounters(selectedCounterIds);
        if (c != null) {
            // Moving to position -1 makes the first moveToNext land on row 0, whatever position
            // the cursor was left at.
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                usages.add(new Usage(c));
            }
            c.close();
        }

        // Stats must be loaded before buildPool, because both pool builders weight their selection
        // by them.
        selectionStats = resultStore.loadStats("FIND_COUNTER", false);
        buildPool();
        // The prompt appears only if it was never shown before and there is at least one question;
        // the flag is saved at once, so a crash mid-quiz does not show it again.
        showPickPrompt = !CounterQuizPrefs.questionCommentShown && questionPool.size() > 0;
        if (showPickPrompt) {
            CounterQuizPrefs.questionCommentShown = true;
            CounterQuizPrefs.save(this);
        }
    }

    /**
     * A questionSelection value of 2 takes every buildable usage in weighted order; any other
     * value draws a weighted subset grouped by counter. Either result is then reordered against
     * repeats.
     */
    private void buildPool() {
        questionPool.clear();
        poolIndex = 0;
        if (CounterQuizPrefs.questionSelection == 2) {
            questionPool.addAll(buildFlatPool());
        } else {
            questionPool.addAll(buildDrawnPool());
        }
        questionPool = buildGroupedOrder(questionPool);
        // The total follows the real pool size. With 6 buildable questions in flat mode, the
        // scoreboard shows 6, not 15.
        totalQuestions = questionPool.size();
    }

    private ArrayList<Question> buildDrawnPool() {
        HashMap<Long, ArrayList<Question>> groups = groupByCounter();
        ArrayList<Long> ids = filterAvailableIds(groups);
        ArrayList<Question> drawnPool = new ArrayList<>();
        // With no counter that has a question, an empty pool is returned, which leads
        // loadNextQuestion to showNoData.
        if (ids.size() == 0) {
            return drawnPool;
        }
        // The draw size is clamped between 15 and 30. With 3 counters it is max(15,3)=15; with 20
        // it is 20; with 40 it is min(40,30)=30.
        int drawCount = Math.min(Math.max(DEFAULT_TOTAL_QUESTIONS, ids.size()), 30);
        return WeightedSelector.drawItems((HashMap) groups, ids, drawCount, selectionStats, random);
    }

    private ArrayList<Question> buildFlatPool() {
        ArrayList<Question> pool = new ArrayList<>();
        for (Usage usage : usages) {
            Question question = buildQuestion(usage);
            if (question != null) {
                pool.add(question);
            }
        }
        return WeightedSelector.drawAll((ArrayList) pool, selectionStats, random);
    }

    /**
     * Groups by question.wordId, which is the id of the question's correct counter; usages for
     * which buildQuestion returns null are left out.
     */
    private HashMap<Long, ArrayList<Question>> groupByCounter() {
        HashMap<Long, ArrayList<Question>> groups = new HashMap<>();
        for (Usage usage : usages) {
            Question question = buildQuestion(usage);
            if (question == null) {
                continue;
            }
            if (!groups.containsKey(question.wordId)) {
                groups.put(question.wordId, new ArrayList<Question>());
            }
            groups.get(question.wordId).add(question);
        }
        for (ArrayList<Question> group : groups.values()) {
            // Shuffling each group varies which usages the selector takes from a counter between
            // sessions.
            Collections.shuffle(group, random);
        }
        return groups;
    }

    /**
     * Keeps the order of selectedCounterIds but drops counters that have no question and any
     * duplicate ids.
     */
    private ArrayList<Long> filterAvailableIds(HashMap<Long, ArrayList<Question>> groups) {
        ArrayList<Long> ids = new ArrayList<>();
        for (Long id : selectedCounterIds) {
            ArrayList<Question> questions = groups.get(id);
            if (questions != null && questions.size() > 0 && !ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    // Orders questions so the same counter (and, if possible, the same vocabulary) does not appear twice in a row
    private ArrayList<Question> buildGroupedOrder(ArrayList<Question> questions) {
        ArrayList<Question> remaining = new ArrayList<>(questions);
        ArrayList<Question> ordered = new ArrayList<>();
        long lastWordId = -1L;
        long lastVocabularyId = -1L;

        // Greedy pass: each step takes the first remaining question that differs in both counter
        // and vocabulary from the last one, then one that differs only in counter, then simply the
        // first. For example, with only A(v1) and A(v2) left after an A, both searches fail and
        // A(v1) is taken.
        while (remaining.size() > 0) {
            int nextIndex = findNextIndex(remaining, lastWordId, lastVocabularyId, true);
            if (nextIndex < 0) {
                nextIndex = findNextIndex(remaining, lastWordId, lastVocabularyId, false);
            }
            if (nextIndex < 0) {
                nextIndex = 0;
            }
            Question next = remaining.remove(nextIndex);
            ordered.add(next);
            lastWordId = next.wordId;
            lastVocabularyId = next.vocabularyId;
        }
        return ordered;
    }

    /**
     * Linear scan returning the first matching index, or -1; with the ordering loop this costs
     * quadratic time in the pool size, which is fine at 30 or fewer items.
     */
    public final int findNextIndex(ArrayList<Question> questions, long lastWordId, long lastVocabularyId, boolean avoidVocabularyRepeat) {
        for (int i = 0; i < questions.size(); i++) {
            Question question = questions.get(i);
            if (question.wordId != lastWordId && (!avoidVocabularyRepeat || question.vocabularyId != lastVocabularyId)) {
                return i;
            }
        }
        return -1;
    }

    private void loadNextQuestion() {
        // An empty pool with nothing requeued means no question could be built at all.
        if (questionPool.size() == 0 && requeuedQuestions.size() == 0) {
            showNoData();
            return;
        }
        // The quiz ends only when the pool is used up and every requeued question has also been
        // asked.
        if (poolIndex >= questionPool.size() && requeuedQuestions.size() == 0) {
            openResults(answeredCount);
            return;
        }

        // Per-question flags are cleared before polling, so updateRequeue and saveCurrentResult
        // start fresh for the new question.
        questionAnswered = false;
        currentResultSaved = false;
        questionRequeued = false;

        currentQuestion = pollNextQuestion();
        if (currentQuestion == null) {
            showNoData();
            return;
        }

        // The number comes from answeredCount, so requeued questions keep counting up past the
        // pool size.
        questionNumber = answeredCount + 1;
        bindQuestion();
        showQuestionMode();
        updateScoreboard(false);
        QuizUiHelper.fadeInViews(views.questionWordText, questionImage);
        startQuestionTiming();
    }

    /**
     * Pool entries are copied so that reshuffling choices leaves the pool untouched. Requeued
     * entries are already copies made in updateRequeue, so they are removed and shuffled directly.
     * Returns null when both sources are empty.
     */
    public final Question pollNextQuestion() {
        if (poolIndex < questionPool.size()) {
            Question question = questionPool.get(poolIndex);
            poolIndex += 1;
            return shuffleChoices(question.copy());
        }
        if (requeuedQuestions.size() > 0) {
            return shuffleChoices(requeuedQuestions.remove(0));
        }
        return null;
    }

    private void bindQuestion() {
        if (showPickPrompt) {
            views.questionComment.setText(R.string.counter_quiz_pick_counter_prompt);
            views.questionComment.setVisibility(View.VISIBLE);
        } else {
            views.questionComment.setVisibility(View.GONE);
        }
        views.questionWordText.setText(currentQuestion.primaryText);
        if (views.questionWordPos != null) {
            views.questionWordPos.setVisibility(View.GONE);
        }

        // The image is shown only when the question has a usage and a bitmap could be loaded for
        // its vocabulary id.
        boolean hasImage = currentQuestion.usage != null && loadQuestionImage(currentQuestion.usage);
        if (hasImage) {
            questionImage.setVisibility(View.VISIBLE);
        } else {
            questionImage.setVisibility(View.GONE);
        }
    }

    private boolean loadQuestionImage(Usage usage) {
        Bitmap bitmap = loadImage(usage.getVocabularyId());
        if (bitmap != null) {
            questionImage.setImageBitmap(bitmap);
            return true;
        }
        return false;
    }

    /**
     * Opens a full-screen, title-less dialog showing the same drawable enlarged; nothing happens
     * while the question image is hidden or empty.
     */
    private void showZoomedImage() {
        if (questionImage == null) {
            return;
        }
        if (questionImage.getVisibility() != View.VISIBLE || questionImage.getDrawable() == null) {
            return;
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout container = new FrameLayout(this);
        int padding = getResources().getDimensionPixelSize(R.dimen.ja_space_24);
        container.setPadding(padding, padding, padding, padding);
        container.setBackgroundColor(Color.TRANSPARENT);

        final ImageView zoomView = new ImageView(this);
        zoomView.setAdjustViewBounds(true);
        zoomView.setImageDrawable(questionImage.getDrawable());
        zoomView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.CENTER;
        container.addView(zoomView, imageParams);

        // Tapping anywhere in the padded container closes the zoom.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(container);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The image starts invisible at 88% scale and grows to full size while fading in
                // over 180 ms.
                zoomView.setAlpha(0f);
                zoomView.setScaleX(0.88f);
                zoomView.setScaleY(0.88f);
                zoomView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(180L).start();
            }
        });
        dialog.show();
        // Window settings come after show(), so they act on the window the dialog has created: a
        // transparent background, a 0.72 dim behind it, and full-screen layout.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.72f;
            window.setAttributes(params);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void showQuestionMode() {
        QuizUiHelper.hideBottomPanel(views);
        QuizUiHelper.showQuizState(views, getQuizState());

        // An answerMode of 1 is the self-validation mode with no choice list; any other value
        // shows the multiple-choice buttons.
        if (CounterQuizPrefs.answerMode == 1) {
            hideAnswerViews();
        } else {
            setupChoiceList();
        }
    }

    /**
     * Maps the answer mode to the state value given to QuizUiHelper.showQuizState: 3 for
     * self-validation, 1 for multiple choice.
     */
    public final int getQuizState() {
        if (CounterQuizPrefs.answerMode == 1) {
            return 3;
        }
        return 1;
    }

    private void hideAnswerViews() {
        if (views.correctionDataArea != null) {
            views.correctionDataArea.setVisibility(View.INVISIBLE);
        }
        if (views.correctionRightAnswerKanji != null) {
            views.correctionRightAnswerKanji.setVisibility(View.GONE);
        }
        if (views.correctionRightAnswerKunReadings != null) {
            views.correctionRightAnswerKunReadings.setVisibility(View.GONE);
        }
        if (views.correctionRightAnswerOnReadings != null) {
            views.correctionRightAnswerOnReadings.setVisibility(View.GONE);
        }
        if (views.correctionRightAnswerText != null) {
            views.correctionRightAnswerText.setVisibility(View.GONE);
        }
    }

    /**
     * A fresh adapter is built for each question, so button colours from the last answer do not
     * carry over; the old adapter is detached first.
     */
    public final void setupChoiceList() {
        views.multichoiceRecyclerView.setAdapter(null);
        choiceAdapter = new ChoiceAdapter(currentQuestion.choices);
        choiceAdapter.bindToRecyclerView(views.multichoiceRecyclerView);
        // Only taps on the row's button reach answerChoice, with the adapter position as the
        // choice index.
        choiceAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View v, int position) {
                answerChoice(position);
            }
        });
    }

    public class ChoiceAdapter extends BaseQuickAdapter {
        public ChoiceAdapter(ArrayList<Choice> choices) {
            super(R.layout.fragment_vocabulary_test_multichoice_row, choices);
        }

        public void bindChoice(BaseViewHolder holder, Choice choice) {
            MaterialButton button = (MaterialButton) holder.getView(R.id.button_test_multichoice);
            button.setText(formatChoice(choice));
            // The text size is read in pixels from the dimension and applied with COMPLEX_UNIT_PX,
            // so it is not scaled a second time.
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    button.getResources().getDimension(getMultichoiceTextSize()));
            JaSenseiApplication.setJapaneseLocale(button);
            holder.addOnClickListener(R.id.button_test_multichoice);
        }

        @Override
        public void convert(BaseViewHolder holder, Object item) {
            bindChoice(holder, (Choice) item);
        }
    }

    private int getMultichoiceTextSize() {
        return R.dimen.quiz_text_multichoice_medium;
    }

    public final void answerChoice(int position) {
        // A position outside the current choice list is ignored, as is a tap when there is no
        // question.
        if (currentQuestion == null || position < 0 || position >= currentQuestion.choices.size()) {
            return;
        }

        // After an answer, any choice tap only moves on to the next question.
        if (questionAnswered) {
            pauseQuestionTiming();
            loadNextQuestion();
            return;
        }

        Choice choice = currentQuestion.choices.get(position);
        questionAnswered = true;
        boolean correct = choice.correct;
        // The counts are updated before the requeue check; updateRequeue copies currentQuestion,
        // which is still the question just answered.
        countAnswer(correct);
        updateRequeue(correct);

        if (correct) {
            markChoiceCorrect(position);
        } else {
            markChoiceWrong(position);
            // On a wrong pick, the chosen button turns red and the correct one green, so the
            // learner sees both.
            markCorrectChoice();
            JaSenseiApplication.vibrate(this);
        }

        // Multiple-choice verdicts are stored at once because they cannot be changed;
        // self-validated ones wait for saveCurrentResult.
        resultStore.recordResult("FIND_COUNTER", currentQuestion.wordId, currentQuestion.vocabularyId, 0L, 0L, correct);
        // The answer keeps the chosen choice's text and reading so the result screen can show what
        // was picked.
        answers.add(new Answer(currentQuestion.primaryText, currentQuestion.secondaryText, currentQuestion.wordId,
                currentQuestion.kanji, currentQuestion.reading, choice.text, choice.subtext, correct));
        QuizUiHelper.hideWithZoom(views);
        updateScoreboard(true);
        pauseQuestionTiming();
    }

    private void selfValidate(boolean correct) {
        if (currentQuestion == null) {
            return;
        }
        // A second tap on either button only saves the pending verdict and moves on; which button
        // was tapped no longer matters.
        if (questionAnswered) {
            pauseQuestionTiming();
            saveCurrentResult();
            loadNextQuestion();
            return;
        }
        questionAnswered = true;
        lastAnswerCorrect = correct;
        countAnswer(correct);
        updateRequeue(correct);
        if (!correct) {
            JaSenseiApplication.vibrate(this);
        }

        // For self-validation the user's answer is the known or unknown label, with an empty
        // reading, so joinText shows only the label.
        answers.add(new Answer(currentQuestion.primaryText, currentQuestion.secondaryText, currentQuestion.wordId,
                currentQuestion.kanji, currentQuestion.reading,
                getString(correct ? R.string.counter_quiz_result_self_validation_known
                        : R.string.counter_quiz_result_self_validation_unknown), "", correct));
        showAnswerResult(true, correct);
        QuizUiHelper.showTextWithFade(views, correct
                ? R.string.auto_validation_i_was_wrong
                : R.string.auto_validation_i_was_right);
        updateScoreboard(true);
        pauseQuestionTiming();
    }

    /**
     * Flips a self-validated verdict. It works only in answerMode 1, after an answer, and before
     * moving on, because the result is stored only when the quiz advances.
     */
    private void changeLastAnswer() {
        if (!questionAnswered || currentQuestion == null || CounterQuizPrefs.answerMode != 1) {
            return;
        }
        lastAnswerCorrect = !lastAnswerCorrect;
        if (lastAnswerCorrect) {
            // One count moves between right and wrong while answeredCount stays the same; Math.max
            // keeps a count from going below zero.
            wrongCount = Math.max(0, wrongCount - 1);
            rightCount += 1;
        } else {
            rightCount = Math.max(0, rightCount - 1);
            wrongCount += 1;
        }
        updateLastAnswer(lastAnswerCorrect);
        // Flipping to wrong requeues a copy; flipping back to right removes it again, so a
        // question never has more than one pending copy.
        updateRequeue(lastAnswerCorrect);
        if (!lastAnswerCorrect) {
            JaSenseiApplication.vibrate(this);
        }
        // Passing false skips showing the result buttons again, since they are already on screen
        // from the first verdict.
        showAnswerResult(false, lastAnswerCorrect);
        QuizUiHelper.flipInButton(views);
        QuizUiHelper.hideWithZoom(views);
        updateScoreboard(true);
        pauseQuestionTiming();
    }

    private void countAnswer(boolean correct) {
        answeredCount += 1;
        if (correct) {
            rightCount += 1;
        } else {
            wrongCount += 1;
        }
    }

    // A wrongly answered question is asked once more at the end of the quiz
    private void updateRequeue(boolean correct) {
        // A requeued copy is itself requeued if answered wrong again, because loadNextQuestion
        // clears questionRequeued; a question keeps coming back until it is answered right.
        if (currentQuestion == null) {
            return;
        }
        if (!correct && !questionRequeued) {
            requeuedQuestions.add(currentQuestion.copy());
            questionRequeued = true;
            totalQuestions += 1;
        } else if (correct && questionRequeued) {
            removeLastRequeued();
            questionRequeued = false;
            // The total never falls below the pool size. With a pool of 15, a wrong answer gives
            // 16, and flipping it back gives max(15,15)=15.
            totalQuestions = Math.max(questionPool.size(), totalQuestions - 1);
        }
    }

    /**
     * Removes the last entry, which is the current question's copy, because only the current
     * question adds to the list while questionRequeued is set.
     */
    private void removeLastRequeued() {
        if (requeuedQuestions.size() == 0) {
            return;
        }
        requeuedQuestions.remove(requeuedQuestions.size() - 1);
    }

    /**
     * Rewrites the most recent Answer after a flip, using the same known/unknown label and empty
     * reading that selfValidate stored.
     */
    private void updateLastAnswer(boolean correct) {
        if (answers.size() == 0) {
            return;
        }
        Answer answer = answers.get(answers.size() - 1);
        answer.correct = correct;
        answer.userKanji = getString(correct
                ? R.string.counter_quiz_result_self_validation_known
                : R.string.counter_quiz_result_self_validation_unknown);
        answer.userReading = "";
    }

    private void updateScoreboard(boolean answered) {
        views.scoreboardQuestionNumber.setText(String.valueOf(questionNumber));
        views.scoreboardQuestionTotal.setText(String.valueOf(totalQuestions));
        views.scoreboardRightText.setText(String.valueOf(rightCount));
        views.scoreboardWrongText.setText(String.valueOf(wrongCount));
        views.scoreboardTestTimer.setMax(totalQuestions);
        views.scoreboardTestTimer.setProgress(answeredCount);

        // The pulse runs only right after an answer: the title pulses when the last recorded
        // answer is correct, the score otherwise.
        if (answered && (rightCount + wrongCount) > 0 && questionAnswered) {
            if (answers.size() > 0 && answers.get(answers.size() - 1).correct) {
                QuizUiHelper.pulseTitle(views);
            } else {
                QuizUiHelper.pulseScore(views);
            }
        }
    }

    public final void showAnswerResult(boolean showFeedback, boolean correct) {
        if (showFeedback) {
            QuizUiHelper.showResultButtons(views);
        }
        views.correctionRightAnswerText.setVisibility(View.GONE);
        // The correct counter is shown as kanji on one line and "kana / romaji" on the next.
        views.correctionRightAnswerKanji.setText(currentQuestion.kanji + "\n" + currentQuestion.reading);
        views.correctionDataArea.setVisibility(View.VISIBLE);
        views.correctionRightAnswerKanji.setVisibility(View.VISIBLE);
        if (views.correctionRightAnswerKunReadings != null) {
            views.correctionRightAnswerKunReadings.setVisibility(View.GONE);
        }
        if (views.correctionRightAnswerOnReadings != null) {
            views.correctionRightAnswerOnReadings.setVisibility(View.GONE);
        }
    }

    private void applyImageSize() {
        if (questionImage == null) {
            return;
        }
        int dimen = CompactQuizLayout.isCompactScreen(this)
                ? R.dimen.quiz_question_drawing_size_compact
                : R.dimen.quiz_question_drawing_size;
        // The image is 1.25 times the layout dimension; a 100 px compact size becomes 125 px
        // square.
        int size = Math.round(getResources().getDimensionPixelSize(dimen) * 1.25f);
        ViewGroup.LayoutParams params = questionImage.getLayoutParams();
        // Without layout params, the size from the layout file is kept.
        if (params == null) {
            return;
        }
        params.width = size;
        params.height = size;
        questionImage.setLayoutParams(params);
    }

    private void applyTextSize() {
        if (views.questionWordText != null) {
            // The question text is set in pixels at 1.08 times the helper text dimension.
            views.questionWordText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.quiz_text_question_helper) * 1.08f);
        }
    }

    private void showReviewSheet() {
        if (currentQuestion == null) {
            return;
        }
        DetailedCountersFragment fragment = new DetailedCountersFragment();
        Bundle args = new Bundle();
        // The sheet receives the current question's correct counter id.
        args.putLong("args_selected_counter_id_long", currentQuestion.wordId);
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), "counter_review_sheet");
    }

    /**
     * An image file in external storage takes priority; the raw resource bundled under the same
     * vocabulary id is the fallback.
     */
    private Bitmap loadImage(long vocabularyId) {
        Bitmap bitmap = loadImageFromStorage(vocabularyId);
        if (bitmap != null) {
            return bitmap;
        }
        return loadImageFromRaw(vocabularyId);
    }

    private Bitmap loadImageFromRaw(long vocabularyId) {
        int resourceId = getResources().getIdentifier("vocabulary_image_" + vocabularyId, "raw", getPackageName());
        // getIdentifier returns 0 when no raw resource has that name.
        if (resourceId == 0) {
            return null;
        }
        try {
            InputStream is = getResources().openRawResource(resourceId);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap loadImageFromStorage(long vocabularyId) {
        // Module 6's label serves as the folder name under the external path. Without a label, no
        // storage lookup happens, and images come only from raw resources.
        ContentItem item = (new ModuleCatalog(this)).getModule(6);
        if (item.getLabel() == null || item.getLabel().length() == 0) {
            return null;
        }
        ExternalStorageManager storage = new ExternalStorageManager(this);
        // For vocabulary id 42, the path is the external path, then the label folder, then
        // vocabulary_42.webp.
        File file = new File(storage.getExternalPath() + File.separator + item.getLabel()
                + File.separator + "vocabulary_" + vocabularyId + ".webp");
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream is = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Counter rows are cached by id; a null result is cached as well, so buildQuestion's many
     * lookups hit the DAO at most once per id.
     */
    private Word loadWord(long wordId) {
        if (wordCache.containsKey(wordId)) {
            return wordCache.get(wordId);
        }
        Cursor c = countersDao.getCounterById(wordId);
        Word word = null;
        if (c != null && c.getCount() > 0) {
            word = new Word(c);
        }
        if (c != null) {
            c.close();
        }
        wordCache.put(wordId, word);
        return word;
    }

    public final Question buildQuestion(Usage usage) {
        // Returns null when there are no usages, fewer than two counters are selected, the usage's
        // counter row is missing, or fewer than two distinct choices remain.
        if (usages.size() == 0 || selectedCounterIds.size() < 2) {
            return null;
        }
        Word text = loadWord(usage.getCounterId());
        if (text == null) {
            return null;
        }

        // Counter ids the DAO returns for this vocabulary are taken out of the distractor
        // candidates.
        ArrayList<Long> exclusions = counterQuizDao.getCounterIdsForVocabulary(usage.getVocabularyId());
        ArrayList<Long> candidateIds = new ArrayList<>(selectedCounterIds);
        candidateIds.removeAll(exclusions);
        Collections.shuffle(candidateIds, random);

        ArrayList<Choice> choices = new ArrayList<>();
        // The correct choice is added first, so the text check in addUniqueChoice can only drop
        // distractors, never the correct choice itself.
        addUniqueChoice(choices, new Choice(text.getKanji(), formatReading(text), true, text.getWordId(), usage.getVocabularyId()));
        for (Long id : candidateIds) {
            Word distractor = loadWord(id);
            if (distractor != null) {
                addUniqueChoice(choices, new Choice(distractor.getKanji(), formatReading(distractor), false, distractor.getWordId(), usage.getVocabularyId()));
            }
            // Stops at four choices. Fewer are possible: with three selected counters and one
            // excluded, only the correct choice and one distractor remain.
            if (choices.size() >= 4) {
                break;
            }
        }
        if (choices.size() < 2) {
            return null;
        }

        // Shuffling here puts the correct answer in a random position; pollNextQuestion shuffles
        // again each time the question is asked.
        Collections.shuffle(choices, random);
        String primary = getUsageText(usage);
        Question question = new Question();
        question.primaryText = primary;
        question.secondaryText = "";
        question.feedbackText = getString(R.string.counter_quiz_feedback_counter_pattern,
                usage.getWordLabel(), text.getKanji(), formatReading(text));
        question.choices = choices;
        question.usage = usage;
        question.wordId = text.getWordId();
        question.kanji = text.getKanji();
        question.reading = formatReading(text);
        question.vocabularyId = usage.getVocabularyId();
        return question;
    }

    private String formatReading(Word word) {
        return word.getKana() + " / " + word.getRomaji();
    }

    /**
     * Returns the localized usage text trimmed, with "|" separators shown as commas ("a|b" becomes
     * "a, b"), or "" when the usage has none.
     */
    private String getUsageText(Usage usage) {
        String text = usage.getLocalizedText(this);
        if (text == null) {
            return "";
        }
        return text.trim().replace("|", ", ");
    }

    public final SpannableString formatChoice(Choice choice) {
        // A choice with a reading is shown as text plus its first reading in brackets: a subtext
        // of "ほん / hon" yields "本 (ほん)".
        if (choice.subtext.length() > 0) {
            String display = choice.text + " (" + getFirstReading(choice.subtext) + ")";
            SpannableString result = new SpannableString(display);
            // The smaller text starts at the opening parenthesis. For "本 (ほん)", readingStart is 2,
            // so "(ほん)" is shrunk to 75%.
            int readingStart = choice.text.length() + 1;
            result.setSpan(new RelativeSizeSpan(0.75f), readingStart, display.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return result;
        }
        return new SpannableString(choice.text);
    }

    /**
     * Keeps the part before the first " / "; a string without one, or one starting with it, is
     * returned whole.
     */
    public final String getFirstReading(String value) {
        int slash = value.indexOf(" / ");
        if (slash > 0) {
            return value.substring(0, slash);
        }
        return value;
    }

    /**
     * Shows the no-data message with the question number at 0 and hides every answer, correction,
     * self-validation and review area.
     */
    private void showNoData() {
        questionNumber = 0;
        updateScoreboard(false);
        views.questionComment.setText(R.string.counter_quiz_no_data);
        views.questionComment.setVisibility(View.VISIBLE);
        views.questionWordText.setText("");
        if (views.questionWordPos != null) {
            views.questionWordPos.setVisibility(View.GONE);
        }
        questionImage.setVisibility(View.GONE);
        if (views.multichoiceArea != null) {
            views.multichoiceArea.setVisibility(View.GONE);
        }
        if (views.correctionDataArea != null) {
            views.correctionDataArea.setVisibility(View.GONE);
        }
        if (views.selfValidationArea != null) {
            views.selfValidationArea.setVisibility(View.GONE);
        }
        if (views.reviewSheetArea != null) {
            views.reviewSheetArea.setVisibility(View.GONE);
        }
    }

    /**
     * Shuffles the given question's own choice list in place and returns the same object; lists of
     * one or none are left as they are.
     */
    public final Question shuffleChoices(Question question) {
        if (question != null && question.choices != null && question.choices.size() > 1) {
            Collections.shuffle(question.choices, random);
        }
        return question;
    }

    /**
     * Duplicates are found by exact, case-sensitive text, and the first choice with a given text
     * is kept.
     */
    public final void addUniqueChoice(ArrayList<Choice> choices, Choice choice) {
        for (Choice existing : choices) {
            if (existing.text.equals(choice.text)) {
                return;
            }
        }
        choices.add(choice);
    }

    /**
     * Returns null before any adapter exists, or when the row at that position has no laid-out
     * view.
     */
    public final MaterialButton getChoiceButton(int position) {
        if (choiceAdapter == null) {
            return null;
        }
        return (MaterialButton) choiceAdapter.getViewByPosition(position, R.id.button_test_multichoice);
    }

    public final void markChoiceCorrect(int position) {
        MaterialButton button = getChoiceButton(position);
        if (button != null) {
            button.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.ja_light_green));
            button.setTextColor(ContextCompat.getColor(this, R.color.ja_green));
        }
    }

    public final void markChoiceWrong(int position) {
        MaterialButton button = getChoiceButton(position);
        if (button != null) {
            button.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.ja_light_red));
            button.setTextColor(ContextCompat.getColor(this, R.color.ja_red));
        }
    }

    /**
     * Marks only the first choice flagged correct; buildQuestion creates exactly one.
     */
    public final void markCorrectChoice() {
        for (int i = 0; i < currentQuestion.choices.size(); i++) {
            if (currentQuestion.choices.get(i).correct) {
                markChoiceCorrect(i);
                return;
            }
        }
    }

    /**
     * If the study-time bridge throws, the flag stays false, so the next onStart tries again.
     */
    private void startStudyTime() {
        if (studyTimeStarted) {
            return;
        }
        try {
            StudyTimeFacade.getInstance().getSignalBridge().onContextEntered();
            studyTimeStarted = true;
        } catch (Exception ignored) {
            studyTimeStarted = false;
        }
    }

    /**
     * Study-time signals are best effort; an exception from the bridge is swallowed so the quiz
     * keeps running.
     */
    private void startQuestionTiming() {
        try {
            StudyTimeFacade.getInstance().getSignalBridge().onMediumActivity();
        } catch (Exception ignored) {
        }
    }

    private void pauseQuestionTiming() {
        try {
            StudyTimeFacade.getInstance().getSignalBridge().onStrongActivity();
        } catch (Exception ignored) {
        }
    }

    /**
     * The finally block clears the flag even if the exit signal throws, so onStart can start a new
     * period.
     */
    private void stopStudyTime() {
        if (!studyTimeStarted) {
            return;
        }
        try {
            StudyTimeFacade.getInstance().getSignalBridge().onContextExited();
        } catch (Exception ignored) {
        } finally {
            studyTimeStarted = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Study time runs only while the activity is visible, paired with stopStudyTime in onStop.
        startStudyTime();
        JaSenseiApplication.setBackgroundImage(this);
    }

    @Override
    public void onStop() {
        stopStudyTime();
        super.onStop();
        JaSenseiApplication.releaseBackgroundImage(this);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; the abort dialog decides between resuming and finishing.
        showAbortDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showAbortDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showAbortDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        // When answers exist, the message tells the learner that aborting will save them.
        builder.setMessage(answeredCount > 0
                ? R.string.test_abort_and_save_message
                : R.string.test_abort_dialog_message);
        // The resume button has no action; tapping it just closes the dialog.
        builder.setNegativeButton(R.string.test_resume_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(R.string.kanji_test_abort_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishQuiz();
            }
        });
        builder.show();
    }

    /**
     * With answers, aborting leads to the results; without any, it goes back to the setup screen.
     */
    private void finishQuiz() {
        if (answeredCount > 0) {
            openResults(answeredCount);
        } else {
            startActivity(new Intent(this, CounterFindCounterSetupActivity.class));
            finish();
        }
    }

    private void openResults(int count) {
        // The pending self-validated verdict is saved first. recordResult must run before the
        // intent is built, because it sets pointsEligible.
        saveCurrentResult();
        recordResult(count);
        Intent intent = new Intent(this, CounterFindCounterResultActivity.class);
        // The total is the number of answers given, which includes requeued repeats and may be
        // less than the pool size when the quiz is aborted.
        intent.putExtra("extra_total", count);
        intent.putExtra("extra_right", rightCount);
        intent.putExtra("extra_wrong", wrongCount);
        // The array extras come from answers in the same order, so index i in each list describes
        // the same answer.
        intent.putStringArrayListExtra("extra_question_primary", getQuestionPrimaryTexts());
        intent.putStringArrayListExtra("extra_question_secondary", getQuestionSecondaryTexts());
        intent.putExtra("extra_correct_counter_ids", getAnswerIds());
        intent.putStringArrayListExtra("extra_correct_counters", getCorrectAnswerTexts());
        intent.putExtra("extra_points_eligible", pointsEligible);
        intent.putStringArrayListExtra("extra_user_counters", getUserAnswerTexts());
        intent.putExtra("extra_results", getAnswerCorrectFlags());
        startActivity(intent);
        finish();
    }

    private void saveCurrentResult() {
        // Only self-validation answers are saved here; answerChoice already stores multiple-choice
        // results as they happen.
        if (!currentResultSaved && CounterQuizPrefs.answerMode == 1) {
            Question question = currentQuestion;
            if (question != null && questionAnswered) {
                // resultStore is checked because onDestroy may call this after a failed setup.
                if (resultStore != null) {
                    resultStore.recordResult("FIND_COUNTER", question.wordId,
                            currentQuestion.vocabularyId,
                            0L,
                            0L,
                            lastAnswerCorrect);
                    currentResultSaved = true;
                }
            }
        }
    }

    /**
     * Stores the session at most once per activity, and not at all for zero answers. The short
     * hash is stored with the insert, and the full hash only when the timing check passes.
     */
    private void recordResult(int count) {
        if (resultSaved || quizSession == null || count <= 0) {
            return;
        }
        resultSaved = true;
        pointsEligible = false;
        long timeMillis = Math.max(0L, System.currentTimeMillis() - startTimeMillis);
        DataExporter exporter = new DataExporter(this);
        String shortHash = exporter.buildShortHash(rightCount, wrongCount);
        long sessionId = quizSession.insertSession("FIND_COUNTER", CounterQuizPrefs.answerMode, rightCount, wrongCount, count, joinCounterIds(), timeMillis, shortHash);
        // Points only count when the quiz took more than 900 ms per question
        if (sessionId > 0L && timeMillis > count * 900L) {
            String hash = exporter.buildHash(sessionId, rightCount, wrongCount);
            quizSession.updateHash(sessionId, hash);
            pointsEligible = true;
        }
    }

    /**
     * Collects the correct counter id of each answer, in answer order.
     */
    private long[] getAnswerIds() {
        long[] ids = new long[answers.size()];
        for (int i = 0; i < answers.size(); i++) {
            ids[i] = answers.get(i).wordId;
        }
        return ids;
    }

    private ArrayList<String> getQuestionPrimaryTexts() {
        ArrayList<String> items = new ArrayList<>();
        for (Answer answer : answers) {
            items.add(answer.primaryText);
        }
        return items;
    }

    private ArrayList<String> getQuestionSecondaryTexts() {
        ArrayList<String> items = new ArrayList<>();
        for (Answer answer : answers) {
            items.add(answer.secondaryText);
        }
        return items;
    }

    private boolean[] getAnswerCorrectFlags() {
        boolean[] flags = new boolean[answers.size()];
        for (int i = 0; i < answers.size(); i++) {
            flags[i] = answers.get(i).correct;
        }
        return flags;
    }

    public final ArrayList<String> getUserAnswerTexts() {
        ArrayList<String> items = new ArrayList<>();
        for (Answer answer : answers) {
            items.add(joinText(answer.userKanji, answer.userReading));
        }
        return items;
    }

    public final ArrayList<String> getCorrectAnswerTexts() {
        ArrayList<String> items = new ArrayList<>();
        for (Answer answer : answers) {
            items.add(joinText(answer.correctKanji, answer.correctReading));
        }
        return items;
    }

    /**
     * Returns only the first text when the second is null or empty, which is the case for
     * self-validation answers.
     */
    private String joinText(String first, String second) {
        if (second == null || second.length() == 0) {
            return first;
        }
        return first + " " + second;
    }

    /**
     * Stores the selection as ids joined by "|": the list [3, 7, 12] becomes "3|7|12".
     */
    private String joinCounterIds() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < selectedCounterIds.size(); i++) {
            if (i > 0) {
                builder.append("|");
            }
            builder.append(selectedCounterIds.get(i));
        }
        return builder.toString();
    }

    private void persistSelectionIfChanged() {
        if (!sameIds(CounterQuizPrefs.selectedCounterIds, selectedCounterIds)) {
            CounterQuizPrefs.setSelectedCounterIds(selectedCounterIds);
            CounterQuizPrefs.save(this);
        }
    }

    /**
     * Order matters: the same ids in a different order count as different. A null list also counts
     * as different, which makes persistSelectionIfChanged save.
     */
    private boolean sameIds(ArrayList<Long> first, ArrayList<Long> second) {
        if (first == null || second == null || first.size() != second.size()) {
            return false;
        }
        for (int i = 0; i < first.size(); i++) {
            if (!first.get(i).equals(second.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves a verdict given in self-validation mode when the activity is destroyed before the
        // learner moved on.
        saveCurrentResult();
        if (countersDao != null) {
            countersDao.notifyChanged();
        }
        if (counterQuizDao != null) {
            counterQuizDao.notifyChanged();
        }
        if (resultStore != null) {
            resultStore.close();
        }
        if (quizSession != null) {
            quizSession.close();
        }
    }

    /**
     * One quiz item: the usage text to show, the correct counter's id, kanji and reading, and the
     * choice list. For the weighted selector, the group id is the counter id and getLastReviewed
     * returns the vocabulary id.
     */
    public static class Question implements WeightedSelector.WeightedItem {
        public String primaryText;
        public String secondaryText;
        public String feedbackText;
        public String kanji;
        public String reading;
        public long wordId;
        public long vocabularyId;
        public Usage usage;
        public ArrayList<Choice> choices;

        public Question() {
        }

        /**
         * The choices are copied one by one, so shuffling the copy's list leaves the original
         * unchanged; the Usage object is shared.
         */
        public final Question copy() {
            Question copy = new Question();
            copy.primaryText = this.primaryText;
            copy.secondaryText = this.secondaryText;
            copy.feedbackText = this.feedbackText;
            copy.kanji = this.kanji;
            copy.reading = this.reading;
            copy.wordId = this.wordId;
            copy.vocabularyId = this.vocabularyId;
            copy.usage = this.usage;
            copy.choices = new ArrayList<>();
            if (choices != null) {
                for (Choice choice : choices) {
                    copy.choices.add(choice.copy());
                }
            }
            return copy;
        }

        @Override
        public long getGroupId() {
            return wordId;
        }

        @Override
        public long getLastReviewed() {
            return vocabularyId;
        }

        @Override
        public long getItemId() {
            return 0L;
        }

        @Override
        public boolean isPriority() {
            return false;
        }
    }

    /**
     * One answer button: the counter's kanji as text, "kana / romaji" as subtext, and a flag for
     * the correct counter.
     */
    public static class Choice {
        public String text;
        public String subtext;
        public boolean correct;
        public long wordId;
        public long vocabularyId;

        public Choice(String text, String subtext, boolean correct, long wordId, long vocabularyId) {
            this.text = text;
            this.subtext = subtext;
            this.correct = correct;
            this.wordId = wordId;
            this.vocabularyId = vocabularyId;
        }

        public final Choice copy() {
            return new Choice(text, subtext, correct, wordId, vocabularyId);
        }
    }

    /**
     * One row of the result screen. correct, userKanji and userReading can change afterwards
     * through updateLastAnswer.
     */
    public static class Answer {
        public String primaryText;
        public String secondaryText;
        public long wordId;
        public String correctKanji;
        public String correctReading;
        public String userKanji;
        public String userReading;
        public boolean correct;

        public Answer(String primaryText, String secondaryText, long wordId, String correctKanji,
               String correctReading, String userKanji, String userReading, boolean correct) {
            this.primaryText = primaryText;
            this.secondaryText = secondaryText;
            this.wordId = wordId;
            this.correctKanji = correctKanji;
            this.correctReading = correctReading;
            this.userKanji = userKanji;
            this.userReading = userReading;
            this.correct = correct;
        }
    }
}
