/*
 * Robolectric tests that drive the app's own screens and stores, starting from the main menu: the
 * premium purchase and lock, the module manager, the main menu grid and modules sheet, the today
 * panel, notifications, community login, options, backups and restore, study time, ads and the
 * rate card. Each test reaches a screen through the Screens helpers, acts on real views or
 * fragments, and then checks visible text, started intents, toasts, dialogs, preferences or
 * database rows. Owned store purchases are seeded through StoreHoldings before a purchase screen
 * opens. The study time singleton is rebuilt before every test. After every test the background
 * pool is drained and the seeded purchases and server address are cleared, so no state leaks into
 * the next test.
 */
package com.dorrevio.android.jasensei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.StoreHoldings;
import com.dorrevio.android.jasensei.modules.community.CommunityActivity;
import com.dorrevio.android.jasensei.modules.lessons.list.activities.LessonsMainActivity;
import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenu;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;
import com.dorrevio.android.jasensei.modules.main.activities.ThanksForBuying;
import com.dorrevio.android.jasensei.modules.modulemanager.main.activities.ModuleManagerInstallActivity;
import com.dorrevio.android.jasensei.modules.options.activities.AboutJaSensei;
import com.dorrevio.android.jasensei.modules.options.activities.LanguageSetup;
import com.dorrevio.android.jasensei.modules.options.activities.TextToSpeechSetup;
import com.dorrevio.android.jasensei.modules.options.activities.OptionsMenu;
import com.dorrevio.android.jasensei.modules.options.activities.RestoreStats;
import com.dorrevio.android.jasensei.modules.common.listmanager2026.ui.ListManager2026Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.ArrayList;

import app.menudialogs.DailyStudyGoalDialogFragment;
import app.menudialogs.ModuleSubmenuFragment;
import app.menudialogs.ModulesBottomSheet;
import app.menudialogs.NotificationPermissionDialog;
import app.mainmenu.MenuHeaderItem;
import app.mainmenu.MenuModuleItem;
import app.mainmenu.MenuSettingsItem;
import app.mainmenu2.MainMenuFragment;
import app.mainmenu2.TodayFragment;
import app.prefs.AppPreferences;
import app.prefs.MainMenuModules;
import app.studytime.StudyTimeFacade;
import app.studytime.log.DailyGoal;
import deals.StoreLicenses;

