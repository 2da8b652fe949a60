/*
 * Runs one vocabulary test session on screen. onCreate reads the test settings from shared
 * preferences, loads words for the chosen theme and, if there are at least ten, builds a
 * TestController and shows its current question in one of three answering modes: multiple choice,
 * self-evaluated or drawing. The static helpers take the activity as an argument and work on its
 * package-visible fields, such as the buttons, timer, gallery and drawing state. nextQuestion
 * either moves the session forward and shows the next question, or starts ResultsTask once the
 * last question has been answered. The session's index, the per-question stroke index and the
 * running countdown are the state these methods share.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.content.Context;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevio.android.jasensei.R;
import app.prefs.AppPreferences;
import app.storage.ExternalStorageManager;
import com.dorrevio.android.jasensei.core.test.controller.TestController;
import com.dorrevio.android.jasensei.core.test.questions.ChoiceQuestion;
import com.dorrevio.android.jasensei.core.test.questions.DrawingQuestion2;
import com.dorrevio.android.jasensei.core.test.questions.TypedQuestion;
import com.dorrevio.android.jasensei.core.words.ExampleWord;
import com.dorrevio.android.jasensei.database.StatsDatabase;
import com.dorrevio.android.jasensei.database.VocabularyDatabase;
import com.dorrevio.android.jasensei.modules.vocabulary.test.adapters.ImageGalleryAdapter;
import com.dorrevio.android.jasensei.views.PrivoTorValidatorView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Activity for vocabulary test.
 */
public class Test extends Activity {

    /**
     * Set only when the test source is 4, where the question value is a word id rather than
     * display text; openWordDetails parses it as a long.
     */
    private String selectedWordId;

    // additional display elements
    private LinearLayout drawingTools;
    PrivoTorValidatorView drawingView;
    private ImageView eraseAllButton;
    private ImageView eraseOneButton;
    private ImageView validateButton;
    Gallery gallery;
    ImageGalleryAdapter galleryAdapter;
    ImageView disagreeButton;

    /**
     * Created in onCreate only when enough words were loaded, so it stays null on the
     * too-few-words path.
     */
    TestController testController;
    VocabularyDatabase vocabularyDatabase;
    StatsDatabase statsDatabase;
    // local parameters
    int testSource;
    int testDestination;
    private int testTheme;
    private String themeValue;
    int difficulty;
    int answeringMode;
    // Dialog shown while the results are calculated
    ProgressDialog progressDialog;
    // interface elements
    private Button abortButton;
    private TextView currentQuestionText;
    private TextView totalQuestionsText;
    private TextView totalRightText;
    private TextView totalWrongText;
    ProgressBar timerBar;
    CountDownTimer countDownTimer;
    private ImageView audioButton;
    private TextView questionText;
    private boolean finished = false;
    Button choiceOneButton;
    Button choiceTwoButton;
    Button choiceThreeButton;
    Button choiceFourButton;
    Button choiceFiveButton;
    TextView correctAnswerText;
    private Button rightButton;
    private Button wrongButton;
    // additional parameters for drawing challenge
    int strokeIndex = 0;
    /**
     * Number of characters in the current drawing question, taken from the size of its
     * "multiDrawingStrokesPaths" list; it must be set before showDrawingQuestion runs, since that
     * method compares strokeIndex against it.
     */
    int strokeCount = 0;
    /**
     * Integer scores, one per validated drawing of the current question, averaged by
     * averageDrawingScore and cleared when a new drawing question starts.
     */
    ArrayList drawingScores = new ArrayList();
    /**
     * Backs the gallery of drawn characters; each call to addDrawnBitmap builds a new adapter over
     * this list.
     */
    ArrayList drawnBitmaps = new ArrayList();

    /**
     * Start timer countdown.
     *
     * @param seconds Question time duration
     */
    private void startTimer(int seconds) {
        // The bar's maximum is set in the same unit as the seconds passed in, before the countdown
        // starts, so the bar covers the whole round.
        timerBar.setMax(seconds);
        countDownTimer = new QuestionTimer(this, seconds, seconds);
        countDownTimer.start();
    }

