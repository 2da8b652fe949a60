/*
 * Shows a lesson's multiple-choice quiz in a dialog WebView, scores the submitted answers and
 * swaps the page for a result view. onActivityCreated opens the question DAO, builds the deck and
 * loads quiz HTML whose radio values are 1-based choice positions; the page script reports back
 * through the JavaScript bridge into scoreQuiz. A score of 70 or more stores the answers locally,
 * queues them for upload, notifies the host activity and shows sync status through feedbackHtml,
 * which script pushes into the result page. Study-time tracking is entered in onStart and exited
 * on dismiss or destroy, and the tracking flag makes each exit run once.
 */
package app.quiz2;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.storage.InterceptingWebViewClient;

import app.database.QuizAnswerDao;
import app.database.QuizQuestionDao;

import app.display.AesHexDecrypter;
import app.display.DialogWindowUtils;

import app.export.PendingQuizSync;
import app.export.QuizSync;

import app.htmlpage.HtmlPageBuilder;

import app.model2.SessionHelper;

import app.prefs.AppPreferences;

import app.menudialogs.NotificationPermissionDialog;

import app.quiz4.MultipleChoiceQuestion;
import app.quiz4.Question;
import app.quiz4.QuestionDeck;

import app.studytime.ContextType;
import app.studytime.StudyTimeFacade;
import app.studytime.TrackerSnapshot;
import app.studytime.TrackerState;

import app.webpage.BootstrapPage;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Must be hosted by an activity implementing QuizCompleteListener, since onCreateView casts the
 * activity to it.
 */
public class LessonQuizFragment extends DialogFragment {

    /**
     * Upper bound on how many shuffled questions buildQuizHtml puts in the quiz; a lesson with
     * fewer questions yields all of them.
     */
    public int questionCount = 15; // Default value
    public int quizVariant = 1; // Default value
    /**
     * Questions in display order; scoreQuiz maps the i-th submitted answer to the i-th entry, so
     * this order must match the rendered HTML.
     */
    public QuestionDeck session; // To hold the current session of asked questions
    public MaterialButton validateButton; // Validate button
    public MaterialButton cancelButton; // Cancel button
    public Long lessonId = 1L; // Default value

    public String language = "en"; // Default value
    public QuizQuestionDao database;
    public QuizCompleteListener listener;
    /**
     * Holds the query result only while buildQuizHtml runs, which closes and nulls it; onDestroy
     * closes it if it is still set.
     */
    public Cursor cursor;
    public WebView webView;
    /**
     * True between a successful startStudySession and the next stopStudySession, so both calls can
     * be repeated across onStart, onDismiss and onDestroy without effect.
     */
    public boolean tracking = false;
    /**
     * Whether a lesson study session was already running when tracking began; only then does
     * stopStudySession also exit the context bridge.
     */
    public boolean studyActive = false;
    /**
     * Sync status markup for the result page; empty hides the feedback box. It is kept so it can
     * be reapplied once the result page has loaded.
     */
    public String feedbackHtml = "";

    /**
     * Implemented by the host activity and called only after a passing score.
     */
    public interface QuizCompleteListener {
        void onQuizComplete(long lessonId);
    }

    /**
     * Called when an answer is picked and when validate is pressed; tracker failures are swallowed
     * so they cannot break the quiz.
     */
    public final void pauseStudyTimer() {
        try {
            StudyTimeFacade.getInstance().getSignalBridge().onContextExited();
        } catch (Exception ignored) {
        }
    }

    /**
     * Undoes pauseStudyTimer once answers are submitted; errors are ignored the same way.
     */
    public final void resumeStudyTimer() {
        try {
            StudyTimeFacade.getInstance().getSignalBridge().onContextResumedPaused();
        } catch (Exception ignored) {
        }
    }

    /**
     * Queues the answer string with correct and total counts for later upload, and does nothing
     * once the fragment has no activity.
     */
    public final void uploadQuizResult(String score) {
        Context c = getActivity();
        if (c == null) return;
        new PendingQuizSync(c).saveResult(lessonId, score, session.getCorrectCount(), session.getSize());
    }