/** The app's own jobs: premium offer and lock, module manager, main menu modules, today panel, notifications, community, options. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /** The study time facade is a static singleton: each test (a new application) starts on its own. */
    @Before
    public void freshStudyTime() {
        // Setting INSTANCE to null first lets init build a new facade bound to this test's
        // application, instead of keeping the one from the previous test. The study time totals
        // asserted below therefore start from zero.
        StudyTimeFacade.INSTANCE = null;
        StudyTimeFacade.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void emptyTheStore() {
        // Tasks started on the shared AsyncTask pool can outlive the test. Waiting until no task
        // is running and none is queued keeps them from writing into the next test's database or
        // preferences.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        Screens.await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Only the rate card test sets this property. Clearing it here means every other test runs
        // with no server address set.
        System.clearProperty("jasensei.server");
        // Purchases seeded with StoreHoldings.own stay in a static list. Without this clear, the
        // next test would start as a paid user.
        StoreHoldings.clear();
    }

    /**
     * An unpaid user who opens module 5's submenu sees neither install button and finds the
     * premium row with link id 100. Choosing that row starts the 2025 purchase screen. The buy
     * button is awaited until it is enabled and labelled with the product id, then clicked. The
     * dialog that follows carries the unavailable-billing message, the user stays unpaid and no
     * further activity starts.
     */
    @Test
    public void premiumRowShowsTheProductUnpaidAndThePurchaseEndsWithTheAppsAnswer() throws Exception {
        ModuleSubmenuFragment sub = Screens.openModule(Screens.mainMenu(), 5);
        assertEquals(View.GONE, sub.installedButton.getVisibility());
        assertEquals(View.GONE, sub.notInstalledButton.getVisibility());
        assertTrue(hasRow(sub, 100));
        Intent intent = Screens.choose(sub, 100);
        assertEquals(BuyGooglePlay2025.class.getName(), intent.getComponent().getClassName());
        BuyGooglePlay2025 buy = Screens.start(intent);
        final TextView buyButton = buy.findViewById(R.id.item_premium_buy);
        // The label starts with the product id once the product details reach the screen, and the
        // button is disabled until then. That is why the click has to wait for this check.
        assertTrue(Screens.await(() -> buyButton.isEnabled() && buyButton.getText().toString().startsWith("jasensei_premium")));
        assertEquals(View.VISIBLE, buy.findViewById(R.id.item_premium_area).getVisibility());
        assertFalse(JaSenseiApplication.isPremium(buy));
        buyButton.performClick();
        String text = app(R.string.buy_google_billing_service_unavailable);
        // latestDialogText returns an empty string while no dialog is showing, so this condition
        // stays false until the unavailable-service dialog appears.
        assertTrue(Screens.await(() -> latestDialogText().contains(text)));
        assertFalse(JaSenseiApplication.isPremium(buy));
        // A null result here means the failed purchase opened neither the thanks screen nor any
        // other activity.
        assertNull(Screens.nextStarted());
    }

    /**
     * Each pair is a module id and the row to choose in that module's submenu: {4, 3}, {5, 8}, {1,
     * 11} and {13, 43}. For an unpaid user Screens.choose returns null for every pair and the
     * premium lock dialog shows its message instead.
     */
    @Test
    public void listsRowsShowThePremiumLockToAnUnpaidUser() throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        int[][] moduleAndRow = {{4, 3}, {5, 8}, {1, 11}, {13, 43}};
        for (int[] pair : moduleAndRow) {
            ModuleSubmenuFragment sub = Screens.openModule(menu, pair[0]);
            assertNull(Screens.choose(sub, pair[1]));
            assertTrue(latestDialogText().contains(app(R.string.listmanager2026_premium_dialog_message)));
            // Both the dialog and the submenu are dismissed, and the looper is idled, so the next
            // pair opens a fresh submenu and its own dialog becomes the latest one.
            ShadowDialog.getLatestDialog().dismiss();
            sub.dismiss();
            Screens.idle();
        }
        // The last round accepts the lock: the dialog's positive button leads to the 2025 purchase
        // screen, which is read from the next started intent.
        ModuleSubmenuFragment sub = Screens.openModule(menu, 4);
        Screens.choose(sub, 3);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(BuyGooglePlay2025.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    /**
     * A premium purchase seeded in the store is restored when the purchase screen opens. The
     * screen then starts the thanks screen and the user becomes premium. Afterwards module 5's
     * submenu no longer offers the premium row, its install button opens the module manager with
     * module 5 selected, and its list row 8 opens the list manager instead of the lock dialog.
     */
    @Test
    public void restoredStorePurchaseMakesThePremiumAndOpensTheLists() throws Exception {
        StoreHoldings.own("{\"orderId\":\"GPA.1234-5678-9012-34567\",\"packageName\":\"com.dorrevio.android.jasensei\","
                + "\"productId\":\"jasensei_premium\",\"purchaseTime\":1451606400000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-2016\",\"acknowledged\":true}");
        MainMenuActivity menu = Screens.mainMenu();
        BuyGooglePlay2025 buy = Screens.start(Screens.choose(Screens.openModule(menu, 4), 100));
        final Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda, since a captured local must
        // be effectively final. The restore does not finish at once, so the next started intent is
        // awaited rather than read a single time.
        assertTrue(Screens.await(() -> (next[0] = Screens.nextStarted()) != null));
        assertEquals(ThanksForBuying.class.getName(), next[0].getComponent().getClassName());
        assertTrue(JaSenseiApplication.isPremium(buy));
        ModuleSubmenuFragment sub = Screens.openModule(Screens.mainMenu(), 5);
        assertFalse(hasRow(sub, 100));
        // This test does not set the module's install state, so either the installed or the
        // not-installed button can be the visible one. The test only needs whichever is visible to
        // open the module manager.
        View installState = sub.installedButton.getVisibility() == View.VISIBLE ? sub.installedButton : sub.notInstalledButton;
        assertEquals(View.VISIBLE, installState.getVisibility());
        installState.performClick();
        Screens.idle();
        Intent manager = Screens.nextStarted();
        assertEquals(ModuleManagerInstallActivity.class.getName(), manager.getComponent().getClassName());
        // -1 is the default value, so an intent that lacks the extra fails this assertion instead
        // of passing with some other number.
        assertEquals(5, manager.getIntExtra("ARGS_SELECTED_MODULE_ID", -1));
        Intent lists = Screens.choose(sub, 8);
        assertEquals(ListManager2026Activity.class.getName(), lists.getComponent().getClassName());
    }

    /**
     * Four holdings are seeded: three premium entries and one for the N3 vocabulary product. The
     * pending entry, whose purchase state is 4, must bring up the pending-purchase dialog naming
     * its order id. None of the premium entries may grant premium, while the vocabulary product
     * must be licensed. The buy button is enabled again afterwards, so the user can still buy.
     */
    @Test
    public void storeRestoreKeepsOnlyVerifiedPremiumPurchases() throws Exception {
        StoreHoldings.own("{\"orderId\":\"GPA.2222-3333-4444-44444\",\"packageName\":\"com.dorrevio.android.jasensei\","
                + "\"productId\":\"jasensei_premium\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
                + "\"developerPayload\":\"a123456789012345678901234567890123\",\"purchaseToken\":\"token-payload\",\"acknowledged\":true}");
        StoreHoldings.own("{\"orderId\":\"GPA.2222-3333-4444-77777\",\"packageName\":\"com.dorrevio.android.jasensei\","
                + "\"productId\":\"jasensei_voc_jlpt_n3\",\"purchaseTime\":1451606400000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-n3\",\"acknowledged\":true}");
        StoreHoldings.own("{\"orderId\":\"GPA.2222-3333-4444-55555\",\"packageName\":\"com.dorrevio.android.jasensei\","
                + "\"productId\":\"jasensei_premium\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-2023\",\"acknowledged\":true}");
        StoreHoldings.own("{\"orderId\":\"GPA.2222-3333-4444-66666\",\"packageName\":\"com.dorrevio.android.jasensei\","
                + "\"productId\":\"jasensei_premium\",\"purchaseTime\":1451606400000,\"purchaseState\":4,"
                + "\"purchaseToken\":\"token-pending\",\"acknowledged\":false}");
        BuyGooglePlay2025 buy = Screens.start(Screens.choose(Screens.openModule(Screens.mainMenu(), 4), 100));
        // The expected text is the format string filled with the pending entry's order id, so a
        // dialog about any other entry would not match.
        String pending = app(R.string.google_billing_pending_purchase_info, "GPA.2222-3333-4444-66666");
        assertTrue(Screens.await(() -> latestDialogText().contains(pending)));
        final TextView buyButton = buy.findViewById(R.id.item_premium_buy);
        assertTrue(Screens.await(() -> buyButton.isEnabled()));
        assertFalse(JaSenseiApplication.isPremium(buy));
        // Licenses are checked per product id. Within one restore the premium id stays unlicensed
        // while the vocabulary id is licensed.
        assertFalse(StoreLicenses.checkLicense(buy, "jasensei_premium"));
        assertTrue(StoreLicenses.checkLicense(buy, "jasensei_voc_jlpt_n3"));
    }

    /**
     * The h2000dp qualifier makes the screen 2000 dp tall, so more of the today panel is laid out
     * at once.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void todayLearningTileSendsToTheModuleManager() throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        // the tiles come after the lesson card and the reviews: the user scrolls the today panel to them
        RecyclerView today = menu.findViewById(R.id.today_recycler_view);
        // Scrolling to the last adapter position lays out the learning tiles at the end of the
        // list, so their views exist for the search below.
        today.scrollToPosition(today.getAdapter().getItemCount() - 1);
        Screens.idle();
        // Several cards share this id. The vocabulary card is therefore found by its id together
        // with the vocabulary module name among its texts.
        View vocabulary = findLabelledCard(menu.getWindow().getDecorView(), R.id.today_learning_module_action_card, app(R.string.module_name_vocabulary));
        // The failure message lists every text on the menu, which shows what was laid out instead
        // of the card.
        assertNotNull(Screens.texts(menu), vocabulary);
        vocabulary.performClick();
        Screens.idle();
        // The vocabulary module is not installed here, so the tile shows the install toast and
        // starts the module manager with module 1 preselected.
        assertEquals(app(R.string.install_vocabulary_module), ShadowToast.getTextOfLatestToast());
        Intent intent = Screens.nextStarted();
        assertEquals(ModuleManagerInstallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("ARGS_SELECTED_MODULE_ID", -1));
        ModuleManagerInstallActivity manager = Screens.start(intent);
        int position = manager.indexOfModule(1);
        assertTrue(manager.adapter.isSelected(position));
        // The manager lists 17 modules. Clicking module 16 starts nothing, while clicking module 0
        // starts that module's installation screen.
        assertEquals(17, manager.adapter.getItemCount());
        clickRecyclerItem(manager.recyclerView, manager.indexOfModule(16));
        assertNull(Screens.nextStarted());
        clickRecyclerItem(manager.recyclerView, manager.indexOfModule(0));
        Intent install = Screens.nextStarted();
        assertEquals(com.dorrevio.android.jasensei.modules.dorbeno.installation.activities.Install.class.getName(), install.getComponent().getClassName());
        ConnectivityManager network = (ConnectivityManager) manager.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the installation screen finds no connection, and it shows the
        // no-internet dialog once started.
        shadowOf(network).setActiveNetworkInfo(null);
        Screens.start(install);
        assertTrue(latestDialogText().contains(app(R.string.module_no_internet_connection)));
    }

    /**
     * The h3000dp qualifier makes the screen tall enough to lay out the whole grid, including the
     * settings item, so every item can be clicked.
     */
    @Test
    @Config(qualifiers = "h3000dp")
    public void modulesSheetChoosesTheModulesOfTheGrid() {
        MainMenuActivity menu = Screens.mainMenu();
        MainMenuFragment grid = (MainMenuFragment) Screens.fragment(menu, MainMenuFragment.class);
        // The grid recycles views as it lays out, and dropRecycledViews discards them rather than
        // pooling them.
        dropRecycledViews(grid.recyclerView);
        clickRecyclerItem(grid.recyclerView, positionOf(grid, MenuSettingsItem.class));
        ModulesBottomSheet sheet = (ModulesBottomSheet) grid.getParentFragmentManager().findFragmentByTag("fragment_main_menu_modules_bottom_sheet");
        assertNotNull(sheet);
        assertEquals(17, sheet.options.size());
        // Every one of the 17 cards is clicked once, iterating over a copy of the list. After
        // that, apply is disabled and clicking it leaves the sheet added.
        for (ModulesBottomSheet.ModuleOptionHolder option : new ArrayList<>(sheet.options)) {
            option.card.performClick();
        }
        assertFalse(sheet.applyButton.isEnabled());
        sheet.applyButton.performClick();
        Screens.idle();
        assertTrue(sheet.isAdded());
        // Choosing modules 4, 5 and 1 enables apply. Applying closes the sheet and stores the ids
        // in click order, "[4, 5, 1]".
        clickOption(sheet, 4);
        clickOption(sheet, 5);
        clickOption(sheet, 1);
        assertTrue(sheet.applyButton.isEnabled());
        sheet.applyButton.performClick();
        Screens.idle();
        assertFalse(sheet.isAdded());
        assertEquals("[4, 5, 1]", MainMenuModules.loadPrimaryIds(menu).toString());
        // With three chosen modules the header sits at position 3, after positions 0 to 2. A new
        // menu then starts with module 4 at position 0, and the other modules still appear under
        // their own title.
        assertTrue(positionOf(grid, MenuHeaderItem.class) == 3);
        MainMenuActivity again = Screens.mainMenu();
        MainMenuFragment grid2 = (MainMenuFragment) Screens.fragment(again, MainMenuFragment.class);
        assertEquals("4", ((MenuModuleItem) grid2.adapter.getItem(0)).getModel().getType() + "");
        assertTrue(Screens.texts(again).contains(app(R.string.main_menu_other_modules_title)));
    }

    /**
     * The default goal is 5 minutes: the panel shows "0 min / 5 min", the objective text is
     * visible, and the 5-minute check is marked on the first card. Choosing the 15-minute card
     * stores 15 and shows "0 min / 15 min". It also hides the objective text, and the streak reads
     * 0 since no time was studied.
     */
    @Test
    public void todayPanelSetsTheDailyGoal() {
        MainMenuActivity menu = Screens.mainMenu();
        TodayFragment today = (TodayFragment) Screens.fragment(menu, TodayFragment.class);
        assertEquals("0 min / 5 min", today.durationText.getText().toString());
        assertEquals(View.VISIBLE, today.objectiveText.getVisibility());
        today.textContainer.performClick();
        Screens.idle();
        DailyStudyGoalDialogFragment sheet = (DailyStudyGoalDialogFragment) today.getChildFragmentManager().findFragmentByTag("daily_study_goal_bottom_sheet");
        assertNotNull(sheet);
        assertEquals(View.VISIBLE, sheet.check5.getVisibility());
        // indexOfChild returning 0 means the 5-minute card is the first child of its parent.
        assertEquals(0, ((android.view.ViewGroup) sheet.card5.getParent()).indexOfChild(sheet.card5));
        assertEquals(View.INVISIBLE, sheet.check15.getVisibility());
        sheet.card15.performClick();
        Screens.idle();
        assertEquals(15, DailyGoal.getGoalMinutes(menu));
        assertEquals("0 min / 15 min", today.durationText.getText().toString());
        assertEquals(View.GONE, today.objectiveText.getVisibility());
        assertTrue(today.streakText.getText().toString().contains("0"));
    }

    /**
     * The first main menu visit does not ask for the notification permission; the second visit
     * shows the dialog tagged "notif_perm". Pressing later closes the dialog and stores the
     * intervals preference, whose value must end with "|1".
     */
    @Test
    public void secondVisitAsksForNotificationsAndLaterPostponesIt() {
        MainMenuActivity first = Screens.mainMenu();
        assertNull(first.getSupportFragmentManager().findFragmentByTag("notif_perm"));
        MainMenuActivity second = Screens.mainMenu();
        DialogFragment ask = (DialogFragment) second.getSupportFragmentManager().findFragmentByTag("notif_perm");
        assertNotNull(ask);
        assertNotNull(ask.getView());
        ask.getView().findViewById(R.id.button_later).performClick();
        Screens.idle();
        String stored = AppPreferences.getPreferences(second, "application_prefs").getString("notifications_intervals", "");
        // The stored value is passed as the assertion message, so a failure shows what was
        // actually written.
        assertTrue(stored, stored.endsWith("|1"));
        assertFalse(ask.isAdded());
    }

    /**
     * The lessons tile is the menu module item of type 3. The loop keeps the last matching
     * position. If none matches, -1 stays, and holderView then fails with a missing row.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void longPressOnLessonsPostsThePromoNotification() {
        MainMenuActivity menu = Screens.mainMenu();
        MainMenuFragment grid = (MainMenuFragment) Screens.fragment(menu, MainMenuFragment.class);
        int lessons = -1;
        for (int i = 0; i < grid.adapter.getItemCount(); i++) {
            if (grid.adapter.getItem(i) instanceof MenuModuleItem && ((MenuModuleItem) grid.adapter.getItem(i)).getModel().getType() == 3) lessons = i;
        }
        View tile = holderView(grid.recyclerView, lessons);
        // A long press on the tile posts exactly one notification, with id 1, whose text starts
        // with "-50% ".
        tile.performLongClick();
        Screens.idle();
        NotificationManager manager = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        // The text is read from the notification's "android.text" extra. String.valueOf turns a
        // missing text into "null", so the assertion below fails with a message instead of a null
        // pointer.
        String text = String.valueOf(shadowOf(manager).getNotification(1).extras.getCharSequence("android.text"));
        assertTrue(text, text.startsWith("-50% "));
    }

    /**
     * The community screen is reached through the lessons screen's action bar. Submitting the
     * empty form shows the username-not-valid toast. With a username and password filled in and no
     * server address set in this test, the login ends with the unknown sync error and no user is
     * stored.
     */
    @Test
    public void communityLoginAnswersBadFieldsAndTheMissingServer() throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        MainMenuFragment grid = (MainMenuFragment) Screens.fragment(menu, MainMenuFragment.class);
        grid.openModule(3);
        Screens.idle();
        LessonsMainActivity lessons = Screens.start(Screens.nextStarted());
        shadowOf(lessons).clickMenuItem(R.id.action_community);
        CommunityActivity community = Screens.start(Screens.nextStarted());
        Screens.click(community, R.id.ButtonLogin);
        DialogFragment login = null;
        // The login dialog is found by its type among every fragment of the community screen.
        for (Fragment f : community.getSupportFragmentManager().getFragments()) {
            if (f instanceof app.community.CommunityLoginFragment) login = (DialogFragment) f;
        }
        assertNotNull(login);
        View form = login.getView();
        form.findViewById(R.id.button_community_login_submit).performClick();
        Screens.idle();
        assertEquals(app(R.string.login_username_not_valid), ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.text_community_login_username)).setText("sensei42");
        ((TextView) form.findViewById(R.id.text_community_login_password)).setText("secret123");
        form.findViewById(R.id.button_community_login_submit).performClick();
        String unknown = app(R.string.sync_unknown_error);
        // The unknown-error toast is awaited rather than read once, because it does not appear
        // right after the click.
        assertTrue(Screens.await(() -> unknown.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(app.model2.SessionHelper.hasCurrentUser(community));
    }

    /**
     * The old main menu opens options, and options opens language setup. Back does not leave that
     * screen: it shows the choose-your-language toast and the screen keeps running. Choosing
     * French stores "fr", shows the welcome toast, starts the main menu and finishes. A second
     * visit that chooses Spanish stores "es".
     */
    @Test
    public void optionsStoreTheChosenLanguage() throws Exception {
        MainMenu old = Screens.start(MainMenu.class, new Intent(RuntimeEnvironment.getApplication(), MainMenu.class));
        Screens.click(old, R.id.button_main_menu_options);
        OptionsMenu options = Screens.start(Screens.nextStarted());
        Screens.click(options, R.id.button_options_select_language);
        LanguageSetup setup = Screens.start(Screens.nextStarted());
        // onKeyDown is called directly with a back key-down event, the form in which a back press
        // reaches the activity.
        setup.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(app(R.string.main_language_choose_your_language), ShadowToast.getTextOfLatestToast());
        assertFalse(setup.isFinishing());
        Screens.click(setup, R.id.button_main_language_french);
        assertEquals("fr", AppPreferences.getLanguage(setup));
        assertEquals(app(R.string.welcome), ShadowToast.getTextOfLatestToast());
        assertEquals(MainMenuActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(setup.isFinishing());
        // The options screen is still running, so clicking its button again opens a new language
        // setup instead of reusing the finished one.
        Screens.click(options, R.id.button_options_select_language);
        LanguageSetup again = Screens.start(Screens.nextStarted());
        Screens.click(again, R.id.button_main_language_spanish);
        assertEquals("es", AppPreferences.getLanguage(again));
    }

    /**
     * Three backup files are written before the restore: kana "1-3-1" and "2-0-2", vocabulary
     * "4-2-1" and dorbeno "2-3-0". Each line holds an id, a right count and a wrong count. Kana 1
     * gains 3 right and 1 wrong; kana 2 gains 2 wrong and keeps its right count.
     */
    @Test
    public void optionsRestoreAddsTheBackedUpStatistics() throws Exception {
        MainMenu old = Screens.start(MainMenu.class, new Intent(RuntimeEnvironment.getApplication(), MainMenu.class));
        Screens.click(old, R.id.button_main_menu_options);
        OptionsMenu options = Screens.start(Screens.nextStarted());
        Screens.click(options, R.id.button_options_restore_stats);
        RestoreStats restore = Screens.start(Screens.nextStarted());
        java.io.File stats = new java.io.File(restore.getExternalFilesDir(null), "stats");
        assertTrue(stats.mkdirs());
        java.nio.file.Files.write(new java.io.File(stats, "kana").toPath(), "1-3-1\n2-0-2\n".getBytes());
        java.nio.file.Files.write(new java.io.File(stats, "vocabulary").toPath(), "4-2-1\n".getBytes());
        java.nio.file.Files.write(new java.io.File(stats, "dorbeno").toPath(), "2-3-0\n".getBytes());
        // Word 4 gets tracking rows for competences 0 and 1 before the restore. The expected
        // "0:3-2,1:0-0" needs competence 0 to start at 1 right and 1 wrong, to which the backup
        // adds 2 and 1. Competence 1 must stay at 0 and 0.
        app.database.VocabularyTrackingDao words = new app.database.VocabularyTrackingDao(restore).open2();
        words.insertElement(4, 0, 0, 2.5f, 0, 1, 1, 50.0f, 0);
        words.insertElement(4, 1, 0, 2.5f, 0, 0, 0, 0.0f, 0);
        // Phrase 2 gets a competence 0 row with no answers, so the backup line "2-3-0" leaves it
        // at "0:3-0".
        new app.database.PhrasesTrackingDb(restore).open4().insertElement(2, 0, 0, 2.5f, 0, 0, 0, 0.0f, 0);
        // The kana rows already exist before the restore, so the assertions compare each count
        // with its value read here.
        int[] before1 = kanaCounts(restore, 1);
        int[] before2 = kanaCounts(restore, 2);
        Screens.click(restore, R.id.button_restore_stats_button);
        // The restore runs off the click. The ok area becoming visible marks its end, and by then
        // the restore button is gone.
        assertTrue(Screens.await(() -> restore.findViewById(R.id.installing_over_ok).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, restore.findViewById(R.id.button_restore_stats_button).getVisibility());
        assertEquals(before1[0] + 3, kanaCounts(restore, 1)[0]);
        assertEquals(before1[1] + 1, kanaCounts(restore, 1)[1]);
        assertEquals(before2[0], kanaCounts(restore, 2)[0]);
        assertEquals(before2[1] + 2, kanaCounts(restore, 2)[1]);
        // words and phrases count their answers in their tracking rows: a backup's go to the first skill's
        assertEquals("0:3-2,1:0-0", text(restore, "SELECT group_concat(competence || ':' || total_justes || '-' || total_faux) FROM vocabulary_tracking WHERE motId = 4"));
        assertEquals("0:3-0", text(restore, "SELECT group_concat(competence || ':' || total_justes || '-' || total_faux) FROM dorbeno_tracking WHERE phraseId = 2"));
        // Back from the restore screen starts the options menu.
        restore.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(OptionsMenu.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    // a new install (the database made afresh, the backup kept): a paid user's word quiz, word test and phrase test
    // are backed up, and the restore brings their counts back in the words' and phrases' first skill
    @Test
    public void restoreOnANewInstallBringsBackTheWordsAndPhrasesCounts() throws Exception {
        // The seeded purchase is restored first, so the steps below run for a premium user. The
        // backups are written to external files, so storage is reported as mounted before the
        // quizzes run.
        StoreHoldings.own("{\"orderId\":\"GPA.1234-5678-9012-34567\",\"packageName\":\"com.dorrevio.android.jasensei\","
                + "\"productId\":\"jasensei_premium\",\"purchaseTime\":1451606400000,\"purchaseState\":0,\"purchaseToken\":\"token-2016\",\"acknowledged\":true}");
        BuyGooglePlay2025 buy = Screens.start(Screens.choose(Screens.openModule(Screens.mainMenu(), 4), 100));
        assertTrue(Screens.await(() -> Screens.nextStarted() != null));
        assertTrue(JaSenseiApplication.isPremium(buy));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // the word quiz counts words 4 to 6 right; the word test writes the words' backup
        VocabularyJobsTest.answerThreeDueWords((com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Setup) Screens.start(Screens.choose(Screens.openModule(Screens.mainMenu(), 1), 10)));
        // The old main menu leads to the vocabulary word test. Theme 0 is chosen, and each
        // question is answered with the first choice.
        MainMenu old = Screens.start(MainMenu.class, new Intent(RuntimeEnvironment.getApplication(), MainMenu.class));
        Screens.click(old, R.id.button_main_menu_vocabulary);
        Screens.click(Screens.start(Screens.nextStarted()), R.id.ButtonTest);
        android.app.Activity setup = Screens.start(Screens.nextStarted());
        ((android.widget.Spinner) setup.findViewById(R.id.spinner_vocabulary_test_themes)).setSelection(0);
        Screens.click(setup, R.id.button_vocabulary_test_start);
        android.app.Activity wordTest = Screens.start(Screens.nextStarted());
        // The number of questions is read from the screen's total label, so the loop answers
        // exactly that many. It idles the main looper two seconds after each answer.
        for (int i = Integer.parseInt(((TextView) wordTest.findViewById(R.id.text_vocabulary_test_total_number_questions)).getText().toString()); i > 0; i--) {
            Screens.click(wordTest, R.id.button_vocabulary_test_multichoice_1);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        }
        // A started intent after the last answer marks the end of the word test.
        assertTrue(Screens.await(() -> Screens.nextStarted() != null));
        // the phrase test, on the six daily-life phrases in learning, 4 right and 2 wrong, over 900 ms each: its result stores them, then backs them up
        for (long id : new long[]{1, 2, 3, 4, 7, 8}) new app.database.PhrasesTrackingDb(old).open4().insertElement(id, 0, 0, 2.5f, 0, 0, 0, 0.0f, 0);
        setup = Screens.start(Screens.choose(Screens.openModule(Screens.mainMenu(), 0), 14));
        android.widget.Spinner themes = setup.findViewById(R.id.spinner_dorbeno_test_themes);
        themes.setSelection(3);
        // The selection listener is called directly, so the theme choice takes effect without
        // waiting for a layout pass.
        themes.getOnItemSelectedListener().onItemSelected(themes, null, 3, 3);
        Screens.click(setup, R.id.button_dorbeno_test_start);
        android.app.Activity phraseTest = Screens.start(Screens.nextStarted());
        // This sleep is real time: 6 × 900 + 100 = 5500 ms, more than 900 ms for each of the six
        // phrases.
        Thread.sleep(6 * 900 + 100);
        // The first four answers are right and the last two wrong, which gives the "6:4-2" checked
        // after the restore.
        for (int i = 0; i < 6; i++) Screens.click(phraseTest, i < 4 ? R.id.button_dorbeno_test_right : R.id.button_dorbeno_test_wrong);
        final Intent[] next = new Intent[1];
        assertTrue(Screens.await(() -> (next[0] = Screens.nextStarted()) != null));
        Screens.start(next[0]);
        // The result screen's work uses the AsyncTask pool. Waiting for the pool to drain lets
        // that work finish before the database is dropped.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        assertTrue(Screens.await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()));
        // a new install: a new database, the backup kept
        app.database.DatabaseHelper.instance.close();
        app.database.DatabaseHelper.instance = null;
        RuntimeEnvironment.getApplication().deleteDatabase("ja_data");
        Screens.click(oldOptions(), R.id.button_options_restore_stats);
        RestoreStats restore = Screens.start(Screens.nextStarted());
        assertEquals("0", text(restore, "SELECT COUNT(*) FROM vocabulary_tracking"));
        Screens.click(restore, R.id.button_restore_stats_button);
        assertTrue(Screens.await(() -> restore.findViewById(R.id.installing_over_ok).getVisibility() == View.VISIBLE));
        // Words 4, 5 and 6 each come back in competence 0 with 1 right and 0 wrong.
        assertEquals("4:1-0,5:1-0,6:1-0", text(restore, "SELECT group_concat(motId || ':' || total_justes || '-' || total_faux) FROM vocabulary_tracking WHERE competence = 0"));
        // Six phrase rows come back in competence 0 with 4 right and 2 wrong in total.
        assertEquals("6:4-2", text(restore, "SELECT COUNT(*) || ':' || SUM(total_justes) || '-' || SUM(total_faux) FROM dorbeno_tracking WHERE competence = 0"));
    }

    /**
     * The about page must hold the description text, and its content view must use
     * LinkMovementMethod so links in it respond to taps.
     */
    @Test
    public void optionsAboutShowsTheAppsDescription() throws Exception {
        OptionsMenu options = oldOptions();
        Screens.click(options, R.id.button_options_about_jasensei);
        AboutJaSensei about = Screens.start(Screens.nextStarted());
        TextView content = about.findViewById(R.id.text_main_beta_info_content);
        assertTrue(content.getText().toString(), content.getText().toString().contains("helps you learn Japanese"));
        assertTrue(content.getMovementMethod() instanceof android.text.method.LinkMovementMethod);
    }

    @Test
    public void optionsTextToSpeechShowsTheJapaneseVoiceState() throws Exception {
        OptionsMenu options = oldOptions();
        Screens.click(options, R.id.button_options_text_to_speech);
        TextToSpeechSetup setup = Screens.start(Screens.nextStarted());
        // Until the engine reports its start, the status reads "checking".
        assertEquals(app(R.string.tts_setup_status_checking), setup.statusText.getText().toString());
        // The listener registered with the engine is invoked by hand with SUCCESS, as the engine
        // would do on start. With no Japanese voice available, the status reads no-Japanese.
        shadowOf(setup.textToSpeech).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        assertEquals(app(R.string.tts_setup_status_no_japanese), setup.statusText.getText().toString());
        // With checkActivities on, starting an intent that no activity handles throws. The
        // install-data button then shows the screen-not-found toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        setup.installDataButton.performClick();
        Screens.idle();
        assertEquals(app(R.string.tts_setup_screen_not_found), ShadowToast.getTextOfLatestToast());
        // Once Japanese is added as an available language, pausing, resuming and a new SUCCESS
        // init show the ready status.
        org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.JAPANESE);
        setup.onPause();
        setup.onResume();
        shadowOf(setup.textToSpeech).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        assertEquals(app(R.string.tts_setup_status_ready), setup.statusText.getText().toString());
    }

    // study reminder: the daily reviews sheet shows the reminder time and, without the notification permission, its alert (applying a time needs WorkManager's Room, not on the class path)
    @Test
    @Config(qualifiers = "h2000dp")
    public void dailyReviewsSheetShowsTheStudyReminderSettings() throws Exception {
        // The details link opens the daily reviews sheet. Its permission alert is visible, and its
        // options section stays hidden until the settings button opens it.
        MainMenuActivity menu = Screens.mainMenu();
        menu.findViewById(R.id.today_daily_reviews_details_link_area).performClick();
        Screens.idle();
        app.menudialogs.ProgressReviewFragment sheet = (app.menudialogs.ProgressReviewFragment) Screens.fragment(menu, app.menudialogs.ProgressReviewFragment.class);
        assertNotNull(sheet);
        assertEquals(View.VISIBLE, sheet.bottomPermissionAlertArea.getVisibility());
        assertEquals(View.GONE, sheet.optionsSection.getVisibility());
        sheet.settingsButton.performClick();
        assertEquals(View.VISIBLE, sheet.optionsSection.getVisibility());
        // The default reminder shows as "06 : 10 PM", which the picker holds in 24-hour values as
        // hour 18 and minute 10.
        assertEquals("06 : 10 PM", sheet.timeTextButton.getText().toString());
        sheet.timeTextButton.performClick();
        assertEquals(View.VISIBLE, sheet.timePicker.getVisibility());
        assertEquals(18, sheet.timePicker.getHour());
        assertEquals(10, sheet.timePicker.getMinute());
        // The system creates the manifest's start-up provider (WorkManager's initializer) at process start; Robolectric leaves it to the test.
        org.robolectric.Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "com.dorrevio.android.jasensei.androidx-startup");
        // Setting 7:45 and applying shows "07 : 45 AM" and leaves the unique reminder work
        // enqueued.
        sheet.timePicker.setHour(7);
        sheet.timePicker.setMinute(45);
        sheet.applyTimeButton.performClick();
        assertEquals("07 : 45 AM", sheet.timeTextButton.getText().toString());
        // get() blocks on the future of the work query, so the state is read after the query
        // completes.
        java.util.List<androidx.work.WorkInfo> work = androidx.work.WorkManager.getInstance(menu)
                .getWorkInfosForUniqueWork(com.dorrevio.android.jasensei.services.UserProgressNotificationService.WORK_NAME).get();
        assertEquals(androidx.work.WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    // today panel: the daily reviews card counts the reviews due today (two kana put in review, a third answered and due in three days)
    @Test
    @Config(qualifiers = "h2000dp")
    public void dailyReviewsCardCountsTheReviewsDueToday() {
        // This first menu only supplies a context for opening the kana tracking database. A second
        // menu is started after the rows are written, so its today panel reads them. The total
        // must be 2, and the summary must be the kana module's name followed by ": 2".
        app.database.KanaTrackingDb kana = new app.database.KanaTrackingDb(Screens.mainMenu()).open3();
        kana.insertElement(1L, 0, 0, 2.5f, 0, 0, 0, 0f, 0);
        kana.insertElement(2L, 1, 0, 2.5f, 0, 0, 0, 0f, 0);
        kana.recordAnswer(kana.insertElement(3L, 0, 0, 2.5f, 0, 0, 0, 0f, 0), 5, 1, 2.5f, 3);
        MainMenuActivity menu = Screens.mainMenu();
        assertEquals("2", ((TextView) menu.findViewById(R.id.today_daily_reviews_total_value)).getText().toString());
        assertEquals(app(R.string.module_name_kana) + ": 2", ((TextView) menu.findViewById(R.id.today_daily_reviews_modules_summary)).getText().toString());
    }

    /**
     * Starts the old main menu, opens its options screen and returns that screen already started.
     */
    private static OptionsMenu oldOptions() throws Exception {
        MainMenu old = Screens.start(MainMenu.class, new Intent(RuntimeEnvironment.getApplication(), MainMenu.class));
        Screens.click(old, R.id.button_main_menu_options);
        return Screens.start(Screens.nextStarted());
    }

    // the action bars' Settings item: a module's screen opens the main menu with its modules sheet
    @Test
    public void actionBarSettingsOpensTheMainMenusModulesSheet() throws Exception {
        // Module 3 starts the lessons screen. Its Settings item starts the main menu, whose
        // modules sheet is already added with 17 options.
        Screens.openModule(Screens.mainMenu(), 3);
        LessonsMainActivity lessons = Screens.start(Screens.nextStarted());
        shadowOf(lessons).clickMenuItem(R.id.action_settings);
        MainMenuActivity menu = Screens.start(Screens.nextStarted());
        MainMenuFragment grid = (MainMenuFragment) Screens.fragment(menu, MainMenuFragment.class);
        ModulesBottomSheet sheet = (ModulesBottomSheet) grid.getParentFragmentManager().findFragmentByTag("fragment_main_menu_modules_bottom_sheet");
        assertTrue(sheet.isAdded());
        assertEquals(17, sheet.options.size());
    }

    // study time: a kanji quiz credits its active time (before the first answer, and each answer's review sheet) up to the quiz timeout, not its paused gaps; the today panel and history show it
    @Test
    public void kanjiQuizStudyTimeShowsOnTheTodayPanel() throws Exception {
        // The kanji quiz setup is reached through row 5 of module 5's submenu. The advanced
        // options switch on repetitive mode and include never-learned kanji before the quiz
        // starts.
        MainMenuActivity menu = Screens.mainMenu();
        androidx.fragment.app.FragmentActivity setup = Screens.start(Screens.choose(Screens.openModule(menu, 5), 5));
        Screens.click(setup, R.id.kanji_quiz_setup_advanced_options_button);
        DialogFragment options = (DialogFragment) setup.getSupportFragmentManager().findFragmentByTag("kanji_quiz_advanced_options");
        options.getView().findViewById(R.id.options_repetitive_mode_toggle).performClick();
        options.getView().findViewById(R.id.options_intensive_review_scope_include_never_learned).performClick();
        options.dismiss();
        Screens.idle();
        Screens.click(setup, R.id.kanji_quiz_setup_start_button);
        com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Test test = Screens.start(Screens.nextStarted());
        // The clock is advanced 40 seconds before the first answer.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
        // Each round answers the current question at its right-answer position, idles, and
        // advances the clock 100 seconds. The loop stops when the quiz turns busy, or after 80
        // rounds at most.
        for (int i = 0; i < 80 && !test.busy; i++) {
            app.quiz4.MultipleChoiceQuestion q = (app.quiz4.MultipleChoiceQuestion) test.itemQueue.getQuestions().getCurrent();
            test.choicesAdapter.getOnItemChildClickListener().onItemChildClick(test.choicesAdapter, null, (int) q.getProperties().get("rightAnswerPosition"));
            Screens.idle();
            ShadowSystemClock.advanceBy(Duration.ofSeconds(100));
            Screens.idle();
        }
        assertTrue(Screens.await(() -> Screens.nextStarted() != null));
        // 416000 ms is 416 s, that is 6 × 60 + 56, shown as "6 min 56 s". That exceeds the
        // 5-minute goal, so today's cell must be marked as reached.
        assertEquals(416000L, StudyTimeFacade.getInstance().getTotalMs());
        TodayFragment today = (TodayFragment) Screens.fragment(Screens.mainMenu(), TodayFragment.class);
        assertEquals("6 min 56 s / 5 min", today.durationText.getText().toString());
        // Exactly one day in the week tracker is the current day, and that day has its goal
        // reached.
        int current = 0;
        for (app.studytime.log.WeekDayState day : today.weekTracker.dayItems) {
            if (day.currentDay) {
                current++;
                assertTrue(day.goalReached);
            }
        }
        assertEquals(1, current);
        // The last history entry is today's and holds the same 416000 ms.
        java.util.List<app.studytime.log.DayEntry> history = new app.studytime2.StudyHistoryStorage(today.getContext()).loadHistory();
        assertEquals(416000L, history.get(history.size() - 1).getProgressMs());
    }

    // study time rules: only the current context counts, a segment is capped at the quiz timeout, paused and idle time is not credited
    @Test
    public void studyTimeCreditsOnlyTheCurrentContextsActiveTime() {
        StudyTimeFacade facade = StudyTimeFacade.getInstance();
        // Entering, then 10 s, an exit and a medium activity on the context bridge, then 5 s and a
        // medium signal give 15000 ms, so both the 10 s and the 5 s count.
        facade.getSignalBridge().onContextEntered();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        facade.getContextBridge().onContextExited();
        facade.getContextBridge().onMediumActivity();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        facade.getSignalBridge().onMediumActivity();
        assertEquals(15000L, facade.getTotalMs());
        // 30 s pass before a paused resume, yet the total rises only from 15000 to 31000, a credit
        // of 16000 ms.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        facade.getSignalBridge().onContextResumedPaused();
        assertEquals(31000L, facade.getTotalMs());
        // Of the next 30 s, then a medium signal, then 4 s and an exit, only the 4 s count: 31000
        // + 4000 = 35000. A strong signal after the exit and 10 more seconds add nothing.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        facade.getSignalBridge().onMediumActivity();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        facade.getSignalBridge().onContextExited();
        facade.getSignalBridge().onStrongActivity();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        facade.getSignalBridge().onContextExited();
        assertEquals(35000L, facade.getTotalMs());
        // All of this lands in a single history entry, for today, holding the 35000 ms.
        java.util.List<app.studytime.log.DayEntry> history = new app.studytime2.StudyHistoryStorage(RuntimeEnvironment.getApplication()).loadHistory();
        assertEquals(1, history.size());
        assertEquals(35000L, history.get(0).getProgressMs());
    }

    // ads: the old main menu shows a banner to an unpaid user; a restored premium purchase thanks the buyer and removes it
    @Test
    public void mainMenuBannerShowsOnlyToUnpaidUsers() throws Exception {
        // For an unpaid user the old main menu holds exactly one ad view, with the app's banner
        // unit id.
        MainMenu old = Screens.start(MainMenu.class, new Intent(RuntimeEnvironment.getApplication(), MainMenu.class));
        java.util.List<com.google.android.gms.ads.AdView> banners = banners(old.getWindow().getDecorView(), new ArrayList<>());
        assertEquals(1, banners.size());
        assertEquals(com.dorrevio.android.jasensei.common.ads.AdManager.BANNER_AD_UNIT_ID, banners.get(0).getAdUnitId());
        // After the restored purchase, the thanks screen's back button starts the main menu and
        // finishes. A newly started old main menu then has no ad view.
        StoreHoldings.own("{\"orderId\":\"GPA.1234-5678-9012-34567\",\"packageName\":\"com.dorrevio.android.jasensei\","
                + "\"productId\":\"jasensei_premium\",\"purchaseTime\":1451606400000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-2016\",\"acknowledged\":true}");
        BuyGooglePlay2025 buy = Screens.start(Screens.choose(Screens.openModule(Screens.mainMenu(), 4), 100));
        final Intent[] next = new Intent[1];
        assertTrue(Screens.await(() -> (next[0] = Screens.nextStarted()) != null));
        assertTrue(JaSenseiApplication.isPremium(buy));
        ThanksForBuying thanks = Screens.start(next[0]);
        Screens.click(thanks, R.id.thanks_back_button);
        assertEquals(MainMenuActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(thanks.isFinishing());
        MainMenu again = Screens.start(MainMenu.class, new Intent(RuntimeEnvironment.getApplication(), MainMenu.class));
        assertEquals(0, banners(again.getWindow().getDecorView(), new ArrayList<>()).size());
    }

    // what's new: the first start of a version shows its page once, in the user's language; closing it leaves the menu
    @Test
    public void whatsNewShowsOncePerVersion() {
        // The first menu shows the page fragment tagged "dialog". The page HTML holds the
        // apostrophe escaped as "&#39;", and the web view is the third child of its parent.
        MainMenuActivity menu = Screens.mainMenu();
        dialogs.WhatsNewFragment news = (dialogs.WhatsNewFragment) menu.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(news);
        assertTrue(shadowOf(news.webView).getLastLoadDataWithBaseURL().data.contains("What&#39;s new"));
        assertEquals(2, ((android.view.ViewGroup) news.webView.getParent()).indexOfChild(news.webView));
        news.closeButton.performClick();
        Screens.idle();
        assertFalse(news.isAdded());
        android.content.SharedPreferences prefs = AppPreferences.getPreferences(menu, "application_prefs");
        // Closing the page stores "1.0" as the version seen, so the next menu shows no page.
        assertEquals("1.0", prefs.getString("main_whats_new_in_this_version", ""));
        assertNull(Screens.mainMenu().getSupportFragmentManager().findFragmentByTag("dialog"));
        // Storing "0.9" as the version seen and French as the language makes the next menu show
        // the page again, in French. commit writes at once, so the new menu reads both values.
        prefs.edit().putString("main_whats_new_in_this_version", "0.9").putString("language_selected", "fr").commit();
        dialogs.WhatsNewFragment again = (dialogs.WhatsNewFragment) Screens.mainMenu().getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(shadowOf(again.webView).getLastLoadDataWithBaseURL().data.contains("Nouveautés"));
    }

    // pro features (nothing in the program starts it): its page loads and its buy button opens the purchase screen
    @Test
    public void proFeaturesBuyButtonOpensThePurchase() {
        // The page must be one whole HTML document containing the SRS item, and the buy button
        // must start the 2025 purchase screen.
        com.dorrevio.android.jasensei.modules.main.activities.ProFeatures pro = Screens.start(com.dorrevio.android.jasensei.modules.main.activities.ProFeatures.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dorrevio.android.jasensei.modules.main.activities.ProFeatures.class));
        String page = shadowOf((android.webkit.WebView) pro.findViewById(R.id.features_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.startsWith("<html><head>") && page.contains("<li>SRS reviews and kana speed reading</li>") && page.endsWith("</body></html>"));
        Screens.click(pro, R.id.ButtonBuy);
        assertEquals(BuyGooglePlay2025.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    // the 2021 purchase screen (nothing in the program starts it): an unpaid user sees the product; buying offline gets the no-internet answer
    @Test
    public void oldPurchaseScreenShowsTheProductAndRefusesOfflineBuying() {
        // The 2021 screen is awaited until its buy button is enabled and labelled with the product
        // id. Then the network is removed and the button clicked: the no-internet dialog shows,
        // the user stays unpaid and nothing starts.
        com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2021 buy = Screens.start(com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2021.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2021.class));
        assertTrue(Screens.await(() -> buy.premiumBuyButton.isEnabled() && buy.premiumBuyButton.getText().toString().startsWith("jasensei_premium")));
        assertEquals(View.VISIBLE, buy.premiumItemArea.getVisibility());
        assertFalse(JaSenseiApplication.isPremium(buy));
        ConnectivityManager network = (ConnectivityManager) buy.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        buy.premiumBuyButton.performClick();
        Screens.idle();
        assertTrue(latestDialogText().contains(app(R.string.buy_no_internet_connection)));
        assertFalse(JaSenseiApplication.isPremium(buy));
        assertNull(Screens.nextStarted());
    }

    // weekly study tracker: this week's days with the goal reached are marked, today is the current cell, the streaks count goal days only
    @Test
    public void weekTrackerMarksTheGoalDaysAndTheStreaks() {
        // The history holds the six days before today. Each has a second value of 300000 ms except
        // the day three back, which has 100000 ms. Every third value is 300000 ms.
        Context context = RuntimeEnvironment.getApplication();
        app.studytime.log.TodayReporter reporter = new app.studytime.log.TodayReporter(context);
        String today = reporter.stateProvider.getTodayDate();
        java.util.List<app.studytime.log.DayEntry> history = new ArrayList<>();
        for (int back = 6; back >= 1; back--) {
            java.util.Calendar day = reporter.parseDateOrToday(today);
            day.add(java.util.Calendar.DATE, -back);
            history.add(new app.studytime.log.DayEntry(reporter.formatDate(day), back == 3 ? 100000L : 300000L, 300000L));
        }
        new app.studytime2.StudyHistoryStorage(context).saveHistory(history);
        TodayFragment panel = (TodayFragment) Screens.fragment(Screens.mainMenu(), TodayFragment.class);
        // Days are indexed from Monday, so only this week's days before today, with an index below
        // todayIndex, can be marked. The day at todayIndex - 3 stays unmarked.
        int todayIndex = reporter.mondayBasedIndex(reporter.parseDateOrToday(today));
        java.util.List<app.studytime.log.WeekDayState> days = panel.weekTracker.dayItems;
        assertEquals(7, days.size());
        assertEquals(7, panel.weekTracker.markViews.size());
        for (int i = 0; i < 7; i++) {
            assertEquals(i == todayIndex, days.get(i).isCurrentDay());
            assertEquals(String.valueOf(i), i < todayIndex && todayIndex - i != 3, days.get(i).isGoalReached());
        }
        // The first cell, Monday, is labelled 月.
        assertEquals("月", panel.weekTracker.markViews.get(0).getText().toString());
        // "2" counts the goal days one and two days back; "3" counts the run from four to six days
        // back.
        assertEquals(app(R.string.today_screen_streak_summary, "2", "3"), panel.streakText.getText().toString());
    }

    // reader display settings: the dialogue reader's options store furigana, romaji, spaces and text size, the reader follows them, and they come back next time; reset asks first
    @Test
    public void dialogueReaderDisplaySettingsAreStoredAndApplied() throws Exception {
        // Marking text id 16 as installed lets the general list show dialogue 16.
        Screens.openModule(Screens.mainMenu(), 16);
        com.dorrevio.android.jasensei.modules.dialogues.list.activities.DialoguesList screen = Screens.start(Screens.nextStarted());
        android.content.SharedPreferences prefs = AppPreferences.getPreferences(screen, "dialogues_module_prefs");
        prefs.edit().putString("dialogues_installed_text_ids_string", "16").commit();
        com.dorrevio.android.jasensei.modules.dialogues.list.fragments.DialoguesListContainerFragment container = (com.dorrevio.android.jasensei.modules.dialogues.list.fragments.DialoguesListContainerFragment) Screens.fragment(screen, com.dorrevio.android.jasensei.modules.dialogues.list.fragments.DialoguesListContainerFragment.class);
        // The first tab's fragment is found by the tag its pager gives it: "android:switcher:",
        // then the pager id, then ":0".
        com.dorrevio.android.jasensei.modules.dialogues.list.fragments.DialoguesListFragment general = (com.dorrevio.android.jasensei.modules.dialogues.list.fragments.DialoguesListFragment) container.getChildFragmentManager().findFragmentByTag("android:switcher:" + container.viewPager.getId() + ":0");
        assertTrue(Screens.await(() -> general.adapter.getItemCount() > 0));
        int at = -1;
        for (int i = 0; i < general.adapter.getItemCount(); i++) {
            Object item = general.adapter.getItem(i);
            if (item instanceof app.learning.DialogueListItem && ((app.learning.LessonItemHost) item).getDialogue().getId() == 16) at = i;
        }
        // Scrolling to the row and measuring and laying out at 1080 × 4000 px creates its holder,
        // so the row can be clicked.
        dropRecycledViews(general.mRecyclerView);
        general.mRecyclerView.scrollToPosition(at);
        general.mRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        general.mRecyclerView.layout(0, 0, 1080, 4000);
        clickRecyclerItem(general.mRecyclerView, at);
        androidx.fragment.app.FragmentActivity dialogue = Screens.start(Screens.nextStarted());
        com.dorrevio.android.jasensei.modules.dialogues.container.fragments.DialoguesGeneral2026Fragment reader = (com.dorrevio.android.jasensei.modules.dialogues.container.fragments.DialoguesGeneral2026Fragment) Screens.fragment(dialogue, com.dorrevio.android.jasensei.modules.dialogues.container.fragments.DialoguesGeneral2026Fragment.class);
        reader.topMenuSettings.performClick();
        Screens.idle();
        app.dialogues3.GeneralOptionsFragment options = reader.settingsDialog;
        assertTrue(options.isAdded());
        // Defaults on opening: romaji is on and the text size reads 100%.
        assertTrue(options.romajiSwitch.isChecked());
        assertEquals("100%", options.textSizeValue.getText().toString());
        options.furiganaSwitch.setChecked(false);
        options.romajiSwitch.setChecked(false);
        options.spacesSwitch.setChecked(false);
        // Text size slider 5 reads 175% and gives the reader a 28 px text size. Speed slider 2
        // reads x0.6 and sets the playback speed to 0.6.
        options.textSizeSlider.setValue(5);
        options.audioSpeedSlider.setValue(2);
        Screens.idle();
        assertEquals("175%", options.textSizeValue.getText().toString());
        assertEquals("x0.6", options.audioSpeedValue.getText().toString());
        // Each switch that is turned off is stored as false right away. Together they turn off
        // every reading display in the reader's playback state.
        assertFalse(prefs.getBoolean("dialogues_display_romaji", true));
        assertFalse(prefs.getBoolean("dialogues_display_spaces", true));
        assertFalse(prefs.getBoolean("dialogues_display_furigana", true));
        // 2 is only the default for the read, so getting 5 proves the slider value was stored.
        assertEquals(5, prefs.getInt("dialogues_text_font_size", 2));
        assertFalse(reader.playbackState.showAll || reader.playbackState.showKanji || reader.playbackState.showKana);
        assertEquals(28, reader.playbackState.getTextSizePx());
        assertEquals(0.6f, reader.playbackSpeed, 0.001f);
        // Reset closes the options and shows a confirm dialog. Dismissing it keeps the settings,
        // so the reopened options still show romaji off and 175%.
        options.resetButton.performClick();
        Screens.idle();
        assertFalse(options.isAdded());
        assertTrue(latestDialogText().contains(app(R.string.confirm)));
        ShadowDialog.getLatestDialog().dismiss();
        reader.topMenuSettings.performClick();
        Screens.idle();
        assertFalse(options.romajiSwitch.isChecked());
        assertEquals("175%", options.textSizeValue.getText().toString());
    }

    // rate the app: when the server's message asks everyone, the today panel shows the rate card; "contact" mails a review and puts it off two weeks, "rate" opens the store page and hides it for good
    @Test
    @Config(qualifiers = "h2000dp")
    public void todayRateCardMailsOrOpensTheStore() throws Exception {
        // Port 0 asks the system for a free port. The socket is closed right away, so the local
        // server can bind that port.
        int port;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The server reads its state from data/state.json under a temporary root. The message's
        // audience is " All ", spaces included.
        java.nio.file.Path root = java.nio.file.Files.createTempDirectory("standin");
        java.nio.file.Files.createDirectories(root.resolve("data"));
        java.nio.file.Files.write(root.resolve("data").resolve("state.json"),
                "{\"messages\":{\"r8t2c4a6p9m1u3d5g7k0\":{\"etat\":true,\"message\":\"{\\\"audience\\\":\\\" All \\\"}\"}}}".getBytes());
        jasensei.server.Server.main(new String[]{String.valueOf(port), root.toString()});
        // The app is pointed at the local server through this property, which emptyTheStore clears
        // again.
        System.setProperty("jasensei.server", "http://127.0.0.1:" + port);
        TodayFragment today = (TodayFragment) Screens.fragment(Screens.mainMenu(), TodayFragment.class);
        // The rate card is awaited, since it depends on the server's answer.
        assertTrue(Screens.await(() -> positionOf(today, app.home.today.RateAppItem.class) >= 0));
        card(today, app.home.today.RateAppItem.class).findViewById(R.id.today_rate_app_contact_button).performClick();
        Screens.idle();
        // Contact starts a chooser wrapping a mailto intent, and the card leaves the list.
        Intent mail = Screens.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("mailto", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getScheme());
        assertEquals(-1, positionOf(today, app.home.today.RateAppItem.class));
        android.content.SharedPreferences prefs = AppPreferences.getPreferences(today.getContext(), "application_prefs");
        // The hidden-until time must lie 14 days ahead, within 60000 ms, which allows for the time
        // the test itself took.
        long putOff = prefs.getLong("today_rate_card_hidden_until_ms", 0) - System.currentTimeMillis();
        assertTrue(String.valueOf(putOff), Math.abs(putOff - Duration.ofDays(14).toMillis()) < 60000);
        // Moving the time one millisecond into the past makes the card show again.
        prefs.edit().putLong("today_rate_card_hidden_until_ms", System.currentTimeMillis() - 1).commit(); // two weeks later
        TodayFragment later = (TodayFragment) Screens.fragment(Screens.mainMenu(), TodayFragment.class);
        assertTrue(Screens.await(() -> positionOf(later, app.home.today.RateAppItem.class) >= 0));
        card(later, app.home.today.RateAppItem.class).findViewById(R.id.today_rate_app_google_play_button).performClick();
        Screens.idle();
        // Rate opens the store page for the app's package and counts the click once. A new panel
        // then no longer shows the card.
        assertEquals("market://details?id=com.dorrevio.android.jasensei", Screens.nextStarted().getData().toString());
        assertEquals(1, prefs.getInt("rate_google_play_link_cliked", 0));
        TodayFragment again = (TodayFragment) Screens.fragment(Screens.mainMenu(), TodayFragment.class);
        Screens.idle();
        assertEquals(-1, positionOf(again, app.home.today.RateAppItem.class));
    }

    // today panel: once a deal is proposed, its card shows its words
    @Test
    public void todayPanelShowsTheProposedDealCard() {
        // proposeDeal must report a proposed deal, and the next panel's deal card title must read
        // the deal subtitle.
        assertTrue(deals.PremiumDeal.proposeDeal(RuntimeEnvironment.getApplication()));
        TodayFragment today = (TodayFragment) Screens.fragment(Screens.mainMenu(), TodayFragment.class);
        TextView title = card(today, app.home.today.PremiumDealItem.class).findViewById(R.id.today_premium_deal_title);
        assertEquals(app(R.string.deal_premium_subtitle), title.getText().toString());
    }

    // rate card rules: offline hides, a check of another day asks again, the stored audience decides (premium admits unlimited members too), a failed or malformed answer is stored as disabled
    @Test
    public void rateCardGateFollowsTheDailyRemoteAudience() throws Exception {
        // The gate's suppliers read arrays that the test changes between checks. flags hold
        // online, premium and unlimited; day is the date checked; answer is the remote reply,
        // where null makes the fetch throw as if offline.
        boolean[] flags = {true, false, false}; // online, premium, unlimited
        String[] day = {"2026-03-02"};
        org.json.JSONObject[] answer = {new org.json.JSONObject("{\"etat\":true,\"message\":\"{\\\"audience\\\":\\\" Premium \\\"}\"}")};
        app.ratecard.TodayRateCardGate gate = new app.ratecard.TodayRateCardGate(RuntimeEnvironment.getApplication().getSharedPreferences("gate", 0),
                () -> { if (answer[0] == null) throw new IllegalStateException("offline"); return answer[0]; },
                () -> flags[0], () -> flags[1], () -> flags[2], () -> "fr", () -> day[0]);
        // With no check stored for the day, the gate asks for a remote refresh.
        assertEquals(app.ratecard.TodayRateCardGate.Visibility.NEEDS_REMOTE_REFRESH, gate.getVisibility());
        // The audience " Premium " is stored. An unpaid user who is not unlimited gets HIDE, an
        // unlimited member gets SHOW, and going offline gives HIDE again.
        gate.saveRemoteCheck();
        assertEquals(app.ratecard.TodayRateCardGate.Visibility.HIDE, gate.getVisibility());
        flags[2] = true;
        assertEquals(app.ratecard.TodayRateCardGate.Visibility.SHOW, gate.getVisibility());
        flags[0] = false;
        assertEquals(app.ratecard.TodayRateCardGate.Visibility.HIDE, gate.getVisibility());
        flags[0] = true;
        // A new day makes the stored check stale, so the gate asks for a refresh again.
        day[0] = "2026-03-03";
        assertEquals(app.ratecard.TodayRateCardGate.Visibility.NEEDS_REMOTE_REFRESH, gate.getVisibility());
        // An audience of "samurai_unlimited" hides the card from a premium user who is not
        // unlimited.
        answer[0] = new org.json.JSONObject("{\"etat\":true,\"message\":\"{\\\"audience\\\":\\\"samurai_unlimited\\\"}\"}");
        gate.saveRemoteCheck();
        flags[2] = false;
        flags[1] = true;
        assertEquals(app.ratecard.TodayRateCardGate.Visibility.HIDE, gate.getVisibility());
        // Three bad answers are tried: a message that is not JSON, an answer whose etat is false,
        // and a failed fetch. Each follows a good "all" answer that shows the card, so the HIDE
        // after it comes from the bad answer alone.
        for (org.json.JSONObject bad : new org.json.JSONObject[]{new org.json.JSONObject("{\"etat\":true,\"message\":\"not json\"}"),
                new org.json.JSONObject("{\"etat\":false,\"message\":\"{\\\"audience\\\":\\\"all\\\"}\"}"), null}) {
            answer[0] = new org.json.JSONObject("{\"etat\":true,\"message\":\"{\\\"audience\\\":\\\"all\\\"}\"}");
            gate.saveRemoteCheck();
            assertEquals(app.ratecard.TodayRateCardGate.Visibility.SHOW, gate.getVisibility());
            answer[0] = bad;
            gate.saveRemoteCheck();
            assertEquals(app.ratecard.TodayRateCardGate.Visibility.HIDE, gate.getVisibility());
        }
    }

    /**
     * Measuring and laying out the list at 1080 × 4000 px creates holders for the rows that fit,
     * so holderView can find the card's row.
     */
    private static View card(TodayFragment today, Class<?> type) {
        today.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        today.recyclerView.layout(0, 0, 1080, 4000);
        return holderView(today.recyclerView, positionOf(today, type));
    }

    /**
     * Returns the first adapter position holding an item of the type, or -1 when none does.
     */
    private static int positionOf(TodayFragment today, Class<?> type) {
        for (int i = 0; i < today.adapter.getItemCount(); i++) {
            if (type.isInstance(today.adapter.getItem(i))) return i;
        }
        return -1;
    }

    /**
     * Walks the view tree depth first, adds every ad view to out and returns that same list.
     */
    private static java.util.List<com.google.android.gms.ads.AdView> banners(View view, java.util.List<com.google.android.gms.ads.AdView> out) {
        if (view instanceof com.google.android.gms.ads.AdView) out.add((com.google.android.gms.ads.AdView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) banners(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Runs the query on the shared database and returns the first column of the first row, or null
     * when there is no row. The cursor is closed in every case.
     */
    private static String text(Context context, String sql) {
        android.database.Cursor c = app.database.DatabaseHelper.getInstance(context).openDatabase2().rawQuery(sql, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Returns the right and wrong counts of one kana row. The assertion fails when the row is
     * missing.
     */
    private static int[] kanaCounts(Context context, long id) {
        android.database.Cursor c = app.database.DatabaseHelper.getInstance(context).openDatabase2()
                .rawQuery("SELECT right, wrong FROM kana_new WHERE _id = ?", new String[]{String.valueOf(id)});
        try {
            assertTrue(c.moveToFirst());
            return new int[]{c.getInt(0), c.getInt(1)};
        } finally {
            c.close();
        }
    }

    // ---- helpers ----

    private static String app(int id, Object... args) {
        // Resolves a string resource with its format arguments, so expected texts match the ones
        // the screens format.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * Builds each adapter view afresh, with a null convert view, and compares its view id with the
     * link id. It returns true on the first match.
     */
    private static boolean hasRow(ModuleSubmenuFragment sub, int linkId) {
        android.widget.ListView list = sub.getView().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getView(i, null, list).getId() == linkId) return true;
        }
        return false;
    }

    /**
     * Returns the texts of the latest dialog, or an empty string when none is showing, so awaited
     * checks stay false until a dialog appears.
     */
    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : Screens.texts(dialog.getWindow().getDecorView());
    }

    /**
     * Searches the tree depth first and returns the first view that has the card id and whose
     * texts contain the label, or null.
     */
    private static View findLabelledCard(View view, int cardId, String label) {
        if (view.getId() == cardId && Screens.texts(view).contains(label)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findLabelledCard(((ViewGroup) view).getChildAt(i), cardId, label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Only laid-out rows have a holder. A null holder fails with the position in the message.
     */
    private static View holderView(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Pooling a recycled view needs androidx.core:core-ktx, which the test class path lacks; the pool is only a cache. */
    private static void dropRecycledViews(RecyclerView list) {
        // The empty override drops every holder handed to the pool, so later layouts create new
        // views.
        list.setRecycledViewPool(new RecyclerView.RecycledViewPool() {
            @Override
            public void putRecycledView(RecyclerView.ViewHolder scrap) {
            }
        });
    }

    /**
     * Clicks the laid-out row, then idles so the work its click posts runs before the caller
     * checks.
     */
    private static void clickRecyclerItem(RecyclerView list, int position) {
        holderView(list, position).performClick();
        Screens.idle();
    }

    /**
     * The same first-match search as for the today panel, run over the grid adapter.
     */
    private static int positionOf(MainMenuFragment grid, Class<?> type) {
        for (int i = 0; i < grid.adapter.getItemCount(); i++) {
            if (type.isInstance(grid.adapter.getItem(i))) return i;
        }
        return -1;
    }

    /**
     * Clicks every option whose module id matches.
     */
    private static void clickOption(ModulesBottomSheet sheet, int moduleId) {
        for (ModulesBottomSheet.ModuleOptionHolder option : sheet.options) {
            if (option.moduleId == moduleId) option.card.performClick();
        }
    }

    // the main menu sent to the background and brought back still offers the language packs found meanwhile
    @Test
    public void mainMenuBackFromTheBackgroundOffersTheNewLanguagePacks() {
        // The language is set to German, and a first menu is started through Screens. A second
        // menu is built with a controller so it can be paused, stopped and restarted. The flag is
        // set while that menu is in the background. On restart the download fragment shows and the
        // flag is cleared to false.
        android.content.Context context = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences prefs = AppPreferences.getPreferences(context, "application_prefs");
        AppPreferences.setLanguage(context, java.util.Locale.GERMAN, "de");
        Screens.mainMenu();
        org.robolectric.android.controller.ActivityController<MainMenuActivity> menu = org.robolectric.Robolectric.buildActivity(MainMenuActivity.class).setup();
        Screens.idle();
        menu.pause().stop().saveInstanceState(new android.os.Bundle());
        prefs.edit().putBoolean("languagepacks_new_files_available", true).commit();
        menu.restart().resume();
        Screens.idle();
        assertNotNull(Screens.fragment(menu.get(), app.examplesentences.LanguageDownloadFragment.class));
        assertFalse(prefs.getBoolean("languagepacks_new_files_available", true));
    }

    // an old personal verb list whose id line holds a stray letter still becomes a private word list when the main menu starts
    @Test
    public void mainMenuMovesAnOldVerbListWithAStrayLetterToTheWordLists() throws Exception {
        // The personal verb list file "1" holds three names and an id line with a letter between
        // its numbers. Starting the main menu must turn it into the word list named "[Verbs]
        // Travel" with elements "1420|892".
        java.io.File lists = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "lists/verbs/personal");
        assertTrue(lists.mkdirs());
        java.nio.file.Files.write(new java.io.File(lists, "1").toPath(), "Voyage\nTravel\nViaje\n249-x-279\n".getBytes());
        MainMenuActivity menu = Screens.mainMenu();
        assertEquals("1420|892", text(menu, "SELECT elements FROM vocabulary_listes WHERE nom_en = '[Verbs] Travel'"));
    }

    // a backup with a blank line: the restore adds its other lines and ends
    @Test
    public void optionsRestoreSkipsABlankLineOfTheBackup() throws Exception {
        // The backup has a blank line between kana 1 and kana 2. Kana 2 gaining its 2 wrong
        // answers shows the line after the blank was read and the restore still reached its end.
        Screens.click(oldOptions(), R.id.button_options_restore_stats);
        RestoreStats restore = Screens.start(Screens.nextStarted());
        java.io.File stats = new java.io.File(restore.getExternalFilesDir(null), "stats");
        assertTrue(stats.mkdirs());
        java.nio.file.Files.write(new java.io.File(stats, "kana").toPath(), "1-3-1\n\n2-0-2\n".getBytes());
        int[] before = kanaCounts(restore, 2);
        Screens.click(restore, R.id.button_restore_stats_button);
        assertTrue(Screens.await(() -> restore.findViewById(R.id.installing_over_ok).getVisibility() == View.VISIBLE));
        assertEquals(before[1] + 2, kanaCounts(restore, 2)[1]);
    }

    // the marketing code field: a space typed between two segments becomes their dash; a trailing space is not read
    @Test
    public void marketingCodeSpaceBetweenSegmentsBecomesADash() throws Exception {
        // "ab " followed by "cd" reads "AB-CD": the letters are upper-cased and the space between
        // the segments becomes a dash. A space appended at the end stays out of readCodeInput's
        // result.
        BuyGooglePlay2025 buy = Screens.start(Screens.choose(Screens.openModule(Screens.mainMenu(), 4), 100));
        Screens.click(buy, R.id.marketing_code_button);
        marketing.MarketingCodeDialog dialog = (marketing.MarketingCodeDialog) Screens.fragment(buy, marketing.MarketingCodeDialog.class);
        dialog.codeInput.setText("ab ");
        dialog.codeInput.append("cd");
        assertEquals("AB-CD", dialog.codeInput.getText().toString());
        dialog.codeInput.append(" ");
        assertEquals("AB-CD", dialog.readCodeInput());
    }
}
