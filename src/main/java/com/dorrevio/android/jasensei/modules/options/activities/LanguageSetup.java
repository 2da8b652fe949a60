/*
 * Lets the user pick the app language from three buttons, each given a listener built with this
 * activity. setDefaultLanguage turns a Locale into a short code and saves both through
 * AppPreferences. On success it shows a welcome toast, opens the main menu and closes this screen.
 * If saving fails, it shows an error dialog with a back button instead, and the picker stays open.
 * The back key is blocked with a reminder toast, so this screen can only be left by choosing a
 * language.
 */
package com.dorrevio.android.jasensei.modules.options.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Toast;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import app.prefs.AppPreferences;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

import java.util.Locale;

public class LanguageSetup extends AppCompatActivity {
	private Button englishButton, frenchButton, spanishButton;

    final void openMainMenu() {
        Intent intent = new Intent();
        // With CLEAR_TOP, if the main menu is already in the task, the activities above it are
        // removed instead of a second copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainMenuActivity.class);
        startActivity(intent);
    }

	/* Life cycle */

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		setContentView(R.layout.activity_options_language_setup);

		//Find views
		englishButton = (Button) findViewById(R.id.button_main_language_english);
        frenchButton = (Button) findViewById(R.id.button_main_language_french);
        spanishButton = (Button) findViewById(R.id.button_main_language_spanish);

		//Set listeners
		englishButton.setOnClickListener(new EnglishClickListener(this));
		frenchButton.setOnClickListener(new FrenchClickListener(this));
		spanishButton.setOnClickListener(new SpanishClickListener(this));
	}

	// Hardware Back Button Press
	@Override
	public boolean onKeyDown(int keyId, KeyEvent event) {
        boolean consumeEvent = false;
        // Only the first back press, not auto-repeats, shows the reminder and is consumed.
        // Repeated back events and all other keys go to the default handling.
        if (keyId == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Toast.makeText(this, R.string.main_language_choose_your_language, Toast.LENGTH_SHORT).show();
            consumeEvent = true;
        } else {
            consumeEvent = super.onKeyDown(keyId, event);
        }
        return consumeEvent;
    }

	@Override
	protected void onStart() { //Activity becomes visible
		super.onStart();
		JaSenseiApplication.setBackgroundImage(this);
		JaSenseiApplication.setBackgroundImage(this);
	}

	@Override
	protected void onStop() { //Activity no longer visible
		super.onStop();
		JaSenseiApplication.releaseBackgroundImage(this);
		JaSenseiApplication.releaseBackgroundImage(this);
	}


	/* Locale */

	public void setDefaultLanguage(Locale locale) {
		String language = "";
		// French is picked only when the argument is the Locale.FRENCH object itself. Otherwise a
		// language code of "es" gives "es", and anything else, including French locales built
		// elsewhere, gives "en".
		if (locale == Locale.FRENCH) {
			language = "fr";
		} else {
			if (locale.getLanguage().equals("es")) {
				language = "es";
			} else {
				language = "en";
			}
		}

        if (AppPreferences.setLanguage(this, locale, language)) {
            //Language saved
			Toast.makeText(this, R.string.welcome, Toast.LENGTH_SHORT).show();
			// The menu is opened before finish(), so pressing back from the menu cannot return to
			// this picker.
			openMainMenu();
			finish();
        } else {
            //Error saving to preferences
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.main_language_preferences_save_error);
            builder.setNeutralButton(R.string.back, new BackDialogListener(this));
            builder.show();
        }
	}
}
