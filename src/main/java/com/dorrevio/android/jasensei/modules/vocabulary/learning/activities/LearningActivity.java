/*
 * Hosts the vocabulary learning list and reacts to its callbacks: the fragment reports the chosen
 * list and the first visible word, which are kept in public fields, and a tapped word opens a
 * dialog. onSelectWord chooses between the word details dialog and the verb conjugation dialog. It
 * picks the conjugation dialog only when the global display mode is romaji and verbesId finds a
 * matching verb. The background image is set in onStart and released in onStop, so it is held only
 * while the screen is visible.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.learning.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.verbs.conjugator.fragments.ConjugatorDetailsDialogFragment;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.dialogs.DetailedVocabularyFragment;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments.VocabularyLearningListFragment;

import app.base.BaseActivity;
import app.database.VerbsDao;
import app.database.VocabularyDao;
import app.menu.MenuNavigator;
import vocabulary5.VocabularySettings;

/**
 * Vocabulary learning screen: hosts VocabularyLearningListFragment, which reads this activity's
 * intent (selected word ids, kanji, list) on resume. A word picked in the list opens its details,
 * or, when started as the verbs conjugator, the conjugation sheet of its verb.
 */
public class LearningActivity extends BaseActivity implements VocabularyLearningListFragment.ListSelectionListener {

    /**
     * Last list id passed to onSelectList; null until the fragment reports one.
     */
    public Long selectedListId;
    /**
     * Last id passed to onFirstWordChanged; null until the fragment reports one.
     */
    public Long firstWordId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar lookup below, or findViewById finds no
        // toolbar.
        setContentView(R.layout.activity_vocabulary_learning);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // After setSupportActionBar, getSupportActionBar returns the toolbar's action bar, so the
        // two calls below have a bar to work on.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.module_name_vocabulary);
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
        // Paired with the release in onStop, so the image is held only while the activity is
        // started.
        JaSenseiApplication.setBackgroundImage(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        JaSenseiApplication.releaseBackgroundImage(this);
    }

    @Override
    public void onSelectList(Long id) {
        selectedListId = id;
    }

    @Override
    public void onSelectWord(long id) {
        DialogFragment fragment = new DetailedVocabularyFragment();
        Bundle args = new Bundle();
        args.putLong("args_selected_word_id_long", id);
        // Any other display mode skips the database lookup and keeps verbId at 0, so the word
        // details dialog is shown.
        long verbId = VocabularySettings.displayMode == VocabularySettings.modeRomaji ? verbesId(id) : 0;
        if (verbId > 0) { // started as the verbs conjugator: the verb's conjugation sheet
            fragment = new ConjugatorDetailsDialogFragment();
            args.putLong("args_selected_verb_id", verbId);
        }
        fragment.setArguments(args);
        // The arguments are attached before showing, so whichever dialog was chosen reads the word
        // id, and the verb id when there is one, when it is created.
        JaSenseiApplication.showDialogFragment(this, fragment, false);
    }

    /** The verbes row with the word's kanji (a suru verb's with its する), or 0 when the verbs table has none. */
    public long verbesId(long wordId) {
        // Reads the word's kanji from its vocabulary row; that cursor is closed before the verbs
        // table is searched.
        Cursor word = new VocabularyDao(this).openDatabase().findById(wordId);
        String kanji = word.getString(word.getColumnIndexOrThrow("mot_kanji"));
        word.close();
        VerbsDao verbs = new VerbsDao(this).open();
        Cursor c = verbs.searchVerbs(kanji);
        long verbId = 0;
        // Every returned row is checked and a later match overwrites an earlier one, so the last
        // matching row wins: for a word 勉強, rows 勉強 and 勉強する both match and the one that comes
        // later gives the id.
        for (c.moveToPosition(-1); c.moveToNext(); ) {
            String verb = c.getString(c.getColumnIndexOrThrow("kanji"));
            if (kanji.equals(verb) || (kanji + "する").equals(verb)) verbId = c.getLong(c.getColumnIndexOrThrow("_id"));
        }
        c.close();
        verbs.resetDatabase();
        return verbId;
    }

    @Override
    public void onFirstWordChanged(Long id) {
        firstWordId = id;
    }
}
