package com.dorrevio.android.jasensei.modules.kana.quiz.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kana.test.activities.Test;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

import app.base.BaseActivity;
import app.database.SelmeRenDao;
import app.kana.KanaEntry;
import app.menu.MenuNavigator;
import app.prefs.AppPreferences;

/**
 * Kana quiz setup. The screens that open it store the list ("list": a kana list id, -98 the
 * recognition review, -99 the writing review) and the skill aimed ("skill_aimed": 0 recognition,
 * 1 writing) in kana_module_prefs; here the user sees the list, picks the skill and starts the
 * kana test.
 */
public class Setup extends BaseActivity {

    public TextView listText;
    public Button recognitionButton;
    public Button writingButton;
    public Button startButton;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kana_quiz_setup);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), Setup.this, true, true);
        prefs = AppPreferences.getPreferences(this, "kana_module_prefs");

        listText = findViewById(R.id.quiz_setup_list_name);
        recognitionButton = findViewById(R.id.quiz_setup_recognition_button);
        writingButton = findViewById(R.id.quiz_setup_writing_button);
        startButton = findViewById(R.id.quiz_setup_start_button);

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
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The kana test reads its kana from "group" (7 all kana, as the list default here)
                // and the skill from "answering_mode" (0 multiple choice, 1 drawing).
                prefs.edit().putInt("group", (int) prefs.getLong("list", 7L))
                        .putInt("answering_mode", prefs.getInt("skill_aimed", 0)).commit();
                Intent intent = new Intent();
                intent.setClass(Setup.this, Test.class);
                startActivity(intent);
            }
        });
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

    public final void displayList() {
        long listId = prefs.getLong("list", 7L);
        if (listId == -98L) {
            listText.setText(getString(R.string.todays_review) + " - " + getString(R.string.recognition));
        } else if (listId == -99L) {
            listText.setText(getString(R.string.todays_review) + " - " + getString(R.string.writing));
        } else {
            SelmeRenDao lists = new SelmeRenDao(this);
            lists.open2();
            Cursor cursor = lists.findById(listId, null);
            String name = "";
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    name = new KanaEntry(cursor).getLocalizedName(AppPreferences.getLanguage(this));
                }
                cursor.close();
            }
            lists.invalidateCache();
            listText.setText(name);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuNavigator.onItemSelected(item, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Back goes to the main menu, as on the other quiz setup screens.
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(Setup.this, MainMenuActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
