package com.dorrevio.android.jasensei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

import app.datainit.DataInitTask;

/**
 * Refreshes the signed-in member's profile from the server (DataInitTask), then opens the main
 * menu.
 */
public class Main extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new DataInitTask(this).execute();
    }

    public void onDataInitFinished() {
        startActivity(new Intent(this, MainMenuActivity.class));
        finish();
    }
}
