/*
 * Inflates the learning layout, sets the toolbar with a back arrow and the module title, and
 * records whether a details pane is present. onLearningPractice starts Setup, while each other
 * listener callback finds the fragment in dorbeno_list_fragment anew and forwards the view to it.
 * Menus come from the shared main_menu and are dispatched through MenuNavigator. onStart and
 * onStop set and release the background image, so it is held only while the activity is visible.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.learning.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import app.base.BaseActivity;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import app.menu.MenuNavigator;
import com.dorrevio.android.jasensei.modules.dorbeno.learning.fragments.LearningFragment;
import com.dorrevio.android.jasensei.modules.dorbeno.learning.fragments.LearningListener;
import com.dorrevio.android.jasensei.modules.dorbeno.test.activities.Setup;

/**
 * Hosts LearningFragment and passes each view callback of LearningListener on to the fragment in
 * dorbeno_list_fragment.
 */
public class LearningActivity extends BaseActivity implements LearningListener {
    //Dual pane boolean
    private boolean hasDetailsPane = false;
    private boolean initialized = false;
    private boolean active = true;

    /**
     * The fragment is looked up on every call rather than stored, so the call reaches whatever
     * fragment is in the container now. The container must hold a LearningFragment or nothing.
     * With nothing, the instanceof test is false and the call is dropped. All the forwarding
     * handlers below follow this pattern.
     */
    @Override
    public void kanjiInfoHandler(View view) {
        LearningFragment fragment = (LearningFragment) getSupportFragmentManager().findFragmentById(R.id.dorbeno_list_fragment);
        if (fragment instanceof LearningFragment) {
            fragment.kanjiInfoHandler(view);
        }
    }

    @Override
    public void listenToSpeech(View view) {
        LearningFragment fragment = (LearningFragment) getSupportFragmentManager().findFragmentById(R.id.dorbeno_list_fragment);
        if (fragment instanceof LearningFragment) {
            fragment.listenToSpeech(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Show learning activity
        this.setContentView(R.layout.activity_dorbeno_learning);

        //Add toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        //Show back arrow
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Set toolbar title
        this.getSupportActionBar().setTitle(R.string.module_name_dorbeno);

        //Check for dual pane
        if (this.findViewById(R.id.verbs_details_fragment) != null) {
            this.hasDetailsPane = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Just show the global menu
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        // Inflates main_menu first, then lets the parent class decide the return value.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result comes entirely from MenuNavigator, so every item, including the back arrow, has
        // to be handled there.
        return MenuNavigator.onItemSelected(item, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        JaSenseiApplication.setBackgroundImage(this);
        JaSenseiApplication.setBackgroundImage(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        JaSenseiApplication.releaseBackgroundImage(this);
        JaSenseiApplication.releaseBackgroundImage(this);
    }

    @Override
    public void onLearningPractice() {
        // Practice the phrases in the phrases test
        Intent intent = new Intent(this, Setup.class);
        startActivity(intent);
    }

    @Override
    public void playAudioHandler(View view) {
        LearningFragment fragment = (LearningFragment) getSupportFragmentManager().findFragmentById(R.id.dorbeno_list_fragment);
        if (fragment instanceof LearningFragment) {
            fragment.playAudioHandler(view);
        }
    }

    @Override
    public void setFavoriteHandler(View view) {
        LearningFragment fragment = (LearningFragment) getSupportFragmentManager().findFragmentById(R.id.dorbeno_list_fragment);
        if (fragment instanceof LearningFragment) {
            fragment.setFavoriteHandler(view);
        }
    }

    @Override
    public void startAudioPlayingHandler(View view) {
        LearningFragment fragment = (LearningFragment) getSupportFragmentManager().findFragmentById(R.id.dorbeno_list_fragment);
        if (fragment instanceof LearningFragment) {
            // Both the playing and recording handlers pass only the clicked view, leaving the
            // audio work to the fragment.
            fragment.startAudioPlayingHandler(view);
        }
    }

    @Override
    public void startAudioRecordingHandler(View view) {
        LearningFragment fragment = (LearningFragment) getSupportFragmentManager().findFragmentById(R.id.dorbeno_list_fragment);
        if (fragment instanceof LearningFragment) {
            fragment.startAudioRecordingHandler(view);
        }
    }

}
