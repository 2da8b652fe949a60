/*
 * A click listener that does no navigation of its own. Each click hands the menu activity and the
 * VOCABULARY list type to ListManagerPremiumGate.openListManager, which handles the opening.
 */
package com.dorrevio.android.jasensei.modules.vocabulary;

import android.view.View;
import app.listmanager.ui.ListManagerPremiumGate;

import listmodules.ListType;

/**
 * Opens the manager of the vocabulary lists.
 */
public class ManageListsButtonListener implements View.OnClickListener {
    /**
     * Passed on as is to the gate, which receives it as the activity to open from.
     */
    private final VocabularyMenu activity;

    public ManageListsButtonListener(VocabularyMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ListManagerPremiumGate.openListManager(activity, ListType.VOCABULARY);
    }
}
