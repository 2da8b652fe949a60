/*
 * Shows a sectioned list of dialogues, or of lessons tied to dialogues, and sends each tap to
 * opening, installing, module setup or a purchase screen, depending on install state and the
 * user's membership. reloadCursor gets a cursor and hands it to a DialoguesLoadTask. The task
 * turns rows into Dialogue objects off the main thread, groups them with the SectionBuilder from
 * createItemSorter, attaches SRS counts from loadPhraseVoiceMap, and gives the result to the
 * adapter. The fragment and the task share the cursor field, so reloadCursor, onCancelled and
 * onDestroy check the task's status before closing it. In selection mode, taps toggle rows and
 * updateSelectionCounts reports the totals to a DialoguesListListener.
 */
package com.dorrevio.android.jasensei.modules.dialogues.list.fragments;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.dialogues.container.activities.DialoguesActivity;
import com.dorrevio.android.jasensei.modules.lessons.list.activities.LessonsMainActivity;
import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;
import com.dorrevio.android.jasensei.modules.modulemanager.main.activities.ModuleManagerInstallActivity;
import com.dorrevio.android.jasensei.modules.modulemanager.main.dialogs.JaUnlimitedInfoFragmentDialog;

import app.database.DatabaseHelper;
import app.database.DialogueDao;
import app.database.LessonsDao;
import app.database.PhraseDao;
import app.database.VocabularyDao;
import app.dialogues2.Dialogue;
import app.dialogues2.DialogueSyncManager;
import dialogues.DialogueAdapter;
import dialogues2.SortPreferences;
import app.dictionary.WordList;
import app.dialogues.install.DialogueInstallFragment;
import app.learning.DialogueHeaderItem;
import app.learning.DialogueListItem;
import app.learning.LessonItem;
import app.learning.LessonItemHost;
import app.prefs.AppPreferences;
import app.sections2.AlphabeticalSectionBuilder;
import app.sections2.ContentItemLoader;
import app.sections2.LessonSectionLoader;
import app.sections2.ReviewBucketSectionBuilder;
import app.sections2.SectionBuilder;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.common.SmoothScrollStaggeredLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;


/**
 * Also acts as the adapter's callback for favorites and lesson jumps, and as the install dialog's
 * callback. The DAOs opened in onCreate must exist before onCreateView calls reloadCursor, because
 * reloadCursor does nothing while dialogueDatabase is null. listType decides which query runs,
 * whether custom dialogues are dropped, and which section builder groups the rows.
 */
public class DialoguesListFragment extends Fragment implements DialogueInstallFragment.InstallCallback, DialogueAdapter.DialogueCallback {

    /**
     * The favorites type reloads with its own query on every resume and is grouped by
     * LessonSectionLoader. The general type skips custom dialogues. The lessons type uses
     * ContentItemLoader and may show an information header.
     */
    private final static String LIST_TYPE_FAVORITES = "LIST_TYPE_FAVORITES";
    private final static String LIST_TYPE_GENERAL = "LIST_TYPE_GENERAL";
    private final static String LIST_TYPE_LESSONS = "LIST_TYPE_LESSONS";

    // UI
    public RecyclerView mRecyclerView;
    public FastScroller mFastScroller;

    // database & data source
    public DialogueDao dialogueDatabase;
    public LessonsDao lessonDatabase;
    public VocabularyDao moduleDatabase;
    public PhraseDao phraseDatabase;

    // adapter
    public RecyclerView.LayoutManager layoutManager;
    public DialogueAdapter adapter;

