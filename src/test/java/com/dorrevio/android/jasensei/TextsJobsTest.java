/*
 * Drives the text modules end to end under Robolectric. Each test opens a module from the main
 * menu through Screens, waits for its list to load, lays out and clicks rows, then checks the next
 * started Intent, the opened screen's views, database rows or SharedPreferences. A finished
 * download is simulated by writing the installed-id string into the module's preferences before
 * the list is used. No network is simulated by clearing the active network. One quiz test starts a
 * local server in-process and points the app at it through a system property, which it clears at
 * the end.
 */
package com.dorrevio.android.jasensei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.modules.dalrenix.container.activities.DalrenixContainerActivity;
import com.dorrevio.android.jasensei.modules.dalrenix.list.activities.DalrenixList;
import com.dorrevio.android.jasensei.modules.dalrenix.list.fragments.DalrenixListFragment;
import com.dorrevio.android.jasensei.modules.dialogues.list.activities.DialoguesList;
import com.dorrevio.android.jasensei.modules.dialogues.listening.activities.DialoguesListeningActivity;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;
import com.dorrevio.android.jasensei.modules.modulemanager.main.activities.ModuleManagerInstallActivity;
import com.dorrevio.android.jasensei.modules.reading.list.activities.ReadingList;
import com.dorrevio.android.jasensei.modules.situations.container.activities.SituationsContainerActivity;
import com.dorrevio.android.jasensei.modules.situations.list.activities.SituationsList;
import com.dorrevio.android.jasensei.modules.situations.list.fragments.SituationsListFragment;

import com.dorrevio.android.jasensei.modules.dialogues.container.activities.DialoguesActivity;
import com.dorrevio.android.jasensei.modules.dialogues.list.fragments.DialoguesListContainerFragment;
import com.dorrevio.android.jasensei.modules.dialogues.list.fragments.DialoguesListFragment;
import com.dorrevio.android.jasensei.modules.lessons.list.activities.LessonsMainActivity;
import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;
import com.dorrevio.android.jasensei.modules.reading.list.fragments.ReadingListFragment;
import com.dorrevio.android.jasensei.modules.reading.container.activities.ReadingActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.database.DatabaseHelper;
import app.database.SituationDao;
import app.dialogues.install.DialogueInstallFragment;
import app.learning.DialogueListItem;
import app.learning.LessonItem;
import app.learning.LessonItemHost;
import app.reading.install.ReadingInstallFragment;
import app.readinglist.ReadingListRow;
import app.prefs.AppPreferences;
import culturebook.CultureBookPageFragment;

/** The text modules: dialogues, reading, situations and the culture notes. */
@RunWith(RobolectricTestRunner.class)
public class TextsJobsTest {

    /**
     * Taps moduleId's tile on a fresh main menu and starts the activity that tile launched. The
     * cast to T is unchecked, so the caller's variable type must match the activity the module
     * opens, or the assignment throws ClassCastException.
     */
    private static <T extends Activity> T openFromMenu(int moduleId) throws ClassNotFoundException {
        MainMenuActivity menu = Screens.mainMenu();
        Screens.openModule(menu, moduleId);
        return Screens.start(Screens.nextStarted());
    }

    /**
     * RecyclerView creates view holders only during layout, so this measures and lays out the list
     * at a fixed 1080 by 4000 pixels after scrolling to position. That lets
     * findViewHolderForAdapterPosition return the row even for positions beyond the first screen.
     * The assertion fails the test when the position still has no holder.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /**
     * Lists fill asynchronously. Tests poll this through Screens.await until an adapter is set and
     * holds at least one item.
     */
    private static boolean loaded(RecyclerView list) {
        return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
    }

    @Test
    public void situationsListOpensALevel() throws Exception {
        SituationsList screen = openFromMenu(11);
        // The situations list fragment exposes its RecyclerView, which the tests use directly
        // instead of searching the view tree.
        RecyclerView list = ((SituationsListFragment) Screens.fragment(screen, SituationsListFragment.class)).recyclerView;
        assertTrue(Screens.await(() -> loaded(list)));
        View first = row(list, 0);
        assertTrue(Screens.texts(first).contains("At the restaurant"));
        // The first row's middle level opens the level itself: situation id 1 and the level name
        // "moyen" travel as extras.
        first.findViewById(R.id.situation_moyen).performClick();
        Intent open = Screens.nextStarted();
        assertEquals(SituationsContainerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1L, open.getLongExtra("situation_id", 0));
        assertEquals("moyen", open.getStringExtra("situation_level"));
        SituationsContainerActivity level = Screens.start(open);
        // The opened level titles its action bar with the situation's name, the same text the row
        // shows.
        assertEquals("At the restaurant", level.getSupportActionBar().getTitle().toString());
        // The second row's easy level does not open a level. It starts the module installer with
        // module 11 selected.
        row(list, 1).findViewById(R.id.situation_facile).performClick();
        Intent locked = Screens.nextStarted();
        assertEquals(ModuleManagerInstallActivity.class.getName(), locked.getComponent().getClassName());
        assertEquals(11, locked.getIntExtra("ARGS_SELECTED_MODULE_ID", 0));
    }

    @Test
    public void situationFavouriteToggles() throws Exception {
        SituationsList screen = openFromMenu(11);
        RecyclerView list = ((SituationsListFragment) Screens.fragment(screen, SituationsListFragment.class)).recyclerView;
        assertTrue(Screens.await(() -> loaded(list)));
        // The row at position 2 carries situation id 3, the id the database read below checks.
        // Each click flips its flag between 1 and 0.
        View favourite = row(list, 2).findViewById(R.id.favorite);
        favourite.performClick();
        assertEquals(1, situationFavourite(3));
        favourite.performClick();
        assertEquals(0, situationFavourite(3));
    }

    /**
     * Reads the favourite column straight from the database through a new SituationDao, so the
     * check does not depend on what the list shows. The cursor and DAO are closed before
     * returning. The result of moveToFirst is not checked, so the id must exist.
     */
    private static int situationFavourite(long id) {
        SituationDao dao = new SituationDao(RuntimeEnvironment.getApplication());
        dao.open();
        Cursor c = dao.queryById(id);
        c.moveToFirst();
        int favourite = c.getInt(c.getColumnIndexOrThrow("favorite"));
        c.close();
        dao.closeDatabase();
        return favourite;
    }

