/*
 * Shows a dialog with the menu of one learning module, picked by the "moduleId" argument. That id
 * chooses the header text, the install-state buttons, the rows of the list and the daily progress
 * check. onCreateView opens the tracking stores and finds the views, then calls updateHeader,
 * buildMenu and loadModuleData in that order, because each needs the views or stores set up before
 * it. A tap on a row goes to onItemClick. It either starts an activity and dismisses, passes the
 * tap to the list manager gate, or swaps the dialog to the vocabulary menu in place. The
 * stateSaved flag is set in onSaveInstanceState and cleared in onStart, and it stops launches in
 * between.
 */
package app.menudialogs;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.adjectives.conjugator.activities.ConjugatorActivity;
import com.dorrevio.android.jasensei.modules.adjectives.lesson.activities.Lesson;
import com.dorrevio.android.jasensei.modules.adjectives.lists.activities.ManageLists;
import com.dorrevio.android.jasensei.modules.counters.quiz_count_with_counter.activities.CounterCountWithCounterSetupActivity;
import com.dorrevio.android.jasensei.modules.counters.quiz_find_counter.activities.CounterFindCounterSetupActivity;
import com.dorrevio.android.jasensei.modules.grammar.explanation.activities.Explanation;
import com.dorrevio.android.jasensei.modules.grammar.lists.activities.ManageMyLists;
import com.dorrevio.android.jasensei.modules.kana.flashcards.activities.ValraNixMainActivity;
import com.dorrevio.android.jasensei.modules.kana.learning.activities.LearningSelmeRenActivity;
import com.dorrevio.android.jasensei.modules.kana.speed_reading.activities.KanaSpdRdgSetupActivity;
import com.dorrevio.android.jasensei.modules.kanji.flashcards.activities.KanjiFlashcardsMainActivity;
import com.dorrevio.android.jasensei.modules.kanji.learning.activities.Extractor;
import com.dorrevio.android.jasensei.modules.kanji.learning.activities.LearningValneRenActivity;
import com.dorrevio.android.jasensei.modules.lessons.list.activities.LessonsMainActivity;
import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;
import com.dorrevio.android.jasensei.modules.modulemanager.main.activities.ModuleManagerInstallActivity;
import com.dorrevio.android.jasensei.modules.dorbeno.flashcards.activities.DorbenoFlashcardsMainActivity;
import com.dorrevio.android.jasensei.modules.dorbeno.learning.activities.DorbenoLearningActivity;
import com.dorrevio.android.jasensei.modules.radicals.flashcards.activities.RadicalsFlashcardsMainActivity;
import com.dorrevio.android.jasensei.modules.radicals.learning.activities.RadicalsLearningListActivity;
import com.dorrevio.android.jasensei.modules.verbs.quiz_conjugate.activities.QuizConjugateSetupActivity;
import com.dorrevio.android.jasensei.modules.verbs.quiz_find_group.activities.QuizFindGroupMainActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.flashcards.activities.VocabularyFlashcardsMainActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.activities.LearningActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import app.menu2.MenuAdapter;

import app.content.ContentItem;
import app.content.ModuleCatalog;

import app.database.KanaTrackingDb;
import app.database.KanjiTrackingQuery;
import app.database.PhrasesTrackingDb;
import app.database.RadicalDao;
import app.database.SrsCron;
import app.database.VocabularyTrackingDao;

import app.listmanager.ui.ListManagerPremiumGate;

import quiz.progress.DailyUpdateChecker;
import quiz.progress.QuizLauncher;

import listmodules.ListType;

import vocabulary5.VocabularySettings;

import app.prefs.AppPreferences;

import app.display.DialogWindowUtils;

/**
 * The dialog is both the DialogFragment and the ListView's item click listener, so onCreateView
 * registers the fragment itself with setOnItemClickListener.
 */