    // others
    public String listType = LIST_TYPE_GENERAL;
    /**
     * onCreate may set this from the arguments, but onCreateView overwrites it with the resource
     * value before setupRecycler builds the layout manager, so the resource value decides the span
     * count.
     */
    public int columnCount = 1;
    /**
     * Shared with DialoguesLoadTask: reloadCursor assigns it, and doInBackground may replace it
     * with a search cursor on the worker thread. Which side closes it depends on whether a task is
     * still running.
     */
    public Cursor cursor;
    public DialoguesLoadTask loadTask;
    /**
     * Replaced as a whole by the background task, then read on the main thread in onLoadFinished.
     * Each element is cast to LessonItemHost after sorting.
     */
    public List items = new ArrayList();
    /**
     * -1 means no install is pending. It is set when a tap in selection mode hits a dialogue that
     * is not installed, so onDialogueInstalled can select that row once the install completes.
     */
    public long selectedDialogueId = -1;
    public DialoguesListListener listener;
    /**
     * Static, so one flag serves every instance. When set, the next onResume reloads the sort
     * preferences and the list, then clears the flag.
     */
    public static boolean refreshOnResume;

    public interface DialoguesListListener {
        /**
         * count is the adapter's selected item count. vocab sums the phrase ids of the selected
         * dialogues. selectedLessonIds holds the dialogue ids of the selected LessonItemHost rows,
         * in selection order.
         */
        void onSelectionCountsUpdated(int count, int vocab, List selectedLessonIds);
    }

    /**
     * Must run before setupRecycler, which dereferences both views.
     */
    private void bindViews(View layout) {
        mRecyclerView = layout.findViewById(R.id.list_recycler_view);
        mFastScroller = layout.findViewById(R.id.fast_scroller);
    }

