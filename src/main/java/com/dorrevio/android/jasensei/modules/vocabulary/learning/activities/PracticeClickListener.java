/*
 * On each click, starts the vocabulary test Setup activity from the Learning screen held since
 * construction, through an explicit intent that carries no extras.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.learning.activities;

import android.content.Intent;
import android.view.View;

import com.dorrevio.android.jasensei.modules.vocabulary.test.activities.Setup;

/** Opens the vocabulary test setup to practise the words. */
class PracticeClickListener implements View.OnClickListener {
    private final Learning learning;

    PracticeClickListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(learning, Setup.class);
        learning.startActivity(intent);
    }
}
