package com.dorrevio.android.jasensei.modules.dorbeno;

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
import help.HelpDialogs;
import app.menu.MenuNavigator;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

/**
 * Menu screen for the phrases module. Its download button label follows the "module_installed"
 * flag in "dorbeno_module_prefs".
 */
public class DorbenoMenu extends AppCompatActivity implements OnNavigationListener {
    /**
     * Static, so every instance shares it and each onCreate reassigns it. It holds the application
     * context, not this activity.
     */
    public static Context appContext;
    /**
     * The first navigation callback after setupActionBar is swallowed. It is reset only when a new
     * instance is created.
     */
    private boolean firstNavigation = true;
    private Button communicationButton;
    private Button learningButton;
    private Button testButton;
    private Button downloadButton; // used to reinstall module
    private Button mainMenuButton;

    /**
     * This method launches the main menu activity.
     */
    final void returnToMainMenu() {
        Intent i = new Intent();
        // If MainMenuActivity is already in the task, this finishes the activities above it, this
        // one included, instead of stacking another main menu on top.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setClass(DorbenoMenu.this, MainMenuActivity.class);
        DorbenoMenu.this.startActivity(i);
    }

    /**
     * Called when the activity is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set main menu layout
        setContentView(R.layout.fragment_dorbeno_main_menu);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set up actionbar for this screen
        ActionBarHelper
                .setupNavigation(
                        getSupportActionBar(), this, this, 4
                );

        // Get app context
        appContext = getApplicationContext();

        // Find and bind event listeners to buttons
        communicationButton = (Button) findViewById(R.id.ButtonCommunication);
        learningButton = (Button) findViewById(R.id.ButtonLearning);
        testButton = (Button) findViewById(R.id.ButtonTest);
        downloadButton = (Button) findViewById(R.id.ButtonDownload);
        mainMenuButton = (Button) findViewById(R.id.ButtonMainMenu);

        // Display help for this menu
        HelpDialogs.showHelpDialog(this, "help_main_menu_dorbeno",
                getResources().getString(R.string.dorbeno_help_main_menu));

        // Get module install status from app preferences
        SharedPreferences preferences = getSharedPreferences(
                "dorbeno_module_prefs", 0);
        // A missing key reads as 0, so the default label stays until an install writes 1. Only the
        // exact value 1 switches the label to reinstall.
        int isModuleInstalled = preferences.getInt("module_installed", 0);

        // Change install button text if module is installed
        if (isModuleInstalled == 1) {
            downloadButton.setText(getResources().getString(
                    R.string.button_reinstall));
        }

        // Click on buttons
        communicationButton.setOnClickListener(new CommunicationButtonListener(this));
        learningButton.setOnClickListener(new LearningButtonListener(this));
        testButton.setOnClickListener(new TestButtonListener(this));
        // The same listener serves install and reinstall. Only the label differs.
        downloadButton.setOnClickListener(new DownloadButtonListener(this));
        mainMenuButton.setOnClickListener(new MainMenuButtonListener(this));

    }

    /**
     * This method initialises the default options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * This method catches key presses, and returns to the main menu if
     * back is pressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Only the first back event returns to the main menu. Held-key repeats fall through to the
        // default handling. Returning true keeps the default back behaviour from finishing this
        // screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            // Return to main menu
            returnToMainMenu();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Handles action bar navigation; the first call, made on launch,
     * is ignored.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        boolean result;
        // Prevent on launch
        if (firstNavigation) {
            // This call comes from setting up list navigation, not from the user. Consuming it
            // keeps the screen from navigating away on launch.
            result = true;
            firstNavigation = false;
        } else {
            result = ActionBarHelper.navigate(
                    itemPosition, this, 1
            );
        }
        return result;
    }

    /**
     * This method loads the appropriate intent based on actionbar or menu
     * item selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuNavigator
                .onItemSelected(item, this);
    }

}
