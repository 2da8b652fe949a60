package com.dorrevio.android.jasensei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.flashcards.activities.VocabularyFlashcardsMainActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.activities.LearningActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.dialogs.DetailedVocabularyFragment;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments.VocabularyLearningListFragment;
import com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Result;
import com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Setup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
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
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void learningListsTheWordsAndOpensAWordSheet() throws Exception {
        LearningActivity a = (LearningActivity) open(9);
        VocabularyLearningListFragment f = (VocabularyLearningListFragment) Screens.fragment(a, VocabularyLearningListFragment.class);
        assertTrue(Screens.await(() -> f.adapter.getItemCount() > 0));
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
        sheet.dismiss();
        Screens.idle();
        // selection mode: the review (SRS) button with no word selected only warns
        Screens.click(a, R.id.vocabulary_learning_selection_view);
        Screens.click(a, R.id.vocabulary_selection_srs_options);
        assertEquals(a.getString(R.string.list_management_select_one_item), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flashcardsShowTheAnswerAndStepThroughTheDeck() throws Exception {
        VocabularyFlashcardsMainActivity a = (VocabularyFlashcardsMainActivity) open(33);
        TextView counter = a.findViewById(R.id.vocabulary_flashcards_counter);
        TextView question = a.findViewById(R.id.vocabulary_flashcards_question);
        TextView answer = a.findViewById(R.id.vocabulary_flashcards_answer);
        assertEquals("1 / 18", counter.getText().toString());
        assertEquals("一", question.getText().toString());
        assertEquals(View.INVISIBLE, answer.getVisibility());
        Screens.click(a, R.id.vocabulary_flashcards_answer_button);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(answer.getText().toString().contains("one"));
        Screens.click(a, R.id.vocabulary_flashcards_next_button);
        Screens.click(a, R.id.vocabulary_flashcards_next_button);
        assertEquals("3 / 18", counter.getText().toString());
        assertEquals("三", question.getText().toString());
        assertEquals(View.INVISIBLE, answer.getVisibility());
        // stepping back before the first card wraps to the last one
        Screens.click(a, R.id.vocabulary_flashcards_previous_button);
        Screens.click(a, R.id.vocabulary_flashcards_previous_button);
        Screens.click(a, R.id.vocabulary_flashcards_previous_button);
        assertEquals("18 / 18", counter.getText().toString());
        assertEquals("傘", question.getText().toString());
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
        Screens.await(() -> false);
        System.out.println("RESULT:" + Screens.texts(result));
    }

    @Test
    public void listManagerIsLockedForUnpaidUsers() throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        ModuleSubmenuFragment sub = Screens.openModule(menu, 1);
        assertNull(Screens.choose(sub, 11));
        assertEquals(menu.getString(R.string.listmanager2026_premium_dialog_message), latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(BuyGooglePlay2025.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }
}
