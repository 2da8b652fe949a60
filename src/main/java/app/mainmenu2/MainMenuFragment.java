/*
 * Builds and drives the main menu grid. items holds the fixed list of ContentItem modules, and
 * buildItems turns it into FlexibleAdapter rows, shown in a grid where headers span the full
 * width. Taps route by module type to a submenu dialog or a module activity, and the settings cell
 * opens a bottom sheet whose callback rebuilds the rows. onActivityCreated fills items and sets up
 * the adapter before refreshPremiumItem adds or removes the -1001 offer entry, which it repeats on
 * every onResume. Lifecycle methods also run once-per-version and counter-based dialogs,
 * background work throttled by second timestamps in shared preferences, and a one-time ML Kit
 * Japanese handwriting model download.
 */
package app.mainmenu2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognitionModel;
import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognitionModelIdentifier;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.models.languagepacks.CheckLanguagePackAvailabilityService;
import com.dorrevio.android.jasensei.models.sync.VerbsSyncService;
import com.dorrevio.android.jasensei.modules.dalrenix.list.activities.DalrenixList;
import com.dorrevio.android.jasensei.modules.dialogues.list.activities.DialoguesList;
import com.dorrevio.android.jasensei.modules.learning_tips.list.activities.PriteViaList;
import com.dorrevio.android.jasensei.modules.lessons.list.activities.LessonsMainActivity;
import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;
import com.dorrevio.android.jasensei.modules.reading.list.activities.ReadingList;
import com.dorrevio.android.jasensei.modules.situations.list.activities.SituationsList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.content.ModuleCatalog;
import app.content.ContentItem;
import app.database.VerbFlectionDao;
import app.database.VerbResultDao;
import app.database.VerbsDao;
import app.database.VocabularyListDao;
import deals.PremiumDeal;
import dialogs.WhatsNewFragment;
import app.examplesentences.LanguageDownloadFragment;
import app.export.QuizSync;
import app.list2.PlaceholderAdapter;
import app.mainmenu.MenuHeaderItem;
import app.mainmenu.MenuModuleItem;
import app.mainmenu.MenuSettingsItem;
import app.model2.SessionHelper;
import app.notify.NotificationSender;
import app.prefs.AppPreferences;
import app.prefs.MainMenuModules;
import app.menudialogs.ModuleSubmenuFragment;
import app.menudialogs.ModulesBottomSheet;
import app.menudialogs.NotificationPermissionDialog;
import app.menudialogs.PremiumDealDialog;
import app.menudialogs.RateAppDialogFragment;
import app.verb.ReviewStats;
import app.verb.VerbLoader;
import vocabulary5.VocabularySettings;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

/**
 * Implements LanguageDownloadFragment.LanguageDownloadCallback, and each language-pack dialog is
 * given this fragment as its target, so completion arrives through onFinished.
 */
public class MainMenuFragment extends Fragment implements LanguageDownloadFragment.LanguageDownloadCallback {
    /**
     * Created in onActivityCreated and null before that, which is why refreshPremiumItem and
     * refreshItems rebuild rows only when it is set.
     */
    public PlaceholderAdapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;
    /**
     * Every element must be a non-null ContentItem: indexOfModule casts each one without a null
     * check, and the builders cast them too.
     */
    public ArrayList items = new ArrayList<>();
    /**
     * Must be non-null before the first onResume because checkLanguagePacks calls isAdded on it;
     * checkLanguagePacks replaces it with a fresh instance before each confirm-mode display, so
     * onFinished dismisses whichever instance is current.
     */
    public LanguageDownloadFragment progressDialog = null;

    /**
     * Chooses the row builder in buildItems: true gives the primary/secondary layout from
     * buildModuleItems, false gives the fixed themed sections from buildSectionedItems.
     */
    public boolean useDynamicLayout = true;
    /**
     * Set in onSaveInstanceState and cleared at the start of onResume. While true, onFinished
     * stops dismissing.
     */
    public boolean stateSaved = false;

