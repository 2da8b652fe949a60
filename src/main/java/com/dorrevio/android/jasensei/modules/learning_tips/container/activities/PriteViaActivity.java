package com.dorrevio.android.jasensei.modules.learning_tips.container.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.menu.MenuNavigator;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import model.IdentifiedItem;

/**
 * @file PriteViaActivity.java
 * @brief Activity containing the learning tip viewer, providing the selected tip ID to its fragments.
 */
public class PriteViaActivity extends AppCompatActivity
        implements IdentifiedItem {

// ================== VARIABLE DECLARATION =====================================================================================================

    //------------VARIABLES--------------

    public Long selectedTextId;

// ================= STUB IMPLEMENTATIONS ======================================================================================================

    /**
     * @brief Getter to provide selected text ID to fragments.
     * @return tipId
     */
    @Override
    public Long getId() {
        // Fragments read the tip ID through IdentifiedItem. onCreate assigns it on every path, so
        // after onCreate it is never null.
        return selectedTextId;
    }

// ================= LIFECYCLE METHODS =========================================================================================================

    /**
     * @brief Overridden from base (calls super, sets content view and reads the selected text ID from saved state or intent extras).
     * @param savedInstance
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        //set view
        setContentView(R.layout.activity_pritevia_container);

        //set this activity as context for the app
        JaSenseiApplication.applyWindowInsets(this.getWindow().getDecorView().getRootView(),this,true,true);

        //get text ID from intent bundle
        if (savedInstance == null) {
            // Without saved state, the ID comes from the launching intent.
            // PriteViaListFragment puts it there under "SELECTED_TEXT_ID".
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                // An intent with no extras falls back to tip 1.
                selectedTextId = 1L; //first text by default
            } else {
                selectedTextId = extras.getLong("SELECTED_TEXT_ID", 1L);
            }
        } else {
            // When the activity is recreated, the saved value wins over the intent. It uses the
            // same key that onSaveInstanceState writes, with 1 as the default.
            selectedTextId = savedInstance.getLong("SELECTED_TEXT_ID", 1L);
        }
    }

    /**
     * @brief Overridden from base (called at activity creation, inflates main menu options into menu).
     * @param menu App bar menu.
     * @return Boolean.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        //inflate menu generator
        MenuInflater inflater = getMenuInflater();
        //this inflates our layout directives into the actionbar menu items
        inflater.inflate(R.menu.main_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * @brief Overridden from base (called when options menu is updated, we manage menu navigation from there).
     * @param item Selected menu item.
     * @return Boolean.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuNavigator.onItemSelected(item, this);
    }

    /**
     * @brief onSaveInstanceState, saves instance data so it can be retrieved later.
     * @param outState State data.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate always set selectedTextId, so unboxing it here does not meet null.
        outState.putLong("SELECTED_TEXT_ID",selectedTextId);
    }

    /**
     * @brief Starts activity, sets background image.
     */
    @Override
    public void onStart() {
        super.onStart();

        //Set background image
        JaSenseiApplication.setBackgroundImage(this);

    }

    /**
     * @brief Stops activity, releases background image.
     */
    @Override
    public void onStop() {
        super.onStop();

        // This pairs with setBackgroundImage in onStart, so the image is held only between start
        // and stop.
        JaSenseiApplication.releaseBackgroundImage(this);
    }

}
