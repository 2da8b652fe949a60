/*
 * Click handler that opens the list manager for the kanji list type through
 * ListManagerPremiumGate, using the kanji menu activity as the context; it keeps no other state.
 */
package com.dorrevio.android.jasensei.modules.kanji;

import android.view.View;
import app.listmanager.ui.ListManagerPremiumGate;

import listmodules.ListType;

/**
 * Opens the manager of the kanji lists.
 */
public class KanjiManageListsClickListener implements View.OnClickListener {
    private final KanjiMenu activity;

    public KanjiManageListsClickListener(KanjiMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ListManagerPremiumGate.openListManager(activity, ListType.KANJI);
    }
}
