/*
 * Runs a menu screen whose five buttons each pass this activity to their own click listener.
 * onCreate opens two DatabaseHelper handles and publishes the application context through the
 * static appContext. It also hides the activation button when drawing_answering_mode in
 * kana_module_prefs is 1. Both handles then go to ActivityModulesLoader before the listeners are
 * wired. Back goes to MainMenuActivity, the first navigation callback is ignored, and onDestroy
 * closes the handles that onCreate opened.
 */
package com.dorrevio.android.jasensei.modules.kana;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.common.actionbar.ActionBarHelper;
import app.menu.MenuNavigator;
import com.dorrevio.android.jasensei.common.loader.ActivityModulesLoader;
import app.database.DatabaseHelper;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

public class KanaMenu extends AppCompatActivity implements ActionBar.OnNavigationListener {
    /**
     * Public and static, so other code can reach a Context without this activity; it holds the
     * application context and stays null until the first onCreate.
     */
    public static Context appContext;
    private DatabaseHelper learningDatabase;
    private DatabaseHelper listsDatabase;
    private Button learningButton, testButton, activationButton, manageListsButton, mainMenuButton;
    /**
     * True until the first navigation callback, which is absorbed instead of navigating.
     */
    private boolean firstNavigation = true;

    /**
     * Returns to MainMenuActivity; CLEAR_TOP drops any activities stacked above an existing
     * instance.
     */
    final void goToMainMenu() {
        Intent startMenu = new Intent();
        startMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startMenu.setClass(this, MainMenuActivity.class);
        startActivity(startMenu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_kana_main_menu);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setupNavigation(getSupportActionBar(), this, this, 1);

        // Each handle gets one openDatabase2 call, matched by one closeDatabase2 call per handle
        // in onDestroy.
        learningDatabase = DatabaseHelper.getInstance(this);
        learningDatabase.openDatabase2();
        listsDatabase = DatabaseHelper.getInstance(this);
        listsDatabase.openDatabase2();

        // Set on every onCreate, so appContext always refers to the application context once this
        // screen has been created.
        appContext = getApplicationContext();
        learningButton = (Button) findViewById(R.id.ButtonLearning);
        activationButton = (Button) findViewById(R.id.ButtonActivation);
        testButton = (Button) findViewById(R.id.ButtonTest);
        manageListsButton = (Button) findViewById(R.id.ButtonManageLists);
        mainMenuButton = (Button) findViewById(R.id.ButtonMainMenu);

        SharedPreferences kanaPrefs = getApplicationContext().getSharedPreferences("kana_module_prefs", MODE_PRIVATE);
        // A missing key reads as 0; only the value 1 hides the activation button, and any other
        // value leaves it visible.
        int currentMode = kanaPrefs.getInt("drawing_answering_mode", 0);
        if (currentMode == 1) {
            activationButton.setVisibility(View.GONE);
        }
        ActivityModulesLoader modulesLoader = new ActivityModulesLoader();
        // This must follow the two openDatabase2 calls because both handles are passed in.
        modulesLoader.load(this, learningDatabase, listsDatabase);

        // Click listening
        learningButton.setOnClickListener(new LearningClickListener(this));
        testButton.setOnClickListener(new TestClickListener(this));
        activationButton.setOnClickListener(new ActivationClickListener(this));
        manageListsButton.setOnClickListener(new ManageListsClickListener(this));
        mainMenuButton.setOnClickListener(new MainMenuClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // There is no installing guard here; every item goes straight to MenuNavigator.
        return MenuNavigator.onItemSelected(item, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handles are closed after super.onDestroy, in reverse order of opening.
        listsDatabase.closeDatabase2();
        learningDatabase.closeDatabase2();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // A first back press always leaves for the main menu and is consumed; repeats and
            // other keys use the default handling.
            goToMainMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        boolean result = true;
        // The first callback is only recorded and returns true; later selections navigate with
        // position 1 and return its result.
        if (firstNavigation)
            firstNavigation = false;
        else result = ActionBarHelper.navigate(itemPosition, this, 1);
        return result;
    }
}
