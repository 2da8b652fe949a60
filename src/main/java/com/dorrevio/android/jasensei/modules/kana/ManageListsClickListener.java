/*
 * Leaves opening the list manager to ListManagerPremiumGate.openListManager, called with KanaMenu
 * and ListType.KANA. The listener itself checks nothing.
 */
package com.dorrevio.android.jasensei.modules.kana;

import android.view.View;
import app.listmanager.ui.ListManagerPremiumGate;

import listmodules.ListType;

/**
 * Opens the list manager on the kana lists.
 */
public class ManageListsClickListener implements View.OnClickListener {
    private final KanaMenu activity;

    public ManageListsClickListener(KanaMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ListManagerPremiumGate.openListManager(activity, ListType.KANA);
    }
}
