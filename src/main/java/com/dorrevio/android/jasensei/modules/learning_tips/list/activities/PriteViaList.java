package com.dorrevio.android.jasensei.modules.learning_tips.list.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;

import app.base.BaseActivity;

import app.database.LearningTipDao;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.learning_tips.list.fragments.PriteViaListFragment;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

/**
 * @file PriteViaList.java
 * @brief This activity is used to display the learning tips list.
 */
public class PriteViaList extends BaseActivity {

// ================== VARIABLE DECLARATION =====================================================================================================

    //------------OBJECTS--------------

    //used to get tips data from db
    public LearningTipDao database;
    //Cursor object for query
    public Cursor cursor;

    //------------VARIABLES--------------

    public boolean initialized = true;

// ================= METHOD OVERRIDES ========================================================================================================

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //Method: onCreate
    //This creates the root structure of the actual view's layout, it is called once.
    //The layout gets set and the database opened.
    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);

        //populate layout
        setContentView(R.layout.activity_pritevia_list);

        //set this activity as context for the app
        JaSenseiApplication.applyWindowInsets(this.getWindow().getDecorView().getRootView(),this,true,true);

        //open database
        database = new LearningTipDao(this);
        // This is opened here and closed in onDestroy, so it lives exactly as long as the
        // activity.
        database.open();

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //Method: onDestroy
    //This is called by the OS when this activity is terminated.
    //We close here the database connection properly to avoid resource leak.
    @Override
    public void onDestroy() {
        super.onDestroy();

        //close database connection
        database.closeDatabase();
        //close a last time any existing cursor if needed
        if (cursor instanceof Cursor) {
            cursor.close();
            cursor = null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //Method: onKeyDown
    //Listener on hardware back button, used to return to main menu.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press goes to the main menu. Auto-repeated events fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //return to main menu
            returnToMainMenu();

            // Consuming the event stops the default back behaviour from also finishing this
            // activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //Method: onResume
    //Reloads the tips list from the list fragment.
    @Override
    public void onResume() {
        super.onResume();

        //reload list from fragment, language may have changed
        PriteViaListFragment listFragment = (PriteViaListFragment) getSupportFragmentManager().findFragmentById(R.id.pritevia_list_fragment);
        if (listFragment != null) {
            // The fragment is looked up in the layout each resume. If it is not found, nothing is
            // reloaded.
            listFragment.loadTips();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //Method: onStart
    //This is called by the OS when this activity is started.
    //Sets the background image.
    @Override
    public void onStart() {
        super.onStart();

        //Set background image
        JaSenseiApplication.setBackgroundImage(this);

    }

    /**
     * This releases the background image set in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();

        //set background back
        JaSenseiApplication.releaseBackgroundImage(this);
    }

// ================= UI METHODS ==============================================================================================================

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //Method: returnToMainMenu
    //Used when we return to main menu, mainly when back button pressed.
    //Used by onKeyDown method.
    private void returnToMainMenu(){
        Intent intent = new Intent();
        // If MainMenuActivity is already in the task, the activities above it are cleared instead
        // of a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainMenuActivity.class);
        startActivity(intent);
    }

}
