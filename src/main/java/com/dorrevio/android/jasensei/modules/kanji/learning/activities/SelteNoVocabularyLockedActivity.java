/*
 * Hosts a KanjiReadingVocabularyFragment inside the locked layout and passes it every extra of the
 * launching intent. The toolbar title comes from VOCABULARY_CONTEXT_TITLE, or the vocabulary
 * module name when that extra is absent. Up navigation only finishes the activity.
 */
package com.dorrevio.android.jasensei.modules.kanji.learning.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.base.BaseActivity;
import app.vocab.KanjiReadingVocabularyFragment;

/**
 * Reading examples of a kanji for users without premium: hosts KanjiReadingVocabularyFragment with the
 * intent extras (VOCABULARY_SELECTED_WORD_IDS) under the title VOCABULARY_CONTEXT_TITLE.
 */
public class SelteNoVocabularyLockedActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kanji_reading_vocabulary_locked);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar runs first, so getSupportActionBar returns the toolbar's action bar
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String title = getIntent().getStringExtra("VOCABULARY_CONTEXT_TITLE");
        if (title != null) {
            getSupportActionBar().setTitle(title);
        } else {
            getSupportActionBar().setTitle(R.string.module_name_vocabulary);
        }

        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            KanjiReadingVocabularyFragment fragment = new KanjiReadingVocabularyFragment();
            // The whole extras bundle is forwarded, so any key the caller put in reaches the
            // fragment as is.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.kanji_reading_vocabulary_locked_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing returns to whichever activity started this one.
        finish();
        return true;
    }
}
