/*
 * Builds the kanji quiz setup screen from KanjiSettings: a spinner of lists, a recognition/writing
 * toggle, and buttons for advanced options, stats and starting the test. Settings are loaded when
 * the view is created, and each change is saved at once and reported to the host activity through
 * KanjiQuizSetupListener. listIds runs parallel to the spinner's names, so a spinner position maps
 * straight to a list id, with -100 standing for the forced list. The advanced options dialog
 * reports back through RepetitiveModeListener, and that call is passed on to the activity.
 */
package com.dorrevio.android.jasensei.modules.kanji.quiz.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Setup;
import com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Test;

import java.util.ArrayList;

import app.database.KanjiListsDbAdapter;
import app.kanji.settings.KanjiSettings;
import app.kanji2.KanjiItem;
import app.prefs.AppPreferences;

/**
 * Kanji quiz setup: the list to review (the visible kanji lists, plus the forced list of id -100
 * when one is set), the skill aimed (0 recognition, 1 writing) and the advanced options. Choices
 * are saved in KanjiSettings and reported to the hosting activity, which shows their stats.
 */
public class KanjiQuizSetupFragment extends Fragment implements KanjiQuizAdvancedOptionsFragment.RepetitiveModeListener {

    /**
     * The host activity must implement this; onAttach casts the context to it, so any other host
     * throws ClassCastException.
     */
    public interface KanjiQuizSetupListener {
        boolean isTwoPane();
        void onSelectList(Long id);
        void onChangeSkill(Integer skill);
        void onOptionRepetitiveModeChanged(boolean value);
    }

    public KanjiQuizSetupListener listener;
    public Spinner listSpinner;
    public MaterialButtonToggleGroup skillToggleGroup;
    public MaterialButton advancedOptionsButton;
    public MaterialButton statsButton;
    public MaterialButton startButton;

    /**
     * Index i holds the id of spinner item i. When a forced list exists, index 0 holds -100.
     */
    public ArrayList<Long> listIds = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (KanjiQuizSetupListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_kanji_quiz_setup, container, false);
        listSpinner = (Spinner) v.findViewById(R.id.kanji_quiz_setup_list_spinner);
        skillToggleGroup = (MaterialButtonToggleGroup) v.findViewById(R.id.kanji_quiz_setup_skill_toggle);
        advancedOptionsButton = (MaterialButton) v.findViewById(R.id.kanji_quiz_setup_advanced_options_button);
        statsButton = (MaterialButton) v.findViewById(R.id.kanji_quiz_setup_stats_button);
        startButton = (MaterialButton) v.findViewById(R.id.kanji_quiz_setup_start_button);

        // Must run before setupLists and setupSkill, which read the saved list and skill.
        KanjiSettings.loadSettings(getActivity());
        setupLists();
        setupSkill();

        advancedOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KanjiQuizAdvancedOptionsFragment options = new KanjiQuizAdvancedOptionsFragment();
                // This fragment becomes the dialog's target, and it implements
                // RepetitiveModeListener, whose callback is relayed at the end of the class.
                options.setTargetFragment(KanjiQuizSetupFragment.this, 0);
                options.show(getParentFragmentManager(), "kanji_quiz_advanced_options");
            }
        });

        statsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KanjiQuizStatsFragment stats = new KanjiQuizStatsFragment();
                // The position is -1 when nothing is selected, for example with an empty spinner;
                // the stats then fall back to the saved list id.
                int position = listSpinner.getSelectedItemPosition();
                stats.setArguments(statsArguments(position >= 0 ? listIds.get(position) : KanjiSettings.getList()));
                stats.show(getParentFragmentManager(), "kanji_quiz_stats");
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the current choices before the test activity starts.
                KanjiSettings.saveSettings(getActivity());
                Intent intent = new Intent();
                intent.setClass(getActivity(), Test.class);
                startActivity(intent);
            }
        });
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The second pane already shows the stats; a single pane opens them in a dialog. Read
        // here because the activity knows its layout only once this fragment is inflated.
        statsButton.setVisibility(listener.isTwoPane() ? View.GONE : View.VISIBLE);
    }

    /**
     * A stored list needs only its id. The forced list, id -100, is not stored, so its kanji ids
     * and title travel in the arguments instead, copied into a new ArrayList.
     */
    public final Bundle statsArguments(long listId) {
        Bundle args = new Bundle();
        args.putLong("args_selected_list_id", listId);
        args.putInt("args_display_close_button", 1);
        args.putBoolean("args_show_mode_toggle", true);
        if (listId == -100L) {
            args.putIntegerArrayList("args_dynamic_kanji_ids", new ArrayList(Setup.forcedDynamicKanjiIds));
            args.putString("args_dynamic_list_title", Setup.forcedDynamicKanjiTitle);
        }
        return args;
    }

    /**
     * Fills the list spinner and selects the saved list (the forced list when there is one).
     */
    public final void setupLists() {
        ArrayList<String> names = new ArrayList<>();
        // Both lists are rebuilt from scratch on each call, so they stay the same length and in
        // the same order.
        listIds.clear();
        if (Setup.hasForcedDynamicKanji()) {
            listIds.add(-100L);
            names.add(Setup.forcedDynamicKanjiTitle);
        }
        String language = AppPreferences.getLanguage(getActivity());
        KanjiListsDbAdapter listsDao = new KanjiListsDbAdapter(getActivity());
        listsDao.open();
        // Only rows with visible = 1 and etat = 1 are listed, sorted by ordre.
        Cursor cursor = listsDao.queryWhere("visible = 1 AND etat = 1", "ordre");
        if (cursor != null) {
            // Placing the cursor before the first row lets the moveToNext loop visit every row,
            // the first one included.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                KanjiItem list = new KanjiItem(cursor);
                listIds.add(list.getRowId());
                names.add(list.getLocalizedName(language));
            }
            cursor.close();
        }
        listsDao.closeHelper();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listSpinner.setAdapter(adapter);
        // The forced list, at index 0, wins over the saved list. If the saved list is not among
        // the visible ones, indexOf gives -1 and setSelection is skipped.
        int selected = Setup.hasForcedDynamicKanji() ? 0 : listIds.indexOf(KanjiSettings.getList());
        if (selected >= 0) {
            listSpinner.setSelection(selected);
        }
        listSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Long listId = listIds.get(position);
                // The forced list is not a stored list, so the saved list stays as it was.
                if (listId != -100L) {
                    KanjiSettings.setList(listId);
                    KanjiSettings.saveSettings(getActivity());
                }
                listener.onSelectList(listId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public final void setupSkill() {
        // A saved skill of 1 checks writing; any other value checks recognition.
        skillToggleGroup.check(KanjiSettings.getSkillAimed() == 1 ? R.id.kanji_quiz_setup_skill_writing : R.id.kanji_quiz_setup_skill_recognition);
        skillToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // The toggle group also reports the button that was unchecked when the choice
                // moves, so only the newly checked button is acted on.
                if (isChecked) {
                    int skill = checkedId == R.id.kanji_quiz_setup_skill_writing ? 1 : 0;
                    KanjiSettings.setSkillAimed(skill);
                    KanjiSettings.saveSettings(getActivity());
                    listener.onChangeSkill(skill);
                }
            }
        });
    }

    @Override
    public void onOptionRepetitiveModeChanged(boolean isChecked) {
        listener.onOptionRepetitiveModeChanged(isChecked);
    }
}
