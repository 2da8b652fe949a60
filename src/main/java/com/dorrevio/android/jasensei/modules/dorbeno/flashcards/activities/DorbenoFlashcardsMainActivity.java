/*
 * Shows the phrases flashcards screen around PhrasesFlashcardsMainFragment and creates a
 * TextToSpeech engine for it. The engine's setup result is kept in three public flags, which the
 * fragment reads through the listener getters. onCreate sets up the toolbar, starts the engine and
 * adds the fragment only on a fresh start. Because onInit arrives asynchronously, all three flags
 * read false until it runs. onStart and onStop pair the background image, and onDestroy shuts the
 * engine down.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.flashcards.activities;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.dorbeno.flashcards.fragments.PhrasesFlashcardsMainFragment;

import java.util.Locale;

import app.base.BaseActivity;
import app.menu.MenuNavigator;

/**
 * Phrases flashcards screen: hosts PhrasesFlashcardsMainFragment and owns the text-to-speech
 * engine that the fragment reads the phrases with (the fragment asks whether it is ready).
 */
public class DorbenoFlashcardsMainActivity extends BaseActivity implements PhrasesFlashcardsMainFragment.OnFragmentInteractionListener, TextToSpeech.OnInitListener {

    public TextToSpeech textToSpeech;
    /**
     * Becomes true in onInit whatever the status, so it only tells that the engine has reported
     * back.
     */
    public boolean ttsInitialized = false;
    public boolean ttsAvailable = false;
    /**
     * Stays false when initialization fails, because setLanguage is tried only on success.
     */
    public boolean ttsLanguageAvailable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dorbeno_flashcards_main);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.module_name_dorbeno);

        // Passing this as the listener means onInit runs later, not during construction.
        textToSpeech = new TextToSpeech(this, this);

        // On a restore the fragment manager brings the fragment back itself, so adding it here
        // would create a second copy.
        if (savedInstanceState == null) {
            PhrasesFlashcardsMainFragment fragment = new PhrasesFlashcardsMainFragment();
            // The fragment looks for its id list in the intent extras first and in these arguments
            // second.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.dorbeno_flashcards_fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    public void onInit(int status) {
        ttsInitialized = true;
        ttsAvailable = status == TextToSpeech.SUCCESS;
        if (ttsAvailable) {
            int result = textToSpeech.setLanguage(Locale.JAPANESE);
            // Any other result, such as language or country available, counts as usable Japanese.
            ttsLanguageAvailable = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
        }
    }

    @Override
    public boolean isTtsAvailable() {
        return ttsAvailable;
    }

    @Override
    public boolean isTtsLanguageAvailable() {
        return ttsLanguageAvailable;
    }

    @Override
    public boolean isTtsInitialized() {
        return ttsInitialized;
    }

    @Override
    public TextToSpeech getTextToSpeech() {
        return textToSpeech;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuNavigator.onItemSelected(item, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on every start and released on every stop, so the image is held only while the
        // screen is visible.
        JaSenseiApplication.setBackgroundImage(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        JaSenseiApplication.releaseBackgroundImage(this);
    }

    @Override
    public void onDestroy() {
        if (textToSpeech != null) {
            // Stopping before shutdown cuts off any speech still being spoken.
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }
}
