package com.dorrevio.android.jasensei.modules.dorbeno.test.activities;

import android.view.View;

import app.prefs.AppPreferences;
import quiz.progress.QuizLauncher;

class StartTestListener implements View.OnClickListener {
    private final Setup setup;

    StartTestListener(Setup setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View view) {
        // A review list of the today panel (test_list -98/-99) is asked from the quiz setup only;
        // this test setup asks its theme, so it drops such a list as the quiz launcher does.
        if (!(setup instanceof com.dorrevio.android.jasensei.modules.dorbeno.quiz.activities.Setup)) {
            QuizLauncher.resetPhrasesPrefs(AppPreferences.getPreferences(setup, "dorbeno_module_prefs"));
        }
        setup.startTest();
    }
}
