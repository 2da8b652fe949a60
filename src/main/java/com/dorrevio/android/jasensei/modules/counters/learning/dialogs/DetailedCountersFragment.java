/*
 * Shows the details of one counter as a list of rows built once, when the view is created.
 * loadItems reads the counter, then fills four headed sections: count values, words, information
 * text and kanji. It drops empty sections and sets each one's expanded state from CounterSettings.
 * For the kanji rows it also refills two static CounterSettings caches with days until due. Clicks
 * come back through onItemClick: count rows play audio, and header clicks store their expanded
 * state. The CountersHost methods are the hooks given to the adapter for closing, options and
 * audio.
 */
package com.dorrevio.android.jasensei.modules.counters.learning.dialogs;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.Hashtable;

import app.counters.CountersModule;
import app.counters2.CounterSettings;
import app.database.CounterCountValues;
import app.database.CounterQuizDao;
import app.database.CountersDao;
import app.database.DueSql;
import app.database.KanjiDb;
import app.database.KanjiTrackingQuery;
import app.dictionary.VocabWord;
import app.display.DialogWindowUtils;
import app.kanji2.KanjiEntry;
import app.prefs.AppPreferences;
import app.vocabulary.CounterValue;
import app.vocabulary.Usage;
import app.vocabulary.Word;
import counters.ui.CounterItem;
import counters.ui.CountingItem;
import counters.ui.HeaderItem;
import counters.ui.InformationItem;
import counters.ui.KanjiItem;
import counters.ui.VocabularyItem;
import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Details of one counter, shown as a dialog: the counter itself, how to count with it, the words
 * it counts, its information text and its kanji. The counter id comes in the
 * "args_selected_counter_id_long" argument.
 */
public class DetailedCountersFragment extends DialogFragment implements CountersModule.CountersHost, FlexibleAdapter.OnItemClickListener {