    /**
     * Show DrawingQuestion.
     *
     * @param question the drawing question to display
     */
    private void showDrawingQuestion(DrawingQuestion2 question) {
        // Holds one entry per character of the word, and each entry is that character's list of
        // stroke paths.
        ArrayList multiDrawingStrokes = (ArrayList) question.getData().getValue("multiDrawingStrokesPaths");
        // show faded strokes to draw
        if (strokeIndex < strokeCount) {
            drawingView.setReferenceStrokes((ArrayList) multiDrawingStrokes.get(strokeIndex));
            drawingView.showCorrection();
        }
        // The time allowed grows with the number of strokes in the current character; for example,
        // 5 strokes give 1.8 + 5 × 0.4 = 3.8.
        double roundDuration = 1.8 + (((ArrayList) multiDrawingStrokes.get(strokeIndex)).size() * 0.4);
        testController.getRoundTimer().setDuration(roundDuration);
        // depending on the test source, show the question as text or open the word details
        if (testSource == 1 || testSource == 0 || testSource == 2 || testSource == 3) {
            questionText.setText((String) question.getData().getValue("question"));
        } else if (testSource == 4) {
            selectedWordId = (String) question.getData().getValue("question");
            openWordDetails();
        }
        // Difficulty 0 runs without a timer; difficulties 1 and 2 both use the round duration that
        // was just set.
        if (difficulty == 1) {
            startTimer(testController.getRoundTimer().getDuration());
        } else if (difficulty == 2) {
            startTimer(testController.getRoundTimer().getDuration());
        }
    }

    /**
     * Show ChoiceQuestion.
     *
     * @param question the multiple choice question to display
     */
    private void showChoiceQuestion(ChoiceQuestion question) {
        // The choices list must hold at least as many entries as the difficulty shows: three at 0,
        // four at 1 and five at 2. Otherwise get throws an IndexOutOfBoundsException.
        ArrayList choices = (ArrayList) question.getData().getValue("choices");
        /* reset the answer colors of the previous question */
        choiceOneButton.setTextColor(Color.BLACK);
        choiceTwoButton.setTextColor(Color.BLACK);
        choiceThreeButton.setTextColor(Color.BLACK);
        choiceFourButton.setTextColor(Color.BLACK);
        choiceFiveButton.setTextColor(Color.BLACK);
        // The number of filled buttons matches the buttons onCreate leaves visible for each
        // difficulty: buttons four and five are hidden at 0, and button five at 1.
        if (difficulty == 0) {
            choiceOneButton.setText((CharSequence) choices.get(0));
            choiceTwoButton.setText((CharSequence) choices.get(1));
            choiceThreeButton.setText((CharSequence) choices.get(2));
        } else if (difficulty == 1) {
            choiceOneButton.setText((CharSequence) choices.get(0));
            choiceTwoButton.setText((CharSequence) choices.get(1));
            choiceThreeButton.setText((CharSequence) choices.get(2));
            choiceFourButton.setText((CharSequence) choices.get(3));
            startTimer(testController.getRoundTimer().getDuration());
        } else if (difficulty == 2) {
            choiceOneButton.setText((CharSequence) choices.get(0));
            choiceTwoButton.setText((CharSequence) choices.get(1));
            choiceThreeButton.setText((CharSequence) choices.get(2));
            choiceFourButton.setText((CharSequence) choices.get(3));
            choiceFiveButton.setText((CharSequence) choices.get(4));
            startTimer(testController.getRoundTimer().getDuration());
        }
        if (testSource == 0 || testSource == 3 || testSource == 1 || testSource == 2) {
            questionText.setText((String) question.getData().getValue("question"));
        }
        if (testSource == 4) {
            selectedWordId = (String) question.getData().getValue("question");
            openWordDetails();
        }
    }

