/*
 * Robolectric tests that reach the lessons, grammar, particles and learning-tips screens the way a
 * user does: open the main menu, pick a module and a row or tile, then start the intent the app
 * fired. The helpers chain these steps through Screens and read results from three places: widget
 * state, the local database and preferences. The database helper and the grammar level filter are
 * static, so @Before and @After reset them around each test. Lesson quizzes are driven through the
 * JavaScript bridge the fragment registers on its WebView rather than through the page itself. One
 * test starts a local HTTP server and sets a system property, and restores that property when it
 * ends.
 */
package com.dorrevio.android.jasensei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.modules.grammar.explanation.activities.Explanation;
import com.dorrevio.android.jasensei.modules.grammar.GrammarMenu;
import com.dorrevio.android.jasensei.modules.grammar.learning.activities.LearningDetailsActivity;
import com.dorrevio.android.jasensei.modules.grammar.learning.fragments.GrammarLearningDetailsFragment;
import com.dorrevio.android.jasensei.modules.grammar.lists.activities.ManageMyLists;
import com.dorrevio.android.jasensei.modules.lessons.list.activities.LessonsList;
import com.dorrevio.android.jasensei.modules.lessons.lesson.activities.LessonContainer;
import com.dorrevio.android.jasensei.modules.dorbeno.flashcards.fragments.PhrasesFlashcardsMainFragment;
import app.phrasedetail.PhraseDetailFragment;
import app.grammar.ui.GrammarTrackingDialog;
import com.dorrevio.android.jasensei.modules.grammar.learning.fragments.GrammarLearningListFragment;
import com.dorrevio.android.jasensei.modules.learning_tips.container.activities.PriteViaActivity;
import com.dorrevio.android.jasensei.modules.learning_tips.container.fragments.PriteViaContainerFragment;
import com.dorrevio.android.jasensei.modules.learning_tips.list.activities.PriteViaList;
import com.dorrevio.android.jasensei.modules.learning_tips.list.fragments.PriteViaListFragment;
import com.dorrevio.android.jasensei.modules.lessons.list.activities.LessonsMainActivity;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;
import com.dorrevio.android.jasensei.modules.modulemanager.main.activities.ModuleManagerInstallActivity;
import com.dorrevio.android.jasensei.modules.particles.learning.activities.ParticlesLearningDetailsActivity;
import com.dorrevio.android.jasensei.modules.particles.lesson.activities.Lesson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.database.DatabaseHelper;
import app.filters.FilterSettings;
import app.grammar.ui.GrammarFiltersDialog;
import app.prefs.AppPreferences;
import app.quiz2.LessonQuizFragment;
import app.quiz4.Question;
import app.examplesentences.ExampleSentencesFragment;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;
import lesson.webview.LessonPagesFragment;
import lesson.webview.LessonWebpageFragment;

