/*
 * Shows the community login form: onCreate prefills the username from the private community_prefs
 * preferences, leaving it empty when nothing is saved, and gives the submit, create-profile and
 * password-forgotten buttons listener objects built with this activity. showToast is a static
 * helper for posting a long toast from that code.
 */
package com.dorrevio.android.jasensei.modules.community.login.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevio.android.jasensei.R;

/**
 * Community module's login form
 */
public class Login extends Activity {
	/**
	 * Package-private, unlike the two buttons below, so other classes in this package can read the
	 * entered values.
	 */
	TextView usernameField;
	TextView passwordField;
	Button submitButton;
	private Button createProfileButton;
	private Button passwordForgottenButton;
	/** Application context */
	public static Context appContext;
	
	/**
	 * Shows a long toast message
	 */
	static void showToast(Login login, String message) {
		// Takes the application context from the given activity, so login must be a non-null
		// activity that has been created.
		Toast.makeText(login.getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_login);
		appContext = this.getApplicationContext();
		
		/** Views */
		usernameField = (TextView) findViewById(R.id.text_community_login_username);
		passwordField = (TextView) findViewById(R.id.text_community_login_password);
		submitButton = (Button) findViewById(R.id.button_community_login_submit);
		createProfileButton = (Button) findViewById(R.id.ButtonCreateProfile);
		passwordForgottenButton = (Button) findViewById(R.id.ButtonPasswordForgotten);
		
		// Get user credentials
		final SharedPreferences userCredential = getSharedPreferences("community_prefs", android.content.Context.MODE_PRIVATE);
		
		// Fill saved username if it exists
		usernameField.setText(userCredential.getString("community_username", ""));
		
		// Set listener actions
		submitButton.setOnClickListener(new LoginSubmitListener(Login.this));
		createProfileButton.setOnClickListener(new CreateProfileButtonListener(Login.this));
		passwordForgottenButton.setOnClickListener(new PasswordForgottenListener(Login.this));
	}
	
}
