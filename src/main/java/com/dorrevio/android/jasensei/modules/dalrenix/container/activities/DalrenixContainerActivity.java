/*
 * Hosts a culture book page for the Dalrenix module. onCreate sets up the toolbar and window
 * insets, takes the text id from the "text_id" extra (otherwise 1) and adds a
 * CultureBookPageFragment to the page container. The id is exposed through getTextId, the Host
 * callback. Between onStart and onStop the activity reports entering and leaving to the study-time
 * timeout bridge and holds the background image. The back key returns to the Dalrenix list.
 */
package com.dorrevio.android.jasensei.modules.dalrenix.container.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.dalrenix.list.activities.DalrenixList;

import app.menu.MenuNavigator;
import app.studytime.StudyTimeFacade;
import culturebook.CultureBookPageFragment;
import app.base.BaseActivity;

public class DalrenixContainerActivity extends BaseActivity implements CultureBookPageFragment.Host {
    public Toolbar toolbar;
    public boolean isReady = true;
    public Long textId;
    public boolean hasFrontPageArea = false;
    public Handler handler = new Handler();

    public DalrenixContainerActivity() {
        textId = 1L;
    }

    /**
     * Any exception from the study-time bridge is ignored, so lifecycle callbacks continue even if
     * timing cannot be reported. It is paired with stopSync in onStop.
     */
    public final void startSync() {
        try {
            StudyTimeFacade.getInstance().getTimeoutBridge().onContextEntered();
        } catch (Exception ignored) {}
    }

    public final void stopSync() {
        try {
            StudyTimeFacade.getInstance().getTimeoutBridge().onContextExited();
        } catch (Exception ignored) {}
    }

    @Override
    public Long getTextId() {
        return textId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dalrenix_container);

        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true); // setup window using root view from current content view

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.module_name_dalrenix);
        // True only when the inflated layout contains the front page area.
        if (findViewById(R.id.front_page_fragment_area) != null) hasFrontPageArea = true;

        // Without the extra, the constructor's default of 1 stays. getLongExtra also falls back to
        // 1 if the extra cannot be read as a long.
        if (getIntent() != null && getIntent().hasExtra("text_id")) {
            textId = getIntent().getLongExtra("text_id", 1);
        }

        CultureBookPageFragment fragment = new CultureBookPageFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        args.putLong("text_id", textId);
        fragmentTransaction.add(R.id.page, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down is handled, so holding back does not launch the list repeatedly.
        // Clear-top removes the activities above an existing list instance, this one included.
        // Returning true skips the default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, DalrenixList.class);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All toolbar menu items are handled by the shared navigator, whose result is returned
        // directly.
        return MenuNavigator.onItemSelected(item, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started here and stopped in onStop, so study time is only counted while the activity is
        // visible.
        startSync();
        JaSenseiApplication.setBackgroundImage(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopSync();
        JaSenseiApplication.releaseBackgroundImage(this);
    }
}
