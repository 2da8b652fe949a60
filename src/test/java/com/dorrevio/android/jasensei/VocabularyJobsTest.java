package com.dorrevio.android.jasensei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.flashcards.activities.VocabularyFlashcardsMainActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.flashcards.fragments.VocabularyFlashcardsMainFragment;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.activities.LearningActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.dialogs.DetailedVocabularyFragment;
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
import app.garrilor.ModuleSubmenuFragment;

/** Vocabulary module: learning list and word sheet, flashcards, quiz, list manager gate. */
@RunWith(RobolectricTestRunner.class)
public class VocabularyJobsTest {

    private static Activity open(int linkId) throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        ModuleSubmenuFragment sub = Screens.openModule(menu, 1);
        assertNotNull(sub);
        return Screens.start(Screens.choose(sub, linkId));
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    private static String latestDialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void learningListsTheWordsAndOpensAWordSheet() throws Exception {
        LearningActivity a = (LearningActivity) open(9);
        VocabularyLearningListFragment f = (VocabularyLearningListFragment) Screens.fragment(a, VocabularyLearningListFragment.class);
        assertTrue(Screens.await(() -> f.adapter.getItemCount() > 0));
        // selection mode: the review (SRS) button with no word selected only warns
        Screens.click(a, R.id.vocabulary_learning_selection_view);
        Screens.click(a, R.id.vocabulary_selection_srs_options);
        assertEquals(a.getString(R.string.list_management_select_one_item), ShadowToast.getTextOfLatestToast());
        Screens.click(a, R.id.vocabulary_selection_back);
        RecyclerView rv = f.recyclerView;
        layout(rv);
        String list = Screens.texts(a);
        assertTrue(list, list.contains("First words") && list.contains("big") && list.contains("book") && list.contains("cat"));
        // row 0 is the "b" header, row 1 the first word (ookii, "big")
        rv.getChildAt(1).performClick();
        assertTrue(Screens.await(() -> Screens.fragment(a, DetailedVocabularyFragment.class) != null));
        DetailedVocabularyFragment sheet = (DetailedVocabularyFragment) Screens.fragment(a, DetailedVocabularyFragment.class);
        assertTrue(Screens.await(() -> sheet.adapter.getItemCount() > 0));
        assertEquals(10L, sheet.wordId);
        String details = Screens.texts(sheet.getDialog().getWindow().getDecorView());
        assertTrue(details, details.contains("おおきい") && details.contains("big"));
    }

    @Test
    public void flashcardsShowTheAnswerAndStepThroughTheDeck() throws Exception {
        VocabularyFlashcardsMainActivity a = (VocabularyFlashcardsMainActivity) open(33);
        VocabularyFlashcardsMainFragment f = (VocabularyFlashcardsMainFragment) Screens.fragment(a, VocabularyFlashcardsMainFragment.class);
        int size = f.deckIds.size();
        assertTrue(size >= 18);
        TextView counter = a.findViewById(R.id.vocabulary_flashcards_counter);
        TextView question = a.findViewById(R.id.vocabulary_flashcards_question);
        TextView answer = a.findViewById(R.id.vocabulary_flashcards_answer);
        assertEquals("1 / " + size, counter.getText().toString());
        assertEquals(f.currentWord.getKanji(), question.getText().toString());
        assertEquals(View.INVISIBLE, answer.getVisibility());
        Screens.click(a, R.id.vocabulary_flashcards_answer_button);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(answer.getText().toString().contains(f.currentWord.getKana()));
        String first = question.getText().toString();
        Screens.click(a, R.id.vocabulary_flashcards_next_button);
        Screens.click(a, R.id.vocabulary_flashcards_next_button);
        assertEquals("3 / " + size, counter.getText().toString());
        assertTrue(!first.equals(question.getText().toString()));
        assertEquals(View.INVISIBLE, answer.getVisibility());
        // stepping back before the first card wraps to the last one
        Screens.click(a, R.id.vocabulary_flashcards_previous_button);
        Screens.click(a, R.id.vocabulary_flashcards_previous_button);
        assertEquals(first, question.getText().toString());
        Screens.click(a, R.id.vocabulary_flashcards_previous_button);
        assertEquals(size + " / " + size, counter.getText().toString());
    }

