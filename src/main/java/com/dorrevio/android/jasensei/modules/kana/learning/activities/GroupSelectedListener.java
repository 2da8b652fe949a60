package com.dorrevio.android.jasensei.modules.kana.learning.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Loads the kana group chosen in the spinner (0 all kana, 1 to 6 the groups, 7 the user's list).
 */
class GroupSelectedListener implements AdapterView.OnItemSelectedListener {
    private final Learning learning;

    GroupSelectedListener(Learning learning) {
        this.learning = learning;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        learning.loadKanaGroup(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