    @Test
    public void cultureBookListOpensANote() throws Exception {
        DalrenixList screen = openFromMenu(12);
        RecyclerView list = ((DalrenixListFragment) Screens.fragment(screen, DalrenixListFragment.class)).recyclerView;
        assertTrue(Screens.await(() -> loaded(list)));
        // The culture note list holds exactly three notes in the shipped content.
        assertEquals(3, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertTrue(Screens.texts(first).contains("Bowing"));
        first.performClick();
        Intent open = Screens.nextStarted();
        assertEquals(DalrenixContainerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1L, open.getLongExtra("text_id", 0));
        DalrenixContainerActivity note = Screens.start(open);
        // The opened note reports the id it received, so the extra is read by the container, not
        // only passed along.
        assertEquals(1L, (long) note.getTextId());
        row(list, 1).performClick();
        // The second row opens note id 2, so ids follow the rows here.
        assertEquals(2L, Screens.nextStarted().getLongExtra("text_id", 0));
    }

    /**
     * With no active network, the modules' connectivity check reports offline. A download attempt
     * then shows the no-connection alert instead of reaching the network.
     */
    private static void networkOff() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Returns every text in the latest dialog's window, and fails when no dialog was shown.
     */
    private static String latestAlertMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return Screens.texts(dialog.getWindow().getDecorView());
    }

