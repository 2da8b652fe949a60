/*
 * Shows how the kanji of one list are spread over review states for one skill. onCreateView binds
 * the views, reads the arguments and takes the starting skill from KanjiSettings. loadStats then
 * reads the list, its title, its size and the counts for both skills, once. showCounts only picks
 * the keys of the selected skill, so switching the skill reads nothing again. The host can push a
 * skill or toggle visibility through onSelectedModeChanged and onToggleVisibilityChanged, which
 * may run before the views exist.
 */
package com.dorrevio.android.jasensei.modules.kanji.quiz.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.Hashtable;

import app.database.KanjiListsDbAdapter;
import app.database.KanjiTrackingQuery;
import app.kanji.settings.KanjiSettings;
import app.kanji2.KanjiItem;
import app.prefs.AppPreferences;

/**
 * Review state of the kanji of one list, for one skill (0 recognition, 1 writing): the shares
 * due within 3 days, in 4 to 10 days, in more than 10 days and not learned yet. Shown in the
 * second pane of the quiz setup or as a dialog. Arguments: args_selected_list_id (-100 for the
 * forced list given in args_dynamic_kanji_ids and args_dynamic_list_title),
 * args_display_close_button (1 shows the close button) and args_show_mode_toggle.
 */
public class KanjiQuizStatsFragment extends DialogFragment {

    public TextView listNameText;
    public TextView listSizeText;
    public MaterialButtonToggleGroup modeToggleGroup;
    public TextView redText;
    public TextView orangeText;
    public TextView greenText;
    public TextView greyText;
    public MaterialButton closeButton;

    /**
     * Used when the argument is missing; -100 means the forced list passed in the arguments.
     */
    public long listId = 1L;
    /**
     * 1 is writing; any other value reads the recognition keys.
     */
    public int modeSkill = 0;
    public boolean showModeToggle = true;
    /**
     * Keys are a skill prefix plus a color, e.g. "srs_ecriture_green"; null until loadStats has
     * run.
     */
    public Hashtable srsCounts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_kanji_quiz_stats, container, false);
        listNameText = (TextView) v.findViewById(R.id.kanji_quiz_stats_list_name);
        listSizeText = (TextView) v.findViewById(R.id.kanji_quiz_stats_list_size);
        modeToggleGroup = (MaterialButtonToggleGroup) v.findViewById(R.id.kanji_quiz_stats_mode_toggle);
        redText = (TextView) v.findViewById(R.id.kanji_quiz_stats_red);
        orangeText = (TextView) v.findViewById(R.id.kanji_quiz_stats_orange);
        greenText = (TextView) v.findViewById(R.id.kanji_quiz_stats_green);
        greyText = (TextView) v.findViewById(R.id.kanji_quiz_stats_grey);
        closeButton = (MaterialButton) v.findViewById(R.id.kanji_quiz_stats_close_button);

        // Without arguments every default applies: list 1, toggle shown, close button hidden.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        listId = args.getLong("args_selected_list_id", 1L);
        showModeToggle = args.getBoolean("args_show_mode_toggle", true);
        // Only the value 1 shows the button; the default 0 hides it.
        closeButton.setVisibility(args.getInt("args_display_close_button", 0) == 1 ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Settings are loaded first so getSkillAimed returns the stored skill.
        KanjiSettings.loadSettings(getActivity());
        modeSkill = KanjiSettings.getSkillAimed();
        // The initial check runs before the listener is attached, so it does not trigger it.
        modeToggleGroup.check(modeSkill == 1 ? R.id.kanji_quiz_stats_mode_writing : R.id.kanji_quiz_stats_mode_recognition);
        modeToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // The group also reports the button that was unchecked; only the newly checked one
                // picks the skill.
                if (isChecked) {
                    modeSkill = checkedId == R.id.kanji_quiz_stats_mode_writing ? 1 : 0;
                    showCounts();
                }
            }
        });
        modeToggleGroup.setVisibility(showModeToggle ? View.VISIBLE : View.GONE);

        // Must come before showCounts, which returns early while srsCounts is null.
        loadStats(args);
        showCounts();
        return v;
    }

    /**
     * Reads the kanji of the list (or the forced ids) and their review shares for both skills.
     */
    public final void loadStats(Bundle args) {
        String title = "";
        ArrayList ids = new ArrayList();
        // For the forced list, a missing id list leaves ids empty, so the size shown is 0.
        if (listId == -100L) {
            title = args.getString("args_dynamic_list_title", "");
            ArrayList<Integer> dynamicIds = args.getIntegerArrayList("args_dynamic_kanji_ids");
            if (dynamicIds != null) {
                ids.addAll(dynamicIds);
            }
        } else {
            KanjiListsDbAdapter listsDao = new KanjiListsDbAdapter(getActivity());
            listsDao.open();
            Cursor cursor = listsDao.queryById(listId, null);
            if (cursor != null) {
                // Only exactly one row gives a title and ids; otherwise the title stays empty and
                // the size is 0.
                if (cursor.getCount() == 1) {
                    KanjiItem list = new KanjiItem(cursor);
                    title = list.getLocalizedName(AppPreferences.getLanguage(getActivity()));
                    ids = list.getElementIds();
                }
                cursor.close();
            }
            listsDao.closeHelper();
        }
        listNameText.setText(title);
        // The kanji count fills the format string, e.g. a list of 25 kanji passes 25.
        listSizeText.setText(getString(R.string.kanji_quiz_stats_list_size, ids.size()));

        KanjiTrackingQuery trackingDao = new KanjiTrackingQuery(getActivity());
        trackingDao.withDatabase();
        // The tracking database is open only between withDatabase and close, so the counts must be
        // read here.
        srsCounts = KanjiItem.computeSrsCounts(trackingDao.database, ids);
        trackingDao.close();
    }

    /**
     * Shows the shares of the selected skill.
     */
    public final void showCounts() {
        // redText is null until onCreateView has run, e.g. when the host changes the skill early.
        if (srsCounts == null || redText == null) {
            return;
        }
        // Example: skill 1 reads "srs_ecriture_red", then orange, green and grey; a value of 40
        // shows as "…: 40%".
        String prefix = modeSkill == 1 ? "srs_ecriture_" : "srs_reconnaissance_";
        redText.setText(getString(R.string.kanji_quiz_stats_due_within_3_days) + ": " + srsCounts.get(prefix + "red") + "%");
        orangeText.setText(getString(R.string.kanji_quiz_stats_due_within_10_days) + ": " + srsCounts.get(prefix + "orange") + "%");
        greenText.setText(getString(R.string.kanji_quiz_stats_due_over_10_days) + ": " + srsCounts.get(prefix + "green") + "%");
        greyText.setText(getString(R.string.not_learned_yet) + ": " + srsCounts.get(prefix + "grey") + "%");
    }

    /**
     * The skill chosen in the setup changed.
     */
    public void onSelectedModeChanged(Integer skill) {
        // A null skill falls back to recognition (0).
        modeSkill = skill == null ? 0 : skill;
        if (modeToggleGroup != null) {
            // If the button changes, the toggle listener also sets modeSkill and redraws;
            // showCounts below covers the case where it was already checked.
            modeToggleGroup.check(modeSkill == 1 ? R.id.kanji_quiz_stats_mode_writing : R.id.kanji_quiz_stats_mode_recognition);
        }
        showCounts();
    }

    /**
     * Shows or hides the skill toggle.
     */
    public void onToggleVisibilityChanged(boolean visible) {
        // Kept so the value is known even when the view does not exist yet.
        showModeToggle = visible;
        if (modeToggleGroup != null) {
            modeToggleGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
