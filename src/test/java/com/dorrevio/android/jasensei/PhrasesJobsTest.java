/*
 * Drives the phrases module end to end under Robolectric, reaching each screen the way a user
 * would through the Screens helpers and checking visible text, list counts, toasts, dialogs and
 * started intents. Several tests also read back what a screen wrote: starred phrases through
 * PhraseDao, and due times through the tracking tables of PhrasesTrackingDb. A few tests call the
 * non-UI pieces directly instead: the matcher chain that scores answers, favorite storage, and how
 * QuizSession builds a deck. Because the database singleton is dropped before every test, each
 * test starts from the bundled phrases with an empty personal list.
 */
package com.dorrevio.android.jasensei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorrevio.android.jasensei.models.phrase.FavoriteRow;
import com.dorrevio.android.jasensei.models.quiz.question.Question;
import com.dorrevio.android.jasensei.models.quiz.question.SpeechQuestion;
import com.dorrevio.android.jasensei.models.quiz.session.Quiz;
import com.dorrevio.android.jasensei.models.quiz.session.QuizSession;
import com.dorrevio.android.jasensei.models.similarity.StringSimilarity;
import com.dorrevio.android.jasensei.models.similarity.matcher.MatcherChain;
import com.dorrevio.android.jasensei.models.similarity.matcher.rules.CaseMatchRule;
import com.dorrevio.android.jasensei.models.similarity.matcher.rules.ExactMatchRule;
import com.dorrevio.android.jasensei.models.similarity.matcher.rules.KanaMatchRule;
import com.dorrevio.android.jasensei.models.similarity.matcher.rules.SpacingMatchRule;
import com.dorrevio.android.jasensei.modules.dorbeno.DorbenoMenu;
import com.dorrevio.android.jasensei.modules.dorbeno.communication.activities.SearchThemeListActivity;
import com.dorrevio.android.jasensei.modules.dorbeno.communication.activities.Showing;
import com.dorrevio.android.jasensei.modules.dorbeno.communication.fragments.SearchingFragment;
import com.dorrevio.android.jasensei.modules.dorbeno.flashcards.activities.DorbenoFlashcardsMainActivity;
import com.dorrevio.android.jasensei.modules.dorbeno.flashcards.fragments.PhrasesFlashcardsMainFragment;
import com.dorrevio.android.jasensei.modules.dorbeno.learning.activities.DorbenoLearningActivity;
import com.dorrevio.android.jasensei.modules.dorbeno.learning.fragments.LearningFragment;
import com.dorrevio.android.jasensei.modules.dorbeno.test.activities.Result;
import com.dorrevio.android.jasensei.modules.dorbeno.test.activities.Test;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.database.DatabaseHelper;
import app.database.PhrasesTrackingDb;
import app.database.PhraseDao;
import app.menudialogs.ModuleSubmenuFragment;
import app.prefs.AppPreferences;

/** The phrases module: learning list, flashcards, quiz, the communication search and answer checking. */
@RunWith(RobolectricTestRunner.class)
public class PhrasesJobsTest {

    /** The database helper is a static singleton: drop the one of an earlier test so each test has its own database. */
    @org.junit.Before
    public void freshDatabase() {
        DatabaseHelper.instance = null;
    }