    /**
     * Finds the position of the first item of the given type whose dialogue has dialogueId. The
     * isInstance test skips headers and other item kinds before the cast to LessonItemHost, so
     * position(adapter, 16, DialogueListItem.class) ignores a lesson item that also links to
     * dialogue 16. Fails the test when nothing matches.
     */
    private static int position(FlexibleAdapter<?> adapter, long dialogueId, Class<?> type) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (type.isInstance(item) && ((LessonItemHost) item).getDialogue().getId() == dialogueId) return i;
        }
        throw new AssertionError("no dialogue " + dialogueId);
    }

    /**
     * Switches the container's pager to page and returns that page's list fragment once its
     * adapter has items. The tag android:switcher:<pager id>:<page> is the name
     * FragmentPagerAdapter gives its pages, so the lookup depends on that adapter.
     */
    private static DialoguesListFragment dialoguesPage(DialoguesList screen, int page) {
        DialoguesListContainerFragment container = (DialoguesListContainerFragment) Screens.fragment(screen, DialoguesListContainerFragment.class);
        container.viewPager.setCurrentItem(page);
        // Idling lets the pager attach the newly selected page's fragment before the lookup.
        Screens.idle();
        DialoguesListFragment list = (DialoguesListFragment) container.getChildFragmentManager().findFragmentByTag("android:switcher:" + container.viewPager.getId() + ":" + page);
        assertNotNull(list);
        assertTrue(Screens.await(() -> list.adapter.getItemCount() > 0));
        return list;
    }

    @Test
    public void readingListOpensTheInstallDialog() throws Exception {
        ReadingList screen = openFromMenu(14);
        RecyclerView list = ((ReadingListFragment) Screens.fragment(screen, ReadingListFragment.class)).recyclerView;
        assertTrue(Screens.await(() -> loaded(list)));
        View first = row(list, 0);
        assertTrue(Screens.texts(first).contains("The Little House in the Wood"));
        first.performClick();
        Screens.idle();
        // The reading list shows its install dialog as a fragment under this tag in the activity's
        // own fragment manager.
        ReadingInstallFragment install = (ReadingInstallFragment) screen.getSupportFragmentManager().findFragmentByTag("fragment_reading_download_dialog");
        assertNotNull(install);
        assertTrue(Screens.texts(install.getView()).contains("The Little House in the Wood"));
        // the download size that the row gives, in the same unit
        String size = ((android.widget.TextView) first.findViewById(R.id.installation_size)).getText().toString();
        // The dialog prefixes "About " to the size string the row shows, so both come from the
        // same formatting.
        assertEquals("About " + size, install.installSizeText.getText().toString());
        networkOff();
        // The download is attempted only after the network is turned off, so the alert and not a
        // transfer follows.
        install.getView().findViewById(R.id.download_button).performClick();
        Screens.idle();
        assertTrue(latestAlertMessage().contains(screen.getString(R.string.module_no_internet_connection)));
    }

    @Test
    public void readingReservedTextLeadsToPurchase() throws Exception {
        ReadingList screen = openFromMenu(14);
        RecyclerView list = ((ReadingListFragment) Screens.fragment(screen, ReadingListFragment.class)).recyclerView;
        assertTrue(Screens.await(() -> loaded(list)));
        // Eight readings plus one more item. Position 0 is skipped, and the search below casts
        // positions from 1 on to ReadingListRow.
        assertEquals(1 + 8, list.getAdapter().getItemCount());
        ReadingListFragment fragment = (ReadingListFragment) Screens.fragment(screen, ReadingListFragment.class);
        int at = 1;
        while (((ReadingListRow) fragment.adapter.getItem(at)).getReading().getId() != 2) at++;
        View reserved = row(list, at);
        assertTrue(Screens.texts(reserved).contains("Never too Late to Love"));
        reserved.performClick();
        assertEquals(BuyGooglePlay2025.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void dialoguesListOpensTheInstallDialog() throws Exception {
        DialoguesList screen = openFromMenu(16);
        DialoguesListFragment general = dialoguesPage(screen, 0);
        RecyclerView list = general.mRecyclerView;
        // Dialogue 16 is free: clicking it opens the install dialog, not the purchase screen.
        View free = row(list, position(general.adapter, 16, DialogueListItem.class));
        assertTrue(Screens.texts(free).contains("Sore back"));
        free.performClick();
        Screens.idle();
        // The dialogues list shows its install dialog in the page fragment's child fragment
        // manager, not the activity's.
        DialogueInstallFragment install = (DialogueInstallFragment) general.getChildFragmentManager().findFragmentByTag(DialogueInstallFragment.TAG);
        assertNotNull(install);
        assertTrue(Screens.texts(install.getView()).contains("Sore back"));
        networkOff();
        install.getView().findViewById(R.id.download_button).performClick();
        Screens.idle();
        assertTrue(latestAlertMessage().contains(screen.getString(R.string.module_no_internet_connection)));
    }

    @Test
    public void dialoguesLockedDialogueLeadsToPurchase() throws Exception {
        DialoguesList screen = openFromMenu(16);
        DialoguesListFragment general = dialoguesPage(screen, 0);
        // Dialogue 1 is locked, and clicking it starts the purchase activity named in the
        // assertion.
        row(general.mRecyclerView, position(general.adapter, 1, DialogueListItem.class)).performClick();
        assertEquals(BuyGooglePlay2025.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void lockedLessonDialogueLeadsToTheLessonsModule() throws Exception {
        DialoguesList screen = openFromMenu(16);
        DialoguesListFragment lessons = dialoguesPage(screen, 1);
        // The lessons page lists dialogue 10003 as a LessonItem whose lesson is premium, value 1.
        int at = position(lessons.adapter, 10003, LessonItem.class);
        assertEquals(1, ((LessonItem) lessons.adapter.getItem(at)).getLesson().getPremium());
        row(lessons.mRecyclerView, at).performClick();
        Intent locked = Screens.nextStarted();
        assertEquals(ModuleManagerInstallActivity.class.getName(), locked.getComponent().getClassName());
        // A premium lesson dialogue sends the user to the module installer with module 3 selected,
        // not to the purchase screen.
        assertEquals(3, locked.getIntExtra("ARGS_SELECTED_MODULE_ID", 0));
    }

    @Test
    public void installedDialogueOpens() throws Exception {
        DialoguesList screen = openFromMenu(16);
        // the state that a finished download leaves (DialogueInstallFragment records the id)
        AppPreferences.getPreferences(screen, "dialogues_module_prefs").edit().putString("dialogues_installed_text_ids_string", "16").commit();
        DialoguesListFragment general = dialoguesPage(screen, 0);
        // With id 16 recorded as installed, the same row that offered a download now opens the
        // dialogue.
        row(general.mRecyclerView, position(general.adapter, 16, DialogueListItem.class)).performClick();
        Intent open = Screens.nextStarted();
        assertEquals(DialoguesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(16L, open.getLongExtra("ARGS_SELECTED_DIALOGUE_ID", 0));
        DialoguesActivity dialogue = Screens.start(open);
        // The dialogue screen keeps the id from the extra as its selected dialogue.
        assertEquals(16L, (long) dialogue.selectedDialogueId);
        assertTrue(Screens.texts(dialogue).contains("Sore back"));
        // it opens on a line (the free dialogues' lines ship with the app): the kanji button shows or hides that line's kanji
        com.dorrevio.android.jasensei.modules.dialogues.container.fragments.DialoguesGeneral2026Fragment text =
                (com.dorrevio.android.jasensei.modules.dialogues.container.fragments.DialoguesGeneral2026Fragment) Screens.fragment(dialogue, com.dorrevio.android.jasensei.modules.dialogues.container.fragments.DialoguesGeneral2026Fragment.class);
        int before = text.kanjiArea.getVisibility();
        Screens.click(dialogue, R.id.bottom_menu_kanji);
        // The expected state is the opposite of whatever the area showed before, so the check
        // holds whichever way the screen starts.
        assertEquals(before == View.VISIBLE ? View.GONE : View.VISIBLE, text.kanjiArea.getVisibility());
    }

    @Test
    public void installedReadingOpens() throws Exception {
        ReadingList screen = openFromMenu(14);
        // the state that a finished download leaves (ReadingInstallFragment records the id)
        AppPreferences.getPreferences(screen, "reading_module_prefs").edit().putString("reading_installed_text_ids_string", "1").commit();
        RecyclerView list = ((ReadingListFragment) Screens.fragment(screen, ReadingListFragment.class)).recyclerView;
        assertTrue(Screens.await(() -> loaded(list)));
        row(list, 0).performClick();
        Intent open = Screens.nextStarted();
        assertEquals(ReadingActivity.class.getName(), open.getComponent().getClassName());
        // The reading screen receives the text id under its own extra key, different from the
        // dialogues' key.
        assertEquals(1L, open.getLongExtra("SELECTED_TEXT_ID", 0));
        ReadingActivity reading = Screens.start(open);
        assertEquals(1L, (long) reading.getSelectedTextId());
        Screens.click(reading, R.id.bottom_menu_kanji);
        // No sentence is selected yet, so the kanji button only shows a toast asking for one.
        assertEquals(reading.getString(R.string.please_select_a_sentence), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogueFavouriteIsStoredAndBufferedForSync() throws Exception {
        DialoguesList screen = openFromMenu(16);
        // Offline, the favourite change is not sent. It stays in the preference buffer that the
        // assertions read.
        networkOff();
        DialoguesListFragment general = dialoguesPage(screen, 0);
        int at = position(general.adapter, 16, DialogueListItem.class);
        SharedPreferences prefs = AppPreferences.getPreferences(screen, "dialogues_module_prefs");
        row(general.mRecyclerView, at).findViewById(R.id.favorite).performClick();
        assertEquals(1, dialogueFavourite(general, 16));
        // Adding the favourite records the plain id in the buffer. Removing it leaves "-16", the
        // id negated.
        assertEquals("16", prefs.getString("DIALOGUES_FAVORITE_DIALOGUES_BUFFER", ""));
        row(general.mRecyclerView, at).findViewById(R.id.favorite).performClick();
        assertEquals(0, dialogueFavourite(general, 16));
        assertEquals("-16", prefs.getString("DIALOGUES_FAVORITE_DIALOGUES_BUFFER", ""));
    }

    /**
     * Reads through the fragment's own dialogueDatabase, the same handle the list writes through.
     * Assumes the row exists.
     */
    private static int dialogueFavourite(DialoguesListFragment list, long id) {
        Cursor c = list.dialogueDatabase.getDialogueById(id);
        c.moveToFirst();
        int favourite = c.getInt(c.getColumnIndexOrThrow("favorite"));
        c.close();
        return favourite;
    }

    /** A situation's level shows its script and its vocabulary page; a culture note shows its story and its explanation. */
    @Test
    public void situationAndCultureNoteShowTheirTexts() throws Exception {
        SituationsList situations = openFromMenu(11);
        RecyclerView list = ((SituationsListFragment) Screens.fragment(situations, SituationsListFragment.class)).recyclerView;
        assertTrue(Screens.await(() -> loaded(list)));
        row(list, 0).findViewById(R.id.situation_facile).performClick();
        SituationsContainerActivity level = Screens.start(Screens.nextStarted());
        // The shadow records the last HTML handed to loadDataWithBaseURL, so the page content can
        // be checked without rendering it.
        String script = shadowOf(level.scriptWebView).getLastLoadDataWithBaseURL().data;
        assertTrue(script, script.contains("水をください。") && script.contains("いらっしゃいませ。"));
        String words = shadowOf(level.vocabularyWebView).getLastLoadDataWithBaseURL().data;
        assertTrue(words, words.contains("<td>水</td><td>みず</td><td>water</td>"));
        // A second module is opened from a fresh main menu within the same test.
        DalrenixList notes = openFromMenu(12);
        RecyclerView noteList = ((DalrenixListFragment) Screens.fragment(notes, DalrenixListFragment.class)).recyclerView;
        assertTrue(Screens.await(() -> loaded(noteList)));
        row(noteList, 0).performClick();
        DalrenixContainerActivity note = Screens.start(Screens.nextStarted());
        String page = shadowOf(((CultureBookPageFragment) Screens.fragment(note, CultureBookPageFragment.class)).webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Tom meets his new manager in Tokyo.") && page.contains("a bow (お辞儀, ojigi)"));
    }

    @Test
    public void cultureBookNoteOffersItsExplanationOnlyWhenFree() throws Exception {
        // Started straight from an Intent, bypassing the list. Note 1 is free and note 2 is not.
        DalrenixContainerActivity free = Screens.start(DalrenixContainerActivity.class, new Intent().putExtra("text_id", 1L));
        String page = shadowOf(((CultureBookPageFragment) Screens.fragment(free, CultureBookPageFragment.class)).webView).getLastLoadDataWithBaseURL().data;
        // A free note's page offers its explanation link. The page of note 2 links to premium
        // access instead.
        assertTrue(page.contains("Bowing") && page.contains("javascript:displayExplanation()"));
        DalrenixContainerActivity paid = Screens.start(DalrenixContainerActivity.class, new Intent().putExtra("text_id", 2L));
        page = shadowOf(((CultureBookPageFragment) Screens.fragment(paid, CultureBookPageFragment.class)).webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Shoes") && page.contains("javascript:showPremiumAccess()"));
    }

    @Test
    public void situationLevelIsMarkedOnlyWhenItsQuizHasAResult() throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).openDatabase2();
        // Stores a quiz result for situation 1 at level "moyen" before the list opens, so the
        // list's first load already reads it.
        db.execSQL("INSERT INTO situations_quiz_reponses (situationId, niveau, nbr_quest, nbr_rep_justes, points, max_points, date_insert) VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[] {1, "moyen", 10, 7, 7, 10, "2026-01-01 10:00:00"});
        // The shared connection is closed again before the module opens its own.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).closeDatabase2();
        Screens.openModule(menu, 11);
        SituationsList screen = Screens.start(Screens.nextStarted());
        RecyclerView list = ((SituationsListFragment) Screens.fragment(screen, SituationsListFragment.class)).recyclerView;
        assertTrue(Screens.await(() -> loaded(list)));
        View first = row(list, 0);
        assertEquals(R.drawable.validated_off, mark(first, R.id.quiz_validation_facile));
        assertEquals(R.drawable.validated_on, mark(first, R.id.quiz_validation_moyen));
        assertEquals(R.drawable.validated_off, mark(first, R.id.quiz_validation_difficile));
        // Only the level that has a result is marked. The other levels, and the second row's same
        // level, stay unmarked.
        assertEquals(R.drawable.validated_off, mark(row(list, 1), R.id.quiz_validation_moyen));
    }

    /**
     * Returns the resource id the ImageView's current drawable was created from, through
     * Robolectric's drawable shadow, so it can be compared with R.drawable values.
     */
    private static int mark(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
    @Test
    public void dialoguesListeningStartsOnTheSelectedDialogues() throws Exception {
        DialoguesList screen = openFromMenu(16);
        // Marks dialogue 16 installed, so it can be selected for listening.
        AppPreferences.getPreferences(screen, "dialogues_module_prefs").edit().putString("dialogues_installed_text_ids_string", "16").commit();
        DialoguesListFragment general = dialoguesPage(screen, 0);
        DialoguesListContainerFragment container = (DialoguesListContainerFragment) Screens.fragment(screen, DialoguesListContainerFragment.class);
        // Listen mode turns row clicks into selection.
        container.listenModeButton.performClick();
        Screens.idle();
        container.listeningStartButton.performClick();
        // Start with nothing selected launches nothing.
        assertNull(Screens.nextStarted());
        row(general.mRecyclerView, position(general.adapter, 16, DialogueListItem.class)).performClick();
        // Selecting one row updates the count label and enables Start.
        assertEquals("1 dialogues", container.selectionCount.getText().toString());
        assertTrue(container.listeningStartButton.isEnabled());
        container.listeningStartButton.performClick();
        Intent open = Screens.nextStarted();
        assertEquals(DialoguesListeningActivity.class.getName(), open.getComponent().getClassName());
        // The selected ids travel as one serializable list of Long.
        assertEquals(java.util.Arrays.asList(16L), open.getSerializableExtra("dialogue_ids"));
        DialoguesListeningActivity listening = Screens.start(open);
        app.dialogues.DialoguesListeningFragment practice = (app.dialogues.DialoguesListeningFragment) Screens.fragment(listening, app.dialogues.DialoguesListeningFragment.class);
        // The listening practice loads ten phrase ids for dialogue 16.
        assertEquals(10, practice.phraseIds.size());
        // the practice starts on a line of the dialogue: its solution shows that line's details
        listening.findViewById(R.id.button_solution).performClick();
        Screens.idle();
        // The solution button adds the detail fragment under this tag.
        assertNotNull(listening.getSupportFragmentManager().findFragmentByTag("fragment_dorbeno_detailed"));
    }
    @Test
    public void dialogueOpensItsStudyReference() throws Exception {
        DialoguesList screen = openFromMenu(16);
        // Dialogue 33 is marked installed so its row opens the dialogue, which contains a
        // reference item.
        AppPreferences.getPreferences(screen, "dialogues_module_prefs").edit().putString("dialogues_installed_text_ids_string", "33").commit();
        DialoguesListFragment general = dialoguesPage(screen, 0);
        row(general.mRecyclerView, position(general.adapter, 33, DialogueListItem.class)).performClick();
        DialoguesActivity dialogue = Screens.start(Screens.nextStarted());
        com.dorrevio.android.jasensei.modules.dialogues.container.fragments.DialoguesGeneral2026Fragment text =
                (com.dorrevio.android.jasensei.modules.dialogues.container.fragments.DialoguesGeneral2026Fragment) Screens.fragment(dialogue, com.dorrevio.android.jasensei.modules.dialogues.container.fragments.DialoguesGeneral2026Fragment.class);
        int at = 0;
        while (!(text.phraseAdapter.getItem(at) instanceof app.dialogue.ReferenceItem)) at++;
        row(text.originalTextContainer, at).findViewById(R.id.dialogue_conversation_reference_button).performClick();
        Intent open = Screens.nextStarted();
        assertEquals(33L, open.getLongExtra("ARGS_DIALOGUE_ID", 0));
        com.dorrevio.android.jasensei.modules.dialogues.study_reference.activities.DialoguesStudyReferenceActivity reference = Screens.start(open);
        assertEquals("Placing an order", reference.getSupportActionBar().getTitle().toString());
        com.google.android.material.tabs.TabLayout tabs = reference.findViewById(R.id.study_reference_tabs);
        assertEquals(3, tabs.getTabCount());
        // The second of the three tabs is the kanji tab, labelled with the kanji module's name.
        assertEquals(reference.getString(R.string.module_name_kanji), tabs.getTabAt(1).getText().toString());
        app.grammar.GrammarReferenceFragment grammar = (app.grammar.GrammarReferenceFragment) Screens.fragment(reference, app.grammar.GrammarReferenceFragment.class);
        // the grammar of the dialogue's lines, each point once: ～てください (two lines), ～ではありません, ～たい
        assertTrue(Screens.await(() -> grammar.adapter.getItemCount() == 3));
        // Lays out the first row so the list has child views for Screens.texts to read.
        row(grammar.recyclerView, 0);
        String shown = Screens.texts(grammar.recyclerView);
        assertTrue(shown, shown.contains("～てください") && shown.contains("～ではありません") && shown.contains("～たい"));
        // A grammar point that the assertion above does not list must not appear.
        assertFalse(shown.contains("～は～です"));
        int want = 0;
        while (((app.ui.grammar.GrammarItem) grammar.adapter.getItem(want)).getGrammar().getId() != 4) want++;
        View star = row(grammar.recyclerView, want).findViewById(R.id.image_grammar_favorite);
        star.performClick();
        // The star writes the favourite flag to the grammar table, read back through the shared
        // helper.
        assertEquals(1, grammarFavourite(4));
        star.performClick();
        assertEquals(0, grammarFavourite(4));
        row(grammar.recyclerView, want).performClick();
        Intent details = Screens.nextStarted();
        assertEquals(com.dorrevio.android.jasensei.modules.grammar.learning.activities.LearningDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Clicking the row itself, not the star, opens the grammar's details with its id.
        assertEquals(4L, details.getLongExtra("ARGS_SELECTED_GRAMMAR_ID", 0));
    }
    private static int grammarFavourite(long id) {
        // Reads the column directly from the shared database, so the check does not depend on the
        // list's display. Assumes the row exists.
        Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).openDatabase2().rawQuery("SELECT favorite FROM grammar WHERE _id = ?", new String[] {String.valueOf(id)});
        c.moveToFirst();
        int favourite = c.getInt(0);
        c.close();
        return favourite;
    }
    @Test
    public void dialogueChallengeShowsItsResults() throws Exception {
        DialoguesList screen = openFromMenu(16);
        AppPreferences.getPreferences(screen, "dialogues_module_prefs").edit().putString("dialogues_installed_text_ids_string", "16").commit();
        DialoguesListFragment general = dialoguesPage(screen, 0);
        row(general.mRecyclerView, position(general.adapter, 16, DialogueListItem.class)).performClick();
        DialoguesActivity dialogue = Screens.start(Screens.nextStarted());
        com.dorrevio.android.jasensei.modules.dialogues.container.fragments.DialoguesGeneral2026Fragment text =
                (com.dorrevio.android.jasensei.modules.dialogues.container.fragments.DialoguesGeneral2026Fragment) Screens.fragment(dialogue, com.dorrevio.android.jasensei.modules.dialogues.container.fragments.DialoguesGeneral2026Fragment.class);
        // Switches the dialogue screen into challenge mode.
        text.topMenuChallenge.performClick();
        // the menus fade out (200 ms) and go: the challenge's own bottom bar stays, its Start shown
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(text.challengePrimaryButton.isShown());
        assertEquals(dialogue.getString(R.string.challenge_start), text.challengePrimaryButton.getText().toString());
        text.challengePrimaryButton.performClick();
        // Start asks the user to begin speaking with a toast.
        assertEquals(dialogue.getString(R.string.dialogues_challenge_start_speaking), ShadowToast.getTextOfLatestToast());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        // The chronometer's tick listener is called by hand after each clock advance, so the
        // fragment checks the elapsed time at exactly those points.
        text.challengeChronometer.getOnChronometerTickListener().onChronometerTick(text.challengeChronometer);
        // Ten seconds into the run, Validate is still disabled.
        assertFalse(text.challengeValidateButton.isEnabled());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS);
        text.challengeChronometer.getOnChronometerTickListener().onChronometerTick(text.challengeChronometer);
        // Eleven seconds later, Validate is enabled.
        assertTrue(text.challengeValidateButton.isEnabled());
        text.challengeValidateButton.performClick();
        // Validating finishes the dialogue screen and opens the results.
        assertTrue(Screens.await(() -> dialogue.isFinishing()));
        Intent open = Screens.nextStarted();
        assertEquals(com.dorrevio.android.jasensei.modules.dialogues.container.activities.DialoguesChallengeResultsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(16L, open.getLongExtra("ARGS_SELECTED_DIALOGUE_ID", 0));
        // A positive result id shows a result row was saved before the results screen opened.
        assertTrue(open.getLongExtra("ARGS_SELECTED_RESULT_ID", 0) > 0);
        assertNotNull(Screens.start(open));
    }
    @Test
    public void readingFuriganaToggleIsStored() throws Exception {
        ReadingList screen = openFromMenu(14);
        AppPreferences.getPreferences(screen, "reading_module_prefs").edit().putString("reading_installed_text_ids_string", "1").commit();
        RecyclerView list = ((ReadingListFragment) Screens.fragment(screen, ReadingListFragment.class)).recyclerView;
        assertTrue(Screens.await(() -> loaded(list)));
        row(list, 0).performClick();
        ReadingActivity reading = Screens.start(Screens.nextStarted());
        com.dorrevio.android.jasensei.modules.reading.container.fragments.ReadingGeneral2026Fragment text =
                (com.dorrevio.android.jasensei.modules.reading.container.fragments.ReadingGeneral2026Fragment) Screens.fragment(reading, com.dorrevio.android.jasensei.modules.reading.container.fragments.ReadingGeneral2026Fragment.class);
        // Furigana is off for a reading with no stored setting.
        assertFalse(text.displaySettings.showFurigana);
        text.topMenuSettings.performClick();
        Screens.idle();
        // The switch updates both the live display setting and the stored preference.
        text.optionsFragment.furiganaSwitch.setChecked(true);
        assertTrue(text.displaySettings.showFurigana);
        assertTrue(AppPreferences.getPreferences(reading, "reading_module_prefs").getBoolean("reading_display_furigana", false));
        text.optionsFragment.furiganaSwitch.setChecked(false);
        assertFalse(text.displaySettings.showFurigana);
        // The default here is true, so reading false proves false was stored, not just missing.
        assertFalse(AppPreferences.getPreferences(reading, "reading_module_prefs").getBoolean("reading_display_furigana", true));
    }
    @Test
    public void readingOpensItsStudyReference() throws Exception {
        ReadingList screen = openFromMenu(14);
        AppPreferences.getPreferences(screen, "reading_module_prefs").edit().putString("reading_installed_text_ids_string", "1").commit();
        RecyclerView list = ((ReadingListFragment) Screens.fragment(screen, ReadingListFragment.class)).recyclerView;
        assertTrue(Screens.await(() -> loaded(list)));
        row(list, 0).performClick();
        ReadingActivity reading = Screens.start(Screens.nextStarted());
        com.dorrevio.android.jasensei.modules.reading.container.fragments.ReadingGeneral2026Fragment text =
                (com.dorrevio.android.jasensei.modules.reading.container.fragments.ReadingGeneral2026Fragment) Screens.fragment(reading, com.dorrevio.android.jasensei.modules.reading.container.fragments.ReadingGeneral2026Fragment.class);
        View button = null;
        // Lays out each paragraph row in turn and stops at the first holder with a single button.
        // If none has one, button stays null and the click below throws.
        for (int i = 0; i < text.paragraphAdapter.getItemCount() && button == null; i++) {
            row(text.paragraphRecyclerView, i);
            RecyclerView.ViewHolder h = text.paragraphRecyclerView.findViewHolderForAdapterPosition(i);
            if (h instanceof reading.ReadingAdapter.SingleButtonHolder) button = ((reading.ReadingAdapter.SingleButtonHolder) h).button;
        }
        button.performClick();
        Intent open = Screens.nextStarted();
        assertEquals(1L, open.getLongExtra("ARGS_READING_ID", 0));
        // The reference opens at chapter 0. The default -1 makes a missing extra fail.
        assertEquals(0, open.getIntExtra("ARGS_READING_CHAPTER", -1));
        com.dorrevio.android.jasensei.modules.reading.study_reference.activities.ReadingStudyReferenceActivity reference = Screens.start(open);
        assertEquals("The Little House in the Wood", reference.getSupportActionBar().getTitle().toString());
        // The reading's reference screen has the same three tabs as the dialogue's.
        assertEquals(3, ((com.google.android.material.tabs.TabLayout) reference.findViewById(R.id.study_reference_tabs)).getTabCount());
    }
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void dialogueProfilePictureIsTakenCroppedAndShown() throws Exception {
        DialoguesList screen = openFromMenu(16);
        AppPreferences.getPreferences(screen, "dialogues_module_prefs").edit().putString("dialogues_installed_text_ids_string", "16").commit();
        DialoguesListFragment general = dialoguesPage(screen, 0);
        // the downloaded dialogue's first line, spoken by the user ("you", character 10255)
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).openDatabase2();
        // INSERT OR REPLACE lets the row be written whether or not the shipped content already has
        // that phrase id.
        db.execSQL("INSERT OR REPLACE INTO phrases (_id, kanji_analyse, alt_level, meaning_en, meaning_fr, comment_en, comment_fr, format, personnage_id, personnage_nom_en, personnage_nom_fr, ref_gram, ref_voc, source) VALUES (?, '', '', ?, ?, '', '', '', ?, ?, ?, '', '', ?)",
                new Object[] {400137, "My back hurts.", "J'ai mal au dos.", 10255, "{you}", "{you}", "dialogues"});
        // The shared connection is closed again before the dialogue screen opens its own.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).closeDatabase2();
        row(general.mRecyclerView, position(general.adapter, 16, DialogueListItem.class)).performClick();
        DialoguesActivity dialogue = Screens.start(Screens.nextStarted());
        com.dorrevio.android.jasensei.modules.dialogues.container.fragments.DialoguesGeneral2026Fragment text =
                (com.dorrevio.android.jasensei.modules.dialogues.container.fragments.DialoguesGeneral2026Fragment) Screens.fragment(dialogue, com.dorrevio.android.jasensei.modules.dialogues.container.fragments.DialoguesGeneral2026Fragment.class);
        int at = 0;
        while (!(text.phraseAdapter.getItem(at) instanceof app.dialogue.UtteranceItem)) at++;
        app.dialogue.UtteranceItem you = (app.dialogue.UtteranceItem) text.phraseAdapter.getItem(at);
        assertEquals(10255L, (long) you.conversation.getCharacterId());
        // Camera permission is granted and a capture activity is registered, so the app finds an
        // activity to handle the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(dialogue.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The first pass cancels the crop and checks that nothing changes. The second pass
        // completes the crop.
        for (int attempt = 0; attempt < 2; attempt++) {
            row(text.originalTextContainer, at);
            ((app.dialogue.UtteranceItem.UtteranceHolder) text.originalTextContainer.findViewHolderForAdapterPosition(at)).getSide(you.isLeft).picture.performClick();
            org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(dialogue).getNextStartedActivityForResult();
            assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
            android.net.Uri photo = capture.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            // The capture writes to the fragment's profile picture file, shared through a
            // FileProvider with this authority.
            assertEquals(androidx.core.content.FileProvider.getUriForFile(dialogue, "com.dorrevio.android.jasensei.provider", text.getProfilePictureFile()), photo);
            android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(640, 480, android.graphics.Bitmap.Config.ARGB_8888);
            shot.eraseColor(android.graphics.Color.RED);
            // Stands in for the camera: a 640 by 480 red JPEG is written where the capture was
            // asked to write.
            try (java.io.OutputStream out = new java.io.FileOutputStream(text.getProfilePictureFile())) {
                shot.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            // A successful capture makes the dialogue screen start the cropper on that file.
            shadowOf(dialogue).receiveResult(capture.intent, Activity.RESULT_OK, null);
            Intent crop = shadowOf(dialogue).getNextStartedActivityForResult().intent;
            assertEquals(com.yalantis.ucrop.UCropActivity.class.getName(), crop.getComponent().getClassName());
            assertEquals(android.net.Uri.fromFile(text.getProfilePictureFile()), crop.getParcelableExtra(com.yalantis.ucrop.UCrop.EXTRA_INPUT_URI));
            java.io.File cropped = new java.io.File(dialogue.getExternalFilesDir(null), "profile_picture.jpg");
            // The crop output goes to profile_picture.jpg in the app's external files directory.
            assertEquals(android.net.Uri.fromFile(cropped), crop.getParcelableExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI));
            if (attempt == 0) {
                shadowOf(dialogue).receiveResult(crop, Activity.RESULT_CANCELED, null);
                // A cancelled crop leaves no cropped file, and the line keeps its default picture.
                assertFalse(cropped.exists());
                row(text.originalTextContainer, at);
                assertEquals(R.drawable.module_icon_dorbeno, mark(text.originalTextContainer.findViewHolderForAdapterPosition(at).itemView, you.isLeft ? R.id.dialogue_utterance_left_picture : R.id.dialogue_utterance_right_picture));
                continue;
            }
            // Creating the crop activity from the crop intent produces its result code and intent,
            // which are then delivered to the dialogue screen.
            com.yalantis.ucrop.UCropActivity cropScreen = org.robolectric.Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, crop).create().get();
            shadowOf(dialogue).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        }
        row(text.originalTextContainer, at);
        ImageView picture = text.originalTextContainer.findViewHolderForAdapterPosition(at).itemView.findViewById(you.isLeft ? R.id.dialogue_utterance_left_picture : R.id.dialogue_utterance_right_picture);
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap();
        // After cropping, the user's line shows a 300 by 300 picture, not the 640 by 480 capture.
        assertEquals(300, shown.getWidth());
        assertEquals(300, shown.getHeight());
    }

    /** Opens a level of the list's first situation: its quiz, two questions. */
    private static SituationsContainerActivity situationQuiz(RecyclerView list, int level) throws Exception {
        // The level argument is the id of the level's button in the row.
        row(list, 0).findViewById(level).performClick();
        SituationsContainerActivity quiz = Screens.start(Screens.nextStarted());
        // Each level of the first situation holds two questions.
        assertEquals(2, quiz.questions.size());
        return quiz;
    }

    /** Answers a level's quiz through the quiz page's bridge, as its script does once every question has an answer. */
    private static String answer(SituationsContainerActivity quiz, String answers) {
        ((SituationsContainerActivity.QuizJavascriptBridge) shadowOf(quiz.scriptWebView).getJavascriptInterface("AndroidReadAlongGeneralQuiz")).validateAnswers(answers);
        // Whatever the bridge set in the score view, including the login notice when the user is
        // not logged in.
        return quiz.scoreView.getText().toString();
    }

    /**
     * A level's quiz: Validate has the page check every question's answer; the answers are scored against the level's rows. Not
     * logged in, the user is told and nothing is sent; logged in at the stand-in, the level answered all right comes back marked
     * in the list, the one with a wrong answer does not.
     */
    @Test
    public void situationQuizScoresAndMarksThePassedLevelOfALoggedInUser() throws Exception {
        int port;
        // Binding port 0 takes a free port, and closing the socket releases it for the server
        // started below.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Starts the local server in this process on that port, with a fresh temporary data
        // directory.
        jasensei.server.Server.main(new String[]{String.valueOf(port), java.nio.file.Files.createTempDirectory("standin").toString()});
        // The app reads its server address from this property. It is cleared at the end so later
        // tests do not use it.
        System.setProperty("jasensei.server", "http://127.0.0.1:" + port);
        SituationsList screen = openFromMenu(11);
        SituationsListFragment list = (SituationsListFragment) Screens.fragment(screen, SituationsListFragment.class);
        assertTrue(Screens.await(() -> loaded(list.recyclerView)));
        SituationsContainerActivity quiz = situationQuiz(list.recyclerView, R.id.situation_facile);
        // The quiz page holds question 1's options as radio inputs.
        assertTrue(shadowOf(quiz.scriptWebView).getLastLoadDataWithBaseURL().data.contains("name='question_1' id='question_1_2' value='3'>&nbsp;&nbsp;駅員"));
        Screens.click(quiz, R.id.validate_quiz_button);
        // Validate only asks the page to check that all 2 questions are answered. The score stays
        // empty until the page calls the bridge.
        assertEquals("javascript:checkAllQuestionsAnswered(2, \"" + quiz.getString(R.string.quiz_answer_question) + "\");", shadowOf(quiz.scriptWebView).getLastLoadedUrl());
        assertEquals("", quiz.scoreView.getText().toString());
        // All answers right gives 2 / 2, but without a login the user is told to log in and
        // nothing is sent.
        assertEquals("Score: 2 / 2\n" + quiz.getString(R.string.situations_quiz_must_be_logged_in), answer(quiz, "1-2-"));
        okhttp3.FormBody form = new okhttp3.FormBody.Builder().add("login", "Sensei7").add("password", "secret123").add("country", "FR").add("city", "Lyon").build();
        // Registers an account on the local server over HTTP, then the next call logs in and
        // stores the session.
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url("http://127.0.0.1:" + port + "/en/mobile/registration").post(form).build()).execute().close();
        app.model2.SessionHelper.syncUser(app.export.RemoteManager.login("sensei7", "any-password", screen), screen);
        list.reloadList();
        // Before the logged-in pass, the easy level is still unmarked.
        assertEquals(R.drawable.validated_off, mark(row(list.recyclerView, 0), R.id.quiz_validation_facile));
        // One wrong answer gives 1 / 2 at the middle level.
        assertEquals("Score: 1 / 2", answer(situationQuiz(list.recyclerView, R.id.situation_moyen), "2-2-"));
        assertEquals("Score: 2 / 2", answer(situationQuiz(list.recyclerView, R.id.situation_facile), "1-2-"));
        // The send runs in the background, so the list is reloaded until the passed easy level
        // shows its mark.
        assertTrue(Screens.await(() -> {
            list.reloadList();
            return mark(row(list.recyclerView, 0), R.id.quiz_validation_facile) == R.drawable.validated_on;
        }));
        // The middle level, which had a wrong answer, and the hard level, never taken, stay
        // unmarked.
        assertEquals(R.drawable.validated_off, mark(row(list.recyclerView, 0), R.id.quiz_validation_moyen));
        assertEquals(R.drawable.validated_off, mark(row(list.recyclerView, 0), R.id.quiz_validation_difficile));
        // The send's task ends before the next test's application opens its database.
        assertTrue(Screens.await(() -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0));
        // Removes the property so later tests use the default server address.
        System.clearProperty("jasensei.server");
    }

    /** Lessons tab: a premium lesson's row shows its header picture dimmed, and its jump icon opens that lesson. */
    @Test
    public void lessonRowShowsItsHeaderAndJumpsToItsLesson() throws Exception {
        DialoguesList screen = openFromMenu(16);
        DialoguesListFragment lessons = dialoguesPage(screen, 1);
        View row = row(lessons.mRecyclerView, position(lessons.adapter, 10003, LessonItem.class));
        ImageView header = row.findViewById(R.id.image);
        assertNotNull(header.getDrawable());
        // A premium lesson's header shows at 40% opacity.
        assertEquals(0.40f, header.getAlpha(), 0.001f);
        row.findViewById(R.id.jump_to_lesson_icon).performClick();
        assertEquals(LessonsMainActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        // The jump records the page position "3|0" in the lessons module's preferences.
        assertEquals("3|0", AppPreferences.getPreferences(screen, "lessons_module_prefs").getString("last_page_postision", ""));
    }

    /** The General tab draws its rows in the window's own height, beside the list's fast scroller. */
    @Test
    public void dialoguesListDrawsItsRowsInTheWindow() throws Exception {
        DialoguesList screen = openFromMenu(16);
        DialoguesListFragment general = dialoguesPage(screen, 0);
        // A full window layout lets the list take its real height inside the window.
        screen.getWindow().getDecorView().requestLayout();
        Screens.idle();
        // A positive height and more than one child show the rows were laid out in the window.
        assertTrue(general.mRecyclerView.getHeight() > 0 && general.mRecyclerView.getChildCount() > 1);
    }

    // a long press on the easy level of an open situation starts the module installer alone, not the level too
    @Test
    public void situationEasyLevelLongPressOpensOnlyTheInstaller() throws Exception {
        SituationsList screen = openFromMenu(11);
        RecyclerView list = ((SituationsListFragment) Screens.fragment(screen, SituationsListFragment.class)).recyclerView;
        assertTrue(Screens.await(() -> loaded(list)));
        View easy = row(list, 0).findViewById(R.id.situation_facile);
        // A long press is simulated as a down event, a clock advance past the tap and long-press
        // timeouts, then an up event.
        long down = android.os.SystemClock.uptimeMillis();
        easy.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getTapTimeout() + android.view.ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        easy.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        Screens.idle();
        Intent installer = Screens.nextStarted();
        assertEquals(ModuleManagerInstallActivity.class.getName(), installer.getComponent().getClassName());
        // Only the installer was started, so the level did not also open on the release.
        assertNull(Screens.nextStarted());
    }

    // a results screen whose result row is missing opens empty, and its back button still returns to the dialogues
    @Test
    public void dialogueChallengeResultsWithAMissingResultOpen() throws Exception {
        // The main menu runs first so the content and database are ready before the results screen
        // opens.
        Screens.mainMenu();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), com.dorrevio.android.jasensei.modules.dialogues.container.activities.DialoguesChallengeResultsActivity.class);
        open.putExtra("ARGS_SELECTED_DIALOGUE_ID", 16L);
        // No result row has this id, so the screen opens with nothing to show.
        open.putExtra("ARGS_SELECTED_RESULT_ID", 999999L);
        com.dorrevio.android.jasensei.modules.dialogues.container.activities.DialoguesChallengeResultsActivity results = Screens.start(open);
        Screens.click(results, R.id.button_back);
        // Back still starts the dialogue screen despite the missing result.
        assertEquals(DialoguesActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    // help during a running challenge pauses it, and closing the help keeps the paused run
    @Test
    public void dialogueChallengeHelpKeepsThePausedRun() throws Exception {
        DialoguesList screen = openFromMenu(16);
        AppPreferences.getPreferences(screen, "dialogues_module_prefs").edit().putString("dialogues_installed_text_ids_string", "16").commit();
        DialoguesListFragment general = dialoguesPage(screen, 0);
        row(general.mRecyclerView, position(general.adapter, 16, DialogueListItem.class)).performClick();
        DialoguesActivity dialogue = Screens.start(Screens.nextStarted());
        com.dorrevio.android.jasensei.modules.dialogues.container.fragments.DialoguesGeneral2026Fragment text =
                (com.dorrevio.android.jasensei.modules.dialogues.container.fragments.DialoguesGeneral2026Fragment) Screens.fragment(dialogue, com.dorrevio.android.jasensei.modules.dialogues.container.fragments.DialoguesGeneral2026Fragment.class);
        text.topMenuChallenge.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        androidx.appcompat.app.AlertDialog intro = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The challenge's intro dialog, when shown, is confirmed so the run can start.
        if (intro != null && intro.isShowing()) intro.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        text.challengePrimaryButton.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        // The chronometer base is taken after five seconds of the running challenge.
        long base = text.challengeChronometer.getBase();
        text.challengeHelpButton.performClick();
        Screens.idle();
        androidx.appcompat.app.AlertDialog help = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        help.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(dialogue.getString(R.string.challenge_resume), text.challengePrimaryButton.getText().toString());
        // After the help is closed, the button offers Resume and the base is unchanged, so the run
        // stays paused where it was.
        assertEquals(base, text.challengeChronometer.getBase());
    }
}
