/*
 * Hosts the listening fragment for the dialogue ids taken from the starting intent. The fragment
 * is added only on first creation; after a recreation the fragment manager restores it together
 * with its arguments. Options items go through MenuNavigator.
 */
package com.dorrevio.android.jasensei.modules.dialogues.listening.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.dialogues.DialoguesListeningFragment;
import app.menu.MenuNavigator;

/**
 * Listening practice over the dialogues picked in the dialogues list, passed as "dialogue_ids".
 */
public class DialoguesListeningActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialogues_listening);
        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.module_name_dialogues);

        // Adding again after a recreation would put a second fragment in the container over the
        // restored one.
        if (savedInstanceState == null) {
            ArrayList<Long> dialogueIds = (ArrayList<Long>) getIntent().getSerializableExtra("dialogue_ids");
            // An intent without the extra gives an empty list rather than null, so newInstance
            // always receives a list.
            if (dialogueIds == null) {
                dialogueIds = new ArrayList<>();
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.dialogues_listening_fragment_container, DialoguesListeningFragment.newInstance(dialogueIds))
                    .commit();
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
}