    /**
     * Follows the user's route: main menu, then module submenu entry 0, then the entry with the
     * given link id, then starts whatever intent that choice produced. The generic return type
     * lets callers assign the result straight to the activity class they expect, so a wrong id
     * fails with a ClassCastException at that assignment. The tests use 12 for the learning list,
     * 14 for the quiz setup and 40 for flashcards, judging by the classes they assign to.
     */
    private static <T extends Activity> T open(int linkId) throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        ModuleSubmenuFragment sub = Screens.openModule(menu, 0);
        return Screens.start(Screens.choose(sub, linkId));
    }

    /**
     * Calls the selection listener directly instead of waiting for the spinner to report the
     * change itself. The row view passed is null and the id equals the position. Screens.idle
     * afterwards lets any work the listener posted finish before the test reads the screen.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        Screens.idle();
    }

    /**
     * Builds a fresh row from the adapter with no convertView, so it reflects the adapter's
     * current data but is not the view attached to the list. Clicks on its children still reach
     * any listeners the adapter set while building it.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads the string from the application's own resources, so toast and dialog texts are
     * compared with the resource the app shows rather than with a copy of the text.
     */
    private static String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Counts the rows of getPersonalPhrases, which are the starred phrases, through a dao opened
     * on the given activity. The cursor is closed once it has been counted.
     */
    private static int personalCount(Activity activity) {
        PhraseDao dao = new PhraseDao(activity).open();
        Cursor c = dao.getPersonalPhrases();
        int n = c.getCount();
        c.close();
        return n;
    }

    @org.junit.Test
    public void learningStarsPhrasesAndAppliesOptions() throws Exception {
        DorbenoLearningActivity a = open(12);
        LearningFragment f = (LearningFragment) a.getSupportFragmentManager().findFragmentById(R.id.dorbeno_list_fragment);
        Spinner themes = a.findViewById(R.id.dorbeno_learning_themes_spinner);
        // Theme position 3 is Daily Life, which holds six phrases; position 1, used below, holds
        // two.
        select(themes, 3);
        assertEquals("Daily Life", themes.getSelectedItem());
        ListView list = f.getListView();
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("I am a student.", ((TextView) row(list, 0).findViewById(R.id.dorbeno_learning_phrase_source)).getText().toString());
        // Starring row 0 adds it to the personal list and shows the "added" toast. Starring row 2
        // as well brings the count to 2.
        row(list, 0).findViewById(R.id.image_dorbeno_learning_phrase_favorite).performClick();
        assertEquals(string(R.string.dorbeno_phrase_added_from_your_list), ShadowToast.getTextOfLatestToast());
        row(list, 2).findViewById(R.id.image_dorbeno_learning_phrase_favorite).performClick();
        assertEquals(2, personalCount(a));
        select(themes, 1);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("I eat breakfast every day.", ((TextView) row(list, 1).findViewById(R.id.dorbeno_learning_phrase_source)).getText().toString());
        row(list, 1).findViewById(R.id.image_dorbeno_learning_phrase_favorite).performClick();
        assertEquals(string(R.string.dorbeno_phrase_removed_from_your_list), ShadowToast.getTextOfLatestToast());
        assertEquals(1, personalCount(a));
        // The kanji-info button opens a sheet tagged detailed_kanji_sheet. The sheet's arguments
        // carry that row's kanji, in order, as a string list under
        // args_selected_kanji_stringarray.
        row(list, 0).findViewById(R.id.image_dorbeno_learning_phrase_kanji_info).performClick();
        Screens.idle();
        androidx.fragment.app.Fragment sheet = a.getSupportFragmentManager().findFragmentByTag("detailed_kanji_sheet");
        assertEquals(java.util.Arrays.asList("私", "学", "生"), sheet.getArguments().getStringArrayList("args_selected_kanji_stringarray"));
        View panel = a.findViewById(R.id.dorbeno_learning_options);
        // The options view shows the panel. Picking "no romaji" and applying hides the panel again
        // and stores 0 under learning_display_romaji in dorbeno_module_prefs; the read uses a
        // default of 1, so a missing key would fail the check. Rows built after that hide their
        // romaji but still show their source text.
        Screens.click(a, R.id.dorbeno_learning_options_view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        Screens.click(a, R.id.display_romaji_no);
        Screens.click(a, R.id.options_apply_button);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(0, AppPreferences.getPreferences(a, "dorbeno_module_prefs").getInt("learning_display_romaji", 1));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.dorbeno_learning_phrase_romaji).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.dorbeno_learning_phrase_source).getVisibility());
    }

    @org.junit.Test
    public void flashcardsRevealAndTurn() throws Exception {
        // The deck opens on card 1 of 10 with the meaning already set but hidden, and with no
        // apply button on screen.
        DorbenoFlashcardsMainActivity a = open(40);
        PhrasesFlashcardsMainFragment f = (PhrasesFlashcardsMainFragment) Screens.fragment(a, PhrasesFlashcardsMainFragment.class);
        assertEquals("1 / 10", f.counterText.getText().toString());
        assertEquals("I am a student.", f.phraseMeaning.getText().toString());
        assertEquals(View.GONE, f.phraseMeaning.getVisibility());
        assertFalse(f.applyButton.isShown());
        // Answer reveals the meaning and moves answerState from its start to 1.
        f.answerButton.performClick();
        Screens.idle();
        assertEquals(View.VISIBLE, f.phraseMeaning.getVisibility());
        assertEquals(1, f.answerState);
        // Tapping the revealed meaning opens PhraseDetailFragment. That fragment fills meaningText
        // later, so the test waits for non-empty text before comparing it.
        f.phraseMeaning.performClick();
        Screens.idle();
        app.phrasedetail.PhraseDetailFragment detail = (app.phrasedetail.PhraseDetailFragment) Screens.fragment(a, app.phrasedetail.PhraseDetailFragment.class);
        assertTrue(Screens.await(() -> detail.meaningText.getText().length() > 0));
        assertEquals("I am a student.", detail.meaningText.getText().toString());
        detail.dismiss();
        Screens.idle();
        // Keeps the cursor of card 1 so the check after the move can confirm the card it left was
        // closed.
        Cursor shown = f.phraseCursor;
        f.navigationRightButton.performClick();
        Screens.idle();
        assertEquals("2 / 10", f.counterText.getText().toString());
        // the card left behind has its row closed
        assertTrue(shown.isClosed());
        assertEquals("I bought two pencils.", f.phraseMeaning.getText().toString());
        assertEquals(View.GONE, f.phraseMeaning.getVisibility());
        // Two left clicks from card 2 go 2 to 1, then 1 to 10, so moving left past the first card
        // wraps round to the last.
        f.navigationLeftButton.performClick();
        f.navigationLeftButton.performClick();
        Screens.idle();
        assertEquals("10 / 10", f.counterText.getText().toString());
        assertEquals("Water, please.", f.phraseMeaning.getText().toString());
        // The select button opens the list selector, which starts on topic lists. The item click
        // is called by hand with a null view, position 1 and id 2, which switches it to personal
        // lists.
        f.selectInflectionButton.performClick();
        Screens.idle();
        // the topic lists give way to the personal lists, of which there is none yet
        assertTrue(f.listSelectorFragment.listAdapter.getItemCount() > 0);
        f.listSelectorFragment.listModeSpinner.getOnItemClickListener().onItemClick(null, null, 1, 2);
        assertEquals(0, f.listSelectorFragment.listAdapter.getItemCount());
        // Starting a comprehension session on an empty list only shows the no-items toast. The
        // deck stays where it was, on card 10 of 10.
        f.listSelectorFragment.getView().findViewById(R.id.select_review_button_comprehension).performClick();
        Screens.idle();
        assertEquals(string(R.string.flashcards_no_items_found_in_list), ShadowToast.getTextOfLatestToast());
        assertEquals("10 / 10", f.counterText.getText().toString());
    }

    @org.junit.Test
    public void quizOnAThemeThenOnTooShortAList() throws Exception {
        // Link 14 is the quiz setup. With Daily Life chosen, the test screen asks six questions,
        // and the first is any one of that theme's six English phrases, since the order is not
        // fixed.
        Activity setup = open(14);
        select((Spinner) setup.findViewById(R.id.spinner_dorbeno_test_themes), 3);
        Screens.click(setup, R.id.button_dorbeno_test_start);
        Test test = Screens.start(Screens.nextStarted());
        TextView total = test.findViewById(R.id.text_dorbeno_test_total_number_questions);
        assertEquals("6", total.getText().toString());
        String question = ((TextView) test.findViewById(R.id.text_dorbeno_test_question)).getText().toString();
        assertTrue(question, java.util.Arrays.asList("I am a student.", "This is not a book.", "I eat breakfast every day.",
                "Mr. Tanaka is a teacher.", "I want to read a book.", "Please write your name here.").contains(question));
        // The first four answers are marked right and the last two wrong, giving 4 right out of 6.
        for (int i = 0; i < 6; i++) {
            Screens.click(test, i < 4 ? R.id.button_dorbeno_test_right : R.id.button_dorbeno_test_wrong);
        }
        assertEquals("4", ((TextView) test.findViewById(R.id.text_dorbeno_test_total_right_questions)).getText().toString());
        // The result intent is polled for instead of read at once. The one-element array carries
        // it out of the lambda, because a lambda may only use effectively final locals but may
        // still write into their contents.
        final Intent[] next = new Intent[1];
        assertTrue(Screens.await(() -> (next[0] = Screens.nextStarted()) != null));
        Result result = Screens.start(next[0]);
        assertEquals("4", ((TextView) result.findViewById(R.id.text_dorbeno_test_result_right_answers)).getText().toString());
        assertEquals("2", ((TextView) result.findViewById(R.id.text_dorbeno_test_result_wrong_answers)).getText().toString());
        // Four right out of six is 66.67 %, shown as "66 %", so the percentage is cut off rather
        // than rounded.
        assertEquals("66 %", ((TextView) result.findViewById(R.id.text_dorbeno_test_result_percentage)).getText().toString());
        // Change setup goes back to a new setup screen. Theme 1 holds only two phrases, so the
        // started test shows the too-few-phrases alert, and the alert's neutral button finishes
        // the test activity.
        Screens.click(result, R.id.button_dorbeno_test_result_change_setup);
        setup = Screens.start(Screens.nextStarted());
        select((Spinner) setup.findViewById(R.id.spinner_dorbeno_test_themes), 1);
        Screens.click(setup, R.id.button_dorbeno_test_start);
        test = Screens.start(Screens.nextStarted());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(string(R.string.dorbeno_test_alert_phrases_list_too_low),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Screens.idle();
        assertTrue(test.isFinishing());
    }

    /** The learning list shows a phrase's Japanese and romaji; the spoken-answer quiz takes the Japanese said for the phrase asked. */
    @org.junit.Test
    public void phrasesShowTheirJapaneseAndTheSpokenQuizAcceptsARightAnswer() throws Exception {
        DorbenoLearningActivity a = open(12);
        select((Spinner) a.findViewById(R.id.dorbeno_learning_themes_spinner), 3);
        View first = row(((LearningFragment) a.getSupportFragmentManager().findFragmentById(R.id.dorbeno_list_fragment)).getListView(), 0);
        // The first Daily Life row shows the phrase in Japanese script and, below it, its romaji
        // in lower case with the final full stop.
        assertEquals("私は学生です。", ((TextView) first.findViewById(R.id.dorbeno_learning_phrase_kanji)).getText().toString());
        assertEquals("watashi wa gakusei desu.", ((TextView) first.findViewById(R.id.dorbeno_learning_phrase_romaji)).getText().toString());
        Activity setup = open(14);
        select((Spinner) setup.findViewById(R.id.spinner_dorbeno_test_themes), 3);
        // Answering mode 1 is the spoken mode: as soon as the test screen starts, it launches a
        // speech-recognition intent for a result.
        select((Spinner) setup.findViewById(R.id.spinner_dorbeno_test_answering_mode), 1);
        Screens.click(setup, R.id.button_dorbeno_test_start);
        Test test = Screens.start(Screens.nextStarted());
        org.robolectric.shadows.ShadowActivity.IntentForResult listen = org.robolectric.Shadows.shadowOf(test).getNextStartedActivityForResult();
        assertEquals(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.intent.getAction());
        // The question asked is random among the six, so the expected speech is looked up by the
        // English text on screen. The spoken forms have no closing 。, and the answer is still
        // scored right.
        java.util.Map<String, String> said = new java.util.HashMap<>();
        said.put("I am a student.", "私は学生です");
        said.put("This is not a book.", "これは本ではありません");
        said.put("I eat breakfast every day.", "毎日朝ご飯を食べます");
        said.put("Mr. Tanaka is a teacher.", "田中さんは先生です");
        said.put("I want to read a book.", "本を読みたいです");
        said.put("Please write your name here.", "ここにお名前を書いてください");
        String asked = ((TextView) test.findViewById(R.id.text_dorbeno_test_question)).getText().toString();
        // A wrong candidate comes first and the right one second, so a pass shows that the quiz
        // looks past the first recognized result.
        ArrayList<String> heard = new ArrayList<>(java.util.Arrays.asList("はい", said.get(asked)));
        // The result is delivered as a recognizer would return it, under EXTRA_RESULTS. Afterwards
        // one answer counts as right and the quiz moves on to question 2.
        org.robolectric.Shadows.shadowOf(test).receiveResult(listen.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS, heard));
        Screens.idle();
        assertEquals("1", ((TextView) test.findViewById(R.id.text_dorbeno_test_total_right_questions)).getText().toString());
        assertEquals("2", ((TextView) test.findViewById(R.id.text_dorbeno_test_current_question_number)).getText().toString());
    }

    @org.junit.Test
    public void searchFiltersPhrasesAndShowsOne() throws Exception {
        // The menu is started directly. On the default screen size the theme-list activity
        // finishes at once and starts the phrase details activity; the tablet test below shows it
        // staying open.
        DorbenoMenu menu = Screens.start(DorbenoMenu.class, new Intent());
        Screens.click(menu, R.id.ButtonCommunication);
        SearchThemeListActivity themes = Screens.start(Screens.nextStarted());
        assertTrue(themes.isFinishing());
        com.dorrevio.android.jasensei.modules.dorbeno.communication.activities.SearchPhraseDetailsActivity a = Screens.start(Screens.nextStarted());
        SearchingFragment f = (SearchingFragment) a.getSupportFragmentManager().findFragmentById(R.id.dorbeno_details_fragment);
        ListView list = f.getListView();
        int all = list.getAdapter().getCount();
        EditText search = a.findViewById(R.id.dorbeno_searching_search_text);
        // Each setText filters again. "book" leaves two phrases, text of spaces only counts as no
        // filter and brings back the full count, and "Water" leaves one.
        search.setText("book");
        assertEquals(2, list.getAdapter().getCount());
        search.setText("   ");
        assertEquals(all, list.getAdapter().getCount());
        search.setText("Water");
        assertEquals(1, list.getAdapter().getCount());
        View water = row(list, 0);
        // The row's show button starts an intent carrying the phrase id in the long extra _id;
        // "Water, please." has id 6, and Showing displays it.
        water.findViewById(R.id.image_dorbeno_searching_phrase_show).performClick();
        Intent show = Screens.nextStarted();
        assertEquals(6L, show.getLongExtra("_id", 0));
        Showing showing = Screens.start(show);
        assertEquals("Water, please.", ((TextView) showing.findViewById(R.id.dorbeno_showing_phrase_source)).getText().toString());
        // Reset empties the search text, and the list returns to its full count.
        Screens.click(a, R.id.dorbeno_searching_search_reset);
        assertEquals("", search.getText().toString());
        assertEquals(all, list.getAdapter().getCount());
    }

    @org.junit.Test
    public void answerCheckingRules() {
        // Each pair below scores 100 with this chain. That covers identical text, hiragana against
        // katakana, kana against romaji in lower or upper case, and text that differs only by
        // spaces.
        MatcherChain chain = new MatcherChain().addRule(new ExactMatchRule()).addRule(new KanaMatchRule())
                .addRule(new CaseMatchRule()).addRule(new SpacingMatchRule());
        assertEquals(100, new StringSimilarity("わたしはがくせいです", "わたしはがくせいです", chain).score());
        assertEquals(100, new StringSimilarity("がくせい", "ガクセイ", chain).score());
        assertEquals(100, new StringSimilarity("がくせい", "gakusei", chain).score());
        assertEquals(100, new StringSimilarity("がくせい", "GAKUSEI", chain).score());
        assertEquals(100, new StringSimilarity("わたし は がくせい", "わたしはがくせい", chain).score());
        // One kana changed out of ten still scores above 70, while an unrelated, shorter answer
        // scores 70 or less; a null answer scores 0.
        assertTrue(new StringSimilarity("わたしはがくせいです", "わたしはがくせえです", chain).score() > 70);
        assertTrue(new StringSimilarity("わたしはがくせいです", "ほんです", chain).score() <= 70);
        assertEquals(0, new StringSimilarity("がくせい", null, chain).score());
        // ExactMatchRule on its own does not treat hiragana and katakana as equal, so that match
        // comes from one of the rules added after it.
        assertFalse(new MatcherChain().addRule(new ExactMatchRule()).matches("がくせい", "ガクセイ"));
    }

    @org.junit.Test
    public void personalListStorage() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        PhraseDao dao = new PhraseDao(context).open();
        // setFavorite with 1 stars a phrase and with 0 unstars it. Starring id 3 twice still
        // leaves one personal row, so starring the same phrase again adds no duplicate.
        dao.setFavorite(1, 3);
        dao.setFavorite(1, 3);
        assertEquals(1, dao.getPersonalPhrases().getCount());
        // FavoriteRow read from a phrase row reports its starred flag: true for id 3 and false for
        // id 4, which was never starred.
        assertTrue(new FavoriteRow(dao.getPhraseById(3)).isFavorite());
        assertFalse(new FavoriteRow(dao.getPhraseById(4)).isFavorite());
        // The loop never calls moveToFirst, so it depends on getPhrasesByTheme returning a cursor
        // already on its first row. Summing the favorite field over Daily Life gives 1, which
        // shows that id 3 belongs to that theme.
        Cursor daily = dao.getPhrasesByTheme("Daily Life");
        int starred = 0;
        while (!daily.isAfterLast()) {
            starred += new FavoriteRow(daily).favorite;
            daily.moveToNext();
        }
        assertEquals(1, starred);
        // Unstarring id 3 empties the list; unstarring id 4, which was never starred, changes
        // nothing and raises no error.
        dao.setFavorite(0, 3);
        dao.setFavorite(0, 4);
        assertEquals(0, dao.getPersonalPhrases().getCount());
        // addFavorite stars id 5 through a context rather than the dao. The dao is opened again
        // before reading, and its only personal row is then id 5.
        FavoriteRow.addFavorite(context, 5);
        dao.open();
        Cursor personal = dao.getPersonalPhrases();
        assertEquals(1, personal.getCount());
        assertEquals(5, new FavoriteRow(personal).id);
    }

    @org.junit.Test
    public void quizDeckBuilding() {
        PhraseDao dao = new PhraseDao(org.robolectric.RuntimeEnvironment.getApplication()).open();
        ArrayList<FavoriteRow> rows = new ArrayList<>();
        // Depends, like the loop above, on the cursor from getAllPhrases already being on its
        // first row.
        for (Cursor c = dao.getAllPhrases(); !c.isAfterLast(); c.moveToNext()) {
            rows.add(new FavoriteRow(c));
        }
        // The deck is every phrase plus its first five again, so it holds duplicates. The quiz
        // still holds exactly QuizSession.QUESTIONS_COUNT questions.
        ArrayList<FavoriteRow> many = new ArrayList<>(rows);
        many.addAll(rows.subList(0, 5));
        // QuizSession takes the rows, four int settings and a language code. With every setting at
        // 0, the question value is the phrase's translation in that language, here English.
        Quiz quiz = new QuizSession(many, 0, 0, 0, 0, "en").getQuiz();
        assertEquals(QuizSession.QUESTIONS_COUNT, quiz.questions.size());
        Question first = quiz.currentQuestion();
        FavoriteRow asked = new FavoriteRow(dao.getPhraseById(first.getPhraseId()));
        assertEquals(asked.getTranslation("en"), first.getValues().get("question"));
        // With the first setting at 1, the question value is the phrase id written as text, so the
        // "fr" language is not used for it.
        Quiz byId = new QuizSession(new ArrayList<>(rows.subList(0, 5)), 1, 0, 0, 0, "fr").getQuiz();
        assertEquals(String.valueOf(byId.currentQuestion().getPhraseId()), byId.currentQuestion().getValues().get("question"));
        // With the third setting at 1, each question is a SpeechQuestion, the type used for spoken
        // answers.
        Quiz spoken = new QuizSession(new ArrayList<>(rows.subList(0, 5)), 0, 0, 1, 0, "fr").getQuiz();
        assertTrue(spoken.currentQuestion() instanceof SpeechQuestion);
        // One answer marked right and the next marked wrong give one right, one wrong and two
        // answered questions. nextQuestion returns the question it moves to, so the second
        // setCorrect applies to question two.
        spoken.currentQuestion().setCorrect(Boolean.TRUE);
        spoken.nextQuestion().setCorrect(Boolean.FALSE);
        assertEquals(1, spoken.getRightCount());
        assertEquals(1, spoken.getWrongCount());
        assertEquals(2, spoken.getAnsweredQuestions().size());
    }

    @org.junit.Test
    @org.robolectric.annotation.Config(qualifiers = "sw600dp")
    public void communicationOnATabletListsAThemeAndStarsAPhrase() throws Exception {
        // Enters through the older MainMenu activity. With the sw600dp qualifier, the theme-list
        // activity stays open, holds both the theme list and the details fragment, and shows the
        // more-themes info.
        com.dorrevio.android.jasensei.modules.main.activities.MainMenu old = Screens.start(
                com.dorrevio.android.jasensei.modules.main.activities.MainMenu.class, new Intent());
        Screens.click(old, R.id.button_main_menu_dorbeno);
        DorbenoMenu menu = Screens.start(Screens.nextStarted());
        Screens.click(menu, R.id.ButtonCommunication);
        SearchThemeListActivity a = Screens.start(Screens.nextStarted());
        assertFalse(a.isFinishing());
        com.dorrevio.android.jasensei.modules.dorbeno.communication.fragments.SearchingThemeListFragment themes =
                (com.dorrevio.android.jasensei.modules.dorbeno.communication.fragments.SearchingThemeListFragment) a.getSupportFragmentManager().findFragmentById(R.id.dorbeno_theme_list_fragment);
        assertEquals(View.VISIBLE, themes.getView().findViewById(R.id.more_themes_info).getVisibility());
        ListView themeList = themes.getListView();
        // Finds Daily Life by the text of each row rather than by a fixed position; if it appears
        // twice, the last match is kept.
        int daily = -1;
        for (int i = 0; i < themeList.getAdapter().getCount(); i++) {
            if ("Daily Life".equals(((TextView) row(themeList, i).findViewById(R.id.dorbeno_theme)).getText().toString())) daily = i;
        }
        assertTrue(daily >= 0);
        // Clicking the theme, with both position and id equal to its index, loads that theme's six
        // phrases into the details fragment of the same activity.
        themeList.performItemClick(row(themeList, daily), daily, daily);
        SearchingFragment f = (SearchingFragment) a.getSupportFragmentManager().findFragmentById(R.id.dorbeno_details_fragment);
        ListView list = f.getListView();
        assertEquals(6, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("I am a student.", ((TextView) first.findViewById(R.id.dorbeno_searching_phrase_source)).getText().toString());
        // A row's romaji and buttons stay hidden until the row is clicked. The click changes the
        // view object it was given, so that same view is checked afterwards.
        assertEquals(View.GONE, first.findViewById(R.id.dorbeno_searching_phrase_romaji).getVisibility());
        list.performItemClick(first, 0, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.dorbeno_searching_phrase_romaji).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.dorbeno_searching_phrase_buttons).getVisibility());
        // The star toggles. The first click adds the phrase and shows "added", and the count
        // becomes 1; the second removes it and shows "removed", and the count returns to 0.
        first.findViewById(R.id.image_dorbeno_searching_phrase_favorite).performClick();
        assertEquals(string(R.string.dorbeno_phrase_added_from_your_list), ShadowToast.getTextOfLatestToast());
        assertEquals(1, personalCount(a));
        first.findViewById(R.id.image_dorbeno_searching_phrase_favorite).performClick();
        assertEquals(string(R.string.dorbeno_phrase_removed_from_your_list), ShadowToast.getTextOfLatestToast());
        assertEquals(0, personalCount(a));
    }
    @org.junit.Test
    public void oldSearchStartedByNameFiltersStarsAndShowsAPhrase() throws Exception {
        com.dorrevio.android.jasensei.modules.dorbeno.communication.activities.Searching a = Screens.start(
                com.dorrevio.android.jasensei.modules.dorbeno.communication.activities.Searching.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.dorrevio.android.jasensei.modules.dorbeno.communication.activities.Searching.class));
        // Starting Searching directly shows a help dialog with the live-communication text, and
        // the list holds every phrase, more than any one theme's six.
        assertEquals(string(R.string.dorbeno_help_live_communication), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ListView list = a.getListView();
        int all = list.getAdapter().getCount();
        assertTrue(all > 6);
        EditText search = a.findViewById(R.id.dorbeno_searching_search_text);
        search.setText("book");
        assertEquals(2, list.getAdapter().getCount());
        // Text that matches nothing empties the list. Lower-case "water" still finds "Water,
        // please.", so the filter ignores letter case.
        search.setText("zzzz");
        assertEquals(0, list.getAdapter().getCount());
        search.setText("   ");
        assertEquals(all, list.getAdapter().getCount());
        search.setText("water");
        assertEquals(1, list.getAdapter().getCount());
        View water = row(list, 0);
        assertEquals("Water, please.", ((TextView) water.findViewById(R.id.dorbeno_searching_phrase_source)).getText().toString());
        // The item click passes the adapter's own id for row 0, unlike the tablet test, which
        // passes the index.
        list.performItemClick(water, 0, list.getAdapter().getItemId(0));
        assertEquals(View.VISIBLE, water.findViewById(R.id.dorbeno_searching_phrase_buttons).getVisibility());
        water.findViewById(R.id.image_dorbeno_searching_phrase_favorite).performClick();
        assertEquals(string(R.string.dorbeno_phrase_added_from_your_list), ShadowToast.getTextOfLatestToast());
        assertEquals(1, personalCount(a));
        water.findViewById(R.id.image_dorbeno_searching_phrase_show).performClick();
        Intent show = Screens.nextStarted();
        assertEquals(6L, show.getLongExtra("_id", 0));
        Showing showing = Screens.start(show);
        assertEquals("Water, please.", ((TextView) showing.findViewById(R.id.dorbeno_showing_phrase_source)).getText().toString());
        Screens.click(a, R.id.dorbeno_searching_search_reset);
        assertEquals("", search.getText().toString());
        assertEquals(all, list.getAdapter().getCount());
    }

    /** Flashcards: every card opens its drawing on the phrase's first kanji or kana, with that character's strokes (田中さん… on さ, これは… on こ). */
    @org.junit.Test
    public void flashcardsDrawTheFirstCharacterOfEveryCard() throws Exception {
        DorbenoFlashcardsMainActivity a = open(40);
        PhrasesFlashcardsMainFragment f = (PhrasesFlashcardsMainFragment) Screens.fragment(a, PhrasesFlashcardsMainFragment.class);
        java.util.Set<String> drawn = new java.util.HashSet<>();
        // For each of the ten cards, waits until a new StrokeScorer replaces the one from the
        // previous card, which means the card's character has been loaded. It then records that
        // character, taking currentKana when it is set and currentKanji otherwise.
        for (int card = 0; card < 10; card++) {
            // Captured as final so the lambda can compare with it. On card 0 it is null, so any
            // non-null scorer passes.
            final app.quiz.StrokeScorer before = card == 0 ? null : f.strokeScorer;
            if (card > 0) f.navigationRightButton.performClick();
            assertTrue(Screens.await(() -> f.strokeScorer != null && f.strokeScorer != before));
            drawn.add(f.currentKana != null ? f.currentKana.getKana() : f.currentKanji.getKanji());
        }
        // Only four characters are required, because the set merges repeated first characters. On
        // failure, the drawn set's text is the message.
        assertTrue(drawn.toString(), drawn.containsAll(java.util.Arrays.asList("さ", "こ", "あ", "学")));
        // the characters' rows are closed, tracked or not
        assertTrue(Screens.await(() -> java.util.stream.Stream.of(f.kanaCursor, f.kanjiCursor, f.kanaTrackingCursor, f.kanjiTrackingCursor).allMatch(c -> c == null || c.isClosed())));
    }

    /** Flashcards, drawing side: Answer sets the stroke slider to its end (100) and the screen still draws. */
    @org.junit.Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void flashcardsDrawingSideAnswerIsDrawn() throws Exception {
        DorbenoFlashcardsMainActivity a = open(40);
        PhrasesFlashcardsMainFragment f = (PhrasesFlashcardsMainFragment) Screens.fragment(a, PhrasesFlashcardsMainFragment.class);
        // Waits for the first card's stroke scorer before switching to the drawing side, so that
        // side has a character ready when it is shown.
        assertTrue(Screens.await(() -> f.strokeScorer != null));
        f.drawingButton.performClick();
        Screens.idle();
        f.answerButton.performClick();
        Screens.idle();
        assertEquals(1, f.answerState);
        // On the drawing side, answerState again becomes 1, and the stroke slider is set to its
        // maximum of 100.
        assertEquals(100f, f.strokeSeekbar.getValue(), 0f);
        View root = a.getWindow().getDecorView();
        // Draws the whole window into an offscreen ARGB bitmap the size of the decor view. NATIVE
        // graphics mode makes this a real drawing pass, and the test passes as long as drawing
        // throws nothing.
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** Today panel: the expression review (test_list -98) shows its due phrases in its quiz stats, asks them and its answers move their schedule; the menu's quiz then asks its theme. */
    @org.junit.Test
    @org.robolectric.annotation.Config(qualifiers = "h2000dp")
    public void todayPanelReviewAsksTheDuePhrasesAndMovesTheirSchedule() throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        // Put in review as the phrase sheet's review dialog does (due at once): five in expression, one in comprehension.
        Cursor all = new PhraseDao(menu).open().getAllPhrases();
        java.util.HashSet<String> due = new java.util.HashSet<>();
        // The second argument of insertElement is the competence: 0 for the first five phrases and
        // 1 for the sixth. The queries at the end filter on that same column.
        PhrasesTrackingDb tracking = new PhrasesTrackingDb(menu).open4();
        for (int i = 0; i < 6; i++, all.moveToNext()) {
            tracking.insertElement(all.getLong(all.getColumnIndexOrThrow("_id")), i < 5 ? 0 : 1, 0, 2.5f, 0, 0, 0, 0f, 0);
            // Keeps the English text of the five competence-0 phrases, to compare with the set of
            // questions actually asked.
            if (i < 5) due.add(new FavoriteRow(all).getTranslation("en"));
        }
        all.close();
        // The today panel's details link opens ProgressReviewFragment. Its first phrases skill
        // value then starts a quiz setup whose subtitle names the expression list.
        menu.findViewById(R.id.today_daily_reviews_details_link_area).performClick();
        Screens.idle();
        ((app.menudialogs.ProgressReviewFragment) Screens.fragment(menu, app.menudialogs.ProgressReviewFragment.class)).phrasesSkill1Value.performClick();
        Screens.idle();
        androidx.appcompat.app.AppCompatActivity setup = Screens.start(Screens.nextStarted());
        assertEquals(string(R.string.todays_review_expression), setup.getSupportActionBar().getSubtitle().toString());
        // its quiz stats show the five due phrases
        Screens.click(setup, R.id.quiz_setup_stats_button);
        app.phrases.quizstats.PhrasesQuizStatsFragment stats = (app.phrases.quizstats.PhrasesQuizStatsFragment) Screens.fragment(setup, app.phrases.quizstats.PhrasesQuizStatsFragment.class);
        // The stats fill the list size later, so the test waits until it matches the formatted
        // string for 5; five watch items are then listed.
        assertTrue(Screens.await(() -> stats.listSizeView.getText().toString().equals(setup.getString(R.string.quiz_stats_2026_list_size, 5))));
        assertEquals(5, stats.watchItemsContainer.getChildCount());
        // with no skill toggle, since only the review's skill is filled
        assertFalse(stats.modeToggleGroup.isShown());
        stats.dismiss();
        Screens.click(setup, R.id.button_dorbeno_test_start);
        Test test = Screens.start(Screens.nextStarted());
        // Only the five competence-0 phrases are asked; the competence-1 phrase is not among them.
        assertEquals("5", ((TextView) test.findViewById(R.id.text_dorbeno_test_total_number_questions)).getText().toString());
        java.util.HashSet<String> asked = new java.util.HashSet<>();
        for (int i = 0; i < 5; i++) {
            asked.add(((TextView) test.findViewById(R.id.text_dorbeno_test_question)).getText().toString());
            // the result screen counts the answers in the phrases' tracking when they took over 900 ms each
            Thread.sleep(1000);
            Screens.click(test, i < 4 ? R.id.button_dorbeno_test_right : R.id.button_dorbeno_test_wrong);
        }
        assertEquals(due, asked);
        final Intent[] next = new Intent[1];
        assertTrue(Screens.await(() -> (next[0] = Screens.nextStarted()) != null));
        Screens.start(next[0]);
        // now is taken after the result screen starts. The wait passes once all five competence-0
        // rows have a next_due_ts later than now. The competence-1 row keeps its due time at or
        // before now, since it was not asked.
        long now = System.currentTimeMillis();
        assertTrue(Screens.await(() -> {
            Cursor moved = tracking.database.rawQuery("SELECT _id FROM dorbeno_tracking WHERE next_due_ts > ? AND competence = 0", new String[]{String.valueOf(now)});
            int count = moved.getCount();
            moved.close();
            return count == 5;
        }));
        Cursor other = tracking.database.rawQuery("SELECT next_due_ts FROM dorbeno_tracking WHERE competence = 1", null);
        other.moveToFirst();
        assertTrue(other.getLong(0) <= now);
        other.close();
        // the menu's quiz then asks the theme picked, and has no stats of a list it does not ask
        Activity quiz = open(14);
        assertEquals(View.GONE, quiz.findViewById(R.id.quiz_setup_stats_button).getVisibility());
        select((Spinner) quiz.findViewById(R.id.spinner_dorbeno_test_themes), 3);
        Screens.click(quiz, R.id.button_dorbeno_test_start);
        test = Screens.start(Screens.nextStarted());
        assertEquals("6", ((TextView) test.findViewById(R.id.text_dorbeno_test_total_number_questions)).getText().toString());
    }

    /** Flashcards' hands-free mode: its dark-mode button brings the screen back with the night resources. */
    @org.junit.Test
    public void handfreeDarkModeButtonTurnsTheNightModeOn() throws Exception {
        DorbenoFlashcardsMainActivity a = open(40);
        PhrasesFlashcardsMainFragment f = (PhrasesFlashcardsMainFragment) Screens.fragment(a, PhrasesFlashcardsMainFragment.class);
        f.handfreeButton.performClick();
        Screens.idle();
        f.handfreeDarkModeButton.performClick();
        Screens.idle();
        // Switching night mode recreates the screen, so the resumed activity is taken from the
        // lifecycle registry. It must differ from a, and its night_mode bool shows that night
        // resources are in use.
        Activity shown = androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED).iterator().next();
        boolean night = shown != a && shown.getResources().getBoolean(R.bool.night_mode);
        // the default night mode is a static: the later tests run by day again
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The result is kept in a local and asserted only after the static night mode is reset, so
        // the reset runs even when the check fails.
        assertTrue(night);
    }

    /** A downloaded package that cannot be read ends the install as failed, without downloading it again. */
    @org.junit.Test
    public void anUnreadablePackageEndsTheInstallWithoutAnotherDownload() throws Exception {
        DorbenoMenu menu = Screens.start(DorbenoMenu.class, new Intent());
        Screens.click(menu, R.id.ButtonDownload);
        com.dorrevio.android.jasensei.modules.dorbeno.installation.activities.Install install = Screens.start(Screens.nextStarted());
        // Writes text that is not a zip archive into the app's external files dir and hands that
        // file straight to onDownloadComplete.
        java.io.File download = new java.io.File(install.getExternalFilesDir(null), "dorbeno.zip");
        java.nio.file.Files.write(download.toPath(), "not a zip".getBytes());
        install.onDownloadComplete(download);
        // The failure view installing_over_ko must appear. Each thread named module-download- is
        // then joined, so any work it started is over before the toast and preference checks.
        assertTrue(Screens.await(() -> install.findViewById(R.id.installing_over_ko).getVisibility() == View.VISIBLE));
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("module-download-")) t.join();
        }
        Screens.idle();
        // No "Download failed" toast appeared, and module_installed is stored as 0, overriding the
        // default of 1 in the read.
        assertFalse("Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, AppPreferences.getPreferences(install, "dorbeno_module_prefs").getInt("module_installed", 1));
    }

    /** The learning list opened again shows the theme chosen last, with its phrases. */
    @org.junit.Test
    public void learningKeepsTheChosenTheme() throws Exception {
        DorbenoLearningActivity a = open(12);
        select((Spinner) a.findViewById(R.id.dorbeno_learning_themes_spinner), 3);
        // Opening link 12 a second time gives a new activity, which starts on Daily Life, the
        // theme chosen in the first one, with its six phrases.
        DorbenoLearningActivity again = open(12);
        Spinner themes = again.findViewById(R.id.dorbeno_learning_themes_spinner);
        assertEquals("Daily Life", themes.getSelectedItem());
        LearningFragment f = (LearningFragment) again.getSupportFragmentManager().findFragmentById(R.id.dorbeno_list_fragment);
        assertEquals(6, f.getListView().getAdapter().getCount());
    }

    /** A quiz that asks by the phrases' audio adds none of the phrases it shows to the personal list. */
    @org.junit.Test
    public void audioQuizAddsNoShownPhraseToThePersonalList() throws Exception {
        Activity setup = open(14);
        select((Spinner) setup.findViewById(R.id.spinner_dorbeno_test_themes), 3);
        // Source 1 on the setup is the audio source. After one answer marked right, personalCount,
        // read through the test activity, still finds no starred phrase.
        select((Spinner) setup.findViewById(R.id.spinner_dorbeno_test_source), 1);
        Screens.click(setup, R.id.button_dorbeno_test_start);
        Test test = Screens.start(Screens.nextStarted());
        Screens.click(test, R.id.button_dorbeno_test_right);
        assertEquals(0, personalCount(test));
    }
}