    /**
     * The adapter starts with no data set; onLoadFinished fills it later through updateDataSet.
     * The layout manager takes columnCount as it stands at call time, so onCreateView sets
     * columnCount first.
     */
    private void setupRecycler() {
        adapter = new DialogueAdapter(null, this);
        adapter.setDisplayHeadersAtStartUp(true);
        adapter.setStickyHeaders(true);

        layoutManager = new SmoothScrollStaggeredLayoutManager(getActivity(), columnCount);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        mFastScroller.setAutoHideEnabled(true);
        mFastScroller.setAutoHideDelayInMillis(1000);
        mFastScroller.setHandleAlwaysVisible(false);
        mFastScroller.setIgnoreTouchesOutsideHandle(false);
        mFastScroller.setMinimumScrollThreshold(70);
        adapter.setFastScroller(mFastScroller);
        setupFastScrollerBubble();

        // Returning true marks each click as handled. Mode 2 toggles selection, after gates for
        // install state; any other mode opens, installs or sells the tapped item.
        adapter.addListener(new FlexibleAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, final int position) {

                // mode 2: multi selection
                if (adapter.getMode() == 2) {
                    // item multi select
                    IFlexible item = adapter.getItem(position);

                    if (item instanceof DialogueListItem) {
                        DialogueListItem dialogueItem = (DialogueListItem) item;
                        // Installed dialogue ids are stored as one pipe-separated string, and
                        // empty pieces are skipped. For example, "12|40|" gives [12, 40], and a
                        // missing value gives an empty list. A non-numeric piece makes
                        // Long.parseLong throw NumberFormatException.
                        String[] tmp = AppPreferences.getPreferences(getActivity(), "dialogues_module_prefs").getString("dialogues_installed_text_ids_string", "").split("\\|");
                        List<Long> installedDialoguesIds = new ArrayList<>();

                        for (String sid: tmp) {
                            if (sid == null || sid.isEmpty()) continue;
                            installedDialoguesIds.add(Long.parseLong(sid));
                        }

                        // prevent selection of dialogue that is not installed
                        if (!installedDialoguesIds.contains(dialogueItem.getDialogue().getId())) {
                            // make install dialog appear
                            selectedDialogueId = dialogueItem.getDialogue().getId();
                            showDownloadDialog(selectedDialogueId);
                            return true;
                        }

                    } else if (item instanceof LessonItem) {
                        // 0, which is also the default when the key is absent, means the lessons
                        // module is not installed. The module install screen opens instead, and
                        // the lesson stays unselected.
                        int moduleInstalled = AppPreferences.getPreferences(getActivity(), "lessons_module_prefs").getInt("module_installed", 0);
                        if (moduleInstalled == 0) {
                            Intent intent = new Intent(getActivity(), ModuleManagerInstallActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("ARGS_SELECTED_MODULE_ID", 3);
                            startActivity(intent);
                            return true;
                        }
                    }

                    // select or deselect within selection mode
                    adapter.toggleSelection(position);
                    view.setActivated(adapter.isSelected(position));
                    updateSelectionCounts();
                    return true;
                }


                // else, load dialogue
                if (adapter.getItem(position) instanceof DialogueListItem) {

                    // check if dialogue is installed, if applicable
                    DialogueListItem dialogueItem = (DialogueListItem) adapter.getItem(position);
                    String[] tmp = AppPreferences.getPreferences(getActivity(), "dialogues_module_prefs").getString("dialogues_installed_text_ids_string","").split("\\|");
                    List<Long> installedDialoguesIds = new ArrayList<Long>();
                    for (String sid: tmp) {
                        if (sid == null || sid.isEmpty()) continue;
                        installedDialoguesIds.add(Long.parseLong(sid));
                    }
                    // Access depends on the two membership checks, tested in order. isPremium
                    // opens any installed dialogue and offers install otherwise.
                    // isSamuraiUnlimited alone allows dialogues flagged premium or restricted, and
                    // shows an information alert for the rest. With neither, only dialogues
                    // flagged premium open or install, and the rest lead to the purchase page.
                    if (JaSenseiApplication.isPremium(getActivity())) {
                        if (installedDialoguesIds.contains(dialogueItem.getDialogue().getId())) {
                            onDialogueSelected(dialogueItem.getDialogue().getId());
                        } else {
                            // open download dialog
                            showDownloadDialog(dialogueItem.getDialogue().getId());
                        }
                    } else if (JaSenseiApplication.isSamuraiUnlimited(getActivity()) && !JaSenseiApplication.isPremium(getActivity())) {
                        if (dialogueItem.getDialogue().isPremium() || dialogueItem.getDialogue().isRestricted()) {
                            if (installedDialoguesIds.contains(dialogueItem.getDialogue().getId())) {
                                onDialogueSelected(dialogueItem.getDialogue().getId());
                            } else {
                                // open download dialog
                                showDownloadDialog(dialogueItem.getDialogue().getId());
                            }
                        } else {
                            // The neutral button opens JaUnlimitedInfoFragmentDialog; closing the
                            // alert otherwise does nothing.
                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
                            builder.setTitle(R.string.information);
                            builder.setMessage(R.string.alert_display_unlimited_member_info);
                            builder.setNeutralButton(R.string.more_info, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    JaUnlimitedInfoFragmentDialog df = new JaUnlimitedInfoFragmentDialog();
                                    JaSenseiApplication.showDialogFragment(getActivity(), df, false);
                                }
                            });
                            builder.show();
                        }
                    } else if ((!JaSenseiApplication.isSamuraiUnlimited(getActivity()) && !JaSenseiApplication.isPremium(getActivity()))) {
                        if (dialogueItem.getDialogue().isPremium()) {
                            if (installedDialoguesIds.contains(dialogueItem.getDialogue().getId())) {
                                onDialogueSelected(dialogueItem.getDialogue().getId());
                            } else {
                                // open download dialog
                                showDownloadDialog(dialogueItem.getDialogue().getId());
                            }
                        } else {
                            // display in-app buy page
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), BuyGooglePlay2025.class);
                            startActivity(intent);
                        }
                    }

                } else if (adapter.getItem(position) instanceof LessonItem) {

                    LessonItem lessonItem = (LessonItem) adapter.getItem(position);
                    int moduleInstalled = AppPreferences.getPreferences(getActivity(), "lessons_module_prefs").getInt("module_installed", 0);
                    // Only lessons with premium == 1 need the lessons module. Other lessons open
                    // their linked dialogue even when the module is absent.
                    if (moduleInstalled == 0 && lessonItem.getLesson().getPremium() == 1) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(getActivity(), ModuleManagerInstallActivity.class);
                        intent.putExtra("ARGS_SELECTED_MODULE_ID", 3);
                        startActivity(intent);
                    } else {
                        long dialogueId = lessonItem.getDialogue().getId();
                        onDialogueSelected(dialogueId);
                    }
                }

                return true;
            }
        });

        // Long press opens the install dialog under the same membership rules as a tap, whether or
        // not the dialogue is already installed. Rows outside the user's tier get no response, and
        // lesson rows are ignored.
        adapter.addListener(new FlexibleAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                if (adapter.getItem(position) instanceof DialogueListItem) {
                    DialogueListItem dialogueItem = (DialogueListItem) adapter.getItem(position);

                    // check if dialogue is installed, if applicable
                    AppPreferences.getPreferences(getActivity(), "dialogues_installed_text_ids_string");
                    String[] tmp = AppPreferences.getPreferences(getActivity(), "dialogues_installed_text_ids_string").getString("dialogues_installed_text_ids_string","").split("\\|");
                    List<Long> installedDialoguesIds = new ArrayList<Long>();
                    for (String sid: tmp) {
                        if (sid == null || sid.isEmpty()) continue;
                        installedDialoguesIds.add(Long.parseLong(sid));
                    }

                    if (JaSenseiApplication.isPremium(getActivity())) {
                        // open download dialog
                        showDownloadDialog(dialogueItem.getDialogue().getId());
                    } else if (JaSenseiApplication.isSamuraiUnlimited(getActivity()) && !JaSenseiApplication.isPremium(getActivity())) {
                        if (dialogueItem.getDialogue().isPremium() || dialogueItem.getDialogue().isRestricted()) {
                            showDownloadDialog(dialogueItem.getDialogue().getId());
                        }
                    } else if ((!JaSenseiApplication.isSamuraiUnlimited(getActivity()) && !JaSenseiApplication.isPremium(getActivity()))) {
                        if (dialogueItem.getDialogue().isPremium()) {
                            showDownloadDialog(dialogueItem.getDialogue().getId());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDialogueSelected(long dialogueId) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putLong("ARGS_SELECTED_DIALOGUE_ID", dialogueId);
        intent.putExtras(b);
        intent.setClass(getActivity(), DialoguesActivity.class);
        startActivity(intent);
    }

    /**
     * False while no adapter exists, that is before onCreateView. True only in mode 2.
     */
    public boolean isInSelectionMode() {
        return adapter != null && adapter.getMode() == 2;
    }

    @Override
    public void onFavoriteClick(long dialogueId, int position, String listType) {
        if (dialogueDatabase != null) {

            Cursor cursor = dialogueDatabase.getDialogueById(dialogueId);

            // Does nothing unless the id matches exactly one row. The cursor is still closed below
            // in every case.
            if (cursor != null && cursor.getCount() == 1) {

                Dialogue dialogue = new Dialogue(cursor);
                int targetFavorite = dialogue.getFavorite() == 1 ? 0 : 1;

                if (listType.equals(LIST_TYPE_GENERAL)) {
                    DialogueListItem dialogueItem = (DialogueListItem) adapter.getItem(position);
                    dialogueDatabase.setFavorite(targetFavorite, dialogueId);
                    dialogueItem.getDialogue().setFavorite(targetFavorite);
                } else if (listType.equals(LIST_TYPE_LESSONS)) {
                    LessonItem lessonItem = (LessonItem) adapter.getItem(position);
                    dialogueDatabase.setFavorite(targetFavorite, dialogueId);
                    lessonItem.getDialogue().setFavorite(targetFavorite);
                }

                // update dialogue favorites buffer now
                updateFavoriteBuffer(dialogueId, targetFavorite);

                // sync favorites only when online
                if (JaSenseiApplication.isNetworkAvailable(getActivity())) {
                    DialogueSyncManager dialogueSyncManager = new DialogueSyncManager(getActivity());
                    dialogueSyncManager.loadFavorites();
                }

                // refresh the updated row
                mRecyclerView.getAdapter().notifyItemChanged(position);
            }
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Returns quietly if the fragment is detached. It logs and returns once state is saved,
     * because a fragment transaction committed after that throws IllegalStateException. An
     * existing dialog with the same tag is removed synchronously first, so at most one install
     * dialog exists. showNow then attaches the new one at once.
     */
    public final void showDownloadDialog(long dialogueId) {
        if (!isAdded()) return;

        FragmentManager manager = getChildFragmentManager();
        if (manager.isStateSaved()) {
            Log.w("DialoguesListFragment", "Unable to open download manager after fragment state was saved");
            return;
        }

        String tag = DialogueInstallFragment.TAG;
        Fragment existing = manager.findFragmentByTag(tag);
        if (existing != null) {
            manager.beginTransaction().remove(existing).commitNow();
        }

        DialogueInstallFragment dialog = new DialogueInstallFragment();
        Bundle args = new Bundle();
        args.putLong("ARGS_SELECTED_DIALOGUE_ID", dialogueId);
        dialog.setArguments(args);
        dialog.showNow(manager, tag);
    }

    public void setListener(DialoguesListListener listener) {
        this.listener = listener;
    }

    /**
     * Created once per load by reloadCursor. c is the cursor it was given; with the default empty
     * query and isSearching false, doInBackground reads c.
     */
    public class DialoguesLoadTask extends AsyncTask<Void, Void, Boolean> {
        public Cursor c;
        public String query;
        public boolean isSearching;

        public DialoguesLoadTask(Cursor cursor) {
            c = cursor;
            query = "";
            isSearching = false;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            List<Dialogue> dialogueList = new ArrayList<Dialogue>();

            if (query != null && isSearching && query.length() > 0) {
                // search results cursor
                cursor = dialogueDatabase.searchDialogues(query);
            } else if (c != null) {
                cursor = c; // default cursor
            }

            if (cursor != null && cursor.getCount() > 0) {
                // Rewinds before the loop, so every row is read even if the cursor was moved
                // earlier.
                cursor.moveToPosition(-1);

                while (cursor.moveToNext()) {
                    if (isCancelled()) {
                        break;
                    }

                    Dialogue dialogue = new Dialogue(cursor);

                    // don't add if custom, if on LIST_TYPE_GENERAL
                    if (LIST_TYPE_GENERAL.equals(listType)) {
                        if (dialogue.isCustom()) {
                            continue;
                        }
                    }
                    dialogueList.add(dialogue);
                }
            }

            // sort dialogues
            boolean isAscending = "ASC".equalsIgnoreCase(SortPreferences.sortDirection);
            SectionBuilder sectionLoader = createItemSorter();

            items = sectionLoader.load(dialogueList, getActivity(), isAscending);

            // Runs one phrase query and one SRS computation per item, so load time grows with the
            // list length. Every item from the section builder must implement LessonItemHost, or
            // the cast throws.
            for (int i = 0; i < items.size(); i++) {
                Hashtable<String, Integer> srsCounts = loadPhraseVoiceMap(((LessonItemHost) items.get(i)).getDialogue());
                ((LessonItemHost) items.get(i)).setSrsCounts(srsCounts);
            }

            return true;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            // The worker has stopped by now, so the cursors it read can be closed safely.
            if (c != null && c != cursor) c.close();
            if (dialogueDatabase == null && loadTask == this && cursor != null) {
                cursor.close();
                cursor = null;
            }
            Log.d("TASK DIALOGUES LIST", "CANCELLED");
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Boolean shouldAppend) {
            onLoadFinished(shouldAppend);
        }

        /**
         * Skips the update when the adapter is gone, the fragment is detached, or the task was
         * cancelled, so a stale load never replaces newer data. In the lessons list, a header is
         * added before the data set unless the user has hidden it.
         */
        public void onLoadFinished(Boolean shouldAppend) {
            if (adapter != null && getActivity() != null && !isCancelled()) {
                if (listType.equals(LIST_TYPE_LESSONS)) {
                    if (!AppPreferences.getPreferences(getActivity(), "dialogues_module_prefs").getBoolean("dialogues_lessons_information_hidden", false)) {
                        DialogueHeaderItem item = new DialogueHeaderItem(getString(R.string.dialogues_lessons_list_information));
                        adapter.addScrollableHeader(item);
                    }
                }
                adapter.updateDataSet(items);
            }
        }
    }

    // uses scaled-pixel units
    public final int dpToPixels(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * The buffer is a pipe-separated set of ids: a plain id marks a new favorite and a negative id
     * marks a removal, so each dialogue appears with one sign at most. For example, "5|-7" with
     * dialogue 7 favorited becomes {5, 7}. The empty piece from splitting an empty string is
     * dropped. Order is not kept, because the set is a HashSet.
     */
    public final void updateFavoriteBuffer(long dialogueId, int targetFavorite) {
        // update dialogue favorites buffer now
        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "dialogues_module_prefs");
        String buffer = prefs.getString("DIALOGUES_FAVORITE_DIALOGUES_BUFFER", "");
        Set<String> bufferSet = new HashSet<>(Arrays.asList(buffer.split("\\|")));
        bufferSet.remove("");

        String id = String.valueOf(dialogueId);
        String negId = "-" + id;
        if (targetFavorite == 1) {
            bufferSet.remove(negId);
            bufferSet.add(id);
        } else {
            bufferSet.remove(id);
            bufferSet.add(negId); // negative ID marks an unfavorited dialogue
        }

        // update preference buffer
        String newBuffer = String.join("|", bufferSet);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("DIALOGUES_FAVORITE_DIALOGUES_BUFFER", newBuffer);
        editor.apply();
    }

    /**
     * Vocabulary is counted as the number of pipe-separated phrase ids per selected dialogue; for
     * example, "3|8|15" adds 3. Ids shared by two dialogues are counted twice. Selected rows that
     * are not LessonItemHost count toward selectedItemCount only.
     */
    public final void updateSelectionCounts() {
        int selectedItemCount = adapter.getSelectedItemCount();
        int vocabCount = 0;
        List<Long> selectedLessonIds = new ArrayList<>();

        for (int position : adapter.getSelectedPositions()) {
            IFlexible item = adapter.getItem(position);
            if (item instanceof LessonItemHost) {
                LessonItemHost host = (LessonItemHost) item;
                selectedLessonIds.add(host.getDialogue().getId());
                String words = host.getDialogue().getPhrasesText();
                if (words != null && !words.isEmpty()) {
                    vocabCount += words.split("\\|").length;
                }
            }
        }

        if (listener != null) {
            listener.onSelectionCountsUpdated(selectedItemCount, vocabCount, selectedLessonIds);
        }
    }

    @Override
    public void onDialogueInstalled(long dialogueId) {
        reloadCursor();

        if (isInSelectionMode() && dialogueId == selectedDialogueId) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                IFlexible item = adapter.getItem(i);
                if (item instanceof LessonItemHost) {
                    if (((LessonItemHost) item).getDialogue().getId() == dialogueId) {
                        adapter.toggleSelection(i);
                        updateSelectionCounts();
                        break;
                    }
                }
            }
            selectedDialogueId = -1;
        }
    }

    @Override
    public void onJumpToLesson(long dialogueId) {
        SharedPreferences.Editor editor = AppPreferences.getPreferences(getActivity(), "lessons_module_prefs").edit();
        editor.putString("last_page_postision", dialogueId + "|" + 0);
        editor.apply();
        Intent intent = new Intent();
        intent.setClass(getActivity(), LessonsMainActivity.class);
        startActivity(intent);
    }

    /**
     * The sort preferences are reloaded first, so createItemSorter and the sort direction see the
     * new values when the task runs.
     */
    public void onRefresh() {
        SortPreferences.loadSortPreferences(getActivity());
        reloadCursor();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // database & data source
        dialogueDatabase = new DialogueDao(getActivity());
        dialogueDatabase.open();
        lessonDatabase = new LessonsDao(getActivity());
        lessonDatabase.open();
        moduleDatabase = new VocabularyDao(getActivity());
        moduleDatabase.openDatabase();
        phraseDatabase = new PhraseDao(getActivity());
        phraseDatabase.open();

        // get args
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            listType = getArguments().getString("ARGS_LIST_TYPE_SELECTED", LIST_TYPE_GENERAL);
        }

        syncModuleState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the views must be bound and columnCount set before setupRecycler, and
        // the adapter must exist before reloadCursor's task delivers its items.
        View layout = inflater.inflate(R.layout.fragment_dialogues_list, container, false);
        bindViews(layout);
        syncModuleState();
        // column count from resources
        columnCount = getResources().getInteger(R.integer.situations_list_column_count);

        setupRecycler();
        reloadCursor();
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialogueDatabase != null) {
            dialogueDatabase.resetDatabase();
        }
        dialogueDatabase = null;
        if (lessonDatabase != null) {
            lessonDatabase.notifyChanged();
        }
        lessonDatabase = null;
        if (moduleDatabase != null) moduleDatabase.notifyChanged();
        moduleDatabase = null;
        if (phraseDatabase != null) phraseDatabase.resetHelper();
        phraseDatabase = null;
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // A task still running closes the cursor itself once its worker has stopped.
        if (cursor instanceof Cursor && (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        syncModuleState();
        if (listType.equals(LIST_TYPE_FAVORITES)) {
            // reload opened favorites list
            reloadCursor();
        }

        if (refreshOnResume) {
            SortPreferences.loadSortPreferences(requireContext());
            reloadCursor();
            refreshOnResume = false;
        }
    }

    /**
     * Does nothing before onCreateView has built the adapter.
     */
    public void startSelectionMode() {
        if (adapter != null) {
            // 2: multi selection
            adapter.setMode(2);
        }
    }

    /**
     * clearSelection runs after the mode change, so no row stays selected when selection mode is
     * next entered.
     */
    public void endSelectionMode() {
        if (adapter != null) {
            // 1: idle
            adapter.setMode(1);
            adapter.clearSelection();
        }
    }

    /**
     * The lessons type always uses ContentItemLoader. The general type uses review buckets when
     * sorting by "last_opened" and alphabetical sections otherwise. Favorites use
     * LessonSectionLoader, and any other listType falls back to alphabetical sections.
     */
    public final SectionBuilder createItemSorter() {
        String sortColumn = SortPreferences.sortColumn;

        if (LIST_TYPE_LESSONS.equals(listType)) {
            return new ContentItemLoader(lessonDatabase);
        }

        if (LIST_TYPE_GENERAL.equals(listType)) {

            if ("last_opened".equals(sortColumn)) {
                return new ReviewBucketSectionBuilder();
            }

            return new AlphabeticalSectionBuilder();
        }

        if (LIST_TYPE_FAVORITES.equals(listType)) {
            // favorites
            return new LessonSectionLoader(dialogueDatabase, lessonDatabase);
        }

        return new AlphabeticalSectionBuilder();
    }

    public final void setupFastScrollerBubble() {
        if (mFastScroller == null) return;
        // Posted to the view's queue so it runs after the current layout pass. By then the bubble
        // child can be found; if it is missing or not a TextView, the step is skipped.
        mFastScroller.post(new Runnable() {
            @Override
            public void run() {
                View bubble = mFastScroller.findViewById(R.id.fast_scroller_bubble);
                if (!(bubble instanceof TextView)) return;
                TextView bubbleText = (TextView) bubble;
                bubbleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                // dpToPixels(28) gives the bubble's line height in pixels, so it scales with the
                // text size set above.
                int size = dpToPixels(28);
                TextViewCompat.setLineHeight(bubbleText, size);
            }
        });
    }

    /**
     * Does nothing when detached or after onDestroy. Favorites run a fresh query and close the
     * previous cursor, unless a running task still reads it; that task closes it in onCancelled.
     * Other types pass the current cursor to getAllDialogues. The old task is cancelled before a
     * new one starts, so only the newest load updates the adapter.
     */
    public void reloadCursor() {
        if (getActivity() != null && dialogueDatabase != null) {
            // favorites list uses its own query
            if (LIST_TYPE_FAVORITES.equals(listType)) {
                Cursor previous = cursor;
                cursor = dialogueDatabase.getFavoriteDialogues();
                // A running task closes the cursor it was given once its worker stops.
                if (previous != null && previous != cursor && (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) previous.close();
            } else {
                cursor = dialogueDatabase.getAllDialogues(cursor, null);
            }

            if (loadTask != null) {
                loadTask.cancel(true);
            }

            if (cursor != null) {
                loadTask = new DialoguesLoadTask(cursor);
                loadTask.execute();
            }
        }
    }

    public final Hashtable<String, Integer> loadPhraseVoiceMap(Dialogue dialogue) {
        // The phrase ids become a SQL IN list: for example, "3|8|15" becomes "IN (3,8,15)".
        String req = "SELECT ref_voc FROM phrases WHERE _id IN (" + dialogue.getPhrasesText().replaceAll("\\|", ",") + ");";
        // Each openDatabase2 call here is paired with a closeDatabase2 call, once for the phrase
        // query and once for the SRS computation.
        SQLiteDatabase sqlDb = DatabaseHelper.getInstance(getActivity()).openDatabase2();

        // phrases
        List<String> tmp = new ArrayList<>();
        Cursor wordCursor = sqlDb.rawQuery(req, null);
        if (wordCursor != null && wordCursor.getCount() > 0) {
            wordCursor.moveToPosition(-1);
            while (wordCursor.moveToNext()) {
                final String refVocs = wordCursor.getString(wordCursor.getColumnIndexOrThrow("ref_voc"));
                tmp.add(refVocs);
            }
        }
        if (wordCursor != null) wordCursor.close();
        DatabaseHelper.getInstance(getActivity()).closeDatabase2();

        List<Long> refVocsIds = new ArrayList<>();
        // Each ref_voc value is itself a pipe-separated list of vocabulary ids. The values are
        // flattened, trimmed and parsed, then deduplicated in first-seen order. For example, rows
        // "4|9" and "9|12" give [4, 9, 12].
        for (String s : tmp) {
            for (String t : s.split("\\|")) {
                if (!t.isEmpty()) refVocsIds.add(Long.parseLong(t.trim()));
            }
        }
        List<Long> refVocsUniqueIds = new ArrayList<>();
        for (long id : refVocsIds) {
            if (!refVocsUniqueIds.contains(id)) {
                refVocsUniqueIds.add(id);
            }
        }

        Hashtable<String, Integer> results = WordList.computeSrsPercentagesForIds(DatabaseHelper.getInstance(getActivity()).openDatabase2(), new ArrayList<>(refVocsUniqueIds));
        DatabaseHelper.getInstance(getActivity()).closeDatabase2();

        // fill missing keys with 0
        String[] keys = {"srs_reconnaissance_green", "srs_reconnaissance_orange", "srs_reconnaissance_red", "srs_reconnaissance_grey"};
        for (String key : keys) {
            // Callers can then read each of the four colour keys without a null check.
            if (!results.containsKey(key)) {
                results.put(key, 0);
            }
        }

        return results;
    }

    /**
     * Only reloads the shared sort preferences. It runs in onCreate, in onCreateView and on every
     * resume, so the sorter always reads fresh values.
     */
    private void syncModuleState() {
        SortPreferences.loadSortPreferences(getActivity());
    }
}
