package com.dorrevio.android.jasensei.modules.radicals.quiz.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.radicals.quiz.fragments.RadicalsQuizResultFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.chad.library.adapter.base.BaseQuickAdapter;
import app.database.KanjiDb;
import app.database.KanjiResultDao;
import app.database.RadicalDao;
import app.database.RadicalsDbAdapter;
import app.database.RadicalsListsDbAdapter;
import app.display.UiUtils;
import app.handwriting.ScoreResult;
import app.kanji.Radical;
import app.kanji.RadicalProgress;
import app.kanji.skills.RadicalLearningFragment;
import app.learning.ui.LearningViewHolder;
import app.learning.ui.QuizUiHelper;
import app.multichoice.MultichoiceKanjiAdapter;
import options.QuizOptionsStore;
import app.paths.SvgPathParser;
import app.prefs.AppPreferences;
import app.menudialogs.DrawingFeedbackFragment;
import app.quiz.WordQuizGenerator;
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
 * Radical quiz activity. It builds a deck from the selected list or forced ids and shows each item
 * as multiple choice, self-validation or drawing. Learning items must be answered correctly three
 * times in a row. In review, a wrong answer appends a retry copy of the item.
 */
public class Test extends BaseQuizActivity {

    //fragment argument keys
    public static String QUIZ_FORCED_ITEMS_KEY = "quiz_forced_items";

    //other
    public Cursor radicalCursor; //single radical
    public Cursor kanjiCursor;
    public Cursor sessionCursor;
    public Cursor listCursor;
    public Cursor answerCursor;
    public Cursor historyCursor;
    public Cursor statsCursor;
    public Cursor poolCursor;
    public Cursor dueCursor;
    public Cursor newItemsCursor;
    public Cursor itemsCursor;
    public Cursor svgCursor;
    public Cursor tagCursor;
    public Cursor dueCountCursor;

    public KanjiDb syncHelper;
    public RadicalsDbAdapter radicalsDao;
    public RadicalDao poolDao;
    public RadicalsListsDbAdapter historyDao;
    public KanjiResultDao statsDao;

    public GridLayoutManager svgLayoutManager;
    public GridLayoutManager choicesLayoutManager;
    public BaseQuickAdapter svgChoicesAdapter;
    public BaseQuickAdapter choicesAdapter;
    public RadicalsQuizDeckBuilder poolBuilder;


    public SharedPreferences radicalsPrefs;
    public Activity hostActivity; //context for UI
    public DrawingFeedbackFragment drawingFeedbackDialog;
    public WordQuizGenerator itemQueue;

    /**
     * Set once drawing feedback for the current item has been shown. validateDrawing and the
     * validate button read it to advance instead of scoring again.
     */
    public boolean drawingShownAnswer = false;
    public boolean answerRevealed = false;
    public int savedRepetitions = 0;

    private void showSelfValidationResult(SelfValidationQuestion question, boolean showAutovalidationMark, boolean saveItem, int successMsgId) {
        bindings.correctionDataArea.setVisibility(View.VISIBLE);
        //right answer
        bindings.correctionRightAnswerText.setText(String.valueOf(question.getProperties().get("rightAnswerValue")));
        bindings.correctionRightAnswerText.setVisibility(View.VISIBLE);

        QuizUiHelper.flipInButton(bindings);
        if (QuizOptionsStore.getQuizType() != 0) {
            //mode is not radical in kanji
            JaSenseiApplication.setJapaneseLocale(bindings.correctionRightAnswerKanji);
            bindings.correctionRightAnswerKanji.setText(String.valueOf(question.getAnswerHtml()));
            bindings.correctionRightAnswerKanji.setVisibility(View.VISIBLE);
            bindings.correctionRightAnswerText.setVisibility(View.GONE);
        }

        //display autovalidation panel
        if (showAutovalidationMark) {
            QuizUiHelper.showBottomPanel(bindings);
        }

        if (saveItem) {
            QuizUiHelper.showTextWithFade(bindings, successMsgId);
        }
    }

    private void showDrawingFeedback(boolean error, ScoreResult result, boolean crossFlash, boolean validationButton) {
        QuizUiHelper.showAnswerResult(bindings, QuizOptionsStore.getDrawingReference(), error, result, crossFlash, validationButton);
        // The answer row takes its height from the question's scroll view: once laid out, the
        // question word and the reading above it are scrolled back into view above the pad's buttons.
        bindings.questionRadicalText.post(() -> bindings.questionRadicalText.requestRectangleOnScreen(
                new Rect(0, bindings.questionRadicalName.getTop() - bindings.questionRadicalText.getTop(),
                        bindings.questionRadicalText.getWidth(), bindings.questionRadicalText.getHeight()), true));
    }

    private void showQuestion(Question currentQuizItem) {
        if (currentQuizItem == null) {
            return;
        }
        if (QuizOptionsStore.getQuizType() == 0) {
            //radical in Kanji mode
            ArrayList readings = new ArrayList<>();
            String radical = (String) currentQuizItem.getProperties().get("question");
            // Blank path data returns early and leaves the previous drawing on screen.
            if (radical == null || radical.trim().length() == 0) {
                return;
            }
            // The question property holds several SVG paths joined by '#', and each one is parsed
            // separately.
            String[] separated = radical.split("\\#");
            SvgPathParser parser = new SvgPathParser();
            for (String path : separated) {
                readings.add(parser.parse(path));
            }
            bindings.questionRadicalDrawing.setStrokes(readings, false);
        } else if (QuizOptionsStore.getQuizType() == 1) {
            //kanji in radical mode
            String radical = (String) currentQuizItem.getProperties().get("question");
            // Readings are stored separated by '|' and shown comma separated, so "a|b" becomes "a,
            // b".
            String readings = String.valueOf(currentQuizItem.getQuestionHtml()).replaceAll("\\|", ", ");
            bindings.questionRadicalText.setText(radical);
            bindings.questionRadicalName.setText(readings);
        }
    }

