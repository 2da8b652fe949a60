package com.dorrevio.android.jasensei.modules.dorbeno.quiz.activities;

import android.os.Bundle;
import android.view.View;

import com.dorrevio.android.jasensei.R;

import app.phrases.quizstats.PhrasesQuizStatsFragment;
import app.prefs.AppPreferences;
import quiz.progress.QuizLauncher;

/**
 * The phrases quiz setup as the menus, the quiz launchers and the list selector open it: the
 * setup screen of the phrases test (phrases.test.activities.Setup), which starts its Test. When
 * test_list is a review of the today panel (-98 expression, -99 comprehension), the test asks its
 * due phrases, which the subtitle names, instead of the theme.
 */
public class Setup extends com.dorrevio.android.jasensei.modules.dorbeno.test.activities.Setup {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long list = AppPreferences.getPreferences(this, "dorbeno_module_prefs").getLong("test_list", 1L);
        if (QuizLauncher.isPhrasesSpecialList(list)) {
            getSupportActionBar().setSubtitle(list == -98L ? R.string.todays_review_expression : R.string.todays_review_comprehension);
            // The quiz stats of the review's due phrases, which Start asks, opened in a dialog as
            // the radicals and kanji setups do.
            View statsButton = findViewById(R.id.quiz_setup_stats_button);
            statsButton.setVisibility(View.VISIBLE);
            statsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhrasesQuizStatsFragment dialog = new PhrasesQuizStatsFragment();
                    Bundle arguments = new Bundle();
                    arguments.putLong("args_selected_list_id", list);
                    // Only the review's own skill is filled, so the skill toggle is hidden.
                    arguments.putBoolean("args_show_mode_toggle", false);
                    dialog.setArguments(arguments);
                    dialog.show(getSupportFragmentManager(), "fragment_dorbeno_quiz_stats");
                }
            });
        }
    }
}
