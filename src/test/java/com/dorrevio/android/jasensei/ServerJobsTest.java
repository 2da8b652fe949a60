/*
 * Drives the app's screens under Robolectric against an HTTP server started inside the same JVM,
 * checking the jobs that talk to it: account registration and login, module and content downloads,
 * list and SRS sync, quiz results, verb results and language pack checks. Before each test,
 * startServer starts a new server on a free port and publishes its address in the jasensei.server
 * system property. After each test, clear waits for the AsyncTask pool to drain, then removes that
 * property and the recorded store purchases. Helpers such as premium, logIn and
 * mountedStorageAndDownloaderService leave state that later steps rely on, so the tests call them
 * in a fixed order: premium before logIn, and the downloader service before any download button is
 * clicked. Background work is not left to the job scheduler: the tests call each service's
 * onHandleWork themselves and then read what it wrote to the database or preferences.
 */
package com.dorrevio.android.jasensei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.StoreHoldings;
import com.dorrevio.android.jasensei.models.sync.ListsSrsSyncService;
import com.dorrevio.android.jasensei.models.languagepacks.CheckLanguagePackAvailabilityService;
import com.dorrevio.android.jasensei.models.sync.VerbsSyncService;
import com.dorrevio.android.jasensei.modules.community.CommunityActivity;
import com.dorrevio.android.jasensei.modules.community.CommunityMenu;
import com.dorrevio.android.jasensei.modules.community.login.activities.Login;
import com.dorrevio.android.jasensei.modules.community.myprofile.activities.MyProfile;
import com.dorrevio.android.jasensei.modules.community.register.activities.RegisterGoogle;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenu;
import com.dorrevio.android.jasensei.modules.community.register.activities.Register;
import com.dorrevio.android.jasensei.modules.lessons.list.activities.LessonsMainActivity;
import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;
import com.dorrevio.android.jasensei.modules.reading.container.activities.ReadingActivity;
import com.dorrevio.android.jasensei.modules.reading.container.fragments.ReadingGeneral2026Fragment;
import com.dorrevio.android.jasensei.modules.reading.list.activities.ReadingList;
import com.dorrevio.android.jasensei.modules.reading.list.fragments.ReadingListFragment;
import com.dorrevio.android.jasensei.modules.dialogues.container.activities.DialoguesActivity;
import com.dorrevio.android.jasensei.modules.dorbeno.flashcards.activities.DorbenoFlashcardsMainActivity;
import com.dorrevio.android.jasensei.modules.dorbeno.flashcards.fragments.PhrasesFlashcardsMainFragment;
import com.dorrevio.android.jasensei.modules.dialogues.container.fragments.DialoguesGeneral2026Fragment;
import com.dorrevio.android.jasensei.modules.dialogues.list.activities.DialoguesList;
import com.dorrevio.android.jasensei.modules.dialogues.list.fragments.DialoguesListContainerFragment;
import com.dorrevio.android.jasensei.modules.dialogues.list.fragments.DialoguesListFragment;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;
import com.dorrevio.android.jasensei.modules.modulemanager.main.activities.ModuleManagerInstallActivity;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import app.community.CommunityLoginFragment;
import app.community2.MyProfileFragment;
import app.community2.ProfileInfoFragment;
import app.community3.ChooseRegistrationFragment;
import app.database.DatabaseHelper;
import app.phrasedetail.PhraseDetailFragment;
import app.menudialogs.ModuleSubmenuFragment;
import lesson.webview.LessonPagesFragment;
import app.model2.SessionHelper;
import app.prefs.AppPreferences;
import app.quiz4.MultipleChoiceQuestion;
import app.quiz2.LessonQuizFragment;
import app.reading.ReadingText;
import app.reading.install.ReadingInstallFragment;
import app.dialogue.UtteranceItem;
import app.dialogues.install.DialogueInstallFragment;
import app.dialogues2.Dialogue;
import app.learning.DialogueListItem;
import app.readinglist.ReadingListRow;
import reading.ListItem;
import reading.SentenceRef;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The app's web service jobs against the stand-in server started in-process: module install, register/login, posted results. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private String base;

    /**
     * Runs before every test, so each test talks to its own server instance on its own port.
     */
    @Before
    public void startServer() throws Exception {
        int port;
        // Binding a ServerSocket to port 0 makes the OS choose a free port. The socket closes at
        // the end of the try block, which leaves the number free for the server to bind.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Gives each test a new temporary root directory. Only its packages entry is linked to the
        // shared stub packages folder.
        Path root = Files.createTempDirectory("standin");
        // The link target is resolved against the working directory, so the tests must run from
        // the folder that contains stubs/server/packages.
        Files.createSymbolicLink(root.resolve("packages"), Paths.get("stubs/server/packages").toAbsolutePath());
        // The server is started by calling its main method with the port and root directory as the
        // two arguments.
        jasensei.server.Server.main(new String[]{String.valueOf(port), root.toString()});
        base = "http://127.0.0.1:" + port;
        // Publishes the address under jasensei.server for the app's side to read. clear removes it
        // after the test.
        System.setProperty("jasensei.server", base);
        // Gives the Robolectric device a fixed ANDROID_ID, so any device identifier the app sends
        // is the same in every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c1a2b9d8e7f60");
    }

    /** Runs the lists/SRS sync work that the login enqueued, as the system's job scheduler would. */
    private static void runListsSrsSync() {
        // Creates the service once and reuses it for both actions, as the scheduler would hand
        // both pieces of work to one service.
        ListsSrsSyncService service = Robolectric.buildService(ListsSrsSyncService.class).create().get();
        // Runs action 0 and then action 1, idling the main looper after each so that their
        // callbacks finish before the next step. premiumListSyncStoresAPrivateListAndFetchesItBack
        // shows what each does: 1 sends local list changes and 0 fetches the lists back from the
        // server.
        for (int action = 0; action <= 1; action++) {
            service.onHandleWork(new Intent().putExtra("action", action));
            Screens.idle();
        }
    }

    /**
     * Runs after every test, including failed ones, so the next test never sees this test's server
     * address or purchases.
     */
    @After
    public void clear() {
        // The login's sync tasks run on AsyncTask's pool: the next test starts once they have ended,
        // so that none of them opens the shared database helper on the next test's application.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // The pool is cast to ThreadPoolExecutor so its active count and queue can be read. The
        // wait ends only when no task is running and none is queued.
        Screens.await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        System.clearProperty("jasensei.server");
        // Removes the purchase that premium recorded, so a later test starts as a free user unless
        // it calls premium itself.
        StoreHoldings.clear();
    }

    /** Registers an account through the stand-in's registration form, as the Register screen's page posts it. */
    private String register(String url, String login) throws Exception {
        // Every account gets the same password, secret123, and the same country and city. Only the
        // login differs, and the server compares logins without regard to case.
        FormBody form = new FormBody.Builder().add("login", login).add("password", "secret123").add("country", "FR").add("city", "Lyon").build();
        // Uses a new OkHttpClient for each call, and try-with-resources closes the response. The
        // raw body text is returned so callers can look for words such as created or taken.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).post(form).build()).execute()) {
            return r.body().string();
        }
    }

    /**
     * Reaches the community screen the way a user does. The main menu opens module 3, which starts
     * the lessons screen, and that screen's action_community menu item starts CommunityActivity.
     */
    private static CommunityActivity community() throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        Screens.openModule(menu, 3);
        // Screens.nextStarted picks up the intent that the previous click started, so each start
        // must follow the action that caused it.
        LessonsMainActivity lessons = Screens.start(Screens.nextStarted());
        shadowOf(lessons).clickMenuItem(R.id.action_community);
        return Screens.start(Screens.nextStarted());
    }

    /**
     * Clicking ButtonLogin shows the login fragment on the community screen, and the fragment is
     * looked up by its class.
     */
    private static CommunityLoginFragment loginDialog(CommunityActivity community) {
        Screens.click(community, R.id.ButtonLogin);
        return (CommunityLoginFragment) Screens.fragment(community, CommunityLoginFragment.class);
    }

    /**
     * Types directly into the fragment's own fields and clicks its button. It then idles the main
     * looper so that any immediate toast or error is shown before the caller asserts.
     */
    private static void submit(CommunityLoginFragment login, String user, String password) {
        login.usernameInput.setText(user);
        login.passwordInput.setText(password);
        login.loginButton.performClick();
        Screens.idle();
    }

    /**
     * Formats an app string resource with its arguments, so expected texts follow the resources
     * rather than hard-coded English.
     */
    private static String app(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * Returns an empty string when no dialog has been shown yet, so callers can use contains
     * without checking for null.
     */
    private static String latestDialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : Screens.texts(d.getWindow().getDecorView());
    }

    /**
     * Follows a new user from the registration choice, through the registration endpoint and the
     * failed logins, to a successful login that shows the profile.
     */
    @Test
    public void registerThenLogInShowsTheProfileAndBadLoginsGetTheServersAnswer() throws Exception {
        CommunityActivity community = community();
        Screens.click(community, R.id.ButtonCreateProfile);
        ChooseRegistrationFragment choose = (ChooseRegistrationFragment) Screens.fragment(community, ChooseRegistrationFragment.class);
        choose.getView().findViewById(R.id.choose_registration_form).performClick();
        Screens.idle();
        Register page = Screens.start(Screens.nextStarted());
        // The WebView is checked only for the URL it loaded. The registration itself is posted to
        // that same URL with OkHttp.
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.community_webview)).getLastLoadedUrl();
        assertEquals(base + "/en/mobile/registration", url);
        // Sensei42 is created first. Registering sensei42 afterwards is answered taken, so names
        // that differ only in case clash.
        assertTrue(register(url, "Sensei42").contains("created"));
        assertTrue(register(url, "sensei42").contains("taken"));
        CommunityLoginFragment login = loginDialog(community);
        // The password abc is refused with login_password_not_valid. The toast is read right after
        // the idle, without waiting for any reply.
        submit(login, "sensei42", "abc");
        assertEquals(app(R.string.login_password_not_valid), ShadowToast.getTextOfLatestToast());
        submit(login, "nobody77", "secret123");
        // For an unknown user the toast shows the server's own text, Unknown username, and no user
        // is stored.
        assertTrue(Screens.await(() -> "Unknown username".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(SessionHelper.hasCurrentUser(community));
        submit(login, "nobody77", "secret123");
        // A second failure with the same name brings failedAttempts to 2, and the username field
        // then shows login_username_error.
        assertTrue(Screens.await(() -> login.failedAttempts == 2));
        assertEquals(app(R.string.login_username_error), String.valueOf(login.usernameLayout.getError()));
        // The login succeeds with a password other than secret123. The greeting uses the name as
        // registered, Sensei42, not as it was typed.
        submit(login, "sensei42", "any-password");
        assertTrue(Screens.await(() -> ("Hello Sensei42").equals(ShadowToast.getTextOfLatestToast())));
        // The login enqueues the lists/SRS sync, and it only runs when called here. The profile is
        // awaited after it has run.
        runListsSrsSync();
        assertTrue(Screens.await(() -> Screens.fragment(community, MyProfileFragment.class) != null));
        // An account without premium gets the sync_premium_version_not_activated dialog once the
        // sync has run.
        assertTrue(latestDialogText().contains(app(R.string.sync_premium_version_not_activated)));
        assertTrue(SessionHelper.hasCurrentUser(community));
        MyProfileFragment profile = (MyProfileFragment) Screens.fragment(community, MyProfileFragment.class);
        assertEquals("Sensei42", profile.usernameView.getText().toString());
        // A newly created account shows 0 pts on its profile.
        assertEquals("0 pts", profile.pointsView.getText().toString());
    }

    /** Logs in through the community screen's login dialog; returns once the profile shows. */
    private CommunityActivity logIn(String user) throws Exception {
        // Registration must succeed, so calling logIn twice with the same name in one test fails
        // at this assertion. The login below uses the lowercase form of the name.
        assertTrue(register(base + "/en/mobile/registration", user).contains("created"));
        CommunityActivity community = community();
        CommunityLoginFragment login = loginDialog(community);
        submit(login, user.toLowerCase(), "any-password");
        // Waits until the login fragment holds its sync receiver before running the sync, so the
        // sync does not run before the login has finished.
        assertTrue(Screens.await(() -> login.syncReceiver != null));
        runListsSrsSync();
        assertTrue(Screens.await(() -> Screens.fragment(community, MyProfileFragment.class) != null));
        return community;
    }

    /**
     * Lays the list out at 1080 by 6000 pixels so that rows are bound.
     * findViewHolderForAdapterPosition returns null for a position that was not laid out, and the
     * itemView access would then throw.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Checks that the kanji module's package is refused by the server even when the user is logged
     * in with premium.
     */
    @Test
    public void moduleInstallFromTheSubmenuIsRefusedForTheLicensedPackage() throws Exception {
        // Before premium and login, the submenu of module 5 hides its not-installed button.
        ModuleSubmenuFragment locked = Screens.openModule(Screens.mainMenu(), 5);
        assertEquals(View.GONE, locked.notInstalledButton.getVisibility());
        premium();
        logIn("Sensei42");
        ModuleSubmenuFragment sub = Screens.openModule(Screens.mainMenu(), 5);
        // After premium and login, the same button is visible.
        assertEquals(View.VISIBLE, sub.notInstalledButton.getVisibility());
        sub.notInstalledButton.performClick();
        Screens.idle();
        ModuleManagerInstallActivity manager = Screens.start(Screens.nextStarted());
        // indexOfModule gives the adapter row for module 5. That row is already selected when the
        // manager opens, because the manager was reached from that module.
        int kanji = manager.indexOfModule(5);
        assertTrue(manager.adapter.isSelected(kanji));
        row(manager.recyclerView, kanji).performClick();
        Screens.idle();
        com.dorrevio.android.jasensei.modules.kanji.installation.activities.Install install = Screens.start(Screens.nextStarted());
        Screens.click(install, R.id.numbers_install_button);
        // The server refuses the package, and the install screen reports Download failed.
        // module_installed then stays 0 in kanji_module_prefs.
        assertTrue(Screens.await(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, AppPreferences.getPreferences(install, "kanji_module_prefs").getInt("module_installed", 0));
    }

    /**
     * Walks the adapter from the top, skipping items that are not ReadingListRow, until it reaches
     * the row whose reading id matches. The caller must ask for an id that is in the list, because
     * the loop has no end check.
     */
    private static int readingRow(ReadingListFragment list, long textId) {
        int at = 0;
        while (!(list.adapter.getItem(at) instanceof ReadingListRow) || ((ReadingListRow) list.adapter.getItem(at)).getReading().getId() != textId) at++;
        return at;
    }

    /**
     * The device's part: mounted storage with room, and the download library's service bound as the system binds it. The service
     * runs in its own process on a device; here it shares the library's statics with the app's side, set up once a JVM: the app's
     * side gets back the message receiver that this test's new service took over at its start (else a download after the JVM's
     * first never reports its end).
     */
    private static org.robolectric.android.controller.ServiceController<?> mountedStorageAndDownloaderService(android.content.Context context) {
        // Reports external storage as mounted, with block counts of 100000, so the downloader's
        // storage checks pass.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(context.getExternalFilesDir(null), 100000, 100000, 100000);
        Class<FileDownloadService.SeparateProcessService> downloader = FileDownloadService.SeparateProcessService.class;
        // Creates the library's separate-process service under Robolectric, in the test's own
        // process.
        org.robolectric.android.controller.ServiceController<FileDownloadService.SeparateProcessService> service = Robolectric.buildService(downloader).create();
        // This step comes after create, so the app's side ends up with the receiver the new
        // service took over.
        com.liulishuo.filedownloader.message.MessageSnapshotFlow.getImpl().setReceiver(new com.liulishuo.filedownloader.MessageSnapshotGate());
        // Registers the service's binder for its component, so a bindService call from the app
        // gets it back directly. The returned controller lets the test destroy the service at its
        // end.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new android.content.ComponentName(context, downloader), service.get().onBind(new Intent()));
        return service;
    }

    /** Screens.await with the main looper's clock moving on too, for the downloader's delayed UI messages. */
    private static boolean awaitTicking(java.util.function.BooleanSupplier condition) {
        return Screens.await(() -> {
            // Each poll advances the main looper's clock by 50 ms, so messages posted with a delay
            // come due over successive polls.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    // The reading list's free text (id 1) downloads from the stand-in, is recorded installed and opens with the package's sentences.
    @Test
    public void freeReadingTextInstallsFromTheServerAndOpensWithItsSentences() throws Exception {
        // Module 14 starts the reading list screen.
        Screens.openModule(Screens.mainMenu(), 14);
        ReadingList screen = Screens.start(Screens.nextStarted());
        ReadingListFragment list = (ReadingListFragment) Screens.fragment(screen, ReadingListFragment.class);
        // Waits for more than one item, because the list fills in after the screen opens.
        assertTrue(Screens.await(() -> list.adapter != null && list.adapter.getItemCount() > 1));
        View row = row(list.recyclerView, readingRow(list, 1));
        // Text 1 starts with its installation area visible, meaning it is not yet installed.
        assertEquals(View.VISIBLE, row.findViewById(R.id.installation_area).getVisibility());
        row.performClick();
        Screens.idle();
        // The download dialog is looked up by the tag it was shown under.
        ReadingInstallFragment install = (ReadingInstallFragment) screen.getSupportFragmentManager().findFragmentByTag("fragment_reading_download_dialog");
        // Storage and the downloader service are prepared after the dialog opens and before
        // download is clicked.
        org.robolectric.android.controller.ServiceController<?> downloader = mountedStorageAndDownloaderService(screen);
        install.downloadButton.performClick();
        // The download is complete once text 1 is among the installed ids and the dialog shows its
        // redirect button.
        assertTrue(awaitTicking(() -> ReadingText.readInstalledIds(screen).contains(1L) && install.redirectButton.getVisibility() == View.VISIBLE));
        // After reloadList the row is laid out again, and its installation area is expected to be
        // gone.
        list.reloadList();
        assertTrue(Screens.await(() -> row(list.recyclerView, readingRow(list, 1)).findViewById(R.id.installation_area).getVisibility() == View.GONE));
        install.redirectButton.performClick();
        Intent open = Screens.nextStarted();
        // The redirect button passes the text's id as the SELECTED_TEXT_ID extra.
        assertEquals(1L, open.getLongExtra("SELECTED_TEXT_ID", 0));
        ReadingActivity reading = Screens.start(open);
        ReadingGeneral2026Fragment text = (ReadingGeneral2026Fragment) Screens.fragment(reading, ReadingGeneral2026Fragment.class);
        StringBuilder sentences = new StringBuilder();
        // Each list item's sentences are written in order as the sentence id and its English
        // meaning, one per line. The six expected sentences carry consecutive ids.
        for (Object item : text.items) {
            for (SentenceRef ref : ((ListItem) item).sentences) sentences.append(ref.getSentenceId()).append(' ').append(ref.sentence.getMeaning("en")).append('\n');
        }
        assertEquals("200845 Sousuke set out on a treasure hunt.\n200846 He walked through the wood with his map.\n200847 After a while, he saw a small wooden house.\n"
                + "200848 But that house was not on the map.\n200849 Sousuke knocked softly on the door.\n200850 Nobody answered from inside.\n", sentences.toString());
        // Unbinds the app from the downloader and destroys the service that was built for this
        // test.
        com.liulishuo.filedownloader.FileDownloader.getImpl().unBindService();
        downloader.destroy();
    }

    /** The reading text's sentences as the reading screen holds them: the Japanese that it shows (no readings, no spaces), a line each. */
    private static String sentencesJapanese(ReadingGeneral2026Fragment text) {
        StringBuilder sentences = new StringBuilder();
        for (Object item : text.items) {
            // Every item is cast to ListItem, so the fragment's items must all be of that type.
            for (SentenceRef ref : ((ListItem) item).sentences) sentences.append(ref.sentence.getFormattedText(false, false, false)).append('\n');
        }
        return sentences.toString();
    }

    // A reserved text (2), which the list offers a paid user, downloads from the stand-in and opens with its sentences' Japanese.
    @Test
    public void reservedReadingTextInstallsForAPaidUserAndShowsItsJapanese() throws Exception {
        // premium runs first, so the list offers text 2 to a paid user.
        premium();
        Screens.openModule(Screens.mainMenu(), 14);
        ReadingList screen = Screens.start(Screens.nextStarted());
        ReadingListFragment list = (ReadingListFragment) Screens.fragment(screen, ReadingListFragment.class);
        assertTrue(Screens.await(() -> list.adapter != null && list.adapter.getItemCount() > 1));
        // Text 2's row is clicked without checking its installation area, which goes straight to
        // the download dialog.
        row(list.recyclerView, readingRow(list, 2)).performClick();
        Screens.idle();
        ReadingInstallFragment install = (ReadingInstallFragment) screen.getSupportFragmentManager().findFragmentByTag("fragment_reading_download_dialog");
        org.robolectric.android.controller.ServiceController<?> downloader = mountedStorageAndDownloaderService(screen);
        install.downloadButton.performClick();
        assertTrue(awaitTicking(() -> ReadingText.readInstalledIds(screen).contains(2L) && install.redirectButton.getVisibility() == View.VISIBLE));
        install.redirectButton.performClick();
        ReadingActivity reading = Screens.start(Screens.nextStarted());
        ReadingGeneral2026Fragment text = (ReadingGeneral2026Fragment) Screens.fragment(reading, ReadingGeneral2026Fragment.class);
        // Three sentences are expected, each written as its plain Japanese.
        assertEquals("私は毎日遅くまで働いていた。\n仕事が私のすべてだった。\nでも、ある日、一人で食べていて寂しくなった。\n", sentencesJapanese(text));
        com.liulishuo.filedownloader.FileDownloader.getImpl().unBindService();
        downloader.destroy();
    }

    // A free dialogue (11) downloads from the stand-in, is recorded installed and opens with its lines, their Japanese from its package.
    @Test
    public void freeDialogueDownloadsFromTheServerAndOpensWithItsLines() throws Exception {
        // Module 16 starts the dialogues list screen.
        Screens.openModule(Screens.mainMenu(), 16);
        DialoguesList screen = Screens.start(Screens.nextStarted());
        DialoguesListContainerFragment container = (DialoguesListContainerFragment) Screens.fragment(screen, DialoguesListContainerFragment.class);
        // The list is the first page of the container's ViewPager. It is found through the tag
        // FragmentPagerAdapter gives its pages, android:switcher:<pager id>:<position>.
        DialoguesListFragment list = (DialoguesListFragment) container.getChildFragmentManager().findFragmentByTag("android:switcher:" + container.viewPager.getId() + ":0");
        assertTrue(Screens.await(() -> list.adapter.getItemCount() > 0));
        // Finds the adapter position of dialogue 11, skipping other item types, in the same way
        // readingRow does for reading texts.
        int at = 0;
        while (!(list.adapter.getItem(at) instanceof DialogueListItem) || ((DialogueListItem) list.adapter.getItem(at)).getDialogue().getId() != 11) at++;
        // Scrolls to the position first, so the row is bound when row lays out the list.
        list.mRecyclerView.scrollToPosition(at);
        row(list.mRecyclerView, at).performClick();
        Screens.idle();
        // The download dialog is a child of the list fragment, stored under
        // DialogueInstallFragment.TAG.
        DialogueInstallFragment install = (DialogueInstallFragment) list.getChildFragmentManager().findFragmentByTag(DialogueInstallFragment.TAG);
        org.robolectric.android.controller.ServiceController<?> downloader = mountedStorageAndDownloaderService(screen);
        install.getView().findViewById(R.id.download_button).performClick();
        View open = install.getView().findViewById(R.id.redirect_after_installation_button);
        // The download is complete once dialogue 11 is among the installed ids and the open button
        // is visible.
        assertTrue(awaitTicking(() -> Dialogue.getInstalledIds(screen).contains(11L) && open.getVisibility() == View.VISIBLE));
        open.performClick();
        DialoguesActivity dialogue = Screens.start(Screens.nextStarted());
        // selectedDialogueId is boxed, hence the cast to long for the comparison.
        assertEquals(11L, (long) dialogue.selectedDialogueId);
        DialoguesGeneral2026Fragment text = (DialoguesGeneral2026Fragment) Screens.fragment(dialogue, DialoguesGeneral2026Fragment.class);
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < text.phraseAdapter.getItemCount(); i++) {
            // Only UtteranceItem entries are lines. Other adapter items are skipped.
            if (!(text.phraseAdapter.getItem(i) instanceof UtteranceItem)) continue;
            app.audiocache.Phrase line = ((UtteranceItem) text.phraseAdapter.getItem(i)).conversation;
            lines.append(line.getFormattedText(false, false, false)).append(' ').append(line.getMeaning("en")).append('\n');
        }
        // Ten lines are expected, and only the first two are checked word for word.
        assertEquals(10, lines.toString().split("\n").length);
        assertTrue(lines.toString(), lines.toString().startsWith("どうしたの？ What happened?\nナイフで指を切ってしまった。 I cut my finger with the knife.\n"));
        com.liulishuo.filedownloader.FileDownloader.getImpl().unBindService();
        downloader.destroy();
    }

    // A free phrase's sheet (phrases flashcards, phrase 1) analyses the phrase: the stand-in's analysis, decoded, is the page's body with its words.
    @Test
    public void phraseSheetAnalysisShowsThePhrasesWords() throws Exception {
        // Module 0's submenu, choice 40, opens the phrases flashcards for phrase 1.
        ModuleSubmenuFragment phrases = Screens.openModule(Screens.mainMenu(), 0);
        DorbenoFlashcardsMainActivity cards = Screens.start(Screens.choose(phrases, 40));
        PhrasesFlashcardsMainFragment card = (PhrasesFlashcardsMainFragment) Screens.fragment(cards, PhrasesFlashcardsMainFragment.class);
        // Showing the answer and then tapping the meaning opens the phrase's detail sheet.
        card.answerButton.performClick();
        Screens.idle();
        card.phraseMeaning.performClick();
        Screens.idle();
        PhraseDetailFragment sheet = (PhraseDetailFragment) Screens.fragment(cards, PhraseDetailFragment.class);
        assertTrue(Screens.await(() -> sheet.adapter.getItemCount() > 0));
        // Row 0 of the sheet is the analysis entry, identified by its h_f_phrase_analysis_row
        // text.
        View analyse = row(sheet.itemsRecycler, 0);
        assertEquals(app(R.string.h_f_phrase_analysis_row), Screens.texts(analyse).trim());
        analyse.performClick();
        assertTrue(Screens.await(() -> sheet.analysisArea.getVisibility() == View.VISIBLE));
        // The analysis reaches the WebView through loadDataWithBaseURL. Each expected fragment is
        // either a table row of word, reading and meaning, or a grammar pattern.
        String page = shadowOf(sheet.analysisWebView).getLastLoadDataWithBaseURL().data;
        for (String word : new String[]{"<td>私</td><td>わたし</td><td>I, me</td>", "<td>学生</td><td>がくせい</td><td>student</td>", "～は～です"}) {
            assertTrue(page, page.contains(word));
        }
    }

    /**
     * Makes the current user premium. Later steps depend on this, so the tests call it before
     * logIn and before opening any paid content.
     */
    private static void premium() throws Exception {
        // Records an owned, acknowledged jasensei_premium purchase with StoreHoldings, which clear
        // removes after each test.
        StoreHoldings.own("{\"orderId\":\"GPA.1234-5678-9012-34567\",\"packageName\":\"com.dorrevio.android.jasensei\","
                + "\"productId\":\"jasensei_premium\",\"purchaseTime\":1451606400000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-2016\",\"acknowledged\":true}");
        // Module 5's submenu, choice 100, opens the buy screen, where the app reads the purchase.
        // The wait ends once JaSenseiApplication.isPremium is true.
        BuyGooglePlay2025 buy = Screens.start(Screens.choose(Screens.openModule(Screens.mainMenu(), 5), 100));
        assertTrue(Screens.await(() -> JaSenseiApplication.isPremium(buy)));
    }

    /**
     * Returns the elements and synchro columns of the list with the given English name, joined by
     * a slash (for example 3|7|9/2), or null when no row matches.
     */
    private static String listElements(String name) {
        android.database.Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).openDatabase2()
                .rawQuery("SELECT elements, synchro FROM vocabulary_listes WHERE nom_en = ?", new String[]{name});
        String found = c.moveToFirst() ? c.getString(0) + "/" + c.getInt(1) : null;
        c.close();
        return found;
    }

    @Test
    public void premiumListSyncStoresAPrivateListAndFetchesItBack() throws Exception {
        premium();
        logIn("Sensei42");
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The ids 3, 0, 7 and 9 are stored as 3|7|9, because the 0 is dropped.
        new app.database.VocabularyListDao(context).open2().insertPrivateListWithIds("Ma liste", "My list", new ArrayList<>(Arrays.asList(3, 0, 7, 9)), context);
        // A synchro of 2 stays on the list until a sync sends it.
        assertEquals("3|7|9/2", listElements("My list"));
        ListsSrsSyncService service = Robolectric.buildService(ListsSrsSyncService.class).create().get();
        service.onHandleWork(new Intent().putExtra("action", 1));
        // Action 1 sends the list, after which synchro is no longer 2.
        assertFalse(listElements("My list").endsWith("/2"));
        DatabaseHelper.getInstance(context).openDatabase2().delete("vocabulary_listes", "nom_en = ?", new String[]{"My list"});
        assertEquals(null, listElements("My list"));
        // With the local row deleted, action 0 brings the list back from the server with the same
        // elements.
        service.onHandleWork(new Intent().putExtra("action", 0));
        assertTrue(listElements("My list").startsWith("3|7|9/"));
    }

    /** Opens lesson 1's quiz from its last page, with 15 questions of three choices, and passes it with 12 right. */
    private static LessonQuizFragment passQuiz(LessonsMainActivity lessons) {
        // Clears lesson 1's stored quiz questions before the quiz starts.
        DatabaseHelper.getInstance(lessons).openDatabase2().delete("lessons_quiz_questions", "leconId = ?", new String[]{"1"});
        LessonPagesFragment pages = (LessonPagesFragment) Screens.fragment(lessons, LessonPagesFragment.class);
        // The page that starts the quiz is the pager's last page.
        int last = pages.viewPager.getAdapter().getCount() - 1;
        pages.viewPager.setCurrentItem(last);
        Screens.idle();
        Fragment intro = ((LessonPagesFragment.LessonPagerAdapter) pages.viewPager.getAdapter()).getItem(last);
        intro.getView().findViewById(R.id.start_quiz_button).performClick();
        Screens.idle();
        LessonQuizFragment quiz = (LessonQuizFragment) Screens.fragment(lessons, LessonQuizFragment.class);
        StringBuilder answers = new StringBuilder();
        for (int i = 0; i < 15; i++) {
            // Question i has three choices, and its right answer is index i % 3.
            MultipleChoiceQuestion q = new MultipleChoiceQuestion("Q" + i, new ArrayList<>(Arrays.asList("a", "b", "c")), i % 3);
            q.setLastReview(100L + i);
            quiz.session.add(q);
            // Answers are 1-based and joined by dashes. For i below 12, i % 3 + 1 is the right
            // answer. For i from 12 to 14, (i + 1) % 3 + 1 is one choice further on and therefore
            // wrong. For example, i = 13 has right index 1 (answer 2) but sends 14 % 3 + 1 = 3.
            answers.append(i < 12 ? i % 3 + 1 : (i + 1) % 3 + 1).append('-');
        }
        // The answers go through the JavaScript interface the quiz page would call,
        // AndroidReadAlongGeneralQuiz, which is cast to the fragment's bridge type.
        Object bridge = shadowOf(quiz.webView).getJavascriptInterface("AndroidReadAlongGeneralQuiz");
        ((LessonQuizFragment.QuizJavascriptBridge) bridge).validateAnswers(answers.toString());
        Screens.idle();
        return quiz;
    }

    @Test
    public void passedLessonQuizReachesTheServerAndComesBackInTheProfile() throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        Screens.openModule(menu, 3);
        // Before any login, the feedback says the result is waiting for a login.
        LessonQuizFragment offline = passQuiz((LessonsMainActivity) Screens.start(Screens.nextStarted()));
        String notLogged = app(R.string.lesson_quiz_sync_pending_not_logged);
        assertTrue(Screens.await(() -> offline.feedbackHtml.contains(notLogged)));
        logIn("Sensei42");
        // Logging in sends the pending result. The wait ends once QuizSync is no longer running
        // and has nothing pending.
        assertTrue(Screens.await(() -> !app.export.QuizSync.running && !app.export.QuizSync.hasPending(RuntimeEnvironment.getApplication())));
        Screens.openModule(Screens.mainMenu(), 3);
        LessonQuizFragment quiz = passQuiz((LessonsMainActivity) Screens.start(Screens.nextStarted()));
        String saved = app(R.string.lesson_quiz_sync_saved);
        assertTrue(Screens.await(() -> quiz.feedbackHtml.contains(saved)));
        // 12 right answers add 12 points.
        assertTrue(quiz.feedbackHtml, quiz.feedbackHtml.contains(app(R.string.lesson_quiz_sync_points_added, 12)));
        CommunityActivity community = community();
        MyProfileFragment profile = (MyProfileFragment) Screens.fragment(community, MyProfileFragment.class);
        // 24 pts is the 12 from the result sent after login plus the 12 from this quiz.
        assertEquals("24 pts", profile.readingFluencyPointsView.getText().toString());
        assertEquals("24 pts", profile.pointsView.getText().toString());
    }

    /**
     * Reaches CommunityMenu through the older MainMenu activity. Screens.mainMenu runs first, and
     * then MainMenu is started with an explicit intent.
     */
    private static CommunityMenu oldCommunity() throws Exception {
        Screens.mainMenu();
        MainMenu old = Screens.start(MainMenu.class, new Intent(RuntimeEnvironment.getApplication(), MainMenu.class));
        Screens.click(old, R.id.button_main_menu_community);
        return Screens.start(Screens.nextStarted());
    }

    /**
     * Fills in the Login activity's fields, always with the password secret123, and submits the
     * form.
     */
    private static void loginForm(Login login, String user) {
        ((android.widget.TextView) login.findViewById(R.id.text_community_login_username)).setText(user);
        ((android.widget.TextView) login.findViewById(R.id.text_community_login_password)).setText("secret123");
        Screens.click(login, R.id.button_community_login_submit);
    }

    @Test
    public void oldCommunityMenuLogsInShowsMyProfileAndLogsOut() throws Exception {
        CommunityMenu menu = oldCommunity();
        // While nobody is logged in, the logout button is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.ButtonLogout).getVisibility());
        Screens.click(menu, R.id.ButtonMyProfile);
        MyProfile nobody = Screens.start(Screens.nextStarted());
        // Without a user, MyProfile finishes at once and starts CommunityMenu again.
        assertTrue(nobody.isFinishing());
        assertEquals(CommunityMenu.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(register(base + "/en/mobile/registration", "Sensei42").contains("created"));
        Screens.click(menu, R.id.ButtonLogin);
        Login login = Screens.start(Screens.nextStarted());
        loginForm(login, "nobody77");
        assertTrue(Screens.await(() -> "Unknown username".equals(ShadowToast.getTextOfLatestToast())));
        // An unknown name keeps the login screen open.
        assertFalse(login.isFinishing());
        loginForm(login, "sensei42");
        final Intent[] next = new Intent[1];
        // The one-element array keeps the intent taken inside the lambda, so it can be started
        // once the wait ends.
        assertTrue(Screens.await(() -> (next[0] = Screens.nextStarted()) != null));
        MyProfile profile = Screens.start(next[0]);
        assertTrue(login.isFinishing());
        // The profile's text starts with the stored name, Sensei42, although sensei42 was typed.
        assertTrue(Screens.texts(profile), Screens.texts(profile).startsWith("Sensei42\n"));
        assertEquals("0", ((android.widget.TextView) profile.findViewById(R.id.text_community_myprofile_points)).getText().toString());
        CommunityMenu again = oldCommunity();
        // A new CommunityMenu hides its login button while a user is logged in. Logging out clears
        // the user and swaps the visibility of the two buttons.
        assertEquals(View.GONE, again.findViewById(R.id.ButtonLogin).getVisibility());
        Screens.click(again, R.id.ButtonLogout);
        assertFalse(SessionHelper.hasCurrentUser(again));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ButtonLogin).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.ButtonLogout).getVisibility());
    }

    @Test
    public void logOutFromTheProfileAsksFirstThenShowsTheProfileInfo() throws Exception {
        CommunityActivity community = logIn("Sensei42");
        MyProfileFragment profile = (MyProfileFragment) Screens.fragment(community, MyProfileFragment.class);
        profile.logoutButton.performClick();
        Screens.idle();
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        // The first click only asks for confirmation, with the community_main_menu_log_out_confirm
        // text.
        assertTrue(latestDialogText().contains(app(R.string.community_main_menu_log_out_confirm)));
        ((androidx.appcompat.app.AlertDialog) ask).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        // The negative button keeps the user logged in.
        assertTrue(SessionHelper.hasCurrentUser(community));
        profile.logoutButton.performClick();
        Screens.idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // After the positive button the user is removed, and ProfileInfoFragment takes the place
        // of MyProfileFragment.
        assertFalse(SessionHelper.hasCurrentUser(community));
        assertTrue(Screens.fragment(community, ProfileInfoFragment.class) != null);
        assertTrue(Screens.fragment(community, MyProfileFragment.class) == null);
    }

    // The host has no credential service (Screens.hostWithoutCredentialService): the sign-in ends as on a device with no Google account.
    @Test
    public void googleRegistrationOpensTheSignInScreenAndClosesTheSheet() throws Exception {
        CommunityActivity community = community();
        Screens.click(community, R.id.ButtonCreateProfile);
        ChooseRegistrationFragment choose = (ChooseRegistrationFragment) Screens.fragment(community, ChooseRegistrationFragment.class);
        choose.getView().findViewById(R.id.choose_registration_google).performClick();
        Screens.idle();
        Intent intent = Screens.nextStarted();
        // Choosing the Google option starts RegisterGoogle with FLAG_ACTIVITY_NEW_TASK and removes
        // the choice sheet.
        assertEquals(RegisterGoogle.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(choose.isAdded());
        RegisterGoogle google = Screens.start(intent);
        // On this host the sign-in screen shows google_signin_error and finishes.
        assertEquals(app(R.string.google_signin_error), ShadowToast.getTextOfLatestToast());
        assertTrue(google.isFinishing());
    }

    /**
     * Returns true when any pending job runs the given service class, comparing class names only.
     */
    private static boolean scheduled(Class<?> service) {
        for (android.app.job.JobInfo job : jobs().getAllPendingJobs()) {
            if (job.getService().getClassName().equals(service.getName())) return true;
        }
        return false;
    }

    /**
     * Posts results to /mobile/tests2025/saveresults as another device would, without going
     * through the app.
     */
    private String saveResults(String user, String results) throws Exception {
        FormBody form = new FormBody.Builder().add("username", user).add("pending_results", results).build();
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(base + "/mobile/tests2025/saveresults").post(form).build()).execute()) {
            return r.body().string();
        }
    }

    @Test
    public void mainMenuSyncsVerbResultsMadeOnAnotherDevice() throws Exception {
        premium();
        logIn("Sensei42");
        // Two results are joined by *||*. The second has no date and no wrong_word_ids.
        assertTrue(saveResults("sensei42", "{\"inflection_code\":\"te_form\",\"right\":3,\"wrong\":1,\"wrong_word_ids\":\"12\",\"sync_tag\":\"tablet-1\",\"date\":\"2026-12-01 10:00:00\"}"
                + "*||*{\"inflection_code\":\"ta_form\",\"right\":2,\"wrong\":0,\"sync_tag\":\"tablet-2\"}").contains("\"result\""));
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Sets the verb results' last sync time, in seconds, to 60 s ago before the main menu
        // opens.
        AppPreferences.getPreferences(context, "verbs_module_prefs").edit().putLong("verbs_quiz_conjugate_results_sync_timestamp", System.currentTimeMillis() / 1000 - 60).commit();
        Screens.mainMenu();
        assertTrue(scheduled(VerbsSyncService.class));
        // The job the main menu scheduled is run here by calling the service directly.
        Robolectric.buildService(VerbsSyncService.class).create().get().onHandleWork(new Intent());
        android.database.Cursor c = DatabaseHelper.getInstance(context).openDatabase2()
                .rawQuery("SELECT inflection_code, right, wrong, sync_tag FROM verbs_results", null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) rows.append(c.getString(0)).append('/').append(c.getInt(1)).append('/').append(c.getInt(2)).append('/').append(c.getString(3)).append(';');
        c.close();
        // Only te_form/3/1/tablet-1 is found in verbs_results. The ta_form result, which was sent
        // without a date, is not among the rows.
        assertEquals("te_form/3/1/tablet-1;", rows.toString());
    }

    @Test
    public void mainMenuChecksTheLanguagePacksOnceADayAndOffersTheNewOnes() throws Exception {
        // This test starts its own server, with a root holding only a language pack folder. It
        // points jasensei.server at that server, replacing the one from startServer.
        Path root = Files.createTempDirectory("standin-packs");
        Files.createDirectories(root.resolve("packages/languagepacks"));
        languagePack(root, "20261201");
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        jasensei.server.Server.main(new String[]{String.valueOf(port), root.toString()});
        System.setProperty("jasensei.server", "http://127.0.0.1:" + port);
        android.content.Context context = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences prefs = AppPreferences.getPreferences(context, "application_prefs");
        AppPreferences.setLanguage(context, java.util.Locale.GERMAN, "de");
        // Two days ago in seconds: 2 × 86400 = 172800 s before now.
        long twoDaysAgo = System.currentTimeMillis() / 1000 - 2 * 86400;
        prefs.edit().putLong("languagepacks_last_availability_check", twoDaysAgo).commit();
        Screens.mainMenu();
        assertTrue(scheduled(CheckLanguagePackAvailabilityService.class));
        // The check stamp is now more than one day later than twoDaysAgo, so opening the main menu
        // renewed it.
        assertTrue(prefs.getLong("languagepacks_last_availability_check", 0) > twoDaysAgo + 86400);
        jobs().cancelAll();
        Screens.mainMenu();
        // With the stamp renewed, opening the main menu again schedules no check.
        assertFalse(scheduled(CheckLanguagePackAvailabilityService.class));
        Robolectric.buildService(CheckLanguagePackAvailabilityService.class).create().get().onHandleWork(new Intent());
        // The check finds pack 20261201 not yet installed and sets the flag.
        assertTrue(prefs.getBoolean("languagepacks_new_files_available", false));
        MainMenuActivity menu = Screens.mainMenu();
        app.examplesentences.LanguageDownloadFragment offer = (app.examplesentences.LanguageDownloadFragment) Screens.fragment(menu, app.examplesentences.LanguageDownloadFragment.class);
        // Showing the offer resets the flag.
        assertFalse(prefs.getBoolean("languagepacks_new_files_available", true));
        // the user takes it: once installed, the same pack is no longer offered; a newer one is
        org.robolectric.android.controller.ServiceController<?> downloader = mountedStorageAndDownloaderService(menu);
        assertTrue(Screens.await(() -> offer.getView().findViewById(R.id.per_interval_install_interface).getVisibility() == View.VISIBLE));
        offer.getView().findViewById(R.id.button_yes).performClick();
        // The install is complete once module 100, locale de, records 20261201 as its latest file
        // date.
        assertTrue(awaitTicking(() -> "20261201".equals(installedPackDate())));
        android.database.Cursor page = DatabaseHelper.getInstance(context).openDatabase2().rawQuery("SELECT texte FROM lessons_pages WHERE langue = ?", new String[]{"de"});
        // The German page from the pack's SQL was applied, including the double-quoted value with
        // an apostrophe.
        assertTrue(page.moveToFirst() && "Wie geht's?".equals(page.getString(0)));
        page.close();
        Robolectric.buildService(CheckLanguagePackAvailabilityService.class).create().get().onHandleWork(new Intent());
        // The same date is already installed, so the check finds nothing new.
        assertFalse(prefs.getBoolean("languagepacks_new_files_available", false));
        languagePack(root, "20261215");
        Robolectric.buildService(CheckLanguagePackAvailabilityService.class).create().get().onHandleWork(new Intent());
        // A pack with a later date is offered again.
        assertTrue(prefs.getBoolean("languagepacks_new_files_available", false));
        // Unbinds the app from the downloader and destroys the service built for this test.
        com.liulishuo.filedownloader.FileDownloader.getImpl().unBindService();
        downloader.destroy();
    }

    /** A German language pack of the free base content (module 100) dated {@code date}, one file named as the app's install reads it. */
    private static void languagePack(Path root, String date) throws Exception {
        // The zip is named common_de_<date>.zip and holds one entry, 100_lp_100_de_<date>.sql. For
        // example, the date 20261215 gives common_de_20261215.zip.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(Files.newOutputStream(root.resolve("packages/languagepacks/common_de_" + date + ".zip")))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("100_lp_100_de_" + date + ".sql"));
            // a value in double quotes with an apostrophe inside
            zip.write("INSERT INTO lessons_pages (leconId, langue, titre, texte, numero) VALUES (1, \"de\", \"Begrüßung\", \"Wie geht's?\", 1);\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            zip.closeEntry();
        }
    }

    /**
     * Returns the latest file date installed for module 100 and locale de, or null when no row
     * matches.
     */
    private static String installedPackDate() {
        android.database.Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).openDatabase2()
                .rawQuery("SELECT latest_file_date FROM language_packs_installation WHERE module_id = ? AND locale = ?", new String[]{"100", "de"});
        String date = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return date;
    }

    /**
     * The application's JobScheduler, whose pending jobs scheduled reads and whose cancelAll
     * clears them.
     */
    private static android.app.job.JobScheduler jobs() {
        return (android.app.job.JobScheduler) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE);
    }

    // a logged-in user's quiz result is sent: the stand-in counts the 3 right answers as points, which the score board shows
    @Test
    public void quizResultOfALoggedInUserIsSentAndShowsThePointsEarned() throws Exception {
        logIn("Sensei42");
        // Module 1's submenu, choice 10, opens the vocabulary quiz setup.
        com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Setup setup = Screens.start(Screens.choose(Screens.openModule(Screens.mainMenu(), 1), 10));
        // The answering steps are shared with VocabularyJobsTest, which answers three due words.
        android.app.Activity result = VocabularyJobsTest.answerThreeDueWords(setup);
        assertTrue(Screens.await(() -> Screens.texts(result).contains(app(R.string.points_short_format_plus, 3))));
        // No delayed-points note appears, and the toast reports the same 3 points.
        assertFalse(Screens.texts(result).contains(app(R.string.end_quiz_points_delayed)));
        assertEquals(app(R.string.user_points_notification, 3), ShadowToast.getTextOfLatestToast());
    }

    // the app's start, for a logged-in user: the day's study time so far is backed up, the SRS rows changed on this device are synced
    @Test
    public void appStartBacksUpTheDaysStudyTimeAndSyncsTheChangedReviews() throws Exception {
        premium();
        logIn("Sensei42");
        // Statics of earlier tests: a day sync may have ended with its main looper before clearing its flag, and
        // JobIntentService keeps the job scheduler of the first application that it met.
        app.studytime.log.TodaySync.syncInProgress = false;
        // Reflection reaches JobIntentService's private static sClassWorkEnqueuer map. Clearing it
        // makes the next enqueue use this test's application.
        java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Entering, advancing the clock by 10 s and exiting records 10000 ms of study time.
        app.studytime.StudyTimeFacade.getInstance().getSignalBridge().onContextEntered();
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(10));
        app.studytime.StudyTimeFacade.getInstance().getSignalBridge().onContextExited();
        // Inserts a tracking row for word id 4 on this device, which the sync must then send.
        new app.database.VocabularyTrackingDao(context).open2().insertElement(4, 0, 0, 2.5f, 0, 0, 0, 0.0f, 0); // a word taken up here
        // Cancelling the pending jobs means scheduled only sees what this start of the main menu
        // schedules.
        jobs().cancelAll();
        Screens.mainMenu();
        // The day's backup must hold at least the 10000 ms recorded above.
        assertTrue(Screens.await(() -> new app.studytime.log.TodaySync(context).getLastProgressBackupTotalMs() >= 10000L));
        assertTrue(scheduled(ListsSrsSyncService.class));
        runListsSrsSync();
        android.database.Cursor c = DatabaseHelper.getInstance(context).openDatabase2().rawQuery("SELECT synchro FROM vocabulary_tracking WHERE motId = ?", new String[]{"4"});
        assertTrue(c.moveToFirst());
        // After the sync, word 4's synchro is no longer 2.
        assertFalse(c.getInt(0) == 2);
        c.close();
    }

    // the community screen sent to the background once and brought back still switches to the profile when the user logs in
    @Test
    public void communityBackFromTheBackgroundShowsTheProfileAfterLogin() throws Exception {
        assertTrue(register(base + "/en/mobile/registration", "Sensei42").contains("created"));
        Screens.openModule(Screens.mainMenu(), 3);
        LessonsMainActivity lessons = Screens.start(Screens.nextStarted());
        shadowOf(lessons).clickMenuItem(R.id.action_community);
        // Builds CommunityActivity with a controller, so its life cycle can be driven step by
        // step.
        org.robolectric.android.controller.ActivityController<CommunityActivity> controller = Robolectric.buildActivity(CommunityActivity.class, Screens.nextStarted()).setup();
        Screens.idle();
        // Pausing, stopping and saving state, then restarting and resuming, is how the screen goes
        // to the background and comes back.
        controller.pause().stop().saveInstanceState(new android.os.Bundle());
        controller.restart().resume();
        Screens.idle();
        CommunityActivity community = controller.get();
        CommunityLoginFragment login = loginDialog(community);
        submit(login, "sensei42", "any-password");
        // The login must still register its sync receiver after the restart, and the profile must
        // appear once the sync has run.
        assertTrue(Screens.await(() -> login.syncReceiver != null));
        runListsSrsSync();
        assertTrue(Screens.await(() -> Screens.fragment(community, MyProfileFragment.class) != null));
    }
}
