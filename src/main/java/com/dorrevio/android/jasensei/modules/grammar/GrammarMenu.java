package com.dorrevio.android.jasensei.modules.grammar;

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
 * Main menu of the grammar module.
 */
public class GrammarMenu extends AppCompatActivity implements ActionBar.OnNavigationListener {
    /** Global application context so it can be called from anywhere */
    public static Context appContext;

    /** Module buttons */
    private Button learningButton, explanationButton, downloadButton, manageListsButton;

    /** Skips the first navigation callback, fired when the activity opens */
    private boolean skipNavigation = true;

    /**
     * The buttons must be found before the installed check, because that check relabels
     * downloadButton.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set layout
        setContentView(R.layout.fragment_grammar_main_menu);

        // Show the up button in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // AB navigation
        ActionBarHelper.setupNavigation(getSupportActionBar(), this, this, 8);

        // Make application context available globally
        appContext = getApplicationContext();

        // Initialize buttons
        learningButton = (Button) findViewById(R.id.ButtonLearning);
        explanationButton = (Button) findViewById(R.id.ButtonExplanation);
        downloadButton = (Button) findViewById(R.id.ButtonDownload);
        manageListsButton = (Button) findViewById(R.id.ButtonManageLists);

        // If module is already installed
        SharedPreferences prefs = getSharedPreferences("grammar_module_prefs", Context.MODE_PRIVATE);
        // A missing key reads as 0, so a fresh device keeps the Download label, and only a stored
        // value of exactly 1 shows Reinstall.
        if (prefs.getInt("module_installed", 0) == 1) {
            // Change "Download" button text to "Reinstall"
            downloadButton.setText(getResources().getString(R.string.button_reinstall));
        }

        // Set click listeners
        explanationButton.setOnClickListener(new GrammarLessonListener(this));
        learningButton.setOnClickListener(new GrammarLearningListener(this));
        downloadButton.setOnClickListener(new GrammarDownloadListener(this));
        manageListsButton.setOnClickListener(new GrammarManageListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu. This adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means a held back key triggers the navigation only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Go back to the main menu when pressing back
            Intent intent = new Intent();
            // If MainMenuActivity is already in the task, CLEAR_TOP finishes the activities above
            // it, including this menu, rather than adding another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(GrammarMenu.this, MainMenuActivity.class);

            startActivity(intent);

            // The event is consumed so the default back handling does not also finish the
            // activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onNavigationItemSelected(int i, long l) {
        // The first callback fires during the navigation setup in onCreate, not from the user, so
        // it is swallowed once and later ones navigate.
        if (skipNavigation) {
            skipNavigation = false;
            return true;
        } else {
            return ActionBarHelper.navigate(i, this, 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every options item is passed on as is; unlike Install, nothing here blocks leaving.
        return MenuNavigator.onItemSelected(menuItem, this);
    }
}
