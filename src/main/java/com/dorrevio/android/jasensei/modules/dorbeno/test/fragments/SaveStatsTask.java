package com.dorrevio.android.jasensei.modules.dorbeno.test.fragments;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import app.database.DorbenoTrackingDb;
import app.prefs.AppPreferences;

/**
 * Counts each answer of the shown result in the phrases' tracking rows (total right / total wrong)
 * for the skill level the user aims at.
 */
class SaveStatsTask extends AsyncTask<Void, Void, Void> {
    private final String questionsAnswers;
    private final Context context;

    SaveStatsTask(DorbenoQuizResultFragment fragment, Context context) {
        this.questionsAnswers = fragment.getQuestionsAnswers();
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        ArrayList<Long> rightIds = new ArrayList<>();
        ArrayList<Long> wrongIds = new ArrayList<>();
        for (String answer : questionsAnswers.split("\\|")) {
            String[] values = answer.split("-");
            if (values.length < 2) {
                continue;
            }
            if (values[1].equals("1")) {
                rightIds.add(Long.valueOf(values[0]));
            } else {
                wrongIds.add(Long.valueOf(values[0]));
            }
        }
        int competence = AppPreferences.getPreferences(context, "dorbeno_module_prefs").getInt("skill_aimed", 0);
        DorbenoTrackingDb tracking = new DorbenoTrackingDb(context);
        tracking.open4();
        tracking.markRightAnswers(rightIds, competence);
        tracking.markWrongAnswers(wrongIds, competence);
        tracking.closeAdapter();
        return null;
    }
}