    @Test
    public void quizWithNothingDueSaysSoThenAsksTheDueWordsAndShowsTheResult() throws Exception {
        Setup setup = (Setup) open(10);
        assertTrue(Screens.texts(setup).contains("First words"));
        Screens.click(setup, R.id.quiz_setup_start_button);
        com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Test empty = Screens.start(Screens.nextStarted());
        assertNull(empty.itemQueue);
        assertEquals(setup.getString(R.string.alert_no_items_to_review), latestDialogMessage());

        VocabularyTrackingDao tracking = new VocabularyTrackingDao(setup);
        tracking.open2();
        for (long wordId = 4; wordId <= 6; wordId++) {
            tracking.insertElement(wordId, 0, 0, 2.5f, 0, 0, 0, 0.0f, 0);
        }
        Screens.click(setup, R.id.quiz_setup_start_button);
        com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Test quiz = Screens.start(Screens.nextStarted());
        assertNotNull(quiz.itemQueue);
        assertEquals(3, quiz.itemQueue.getQuestions().getSize());
        for (int i = 0; i < 3; i++) {
            app.quiz4.Question q = quiz.itemQueue.getQuestions().getCurrent();
            int right = (int) q.getProperties().get("rightAnswerPosition");
            quiz.choicesAdapter.getOnItemChildClickListener().onItemChildClick(quiz.choicesAdapter, null, right);
            Screens.idle();
            assertTrue(q.isAnswered());
            // a tap while the answer is shown moves on
            quiz.choicesAdapter.getOnItemChildClickListener().onItemChildClick(quiz.choicesAdapter, null, right);
            Screens.idle();
        }
        final Intent[] next = new Intent[1];
        assertTrue(Screens.await(() -> (next[0] = Screens.nextStarted()) != null));
        assertEquals(Result.class.getName(), next[0].getComponent().getClassName());
        Result result = Screens.start(next[0]);
        String shown = Screens.texts(result);
        assertTrue(shown, shown.contains("100%") && shown.contains("3 right, 0 wrong, 3 questions"));
    }