    /**
     * Show TypedQuestion.
     *
     * @param question the self-evaluated question to display
     */
    private void showTypedQuestion(TypedQuestion question) {
        // Only difficulties 1 and 2 start a countdown; the empty branch keeps difficulty 0
        // untimed.
        if (difficulty == 0) {
            /* no timer at this difficulty */
        } else if (difficulty == 1) {
            startTimer(testController.getRoundTimer().getDuration());
        } else if (difficulty == 2) {
            startTimer(testController.getRoundTimer().getDuration());
        }
        if (testSource == 0 || testSource == 1 || testSource == 2 || testSource == 3) {
            questionText.setText((String) question.getData().getValue("question"));
        } else if (testSource == 4) {
            selectedWordId = (String) question.getData().getValue("question");
            openWordDetails();
        }
        // The correct answer starts hidden for every question. Its text is only preset here at
        // difficulty 0, so at other difficulties it keeps whatever text it last held.
        correctAnswerText.setVisibility(View.GONE);
        if (difficulty == 0) {
            correctAnswerText.setText((String) question.getData().getValue("rightAnswerValue"));
        }
    }

    /**
     * Shows an indeterminate progress dialog with no title and stores it in progressDialog, so
     * that dismissProgressDialog can close it later.
     */
    static void showResultsProgressDialog(Test test) {
        test.progressDialog = ProgressDialog.show(test, "", "Calculating results. Please wait...", true);
    }

    // adds a drawn character to the gallery and selects it
    static void addDrawnBitmap(Test test, Bitmap bitmap) {
        // A fresh adapter is built over the updated list rather than notifying the old one, so the
        // gallery picks up the new bitmap.
        test.drawnBitmaps.add(bitmap);
        test.galleryAdapter = new ImageGalleryAdapter(test, test.drawnBitmaps);
        test.gallery.setAdapter(test.galleryAdapter);
        // The new bitmap is the last item. The range check against the gallery's count skips the
        // selection if the list and the gallery don't agree.
        int lastPosition = test.drawnBitmaps.size() - 1;
        if (lastPosition >= 0 && lastPosition < test.gallery.getCount()) {
            test.gallery.setSelection(lastPosition, true);
            // Simulates a tap on the selected item, so the gallery's own click handling runs for
            // the new drawing just as if the user had tapped it.
            test.gallery.performItemClick(test.gallery.getSelectedView(), test.gallery.getSelectedItemPosition(),
                    test.gallery.getSelectedItemId());
        }
    }

    // colors the given answer red
    static void markGivenAnswer(Test test, ChoiceQuestion question) {
        // Positions 0 to 4 map to the five choice buttons in order; any other position leaves
        // every color unchanged.
        switch ((Integer) question.getData().getValue("givenAnswerPosition")) {
            case 0:
                test.choiceOneButton.setTextColor(test.getResources().getColor(R.color.ja_red));
                break;
            case 1:
                test.choiceTwoButton.setTextColor(test.getResources().getColor(R.color.ja_red));
                break;
            case 2:
                test.choiceThreeButton.setTextColor(test.getResources().getColor(R.color.ja_red));
                break;
            case 3:
                test.choiceFourButton.setTextColor(test.getResources().getColor(R.color.ja_red));
                break;
            case 4:
                test.choiceFiveButton.setTextColor(test.getResources().getColor(R.color.ja_red));
                break;
            default:
                break;
        }
    }

    // method for updating the statistics during the test
    final void updateCounters() {
        // The session index is zero-based, so the first question (index 0) is shown as "1".
        currentQuestionText.setText(String.valueOf(testController.getSession().getCurrentIndex() + 1));
        totalQuestionsText.setText(String.valueOf(testController.getSession().getQuestionCount()));
        totalRightText.setText(String.valueOf(testController.getSession().getRightCount()));
        totalWrongText.setText(String.valueOf(testController.getSession().getWrongCount()));
    }

