/*
 * Drives the kana module end to end under Robolectric, from the main menu's module submenu to the
 * screens it leads to: the learning grid and kana sheets, flashcards, the multiple-choice and
 * drawing tests, speed reading, the list manager and the today panel's reviews. Most tests open a
 * screen through the Screens helper, tap views, advance the main looper and then read view texts,
 * the latest dialog or database rows. Premium is granted by registering a purchase in
 * StoreHoldings, opening submenu link 100 and waiting for isPremium. clearPurchases runs after
 * each test: it waits for the background pool to empty, then clears the holdings, so later tests
 * start unpaid. A few tests call the quiz session, the kana converter or the slider callback
 * directly.
 */
package com.dorrevio.android.jasensei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrevio.android.jasensei.core.quiz.session.QuizSession2;
import com.dorrevio.android.jasensei.database.KanaDatabase;
import com.dorrevio.android.jasensei.models.kana.KanaEntry;
import com.dorrevio.android.jasensei.modules.common.listmanager2026.ui.ListItems2026Fragment;
import com.dorrevio.android.jasensei.modules.common.listmanager2026.ui.ListManager2026Activity;
import com.dorrevio.android.jasensei.modules.kana.KanaMenu;
import com.dorrevio.android.jasensei.modules.kana.flashcards.activities.ValraNixMainActivity;
import com.dorrevio.android.jasensei.modules.kana.flashcards.fragments.ValraNixMainFragment;
import com.dorrevio.android.jasensei.modules.kana.learning.activities.LearningSelmeRenActivity;
import com.dorrevio.android.jasensei.modules.kana.learning.dialogs.DetailedKanaFragment;
import com.dorrevio.android.jasensei.modules.kana.speed_reading.activities.KanaSpdRdgSetupActivity;
import com.dorrevio.android.jasensei.modules.kana.test.activities.Result;
import com.dorrevio.android.jasensei.modules.kana.quiz.fragments.KanaAdvancedOptionsFragment;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenu;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;
import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.database.KanaTrackingDb;
import app.menudialogs.ProgressReviewFragment;
import app.menudialogs.ModuleSubmenuFragment;
import app.quiz4.MultipleChoiceQuestion;

