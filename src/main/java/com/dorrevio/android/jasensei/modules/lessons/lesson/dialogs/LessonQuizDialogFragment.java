/*
 * Runs a lesson quiz inside a dialog. Questions for the selected lesson are read from the local
 * question database, passed through a decrypter, shuffled, capped at questionCount and rendered as
 * radio-button HTML in a WebView. The page talks back through a JavaScript bridge, and answers
 * arrive as a dash-separated string in validateAnswers2, which scores them against the
 * QuestionDeck in quizSession and swaps in a results page. Scores of 70% or more are stored as
 * pending results and, when online and signed in, uploaded by SendLessonQuizResultTask, whose
 * outcome reaches the host activity through ILessonsQuizCallBacks and toasts. Study-time tracking
 * is entered in onStart, paused and resumed around answering, and exited on dismiss or destroy,
 * with trackingStarted keeping each enter paired with one exit.
 */
package com.dorrevio.android.jasensei.modules.lessons.lesson.dialogs;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.database.QuizQuestionDao;
import app.database.PendingQuizResultsDao;

import app.quiz4.MultipleChoiceQuestion;
import app.quiz4.Question;
import app.quiz4.QuestionDeck;

import app.export.QuizSync;
import app.export.RemoteManager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.webpage.BootstrapPage;

import app.htmlpage.HtmlPageBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

import app.studytime.StudyTimeFacade;
import app.studytime.ContextType;
import app.studytime.TrackerSnapshot;
import app.studytime.TrackerState;

import app.menudialogs.NotificationPermissionDialog;

import ads.AdBannerHelper;

import banner.BannerSize;

import app.display.AesHexDecrypter;
import app.display.DialogWindowUtils;

import androidx.core.content.ContextCompat;

import app.prefs.AppPreferences;

import app.model2.SessionHelper;


import help.HelpDialogs;

/**
 * Lifecycle order matters: onCreateView casts the host activity into callbacks, onActivityCreated
 * opens the question DAO, builds the quiz page and wires the buttons, and onStart sizes the window
 * and enters tracking. The deck filled while the page is rendered is the same one validateAnswers2
 * scores, so its order must match the display order.
 */
public class LessonQuizDialogFragment extends DialogFragment {

    /**
     * Hosts both the quiz page and the results page; each load replaces the WebViewClient
     * installed before it.
     */
    public WebView webView;
    /**
     * Opened in onActivityCreated and reset in onDestroy; buildQuizHtml reads the lesson's
     * question rows through it.
     */
    public QuizQuestionDao lessonDatabase;
    /**
     * Holds the displayed questions in display order, so the i-th answer in the bridge's answer
     * string is stored on the i-th question here.
     */
    public QuestionDeck quizSession;
    public MaterialButton validateButton;
    public MaterialButton cancelButton;
    /**
     * Defaults to 1 and is replaced by the args_selected_lesson_id argument, which also falls back
     * to 1 when absent.
     */
    public Long lessonId = 1L;
    /**
     * Kept as a field so onDestroy can close it if buildQuizHtml did not reach its own close.
     */
    public Cursor cursor;
    public FrameLayout adContainer;
    /**
     * Language code handed to the question getters to pick per-language question and choice text;
     * overwritten from AppPreferences before the page is built.
     */
    public String language = "en";
    /**
     * Upper bound on questions shown; a lesson with fewer rows shows all of them.
     */
    public int questionCount = 15;
    /**
     * Set in onCreateView from the host activity and told to refresh its validation list after a
     * passing result.
     */
    public ILessonsQuizCallBacks callbacks;
    public int currentPage = 1;
    /**
     * True between a successful startTracking and the next stopLessonTracking, so repeated onStart
     * calls enter the context once and the exit runs once.
     */
    public boolean trackingStarted = false;
    /**
     * Records whether a lesson study session was running when the quiz started, so
     * stopLessonTracking knows to enter it again.
     */
    public boolean lessonSessionActive = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The DAO must be open before loadQuizPage runs below, because buildQuizHtml queries it
        // synchronously.
        lessonDatabase = new QuizQuestionDao(getActivity());
        lessonDatabase.open();