    // colors the right answer green
    static void markRightAnswer(Test test, ChoiceQuestion question) {
        switch ((Integer) question.getData().getValue("rightAnswerPosition")) {
            case 0:
                test.choiceOneButton.setTextColor(test.getResources().getColor(R.color.ja_green));
                break;
            case 1:
                test.choiceTwoButton.setTextColor(test.getResources().getColor(R.color.ja_green));
                break;
            case 2:
                test.choiceThreeButton.setTextColor(test.getResources().getColor(R.color.ja_green));
                break;
            case 3:
                test.choiceFourButton.setTextColor(test.getResources().getColor(R.color.ja_green));
                break;
            case 4:
                test.choiceFiveButton.setTextColor(test.getResources().getColor(R.color.ja_green));
                break;
            default:
                break;
        }
    }

    // when pressing back button on the phone a dialog is shown
    final void showAbortDialog() {
        // Back and abort both lead here. The negative button resumes the test and the positive
        // button aborts it, with the behaviour held in the two listener classes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.vocabulary_test_abort_dialog_message);
        builder.setNegativeButton(R.string.vocabulary_test_resume_button, new ResumeDialogListener(this));
        builder.setPositiveButton(R.string.vocabulary_test_abort_button, new AbortDialogListener(this));
        builder.show();
    }

