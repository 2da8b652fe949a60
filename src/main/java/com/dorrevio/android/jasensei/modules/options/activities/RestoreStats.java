/*
 * Restores answer counts from backup text files in a stats folder on external storage into the
 * kana, kanji, vocabulary, phrase and number data. onCreate opens seven database handles that
 * every restore run reuses, and onDestroy closes them. The restore button gets a
 * StartRestoreListener, and the static helpers let code holding the activity show or dismiss a
 * progress dialog and raise the restoring flag. That flag, set by startRestoring and cleared at
 * the end of restoreStats, makes the back key show a wait message instead of leaving. Each backup
 * line adds its right and wrong counts to the matching item.
 */
package com.dorrevio.android.jasensei.modules.options.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorrevio.android.jasensei.R;
import app.database.PhrasesTrackingDb;
import app.database.VocabularyTrackingDao;
import app.storage.ExternalStorageManager;
import com.dorrevio.android.jasensei.database.KanaDatabase;
import com.dorrevio.android.jasensei.database.KanjiDatabase;
import com.dorrevio.android.jasensei.database.NumbersDatabase;
import com.dorrevio.android.jasensei.database.PhrasesDatabase;
import com.dorrevio.android.jasensei.database.VocabularyDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class RestoreStats extends AppCompatActivity {
    //USER INTERFACE AND DATABASE
    ProgressDialog progressDialog;
    Button restoreButton;
    LinearLayout installOkLayout;
    /**
     * While this is true, back shows a wait message and the screen stays open.
     */
    boolean restoring = false; //flag to set when app is restoring to prevent key pressed
    //DATABASE
    private KanaDatabase kanaDatabase;
    private KanjiDatabase kanjiDatabase;
    private VocabularyDatabase vocabularyDatabase;
    private PhrasesDatabase phrasesDatabase;
    private NumbersDatabase numbersDatabase;
    private VocabularyTrackingDao vocabularyTracking;
    private PhrasesTrackingDb phrasesTracking;

    static void showProgressDialog(RestoreStats stats) {
        // The four-argument show makes an indeterminate spinner with an empty title.
        stats.progressDialog = ProgressDialog.show(stats, "", "Please wait...", true);
    }

    static void dismissProgressDialog(RestoreStats stats) {
        // Expects showProgressDialog to have run first, since progressDialog is null until then.
        stats.progressDialog.dismiss();
    }

    static void startRestoring(RestoreStats stats) {
        stats.restoring = true;
    }

    public final void restoreStats() {
        ExternalStorageManager sh = new ExternalStorageManager(this);
        BufferedReader br;

        // Each type names one backup file, and this order is the order in which the files are
        // applied.
        String[] elementTypes = {"kana", "kanji", "vocabulary", "dorbeno", "number"};

        for (int i=0; i<elementTypes.length; i++) {
            br = null;
            // The path is getExternalPath() + "/stats/" + type, for example ".../stats/kana".
            File file = new File(sh.getExternalPath()+"/stats", elementTypes[i]);

            // A missing or unreadable file is skipped, so a partial backup restores only the types
            // it contains.
            if (file.isFile() && file.canRead()) {
                try {
                    br = new BufferedReader(new FileReader(file), 1024);
                    String line;
                    while ((line = br.readLine()) != null) {
                        //parse line
                        ArrayList<String> currentTokenList= new ArrayList<String>();
                        // A line "12-3-1" gives tokens 12, 3 and 1: item id, right count, wrong
                        // count. Empty tokens are dropped, so "12--3-1" gives the same three, and
                        // any tokens after the third are ignored.
                        StringTokenizer st = new StringTokenizer(line, "-");
                        while (st.hasMoreTokens()) {
                            currentTokenList.add(st.nextToken());
                        }

                        // A line with fewer than three tokens or a non-numeric token is skipped.
                        if (!isValidRecord(currentTokenList)) {
                            continue;
                        }
                        if (elementTypes[i].equals("kana")) {
                            // Counts are added to the existing right and wrong columns rather than
                            // replacing them, so applying the same file twice doubles the restored
                            // amounts.
                            kanaDatabase.database.execSQL("UPDATE kana_new SET right = right+"+Integer.parseInt(currentTokenList.get(1))+", wrong = wrong+"+Integer.parseInt(currentTokenList.get(2))+" WHERE _id = "+Long.parseLong(currentTokenList.get(0)));
                        } else if (elementTypes[i].equals("kanji")) {
                            kanjiDatabase.database.execSQL("UPDATE kanji SET right = right+"+Integer.parseInt(currentTokenList.get(1))+", wrong = wrong+"+Integer.parseInt(currentTokenList.get(2))+" WHERE _id = "+Long.parseLong(currentTokenList.get(0)));
                        } else if (elementTypes[i].equals("vocabulary")) {
                            // Words and phrases count their answers in their tracking rows: a
                            // backup's sums go to the row of the first skill (0), which a new install
                            // has not: it is made (as any new tracking row) for an answered item.
                            Cursor wordRow = vocabularyTracking.queryByElementId(Long.parseLong(currentTokenList.get(0)), 0);
                            // A row is created only when the line holds at least one answer; a
                            // "5-0-0" line makes no row, and the update below then matches
                            // nothing.
                            if (wordRow.getCount() == 0 && Integer.parseInt(currentTokenList.get(1)) + Integer.parseInt(currentTokenList.get(2)) > 0) {
                                vocabularyTracking.insertElement(Long.parseLong(currentTokenList.get(0)), 0, 0, 2.5f, 0, 0, 0, 0f, 0);
                            }
                            // The cursor is used only for its count and is closed before the
                            // update.
                            wordRow.close();
                            // The WHERE clause limits the update to the skill 0 row, so no other
                            // skill's tracking row receives the sums.
                            vocabularyDatabase.vocabularyDao.database.execSQL("UPDATE vocabulary_tracking SET total_justes = total_justes+?, total_faux = total_faux+? WHERE motId = ? AND competence = 0", new Object[]{Integer.parseInt(currentTokenList.get(1)), Integer.parseInt(currentTokenList.get(2)), Long.parseLong(currentTokenList.get(0))});
                        } else if (elementTypes[i].equals("dorbeno")) {
                            Cursor phraseRow = phrasesTracking.queryByElementId(Long.parseLong(currentTokenList.get(0)), 0);
                            if (phraseRow.getCount() == 0 && Integer.parseInt(currentTokenList.get(1)) + Integer.parseInt(currentTokenList.get(2)) > 0) {
                                phrasesTracking.insertElement(Long.parseLong(currentTokenList.get(0)), 0, 0, 2.5f, 0, 0, 0, 0f, 0);
                            }
                            phraseRow.close();
                            // Same scheme as vocabulary: a row is looked up and inserted through
                            // phrasesTracking, and the sums are added through the phrases database
                            // handle.
                            phrasesDatabase.database.execSQL("UPDATE dorbeno_tracking SET total_justes = total_justes+?, total_faux = total_faux+? WHERE phraseId = ? AND competence = 0", new Object[]{Integer.parseInt(currentTokenList.get(1)), Integer.parseInt(currentTokenList.get(2)), Long.parseLong(currentTokenList.get(0))});
                        } else if (elementTypes[i].equals("number")) {
                            // Same additive update as kana, keyed on the numbers table's _id.
                            numbersDatabase.database.execSQL("UPDATE numbers SET right = right+"+Integer.parseInt(currentTokenList.get(1))+", wrong = wrong+"+Integer.parseInt(currentTokenList.get(2))+" WHERE _id = "+Long.parseLong(currentTokenList.get(0)));
                        }
                    }
                } catch (IOException e) {
                    // An I/O error ends the current file after the lines already applied; the loop
                    // then continues with the next type.
                    e.printStackTrace();
                } finally {
                    // br stays null if opening the file threw, leaving nothing to close.
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            //nothing to do
                        }
                    }
                }
            }
        }

        //finished restoring, reset flag
        restoring = false;
    }

    /**
     * Parses the first three tokens exactly as restoreStats does, so its later parse calls cannot
     * throw. A list shorter than three raises IndexOutOfBoundsException and counts as invalid, and
     * ["7","x","2"] fails on "x".
     */
    private static boolean isValidRecord(ArrayList<String> tokens) {
        try {
            Long.parseLong(tokens.get(0));
            Integer.parseInt(tokens.get(1));
            Integer.parseInt(tokens.get(2));
            return true;
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_options_restore_stats);
        restoreButton = (Button)findViewById(R.id.button_restore_stats_button);
        installOkLayout = (LinearLayout)findViewById(R.id.installing_over_ok);

        //DATABASES
        kanaDatabase = new KanaDatabase(this);
        kanjiDatabase = new KanjiDatabase(this);
        vocabularyDatabase = new VocabularyDatabase(this);
        phrasesDatabase = new PhrasesDatabase(this);
        numbersDatabase = new NumbersDatabase(this);
        // open2() and open4() return the handles kept here; onDestroy closes them with
        // closeDatabase and closeAdapter.
        vocabularyTracking = new VocabularyTrackingDao(this).open2();
        phrasesTracking = new PhrasesTrackingDb(this).open4();
        // These are opened once per activity and shared by every restore run.
        kanaDatabase.open();
        kanjiDatabase.open();
        vocabularyDatabase.open();
        phrasesDatabase.open();
        numbersDatabase.open();

        //LISTENERS
        restoreButton.setOnClickListener(new StartRestoreListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each database is closed, matching the five open() calls in
        // onCreate.
        kanaDatabase.close();
        kanjiDatabase.close();
        vocabularyDatabase.close();
        phrasesDatabase.close();
        numbersDatabase.close();
        // The two tracking handles are closed through their own methods, beyond the five closes
        // above.
        vocabularyTracking.closeDatabase();
        phrasesTracking.closeAdapter();
    }

    //if back is pressed while restoring stats
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits handling to the first key-down of a press, so holding back
        // does not trigger it again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (restoring) {
                //if app is currently restoring stats
                Toast.makeText(getApplicationContext(), R.string.module_installation_please_wait, Toast.LENGTH_LONG).show();
                return true; //this event is consumed, and not used up to the system
            } else {
                //else go back to options menu
                Intent intent = new Intent();
                // If an options menu is already in the task, this screen and anything above that
                // menu are closed rather than a new menu being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(this, OptionsMenu.class);
                startActivity(intent);
                return true; //this event is consumed, and not used up to the system
            }
        }
        // Other keys and repeated back events get the default handling.
        return super.onKeyDown(keyCode, event); //take care of this as usual
    }
}
