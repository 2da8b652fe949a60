/*
 * Drives the vocabulary module end to end under Robolectric and checks what each screen shows and
 * stores. Most tests enter through open(), which walks from the main menu into module submenu 1
 * and starts the activity behind a link id. Others call the module's classes directly: the deck
 * builder, the quiz settings, the SRS rules and the tracking DAO. Several tests write tracking
 * rows into the database reached through DatabaseHelper's shared instance, so rows one test
 * inserts can be seen by later queries unless that instance is dropped. Paid features depend on
 * premium(), which registers an owned purchase, and clearHoldings() empties the store after every
 * test.
 */
package com.dorrevio.android.jasensei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;
import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.flashcards.activities.VocabularyFlashcardsMainActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.flashcards.fragments.VocabularyFlashcardsMainFragment;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.activities.LearningActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.dialogs.DetailedVocabularyFragment;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.dialogs.VocabularySkillsFragment;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments.VocabularyLearningListFragment;
import com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Result;
import com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Setup;
import com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.VocabularyDeckBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.database.VocabularyTrackingDao;
import app.menudialogs.ModuleSubmenuFragment;

/** Vocabulary module: learning list and word sheet, flashcards, quiz, list manager gate. */
@RunWith(RobolectricTestRunner.class)
public class VocabularyJobsTest {

