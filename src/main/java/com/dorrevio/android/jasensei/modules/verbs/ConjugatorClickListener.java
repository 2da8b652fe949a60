package com.dorrevio.android.jasensei.modules.verbs;

import android.content.Intent;
import android.view.View;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.activities.LearningActivity;

import vocabulary5.VocabularySettings;

/**
 * Opens the verbs conjugator: the vocabulary learning list in romaji mode, as the module submenu does.
 */
public class ConjugatorClickListener implements View.OnClickListener {
    private final VerbsMenu activity;

    public ConjugatorClickListener(VerbsMenu activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        VocabularySettings.displayMode = VocabularySettings.modeRomaji;
        Intent intent = new Intent();
        intent.setClass(activity, LearningActivity.class);
        activity.startActivity(intent);
    }
}
