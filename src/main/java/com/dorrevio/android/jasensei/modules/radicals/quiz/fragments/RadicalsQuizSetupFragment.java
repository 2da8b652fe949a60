/*
 * Lets the user pick a radicals list, a skill and advanced options, then starts the quiz. Choices
 * are written into the static QuizOptionsStore, saved at once and echoed to the host through
 * SetupListener. The host is cast from getActivity in onCreateView, so the host must implement
 * that interface. The list and options dialogs report back through the two interfaces this
 * fragment implements. Views are bound in onCreateView and used again by displaySkill and
 * displayList.
 */
package com.dorrevio.android.jasensei.modules.radicals.quiz.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.radicals.quiz.activities.Test;

import app.database.RadicalsListsDbAdapter;
import app.prefs.AppPreferences;
import app.quizstats.RadicalsQuizStatsFragment;
import app.radicals2.RadicalsListSelectorDialog;
import options.QuizOptionsStore;

/**
 * Radicals quiz setup: the list to study, the skill aimed (recognition or writing), the advanced
 * options and the start of the quiz. The choices live in QuizOptionsStore and are saved on each
 * change; the host activity is told of them so that its stats pane follows.
 */
public class RadicalsQuizSetupFragment extends Fragment implements RadicalsListSelectorDialog.SelectionListener, AdvancedOptionsFragment.OptionsListener {

    /**
     * Implemented by the host activity.
     */
    public interface SetupListener {
        /**
         * Receives the chosen list id, including the review ids that displayList treats specially.
         */
        void onSelectList(Long listId);

        void onOptionRepetitiveModeChanged(boolean isChecked);

        void onChangeSkill(Integer skillAimed);

        boolean isTwoPane();
    }

    /**
     * Set in onCreateView by casting the activity; a host without SetupListener fails there with a
     * ClassCastException.
     */
    public SetupListener listener;
    public TextView listText;
    public Button listButton;
    public Button recognitionButton;
    public Button writingButton;
    public Button optionsButton;
    public Button statsButton;
    public Button startButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_radicals_quiz_setup, container, false);
        listener = (SetupListener) getActivity();
        // Loads the saved choices before the displays below read them.
        QuizOptionsStore.load(getActivity());

        listText = v.findViewById(R.id.quiz_setup_list_name);
        listButton = v.findViewById(R.id.quiz_setup_list_button);
        recognitionButton = v.findViewById(R.id.quiz_setup_recognition_button);
        writingButton = v.findViewById(R.id.quiz_setup_writing_button);
        optionsButton = v.findViewById(R.id.quiz_setup_options_button);
        statsButton = v.findViewById(R.id.quiz_setup_stats_button);
        startButton = v.findViewById(R.id.quiz_setup_start_button);

        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadicalsListSelectorDialog dialog = new RadicalsListSelectorDialog();
                // Targeting this fragment is how the dialog's onSelected call comes back here. The
                // request code only tells this dialog apart from the options dialog.
                dialog.setTargetFragment(RadicalsQuizSetupFragment.this, 1);
                dialog.show(getActivity().getSupportFragmentManager(), "fragment_radicals_list_selector");
            }
        });
        recognitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skill 0 is recognition and 1 is writing, matching the checks in displaySkill.
                selectSkill(0);
            }
        });
        writingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSkill(1);
            }
        });
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdvancedOptionsFragment dialog = new AdvancedOptionsFragment();
                // The options dialog reports the repetitive-mode switch through
                // onOptionRepetitiveModeChanged below.
                dialog.setTargetFragment(RadicalsQuizSetupFragment.this, 2);
                dialog.show(getActivity().getSupportFragmentManager(), "fragment_radicals_quiz_advanced_options");
            }
        });
        statsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadicalsQuizStatsFragment dialog = new RadicalsQuizStatsFragment();
                Bundle arguments = new Bundle();
                // The stats dialog reads the list currently held in the store, so a new list
                // choice is reflected the next time it opens.
                arguments.putLong("args_selected_list_id", QuizOptionsStore.getListId());
                dialog.setArguments(arguments);
                dialog.show(getActivity().getSupportFragmentManager(), "fragment_radicals_quiz_stats");
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves once more so the quiz activity reads the latest choices.
                QuizOptionsStore.save(getActivity());
                Intent intent = new Intent();
                intent.setClass(getActivity(), Test.class);
                startActivity(intent);
            }
        });

        // Both displays read the options loaded above; they must come after the views are bound.
        displaySkill();
        displayList();
        return v;
    }

    /**
     * Runs once the host has finished its onCreate, so that it knows whether it shows two panes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The two-pane layout shows the stats beside the setup, so the button is only for one pane.
        statsButton.setVisibility(listener.isTwoPane() ? View.GONE : View.VISIBLE);
        // Tells the host the stored list at start, so its stats pane shows the right list before
        // any user choice.
        listener.onSelectList(QuizOptionsStore.getListId());
    }

    /**
     * Stores, saves, refreshes the buttons and then tells the host, so the host sees the saved
     * state.
     */
    public final void selectSkill(int skill) {
        QuizOptionsStore.quizMode = skill;
        QuizOptionsStore.save(getActivity());
        displaySkill();
        listener.onChangeSkill(skill);
    }

    /**
     * Exactly one button looks selected when the mode is 0 or 1; any other mode leaves both
     * unselected.
     */
    public final void displaySkill() {
        recognitionButton.setSelected(QuizOptionsStore.getQuizMode() == 0);
        writingButton.setSelected(QuizOptionsStore.getQuizMode() == 1);
    }

    /**
     * -98 and -99 are the recognition and writing review lists, 7 today's review; any other id is a
     * row of the radicals lists table.
     */
    public final void displayList() {
        long listId = QuizOptionsStore.getListId();
        if (listId == -98L) {
            listText.setText(getString(R.string.todays_review) + " - " + getString(R.string.recognition));
        } else if (listId == -99L) {
            listText.setText(getString(R.string.todays_review) + " - " + getString(R.string.writing));
        } else if (listId == 7L) {
            listText.setText(R.string.todays_review);
        } else {
            RadicalsListsDbAdapter lists = new RadicalsListsDbAdapter(getActivity());
            lists.open();
            // A list that is missing, or a null cursor, leaves the label empty.
            Cursor cursor = lists.queryById(listId);
            String name = "";
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // French users get the French name column; every other language falls back to
                    // the English one.
                    String nameField = AppPreferences.getLanguage(getActivity()).equals("fr") ? "nom_fr" : "nom_en";
                    name = cursor.getString(cursor.getColumnIndexOrThrow(nameField));
                }
                cursor.close();
            }
            // Each call opens and releases its own adapter, so nothing stays open between list
            // changes.
            lists.closeHelper();
            listText.setText(name);
        }
    }

    @Override
    public void onSelected(long id) {
        // Same order as selectSkill: store, save, show, then tell the host.
        QuizOptionsStore.listId = id;
        QuizOptionsStore.save(getActivity());
        displayList();
        listener.onSelectList(id);
    }

    @Override
    public void onOptionRepetitiveModeChanged(boolean enabled) {
        // The fragment only relays this option; it keeps no copy of it.
        listener.onOptionRepetitiveModeChanged(enabled);
    }
}