    /**
     * Stays 0 when there are no arguments or the key is missing; loadItems then queries id 0.
     */
    public long counterId;
    public RecyclerView recyclerView;
    public CountersModule adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            counterId = getArguments().getLong("args_selected_counter_id_long", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_counters_learning_detailed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The rows are built on the main thread during view creation, and `this` is passed as the
        // CountersHost.
        adapter = new CountersModule(loadItems(), this);
        // Registers this fragment so onItemClick receives row and header clicks.
        adapter.addListener(this);
        adapter.setDisplayHeadersAtStartUp(true);
        // Opening one section does not close the others.
        adapter.setAutoCollapseOnExpand(false);
        // Expands the headers that addSection marked as expanded, so their rows show from the
        // start.
        adapter.expandItemsAtStartUp();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // The dialog takes the full screen width on normal screens and half of it on large
            // ones.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(1.0F));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5F));
            }
        }
    }

    /**
     * Builds the rows from the counters tables: the top row, then one header per section with its
     * rows as sub items. A counter that is not found gives an empty list.
     */
    public final ArrayList loadItems() {
        ArrayList items = new ArrayList();
        // Reloaded first so the expand flags and the display options read below are current.
        CounterSettings.loadPreferences(getActivity());
        String language = AppPreferences.getLanguage(getActivity());

        CountersDao countersDao = new CountersDao(getActivity());
        countersDao.open();
        Cursor cursor = countersDao.getCounterById(counterId);
        Word counter = null;
        // An id with no matching row leaves `counter` null, and the method returns an empty list.
        if (cursor != null && cursor.getCount() > 0) {
            counter = new Word(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        // Called on both paths once the cursor is closed.
        countersDao.notifyChanged();
        if (counter == null) {
            return items;
        }
        // The counter row always comes first, above all sections.
        items.add(new CounterItem("counter_" + counterId, counter));

        // How to count
        HeaderItem countingHeader = new HeaderItem("header_counting", getString(R.string.how_many_nan), 0);
        CounterCountValues countValues = new CounterCountValues(getActivity());
        countValues.open();
        // Rows are added in the order the DAO returns them.
        cursor = countValues.getOrderedValues(counterId);
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                CounterValue value = new CounterValue(cursor);
                // Each count value becomes a sub-item of the counting header; its id "counting_"
                // plus the value id keeps rows distinct.
                countingHeader.addSubItem(new CountingItem("counting_" + value.getId(), value, countingHeader));
            }
            cursor.close();
        }
        countValues.close();
        // If the counter has no count values, the whole section is left out.
        addSection(items, countingHeader, CounterSettings.expandCounting);

        // Words counted with this counter
        HeaderItem usagesHeader = new HeaderItem("header_usages", getString(R.string.module_name_vocabulary), 0);
        CounterQuizDao quizDao = new CounterQuizDao(getActivity());
        quizDao.open();
        // The words shown are the quiz usages linked to this counter.
        cursor = quizDao.getQuizUsagesForCounter(counterId);
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                Usage usage = new Usage(cursor);
                usagesHeader.addSubItem(new VocabularyItem("usage_" + usage.getId(), usage, usagesHeader));
            }
            cursor.close();
        }
        quizDao.notifyChanged();
        addSection(items, usagesHeader, CounterSettings.expandUsages);

        // Information text
        HeaderItem informationHeader = new HeaderItem("header_information", getString(R.string.information), 0);
        // Null or empty text adds no row, so addSection drops the information section.
        String information = counter.getFamille(language);
        if (information != null && information.length() > 0) {
            informationHeader.addSubItem(new InformationItem("information_" + counterId, information, informationHeader));
        }
        addSection(items, informationHeader, CounterSettings.expandInformation);

        // Kanji of the counter
        HeaderItem kanjiHeader = new HeaderItem("header_kanji", getString(R.string.module_name_kanji), 0);
        ArrayList characters = new ArrayList();
        String kanji = counter.getKanji();
        // One list entry per char of the counter's kanji: a two-kanji string gives two entries,
        // and a null string gives none.
        for (int i = 0; kanji != null && i < kanji.length(); i++) {
            characters.add(String.valueOf(kanji.charAt(i)));
        }
        KanjiDb kanjiDb = new KanjiDb(getActivity());
        kanjiDb.open5();
        // Only the characters found in the kanji database produce rows; unknown characters are
        // skipped silently.
        cursor = kanjiDb.fetchByCharacters(characters);
        ArrayList kanjiIds = new ArrayList();
        // Maps each kanji id back to its character, because the tracking query returns ids but the
        // caches are keyed by character.
        Hashtable<Long, String> characterById = new Hashtable<>();
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                KanjiEntry entry = new KanjiEntry(cursor);
                kanjiHeader.addSubItem(new KanjiItem("kanji_" + entry.getId(), entry, kanjiHeader));
                kanjiIds.add(String.valueOf(entry.getId()));
                characterById.put(entry.getId(), entry.getKanji());
            }
            cursor.close();
        }

        kanjiDb.close();

        // Days until due of the kanji rows, by character: recognition (0), then writing (1)
        CounterSettings.counterCache.clear();
        // Both caches are static and shared, so they are cleared before refilling; otherwise
        // values from an earlier counter would remain.
        CounterSettings.counterSettingsCache.clear();
        KanjiTrackingQuery kanjiSrsDao = new KanjiTrackingQuery(getActivity());
        kanjiSrsDao.withDatabase();
        // Competence 0 (recognition) fills counterCache and competence 1 (writing) fills
        // counterSettingsCache.
        for (int competence = 0; competence <= 1; competence++) {
            Hashtable<String, Integer> cache = (competence == 0) ? CounterSettings.counterCache : CounterSettings.counterSettingsCache;
            cursor = kanjiSrsDao.queryByIds(competence, kanjiIds);
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // A tracking row with kanjiId 42, where kanji 42 is character c, stores its days
                // until due under c, measured from the current time.
                cache.put(characterById.get(cursor.getLong(cursor.getColumnIndex("kanjiId"))), DueSql.daysUntilDue(cursor, System.currentTimeMillis()));
            }
            cursor.close();
        }
        kanjiSrsDao.close();
        // Added last, after both caches are filled for this counter's kanji.
        addSection(items, kanjiHeader, CounterSettings.expandKanji);
        return items;
    }

    /**
     * A section without rows is left out; expanded follows the stored setting (1 = expanded).
     */
    public final void addSection(ArrayList items, HeaderItem header, int expanded) {
        // Empty sections are left out, so no header appears without rows.
        if (header.getSubItemsCount() == 0) {
            return;
        }
        // Only the stored value 1 expands; 0 or any other value leaves the section collapsed.
        header.setExpanded(expanded == 1);
        items.add(header);
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // Positions count headers and sub-items together, so the item type decides the action.
        Object item = adapter.getItem(position);
        if (item instanceof CountingItem) {
            // The value from getTimestamp is what is passed on as the id to play.
            onCountSelected(((CountingItem) item).getTimestamp());
        } else if (item instanceof HeaderItem) {
            // The header's holder has already expanded or collapsed it; the state is kept for the
            // next time.
            saveExpandState((HeaderItem) item);
        }
        return false;
    }

    public final void saveExpandState(HeaderItem header) {
        String key;
        // Any identifier other than the first three uses the kanji key; "header_kanji" reaches it
        // this way.
        switch (header.identifier) {
            case "header_counting":
                key = "counters_learning_detailed_expand_counting";
                break;
            case "header_usages":
                key = "counters_learning_detailed_expand_usages";
                break;
            case "header_information":
                key = "counters_learning_detailed_expand_information";
                break;
            default:
                key = "counters_learning_detailed_expand_kanji";
                break;
        }
        // The same preferences file that CounterSettings.loadPreferences reads.
        SharedPreferences.Editor editor = AppPreferences.getPreferences(getActivity(), "counters_module_prefs").edit();
        // Stored as 1 or 0, matching the `expanded == 1` test in addSection.
        editor.putInt(key, header.isExpanded() ? 1 : 0);
        editor.apply();
        // Reloaded so the in-memory settings match what was just saved.
        CounterSettings.loadPreferences(getActivity());
    }

    @Override
    public void onDone() {
        // The dialog closes when the adapter reports that it is done.
        dismiss();
    }

    /**
     * Plays the recording of one count value, by its id.
     */
    @Override
    public void onCountSelected(Long id) {
        // The count value's audio plays at normal speed (1.0f).
        CounterValue.playCounterSound(getActivity(), id, null, 1.0f);
    }

    /**
     * The one display option of this sheet: readings in romaji instead of kana.
     */
    @Override
    public void showOptions() {
        // A detached fragment has no context for building the dialog.
        if (getActivity() == null) {
            return;
        }
        // One entry, checked when the stored romaji flag is 1.
        boolean[] checked = new boolean[]{CounterSettings.displayReadingRomaji == 1};
        new MaterialAlertDialogBuilder(getActivity())
                .setMultiChoiceItems(new CharSequence[]{getString(R.string.romaji_label)}, checked, (dialog, which, isChecked) -> {
                    SharedPreferences.Editor editor = AppPreferences.getPreferences(getActivity(), "counters_module_prefs").edit();
                    // Each toggle is saved at once as 1 or 0; OK only closes the dialog.
                    editor.putInt("counters_learning_detailed_display_reading_romaji", isChecked ? 1 : 0);
                    editor.apply();
                    CounterSettings.loadPreferences(getActivity());
                    // The settings are reloaded, then all rows are rebound so they show the new
                    // reading form.
                    adapter.notifyDataSetChanged();
                })
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void playVocabularyAudio(Long id) {
        // Plays the audio of one vocabulary word at normal speed (1.0f).
        VocabWord.playAudio(getActivity(), id, true, null, 1.0f);
    }
}
