package com.dorrevio.android.jasensei.modules.main.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevio.android.jasensei.R;

import app.mainmenu2.MainMenuFragment;
import app.mainmenu2.TodayFragment;
import app.studytime.log.TodaySync;
import app.sync.SyncUtils;

/**
 * The launcher: hosts the today panel above the module grid of the main menu.
 */
public class MainMenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        if (savedInstanceState == null) {
            MainMenuFragment menu = new MainMenuFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_menu_today_container, new TodayFragment())
                    .add(R.id.main_menu_modules_fragment_container, menu)
                    .commit();
            // The action bars' Settings item (MenuNavigator) asks for the modules sheet.
            if (getIntent().getIntExtra("force_open_module_menu", 0) == 1) {
                getSupportFragmentManager().executePendingTransactions();
                menu.showModulesBottomSheet();
            }
        }
    }

    /**
     * At the app's start (and each return to the menu) a logged-in user's study time of the day
     * so far is backed up, and the lists and review progress changed on this device are synced.
     */
    @Override
    protected void onStart() {
        super.onStart();
        new TodaySync(this).startSyncOnStart();
        SyncUtils.syncIfNeeded(this, "MainMenuActivity");
    }
}