public class ModuleSubmenuFragment extends DialogFragment
        implements AdapterView.OnItemClickListener
{
    // declare dynamic variables
    public int moduleId = 0;
    /**
     * Holds the install state last read from preferences by updateHeader. A value of 1 shows the
     * installed button; any other value, including the default 0, shows the not-installed one.
     */
    public int moduleState = 0;
    /**
     * Set to true in onSaveInstanceState and back to false in onStart. While it is true,
     * onItemClick builds its intent but neither starts it nor dismisses.
     */
    public boolean stateSaved = false;

    /**
     * These tracking stores are created and opened in onCreateView, before loadModuleData passes
     * one of them to the daily update check. They are released in onDestroy, so their life matches
     * the fragment's view setup.
     */
    public VocabularyTrackingDao vocabularyDb;
    public KanaTrackingDb kanaDb;
    public KanjiTrackingQuery kanjiDb;
    public RadicalDao radicalsDb;
    public PhrasesTrackingDb phrasesDb;
    /**
     * The progress store is shared. loadModuleData passes it to the daily check alongside
     * whichever module store matches moduleId.
     */
    public SrsCron userProgressStore;
    public Cursor cursor;

    //declare custom widgets
    public RelativeLayout headerLayout;
    /**
     * buildMenu replaces this list's adapter each time it runs, so a rebuild after a module switch
     * shows the new rows at once.
     */
    public ListView listView;
    public TextView moduleNameView;
    /**
     * At most one of these two buttons is visible, as decided by updateHeader. Both open the same
     * install screen for the current moduleId.
     */
    public ImageView installedButton;
    public ImageView notInstalledButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The super call comes first so the fragment's own state is restored before the module id
        // is read from the arguments.
        super.onCreate(savedInstanceState);
        // getArguments() must not be null, so the fragment has to be created with an arguments
        // bundle. A missing "moduleId" gives 0, which buildMenu treats as the phrases module.
        moduleId = getArguments().getInt("moduleId", 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * The views must be found before updateHeader and buildMenu run, because both write to
     * moduleNameView, the buttons and listView. The stores must be open before loadModuleData
     * hands them to the daily check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The no-title feature has to be requested before the dialog's content is set, so it is
        // done here at the start of onCreateView. The null checks skip it when the fragment is
        // shown as a plain embedded fragment with no dialog window.
        if (getDialog() != null && getDialog().getWindow() != null)
        {
            // request a window without the title
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // The layout is inflated with attachToRoot false because the DialogFragment attaches the
        // returned root itself.
        View root = inflater.inflate(R.layout.fragment_main_main_menu_submenu, container, false);

        // open dbs
        vocabularyDb = new VocabularyTrackingDao(getActivity());
        // Each store is opened right after it is built, so every field is usable by the time
        // loadModuleData and the click handlers run.
        vocabularyDb.open2();
        kanaDb = new KanaTrackingDb(getActivity());
        kanaDb.open3();
        kanjiDb = new KanjiTrackingQuery(getActivity());
        kanjiDb.withDatabase();
        radicalsDb = new RadicalDao(getActivity());
        radicalsDb.open6();
        phrasesDb = new PhrasesTrackingDb(getActivity());
        phrasesDb.open4();
        // The progress store is opened last. It is only read through the daily check, which runs
        // after every store is open.
        userProgressStore = new SrsCron(getActivity());
        userProgressStore.open();

        //get views
        headerLayout = (RelativeLayout) root.findViewById(R.id.header);
        listView = (ListView) root.findViewById(R.id.list);
        moduleNameView = (TextView) root.findViewById(R.id.module_name);
        installedButton = (ImageView) root.findViewById(R.id.module_installation_button_installed);
        notInstalledButton = (ImageView) root.findViewById(R.id.module_installation_button_not_installed);

        // The order matters. updateHeader reads the module from the catalog and sets the name and
        // buttons, buildMenu fills the list for the same moduleId, and loadModuleData then runs
        // the daily check for that module.
        updateHeader();
        buildMenu();
        loadModuleData();

        //add listener to the ListView
        listView.setOnItemClickListener(this);
        // add listeners to buttons
        installedButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // The install screen gets the current moduleId as "ARGS_SELECTED_MODULE_ID". After
                // a switch to vocabulary through row 36, that is the new id 1, not the id the
                // dialog was opened with.
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(getActivity(), ModuleManagerInstallActivity.class);
                // The extra is read when the click happens, not when the listener is built, so it
                // always carries the moduleId current at tap time.
                intent.putExtra("ARGS_SELECTED_MODULE_ID", moduleId);
                startActivity(intent);
            }
        });
        notInstalledButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // This does the same thing as the installed button's listener. Which of the two is
                // visible only changes the icon the user sees, not where the tap leads.
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(getActivity(), ModuleManagerInstallActivity.class);
                intent.putExtra("ARGS_SELECTED_MODULE_ID", moduleId);
                startActivity(intent);
            }
        });

        return root;

    }

    @Override
    public void onDestroy()
    {
        // The cursor is closed only when one is held; the instanceof check is false for a null
        // field. Clearing the field afterward keeps a second close from reaching it.
        super.onDestroy();
        if (cursor instanceof Cursor)
        {
            cursor.close();
            cursor = null;
        }
        // close db
        userProgressStore.close();
        // The stores are shut down after the super call. Nothing in the fragment touches them once
        // it is destroyed.
        vocabularyDb.closeDatabase();
        kanaDb.closeAdapter();
        kanjiDb.reload();
        phrasesDb.closeAdapter();

    }

    /**
     * The switch keys on the clicked row view's id, not on the position or id parameters. Each
     * case value is one of the numbers buildMenu stores under "id", plus 100 for the premium row.
     * A row only reaches its case if its view carries that number as its id.
     */
    @Override
    public void onItemClick(AdapterView list, View view, int position, long id)
    {

        // The flag starts false. Cases that hand off elsewhere, such as the list gates or the
        // vocabulary switch, leave it false, so the shared launch-and-dismiss step at the end is
        // skipped for them.
        boolean startActivity = false;
        Intent intent = new Intent();
        // NEW_TASK is added before the class is known. Every intent launched from this switch
        // therefore carries the flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int linkId = view.getId();

        // Without an attached activity there is no context for the intents or preferences, so a
        // tap that arrives after detach does nothing.
        if (getActivity() != null)
        {
            switch (linkId)
            {

                // KANA MODULE
                case 1:
                    intent.setClass(getActivity(), LearningSelmeRenActivity.class);
                    startActivity = true;
                    break;
                case 2: //quiz
                    // Several modules each have an activity class named Setup, and Java can import
                    // only one class by that simple name. Each quiz setup is therefore written
                    // with its full package.
                    intent.setClass(getActivity(), com.dorrevio.android.jasensei.modules.kana.quiz.activities.Setup.class);
                    startActivity = true;
                    break;
                case 31: //flashcards
                    intent.setClass(getActivity(), ValraNixMainActivity.class);
                    startActivity = true;
                    break;
                case 38: //speed reading
                    intent.setClass(getActivity(), KanaSpdRdgSetupActivity.class);
                    startActivity = true;
                    break;
                case 3: //lists
                    // The gate's boolean decides whether the dialog closes. When it returns false,
                    // the dialog stays open and no intent is started, because startActivity stays
                    // false.
                    if (ListManagerPremiumGate.openListManager(getActivity(), ListType.KANA)) {
                        dismiss();
                    }
                    break;

                // KANJI MODULE
                case 4: //learning
                    intent.setClass(getActivity(), LearningValneRenActivity.class);
                    startActivity = true;
                    break;
                case 32: //flashcards
                    intent.setClass(getActivity(), KanjiFlashcardsMainActivity.class);
                    startActivity = true;
                    break;
                case 5: //quiz
                    // These are static fields that the kanji quiz setup reads. Setting them to an
                    // empty list and an empty title before launch keeps a selection stored there
                    // earlier from carrying into a quiz started from this menu.
                    com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Setup.forcedDynamicKanjiIds = new ArrayList<String>();
                    com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Setup.forcedDynamicKanjiTitle = "";
                    intent.setClass(getActivity(), com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Setup.class);
                    startActivity = true;
                    break;
                case 7: //user's kanji
                    intent.setClass(getActivity(), Extractor.class);
                    startActivity = true;
                    break;
                case 8: //lists
                    if (ListManagerPremiumGate.openListManager(getActivity(), ListType.KANJI)) {
                        dismiss();
                    }
                    break;

                // VOCABULARY MODULE
                case 9: //learning
                    // Learning (9) and the verbs conjugator (18) open the same LearningActivity.
                    // Only the static display mode set just before launch tells them apart:
                    // modeNone here, modeRomaji for 18.
                    VocabularySettings.displayMode = VocabularySettings.modeNone;
                    intent.setClass(getActivity(), LearningActivity.class);
                    startActivity = true;
                    break;
                case 10: //quiz
                    // These fields are cleared for the same reason as in the kanji case. The
                    // vocabulary quiz setup then starts from an empty forced word list and an
                    // empty title.
                    com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Setup.forcedWordIds = new ArrayList<String>();
                    com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Setup.forcedWordTitle = "";
                    intent.setClass(getActivity(), com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Setup.class);
                    startActivity = true;
                    break;
                case 33: //flashcards
                    intent.setClass(getActivity(), VocabularyFlashcardsMainActivity.class);
                    startActivity = true;
                    break;
                case 11: //lists
                    if(ListManagerPremiumGate.openListManager(getActivity(), ListType.VOCABULARY)) {
                        dismiss();
                    }
                    break;

                // PHRASES MODULE
                case 12: //learning
                    intent.setClass(getActivity(), DorbenoLearningActivity.class);
                    startActivity = true;
                    break;
                case 14: //quiz
                    // A today review list (test_list -98/-99) left by the today panel is dropped,
                    // as the quiz launcher does, so the quiz asks the theme picked in its setup.
                    QuizLauncher.resetPhrasesPrefs(AppPreferences.getPreferences(getActivity(), "dorbeno_module_prefs"));
                    // The preferences are reset before the intent is built, so the setup screen
                    // reads the cleared values when it starts.
                    intent.setClass(getActivity(), com.dorrevio.android.jasensei.modules.dorbeno.quiz.activities.Setup.class);
                    startActivity = true;
                    break;
                case 40: //flashcards
                    intent.setClass(getActivity(), DorbenoFlashcardsMainActivity.class);
                    startActivity = true;
                    break;

                // PREMIUM
                case 100: //premium purchase
                    // The premium row's id 100 is added by buildMenu only for users who are not
                    // premium, so this case is only reached from that row.
                    intent.setClass(getActivity(), BuyGooglePlay2025.class);
                    startActivity = true;
                    break;

                    //ADJECTIVES MODULE
                case 15: //adjectives conjugator
                    intent.setClass(getActivity(), ConjugatorActivity.class);
                    startActivity = true;
                    break;
                case 16: //adjectives lesson
                    intent.setClass(getActivity(), Lesson.class);
                    startActivity = true;
                    break;
                case 17: //adjectives list
                    intent.setClass(getActivity(), ManageLists.class);
                    startActivity = true;
                    break;

                // RADICALS MODULE
                case 29: //radicals learning
                    intent.setClass(getActivity(), RadicalsLearningListActivity.class);
                    startActivity = true;
                    break;
                case 39: //radicals flashcards
                    intent.setClass(getActivity(), RadicalsFlashcardsMainActivity.class);
                    startActivity = true;
                    break;
                case 30: //radicals quizzes
                    intent.setClass(getActivity(), com.dorrevio.android.jasensei.modules.radicals.quiz.activities.Setup.class);
                    startActivity = true;
                    break;
                case 43: //lists
                    if (ListManagerPremiumGate.openListManager(getActivity(), ListType.RADICALS)) {
                        dismiss();
                    }
                    break;

                //NUMBERS MODULE
                case 20:
                    // The numbers, grammar, particles and counters activities are also written
                    // with their full package, because their simple names (LearningActivity,
                    // Lesson) clash with classes imported above.
                    intent.setClass(getActivity(), com.dorrevio.android.jasensei.modules.numbers.learning.activities.LearningActivity.class);
                    startActivity = true;
                    break;
                case 21:
                    intent.setClass(getActivity(), com.dorrevio.android.jasensei.modules.numbers.test.activities.Setup.class);
                    startActivity = true;
                    break;

                // GRAMMAR MODULE
                case 22:
                    intent.setClass(getActivity(), com.dorrevio.android.jasensei.modules.grammar.learning.activities.LearningActivity.class);
                    startActivity = true;
                    break;
                case 23:
                    intent.setClass(getActivity(), Explanation.class);
                    startActivity = true;
                    break;
                case 24: //lists
                    intent.setClass(getActivity(), ManageMyLists.class);
                    startActivity = true;
                    break;

                // PARTICLES MODULE
                case 25:
                    intent.setClass(getActivity(), com.dorrevio.android.jasensei.modules.particles.learning.activities.LearningActivity.class);
                    startActivity = true;
                    break;
                case 26:
                    intent.setClass(getActivity(), com.dorrevio.android.jasensei.modules.particles.lesson.activities.Lesson.class);
                    startActivity = true;
                    break;

                // COUNTERS MODULE
                case 27:
                    intent.setClass(getActivity(), com.dorrevio.android.jasensei.modules.counters.learning.activities.LearningActivity.class);
                    startActivity = true;
                    break;
                case 28:
                    intent.setClass(getActivity(), com.dorrevio.android.jasensei.modules.counters.lesson.activities.Lesson.class);
                    startActivity = true;
                    break;
                case 41:
                    intent.setClass(getActivity(), CounterFindCounterSetupActivity.class);
                    startActivity = true;
                    break;
                case 42:
                    intent.setClass(getActivity(), CounterCountWithCounterSetupActivity.class);
                    startActivity = true;
                    break;

                // LESSONS MODULE
                case 34: //quiz find group
                    intent.setClass(getActivity(), QuizFindGroupMainActivity.class);
                    startActivity = true;
                    break;
                case 35: //lessons
                    // The position string "28|0" is written under the key "last_page_postision",
                    // spelled as it stands. apply() writes it to memory at once, so the lessons
                    // activity started right after sees the reset value.
                    SharedPreferences moduleLessonsPrefs = AppPreferences.getPreferences(getActivity(), "lessons_module_prefs");
                    SharedPreferences.Editor editor = moduleLessonsPrefs.edit();
                    editor.putString("last_page_postision", "28|0"); //reset position in Lessons module
                    editor.apply();
                    intent.setClass(getActivity(), LessonsMainActivity.class);
                    startActivity = true;
                    break;

                // VERBS MODULE
                case 36: //switch to the vocabulary module
                    // Row 36 turns the dialog into the vocabulary menu (module 1) without closing
                    // it. updateHeader and buildMenu are rerun for the new id, and the intent is
                    // never started because startActivity stays false.
                    moduleId = 1;
                    updateHeader();
                    buildMenu();
                    // The module name fades in over 1200 ms. This marks the in-place switch, since
                    // the dialog itself does not close or reopen.
                    YoYo.with(Techniques.FadeIn)
                            .duration(1200)
                            .playOn(moduleNameView);
                    break;
                case 37: //quiz conjugate
                    intent.setClass(getActivity(), QuizConjugateSetupActivity.class);
                    startActivity = true;
                    break;
                // This row is shown in the verbs menu. It opens the vocabulary LearningActivity
                // with romaji display mode instead of a separate conjugator screen.
                case 18: //verbs conjugator
                    VocabularySettings.displayMode = VocabularySettings.modeRomaji;
                    intent.setClass(getActivity(), LearningActivity.class);
                    startActivity = true;
                    break;

                default:
                    // other ids start the intent as it is
                    startActivity = true;
                    break;

            }

            // Launch and dismiss happen together and only while stateSaved is false. Calling
            // dismiss() on a DialogFragment after its state is saved throws IllegalStateException,
            // so a tap arriving then is dropped.
            if (!stateSaved && startActivity == true) {
                startActivity(intent);
                dismiss();
            }

        }
    }

    /**
     * Builds one Hashtable per row with the keys "id", "label", "description" and "icon", and some
     * rows add a notification-end string. The rows appear in the order the add calls are made, not
     * in the order of the entry names. For example, adjectives adds entry2 (lesson) before entry1
     * (conjugator), so the lesson is shown first.
     */
    private void buildMenu() {
        int icon;
        // The list is built fresh on each call, so rebuilding after a module switch drops the
        // earlier module's rows instead of adding to them.
        ArrayList<Hashtable<String, Object>> menuEntries = new ArrayList<>();
        Hashtable<String, Object> entry1 = new Hashtable<>(); // main option, first of its kind, etc
        Hashtable<String, Object> entry2 = new Hashtable<>(); // main option, 2 of...
        Hashtable<String, Object> entry3 = new Hashtable<>(); // main option, 3 of...
        Hashtable<String, Object> entry4 = new Hashtable<>(); // main option, 4 of...
        Hashtable<String, Object> entry5 = new Hashtable<>(); // main option, 5 of...
        Hashtable<String, Object> entry6 = new Hashtable<>(); // main option, 6 of...
        Hashtable<String, Object> entry7 = new Hashtable<>(); // main option, 7 of...
        Hashtable<String, Object> entry8 = new Hashtable<>(); // main option, 8 of...
        Hashtable<String, Object> entry9 = new Hashtable<>(); // main option, 9 of...
        // The premium entry is always added after the switch, so when it is present it is the last
        // row.
        Hashtable<String, Object> entry99 = new Hashtable<>(); // premium entry (in last entry)
        MenuAdapter adapter;

        // The module ids used here are 0 phrases, 1 vocabulary, 2 numbers, 4 kana, 5 kanji, 6
        // counters, 7 particles, 8 grammar, 9 verbs, 10 adjectives and 13 radicals. Any other id
        // adds no module rows, which leaves only the premium row, or an empty list for premium
        // users.
        switch (moduleId)
        {
            // KANA MODULE
            case 4 :

                //learning
                entry1.put("id", 1);
                entry1.put("label", getString(R.string.kana_main_menu_learning_button_2026));
                entry1.put("description", getString(R.string.kana_menu_description_learning_2026));
                icon = R.drawable.ic_ja_sheet_documents_search_browse;
                entry1.put("icon", icon);
                menuEntries.add(entry1);

                //flashcards
                entry2.put("id", 31);
                entry2.put("label", getString(R.string.kana_main_menu_flashcards_button_2026));
                entry2.put("description", getString(R.string.kana_menu_description_flashcards_2026));
                icon = R.drawable.ic_flashcards_kana;
                entry2.put("icon", icon);
                menuEntries.add(entry2);

                //quiz
                entry3.put("id", 2);
                entry3.put("label", getString(R.string.kana_main_menu_quiz_button_2026));
                entry3.put("description", getString(R.string.kana_menu_description_quiz_2026));
                icon = R.drawable.ic_ja_head_think_srs_memory_remember;
                entry3.put("icon", icon);
                menuEntries.add(entry3);

                //speed reading - new until
                entry4.put("id", 38);
                entry4.put("label", getString(R.string.kana_main_menu_speed_reading_button_2026));
                entry4.put("description", getString(R.string.kana_menu_description_speed_reading_2026));
                icon = R.drawable.ic_ja_rabbit_speed_fast;
                entry4.put("icon", icon);
                // The extra key "new_notification_end" is stored as a String, not a number. Only
                // this kana row carries it.
                entry4.put("new_notification_end", "1722470400000");
                menuEntries.add(entry4);

                //lists
                entry5.put("id", 3);
                entry5.put("label", getString(R.string.kana_main_menu_lists_button_2026));
                entry5.put("description", getString(R.string.kana_menu_description_lists_2026));
                icon = R.drawable.ic_ja_list_favorites_personal;
                entry5.put("icon", icon);
                menuEntries.add(entry5);

                break;

            // KANJI MODULE
            case 5 :

                //learning
                entry1.put("id", 4);
                entry1.put("label", getString(R.string.kanji_main_menu_learning_button_2026));
                entry1.put("description", getString(R.string.kanji_menu_description_learning_2026));
                icon = R.drawable.ic_ja_sheet_documents_search_browse;
                entry1.put("icon", icon);
                menuEntries.add(entry1);

                //flashcards
                entry2.put("id", 32);
                entry2.put("label", getString(R.string.kanji_main_menu_flashcards_button_2026));
                entry2.put("description", getString(R.string.kanji_menu_description_flashcards_2026));
                icon = R.drawable.ic_flashcards_kanji;
                entry2.put("icon", icon);
                menuEntries.add(entry2);

                //quiz
                entry3.put("id", 5);
                entry3.put("label", getString(R.string.kanji_main_menu_quiz_button_2026));
                entry3.put("description", getString(R.string.kanji_menu_description_quiz_2026));
                icon = R.drawable.ic_ja_head_think_srs_memory_remember;
                entry3.put("icon", icon);
                menuEntries.add(entry3);

                //extract from text - updated until
                entry4.put("id", 7);
                entry4.put("label", getString(R.string.kanji_main_menu_extractor_2026));
                entry4.put("description", getString(R.string.kanji_menu_description_extractor_2026));
                icon = R.drawable.ic_registry_24dp_icons8;
                entry4.put("icon", icon);
                // This kanji extractor row carries "updated_notification_end" instead, also as a
                // String value.
                entry4.put("updated_notification_end", "1692657007000");
                menuEntries.add(entry4);

                //lists
                entry5.put("id", 8);
                entry5.put("label", getString(R.string.kanji_main_menu_lists_button_2026));
                entry5.put("description", getString(R.string.kanji_menu_description_lists_2026));
                icon = R.drawable.ic_ja_list_favorites_personal;
                entry5.put("icon", icon);
                menuEntries.add(entry5);

                break;

            // RADICALS MODULE
            case 13 :

                //learning
                entry1.put("id", 29);
                entry1.put("label", getString(R.string.radicals_main_menu_learning_button_2026));
                entry1.put("description", getString(R.string.radicals_menu_description_learning_2026));
                icon = R.drawable.ic_ja_sheet_documents_search_browse;
                entry1.put("icon", icon);
                menuEntries.add(entry1);

                //flashcards
                entry2.put("id", 39);
                entry2.put("label", getString(R.string.radicals_main_menu_flashcards_button_2026));
                entry2.put("description", getString(R.string.radicals_menu_description_flashcards_2026));
                icon = R.drawable.ic_flashcards_radicals;
                entry2.put("icon", icon);
                menuEntries.add(entry2);

                //quiz
                entry3.put("id", 30);
                entry3.put("label", getString(R.string.radicals_main_menu_quiz_button_2026));
                entry3.put("description", getString(R.string.radicals_menu_description_quiz_2026));
                icon = R.drawable.ic_ja_head_think_srs_memory_remember;
                entry3.put("icon", icon);
                menuEntries.add(entry3);

                //lists
                entry4.put("id", 43);
                entry4.put("label", getString(R.string.radicals_main_menu_lists_button_2026));
                entry4.put("description", getString(R.string.radicals_menu_description_lists_2026));
                icon = R.drawable.ic_ja_list_favorites_personal;
                entry4.put("icon", icon);
                menuEntries.add(entry4);

                break;

            // PHRASES MODULE
            case 0 :

                //learning
                entry1.put("id", 12);
                entry1.put("label", getString(R.string.dorbeno_main_menu_learning_button_2026));
                entry1.put("description", getString(R.string.dorbeno_menu_description_learning_2026));
                icon = R.drawable.ic_ja_sheet_documents_search_browse;
                entry1.put("icon", icon);
                menuEntries.add(entry1);

                //flashcards
                entry2.put("id", 40);
                entry2.put("label", getString(R.string.dorbeno_main_menu_flashcards_button_2026));
                entry2.put("description", getString(R.string.dorbeno_menu_description_flashcards_2026));
                // The phrases menu has three rows and no lists row. Its list management is not
                // reachable from this dialog.
                icon = R.drawable.ic_flashcards_dorbeno;
                entry2.put("icon", icon);
                menuEntries.add(entry2);

                //quiz
                entry3.put("id", 14);
                entry3.put("label", getString(R.string.dorbeno_main_menu_quiz_button_2026));
                entry3.put("description", getString(R.string.dorbeno_menu_description_quiz_2026));
                icon = R.drawable.ic_ja_head_think_srs_memory_remember;
                entry3.put("icon", icon);
                menuEntries.add(entry3);

                break;

            // VOCABULARY MODULE
            case 1 :

                //learning
                entry1.put("id", 9);
                entry1.put("label", getString(R.string.vocabulary_main_menu_learning_button_2026));
                entry1.put("description", getString(R.string.voc_menu_description_learning_2026));
                icon = R.drawable.ic_ja_sheet_documents_search_browse;
                entry1.put("icon", icon);
                menuEntries.add(entry1);

                //flashcards
                entry2.put("id", 33);
                entry2.put("label", getString(R.string.vocabulary_main_menu_flashcards_button_2026));
                entry2.put("description", getString(R.string.voc_menu_description_flashcards_2026));
                icon = R.drawable.ic_flashcards_vocabulary;
                entry2.put("icon", icon);
                menuEntries.add(entry2);

                //quiz
                entry3.put("id", 10);
                entry3.put("label", getString(R.string.vocabulary_main_menu_quiz_button_2026));
                entry3.put("description", getString(R.string.voc_menu_description_quiz_2026));
                icon = R.drawable.ic_ja_head_think_srs_memory_remember;
                entry3.put("icon", icon);
                menuEntries.add(entry3);

                //lists
                entry4.put("id", 11);
                entry4.put("label", getString(R.string.vocabulary_main_menu_lists_button_2026));
                entry4.put("description", getString(R.string.voc_menu_description_lists_2026));
                icon = R.drawable.ic_ja_list_favorites_personal;
                entry4.put("icon", icon);
                menuEntries.add(entry4);

                break;

            // NUMBERS MODULE
            case 2 :

                //learning
                entry1.put("id", 20);
                entry1.put("label", getString(R.string.numbers_main_menu_learning_button));
                entry1.put("description", getString(R.string.numbers_menu_description_learning));
                icon = R.drawable.ic_ja_sheet_documents_search_browse;
                entry1.put("icon", icon);
                menuEntries.add(entry1);

                //quiz
                entry2.put("id", 21);
                entry2.put("label", getString(R.string.review_quiz));
                entry2.put("description", getString(R.string.numbers_menu_description_quiz));
                icon = R.drawable.ic_ja_head_think_srs_memory_remember;
                entry2.put("icon", icon);
                menuEntries.add(entry2);

                // The numbers menu takes its labels from resource keys without the _2026 suffix,
                // and its quiz label comes from the shared review_quiz string.
                break;

            // VERBS MODULE
            case 9 :

                //introduction
                entry1.put("id", 35);
                entry1.put("label", getString(R.string.verbs_introduction_button_2026));
                entry1.put("description", getString(R.string.verbs_introduction_description_2026));
                icon = R.drawable.ic_ja_lesson_teacher_learn_explain_board_school;
                entry1.put("icon", icon);
                menuEntries.add(entry1);

                //exercise
                entry2.put("id", 34);
                entry2.put("label", getString(R.string.verbs_ichidangodan_exercise_2026));
                entry2.put("description", getString(R.string.verbs_ichidangodan_exercise_description_2026));
                icon = R.drawable.ic_ichidangodan_select_arrow_decision;
                entry2.put("icon", icon);
                menuEntries.add(entry2);

                //quiz
                entry3.put("id", 37);
                entry3.put("label", getString(R.string.verbs_quiz_button_2026));
                entry3.put("description", getString(R.string.verb_conjugate_quiz_description_2026));
                icon = R.drawable.ic_ja_head_think_srs_memory_remember;
                entry3.put("icon", icon);
                menuEntries.add(entry3);

                //conjugator
                entry4.put("id", 18);
                entry4.put("label", getString(R.string.verbs_conjugator_button_2026));
                entry4.put("description", getString(R.string.verbs_menu_description_conjugator_2026));
                icon = R.drawable.ic_workflow_24dp_icons8;
                entry4.put("icon", icon);
                menuEntries.add(entry4);

                //vocabulary
                if (JaSenseiApplication.isPremium(getActivity())) {
                    // The vocabulary shortcut (id 36) is added only for premium users. Non-premium
                    // users in the verbs menu never see it and cannot reach the in-place switch in
                    // onItemClick.
                    entry5.put("id", 36);
                    entry5.put("label", getString(R.string.module_name_vocabulary));
                    entry5.put("description", getString(R.string.verbs_learn_vocabulary_description));
                    icon = R.drawable.module_icon_vocabulary;
                    entry5.put("icon", icon);
                    menuEntries.add(entry5);
                }

                break;

            // ADJECTIVES MODULE
            case 10 :

                //lesson
                entry2.put("id", 16);
                entry2.put("label", getString(R.string.adjectives_lesson_button_2026));
                entry2.put("description", getString(R.string.adjectives_menu_description_lesson_2026));
                icon = R.drawable.ic_ja_lesson_teacher_learn_explain_board_school;
                entry2.put("icon", icon);
                // Because entry2 is added before entry1 here, the lesson row sits above the
                // conjugator row.
                menuEntries.add(entry2);

                //conjugator
                entry1.put("id", 15);
                entry1.put("label", getString(R.string.adjectives_conjugator_button_2026));
                entry1.put("description", getString(R.string.adjectives_menu_description_conjugator_2026));
                icon = R.drawable.ic_workflow_24dp_icons8;
                entry1.put("icon", icon);
                menuEntries.add(entry1);

                //lists
                entry3.put("id", 17);
                entry3.put("label", getString(R.string.adjectives_main_menu_lists_button_2026));
                entry3.put("description", getString(R.string.adjectives_menu_description_lists_2026));
                icon = R.drawable.ic_ja_list_favorites_personal;
                entry3.put("icon", icon);
                menuEntries.add(entry3);

                break;


            // GRAMMAR MODULE
            case 8 :

                //explanation
                entry1.put("id", 23);
                entry1.put("label", getString(R.string.grammar_explanation_button_2026));
                entry1.put("description", getString(R.string.grammar_menu_description_explanation_2026));
                icon = R.drawable.ic_ja_lesson_teacher_learn_explain_board_school;
                entry1.put("icon", icon);
                menuEntries.add(entry1);

                //reference
                entry2.put("id", 22);
                entry2.put("label", getString(R.string.grammar_reference_2026));
                entry2.put("description", getString(R.string.grammar_menu_description_references_2026));
                icon = R.drawable.ic_ja_sheet_documents_search_browse;
                entry2.put("icon", icon);
                menuEntries.add(entry2);

                //lists
                entry3.put("id", 24);
                entry3.put("label", getString(R.string.grammar_main_menu_lists_button_2026));
                entry3.put("description", getString(R.string.grammar_menu_description_lists_2026));
                icon = R.drawable.ic_ja_list_favorites_personal;
                entry3.put("icon", icon);
                menuEntries.add(entry3);

                break;

            // PARTICLES MODULE
            case 7 :

                //lesson
                entry2.put("id", 26);
                // Particles also add entry2 before entry1, so the lesson row is shown above the
                // reference row.
                entry2.put("label", getString(R.string.particles_lesson_button_2026));
                entry2.put("description", getString(R.string.particles_menu_description_lesson_2026));
                icon = R.drawable.ic_ja_lesson_teacher_learn_explain_board_school;
                entry2.put("icon", icon);
                menuEntries.add(entry2);

                //reference
                entry1.put("id", 25);
                entry1.put("label", getString(R.string.particles_reference_2026));
                entry1.put("description", getString(R.string.particles_menu_description_references_2026));
                icon = R.drawable.ic_ja_sheet_documents_search_browse;
                entry1.put("icon", icon);
                menuEntries.add(entry1);

                break;

            // COUNTERS MODULE
            case 6 :

                //lesson
                entry4.put("id", 28);
                // Counters add entry4 first, then entry1, entry2 and entry3. The shown order is
                // lesson, reference, pick-counter quiz, count-with-counter quiz.
                entry4.put("label", getString(R.string.counters_lesson_button_2026));
                entry4.put("description", getString(R.string.counters_menu_description_lessons_2026));
                icon = R.drawable.ic_ja_lesson_teacher_learn_explain_board_school;
                entry4.put("icon", icon);
                menuEntries.add(entry4);

                //reference
                entry1.put("id", 27);
                entry1.put("label", getString(R.string.counters_reference_2026));
                entry1.put("description", getString(R.string.counters_menu_description_references_2026));
                icon = R.drawable.ic_ja_sheet_documents_search_browse;
                entry1.put("icon", icon);
                menuEntries.add(entry1);

                //pick counter quiz
                entry2.put("id", 41);
                entry2.put("label", getString(R.string.counter_menu_quiz_pick_counter_2026));
                entry2.put("description", getString(R.string.counter_menu_quiz_pick_counter_description_2026));
                icon = R.drawable.ic_ja_counters_pick_choose;
                entry2.put("icon", icon);
                menuEntries.add(entry2);

                //count with counter quiz
                entry3.put("id", 42);
                entry3.put("label", getString(R.string.counter_menu_quiz_count_with_counter_2026));
                entry3.put("description", getString(R.string.counter_menu_quiz_count_with_counter_description_2026));
                icon = R.drawable.ic_ja_counters_count_objects;
                entry3.put("icon", icon);
                menuEntries.add(entry3);

                break;

        }

        // add in-app purchase button + create adapter
        if(!JaSenseiApplication.isPremium(getActivity())) {
            // The premium row's label is the literal "Premium" rather than a string resource, so
            // it is not translated with the other labels.
            entry99.put("id", 100);
            entry99.put("label", "Premium");
            entry99.put("description", getString(R.string.premium_get_more_contents));
            icon = R.drawable.ic_cart_icons8;
            entry99.put("icon", icon);
            menuEntries.add(entry99);
        }

        // create adapter
        adapter = new MenuAdapter(getActivity(), menuEntries);

        //display on listView
        listView.setAdapter(adapter);
    }

    /**
     * Runs the daily progress check only for the modules that have a tracking store passed here:
     * 0, 1, 4, 5 and 13. Any other moduleId falls through the switch and does nothing.
     */
    private void loadModuleData() {
        // A new checker is built on each call. It is handed the stores opened in onCreateView, so
        // it must not run before they are open.
        DailyUpdateChecker updateChecker = new DailyUpdateChecker();
        // Each case passes the store that matches its module, together with the shared progress
        // store and true. The vocabulary switch from row 36 does not call this method again.
        switch (moduleId) {
            case 0:
                updateChecker.checkDailyUpdate(getActivity(), phrasesDb, userProgressStore, true);
                break;
            case 1:
                updateChecker.checkDailyUpdate(getActivity(), vocabularyDb, userProgressStore, true);
                break;
            case 4:
                updateChecker.checkDailyUpdate(getActivity(), kanaDb, userProgressStore, true);
                break;
            case 5:
                updateChecker.checkDailyUpdate(getActivity(), kanjiDb, userProgressStore, true);
                break;
            case 13:
                updateChecker.checkDailyUpdate(getActivity(), radicalsDb, userProgressStore, true);
                break;
        }
    }

    /**
     * Sets the module name and decides which install button, if any, is shown. Both buttons are
     * hidden for non-premium users and for modules outside the listed ids.
     */
    private void updateHeader()
    {
        // A new catalog is built on each call and queried for the current moduleId. The module's
        // code, path and extra value drive both the header text and the install-state lookup.
        ContentItem module = new ModuleCatalog(getActivity()).getModule(moduleId);
        // The code is upper-cased for display. A code such as "voc" would be shown as "VOC".
        moduleNameView.setText(module.getCode().toUpperCase());

        // show the installation state buttons only for installable modules
        if (JaSenseiApplication.isPremium(getActivity())) {
            // Kana (4) and radicals (13) are absent from this list, so they show neither button
            // even when L(getActivity()) is true.
            if (moduleId == 3 || moduleId == 5 || moduleId == 1
                    || moduleId == 0 || moduleId == 2 || moduleId == 10
                    || moduleId == 9 || moduleId == 8 || moduleId == 7
                    || moduleId == 6 || moduleId == 11) {

                // check module state first
                SharedPreferences preferences = AppPreferences.getPreferences(getActivity(), module.getPath());
                // The state is read from a preferences file named by the module's path, under the
                // key given by its extra. If nothing has been saved under that key, the default 0
                // is used, so the not-installed button is shown.
                moduleState = preferences.getInt(module.getExtra(), 0);

                // Only the exact value 1 counts as installed. A stored 2 or -1 shows the
                // not-installed button, the same as 0.
                if (moduleState == 1) {
                    installedButton.setVisibility(View.VISIBLE);
                    notInstalledButton.setVisibility(View.GONE);
                } else {
                    installedButton.setVisibility(View.GONE);
                    notInstalledButton.setVisibility(View.VISIBLE);
                }
            } else {
                installedButton.setVisibility(View.GONE);
                notInstalledButton.setVisibility(View.GONE);
            }
        } else {
            installedButton.setVisibility(View.GONE);
            notInstalledButton.setVisibility(View.GONE);
        }
    }

    /**
     * The super call comes first, then the flag is raised. From this point, taps in onItemClick
     * are dropped rather than launching into a fragment whose state is already saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onItemClick checks this flag to stop launches once state is saved. onStart sets it back
        // to false.
        stateSaved = true;
    }


    /**
     * The dialog is sized in onStart because its window exists and is shown by then. The width is
     * set again each time the fragment starts.
     */
    @Override
    public void onStart()
    {
        super.onStart();      // Selon les ressources (petit ou grand écran) on choisit sa taille
        // The flag is cleared before sizing, so taps work again as soon as the fragment is visible
        // after a saved-state pause.
        stateSaved = false;
        // The else binds to the inner if, not to the null check. Screens where screen_is_large is
        // false get a dialog at 0.93 of the width, large screens get 0.4, and nothing is sized
        // when there is no activity.
        if( getActivity() != null )
            if( !getActivity().getResources().getBoolean(R.bool.screen_is_large) )
                DialogWindowUtils.applyDialogStyle(
                        this,
                        DialogWindowUtils.DialogStyle.fromWidthRatio(.93f)
                );
            else
                DialogWindowUtils.applyDialogStyle(
                        this,
                        DialogWindowUtils.DialogStyle.fromWidthRatio(.4f)
                );
    }

}
