package com.dorrevio.android.jasensei.modules.dorbeno.test.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;

import app.database.PhrasesTrackingDb;
import com.dorrevio.android.jasensei.modules.dorbeno.test.activities.Test;
import app.prefs.AppPreferences;
import app.quiz4.SelfValidationQuestion;
import app.review.ReviewScheduler;
import app.review.ReviewTask;
import quiz.progress.QuizLauncher;
import quiz.progress.SessionStore;

/**
 * Counts each answer of the shown result in the phrases' tracking rows (total right / total wrong)
 * for the skill level the user aims at. After a review of the today panel (test_list -98 or -99,
 * whose phrases all have a tracking row in that skill) the review scheduler also moves the
 * schedule of each answered phrase, a right answer as quality 5, a wrong one as 0. Then it writes
 * the statistics backup, which so holds the answers just counted.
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
        ArrayList<SelfValidationQuestion> answers = new ArrayList<>();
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
            SelfValidationQuestion question = new SelfValidationQuestion(values[0], values[1]);
            question.setLastReview(Long.valueOf(values[0]));
            question.getProperties().put("srs_answerQuality", values[1].equals("1") ? 5 : 0);
            answers.add(question);
        }
        SharedPreferences prefs = AppPreferences.getPreferences(context, "dorbeno_module_prefs");
        int competence = prefs.getInt("skill_aimed", 0);
        PhrasesTrackingDb tracking = new PhrasesTrackingDb(context);
        tracking.open4();
        tracking.markRightAnswers(rightIds, competence);
        tracking.markWrongAnswers(wrongIds, competence);
        if (QuizLauncher.isPhrasesSpecialList(prefs.getLong("test_list", 1L))) {
            ReviewTask review = ReviewTask.ofPhrases(context, null, tracking, null, 0, 0,
                    prefs.getInt("test_answering_mode", 0), competence, 0, 0L, 0L,
                    SessionStore.phrasesSessionFile, this::isCancelled);
            ReviewScheduler.processAnswers(answers, review, prefs.getInt("repetitive_mode", 0) != 0);
        }
        Test.exportStats(context, tracking.database);
        tracking.closeAdapter();
        return null;
    }
}
