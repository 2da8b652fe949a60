/*
 * Inflates the speed reading quiz layout, applies window insets to the root view, and turns a Back
 * press into a return to the setup screen instead of the previous activity.
 */
package com.dorrevio.android.jasensei.modules.kana.speed_reading.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import app.base.BaseActivity;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

public class KanaSpdRdgQuizActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kana_spdrdg_quiz);

        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);
    }

    private void returnToSetup() {
        Intent intent = new Intent();
        // With this flag, an existing setup activity in the task is brought forward and every
        // activity above it, this quiz included, is cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, KanaSpdRdgSetupActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )  {
        // Only the first key-down counts; auto-repeat events from a held Back key fall through to
        // the default handling.
        if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
            returnToSetup();
            return true; // Consumed
        } else {
            return super.onKeyDown( keyCode, event ); // Let super handle it
        }
    }



}
