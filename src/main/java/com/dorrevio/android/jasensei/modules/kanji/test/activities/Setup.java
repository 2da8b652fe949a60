/*
 * Lets the user choose the settings for a kanji test with six spinners: source, destination,
 * Jouyou grade, group, difficulty and answering mode. It restores the last choices from the
 * "kanji_module_prefs" shared preferences and, when a test starts, writes the positions back there
 * before opening Test. The group spinner's entries depend on the grade spinner, and populateGroups
 * rebuilds them for the selected grade while keeping the earlier group when the new list still has
 * it. Listener objects created in onCreate receive this activity and reach the spinners through
 * the package-private fields and the static startTest. Back opens KanjiMenu.
 */
package com.dorrevio.android.jasensei.modules.kanji.test.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.KanjiMenu;

public class Setup extends Activity {

    // Package-private so that the listeners can easily access them.
    Spinner sourceSpinner;
    Spinner destinationSpinner;
    Spinner jouyouSpinner;
    Spinner groupSpinner;
    Spinner difficultySpinner;
    Spinner answeringModeSpinner;
    private Button startButton;

    /* Populate group spinner according to current selection. */
    final void populateGroups() {

        // Looked up by id, so this is the same view as the groupSpinner field once onCreate has
        // assigned it.
        Spinner groupSpinner1 = (Spinner) findViewById(R.id.spinner_kanji_test_group);
        // The group chosen so far is kept when the new groups still hold it.
        int group = groupSpinner1.getSelectedItemPosition();
        // The grade spinner's position, which picks the case below; with no selection a spinner
        // reports -1.
        int jouyouLevel = this.jouyouSpinner.getSelectedItemPosition();
        ArrayAdapter<String> groupContent = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        groupContent.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Replacing the adapter discards the old selection, which is why the current group
        // position is read before this call. The adapter is attached while still empty, and each
        // add below fills it in place.
        groupSpinner1.setAdapter(groupContent);

        String groupLabel = getResources().getString(R.string.group_label);

        // The number of groups depends only on the grade position: 0 gives 1, 1 gives 4, 2 gives
        // 8, 3 and 4 give 10, 5 and 6 give 9, 7 through 10 give 10, and 11 gives 7. For example,
        // position 2 yields eight entries, from the group label followed by " 1" up to the label
        // followed by " 8". Any other position, including -1, matches no case and leaves the group
        // spinner empty.
        switch (jouyouLevel) {
            case 0:
                groupContent.add(groupLabel + " 1");
                break;
            case 1:
                groupContent.add(groupLabel + " 1");
                groupContent.add(groupLabel + " 2");
                groupContent.add(groupLabel + " 3");
                groupContent.add(groupLabel + " 4");
                break;
            case 2:
                groupContent.add(groupLabel + " 1");
                groupContent.add(groupLabel + " 2");
                groupContent.add(groupLabel + " 3");
                groupContent.add(groupLabel + " 4");
                groupContent.add(groupLabel + " 5");
                groupContent.add(groupLabel + " 6");
                groupContent.add(groupLabel + " 7");
                groupContent.add(groupLabel + " 8");
                break;
            case 3:
                groupContent.add(groupLabel + " 1");
                groupContent.add(groupLabel + " 2");
                groupContent.add(groupLabel + " 3");
                groupContent.add(groupLabel + " 4");
                groupContent.add(groupLabel + " 5");
                groupContent.add(groupLabel + " 6");
                groupContent.add(groupLabel + " 7");
                groupContent.add(groupLabel + " 8");
                groupContent.add(groupLabel + " 9");
                groupContent.add(groupLabel + " 10");
                break;
            case 4:
                groupContent.add(groupLabel + " 1");
                groupContent.add(groupLabel + " 2");
                groupContent.add(groupLabel + " 3");
                groupContent.add(groupLabel + " 4");
                groupContent.add(groupLabel + " 5");
                groupContent.add(groupLabel + " 6");
                groupContent.add(groupLabel + " 7");
                groupContent.add(groupLabel + " 8");
                groupContent.add(groupLabel + " 9");
                groupContent.add(groupLabel + " 10");
                break;
            case 5:
                groupContent.add(groupLabel + " 1");
                groupContent.add(groupLabel + " 2");
                groupContent.add(groupLabel + " 3");
                groupContent.add(groupLabel + " 4");
                groupContent.add(groupLabel + " 5");
                groupContent.add(groupLabel + " 6");
                groupContent.add(groupLabel + " 7");
                groupContent.add(groupLabel + " 8");
                groupContent.add(groupLabel + " 9");
                break;
            case 6:
                groupContent.add(groupLabel + " 1");
                groupContent.add(groupLabel + " 2");
                groupContent.add(groupLabel + " 3");
                groupContent.add(groupLabel + " 4");
                groupContent.add(groupLabel + " 5");
                groupContent.add(groupLabel + " 6");
                groupContent.add(groupLabel + " 7");
                groupContent.add(groupLabel + " 8");
                groupContent.add(groupLabel + " 9");
                break;
            case 7:
                groupContent.add(groupLabel + " 1");
                groupContent.add(groupLabel + " 2");
                groupContent.add(groupLabel + " 3");
                groupContent.add(groupLabel + " 4");
                groupContent.add(groupLabel + " 5");
                groupContent.add(groupLabel + " 6");
                groupContent.add(groupLabel + " 7");
                groupContent.add(groupLabel + " 8");
                groupContent.add(groupLabel + " 9");
                groupContent.add(groupLabel + " 10");
                break;
            case 8:
                groupContent.add(groupLabel + " 1");
                groupContent.add(groupLabel + " 2");
                groupContent.add(groupLabel + " 3");
                groupContent.add(groupLabel + " 4");
                groupContent.add(groupLabel + " 5");
                groupContent.add(groupLabel + " 6");
                groupContent.add(groupLabel + " 7");
                groupContent.add(groupLabel + " 8");
                groupContent.add(groupLabel + " 9");
                groupContent.add(groupLabel + " 10");
                break;
            case 9:
                groupContent.add(groupLabel + " 1");
                groupContent.add(groupLabel + " 2");
                groupContent.add(groupLabel + " 3");
                groupContent.add(groupLabel + " 4");
                groupContent.add(groupLabel + " 5");
                groupContent.add(groupLabel + " 6");
                groupContent.add(groupLabel + " 7");
                groupContent.add(groupLabel + " 8");
                groupContent.add(groupLabel + " 9");
                groupContent.add(groupLabel + " 10");
                break;
            case 10:
                groupContent.add(groupLabel + " 1");
                groupContent.add(groupLabel + " 2");
                groupContent.add(groupLabel + " 3");
                groupContent.add(groupLabel + " 4");
                groupContent.add(groupLabel + " 5");
                groupContent.add(groupLabel + " 6");
                groupContent.add(groupLabel + " 7");
                groupContent.add(groupLabel + " 8");
                groupContent.add(groupLabel + " 9");
                groupContent.add(groupLabel + " 10");
                break;
            case 11:
                groupContent.add(groupLabel + " 1");
                groupContent.add(groupLabel + " 2");
                groupContent.add(groupLabel + " 3");
                groupContent.add(groupLabel + " 4");
                groupContent.add(groupLabel + " 5");
                groupContent.add(groupLabel + " 6");
                groupContent.add(groupLabel + " 7");
                break;
        }
        // The old group is restored only if the new list has that many entries. Going from grade
        // position 2 with group position 6 selected to grade position 1 (four groups) fails the
        // check, so the spinner keeps the position the new adapter gave it.
        if (group >= 0 && group < groupContent.getCount()) {
            groupSpinner1.setSelection(group);
        }
    }

