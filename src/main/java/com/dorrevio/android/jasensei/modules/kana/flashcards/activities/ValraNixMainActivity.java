/*
 * Sets the flashcard layout and applies window insets, while the deck, card and slider logic live
 * in the fragment. Unlike the grammar screens, it sets no toolbar and no background image.
 */
package com.dorrevio.android.jasensei.modules.kana.flashcards.activities;

import android.os.Bundle;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.base.BaseActivity;

/**
 * Kana flashcards screen: hosts ValraNixMainFragment, which holds the deck and the cards.
 */
public class ValraNixMainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kana_flashcards_main);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);
    }
}
