/*
 * Shows the verbs module menu with conjugator, download and list-management buttons, each wired to
 * its own click listener class. onCreate reads module_installed from verbs_module_prefs, the value
 * the verbs install screen stores after checking its folder, and relabels the download button to
 * reinstall when it is 1. It also stores the application context in a static field. Back returns
 * to the main menu, and list and menu selections go through ActionBarHelper and MenuNavigator.
 */
package com.dorrevio.android.jasensei.modules.verbs;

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

public class VerbsMenu extends AppCompatActivity implements ActionBar.OnNavigationListener {

	private boolean skipFirstNavigation = true;
	/**
	 * Overwritten on each onCreate with the application context, not the activity, and reachable
	 * from other classes through the static field.
	 */
	public static Context appContext;
	
	private Button conjugatorButton;
	private Button downloadButton;
	private Button manageListsButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Add menu + dropdown and content
        setContentView(R.layout.fragment_verbs_main_menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //for "up" (back button)

        //Setup
        ActionBarHelper.setupNavigation(getSupportActionBar(), this, this, 6);
        appContext = getApplicationContext();

		//Retrieve views from XML
        conjugatorButton = (Button) findViewById(R.id.ButtonConjugator);
        downloadButton = (Button) findViewById(R.id.ButtonDownload);
		manageListsButton = (Button) findViewById(R.id.ButtonManageLists);
        
        //Check if module installed
		SharedPreferences ps = getSharedPreferences("verbs_module_prefs", MODE_PRIVATE);
        // Defaults to 0 when the key is missing, so before any install attempt the button keeps
        // its layout label; a failed install also writes 0, which restores that label on the next
        // onCreate.
        int moduleInstalled = ps.getInt("module_installed", 0);
		if(moduleInstalled == 1){
        	downloadButton.setText(this.getResources().getString(R.string.button_reinstall));
        }
        
        // Buttons listener
        conjugatorButton.setOnClickListener(new ConjugatorClickListener(this));
        downloadButton.setOnClickListener(new DownloadClickListener(this));
        manageListsButton.setOnClickListener(new ManageListsClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //Back key returns to the main menu
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = true;
		
		// There is no installing check here: the first back event always starts MainMenuActivity
		// with CLEAR_TOP, and other keys or repeats go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			//Go back to "Main Menu"
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.setClass(this, com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity.class);
			startActivity(i);
	    } else {
			r = super.onKeyDown(keyCode, event);
	    }
	    return r;
	}

    //The first call happens when the navigation list is set up and is ignored
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		boolean r = true;
		
		// Starts true, so the call made when the navigation list is set up returns true without
		// navigating.
		if(skipFirstNavigation){
			skipFirstNavigation = false;
		}
		else{
			r = ActionBarHelper.navigate(itemPosition, this, 1);
		}
		
        return r;
	}

	//A click on an ActionBar item
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu items go straight to MenuNavigator with no guard, and its boolean is returned as
		// the handled flag.
		return MenuNavigator.onItemSelected(item, this);
	}
}
