/*
 * Runs the group exercise inside one fragment: onCreateView reads the display flags and the list
 * choice from the verbs module preferences, opens the vocabulary DAO and wires four buttons, then
 * loadVerbs and showVerb put up the first verb. Each group button calls answer, which scores
 * against groupOf, advances current and redraws through showVerb, and showVerb reshuffles and
 * starts over once every verb was asked. The options dialog calls the setters back; they change
 * the fields and redraw, and a new list choice also reloads and reshuffles the verbs.
 */
package com.dorrevio.android.jasensei.modules.verbs.quiz_find_group.fragments;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.Collections;

import app.database.VocabularyDao;
import app.dictionary.VocabWord;
import app.prefs.AppPreferences;
import app.verb.ReviewIdLists;
import io.VerbsQuizOptionsFragment;

/**
 * "Ichidan or godan?": shows one verb at a time and asks for its group. The verbs come from the
 * list chosen in the options (0 common verbs, 1 tricky verbs, 2 random verbs), and the options
 * also choose which of kanji, kana, romaji and meaning are shown.
 */
public class QuizFindGroupMainFragment extends Fragment implements VerbsQuizOptionsFragment.OptionsListener {

    /**
     * Group codes compared in answer; groupOf returns one of them, or 0 for a word that is not a
     * verb.
     */
    public static final int GROUP_GODAN = 1;
    public static final int GROUP_ICHIDAN = 2;
    public static final int GROUP_IRREGULAR = 3;

    /**
     * Random verbs drawn from each of the godan and ichidan groups for the random list.
     */
    public static final int RANDOM_VERBS_PER_GROUP = 10;

    public SharedPreferences preferences;
    public VocabularyDao vocabularyDao;

    public TextView scoreText, kanjiText, kanaText, romajiText, meaningText, feedbackText;

    public boolean displayKanji, displayKana, displayRomaji, displayMeaning;
    public int selectedList;

