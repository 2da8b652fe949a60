/*
 * Runs a kanji quiz screen where each question is answered either by tapping one of up to five
 * choice buttons or by drawing strokes that are scored against reference strokes. onCreate reads
 * the quiz settings from shared preferences, loads kanji rows from KanjiDb, keeps entries that
 * have both a meaning and a reading, and builds a KanjiQuizSession whose question list drives the
 * screen. Each question is shown by showChoiceQuestion or showDrawingQuestion, which may start a
 * QuestionTimer. nextQuestion advances the list and, after the last question, hands it to
 * ResultsCalculator. The static helpers take the activity as an argument and work on its shared
 * fields, such as the timer, the progress dialog and the drawing state kept in disagreed.
 */
package com.dorrevio.android.jasensei.modules.kanji.test.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevio.android.jasensei.R;
import app.database.KanjiDb;
import app.database.KanjiResultStore;
import com.dorrevio.android.jasensei.models.kanji.KanjiEntry;
import app.quiz4.MultipleChoiceQuestion;
import app.quiz4.DrawingQuestion;
import com.dorrevio.android.jasensei.models.quiz.session.KanjiQuizSession;
import app.prefs.AppPreferences;
import app.storage.ExternalStorageManager;
import com.dorrevio.android.jasensei.views.PrivoTorValidatorView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

public class Test extends Activity {

    /**
     * Read from shared preferences in onCreate; source and destination select the question and
     * choice content, and source 1 also gives drawing questions a text prompt and a timer.
     */
    private int source;
    private int destination;
    /**
     * When 0, every kanji is loaded; otherwise jouyou and group are passed to fetchKanjiByGroup to
     * pick a subset.
     */
    private int jouyou;
    private int group;
    /**
     * Difficulty 0, 1 or 2 gives three, four or five choices; 1 and 2 also show the timer bar and
     * start a timer for each question.
     */
    private int difficulty;
    /**
     * 0 answers with the choice buttons, 1 by drawing strokes in drawingArea.
     */
    int answeringMode;

    KanjiDb kanjiDatabase;
    KanjiResultStore progressDatabase;
    ProgressDialog pd;
    /**
     * Owns the question list whose index, size and right and wrong counts feed the counters and
     * decide when results are calculated.
     */
    KanjiQuizSession quizSession;

    private Button abortButton;
    Button choiceButton1;
    Button choiceButton2;
    Button choiceButton3;
    Button choiceButton4;
    Button choiceButton5;
    private TextView currentQuestionNumberText;
    private TextView totalQuestionsText;
    private TextView totalRightText;
    private TextView totalWrongText;
    ProgressBar timerBar;
    private TextView questionText;

    private LinearLayout drawingTools;
    PrivoTorValidatorView drawingArea;
    private ImageView eraseAllView;
    ImageView disagreeView;
    private ImageView eraseOneView;
    private ImageView validateStrokesView;

    /**
     * Stays null until the first startTimer call; each cancel site checks it with instanceof,
     * which is false for null, before cancelling.
     */
    CountDownTimer timer;

    /**
     * True while the correction for a failed drawing is on screen; a further failed validation of
     * the same question then moves on instead of showing the correction again.
     */
    boolean disagreed = false;

    /**
     * The index is zero-based, so 1 is added: index 0 of 20 questions shows 1 and 20. Call it
     * after each move so the labels match the session.
     */
    final void updateCounters() {
        currentQuestionNumberText.setText(String.valueOf(quizSession.getQuestionList().getIndex() + 1));
        totalQuestionsText.setText(String.valueOf(quizSession.getQuestionList().getSize()));
        totalRightText.setText(String.valueOf(quizSession.getQuestionList().getCorrectCount()));
        totalWrongText.setText(String.valueOf(quizSession.getQuestionList().getIncorrectCount()));
    }

    /**
     * Start the timer bar (countdown)
     */
    private void startTimer(int duration) {
        timerBar.setMax(duration);
        // The same duration becomes the bar's maximum and both QuestionTimer arguments; each call
        // replaces the timer field with a new timer.
        this.timer = new QuestionTimer(this, duration, duration);
        timer.start();
    }

