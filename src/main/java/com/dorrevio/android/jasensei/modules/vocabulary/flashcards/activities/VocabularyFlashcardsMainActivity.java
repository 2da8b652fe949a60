/*
 * Sets up a toolbar whose up arrow finishes the screen and creates one TextToSpeech engine for the
 * activity's lifetime. On a first creation it adds the flashcards fragment, passing the launching
 * intent's extras as the fragment's arguments. The fragment reaches the engine only through
 * getTextToSpeech. onDestroy stops the engine and shuts it down.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.flashcards.activities;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import androidx.appcompat.widget.Toolbar;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.vocabulary.flashcards.fragments.VocabularyFlashcardsMainFragment;

import app.base.BaseActivity;

/**
 * Vocabulary flashcards screen: hosts VocabularyFlashcardsMainFragment with the intent extras
 * (args_data_ids_integers, args_force_open_handfree_start_menu) and owns the text-to-speech
 * engine that handfree playback speaks the meanings with.
 */
public class VocabularyFlashcardsMainActivity extends BaseActivity implements VocabularyFlashcardsMainFragment.OnFragmentInteractionListener, TextToSpeech.OnInitListener {

    public TextToSpeech textToSpeech;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vocabulary_flashcards_main);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.module_name_vocabulary);

        // The activity is its own init listener. The engine starts up asynchronously, so it may
        // not be ready yet the first time the fragment asks for it.
        textToSpeech = new TextToSpeech(this, this);

        // On a recreation the fragment manager restores the earlier fragment. Adding another one
        // here would put two fragments in the container.
        if (savedInstanceState == null) {
            VocabularyFlashcardsMainFragment fragment = new VocabularyFlashcardsMainFragment();
            // getExtras is null when the intent carries none. The fragment then loads every word.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.vocabulary_flashcards_fragment_container, fragment)
                    .commit();
        }
    }

    // The engine keeps its default language; each queued text carries its own locale.
    @Override
    public void onInit(int status) {
    }

    @Override
    public TextToSpeech getTextToSpeech() {
        return textToSpeech;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up simply closes this screen, which returns to whatever launched it.
        finish();
        return true;
    }

    @Override
    public void onDestroy() {
        // stop cuts off any speech still queued, and shutdown then frees the engine before the
        // activity goes away.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }
}