    public ArrayList<VocabWord> verbs = new ArrayList<>();
    /**
     * Index in verbs of the verb on screen; answer increments it and showVerb wraps it back to 0.
     */
    public int current;
    /**
     * Score kept for the fragment's lifetime; changing the list in setSelectedList leaves it as it
     * is.
     */
    public int right;
    public int answered;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verbs_quizfindgroup_main, container, false);

        preferences = AppPreferences.getPreferences(getActivity(), "verbs_module_prefs");
        displayKanji = preferences.getBoolean("verbs_quiz_ichidangodan_settings_displayed_kanji", true);
        displayKana = preferences.getBoolean("verbs_quiz_ichidangodan_settings_displayed_kana", true);
        displayRomaji = preferences.getBoolean("verbs_quiz_ichidangodan_settings_displayed_romaji", true);
        displayMeaning = preferences.getBoolean("verbs_quiz_ichidangodan_settings_displayed_meaning", true);
        // Stored list 0, 1 or 2; the premium check below forces 0 for other users without changing
        // the stored value.
        selectedList = preferences.getInt("verbs_quiz_ichidangodan_settings_selected_list", 0);
        // the tricky and random lists are for premium users
        if (!JaSenseiApplication.isPremium(getActivity())) {
            selectedList = 0;
        }

        vocabularyDao = new VocabularyDao(getActivity());
        vocabularyDao.openDatabase();

        scoreText = view.findViewById(R.id.verbs_quizfindgroup_score);
        kanjiText = view.findViewById(R.id.verbs_quizfindgroup_kanji);
        kanaText = view.findViewById(R.id.verbs_quizfindgroup_kana);
        romajiText = view.findViewById(R.id.verbs_quizfindgroup_romaji);
        meaningText = view.findViewById(R.id.verbs_quizfindgroup_meaning);
        feedbackText = view.findViewById(R.id.verbs_quizfindgroup_feedback);

        view.findViewById(R.id.verbs_quizfindgroup_ichidan_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(GROUP_ICHIDAN);
            }
        });
        view.findViewById(R.id.verbs_quizfindgroup_godan_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(GROUP_GODAN);
            }
        });
        view.findViewById(R.id.verbs_quizfindgroup_irregular_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(GROUP_IRREGULAR);
            }
        });
        view.findViewById(R.id.verbs_quizfindgroup_options_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerbsQuizOptionsFragment options = new VerbsQuizOptionsFragment();
                options.setTargetFragment(QuizFindGroupMainFragment.this, 1);
                JaSenseiApplication.showDialogFragment(getActivity(), options, false);
            }
        });

        // Verbs are loaded before the first showVerb so that it has verbs.get(0) to show.
        loadVerbs();
        showVerb();
        return view;
    }

    /**
     * Fills the verbs of the selected list, in random order.
     */
    public void loadVerbs() {
        verbs.clear();
        if (selectedList == 2) {
            // Asks the DAO for up to 10 rows from each of two queries, so at most 20 verbs before
            // the filter in addVerbs.
            addVerbs(vocabularyDao.randomGodanVerbs(RANDOM_VERBS_PER_GROUP, null));
            addVerbs(vocabularyDao.randomIchidanVerbs(RANDOM_VERBS_PER_GROUP, null));
        } else {
            // 1 selects a copy of the secondary review ids; 0 and any other value fall back to the
            // primary ids.
            ArrayList ids = selectedList == 1 ? ReviewIdLists.copySecondaryIds() : ReviewIdLists.copyPrimaryIds();
            addVerbs(vocabularyDao.findByIds(ids, null));
        }
        // Shuffled once here, and again by showVerb each time current runs past the end.
        Collections.shuffle(verbs);
        current = 0;
    }

    public void addVerbs(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        // Positions before the first row so that the loop reads every row whatever the cursor's
        // position was.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            VocabWord verb = new VocabWord(cursor);
            // Words for which groupOf returns 0 are dropped, so every question has a right group.
            if (groupOf(verb) > 0) {
                verbs.add(verb);
            }
        }
        cursor.close();
    }

    /**
     * Godan for the v5 verbs (aru verbs included), ichidan for the v1 verbs, irregular for suru
     * and kuru; 0 for a word that is no verb.
     */
    public static int groupOf(VocabWord verb) {
        // Example: type 5 gives GROUP_GODAN (1), type 4 gives GROUP_IRREGULAR (3), and type 0 or 6
        // gives 0.
        switch (verb.getVerbType()) {
            case 1:
            case 5:
                return GROUP_GODAN;
            case 2:
                return GROUP_ICHIDAN;
            case 3:
            case 4:
                return GROUP_IRREGULAR;
            default:
                return 0;
        }
    }

    public void showVerb() {
        // The score is refreshed even with no verbs, while the verb labels keep their last text.
        scoreText.setText(getString(R.string.verbs_quiz_score, right, answered));
        if (verbs.isEmpty()) {
            return;
        }
        if (current >= verbs.size()) {
            // all verbs were asked: start again in a new order
            Collections.shuffle(verbs);
            current = 0;
        }
        VocabWord verb = verbs.get(current);
        kanjiText.setText(verb.getKanji());
        kanaText.setText(verb.getKana());
        romajiText.setText(verb.getRomaji());
        meaningText.setText(verb.getMeaningText(AppPreferences.getLanguage(getActivity()), 3, false));
        // GONE, not INVISIBLE, so the hidden fields take no space and the shown ones close up.
        kanjiText.setVisibility(displayKanji ? View.VISIBLE : View.GONE);
        kanaText.setVisibility(displayKana ? View.VISIBLE : View.GONE);
        romajiText.setVisibility(displayRomaji ? View.VISIBLE : View.GONE);
        meaningText.setVisibility(displayMeaning ? View.VISIBLE : View.GONE);
    }

    public void answer(int group) {
        if (verbs.isEmpty()) {
            return;
        }
        VocabWord verb = verbs.get(current);
        int expected = groupOf(verb);
        answered++;
        if (group == expected) {
            right++;
            feedbackText.setText(R.string.verbs_quiz_right);
        } else {
            // The feedback for a wrong answer names the verb and its right group; answering godan
            // for an ichidan verb shows its kanji, " : " and the ichidan label.
            int label = expected == GROUP_GODAN ? R.string.verbs_group_godan
                    : expected == GROUP_ICHIDAN ? R.string.verbs_group_ichidan : R.string.verbs_group_irregular;
            feedbackText.setText(getString(R.string.verbs_quiz_wrong, verb.getKanji() + " : " + getString(label)));
        }
        // current moves on after either outcome; showVerb handles reaching verbs.size().
        current++;
        showVerb();
    }

    /**
     * Each display setter is called back by the options dialog and redraws the current verb at
     * once with the new visibility, without reloading the list.
     */
    @Override
    public void setDisplayKanji(boolean displayKanji) {
        this.displayKanji = displayKanji;
        showVerb();
    }

    @Override
    public void setDisplayKana(boolean displayKana) {
        this.displayKana = displayKana;
        showVerb();
    }

    @Override
    public void setDisplayRomaji(boolean displayRomaji) {
        this.displayRomaji = displayRomaji;
        showVerb();
    }

    @Override
    public void setDisplayMeaning(boolean displayMeaning) {
        this.displayMeaning = displayMeaning;
        showVerb();
    }

    @Override
    public void setSelectedList(int selectedList) {
        // Reloads and reshuffles from the new list and restarts at index 0, while the score
        // carries over.
        this.selectedList = selectedList;
        loadVerbs();
        showVerb();
    }
}
