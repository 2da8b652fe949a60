/*
 * Shows the speed reading setup layout with window insets applied and sends a first Back press to
 * the main menu. It clears activities above an existing main menu instance and finishes itself.
 */
package com.dorrevio.android.jasensei.modules.kana.speed_reading.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import app.base.BaseActivity;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

public class KanaSpdRdgSetupActivity extends BaseActivity {

    /**
     * Public defaults for the chosen id and the timed mode, 1 and untimed; nothing in this class
     * changes them after construction.
     */
    public Long selectedId = 1L;
    public boolean isTimed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kana_spdrdg_setup);

        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);
    }

    private void returnToMainMenu() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainMenuActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )  {
        // A repeat count of zero limits the navigation to the initial press, so holding Back does
        // not relaunch the menu repeatedly.
        if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
            returnToMainMenu();
            return true; // Consumed
        } else {
            return super.onKeyDown( keyCode, event ); // Let super handle it
        }
    }

}
