/*
 * Builds the community menu: onCreate shows exactly one of the login and logout buttons, chosen by
 * SessionHelper.hasCurrentUser, then gives each of the five buttons its own listener object built
 * with this activity. That visibility is decided only when the activity is created, so a login
 * made elsewhere appears here only after the menu is recreated. The back key is intercepted and
 * sends the user to MainMenu instead of just finishing this screen.
 */
package com.dorrevio.android.jasensei.modules.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.dorrevio.android.jasensei.R;
import app.model2.SessionHelper;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenu;

/**
 * Main menu for the community module
 */
public class CommunityMenu extends Activity {
	private Button loginButton;
	private Button logoutButton;
	private Button createProfileButton;
	private Button myProfileButton;
	private Button mainMenuButton;
	/**
	 * Static, and assigned the application context in each onCreate; it stays null until the first
	 * instance has been created.
	 */
	public static Context appContext;
	
	/**
	 * On create
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_main_menu);
		appContext = this.getApplicationContext();
		
		// Get buttons
		loginButton = (Button) findViewById(R.id.ButtonLogin);
        logoutButton = (Button) findViewById(R.id.ButtonLogout);
        createProfileButton = (Button) findViewById(R.id.ButtonCreateProfile);
        myProfileButton = (Button) findViewById(R.id.ButtonMyProfile);
        mainMenuButton = (Button) findViewById(R.id.ButtonMainMenu);
                
        // Show/hide buttond depending on user's login status
        if (SessionHelper.hasCurrentUser(CommunityMenu.this) == true) {
        	// GONE, unlike INVISIBLE, also frees the button's layout space, so the other button
        	// can take its place.
        	loginButton.setVisibility(View.GONE);
        	logoutButton.setVisibility(View.VISIBLE);
        } else {
        	loginButton.setVisibility(View.VISIBLE);
        	logoutButton.setVisibility(View.GONE);
        }
        
        // Set listener action
        loginButton.setOnClickListener(new LoginButtonListener(CommunityMenu.this));
        logoutButton.setOnClickListener(new LogoutButtonListener(CommunityMenu.this));
        createProfileButton.setOnClickListener(new CreateProfileButtonListener(CommunityMenu.this));
        myProfileButton.setOnClickListener(new MyProfileButtonListener(CommunityMenu.this));
        mainMenuButton.setOnClickListener(new MainMenuButtonListener(CommunityMenu.this));
	}
	
	/**
	 * On key pressed (back key)
	 * 
	 * @param int keyCode: Pressed key
	 * @param KeyEvent event: Key event
	 * @return Boolean
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first back press acts; auto-repeat events from a held key have a nonzero repeat
	    // count and go to the default handling, and returning true keeps the default back action
	    // from finishing this activity.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
	        // Back key conditions
	        returnToMainMenu();
	        return true;
	    } else {
	    	return super.onKeyDown(keyCode, event);
	    }
	}
	
	/**
	 * Returns to main menu
	 */
	final void returnToMainMenu(){
		final Intent intent = new Intent();
		// With CLEAR_TOP, an existing MainMenu in the task is brought forward and the activities
		// above it, this menu included, are removed instead of a new copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(CommunityMenu.this, MainMenu.class);
		startActivity(intent);
	}
	
}
