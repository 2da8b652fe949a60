/*
 * Runs one kanji quiz session. onCreate loads the settings, opens the database helpers and builds
 * the kanji pool with buildQuizPool, then wraps the pool in a VocabQuizBuilder whose QuestionDeck
 * holds every question, including appended retry copies. Each question is drawn by displayItem
 * according to its runtime type. Answers arrive through selectChoice, answerCorrect or
 * answerWrong, validateDrawing and the countdown of onNavigateTo; these update the
 * "learning_repetitions" and "srs_answerQuality" properties and call loadNextItem. Once no
 * unanswered question is left, loadNextItem hands the deck to saveFromAbort, and the overrides
 * saveResultRecord and showResult write the results and open Result.
 */
package com.dorrevio.android.jasensei.modules.kanji.quiz.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.chad.library.adapter.base.BaseQuickAdapter;
import app.database.KanjiDb;
import app.database.KanjiListsDbAdapter;
import app.database.KanjiResultStore;
import app.database.KanjiTrackingQuery;
import app.database.ReadingExampleDao;
import app.database.KanjiReadingDao;
import app.display.UiUtils;
import app.menudialogs.DrawingFeedbackFragment;
import app.handwriting.ScoreResult;
import app.kanji.settings.KanjiSettings;
import app.kanji2.KanjiEntry;
import app.learning.ui.LearningViewHolder;
import app.learning.ui.QuizUiHelper;
import app.prefs.AppPreferences;
import app.quiz.VocabQuizBuilder;
import app.quiz3.BaseQuizActivity;
import app.quiz4.DrawingQuestion;
import app.quiz4.MultipleChoiceAdapter;
import app.quiz4.MultipleChoiceQuestion;
import app.quiz4.Question;
import app.quiz4.QuestionDeck;
import app.quiz4.SelfValidationQuestion;
import app.review.ReviewScheduler;
import app.review.ReviewTask;
import quiz.progress.SessionStore;

/**
 * Kanji quiz activity. It builds a deck from the selected list (or the forced kanji of Setup) with
 * KanjiQuizPoolBuilder. Recognition asks each kanji as multiple choice or self-validation; writing
 * asks to draw the kanji of a meaning. Quiz mode 0 learns new kanji, which must be answered
 * correctly three times in a row; quiz mode 1 reviews due kanji, and a wrong answer appends a
 * retry copy of the kanji.
 */
public class Test extends BaseQuizActivity {

    /**
     * Extra of the Result activity holding the time the quiz took, in milliseconds.
     */
    public static final String KEY_ELAPSED_TIME = "kanji_quiz_elapsed_time";

    /**
     * Non-null only while buildQuizPool reads the rows; it is reset to null after closing, so
     * onDestroy closes it only when it is still set.
     */
    public Cursor itemsCursor;

    /**
     * Opened in onCreate before the pool is built and closed in onDestroy; buildQuizPool and the
     * VocabQuizBuilder both read through them.
     */
    public KanjiDb kanjiDb;
    public KanjiTrackingQuery trackingDao;
    public KanjiListsDbAdapter listsDao;
    public KanjiResultStore resultsDao;
    public KanjiReadingDao readingsDao;
    public ReadingExampleDao examplesDao;

    /**
     * choicesAdapter is replaced for every multiple-choice question, and onNavigateTo records
     * timed-out answers through the current one.
     */
    public GridLayoutManager choicesLayoutManager;
    public BaseQuickAdapter choicesAdapter;
    /**
     * poolBuilder is created in buildQuizPool. itemQueue stays null when the pool is empty, which
     * is why onKeyDown checks it.
     */
    public KanjiQuizPoolBuilder poolBuilder;
    public VocabQuizBuilder itemQueue;

    /**
     * Holds the drawing grid state and the quiz mode that onCreate resets, and is passed to
     * buildNewItemsPool.
     */
    public SharedPreferences kanjiPrefs;
    /**
     * Set to true by a "know" answer and to false by a "don't know" answer or a timeout; the oops
     * button reads it to decide which way to flip the mark.
     */
    public boolean answerRevealed = false;
    /**
     * Set once the drawing result of the current kanji is on screen; the validate button then
     * moves on instead of scoring again.
     */
    public boolean drawingShownAnswer = false;
    /**
     * The learning count a drawing had before a wrong score reset it to 0, so the disagree button
     * can restore it plus one.
     */
    public int savedRepetitions = 0;

    /**
     * Learning while quiz mode is 0, review otherwise.
     */
    private int progressLevel() {
        // Any quiz mode other than 0 counts as review, so level 1 covers every non-zero value.
        return KanjiSettings.getQuizMode() == 0 ? 0 : 1;
    }

    /**
     * The difficulty only times answers in review.
     */
    private int timedDifficulty() {
        // In learning this gives 0 (untimed) whatever the setting; in review it gives the
        // difficulty, for example 2. showDrawingItem, putAnswerQuality and the answer-mode view
        // read it.
        return progressLevel() == 0 ? 0 : KanjiSettings.getDifficulty();
    }

