/*
 * Hosts the grammar list under a toolbar titled with the grammar module name and opens a picked
 * grammar in LearningDetailsActivity. The list fragment calls back through onSelectGrammar. The
 * options menu is inflated from the main menu, and its item clicks are handed to MenuNavigator.
 */
package com.dorrevio.android.jasensei.modules.grammar.learning.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.grammar.learning.fragments.GrammarLearningListFragment;

import app.base.BaseActivity;
import app.menu.MenuNavigator;

/**
 * Grammar reference: hosts the grammar list; a grammar picked there opens in
 * LearningDetailsActivity under "ARGS_SELECTED_GRAMMAR_ID".
 */
public class LearningActivity extends BaseActivity implements GrammarLearningListFragment.GrammarSelectionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grammar_learning);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must become the support action bar before getSupportActionBar is called, or
        // that call has no bar to return.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.module_name_grammar);
    }

    @Override
    public void onSelectGrammar(Long grammarId) {
        Intent intent = new Intent(this, LearningDetailsActivity.class);
        // LearningDetailsActivity reads this key back with getLongExtra and falls back to 1 when
        // it is absent.
        intent.putExtra("ARGS_SELECTED_GRAMMAR_ID", grammarId);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuNavigator.onItemSelected(item, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on each start and released in onStop, so the background image is held only while the
        // screen is visible.
        JaSenseiApplication.setBackgroundImage(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        JaSenseiApplication.releaseBackgroundImage(this);
    }
}