        // A fresh deck for each creation; buildQuizHtml fills it and validateAnswers2 scores it.
        quizSession = new QuestionDeck();

        //find views
        webView = getView().findViewById(R.id.quiz_container);
        cancelButton = getView().findViewById(R.id.cancel_quiz_button);
        validateButton = getView().findViewById(R.id.validate_quiz_button);

        adContainer = getView().findViewById(R.id.ad_view_container);
        AdView adView = AdBannerHelper.createAdView(getActivity(), adContainer, BannerSize.STANDARD, "ca-app-pub-0000000000000000/0000000000");
        if (adView != null) {
            adContainer.addView(adView);
        }

        //webview client
        webView.getSettings().setJavaScriptEnabled(true);
        // Empty client that loadQuizPage replaces right afterwards.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        //set javascript interface
        webView.addJavascriptInterface(new LessonQuizJavascriptInterface(this), "AndroidReadAlongGeneralQuiz");
        webView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ja_white));
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Every load bypasses the HTTP cache; both pages are built in memory and loaded with
        // loadDataWithBaseURL.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        //check if we have a current lesson id set as parameter
        if (getArguments() != null) {
            // getLong returns the default 1 when the key is missing, matching the no-arguments
            // branch.
            lessonId = getArguments().getLong("args_selected_lesson_id", 1);
        } else {
            lessonId = 1L;
        }

        // Must be read before loadQuizPage, since buildQuizHtml picks the question language from
        // this field.
        language = AppPreferences.getLanguage(getActivity());

        //load web page
        loadQuizPage();

        //button listeners
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LessonQuizDialogFragment.this.dismiss();
            }
        });

        validateButton.setOnClickListener(new View.OnClickListener() {

            // Resolved once when the listener is created, while the fragment is attached, rather
            // than on every click.
            final String quiz_answer_question_message = getString(R.string.quiz_answer_question);

            @Override
            public void onClick(View v) {
                // Paused before the page checks the answers; validateAnswers2 resumes tracking
                // when answers come back through the bridge.
                pauseTracking();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Calls the page's checkAllQuestionsAnswered with the deck size and the
                        // localized prompt, which is inserted between double quotes in the script
                        // text.
                        webView.loadUrl("javascript:checkAllQuestionsAnswered(" + quizSession.getSize() + ", \"" + quiz_answer_question_message + "\");");
                    }
                });
            }
        });

    }

    /**
     * Reads every question row for lessonId, decrypts the question and up to six choices in the
     * current language, shuffles them and keeps at most questionCount, adding each kept question
     * to quizSession as its HTML is emitted. With no rows, only the optional login warning or an
     * empty string comes back and the deck stays empty.
     */
    public final String buildQuizHtml() {
        String html = "";
        // Signed-out users still get the quiz, with a warning placed above the questions.
        if (!SessionHelper.hasCurrentUser(getActivity())) {
            html = "<div style='color:#CC0000; text-align:center; margin:16px'>" + getString(R.string.situations_quiz_must_be_logged_in) + "</div><br/>";
        }
        Random rd = new Random();
        String question;
        String answer1;
        String answer2;
        String answer3;
        String answer4;
        String answer5;
        String answer6;
        ArrayList<String> choices;
        ArrayList<MultipleChoiceQuestion> questions = new ArrayList<>();
        ArrayList<MultipleChoiceQuestion> selectedQuestions = new ArrayList<>();
        String questionChoiceName;
        int questionChoiceIndex;
        String questionChoiceId;
        String whatToLearn = this.language;
        cursor = lessonDatabase.getQuestionsByLesson(lessonId);
        app.db.model.Question quizQuestion;
        AesHexDecrypter decryptor = new AesHexDecrypter();

        // The instanceof test also rejects a null cursor, so a null result skips straight to the
        // return.
        if (cursor instanceof Cursor && cursor.getCount() > 0) {
            // Rewinds first so moveToNext starts at the first row even if the cursor was already
            // moved.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                quizQuestion = new app.db.model.Question(cursor);
                question = "";
                answer1 = "";
                answer2 = "";
                answer3 = "";
                answer4 = "";
                answer5 = "";
                answer6 = "";

                // An empty stored field is not decrypted and stays empty; if a decrypt call
                // throws, fields already decrypted keep their values and the rest stay empty.
                try {
                    if (quizQuestion.getQuestion(whatToLearn).length() > 0) {
                        question = new String(decryptor.decrypt(quizQuestion.getQuestion(whatToLearn)));
                    }
                    if (quizQuestion.getChoice(1, whatToLearn).length() > 0) {
                        answer1 = new String(decryptor.decrypt(quizQuestion.getChoice(1, whatToLearn)));
                    }
                    if (quizQuestion.getChoice(2, whatToLearn).length() > 0) {
                        answer2 = new String(decryptor.decrypt(quizQuestion.getChoice(2, whatToLearn)));
                    }
                    if (quizQuestion.getChoice(3, whatToLearn).length() > 0) {
                        answer3 = new String(decryptor.decrypt(quizQuestion.getChoice(3, whatToLearn)));
                    }
                    if (quizQuestion.getChoice(4, whatToLearn).length() > 0) {
                        answer4 = new String(decryptor.decrypt(quizQuestion.getChoice(4, whatToLearn)));
                    }
                    if (quizQuestion.getChoice(5, whatToLearn).length() > 0) {
                        answer5 = new String(decryptor.decrypt(quizQuestion.getChoice(5, whatToLearn)));
                    }
                    if (quizQuestion.getChoice(6, whatToLearn).length() > 0) {
                        answer6 = new String(decryptor.decrypt(quizQuestion.getChoice(6, whatToLearn)));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Empty choices are skipped, so a question with choices 1, 2 and 4 filled ends up
                // with three entries at positions 0, 1 and 2.
                choices = new ArrayList<>();

                if (!answer1.isEmpty()) {
                    choices.add(answer1);
                }
                if (!answer2.isEmpty()) {
                    choices.add(answer2);
                }
                if (!answer3.isEmpty()) {
                    choices.add(answer3);
                }
                if (!answer4.isEmpty()) {
                    choices.add(answer4);
                }
                if (!answer5.isEmpty()) {
                    choices.add(answer5);
                }
                if (!answer6.isEmpty()) {
                    choices.add(answer6);
                }

                // The stored answer is 1-based and the question takes a 0-based position, so
                // stored answer 3 becomes position 2.
                MultipleChoiceQuestion q = new MultipleChoiceQuestion(question, choices, quizQuestion.getAnswer() - 1);
                // The row id is kept in lastReview so validateAnswers2 can write it into the
                // result string beside the given answer.
                q.setLastReview(quizQuestion.getId());
                questions.add(q);
            }

            //randomise questions
            Collections.shuffle(questions, rd);
            //add as many selected questions as wanted
            for (int i = 0; i < questionCount && i < questions.size(); i++) {
                selectedQuestions.add(questions.get(i));
            }
            //add questions html
            html += "<div><div class='row-fluid'><div class='span12'><table class='table'>";
            for (int i = 0; i < selectedQuestions.size(); i++) {
                MultipleChoiceQuestion testQuestion = selectedQuestions.get(i);
                //add question to the current quiz session
                quizSession.add(testQuestion);

                //show question and choices
                String questionHtml;
                question = (String) testQuestion.getProperties().get("question");
                questionHtml = "";

                choices = (ArrayList<String>) testQuestion.getProperties().get("choices");
                for (int j = 0; j < choices.size(); j++) {
                    questionChoiceName = choices.get(j);
                    questionChoiceIndex = (j + 1);
                    // Question and choice ids are 0-based while the value attribute is the 1-based
                    // choice number, so the third question's second choice has id question_2_1 and
                    // value 2.
                    questionChoiceId = "question_" + i + "_" + j;
                    questionHtml += "<div class='radio' >" +
                            "<label for='" + questionChoiceId + "'>" +
                            "<input style='background-color:#FFF' type='radio' " +
                            "name='question_" + i + "' " +
                            "id='" + questionChoiceId + "' " +
                            "value='" + questionChoiceIndex + "'>" +
                            "&nbsp;&nbsp;" + questionChoiceName +
                            "</label>" +
                            "</div>";
                }
                // Heading ids start at quiz_question_1, unlike the 0-based input names.
                html += "<tr>" +
                        "\t<td>" +
                        "\t\t<h5 style='font-size:1em; font-weight:bold' id='quiz_question_" + (i + 1) + "'>" +
                        (i + 1) + ". " + question + "</h5>" +
                        "\t\t" + questionHtml +
                        "\t</td>" +
                        "</tr>";
            }
            html += "</table></div></div></div>";
        }

        // Closed and cleared here so the field does not hold an open cursor; onDestroy closes it
        // only when this point was not reached.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        return html;
    }

    /**
     * Builds the results page from quizSession, which must already hold the given answers. Each
     * question lists its choices: the given one in green with a check icon when right or red with
     * a cross when wrong, the right one labelled in darker green when it differs, and the rest
     * plain.
     */
    public final String buildResultHtml(int percentageSuccess) {
        String html;
        //add question results html
        String questionName;
        String questionAnswerName;
        ArrayList<String> questionChoices;
        int questionAnswer;
        int questionGivenAnswerPosition;
        int questionChoiceIndex;
        String questionChoiceClassName;
        String questionChoiceIconName;
        String questionHtml;

        //add results header html
        html = "<div class='row'>" +
                "\t<div class='col-md-12' style='text-align:center'>" +
                "\t\t<br/><br/><br/>" +
                "\t\t<div id='score_percentage' style='font-size:5em; color:#2a5a90; font-weight:bold'></div>" +
                "\t\t<br/><br/>";

        // A passing score shows the passed message only when online and signed in, otherwise just
        // the score; any score below 70 shows the failed message.
        if (percentageSuccess >= 70) {
            if (JaSenseiApplication.isNetworkAvailable(getActivity()) && SessionHelper.hasCurrentUser(getActivity())) {
                html += "<p class='text-success' style='text-align:center; font-size:1.3em'>" + getString(R.string.lesson_quiz_passed_message) + "</p>";
            }
        } else {
            html += "<p class='text-danger' style='text-align:center; font-size:1.3em'>" + getString(R.string.lesson_quiz_failed_message) + "</p>";
        }

        html += "\t\t<br/>" +
                "\t</div>" +
                "</div>";

        //add results question details html
        html += "<div><div class='row'><div class='col-md-12'><table class='table'>";
        for (int i = 0; i < quizSession.getSize(); i++) {
            MultipleChoiceQuestion testQuestion = (MultipleChoiceQuestion) quizSession.get(i);
            questionName = (String) testQuestion.getProperties().get("question");
            questionHtml = "";
            questionChoices = (ArrayList<String>) testQuestion.getProperties().get("choices");
            // Both positions are 0-based; they are read as Objects and parsed through their string
            // form.
            questionAnswer = Integer.parseInt(String.valueOf(testQuestion.getProperties().get("rightAnswerPosition")));
            questionGivenAnswerPosition = Integer.parseInt(String.valueOf(testQuestion.getProperties().get("givenAnswerPosition")));

            // Colour and icon depend only on whether the given answer was right, and apply to the
            // given choice's line.
            if (questionGivenAnswerPosition == questionAnswer) {
                questionChoiceClassName = "#00AA00";
                questionChoiceIconName = "check";
            } else {
                questionChoiceClassName = "#CC0000";
                questionChoiceIconName = "times";
            }

            questionHtml += "<ul class='unstyled list-unstyled' style='margin-top:0; margin-bottom:0'>";
            for (int j = 0; j < questionChoices.size(); j++) {
                questionAnswerName = questionChoices.get(j);
                questionChoiceIndex = (j);
                // The given-answer branch is tested first, so when the given answer is right the
                // choice appears once, as my answer in green, with no separate right-answer line.
                if (questionGivenAnswerPosition == questionChoiceIndex) {
                    questionHtml += "<li style='color: " + questionChoiceClassName + "; font-weight:bold;'>" +
                            "&nbsp;&nbsp;<i class='fa fa-" + questionChoiceIconName + " fa-lg' style='color:" + questionChoiceClassName + "'></i>" +
                            "&nbsp;" + getString(R.string.my_answer) + ": " + questionAnswerName +
                            "</li>";
                } else if (questionAnswer == questionChoiceIndex) {
                    questionHtml += "<li style='color: #008800; font-weight:bold;'>" +
                            "&nbsp;&nbsp;" + getString(R.string.right_answer) + ":&nbsp;" + questionAnswerName +
                            "</li>";
                } else {
                    questionHtml += "<li>" +
                            "&nbsp;&nbsp;" + questionAnswerName +
                            "</li>";
                }
            }
            questionHtml += "</ul>";

            html += "<tr>" +
                    "\t<td>" +
                    "\t\t<h5 style='font-size:1em' id='quiz_question_" + (i + 1) + "'>" +
                    (i + 1) + ". " + questionName + "</h5>" +
                    "\t\t" + questionHtml +
                    "\t</td>" +
                    "</tr>";
        }
        html += "</table></div></div></div>";
        return html;
    }

    /**
     * Wraps the quiz HTML in the themed page with the quiz scripts and stylesheet and loads it
     * with a null base URL. It must run after lessonDatabase is open and language is set, because
     * buildQuizHtml runs synchronously here.
     */
    public void loadQuizPage() {
        String html = buildQuizHtml();
        BootstrapPage themeHelper = new BootstrapPage(getResources().getBoolean(R.bool.night_mode));

        //build html page
        HtmlPageBuilder bHtmlEditor = new HtmlPageBuilder(themeHelper, "JA Sensei", "DorreVio", "", html);
        bHtmlEditor.setBaseContent("icheck.js");
        bHtmlEditor.setBaseContent("jquery_scrollto.js");
        bHtmlEditor.setBaseContent("lessons_quiz.js");
        bHtmlEditor.setBaseName("icheck/blue.css");

        webView.loadDataWithBaseURL(null, bHtmlEditor.render(), "text/html", "UTF-8", null);
        // Console output from the page's scripts goes to the debug log; returning true marks each
        // message as handled.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                Log.d("Javascript DetailedView", cmsg.message() + " -- From line " + cmsg.lineNumber() + " of " + cmsg.sourceId());
                return true;
            }
        });

        // Replaces the earlier empty client; validateAnswers2 installs its own later to start the
        // score animation.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        // Enables pinch to zoom and zoom controls
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
    }

    /**
     * Signals a pause to the study-time tracker; any exception is swallowed so a tracking failure
     * does not interrupt the quiz.
     */
    public final void pauseTracking() {
        try {
            StudyTimeFacade tracker = StudyTimeFacade.getInstance();
            tracker.getSignalBridge().onContextResumedPaused();
        } catch (Exception e) {
            //fail silently
        }
    }

    /**
     * Reports medium activity to the tracker when answers arrive; failures are ignored as in
     * pauseTracking.
     */
    public final void resumeTracking() {
        try {
            StudyTimeFacade tracker = StudyTimeFacade.getInstance();
            tracker.getSignalBridge().onMediumActivity();
        } catch (Exception e) {
            //fail silently
        }
    }

    /**
     * Enters the quiz tracking context once per pairing, first noting whether the tracker was
     * non-idle in the lesson context so stopLessonTracking can restore that session. On any
     * exception both flags are cleared, so a later onStart tries again.
     */
    public final void startTracking() {
        if (trackingStarted) {
            return;
        }
        try {
            StudyTimeFacade tracker = StudyTimeFacade.getInstance();
            TrackerSnapshot globalState = tracker.getSnapshot();
            lessonSessionActive = globalState.getState() != TrackerState.IDLE && globalState.getContext() == ContextType.LESSON;
            tracker.getSignalBridge().onContextEntered();
            trackingStarted = true;
        } catch (Exception e) {
            trackingStarted = false;
            lessonSessionActive = false;
            // fail silently
        }
    }

    /**
     * Exits the quiz context through the signal bridge and, if a lesson session had been active,
     * re-enters it through the context bridge. The finally block clears both flags even when the
     * tracker throws, so the second of the onDismiss and onDestroy calls returns at the guard.
     */
    public final void stopLessonTracking() {
        if (!trackingStarted) {
            return;
        }

        try {
            StudyTimeFacade tracker = StudyTimeFacade.getInstance();
            tracker.getSignalBridge().onContextExited();
            // The lesson session is resumed only while the fragment is added and getActivity() is neither
            // finishing nor destroyed.
            if (lessonSessionActive && isAdded() && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                tracker.getContextBridge().onContextEntered();
            }
        } catch (Exception e) {
            // fail silently
        } finally {
            trackingStarted = false;
            lessonSessionActive = false;
        }
    }

    /**
     * Save quiz result locally
     *
     * @param quizResult result of quiz
     */
    public final void saveQuizResult(String quizResult) {
        // Without getActivity() no database can be opened, so nothing is saved.
        if (getActivity() == null) {
            return;
        }
        // This local shadows the lessonDatabase field and is a separate DAO for pending results.
        PendingQuizResultsDao lessonDatabase = null;
        try {
            lessonDatabase = new PendingQuizResultsDao(getActivity()).open();
            // Stores the encoded answers with the correct count and question total, e.g. 7 and 10
            // for a 70% pass.
            lessonDatabase.insertPendingResult(lessonId, quizResult, quizSession.getCorrectCount(), quizSession.getSize());
        } finally {
            // notifyChanged runs even if the insert throws; the exception is not caught and
            // reaches the caller.
            if (null != lessonDatabase)
                lessonDatabase.notifyChanged();
        }

    }

    /**
     * The flow of this method:
     * -validates results locally
     * -shows results
     * -if results >= 70%
     * --saves result locally
     * --if online and logged in, executes asynchronous background task SendLessonQuizResultTask to send result to server
     * --otherwise refreshes the validation list of the parent activity
     * -if results reach 100%, shows a permission request dialog after a delay
     */
    public void validateAnswers2(String answers) {

        // Called from the JavaScript bridge, which WebView invokes on its own background thread
        // rather than the main thread, so view changes below are posted to the WebView.
        resumeTracking();

        //prepare quiz statistics
        if (answers.endsWith("-")) {
            // A trailing dash is trimmed before splitting, so "2-1-4-" becomes "2-1-4" and splits
            // into 2, 1 and 4.
            answers = answers.substring(0, answers.length() - 1);
        }
        String[] snippets = answers.split("-");

        //save given answers to the current list of questions of the quiz session
        int questionIndex = 0;
        int answerId;
        // Each snippet is the 1-based choice for the question at the same index and is stored
        // 0-based, so 2, 1 and 4 become positions 1, 0 and 3 on questions 0, 1 and 2. A snippet
        // that is not a number throws NumberFormatException out of this method.
        for (String snippet : snippets) {
            //get given answer position
            answerId = Integer.parseInt(snippet);

            //save given answer in session question
            ((MultipleChoiceQuestion) quizSession.get(questionIndex)).setAnswer(answerId - 1);
            questionIndex++;
        }
        quizSession.getCorrectCount();

        // Stays 0 when nothing is right, so an empty deck never reaches the division. Otherwise
        // the ratio is rounded, e.g. 7 of 10 gives 70 and 2 of 3 gives 66.67, rounded to 67, and
        // the value is capped at 100.
        int percentageSuccess = 0;

        //check answers
        if (quizSession.getCorrectCount() > 0) {
            //count success percentage
            percentageSuccess = Math.round(((float) quizSession.getCorrectCount() / (float) quizSession.getSize()) * 100);
        }

        if (percentageSuccess > 100) {
            percentageSuccess = 100;
        }

        //show results
        final int finalPercentageSuccess = percentageSuccess;
        // The results page is built inside the posted runnable, so it runs on the main thread
        // after the answers above have been stored.
        webView.post(new Runnable() {
            @Override
            public void run() {

                //load results page in web view
                String html = buildResultHtml(finalPercentageSuccess);
                BootstrapPage themeHelper = new BootstrapPage(getResources().getBoolean(R.bool.night_mode));

                HtmlPageBuilder bHtmlEditor = new HtmlPageBuilder(themeHelper, "JA Sensei", "DorreVio", "", html);
                bHtmlEditor.setBaseContent("jquery.animateNumber.min.js");
                bHtmlEditor.setBaseContent("lessons_quiz_result.js");

                webView.loadDataWithBaseURL(null, bHtmlEditor.render(), "text/html", "UTF-8", null);
                // This client calls animateScore only after the results page has finished loading,
                // and only while an activity is still attached.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       // Animation length in milliseconds: 1 for a zero
                                                       // score, 1000 below 50 and 2000 otherwise, so a
                                                       // score of 70 animates for 2000.
                                                       int duration;
                                                       if (finalPercentageSuccess == 0) {
                                                           duration = 1;
                                                       } else if (finalPercentageSuccess < 50) {
                                                           duration = 1000;
                                                       } else {
                                                           duration = 2000;
                                                       }
                                                       if (webView != null) {
                                                           webView.loadUrl("javascript:animateScore(" + finalPercentageSuccess + ", " + duration + ");");
                                                       }
                                                   }
                                               }
                            );
                        }
                    }
                });

                //hide validate button and change cancel button to close
                validateButton.setVisibility(View.GONE);
                // The validate button is hidden and cancel becomes Close, so after scoring the
                // only remaining action is dismissing the dialog.
                cancelButton.setText(getString(R.string.close));
            }
        });

        //build quiz result string
        int questionAnswer;
        // Each question is encoded as rowId-answer| with a 1-based answer in deck order, so rows
        // 42 and 57 answered with choices 3 and 1 give "42-3|57-1|".
        String quizResult = "";
        StringBuilder quizResultBuilder = new StringBuilder(quizResult);
        String testQuestionString;

        //loop through questions
        for (Iterator<Question> iterator = quizSession.getQuestions().iterator(); iterator.hasNext(); ) {
            Question testQuestion = iterator.next();
            questionAnswer = ((Integer) testQuestion.getProperties().get("givenAnswerPosition")) + 1;

            testQuestionString = testQuestion.getLastReview() + "-" + questionAnswer + "|";
            quizResultBuilder.append(testQuestionString);
        }
        quizResult = quizResultBuilder.toString();

        //If the user got at least 70% right, save the result and send it to the server when possible
        if (percentageSuccess >= 70) {
            // Only passing scores are saved locally, and the save happens before any upload
            // attempt.
            saveQuizResult(quizResult);

            // Online signed-in users upload through the task, which refreshes the host when it
            // finishes; otherwise the host is refreshed immediately.
            if (JaSenseiApplication.isNetworkAvailable(getActivity()) && SessionHelper.hasCurrentUser(getActivity())) {
                new SendLessonQuizResultTask(quizResult, String.valueOf(lessonId), callbacks).execute();
            } else {
                if (callbacks != null) {
                    callbacks.refreshValidationList(lessonId);
                }
            }
        }

        // percentageSuccess was capped, so this branch means a perfect score; after 2.5 seconds
        // the notification permission dialog is shown if the fragment is still attached to a live
        // activity, and both listener callbacks do nothing.
        if (percentageSuccess >= 100) {
            int delayMillis = 2500;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                        NotificationPermissionDialog.show(getActivity().getSupportFragmentManager(), new NotificationPermissionDialog.NotificationPermissionListener() {
                            @Override
                            public void onAccepted() {
                                // no-op
                            }

                            @Override
                            public void onDeclined() {
                                // no-op
                            }
                        });
                    }
                }
            }, delayMillis);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        //set dialog size
        if (getActivity() != null) {
            // Small screens get a full-screen dialog and large screens a dialog half the screen
            // wide.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.defaultFullScreen());
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5f));
            }
        }

        // onStart can run more than once for the same dialog; startTracking's guard keeps the
        // context from being entered again.
        startTracking();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Tracking stops before the dialog is torn down; onDestroy calls it again, which returns
        // early once the flags are cleared.
        stopLessonTracking();
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        stopLessonTracking();
        super.onDestroy();
        lessonDatabase.resetDatabase();
        // Closes a cursor that buildQuizHtml left open, e.g. when reading rows threw before its
        // own close.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the window gets its content, so the title is
        // removed here, before the dialog's view is attached.
        if (getDialog() != null
                && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // getActivity() must implement ILessonsQuizCallBacks, or this cast throws ClassCastException.
        callbacks = (ILessonsQuizCallBacks) getActivity();

        return inflater.inflate(R.layout.fragment_lessons_quiz, container, false);
    }

    /**
     * Uploads pending quiz results on a background thread and hands a code to onPostExecute:
     * points gained, -1 when the outcome status is already_saved, -2 without network, -3 without a
     * signed-in user. The network and login checks run again here on the worker thread, and the
     * execute params are not read.
     */
    public class SendLessonQuizResultTask extends AsyncTask<String, Integer, Integer> {

        ILessonsQuizCallBacks coordinator;
        String result;
        String lessonId;

        public SendLessonQuizResultTask(String result, String lessonId, ILessonsQuizCallBacks coordinator) {
            this.result = result;
            this.lessonId = lessonId;
            this.coordinator = coordinator;
        }

        @Override
        public Integer doInBackground(String... params) {
            int userPointsGained = 0;

            //send request only if there is connection
            if (JaSenseiApplication.isNetworkAvailable(getActivity())) {
                if (SessionHelper.hasCurrentUser(getActivity())) {
                    //send result to server
                    QuizSync.SyncOutcome outcome = QuizSync.buildOutcome(RemoteManager.savePendingQuizResults(getActivity()), Long.parseLong(lessonId));
                    userPointsGained = "already_saved".equals(outcome.status) ? -1 : outcome.points;

                    //fetch and save the user's statistics synchronously
                    SessionHelper.storeUserJson(RemoteManager.updateProfile(getActivity()), getActivity());
                } else {
                    return -3;
                }
            } else {
                return -2;
            }

            return userPointsGained;
        }

        @Override
        public void onPostExecute(Integer result) {
            //result:
            //-3 => not logged in
            //-2 => connection required
            //-1 => test already taken
            // n => is the amount of user points gained for success in quiz
            if (getActivity() != null) {

                //call back parent activity to refresh some stuff in the UI if needed
                try {
                    // The host's list is refreshed for every result code, before the message is
                    // chosen.
                    coordinator.refreshValidationList(Long.parseLong(lessonId));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // A result of 0 shows no message.
                if (result > 0) {
                    Toast.makeText(getActivity(), getString(R.string.user_points_notification, result), Toast.LENGTH_LONG).show();
                } else if (result == -1) {
                    Toast.makeText(getActivity(), R.string.lesson_quiz_already_taken, Toast.LENGTH_LONG).show();
                } else if (result == -2) {
                    Toast.makeText(getActivity(), R.string.lesson_quiz_connection_required, Toast.LENGTH_LONG).show();
                } else if (result == -3) {
                    //show post-it for users that are not logged in
                    HelpDialogs.showHelpDialog(getActivity(), "lessons_quiz_log_in_notification", getString(R.string.lessons_quiz_log_in_notification));
                }
            }

        }
    }

    /**
     * Callbacks to pass to parent activity
     */
    public interface ILessonsQuizCallBacks {
        /**
         * Called with the lesson id after a passing result, either directly when offline or signed
         * out, or from the upload task's onPostExecute.
         */
        void refreshValidationList(long lessonId);
    }

    public class LessonQuizJavascriptInterface {

        LessonQuizDialogFragment generalQuizFragment;

        public LessonQuizJavascriptInterface(LessonQuizDialogFragment fragment) {
            this.generalQuizFragment = fragment;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(generalQuizFragment.getActivity(), toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void validateAnswers(String answers) {
            // The page's answer string is passed on unchanged; parsing and scoring happen in
            // validateAnswers2.
            generalQuizFragment.validateAnswers2(answers);
        }

        @JavascriptInterface
        public void onAnswerSelected() {
            // Each answer selection pauses study tracking the same way the validate button does.
            generalQuizFragment.pauseTracking();
        }
    }
}
