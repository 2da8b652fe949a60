package com.dorrevio.android.jasensei.modules.kana.quiz.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kana.test.activities.Test;

import app.database.KanaListDao;
import app.kana.KanaEntry;
import app.prefs.AppPreferences;

/**
 * Kana quiz setup. The screens that open it store the list ("list": a kana list id, -98 the
 * recognition review, -99 the writing review) and the skill aimed ("skill_aimed": 0 recognition,
 * 1 writing) in kana_module_prefs; here the user sees the list, picks the skill, opens the
 * advanced options and starts the kana test.
 */
public class KanaQuizSetupFragment extends Fragment implements KanaAdvancedOptionsFragment.OptionsListener {

    public TextView listText;
    public Button recognitionButton;
    public Button writingButton;
    public Button optionsButton;
    public Button startButton;
    public SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_kana_quiz_setup, container, false);
        prefs = AppPreferences.getPreferences(getActivity(), "kana_module_prefs");

        listText = v.findViewById(R.id.quiz_setup_list_name);
        recognitionButton = v.findViewById(R.id.quiz_setup_recognition_button);
        writingButton = v.findViewById(R.id.quiz_setup_writing_button);
        optionsButton = v.findViewById(R.id.quiz_setup_options_button);
        startButton = v.findViewById(R.id.quiz_setup_start_button);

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
                KanaAdvancedOptionsFragment options = new KanaAdvancedOptionsFragment();
                options.setTargetFragment(KanaQuizSetupFragment.this, 0);
                options.show(getParentFragmentManager(), "kana_quiz_advanced_options");
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The kana test reads its kana from "group" (7 all kana, as the list default here;
                // -98 and -99 the due kana of the reviews) and the skill from "answering_mode" (0
                // multiple choice, 1 drawing).
                prefs.edit().putInt("group", (int) prefs.getLong("list", 7L))
                        .putInt("answering_mode", prefs.getInt("skill_aimed", 0)).commit();
                Intent intent = new Intent();
                intent.setClass(getActivity(), Test.class);
                startActivity(intent);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each return, since the list selector and the review screens write them.
        displaySkill();
        displayList();
    }

    public final void selectSkill(int skill) {
        prefs.edit().putInt("skill_aimed", skill).apply();
        displaySkill();
    }

    public final void displaySkill() {
        int skill = prefs.getInt("skill_aimed", 0);
        recognitionButton.setSelected(skill == 0);
        writingButton.setSelected(skill == 1);
    }

    /**
     * Shows the list, and says so when the repetitive mode of the advanced options is on.
     */
    public final void displayList() {
        long listId = prefs.getLong("list", 7L);
        String name = "";
        if (listId == -98L) {
            name = getString(R.string.todays_review) + " - " + getString(R.string.recognition);
        } else if (listId == -99L) {
            name = getString(R.string.todays_review) + " - " + getString(R.string.writing);
        } else {
            KanaListDao lists = new KanaListDao(getActivity());
            lists.open2();
            Cursor cursor = lists.findById(listId, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    name = new KanaEntry(cursor).getLocalizedName(AppPreferences.getLanguage(getActivity()));
                }
                cursor.close();
            }
            lists.invalidateCache();
        }
        if (prefs.getInt("repetitive_mode", 0) == 1) {
            name += " - " + getString(R.string.quiz_opt_repetitive_mode);
        }
        listText.setText(name);
    }

    @Override
    public void onOptionRepetitiveModeChanged(boolean repetitiveMode) {
        displayList();
    }
}