    /**
     * Used to update the views of the screen for a drawing question with the data of that question
     *
     * @param question question
     */
    private void showDrawingQuestion(DrawingQuestion question) {
        ArrayList strokesPaths = (ArrayList) question.getProperties().get("strokesPaths");
        // The reference strokes go to drawingArea before anything else, because the stroke count
        // and accuracy checks in validateDrawing read them from that view.
        this.drawingArea.setReferenceStrokes(strokesPaths);
        // Only source 1 sets a question text and a timer here; for other sources the prompt text
        // is left as it was and no timer starts.
        if (this.source == 1) {
            this.questionText.setText((String) question.getProperties().get("question"));
            // the allowed time grows with the number of strokes
            double time = (1.8 + strokesPaths.size() * 0.4);
            // Worked example: a kanji with 5 strokes gives 1.8 + 5 × 0.4 = 3.8, which is stored in
            // the session's timer settings and read back through getDuration for startTimer.
            this.quizSession.getTimerSettings().setDuration(time);
            // Difficulty 0 stores the duration but starts no timer.
            if (this.difficulty == 1) {
                startTimer(this.quizSession.getTimerSettings().getDuration());
            } else if (this.difficulty == 2) {
                startTimer(this.quizSession.getTimerSettings().getDuration());
            }
        }
    }

    /**
     * Used to update the views of the screen for a choice question with the data of that question
     *
     * @param question question
     */
    private void showChoiceQuestion(MultipleChoiceQuestion question) {
        ArrayList<String> choices = (ArrayList<String>) question.getProperties().get("choices");
        // All five buttons are reset to black so red and green marks from the previous question do
        // not carry over, including on buttons hidden at this difficulty.
        this.choiceButton1.setTextColor(Color.BLACK);
        this.choiceButton2.setTextColor(Color.BLACK);
        this.choiceButton3.setTextColor(Color.BLACK);
        this.choiceButton4.setTextColor(Color.BLACK);
        this.choiceButton5.setTextColor(Color.BLACK);
        // Each index is read directly, so the choices list must hold at least three, four or five
        // entries for difficulty 0, 1 or 2.
        if (this.difficulty == 0) {
            this.choiceButton1.setText(choices.get(0));
            this.choiceButton2.setText(choices.get(1));
            this.choiceButton3.setText(choices.get(2));
        } else if (this.difficulty == 1) {
            this.choiceButton1.setText(choices.get(0));
            this.choiceButton2.setText(choices.get(1));
            this.choiceButton3.setText(choices.get(2));
            this.choiceButton4.setText(choices.get(3));
            startTimer(this.quizSession.getTimerSettings().getDuration());
        } else if (this.difficulty == 2) {
            this.choiceButton1.setText(choices.get(0));
            this.choiceButton2.setText(choices.get(1));
            this.choiceButton3.setText(choices.get(2));
            this.choiceButton4.setText(choices.get(3));
            this.choiceButton5.setText(choices.get(4));
            startTimer(this.quizSession.getTimerSettings().getDuration());
        }
        // onCreate makes the question text visible only for source 0 or 1, so text is set only for
        // those sources.
        if (this.source == 0 || this.source == 1) {
            this.questionText.setText((String) question.getProperties().get("question"));
        }
    }

    /**
     * Shows a blocking progress dialog while the results are calculated
     */
    static void showProgressDialog(Test test) {
        // Indeterminate and with an empty title; the handle is kept in pd so dismissProgressDialog
        // can close it.
        test.pd = ProgressDialog.show(test, "", "Calculating results. Please wait...", true);
    }

    /**
     * Colors the button of the given answer in red
     */
    static void markGivenAnswer(Test test, MultipleChoiceQuestion question) {
        // Positions 0 to 4 map to buttons 1 to 5, and any other value leaves every button
        // unchanged. The property is unboxed, so it must be present.
        switch ((Integer) question.getProperties().get("givenAnswerPosition")) {
            case 0:
                test.choiceButton1.setTextColor(test.getResources().getColor(R.color.ja_red));
                break;
            case 1:
                test.choiceButton2.setTextColor(test.getResources().getColor(R.color.ja_red));
                break;
            case 2:
                test.choiceButton3.setTextColor(test.getResources().getColor(R.color.ja_red));
                break;
            case 3:
                test.choiceButton4.setTextColor(test.getResources().getColor(R.color.ja_red));
                break;
            case 4:
                test.choiceButton5.setTextColor(test.getResources().getColor(R.color.ja_red));
                break;
            default:
                break;
        }
    }

