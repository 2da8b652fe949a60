package com.dorrevio.android.jasensei.modules.vocabulary.learning.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.dialogs.DetailedVocabularyFragment;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments.VocabularyLearningListFragment;

import app.base.BaseActivity;
import app.menu.MenuNavigator;

/**
 * Vocabulary learning screen: hosts VocabularyLearningListFragment, which reads this activity's
 * intent (selected word ids, kanji, list) on resume. A word picked in the list opens its details.
 */
public class LearningActivity extends BaseActivity implements VocabularyLearningListFragment.ListSelectionListener {

    public Long selectedListId;
    public Long firstWordId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vocabulary_learning);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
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
        DetailedVocabularyFragment fragment = new DetailedVocabularyFragment();
        Bundle args = new Bundle();
        args.putLong("args_selected_word_id_long", id);
        fragment.setArguments(args);
        JaSenseiApplication.showDialogFragment(this, fragment, false);
    }

    @Override
    public void onFirstWordChanged(Long id) {
        firstWordId = id;
    }
}