    //Show radical information in a separate fragment
    private void showRadicalsOptions() {
        RadicalLearningFragment f = new RadicalLearningFragment();
        Bundle bundle = new Bundle();
        //always current radical

        long radicalId = itemQueue.getQuestions().getCurrent().getLastReview();
        radicalCursor = radicalsDao.queryById(radicalId, radicalCursor);
        Radical radical = new Radical(radicalCursor);
        bundle.putLong("args_selected_radical_id_long", radical.getRowId());
        if (!f.isAdded()) {
            //show fragment
            f.setArguments(bundle);
            // Looking up the tag first keeps a second tap from opening a second dialog while one
            // is showing.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragment_radicals_options");
            if (fragment == null) {
                //open options window
                f.show(getSupportFragmentManager(), "fragment_radicals_options");
            }
        }
    }
    private void showDrawingItem(DrawingQuestion currentQuizItem) {
        //display drawing test area
        ArrayList kanjiStrokesPaths = (ArrayList) currentQuizItem.getProperties().get("strokesPaths");
        //remember last background grid displayed
        int gridState = radicalsPrefs.getInt("radicals_drawing_grid_state",2);

        bindings.drawingBackgroundGrid.setCurrentGridState(gridState);

        bindings.drawingSurface.setKanjiStrokesPaths(kanjiStrokesPaths);
        //hide "I was right" button if visible
        bindings.drawingDisagree.setVisibility(View.GONE);
        //prepare
        bindings.drawingHelperAnimatedExample.resetAnimation();
        bindings.drawingHelperAnimatedExample.setKanjiStrokesPaths(kanjiStrokesPaths);
        bindings.drawingHelperStrokePoints.clearStartingPoints();
        bindings.drawingHelperStrokePoints.setKanjiStrokesPaths(kanjiStrokesPaths);

        // In learning, stroke hints shrink as the item repeats. At 0 and 1 repetitions all
        // starting points show, with 30f and then 0f passed. At 2 only the first stroke's point
        // shows, and from 3 on none show.
        if (itemQueue.getLevel() == 0) {
            switch ((int) currentQuizItem.getProperties().get("learning_repetitions")) {
                case 0:
                    bindings.drawingHelperStrokePoints.showStartingPoints(null, 30f);
                    break;
                case 1:
                    bindings.drawingHelperStrokePoints.showStartingPoints(null, 0f);
                    break;
                case 2:
                    //highlight first stroke only
                    ArrayList<Integer> positionsToColor = new ArrayList<>();
                    positionsToColor.add(0);//selected position 0
                    bindings.drawingHelperStrokePoints.showStartingPoints(positionsToColor, 0f);
                    break;
                default:
                    bindings.drawingHelperStrokePoints.clearStartingPoints();
                    break;
            }
        }

        //question type is Kanji (when answer is radical)
        if (QuizOptionsStore.getQuizType() == 1) {
            String readings = (String) currentQuizItem.getProperties().get("question");
            String name = currentQuizItem.getQuestionHtml().replaceAll("\\|", ", ");
            bindings.questionRadicalText.setText(readings);
            bindings.questionRadicalName.setText(name);
            //configure countdown for drawing if required
            if ((QuizOptionsStore.getProgressMode() == 0 ? 0 : QuizOptionsStore.getDifficulty()) != 0) { //in review mode
                if ((QuizOptionsStore.getProgressMode() == 0 ? 0 : QuizOptionsStore.getDifficulty()) == 1) {
                    //medium difficulty + minimum time available
                    int totalTime = (int) (kanjiStrokesPaths.size() * 0.30 * 13000.0);
                    onNavigateTo(totalTime < 13000 ? 13000 : totalTime);
                } else if ((QuizOptionsStore.getProgressMode() == 0 ? 0 : QuizOptionsStore.getDifficulty()) == 2) {
                    //hard difficulty + lowest minimum time available
                    int totalTime = (int) (kanjiStrokesPaths.size() * 0.20 * 11000.0);
                    onNavigateTo(totalTime < 8000 ? 8000 : totalTime);
                }
            }
        }

        loadNote(currentQuizItem,QuizOptionsStore.getDisplayPersonalNotes() == 1 , "radicaux");
    }

