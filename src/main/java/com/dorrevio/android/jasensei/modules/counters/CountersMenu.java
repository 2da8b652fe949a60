package com.dorrevio.android.jasensei.modules.counters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.common.actionbar.ActionBarHelper;
import app.menu.MenuNavigator;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

/**
 * Main menu of the counters module.
 */
public class CountersMenu extends AppCompatActivity implements ActionBar.OnNavigationListener {
    /** Global application context so it can be called from anywhere */
    public static Context appContext;

    /** Module buttons */
    private Button lessonButton, learningButton, downloadButton;

    /** Skips the first navigation callback, fired when the activity opens */
    private boolean skipNavigation = true;

    /**
     * The buttons must be looked up before the installed check, because that check relabels
     * downloadButton.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set layout
        setContentView(R.layout.fragment_counters_main_menu);

        // Show the up button in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // AB navigation
        ActionBarHelper.setupNavigation(getSupportActionBar(), this, this, 10);

        // Make application context available globally
        appContext = getApplicationContext();

        // Initialize buttons
        lessonButton = (Button) findViewById(R.id.ButtonLesson);
        learningButton = (Button) findViewById(R.id.ButtonLearning);
        downloadButton = (Button) findViewById(R.id.ButtonDownload);

        // If module is already installed
        SharedPreferences prefs = getSharedPreferences("counters_module_prefs", Context.MODE_PRIVATE);
        // A missing key reads as 0, so before any install the button keeps its Download text, and
        // only exactly 1 switches it to Reinstall. These names must match prefsName and
        // installedKey in Install, which writes 1 on success and 0 on failure.
        if (prefs.getInt("module_installed", 0) == 1) {
            // Change "Download" button text to "Reinstall"
            downloadButton.setText(getResources().getString(R.string.button_reinstall));
        }

        // Set click listeners
        lessonButton.setOnClickListener(new CountersLessonListener(this));
        learningButton.setOnClickListener(new CountersLearningListener(this));
        downloadButton.setOnClickListener(new CountersDownloadListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu. This adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first event of a held back key is handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Go back to the main menu when pressing back
            Intent intent = new Intent();
            // If MainMenuActivity is already in the task, CLEAR_TOP finishes the activities above
            // it, including this one, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(CountersMenu.this, MainMenuActivity.class);

            startActivity(intent);

            // The key is consumed so the default back handling does not also run.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onNavigationItemSelected(int i, long l) {
        // The first callback comes from the setup in onCreate rather than from the user, so it is
        // swallowed once.
        if (skipNavigation) {
            skipNavigation = false;
            return true;
        } else {
            return ActionBarHelper.navigate(i, this, 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return MenuNavigator.onItemSelected(menuItem, this);
    }
}
