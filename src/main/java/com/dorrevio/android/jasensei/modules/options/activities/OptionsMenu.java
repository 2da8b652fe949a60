/*
 * Runs the options screen: onCreate binds seven views, shows a help tip, starts a license checker
 * on distribution channel 1 when a network is available, and gives each view a listener object
 * that holds this activity. The static helpers take the menu as an argument, so code holding the
 * activity can open language setup or clear and recheck the license. The license checker lives
 * from onCreate to onDestroy and may stay null throughout, which is why resetLicense tests it.
 * setDefaultLanguage saves the chosen language and then either moves on to the main menu or shows
 * an error dialog.
 */
package com.dorrevio.android.jasensei.modules.options.activities;

import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import help.HelpDialogs;
import app.prefs.AppPreferences;
import com.dorrevio.android.jasensei.utils.protection.licensing.LicenseChecker;
import com.dorrevio.android.jasensei.utils.protection.licensing.LicensePolicy;
import app.prefs2.DeviceObfuscator;
import app.prefs2.ObfuscatedPreferences;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

import java.util.Locale;

public class OptionsMenu extends AppCompatActivity {
    //ANTI-PIRACY CODE
    LicenseChecker licenseChecker;
    /**
     * Assigned in resetLicense, which builds a new instance on every call.
     */
    ObfuscatedPreferences preferenceObfuscator;
    /**
     * Built when the activity object is constructed, before onCreate runs, with this activity
     * passed in.
     */
    LicensePolicy licensePolicy = new OptionsLicensePolicy(this);
    //ELEMENTS
    private Button selectLanguageButton;
    private Button restoreStatsButton;
    private Button textToSpeechButton;
    private Button aboutButton;
    private Button faqButton;
    private Button contactButton;
    private ImageView facebookImage;

    //UTILITIES
    final void startMainMenu() {
        Intent intent = new Intent();
        // If the main menu is already in the task, the activities above it are closed instead of
        // another copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainMenuActivity.class);
        startActivity(intent);
    }

    static void openLanguageSetup(OptionsMenu menu) {
        Intent intent = new Intent();
        intent.setClass(menu, LanguageSetup.class);
        menu.startActivity(intent);
    }

    //clears the stored license values and checks the license again
    static void resetLicense(OptionsMenu menu) {
        // Only distribution channel 1 keeps license data; on any other channel this call does
        // nothing.
        if (JaSenseiApplication.getDistributionChannel() == 1) {
            String deviceId = Settings.Secure.getString(menu.getContentResolver(), "android_id");
            SharedPreferences preferences = menu.getSharedPreferences("google_license_prefs", Context.MODE_PRIVATE);
            menu.preferenceObfuscator = new ObfuscatedPreferences(preferences,
                    new DeviceObfuscator(JaSenseiApplication.getObfuscationSalt(), menu.getPackageName(), deviceId));
            // Both stored license entries are overwritten with blanks, and commit persists them
            // before a new check is started.
            menu.preferenceObfuscator.putString("google_license_premium", "");
            menu.preferenceObfuscator.putString("google_license_payload", "");
            menu.preferenceObfuscator.commit();
            // licenseChecker is null when onCreate skipped it (another channel or no network) or
            // after onDestroy; then the values are cleared with no recheck.
            if (menu.licenseChecker != null) {
                menu.licenseChecker.checkLicense(new LicenseCheckListener(menu));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_options_menu);

        selectLanguageButton = (Button)findViewById(R.id.button_options_select_language);
        restoreStatsButton = (Button)findViewById(R.id.button_options_restore_stats);
        textToSpeechButton = (Button)findViewById(R.id.button_options_text_to_speech);
        aboutButton = (Button)findViewById(R.id.button_options_about_jasensei);
        faqButton = (Button)findViewById(R.id.button_options_faq);
        contactButton = (Button)findViewById(R.id.button_options_contact);
        facebookImage = (ImageView)findViewById(R.id.button_options_facebook);

        //help tips
        HelpDialogs.showHelpDialog(this, "options_help_facebook", getResources().getString(R.string.options_help_facebook));

        //anti-piracy
        if ((JaSenseiApplication.getDistributionChannel() == 1) && JaSenseiApplication.isNetworkAvailable(this)) {
            // The checker is made only on channel 1 with a network connection, so the field can
            // stay null for the activity's whole life.
            licenseChecker = new LicenseChecker(this);
            licenseChecker.start(JaSenseiApplication.getLicenseKey());
        }

        // add listeners for buttons
        selectLanguageButton.setOnClickListener(new SelectLanguageClickListener(this));
        restoreStatsButton.setOnClickListener(new RestoreStatsClickListener(this));
        textToSpeechButton.setOnClickListener(new TextToSpeechClickListener(this));
        aboutButton.setOnClickListener(new AboutClickListener(this));
        faqButton.setOnClickListener(new FaqClickListener(this));
        contactButton.setOnClickListener(new ContactClickListener(this));
        facebookImage.setOnClickListener(new FacebookClickListener(this));
        // Restore stats gets both a tap and a long-press handler; every listener is given this
        // activity.
        restoreStatsButton.setOnLongClickListener(new RestoreStatsLongClickListener(this));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        //anti-piracy - release the license checker
        if (JaSenseiApplication.getDistributionChannel() == 1) {
            // Nulled after dispose so later null checks see no checker.
            if (licenseChecker != null) {
                licenseChecker.dispose();
                licenseChecker = null;
            }
        }
    }

    /**
     * Saves the given language, then opens the main menu,
     * or shows an error dialog if saving failed
     */
    public void setDefaultLanguage(Locale languageToLoad) {
        // This is a reference comparison: only the Locale.FRENCH constant gives "fr", while
        // Locale.FRANCE or a newly built French locale gives "en".
        String language = languageToLoad == Locale.FRENCH ? "fr" : "en";

        boolean savePreferencesSuccess = AppPreferences.setLanguage(this, languageToLoad, language);

        if (savePreferencesSuccess) {
            Toast.makeText(this, R.string.welcome, Toast.LENGTH_SHORT).show();
            startMainMenu();
            // Finishing removes the options screen, so going back from the main menu does not
            // return here.
            finish();
        } else {
            //FATAL ERROR, WRITING NOT POSSIBLE
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(R.string.main_language_preferences_save_error);
            // The neutral button hands control to BackClickListener with this activity.
            alertDialog.setNeutralButton(R.string.back, new BackClickListener(this));
            alertDialog.show();
        }
    }
}
