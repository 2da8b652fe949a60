package com.dorrevio.android.jasensei.modules.dorbeno.test.activities;

import android.view.View;
import android.widget.AdapterView;

import com.dorrevio.android.jasensei.JaSenseiApplication;

import app.prefs.AppPreferences;

/**
 * Keeps the chosen answering mode. Speaking (1) needs speech recognition, which needs a network
 * connection: without one the user is told so.
 */
class AnsweringModeSelectedListener implements AdapterView.OnItemSelectedListener {
    private final Setup setup;

    AnsweringModeSelectedListener(Setup setup) {
        this.setup = setup;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 1 && !JaSenseiApplication.isNetworkAvailable(setup)) {
            setup.showInternetRequiredDialog();
            return;
        }
        AppPreferences.getPreferences(setup, "dorbeno_module_prefs").edit().putInt("test_answering_mode", position).apply();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
