/*
 * Sets up a kana test. onCreate fills five spinners from string-array resources and restores their
 * last positions from the "kana_module_prefs" preferences. startTest writes those positions back
 * under the same keys and then launches Test, so the next visit shows the previous choices. The
 * start button and three spinners get listener objects that are given this Setup. A back press
 * opens KanaMenu instead of the default back behaviour.
 */
package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kana.KanaMenu;

/**
 * Window where the user can set up a kana test.
 */
public class Setup extends Activity {

    private Button startButton;
    /**
     * startTest reads these through the Setup it is given. Only their selected positions are
     * stored, never the item text.
     */
    Spinner sourceSpinner, destinationSpinner, groupSpinner, difficultySpinner, answeringModeSpinner;

    /**
     * Saves the selected test parameters and starts the test.
     */
    static void startTest(Setup setup) {
        // This uses the same preferences file and keys that onCreate reads. The stored values are
        // indexes into the resource arrays, so reordering an array changes what a saved value
        // means.
        SharedPreferences.Editor editor = setup.getSharedPreferences("kana_module_prefs", MODE_PRIVATE).edit();
        editor.putInt("source", setup.sourceSpinner.getSelectedItemPosition());
        editor.putInt("destination", setup.destinationSpinner.getSelectedItemPosition());
        editor.putInt("group", setup.groupSpinner.getSelectedItemPosition());
        editor.putInt("difficulty", setup.difficultySpinner.getSelectedItemPosition());
        editor.putInt("answering_mode", setup.answeringModeSpinner.getSelectedItemPosition());
        // commit writes synchronously, so the choices are stored before Test is started.
        editor.commit();
        Intent intent = new Intent();
        intent.setClass(setup, Test.class);
        // The Setup activity is not finished here, so it stays on the back stack beneath Test.
        setup.startActivity(intent);
    }

    /**
     * Locates UI elements and sets up listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kana_test_setup);

        getApplicationContext();

        //views from xml
        sourceSpinner = (Spinner)this.findViewById(R.id.spinner_kana_test_source);
        destinationSpinner = (Spinner)this.findViewById(R.id.spinner_kana_test_destination);
        groupSpinner = (Spinner)this.findViewById(R.id.spinner_kana_test_group);
        difficultySpinner = (Spinner)this.findViewById(R.id.spinner_kana_test_difficulty);
        answeringModeSpinner = (Spinner)this.findViewById(R.id.spinner_kana_test_answering_mode);
        startButton = (Button)this.findViewById(R.id.button_kana_test_start);

        //configure spinners
        ArrayAdapter<CharSequence> sourceAdapter = ArrayAdapter.createFromResource(this, R.array.kana_test_sources, android.R.layout.simple_spinner_item);
        sourceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sourceSpinner.setAdapter(sourceAdapter);

        ArrayAdapter<CharSequence> destinationAdapter = ArrayAdapter.createFromResource(this, R.array.kana_test_destinations, android.R.layout.simple_spinner_item);
        destinationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        destinationSpinner.setAdapter(destinationAdapter);

        ArrayAdapter<CharSequence> groupAdapter = ArrayAdapter.createFromResource(this, R.array.kana_groups, android.R.layout.simple_spinner_item);
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groupSpinner.setAdapter(groupAdapter);

        ArrayAdapter<CharSequence> difficultyAdapter = ArrayAdapter.createFromResource(this, R.array.kana_test_difficulty, android.R.layout.simple_spinner_item);
        difficultyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        difficultySpinner.setAdapter(difficultyAdapter);

        ArrayAdapter<CharSequence> answeringModeAdapter = ArrayAdapter.createFromResource(this, R.array.kana_test_answering_modes, android.R.layout.simple_spinner_item);
        answeringModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        answeringModeSpinner.setAdapter(answeringModeAdapter);

        //restore last test parameters
        SharedPreferences prefs = getSharedPreferences("kana_module_prefs", MODE_PRIVATE);
        // The adapters must be set first, because a position only refers to an item once the
        // spinner has an adapter. With no saved prefs, destination starts at item 2, group at item
        // 1, and the other spinners at item 0.
        sourceSpinner.setSelection(prefs.getInt("source", 0));
        destinationSpinner.setSelection(prefs.getInt("destination", 2));
        groupSpinner.setSelection(prefs.getInt("group", 1));
        difficultySpinner.setSelection(prefs.getInt("difficulty", 0));
        answeringModeSpinner.setSelection(prefs.getInt("answering_mode", 0));

        //start the test
        startButton.setOnClickListener(new StartTestListener(this));

        // Only these three spinners get selection listeners; the group and difficulty spinners are
        // read only when the test starts.
        sourceSpinner.setOnItemSelectedListener(new SourceSelectedListener(this));
        destinationSpinner.setOnItemSelectedListener(new DestinationSelectedListener(this));
        answeringModeSpinner.setOnItemSelectedListener(new AnsweringModeSelectedListener(this));

    }

    /**
     * On "back" button press -> return to kana menu.
     *
     * @return Whether the back button press has been consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        boolean result = true;

        // Only the first back key event is handled here; auto-repeat events, where getRepeatCount
        // is above 0, go to the default handling like any other key.
        if (keyCode == KeyEvent.KEYCODE_BACK && (event.getRepeatCount() == 0)) {
            //return to previous window (kana menu)
            Intent menuIntent = new Intent();
            menuIntent.setClass(this, KanaMenu.class);
            // Setup is not finished, so it remains in the stack under the new KanaMenu. Returning
            // true at 292 consumes the press, so the default back action does not also run.
            startActivity(menuIntent);
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
}
