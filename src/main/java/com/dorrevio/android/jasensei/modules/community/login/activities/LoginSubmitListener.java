/*
 * Handles a login attempt. The click reads the form fields and disables the submit button. A
 * worker thread then sends the credentials through RemoteManager and sorts the JSON reply into an
 * error message or a stored user. The result goes back to the UI thread, which always re-enables
 * the button. On an error it shows a toast. Otherwise it saves the username, opens MyProfile and
 * finishes the login activity.
 */
package com.dorrevio.android.jasensei.modules.community.login.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.community.myprofile.activities.MyProfile;

import org.json.JSONException;
import org.json.JSONObject;

import app.export.RemoteManager;
import app.model2.SessionHelper;

/**
 * Submit button of the login form: sends the username and password to the server on a worker
 * thread. On success the user is stored, the username is kept for the next login and the profile
 * opens; otherwise the server's message (or a generic error) is shown and the form stays.
 */
public class LoginSubmitListener implements View.OnClickListener {

    private final Login login;

    public LoginSubmitListener(Login login) {
        this.login = login;
    }

    @Override
    public void onClick(View v) {
        // Surrounding spaces are trimmed from the username only; the password is sent exactly as
        // typed.
        final String username = login.usernameField.getText().toString().trim();
        final String password = login.passwordField.getText().toString();
        // Disabled until the UI-thread callback runs, so a second tap cannot start a parallel
        // request.
        login.submitButton.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                // A blocking network call, which is why it runs off the main thread; a null reply
                // means no usable response.
                JSONObject json = RemoteManager.login(username, password, login);
                try {
                    if (json == null) {
                        error = login.getString(R.string.sync_unknown_error);
                    } else if (json.has("result") && json.getString("result").equals("0")) {
                        // A reply whose "result" is "0" is a failure carrying the server's text. A
                        // reply with any other result, or with no "result" key at all, counts as
                        // success. A failure reply without "errorMessage" throws and ends as the
                        // generic error.
                        error = json.getString("errorMessage");
                    } else {
                        // The user from the reply is stored; `error` stays null, and that null is
                        // the success signal below.
                        SessionHelper.syncUser(json, login);
                    }
                } catch (JSONException e) {
                    error = login.getString(R.string.sync_unknown_error);
                }
                // Copied into a final local so the UI-thread runnable can capture it.
                final String message = error;
                login.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on both paths, so the form is usable again after a failure.
                        login.submitButton.setEnabled(true);
                        if (message != null) {
                            Login.showToast(login, message);
                            return;
                        }
                        // The username is written to "community_prefs" only after a successful
                        // login.
                        SharedPreferences.Editor editor = login.getSharedPreferences("community_prefs", android.content.Context.MODE_PRIVATE).edit();
                        editor.putString("community_username", username);
                        editor.apply();
                        Intent intent = new Intent();
                        intent.setClass(login, MyProfile.class);
                        login.startActivity(intent);
                        // The login activity is finished so that Back from the profile does not
                        // return to the form.
                        login.finish();
                    }
                });
            }
        }).start();
    }
}