    /**
     * Advances only while a later question exists: with 20 questions, index 18 moves to 19, while
     * index 19 goes to results. In drawing mode the drawing view is reset before the next question
     * is shown.
     */
    final void nextQuestion() {
        if (this.quizSession.getQuestionList().getIndex() + 1 < this.quizSession.getQuestionList().getSize()) {
            if (this.answeringMode == 0) {
                showChoiceQuestion((MultipleChoiceQuestion) this.quizSession.getQuestionList().next());
            } else if (this.answeringMode == 1) {
                this.drawingArea.resetView();
                showDrawingQuestion((DrawingQuestion) this.quizSession.getQuestionList().next());
            }
        } else {
            // After the last question, the question list and every setting go to
            // ResultsCalculator, whose execute call starts the results step; the index is not
            // advanced.
            new ResultsCalculator(this, this.quizSession.getQuestionList(), this.source, this.destination, this.answeringMode, this.difficulty, this).execute();
        }
    }

    /**
     * Colors the button of the right answer in green
     */
    static void markRightAnswer(Test test, MultipleChoiceQuestion question) {
        // Same position mapping as markGivenAnswer; if both mark the same button, the colour set
        // last is the one that stays.
        switch ((Integer) question.getProperties().get("rightAnswerPosition")) {
            case 0:
                test.choiceButton1.setTextColor(test.getResources().getColor(R.color.ja_green));
                break;
            case 1:
                test.choiceButton2.setTextColor(test.getResources().getColor(R.color.ja_green));
                break;
            case 2:
                test.choiceButton3.setTextColor(test.getResources().getColor(R.color.ja_green));
                break;
            case 3:
                test.choiceButton4.setTextColor(test.getResources().getColor(R.color.ja_green));
                break;
            case 4:
                test.choiceButton5.setTextColor(test.getResources().getColor(R.color.ja_green));
                break;
            default:
                break;
        }
    }