    /**
     * Skill 1 selects drawing; buildQuizPool likewise treats skill 0 as recognition and any other
     * value as writing.
     */
    private boolean isDrawing() {
        return KanjiSettings.getSkillAimed() == 1;
    }

    /**
     * Reads the "question" property and shows an empty string when it is missing. The Japanese
     * locale is applied only for source 0, and the radical name line is always cleared.
     */
    private void showQuestion(Question currentQuizItem) {
        String text = (String) currentQuizItem.getProperties().get("question");
        if (KanjiSettings.getSource() == 0) {
            JaSenseiApplication.setJapaneseLocale(bindings.questionRadicalText);
        }
        bindings.questionRadicalText.setText(text == null ? "" : text);
        bindings.questionRadicalName.setText("");
    }

    /**
     * The "choices" property is filled by the builder only when it is still null, so a question
     * shown again reuses its choices. A new adapter is bound for each question and passes the
     * position of a tapped child to selectChoice. Source 1 uses the short text size and the
     * two-column grid set in onCreate.
     */
    private void showMultichoiceItem(MultipleChoiceQuestion currentQuizItem) {
        if (currentQuizItem.getProperties().get("choices") == null) {
            itemQueue.fillChoices(currentQuizItem);
        }
        ArrayList choices = (ArrayList) currentQuizItem.getProperties().get("choices");
        MultipleChoiceAdapter adapter = new MultipleChoiceAdapter(R.layout.fragment_radicals_test_multichoice_row, choices);
        adapter.setTextSizeRes(KanjiSettings.getSource() == 1 ? R.dimen.quiz_text_multichoice_short : R.dimen.quiz_text_multichoice_medium);
        adapter.setHasOtherOption(KanjiSettings.getHideLastMultichoiceChoice() == 1);
        choicesAdapter = adapter;
        choicesAdapter.bindToRecyclerView(bindings.multichoiceRecyclerView);
        choicesAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                selectChoice(position);
            }
        });
        handleNavigation(progressLevel(), KanjiSettings.getDifficulty(), itemQueue.getScorer().getIntervalDays());
        showQuestion(currentQuizItem);
        loadNote(currentQuizItem, KanjiSettings.getDisplayPersonalNotes() == 1, "kanji");
    }

    /**
     * No choices are needed; the result buttons let the user judge the answer before any
     * correction is shown.
     */
    private void showSelfValidationItem(SelfValidationQuestion currentQuizItem) {
        handleNavigation(progressLevel(), KanjiSettings.getDifficulty(), itemQueue.getScorer().getIntervalDays());
        showQuestion(currentQuizItem);
        QuizUiHelper.showResultButtons(bindings);
        loadNote(currentQuizItem, KanjiSettings.getDisplayPersonalNotes() == 1, "kanji");
    }

    /**
     * The same stroke paths feed the drawing surface, the animated example and the starting-point
     * helper, so all three match the kanji being asked. The grid state defaults to 2 when nothing
     * is saved.
     */
    private void showDrawingItem(DrawingQuestion currentQuizItem) {
        ArrayList strokesPaths = (ArrayList) currentQuizItem.getProperties().get("strokesPaths");
        bindings.drawingBackgroundGrid.setCurrentGridState(kanjiPrefs.getInt("kanji_drawing_grid_state", 2));
        bindings.drawingSurface.setKanjiStrokesPaths(strokesPaths);
        bindings.drawingDisagree.setVisibility(View.GONE);
        bindings.drawingHelperAnimatedExample.resetAnimation();
        bindings.drawingHelperAnimatedExample.setKanjiStrokesPaths(strokesPaths);
        bindings.drawingHelperStrokePoints.clearStartingPoints();
        bindings.drawingHelperStrokePoints.setKanjiStrokesPaths(strokesPaths);
        // In learning, the starting points of the strokes help until the third repetition.
        if (itemQueue.getLevel() == 0 && (int) currentQuizItem.getProperties().get("learning_repetitions") < 2) {
            bindings.drawingHelperStrokePoints.showStartingPoints(null, 0f);
        }
        showQuestion(currentQuizItem);
        // In review, harder difficulties leave less time per stroke.
        if (timedDifficulty() == 1) {
            // At difficulty 1 each stroke gets 3.9 s: 10 strokes give 10 × 0.30 × 13000 = 39000
            // ms, while 3 strokes give 11700, which is raised to the 13000 floor. At difficulty 2
            // each stroke gets 2.2 s: 10 strokes give 22000 ms, while 3 strokes give 6600, which
            // is raised to 8000. Difficulty 0, and all learning, start no timer.
            int totalTime = (int) (strokesPaths.size() * 0.30 * 13000.0);
            onNavigateTo(totalTime < 13000 ? 13000 : totalTime);
        } else if (timedDifficulty() == 2) {
            int totalTime = (int) (strokesPaths.size() * 0.20 * 11000.0);
            onNavigateTo(totalTime < 8000 ? 8000 : totalTime);
        }
        loadNote(currentQuizItem, KanjiSettings.getDisplayPersonalNotes() == 1, "kanji");
    }

    /**
     * Shows the right answer, both the kanji and the "rightAnswerValue" text, and flips in the
     * button that lets the user reverse the mark. The fading message appears only when saveItem is
     * true; the learning case of answerWrong passes false and 0, so it shows no message.
     */
    private void showSelfValidationResult(SelfValidationQuestion question, boolean saveItem, int successMsgId) {
        bindings.correctionDataArea.setVisibility(View.VISIBLE);
        JaSenseiApplication.setJapaneseLocale(bindings.correctionRightAnswerKanji);
        bindings.correctionRightAnswerKanji.setText(String.valueOf(question.getAnswerHtml()));
        bindings.correctionRightAnswerKanji.setVisibility(View.VISIBLE);
        bindings.correctionRightAnswerText.setText(String.valueOf(question.getProperties().get("rightAnswerValue")));
        bindings.correctionRightAnswerText.setVisibility(View.VISIBLE);
        QuizUiHelper.flipInButton(bindings);
        QuizUiHelper.showBottomPanel(bindings);
        if (saveItem) {
            QuizUiHelper.showTextWithFade(bindings, successMsgId);
        }
    }

    /**
     * Dispatches on the runtime type; a null question or one of any other type leaves the screen
     * as it is.
     */
    private void displayItem(Question currentQuizItem) {
        if (currentQuizItem == null) {
            return;
        }
        if (currentQuizItem instanceof DrawingQuestion) {
            showDrawingItem((DrawingQuestion) currentQuizItem);
        } else if (currentQuizItem instanceof MultipleChoiceQuestion) {
            showMultichoiceItem((MultipleChoiceQuestion) currentQuizItem);
        } else if (currentQuizItem instanceof SelfValidationQuestion) {
            showSelfValidationItem((SelfValidationQuestion) currentQuizItem);
        }
    }

    /**
     * Called once in onCreate, because the skill and answering mode do not change during a
     * session. Quiz state 0 is for drawing, 1 for multiple choice (answering mode 0) and 3 for
     * self-validation.
     */
    private void configureViewsForItem() {
        bindings.radicalInKanjiQuestion.setVisibility(View.GONE);
        QuizUiHelper.showAnswerMode(bindings, progressLevel(), timedDifficulty());
        // Hint mode 1 shows the question as text.
        QuizUiHelper.applyQuizStep(bindings, 13, 1);
        if (isDrawing()) {
            QuizUiHelper.showQuizState(bindings, 0);
        } else {
            QuizUiHelper.showQuizState(bindings, KanjiSettings.getAnsweringModeSpinner() == 0 ? 1 : 3);
        }
    }

    /**
     * Brings the views back to the question state. It hides the bottom panel if the review sheet
     * is open, clears the drawing helpers and results for drawing, and shows the result buttons
     * again for self-validation. Multiple choice needs nothing more, since showMultichoiceItem
     * binds a new adapter.
     */
    private void resetQuizViews() {
        if (bindings.reviewSheetArea.getVisibility() == View.VISIBLE) QuizUiHelper.hideBottomPanel(bindings);
        if (isDrawing()) {
            bindings.reviewSheetArea.setVisibility(View.GONE);
            QuizUiHelper.hideResultViews(bindings);
            bindings.drawingSurface.onLayoutChanged();
            bindings.drawingHelperStrokePoints.clearStartingPoints();
            bindings.drawingHelperAnimatedExample.resetAnimation();
        } else if (KanjiSettings.getAnsweringModeSpinner() == 1) {
            bindings.reviewSheetArea.setVisibility(View.GONE);
            QuizUiHelper.showResultButtons(bindings);
        }
    }

    /**
     * Shows the current question without advancing the deck and records startTime, which
     * showResult turns into the elapsed time. Only onCreate calls it.
     */
    private void startQuizTimer() {
        Question currentQuizItem = itemQueue.getQuestions().getCurrent();
        resetQuizViews();
        displayItem(currentQuizItem);
        startTime = System.currentTimeMillis();
    }

    /**
     * Tracking is paused and the views reset before anything else. nextUnanswered advances the
     * deck, so questions left unanswered in learning and appended retry copies come back here.
     */
    private void loadNextItem() {
        pauseTracking();
        resetQuizViews();
        // With no unanswered kanji left the results are saved.
        if (itemQueue.getQuestions().getUnansweredCount() > 0) {
            Question currentQuizItem = itemQueue.getQuestions().nextUnanswered();
            displayItem(currentQuizItem);
            QuizUiHelper.fadeInViews(bindings.questionRadicalText, bindings.questionRadicalName);
        } else {
            saveFromAbort(itemQueue.getQuestions(), KanjiSettings.getSource(), KanjiSettings.getDestination(), KanjiSettings.getAnsweringModeSpinner(), KanjiSettings.getSkillAimed(), progressLevel(), KanjiSettings.getDifficulty());
        }
    }

    /**
     * Untimed answers get quality 5. Timed answers take getProgressPercent() from the base class,
     * and wrong answers set 0 themselves.
     */
    private void putAnswerQuality(Question cItem) {
        if (timedDifficulty() == 0) {
            cItem.getProperties().put("srs_answerQuality", 5);
        } else {
            cItem.getProperties().put("srs_answerQuality", getProgressPercent());
        }
    }

    /**
     * In learning the counter decides when the kanji is done. With 0 it becomes 1 and the question
     * moves on still unanswered; with 2 it becomes 3, repetitionsMet is true and the question is
     * marked right. In review a first answer is marked right at once. The isAnswered guard keeps a
     * question that is already marked from being scored twice. The review sheet is shown only in
     * review, when that option is on.
     */
    private void answerCorrect() {
        resumeTracking();
        answerRevealed = true;
        cancelTimer();
        SelfValidationQuestion cItem = (SelfValidationQuestion) itemQueue.getQuestions().getCurrent();
        boolean repetitionsMet = false;
        if (itemQueue.getLevel() == 0) {
            int repetitions = (int) cItem.getProperties().get("learning_repetitions");
            // Learned on the third correct answer in a row.
            if (repetitions >= 2) {
                repetitionsMet = true;
            }
            cItem.getProperties().put("learning_repetitions", repetitions + 1);
        }
        if ((itemQueue.getLevel() == 1 || repetitionsMet) && !cItem.isAnswered()) {
            cItem.setAnswer(true);
            putAnswerQuality(cItem);
            if (KanjiSettings.getDisplayReviewSheet() == 1 && itemQueue.getLevel() == 1) {
                showSelfValidationResult(cItem, true, R.string.auto_validation_i_was_wrong);
            } else {
                loadNextItem();
            }
        } else {
            loadNextItem();
        }
        applyMarkState(itemQueue.getQuestions(), false);
    }

    /**
     * In learning the counter restarts at 0 and the right answer is shown with no message, leaving
     * the question unanswered. In review a first wrong answer gets quality 0 and a retry copy at
     * the end of the deck; the copy is what the oops button removes again.
     */
    private void answerWrong() {
        resumeTracking();
        answerRevealed = false;
        cancelTimer();
        SelfValidationQuestion cItem = (SelfValidationQuestion) itemQueue.getQuestions().getCurrent();
        JaSenseiApplication.vibrate(getApplication());
        if (itemQueue.getLevel() == 0) {
            cItem.getProperties().put("learning_repetitions", 0);
            showSelfValidationResult(cItem, false, 0);
        } else if (!cItem.isAnswered()) {
            cItem.setAnswer(false);
            cItem.getProperties().put("srs_answerQuality", 0);
            // the copy is asked again later
            itemQueue.getQuestions().add(itemQueue.copyBasicQuestion(cItem));
            showSelfValidationResult(cItem, true, R.string.auto_validation_i_was_right);
        } else {
            loadNextItem();
        }
        applyMarkState(itemQueue.getQuestions(), false);
    }

    /**
     * The displayFeedback flag is read before anything changes, because it decides whether a right
     * answer waits on the bottom panel or moves on at once.
     */
    private void selectChoice(int choicePosition) {
        resumeTracking();
        boolean displayFeedback = KanjiSettings.getDisplayReviewSheet() == 1;
        cancelTimer();
        MultipleChoiceQuestion cItem = (MultipleChoiceQuestion) itemQueue.getQuestions().getCurrent();
        // The visibility check is needed because learning answers are set back to unanswered while
        // their panel is still open; without it the next tap would score the same question again.
        if (cItem.isAnswered() || bindings.reviewSheetArea.getVisibility() == View.VISIBLE) {
            // A tap while the answer is shown moves on.
            loadNextItem();
            applyMarkState(itemQueue.getQuestions(), false);
            return;
        }
        cItem.setAnswer(choicePosition);
        if (cItem.isCorrect()) {
            boolean repetitionsMet = false;
            if (itemQueue.getLevel() == 0) {
                // For example, counts of 0 and 1 keep the question unanswered and become 1 and 2;
                // a count of 2 becomes 3 and the answer stands.
                int repetitions = (int) cItem.getProperties().get("learning_repetitions");
                if (repetitions < 2) {
                    // asked again until the third correct answer
                    cItem.setAnswered(false);
                } else {
                    repetitionsMet = true;
                }
                cItem.getProperties().put("learning_repetitions", repetitions + 1);
            }
            if (itemQueue.getLevel() == 1 || repetitionsMet) {
                putAnswerQuality(cItem);
            }
            if (displayFeedback) {
                recordAnswer(cItem, null, choicesAdapter);
                QuizUiHelper.showBottomPanel(bindings);
            } else {
                loadNextItem();
            }
        } else {
            // A wrong choice is recorded through both calls, and the bottom panel always opens, so
            // the next tap goes through the branch above. Learning resets the count, while review
            // sets quality 0 and appends a choice copy.
            recordAnswerSecondary(cItem, null, choicesAdapter);
            recordAnswer(cItem, null, choicesAdapter);
            JaSenseiApplication.vibrate(this);
            if (itemQueue.getLevel() == 0) {
                cItem.getProperties().put("learning_repetitions", 0);
                cItem.setAnswered(false);
            } else {
                cItem.getProperties().put("srs_answerQuality", 0);
                itemQueue.getQuestions().add(itemQueue.copyChoiceQuestion(cItem));
            }
            QuizUiHelper.showBottomPanel(bindings);
        }
        applyMarkState(itemQueue.getQuestions(), false);
    }

    /**
     * Scores the drawing of the current kanji: below 50 is wrong. In learning a right drawing counts
     * on its third time in a row, a wrong one starts the count again; in review a wrong drawing
     * appends a retry copy. The result stays on screen until the next validation.
     */
    private void validateDrawing() {
        resumeTracking();
        cancelTimer();
        DrawingQuestion cItem = (DrawingQuestion) itemQueue.getQuestions().getCurrent();
        if (drawingShownAnswer) {
            // the result was shown: clear the canvas and go on
            drawingShownAnswer = false;
            bindings.drawingSurface.clearDrawing();
            QuizUiHelper.hideResultViews(bindings);
            loadNextItem();
            applyMarkState(itemQueue.getQuestions(), false);
            return;
        }
        KanjiEntry kanji = (KanjiEntry) cItem.getTag();
        ScoreResult result = bindings.drawingSurface.getKanjiData(kanji.getCharacter());
        // For example, a score of 49 is wrong and a score of 50 is right.
        boolean correct = result.getScore() >= 50;
        boolean displayFeedback = KanjiSettings.getDisplayReviewSheet() == 1;
        applyDisplayOption(result.getScore());
        if (correct) {
            if (itemQueue.getLevel() == 0) {
                // The count is stored before the test. With 1 stored as 2, the drawing is cleared
                // and skipped; with 2 stored as 3, it falls through and is marked right.
                int repetitions = (int) cItem.getProperties().get("learning_repetitions");
                cItem.getProperties().put("learning_repetitions", repetitions + 1);
                if (repetitions < 2) {
                    // drawn again later, until the third time
                    bindings.drawingSurface.clearDrawing();
                    loadNextItem();
                    applyMarkState(itemQueue.getQuestions(), false);
                    return;
                }
            }
            cItem.setAnswer(true);
            putAnswerQuality(cItem);
            if (displayFeedback) {
                QuizUiHelper.showAnswerResult(bindings, KanjiSettings.getTestDrawingReference(), false, result, true, true);
                // The next press of the validate button then takes the early-return branch above
                // and moves on.
                drawingShownAnswer = true;
            } else {
                bindings.drawingSurface.clearDrawing();
                loadNextItem();
            }
        } else {
            JaSenseiApplication.vibrate(this);
            if (itemQueue.getLevel() == 0) {
                // The count is kept before the reset so the disagree button can restore it.
                savedRepetitions = (int) cItem.getProperties().get("learning_repetitions");
                cItem.getProperties().put("learning_repetitions", 0);
            } else {
                cItem.setAnswer(false);
                cItem.getProperties().put("srs_answerQuality", 0);
                itemQueue.getQuestions().add(itemQueue.copyStrokeQuestion(cItem));
            }
            // A wrong drawing always shows its result, whatever the review-sheet option says, and
            // waits for the next validation.
            QuizUiHelper.showAnswerResult(bindings, KanjiSettings.getTestDrawingReference(), true, result, false, true);
            drawingShownAnswer = true;
        }
        applyMarkState(itemQueue.getQuestions(), false);
    }

    /**
     * Saves the answers into the kanji tracking and the result row read by the result screen.
     */
    @Override
    public long saveResultRecord(final Activity activity, final QuestionDeck questions, final int quizType, final int questionType, final int quizMode, final int hasValidation, final int settingDifficulty, final long settingStartTime, final long settingEndTime, final CancelCheck cancelCheck) {
        // The base class's CancelCheck is wrapped in ReviewTask's own cancellation interface, so
        // stopping the save is still decided by the caller.
        ReviewTask task = ReviewTask.ofKanji(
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
                SessionStore.kanjiSessionFile,
                new ReviewTask.CancellationSignal2() {
                    @Override
                    public boolean isCancelled() {
                        return cancelCheck.isCancelled();
                    }
                }
        );
        // The id comes from the finished review session and is the value showResult passes to
        // Result as "resultId".
        return ReviewScheduler.runReviewSession(task).getResultId();
    }

    /**
     * Result reads the forced kanji of Setup from the intent, so they travel with it.
     */
    @Override
    public void showResult(long resultId) {
        Intent intent = new Intent(this, Result.class);
        intent.putExtra("resultId", resultId);
        // startTime is set in startQuizTimer; stopTime comes from the base class.
        intent.putExtra(KEY_ELAPSED_TIME, stopTime - startTime);
        Setup.attachForcedDynamicKanji(intent);
        startActivity(intent);
        // Finishing removes the quiz from the back stack, so going back from Result does not
        // reopen a quiz that is over.
        finish();
    }

    /**
     * Starts a countdown of duration milliseconds for the current question; when it runs out on an
     * unanswered question, the question counts as wrong (a drawing is scored as it stands).
     */
    @Override
    public void onNavigateTo(final int duration) {
        // Any earlier countdown is cancelled so that only one runs at a time.
        cancelTimer();
        bindings.scoreboardTestTimer.setMax(duration);
        // The question is captured now so that onFinish acts only if the same question is still
        // current and unanswered.
        final Question current = itemQueue.getQuestions().getCurrent();
        countDownTimer = new CountDownTimer(duration, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks every 10 ms. For example, with a duration of 13000 and 12000 left, the bar
                // shows 1002.
                bindings.scoreboardTestTimer.setProgressCompat((int) ((duration - millisUntilFinished) + 2), false);
            }

            @Override
            public void onFinish() {
                Question cItem = itemQueue.getQuestions().getCurrent();
                if (cItem != null && cItem == current && !cItem.isAnswered()) {
                    bindings.scoreboardTestTimer.setProgressCompat(duration, false);
                    JaSenseiApplication.vibrate(getApplication());
                    if (cItem instanceof MultipleChoiceQuestion) {
                        MultipleChoiceQuestion q = (MultipleChoiceQuestion) cItem;
                        int right = (int) q.getProperties().get("rightAnswerPosition");
                        // Picks a position that differs from the right one: 1 when the right
                        // answer is at 0, otherwise 0.
                        q.setAnswer(right == 0 ? 1 : 0);
                        recordAnswer(q, null, choicesAdapter);
                        QuizUiHelper.showBottomPanel(bindings);
                        itemQueue.getQuestions().add(itemQueue.copyChoiceQuestion(q));
                        q.getProperties().put("srs_answerQuality", 0);
                    } else if (cItem instanceof SelfValidationQuestion) {
                        SelfValidationQuestion q = (SelfValidationQuestion) cItem;
                        answerRevealed = false;
                        q.setAnswer(false);
                        q.getProperties().put("srs_answerQuality", 0);
                        itemQueue.getQuestions().add(itemQueue.copyBasicQuestion(q));
                        showSelfValidationResult(q, true, R.string.auto_validation_i_was_right);
                    } else if (cItem instanceof DrawingQuestion) {
                        // A drawing is scored as it stands, exactly as if the validate button had
                        // been pressed.
                        validateDrawing();
                    }
                    applyMarkState(itemQueue.getQuestions(), false);
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Builds the deck: the builder first reads the list (loadDeckEntries), then picks new kanji in
     * learning or due kanji and fallbacks in review. Returns the kanji to ask.
     */
    public ArrayList<KanjiEntry> buildQuizPool(long listId) {
        ArrayList<KanjiEntry> kanjis = new ArrayList<>();
        int skill = KanjiSettings.getSkillAimed();
        // The daily limit follows the skill: recognition for skill 0, writing otherwise.
        int poolSize = skill == 0 ? KanjiSettings.getRecognitionQuizLimitDay() : KanjiSettings.getWritingQuizLimitDay();
        // Repetitive mode applies only in review.
        boolean repetitive = KanjiSettings.getRepetitiveMode() != 0 && progressLevel() == 1;

        poolBuilder = new KanjiQuizPoolBuilder(trackingDao, listsDao, kanjiDb, skill,
                KanjiSettings.getPreferNotWellknownItems() == 1, KanjiSettings.getPreferRandomItems() == 1,
                analytics, sessionId);
        ArrayList<String> listItems = poolBuilder.loadDeckEntries(listId);

        KanjiQuizPoolBuilder.PoolResult result;
        // Review builds from due kanji with the intensive-review scope; learning takes new kanji
        // and reads kanjiPrefs.
        if (progressLevel() == 1) {
            result = poolBuilder.buildDeck(listId, listItems, poolSize, repetitive, KanjiSettings.getIntensiveReviewScope());
        } else {
            result = poolBuilder.buildNewItemsPool(listItems, kanjiPrefs);
        }
        analytics.logPools(sessionId, result.stats);

        // An empty or missing id list gives an empty list, and onCreate then shows the empty
        // screen.
        if (result.ids == null || result.ids.isEmpty()) {
            return kanjis;
        }
        itemsCursor = kanjiDb.fetchByIdsSorted(result.ids, null);
        try {
            // Moving to -1 makes the first moveToNext land on the first row.
            itemsCursor.moveToPosition(-1);
            while (itemsCursor.moveToNext()) {
                kanjis.add(new KanjiEntry(itemsCursor));
            }
        } finally {
            // The close runs in finally, so the cursor is released even if building an entry
            // throws.
            UiUtils.closeQuietly(itemsCursor);
            itemsCursor = null;
        }
        return kanjis;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout holds every view that bindings refers to, for all three question types.
        setContentView(R.layout.fragment_radicals_test_test);
        JaSenseiApplication.applyWindowInsets(this.getWindow().getDecorView().getRootView(), this, true, true);

        View rootView = findViewById(android.R.id.content);
        bindings = new LearningViewHolder(rootView);

        // Invalid settings are corrected and saved only when something was changed.
        KanjiSettings.loadSettings(this);
        if (KanjiSettings.fixInvalidSettings()) {
            KanjiSettings.saveSettings(this);
        }
        kanjiPrefs = AppPreferences.getPreferences(this, "kanji_module_prefs");
        // The today panel's learning mode (kanji_quiz_mode 0) serves this quiz only: the next
        // one from the Quiz row reviews again.
        kanjiPrefs.edit().putInt("kanji_quiz_mode", 1).apply();

        // Source 1 makes the answer a single character; source 0 makes the question one. The
        // two-column grid is used only for the short choices of source 1.
        QuizUiHelper.applyCorrectionTextSizes(bindings, KanjiSettings.getSource() == 1 ? QuizUiHelper.CorrectionLength.CHARACTER : QuizUiHelper.CorrectionLength.WORD);
        QuizUiHelper.applyQuestionTextSizes(bindings, KanjiSettings.getSource() == 0 ? QuizUiHelper.QuestionLength.CHARACTER : QuizUiHelper.QuestionLength.WORD);
        choicesLayoutManager = new GridLayoutManager(this, KanjiSettings.getSource() == 1 ? 2 : 1);
        bindings.multichoiceRecyclerView.setLayoutManager(choicesLayoutManager);
        // Turn off hardware acceleration to enable path drawing and allow transparency
        bindings.drawingBackgroundGrid.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The erase button's counter follows the strokes on the drawing surface.
        bindings.drawingSurface.setStrokeCounterDisplay(bindings.drawingEraseOneStrokeCounter);

        // When Setup has forced kanji, -100 is passed to analytics and buildQuizPool instead of
        // the saved list.
        long listId = Setup.hasForcedDynamicKanji() ? -100L : KanjiSettings.getList();
        analytics.setEnabled(true);
        // The session is tagged with the level and with the question form: drawing, multichoice or
        // self_validation.
        sessionId = analytics.startSession("kanji", listId, progressLevel() == 0 ? "learning" : "review",
                isDrawing() ? "drawing" : (KanjiSettings.getAnsweringModeSpinner() == 0 ? "multichoice" : "self_validation"));
        Map<String, Object> opt = new HashMap<>();
        opt.put("difficulty", KanjiSettings.getDifficulty());
        opt.put("display_drawing_reference", (KanjiSettings.getTestDrawingReference() == 1));
        opt.put("display_learn_sheet", (KanjiSettings.getDisplayLearnSheet() == 1));
        opt.put("display_personal_notes", (KanjiSettings.getDisplayPersonalNotes() == 1));
        opt.put("display_review_sheet", (KanjiSettings.getDisplayReviewSheet() == 1));
        opt.put("prefer_not_well_known", (KanjiSettings.getPreferNotWellknownItems() == 1));
        opt.put("prefer_random", (KanjiSettings.getPreferRandomItems() == 1));
        opt.put("quiz_mode", KanjiSettings.getSkillAimed());
        opt.put("repetitive", (KanjiSettings.getRepetitiveMode() != 0));
        analytics.logConfig(sessionId, opt);

        // All helpers are opened before buildQuizPool, which needs trackingDao, listsDao and
        // kanjiDb.
        kanjiDb = new KanjiDb(this);
        kanjiDb.open5();
        trackingDao = new KanjiTrackingQuery(this);
        trackingDao.withDatabase();
        listsDao = new KanjiListsDbAdapter(this);
        listsDao.open();
        resultsDao = new KanjiResultStore(this);
        resultsDao.open();
        readingsDao = new KanjiReadingDao(this);
        readingsDao.open();
        examplesDao = new ReadingExampleDao(this);
        examplesDao.open();

        ArrayList<KanjiEntry> kanjis = buildQuizPool(listId);

        // The empty layout replaces the quiz and the dialog leads back to Setup; itemQueue stays
        // null.
        if (kanjis.size() < 1) {
            analytics.logDecision(sessionId, "pool_empty", "action", "show_empty_message_or_abort");
            setContentView(R.layout.fragment_empty);
            JaSenseiApplication.applyWindowInsets(this.getWindow().getDecorView().getRootView(), this, true, true);
            showNoItemsDialog(Setup.class, false, false);
            return;
        }

        // The builder turns the kanji into questions of the chosen form, with timedDifficulty,
        // drawing flag and level deciding timing and repetitions.
        itemQueue = new VocabQuizBuilder(kanjis, KanjiSettings.getSource(), KanjiSettings.getDestination(), KanjiSettings.getAnsweringModeSpinner(),
                timedDifficulty(), AppPreferences.getLanguage(this), isDrawing() ? 1 : 0, progressLevel(),
                trackingDao, kanjiDb, readingsDao, examplesDao);
        if (progressLevel() == 0) {
            // learning: all starting points of the strokes
            bindings.drawingHelperStrokePoints.setCurrentStartingPointsState(2);
        } else {
            bindings.drawingHelperStrokePoints.setCurrentStartingPointsState(0);
        }
        // The views are set up and the marks drawn before the first question appears and startTime
        // is recorded.
        configureViewsForItem();
        applyMarkState(itemQueue.getQuestions(), false);
        startQuizTimer();
        enableAnalytics();

        bindings.drawingValidateStrokes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateDrawing();
            }
        });
        // the drawing result in detail, as in the radicals quiz
        bindings.drawingDisplayErrorFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag lookup keeps a second tap from opening a second feedback dialog.
                if (getSupportFragmentManager().findFragmentByTag("fragment_drawing_feedback_dialog") == null) {
                    KanjiEntry kanji = (KanjiEntry) itemQueue.getQuestions().getCurrent().getTag();
                    Bundle bundle = new Bundle();
                    // The current drawing is scored again for the dialog.
                    bundle.putSerializable("args_kanjidrawingresult_object", bindings.drawingSurface.getKanjiData(kanji.getCharacter()));
                    DrawingFeedbackFragment dialog = new DrawingFeedbackFragment();
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), "fragment_drawing_feedback_dialog");
                    AppPreferences.getPreferences(Test.this, "application_prefs").edit().putBoolean("drawing_feedback_discovered", true).apply();
                }
            }
        });
        // "I was right": a learning drawing counts as a right one in the row; a review drawing is
        // counted right and its retry copy dropped
        bindings.drawingDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawingQuestion cItem = (DrawingQuestion) itemQueue.getQuestions().getCurrent();
                if (itemQueue.getLevel() == 1) {
                    cItem.markCorrect();
                    putAnswerQuality(cItem);
                    // Removes the last question in the deck, which is the retry copy
                    // validateDrawing appended for this drawing.
                    itemQueue.getQuestions().remove(itemQueue.getQuestions().getSize() - 1);
                } else {
                    // For example, a saved count of 2 becomes 3 and the drawing is marked right; a
                    // saved count of 1 becomes 2 and the drawing stays unanswered.
                    cItem.getProperties().put("learning_repetitions", savedRepetitions + 1);
                    if (savedRepetitions >= 2) {
                        cItem.setAnswer(true);
                        putAnswerQuality(cItem);
                    }
                }
                applyMarkState(itemQueue.getQuestions(), false);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.drawing_kanji_force_right), Toast.LENGTH_SHORT).show();
                // Hiding the button stops a second press, which would remove another question from
                // the deck.
                bindings.drawingDisagree.setVisibility(View.GONE);
            }
        });
        bindings.drawingDisplayBackgroundGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new grid state is saved so that showDrawingItem restores it for later
                // questions.
                bindings.drawingBackgroundGrid.cycleGridState();
                SharedPreferences.Editor editor = kanjiPrefs.edit();
                editor.putInt("kanji_drawing_grid_state", bindings.drawingBackgroundGrid.getCurrentGridState());
                editor.apply();
            }
        });
        bindings.drawingEraseOneStroke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A short press removes the last stroke; a long press clears the whole drawing.
                bindings.drawingSurface.undoLastStroke();
            }
        });
        bindings.drawingEraseOneStroke.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                bindings.drawingSurface.clearDrawing();
                return true;
            }
        });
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
                // answerRevealed tells whether the last mark was right, so the press reverses it.
                Question current = itemQueue.getQuestions().getCurrent();
                if (answerRevealed) {
                    // a correct mark turned into a wrong one, with a retry copy
                    current.setAnswered(false);
                    current.setAnswer(false);
                    current.getProperties().put("srs_answerQuality", 0);
                    itemQueue.getQuestions().add(itemQueue.copyBasicQuestion((SelfValidationQuestion) current));
                    answerRevealed = false;
                } else {
                    // a wrong mark turned into a correct one; the retry copy is dropped
                    itemQueue.getQuestions().remove(itemQueue.getQuestions().getSize() - 1);
                    current.setAnswered(false);
                    current.setAnswer(true);
                    // A reversed wrong answer gets quality 4, not the value putAnswerQuality would
                    // give.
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
        // The countdown is stopped first so that onFinish cannot act on a closing activity.
        cancelTimer();
        super.onDestroy();
        // The helpers are closed only if onCreate created them.
        if (itemsCursor != null) {
            itemsCursor.close();
            itemsCursor = null;
        }
        if (kanjiDb != null) {
            kanjiDb.close();
        }
        if (listsDao != null) {
            listsDao.closeHelper();
        }
        if (resultsDao != null) {
            resultsDao.close();
        }
        if (readingsDao != null) {
            readingsDao.close();
        }
        if (examplesDao != null) {
            examplesDao.close();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // While the base class is busy the back key is swallowed.
            if (busy) {
                return true;
            }
            // With a deck, the abort dialog can save the answers. Without one, as when the pool
            // was empty, the quiz returns to Setup with the forced kanji attached again.
            if (itemQueue != null) {
                showAbortDialog(itemQueue.getQuestions(), Setup.class, KanjiSettings.getSource(), KanjiSettings.getDestination(), KanjiSettings.getAnsweringModeSpinner(), KanjiSettings.getSkillAimed(), progressLevel(), KanjiSettings.getDifficulty());
            } else {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), Setup.class);
                Setup.attachForcedDynamicKanji(intent);
                startActivity(intent);
                finish();
            }
            // Returning true consumes the key, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