    /**
     * Builds the main menu, opens module submenu 1, lets it resolve the intent for linkId, and
     * starts that activity. Callers cast the result, so the link id fixes the type: 9 gives
     * LearningActivity, 10 Setup, 11 the list manager and 33 the flashcards activity.
     */
    private static Activity open(int linkId) throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        ModuleSubmenuFragment sub = Screens.openModule(menu, 1);
        // A null submenu would otherwise surface later as a less clear failure inside choose().
        assertNotNull(sub);
        return Screens.start(Screens.choose(sub, linkId));
    }

    /**
     * Measures and lays out the view at exactly 1080 by 4000 pixels. Without this, a RecyclerView
     * under Robolectric has no size and binds no rows, so getChildAt and
     * findViewHolderForAdapterPosition find nothing. The tall height lets many rows be bound in
     * one pass.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /**
     * Reads the text of the android.R.id.message view in the most recently shown dialog. The
     * assertion fails the test at once when no dialog has been shown.
     */
    private static String latestDialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void learningListsTheWordsAndOpensAWordSheet() throws Exception {
        // Link 9 opens the learning list. Its adapter fills asynchronously, so every read below
        // waits for a non-empty item count first.
        LearningActivity a = (LearningActivity) open(9);
        VocabularyLearningListFragment f = (VocabularyLearningListFragment) Screens.fragment(a, VocabularyLearningListFragment.class);
        assertTrue(Screens.await(() -> f.adapter.getItemCount() > 0));
        // selection mode: its help shows the first time; the review (SRS) button with no word selected only warns
        Screens.click(a, R.id.vocabulary_learning_selection_view);
        // The selection-help dialog is found as a fragment of the activity, and its view must
        // contain the help string.
        assertTrue(Screens.texts(Screens.fragment(a, com.dorrevio.android.jasensei.modules.vocabulary.learning.dialogs.VocabularySelectionHelpDialog.class).getView()).contains(a.getString(R.string.vocabulary_selection_help)));
        Screens.click(a, R.id.vocabulary_selection_srs_options);
        // With nothing selected, the SRS button shows a toast instead of opening the skills sheet.
        assertEquals(a.getString(R.string.list_management_select_one_item), ShadowToast.getTextOfLatestToast());
        // Selection mode is left before layout, so the list is measured in its normal state.
        Screens.click(a, R.id.vocabulary_selection_back);
        RecyclerView rv = f.recyclerView;
        layout(rv);
        String list = Screens.texts(a);
        // The list must show the list title "First words" and the words big, book and cat.
        assertTrue(list, list.contains("First words") && list.contains("big") && list.contains("book") && list.contains("cat"));
        // row 0 is the "b" header, row 1 the first word (ookii, "big")
        rv.getChildAt(1).performClick();
        assertTrue(Screens.await(() -> Screens.fragment(a, DetailedVocabularyFragment.class) != null));
        DetailedVocabularyFragment sheet = (DetailedVocabularyFragment) Screens.fragment(a, DetailedVocabularyFragment.class);
        // The word sheet fills its own adapter after it is attached, so the test waits for a
        // non-empty count before reading it.
        assertTrue(Screens.await(() -> sheet.adapter.getItemCount() > 0));
        // Tapping row 1 must open the sheet for word id 10.
        assertEquals(10L, sheet.wordId);
        // The sheet is a dialog fragment, so its text is read from the dialog window's decor view
        // rather than from the activity.
        String details = Screens.texts(sheet.getDialog().getWindow().getDecorView());
        assertTrue(details, details.contains("おおきい") && details.contains("big"));
        // its section headers draw with their titles
        layout(sheet.recyclerView);
        details = Screens.texts(sheet.recyclerView);
        // The kanji/kana section header joins the two module names with " / ".
        assertTrue(details, details.contains(a.getString(R.string.module_name_kanji) + " / " + a.getString(R.string.module_name_kana)));
    }

    // word sheet of 山 (やま): its kanji row opens 山's sheet
    @Test
    public void wordSheetKanjiRowOpensTheKanjiSheet() throws Exception {
        LearningActivity a = (LearningActivity) open(9);
        VocabularyLearningListFragment f = (VocabularyLearningListFragment) Screens.fragment(a, VocabularyLearningListFragment.class);
        assertTrue(Screens.await(() -> f.adapter.getItemCount() > 0));
        int row = 0;
        while (!(f.adapter.getItem(row) instanceof app.vocabulary6.VocabularyWordItem) || ((app.vocabulary6.VocabularyWordItem) f.adapter.getItem(row)).getWordEntry().getRowId() != 5L) row++;
        // Scrolling first and then laying out makes the holder for that position exist, so
        // findViewHolderForAdapterPosition below does not return null.
        f.recyclerView.scrollToPosition(row);
        layout(f.recyclerView);
        f.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        assertTrue(Screens.await(() -> Screens.fragment(a, DetailedVocabularyFragment.class) != null));
        DetailedVocabularyFragment sheet = (DetailedVocabularyFragment) Screens.fragment(a, DetailedVocabularyFragment.class);
        assertTrue(Screens.await(() -> sheet.adapter.getItemCount() > 0));
        layout(sheet.recyclerView);
        // Every kanji row item in the sheet gets a click; the assertion after idle() checks that
        // the resulting kanji sheet shows 山.
        for (int i = 0; i < sheet.adapter.getItemCount(); i++) if (sheet.adapter.getItem(i) instanceof app.vocabulary.adapter2.KanjiRowItem) sheet.recyclerView.findViewHolderForAdapterPosition(i).itemView.performClick();
        Screens.idle();
        assertEquals("山", ((DetailedKanjiFragment) Screens.fragment(a, DetailedKanjiFragment.class)).currentKanji.getKanji());
    }

    @Test
    public void flashcardsShowTheAnswerAndStepThroughTheDeck() throws Exception {
        // Link 33 opens the flashcards screen on a deck that holds at least 18 word ids.
        VocabularyFlashcardsMainActivity a = (VocabularyFlashcardsMainActivity) open(33);
        VocabularyFlashcardsMainFragment f = (VocabularyFlashcardsMainFragment) Screens.fragment(a, VocabularyFlashcardsMainFragment.class);
        int size = f.deckIds.size();
        assertTrue(size >= 18);
        TextView counter = a.findViewById(R.id.vocabulary_flashcards_counter);
        TextView question = a.findViewById(R.id.vocabulary_flashcards_question);
        TextView answer = a.findViewById(R.id.vocabulary_flashcards_answer);
        // The counter reads "position / deck size" and starts at 1.
        assertEquals("1 / " + size, counter.getText().toString());
        assertEquals(f.currentWord.getKanji(), question.getText().toString());
        // The answer stays hidden until the answer button is pressed.
        assertEquals(View.INVISIBLE, answer.getVisibility());
        Screens.click(a, R.id.vocabulary_flashcards_answer_button);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(answer.getText().toString().contains(f.currentWord.getKana()));
        // The answer text is the kana followed, after a blank line, by the English definition.
        assertTrue(answer.getText().toString(), answer.getText().toString().endsWith("\n\n" + f.currentWord.getEnglishDef()));
        String first = question.getText().toString();
        Screens.click(a, R.id.vocabulary_flashcards_next_button);
        Screens.click(a, R.id.vocabulary_flashcards_next_button);
        // Two presses of Next move from card 1 to card 3.
        assertEquals("3 / " + size, counter.getText().toString());
        assertTrue(!first.equals(question.getText().toString()));
        // Moving to another card hides the answer again.
        assertEquals(View.INVISIBLE, answer.getVisibility());
        // stepping back before the first card wraps to the last one
        Screens.click(a, R.id.vocabulary_flashcards_previous_button);
        Screens.click(a, R.id.vocabulary_flashcards_previous_button);
        // Two presses of Previous return from card 3 to card 1, whose question was saved in first.
        assertEquals(first, question.getText().toString());
        Screens.click(a, R.id.vocabulary_flashcards_previous_button);
        // One more Previous wraps from card 1 to the last card, so the counter reads size / size.
        assertEquals(size + " / " + size, counter.getText().toString());
    }

    @Test
    public void quizWithNothingDueSaysSoThenAsksTheDueWordsAndShowsTheResult() throws Exception {
        // Link 10 opens the quiz setup, which must list the "First words" list.
        Setup setup = (Setup) open(10);
        assertTrue(Screens.texts(setup).contains("First words"));
        Screens.click(setup, R.id.quiz_setup_start_button);
        com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Test empty = Screens.start(Screens.nextStarted());
        // With no tracking rows due, the quiz starts without a queue and shows the no-items alert
        // instead.
        assertNull(empty.itemQueue);
        assertEquals(setup.getString(R.string.alert_no_items_to_review), latestDialogMessage());
        // logged out: the points are pending
        KanjiJobsTest.assertResultShownAndPointsPending(answerThreeDueWords(setup), "100 %\n3\n0\n", 3);
    }

    // quiz: today's learning tile (the module installed) asks new words; with a word due, the menu's Quiz then reviews again
    @Test
    public void learningFromTheTodayPanelLeavesTheQuizRowAReview() throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        app.prefs.AppPreferences.getPreferences(menu, "vocabulary_module_prefs").edit().putInt("module_installed", 1).commit(); // as the module's install ends
        app.mainmenu2.TodayFragment today = (app.mainmenu2.TodayFragment) Screens.fragment(menu, app.mainmenu2.TodayFragment.class);
        // Taps the today panel's learning card that carries the vocabulary module name; that card
        // is only there once the installed flag has been written above.
        KanjiJobsTest.tapCard(KanjiJobsTest.laidOut(today), R.id.today_learning_module_action_card, menu.getString(R.string.module_name_vocabulary));
        Setup learningSetup = Screens.start(Screens.nextStarted());
        Screens.click(learningSetup, R.id.quiz_setup_start_button);
        // Level 0 is the queue the test name calls learning: new words, since nothing has been
        // tracked yet.
        assertEquals(0, ((com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Test) Screens.start(Screens.nextStarted())).itemQueue.getLevel());
        Setup setup = (Setup) open(10);
        // A tracking row for word 4 gives the menu's quiz something due, so its queue must come up
        // at level 1, a review.
        new VocabularyTrackingDao(setup).open2().insertElement(4L, 0, 0, 2.5f, 0, 0, 0, 0.0f, 0);
        Screens.click(setup, R.id.quiz_setup_start_button);
        assertEquals(1, ((com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Test) Screens.start(Screens.nextStarted())).itemQueue.getLevel());
    }

    /** Makes words 4 to 6 due, then answers the quiz that the setup starts on them, all right, in a minute; returns its result screen. */
    static Result answerThreeDueWords(Setup setup) throws Exception {
        // Every tracked word gets the same row values; the quiz started afterwards finds exactly
        // these three words due.
        VocabularyTrackingDao tracking = new VocabularyTrackingDao(setup);
        tracking.open2();
        for (long wordId = 4; wordId <= 6; wordId++) {
            tracking.insertElement(wordId, 0, 0, 2.5f, 0, 0, 0, 0.0f, 0);
        }
        Screens.click(setup, R.id.quiz_setup_start_button);
        com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Test quiz = Screens.start(Screens.nextStarted());
        assertNotNull(quiz.itemQueue);
        // Exactly three questions, one for each word inserted above.
        assertEquals(3, quiz.itemQueue.getQuestions().getSize());
        // Moving the start time back 60000 ms makes the quiz measure one minute of answering.
        quiz.startTime -= 60000;
        for (int i = 0; i < 3; i++) {
            app.quiz4.Question q = quiz.itemQueue.getQuestions().getCurrent();
            // The right position is stored as an Object in the question's properties; the cast
            // unboxes it to an int.
            int right = (int) q.getProperties().get("rightAnswerPosition");
            // Calls the adapter's child-click listener directly with a null view, as a tap on the
            // choice at that position.
            quiz.choicesAdapter.getOnItemChildClickListener().onItemChildClick(quiz.choicesAdapter, null, right);
            Screens.idle();
            assertTrue(q.isAnswered());
            // a tap while the answer is shown moves on
            quiz.choicesAdapter.getOnItemChildClickListener().onItemChildClick(quiz.choicesAdapter, null, right);
            Screens.idle();
        }
        // A one-element array lets the lambda below store the intent it found, because a lambda
        // can only capture effectively final locals.
        final Intent[] next = new Intent[1];
        assertTrue(Screens.await(() -> (next[0] = Screens.nextStarted()) != null));
        // The quiz must end by starting the Result activity and nothing else.
        assertEquals(Result.class.getName(), next[0].getComponent().getClassName());
        return Screens.start(next[0]);
    }

    @Test
    public void listManagerIsLockedForUnpaidUsers() throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        ModuleSubmenuFragment sub = Screens.openModule(menu, 1);
        // For a user who has not paid, choose() returns no intent for link 11 and shows the
        // premium dialog instead.
        assertNull(Screens.choose(sub, 11));
        assertEquals(menu.getString(R.string.listmanager2026_premium_dialog_message), latestDialogMessage());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(BuyGooglePlay2025.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void deckBuilderTakesNewWordsOnceAndReviewsOnlyDueWordsOfTheList() {
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        VocabularyTrackingDao tracking = new VocabularyTrackingDao(c);
        tracking.open2();
        app.database.VocabularyListDao lists = new app.database.VocabularyListDao(c);
        lists.open2();
        app.database.VocabularyDao words = new app.database.VocabularyDao(c);
        words.openDatabase();
        // The builder is given the tracking, list and word DAOs, plus flags and a QuizTracer whose
        // effects these asserts do not depend on.
        VocabularyDeckBuilder builder = new VocabularyDeckBuilder(tracking, lists, words, 0, true, false, new app.trace.QuizTracer(), "s");
        // List 12 resolves to 18 word ids as strings, and the builder keeps the same 18 in
        // selectedIds.
        java.util.ArrayList<String> ids = builder.loadDeckItems(12L);
        assertEquals(18, ids.size());
        assertEquals(18, builder.selectedIds.size());
        android.content.SharedPreferences prefs = app.prefs.AppPreferences.getPreferences(c, "vocabulary_module_prefs");
        // From those 18 ids, selectNewItems picks 10 new words.
        java.util.ArrayList<Long> fresh = builder.selectNewItems(ids, prefs).items;
        assertEquals(10, fresh.size());
        // A second call with the same ids and preferences must pick the same 10 words, so a repeat
        // call does not draw a different set.
        assertEquals(fresh, builder.selectNewItems(ids, prefs).items);
        // Word 1420 gets a tracking row, but it must still stay out of the deck built for list 12.
        tracking.insertElement(1420L, 0, 0, 2.5f, 0, 0, 0, 0.0f, 0);
        // With a limit of 30, the deck reports a due count of 10 and holds all ten words picked
        // above.
        VocabularyDeckBuilder.DeckResult review = builder.buildDeck(12L, ids, 30, false, 0);
        assertEquals(10, review.dueCount);
        assertTrue(review.items.containsAll(fresh) && !review.items.contains(1420L));
        // The same call with a limit of 4 returns exactly 4 items.
        assertEquals(4, builder.buildDeck(12L, ids, 4, false, 0).items.size());
        // List id -100 ignores the list and returns Setup's forced word ids, here 3 and 5, as
        // strings.
        Setup.forcedWordIds = new java.util.ArrayList<>(java.util.Arrays.asList(3, 5));
        assertEquals(java.util.Arrays.asList("3", "5"), builder.loadDeckItems(-100L));
        // forcedWordIds is static, so it is cleared here to keep it out of later tests.
        Setup.clearForcedWords();
    }

    @Test
    public void quizSettingsAreBroughtBackToAllowedCombinations() {
        // The settings are static fields filled from the stored preferences; validate() is
        // expected to report false on them as loaded.
        vocabulary3.VocabularySettings.load(org.robolectric.RuntimeEnvironment.getApplication());
        assertTrue(!vocabulary3.VocabularySettings.validate());
        vocabulary3.VocabularySettings.skillAimed = 1;
        // With skillAimed 1, validation must pass and leave source 3 and destination 0, whatever
        // testSource held before.
        assertTrue(vocabulary3.VocabularySettings.validate());
        assertEquals(3, vocabulary3.VocabularySettings.getTestSource());
        assertEquals(0, vocabulary3.VocabularySettings.testDestination);
        vocabulary3.VocabularySettings.skillAimed = 0;
        vocabulary3.VocabularySettings.testAnsweringMode = 2;
        vocabulary3.VocabularySettings.testDifficulty = 2;
        vocabulary3.VocabularySettings.testSource = 1;
        // With skillAimed 0, answering mode 2, difficulty 2 and source 1, validation must set the
        // source to 3 and the difficulty to 0.
        assertTrue(vocabulary3.VocabularySettings.validate());
        assertEquals(3, vocabulary3.VocabularySettings.getTestSource());
        assertEquals(0, vocabulary3.VocabularySettings.testDifficulty);
        vocabulary3.VocabularySettings.testAnsweringMode = 0;
        vocabulary3.VocabularySettings.testSource = 0;
        vocabulary3.VocabularySettings.testDestination = 2;
        vocabulary3.VocabularySettings.listId = 0L;
        // Destination 2 with list id 0 must become destination 3, and getListId must fall back to
        // list 12.
        assertTrue(vocabulary3.VocabularySettings.validate());
        assertEquals(3, vocabulary3.VocabularySettings.testDestination);
        assertEquals(12L, vocabulary3.VocabularySettings.getListId());
    }

    @Test
    public void aWrongReviewAnswerIsAskedAgainAndCountsOnceWrong() throws Exception {
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        VocabularyTrackingDao tracking = new VocabularyTrackingDao(c);
        tracking.open2();
        tracking.insertElement(4L, 0, 0, 2.5f, 0, 0, 0, 0.0f, 0);
        // The quiz activity is started directly with an empty intent; with word 4 due it builds a
        // queue of one question.
        com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Test quiz = Screens.start(
                com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Test.class, new Intent());
        app.quiz4.Question q = quiz.itemQueue.getQuestions().getCurrent();
        int right = (int) q.getProperties().get("rightAnswerPosition");
        // Picks a wrong position: 1 when the right one is 0, otherwise 0.
        quiz.choicesAdapter.getOnItemChildClickListener().onItemChildClick(quiz.choicesAdapter, null, right == 0 ? 1 : 0);
        assertTrue(q.isAnswered());
        // The wrong answer appends a retry, so the queue now holds two questions.
        assertEquals(2, quiz.itemQueue.getQuestions().getSize());
        // A tap while the answer is shown moves on, whichever position it names.
        quiz.choicesAdapter.getOnItemChildClickListener().onItemChildClick(quiz.choicesAdapter, null, 0);
        Screens.idle();
        app.quiz4.Question retry = quiz.itemQueue.getQuestions().getCurrent();
        // The retry is a separate Question object and starts unanswered.
        assertTrue(retry != q && !retry.isAnswered());
        int retryRight = (int) retry.getProperties().get("rightAnswerPosition");
        quiz.choicesAdapter.getOnItemChildClickListener().onItemChildClick(quiz.choicesAdapter, null, retryRight);
        // The first tap answers the retry correctly and the second moves past it, which ends the
        // quiz.
        quiz.choicesAdapter.getOnItemChildClickListener().onItemChildClick(quiz.choicesAdapter, null, retryRight);
        final Intent[] next = new Intent[1];
        assertTrue(Screens.await(() -> (next[0] = Screens.nextStarted()) != null));
        String shown = Screens.texts(Screens.start(next[0]));
        // One right and one wrong give 50 %, and only question 1 is listed, so the retried word is
        // counted once.
        assertTrue(shown, shown.contains("50 %\n1\n1\n") && shown.contains(c.getString(R.string.question_number, 1)) && !shown.contains(c.getString(R.string.question_number, 2)));
    }

    @Test
    public void oldVocabularyTestWarnsOnAShortListThenRunsOnAllWords() throws Exception {
        // The old main menu leads through its vocabulary button and Test button to the old test
        // setup screen.
        com.dorrevio.android.jasensei.modules.main.activities.MainMenu old = Screens.start(
                com.dorrevio.android.jasensei.modules.main.activities.MainMenu.class, new Intent());
        Screens.click(old, R.id.button_main_menu_vocabulary);
        Activity menu = Screens.start(Screens.nextStarted());
        Screens.click(menu, R.id.ButtonTest);
        Activity setup = Screens.start(Screens.nextStarted());
        // Marks external storage as mounted; the statistics backup checked at the end is read from
        // getExternalFilesDir.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        VocabularyTrackingDao tracking = new VocabularyTrackingDao(setup).open2();
        // Two tracking rows for word 4 that differ in the second argument.
        tracking.insertElement(4, 0, 0, 2.5f, 0, 2, 1, 66.0f, 0);
        tracking.insertElement(4, 1, 0, 2.5f, 0, 1, 0, 100.0f, 0);
        Screens.click(setup, R.id.button_vocabulary_test_start);
        // Starting the next activity is what brings up the "list too low" alert, which is read
        // right after.
        Screens.start(Screens.nextStarted());
        assertEquals(setup.getString(R.string.vocabulary_test_alert_words_list_too_low),
                org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((android.widget.Spinner) setup.findViewById(R.id.spinner_vocabulary_test_themes)).setSelection(0);
        Screens.click(setup, R.id.button_vocabulary_test_start);
        Activity test = Screens.start(Screens.nextStarted());
        TextView total = test.findViewById(R.id.text_vocabulary_test_total_number_questions);
        TextView right = test.findViewById(R.id.text_vocabulary_test_total_right_questions);
        TextView wrong = test.findViewById(R.id.text_vocabulary_test_total_wrong_questions);
        // The total number of questions is read from the screen and must be at least 10.
        assertTrue(Integer.parseInt(total.getText().toString()) >= 10);
        int count = Integer.parseInt(total.getText().toString());
        for (int i = 0; i < 3; i++) {
            Screens.click(test, R.id.button_vocabulary_test_multichoice_1);
            // Idling the looper for two seconds lets the delayed move to the next question run.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        }
        assertEquals(3, Integer.parseInt(right.getText().toString()) + Integer.parseInt(wrong.getText().toString()));
        // After three answers the current question number is 4.
        assertEquals("4", ((TextView) test.findViewById(R.id.text_vocabulary_test_current_question_number)).getText().toString());
        // Answers the remaining count - 3 questions with choice 2.
        for (int i = 3; i < count; i++) {
            Screens.click(test, R.id.button_vocabulary_test_multichoice_2);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        }
        int rights = Integer.parseInt(right.getText().toString());
        assertEquals(count, rights + Integer.parseInt(wrong.getText().toString()));
        final Intent[] next = new Intent[1];
        assertTrue(Screens.await(() -> (next[0] = Screens.nextStarted()) != null));
        Activity result = Screens.start(next[0]);
        assertEquals(String.valueOf(rights), ((TextView) result.findViewById(R.id.text_vocabulary_test_result_right_answers)).getText().toString());
        assertEquals(String.valueOf(count - rights), ((TextView) result.findViewById(R.id.text_vocabulary_test_result_wrong_answers)).getText().toString());
        // The percentage uses integer division: 7 right out of 12 gives 700 / 12 = 58, shown as
        // "58 %".
        assertEquals(rights * 100 / count + " %", ((TextView) result.findViewById(R.id.text_vocabulary_test_result_percentage)).getText().toString());
        // the statistics backup that Options' restore reads: each word's answers over its skills
        java.util.List<String> backup = java.nio.file.Files.readAllLines(new java.io.File(result.getExternalFilesDir(null), "stats/vocabulary").toPath());
        assertTrue(backup.toString(), backup.contains("4-3-1") && backup.contains("5-0-0"));
    }

    @Test
    public void handfreeShortcutOpensTheStartMenuAndPlaysTheChosenDirection() throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        Intent i = Screens.choose(Screens.openModule(menu, 1), 33);
        // The extra makes the flashcards screen open its hands-free start menu as soon as it
        // starts.
        i.putExtra("args_force_open_handfree_start_menu", true);
        VocabularyFlashcardsMainActivity a = Screens.start(i);
        VocabularyFlashcardsMainFragment f = (VocabularyFlashcardsMainFragment) Screens.fragment(a, VocabularyFlashcardsMainFragment.class);
        app.vocabulary.handfree.StartMenuDialogFragment start = (app.vocabulary.handfree.StartMenuDialogFragment) Screens.fragment(a, app.vocabulary.handfree.StartMenuDialogFragment.class);
        assertNotNull(start);
        // Mode 1 before a direction is chosen; after the English-to-Japanese choice, direction 1
        // and mode 2 mark hands-free play.
        assertEquals(1, f.mode);
        start.engToJapButton.performClick();
        // One second of looper time lets the dialog's choice reach the flashcards fragment.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, f.direction);
        assertEquals(2, f.mode);
        assertEquals(a.getString(R.string.vocabulary_flashcards_handfree_stop), f.handfreeButton.getText().toString());
        // Pressing Next during play returns to mode 1, the button shows the start label again, and
        // the deck advances to card 2.
        Screens.click(a, R.id.vocabulary_flashcards_next_button);
        assertEquals(1, f.mode);
        assertEquals(a.getString(R.string.vocabulary_flashcards_handfree_start), f.handfreeButton.getText().toString());
        assertEquals("2 / " + f.deckIds.size(), ((TextView) a.findViewById(R.id.vocabulary_flashcards_counter)).getText().toString());
    }


    private static void premium() throws Exception {
        // Records an owned premium purchase in the billing store holdings that the app's purchase
        // check reads.
        com.android.billingclient.api.StoreHoldings.own("{\"orderId\":\"GPA.1234-5678-9012-34567\",\"packageName\":\"com.dorrevio.android.jasensei\","
                + "\"productId\":\"jasensei_premium\",\"purchaseTime\":1451606400000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-2016\",\"acknowledged\":true}");
        // Opens link 100 of submenu 5, the purchase screen, and waits until the application
        // reports premium for it.
        BuyGooglePlay2025 buy = Screens.start(Screens.choose(Screens.openModule(Screens.mainMenu(), 5), 100));
        assertTrue(Screens.await(() -> JaSenseiApplication.isPremium(buy)));
    }

    /**
     * Empties the store holdings after every test, so a purchase registered by one test is not in
     * the store for the next.
     */
    @org.junit.After
    public void clearHoldings() {
        com.android.billingclient.api.StoreHoldings.clear();
    }

    /**
     * Returns the first adapter position whose item is a word item with this romaji, or -1 if
     * there is none; header items fail the instanceof check.
     */
    private static int wordRow(VocabularyLearningListFragment f, String romaji) {
        for (int i = 0; i < f.adapter.getItemCount(); i++) {
            if (f.adapter.getItem(i) instanceof app.vocabulary6.VocabularyWordItem
                    && romaji.equals(((app.vocabulary6.VocabularyWordItem) f.adapter.getItem(i)).getWordEntry().getRomaji())) return i;
        }
        return -1;
    }

    /** Pooling a recycled view needs androidx.core:core-ktx, which the test class path lacks; the pool is only a cache. */
    private static void dropRecycledViews(RecyclerView list) {
        list.setRecycledViewPool(new RecyclerView.RecycledViewPool() {
            @Override
            public void putRecycledView(RecyclerView.ViewHolder scrap) {
            }
        });
    }

    /**
     * Lays the list out and returns the item view at that position. The position must fall among
     * the rows bound by the 4000-pixel layout, otherwise no holder is found.
     */
    private static View rowView(VocabularyLearningListFragment f, int position) {
        layout(f.recyclerView);
        return f.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the intervalle and synchro columns of the word's tracking row with competence 0, as
     * "interval/sync", for example "3/2". It returns null when there is no such row and reads only
     * the first row if there are several.
     */
    private static String srsInterval(android.content.Context c, long wordId) {
        android.database.Cursor cur = app.database.DatabaseHelper.getInstance(c).openDatabase2()
                .rawQuery("SELECT intervalle, synchro FROM vocabulary_tracking WHERE motId = ? AND competence = 0", new String[]{String.valueOf(wordId)});
        String found = cur.moveToFirst() ? cur.getInt(0) + "/" + cur.getInt(1) : null;
        cur.close();
        return found;
    }

    @Test
    public void dictionarySearchThenAWordListAndAnSrsReviewForAPaidUser() throws Exception {
        premium();
        LearningActivity a = (LearningActivity) open(9);
        VocabularyLearningListFragment f = (VocabularyLearningListFragment) Screens.fragment(a, VocabularyLearningListFragment.class);
        // Recycled views are dropped for this list because its rows are bound and laid out again
        // after the search filter changes them.
        dropRecycledViews(f.recyclerView);
        assertTrue(Screens.await(() -> f.adapter.getItemCount() > 0));
        // The full item count is kept so the wait below can see the search narrow the list.
        int all = f.adapter.getItemCount();
        Screens.click(a, R.id.vocabulary_learning_search_view);
        // Opening the search gives the search area a solid dark blue background.
        assertEquals(a.getColor(R.color.ja_dark_blue_always), ((android.graphics.drawable.ColorDrawable) f.searchArea.getBackground()).getColor());
        // Setting the query without submitting is enough to filter, as the wait below shows.
        f.searchView.setQuery("neko", false);
        assertTrue(Screens.await(() -> f.adapter.getItemCount() < all && wordRow(f, "neko") >= 0));
        int neko = wordRow(f, "neko");
        long nekoId = ((app.vocabulary6.VocabularyWordItem) f.adapter.getItem(neko)).getWordEntry().getRowId();
        String found = Screens.texts(rowView(f, neko));
        // The found row shows the kanji 猫 and the definition cat.
        assertTrue(found, found.contains("猫") && found.contains("cat"));
        // word lists: a long tap offers the lists; a too-short name is refused
        rowView(f, neko).performLongClick();
        Screens.idle();
        app.vocabulary.listdialog.ListManagerDialog lists = (app.vocabulary.listdialog.ListManagerDialog) Screens.fragment(a, app.vocabulary.listdialog.ListManagerDialog.class);
        assertNotNull(lists);
        // For a paid user the list dialog shows its controls.
        assertEquals(View.VISIBLE, lists.controlArea.getVisibility());
        lists.createPrivateListButton.performClick();
        // "ab", two characters, is refused with the name-too-short toast.
        lists.listNameInput.setText("ab");
        lists.createListButton.performClick();
        assertEquals(a.getString(R.string.name_too_short), ShadowToast.getTextOfLatestToast());
        lists.listNameInput.setText("Pets");
        lists.createListButton.performClick();
        Screens.idle();
        assertEquals(a.getString(R.string.list_created_and_kanji_added), ShadowToast.getTextOfLatestToast());
        // The new list row is found by its English name; its elements column must hold only neko's
        // id.
        android.database.Cursor pets = app.database.DatabaseHelper.getInstance(a).openDatabase2()
                .rawQuery("SELECT elements FROM vocabulary_listes WHERE nom_en = ?", new String[]{"Pets"});
        assertTrue(pets.moveToFirst());
        assertEquals(String.valueOf(nekoId), pets.getString(0));
        pets.close();
        // SRS review: select the found word and schedule its recognition in 3 days
        Screens.click(a, R.id.vocabulary_search_select);
        // The row is looked up again by romaji rather than reusing the earlier position.
        rowView(f, wordRow(f, "neko")).performClick();
        Screens.click(a, R.id.vocabulary_selection_srs_options);
        VocabularySkillsFragment srs = (VocabularySkillsFragment) Screens.fragment(a, VocabularySkillsFragment.class);
        assertNotNull(srs);
        assertEquals("猫", srs.selectedElementText.getText().toString());
        // Slider value 3 sets the phrase to a next review in three days.
        srs.primarySlider.setValue(3f);
        assertEquals(a.getString(R.string.srs_next_review_in, a.getString(R.string.duration_three_days)), srs.primaryPhraseText.getText().toString());
        srs.primaryApplyButton.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(a.getString(R.string.modification_applied), ShadowToast.getTextOfLatestToast());
        // "3/2" is an interval of 3 with synchro 2 in the word's tracking row.
        assertEquals("3/2", srsInterval(a, nekoId));
    }

    @Test
    public void srsChangesAndWordListsAreLockedForUnpaidUsers() throws Exception {
        LearningActivity a = (LearningActivity) open(9);
        VocabularyLearningListFragment f = (VocabularyLearningListFragment) Screens.fragment(a, VocabularyLearningListFragment.class);
        dropRecycledViews(f.recyclerView);
        assertTrue(Screens.await(() -> wordRow(f, "neko") >= 0));
        rowView(f, wordRow(f, "neko")).performLongClick();
        Screens.idle();
        app.vocabulary.listdialog.ListManagerDialog lists = (app.vocabulary.listdialog.ListManagerDialog) Screens.fragment(a, app.vocabulary.listdialog.ListManagerDialog.class);
        // For an unpaid user the list controls are gone and the premium area is shown in their
        // place.
        assertEquals(View.GONE, lists.controlArea.getVisibility());
        assertEquals(View.VISIBLE, lists.becomePremiumArea.getVisibility());
        assertFalse(lists.createPrivateListButton.isShown());
        // The list dialog is dismissed before the selection button is used.
        lists.dismiss();
        Screens.idle();
        Screens.click(a, R.id.vocabulary_learning_selection_view);
        int neko = wordRow(f, "neko");
        long nekoId = ((app.vocabulary6.VocabularyWordItem) f.adapter.getItem(neko)).getWordEntry().getRowId();
        rowView(f, neko).performClick();
        Screens.click(a, R.id.vocabulary_selection_srs_options);
        VocabularySkillsFragment srs = (VocabularySkillsFragment) Screens.fragment(a, VocabularySkillsFragment.class);
        srs.primarySlider.setValue(3f);
        srs.primaryApplyButton.performClick();
        Screens.idle();
        assertEquals(a.getString(R.string.srs_modification_feature_premium), ShadowToast.getTextOfLatestToast());
        // The refused change wrote no competence-0 tracking row for the word.
        assertNull(srsInterval(a, nekoId));
    }

    @Test
    public void listManagerMakesAPersonalCopyOfAListForAPaidUser() throws Exception {
        premium();
        com.dorrevio.android.jasensei.modules.common.listmanager2026.ui.ListManager2026Activity m = (com.dorrevio.android.jasensei.modules.common.listmanager2026.ui.ListManager2026Activity) open(11);
        // The row for list "First words" must exist and must not be first; row 0 holds something
        // else.
        int first = m.rows.indexOf("First words (18 items)");
        assertTrue(m.rows.toString(), first > 0);
        // Clicking the list row with a null view opens its sheet.
        m.listsView.performItemClick(null, first, 0);
        Screens.idle();
        com.dorrevio.android.jasensei.modules.common.listmanager2026.ui.ListSheetFragment sheet = (com.dorrevio.android.jasensei.modules.common.listmanager2026.ui.ListSheetFragment) Screens.fragment(m, com.dorrevio.android.jasensei.modules.common.listmanager2026.ui.ListSheetFragment.class);
        String shown = Screens.texts(sheet.getView());
        assertTrue(shown, shown.contains("First words"));
        sheet.getView().findViewById(R.id.listmanager2026_button_create_personal_copy).performClick();
        Screens.idle();
        androidx.appcompat.app.AlertDialog copy = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = findEdit(copy.getWindow().getDecorView());
        // The copy dialog suggests the list's name with " (copy)" appended.
        assertEquals("First words (copy)", name.getText().toString());
        name.setText("  ");
        copy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A name of spaces only is refused: the error sits on the TextInputLayout two parents
        // above the edit text, and the dialog stays open.
        assertEquals(m.getString(R.string.listmanager2026_create_list_empty_name), String.valueOf(((com.google.android.material.textfield.TextInputLayout) name.getParent().getParent()).getError()));
        assertTrue(copy.isShowing());
        name.setText("My words");
        copy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(m.getString(R.string.listmanager2026_personal_copy_created), ShadowToast.getTextOfLatestToast());
        com.dorrevio.android.jasensei.modules.common.listmanager2026.ui.ListSheetFragment mine = (com.dorrevio.android.jasensei.modules.common.listmanager2026.ui.ListSheetFragment) Screens.fragment(m, com.dorrevio.android.jasensei.modules.common.listmanager2026.ui.ListSheetFragment.class);
        // After the copy is created, the fragment found as the list sheet shows the new list "My
        // words".
        assertTrue(Screens.texts(mine.getView()).contains("My words"));
        mine.getView().findViewById(R.id.listmanager2026_button_view_items).performClick();
        Screens.idle();
        com.dorrevio.android.jasensei.modules.common.listmanager2026.ui.ListItems2026Fragment items = (com.dorrevio.android.jasensei.modules.common.listmanager2026.ui.ListItems2026Fragment) Screens.fragment(m, com.dorrevio.android.jasensei.modules.common.listmanager2026.ui.ListItems2026Fragment.class);
        // The copy holds the same 18 items as the list it was made from.
        assertEquals(18, items.rows.size());
        // Two back-stack pops return from the items screen and the sheet to the list of lists.
        m.getSupportFragmentManager().popBackStackImmediate();
        m.getSupportFragmentManager().popBackStackImmediate();
        Screens.idle();
        int myWords = m.rows.indexOf("My words (18 items)");
        // The row just above the new list is the personal-lists header, in upper case.
        assertEquals(m.rows.toString(), m.getString(R.string.my_personal_lists).toUpperCase(), m.rows.get(myWords - 1));
    }

    /**
     * Searches the view tree depth-first and returns the first EditText it meets, or null when the
     * tree has none.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void srsIntervalRules() {
        VocabularySkillsFragment srs = new VocabularySkillsFragment();
        // nearestIntervalIndex maps a day count to a slider index: 4 gives 3 and 45 gives 8; -5 is
        // clamped to 0 and 1000 to the last index, 12.
        assertEquals(3, srs.nearestIntervalIndex(4));
        assertEquals(8, srs.nearestIntervalIndex(45));
        assertEquals(0, srs.nearestIntervalIndex(-5));
        assertEquals(12, srs.nearestIntervalIndex(1000));
        srs.primaryApplied = true;
        srs.appliedPrimaryInterval = 5;
        srs.pendingPrimaryInterval = 5;
        // An interval already applied and unchanged cannot be applied again.
        assertTrue(!srs.canApply(true));
        srs.primaryNeedsSync = true;
        // Once a sync is pending, applying is allowed again, whatever the boolean argument passed.
        assertTrue(srs.canApply(true));
        assertTrue(srs.canApply(false));
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        VocabularyTrackingDao tracking = new VocabularyTrackingDao(c);
        tracking.open2();
        long card = tracking.insertElement(15L, 0, 0, 2.5f, 0, 0, 0, 0.0f, 0);
        long before = System.currentTimeMillis();
        // The recorded answer ends with 3, and the row below must then hold interval 3,
        // interval_static 1 and synchro 2.
        tracking.recordAnswer(card, 4, 1, 2.5f, 3);
        android.database.Cursor row = app.database.DatabaseHelper.getInstance(c).openDatabase2()
                .rawQuery("SELECT intervalle, interval_static, next_due_ts, synchro FROM vocabulary_tracking WHERE _id = ?", new String[]{String.valueOf(card)});
        assertTrue(row.moveToFirst());
        assertEquals(3, row.getInt(0));
        assertEquals(1, row.getInt(1));
        // The due time is bounded by the clock read before and after the call, plus three days of
        // 86400000 ms each, so the time the call takes does not matter.
        assertTrue(row.getLong(2) >= before + 3 * 86400000L && row.getLong(2) <= System.currentTimeMillis() + 3 * 86400000L);
        assertEquals(2, row.getInt(3));
        row.close();
        // The same answer ending in 0 resets the interval to 0 and makes the word due at once,
        // while interval_static stays 1.
        tracking.recordAnswer(card, 4, 1, 2.5f, 0);
        row = app.database.DatabaseHelper.getInstance(c).openDatabase2()
                .rawQuery("SELECT intervalle, interval_static, next_due_ts FROM vocabulary_tracking WHERE _id = ?", new String[]{String.valueOf(card)});
        assertTrue(row.moveToFirst());
        assertEquals(0, row.getInt(0));
        assertEquals(1, row.getInt(1));
        assertTrue(row.getLong(2) <= System.currentTimeMillis());
        row.close();
    }

    @Test
    public void flashcardsBrowseListDrawsItsHeaders() throws Exception {
        VocabularyFlashcardsMainActivity a = (VocabularyFlashcardsMainActivity) open(33);
        // The browse button opens the list of flashcards over the deck.
        Screens.click(a, R.id.vocabulary_flashcards_browse_button);
        app.vocabulary.handfree.FlashcardsBrowseFragment b = (app.vocabulary.handfree.FlashcardsBrowseFragment) Screens.fragment(a, app.vocabulary.handfree.FlashcardsBrowseFragment.class);
        assertNotNull(b);
        // Waits until the browse list has an adapter with rows, then lays it out so its text can
        // be read.
        assertTrue(Screens.await(() -> b.vocabularyRecyclerView.getAdapter() != null && b.vocabularyRecyclerView.getAdapter().getItemCount() > 0));
        layout(b.vocabularyRecyclerView);
        String rows = Screens.texts(b.vocabularyRecyclerView);
        assertTrue(rows, rows.contains("above") && rows.contains("airport"));
        // Picking a card closes the list on it; Next and Previous then move from it.
        int card = b.flashcardsAdapter.getItemCount() - 1;
        while (!(b.flashcardsAdapter.getItem(card) instanceof vocabulary.flashcards.FlashcardItem)
                || ((vocabulary.flashcards.FlashcardItem) b.flashcardsAdapter.getItem(card)).getItemNumber() != 2) card--;
        b.vocabularyRecyclerView.findViewHolderForAdapterPosition(card).itemView.performClick();
        Screens.idle();
        // Picking a card closes the browse fragment, and the counter then shows card 2.
        assertNull(Screens.fragment(a, app.vocabulary.handfree.FlashcardsBrowseFragment.class));
        TextView counter = a.findViewById(R.id.vocabulary_flashcards_counter);
        assertTrue(counter.getText().toString(), counter.getText().toString().startsWith("2 / "));
        Screens.click(a, R.id.vocabulary_flashcards_next_button);
        assertTrue(counter.getText().toString().startsWith("3 / "));
        Screens.click(a, R.id.vocabulary_flashcards_previous_button);
        assertTrue(counter.getText().toString().startsWith("2 / "));
    }

    // the list selector: a mode with no lists (hard illustrated situations) empties the shown lists
    @Test
    public void listSelectorShowsNoListsForAModeWithoutAny() throws Exception {
        LearningActivity a = (LearningActivity) open(9);
        VocabularyLearningListFragment f = (VocabularyLearningListFragment) Screens.fragment(a, VocabularyLearningListFragment.class);
        assertTrue(Screens.await(() -> f.adapter.getItemCount() > 0));
        Screens.click(a, R.id.vocabulary_learning_themes_button);
        app.vocabulary.listdialog.VocabularyListSelectorFragment s = f.listSelectorFragment;
        assertTrue(Screens.await(() -> s.adapter != null && s.adapter.getItemCount() > 0));
        // Setting the text with filtering off does not fire the item listener, so the next line
        // calls it by hand for position 0.
        s.listModeSpinner.setText(a.getString(R.string.situations_illustrated_hard_list_title), false);
        s.listModeSpinner.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Screens.idle();
        // The hard illustrated situations mode has no lists, so the adapter ends up empty.
        assertEquals(0, s.adapter.getItemCount());
    }

    // nothing due, fallback and prefer-random on: the random fallback already fills the deck
    @Test
    public void deckWithFallbackAndPreferRandomKeepsItsLimit() {
        // a database of its own, dropped at the end, so that no other test shares its reviews
        if (app.database.DatabaseHelper.instance != null) app.database.DatabaseHelper.instance.close();
        app.database.DatabaseHelper.instance = null;
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        VocabularyTrackingDao tracking = new VocabularyTrackingDao(c);
        tracking.open2();
        app.database.VocabularyListDao lists = new app.database.VocabularyListDao(c);
        lists.open2();
        app.database.VocabularyDao words = new app.database.VocabularyDao(c);
        words.openDatabase();
        // Built like the deck-builder test's builder but with the second flag set, which is the
        // prefer-random setting named in the comment above the test.
        VocabularyDeckBuilder builder = new VocabularyDeckBuilder(tracking, lists, words, 0, true, true, new app.trace.QuizTracer(), "s");
        java.util.ArrayList<String> ids = builder.loadDeckItems(12L);
        // Thirty days of 86400000 ms after now.
        long inAMonth = System.currentTimeMillis() + 30L * 86400000L;
        // Tracks the list's first 8 words and pushes each one's next due time a month ahead, so
        // none is due when the deck is built.
        for (int i = 0; i < 8; i++) {
            long id = Long.parseLong(ids.get(i));
            tracking.insertElement(id, 0, 3, 2.5f, 4, 3, 0, 100f, 30);
            app.database.DatabaseHelper.getInstance(c).openDatabase2().execSQL("UPDATE vocabulary_tracking SET next_due_ts = ?, derniere_repetition = ? WHERE motId = ?", new Object[]{inAMonth, "2020-01-01", id});
            // Each openDatabase2 is paired with a closeDatabase2 inside the loop.
            app.database.DatabaseHelper.getInstance(c).closeDatabase2();
        }
        // The deck is built with a limit of 4 while nothing is due.
        int size = builder.buildDeck(12L, ids, 4, false, 0).items.size();
        // The instance is closed and dropped before the assertion, so a failing assert does not
        // leave this database open for later tests.
        app.database.DatabaseHelper.instance.close();
        app.database.DatabaseHelper.instance = null;
        // The random fallback fills the deck but must still stop at the limit of 4.
        assertEquals(4, size);
    }

    // a search with one result: that word becomes the first word
    @Test
    public void searchWithOneResultReportsItAsTheFirstWord() throws Exception {
        LearningActivity a = (LearningActivity) open(9);
        VocabularyLearningListFragment f = (VocabularyLearningListFragment) Screens.fragment(a, VocabularyLearningListFragment.class);
        assertTrue(Screens.await(() -> f.adapter.getItemCount() > 0));
        Screens.click(a, R.id.vocabulary_learning_search_view);
        f.searchView.setQuery("neko", false);
        // The search must narrow the list to the single neko row at position 0.
        assertTrue(Screens.await(() -> f.adapter.getItemCount() == 1 && wordRow(f, "neko") == 0));
        // The idle lets the activity update its first word after the list changes.
        Screens.idle();
        // The activity's first word id must equal the row id of that single result.
        assertEquals(((app.vocabulary6.VocabularyWordItem) f.adapter.getItem(0)).getWordEntry().getRowId(), a.firstWordId);
    }
}