    @Test
    public void listManagerIsLockedForUnpaidUsers() throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        ModuleSubmenuFragment sub = Screens.openModule(menu, 1);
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
        VocabularyDeckBuilder builder = new VocabularyDeckBuilder(tracking, lists, words, 0, true, false, new app.trace.QuizTracer(), "s");
        java.util.ArrayList<String> ids = builder.loadDeckItems(12L);
        assertEquals(18, ids.size());
        assertEquals(18, builder.selectedIds.size());
        android.content.SharedPreferences prefs = app.prefs.AppPreferences.getPreferences(c, "vocabulary_module_prefs");
        java.util.ArrayList<Long> fresh = builder.selectNewItems(ids, prefs).items;
        assertEquals(10, fresh.size());
        assertEquals(fresh, builder.selectNewItems(ids, prefs).items);
        tracking.insertElement(1420L, 0, 0, 2.5f, 0, 0, 0, 0.0f, 0);
        VocabularyDeckBuilder.DeckResult review = builder.buildDeck(12L, ids, 30, false, 0);
        assertEquals(10, review.dueCount);
        assertTrue(review.items.containsAll(fresh) && !review.items.contains(1420L));
        assertEquals(4, builder.buildDeck(12L, ids, 4, false, 0).items.size());
        Setup.forcedWordIds = new java.util.ArrayList<>(java.util.Arrays.asList(3, 5));
        assertEquals(java.util.Arrays.asList("3", "5"), builder.loadDeckItems(-100L));
        Setup.clearForcedWords();
    }

    @Test
    public void quizSettingsAreBroughtBackToAllowedCombinations() {
        vocabulary3.VocabularySettings.load(org.robolectric.RuntimeEnvironment.getApplication());
        assertTrue(!vocabulary3.VocabularySettings.validate());
        vocabulary3.VocabularySettings.skillAimed = 1;
        assertTrue(vocabulary3.VocabularySettings.validate());
        assertEquals(3, vocabulary3.VocabularySettings.getTestSource());
        assertEquals(0, vocabulary3.VocabularySettings.testDestination);
        vocabulary3.VocabularySettings.skillAimed = 0;
        vocabulary3.VocabularySettings.testAnsweringMode = 2;
        vocabulary3.VocabularySettings.testDifficulty = 2;
        vocabulary3.VocabularySettings.testSource = 1;
        assertTrue(vocabulary3.VocabularySettings.validate());
        assertEquals(3, vocabulary3.VocabularySettings.getTestSource());
        assertEquals(0, vocabulary3.VocabularySettings.testDifficulty);
        vocabulary3.VocabularySettings.testAnsweringMode = 0;
        vocabulary3.VocabularySettings.testSource = 0;
        vocabulary3.VocabularySettings.testDestination = 2;
        vocabulary3.VocabularySettings.listId = 0L;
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
        com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Test quiz = Screens.start(
                com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Test.class, new Intent());
        app.quiz4.Question q = quiz.itemQueue.getQuestions().getCurrent();
        int right = (int) q.getProperties().get("rightAnswerPosition");
        quiz.choicesAdapter.getOnItemChildClickListener().onItemChildClick(quiz.choicesAdapter, null, right == 0 ? 1 : 0);
        assertTrue(q.isAnswered());
        assertEquals(2, quiz.itemQueue.getQuestions().getSize());
        quiz.choicesAdapter.getOnItemChildClickListener().onItemChildClick(quiz.choicesAdapter, null, 0);
        Screens.idle();
        app.quiz4.Question retry = quiz.itemQueue.getQuestions().getCurrent();
        assertTrue(retry != q && !retry.isAnswered());
        int retryRight = (int) retry.getProperties().get("rightAnswerPosition");
        quiz.choicesAdapter.getOnItemChildClickListener().onItemChildClick(quiz.choicesAdapter, null, retryRight);
        quiz.choicesAdapter.getOnItemChildClickListener().onItemChildClick(quiz.choicesAdapter, null, retryRight);
        final Intent[] next = new Intent[1];
        assertTrue(Screens.await(() -> (next[0] = Screens.nextStarted()) != null));
        String shown = Screens.texts(Screens.start(next[0]));
        assertTrue(shown, shown.contains("50%") && shown.contains("1 right, 1 wrong, 2 questions"));
    }

    @Test
    public void oldVocabularyTestWarnsOnAShortListThenRunsOnAllWords() throws Exception {
        com.dorrevio.android.jasensei.modules.main.activities.MainMenu old = Screens.start(
                com.dorrevio.android.jasensei.modules.main.activities.MainMenu.class, new Intent());
        Screens.click(old, R.id.button_main_menu_vocabulary);
        Activity menu = Screens.start(Screens.nextStarted());
        Screens.click(menu, R.id.ButtonTest);
        Activity setup = Screens.start(Screens.nextStarted());
        Screens.click(setup, R.id.button_vocabulary_test_start);
        Screens.start(Screens.nextStarted());
        assertEquals(setup.getString(R.string.vocabulary_test_alert_words_list_too_low),
                org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((android.widget.Spinner) setup.findViewById(R.id.spinner_vocabulary_test_themes)).setSelection(0);
        Screens.click(setup, R.id.button_vocabulary_test_start);
        Activity test = Screens.start(Screens.nextStarted());
        TextView total = test.findViewById(R.id.text_vocabulary_test_total_number_questions);
        TextView right = test.findViewById(R.id.text_vocabulary_test_total_right_questions);
        TextView wrong = test.findViewById(R.id.text_vocabulary_test_total_wrong_questions);
        assertTrue(Integer.parseInt(total.getText().toString()) >= 10);
        int count = Integer.parseInt(total.getText().toString());
        for (int i = 0; i < 3; i++) {
            Screens.click(test, R.id.button_vocabulary_test_multichoice_1);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        }
        assertEquals(3, Integer.parseInt(right.getText().toString()) + Integer.parseInt(wrong.getText().toString()));
        assertEquals("4", ((TextView) test.findViewById(R.id.text_vocabulary_test_current_question_number)).getText().toString());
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
        assertEquals(rights * 100 / count + " %", ((TextView) result.findViewById(R.id.text_vocabulary_test_result_percentage)).getText().toString());
    }

    @Test
    public void handfreeShortcutOpensTheStartMenuAndPlaysTheChosenDirection() throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        Intent i = Screens.choose(Screens.openModule(menu, 1), 33);
        i.putExtra("args_force_open_handfree_start_menu", true);
        VocabularyFlashcardsMainActivity a = Screens.start(i);
        VocabularyFlashcardsMainFragment f = (VocabularyFlashcardsMainFragment) Screens.fragment(a, VocabularyFlashcardsMainFragment.class);
        app.vocabulary.handfree.StartMenuDialogFragment start = (app.vocabulary.handfree.StartMenuDialogFragment) Screens.fragment(a, app.vocabulary.handfree.StartMenuDialogFragment.class);
        assertNotNull(start);
        assertEquals(1, f.mode);
        start.engToJapButton.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, f.direction);
        assertEquals(2, f.mode);
        assertEquals(a.getString(R.string.vocabulary_flashcards_handfree_stop), f.handfreeButton.getText().toString());
        Screens.click(a, R.id.vocabulary_flashcards_next_button);
        assertEquals(1, f.mode);
        assertEquals(a.getString(R.string.vocabulary_flashcards_handfree_start), f.handfreeButton.getText().toString());
        assertEquals("2 / " + f.deckIds.size(), ((TextView) a.findViewById(R.id.vocabulary_flashcards_counter)).getText().toString());
    }

}
