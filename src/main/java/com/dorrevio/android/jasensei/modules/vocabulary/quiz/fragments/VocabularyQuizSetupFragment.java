/*
 * Lets the user pick a word list and a skill, opens the advanced options and stats dialogs, and
 * starts the quiz. Settings are loaded before anything is displayed. Each change goes through the
 * same order: update VocabularySettings, save, refresh the view, then tell the host through
 * OnSetupListener. Forced words held by Setup take precedence over the saved list id until a list
 * is picked.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.quiz.fragments;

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
import com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Setup;
import com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Test;

import java.util.ArrayList;

import app.database.VocabularyListDao;
import app.dictionary.WordList;
import app.prefs.AppPreferences;
import app.vocabulary.listdialog.VocabularyListSelectorFragment;
import vocabulary3.VocabularySettings;

/**
 * Vocabulary quiz setup: the list to study, the skill aimed (recognition or writing) and the
 * advanced options. The choices live in VocabularySettings and are saved on each change; the host
 * activity is told of them so that its stats pane follows.
 */
public class VocabularyQuizSetupFragment extends Fragment implements VocabularyListSelectorFragment.OnListSelectedListener, AdvancedOptionsFragment.QuizOptionsListener {

    /**
     * -100 is the list made of the forced word ids of Setup.
     */
    public static final long FORCED_WORDS_LIST_ID = -100L;

    /**
     * Implemented by the host activity.
     */
    public interface OnSetupListener {
        void onOptionRepetitiveModeChanged(boolean repetitiveMode);

        void onSelectList(Long listId);

        void onChangeSkill(Integer skillId);

        boolean isTwoPane();
    }

    public OnSetupListener listener;
    public TextView listText;
    public Button listButton;
    public Button recognitionButton;
    public Button writingButton;
    public Button optionsButton;
    public Button statsButton;
    public Button startButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vocabulary_quiz_setup, container, false);
        // The host activity must implement OnSetupListener, or this cast throws
        // ClassCastException.
        listener = (OnSetupListener) getActivity();
        // Settings must be loaded before displaySkill and displayList below read them.
        VocabularySettings.load(getActivity());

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
                VocabularyListSelectorFragment dialog = new VocabularyListSelectorFragment();
                // This fragment implements OnListSelectedListener, and its onListSelected stores
                // and shows the list that was picked.
                dialog.setTargetFragment(VocabularyQuizSetupFragment.this, 1);
                dialog.show(getActivity().getSupportFragmentManager(), "fragment_vocabulary_list_selector");
            }
        });
        recognitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                // This fragment implements QuizOptionsListener, and the repetitive mode change
                // reaches the host through onOptionRepetitiveModeChanged.
                dialog.setTargetFragment(VocabularyQuizSetupFragment.this, 2);
                dialog.show(getActivity().getSupportFragmentManager(), "fragment_vocabulary_quiz_advanced_options");
            }
        });
        statsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VocabularyQuizStatsFragment dialog = new VocabularyQuizStatsFragment();
                // The arguments come from currentListId, so forced words are shown in place of the
                // saved list.
                dialog.setArguments(statsArguments(currentListId()));
                dialog.show(getActivity().getSupportFragmentManager(), "fragment_vocabulary_quiz_stats");
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current settings are written before the Test activity is launched.
                VocabularySettings.save(getActivity());
                Intent intent = new Intent();
                intent.setClass(getActivity(), Test.class);
                startActivity(intent);
            }
        });

        // The two-pane layout shows the stats beside the setup, so the button is only for one pane.
        statsButton.setVisibility(listener.isTwoPane() ? View.GONE : View.VISIBLE);
        displaySkill();
        displayList();
        // The host is told of the starting list, so its stats pane matches the list shown here.
        listener.onSelectList(currentListId());
        return v;
    }

    /**
     * The forced words, when there are some, take the place of the saved list.
     */
    public final long currentListId() {
        // Forced words hide the saved list id without changing it.
        return Setup.hasForcedWords() ? FORCED_WORDS_LIST_ID : VocabularySettings.getListId();
    }

    /**
     * The bundle keys match those read by VocabularyQuizStatsFragment.onCreateView. The close
     * button flag is the int 1 and the mode toggle is on. Only the forced list adds the word ids,
     * copied into a new ArrayList, and its title.
     */
    public static Bundle statsArguments(long listId) {
        Bundle arguments = new Bundle();
        arguments.putLong("args_selected_list_id", listId);
        arguments.putInt("args_display_close_button", 1);
        arguments.putBoolean("args_show_mode_toggle", true);
        if (listId == FORCED_WORDS_LIST_ID) {
            arguments.putIntegerArrayList("args_dynamic_word_ids", new ArrayList<>(Setup.forcedWordIds));
            arguments.putString("args_dynamic_list_title", Setup.forcedWordTitle);
        }
        return arguments;
    }

    /**
     * Skill 0 is recognition and 1 is writing. The choice is saved at once, so it survives without
     * pressing start.
     */
    public final void selectSkill(int skill) {
        VocabularySettings.setSkillAimed(skill);
        VocabularySettings.save(getActivity());
        displaySkill();
        listener.onChangeSkill(skill);
    }

    public final void displaySkill() {
        // The two buttons are selected from the stored skill, and a value other than 0 or 1
        // selects neither.
        recognitionButton.setSelected(VocabularySettings.getSkillAimed() == 0);
        writingButton.setSelected(VocabularySettings.getSkillAimed() == 1);
    }

    /**
     * -98 and -99 are today's recognition and writing reviews, -100 the forced words; any other id
     * is a row of the vocabulary lists table.
     */
    public final void displayList() {
        long listId = currentListId();
        if (listId == FORCED_WORDS_LIST_ID) {
            listText.setText(Setup.forcedWordTitle);
        } else if (listId == -98L) {
            listText.setText(getString(R.string.todays_review) + " - " + getString(R.string.recognition));
        } else if (listId == -99L) {
            listText.setText(getString(R.string.todays_review) + " - " + getString(R.string.writing));
        } else {
            // If no row has this id, the text is set to an empty string.
            listText.setText(listName(getActivity(), listId));
        }
    }

    /**
     * Name of a row of the vocabulary lists table in the user's language, empty when there is no
     * such row.
     */
    public static String listName(android.content.Context context, long listId) {
        VocabularyListDao lists = new VocabularyListDao(context);
        lists.open2();
        Cursor cursor = lists.findById(listId);
        String name = "";
        if (cursor != null) {
            // A cursor with no rows leaves the name empty.
            if (cursor.getCount() > 0) {
                WordList list = new WordList(cursor);
                // Any language other than "fr" uses the English name.
                name = AppPreferences.getLanguage(context).equals("fr") ? list.nameFr : list.nameEn;
            }
            cursor.close();
        }
        // A list row with a null name still yields an empty string.
        return name == null ? "" : name;
    }

    @Override
    public void onListSelected(long listId) {
        // Picking a list ends the forced word selection
        if (Setup.hasForcedWords()) {
            // Forced words are cleared before displayList runs. Otherwise currentListId would
            // still return the forced list and the new list would not be shown.
            Setup.clearForcedWords();
        }
        VocabularySettings.setListId(listId);
        VocabularySettings.save(getActivity());
        displayList();
        listener.onSelectList(listId);
    }

    @Override
    public void onOptionRepetitiveModeChanged(boolean repetitiveModeValue) {
        // The change is only forwarded to the host, so its stats pane can show or hide the review
        // distribution.
        listener.onOptionRepetitiveModeChanged(repetitiveModeValue);
    }
}
