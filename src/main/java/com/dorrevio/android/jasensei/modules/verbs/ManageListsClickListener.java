/*
 * Click handler for the verbs menu that passes its menu activity and ListType.VOCABULARY to
 * ListManagerPremiumGate.openListManager; the handler keeps no state other than that activity.
 */
package com.dorrevio.android.jasensei.modules.verbs;

import android.content.Intent;
import android.view.View;
import app.listmanager.ui.ListManagerPremiumGate;

import listmodules.ListType;

/**
 * Opens the vocabulary list manager, where the verb lists are kept.
 */
public class ManageListsClickListener implements View.OnClickListener {
    private final VerbsMenu activity;

    public ManageListsClickListener(VerbsMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ListManagerPremiumGate.openListManager(activity, ListType.VOCABULARY);
    }
}
