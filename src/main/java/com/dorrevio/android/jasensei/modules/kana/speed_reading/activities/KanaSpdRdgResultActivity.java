/*
 * Shows the speed reading result layout with window insets applied and, like the quiz screen, maps
 * a first Back press to a return to the setup screen.
 */
package com.dorrevio.android.jasensei.modules.kana.speed_reading.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import app.base.BaseActivity;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

public class KanaSpdRdgResultActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kana_spdrdg_result);

        JaSenseiApplication.applyWindowInsets(getWindow().getDecorView().getRootView(), this, true, true);
    }

    private void returnToSetup() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, KanaSpdRdgSetupActivity.class);
        startActivity(intent);
        // Finishing here keeps the result screen from staying behind the setup screen when the
        // flag finds no setup instance to clear down to.
        finish();
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )  {
        // Only the initial press navigates, so holding Back does not launch the setup screen again
        // and again.
        if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
            returnToSetup();
            return true; // Consumed
        } else {
            return super.onKeyDown( keyCode, event ); // Let super handle it
        }
    }



}
