/*
 * Checks, each time the screen comes back, whether a text-to-speech engine starts and can speak
 * Japanese, and writes the outcome into one status line. onResume creates a fresh engine whose
 * onInit callback sets the final text, and onPause shuts that engine down, so one engine is held
 * from resume to pause. Both buttons send system intents through openSystemScreen, which turns a
 * missing target screen into a toast instead of a crash.
 */
package com.dorrevio.android.jasensei.modules.options.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.Locale;

/**
 * Text-to-speech setup screen, opened from the flashcards when speech is not ready. It shows
 * whether the device engine can speak Japanese and opens the system screens to choose an engine
 * or install the Japanese voice data.
 */
public class TextToSpeechSetup extends AppCompatActivity implements TextToSpeech.OnInitListener {

    /**
     * Null before the first resume and after each pause; shutdownEngine sets it back to null after
     * releasing it.
     */
    public TextToSpeech textToSpeech;
    public TextView statusText;
    public MaterialButton openSettingsButton;
    public MaterialButton installDataButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options_tts_setup);

        statusText = (TextView) findViewById(R.id.tts_setup_status);
        openSettingsButton = (MaterialButton) findViewById(R.id.tts_setup_open_settings_button);
        installDataButton = (MaterialButton) findViewById(R.id.tts_setup_install_data_button);

        openSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Devices with no activity for this action end in the toast branch of
                // openSystemScreen.
                openSystemScreen(new Intent("com.android.settings.TTS_SETTINGS"));
            }
        });
        installDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSystemScreen(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
            }
        });
    }

    /**
     * The engine is checked again each time the screen comes back, so a voice installed from the
     * system screens shows up at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Releases any engine still held, so the new check below never runs next to an earlier
        // instance.
        shutdownEngine();
        statusText.setText(R.string.tts_setup_status_checking);
        // The status stays on "checking" until the engine calls onInit on this activity, which is
        // passed as the listener.
        textToSpeech = new TextToSpeech(this, this);
    }

    @Override
    public void onInit(int status) {
        // A failed init means there is no usable engine, so the Japanese check is skipped.
        if (status != TextToSpeech.SUCCESS) {
            statusText.setText(R.string.tts_setup_status_no_engine);
            return;
        }
        int result = textToSpeech.isLanguageAvailable(Locale.JAPANESE);
        // Any other result, such as a plain or a country-level availability, counts as ready.
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            statusText.setText(R.string.tts_setup_status_no_japanese);
        } else {
            statusText.setText(R.string.tts_setup_status_ready);
        }
    }

    public final void openSystemScreen(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            JaSenseiApplication.showToast(getString(R.string.tts_setup_screen_not_found), this);
        }
    }

    public final void shutdownEngine() {
        if (textToSpeech != null) {
            // stop halts any speech in progress before shutdown frees the engine. Nulling the
            // field makes a second call do nothing.
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }

    @Override
    public void onPause() {
        // Shut down before the superclass pause so the engine does not outlive the visible screen;
        // onResume builds a new one.
        shutdownEngine();
        super.onPause();
    }
}
