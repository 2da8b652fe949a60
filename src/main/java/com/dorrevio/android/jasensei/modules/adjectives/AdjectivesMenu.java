/*
 * Shows the module's menu screen and wires each button to its own click listener, each built with
 * this activity. onCreate inflates the layout and sets up the action bar's up button and list
 * navigation. It stores the application context in a static field and relabels the download button
 * when the module's preferences record an install. The preference file and key are the same ones
 * the install screen writes after it checks the installed folder. Back presses, list navigation
 * and options items are redirected to the main menu, ActionBarHelper and MenuNavigator.
 */
package com.dorrevio.android.jasensei.modules.adjectives;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar.OnNavigationListener;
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
 * Adjectives module menu activity
 */
public class AdjectivesMenu extends AppCompatActivity implements OnNavigationListener {

    /**
     * Member fields
     */
    public static Context appContext;
    private Button lessonButton;
    private Button conjugatorButton;
    private Button downloadButton;
    private Button manageListsButton;
    // the first navigation callback is ignored
    private boolean firstNavigation = true;

    /**
     * (non-Javadoc)
     *
     * @see androidx.appcompat.app.AppCompatActivity#onCreate()
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_adjectives_main_menu);
        // set up action bar with navigation list
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() returns null when the theme has no action bar, so this screen
        // needs a theme that provides one.
        actionBar.setDisplayHomeAsUpEnabled(true);
        // This activity is passed both as the context and as the OnNavigationListener, so list
        // selections come back to onNavigationItemSelected below.
        ActionBarHelper.setupNavigation(getSupportActionBar(), this, this, 5);
        appContext = getApplicationContext();
        // set up views and listeners
        lessonButton = (Button) findViewById(R.id.ButtonLesson);
        conjugatorButton = (Button) findViewById(R.id.ButtonConjugator);
        downloadButton = (Button) findViewById(R.id.ButtonDownload);
        manageListsButton = (Button) findViewById(R.id.ButtonManageLists);
        // download button text
        SharedPreferences settings = getSharedPreferences("adjectives_module_prefs", Context.MODE_PRIVATE);
        // A missing key reads as 0, so a fresh device keeps the layout's default label. Only the
        // value 1, written by Install after a successful folder check, switches it to the
        // reinstall text.
        int moduleInstalled = settings.getInt("module_installed", 0);
        if (moduleInstalled == 1) {
            downloadButton.setText(getResources().getString(R.string.button_reinstall));
        }
        // set up listeners
        conjugatorButton.setOnClickListener(new ConjugatorClickListener(this));
        lessonButton.setOnClickListener(new LessonClickListener(this));
        downloadButton.setOnClickListener(new DownloadClickListener(this));
        manageListsButton.setOnClickListener(new ManageListsClickListener(this));
    }

    /**
     * (non-Javadoc)
     *
     * @see androidx.appcompat.app.AppCompatActivity#onCreateOptionsMenu()
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * (non-Javadoc)
     *
     * @see android.app.Activity#onKeyDown()
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            // clear the activities above the main menu
            Intent intent = new Intent();
            // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainMenuActivity in the task is brought
            // forward and the activities above it, this one included, are finished, instead of a
            // new copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // go back to main menu
            intent.setClass(this, MainMenuActivity.class);
            startActivity(intent);
            // Returning true consumes the press, so the default back handling never runs. Repeated
            // key events from holding the button fall through to the super call.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * (non-Javadoc)
     *
     * @see androidx.appcompat.app.ActionBar.OnNavigationListener#onNavigationItemSelected()
     */
    @Override
    public boolean onNavigationItemSelected(int position, long itemId) {
        // The first navigation callback is consumed without calling ActionBarHelper.navigate, so
        // this screen stays open while the list shows its initial item.
        if (firstNavigation) {
            firstNavigation = false;
            return true;
        } else {
            return ActionBarHelper.navigate(position, this, 1);
        }
    }

    /**
     * (non-Javadoc)
     *
     * @see android.app.Activity#onOptionsItemSelected()
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including those inflated from main_menu, is resolved by
        // MenuNavigator with this activity.
        return MenuNavigator.onItemSelected(item, this);
    }

}
