/*
 * The app's home screen. onCreate binds each menu button to its own listener class, constructed
 * with this activity. It also shows the package version name and swaps in a seasonal logo by date.
 * Finally it calls AdManager and RatingDialog with this activity. A first back press finishes the
 * activity.
 */
package com.dorrevio.android.jasensei.modules.main.activities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.common.ads.AdManager;
import com.dorrevio.android.jasensei.common.rating.RatingDialog;

import java.util.Calendar;

public class MainMenu extends Activity {

    private ImageView logoImage;
    private TextView versionText;

    private Button communityButton;
    private Button optionsButton;

    private ImageView lessonsButton;
    private ImageView kanaButton;
    private ImageView kanjiButton;
    private ImageView vocabularyButton;
    private ImageView phrasesButton;
    private ImageView numbersButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_main_menu);
        logoImage = (ImageView) findViewById(R.id.application_logo_image);
        versionText = (TextView) findViewById(R.id.application_version);
        communityButton = (Button) findViewById(R.id.button_main_menu_community);
        optionsButton = (Button) findViewById(R.id.button_main_menu_options);
        lessonsButton = (ImageView) findViewById(R.id.button_main_menu_lessons);
        kanaButton = (ImageView) findViewById(R.id.button_main_menu_kana);
        kanjiButton = (ImageView) findViewById(R.id.button_main_menu_kanji);
        vocabularyButton = (ImageView) findViewById(R.id.button_main_menu_vocabulary);
        phrasesButton = (ImageView) findViewById(R.id.button_main_menu_dorbeno);
        numbersButton = (ImageView) findViewById(R.id.button_main_menu_numbers);

        try {
            //set version information in the text view at the top
            String version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            versionText.setText("version "+version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so adding 1 gives 1 for January through 12 for December.
        int month = today.get(Calendar.MONTH) + 1;
        int day = today.get(Calendar.DATE);


        // December shows the Christmas logo. October 10 through November 1 shows the Halloween
        // logo, for example Nov 1 passes day < 2 but Nov 2 does not. Any other date keeps the
        // layout's default logo.
        if (month == 12) {
            // Joyeux Noel image
            logoImage.setImageResource(R.drawable.application_logo_christmas);
        }
        else if ( (month == 10 && day >= 10) || (month == 11 && day < 2)) {
            // Happy Halloween image
            logoImage.setImageResource(R.drawable.application_logo_halloween);
        }

        AdManager.show(this);

        //show rating dialog if necessary
        RatingDialog.showIfNeeded(this, this.getResources().getString(R.string.rate_instructions));

        //OnClick listener for the community button
        communityButton.setOnClickListener(new CommunityButtonListener(this));

        //OnClick listener for the lessons button
        lessonsButton.setOnClickListener(new LessonsButtonListener(this));

        //OnClick listener for the kana button
        kanaButton.setOnClickListener(new KanaButtonListener(this));

        //OnClick listener for the kanji button
        kanjiButton.setOnClickListener(new KanjiButtonListener(this));

        //OnClick listener for the vocabulary button
        vocabularyButton.setOnClickListener(new VocabularyButtonListener(this));

        //OnClick listener for the phrases button
        phrasesButton.setOnClickListener(new PhrasesButtonListener(this));

        //OnClick listener for the numbers button
        numbersButton.setOnClickListener(new NumbersButtonListener(this));

        //OnClick listener for the options button
        optionsButton.setOnClickListener(new OptionsButtonListener(this));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isEventProcessed = false;
        //close the menu on back button
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Finishes this activity on the first back press and consumes the event; repeated back
            // events and other keys fall through to super.
            finish();
            isEventProcessed = true;
        }
        else {
            isEventProcessed =  super.onKeyDown(keyCode, event);
        }
        return isEventProcessed;
    }
}
