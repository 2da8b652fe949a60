package com.dorrevio.android.jasensei.modules.situations.container.activities;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.database.SituationDao;
import app.database.SituationQuestionDao;
import app.export.RemoteManager;
import app.htmlpage.HtmlPageBuilder;
import app.model2.SessionHelper;
import app.prefs.AppPreferences;
import app.webpage.BootstrapPage;
import quiz.model.QuizAnswer;
import quiz.model.SituationRecord;

/**
 * One situation at one level: the situation comes in "situation_id", the level in
 * "situation_level" ("facile", "moyen" or "difficile"). Shows the situation's script for that
 * level, with the level's quiz (its questions and choices come with the script, their right choices
 * are the level's rows of situations_quiz_questions), and its vocabulary page in the user's language.
 */
public class SituationsContainerActivity extends BaseActivity {

    public long situationId;
    public String situationLevel;
    public SituationRecord situation;

    public WebView scriptWebView;
    public WebView vocabularyWebView;
    public TextView scoreView;
    public ArrayList<QuizAnswer> questions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_situations_container);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        situationId = getIntent().getLongExtra("situation_id", 1L);
        situationLevel = getIntent().getStringExtra("situation_level");
        if (situationLevel == null) {
            situationLevel = "facile";
        }

        scriptWebView = findViewById(R.id.situation_script_webview);
        vocabularyWebView = findViewById(R.id.situation_vocabulary_webview);

        SituationDao situationDao = new SituationDao(this);
        situationDao.open();
        Cursor cursor = situationDao.queryById(situationId);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                situation = new SituationRecord(cursor, false);
            }
            cursor.close();
        }
        situationDao.closeDatabase();
        SituationQuestionDao questionDao = new SituationQuestionDao(this).open();
        Cursor rows = questionDao.queryQuestions(null, situationId, situationLevel);
        for (boolean more = rows.getCount() > 0; more; more = rows.moveToNext()) questions.add(new QuizAnswer(rows));
        rows.close();
        questionDao.closeDatabase();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (situation != null) {
            String language = AppPreferences.getLanguage(this);
            getSupportActionBar().setTitle(getSituationTitle(language));
            // The quiz page of the lesson quiz: its script checks that every question has an answer
            // before it calls validateAnswers.
            HtmlPageBuilder page = new HtmlPageBuilder(new BootstrapPage(getResources().getBoolean(R.bool.night_mode)), "JA Sensei", "DorreVio", "", getScript());
            page.setBaseContent("icheck.js");
            page.setBaseContent("jquery_scrollto.js");
            page.setBaseContent("lessons_quiz.js");
            page.setBaseName("icheck/blue.css");
            scriptWebView.getSettings().setJavaScriptEnabled(true);
            scriptWebView.addJavascriptInterface(new QuizJavascriptBridge(), "AndroidReadAlongGeneralQuiz");
            showHtml(scriptWebView, page.render());
            showHtml(vocabularyWebView, getVocabularyPage(language));
        }
        scoreView = findViewById(R.id.situation_quiz_score);
        findViewById(R.id.validate_quiz_button).setOnClickListener(v -> scriptWebView.loadUrl("javascript:checkAllQuestionsAnswered("
                + questions.size() + ", \"" + getString(R.string.quiz_answer_question) + "\");"));
    }

    /**
     * answers: the given choices' 1-based positions in page order, joined by '-'. Shows the score;
     * a passed quiz (70 %, as the lesson quiz) of a logged-in user goes to the web service, whose
     * profile brings the result back into situations_quiz_reponses.
     */
    public void checkAnswers(String answers) {
        String[] given = answers.split("-");
        StringBuilder results = new StringBuilder();
        int right = 0;
        for (int i = 0; i < questions.size(); i++) {
            boolean ok = given[i].equals(questions.get(i).getCorrectAnswer());
            right += ok ? 1 : 0;
            results.append(ok ? "1" : "0");
        }
        String score = getString(R.string.situation_quiz_score, right, questions.size());
        if (!SessionHelper.hasCurrentUser(this)) {
            score += "\n" + getString(R.string.situations_quiz_must_be_logged_in);
        } else if (Math.round(right * 100f / questions.size()) >= 70) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                RemoteManager.saveSituationQuizResults(this, results.toString(), String.valueOf(situationId), situationLevel);
                SessionHelper.storeUserJson(RemoteManager.updateProfile(this), this);
            });
        }
        scoreView.setText(score);
    }

    /** Methods that the quiz page's script calls, on a thread of the WebView. */
    public class QuizJavascriptBridge {
        @JavascriptInterface
        public void showToast(String message) {
            runOnUiThread(() -> Toast.makeText(SituationsContainerActivity.this, message, Toast.LENGTH_SHORT).show());
        }

        @JavascriptInterface
        public void validateAnswers(String answers) {
            runOnUiThread(() -> checkAnswers(answers));
        }

        /** A changed answer makes the score shown stale. */
        @JavascriptInterface
        public void onAnswerSelected() {
            runOnUiThread(() -> scoreView.setText(""));
        }
    }

    public String getSituationTitle(String language) {
        if (language.equals("fr")) {
            return situation.getTitleFr();
        }
        if (!language.equals("en") && situation.titleTrad != null && situation.titleTrad.length() > 0) {
            return situation.titleTrad;
        }
        return situation.getTitleEn();
    }

    public String getScript() {
        if (situationLevel.equals("difficile")) {
            return situation.getScriptHard();
        }
        if (situationLevel.equals("moyen")) {
            return situation.getScriptMedium();
        }
        return situation.getScriptEasy();
    }

    /**
     * French and English have their own pages; other languages use the translated page, or the
     * English one while no translation is stored.
     */
    public String getVocabularyPage(String language) {
        String fr, en, trad;
        if (situationLevel.equals("difficile")) {
            fr = situation.getVocHardFr();
            en = situation.getVocHardEn();
            trad = situation.vocHardTrad;
        } else if (situationLevel.equals("moyen")) {
            fr = situation.getVocMediumFr();
            en = situation.getVocMediumEn();
            trad = situation.vocMediumTrad;
        } else {
            fr = situation.getVocEasyFr();
            en = situation.getVocEasyEn();
            trad = situation.vocEasyTrad;
        }
        if (language.equals("fr")) {
            return fr;
        }
        if (!language.equals("en") && trad != null && trad.length() > 0) {
            return trad;
        }
        return en;
    }

    public void showHtml(WebView webView, String html) {
        webView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "UTF-8", null);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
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
}
