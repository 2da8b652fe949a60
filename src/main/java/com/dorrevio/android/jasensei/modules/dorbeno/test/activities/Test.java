/*
 * Runs one test. onCreate reads the settings Setup saved, loads the matching phrases into
 * FavoriteRow objects and, when at least five exist, builds a QuizSession and shows its first
 * question. Answering mode 0 shows text questions judged with right and wrong buttons. Mode 1 asks
 * each question through the speech recognizer, and onActivityResult matches the returned phrases
 * against the expected answer. nextQuestion advances until the last question, then starts
 * ResultsTask once, guarded by the finishing flag; showResults opens Result with the result id and
 * elapsed time.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.test.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.RecognizerIntent;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import app.database.PhraseDao;
import app.database.PhrasesResultDb;
import com.dorrevio.android.jasensei.models.phrase.FavoriteRow;
import com.dorrevio.android.jasensei.models.quiz.question.SpeechQuestion;
import com.dorrevio.android.jasensei.models.quiz.question.TextQuestion;
import com.dorrevio.android.jasensei.models.quiz.session.QuizSession;
import app.prefs.AppPreferences;
import com.dorrevio.android.jasensei.models.similarity.StringSimilarity;
import com.dorrevio.android.jasensei.models.similarity.matcher.MatcherChain;
import com.dorrevio.android.jasensei.models.similarity.matcher.rules.CaseMatchRule;
import com.dorrevio.android.jasensei.models.similarity.matcher.rules.ExactMatchRule;
import com.dorrevio.android.jasensei.models.similarity.matcher.rules.KanaMatchRule;
import com.dorrevio.android.jasensei.models.similarity.matcher.rules.SpacingMatchRule;
import app.storage.ExternalStorageManager;
import com.dorrevio.android.jasensei.modules.dorbeno.test.fragments.DorbenoQuizResultFragment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class Test extends BaseActivity {

   /**
    * Stays null when onCreate finds fewer than five phrases; the methods that read the quiz assume
    * it was built.
    */
   QuizSession quizSession;
   AppCompatButton disagreeButton;
   ProgressDialog progressDialog;
   PhraseDao phrasesDb;
   PhrasesResultDb statsDb;
   Cursor statsCursor;
   // settings
   int source;
   int destination;
   int answeringMode;
   int difficulty;
   CountDownTimer timer;
   TextView correctAnswerText;
   /**
    * startTime is taken once the first question is shown; showResults sends endTime - startTime as
    * the total test time.
    */
   long startTime = 0;
   long endTime = 0;
   /**
    * Set before ResultsTask starts or by markFinishing, so nextQuestion starts the results at most
    * once.
    */
   boolean finishing = false;
   /**
    * Holds the current question's "question" value when the source is audio (1); saveResult parses
    * it as a phrase id.
    */
   private String selectedId;
   private AppCompatButton nextButton;
   private Cursor phrasesCursor;
   private int theme;
   private String themeValue;
   private Button abortButton;
   private TextView questionNumberText;
   private TextView totalQuestionsText;
   private TextView rightCountText;
   private TextView wrongCountText;
   ProgressBar timerBar;
   private TextView questionText;
   private ImageView audioImage;
   private AppCompatButton rightButton;
   private AppCompatButton wrongButton;
   Activity activity;

   /**
    * Sets the bar's maximum to the same duration handed to the timer. The timer is kept in the
    * field so stopTimer and onActivityResult can cancel it.
    */
   private void startTimer(int duration) {
      this.timerBar.setMax(duration);
      this.timer = new QuestionTimer(this, duration, duration);
      this.timer.start();
   }

   private void showTextQuestion(TextQuestion question) {
      // The timer runs only at difficulty 1 or 2; difficulty 0 and any other value show the
      // question untimed.
      if (difficulty != 0) {
         // start timer
         if ((difficulty == 1) || (difficulty == 2)) {
            startTimer(quizSession.parameters.timerDuration);
         }
      }

      // A text source shows the question. An audio source shows nothing here and keeps the value
      // in selectedId, while onCreate shows the audio image. Any other source does neither.
      if (source == 0) {
         this.questionText.setText((String) question.getValues().get("question"));
      } else if (source == 1) {
         selectedId = (String) question.getValues().get("question");
      }
   }

   private void showSpeechQuestion(SpeechQuestion question) {
      if (difficulty != 0) {
         // start timer
         if ((difficulty == 1) || (difficulty == 2)) {
            startTimer(quizSession.parameters.timerDuration);
         }
      }

      // In speech mode both the text and the audio sources show the question text, unlike
      // showTextQuestion.
      if ((source == 0) || (source == 1)) {
         String questionValue = (String) question.getValues().get("question");
         this.questionText.setText(questionValue);
      }

      // The answer view stays hidden. At difficulty 0 it is filled with the expected answer, and
      // onActivityResult replaces that text on a miss.
      this.correctAnswerText.setVisibility(View.GONE);

      if (difficulty == 0) {
         this.correctAnswerText.setText((String) question.getValues().get("rightAnswerValue"));
      }
   }

   final void updateCounters() {
      // currentIndex is zero-based, so the first question shows as 1; for example, index 4 of 10
      // questions shows 5 and 10.
      this.questionNumberText.setText(String.valueOf(quizSession.getQuiz().currentIndex + 1));
      this.totalQuestionsText.setText(String.valueOf(quizSession.getQuiz().questions.size()));
      this.rightCountText.setText(String.valueOf(quizSession.getQuiz().getRightCount()));
      this.wrongCountText.setText(String.valueOf(quizSession.getQuiz().getWrongCount()));
   }

   /**
    * finish removes this test so it does not remain under Result in the back stack.
    */
   void showResults(long resultId) {
      Intent intent = new Intent(this, Result.class);
      intent.putExtra("resultId", resultId);
      intent.putExtra(DorbenoQuizResultFragment.extraQuizTotalTime, endTime - startTime);
      startActivity(intent);
      finish();
   }

   final void nextQuestion() {
      // Advances only while a later question exists. With 10 questions, index 8 moves to 9, while
      // index 9 goes to the results branch because 10 < 10 fails.
      if ((quizSession.getQuiz().currentIndex + 1) < quizSession.getQuiz().questions.size()) {
         // Mode 0 hides any answer shown for the previous question, and mode 1 starts recognition
         // for each new question. Other modes neither advance nor finish.
         if (answeringMode == 0) {
            // prepare new question
            TextQuestion question;
            question = (TextQuestion) quizSession.getQuiz().nextQuestion();
            this.showTextQuestion(question);
            this.correctAnswerText.setVisibility(View.GONE);
         } else if (answeringMode == 1) {
            SpeechQuestion question;
            question = (SpeechQuestion) quizSession.getQuiz().nextQuestion();
            this.showSpeechQuestion(question);

            // listen to speech
            listenToSpeech((String) question.getValues().get("question"));
         }
      } else {
         // The flag stops a second ResultsTask when this branch is reached again before the
         // activity finishes.
         if (!this.finishing) {
            this.finishing = true;
            ResultsTask resultsTask = new ResultsTask(this, quizSession.getQuiz(), source, destination, answeringMode, difficulty, this);
            resultsTask.execute();
         }
      }
   }

   final void confirmAbort() {
      // prepare dialog
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(R.string.kanji_test_abort_dialog_message);
      // With at least one answered question, the message switches to the variant that mentions
      // saving; with none, the plain abort message stays.
      if (quizSession.getQuiz().getAnsweredQuestions().size() > 0) {
         // display message remaining warning
         builder.setMessage(R.string.test_abort_and_save_message);
      }

      builder.setNegativeButton(R.string.kanji_test_resume_button, new ResumeListener(this));
      builder.setPositiveButton(R.string.kanji_test_abort_button, new ConfirmAbortListener(this));

      // show dialog
      builder.show();
   }

   void stopTimer() {
      // instanceof is false for null, so this does nothing before the first timer starts.
      if (timer instanceof CountDownTimer) {
         timer.cancel();
      }
   }

   /**
    * Setting the flag keeps nextQuestion from starting ResultsTask; the method always returns
    * true.
    */
   boolean markFinishing() {
      finishing = true;
      return true;
   }

   private void listenToSpeech(String question) {
      // Asks for free-form Japanese recognition with up to 30 candidate phrases, which
      // onActivityResult checks in turn; 1400 ms of silence ends the input. Request code 999 must
      // match the check in onActivityResult.
      Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
      intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
      intent.putExtra(RecognizerIntent.EXTRA_PROMPT, question);
      intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
      intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ja");
      intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 30);
      intent.putExtra("android.speech.extra.DICTATION_MODE", true);
      intent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", Long.valueOf(1400L));
      intent.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", Long.valueOf(1400L));

      startActivityForResult(intent, 999);
      // The Toast shows the current question's value while the recognizer is open.
      Toast.makeText(getApplicationContext(), (String) quizSession.getQuiz().currentQuestion().getValues().get("question"), Toast.LENGTH_LONG).show();
   }

   void showProgressDialog() {
      // Any earlier dialog is dismissed first so only one shows at a time; the new one is
      // indeterminate.
      if (progressDialog != null) {
         progressDialog.dismiss();
         progressDialog = null;
      }
      progressDialog = ProgressDialog.show(this, "", "Calculating results. Please wait...", true);
   }

   // writes the right and wrong counts of every phrase (summed over its tracking rows) to the stats
   // folder, once the result screen has stored the test's answers (SaveStatsTask)
   public static void exportStats(Context context, SQLiteDatabase database) {
      ExternalStorageManager storage = new ExternalStorageManager(context);
      if (storage.refreshMountState()) {
         File statsDir = new File(storage.getExternalPath() + "/stats");
         if (!statsDir.isDirectory()) {
            statsDir.mkdirs();
         }
         String stats = "";
         // The LEFT JOIN with IFNULL keeps phrases that have no tracking rows and reports them as
         // 0 right and 0 wrong, while SUM merges several tracking rows of one phrase.
         Cursor cursor = database.rawQuery("SELECT p._id AS _id, IFNULL(SUM(t.total_justes), 0) AS right, IFNULL(SUM(t.total_faux), 0) AS wrong"
                 + " FROM phrases p LEFT JOIN dorbeno_tracking t ON t.phraseId = p._id GROUP BY p._id ORDER BY p._id", null);
         if (cursor != null) {
            cursor.moveToFirst();
         }
         Cursor statsCursor = cursor;
         // Each phrase becomes one line "id-right-wrong" ending in CRLF. For example, phrase 12
         // with tracking rows of 2 and 1 right and 0 and 1 wrong gives "12-3-1".
         do {
            stats = stats + String.valueOf(statsCursor.getLong(statsCursor.getColumnIndexOrThrow("_id"))) + "-"
                    + String.valueOf(statsCursor.getInt(statsCursor.getColumnIndexOrThrow("right"))) + "-"
                    + String.valueOf(statsCursor.getInt(statsCursor.getColumnIndexOrThrow("wrong"))) + "\r\n";
         } while (statsCursor.moveToNext());
         statsCursor.close();
         File statsFile = new File(storage.getExternalPath() + "/stats", "dorbeno");
         // FileWriter without append replaces the earlier export; a write failure is only printed
         // and is not reported to the caller.
         try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(statsFile))) {
            bufferedWriter.write(stats);
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   void dismissProgressDialog() {
      // The field keeps its reference after dismissal; showProgressDialog dismisses and replaces
      // it on the next call.
      if (progressDialog != null) {
         progressDialog.dismiss();
      }
   }

   public final void saveResult() {
      // selectedId must hold a decimal number; otherwise, including while it is still null,
      // Long.valueOf throws NumberFormatException.
      Long phraseId = Long.valueOf(selectedId);
      FavoriteRow.addFavorite(this, phraseId);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only a successful recognition with the request code from listenToSpeech is handled; a
      // cancelled one leaves the question and its timer as they were.
      if (requestCode == 999 && resultCode == RESULT_OK) {
         ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

         // stop counter
         if (timer instanceof CountDownTimer) {
            timer.cancel();
         }

         // An exact candidate decides at once. Otherwise each candidate is scored against the
         // expected answer by StringSimilarity using exact, kana, case and spacing rules, and the
         // first score above 70 counts as correct; 71 passes and 70 does not.
         boolean matchFound = false;

         // get good answer
         String rightAnswer = (String) quizSession.getQuiz().currentQuestion().getValues().get("rightAnswerValue");

         // check if answers include right answer
         if (results.contains(rightAnswer)) {
            matchFound = true;
         } else {
            // use heuristics to find right answer on all answers
            for (int i = 0; i < results.size(); i++) {
               // create matcher to be used for answers checking
               MatcherChain matcher = new MatcherChain();
               matcher.addRule(new ExactMatchRule());
               matcher.addRule(new KanaMatchRule());
               matcher.addRule(new CaseMatchRule());
               matcher.addRule(new SpacingMatchRule());

               StringSimilarity similarity = new StringSimilarity(rightAnswer, results.get(i), matcher);
               int score = similarity.score();

               // depending on calculated score
               if (score > 70) {
                  matchFound = true;
                  break;
               }
            }
         }

         // On a miss, the phrase is added to the favorites and its two texts are shown with the
         // disagree button; the question is not advanced here.
         if (!matchFound) {
            // retrieve phrases informations
            FavoriteRow favoriteRow = new FavoriteRow(this.phrasesDb.getPhraseById(quizSession.getQuiz().currentQuestion().getPhraseId().longValue()));
            FavoriteRow.addFavorite(this, favoriteRow.phraseId);
            // show correct answer
            String message = favoriteRow.secondaryText + "\n" + favoriteRow.primaryText;
            correctAnswerText.setText(message);
            correctAnswerText.setVisibility(View.VISIBLE);
            disagreeButton.setVisibility(View.VISIBLE);
         }

         // The outcome is recorded either way, but only a match moves on at once. updateCounters
         // runs after nextQuestion so the counters show the new index.
         quizSession.getQuiz().currentQuestion().setCorrect(Boolean.valueOf(matchFound));
         if (matchFound) {
            nextQuestion();
            updateCounters();
         }
      }

      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.fragment_dorbeno_test_test);
      activity = this;

      // These keys are the ones Setup saves. themeValue is used only for theme positions 2 and up,
      // and the default theme 2 is the first database theme.
      SharedPreferences preferences = AppPreferences.getPreferences(this, "dorbeno_module_prefs");
      source = preferences.getInt("test_source", 0);
      destination = preferences.getInt("test_destination", 0);
      answeringMode = 3;
      theme = preferences.getInt("test_theme", 2);
      themeValue = preferences.getString("test_theme_value", "Cab");
      difficulty = preferences.getInt("test_difficulty", 0);
      answeringMode = preferences.getInt("test_answering_mode", 0);

      // get views
      this.abortButton = (Button) findViewById(R.id.button_dorbeno_test_abort);
      this.questionNumberText = (TextView) findViewById(R.id.text_dorbeno_test_current_question_number);
      this.totalQuestionsText = (TextView) findViewById(R.id.text_dorbeno_test_total_number_questions);
      this.rightCountText = (TextView) findViewById(R.id.text_dorbeno_test_total_right_questions);
      this.wrongCountText = (TextView) findViewById(R.id.text_dorbeno_test_total_wrong_questions);
      this.timerBar = (ProgressBar) findViewById(R.id.progressbar_dorbeno_test_timer);
      this.audioImage = (ImageView) findViewById(R.id.image_dorbeno_test_question_audio);
      this.questionText = (TextView) findViewById(R.id.text_dorbeno_test_question);
      this.correctAnswerText = (TextView) findViewById(R.id.text_dorbeno_test_correct_answer);
      this.rightButton = (AppCompatButton) findViewById(R.id.button_dorbeno_test_right);
      this.wrongButton = (AppCompatButton) findViewById(R.id.button_dorbeno_test_wrong);
      this.nextButton = (AppCompatButton) findViewById(R.id.move_to_next_question);
      this.disagreeButton = (AppCompatButton) findViewById(R.id.button_disagree_speech);

      // open databases
      this.phrasesDb = new PhraseDao(this);
      this.phrasesDb.open();
      this.statsDb = new PhrasesResultDb(this);
      this.statsDb.open();

      // build list: the today panel's reviews (test_list -98 expression, -99 comprehension) ask
      // the due phrases, other tests their theme
      long testList = preferences.getLong("test_list", 1L);
      // Without a stored test_list, the default of 1 takes the theme path below.
      if (testList == -98L || testList == -99L) {
         phrasesCursor = this.phrasesDb.getDuePhrases(testList == -98L ? 0 : 1);
      } else if (theme == 0) {
         phrasesCursor = this.phrasesDb.getAllPhrases();
      } else if (theme == 1) {
         phrasesCursor = this.phrasesDb.getPersonalPhrases();
      } else {
         phrasesCursor = this.phrasesDb.getPhrasesByTheme(themeValue);
      }

      ArrayList<FavoriteRow> favoriteRows = new ArrayList<>();
      FavoriteRow favoriteRow;
      // Copies rows from the cursor's current position to its end; the cursor itself stays open
      // until onDestroy.
      while (!phrasesCursor.isAfterLast()) {
         favoriteRow = new FavoriteRow(phrasesCursor);
         favoriteRows.add(favoriteRow);
         phrasesCursor.moveToNext();
      }

      // With fewer than five phrases, the layout is replaced and a dialog shows instead of a quiz,
      // leaving quizSession null and startTime 0.
      if (favoriteRows.size() < 5) {
         setContentView(R.layout.fragment_empty);
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle(R.string.warning);
         builder.setMessage(R.string.dorbeno_test_alert_phrases_list_too_low);
         builder.setNeutralButton(R.string.back, new CloseEmptyListener(this));
         builder.show();
      } else {
         // save parameters in session
         quizSession = new QuizSession(favoriteRows, this.source, this.destination, this.answeringMode, this.difficulty, AppPreferences.getLanguage(this));
         // reset counter
         this.timerBar.setVisibility(View.GONE);
         // reset views
         this.audioImage.setVisibility(View.GONE);
         // Every optional view is hidden first, then shown again only as the chosen source,
         // answering mode and difficulty require.
         this.questionText.setVisibility(View.GONE);
         this.correctAnswerText.setVisibility(View.GONE);
         this.rightButton.setVisibility(View.GONE);
         this.wrongButton.setVisibility(View.GONE);
         this.nextButton.setVisibility(View.GONE);
         this.disagreeButton.setVisibility(View.GONE);

         // update layout depending on source. Audio source shows image, text source shows question text.
         if (source == 1) {
            this.audioImage.setVisibility(View.VISIBLE);
         } else if (source == 0) {
            this.questionText.setVisibility(View.VISIBLE);
         }

         // update layout depending on answering mode
         if (answeringMode == 0) {
            this.rightButton.setVisibility(View.VISIBLE);
            this.wrongButton.setVisibility(View.VISIBLE);
            ViewCompat.setBackgroundTintList(rightButton, ContextCompat.getColorStateList(this, R.color.ja_light_green));
            ViewCompat.setBackgroundTintList(wrongButton, ContextCompat.getColorStateList(this, R.color.ja_light_red));
         } else if (answeringMode == 1) {
            this.nextButton.setVisibility(View.VISIBLE);
         }

         // show timer if needed
         if (difficulty != 0) {
            if ((difficulty == 1) || (difficulty == 2)) {
               this.timerBar.setVisibility(View.VISIBLE); // show timer bar
            }
         }

         // prepare counters
         updateCounters();

         // show question and correct answer
         TextQuestion firstTextQuestion;
         SpeechQuestion firstSpeechQuestion;
         // The first question comes from currentQuestion rather than nextQuestion, so the quiz's
         // starting index is shown without advancing.
         if (answeringMode == 0) {
            firstTextQuestion = (TextQuestion) quizSession.getQuiz().currentQuestion();
            this.showTextQuestion(firstTextQuestion);
         } else if (answeringMode == 1) {
            firstSpeechQuestion = (SpeechQuestion) quizSession.getQuiz().currentQuestion();
            this.showSpeechQuestion(firstSpeechQuestion);

            // listen to speech
            listenToSpeech((String) firstSpeechQuestion.getValues().get("question"));
         }

         // Taken after the first question is displayed and recognition is started, so setup time
         // is not counted.
         startTime = System.currentTimeMillis();
      }

      // add listeners
      this.abortButton.setOnClickListener(new AbortButtonListener(this));
      this.rightButton.setOnClickListener(new RightAnswerListener(this));
      this.wrongButton.setOnClickListener(new WrongAnswerListener(this));
      this.audioImage.setOnClickListener(new AudioListener(this));
      this.nextButton.setOnClickListener(new NextQuestionListener(this));
      this.disagreeButton.setOnClickListener(new DisagreeListener(this));
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Both databases are closed, along with any open cursors; instanceof also serves as the null
      // check.
      this.phrasesDb.resetHelper();
      this.statsDb.close();
      if (this.phrasesCursor instanceof Cursor) {
         this.phrasesCursor.close();
         this.phrasesCursor = null;
      }
      if (this.statsCursor instanceof Cursor) {
         this.statsCursor.close();
         this.statsCursor = null;
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back asks for confirmation through confirmAbort rather than leaving the test; only the
      // first event of a held key acts.
      if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
         confirmAbort();
         return true;
      }

      return super.onKeyDown(keyCode, event);
   }

   @Override
   public void onStart() {
      super.onStart();
      // Pairs with the releases in onStop over each visible period.
      JaSenseiApplication.setBackgroundImage(this);
      JaSenseiApplication.setBackgroundImage(this);
   }

   @Override
   public void onStop() {
      super.onStop();
      JaSenseiApplication.releaseBackgroundImage(this);
      JaSenseiApplication.releaseBackgroundImage(this);
   }

}