    /**
     * Methods the page script calls by the name registered in onActivityCreated. WebView invokes
     * them on its own background thread, not the UI thread, which is why scoreQuiz hands view work
     * to webView.post and setFeedbackHtml.
     */
    public class QuizJavascriptBridge {
        public LessonQuizFragment fragment;

        public QuizJavascriptBridge(LessonQuizFragment fragment) {
            this.fragment = fragment;
        }

        @JavascriptInterface
        public void showToast(String message) {
            Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void validateAnswers(String answers) {
            fragment.scoreQuiz(answers);
        }

        @JavascriptInterface
        public void onAnswerSelected() {
            fragment.pauseStudyTimer();
        }
    }

    /**
     * Parses submitted answers, scores them, swaps in the result page and, on a pass, saves and
     * syncs. Example: "2-1-4-" loses its trailing dash, splits into 2, 1, 4, and questions 0, 1, 2
     * get answers 1, 0, 3. Precondition: the page sends numeric positions, at most one per
     * question in the session.
     */
    public void scoreQuiz(String answers) {
        resumeStudyTimer();
        feedbackHtml = "";

        // Remove trailing '-' if present
        if (answers.endsWith("-")) {
            answers = answers.substring(0, answers.length() - 1);
        }
        // Split the answers by '-' to get individual answer positions
        String[] answerPositions = answers.split("-");
        // Assign the answer positions to the questions in the session
        int i = 0;
        for (String answer : answerPositions) {
            MultipleChoiceQuestion question = (MultipleChoiceQuestion) session.get(i);
            question.setAnswer(Integer.parseInt(answer) - 1); // Convert to 0-based index
            i++;
        }

        // Calculate score percentage
        int score = 0;
        // Score is getCorrectCount over getSize as a rounded percentage. For example, 11 of 15
        // gives 73.
        int answered = session.getCorrectCount();
        if (answered > 0) {
            // Float division avoids integer truncation: 10 of 15 is 66.67, rounded to 67, which is
            // below the pass mark.
            score = Math.round((answered / (float)session.getSize()) * 100.0f);
        }
        if (score > 100) {
            score = 100; // Cap at 100%
        }

        // Show the result page
        webView.post(new ResultPageLoader(this, score));

        // Retrieve scores and answers from the session and record them in the database
        String parsedAnswers = "";
        // Builds one record per question: the question id stored in lastReview by buildQuizHtml, a
        // dash, the 1-based given position, then '|'. For example, ids 42 and 7 answered with
        // choices 3 and 1 give "42-3|7-1|".
        for (Question question : (java.util.List<Question>) session.getQuestions()) {
            parsedAnswers += question.getLastReview() + "-" + ((int)question.getProperties().get("givenAnswerPosition") + 1) + "|";
        }
        // Only store the score if the user passed the quiz
        if (score >= 70) {
            // The pass mark of 70 is the same threshold buildResultHtml uses for its pass message;
            // the result is written locally before it is queued for upload.
            saveQuizResult(parsedAnswers);
            uploadQuizResult(parsedAnswers);

            // Notify the lesson activity that the quiz has been completed
            if (listener != null) {
                listener.onQuizComplete(lessonId);
            }

            // The in-progress status may be set before the result page has finished loading;
            // ScoreAnimationRunnable reapplies it after the load.
            setFeedbackHtml(buildSyncStatusHtml(QuizSync.SyncOutcome.inProgress()));
            QuizSync.startSync(getActivity(), lessonId, new QuizSync.SyncCallback() {
                @Override
                public void onResult(final QuizSync.SyncOutcome outcome) {
                    // The callback can arrive after the dialog is gone; returning then avoids
                    // getString and view work on a detached fragment.
                    if (!isAdded() || getActivity() == null) return;
                    setFeedbackHtml(buildSyncStatusHtml(outcome));
                }
            });

        }

        // If the user scores 100%, ask for notification permission after a delay
        if (score >= 100) {
            // The 2500 ms delay lets the result page and score animation show first; the check
            // inside skips the dialog if the activity is finishing or destroyed by then.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && getActivity() != null &&
                        getActivity().isFinishing() == false &&
                        getActivity().isDestroyed() == false) {
                        NotificationPermissionDialog.show(
                            getActivity().getSupportFragmentManager(),
                            new NotificationPermissionDialog.NotificationPermissionListener() {
                                @Override
                                public void onAccepted() {
                                    // Do nothing
                                }

                                @Override
                                public void onDeclined() {
                                    // Do nothing
                                }
                            });
                    }
                }
            }, 2500); // 2500 ms delay
        }
    }

    /**
     * Stores the markup, treating null as empty, and applies it on the main thread because WebView
     * calls must run there; sync callbacks and bridge calls may arrive on other threads.
     */
    public final void setFeedbackHtml(String html) {
        feedbackHtml = html == null ? "" : html;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateFeedbackView();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateFeedbackView();
                }
            });
        }
    }

    public final void updateFeedbackView() {
        if (webView == null) return;
        String safeHtml = feedbackHtml == null ? "" : feedbackHtml;
        // Empty markup hides the box with display none, and any content shows it.
        String display = safeHtml.length() > 0 ? "block" : "none";
        // JSONObject.quote turns the markup into an escaped JavaScript string literal, so quotes
        // and newlines in it cannot end the literal. If the element is absent, as on the quiz
        // page, the script does nothing.
        String script = "(function(){" +
                "var e=document.getElementById('lesson_quiz_sync_feedback');" +
                "if(e){e.innerHTML=" + JSONObject.quote(safeHtml) + ";e.style.display='" + display + "';}" +
                "})();";
        webView.loadUrl("javascript:" + script);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The DAO and deck must exist before loadQuizPage runs, since buildQuizHtml queries the
        // DAO and adds to the session.
        database = new QuizQuestionDao(getActivity());
        database.open();
        session = new QuestionDeck();
        webView = (WebView) getView().findViewById(R.id.quiz_container);
        cancelButton = (MaterialButton) getView().findViewById(R.id.cancel_quiz_button);
        validateButton = (MaterialButton) getView().findViewById(R.id.validate_quiz_button);
        // JavaScript must be on for the page scripts and for the bridge registered below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new InterceptingWebViewClient(getActivity()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Do nothing
            }
        });
        // Add the JavaScript interface to handle answers back to Java
        webView.addJavascriptInterface(new QuizJavascriptBridge(this), "AndroidReadAlongGeneralQuiz");
        webView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ja_white));
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Receive arguments
        if (getArguments() != null) {
            // A missing argument and a missing bundle both fall back to lesson 1.
            lessonId = getArguments().getLong("args_selected_lesson_id", 1L);
        } else {
            lessonId = 1L; // Default value
        }
        language = AppPreferences.getLanguage(getActivity());

        // Runs after lessonId and language are set, since the quiz is built from them.
        loadQuizPage();

        // Add cancel button click handler
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close the fragment
                dismiss();
            }
        });

        // Add validate button click handler
        validateButton.setOnClickListener(new View.OnClickListener() {
            // Resolved once, when the listener is created, then passed to the page's
            // checkAllQuestionsAnswered function with the question count.
            public final String answerLabel = getString(R.string.quiz_answer_question);

            @Override
            public void onClick(View v) {
                // The timer pauses here and resumes in scoreQuiz. The page check receives the
                // session size and the label resolved above.
                pauseStudyTimer();
                // Check if all questions have been answered
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Call the JavaScript function to validate the answers
                        webView.loadUrl("javascript:checkAllQuestionsAnswered(" + session.getSize() + ", \"" + answerLabel + "\");");
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(getDialog() != null && getDialog().getWindow() != null) {
            // The no-title feature must be requested before the layout is inflated into the
            // dialog.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Throws ClassCastException if the host activity does not implement QuizCompleteListener.
        listener = (QuizCompleteListener) getActivity();

        return inflater.inflate(R.layout.fragment_lessons_quiz, container, false);
    }

    @Override
    public void onDestroy() {
        // Tracking stops before the superclass teardown; afterwards the question DAO opened in
        // onActivityCreated is reset and any leftover cursor closed.
        stopStudySession();
        super.onDestroy();
        database.resetDatabase();
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Dismiss and destroy both call this; the tracking flag makes the second call return at
        // once.
        stopStudySession();
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // Large screens get a dialog at half the width, others a full-screen dialog.
            if (getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.defaultFullScreen());
            }
        }

        // Paired with stopStudySession; repeated onStart calls are ignored while tracking is set.
        startStudySession();
    }

    public final String buildSyncStatusHtml(QuizSync.SyncOutcome outcome) {
        // Null or "no_pending" yields empty markup, which hides the feedback box. An unrecognised
        // status keeps the default error text with the info style.
        if (outcome == null || "no_pending".equals(outcome.status)) {
            return "";
        }

        String message = getString(R.string.lesson_quiz_sync_error);
        String variantClass = "alert-info";
        // Set for saved, updated and already-saved outcomes, so a zero-point result still prints
        // the no-points line.
        boolean forceShowPoints = false;

        if ("syncing".equals(outcome.status)) {
            message = getString(R.string.lesson_quiz_syncing);
            variantClass = "alert-info";
        } else if ("saved".equals(outcome.status)) {
            message = getString(R.string.lesson_quiz_sync_saved);
            variantClass = "alert-success";
            forceShowPoints = true;
        } else if ("updated".equals(outcome.status)) {
            message = getString(R.string.lesson_quiz_sync_updated);
            variantClass = "alert-success";
            forceShowPoints = true;
        } else if ("already_saved".equals(outcome.status)) {
            message = getString(R.string.lesson_quiz_sync_already_saved);
            variantClass = "alert-info";
            forceShowPoints = true;
        } else if ("pending_offline".equals(outcome.status)) {
            message = getString(R.string.lesson_quiz_sync_pending_offline);
            variantClass = "alert-warning";
        } else if ("pending_not_logged".equals(outcome.status)) {
            message = getString(R.string.lesson_quiz_sync_pending_not_logged);
            variantClass = "alert-warning";
        } else if ("running".equals(outcome.status)) {
            message = getString(R.string.lesson_quiz_sync_running);
            variantClass = "alert-info";
        } else if ("error".equals(outcome.status)) {
            message = getString(R.string.lesson_quiz_sync_error);
            variantClass = "alert-warning";
        }

        String pointsHtml = buildPointsHtml(outcome.points, forceShowPoints);

        // The message is HTML-escaped before it goes into markup; variantClass only ever takes one
        // of the fixed values above.
        return "<div class='alert " + variantClass + "' role='alert' style='text-align:left; margin-top:10px; margin-bottom:0;'>"
                + "<div style='font-weight:bold;'>" + escapeHtml(message) + "</div>"
                + pointsHtml
                + "</div>";
    }

    /**
     * Positive points print the points-added line; otherwise the no-points line appears only when
     * forced. Example: 0 points with "saved" shows the no-points line, while 0 points with
     * "syncing" shows nothing.
     */
    public final String buildPointsHtml(int points, boolean forceShowPoints) {
        if (points > 0) {
            return "<div style='margin-top:6px;'>" + escapeHtml(getString(R.string.lesson_quiz_sync_points_added, points)) + "</div>";
        }
        if (forceShowPoints) {
            return "<div style='margin-top:6px;'>" + escapeHtml(getString(R.string.lesson_quiz_sync_no_points)) + "</div>";
        }
        return "";
    }

    /**
     * Always signals a context exit to the signal bridge, but ends the context-level session only
     * if one was running when tracking began and the activity is still alive. The finally block
     * clears both flags even when the tracker throws.
     */
    public final void stopStudySession() {
        if (tracking == false) return;
        boolean shouldStop = studyActive;
        try {
            StudyTimeFacade facade = StudyTimeFacade.getInstance();
            facade.getSignalBridge().onContextExited();
            if (shouldStop && isAdded() && getActivity() != null &&
                    getActivity().isFinishing() == false &&
                    getActivity().isDestroyed() == false) {
                facade.getContextBridge().onContextExited();
            }
        } catch (Exception ignored) {
        } finally {
            tracking = false;
            studyActive = false;
        }
    }

    /**
     * Reads the lesson's questions, decrypts each statement and up to six choices in the chosen
     * language, shuffles them, keeps up to questionCount, adds those to session in display order
     * and returns the table markup. A user without a session gets a warning line above the quiz;
     * with no rows only that warning, or an empty string, is returned.
     */
    public final String buildQuizHtml() {
        String html = "";

        if (!SessionHelper.hasCurrentUser(getActivity())) {
            String loginRequiredPartialText = getString(R.string.situations_quiz_must_be_logged_in);
            html += "<div style='color:#CC0000; text-align:center; margin:16px'>" + loginRequiredPartialText + "</div><br/>";
        }

        Random r = new Random();
        List<MultipleChoiceQuestion> questionsGroup = new ArrayList<MultipleChoiceQuestion>();

        String displayLanguage = language;
        cursor = database.getQuestionsByLesson(lessonId);
        AesHexDecrypter decrypter = new AesHexDecrypter();

        // The instanceof test also rejects a null cursor. moveToPosition(-1) rewinds before the
        // first row so the loop starts at row 0.
        if (cursor instanceof Cursor && cursor.getCount()>0) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                app.db.model.Question question = new app.db.model.Question(cursor);
                String questionStatement = "";
                String choice1 = "";
                String choice2 = "";
                String choice3 = "";
                String choice4 = "";
                String choice5 = "";
                String choice6 = "";

                // A failure on any text leaves it and every later one empty; for example, an error
                // on choice 3 keeps the statement and choices 1 and 2.
                try {
                    // Decrypt the question statement and choices
                    questionStatement = (question.getQuestion(displayLanguage).length() > 0) ? new String(decrypter.decrypt(question.getQuestion(displayLanguage))) : "";
                    choice1 = (question.getChoice(1, displayLanguage).length() > 0) ? new String(decrypter.decrypt(question.getChoice(1, displayLanguage))) : "";
                    choice2 = (question.getChoice(2, displayLanguage).length() > 0) ? new String(decrypter.decrypt(question.getChoice(2, displayLanguage))) : "";
                    choice3 = (question.getChoice(3, displayLanguage).length() > 0) ? new String(decrypter.decrypt(question.getChoice(3, displayLanguage))) : "";
                    choice4 = (question.getChoice(4, displayLanguage).length() > 0) ? new String(decrypter.decrypt(question.getChoice(4, displayLanguage))) : "";
                    choice5 = (question.getChoice(5, displayLanguage).length() > 0) ? new String(decrypter.decrypt(question.getChoice(5, displayLanguage))) : "";
                    choice6 = (question.getChoice(6, displayLanguage).length() > 0) ? new String(decrypter.decrypt(question.getChoice(6, displayLanguage))) : "";
                } catch (Exception err) {
                    // Decryption failed: the remaining texts stay empty
                    err.printStackTrace();
                }

                // Empty choices are left out; the remaining ones keep their stored order.
                ArrayList<String> choices = new ArrayList<String>(); // List of choices for the question

                if (!choice1.isEmpty()) {
                    choices.add(choice1);
                }
                if (!choice2.isEmpty()) {
                    choices.add(choice2);
                }
                if (!choice3.isEmpty()) {
                    choices.add(choice3);
                }
                if (!choice4.isEmpty()) {
                    choices.add(choice4);
                }
                if (!choice5.isEmpty()) {
                    choices.add(choice5);
                }
                if (!choice6.isEmpty()) {
                    choices.add(choice6);
                }

                // The stored answer is 1-based, while the question object uses 0-based positions.
                // The row id is kept in lastReview so scoreQuiz can write it into the answer
                // record.
                MultipleChoiceQuestion questionObj = new MultipleChoiceQuestion(questionStatement, choices, question.getAnswer() - 1); // C'est zero indexé
                questionObj.setLastReview(question.getId());

                // Add the question to the group
                questionsGroup.add(questionObj);
            }

            // Mélanger le tas
            Collections.shuffle(questionsGroup, r);

            // Sélectionner les 15 premières questions
            List<MultipleChoiceQuestion> quizQuestions = new ArrayList<MultipleChoiceQuestion>();
            // Bounded by both questionCount and the number available: 20 questions give 15, and 8
            // give 8.
            for (int i=0; i<questionCount && i<questionsGroup.size(); i++) {
                quizQuestions.add(questionsGroup.get(i));
            }

            // Afficher les questions
            html += "<div><div class='row-fluid'><div class='span12'><table class='table'>";
            int i = 0;
            for (MultipleChoiceQuestion questionObj : quizQuestions) {
                // Added in the same order as rendered, which lets scoreQuiz pair the n-th
                // submitted answer with session entry n.
                session.add(questionObj); // Add the question to the session
                String question = (String) questionObj.getProperties().get("question");
                ArrayList<String> choices = (ArrayList<String>) questionObj.getProperties().get("choices");
                String choicesHtml = "";
                for (int j = 0; j < choices.size(); j++) {
                    String choice = choices.get(j);
                    // The radio value j+1 makes positions 1-based, which the minus one in
                    // scoreQuiz undoes. The shared name question_i groups a question's options so
                    // only one can be picked.
                    choicesHtml += "<div class='radio' ><label for='question_"+i+"_"+j+"'><input style='background-color:#FFF' type='radio' name='question_"+i+"' id='question_"+i+"_"+j+"' value='"+(j+1)+"'>&nbsp;&nbsp;"+choice+"</label></div>";
                }
                // The increment comes before the heading, so headings and their ids start at 1
                // while radio ids start at 0.
                i++;
                html+= "<tr>"+
                        "\t<td>"+
                        "\t\t<h5 style='font-size:1em; font-weight:bold' id='quiz_question_"+i+"'>"+i+". "+question+"</h5>"+
                        "\t\t"+choicesHtml+
                        "\t</td></tr>";
            }
            html += "</table></div></div></div>";
        }

        // Close the cursor
        if (cursor != null) {
            // Closed here since the rows have already been copied into question objects.
            cursor.close();
            cursor = null;
        }

        return html;
    }

    /**
     * Renders the quiz markup with the iCheck, scroll and question-check scripts and loads it with
     * no base URL, then sets up logging, the page client and zoom.
     */
    public void loadQuizPage() {
        String html = buildQuizHtml();

        BootstrapPage bsp = new BootstrapPage(getResources().getBoolean(R.bool.night_mode));
        HtmlPageBuilder pb = new HtmlPageBuilder(bsp, "JA Sensei", "DorreVio", "", html);

        pb.setBaseContent("icheck.js"); // iCheck controls library
        pb.setBaseContent("jquery_scrollto.js"); // ScrollTo plugin for animating scrollbar
        pb.setBaseContent("lessons_quiz.js"); // Validate function

        // Blue CSS theme for the icheck plugin
        pb.setBaseName("icheck/blue.css");
        String pageHtml = pb.render();
        webView.loadDataWithBaseURL(null, pageHtml, "text/html", "UTF-8", null);

        // Configure the WebView
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                // Page console output goes to logcat; returning true marks the message as handled.
                Log.d("Javascript DetailedView", cmsg.message() + " -- From line "
                            + cmsg.lineNumber() + " of "
                            + cmsg.sourceId() );
                return true;
            }
        });

        // Replaces the client set in onActivityCreated with another that ignores page completion;
        // ResultPageLoader later swaps in one that starts the score animation.
        webView.setWebViewClient(new InterceptingWebViewClient(getActivity()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Do nothing
            }
        });

        // Allow the WebView to support zoom
        webView.getSettings().setSupportZoom(true);
        // Enable pinch to zoom without the zoom buttons
        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
    }

    /**
     * Builds the score header and a per-question review from session. The score box is left empty
     * for the page's animateScore, and the feedback box starts hidden until updateFeedbackView
     * fills it. The 70 pass mark matches scoreQuiz.
     */
    public final String buildResultHtml(int score) {
        String html = "";
        String resultHtml = "<div class='row'>" +
        "\t<div class='col-md-12' style='text-align:center'>"+
        "\t\t<br/><br/><br/>"+
        "\t\t<div id='score_percentage' style='font-size:5em; color:#2a5a90; font-weight:bold'></div>"+
        "\t\t<br/><br/>"+(score >= 70 ? "<p class='text-success' style='text-align:center; font-size:1.3em'>" + getString(R.string.lesson_quiz_passed_message) + "</p>" : "<p class='text-danger' style='text-align:center; font-size:1.3em'>" + getString(R.string.lesson_quiz_failed_message) + "</p>")+
        "\t\t<div id='lesson_quiz_sync_feedback' style='display:none; max-width:520px; margin:0 auto 18px auto;'></div>"+
        "\t\t<br/>"+
        "\t</div>"+
        "</div>";

        // Afficher les questions
        html += "<div><div class='row'><div class='col-md-12'><table class='table'>";
        int i = 0;
        MultipleChoiceQuestion questionObj;

        for (int k=0; k < session.getSize(); k++) {
            questionObj = (MultipleChoiceQuestion) session.get(k);
            String question = (String) questionObj.getProperties().get("question");
            ArrayList<String> choices = (ArrayList<String>) questionObj.getProperties().get("choices");
            String choicesHtml = "";
            // Both positions are read through String.valueOf, so whatever is stored in the
            // property map is parsed as an int.
            int rightAnswerPosition = Integer.parseInt(String.valueOf(questionObj.getProperties().get("rightAnswerPosition")));
            int givenAnswerPosition = Integer.parseInt(String.valueOf(questionObj.getProperties().get("givenAnswerPosition")));
            String resultIcon = "";
            String resultColor = "";
            if (givenAnswerPosition == rightAnswerPosition) {
                // Right answer
                resultColor = "#00AA00";
                resultIcon = "check";
            } else {
                // Wrong answer
                resultColor = "#CC0000";
                resultIcon = "times";
            }

            // Mark the given answer with the result icon and color, and show the right answer
            choicesHtml += "<ul class='unstyled list-unstyled' style='margin-top:0; margin-bottom:0'>";
            // The given choice gets the check or cross in the result colour; the right choice is
            // labelled in green only when it differs. Example: with right 2 and given 0, choice 0
            // is red with a cross and choice 2 green; with given 2, only choice 2 is marked, with
            // a check.
            for (int j = 0; j < choices.size(); j++) {
                String choice = choices.get(j);
                if (givenAnswerPosition == j) {
                    choicesHtml += "<li style='color: " + resultColor + "; font-weight:bold;'>&nbsp;&nbsp;<i class='fa fa-" + resultIcon + " fa-lg' style='color:" + resultColor + "'></i>&nbsp;"+getString(R.string.my_answer)+": "+choice+"</li>";
                } else if (rightAnswerPosition == j) {
                    choicesHtml += "<li style='color: #008800; font-weight:bold;'>&nbsp;&nbsp;"+getString(R.string.right_answer)+":&nbsp;"+ choice +"</li>";
                } else {
                    choicesHtml += "<li>&nbsp;&nbsp;"+choice+"</li>";
                }
            }
            choicesHtml += "</ul>";
            i++;
            html+= "<tr>"+
                   "\t<td>"+
                   "\t\t<h5 style='font-size:1em' id='quiz_question_"+i+"'>"+i+". "+question+"</h5>"+
                   "\t\t"+choicesHtml+
                   "\t</td></tr>";
        }
        html += "</table></div></div></div>";

        return resultHtml + html;
    }

    /**
     * Inserts the answer record with correct and total counts. resetDatabase runs in finally, so
     * the DAO is reset even if the insert throws. Returns without saving when there is no
     * activity.
     */
    public final void saveQuizResult(String answers) {
        Context c = getActivity();
        if (c == null) return;

        QuizAnswerDao answerDatabase = null;
        try {
            answerDatabase = new QuizAnswerDao(c).open();
            answerDatabase.insertAnswer(lessonId, answers, session.getCorrectCount(), session.getSize());
        } finally {
            if (answerDatabase != null) {
                answerDatabase.resetDatabase();
            }
        }
    }

    /**
     * Null becomes empty; TextUtils.htmlEncode escapes ampersands, angle brackets and quotes.
     */
    public final String escapeHtml(String input) {
        return TextUtils.htmlEncode(input == null ? "" : input);
    }

    /**
     * Before signalling entry, records whether a lesson study session is already running (tracker
     * not idle and in the lesson context). On any exception both flags stay false, so a later
     * stopStudySession does nothing.
     */
    public final void startStudySession() {
        if (tracking) return;
        try {
            StudyTimeFacade facade = StudyTimeFacade.getInstance();
            TrackerSnapshot snapshot = facade.getSnapshot();
            studyActive = snapshot.getState() != TrackerState.IDLE
                    && snapshot.getContext() == ContextType.LESSON;
            facade.getSignalBridge().onContextEntered();
            tracking = true;
        } catch (Exception ignored) {
            tracking = false;
            studyActive = false;
        }
    }

}
