/*
 * Shows one grammar point through GrammarLearningDetailsFragment, which asks this activity for the
 * grammar id and reports tracking changes back to it.
 */
package com.dorrevio.android.jasensei.modules.grammar.learning.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.grammar.learning.fragments.GrammarLearningDetailsFragment;

import app.base.BaseActivity;

/**
 * Shows one grammar point, given in "ARGS_SELECTED_GRAMMAR_ID". A tracking change made here is
 * handed back in the result ("grammarId", "tracking"), so the screen that opened it can update.
 */
public class LearningDetailsActivity extends BaseActivity implements GrammarLearningDetailsFragment.IGrammarDetailsCallBacks {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grammar_learning_details);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);
    }

    @Override
    public Long getSelectedGrammarId() {
        // With no extra in the intent, the screen falls back to grammar id 1.
        return getIntent().getLongExtra("ARGS_SELECTED_GRAMMAR_ID", 1L);
    }

    @Override
    public void onTrackingChanged(long grammarId, int tracking) {
        Intent result = new Intent();
        result.putExtra("grammarId", grammarId);
        result.putExtra("tracking", tracking);
        // Each call replaces the previous result, so after two changes only the last grammar id
        // and tracking value reach the caller when the screen finishes.
        setResult(RESULT_OK, result);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the release in onStop, so the image is held only while the screen is
        // visible.
        JaSenseiApplication.setBackgroundImage(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        JaSenseiApplication.releaseBackgroundImage(this);
    }
}
