/*
 * Hosts the same grammar list layout as the grammar reference, titled for the user's lists, and
 * opens a picked grammar in LearningDetailsActivity. Unlike that screen, it has no options menu,
 * and the up arrow simply finishes it.
 */
package com.dorrevio.android.jasensei.modules.grammar.lists.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.grammar.learning.activities.LearningDetailsActivity;
import com.dorrevio.android.jasensei.modules.grammar.learning.fragments.GrammarLearningListFragment;

import app.base.BaseActivity;

/**
 * Grammar lists: hosts the grammar list, whose favorites button and filters pick the list shown;
 * a grammar picked there opens in LearningDetailsActivity under "ARGS_SELECTED_GRAMMAR_ID".
 */
public class ManageMyLists extends BaseActivity implements GrammarLearningListFragment.GrammarSelectionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grammar_learning);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.grammar_main_menu_lists_button_2026);
    }

    @Override
    public void onSelectGrammar(Long grammarId) {
        Intent intent = new Intent(this, LearningDetailsActivity.class);
        // This is the same key that LearningDetailsActivity reads with getLongExtra, which
        // defaults to 1 when it is absent.
        intent.putExtra("ARGS_SELECTED_GRAMMAR_ID", grammarId);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing returns to whatever screen lies under this one, and returning true tells the
        // framework that the up action was handled.
        finish();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Released again in onStop.
        JaSenseiApplication.setBackgroundImage(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        JaSenseiApplication.releaseBackgroundImage(this);
    }
}
