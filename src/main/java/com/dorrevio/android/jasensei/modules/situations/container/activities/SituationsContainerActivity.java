package com.dorrevio.android.jasensei.modules.situations.container.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.base.BaseActivity;
import app.database.SituationDao;
import app.prefs.AppPreferences;
import quiz.model.SituationRecord;

/**
 * One situation at one level: the situation comes in "situation_id", the level in
 * "situation_level" ("facile", "moyen" or "difficile"). Shows the situation's script for that
 * level and its vocabulary page in the user's language.
 */
public class SituationsContainerActivity extends BaseActivity {

    public long situationId;
    public String situationLevel;
    public SituationRecord situation;

    public WebView scriptWebView;
    public WebView vocabularyWebView;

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

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (situation != null) {
            String language = AppPreferences.getLanguage(this);
            getSupportActionBar().setTitle(getSituationTitle(language));
            showHtml(scriptWebView, getScript());
            showHtml(vocabularyWebView, getVocabularyPage(language));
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