    /* Save the current setup and start the test. */
    static void startTest(Setup setup) {
        // Static and taking the activity so the click listener can call it. Spinner positions are
        // stored rather than labels, so reordering a string array changes what a saved number
        // means. commit writes synchronously, so the values are stored before Test is started.
        // Setup is not finished and remains under Test.
        SharedPreferences.Editor editor = setup.getSharedPreferences("kanji_module_prefs", MODE_PRIVATE).edit();
        editor.putInt("source", setup.sourceSpinner.getSelectedItemPosition());
        editor.putInt("destination", setup.destinationSpinner.getSelectedItemPosition());
        editor.putInt("jouyou", setup.jouyouSpinner.getSelectedItemPosition());
        editor.putInt("group", setup.groupSpinner.getSelectedItemPosition());
        editor.putInt("difficulty", setup.difficultySpinner.getSelectedItemPosition());
        editor.putInt("answering_mode", setup.answeringModeSpinner.getSelectedItemPosition());
        editor.commit();
        Intent testIntent = new Intent();
        testIntent.setClass(setup, Test.class);
        setup.startActivity(testIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kanji_test_setup);

        // Get application context.
        getApplicationContext();

        // Get views.
        this.sourceSpinner = (Spinner) findViewById(R.id.spinner_kanji_test_source);
        this.destinationSpinner = (Spinner) findViewById(R.id.spinner_kanji_test_destination);
        this.jouyouSpinner = (Spinner) findViewById(R.id.spinner_kanji_test_jouyou);
        this.groupSpinner = (Spinner) findViewById(R.id.spinner_kanji_test_group);
        this.difficultySpinner = (Spinner) findViewById(R.id.spinner_kanji_test_difficulty);
        this.answeringModeSpinner = (Spinner) findViewById(R.id.spinner_kanji_test_answering_mode);
        this.startButton = (Button) findViewById(R.id.button_kanji_test_start);

        // For source and destination languages, fill choices from array.
        ArrayAdapter<CharSequence> sourceChoices = ArrayAdapter.createFromResource(
                this, R.array.kanji_test_sources, android.R.layout.simple_spinner_item);
        // Each spinner's choices come from a string array resource, and its positions index into
        // that array.
        sourceChoices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.sourceSpinner.setAdapter(sourceChoices);
        ArrayAdapter<CharSequence> destinationChoices = ArrayAdapter.createFromResource(
                this, R.array.kanji_test_destinations, android.R.layout.simple_spinner_item);
        destinationChoices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.destinationSpinner.setAdapter(destinationChoices);

        // For Jouyou grades and difficulty, fill choices from array.
        ArrayAdapter<CharSequence> jouyouChoices = ArrayAdapter.createFromResource(
                this, R.array.kanji_jouyou, android.R.layout.simple_spinner_item);
        jouyouChoices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.jouyouSpinner.setAdapter(jouyouChoices);
        ArrayAdapter<CharSequence> difficultyChoices = ArrayAdapter.createFromResource(
                this, R.array.kanji_test_difficulty, android.R.layout.simple_spinner_item);
        difficultyChoices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.difficultySpinner.setAdapter(difficultyChoices);

        // For answering mode, fill choices from array.
        ArrayAdapter<CharSequence> answeringModeChoices = ArrayAdapter.createFromResource(
                this, R.array.kanji_test_answering_modes, android.R.layout.simple_spinner_item);
        answeringModeChoices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.answeringModeSpinner.setAdapter(answeringModeChoices);

        // Get preferences and restore them.
        SharedPreferences settings = getSharedPreferences("kanji_module_prefs", MODE_PRIVATE);
        // Defaults used before anything is saved: source position 0, destination 1, grade 1, group
        // 1 (the second entry), difficulty 0 and answering mode 0.
        int source = settings.getInt("source", 0);
        int destination = settings.getInt("destination", 1);
        int jouyouLevel = settings.getInt("jouyou", 1);
        int group = settings.getInt("group", 1);
        int difficulty = settings.getInt("difficulty", 0);
        int answeringMode = settings.getInt("answering_mode", 0);

        this.sourceSpinner.setSelection(source);
        this.destinationSpinner.setSelection(destination);
        // The grade is restored before populateGroups runs, so the group list matches the restored
        // grade.
        this.jouyouSpinner.setSelection(jouyouLevel);
        // populateGroups reads the group spinner's selected position before it replaces the
        // adapter, so the saved group is set here first and is reapplied there if the restored
        // grade has that many groups.
        this.groupSpinner.setSelection(group);
        this.difficultySpinner.setSelection(difficulty);
        this.answeringModeSpinner.setSelection(answeringMode);

        // Fill groups.
        populateGroups();

        // Each listener gets this activity so it can reach the package-private spinners and call
        // populateGroups or startTest.
        startButton.setOnClickListener(new StartClickListener(this));

        sourceSpinner.setOnItemSelectedListener(new SourceSelectedListener(this));

        destinationSpinner.setOnItemSelectedListener(new DestinationSelectedListener(this));

        jouyouSpinner.setOnItemSelectedListener(new JouyouSelectedListener(this));

        answeringModeSpinner.setOnItemSelectedListener(new AnsweringModeSelectedListener(this));
    }

    /**
     * KanjiMenu is started without finishing this activity, so Setup stays in the back stack. A
     * repeat count of 0 reacts only to the first press.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent kanjiMenuIntent = new Intent();
            kanjiMenuIntent.setClass(Setup.this, KanjiMenu.class);
            startActivity(kanjiMenuIntent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