    private void showMultichoiceItem(MultipleChoiceQuestion currentQuizItem) {
        ArrayList choices = (ArrayList) currentQuizItem.getProperties().get("choices");
        MultipleChoiceAdapter adapter = new MultipleChoiceAdapter(R.layout.fragment_radicals_test_multichoice_row, choices);
        adapter.setTextSizeRes(choiceTextSize());
        adapter.setHasOtherOption(QuizOptionsStore.getShowOtherOption() ==1);
        choicesAdapter = adapter;
        choicesAdapter.bindToRecyclerView(bindings.multichoiceRecyclerView);
        choicesAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                selectChoice(position);
            }
        });
        //display question mark
        handleNavigation(QuizOptionsStore.getProgressMode(), QuizOptionsStore.getDifficulty(), itemQueue.getWeighting().getIntervalDays());
        //display question and set options
        showQuestion(currentQuizItem);
        loadNote(currentQuizItem,QuizOptionsStore.getDisplayPersonalNotes() == 1,"radicaux");
    }

    private void showSvgMultichoiceItem(MultipleChoiceQuestion currentQuizItem) {
        ArrayList choices = (ArrayList) currentQuizItem.getProperties().get("choices");
        svgChoicesAdapter = new MultichoiceKanjiAdapter(R.layout.fragment_radicals_test_multichoice_svg_row, choices, this);
        svgChoicesAdapter.bindToRecyclerView(bindings.multichoiceSvgRecyclerView);
        svgChoicesAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                selectChoice(position);
            }
        });
        //display question mark
        handleNavigation(QuizOptionsStore.getProgressMode(), QuizOptionsStore.getDifficulty(), itemQueue.getWeighting().getIntervalDays());
        //display question and set options
        showQuestion(currentQuizItem);
        loadNote(currentQuizItem,QuizOptionsStore.getDisplayPersonalNotes() == 1, "radicaux");
    }

    private void showSelfValidationItem(SelfValidationQuestion currentQuizItem) {
        //display question mark
        handleNavigation(QuizOptionsStore.getProgressMode(), QuizOptionsStore.getDifficulty(), itemQueue.getWeighting().getIntervalDays());
        showQuestion(currentQuizItem);
        //validation buttons
        QuizUiHelper.showResultButtons(bindings);
        loadNote(currentQuizItem,QuizOptionsStore.getDisplayPersonalNotes() == 1,"radicaux");
    }

    private QuizUiHelper.CorrectionLength currentModeStyle() { //help know how to display correction fragment
        // Answer types 0 and 2 use the character correction layout; every other type uses the word
        // layout.
        return (QuizOptionsStore.getAnswerType() == 0 || QuizOptionsStore.getAnswerType() == 2) ? QuizUiHelper.CorrectionLength.CHARACTER : QuizUiHelper.CorrectionLength.WORD;
    }

    private int choiceTextSize() {
        // Same split as currentModeStyle: answer types 0 and 2 get the short choice text size.
        return (QuizOptionsStore.getAnswerType() == 0 || QuizOptionsStore.getAnswerType() == 2) ? R.dimen.quiz_text_multichoice_short : R.dimen.quiz_text_multichoice_medium;
    }

    private QuizUiHelper.QuestionLength currentCharacterStyle() { //helper method to know appropriate view
        if (QuizOptionsStore.getQuizType() == 0) { //radical in kanji mode
            return QuizUiHelper.QuestionLength.CHARACTER;
        } else { //kanji in radical mode
            return QuizUiHelper.QuestionLength.WORD;
        }
    }

    private void prepareLearningItem(Question currentQuizItem) {
        //prepare question
        if (itemQueue.getLevel() == 0) { //learn level
            if ((int) currentQuizItem.getProperties().get("learning_repetitions") == 0
                    && QuizOptionsStore.getLearnSheet() == 1) { //display reading and meaning sheet if setting active
                showRadicalsOptions();
            }
        }
    }

    private void resetQuizViews() {
        if(bindings.reviewSheetArea.getVisibility() == View.VISIBLE) QuizUiHelper.hideBottomPanel(bindings);
        if (QuizOptionsStore.getQuizMode() == 1) {
            //drawing mode
            bindings.reviewSheetArea.setVisibility(View.GONE);
            bindings.drawingReviewSheet.setVisibility(View.GONE);
            bindings.drawingDisplayErrorFeedback.setVisibility(View.GONE);
            bindings.drawingSurface.onLayoutChanged();
            bindings.drawingHelperStrokePoints.clearStartingPoints();
            bindings.drawingHelperAnimatedExample.resetAnimation();
        } else if (QuizOptionsStore.getValidationMode() == 1) {
            bindings.reviewSheetArea.setVisibility(View.GONE);
            //self-validation mode, show buttons
            QuizUiHelper.showResultButtons(bindings);
        }
    }

    private void startQuizTimer() {
        Question currentQuizItem = itemQueue.getQuestions().getCurrent();
        resetQuizViews();
        prepareLearningItem(currentQuizItem);
        displayItem(currentQuizItem);
        startTime = System.currentTimeMillis();
    }

    private void loadNextItem() {
        // Tracking stays paused until the next answer; each answer handler calls resumeTracking.
        pauseTracking();
        resetQuizViews();
        // When no unanswered item is left, the session ends and results are saved through
        // saveFromAbort.
        if (itemQueue.getQuestions().getUnansweredCount() > 0) {
            Question currentQuizItem = itemQueue.getQuestions().nextUnanswered();
            prepareLearningItem(currentQuizItem);
            displayItem(currentQuizItem);
            QuizUiHelper.fadeInViews(bindings.questionRadicalText, bindings.questionRadicalName, bindings.questionRadicalDrawing);
        } else { //end of quiz
            saveFromAbort(itemQueue.getQuestions(), QuizOptionsStore.getQuizType(), QuizOptionsStore.getAnswerType(), QuizOptionsStore.getValidationMode(), QuizOptionsStore.getQuizMode(), QuizOptionsStore.getProgressMode(), QuizOptionsStore.getDifficulty());
        }

    }

    /**
     * The casts follow the options. Validation mode 0 expects MultipleChoiceQuestion, validation
     * mode 1 expects SelfValidationQuestion, and quiz mode 1 expects DrawingQuestion, so the deck
     * must be built with the same options.
     */
    private void displayItem(Question currentQuizItem) {
        if (currentQuizItem == null) {
            return;
        }
        if (QuizOptionsStore.getQuizMode() == 0) {
            //validation mode
            if(QuizOptionsStore.getValidationMode() == 0) {
                //multiple choice mode
                MultipleChoiceQuestion cItem = (MultipleChoiceQuestion) currentQuizItem;
                // Answer types 0 and 2 show the choices as drawn SVGs; any other type shows text.
                if (QuizOptionsStore.getAnswerType() == 0 || QuizOptionsStore.getAnswerType() == 2) {
                    //3. svg representation of answer
                    showSvgMultichoiceItem(cItem);
                } else {
                    //4. text representation of answer
                    showMultichoiceItem(cItem);
                }
            } else if(QuizOptionsStore.getValidationMode() == 1) {
                //self-validation mode
                showSelfValidationItem((SelfValidationQuestion) currentQuizItem);
            }
        } else if (QuizOptionsStore.getQuizMode() == 1) {
            //drawing mode
            showDrawingItem((DrawingQuestion) currentQuizItem);
        }
    }

    //Hide, show and manage views related to answers, results, etc. according
    // to current options selected
    private void configureViewsForItem() {

        bindings.radicalInKanjiQuestion.setVisibility(View.GONE);
        QuizUiHelper.showAnswerMode(bindings,QuizOptionsStore.getProgressMode(),QuizOptionsStore.getProgressMode() == 0 ? 0 : QuizOptionsStore.getDifficulty());
        QuizUiHelper.applyQuizStep(bindings,13,QuizOptionsStore.getQuizType());

        if (QuizOptionsStore.getQuizMode() == 0) {
            //validation mode
            if(QuizOptionsStore.getValidationMode() == 0) {
                //multiple choice mode
                if (QuizOptionsStore.getAnswerType() == 0 || QuizOptionsStore.getAnswerType() == 2) {
                    //3. Radical in kanji quiz type
                    QuizUiHelper.showQuizState(bindings,2);
                    if (QuizOptionsStore.getAnswerType() == 2) {
                        SharedPreferences settings = AppPreferences.getPreferences(this, "radicals_module_prefs");
                        int displayCount = settings.getInt("radicals_test_display_radical_in_kanji_question", 0);
                        // The counter is persisted, so the indicator appears on the first 4 quiz
                        // launches with answer type 2 and never after.
                        if (displayCount < 4) { //display the first 4 times only
                            //display "radical in a kanji" indicator and explanation
                            bindings.radicalInKanjiQuestion.setVisibility(View.VISIBLE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putInt("radicals_test_display_radical_in_kanji_question", displayCount + 1);
                            editor.apply();
                        }
                    }
                } else {
                    //4. Kanji in radical quiz type
                    QuizUiHelper.showQuizState(bindings,1);
                }
            } else if(QuizOptionsStore.getValidationMode() == 1) {
                //self-validation mode
                QuizUiHelper.showQuizState(bindings,3);
            }
        } else if (QuizOptionsStore.getQuizMode() == 1) {
            //5. drawing mode
            QuizUiHelper.showQuizState(bindings,0);
        }
    }

    private void answerCorrect() {
        resumeTracking();
        answerRevealed = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        SelfValidationQuestion cItem = (SelfValidationQuestion) itemQueue.getQuestions().getCurrent();
        boolean repetitionsMet = false;
        if (itemQueue.getLevel() == 0) { //in learning mode item can be marked as learned or sent back to queue
            int repetitions = (int) cItem.getProperties().get("learning_repetitions");
            // The counter is checked before it is incremented, so the item counts as learned on
            // its third correct answer: 0 and 1 send it back, 2 marks it.
            if (repetitions >= 2) { //3rd time
                repetitionsMet = true;
            }
            repetitions += 1;
            cItem.getProperties().put("learning_repetitions", repetitions);
        }

        if (itemQueue.getLevel() == 1 || (itemQueue.getLevel() == 0 && repetitionsMet)) {
            if (!cItem.isAnswered()) {
                cItem.setAnswer(true);
                // Learning answers and difficulty 0 always score 5. Higher review difficulties
                // store the progress percentage instead.
                if (itemQueue.getLevel() == 0 || QuizOptionsStore.getDifficulty() == 0) {
                    cItem.getProperties().put("srs_answerQuality", 5);
                } else {
                    //instead of considering our answer as always good we give ourself a percentage mark
                    cItem.getProperties().put("srs_answerQuality", getProgressPercent());
                }
                if (QuizOptionsStore.getReviewSheet() == 1 // user wants self validation of answers
                        && itemQueue.getLevel() == 1) {
                    //show autovalidation result
                    showSelfValidationResult(cItem, true, true, R.string.auto_validation_i_was_wrong);
                } else {
                    loadNextItem();
                }
            } else {
                loadNextItem();
            }
        } else {
            loadNextItem();
        }
        applyMarkState(itemQueue.getQuestions(),false);
    }

    private void answerWrong() {
        resumeTracking();
        answerRevealed = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        SelfValidationQuestion cItem = (SelfValidationQuestion) itemQueue.getQuestions().getCurrent();
        JaSenseiApplication.vibrate(getApplication()); //wrong answer

        // The counter restarts at 0, so after a wrong answer the item again needs three correct
        // answers in a row.
        if (itemQueue.getLevel() == 0) {
            cItem.getProperties().put("learning_repetitions", 0); //resets to 0
            showSelfValidationResult(cItem,true,false,0);
        }
        // In review, an unanswered item is marked wrong once and a copy is appended to be asked
        // again. An item already answered just advances.
        if (itemQueue.getLevel() == 1) {
            if (!cItem.isAnswered()) {
                //item will be asked again
                cItem.setAnswer(false);
                cItem.getProperties().put("srs_answerQuality", 0);
                //copy answer and add the copy to list
                SelfValidationQuestion cp = itemQueue.copyPairQuestion(cItem);
                //this copy will be displayed again at some random point later
                itemQueue.getQuestions().add(cp);
                showSelfValidationResult(cItem,true,true,R.string.auto_validation_i_was_right);
            } else {
                loadNextItem();
            }
        }
        applyMarkState(itemQueue.getQuestions(),false);
    }

    /**
     * Scores the drawing for the current DrawingQuestion. Below 50 is wrong and 50 or more is
     * right. isForced makes the flow treat the drawing as correct, but the setAnswer mark made
     * from the score stays. Returns null, marking nothing, when the surface or the radical tag is
     * missing.
     */
    private ScoreResult validateDrawing(boolean isForced) { //if forced, drawing assessment is ignored
        resumeTracking();
        //determine if user already saw the answer in drawing mode in this round (only once per round, until question answered)
        boolean showedAnswer = this.drawingShownAnswer;
        boolean displayFeedback = QuizOptionsStore.getReviewSheet()==1;
        //decide if we need to show drawing feedback according to quiz parameters
        if (itemQueue.getLevel() == 0 && QuizOptionsStore.getLearnSheet() == 1) {
            //display reading and meaning sheet instead of feedback if enabled during learning phase
            displayFeedback = false;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        ScoreResult result = null;
        boolean correct = false;
        DrawingQuestion cItem = (DrawingQuestion) itemQueue.getQuestions().getCurrent();
        Radical kanji = ((Radical) cItem.getTag());
        //check answer quality using built-in algorithms
        if (bindings.drawingSurface != null && kanji != null) {
            result = bindings.drawingSurface.getKanjiData(kanji.getElement());
            if (result.getScore() < 50) {
                Log.i("SCORE", String.valueOf(result.getScore()));
                correct = false;
                cItem.setAnswer(false);
            } else if (result.getScore() < 60){
                //less than perfect but above error threshold
                Log.i("SCORE", String.valueOf(result.getScore()));
                cItem.setAnswer(true);
                correct = true;
            } else {
                Log.i("SCORE", String.valueOf(result.getScore()));
                cItem.setAnswer(true);
                correct = true;
            }
            if (isForced) { //user forces the correct answer
                correct = true;
            }
            if (correct) {
                boolean repetitionsMet = false;
                if (itemQueue.getLevel() == 0) { //learn level (attempt to learn a new item, can be marked as good)
                    // With feedback on, the first correct attempt in learning only shows the
                    // answer picture. The counter moves on the next validation, once the review
                    // sheet is visible.
                    if (displayFeedback && bindings.drawingReviewSheet.getVisibility() == View.GONE) {
                        //before updating safe level, display answer picture
                        showDrawingFeedback(false,null,true,true);
                        drawingShownAnswer = true;
                    } else {
                        int repetitions = (int) cItem.getProperties().get("learning_repetitions");
                        // Same third-time rule as the other modes: at 0 and 1 the canvas is
                        // cleared for another try, and at 2 the item is learned.
                        if (repetitions < 2) { //still not the 3rd time user sees the question, reset canvas
                            //item will be asked again
                            bindings.drawingSurface.clearDrawing();
                        } else { //item is charged as learned (can be marked as good or bad later by user)
                            repetitionsMet = true;
                        }
                        repetitions += 1;
                        cItem.getProperties().put("learning_repetitions", repetitions);
                        drawingShownAnswer = false;
                    }
                }
                if (itemQueue.getLevel() == 1 || (itemQueue.getLevel() == 0 && repetitionsMet)) {
                    if (displayFeedback && bindings.drawingReviewSheet.getVisibility() == View.GONE) {
                        //before updating safe level, display answer picture
                        showDrawingFeedback(false,result,true,true);
                        //remember that answer was shown and only then display the next item
                        drawingShownAnswer = true;
                    } else {
                        //clear canvas and continue
                        bindings.drawingSurface.clearDrawing();
                        loadNextItem();
                        //hide "I was right" button if visible
                        bindings.drawingDisagree.setVisibility(View.GONE);
                        bindings.drawingDisplayErrorFeedback.setVisibility(View.GONE);
                        drawingShownAnswer = false;
                    }
                    if ((QuizOptionsStore.getProgressMode() == 0 ? 0 : QuizOptionsStore.getDifficulty()) == 0) {
                        cItem.getProperties().put("srs_answerQuality", 5);
                    } else { //no reading and meaning, question automatically validated
                        int success = getProgressPercent();
                        cItem.getProperties().put("srs_answerQuality", success);
                    }
                    applyMarkState(itemQueue.getQuestions(),false);
                } else {
                    // In learning before the third correct answer, the item goes back to the queue
                    // and the next item is shown, unless feedback was just opened and waits for
                    // the user.
                    if (!displayFeedback || (displayFeedback && !drawingShownAnswer)) {
                        //item will be asked again
                        cItem.setAnswered(false);
                        loadNextItem();
                        applyMarkState(itemQueue.getQuestions(),false);
                        drawingShownAnswer = false;
                    }
                }
            } else {
                if (itemQueue.getLevel() == 0) { //learning mode
                    savedRepetitions = (int) cItem.getProperties().get("learning_repetitions");
                    //show re-try button now and continue quiz only when user click on it
                    cItem.getProperties().put("learning_repetitions", 0); //resets to 0
                    JaSenseiApplication.vibrate(this); //on wrong answer
                    showDrawingFeedback(true,result,false,true);
                    applyMarkState(itemQueue.getQuestions(),false);
                } else { //revision

                    // In review, a first wrong drawing shows the expected result and appends a
                    // retry copy. A second wrong validation of the same item then clears the
                    // canvas and moves on.
                    if (!showedAnswer) { //user never saw the expected result in drawing feedback
                        drawingShownAnswer = true;
                        //first display the result and then show the next item again later using the button
                        showDrawingFeedback(true,result,false,true);

                        JaSenseiApplication.vibrate(this); //on wrong answer
                        applyMarkState(itemQueue.getQuestions(),false);
                        cItem.getProperties().put("srs_answerQuality", 0);
                        //copy answer and add the copy to list
                        DrawingQuestion cp = itemQueue.copyTextQuestion(cItem);
                        //this copy will be displayed again at some random point later
                        itemQueue.getQuestions().add(cp);
                    } else {
                        //user saw the expected result and answer was wrong again, load next item directly
                        //clear canvas and continue
                        bindings.drawingSurface.clearDrawing();
                        drawingShownAnswer = false;
                        QuizUiHelper.hideResultViews(bindings);
                        loadNextItem();
                        applyMarkState(itemQueue.getQuestions(),false);
                    }
                }
            }
            //if question was not answered before, check and update statistics
            if (!showedAnswer && (result.getScore() >= 50 ||
                    (result.getScore() < 50 && !drawingShownAnswer))) {
                applyDisplayOption(result.getScore());
            }
            return result;
        }
        return null;
    }

    private void selectChoice(int choicePosition) {
        resumeTracking();
        boolean displayFeedback = QuizOptionsStore.getReviewSheet()==1;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        MultipleChoiceQuestion cItem = (MultipleChoiceQuestion) itemQueue.getQuestions().getCurrent();
        if (!cItem.isAnswered()) { //ensures no double tap generates 2 calls to answerChoice
            // When feedback is already on screen, a tap on any choice just moves to the next item.
            if (displayFeedback && bindings.reviewSheetArea.getVisibility() == View.VISIBLE) {
                //review mode displaying answer for longer period of time if user prefers
                loadNextItem();
            } else {
                cItem.setAnswer(choicePosition);
                boolean correctAnswer = cItem.isCorrect();
                if (correctAnswer) {
                    boolean repetitionsMet = false;
                    if (itemQueue.getLevel() == 0) { //in learning mode item can be marked as learned or sent back to queue
                        int repetitions = (int) cItem.getProperties().get("learning_repetitions");
                        // Third-time rule: the answered flag is cleared so the item comes back
                        // until its counter reaches 2 before this answer.
                        if (repetitions < 2) { //still not the 3rd time user sees the question
                            //item will be asked again
                            cItem.setAnswered(false);
                        } else {
                            repetitionsMet = true;
                        }
                        repetitions += 1;
                        cItem.getProperties().put("learning_repetitions", repetitions);
                        if (displayFeedback) {
                            recordAnswer(cItem, svgChoicesAdapter, choicesAdapter);
                            QuizUiHelper.showBottomPanel(bindings);
                        }
                    }
                    if (itemQueue.getLevel() == 1 || (itemQueue.getLevel() == 0 && repetitionsMet)) {
                        if ((QuizOptionsStore.getProgressMode() == 0 ? 0 : QuizOptionsStore.getDifficulty()) == 0) {
                            cItem.getProperties().put("srs_answerQuality", 5);
                        } else { //no reading and meaning, question automatically validated
                            int success = getProgressPercent();
                            cItem.getProperties().put("srs_answerQuality", success);
                        }
                        if (displayFeedback) {
                            recordAnswer(cItem, svgChoicesAdapter, choicesAdapter);
                            QuizUiHelper.showBottomPanel(bindings);
                        } else {
                            loadNextItem();
                        }
                    } else {
                        if (!displayFeedback) {
                            loadNextItem();
                        }
                    }
                } else {
                    recordAnswerSecondary(cItem, svgChoicesAdapter, choicesAdapter);
                    recordAnswer(cItem, svgChoicesAdapter, choicesAdapter);
                    JaSenseiApplication.vibrate(this); //on wrong answer
                    if (itemQueue.getLevel() == 0) {
                        //item will be asked again
                        cItem.getProperties().put("learning_repetitions", 0); //resets to 0
                        cItem.setAnswered(false);
                    }
                    if (itemQueue.getLevel() == 1) { //in revision mode item is always sent back to queue
                        cItem.getProperties().put("srs_answerQuality", 0);
                        //copy answer and add the copy to list
                        MultipleChoiceQuestion cp = itemQueue.copyChoiceQuestion(cItem);
                        //this copy will be displayed again at some random point later
                        itemQueue.getQuestions().add(cp);
                    }
                    QuizUiHelper.showBottomPanel(bindings);
                }
            }
        } else {
            // A tap on an item that is already answered advances the quiz.
            loadNextItem();
        }
        applyMarkState(itemQueue.getQuestions(),false);
    }

    /**
     * Saves the deck through a ReviewTask that forwards cancellation checks to cancelCheck, and
     * returns the result row id from the review session.
     */
    @Override
    public long saveResultRecord(final Activity activity, final QuestionDeck questions, final int quizType, final int questionType, final int quizMode, final int hasValidation, final int settingDifficulty, final long settingStartTime, final long settingEndTime, final CancelCheck cancelCheck) {
        ReviewTask task = ReviewTask.ofRadicals(
                activity,
                questions,
                poolDao,
                statsDao,
                quizType,
                questionType,
                quizMode,
                hasValidation,
                settingDifficulty,
                settingStartTime,
                settingEndTime,
                SessionStore.radicalsSessionFile,
                new ReviewTask.CancellationSignal2() {
                    @Override
                    public boolean isCancelled() {
                        return cancelCheck.isCancelled();
                    }
                }
        );

        return ReviewScheduler.runReviewSession(task).getResultId();
    }

    @Override
    public void showResult(long resultId) {
        Class<?> activityClass = Result.class;
        String keyAction = RadicalsQuizResultFragment.KEY_ACTION;
        startResultActivity(resultId, activityClass, keyAction);
    }

    /**
     * Starts a countdown of duration milliseconds for the current question and replaces any
     * running one; 10 ms ticks drive the progress bar. When it runs out on an unanswered item, the
     * item counts as wrong. Choice and self-validation questions get a retry copy appended, and
     * drawings are scored as they stand.
     */
    @Override
    public void onNavigateTo(final int duration) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        bindings.scoreboardTestTimer.setMax(duration);
        final Question current = itemQueue.getQuestions().getCurrent();
        countDownTimer = new CountDownTimer(duration, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is the elapsed time in milliseconds, on the same scale as the max taken
                // from duration above.
                bindings.scoreboardTestTimer.setProgressCompat((int) ((duration - millisUntilFinished) + 2), false);
            }
            @Override
            public void onFinish() {
                Question cItem = itemQueue.getQuestions().getCurrent();
                // Only the question that was current when this timer started may be marked by it.
                // A timer left over from an earlier question, or one whose question the user
                // already answered, changes nothing.
                if (cItem != null && cItem == current && !cItem.isAnswered()) {
                    bindings.scoreboardTestTimer.setProgressCompat(duration, false);
                    JaSenseiApplication.vibrate(getApplication()); //takes too long, count as wrong answer
                    if (cItem instanceof MultipleChoiceQuestion) {
                        MultipleChoiceQuestion q = (MultipleChoiceQuestion) cItem;
                        //record wrong answer
                        int correctQuizQuestionAnswerPosition = (int) q.getProperties().get("rightAnswerPosition");
                        boolean correctAnswerIsFirst = correctQuizQuestionAnswerPosition == 0;
                        if (correctAnswerIsFirst) {
                            q.setAnswer(1);
                        } else {
                            q.setAnswer(0);
                        }
                        recordAnswer(q, svgChoicesAdapter, choicesAdapter); //time's out
                        QuizUiHelper.showBottomPanel(bindings);
                        //copy answer and add the copy to list
                        MultipleChoiceQuestion cp = itemQueue.copyChoiceQuestion(q);
                        //this copy will be displayed again at some random point later
                        itemQueue.getQuestions().add(cp);
                        q.getProperties().put("srs_answerQuality", 0);
                    } else if (cItem instanceof SelfValidationQuestion) {
                        SelfValidationQuestion q = (SelfValidationQuestion) cItem;
                        //record wrong answer
                        q.setAnswer(false);
                        q.getProperties().put("srs_answerQuality", 0);
                        //copy answer and add the copy to list
                        SelfValidationQuestion cp = itemQueue.copyPairQuestion(q);
                        //this copy will be displayed again at some random point later
                        itemQueue.getQuestions().add(cp);
                        //show self-validation result
                        showSelfValidationResult(q, true, true, R.string.auto_validation_i_was_right);
                    } else if (cItem instanceof DrawingQuestion) {
                        validateDrawing(false);
                    }
                    applyMarkState(itemQueue.getQuestions(),false);
                }
            }
        };
        countDownTimer.start();
    }

    //builds pool of items to use in quiz (can be reordered later)
    public ArrayList buildQuizPool(long listId, boolean isEmptyListFallback) {
        SharedPreferences settings = AppPreferences.getPreferences(this, "radicals_module_prefs");
        ArrayList<Radical> radicals = new ArrayList<>();

        //1. Retrieve all available items of the list
        ArrayList poolRadicals;
        // A fallback pool always asks for 10 items. Otherwise the size is the item count for the
        // current quiz mode.
        int poolSize = 10; //default pool size
        //retrieve pool size preference
        if (!isEmptyListFallback) {
            poolSize = QuizOptionsStore.getQuizMode() == 0 ? QuizOptionsStore.getElementsPerDayRecognition() : QuizOptionsStore.getElementsPerDayWriting();
        }

        //retrieve list completion and randomization preferences
        boolean hasCompletionMode = QuizOptionsStore.getRepetitiveMode() != 0;
        // Completion mode is ignored in learning mode (progress mode 0).
        if(QuizOptionsStore.getProgressMode() == 0) { //only possible in review mode
            hasCompletionMode = false;
        }
        boolean seenItemsLastRelearning = QuizOptionsStore.getNoReviewItemsModeNotWellKnown() == 1;
        boolean purelyRandomItems = QuizOptionsStore.getNoReviewItemsModeRandom() == 1;

        poolBuilder = new RadicalsQuizDeckBuilder(poolDao, historyDao, radicalsDao, QuizOptionsStore.getQuizMode(), seenItemsLastRelearning, purelyRandomItems, analytics, sessionId);
        poolRadicals = poolBuilder.getRadicalIdsForList(listId);

        // Avoid null pointer issue in edge-case flows
        if (poolRadicals == null) {
            poolRadicals = new ArrayList<>();
        }

        //2. Check if we have remaining reviews
        boolean repeatLocation = poolBuilder.hasPendingReviews(listId);
        // Completion mode is already off in learning, so pending reviews only count in review
        // mode.
        repeatLocation = repeatLocation && (hasCompletionMode || QuizOptionsStore.getProgressMode() == 1);

        if (!poolRadicals.isEmpty() || repeatLocation) { //we have items to test
            //3. Build the deck of items for the current progress mode

            if(QuizOptionsStore.getProgressMode() == 1) {
                RadicalsQuizDeckBuilder.QuizDeck result =
                        poolBuilder.buildDeck(listId,poolRadicals,poolSize,hasCompletionMode,QuizOptionsStore.getIntensiveReviewScope());
                Map tagsMap = result.stats;
                analytics.logPools(sessionId, tagsMap);

                ArrayList selectedIds = result.items;
                // An empty selection returns an empty list without the no-items dialog; the
                // caller's size checks decide what happens next.
                if (selectedIds == null || selectedIds.isEmpty()) {
                    return radicals;
                }

                itemsCursor = radicalsDao.queryByIds(selectedIds, itemsCursor);
                try {
                    itemsCursor.moveToPosition(-1);
                    if (itemsCursor.getCount() > 0) {
                        while (itemsCursor.moveToNext()) {
                            radicals.add(new Radical(itemsCursor));
                        }
                    }
                } finally {
                    // The cursor is closed and the field cleared, so onDestroy does not close it
                    // again and the next query does not reuse it.
                    UiUtils.closeQuietly(itemsCursor);
                    itemsCursor = null;
                }

                int qualifiedCount = radicals.size();
                // With status 0, a review deck smaller than 10 is topped up with radicals due now.
                // For example, 7 selected radicals request 3 more.
                if (result.dueCount == 0 && qualifiedCount < 10) {
                    int missingCount = 10 - qualifiedCount;
                    dueCountCursor = poolDao.getDueNowRadicals(QuizOptionsStore.getQuizMode(), poolRadicals, missingCount);
                    ArrayList<Long> fillerIds = new ArrayList<>();
                    try {
                        dueCountCursor.moveToPosition(-1);
                        if (dueCountCursor.getCount() > 0) {
                            while (dueCountCursor.moveToNext()) {
                                fillerIds.add(new RadicalProgress(dueCountCursor).getRadicalId());
                            }
                        }
                    } finally {
                        UiUtils.closeQuietly(dueCountCursor);
                        dueCountCursor = null;
                    }

                    itemsCursor = radicalsDao.queryByIds(fillerIds, itemsCursor);
                    try {
                        itemsCursor.moveToPosition(-1);
                        if (itemsCursor.getCount() > 0) {
                            while (itemsCursor.moveToNext()) {
                                radicals.add(new Radical(itemsCursor));
                            }
                        }
                    } finally {
                        UiUtils.closeQuietly(itemsCursor);
                        itemsCursor = null;
                    }
                }

            } else if(QuizOptionsStore.getProgressMode() == 0) {
                RadicalsQuizDeckBuilder.QuizDeck result = poolBuilder.selectNewItems(poolRadicals,settings);
                Map tags = result.stats;
                analytics.logPools(sessionId, tags);

                itemsCursor = radicalsDao.queryByIds(result.items, itemsCursor);
                try {
                    itemsCursor.moveToPosition(-1);
                    if (itemsCursor.getCount() > 0) {
                        while (itemsCursor.moveToNext()) {
                            radicals.add(new Radical(itemsCursor));
                        }
                    }
                } finally {
                    UiUtils.closeQuietly(itemsCursor);
                    itemsCursor = null;
                }
            }
        } else { //nothing to test
            analytics.logDecision(sessionId, "pool_empty", "action", "show_empty_message_or_abort");
            // Here the list returned is empty, and the no-items dialog is shown from inside the
            // pool build.
            showNoItemsDialog(Setup.class, false, false);
        }
        return radicals;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_radicals_test_test);

        JaSenseiApplication.applyWindowInsets(this.getWindow().getDecorView().getRootView(),this,true,true);

        // Get binding
        View rootView = findViewById(android.R.id.content);
        bindings = new LearningViewHolder(rootView);

        // Options are loaded first because nearly every later step reads them, starting with the
        // text sizes just below.
        QuizOptionsStore.load(this);
        if (QuizOptionsStore.needsUpdate()) {
            QuizOptionsStore.update(this);
        }

        QuizUiHelper.applyCorrectionTextSizes(bindings, currentModeStyle());
        QuizUiHelper.applyQuestionTextSizes(bindings, currentCharacterStyle());

        // Settings access for onClicks
        radicalsPrefs = AppPreferences.getPreferences(this, "radicals_module_prefs");
        // The today panel's learning mode (radicals_quiz_mode 0) serves this quiz only: the next
        // one from the Quiz row reviews again.
        radicalsPrefs.edit().putInt("radicals_quiz_mode", 1).apply();
        hostActivity = this; //context for some UI

        // Item lists and adapters prepare
        svgLayoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.radicals_test_column_count_svg));
        bindings.multichoiceSvgRecyclerView.setLayoutManager(svgLayoutManager);
        choicesLayoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.radicals_test_column_count));
        bindings.multichoiceRecyclerView.setLayoutManager(choicesLayoutManager);

        bindings.questionRadicalDrawing.setActivateBackground(false);
        bindings.questionRadicalDrawing.setStrokeSizeOffset(0.5f); //draw light stroke
        // Turn off hardware acceleration to enable path drawing and allow transparency
        bindings.drawingBackgroundGrid.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        bindings.drawingSurface.setStrokeCounterDisplay(bindings.drawingEraseOneStrokeCounter);

        //ensure we have an id to track the records in this session
        String progress = QuizOptionsStore.getProgressMode() == 0 ? "learning" : "review";
        String type = "";
        if (QuizOptionsStore.getValidationMode() == 0) {
            type = "multichoice";
        } else if (QuizOptionsStore.getValidationMode() == 1) {
            type = "self_validation";
        } else {
            type = String.valueOf(QuizOptionsStore.getValidationMode());
        }
        analytics.setEnabled(true);
        // sessionId must be set before buildQuizPool below, which passes it to the deck builder
        // and the analytics calls.
        sessionId = analytics.startSession("radicals", QuizOptionsStore.getListId(), progress, type);
        //track generic parameters to know how session was configured
        Map<String, Object> opt = new HashMap<>();
        opt.put("difficulty", QuizOptionsStore.getDifficulty());
        opt.put("display_drawing_reference", (QuizOptionsStore.getDrawingReference() == 1));
        opt.put("display_learn_sheet", (QuizOptionsStore.getLearnSheet() == 1));
        opt.put("display_personal_notes", (QuizOptionsStore.getDisplayPersonalNotes() == 1));
        opt.put("display_review_sheet", (QuizOptionsStore.getReviewSheet() == 1));
        opt.put("prefer_not_well_known", (QuizOptionsStore.getNoReviewItemsModeNotWellKnown() == 1));
        opt.put("prefer_random", (QuizOptionsStore.getNoReviewItemsModeRandom() == 1));
        opt.put("quiz_mode", QuizOptionsStore.getQuizMode());
        opt.put("repetitive", (QuizOptionsStore.getRepetitiveMode() != 0));
        analytics.logConfig(sessionId, opt);

        //DRAWING MODE
        if (QuizOptionsStore.getProgressMode() == 0) { //learning
            bindings.drawingHelperStrokePoints.setCurrentStartingPointsState(2); //display all starting points
        } else { //review
            bindings.drawingHelperStrokePoints.setCurrentStartingPointsState(0); //display no starting points
        }
        //Database interface
        radicalsDao = new RadicalsDbAdapter(this);
        radicalsDao.open();
        poolDao = new RadicalDao(this);
        poolDao.open6();
        historyDao = new RadicalsListsDbAdapter(this);
        historyDao.open();
        statsDao = new KanjiResultDao(this);
        statsDao.open();

        syncHelper = new KanjiDb(this);
        syncHelper.open5();

        //quiz pool
        ArrayList<Radical> radicals = new ArrayList<>();

        //retrieve list if specific
        if (getIntent().getIntegerArrayListExtra(QUIZ_FORCED_ITEMS_KEY) != null) {
            ArrayList<Integer> ids = getIntent().getIntegerArrayListExtra(QUIZ_FORCED_ITEMS_KEY);
            ArrayList<Long> lids = new ArrayList<>();
            for (int i = 0; i < ids.size(); i++) {
                long id = ids.get(i);
                lids.add(Long.parseLong(String.valueOf(id)));
            }
            //retrieve list items from db
            itemsCursor = radicalsDao.queryByIds(lids, itemsCursor);
            itemsCursor.moveToPosition(-1); //ensure it is before first row
            if (itemsCursor.getCount() > 0) {
                while (itemsCursor.moveToNext()) {
                    radicals.add(new Radical(itemsCursor));
                }
                //user has less than 10 entries, continue with random quiz
                if (radicals.size() < 10) { //fallback (user has less than 10 radicals)
                    ArrayList<Radical> bonusRadicals = new ArrayList<>();
                    bonusRadicals = buildQuizPool(QuizOptionsStore.getListId(), true);
                    for (int i = 0; i < bonusRadicals.size(); i++) {
                        if (i < 10 - radicals.size()) {
                            radicals.add(bonusRadicals.get(i));
                        } else {
                            break;
                        }
                    }
                }
            }
        } else { //regular quiz items pool build
            radicals = buildQuizPool(QuizOptionsStore.getListId(),false);
        }

        //fallback (user has less than 10 radicals)
        if (radicals.size() < 10 && (getIntent().getIntegerArrayListExtra(QUIZ_FORCED_ITEMS_KEY) == null || radicals.isEmpty())) {
            //fallback to random pool radicals
            radicals = buildQuizPool(QuizOptionsStore.getListId(), true);
        }

        if(radicals != null && !radicals.isEmpty()) {
            ArrayList<Long> itemIds = new ArrayList<>();
            for (Radical r : radicals) {
                if (r != null && r.getRowId() != null) {
                    itemIds.add(r.getRowId());
                }
            }
            if (!itemIds.isEmpty()) {
                analytics.logDeck(sessionId, itemIds, null);
            }
        }

        //do not launch test if user has less than 1 item
        if (radicals.size() < 1) { //empty
            analytics.logDecision(sessionId, "pool_empty", "action", "show_empty_message_or_abort");

            setContentView(R.layout.fragment_empty);
            JaSenseiApplication.applyWindowInsets(this.getWindow().getDecorView().getRootView(),this,true,true);

            showNoItemsDialog(Setup.class,false,false);
        } else { //generate quiz
            //Quiz options
            itemQueue = new WordQuizGenerator(radicals, QuizOptionsStore.getQuizType(), QuizOptionsStore.getAnswerType(), QuizOptionsStore.getValidationMode(),
                    (QuizOptionsStore.getProgressMode() == 0 ? 0 : QuizOptionsStore.getDifficulty()),
                    AppPreferences.getLanguage(this), QuizOptionsStore.getQuizMode(), QuizOptionsStore.getProgressMode(), syncHelper, radicalsDao);
            //Display quiz components and start the quiz, progress bars
            configureViewsForItem();
            applyMarkState(itemQueue.getQuestions(),false);
            // Shows the current item and records startTime.
            startQuizTimer();

            enableAnalytics();
        }

        // Listeners
        //drawing feedback dialog click listener
        bindings.drawingDisplayErrorFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //display a dialog with drawing result
                drawingFeedbackDialog = new DrawingFeedbackFragment();
                // The dialog opens only when none with this tag is showing, and opening it sets
                // the discovery flag in the application prefs.
                if (!drawingFeedbackDialog.isAdded()) {
                    //only one fragment instance
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragment_drawing_feedback_dialog");
                    if (fragment == null) {
                        //retrieve current question
                        Question dItem = itemQueue.getQuestions().getCurrent();
                        Radical kItem = ((Radical) dItem.getTag());
                        //check answer quality
                        ScoreResult result = bindings.drawingSurface.getKanjiData(kItem.getElement());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("args_kanjidrawingresult_object", result);
                        drawingFeedbackDialog.setArguments(bundle);
                        drawingFeedbackDialog.show(getSupportFragmentManager(), "fragment_drawing_feedback_dialog");
                        //this feature was discovered by user clicking the button, save flag
                        SharedPreferences settings = AppPreferences.getPreferences(hostActivity, "application_prefs");
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("drawing_feedback_discovered", true);
                        editor.apply();
                    }
                }
            }
        });

        //Validate current answer click listener
        //depends on app settings: checks answer with user then continue quiz by itself
        bindings.drawingValidateStrokes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean displayFeedback = QuizOptionsStore.getReviewSheet()==1;
                //learning mode and show reading and meaning sheet directly
                if (itemQueue.getLevel() == 0 && QuizOptionsStore.getLearnSheet() == 1) {
                    displayFeedback = false;
                }

                // In review drawing, once feedback has been shown, this button only advances and
                // never scores again.
                if (QuizOptionsStore.getQuizMode() == 1 && itemQueue.getLevel() == 1
                        && drawingShownAnswer) {

                    //user already saw result and clicks button to continue
                    //hide "I was right" button
                    bindings.drawingDisagree.setVisibility(View.GONE);
                    //clear canvas, hide review sheet and continue
                    bindings.drawingReviewSheet.setVisibility(View.GONE);
                    bindings.drawingDisplayErrorFeedback.setVisibility(View.GONE);
                    bindings.drawingSurface.clearDrawing();
                    drawingShownAnswer = false;
                    loadNextItem();
                    applyMarkState(itemQueue.getQuestions(),false);
                } else { //user did not see result (learning mode only) or does not care (revision mode)
                // While the review sheet is up, the button advances instead of validating a second
                // time.
                if (displayFeedback && bindings.reviewSheetArea.getVisibility() == View.VISIBLE) {
                    //review mode displaying answer for longer period of time if user prefers
                    bindings.drawingDisagree.setVisibility(View.GONE);
                    loadNextItem();
                    applyMarkState(itemQueue.getQuestions(),false);
                    //clear canvas and continue
                    bindings.drawingSurface.clearDrawing();
                    drawingShownAnswer = false;
                } else {
                    validateDrawing(false);
                }
            }
            }
        });

        //"I was Right" button listener in case user disagrees with analysis
        bindings.drawingDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes drawing mode, the only mode that shows this button.
                DrawingQuestion cItem = (DrawingQuestion) itemQueue.getQuestions().getCurrent();
                if (QuizOptionsStore.getProgressMode() == 0) { //learning mode
                    //reset item to previous repetition value and validate as usual
                    cItem.getProperties().put("learning_repetitions", savedRepetitions);
                    validateDrawing(true);
                } else { //regular review mode
                    //user forces recognition "as if" he was right
                    cItem.markCorrect();
                    if ((QuizOptionsStore.getProgressMode() == 0 ? 0 : QuizOptionsStore.getDifficulty()) == 0) {
                        cItem.getProperties().put("srs_answerQuality", 5);
                    } else { //no reading and meaning, question automatically validated
                        int success = getProgressPercent();
                        cItem.getProperties().put("srs_answerQuality", success);
                    }
                    //do NOT add item again in quiz pool
                    itemQueue.getQuestions().remove(itemQueue.getQuestions().getSize()-1);
                }
                //show warning about forcing the answer
                String text = getResources().getString(R.string.drawing_kanji_force_right);
                applyMarkState(itemQueue.getQuestions(),false);
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                bindings.drawingDisagree.setVisibility(View.GONE);
            }
        });

        //show drawing background grid
        bindings.drawingDisplayBackgroundGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //switch to next background grid state
                bindings.drawingBackgroundGrid.cycleGridState();
                //save current background grid for next time user loads the drawing activity
                SharedPreferences.Editor editor = radicalsPrefs.edit();
                editor.putInt("radicals_drawing_grid_state", bindings.drawingBackgroundGrid.getCurrentGridState());
                editor.apply();
            }
        });

        //show radicals options from review sheet button
        bindings.reviewSheetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRadicalsOptions();
            }
        });

        //show radicals options from drawing review sheet
        bindings.drawingReviewSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRadicalsOptions();
            }
        });

        //With self-validated answers, user knows it or not with or without checking displayed answer
        //User knows or does not know the shown answer listener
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
                if (answerRevealed) {
                    // Turns a correct mark into a wrong one: quality 0 and a retry copy appended,
                    // as answerWrong does in review.
                    itemQueue.getQuestions().getCurrent().setAnswered(false);
                    itemQueue.getQuestions().getCurrent().setAnswer(false);
                    itemQueue.getQuestions().getCurrent().getProperties().put("srs_answerQuality", 0);
                    //copy answer and add the copy to list
                    SelfValidationQuestion cp = itemQueue.copyPairQuestion((SelfValidationQuestion) itemQueue.getQuestions().getCurrent());
                    //this copy will be displayed again at some random point later
                    itemQueue.getQuestions().add(cp);
                    answerRevealed = false;
                    applyMarkState(itemQueue.getQuestions(),true);
                } else {
                    // Turns a wrong mark into a correct one. In review the last deck entry, the
                    // retry copy answerWrong appended, is dropped first. Quality 4 stays below
                    // the 5 of a plain correct answer.
                    if (itemQueue.getLevel() == 1) {
                        itemQueue.getQuestions().remove(itemQueue.getQuestions().getSize()-1);
                    }
                    itemQueue.getQuestions().getCurrent().setAnswered(false);
                    itemQueue.getQuestions().getCurrent().setAnswer(true); //this time we count this question good
                    itemQueue.getQuestions().getCurrent().getProperties().put("srs_answerQuality", 4);
                    answerRevealed = true;
                    applyMarkState(itemQueue.getQuestions(),true);
                }
                QuizUiHelper.hideWithZoom(bindings);
            }
        });

        //undo last drawing stroke click listener; long click on this button erases all drawing at once
        bindings.drawingEraseOneStroke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
    }

    @Override
    public void onDestroy() {

        //widgets
        cancelTimer();

        //database access
        super.onDestroy();
        radicalsDao.closeHelper();
        statsDao.close();
        poolDao.reset();
        historyDao.closeHelper();

        syncHelper.close();

        //cursors
        if (radicalCursor != null) {
            // Every cursor field is closed and cleared. Those already closed in a finally block
            // were nulled there and are skipped.
            radicalCursor.close();
            radicalCursor = null;
        }
        if (kanjiCursor != null) {
            kanjiCursor.close();
            kanjiCursor = null;
        }
        if (sessionCursor != null) {
            sessionCursor.close();
            sessionCursor = null;
        }
        if (listCursor != null) {
            listCursor.close();
            listCursor = null;
        }
        if (answerCursor != null) {
            answerCursor.close();
            answerCursor = null;
        }
        if (historyCursor != null) {
            historyCursor.close();
            historyCursor = null;
        }
        if (statsCursor != null) {
            statsCursor.close();
            statsCursor = null;
        }
        if (poolCursor != null) {
            poolCursor.close();
            poolCursor = null;
        }
        if (dueCursor != null) {
            dueCursor.close();
            dueCursor = null;
        }
        if (newItemsCursor != null) {
            newItemsCursor.close();
            newItemsCursor = null;
        }
        if (itemsCursor != null) {
            itemsCursor.close();
            itemsCursor = null;
        }
        if (tagCursor != null) {
            tagCursor.close();
            tagCursor = null;
        }
        if (dueCountCursor != null) {
            dueCountCursor.close();
            dueCountCursor = null;
        }
        if (svgCursor != null) {
            svgCursor.close();
            svgCursor = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Back key handling
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) { // Avoid double hits
            // While results are being saved, back does nothing.
            if (busy) { //busy results-saving
                return true; //consume double input
            } else {
                //let user leave
                if(itemQueue != null) {
                    showAbortDialog(itemQueue.getQuestions(), Setup.class, QuizOptionsStore.getQuizType(), QuizOptionsStore.getAnswerType(), QuizOptionsStore.getValidationMode(), QuizOptionsStore.getQuizMode(), QuizOptionsStore.getProgressMode(), QuizOptionsStore.getDifficulty());
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), Setup.class);
                    startActivity(intent);
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
