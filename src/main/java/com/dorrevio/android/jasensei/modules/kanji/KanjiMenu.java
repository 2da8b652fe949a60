/*
 * Builds the kanji module's menu screen. onCreate binds six buttons, opens two database helpers
 * and passes both to ActivityModulesLoader, then gives each button a click listener built with
 * this activity. A stored "drawing_answering_mode" of 1, which the kanji Install screen writes
 * after a successful installation, hides the activation button. The helpers stay open for the
 * activity's lifetime and are closed in onDestroy. The back key, the action-bar list and the
 * options menu lead to other screens.
 */
package com.dorrevio.android.jasensei.modules.kanji;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.common.actionbar.ActionBarHelper;
import app.menu.MenuNavigator;
import com.dorrevio.android.jasensei.common.loader.ActivityModulesLoader;
import app.database.DatabaseHelper;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

public class KanjiMenu extends AppCompatActivity implements ActionBar.OnNavigationListener {

    /**
     * Each helper is obtained from DatabaseHelper.getInstance(this), opened in onCreate and closed
     * in onDestroy, so it is only usable between those two callbacks.
     */
    private DatabaseHelper listDataHelper;
    private DatabaseHelper kanjiDataHelper;
    private Button learningButton;
    private Button testButton;
    private Button searchButton;
    private Button activationButton;
    private Button extractorButton;
    private Button manageListsButton;
    /**
     * Cleared by the first onNavigationItemSelected call and never set back, so only that one
     * selection is skipped.
     */
    private boolean initialNavigation = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_kanji_main_menu);

        // setup action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setupNavigation(getSupportActionBar(), this, this, 2);

        // setup database helpers
        listDataHelper = DatabaseHelper.getInstance(this);
        listDataHelper.openDatabase2();
        kanjiDataHelper = DatabaseHelper.getInstance(this);
        kanjiDataHelper.openDatabase2();

        // setup buttons
        learningButton = (Button) findViewById(R.id.ButtonLearning);
        testButton = (Button) findViewById(R.id.ButtonTest);
        searchButton = (Button) findViewById(R.id.ButtonSearch);
        activationButton = (Button) findViewById(R.id.ButtonActivation);
        manageListsButton = (Button) findViewById(R.id.ButtonManageLists);
        extractorButton = (Button) findViewById(R.id.ButtonExtractor);

        TextView creditsTextView = (TextView) findViewById(R.id.text_kanji_main_credits);
        // LinkMovementMethod lets links inside the credits text respond to taps.
        creditsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // hide the activation button when the drawing answering mode is set
        SharedPreferences settings = getApplicationContext().getSharedPreferences("kanji_module_prefs", MODE_PRIVATE);
        // Defaults to 0 when the key was never written, so the button stays visible until an
        // installation stores 1.
        int answerDrawingMode = settings.getInt("drawing_answering_mode", 0);
        if (answerDrawingMode == 1) {
            activationButton.setVisibility(View.GONE);
        }

        // load activity fragment modules
        ActivityModulesLoader amLoader = new ActivityModulesLoader();
        // Runs only after both openDatabase2 calls, so the loader receives opened helpers.
        amLoader.load(this, listDataHelper, kanjiDataHelper);

        // setup listeners
        learningButton.setOnClickListener(new KanjiLearningClickListener(this));
        testButton.setOnClickListener(new KanjiTestClickListener(this));
        searchButton.setOnClickListener(new KanjiSearchClickListener(this));
        activationButton.setOnClickListener(new KanjiActivationClickListener(this));
        extractorButton.setOnClickListener(new KanjiExtractorClickListener(this));
        manageListsButton.setOnClickListener(new KanjiManageListsClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // close databases
        kanjiDataHelper.closeDatabase2();
        // Closed in the reverse order of their opening in onCreate.
        listDataHelper.closeDatabase2();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the initial press is handled here; auto-repeat events with a nonzero repeat count
        // fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent i = new Intent();
            // If MainMenuActivity is already in the task, CLEAR_TOP finishes every activity above
            // it, this one included, instead of stacking another copy.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setClass(this, MainMenuActivity.class);
            startActivity(i);
            // Returning true consumes the key, so the default back handling does not also run.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        // The skipped selection is reported as handled without calling ActionBarHelper.navigate.
        if (initialNavigation) {
            initialNavigation = false;
            return true;
        }
        return ActionBarHelper.navigate(position, this, 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including the up button enabled in onCreate, is routed to
        // MenuNavigator.
        return MenuNavigator.onItemSelected(item, this);
    }

}