    /**
     * The negative button resumes and the positive button aborts, each through a listener that
     * holds this activity.
     */
    final void showAbortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.kanji_test_abort_dialog_message);
        builder.setNegativeButton(R.string.kanji_test_resume_button, new ResumeListener(this));
        builder.setPositiveButton(R.string.kanji_test_abort_button, new AbortListener(this));
        builder.show();
    }

    /**
     * Writes the right/wrong statistics of every kanji to the "stats" folder of the external storage
     */
    static void exportStats(Test test) {
        ExternalStorageManager storage = new ExternalStorageManager(test);
        // Nothing is written when refreshMountState reports the storage as unavailable.
        if (storage.refreshMountState()) {
            File statsDirectory = new File(storage.getExternalPath() + "/stats");
            if (!statsDirectory.isDirectory()) {
                statsDirectory.mkdirs();
            }
            // Each row becomes one line of id-right-wrong ended by CRLF; for example, id 12 with 3
            // right and 1 wrong gives 12-3-1.
            String content = "";
            Cursor cursor = test.kanjiDatabase.fetchStats();
            // The do-while reads the current row before moving, so it relies on fetchStats
            // returning a cursor already placed on a first row.
            do {
                String id = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                String right = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("right")));
                String wrong = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("wrong")));
                content = content + id + "-" + right + "-" + wrong + "\r\n";
            } while (cursor.moveToNext());
            cursor.close();
            File statsFile = new File(storage.getExternalPath() + "/stats", "kanji");
            // FileWriter without append replaces any earlier file, and try-with-resources closes
            // the writer even when the write fails; an IOException is only printed, so the caller
            // gets no failure signal.
            try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(statsFile))) {
                bufferedWriter.write(content);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    static void dismissProgressDialog(Test test) {
        // Must follow showProgressDialog on the same activity, since pd is null until that call.
        test.pd.dismiss();
    }

    /**
     * Scores the current drawing, marks the question as right or wrong and moves on or shows the mistakes
     *
     * @return the accuracy score, from 0 to 100
     */
    static int validateDrawing(Test test) {
        // Any running countdown is stopped first so the timer does not keep counting while the
        // drawing is judged.
        if (test.timer instanceof CountDownTimer) {
            test.timer.cancel();
        }
        int score = 100;
        int rectangleErrors = 0;
        int strokeCountErrors = 0;
        Hashtable<Integer, Integer> strokeColors = new Hashtable<Integer, Integer>();
        new Hashtable<Integer, Integer>();
        // A wrong stroke count sets the score to 0; later deductions only lower it and the clamp
        // returns it to 0, so such a drawing always fails.
        if (!test.drawingArea.hasRightStrokeCount()) {
            score = 0;
            strokeCountErrors = 1;
        }
        Double rectangleAccuracy = test.drawingArea.getRectangleAccuracy();
        // Only one rectangle band applies: below 50 costs 50, 50 to under 70 costs 20, 70 to under
        // 90 costs 10, and 90 or more costs nothing.
        if (rectangleAccuracy < 50.0) {
            rectangleErrors = 1;
            score -= 50;
        } else if (rectangleAccuracy < 70.0) {
            rectangleErrors = 1;
            score -= 20;
        } else if (rectangleAccuracy < 90.0) {
            rectangleErrors = 1;
            score -= 10;
        }
        ArrayList lengthAccuracies = test.drawingArea.getLengthAccuracies();
        int lengthErrors = 0;
        // Each stroke is judged on its own: a length below 50 costs 20 and marks the stroke red,
        // while 50 to under 60 costs 10 and marks it orange.
        for (int index = 0; index < lengthAccuracies.size(); index++) {
            if ((Double) lengthAccuracies.get(index) < 50.0) {
                lengthErrors++;
                strokeColors.put(index, Color.RED);
                score -= 20;
            } else if ((Double) lengthAccuracies.get(index) < 60.0) {
                lengthErrors++;
                strokeColors.put(index, test.getResources().getColor(R.color.ja_orange));
                score -= 10;
            }
        }
        ArrayList shapeAccuracies = test.drawingArea.getShapeAccuracies();
        int shapeErrors = 0;
        // A shape value below 3.0 costs 40 per stroke and marks it red, replacing an orange mark
        // from the length check at the same index.
        for (int index = 0; index < shapeAccuracies.size(); index++) {
            if ((Double) shapeAccuracies.get(index) < 3.0) {
                shapeErrors++;
                strokeColors.put(index, Color.RED);
                score -= 40;
            }
        }
        // Worked example: right stroke count, rectangle 80 (minus 10), one stroke length 55 (minus
        // 10) and one shape 2.5 (minus 40) gives 100 - 60 = 40, below the pass mark of 50.
        // Deductions can exceed 100, hence the clamp.
        if (score < 0) {
            score = 0;
        }
        DrawingQuestion question = (DrawingQuestion) test.quizSession.getQuestionList().getCurrent();
        boolean passed;
        // The current question is marked on each validation, so a later validation of the same
        // question overwrites this mark.
        if (score < 50) {
            question.setCorrect(false);
            passed = false;
        } else {
            question.setCorrect(true);
            passed = true;
        }
        // There are three outcomes: a pass moves on; a first failure keeps the question and shows
        // the coloured correction and the disagree control; a failure while the correction is
        // showing moves on without it.
        if (passed) {
            test.drawingArea.clearDrawing();
            test.nextQuestion();
            test.updateCounters();
            test.disagreed = false;
            test.disagreeView.setVisibility(View.GONE);
        } else if (!test.disagreed) {
            // first failure: show the faulty strokes and let the user disagree
            test.disagreed = true;
            test.drawingArea.setStrokeColors(strokeColors);
            test.drawingArea.showCorrection();
            test.updateCounters();
            test.disagreeView.setVisibility(View.VISIBLE);
        } else {
            test.drawingArea.clearDrawing();
            test.disagreed = false;
            test.disagreeView.setVisibility(View.GONE);
            test.nextQuestion();
            test.updateCounters();
        }
        int toastDuration;
        String message;
        // disagreed is already updated here, so stroke hints appear only on a first failure; after
        // a second failure the message stays empty and no toast is shown.
        if (score == 100) {
            message = test.getResources().getString(R.string.accuracy) + " 100!!";
            toastDuration = Toast.LENGTH_SHORT;
        } else if (score >= 50) {
            message = test.getResources().getString(R.string.accuracy) + " " + score;
            toastDuration = Toast.LENGTH_SHORT;
        } else if (score < 50 && test.disagreed) {
            if (lengthErrors > 0) {
                message = "" + test.getResources().getString(R.string.drawing_kanji_length_inaccurate);
            } else {
                message = "";
            }
            if (shapeErrors > 0) {
                message = message + test.getResources().getString(R.string.drawing_kanji_shape_inaccurate);
            }
            if (rectangleErrors > 0) {
                message = message + test.getResources().getString(R.string.drawing_kanji_rectangle_inaccurate);
            }
            // A wrong stroke count replaces the other hints rather than adding to them.
            if (strokeCountErrors > 0) {
                message = test.getResources().getString(R.string.drawing_kanji_wrong_stroke_count);
            }
            toastDuration = Toast.LENGTH_LONG;
        } else {
            toastDuration = Toast.LENGTH_SHORT;
            message = "";
        }
        if (message.length() > 0) {
            Toast.makeText(test, message, toastDuration).show();
        }
        return score;
    }

    static void cancelTimer(Test test) {
        if (test.timer instanceof CountDownTimer) {
            test.timer.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kanji_test_test);

        //init data from shared pref
        SharedPreferences sharedPref = getSharedPreferences("kanji_module_prefs", Context.MODE_PRIVATE);
        // Defaults apply when a key is missing: source 0, destination 1, jouyou 1, group 1,
        // difficulty 0 and answering mode 0.
        this.source = sharedPref.getInt("source", 0);
        this.destination = sharedPref.getInt("destination", 1);
        this.jouyou = sharedPref.getInt("jouyou", 1);
        this.group = sharedPref.getInt("group", 1);
        this.difficulty = sharedPref.getInt("difficulty", 0);
        this.answeringMode = sharedPref.getInt("answering_mode", 0);

        //init labels and texts view
        this.abortButton = (Button) findViewById(R.id.button_kanji_test_abort);
        this.currentQuestionNumberText = (TextView) findViewById(R.id.text_kanji_test_current_question_number);
        this.totalQuestionsText = (TextView) findViewById(R.id.text_kanji_test_total_number_questions);
        this.totalRightText = (TextView) findViewById(R.id.text_kanji_test_total_right_questions);
        this.totalWrongText = (TextView) findViewById(R.id.text_kanji_test_total_wrong_questions);
        this.timerBar = (ProgressBar) findViewById(R.id.progressbar_kanji_test_timer);
        this.questionText = (TextView) findViewById(R.id.text_kanji_test_question);

        //init buttons choices
        this.choiceButton1 = (Button) findViewById(R.id.button_kanji_test_multichoice_1);
        this.choiceButton2 = (Button) findViewById(R.id.button_kanji_test_multichoice_2);
        this.choiceButton3 = (Button) findViewById(R.id.button_kanji_test_multichoice_3);
        this.choiceButton4 = (Button) findViewById(R.id.button_kanji_test_multichoice_4);
        this.choiceButton5 = (Button) findViewById(R.id.button_kanji_test_multichoice_5);

        //init drawing view
        this.drawingTools = (LinearLayout) findViewById(R.id.drawing_tools);
        this.drawingArea = (PrivoTorValidatorView) findViewById(R.id.drawing_area);
        this.eraseAllView = (ImageView) findViewById(R.id.erase_all_strokes);
        this.eraseOneView = (ImageView) findViewById(R.id.erase_one_stroke);
        this.validateStrokesView = (ImageView) findViewById(R.id.validate_strokes);
        this.disagreeView = (ImageView) findViewById(R.id.disagree);

        //create and open kanji data database
        this.kanjiDatabase = new KanjiDb(this);
        // Both databases are opened here and stay open until onDestroy closes them, including when
        // the test does not start.
        kanjiDatabase.open5();

        //create and open progress database
        this.progressDatabase = new KanjiResultStore(this);
        progressDatabase.open();

        //prepare the data from the database for the session
        Cursor cursor;
        if (this.jouyou == 0) {
            cursor = this.kanjiDatabase.fetchAll();
        } else {
            cursor = this.kanjiDatabase.fetchKanjiByGroup(this.jouyou, this.group);
        }
        startManagingCursor(cursor);
        ArrayList<KanjiEntry> kanjiList = new ArrayList<KanjiEntry>();
        while (!cursor.isAfterLast()) {
            KanjiEntry entry = new KanjiEntry(cursor);
            // Rows with an empty meaning or reading are skipped, so fewer kanji may be kept than
            // the query returned.
            if (!entry.getMeaning().equals("") && !entry.getReading().equals("")) {
                kanjiList.add(entry);
            }
            cursor.moveToNext();
        }
        stopManagingCursor(cursor);
        cursor.close();

        //start the test if the list of kana has enough items, otherwise warn the users
        if (kanjiList.size() < 10) {
            // With fewer than 10 usable kanji, the screen is replaced by an empty layout and a
            // warning whose only button goes back; no session is built.
            setContentView(R.layout.empty);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.warning);
            builder.setMessage(R.string.kanji_test_alert_kana_list_too_low);
            builder.setNeutralButton(R.string.back, new BackListener(this));
            builder.show();
        } else {
            if (this.answeringMode == 0) {
                this.quizSession = new KanjiQuizSession(kanjiList, this.source, this.destination, 0, this.difficulty, AppPreferences.getLanguage(this));
            } else if (this.answeringMode == 1) {
                this.quizSession = new KanjiQuizSession(kanjiList, this.source, this.destination, 1, this.difficulty, AppPreferences.getLanguage(this));
            }
            //start updating the views
            this.timerBar.setVisibility(View.GONE);
            // Every optional view is hidden first, and then only the ones needed for the source,
            // answering mode and difficulty are shown again.
            this.questionText.setVisibility(View.GONE);
            this.choiceButton1.setVisibility(View.GONE);
            this.choiceButton2.setVisibility(View.GONE);
            this.choiceButton3.setVisibility(View.GONE);
            this.choiceButton4.setVisibility(View.GONE);
            this.choiceButton5.setVisibility(View.GONE);
            this.drawingTools.setVisibility(View.GONE);
            if (this.source == 0 || this.source == 1) {
                this.questionText.setVisibility(View.VISIBLE);
                if (this.source == 1) {
                    // A 20 sp question text is used when source is 1 or when answering by drawing.
                    this.questionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
                if (this.answeringMode == 1) {
                    this.questionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
                if (this.destination == 0) {
                    // The one-argument setTextSize takes sp, so destination 0 gives 25 sp choice
                    // labels.
                    this.choiceButton1.setTextSize(25);
                    this.choiceButton2.setTextSize(25);
                    this.choiceButton3.setTextSize(25);
                    this.choiceButton4.setTextSize(25);
                    this.choiceButton5.setTextSize(25);
                }
            }
            //show choice buttons or drawing view/tools
            if (this.answeringMode == 0) {
                this.choiceButton1.setVisibility(View.VISIBLE);
                this.choiceButton2.setVisibility(View.VISIBLE);
                this.choiceButton3.setVisibility(View.VISIBLE);
                this.choiceButton4.setVisibility(View.VISIBLE);
                this.choiceButton5.setVisibility(View.VISIBLE);
            } else if (this.answeringMode == 1) {
                this.drawingTools.setVisibility(View.VISIBLE);
            }
            //update difficulty mode
            if (this.difficulty == 0) {
                // Difficulty trims the visible choice buttons to three or four and shows the timer
                // bar for 1 and 2; in drawing mode these calls act on buttons that are already
                // hidden.
                this.choiceButton4.setVisibility(View.GONE);
                this.choiceButton5.setVisibility(View.GONE);
            } else if (this.difficulty == 1) {
                this.timerBar.setVisibility(View.VISIBLE);
                this.choiceButton5.setVisibility(View.GONE);
            } else if (this.difficulty == 2) {
                this.timerBar.setVisibility(View.VISIBLE);
            }

            // The counters are filled before the first question is shown, so they display the
            // current position before any answer.
            updateCounters();
            if (this.answeringMode == 0) {
                this.showChoiceQuestion((MultipleChoiceQuestion) this.quizSession.getQuestionList().getCurrent());
            } else if (this.answeringMode == 1) {
                this.showDrawingQuestion((DrawingQuestion) this.quizSession.getQuestionList().getCurrent());
            }
        }

        // Listeners are attached after both branches, so they are also set when the warning layout
        // has replaced the screen.
        this.abortButton.setOnClickListener(new AbortButtonListener(this));
        this.eraseAllView.setOnClickListener(new EraseAllListener(this));
        this.eraseOneView.setOnClickListener(new EraseOneListener(this));
        this.validateStrokesView.setOnClickListener(new ValidateListener(this));
        this.disagreeView.setOnClickListener(new DisagreeListener(this));

        this.choiceButton1.setOnClickListener(new ChoiceButton1Listener(this));
        this.choiceButton2.setOnClickListener(new ChoiceButton2Listener(this));
        this.choiceButton3.setOnClickListener(new ChoiceButton3Listener(this));
        this.choiceButton4.setOnClickListener(new ChoiceButton4Listener(this));
        this.choiceButton5.setOnClickListener(new ChoiceClickListener(this));
    }

    @Override
    protected void onDestroy() {
        // The countdown is cancelled before super.onDestroy so it does not keep running for a
        // destroyed activity, and both databases are closed after it.
        if (this.timer instanceof CountDownTimer) {
            this.timer.cancel();
        }
        super.onDestroy();
        this.kanjiDatabase.close();
        this.progressDatabase.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not key repeats while it is held, opens the abort dialog and
        // consumes the event; other keys keep the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            showAbortDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