    // writes the right/wrong counters of every word to the "stats" folder of the storage
    static void exportStatistics(Test test) {
        ExternalStorageManager storage = new ExternalStorageManager(test);
        // Nothing is written unless refreshMountState reports that external storage is available.
        if (storage.refreshMountState()) {
            File statsDirectory = new File(storage.getExternalPath() + "/stats");
            // mkdirs also creates missing parent folders; its result is not checked, so a failure
            // only shows up later, when the file is written.
            if (!statsDirectory.isDirectory()) {
                statsDirectory.mkdirs();
            }
            String content = "";
            Cursor cursor = test.vocabularyDatabase.fetchStatistics();
            // A do-while reads the current row before advancing, so the cursor returned by
            // fetchStatistics must already sit on a row.
            do {
                String id = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                String right = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("right")));
                String wrong = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("wrong")));
                // Each word gives one line in the form id-right-wrong followed by CRLF; for
                // example, id 12 with 3 right and 1 wrong gives "12-3-1".
                content = content + id + "-" + right + "-" + wrong + "\r\n";
            } while (cursor.moveToNext());
            cursor.close();
            File statsFile = new File(storage.getExternalPath() + "/stats", "vocabulary");
            BufferedWriter bufferedWriter = null;
            try {
                // FileWriter without the append flag truncates the file, so each export replaces
                // the previous "vocabulary" file.
                FileWriter fileWriter = new FileWriter(statsFile);
                bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(content);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    static void dismissProgressDialog(Test test) {
        // Requires showResultsProgressDialog to have run first, since progressDialog is otherwise
        // null.
        test.progressDialog.dismiss();
    }

    // scores the drawn character, stores the score and tells the user what was inaccurate
    static boolean validateDrawing(Test test) {
        // instanceof is false for null, so this cancels only a countdown that has actually been
        // started.
        if (test.countDownTimer instanceof CountDownTimer) {
            test.countDownTimer.cancel();
        }
        // The score starts at 100 and loses points per inaccuracy, then is clamped to 0. A drawing
        // passes at 50 or more.
        int score = 100;
        int rectangleErrors = 0;
        int strokeCountErrors = 0;
        Hashtable strokeColors = new Hashtable();
        // A wrong stroke count sets the score straight to 0; the deductions below can only take it
        // negative, and the clamp then returns it to 0.
        if (!test.drawingView.hasRightStrokeCount()) {
            score = 0;
            strokeCountErrors = 1;
        }
        Double rectangleScore = test.drawingView.getRectangleAccuracy();
        // The overall bounding-box accuracy costs 50 points below 50, 20 below 70 and 10 below 90;
        // at 90 or above there is no deduction.
        if (rectangleScore < 50.0) {
            rectangleErrors = 1;
            score -= 50;
        } else if (rectangleScore < 70.0) {
            rectangleErrors = 1;
            score -= 20;
        } else if (rectangleScore < 90.0) {
            rectangleErrors = 1;
            score -= 10;
        }
        ArrayList lengthScores = test.drawingView.getLengthAccuracies();
        int lengthErrors = 0;
        for (int index = 0; index < lengthScores.size(); index++) {
            // Each stroke's length accuracy costs 20 points below 50 (colored red) or 10 points
            // below 60 (colored orange).
            if ((Double) lengthScores.get(index) < 50.0) {
                lengthErrors++;
                strokeColors.put(index, Color.RED);
                score -= 20;
            } else if ((Double) lengthScores.get(index) < 60.0) {
                lengthErrors++;
                strokeColors.put(index, test.getResources().getColor(R.color.ja_orange));
                score -= 10;
            }
        }
        ArrayList shapeScores = test.drawingView.getShapeAccuracies();
        int shapeErrors = 0;
        for (int index = 0; index < shapeScores.size(); index++) {
            // A stroke with a shape accuracy below 3.0 costs 40 points and is recorded as red,
            // which replaces any length color already stored for the same stroke index.
            if ((Double) shapeScores.get(index) < 3.0) {
                shapeErrors++;
                strokeColors.put(index, Color.RED);
                score -= 40;
            }
        }
        // Worked example: a rectangle accuracy of 80 (−10), one stroke length at 55 (−10) and one
        // shape at 2.5 (−40) give 100 − 60 = 40, so the drawing fails.
        if (score < 0) {
            score = 0;
        }
        // The score is recorded whether the drawing passed or not, so the average also counts
        // failed attempts.
        test.drawingScores.add(Integer.valueOf(score));
        boolean passed;
        if (score >= 50) {
            passed = true;
        } else {
            passed = false;
        }
        // The hints are only shown on failure; the length, shape and rectangle messages are
        // appended in that order.
        if (!passed) {
            int toastDuration = 0;
            String message = "";
            if (lengthErrors > 0) {
                message = message + test.getResources().getString(R.string.drawing_kanji_length_inaccurate);
                toastDuration = 1;
            }
            if (shapeErrors > 0) {
                message = message + test.getResources().getString(R.string.drawing_kanji_shape_inaccurate);
                toastDuration = 1;
            }
            if (rectangleErrors > 0) {
                message = message + test.getResources().getString(R.string.drawing_kanji_rectangle_inaccurate);
                toastDuration = 1;
            }
            // A stroke-count error replaces every other hint, since the other inaccuracies matter
            // less, and resets the duration to 0 (Toast.LENGTH_SHORT); the other hints use 1
            // (Toast.LENGTH_LONG).
            if (strokeCountErrors > 0) {
                message = test.getResources().getString(R.string.drawing_kanji_wrong_stroke_count);
                toastDuration = 0;
            }
            if (message.length() > 0) {
                Toast.makeText(test, message, toastDuration).show();
            }
        }
        return passed;
    }

    // average of the scores of the drawn characters
    static int averageDrawingScore(Test test) {
        int total = 0;
        for (int index = 0; index < test.drawingScores.size(); index++) {
            total = ((Integer) test.drawingScores.get(index)).intValue() + total;
        }
        // The integer division runs before Math.round, so the result is truncated; for example,
        // scores 100 and 55 give 155 / 2 = 77. The total > 0 guard avoids dividing by zero on an
        // empty list, and it also returns 0 when every score is 0.
        return total > 0 ? Math.round(total / test.drawingScores.size()) : 0;
    }

    // shows the next question, or calculates the results when the last one was answered
    static void nextQuestion(Test test) {
        // Moves on while a later question exists; for example, with 10 questions, index 8 moves to
        // the tenth question, while at index 9 the results are calculated instead.
        if (test.testController.getSession().getCurrentIndex() + 1 < test.testController.getSession().getQuestionCount()) {
            if (test.answeringMode == 0) {
                // getSession().nextQuestion() advances the session and returns the new question,
                // which is cast to the type that the answering mode implies.
                test.showChoiceQuestion((ChoiceQuestion) test.testController.getSession().nextQuestion());
            } else if (test.answeringMode == 1) {
                test.showTypedQuestion((TypedQuestion) test.testController.getSession().nextQuestion());
            } else if (test.answeringMode == 2) {
                // Everything left over from the previous drawing question is cleared before the
                // next one loads: the strokes, the drawn bitmaps, the gallery, the reference
                // strokes and the per-character scores.
                test.drawingView.clearDrawing();
                test.drawnBitmaps.clear();
                test.gallery.setBackgroundColor(0);
                ImageGalleryAdapter adapter = new ImageGalleryAdapter(test, test.drawnBitmaps);
                test.gallery.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                test.drawingView.setReferenceStrokes(null);
                DrawingQuestion2 question = (DrawingQuestion2) test.testController.getSession().nextQuestion();
                test.strokeIndex = 0;
                // strokeIndex and strokeCount are reset before showDrawingQuestion, which depends
                // on both to choose the character and its duration.
                test.strokeCount = ((ArrayList) question.getData().getValue("multiDrawingStrokesPaths")).size();
                test.drawingScores.clear();
                test.updateCounters();
                test.showDrawingQuestion(question);
            }
        } else {
            // After the last question, ResultsTask receives the session and the test settings, and
            // the activity is passed to it twice.
            new ResultsTask(test, test.testController.getSession(), test.testSource, test.testDestination,
                    test.answeringMode, test.difficulty, test).execute(new String[0]);
        }
    }

    // moves on to the next character of a multi-character drawing question
    static void nextStroke(Test test) {
        // Moves to the next character of the same question. The session is not advanced, so
        // getCurrentQuestion returns the same drawing question again.
        test.strokeIndex++;
        test.drawingView.setReferenceStrokes(null);
        test.drawingView.clearDrawing();
        test.showDrawingQuestion((DrawingQuestion2) test.testController.getSession().getCurrentQuestion());
    }

    /**
     * Does nothing when no countdown has been started yet, because instanceof is false for null.
     */
    static void cancelTimer(Test test) {
        if (test.countDownTimer instanceof CountDownTimer) {
            test.countDownTimer.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vocabulary_test_test);
        // get local data on test configuration
        SharedPreferences preferences = getSharedPreferences("vocabulary_module_prefs", Context.MODE_PRIVATE);
        testSource = preferences.getInt("test_source", 0);
        testDestination = preferences.getInt("test_destination", 3);
        testTheme = preferences.getInt("test_theme", 2);
        themeValue = preferences.getString("test_theme_value", "Human Body");
        difficulty = preferences.getInt("test_difficulty", 0);
        answeringMode = preferences.getInt("test_answering_mode", 0);
        // get referenced all interface elements
        abortButton = (Button) findViewById(R.id.button_vocabulary_test_abort);
        currentQuestionText = (TextView) findViewById(R.id.text_vocabulary_test_current_question_number);
        totalQuestionsText = (TextView) findViewById(R.id.text_vocabulary_test_total_number_questions);
        totalRightText = (TextView) findViewById(R.id.text_vocabulary_test_total_right_questions);
        totalWrongText = (TextView) findViewById(R.id.text_vocabulary_test_total_wrong_questions);
        timerBar = (ProgressBar) findViewById(R.id.progressbar_vocabulary_test_timer);
        audioButton = (ImageView) findViewById(R.id.image_vocabulary_test_question_audio);
        questionText = (TextView) findViewById(R.id.text_vocabulary_test_question);
        choiceOneButton = (Button) findViewById(R.id.button_vocabulary_test_multichoice_1);
        choiceTwoButton = (Button) findViewById(R.id.button_vocabulary_test_multichoice_2);
        choiceThreeButton = (Button) findViewById(R.id.button_vocabulary_test_multichoice_3);
        choiceFourButton = (Button) findViewById(R.id.button_vocabulary_test_multichoice_4);
        choiceFiveButton = (Button) findViewById(R.id.button_vocabulary_test_multichoice_5);
        correctAnswerText = (TextView) findViewById(R.id.text_vocabulary_test_correct_answer);
        rightButton = (Button) findViewById(R.id.button_vocabulary_test_right);
        wrongButton = (Button) findViewById(R.id.button_vocabulary_test_wrong);
        drawingTools = (LinearLayout) findViewById(R.id.drawing_tools);
        drawingView = (PrivoTorValidatorView) findViewById(R.id.drawing_area);
        eraseAllButton = (ImageView) findViewById(R.id.erase_all_strokes);
        eraseOneButton = (ImageView) findViewById(R.id.erase_one_stroke);
        validateButton = (ImageView) findViewById(R.id.validate_strokes);
        gallery = (Gallery) findViewById(R.id.gallery_drawn_characters);
        disagreeButton = (ImageView) findViewById(R.id.disagree);
        // Both databases stay open for the activity's lifetime and are closed in onDestroy.
        vocabularyDatabase = new VocabularyDatabase(this);
        vocabularyDatabase.open();
        statsDatabase = new StatsDatabase(this);
        statsDatabase.open();
        // prepare words source, cursor and bundle list
        Cursor cursor;
        // Theme mode 0 loads every word and mode 1 the selected words; any other value loads words
        // by the stored theme name.
        if (testTheme == 0) {
            cursor = vocabularyDatabase.fetchAllWords();
        } else if (testTheme == 1) {
            cursor = vocabularyDatabase.fetchSelectedWords();
        } else {
            // THEME mode
            cursor = vocabularyDatabase.fetchWordsByTheme(themeValue);
        }
        startManagingCursor(cursor);
        // get all words returned from DB queries
        ArrayList wordsList = new ArrayList();
        // Builds one ExampleWord per row, from the cursor's current position until it passes the
        // last row.
        while (cursor.isAfterLast() == false) {
            ExampleWord word = new ExampleWord(cursor);
            wordsList.add(word);
            cursor.moveToNext();
        }
        stopManagingCursor(cursor);
        cursor.close();
        /* if less than 10 words, an error message is being raised and only back is allowed */
        if (wordsList.size() < 10) {
            setContentView(R.layout.empty);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.warning);
            builder.setMessage(R.string.vocabulary_test_alert_words_list_too_low);
            builder.setNeutralButton(R.string.back, new EmptyListDialogListener(this));
            builder.show();
        } else {
            testController = new TestController(wordsList, testSource, testDestination, answeringMode, difficulty, AppPreferences.getLanguage(this), getApplicationContext());
            // Every optional control is hidden first; the blocks below then reveal only what the
            // source, answering mode and difficulty call for.
            timerBar.setVisibility(View.GONE);
            audioButton.setVisibility(View.GONE);
            questionText.setVisibility(View.GONE);
            choiceOneButton.setVisibility(View.GONE);
            choiceTwoButton.setVisibility(View.GONE);
            choiceThreeButton.setVisibility(View.GONE);
            choiceFourButton.setVisibility(View.GONE);
            choiceFiveButton.setVisibility(View.GONE);
            correctAnswerText.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            wrongButton.setVisibility(View.GONE);
            drawingTools.setVisibility(View.GONE);
            /* display current question display according to answering mode and difficulty level */
            if ((testSource == 0) || (testSource == 1) || (testSource == 2) || (testSource == 3)) {
                questionText.setVisibility(View.VISIBLE);
                // bigger question text for the sources 0 and 1
                if ((testSource == 0) || (testSource == 1)) {
                    questionText.setTextSize(40);
                }
                // Destination 0 gets a larger choice text size (20) than destination 1 (17); other
                // destinations keep the layout's size.
                if (testDestination == 0) {
                    choiceOneButton.setTextSize(20);
                    choiceTwoButton.setTextSize(20);
                    choiceThreeButton.setTextSize(20);
                    choiceFourButton.setTextSize(20);
                    choiceFiveButton.setTextSize(20);
                }
                if (testDestination == 1) {
                    choiceOneButton.setTextSize(17);
                    choiceTwoButton.setTextSize(17);
                    choiceThreeButton.setTextSize(17);
                    choiceFourButton.setTextSize(17);
                    choiceFiveButton.setTextSize(17);
                }
            }
            if (testSource == 4) {
                audioButton.setVisibility(View.VISIBLE);
            }
            if (answeringMode == 0) {
                choiceOneButton.setVisibility(View.VISIBLE);
                choiceTwoButton.setVisibility(View.VISIBLE);
                choiceThreeButton.setVisibility(View.VISIBLE);
                choiceFourButton.setVisibility(View.VISIBLE);
                choiceFiveButton.setVisibility(View.VISIBLE);
            } else if (answeringMode == 1) {
                rightButton.setVisibility(View.VISIBLE);
                wrongButton.setVisibility(View.VISIBLE);
            } else if (answeringMode == 2) {
                drawingTools.setVisibility(View.VISIBLE);
            }
            // Difficulty runs after the answering mode, so it can hide choice buttons that the
            // answering mode made visible.
            if (difficulty == 0) {
                // only three choices at this difficulty
                choiceFourButton.setVisibility(View.GONE);
                choiceFiveButton.setVisibility(View.GONE);
            } else if (difficulty == 1) {
                // visualize the timer bar
                timerBar.setVisibility(View.VISIBLE);
                choiceFiveButton.setVisibility(View.GONE);
            } else if (difficulty == 2) {
                timerBar.setVisibility(View.VISIBLE);
            }
            // The counters are filled before the first question is shown.
            updateCounters();
            // display the first challenge in specific mode already configured
            if (answeringMode == 0) {
                // getCurrentQuestion returns the first question without advancing the session,
                // unlike nextQuestion.
                ChoiceQuestion question = (ChoiceQuestion) testController.getSession().getCurrentQuestion();
                showChoiceQuestion(question);
            } else if (answeringMode == 1) {
                TypedQuestion question = (TypedQuestion) testController.getSession().getCurrentQuestion();
                showTypedQuestion(question);
            } else if (answeringMode == 2) {
                DrawingQuestion2 question = (DrawingQuestion2) testController.getSession().getCurrentQuestion();
                ArrayList multiDrawingStrokes = (ArrayList) question.getData().getValue("multiDrawingStrokesPaths");
                strokeIndex = 0;
                strokeCount = multiDrawingStrokes.size();
                showDrawingQuestion(question);
            }
        }
        // Listeners are attached on both paths, including the too-few-words path where the test
        // views were replaced by the empty layout.
        abortButton.setOnClickListener(new AbortListener(this));
        eraseAllButton.setOnClickListener(new EraseAllListener(this));
        eraseOneButton.setOnClickListener(new EraseOneListener(this));
        validateButton.setOnClickListener(new ValidateListener(this));
        disagreeButton.setOnClickListener(new DisagreeListener(this));
        choiceOneButton.setOnClickListener(new ChoiceOneListener(this));
        choiceTwoButton.setOnClickListener(new ChoiceTwoListener(this));
        choiceThreeButton.setOnClickListener(new ChoiceThreeListener(this));
        choiceFourButton.setOnClickListener(new ChoiceFourListener(this));
        choiceFiveButton.setOnClickListener(new ChoiceFiveListener(this));
        rightButton.setOnClickListener(new RightButtonListener(this));
        wrongButton.setOnClickListener(new WrongButtonListener(this));
        audioButton.setOnClickListener(new AudioListener(this));
    }

    @Override
    protected void onDestroy() {
        // Cancelling the countdown first stops it from firing after the activity is gone.
        cancelTimer(this);
        super.onDestroy();
        // Closes the databases opened in onCreate.
        vocabularyDatabase.close();
        statsDatabase.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of Back opens the abort dialog and is consumed; repeats from a held
        // key, and all other keys, get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            showAbortDialog();
            return (true);
        }
        return (super.onKeyDown(keyCode, event));
    }

    public final void openWordDetails() {
        // selectedWordId must hold a numeric id, because Long.valueOf throws NumberFormatException
        // on any other text.
        ExampleWord.openDetails(this, Long.valueOf(Long.valueOf(selectedWordId).longValue()));
    }
}