    @Override
    public void onFinished() {
        // Dismissing after onSaveInstanceState would commit a fragment transaction after state
        // loss, so the dismiss is skipped then; a dialog that was never added is left alone too.
        if (progressDialog != null && progressDialog.isAdded() && !stateSaved) progressDialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container; the RecyclerView inside is looked up later
        // in onActivityCreated through getView.
        return inflater.inflate(R.layout.fragment_main_main_menu, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("MainMenuFragment", "onActivityCreated() check double this=" + System.identityHashCode(this));

        VocabularySettings.displayMode = VocabularySettings.modeNone;

        // List elements
        ModuleCatalog catalog = new ModuleCatalog(getActivity());
        // This order is the row order for buildModuleItems within each group, and the insertion
        // order buildSectionedItems uses for leftovers; refreshPremiumItem may later append the
        // -1001 offer after the last one.
        items.add(catalog.getModule(3)); // Lessons
        items.add(catalog.getModule(4));
        items.add(catalog.getModule(5));
        items.add(catalog.getModule(13));
        items.add(catalog.getModule(1));
        items.add(catalog.getModule(16)); // Dialogues
        items.add(catalog.getModule(14)); // Reading
        items.add(catalog.getModule(11)); // Situations
        items.add(catalog.getModule(0));
        items.add(catalog.getModule(12)); // Culture book
        items.add(catalog.getModule(8));
        items.add(catalog.getModule(9));
        items.add(catalog.getModule(6));
        items.add(catalog.getModule(7));
        items.add(catalog.getModule(2));
        items.add(catalog.getModule(10));
        items.add(catalog.getModule(15)); // Learning Tips

        // Recycler view
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);

        // Creating language packs progress bar dialog fragment
        progressDialog = new LanguageDownloadFragment();
        // The dialog's target is this fragment with request code 1; this first instance is what
        // checkLanguagePacks checks with isAdded.
        progressDialog.setTargetFragment(this, 1); // Set Target Fragment for returned data

        // Set grid layout manager
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.main_menu_column_count), GridLayoutManager.VERTICAL, false);
        layoutManager = gridLayoutManager;
        recyclerView.setLayoutManager(layoutManager);

        // Set adapter
        adapter = new PlaceholderAdapter(null);
        // Headers are not entries in the data list themselves; MenuModuleItem rows carry their
        // MenuHeaderItem, and this flag asks the adapter to show those headers from the first data
        // set on.
        adapter.setDisplayHeadersAtStartUp(true);
        recyclerView.setAdapter(adapter);

        // Grid span management (header takes full width, modules take one column).
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with a column count of 3, a header row returns 3 and fills a whole
                // line, while a module, offer or settings cell returns 1 and takes a third of it.
                IFlexible item = adapter.getItem(position);

                if (item instanceof MenuHeaderItem) {
                    return gridLayoutManager.getSpanCount(); // full span
                }

                return 1; // one column
            }
        });

        // Recycler view events
        adapter.addListener(new FlexibleAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View group, final int position) {
                // Every branch returns true, so each click counts as handled, headers included.
                IFlexible listItem = adapter.getItem(position);

                if (listItem instanceof MenuSettingsItem) {
                    showModulesBottomSheet();
                    return true;
                }

                if (listItem instanceof MenuModuleItem) {
                    MenuModuleItem item = (MenuModuleItem) listItem;

                    if (item != null && item.getModel() != null) {
                        // The ContentItem type is the id switched on in openModule, so for example
                        // 3 starts LessonsMainActivity and -1001 shows PremiumDealDialog.
                        openModule(item.getModel().getType());
                    }
                    return true;
                }

                return true;
            }
        });

        // Long click on some modules opens the promo notification or the purchase screen
        adapter.addListener(new FlexibleAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(final int position) {
                IFlexible listItem = adapter.getItem(position);

                // Headers and the settings cell have no long-press action.
                if (!(listItem instanceof MenuModuleItem)) return;

                MenuModuleItem item = (MenuModuleItem) listItem;

                if (item != null && item.getModel() != null) {
                    int module = item.getModel().getType();
                    // Only types 3 and 4 react to a long press; any other module does nothing.
                    if (module == 3) NotificationSender.showPromoNotification(getActivity(), 50);

                    if (module == 4) { // Start Google Play 2025 activity
                        Intent network2Activity = new Intent();
                        Bundle extras = new Bundle();
                        // The purchase activity gets FORCE_RESET_ACCESS set to true in its extras.
                        extras.putBoolean("FORCE_RESET_ACCESS", true);
                        network2Activity.putExtras(extras);
                        network2Activity.setClass(getActivity(), BuyGooglePlay2025.class);
                        startActivity(network2Activity);
                    }
                }
            }
        });

        // Runs after the adapter exists, so this call pushes the first data set, including the
        // offer cell when PremiumDeal.isDealValid is true.
        refreshPremiumItem();

        // See if app was just updated and display what's new message if it is
        String actualVersionName;
        try {
            // If the package lookup fails the version becomes empty, which equals the stored
            // default, so on a fresh install no what's-new dialog is shown in that case.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            actualVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            actualVersionName = "";
        }
        // See if message to display changed
        SharedPreferences settings = AppPreferences.getPreferences(getActivity(), "application_prefs");
        String whatsNewTextVersion = settings.getString("main_whats_new_in_this_version", "");
        // Example: a stored value B and a current versionName A differ, so showWhatsNew runs and
        // stores A; later setups with the same versionName skip it until it changes again.
        if (!actualVersionName.equals(whatsNewTextVersion)) {
            showWhatsNew(actualVersionName);
        }

        // Migrate old verb quiz list to user's vocabulary list
        migrateVerbsList();

        // Pop up to ask user to Rate App - triggers at 25 / 85 / 150 / 300 / 450 / 600 / 750 launches, or at 1200 once rated
        if (isRatePromptEnabled()) {
            // The counter counts setups of this fragment while prompting is enabled, and a prompt
            // fires when the value read matches a trigger, before the increment below. Example:
            // reading 24 shows nothing and stores 25; the next setup reads 25, shows the dialog
            // and stores 26.
            int rateCounterFlag = settings.getInt("rate_counter_before_display", 0);
            int hasRatedFlag = settings.getInt("rate_google_play_link_cliked", 0);
            if (hasRatedFlag == 0) { // If user never rated, we notify him in this loop
                if (rateCounterFlag == 25 || rateCounterFlag == 85 || rateCounterFlag == 150 || rateCounterFlag == 300 || rateCounterFlag == 450 || rateCounterFlag == 600 || rateCounterFlag == 750) { // Check on run number
                    // This return leaves onActivityCreated before the increment, so without
                    // network the counter stays on the trigger value and the prompt is tried again
                    // at the next setup.
                    if (!JaSenseiApplication.isNetworkAvailable(getActivity())) return; // Don't ask if no/poor internet
                    // Display rate dialog
                    RateAppDialogFragment rateAppDialog = new RateAppDialogFragment();
                    JaSenseiApplication.showDialogFragment(getActivity(), rateAppDialog, false);
                }
            } else {
                if (rateCounterFlag == 1200) { // If user HAS rated, we notify him only in this loop, after a very long time
                    if (!JaSenseiApplication.isNetworkAvailable(getActivity())) return; // Don't ask if no/poor internet
                    // Display rate dialog
                    RateAppDialogFragment rateAppDialog = new RateAppDialogFragment();
                    JaSenseiApplication.showDialogFragment(getActivity(), rateAppDialog, false);
                }
            }

            // Increment counter to follow app usage
            SharedPreferences.Editor edit = settings.edit();
            edit.putInt("rate_counter_before_display", rateCounterFlag + 1);
            edit.apply();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first so onFinished may dismiss dialogs again once the fragment is back in the
        // foreground.
        stateSaved = false;
        // QuizSync is started on every resume; the verb and language-pack steps below throttle
        // themselves through stored timestamps.
        QuizSync.syncInBackground(getActivity());
        // Re-evaluated on each resume so the offer cell follows PremiumDeal.isDealValid whenever
        // the menu returns to the foreground.
        refreshPremiumItem();

        if (!stateSaved) {
            syncVerbsIfNeeded();
            checkLanguagePacks();
        }

        if (getActivity() != null && !getActivity().isFinishing()) {
            // modelCheckStarted limits the model check to the first resume of this fragment
            // instance; a new instance checks again unless the installed flag is already stored.
            if (!modelCheckStarted) {
                modelCheckStarted = true;
                installDigitalInkModel();
            }
        }

        // Show the notification permission dialog on the second visit of the main menu
        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "application_prefs");
        // With the default of 1, the first resume reads 1 and stores 2, and the second reads 2 and
        // shows the dialog; the counter keeps growing after that, so it never matches 2 again.
        int mainMenuVisitedCounter = prefs.getInt("mainmenu_visited_counter", 1);
        if (mainMenuVisitedCounter == 2) {
            // Show dialog
            NotificationPermissionDialog.show(getParentFragmentManager(), new NotificationPermissionDialog.NotificationPermissionListener() {
                @Override
                public void onAccepted() {

                }

                @Override
                public void onDeclined() {

                }
            });
        }
        prefs.edit().putInt("mainmenu_visited_counter", mainMenuVisitedCounter + 1).apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) { // Prevents dismissing dialogs after the state was saved
        super.onSaveInstanceState(outState);
        // While true, onFinished skips dismissing; showWhatsNew checks the framework's own
        // isStateSaved instead.
        stateSaved = true;
    }

    public void showWhatsNew(String actualVersionName) {
        // The version is stored before the dialog is posted, so it is offered at most once per
        // versionName even if the posted runnable later drops it.
        SharedPreferences settings = AppPreferences.getPreferences(getActivity(), "application_prefs");
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("main_whats_new_in_this_version", actualVersionName);
        edit.apply();

        // Posting defers the dialog to a later main-thread message; by then the fragment may be
        // detached or its state saved, and the check inside then drops the dialog.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || isStateSaved()) {
                    return;
                }

                // Displaying what's new dialog fragment.
                final WhatsNewFragment dialog = new WhatsNewFragment();

                JaSenseiApplication.showDialogFragment(getActivity(), dialog, false);
            }
        });
    }

    /**
     * Starts VerbsSyncService only when online, signed in and premium, and at most once per
     * 10-second window measured from stored timestamps; the stats task at the end runs regardless
     * of those conditions.
     */
    public final void syncVerbsIfNeeded() {
        if (JaSenseiApplication.isNetworkAvailable(getActivity()))
        {
            if (SessionHelper.hasCurrentUser(getActivity())) {
                if (JaSenseiApplication.isPremium(getActivity())) {
                    // Sync at most once every 10 seconds
                    SharedPreferences settings = AppPreferences.getPreferences(getActivity(), "verbs_module_prefs");
                    SharedPreferences.Editor edit = settings.edit();
                    // Timestamps are whole seconds since the epoch.
                    long lastConjugatedVerbSyncTimestamp = System.currentTimeMillis() / 1000;
                    long previousConjugatedVerbSyncTimestamp = settings.getLong("verbs_quiz_conjugate_results_sync_timestamp", 0);
                    if (previousConjugatedVerbSyncTimestamp == 0) { // If it's the first time a timestamp is generated, we use the current one
                        edit.putLong("verbs_quiz_conjugate_results_sync_timestamp", lastConjugatedVerbSyncTimestamp);
                        edit.apply();
                        previousConjugatedVerbSyncTimestamp = lastConjugatedVerbSyncTimestamp;
                    }
                    // Example: stored 1000 and now 1011 give 11, which is over 10, so the stored
                    // value becomes 1011 and the service starts; now 1010 gives 10 and nothing
                    // starts. On the very first call the stored value is set to now, the
                    // difference is 0 and no sync starts.
                    long sinceLastSyncAttempted = lastConjugatedVerbSyncTimestamp - previousConjugatedVerbSyncTimestamp;

                    if (sinceLastSyncAttempted > 10 && getActivity() != null) {
                        // The timestamp moves only when a sync is started, so the window counts
                        // from the last started sync.
                        edit.putLong("verbs_quiz_conjugate_results_sync_timestamp", lastConjugatedVerbSyncTimestamp);
                        edit.apply();

                        // Start service
                        if (getActivity() != null) {
                            Intent verbsSyncService = new Intent(getActivity(), VerbsSyncService.class);
                            VerbsSyncService.startSync(getActivity(), verbsSyncService);
                        }
                    }
                }
            }
        }

        // Initialize stats
        if (ReviewStats.scores == null) {
            // Verb statistics are computed off the main thread while ReviewStats.scores is null;
            // the task rechecks that field before doing any work.
            new MainMenuFragment.DatabaseInitTask().execute(new String[0]);
        }
    }

    /**
     * Either shows the confirm-first download dialog when the new-files flag is stored, or starts
     * CheckLanguagePackAvailabilityService at most once a day; nothing happens offline or when the
     * app language is English or French.
     */
    public final void checkLanguagePacks() {
        // Check if new language pack files have been released online
        if (JaSenseiApplication.isNetworkAvailable(getActivity())) {
            final String app_language = AppPreferences.getLanguage(getActivity());
            // Language packs are only needed for languages other than English and French
            if (!app_language.equals("en") && !app_language.equals("fr")) {
                long currentTimestamp = System.currentTimeMillis() / 1000;

                // Get shared preferences for app
                SharedPreferences settings = AppPreferences.getPreferences(getActivity(), "application_prefs");
                SharedPreferences.Editor edit = settings.edit();

                // If new language packs are available since last update, we display an alert to download them in confirmation mode
                boolean areNewLanguagePacksFlag = settings.getBoolean("languagepacks_new_files_available", false);
                if (areNewLanguagePacksFlag) {
                    // A new instance is built only when the current one is not on screen; it
                    // replaces progressDialog so that onFinished dismisses the one being shown.
                    if (!progressDialog.isAdded()) {
                        // Creating arguments for fragment
                        Bundle args = new Bundle();
                        args.putInt(LanguageDownloadFragment.ARG_OPERATING_MODE, LanguageDownloadFragment.MODE_CONFIRM_FIRST);
                        progressDialog = new LanguageDownloadFragment();
                        progressDialog.setTargetFragment(this, 1); // Set Target Fragment for returned data
                        progressDialog.setArguments(args);
                        JaSenseiApplication.showDialogFragment(getActivity(), progressDialog, false);
                    }

                    // Reset availability flag for new language packs
                    edit.putBoolean("languagepacks_new_files_available", false);
                    edit.apply();
                } else {
                    // Check at max once a day if we don't have new language packs availability flag that was set
                    long lastLanguagePackAvailabilityCheckTimestamp = settings.getLong("languagepacks_last_availability_check", 0); // Timestamp when we last checked for language pack online availability
                    if (lastLanguagePackAvailabilityCheckTimestamp == 0) { // If we never checked for language packs availability, now we will
                        edit.putLong("languagepacks_last_availability_check", currentTimestamp);
                        edit.apply();
                        lastLanguagePackAvailabilityCheckTimestamp = currentTimestamp;
                    }

                    // Example: stored 100000 and now 186401 give 86401 seconds, over 86400, so the
                    // stored time moves to 186401 and the service starts; exactly 86400 does not.
                    // The very first call only stores now and then waits a full day.
                    long lapsedSecondsSinceLastCheck = currentTimestamp - lastLanguagePackAvailabilityCheckTimestamp;
                    if (lapsedSecondsSinceLastCheck > 86400) { // 1 day = 60 sec. * 60 min. * 24 hours

                        edit.putLong("languagepacks_last_availability_check", currentTimestamp);
                        edit.apply();

                        Log.i("TEST", "Checking file at " + currentTimestamp);

                        if (getActivity() != null)
                        {
                            Intent languagePackCheckIntent = new Intent(getActivity(), CheckLanguagePackAvailabilityService.class);
                            CheckLanguagePackAvailabilityService.startCheck(getActivity(), languagePackCheckIntent);
                        }
                    }
                }
            }
        }
    }

    public final void refreshPremiumItem() {
        // Nothing changes while the fragment is detached.
        if (getActivity() == null) return;

        boolean dealValid = PremiumDeal.isDealValid(getActivity());
        // -1001 is the type of the offer entry, shared with createPremiumOffer, openModule and
        // both row builders.
        int premiumIndex = indexOfModule(-1001);

        if (dealValid && premiumIndex < 0) {
            // Add the premium offer module
            ContentItem item = createPremiumOffer();
            // The offer is appended after the catalog modules in items.
            items.add(item);
        } else if (!dealValid && premiumIndex >= 0) {
            // Remove it
            items.remove(premiumIndex);
        }

        if (adapter != null) {
            // Rows are rebuilt from the whole items list and handed to the adapter as a new data
            // set rather than patched one by one.
            adapter.updateDataSet(buildItems());
        }
    }

    /**
     * Builds the offer entry with type -1001, a fixed label as its code, and a drawable resource
     * id placed in its rank field.
     */
    public final ContentItem createPremiumOffer() {
        // Offer premium
        ContentItem item = new ContentItem();
        item.setType(-1001);
        item.setCode("OFFRE PREMIUM");
        item.setRank(R.drawable.deal_furoshiki_offer_reduced);
        return item;
    }

    /**
     * Linear scan that returns the first position whose type equals moduleId, or -1 when none
     * matches or items is empty; each element is cast to ContentItem.
     */
    public final int indexOfModule(int moduleId) {
        // Used to check if "Offre premium" already exists in items list
        for (int i = 0; i < items.size(); i++) {
            ContentItem item = (ContentItem) items.get(i);
            if (item.getType() == moduleId) return i;
        }
        return -1;
    }

    /** Opens the module with the given id (submenu dialog or module activity). */
    public final void openModule(int id) {
        // Arguments passed to the submenu dialog
        Bundle extras = new Bundle();
        // Submenus go through getFragmentManager, while the offer dialog below uses
        // getParentFragmentManager.
        FragmentManager manager = getFragmentManager();

        // Ids 0, 1, 2, 4 to 10 and 13 open ModuleSubmenuFragment with the id as moduleId; 3, 11,
        // 12, 14, 15 and 16 start their list activities; -1001 shows the offer dialog; any other
        // id does nothing.
        switch (id) {
            case 0:
                ModuleSubmenuFragment dialog0 = new ModuleSubmenuFragment();
                // Argument bundle holding module info
                extras.putInt("moduleId", 0);
                dialog0.setArguments(extras);
                // Every submenu shares one tag, so a tap while any submenu is still registered
                // under that tag is ignored.
                if (!dialog0.isAdded() && manager.findFragmentByTag("fragment_submenu_dialog") == null) {
                    dialog0.show(manager, "fragment_submenu_dialog");
                }
                break;
            case 1:
                ModuleSubmenuFragment dialog1 = new ModuleSubmenuFragment();
                // Argument bundle holding module info
                extras.putInt("moduleId", 1);
                dialog1.setArguments(extras);
                if (!dialog1.isAdded() && manager.findFragmentByTag("fragment_submenu_dialog") == null) {
                    dialog1.show(manager, "fragment_submenu_dialog");
                }
                break;
            case 2:
                ModuleSubmenuFragment dialog2 = new ModuleSubmenuFragment();
                // Argument bundle holding module info
                extras.putInt("moduleId", 2);
                dialog2.setArguments(extras);
                if (!dialog2.isAdded() && manager.findFragmentByTag("fragment_submenu_dialog") == null) {
                    dialog2.show(manager, "fragment_submenu_dialog");
                }
                break;
            case 3:
                Intent lessonsActivity = new Intent();
                // Each activity case adds FLAG_ACTIVITY_NEW_TASK and starts from the fragment's
                // host activity.
                lessonsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                lessonsActivity.setClass(getActivity(), LessonsMainActivity.class);
                startActivity(lessonsActivity);
                break;
            case 4:
                ModuleSubmenuFragment dialog4 = new ModuleSubmenuFragment();
                // Argument bundle holding module info
                extras.putInt("moduleId", 4);
                dialog4.setArguments(extras);
                if (!dialog4.isAdded() && manager.findFragmentByTag("fragment_submenu_dialog") == null) {
                    dialog4.show(manager, "fragment_submenu_dialog");
                }
                break;
            case 5:
                ModuleSubmenuFragment dialog5 = new ModuleSubmenuFragment();
                // Argument bundle holding module info
                extras.putInt("moduleId", 5);
                dialog5.setArguments(extras);
                if (!dialog5.isAdded() && manager.findFragmentByTag("fragment_submenu_dialog") == null) {
                    dialog5.show(manager, "fragment_submenu_dialog");
                }
                break;
            case 6:
                ModuleSubmenuFragment dialog6 = new ModuleSubmenuFragment();
                // Argument bundle holding module info
                extras.putInt("moduleId", 6);
                dialog6.setArguments(extras);
                if (!dialog6.isAdded() && manager.findFragmentByTag("fragment_submenu_dialog") == null) {
                    dialog6.show(manager, "fragment_submenu_dialog");
                }
                break;
            case 7:
                ModuleSubmenuFragment dialog7 = new ModuleSubmenuFragment();
                // Argument bundle holding module info
                extras.putInt("moduleId", 7);
                dialog7.setArguments(extras);
                if (!dialog7.isAdded() && manager.findFragmentByTag("fragment_submenu_dialog") == null) {
                    dialog7.show(manager, "fragment_submenu_dialog");
                }
                break;
            case 8:
                ModuleSubmenuFragment dialog8 = new ModuleSubmenuFragment();
                // Argument bundle holding module info
                extras.putInt("moduleId", 8);
                dialog8.setArguments(extras);
                if (!dialog8.isAdded() && manager.findFragmentByTag("fragment_submenu_dialog") == null) {
                    dialog8.show(manager, "fragment_submenu_dialog");
                }
                break;
            case 9:
                ModuleSubmenuFragment dialog9 = new ModuleSubmenuFragment();
                // Argument bundle holding module info
                extras.putInt("moduleId", 9);
                dialog9.setArguments(extras);
                if (!dialog9.isAdded() && manager.findFragmentByTag("fragment_submenu_dialog") == null) {
                    dialog9.show(manager, "fragment_submenu_dialog");
                }
                break;
            case 10:
                ModuleSubmenuFragment dialog10 = new ModuleSubmenuFragment();
                // Argument bundle holding module info
                extras.putInt("moduleId", 10);
                dialog10.setArguments(extras);
                if (!dialog10.isAdded() && manager.findFragmentByTag("fragment_submenu_dialog") == null) {
                    dialog10.show(manager, "fragment_submenu_dialog");
                }
                break;
            case 11:
                Intent situationsActivity = new Intent();
                situationsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                situationsActivity.setClass(getActivity(), SituationsList.class);
                startActivity(situationsActivity);
                break;
            case 12:
                Intent cultureBookActivity = new Intent();
                cultureBookActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cultureBookActivity.setClass(getActivity(), DalrenixList.class);
                startActivity(cultureBookActivity);
                break;
            case 13:
                ModuleSubmenuFragment dialog13 = new ModuleSubmenuFragment();
                // Argument bundle holding module info
                extras.putInt("moduleId", 13);
                dialog13.setArguments(extras);
                if (!dialog13.isAdded() && manager.findFragmentByTag("fragment_submenu_dialog") == null) {
                    dialog13.show(manager, "fragment_submenu_dialog");
                }
                break;
            case 14:
                Intent readingActivity = new Intent();
                readingActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                readingActivity.setClass(getActivity(), ReadingList.class);
                startActivity(readingActivity);
                break;
            case 15:
                Intent learningTipsActivity = new Intent();
                learningTipsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                learningTipsActivity.setClass(getActivity(), PriteViaList.class);
                startActivity(learningTipsActivity);
                break;
            case 16:
                Intent dialoguesActivity = new Intent();
                dialoguesActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dialoguesActivity.setClass(getActivity(), DialoguesList.class);
                startActivity(dialoguesActivity);
                break;
            case -1001:
                PremiumDealDialog dialog11 = new PremiumDealDialog();
                dialog11.show(getParentFragmentManager(), "fragment_deal_premium");
                break;
        }
    }


    /**
     * Makes sure the ML Kit Japanese handwriting model is on the device. A stored flag
     * short-circuits; otherwise it asks RemoteModelManager whether the model is downloaded and
     * starts a download only when the answer is false and the device is online.
     */
    public final void installDigitalInkModel() {
        SharedPreferences settings = AppPreferences.getPreferences(getActivity(), "application_prefs");

        // Only install/check if not already installed
        if (settings.getBoolean("digital_ink_ja_installed", false)) {
            return;
        }

        DigitalInkRecognitionModelIdentifier recognizer = null;
        try {
            String bcp47 = "ja-JP"; // language code for Japanese
            // fromLanguageTag can throw MlKitException or return null; both cases end in the
            // log-and-return below.
            recognizer = DigitalInkRecognitionModelIdentifier.fromLanguageTag(bcp47);
        } catch (MlKitException e) {
            e.printStackTrace();
        }

        if (recognizer == null) {
            Log.e("PrivoTorValidatorView", "onTouchEvent: no model was found for LantaTec");
            return;
        }

        final DigitalInkRecognitionModel model = DigitalInkRecognitionModel.builder(recognizer).build();

        // Only proceed if activity is still alive
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        final RemoteModelManager manager;

        try {
            manager = RemoteModelManager.getInstance();
        } catch (Exception e) {
            Log.e("PrivoTorValidatorView", "Error getting RemoteModelManager instance: " + e);
            return;
        }

        if (manager == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        try {
            // The check is asynchronous, so all later steps happen in the listener, which rechecks
            // the Activity because the fragment may have gone by then.
            Task recognitionTask = manager.isModelDownloaded(model);

            if (recognitionTask != null) {
                recognitionTask.addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        // Double-check activity state
                        if (getActivity() == null || getActivity().isFinishing() || !JaSenseiApplication.isNetworkAvailable(getActivity())) {
                            return;
                        }

                        // A failed check, a null result or true (already downloaded) starts
                        // nothing; when the result is true the installed flag is not written, so a
                        // later fragment instance checks again.
                        if (task.isSuccessful() && task.getResult() != null && !(Boolean) task.getResult()) {
                            Log.d("TEST", "PrivoTorValidatorView: start installing LantaTec");

                            // Another safety check before starting a heavy download
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }

                            // Default DownloadConditions set no Wi-Fi or charging requirement;
                            // only a successful download stores the flag, so after a failure a
                            // later check tries again.
                            manager.download(model, new DownloadConditions.Builder().build())
                                    .addOnSuccessListener(aVoid -> saveInstalledFlag(settings, aVoid))
                                    .addOnFailureListener(e -> logDownloadError(e));
                        }
                    }
                    private static void saveInstalledFlag(SharedPreferences settings, Void aVoid) {
                        SharedPreferences.Editor edit = settings.edit();
                        edit.putBoolean("digital_ink_ja_installed", true);
                        edit.apply();
                    }
                    private static void logDownloadError(Exception e) {
                        Log.e("TEST", "Error while downloading a LantaTec model: " + e);
                    }

                });
            }
        } catch (Exception e) {
            // Any exception from the check or from registering the listener is logged and
            // swallowed, leaving the flag unset.
            Log.e("PrivoTorValidatorView", "Exception while checking or downloading the model: " + e);
        }
    }

    /**
     * Rebuilds every row from items using the current layout mode.
     */
    public final void refreshItems(List newItems) {
        if (adapter != null) {
            adapter.updateDataSet(buildItems());
        }
    }

    /**
     * Per-instance guard that only onResume reads and sets.
     */
    public boolean modelCheckStarted = false;

    /**
     * Inner, non-static task so it can reach getActivity; prepareDatabases does the work, and
     * onPostExecute hands its Boolean to onLoaded on the main thread.
     */
    public class DatabaseInitTask extends AsyncTask {
        // Prepare verb statistics scores based on user quiz results
        @Override
        public Object doInBackground(Object[] second) {
            // The array given to execute(new String[0]) is a String[], so this cast succeeds.
            return prepareDatabases((String[]) second);
        }

        /** Prepare database(s) (called on background thread). */
        public Boolean prepareDatabases(String... second) {
            // Check if current task is cancelled
            if (isCancelled()) {
                // A cancelled task reports true, the same as a finished one.
                return true;
            }
            if (ReviewStats.scores != null) return true; // No need to recompute
            // When detached nothing is computed but true is still returned, and a later
            // syncVerbsIfNeeded can start another task while scores are null.
            if (getActivity() != null) {
                // Create DAO for result table
                VerbResultDao verbsDaoR = new VerbResultDao(getActivity());
                verbsDaoR.open();
                // Create DAO for flection table
                VerbFlectionDao verbsDaoF = new VerbFlectionDao(getActivity());
                verbsDaoF.open();

                // Compute base score percentages map
                ReviewStats.computeScorePercentages(verbsDaoR, verbsDaoF);

                // Close DAO's
                verbsDaoR.resetDatabase();
                verbsDaoF.resetDatabase();
            }
            // true on initialization end
            return true;
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the main thread once doInBackground has returned.
            onLoaded((Boolean) result);
        }

        public void onLoaded(Boolean result) {
        }
    }

    /**
     * Copies the old verb list into the vocabulary list once. The done flag is written before the
     * copy runs, so the copy is attempted at most once for this preferences store, even if it
     * throws.
     */
    public final void migrateVerbsList() {
        SharedPreferences settings = AppPreferences.getPreferences(getActivity(), "application_prefs");
        boolean alreadyMigrated = settings.getBoolean("verbs_list_migrated_to_vocabulary", false);
        if (!alreadyMigrated) {
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean("verbs_list_migrated_to_vocabulary", true);
            edit.apply();
            // Migrate
            VocabularyListDao voc = new VocabularyListDao(getActivity());
            VerbsDao verbs = new VerbsDao(getActivity());
            // Both DAOs are opened before they are passed to VerbLoader.addVerbEntries.
            voc.open2();
            verbs.open();
            new VerbLoader(getActivity()).addVerbEntries(voc, verbs);
            // Close
            voc.invalidateCache();
            verbs.resetDatabase();
        }
    }

    /**
     * Gates the whole rate-prompt block in onActivityCreated, including its setup counter.
     */
    public final boolean isRatePromptEnabled() {
        return false;
    }

    public final ArrayList buildItems() {
        if (useDynamicLayout) {
            return buildModuleItems();
        }
        return buildSectionedItems();
    }

    /**
     * Orders rows as: primary modules and modules unknown to MainMenuModules, in items order with
     * no header; then the offer entry; then the other modules under the other-modules header; then
     * one settings cell, added by both branches so it is always last. Example: with primary ids 3
     * and 16 and every other module known, rows are 3, 16, -1001 when present, the remaining 15
     * under the header, then settings.
     */
    public final ArrayList buildModuleItems() {
        ArrayList output = new ArrayList();

        ArrayList primary = MainMenuModules.loadPrimaryIds(getContext());
        ArrayList secondary = new ArrayList();
        ArrayList premium = new ArrayList();

        // 1. Split items into primary / secondary / premium
        for (int i = 0; i < items.size(); i++) {
            ContentItem model = (ContentItem) items.get(i);
            if (model == null) continue;

            if (model.getType() == -1001) {
                premium.add(model);
                continue;
            }

            // A type that MainMenuModules.findById does not know stays among the headerless top
            // rows, whatever the primary list holds.
            if (MainMenuModules.findById(model.getType()) == null) {
                output.add(new MenuModuleItem(String.valueOf(model.getType()), model, null));
                continue;
            }

            // primary holds the ids from MainMenuModules.loadPrimaryIds; contains compares them
            // with the boxed type of this model.
            if (primary.contains(model.getType())) {
                output.add(new MenuModuleItem(String.valueOf(model.getType()), model, null));
            } else {
                secondary.add(model);
            }
        }

        // 2. Add premium modules (always visible)
        for (int i = 0; i < premium.size(); i++) {
            ContentItem model = (ContentItem) premium.get(i);
            output.add(new MenuModuleItem(String.valueOf(model.getType()), model, null));
        }

        // 3. Add secondary modules under "Other modules"
        if (!secondary.isEmpty()) {
            // The header is created only when at least one module is secondary, and each secondary
            // row carries it.
            MenuHeaderItem headerOther = new MenuHeaderItem("section_other_modules", getString(R.string.main_menu_other_modules_title));

            for (int i = 0; i < secondary.size(); i++) {
                ContentItem model = (ContentItem) secondary.get(i);
                output.add(new MenuModuleItem(String.valueOf(model.getType()), model, headerOther));
            }

            // Settings cell at the end of "Other modules"
            output.add(new MenuSettingsItem());
        } else {
            // If no secondary modules, still show settings
            output.add(new MenuSettingsItem());
        }

        return output;
    }

    /**
     * Builds fixed themed sections with literal French header titles; a listed module absent from
     * items, such as -1001 when no offer is present, is skipped.
     */
    public final ArrayList buildSectionedItems() {
        ArrayList out = new ArrayList();

        // 1) Index the modules by type
        LinkedHashMap byType = new LinkedHashMap();
        for (int i = 0; i < items.size(); i++) {
            ContentItem model = (ContentItem) items.get(i);
            if (model == null) continue;
            byType.put(model.getType(), model);
        }

        // 2) Declare headers
        MenuHeaderItem headerLessons       = new MenuHeaderItem("section_lessons", "Leçons");
        MenuHeaderItem headerWriting       = new MenuHeaderItem("section_writing", "Écriture japonaise");
        MenuHeaderItem headerVocabulary    = new MenuHeaderItem("section_vocabulary", "Vocabulaire et expressions");
        MenuHeaderItem headerCommunication = new MenuHeaderItem("section_communication", "Communication");
        MenuHeaderItem headerGrammar       = new MenuHeaderItem("section_grammar", "Grammaire");
        MenuHeaderItem headerCulture       = new MenuHeaderItem("section_culture", "Culture & conseils");

        // 3) Append each section in order: header + its modules
        // LESSONS
        addModulesInSection(out, byType, headerLessons,
                3
        );

        // WRITING
        addModulesInSection(out, byType, headerWriting,
                4,
                5,
                13
        );

        // VOCABULARY & EXPRESSIONS
        addModulesInSection(out, byType, headerVocabulary,
                1,
                0,
                2
        );

        // COMMUNICATION
        addModulesInSection(out, byType, headerCommunication,
                16,
                11,
                14
        );

        // GRAMMAIRE
        addModulesInSection(out, byType, headerGrammar,
                8,
                7,
                6,
                9,
                10
        );

        // CULTURE & CONSEILS
        addModulesInSection(out, byType, headerCulture,
                12,
                15,
                -1001 // premium offer
        );

        // 4) Fallback: append any remaining modules not referenced above
        addAllRemaining(out, byType, headerCulture);

        return out;
    }

    /**
     * Each listed type is removed from byType as it is placed, so a type listed twice appears once
     * and addAllRemaining only sees unplaced modules. Example: for the writing section with 4, 5
     * and 13 all present, three rows follow in that order, each carrying the writing header.
     */
    public final void addModulesInSection(ArrayList out, LinkedHashMap byType, MenuHeaderItem header, int ... types) {
        for (int i = 0; i < types.length; i++) {
            ContentItem model = (ContentItem) byType.remove(types[i]); // remove → prevents duplicates in fallback
            if (model != null) {
                out.add(new MenuModuleItem(String.valueOf(model.getType()), model, header));
            }
        }
    }

    /**
     * Places every module still in byType under the given header, in insertion order, then empties
     * the map. The sections list ids 0 to 16 and -1001, so nothing is left here unless items holds
     * another type.
     */
    public final void addAllRemaining(ArrayList out, LinkedHashMap byType, MenuHeaderItem header) {
        // Append any modules not referenced in the sections list
        Iterator it = byType.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry en = (Map.Entry) it.next();
            ContentItem model = (ContentItem) en.getValue();
            if (model != null) {
                out.add(new MenuModuleItem(String.valueOf(model.getType()), model, header));
            }
        }
        byType.clear();
    }

    /**
     * Opens the module settings sheet at most once: it returns when detached or when a sheet with
     * the same tag already exists, and the sheet's listener rebuilds the rows through
     * refreshItems.
     */
    public final void showModulesBottomSheet() {
        if (!isAdded()) return;

        FragmentManager fm = getParentFragmentManager();
        final String TAG = "fragment_main_menu_modules_bottom_sheet";

        // Avoid duplicates
        if (fm.findFragmentByTag(TAG) != null) {
            return;
        }

        ModulesBottomSheet sheet = ModulesBottomSheet.newInstance();

        sheet.setListener(newItems -> {
            refreshItems(newItems);
        });

        sheet.show(fm, TAG);
    }
}