/** Lessons, grammar, particles and learning tips, each reached from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class LessonsGrammarJobsTest {

    /** The helper is a static singleton that outlives a test's app: each test starts on its own database. */
    @Before
    public void freshDatabase() {
        // Closing first releases the earlier helper's connection; dropping the reference then
        // makes the next getInstance, as in db(), build a helper for this test's application.
        if (DatabaseHelper.instance != null) DatabaseHelper.instance.close();
        DatabaseHelper.instance = null;
    }

    /** The grammar filters are static: put them back as the app starts them. */
    @After
    public void allGrammarLevels() {
        // Only N5 is unchecked by the filter test here, so only jlpt5 is put back; without this,
        // later tests would see an empty grammar list.
        FilterSettings.jlpt5 = true;
    }

    /**
     * Opens a module from the main menu, picks the row at index link and starts the intent it
     * fires. T is fixed by the caller's variable, so a wrong module or link surfaces as a
     * ClassCastException at the assignment.
     */
    private static <T extends Activity> T openRow(int module, int link) throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        Intent i = Screens.choose(Screens.openModule(menu, module), link);
        return Screens.start(i);
    }

    /**
     * For tiles that start an activity directly instead of showing a list of links: the intent
     * fired by opening the module is started as is.
     */
    private static <T extends Activity> T openTile(int module) throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        Screens.openModule(menu, module);
        return Screens.start(Screens.nextStarted());
    }

    /**
     * Goes through getInstance on each call, so after freshDatabase it always reads this test's
     * database rather than a closed one.
     */
    private static SQLiteDatabase db() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).openDatabase2();
    }

    /**
     * Returns the first column of the first row, so it also reads single values such as a favorite
     * flag, not only counts. The query must return at least one row; on an empty result getInt
     * throws.
     */
    private static int count(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        c.moveToFirst();
        int n = c.getInt(0);
        // Closed before returning, so repeated calls within a test do not leave cursors open.
        c.close();
        return n;
    }

    /**
     * A RecyclerView creates view holders only during layout. An exact 1080×4000 measure and
     * layout binds as many rows as fit; a position outside that area comes back as null.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * The view under id must be a TextView, or the cast throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---------------------------------------------------------------- lessons

    /** Opens the quiz from the lesson's last page: 15 of the lesson's 16 shipped questions, each with its choices. */
    private static LessonQuizFragment startQuiz(LessonsMainActivity lessons) {
        LessonPagesFragment pages = (LessonPagesFragment) Screens.fragment(lessons, LessonPagesFragment.class);
        // The start-quiz button lives on the last page, so the pager is moved there and the looper
        // idled until that page's view exists.
        int last = pages.viewPager.getAdapter().getCount() - 1;
        pages.viewPager.setCurrentItem(last);
        Screens.idle();
        Fragment intro = ((LessonPagesFragment.LessonPagerAdapter) pages.viewPager.getAdapter()).getItem(last);
        intro.getView().findViewById(R.id.start_quiz_button).performClick();
        Screens.idle();
        LessonQuizFragment quiz = (LessonQuizFragment) Screens.fragment(lessons, LessonQuizFragment.class);
        // Lesson 1 is the one the lessons tile opens when no other page is stored.
        assertEquals(1L, (long) quiz.lessonId);
        // With 16 questions shipped and a quiz size of 15, one question is left out.
        assertEquals(15, quiz.session.getSize());
        String page = shadowOf(quiz.webView).getLastLoadDataWithBaseURL().data;
        // Each question appears numbered from 1, e.g. "1. " followed by its text, and needs at
        // least 3 choices, which answer() relies on.
        for (int i = 0; i < 15; i++) {
            String question = (String) quiz.session.get(i).getProperties().get("question");
            assertTrue(question, page.contains((i + 1) + ". " + question));
            assertTrue(((ArrayList<?>) quiz.session.get(i).getProperties().get("choices")).size() >= 3);
        }
        // At most one of the 16 questions is left out, so at least one of these two known
        // questions must be on the page.
        assertTrue(page, page.contains("How do you say 'I am a student.'?") || page.contains("Fill in: 私＿学生です。"));
        return quiz;
    }

    /** Answers through the quiz page's bridge: the first `right` questions right, the others wrong. */
    private static void answer(LessonQuizFragment quiz, int right) {
        // Answers go to the bridge as 1-based positions joined by '-', with a trailing '-'.
        StringBuilder answers = new StringBuilder();
        for (int i = 0; i < quiz.session.getSize(); i++) {
            int good = (Integer) quiz.session.get(i).getProperties().get("rightAnswerPosition");
            // A wrong answer is (good + 1) % 3 + 1. With good = 0 the right answer is 1 and the
            // wrong one 2; with good = 1, 2 and 3; with good = 2, 3 and 1. It never equals the
            // right one, given at least 3 choices.
            answers.append(i < right ? good + 1 : (good + 1) % 3 + 1).append('-');
        }
        // The object registered under this name is fetched from the WebView shadow and called
        // directly, so the page's own script is not run.
        Object bridge = shadowOf(quiz.webView).getJavascriptInterface("AndroidReadAlongGeneralQuiz");
        ((LessonQuizFragment.QuizJavascriptBridge) bridge).validateAnswers(answers.toString());
        // Idled so that the result page and the database write the bridge triggers have happened
        // before the caller asserts.
        Screens.idle();
    }

    /**
     * Pages 1 and 2 of lesson 1 are visited in turn. Each move stores the position in the lessons
     * preferences as "lessonId|page", and moving hides the swipe hint for good.
     */
    @Test
    public void lessonPagesStepThrough() throws Exception {
        LessonsMainActivity lessons = openTile(3);
        LessonPagesFragment pages = (LessonPagesFragment) Screens.fragment(lessons, LessonPagesFragment.class);
        assertEquals(1L, (long) pages.lessonId);
        // Lesson 1 has three pages; the last one is the quiz introduction.
        assertEquals(3, pages.viewPager.getAdapter().getCount());
        Fragment first = ((LessonPagesFragment.LessonPagerAdapter) pages.viewPager.getAdapter()).getItem(0);
        assertTrue(first.getArguments().getString("pageHtml").contains("Lesson 1"));
        assertEquals(View.VISIBLE, pages.swipeAnimation.getVisibility());
        for (int p = 1; p <= 2; p++) {
            pages.viewPager.setCurrentItem(p);
            Screens.idle();
            // The key is read as spelled in the app; with another spelling the empty default is
            // returned and the assert fails.
            assertEquals("1|" + p, AppPreferences.getPreferences(lessons, "lessons_module_prefs").getString("last_page_postision", ""));
        }
        // After the pager has moved, the swipe hint is gone and the flag that it has been shown is
        // stored true.
        assertEquals(View.GONE, pages.swipeAnimation.getVisibility());
        assertTrue(AppPreferences.getPreferences(lessons, "lessons_module_prefs").getBoolean("lessons_swipe_page_display_information", false));
        assertTrue(Screens.texts(lessons).contains("QUIZ"));
    }

    /**
     * Validates once with nothing answered, then with 12 right answers.
     */
    @Test
    public void lessonQuizAnswerAndScore() throws Exception {
        LessonsMainActivity lessons = openTile(3);
        LessonQuizFragment quiz = startQuiz(lessons);
        // no answer picked: the page's own check is asked; then 12 of 15 (80%) passes and is stored
        quiz.validateButton.performClick();
        // With no answer picked, validation only asks the page to check itself, passing the
        // question count 15 and the prompt text, and stores nothing.
        Screens.idle();
        assertTrue(shadowOf(quiz.webView).getLastLoadedUrl().startsWith("javascript:checkAllQuestionsAnswered(15, \""
                + lessons.getString(R.string.quiz_answer_question)));
        assertEquals(0, count("SELECT COUNT(*) FROM lessons_quiz_reponses"));
        // 12 of 15 is 80%, above the pass mark.
        answer(quiz, 12);
        assertTrue(shadowOf(quiz.webView).getLastLoadDataWithBaseURL().data.contains(lessons.getString(R.string.lesson_quiz_passed_message)));
        // After a result the validate button is hidden, so the quiz cannot be sent twice.
        assertEquals(View.GONE, quiz.validateButton.getVisibility());
        // A passed quiz is stored as one row: its score, the maximum score and the lesson id.
        assertEquals(1, count("SELECT COUNT(*) FROM lessons_quiz_reponses WHERE leconId = 1 AND points = 12 AND points_max = 15"));
    }

    /**
     * 10 of 15 (about 66.7%) fails and stores nothing; after cancelling, a new quiz with 11 of 15
     * (about 73.3%) passes, which puts the mark between the two.
     */
    @Test
    public void lessonQuizPassMarkIsSeventyPercent() throws Exception {
        LessonsMainActivity lessons = openTile(3);
        LessonQuizFragment quiz = startQuiz(lessons);
        answer(quiz, 10);
        assertTrue(shadowOf(quiz.webView).getLastLoadDataWithBaseURL().data.contains(lessons.getString(R.string.lesson_quiz_failed_message)));
        assertEquals(0, count("SELECT COUNT(*) FROM lessons_quiz_reponses"));
        // Cancel leaves the quiz, so startQuiz can open a fresh session from the last lesson page.
        quiz.cancelButton.performClick();
        Screens.idle();
        quiz = startQuiz(lessons);
        answer(quiz, 11);
        assertTrue(shadowOf(quiz.webView).getLastLoadDataWithBaseURL().data.contains(lessons.getString(R.string.lesson_quiz_passed_message)));
        Cursor c = db().rawQuery("SELECT reponses, points FROM lessons_quiz_reponses WHERE leconId = 1", null);
        assertTrue(c.moveToFirst());
        assertEquals(11, c.getInt(1));
        // The stored answers hold one entry per question, separated by '|'.
        assertEquals(15, c.getString(0).split("\\|").length);
        Question first = quiz.session.get(0);
        // Each entry is the question's last review value, '-', then the 1-based answer chosen; the
        // first question was answered right, so its entry ends with its right position plus one.
        assertTrue(c.getString(0), c.getString(0).startsWith(first.getLastReview() + "-" + ((Integer) first.getProperties().get("rightAnswerPosition") + 1) + "|"));
        c.close();
    }

    /** Lessons 2 and 3 are premium: an unpaid user sees them listed, opens them empty and is offered the premium version at the module's install. */
    @Test
    public void premiumLessonsStayClosedForAnUnpaidUser() throws Exception {
        // The lessons module's install screen, reached through the grammar list and the module
        // manager.
        Activity install = installScreen(3);
        install.findViewById(R.id.lessons_install_button).performClick();
        Screens.idle();
        // The install button shows a dialog with the premium information rather than starting an
        // install.
        assertEquals(install.getString(R.string.alert_display_premium_info),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Position 0 of the action bar's module list opens the old lessons list.
        LessonsList list = Screens.start(chooseModule(install, 0));
        android.widget.ListView rows = list.getListView();
        // Row 1 is lesson 2. performItemClick is given the adapter's view for that row, so the
        // list's click listener runs as for a tap.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, rows.getAdapter().getItemId(1));
        LessonContainer lesson = Screens.start(Screens.nextStarted());
        // A premium lesson opened by an unpaid user gets a pager with no pages.
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) lesson.findViewById(R.id.pager)).getAdapter().getCount());
        // the lessons tile reopens the lesson last shown (as the dialogues list's jump to lesson 2 leaves it): only its quiz tab, with no question
        AppPreferences.getPreferences(lesson, "lessons_module_prefs").edit().putString("last_page_postision", "2|0").commit();
        // The lessons tile reads the stored position, so it opens lesson 2 rather than lesson 1.
        LessonsMainActivity lessons = openTile(3);
        LessonPagesFragment pages = (LessonPagesFragment) Screens.fragment(lessons, LessonPagesFragment.class);
        assertEquals(2L, (long) pages.lessonId);
        // Lesson 2 shows only its quiz tab, and no quiz questions exist for lessons 2 and 3.
        assertEquals(1, pages.viewPager.getAdapter().getCount());
        assertEquals(0, count("SELECT COUNT(*) FROM lessons_quiz_questions WHERE leconId IN (2, 3)"));
    }

    // ---------------------------------------------------------------- grammar

    @Test
    public void grammarExplanationsPreviousNext() throws Exception {
        // Row 23 of the grammar module opens the explanations; five points are shown.
        Explanation ex = openRow(8, 23);
        assertEquals("1 / 5", text(ex, R.id.explanation_step_text));
        // before the first point, previous is off and does nothing
        assertFalse(ex.previousButton.isEnabled());
        // callOnClick runs the listener even though the button is disabled, so a position still at
        // 0 shows the listener itself stops at the first point.
        ex.previousButton.callOnClick();
        Screens.idle();
        assertEquals(0, ex.position);
        String first = Screens.texts(ex);
        // Each click through Screens.click moves one point; two clicks go from 1 to 3.
        Screens.click(ex, R.id.explanation_next_button);
        Screens.click(ex, R.id.explanation_next_button);
        assertEquals("3 / 5", text(ex, R.id.explanation_step_text));
        assertFalse(Screens.texts(ex).equals(first));
        Screens.click(ex, R.id.explanation_previous_button);
        Screens.click(ex, R.id.explanation_previous_button);
        assertEquals("1 / 5", text(ex, R.id.explanation_step_text));
        // Going back twice shows exactly the texts of the first point again.
        assertEquals(first, Screens.texts(ex));
        // Four clicks from point 1 reach the last one, where next is disabled.
        for (int i = 0; i < 4; i++) Screens.click(ex, R.id.explanation_next_button);
        assertEquals("5 / 5", text(ex, R.id.explanation_step_text));
        assertFalse(ex.nextButton.isEnabled());
    }

    /**
     * The list fragment must be attached to the activity; the assert stops the test early if it is
     * not.
     */
    private static RecyclerView grammarList(FragmentActivity a) {
        GrammarLearningListFragment list = (GrammarLearningListFragment) Screens.fragment(a, GrammarLearningListFragment.class);
        assertNotNull(list);
        return list.getView().findViewById(R.id.recycler_view);
    }

    /**
     * Search over the five shipped points: no match, cleared search, one match, empty text and
     * three matches. Then a tap on a point whose explanation is not installed.
     */
    @Test
    public void grammarListSearch() throws Exception {
        FragmentActivity a = openRow(8, 22);
        final RecyclerView list = grammarList(a);
        // Counts are awaited, not read at once: the load and each filter finish after the calls
        // that start them.
        assertTrue(Screens.await(() -> list.getAdapter().getItemCount() == 5));
        SearchView search = a.findViewById(R.id.search_view);
        // The second argument submits the query, as pressing search would.
        search.setQuery("xyz", true);
        assertTrue(Screens.await(() -> list.getAdapter().getItemCount() == 0));
        // a cleared search (the X button, or its text erased) brings the whole list back
        search.findViewById(R.id.search_close_btn).performClick();
        // The close button clears the text, and an empty query shows all five points again.
        assertTrue(Screens.await(() -> list.getAdapter().getItemCount() == 5));
        search.setQuery("want", true);
        assertTrue(Screens.await(() -> list.getAdapter().getItemCount() == 1));
        assertTrue(Screens.texts(list).contains("Want to do"));
        search.setQuery("", true);
        assertTrue(Screens.await(() -> list.getAdapter().getItemCount() == 5));
        search.setQuery("polite", true);
        assertTrue(Screens.await(() -> list.getAdapter().getItemCount() == 3));
        // a grammar point whose explanation is not installed leads to the module's install screen
        row(list, 0).itemView.performClick();
        // The tap does not open a details screen; it fires the module manager's install screen for
        // module 8.
        Screens.idle();
        Intent next = Screens.nextStarted();
        assertEquals(ModuleManagerInstallActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8, next.getIntExtra("ARGS_SELECTED_MODULE_ID", 0));
    }

    /**
     * Stars one point, checks the favorites view shows just that one, unstars it there, and
     * returns to the full list.
     */
    @Test
    public void grammarListFavourite() throws Exception {
        FragmentActivity a = openRow(8, 24);
        final RecyclerView list = grammarList(a);
        assertTrue(Screens.await(() -> list.getAdapter().getItemCount() == 5));
        View star = row(list, 1).itemView.findViewById(R.id.image_grammar_favorite);
        // The star's tag holds the grammar row id as a Long, which the query below uses.
        long id = (Long) star.getTag();
        star.performClick();
        Screens.idle();
        // count reads the favorite column of that row here, which is 1 once starred.
        assertEquals(1, count("SELECT favorite FROM grammar WHERE _id = ?", String.valueOf(id)));
        // Switching to the favorites view is also stored in the grammar preferences.
        Screens.click(a, R.id.top_menu_favorites);
        assertTrue(Screens.await(() -> list.getAdapter().getItemCount() == 1));
        assertTrue(AppPreferences.getPreferences(a, "grammar_module_prefs").getBoolean("grammar_favorite_view_activated", false));
        row(list, 0).itemView.findViewById(R.id.image_grammar_favorite).performClick();
        // Unstarring from inside the favorites view clears the flag in the database.
        Screens.idle();
        assertEquals(0, count("SELECT COUNT(*) FROM grammar WHERE favorite = 1"));
        Screens.click(a, R.id.top_menu_favorites);
        // A second click on the same menu item leaves the favorites view.
        assertTrue(Screens.await(() -> list.getAdapter().getItemCount() == 5));
    }

    /**
     * Level filters apply to the list but not to favorites, and applying filters again leaves the
     * favorites view.
     */
    @Test
    public void grammarFiltersHideLevelsButNotFavourites() throws Exception {
        FragmentActivity a = openRow(8, 22);
        final RecyclerView list = grammarList(a);
        assertTrue(Screens.await(() -> list.getAdapter().getItemCount() == 5));
        // Point 2 is starred before filtering, so the favorites view has one row to show.
        row(list, 2).itemView.findViewById(R.id.image_grammar_favorite).performClick();
        Screens.idle();
        Screens.click(a, R.id.top_menu_filter_button);
        GrammarFiltersDialog filters = (GrammarFiltersDialog) Screens.fragment(a, GrammarFiltersDialog.class);
        // all five points are N5: leaving N5 out empties the list, but not the favourites view
        filters.jlpt5Check.setChecked(false);
        // Unchecks the static N5 filter, which allGrammarLevels puts back after the test.
        filters.applyButton.performClick();
        assertTrue(Screens.await(() -> list.getAdapter().getItemCount() == 0));
        Screens.click(a, R.id.top_menu_favorites);
        assertTrue(Screens.await(() -> list.getAdapter().getItemCount() == 1));
        Screens.click(a, R.id.top_menu_filter_button);
        ((GrammarFiltersDialog) Screens.fragment(a, GrammarFiltersDialog.class)).applyButton.performClick();
        // Applying the filters from the favorites view returns to the filtered list, still empty
        // with N5 off, and clears the stored favorites flag.
        assertTrue(Screens.await(() -> list.getAdapter().getItemCount() == 0));
        assertFalse(AppPreferences.getPreferences(a, "grammar_module_prefs").getBoolean("grammar_favorite_view_activated", true));
    }

    // ---------------------------------------------------------------- particles

    @Test
    public void particlesLearningSearchFavouriteOpen() throws Exception {
        // Row 25 of the particles module: ten particles. Counts here are read directly, without
        // waiting.
        FragmentActivity a = openRow(7, 25);
        final RecyclerView list = a.findViewById(R.id.recycler_view);
        assertEquals(10, list.getAdapter().getItemCount());
        // favourites view with none starred is empty
        Screens.click(a, R.id.show_favorites);
        // With none starred, the favorites view is empty; the second click returns to all ten.
        assertEquals(0, list.getAdapter().getItemCount());
        Screens.click(a, R.id.show_favorites);
        SearchView search = a.findViewById(R.id.search_view);
        // Not submitted: the list filters on the typed text alone. "ni" matches only one particle.
        search.setQuery("ni", false);
        Screens.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder ni = row(list, 0);
        assertEquals("に", ((TextView) ni.itemView.findViewById(R.id.particle_kana)).getText().toString());
        ni.itemView.findViewById(R.id.image_particle_favorite).performClick();
        Screens.idle();
        // The star writes the favorite flag for the particle with romaji "ni".
        assertEquals(1, count("SELECT favorite FROM particles WHERE romaji = 'ni'"));
        search.setQuery("", false);
        Screens.idle();
        Screens.click(a, R.id.show_favorites);
        // After the search is cleared, the favorites view holds just the starred particle.
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).itemView.performClick();
        Screens.idle();
        Intent next = Screens.nextStarted();
        assertEquals(ParticlesLearningDetailsActivity.class.getName(), next.getComponent().getClassName());
        // Tapping the row opens the details for particle id 4, the one starred.
        assertEquals(4L, next.getLongExtra("SELECTED_PARTICLE_ID", 0));
        Activity details = Screens.start(next);
        assertTrue(Screens.texts(details).contains("NI"));
        // The sheet title is the first child of the content's parent, so it sits above the
        // content.
        assertEquals(0, ((android.view.ViewGroup) details.findViewById(R.id.content).getParent()).indexOfChild(details.findViewById(R.id.sheet_title)));
    }

    @Test
    public void particlesLessonPreviousNext() throws Exception {
        // Row 26 of the particles module opens a ten-step lesson starting at step 1.
        Lesson lesson = openRow(7, 26);
        assertEquals("1 / 10", text(lesson, R.id.lesson_step_text));
        assertFalse(lesson.previousButton.isEnabled());
        String first = Screens.texts(lesson);
        Screens.click(lesson, R.id.lesson_next_button);
        assertEquals("2 / 10", text(lesson, R.id.lesson_step_text));
        assertFalse(Screens.texts(lesson).equals(first));
        Screens.click(lesson, R.id.lesson_previous_button);
        assertEquals(first, Screens.texts(lesson));
        // showStep is called twelve times from the first step, past the last; the counter still
        // reads 10 / 10, so steps beyond the end are not shown.
        for (int i = 0; i < 12; i++) lesson.showStep(lesson.position + 1);
        Screens.idle();
        assertEquals("10 / 10", text(lesson, R.id.lesson_step_text));
        assertFalse(lesson.nextButton.isEnabled());
    }

    // ---------------------------------------------------------------- learning tips

    @Test
    public void learningTipsListOpenTip() throws Exception {
        // Tile 15 opens the learning tips; three tips are shipped.
        PriteViaList tips = openTile(15);
        PriteViaListFragment fragment = (PriteViaListFragment) Screens.fragment(tips, PriteViaListFragment.class);
        assertTrue(Screens.await(() -> fragment.adapter.getItemCount() == 3));
        // the shipped tips: each row shows its title, its first paragraph and its picture
        String first = Screens.texts(row(fragment.recyclerView, 0).itemView);
        // Row 0 shows the tip title and its first paragraph.
        assertTrue(first, first.contains("Reading every day") && first.contains("Read a little Japanese every day, even for five minutes."));
        assertTrue(Screens.texts(fragment.recyclerView).contains("Spaced repetition"));
        for (int i = 0; i < 3; i++) {
            // Every shipped tip has a picture bound in its row.
            assertNotNull(((learningtips.LearningTipItem.ViewHolder) row(fragment.recyclerView, i)).imageView.getDrawable());
        }
        // not a member: every tip but the first asks to sign up
        row(fragment.recyclerView, 1).itemView.performClick();
        // For a non-member, row 1 shows the sign-up dialog and starts nothing.
        Screens.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains(tips.getString(R.string.create_account_for_learning_tips)));
        assertEquals(null, Screens.nextStarted());
        dialog.dismiss();
        // The first tip opens for anyone, with the tip id 1.
        row(fragment.recyclerView, 0).itemView.performClick();
        Screens.idle();
        Intent next = Screens.nextStarted();
        assertEquals(PriteViaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1L, next.getLongExtra("SELECTED_TEXT_ID", 0));
        FragmentActivity tip = Screens.start(next);
        PriteViaContainerFragment page = (PriteViaContainerFragment) Screens.fragment(tip, PriteViaContainerFragment.class);
        // The tip page's text is loaded as HTML data into the page view.
        assertTrue(shadowOf(page.textView).getLastLoadDataWithBaseURL().data.contains("Reading every day"));
    }

    /**
     * A local server is started and an account registered on it; logging in through the community
     * screen opens tips 2 and 3, which a non-member cannot open.
     */
    @Test
    public void memberOpensEveryLearningTip() throws Exception {
        int port;
        // Binding port 0 asks the system for a free port, which is read and released so the server
        // can take it.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // A temporary directory is given to the server as its root.
        java.nio.file.Path root = java.nio.file.Files.createTempDirectory("standin");
        // The calls below talk to the server, so main must return while the server keeps serving.
        jasensei.server.Server.main(new String[]{String.valueOf(port), root.toString()});
        String base = "http://127.0.0.1:" + port;
        // Set for this test only; the finally block clears it so later tests do not see it.
        System.setProperty("jasensei.server", base);
        try {
            // Registers the account with a plain form POST, not through the app; the reply must
            // say the account was created.
            okhttp3.FormBody form = new okhttp3.FormBody.Builder().add("login", "Tipster").add("password", "secret123").add("country", "FR").add("city", "Lyon").build();
            try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(base + "/en/mobile/registration").post(form).build()).execute()) {
                assertTrue(r.body().string().contains("created"));
            }
            PriteViaList tips = openTile(15);
            PriteViaListFragment fragment = (PriteViaListFragment) Screens.fragment(tips, PriteViaListFragment.class);
            assertTrue(Screens.await(() -> fragment.adapter.getItemCount() == 3));
            // not a member yet: the list offers to become one, which leads to the community login
            fragment.becomeMemberButton.performClick();
            // The become-member button starts the community screen, whose login button shows the
            // login form.
            com.dorrevio.android.jasensei.modules.community.CommunityActivity community = Screens.start(Screens.nextStarted());
            Screens.click(community, R.id.ButtonLogin);
            app.community.CommunityLoginFragment login = (app.community.CommunityLoginFragment) Screens.fragment(community, app.community.CommunityLoginFragment.class);
            login.usernameInput.setText("tipster");
            login.passwordInput.setText("any-password");
            login.loginButton.performClick();
            // The login has finished once syncReceiver is set; the rows are clicked only after
            // that.
            assertTrue(Screens.await(() -> login.syncReceiver != null));
            // Tip id n sits at row n - 1, so ids 2 and 3 are rows 1 and 2.
            for (int id = 2; id <= 3; id++) {
                row(fragment.recyclerView, id - 1).itemView.performClick();
                Screens.idle();
                Intent next = Screens.nextStarted();
                assertEquals(PriteViaActivity.class.getName(), next.getComponent().getClassName());
                assertEquals((long) id, next.getLongExtra("SELECTED_TEXT_ID", 0));
                PriteViaActivity tip = Screens.start(next);
                assertEquals(Long.valueOf(id), tip.getId());
                PriteViaContainerFragment page = (PriteViaContainerFragment) Screens.fragment(tip, PriteViaContainerFragment.class);
                String html = shadowOf(page.textView).getLastLoadDataWithBaseURL().data;
                assertTrue(html.contains(id == 2 ? "Spaced repetition" : "Shadowing"));
                // A member's tip page loads its picture from the server base, under
                // /images/learning_tips/<id>.jpg.
                assertTrue(html.contains(base + "/images/learning_tips/" + id + ".jpg"));
            }
        } finally {
            // Waits until the AsyncTask pool has no running or queued work, so background work
            // from the login and loads does not outlive the server property.
            java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
            Screens.await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
            System.clearProperty("jasensei.server");
        }
    }

    // ---------------------------------------------------------------- old-version screens and grammar details

    /** Picks a module in the action bar's module list of an old-version screen (the screen is the list's listener). */
    private static Intent chooseModule(Activity screen, int position) {
        // Robolectric's spinner repeats the list's first selection, which opens a screen by itself: drop it
        while (Screens.nextStarted() != null) {
        }
        ((androidx.appcompat.app.ActionBar.OnNavigationListener) screen).onNavigationItemSelected(position, position);
        // The listener is the screen itself and is called directly; idling lets it fire its
        // intent, and the result is null when it starts nothing.
        Screens.idle();
        return Screens.nextStarted();
    }

    /** Grammar list, a point not installed, the module manager, then the install screen of the given module. */
    private static Activity installScreen(int module) throws Exception {
        // A tap on a point not installed opens the module manager, and then the row for the given
        // module opens that module's install screen.
        FragmentActivity a = openRow(8, 22);
        final RecyclerView list = grammarList(a);
        assertTrue(Screens.await(() -> list.getAdapter().getItemCount() == 5));
        row(list, 0).itemView.performClick();
        Screens.idle();
        ModuleManagerInstallActivity manager = Screens.start(Screens.nextStarted());
        RecyclerView modules = manager.recyclerView;
        // indexOfModule turns the module id into the row position.
        row(modules, manager.indexOfModule(module)).itemView.performClick();
        Screens.idle();
        return Screens.start(Screens.nextStarted());
    }

    @Test
    public void oldLessonsListSearchOpensALesson() throws Exception {
        // Any module's install screen has the module list; position 0 leads to the old lessons
        // list.
        Activity install = installScreen(8);
        Intent next = chooseModule(install, 0);
        // The old lessons list shows three lessons, each row as title and subtitle lines.
        assertEquals(LessonsList.class.getName(), next.getComponent().getClassName());
        LessonsList lessons = Screens.start(next);
        android.widget.ListView list = lessons.getListView();
        assertEquals(3, list.getAdapter().getCount());
        // The row's text is "Lesson 2", a newline, the subtitle and a newline.
        assertEquals("Lesson 2\ndewa arimasen\n", Screens.texts(list.getAdapter().getView(1, null, list)));
        android.widget.EditText search = lessons.findViewById(R.id.lessons_searching_search_text);
        // a search that matches nothing empties the list; clearing it brings all lessons back
        search.setText("xyz");
        // The old list filters synchronously on each text change, so counts are read without
        // waiting.
        assertEquals(0, list.getAdapter().getCount());
        search.setText("masu");
        // "masu" matches only lesson 3.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(Screens.texts(list.getAdapter().getView(0, null, list)).contains("Lesson 3"));
        search.setText("");
        assertEquals(3, list.getAdapter().getCount());
        // Tapping lesson 1 opens the old lesson container with lessonId 1, which has two pages and
        // shows the pages help dialog.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        next = Screens.nextStarted();
        assertEquals(LessonContainer.class.getName(), next.getComponent().getClassName());
        assertEquals(1L, next.getLongExtra("lessonId", 0));
        LessonContainer lesson = Screens.start(next);
        androidx.viewpager.widget.ViewPager pager = lesson.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(lesson.getString(R.string.lessons_help_pages)));
    }

    @Test
    public void oldGrammarMenuOpensTheGrammarScreens() throws Exception {
        // Position 8 of the module list opens the old grammar menu.
        Activity install = installScreen(3);
        Intent next = chooseModule(install, 8);
        assertEquals(GrammarMenu.class.getName(), next.getComponent().getClassName());
        GrammarMenu menu = Screens.start(next);
        // picking the module already shown opens nothing
        assertEquals(null, chooseModule(menu, 8));
        // Each button fires one intent: learning, explanation, list management and download.
        Screens.click(menu, R.id.ButtonLearning);
        assertEquals(com.dorrevio.android.jasensei.modules.grammar.learning.activities.LearningActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        Screens.click(menu, R.id.ButtonExplanation);
        assertEquals(Explanation.class.getName(), Screens.nextStarted().getComponent().getClassName());
        Screens.click(menu, R.id.ButtonManageLists);
        assertEquals(ManageMyLists.class.getName(), Screens.nextStarted().getComponent().getClassName());
        Screens.click(menu, R.id.ButtonDownload);
        assertEquals(com.dorrevio.android.jasensei.modules.grammar.installation.activities.Install.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    /**
     * A phrase card's grammar row leads to the grammar sheet. Tracking set there is stored and
     * returned as the sheet's result.
     */
    @Test
    public void grammarDetailsFromAPhraseTrackLearning() throws Exception {
        MainMenuActivity main = Screens.mainMenu();
        // Module 0, row 40: the phrase flashcards.
        FragmentActivity cards = Screens.start(Screens.choose(Screens.openModule(main, 0), 40));
        PhrasesFlashcardsMainFragment card = (PhrasesFlashcardsMainFragment) Screens.fragment(cards, PhrasesFlashcardsMainFragment.class);
        // Tapping the phrase meaning opens the phrase details in the same activity.
        card.phraseMeaning.performClick();
        Screens.idle();
        PhraseDetailFragment phrase = (PhraseDetailFragment) Screens.fragment(cards, PhraseDetailFragment.class);
        assertNotNull(phrase);
        // The details' rows arrive later, so the test waits for a grammar row to exist.
        assertTrue(Screens.await(() -> grammarRow(phrase) >= 0));
        row(phrase.itemsRecycler, grammarRow(phrase)).itemView.performClick();
        Screens.idle();
        Intent next = Screens.nextStarted();
        assertEquals(LearningDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The phrase's grammar row is point 1.
        assertEquals(1L, next.getLongExtra("ARGS_SELECTED_GRAMMAR_ID", 0));
        LearningDetailsActivity details = Screens.start(next);
        GrammarLearningDetailsFragment sheet = (GrammarLearningDetailsFragment) Screens.fragment(details, GrammarLearningDetailsFragment.class);
        assertEquals("～は～です", sheet.sheetTitle.getText().toString());
        // its explanation is not installed: the sheet says so and offers no practice
        assertTrue(shadowOf(sheet.webView).getLastLoadDataWithBaseURL().data.contains(details.getString(R.string.install_grammar_for_all_sheets)));
        // Without the explanation installed, the sheet shows the install message and hides the
        // practice link.
        assertEquals(View.GONE, sheet.practiceLinkArea.getVisibility());
        sheet.trackingButton.performClick();
        Screens.idle();
        GrammarTrackingDialog tracking = (GrammarTrackingDialog) Screens.fragment(details, GrammarTrackingDialog.class);
        assertEquals(details.getString(R.string.texts_tracking), tracking.titleView.getText().toString());
        // A point never tracked reads as not learned yet.
        assertEquals(details.getString(R.string.not_learned_yet), tracking.progressSentence.getText().toString());
        // Value 2 reads as good understanding.
        tracking.progressSeekbar.setValue(2);
        assertEquals(details.getString(R.string.tracking_good_understanding), tracking.progressSentence.getText().toString());
        // Applying stores tracking 2 for point 1 and sets RESULT_OK with tracking 2 in the result
        // intent.
        tracking.applyButton.performClick();
        Screens.idle();
        assertEquals(2, count("SELECT tracking FROM grammar WHERE _id = 1"));
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertEquals(2, shadowOf(details).getResultIntent().getIntExtra("tracking", 0));
    }

    /**
     * Returns the position of the first grammar row in the phrase details, or -1 while the adapter
     * is unset or holds none; -1 keeps the await polling.
     */
    private static int grammarRow(PhraseDetailFragment phrase) {
        if (phrase.adapter == null) return -1;
        for (int i = 0; i < phrase.adapter.getItemCount(); i++) {
            if (phrase.adapter.getItem(i) instanceof app.learning.rows.GrammarRow) return i;
        }
        return -1;
    }

    /** A lesson page's example sentence, through the page's bridge: its settings link opens the display settings, whose furigana switch reaches the page; a kanji link opens its sheet. */
    @Test
    public void lessonExampleSettingsAndKanji() throws Exception {
        // The first page of lesson 1 holds both bridge links. The same kanji string found in its
        // showKanji link is passed to the bridge below.
        LessonsMainActivity lessons = openTile(3);
        LessonPagesFragment pages = (LessonPagesFragment) Screens.fragment(lessons, LessonPagesFragment.class);
        LessonWebpageFragment page = (LessonWebpageFragment) ((LessonPagesFragment.LessonPagerAdapter) pages.viewPager.getAdapter()).getItem(0);
        String html = shadowOf(page.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("javascript:exemplesDisplaySettings()") && html.contains("javascript:showKanji('\u79c1')"));
        LessonWebpageFragment.WebAppInterface bridge = (LessonWebpageFragment.WebAppInterface) shadowOf(page.webView).getJavascriptInterface("Android");
        bridge.exemplesDisplaySettings();
        Screens.idle();
        // The settings open as a child fragment of the pager fragment, tagged "dialog".
        ExampleSentencesFragment settings = (ExampleSentencesFragment) pages.getChildFragmentManager().findFragmentByTag("dialog");
        assertTrue(settings.furiganaToggle.isChecked());
        // Turning furigana off makes the page call its display function with '0', and stores 0 in
        // the application preferences.
        settings.furiganaToggle.setChecked(false);
        Screens.idle();
        assertEquals("javascript:examplesDisplayFurigana('0');", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals(0, AppPreferences.getPreferences(lessons, "application_prefs").getInt("example_sentences_furigana", 1));
        // Calling showKanji with that kanji opens its details sheet in the lessons activity.
        bridge.showKanji("\u79c1");
        Screens.idle();
        assertNotNull(Screens.fragment(lessons, DetailedKanjiFragment.class));
    }

    /** A lesson holding fewer questions than the quiz size (10 of 15): the quiz asks all 10. */
    @Test
    public void lessonQuizWithFewerQuestionsAsksThemAll() throws Exception {
        // Lesson 1's questions numbered above 10 are deleted before the quiz starts, so 10 remain
        // against a quiz size of 15.
        LessonsMainActivity lessons = openTile(3);
        db().delete("lessons_quiz_questions", "leconId = 1 AND num_quest > 10", null);
        LessonPagesFragment pages = (LessonPagesFragment) Screens.fragment(lessons, LessonPagesFragment.class);
        int last = pages.viewPager.getAdapter().getCount() - 1;
        pages.viewPager.setCurrentItem(last);
        Screens.idle();
        ((LessonPagesFragment.LessonPagerAdapter) pages.viewPager.getAdapter()).getItem(last).getView().findViewById(R.id.start_quiz_button).performClick();
        Screens.idle();
        LessonQuizFragment quiz = (LessonQuizFragment) Screens.fragment(lessons, LessonQuizFragment.class);
        assertEquals(10, quiz.session.getSize());
        // The last numbered question on the page is "10. ".
        assertTrue(shadowOf(quiz.webView).getLastLoadDataWithBaseURL().data.contains("10. "));
    }

    /** A package that leaves the particles module folder empty ends the install as failed, and the module stays not installed. */
    @Test
    public void particlesPackageWithAnEmptyModuleFolderIsNotInstalled() throws Exception {
        // The particles menu is started on its own, and its download button opens the install
        // screen.
        com.dorrevio.android.jasensei.modules.particles.ParticlesMenu menu = Screens.start(com.dorrevio.android.jasensei.modules.particles.ParticlesMenu.class, new Intent());
        Screens.click(menu, R.id.ButtonDownload);
        com.dorrevio.android.jasensei.modules.particles.installation.activities.Install install = Screens.start(Screens.nextStarted());
        // The package is a zip holding only a directory entry named after module 7's name, with no
        // files in it.
        java.io.File download = new java.io.File(install.getExternalFilesDir(null), "particles.zip");
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(download))) {
            zip.putNextEntry(new java.util.zip.ZipEntry(new app.content.ModuleCatalog(install).getModule(7).getName() + "/"));
            zip.closeEntry();
        }
        // Handing the file to onDownloadComplete skips the download and runs the install on it.
        install.onDownloadComplete(download);
        // Either outcome view may appear, so the wait ends on either and the assert then demands
        // the failure view.
        assertTrue(Screens.await(() -> install.findViewById(R.id.installing_over_ko).getVisibility() == View.VISIBLE
                || install.findViewById(R.id.installing_over_ok).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, install.findViewById(R.id.installing_over_ko).getVisibility());
        // The default is 1, so the read 0 shows the module is stored as not installed, not just
        // unset.
        assertEquals(0, AppPreferences.getPreferences(install, "particles_module_prefs").getInt("module_installed", 1));
    }

    /** Offline, the speak link of a particle sheet, called on the page's bridge thread, shows the internet-required warning. */
    @Test
    public void particleSheetSpeakOfflineWarns() throws Exception {
        // Particle 4's sheet is opened directly with its id.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ParticlesLearningDetailsActivity.class).putExtra("SELECTED_PARTICLE_ID", 4L);
        FragmentActivity details = Screens.start(open);
        com.dorrevio.android.jasensei.modules.particles.learning.fragments.ParticlesLearningDetailsFragment sheet =
                (com.dorrevio.android.jasensei.modules.particles.learning.fragments.ParticlesLearningDetailsFragment) Screens.fragment(details, com.dorrevio.android.jasensei.modules.particles.learning.fragments.ParticlesLearningDetailsFragment.class);
        final com.dorrevio.android.jasensei.modules.particles.learning.fragments.ParticlesLearningDetailsFragment.ParticlesLearningDetailsJavascriptInterface bridge =
                (com.dorrevio.android.jasensei.modules.particles.learning.fragments.ParticlesLearningDetailsFragment.ParticlesLearningDetailsJavascriptInterface) shadowOf(sheet.webView).getJavascriptInterface("Android");
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline for the app's checks.
        shadowOf(cm).setActiveNetworkInfo(null);
        final Throwable[] thrown = new Throwable[1];
        // The bridge is called off the main thread, as from a page script. Anything thrown is kept
        // and asserted null, since an exception on another thread would not fail the test.
        Thread bridgeThread = new Thread(() -> {
            try {
                bridge.speakAudio("1");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        // Idles so that work the bridge posted to the main thread, such as showing the dialog,
        // runs.
        Screens.idle();
        assertEquals(null, thrown[0]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains(details.getString(R.string.internet_connection_required_for_this_feature)));
    }

    /** A tip whose text has no paragraph tags: its row shows the text. */
    @Test
    public void learningTipWithoutParagraphTagsShowsItsText() throws Exception {
        // The app is started before the database is changed, so the update runs on the current
        // test's database.
        Screens.mainMenu();
        ContentValues plain = new ContentValues();
        plain.put("contenu_en", "Read a little Japanese every day, even for five minutes.");
        // Row 1's English text is replaced with plain text, one row changed.
        assertEquals(1, db().update("learning_tips", plain, "_id = 1", null));
        PriteViaList tips = openTile(15);
        PriteViaListFragment fragment = (PriteViaListFragment) Screens.fragment(tips, PriteViaListFragment.class);
        assertTrue(Screens.await(() -> fragment.adapter.getItemCount() == 3));
        // The row shows the whole text even without paragraph tags.
        assertTrue(Screens.texts(row(fragment.recyclerView, 0).itemView).contains("Read a little Japanese every day, even for five minutes."));
    }

    /** A lesson page written with the English placeholder {exercises} gets the same exercises as one with {exercices}. */
    @Test
    public void lessonExercisesPlaceholderInEnglish() throws Exception {
        LessonsMainActivity lessons = openTile(3);
        LessonPagesFragment pages = (LessonPagesFragment) Screens.fragment(lessons, LessonPagesFragment.class);
        // fillExercises replaces the French-spelled placeholder; the English spelling must give
        // the same result.
        String french = pages.fillExercises("<div>{exercices}</div>");
        assertFalse(french.contains("{exercices}"));
        assertEquals(french, pages.fillExercises("<div>{exercises}</div>"));
    }

    /** A lesson's example sentence whose meaning holds a price in dollars is shown as written. */
    @Test
    public void lessonPhraseWithDollarSign() throws Exception {
        LessonsMainActivity lessons = openTile(3);
        LessonPagesFragment pages = (LessonPagesFragment) Screens.fragment(lessons, LessonPagesFragment.class);
        // The lowest phrase id is taken so that an existing phrase is edited.
        Cursor c = db().rawQuery("SELECT MIN(_id) FROM phrases", null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        ContentValues meaning = new ContentValues();
        meaning.put("meaning_en", "It costs $5.");
        assertEquals(1, db().update("phrases", meaning, "_id = " + id, null));
        // The meaning must appear as stored. In java.util.regex replacement strings '$' names a
        // group, so a dollar sign shows whether the text is put in literally.
        assertTrue(pages.replacePhraseTags("<p>{PHRASE_" + id + "}</p>", pages.phraseDao).contains("It costs $5."));
    }

    /** The tips list reloads on each return to it: the list that an earlier load read is closed. */
    @Test
    public void learningTipsReloadClosesTheEarlierList() throws Exception {
        PriteViaList tips = openTile(15);
        PriteViaListFragment fragment = (PriteViaListFragment) Screens.fragment(tips, PriteViaListFragment.class);
        // The first load runs on its own; the cursor it read is kept once it has finished.
        assertTrue(Screens.await(() -> fragment.loadTask.getStatus() == android.os.AsyncTask.Status.FINISHED));
        Cursor earlier = fragment.loadTask.cursor;
        // A reload starts a new task; once it has finished, the earlier cursor must be closed and
        // the list still hold three tips.
        fragment.loadTips();
        assertTrue(Screens.await(() -> fragment.loadTask.getStatus() == android.os.AsyncTask.Status.FINISHED));
        assertEquals(3, fragment.adapter.getItemCount());
        assertTrue(earlier.isClosed());
    }
}