/** The kana module's jobs, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class KanaJobsTest {

    /**
     * Opens submenu 4 of the main menu, picks the link with the given id and starts the activity
     * named by the intent that choice returns; the activity type comes from the caller's variable.
     */
    private static <T extends Activity> T open(int linkId) throws Exception {
        ModuleSubmenuFragment sub = Screens.openModule(Screens.mainMenu(), 4);
        return Screens.start(Screens.choose(sub, linkId));
    }

    /**
     * Gives one searchable string, gathered by Screens.texts from the dialog window's decor view,
     * so assertions can check what the dialog shows with contains.
     */
    private static String dialogText(Dialog dialog) {
        return Screens.texts(dialog.getWindow().getDecorView());
    }

    /**
     * Resolves a string resource against the Robolectric application, so expected texts come from
     * the app's own resources.
     */
    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Taps the grid row whose tag equals the given kana, then idles so the click's effects, such
     * as a sheet opening, have run before the caller asserts; an AssertionError tells that no row
     * matched.
     */
    private static void tapKana(LearningSelmeRenActivity a, String kana) {
        // Only the rows the RecyclerView currently holds as child views are searched, not every
        // adapter item, which is why the tests using this helper run on a screen 2000dp tall.
        for (int i = 0; i < a.listRecyclerView.getChildCount(); i++) {
            View row = a.listRecyclerView.getChildAt(i);
            if (kana.equals(row.getTag())) {
                row.performClick();
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("no kana " + kana);
    }

    /** Answers the shown question of a kana test: right when wanted, else with another choice. */
    private static void answer(Activity test, boolean right) {
        // The shown question is a kana; its romaji, looked up in the kana database, is the right
        // answer to compare with the three choice buttons.
        String question = ((TextView) test.findViewById(R.id.text_kana_test_question)).getText().toString();
        KanaDatabase db = new KanaDatabase(test).open();
        Cursor c = db.searchKana(question);
        // The first matching row is used; the shown kana is expected to be present in the kana
        // table.
        c.moveToFirst();
        String romaji = c.getString(c.getColumnIndexOrThrow("romaji"));
        c.close();
        int[] buttons = {R.id.button_kana_test_multichoice_1, R.id.button_kana_test_multichoice_2, R.id.button_kana_test_multichoice_3};
        for (int id : buttons) {
            TextView choice = test.findViewById(id);
            // Taps the first button for which "its text equals the romaji" matches the wanted
            // rightness: with right true that is the correct choice, with right false the first
            // wrong one.
            if (romaji.contentEquals(choice.getText()) == right) {
                choice.performClick();
                // Advancing the main looper 700 ms lets the test move on to its next question
                // before the caller reads the screen again; the same delay follows every answer in
                // this file.
                ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
                return;
            }
        }
        // Reached only when no button fits, for instance when right is true and no button shows
        // the looked-up romaji.
        throw new AssertionError("no choice for " + question);
    }

    /** Learning: the kana grid, a kana's sheet (a hiragana's counterpart is its katakana, its words); a tap while a sheet is open stacks no other. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h2000dp")
    public void learningBrowsesKanaAndOpensTheirSheet() throws Exception {
        // Link 1 of the kana submenu is the learning screen.
        LearningSelmeRenActivity a = open(1);
        String texts = Screens.texts(a);
        // The grid holds katakana as well as hiragana and shows romaji; ア, ka and sa stand for
        // each.
        assertTrue(texts, texts.contains("ア") && texts.contains("ka") && texts.contains("sa"));
        tapKana(a, "か");
        // The sheet is found by its fragment tag, and its currentKana tells which kana it
        // describes.
        DetailedKanaFragment sheet = (DetailedKanaFragment) a.getSupportFragmentManager().findFragmentByTag("KANA_DIALOG_DETAILED_KANA");
        assertEquals("か", sheet.currentKana.getKana());
        String shown = dialogText(sheet.getDialog());
        // か's sheet shows its romaji in upper case, KA, and its katakana counterpart カ, labelled
        // Katakana only.
        assertTrue(shown, shown.contains("KA") && shown.contains("カ"));
        assertTrue(shown, shown.contains("Katakana") && !shown.contains("Hiragana"));
        // a tall sheet lists the kana's words (KanaVocItem's row)
        assertTrue(shown, shown.contains("かりる") && shown.contains("to borrow"));
        // a word made due today shows "!!" in its row, its writing (not studied) "-"
        View row = null;
        // Finds the row holding かりる among the sheet's laid-out rows; if several rows matched, the
        // last one found is kept.
        for (int i = 0; i < sheet.listRecyclerView.getChildCount(); i++) if (Screens.texts(sheet.listRecyclerView.getChildAt(i)).contains("かりる")) row = sheet.listRecyclerView.getChildAt(i);
        // The tracking row is keyed by the word id kept in the tag of the row's detail button; the
        // other values are the ones the inserts elsewhere in this file use.
        new app.database.VocabularyTrackingDao(a).open2().insertElement((Long) row.findViewById(R.id.word_detail_button).getTag(), 0, 0, 2.5f, 0, 0, 0, 0f, 0);
        // After refreshRecognition and an idle, the row is looked up again, because the list may
        // have rebound or replaced the earlier view.
        sheet.refreshRecognition();
        Screens.idle();
        for (int i = 0; i < sheet.listRecyclerView.getChildCount(); i++) if (Screens.texts(sheet.listRecyclerView.getChildAt(i)).contains("かりる")) row = sheet.listRecyclerView.getChildAt(i);
        assertEquals("!!", ((TextView) row.findViewById(R.id.progress_tracking_recognition_value)).getText().toString());
        assertEquals("-", ((TextView) row.findViewById(R.id.progress_tracking_writing_value)).getText().toString());
        // A tap on another kana while the sheet is open must leave the same sheet, still on か, and
        // stack no second one.
        tapKana(a, "う");
        assertEquals("か", sheet.currentKana.getKana());
        // Once the sheet is dismissed and the looper idled, the same tap opens a fresh sheet,
        // fetched again by tag, now for う.
        sheet.dismiss();
        Screens.idle();
        tapKana(a, "う");
        sheet = (DetailedKanaFragment) a.getSupportFragmentManager().findFragmentByTag("KANA_DIALOG_DETAILED_KANA");
        assertEquals("う", sheet.currentKana.getKana());
        assertTrue(dialogText(sheet.getDialog()).contains("ウ"));
    }

    /** Flashcards: flip, next, previous; previous on the first card does nothing. */
    @Test
    public void flashcardsFlipAndMoveThroughTheDeck() throws Exception {
        // Link 31 opens the flashcards on the first card, あ, with its answer hidden.
        ValraNixMainActivity a = open(31);
        TextView kana = a.findViewById(R.id.flashcard_kana);
        TextView answer = a.findViewById(R.id.flashcard_answer);
        TextView position = a.findViewById(R.id.flashcard_position);
        assertEquals("あ", kana.getText().toString());
        assertEquals(View.INVISIBLE, answer.getVisibility());
        // Previous is disabled on the first card, so the click that follows must leave the
        // position at "1 / 25".
        assertFalse(a.findViewById(R.id.flashcard_previous).isEnabled());
        Screens.click(a, R.id.flashcard_previous);
        assertEquals("1 / 25", position.getText().toString());
        // A tap on the card reveals its answer, which starts with the upper-case romaji "A".
        Screens.click(a, R.id.flashcard);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(answer.getText().toString().startsWith("A"));
        // Two nexts from あ reach う, card 3 of 25, and hide the answer again until the next tap.
        Screens.click(a, R.id.flashcard_next);
        Screens.click(a, R.id.flashcard_next);
        assertEquals("う", kana.getText().toString());
        assertEquals("3 / 25", position.getText().toString());
        assertEquals(View.INVISIBLE, answer.getVisibility());
        Screens.click(a, R.id.flashcard);
        assertTrue(answer.getText().toString().startsWith("U"));
        // Previous steps back one card, from う to い.
        Screens.click(a, R.id.flashcard_previous);
        assertEquals("い", kana.getText().toString());
    }

    /** Quiz from the submenu: the setup's list (all kana by default) reaches the test; 15 answers, the result. */
    @Test
    public void quizFromTheSubmenuAnswersThroughToTheResult() throws Exception {
        // Link 2 is the quiz setup; recognition is chosen and must show as selected.
        Activity setup = open(2);
        Screens.click(setup, R.id.quiz_setup_recognition_button);
        assertTrue(setup.findViewById(R.id.quiz_setup_recognition_button).isSelected());
        // Start queues the test activity's intent, which Screens.nextStarted returns and
        // Screens.start builds.
        Screens.click(setup, R.id.quiz_setup_start_button);
        Activity test = Screens.start(Screens.nextStarted());
        // With the setup's default list the test has 15 questions, each answered right through the
        // answer helper.
        assertEquals("15", ((TextView) test.findViewById(R.id.text_kana_test_total_number_questions)).getText().toString());
        for (int i = 0; i < 15; i++) {
            answer(test, true);
        }
        assertEquals("0", ((TextView) test.findViewById(R.id.text_kana_test_total_wrong_questions)).getText().toString());
        // A one-slot array lets the lambda store the intent it finds, as locals captured by a
        // lambda must be effectively final; await polls until the result screen's intent is
        // queued.
        final Intent[] next = new Intent[1];
        assertTrue(Screens.await(() -> (next[0] = Screens.nextStarted()) != null));
        Result result = Screens.start(Result.class, next[0]);
        assertEquals("15", ((TextView) result.findViewById(R.id.text_kana_test_result_right_answers)).getText().toString());
        // 15 right out of 15 is shown as "100 %".
        assertEquals("100 %", ((TextView) result.findViewById(R.id.text_kana_test_result_percentage)).getText().toString());
    }

    /** Old menus: kana test button, the default group too short, then all basic kana, 15 answers, score and stored counts. */
    @Test
    public void quizFromTheOldKanaMenuAnswersAndScores() throws Exception {
        // Screens.mainMenu runs first, then the old main menu is started from an empty intent.
        Screens.mainMenu();
        MainMenu old = Screens.start(MainMenu.class, new Intent());
        // The old menu's kana button leads to KanaMenu, whose test button opens the old Setup
        // activity, checked by its class.
        Screens.click(old, R.id.button_main_menu_kana);
        KanaMenu menu = Screens.start(Screens.nextStarted());
        Screens.click(menu, R.id.ButtonTest);
        Activity setup = Screens.start(Screens.nextStarted());
        assertEquals(com.dorrevio.android.jasensei.modules.kana.test.activities.Setup.class, setup.getClass());
        // With the group spinner's default selection the list is too short: the started test shows
        // an alert with that message, and its neutral button finishes the test.
        Screens.click(setup, R.id.button_kana_test_start);
        Activity tooShort = Screens.start(Screens.nextStarted());
        android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.kana_test_alert_kana_list_too_low), shadowOf(alert).getMessage().toString());
        alert.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        Screens.idle();
        assertTrue(tooShort.isFinishing());
        ((Spinner) setup.findViewById(R.id.spinner_kana_test_group)).setSelection(0);
        // After group 0 is selected on the same setup screen, start gives a test of 15 questions.
        Screens.click(setup, R.id.button_kana_test_start);
        Activity test = Screens.start(Screens.nextStarted());
        assertEquals("15", ((TextView) test.findViewById(R.id.text_kana_test_total_number_questions)).getText().toString());
        // The first answer is wrong on purpose, which sets the wrong counter to 1; the other 14
        // are right.
        answer(test, false);
        assertEquals("1", ((TextView) test.findViewById(R.id.text_kana_test_total_wrong_questions)).getText().toString());
        for (int i = 1; i < 15; i++) {
            answer(test, true);
        }
        final Intent[] next = new Intent[1];
        assertTrue(Screens.await(() -> (next[0] = Screens.nextStarted()) != null));
        Result result = Screens.start(Result.class, next[0]);
        assertEquals("14", ((TextView) result.findViewById(R.id.text_kana_test_result_right_answers)).getText().toString());
        assertEquals("1", ((TextView) result.findViewById(R.id.text_kana_test_result_wrong_answers)).getText().toString());
        // 14 right out of 15 is 93.3 %, shown as "93 %".
        assertEquals("93 %", ((TextView) result.findViewById(R.id.text_kana_test_result_percentage)).getText().toString());
        // Columns 1 and 2 of every stored score row are summed as right and wrong counts; the sums
        // must be this run's 14 and 1.
        Cursor scores = new KanaDatabase(result).open().fetchAllScores();
        int right = 0, wrong = 0;
        for (scores.moveToFirst(); !scores.isAfterLast(); scores.moveToNext()) {
            right += scores.getInt(1);
            wrong += scores.getInt(2);
        }
        scores.close();
        assertEquals(14, right);
        assertEquals(1, wrong);
    }

    /** Speed reading: the level shown; offline start warns; online start offers premium. */
    @Test
    public void speedReadingShowsItsLevelAndIsLockedForUnpaid() throws Exception {
        // Link 38 is the speed reading setup, whose texts include a level numbered "1. ".
        KanaSpdRdgSetupActivity a = open(38);
        String texts = Screens.texts(a);
        assertTrue(texts, texts.contains("1. "));
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is kept so it can be put back after the offline check.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, start shows the dialog holding the no-internet text.
        shadowOf(cm).setActiveNetworkInfo(null);
        Screens.click(a, R.id.button_start);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(warning).contains(str(R.string.speech_recognition_no_internet_connection)));
        warning.dismiss();
        shadowOf(cm).setActiveNetworkInfo(online);
        // Online again, start for an unpaid user shows the premium offer and starts no activity,
        // which the null from Screens.nextStarted confirms.
        Screens.click(a, R.id.button_start);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertTrue(dialogText(offer).contains(str(R.string.alert_display_premium_info)));
        assertNull(Screens.nextStarted());
    }

    /**
     * Runs after every test in this class.
     */
    @org.junit.After
    public void clearPurchases() {
        // A purchase starts sync tasks on AsyncTask's pool: the next test starts once they have ended.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // Screens.await polls until the pool has no running thread and an empty queue.
        Screens.await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Clearing the holdings means the next test begins without the purchase.
        com.android.billingclient.api.StoreHoldings.clear();
    }

    /** Speed reading for a paid user: level 1 read in self-validation to its end; a miss shows the answer; the stored result, then its screen. */
    @Test
    public void speedReadingQuizForAPaidUserStoresItsResult() throws Exception {
        // The menu is kept under a controller so that it can be paused: its today panel refreshes every 5 s.
        if (app.database.DatabaseHelper.instance != null) app.database.DatabaseHelper.instance.close();
        // The database helper singleton is closed and dropped, and the study-time singleton reset
        // and initialised with the Robolectric application, so both are set up anew for this test.
        app.database.DatabaseHelper.instance = null;
        app.studytime.StudyTimeFacade.INSTANCE = null;
        app.studytime.StudyTimeFacade.init(RuntimeEnvironment.getApplication());
        // setup runs the menu activity through create, start and resume under the controller.
        org.robolectric.android.controller.ActivityController<com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity> menu =
                org.robolectric.Robolectric.buildActivity(com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity.class).setup();
        Screens.idle();
        // Registers a premium purchase in StoreHoldings; opening link 100 then lets the app take
        // it up, and await waits until isPremium holds; the loop after it drains any other queued
        // intents.
        com.android.billingclient.api.StoreHoldings.own("{\"orderId\":\"GPA.1234-5678-9012-34567\",\"packageName\":\"com.dorrevio.android.jasensei\","
                + "\"productId\":\"jasensei_premium\",\"purchaseTime\":1451606400000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-2016\",\"acknowledged\":true}");
        Activity buy = Screens.start(Screens.choose(Screens.openModule(menu.get(), 4), 100));
        assertTrue(Screens.await(() -> JaSenseiApplication.isPremium(buy)));
        while (Screens.nextStarted() != null) ;
        // The speed reading setup is opened from the same menu once premium holds.
        KanaSpdRdgSetupActivity setup = Screens.start(Screens.choose(Screens.openModule(menu.get(), 4), 38));
        // The menu is paused and stopped only after the setup screen has been opened from it.
        menu.pause().stop();
        // RECORD_AUDIO is granted to the application before start is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        Screens.click(setup, R.id.button_start);
        // Frames (and so the quiz's feedback animations) advance only with the clock.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // Once started and given 100 ms of clock, the quiz counter reads question 1 of 40.
        Activity quiz = Screens.start(Screens.nextStarted());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        TextView counter = quiz.findViewById(R.id.top_menu_question_counter);
        assertEquals("1 / 40", counter.getText().toString());
        // Voice mode: "I was right" waits for a misheard answer, the self-validation pair for its mode.
        assertEquals(View.GONE, quiz.findViewById(R.id.button_i_was_right).getVisibility());
        assertEquals(View.GONE, quiz.findViewById(R.id.self_validation_buttons_area).getVisibility());
        // The mode switch brings the self-validation pair into view.
        Screens.click(quiz, R.id.auto_audio_modes_switch);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.self_validation_buttons_area).getVisibility());
        // Marking the first question wrong shows the answer list; next then moves the counter to 2
        // of 40.
        Screens.click(quiz, R.id.self_validation_wrong_button);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.answer_recyclerview).getVisibility());
        Screens.click(quiz, R.id.button_next);
        assertEquals("2 / 40", counter.getText().toString());
        // Questions 2 to 40 are each marked right, after checking the button is enabled, with 1 s
        // of main-looper time after every tap so the feedback can run before the next one.
        for (int i = 1; i < 40; i++) {
            assertTrue(quiz.findViewById(R.id.self_validation_right_button).isEnabled());
            Screens.click(quiz, R.id.self_validation_right_button);
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        }
        assertEquals("40 / 40", counter.getText().toString());
        // After the 40th answer the question manager reports none unanswered.
        assertEquals(0, app.kana.config.KanaSpdrdgQuizConfig.getQuestionsManager().getUnansweredCount());
        // The quiz stores its result from a background task: level 1, 40 questions read, the one missed shown.
        final android.database.sqlite.SQLiteDatabase db = app.database.DatabaseHelper.getInstance(quiz).openDatabase2();
        assertTrue(Screens.await(() -> android.database.DatabaseUtils.queryNumEntries(db, "kana_spdrdg_results") > 0));
        Cursor row = db.rawQuery("SELECT lid, nq, hpc, tcq, tcr FROM kana_spdrdg_results", null);
        assertTrue(row.moveToFirst());
        // Expected values: lid 1, nq 40, hpc 1, and column tcr lower than column tcq.
        assertEquals(1, row.getInt(0));
        assertEquals(40, row.getInt(1));
        assertEquals(1, row.getInt(2));
        assertTrue(row.getInt(4) < row.getInt(3));
        row.close();
        // The result reaches the main thread behind the next frame: the clock has to move.
        final Intent[] next = new Intent[1];
        // Each poll advances the main looper 100 ms before looking for the result screen's intent.
        assertTrue(Screens.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return (next[0] = Screens.nextStarted()) != null;
        }));
        // The quiz finishes itself once the result screen has been started.
        assertTrue(quiz.isFinishing());
        Activity result = Screens.start(next[0]);
        // 3.5 s of main-looper time pass before the result's views are read.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        Cursor stored = db.rawQuery("SELECT tt, gr FROM kana_spdrdg_results", null);
        assertTrue(stored.moveToFirst());
        // tt is held in milliseconds: its whole quotient by 1000 gives seconds, shown as minutes
        // and two-digit seconds inside the duration label, so 75000 ms reads 1'15''.
        long seconds = stored.getLong(0) / 1000;
        assertEquals(String.format(str(R.string.quiz_duration_label), String.format("%d'%02d''", seconds / 60, seconds % 60)),
                ((TextView) result.findViewById(R.id.performance_time)).getText().toString());
        // A stored gr of 1 goes with the success area being shown.
        assertEquals(1, stored.getInt(1));
        assertEquals(View.VISIBLE, result.findViewById(R.id.performance_success_area).getVisibility());
        stored.close();
        // level 1 passed: back on the setup screen, level 2 is the one to start, and it starts (its words are shipped)
        Screens.click(result, R.id.button_back);
        KanaSpdRdgSetupActivity again = Screens.start(Screens.nextStarted());
        // Back on setup, the mission name shows level 2.
        assertEquals("2. IWAMIZAWA", ((TextView) again.findViewById(R.id.mission_name)).getText().toString());
        // "Choose a level": level 2, the current one, is picked (not answered as locked), and the dialog closes
        Screens.click(again, R.id.select_level_button_text);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The level dialog is fetched by its fragment class after 100 ms of clock.
        kana2.SpeedReadingListDialog levels = (kana2.SpeedReadingListDialog) Screens.fragment(again, kana2.SpeedReadingListDialog.class);
        // Level names load asynchronously, so each poll moves the clock 100 ms until Iwamizawa is
        // listed.
        assertTrue(Screens.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return Screens.texts(levels.getView()).contains("Iwamizawa");
        }));
        // Every laid-out row whose texts contain Iwamizawa is clicked.
        for (int i = 0; i < levels.recyclerView.getChildCount(); i++) {
            if (Screens.texts(levels.recyclerView.getChildAt(i)).contains("Iwamizawa")) levels.recyclerView.getChildAt(i).performClick();
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // After the pick and 100 ms, the level dialog fragment is gone.
        assertNull(Screens.fragment(again, kana2.SpeedReadingListDialog.class));
        Screens.click(again, R.id.button_start);
        Activity second = Screens.start(Screens.nextStarted());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Started from the setup, the level 2 quiz opens at question 1 of 40.
        assertEquals("1 / 40", ((TextView) second.findViewById(R.id.top_menu_question_counter)).getText().toString());
    }

    /** Lists: the premium dialog, nothing opened. */
    @Test
    public void listsAreLockedForUnpaid() throws Exception {
        ModuleSubmenuFragment sub = Screens.openModule(Screens.mainMenu(), 4);
        // For an unpaid user, choosing link 3 yields no intent and the list manager's premium
        // dialog is shown instead.
        assertNull(Screens.choose(sub, 3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialogText(dialog).contains(str(R.string.listmanager2026_premium_dialog_message)));
    }

    /** Lists for a paid user: the general kana lists, a list's kana; a copy needs a name, then stands among the personal lists. */
    @Test
    public void listsShowTheKanaOfAListAndCopyItForAPaidUser() throws Exception {
        com.android.billingclient.api.StoreHoldings.own("{\"orderId\":\"GPA.1234-5678-9012-34567\",\"packageName\":\"com.dorrevio.android.jasensei\","
                + "\"productId\":\"jasensei_premium\",\"purchaseTime\":1451606400000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-2016\",\"acknowledged\":true}");
        // The same purchase registration as in the paid speed reading test, followed by draining
        // any queued intents.
        Activity buy = open(100);
        assertTrue(Screens.await(() -> JaSenseiApplication.isPremium(buy)));
        while (Screens.nextStarted() != null) ;
        ListManager2026Activity lists = open(3);
        // Each row reads as a list name with its item count in brackets.
        assertTrue(lists.rows.toString(), lists.rows.containsAll(Arrays.asList("Hiragana: vowels (5 items)", "Hiragana: S row (5 items)", "Katakana: vowels and K row (10 items)")));
        // performItemClick with a null view, the row's position and id 0 selects the Hiragana K
        // row list.
        lists.listsView.performItemClick(null, lists.rows.indexOf("Hiragana: K row (5 items)"), 0);
        Screens.idle();
        Screens.click(lists, R.id.listmanager2026_button_view_items);
        // The items fragment lists the K row's five kana, each with upper-case romaji.
        ListItems2026Fragment items = (ListItems2026Fragment) Screens.fragment(lists, ListItems2026Fragment.class);
        assertEquals(Arrays.asList("か - KA", "き - KI", "く - KU", "け - KE", "こ - KO"), items.rows);
        // The items fragment is popped so the list screen's copy button is reachable.
        lists.getSupportFragmentManager().popBackStackImmediate();
        Screens.click(lists, R.id.listmanager2026_button_create_personal_copy);
        androidx.appcompat.app.AlertDialog copy = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // findInput locates the name field inside the copy dialog's window.
        com.google.android.material.textfield.TextInputLayout input = findInput(copy.getWindow().getDecorView());
        input.getEditText().setText("");
        // With an empty name the positive button leaves the empty-name error on the field.
        copy.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(str(R.string.listmanager2026_create_list_empty_name), String.valueOf(input.getError()));
        input.getEditText().setText("My K row");
        // With a name entered the copy is made, announced by a toast.
        copy.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(str(R.string.listmanager2026_personal_copy_created), ShadowToast.getTextOfLatestToast());
        while (lists.getSupportFragmentManager().popBackStackImmediate()) ;
        // After every back-stack entry is popped and the looper idled, the list screen shows the
        // copy as "My K row (5 items)".
        Screens.idle();
        assertTrue(lists.rows.toString(), lists.rows.contains("My K row (5 items)"));
    }

    /**
     * Depth-first search of a view tree: returns the view itself when it is a TextInputLayout,
     * otherwise the first one found among its children in order, or null when the subtree holds
     * none.
     */
    private static com.google.android.material.textfield.TextInputLayout findInput(View view) {
        if (view instanceof com.google.android.material.textfield.TextInputLayout) return (com.google.android.material.textfield.TextInputLayout) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                com.google.android.material.textfield.TextInputLayout found = findInput(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Deck building and answer checking of the kana test. */
    @Test
    public void quizDeckHasOneRightChoiceEachAndAtMostTwentyQuestions() {
        // Reads every row of the kana table into a KanaEntry list that the sessions below are
        // built from.
        Cursor c = new KanaDatabase(RuntimeEnvironment.getApplication()).open().fetchAllKana();
        ArrayList<KanaEntry> kana = new ArrayList<KanaEntry>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) kana.add(new KanaEntry(c));
        c.close();
        // With these settings the session holds 15 questions, each offering 3 distinct choices.
        QuizSession2 easy = new QuizSession2(kana, 0, 2, 0, 0);
        assertEquals(15, easy.getQuestions().getSize());
        HashSet<Object> asked = new HashSet<Object>();
        // For every question, the question text is the asked kana's hiragana and the choice at
        // rightAnswerPosition is that kana's romaji.
        for (Object item : easy.getQuestions().questions) {
            MultipleChoiceQuestion q = (MultipleChoiceQuestion) item;
            List<?> choices = (List<?>) q.getProperties().get("choices");
            assertEquals(3, choices.size());
            assertEquals(3, new HashSet<Object>(choices).size());
            KanaEntry asked1 = null;
            // Finds the KanaEntry whose id matches the question's kanaId; the last match is kept.
            for (KanaEntry k : kana) if (k.getId().equals(q.getProperties().get("kanaId"))) asked1 = k;
            assertEquals(asked1.getHiragana(), q.getProperties().get("question"));
            assertEquals(asked1.getRomaji(), choices.get((Integer) q.getProperties().get("rightAnswerPosition")));
            asked.add(q.getProperties().get("kanaId"));
        }
        // The 15 questions ask 15 different kana.
        assertEquals(15, asked.size());
        MultipleChoiceQuestion first = (MultipleChoiceQuestion) easy.getQuestions().getCurrent();
        int rightPos = (Integer) first.getProperties().get("rightAnswerPosition");
        // (rightPos + 1) % 3 is always a wrong position, e.g. 0 when the right one is 2; the later
        // right answer still leaves the question incorrect, so the first answer is the one that
        // counts.
        first.setAnswer((rightPos + 1) % 3);
        first.setAnswer(rightPos);
        assertFalse(first.isCorrect());
        // Every kana appears twice in this list; with these settings the session holds 20
        // questions of five choices each.
        ArrayList<KanaEntry> twice = new ArrayList<KanaEntry>(kana);
        twice.addAll(kana);
        QuizSession2 hard = new QuizSession2(twice, 1, 0, 0, 2);
        assertEquals(20, hard.getQuestions().getSize());
        assertEquals(5, ((List<?>) hard.getQuestions().getCurrent().getProperties().get("choices")).size());
    }

    /** Old setup: the source may not equal the destination. */
    @Test
    public void oldSetupKeepsSourceAndDestinationApart() {
        // The old Setup is started directly from an empty intent.
        Activity setup = Screens.start(com.dorrevio.android.jasensei.modules.kana.test.activities.Setup.class, new Intent());
        Spinner source = setup.findViewById(R.id.spinner_kana_test_source);
        Spinner destination = setup.findViewById(R.id.spinner_kana_test_destination);
        // The destination starts at position 2.
        assertEquals(2, destination.getSelectedItemPosition());
        // Setting the source to 2 moves the destination off it to 0; setting the source back to 0
        // returns the destination to 2.
        source.setSelection(2);
        Screens.idle();
        assertEquals(0, destination.getSelectedItemPosition());
        source.setSelection(0);
        Screens.idle();
        assertEquals(2, destination.getSelectedItemPosition());
    }

    /** Flashcards slider: a user drag shows the rounded card; programmatic changes do not move. */
    @Test
    public void flashcardSliderShowsTheCardAtItsRoundedValue() throws Exception {
        ValraNixMainActivity a = open(31);
        ValraNixMainFragment cards = (ValraNixMainFragment) Screens.fragment(a, ValraNixMainFragment.class);
        Slider slider = a.findViewById(R.id.flashcard_slider);
        // With fromUser true, 6.6 rounds to 7, the zero-based position of the eighth card く, shown
        // as "8 / 25".
        ValraNixMainFragment.onSliderValueChanged(cards, slider, 6.6f, true);
        assertEquals("8 / 25", ((TextView) a.findViewById(R.id.flashcard_position)).getText().toString());
        assertEquals("く", ((TextView) a.findViewById(R.id.flashcard_kana)).getText().toString());
        // With fromUser false the value 2 moves nothing, and the position stays 7.
        ValraNixMainFragment.onSliderValueChanged(cards, slider, 2f, false);
        assertEquals(7, cards.position);
        // Next moves to position 8 and the slider follows to value 8, so its value tracks the
        // zero-based position.
        Screens.click(a, R.id.flashcard_next);
        assertEquals(8f, slider.getValue(), 0f);
    }

    /** Quiz setup from the submenu: the default list shows its name; Writing makes the test a drawing test, run to the result. */
    @Test
    public void quizSetupNamesItsListAndWritingMakesADrawingTest() throws Exception {
        Activity setup = open(2);
        // The setup names its default list "All kana".
        assertEquals("All kana", ((TextView) setup.findViewById(R.id.quiz_setup_list_name)).getText().toString());
        // With Writing chosen the test shows its drawing tools and hides the choice buttons and
        // the disagree button.
        Screens.click(setup, R.id.quiz_setup_writing_button);
        Screens.click(setup, R.id.quiz_setup_start_button);
        Activity test = Screens.start(Screens.nextStarted());
        assertEquals(View.VISIBLE, test.findViewById(R.id.drawing_tools).getVisibility());
        assertEquals(View.GONE, test.findViewById(R.id.button_kana_test_multichoice_1).getVisibility());
        assertEquals(View.GONE, test.findViewById(R.id.disagree).getVisibility());
        final Intent[] next = new Intent[1];
        // Validates strokes up to 40 times, stopping once the result screen's intent is queued;
        // await then covers an intent that arrives later.
        for (int i = 0; i < 40 && next[0] == null; i++) {
            Screens.click(test, R.id.validate_strokes);
            next[0] = Screens.nextStarted();
        }
        assertTrue(Screens.await(() -> next[0] != null || (next[0] = Screens.nextStarted()) != null));
        assertEquals(Result.class.getName(), next[0].getComponent().getClassName());
    }

    /** Old kana test: the group spinner names what each group loads, "All kana" the whole kana table. */
    @Test
    public void oldTestGroupSpinnerNamesTheKanaItLoads() throws Exception {
        // The old menus are walked as in the scoring test, up to the old Setup.
        Screens.mainMenu();
        MainMenu old = Screens.start(MainMenu.class, new Intent());
        Screens.click(old, R.id.button_main_menu_kana);
        Screens.click(Screens.start(Screens.nextStarted()), R.id.ButtonTest);
        Activity setup = Screens.start(Screens.nextStarted());
        Spinner groups = setup.findViewById(R.id.spinner_kana_test_group);
        // Group 0 is "Basic kana" and group 7 "All kana".
        assertEquals("Basic kana", groups.getItemAtPosition(0).toString());
        assertEquals("All kana", groups.getItemAtPosition(7).toString());
        groups.setSelection(7);
        Screens.click(setup, R.id.button_kana_test_start);
        Activity test = Screens.start(Screens.nextStarted());
        Cursor all = new KanaDatabase(test).open().fetchAllKana();
        // Expected count: the smaller of QuizSession2.QUESTIONS_COUNT and the number of rows in
        // the kana table.
        assertEquals(String.valueOf(Math.min(QuizSession2.QUESTIONS_COUNT, all.getCount())), ((TextView) test.findViewById(R.id.text_kana_test_total_number_questions)).getText().toString());
        all.close();
    }

    /** Today panel: the recognition review (list -98) asks the kana due in recognition, each in its own writing, and moves their schedule; its setup shows the advanced options. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h2000dp")
    public void todayPanelReviewAsksTheDueKanaAndMovesTheirSchedule() throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        // Put in review as the kana sheet's review dialog does (due at once): eleven hiragana and ア in recognition, one in writing.
        KanaTrackingDb tracking = new KanaTrackingDb(menu).open3();
        HashSet<Long> due = new HashSet<Long>(Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L, 16L));
        // The due set is exactly what the review must ask; id 12 gets 1 as the second argument and
        // must not be asked.
        for (long id : due) tracking.insertElement(id, 0, 0, 2.5f, 0, 0, 0, 0f, 0);
        tracking.insertElement(12L, 1, 0, 2.5f, 0, 0, 0, 0f, 0);
        // The time taken before the review bounds the due times checked at the end.
        long before = System.currentTimeMillis();
        // The today panel's details link opens ProgressReviewFragment, whose first kana skill
        // value starts the quiz setup.
        menu.findViewById(R.id.today_daily_reviews_details_link_area).performClick();
        Screens.idle();
        ((ProgressReviewFragment) Screens.fragment(menu, ProgressReviewFragment.class)).kanaSkill1Value.performClick();
        Screens.idle();
        androidx.fragment.app.FragmentActivity setup = Screens.start(Screens.nextStarted());
        // The list name joins the todays_review and recognition strings with " - ".
        assertEquals(str(R.string.todays_review) + " - " + str(R.string.recognition), ((TextView) setup.findViewById(R.id.quiz_setup_list_name)).getText().toString());
        // The options button shows the advanced options dialog, which is dismissed before start.
        Screens.click(setup, R.id.quiz_setup_options_button);
        KanaAdvancedOptionsFragment options = (KanaAdvancedOptionsFragment) Screens.fragment(setup, KanaAdvancedOptionsFragment.class);
        assertTrue(options.getDialog().isShowing());
        options.dismiss();
        Screens.click(setup, R.id.quiz_setup_start_button);
        Activity test = Screens.start(Screens.nextStarted());
        // The review holds 12 questions, one per due kana.
        assertEquals("12", ((TextView) test.findViewById(R.id.text_kana_test_total_number_questions)).getText().toString());
        HashSet<Long> asked = new HashSet<Long>();
        for (int i = 0; i < 12; i++) {
            String question = ((TextView) test.findViewById(R.id.text_kana_test_question)).getText().toString();
            // the options' default destination: the other writing of the kana asked
            Cursor c = tracking.database.rawQuery("SELECT _id, homologue FROM kana_new WHERE kana = ?", new String[]{question});
            c.moveToFirst();
            // Each asked kana's id is collected, and the button showing its homologue is tapped as
            // the right answer.
            asked.add(c.getLong(0));
            for (int id : new int[]{R.id.button_kana_test_multichoice_1, R.id.button_kana_test_multichoice_2, R.id.button_kana_test_multichoice_3}) {
                if (c.getString(1).contentEquals(((TextView) test.findViewById(id)).getText())) test.findViewById(id).performClick();
            }
            c.close();
            ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        }
        // The kana asked are exactly the due set.
        assertEquals(due, asked);
        assertEquals("12", ((TextView) test.findViewById(R.id.text_kana_test_total_right_questions)).getText().toString());
        assertTrue(Screens.await(() -> Screens.nextStarted() != null));
        // For each tracking row, a reviewed kana has 1 repetition and a due time after now but at
        // most two days (2 × 86400000 ms) after before; the others have 0 repetitions and a due
        // time no later than before.
        Cursor rows = tracking.database.rawQuery("SELECT kanaId, repetitions, next_due_ts FROM kana_tracking", null);
        for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
            boolean reviewed = due.contains(rows.getLong(0));
            assertEquals(reviewed ? 1 : 0, rows.getInt(1));
            assertEquals(String.valueOf(rows.getLong(0)), reviewed, rows.getLong(2) > System.currentTimeMillis());
            assertTrue(rows.getLong(2) <= before + (reviewed ? 2 : 0) * 86400000L);
        }
        rows.close();
    }

    /** Today panel: the recognition review answered in romaji, with hiragana and their katakana due, offers five different romaji, the right one once. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h2000dp")
    public void todayPanelReviewInRomajiOffersTheRightAnswerOnce() throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        KanaTrackingDb tracking = new KanaTrackingDb(menu).open3();
        // Ids 1 to 10 and 16 to 25 are put due in recognition, 20 kana in all.
        for (long id = 1; id <= 10; id++) {
            tracking.insertElement(id, 0, 0, 2.5f, 0, 0, 0, 0f, 0);
            tracking.insertElement(id + 15, 0, 0, 2.5f, 0, 0, 0, 0f, 0);
        }
        // Destination 2 and difficulty 2 are stored in the module's preferences before the review
        // is set up, giving five romaji choices.
        menu.getSharedPreferences("kana_module_prefs", 0).edit().putInt("destination", 2).putInt("difficulty", 2).commit();
        menu.findViewById(R.id.today_daily_reviews_details_link_area).performClick();
        Screens.idle();
        ((ProgressReviewFragment) Screens.fragment(menu, ProgressReviewFragment.class)).kanaSkill1Value.performClick();
        Screens.idle();
        Activity setup = Screens.start(Screens.nextStarted());
        Screens.click(setup, R.id.quiz_setup_start_button);
        Activity test = Screens.start(Screens.nextStarted());
        for (int i = 0; i < 20; i++) {
            String question = ((TextView) test.findViewById(R.id.text_kana_test_question)).getText().toString();
            Cursor c = tracking.database.rawQuery("SELECT romaji FROM kana_new WHERE kana = ?", new String[]{question});
            c.moveToFirst();
            int offered = 0;
            java.util.Set<String> texts = new java.util.HashSet<>();
            // The loop reads all five buttons and counts those showing the right romaji.
            for (int id : new int[]{R.id.button_kana_test_multichoice_1, R.id.button_kana_test_multichoice_2, R.id.button_kana_test_multichoice_3, R.id.button_kana_test_multichoice_4, R.id.button_kana_test_multichoice_5}) {
                texts.add(((TextView) test.findViewById(id)).getText().toString());
                // ++offered runs only for a button showing the right romaji, and only the first
                // such button is tapped.
                if (c.getString(0).contentEquals(((TextView) test.findViewById(id)).getText()) && ++offered == 1) test.findViewById(id).performClick();
            }
            c.close();
            // Exactly one button shows the right romaji, and the five texts are all different.
            assertEquals(question, 1, offered);
            assertEquals(question + " " + texts, 5, texts.size());
            ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        }
        // All 20 questions end up right.
        assertEquals("20", ((TextView) test.findViewById(R.id.text_kana_test_total_right_questions)).getText().toString());
    }

    /** Speed reading, "Choose a level": the list shows its sections and levels. */
    @Test
    public void speedReadingLevelListShowsTheLevels() throws Exception {
        // The level dialog opened from the speed reading setup is fetched by its fragment class.
        KanaSpdRdgSetupActivity a = open(38);
        Screens.click(a, R.id.select_level_button_text);
        kana2.SpeedReadingListDialog levels = (kana2.SpeedReadingListDialog) Screens.fragment(a, kana2.SpeedReadingListDialog.class);
        // await polls until both a section heading and a level name are listed.
        assertTrue(Screens.await(() -> Screens.texts(levels.getView()).contains("The first steps") && Screens.texts(levels.getView()).contains("Chitose")));
    }

    /** A personal list's items (a copy of the K row): a tapped item is removed once confirmed; the add button adds it back. */
    @Test
    public void personalListItemsAreRemovedAndAdded() throws Exception {
        com.android.billingclient.api.StoreHoldings.own("{\"orderId\":\"GPA.1234-5678-9012-34567\",\"packageName\":\"com.dorrevio.android.jasensei\","
                + "\"productId\":\"jasensei_premium\",\"purchaseTime\":1451606400000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-2016\",\"acknowledged\":true}");
        // Premium is registered as in the other paid tests before the list manager is opened.
        Activity buy = open(100);
        assertTrue(Screens.await(() -> JaSenseiApplication.isPremium(buy)));
        while (Screens.nextStarted() != null) ;
        ListManager2026Activity lists = open(3);
        // The K row is selected and its copy accepted with the name the dialog proposes.
        lists.listsView.performItemClick(null, lists.rows.indexOf("Hiragana: K row (5 items)"), 0);
        Screens.idle();
        Screens.click(lists, R.id.listmanager2026_button_create_personal_copy);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // The items shown after the copy are those of the personal list.
        Screens.click(lists, R.id.listmanager2026_button_view_items);
        ListItems2026Fragment items = (ListItems2026Fragment) Screens.fragment(lists, ListItems2026Fragment.class);
        // Tapping か asks for confirmation; the positive button removes it, leaving four items.
        items.itemsView.performItemClick(null, items.rows.indexOf("か - KA"), 0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(Arrays.asList("き - KI", "く - KU", "け - KE", "こ - KO"), items.rows);
        // The add button opens a dialog; its first item is tapped and confirmed, and the list
        // holds five items again.
        items.addButton.performClick();
        Screens.idle();
        androidx.recyclerview.widget.RecyclerView found = ShadowDialog.getLatestDialog().findViewById(R.id.listmanager2026_add_items_recycler_view);
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(5, items.rows.size());
    }

    // romaji of loanwords: the small-vowel combinations fa and va read as one syllable
    @Test
    public void romajiReadsTheLoanwordSyllables() {
        // ファン reads "fan" and ヴァイオリン "vaiorin".
        app.kana.KanaConverter converter = new app.kana.KanaConverter();
        assertEquals("fan", converter.toRomaji("ファン"));
        assertEquals("vaiorin", converter.toRomaji("ヴァイオリン"));
    }

    /** Speed reading, "Choose a level": a pause while the levels load leaves them listed once back. */
    @Test
    public void speedReadingLevelListLoadsThroughAPause() throws Exception {
        // The setup's intent comes from the submenu, while the activity is built through a
        // controller so it can be paused.
        Intent intent = Screens.choose(Screens.openModule(Screens.mainMenu(), 4), 38);
        org.robolectric.android.controller.ActivityController<KanaSpdRdgSetupActivity> setup =
                org.robolectric.Robolectric.buildActivity(KanaSpdRdgSetupActivity.class, intent).setup();
        Screens.idle();
        // the levels are read in the background: held until the dialog has been paused
        List<Runnable> held = new ArrayList<>();
        // overrideExecutor collects the tasks the setup hands to the executor instead of running
        // them.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held::add);
        Screens.click(setup.get(), R.id.select_level_button_text);
        // The setup is paused and resumed before any held task runs.
        setup.pause().resume();
        // Running the held tasks afterwards lets the loading end after the pause.
        held.forEach(Runnable::run);
        kana2.SpeedReadingListDialog levels = (kana2.SpeedReadingListDialog) Screens.fragment(setup.get(), kana2.SpeedReadingListDialog.class);
        // await polls until the levels show Chitose.
        assertTrue(Screens.await(() -> Screens.texts(levels.getView()).contains("Chitose")));
    }

    /** Speed reading in self-validation, paused and back: the time away is no quiz time, and the inactivity alarm (after 45 s idle) leaves the quiz running. */
    @Test
    public void speedReadingQuizGoesOnAfterAPause() throws Exception {
        // Resets the same singletons and builds the menu under a controller as the paid speed
        // reading test does.
        if (app.database.DatabaseHelper.instance != null) app.database.DatabaseHelper.instance.close();
        app.database.DatabaseHelper.instance = null;
        app.studytime.StudyTimeFacade.INSTANCE = null;
        app.studytime.StudyTimeFacade.init(RuntimeEnvironment.getApplication());
        org.robolectric.android.controller.ActivityController<MainMenuActivity> menu =
                org.robolectric.Robolectric.buildActivity(MainMenuActivity.class).setup();
        Screens.idle();
        com.android.billingclient.api.StoreHoldings.own("{\"orderId\":\"GPA.1234-5678-9012-34567\",\"packageName\":\"com.dorrevio.android.jasensei\","
                + "\"productId\":\"jasensei_premium\",\"purchaseTime\":1451606400000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-2016\",\"acknowledged\":true}");
        Activity buy = Screens.start(Screens.choose(Screens.openModule(menu.get(), 4), 100));
        assertTrue(Screens.await(() -> JaSenseiApplication.isPremium(buy)));
        while (Screens.nextStarted() != null) ;
        KanaSpdRdgSetupActivity setup = Screens.start(Screens.choose(Screens.openModule(menu.get(), 4), 38));
        menu.pause().stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        Screens.click(setup, R.id.button_start);
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Intent start = Screens.nextStarted();
        // The quiz is built through a controller so it can be paused and resumed.
        org.robolectric.android.controller.ActivityController<com.dorrevio.android.jasensei.modules.kana.speed_reading.activities.KanaSpdRdgQuizActivity> quiz =
                org.robolectric.Robolectric.buildActivity(com.dorrevio.android.jasensei.modules.kana.speed_reading.activities.KanaSpdRdgQuizActivity.class, start).setup();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The switch puts the quiz in self-validation before the timer is read.
        Screens.click(quiz.get(), R.id.auto_audio_modes_switch);
        TextView timer = quiz.get().findViewById(R.id.top_menu_timer);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        String before = timer.getText().toString();
        quiz.pause();
        // Three seconds of real time pass while the quiz is paused.
        Thread.sleep(3000);
        quiz.resume();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        String after = timer.getText().toString();
        // Reads as numbers the timer text after its first three characters, before and after the
        // pause; a difference under 3 means the paused time was not counted.
        int away = Integer.parseInt(after.substring(3)) - Integer.parseInt(before.substring(3));
        assertTrue(before + " then " + after, away < 3);
        com.dorrevio.android.jasensei.modules.kana.speed_reading.fragments.KanaSpdRdgQuizFragment fragment =
                (com.dorrevio.android.jasensei.modules.kana.speed_reading.fragments.KanaSpdRdgQuizFragment) Screens.fragment(quiz.get(),
                        com.dorrevio.android.jasensei.modules.kana.speed_reading.fragments.KanaSpdRdgQuizFragment.class);
        // onAlarm is called with the inactivity event; the paused alert area stays hidden.
        fragment.onAlarm(2, "jatimer_event_quiz_inactivity");
        assertEquals(View.GONE, quiz.get().findViewById(R.id.quiz_paused_alert_area).getVisibility());
        // A right answer still moves the counter to question 2 of 40.
        Screens.click(quiz.get(), R.id.self_validation_right_button);
        assertEquals("2 / 40", ((TextView) quiz.get().findViewById(R.id.top_menu_question_counter)).getText().toString());
    }
}
