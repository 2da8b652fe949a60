/*
 * Shows a dialog sheet for one kanji at a time. onCreateView opens the five DAOs and loadKanjiList
 * reads the kanji named by the arguments into kanjiList. selectKanji then hands one entry to
 * showKanji, which rebuilds the list from that kanji's review state, readings and the words
 * written with it. When more than one kanji loads, a horizontal gallery calls selectKanji on tap.
 * Row callbacks open further sheets, dialogs or the quiz for currentKanji, while the note editor
 * and the SRS options sheet report back through callbacks that rerun showKanji. The DAOs are
 * shared by these methods and released in onDestroy.
 */
package com.dorrevio.android.jasensei.modules.kanji.learning.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Setup;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.dialogs.DetailedVocabularyFragment;
import com.dorrevio.android.jasensei.views.KanjiVGView;

import java.util.ArrayList;

import app.kanjidetail.KanjiHeaderItem;
import app.kanjidetail.KanjiTopInfoItem;
import app.kanjidetail.KanjiVocItem;
import app.database.DueSql;
import app.database.KanjiDb;
import app.database.KanjiTrackingQuery;
import app.database.NotesDao;
import app.database.RadicalsDbAdapter;
import app.database.ReadingExampleDao;
import app.database.KanjiReadingDao;
import app.database.VocabularyDao;
import app.database.VocabularyTrackingDao;
import app.dictionary.VocabWord;
import app.kanji.skills.RadicalLearningFragment;
import app.kanji2.KanjiEntry;
import app.kanji2.VocabMatch;
import app.notes3.NoteEditorFragment;
import decoration.DividerDecoration;
import kanji.KanjiModule;
import kanji.adapters.KanjiGalleryAdapter;
import kanji2.KanjiSettings;

/**
 * Sheet showing one kanji (or a gallery of several) with its information, readings and the words
 * written with it. Arguments: args_selected_kanji_id_long, args_selected_kanji_string,
 * args_selected_kanji_stringarray or args_selected_kanji_integerarray.
 */
public class DetailedKanjiFragment extends DialogFragment implements KanjiModule.KanjiCallbacks, KanjiLearningListFragment.SelectionCallbacks, NoteEditorFragment.NoteSavedListener {

    // Databases
    public KanjiDb kanjiDao;
    /**
     * Like the other DAO fields, opened in onCreateView before any kanji is loaded and released in
     * onDestroy.
     */
    public KanjiReadingDao readingsDao;
    /**
     * Queried twice per showKanji call through daysUntilReview, once for each skill.
     */
    public KanjiTrackingQuery srsDao;
    public RadicalsDbAdapter radicalsDao;
    public NotesDao notesDao;

    // Views
    public RecyclerView listRecyclerView;
    /**
     * Shown only when more than one kanji was loaded; otherwise it stays without an adapter.
     */
    public RecyclerView galleryRecyclerView;
    /**
     * Replaced by a new instance on every showKanji call.
     */
    public KanjiModule listAdapter;
    public KanjiGalleryAdapter galleryAdapter;

    // Kanji shown
    public ArrayList kanjiList = new ArrayList();
    /**
     * Set by showKanji and read by every click handler, so those handlers need a kanji to have
     * been shown. After onInformationClick it can hold a kanji that is not in kanjiList.
     */
    public KanjiEntry currentKanji;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_kanji_learning_detailed_kanji, container, false);

        // The DAOs are opened before loadKanjiList, which queries kanjiDao.
        kanjiDao = new KanjiDb(getActivity());
        kanjiDao.open5();
        readingsDao = new KanjiReadingDao(getActivity());
        readingsDao.open();
        srsDao = new KanjiTrackingQuery(getActivity());
        srsDao.withDatabase();
        radicalsDao = new RadicalsDbAdapter(getActivity());
        radicalsDao.open();
        notesDao = new NotesDao(getActivity());
        notesDao.open();

        listRecyclerView = v.findViewById(R.id.recycler_view);
        listRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listRecyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        galleryRecyclerView = v.findViewById(R.id.gallery_learning_kanji);
        galleryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // Missing arguments become an empty bundle, which matches no source and leaves kanjiList
        // empty.
        loadKanjiList(getArguments() != null ? getArguments() : new Bundle());

        // With a single kanji no gallery is built, so galleryAdapter stays null and selectKanji
        // skips the highlight.
        if (kanjiList.size() > 1) {
            // Several kanji: the gallery picks the one shown
            galleryAdapter = new KanjiGalleryAdapter(getActivity(), kanjiList, new KanjiGalleryAdapter.KanjiClickListener() {
                @Override
                public void onKanjiClicked(int index) {
                    selectKanji(index);
                }
            });
            galleryRecyclerView.setAdapter(galleryAdapter);
            galleryRecyclerView.setVisibility(View.VISIBLE);
        }
        // With no kanji found nothing is selected, the list gets no adapter and currentKanji stays
        // null.
        if (kanjiList.size() > 0) {
            selectKanji(0);
        }
        return v;
    }

    /**
     * Reads the kanji named by the arguments, in the order given.
     */
    public final void loadKanjiList(Bundle args) {
        Cursor cursor = null;
        // The sources are tried in a fixed order: a positive id, then a single string, then a
        // string list, then an integer list; the first one present wins. An id of 0 or below
        // counts as absent.
        if (args.getLong("args_selected_kanji_id_long", 0) > 0) {
            cursor = kanjiDao.fetchById(args.getLong("args_selected_kanji_id_long"));
        } else if (args.getString("args_selected_kanji_string") != null) {
            cursor = kanjiDao.fetchByKanji(args.getString("args_selected_kanji_string"));
        } else if (args.getStringArrayList("args_selected_kanji_stringarray") != null) {
            cursor = kanjiDao.fetchByCharacters(args.getStringArrayList("args_selected_kanji_stringarray"));
        } else if (args.getIntegerArrayList("args_selected_kanji_integerarray") != null) {
            // Integer ids are widened to Long for fetchByIdsSorted, e.g. [12, 7] becomes [12L,
            // 7L].
            ArrayList ids = new ArrayList();
            for (Integer id : args.getIntegerArrayList("args_selected_kanji_integerarray")) {
                ids.add(Long.valueOf(id));
            }
            cursor = kanjiDao.fetchByIdsSorted(ids, null);
        }
        // When no argument matched, kanjiList is left as it was.
        if (cursor == null) {
            return;
        }
        try {
            // Rewinds to before the first row so the loop reads every row.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // Entries are appended, so a second call adds to what is already in the list.
                kanjiList.add(new KanjiEntry(cursor));
            }
        } finally {
            // Closed in finally so a failing row read still releases the cursor.
            cursor.close();
        }
    }

    /**
     * index must lie within kanjiList, or get throws. The gallery highlight is updated before the
     * list is rebuilt.
     */
    public final void selectKanji(int index) {
        if (galleryAdapter != null) {
            galleryAdapter.setSelectedPosition(index);
        }
        showKanji((KanjiEntry) kanjiList.get(index));
    }

    /**
     * Builds the list for the kanji: its information on top, then the words written with it.
     */
    public final void showKanji(KanjiEntry kanji) {
        // Set first so that the callbacks act on the kanji now on screen.
        currentKanji = kanji;
        ArrayList items = new ArrayList();
        // The top row gets the days until review for skill 0 and for skill 1, the DAOs it reads
        // from and this kanji's readings. Its id joins the prefix with the kanji id, e.g.
        // top_info_42.
        items.add(new KanjiTopInfoItem("top_info_" + kanji.getKanjiId(), kanji, daysUntilReview(kanji, 0), daysUntilReview(kanji, 1), radicalsDao, notesDao, readingsDao.getReadingsForKanji(kanji.getKanjiId())));

        ArrayList words = new ArrayList();
        // A fresh VocabularyDao is opened on each call, and notifyChanged is called on it in
        // finally even if reading fails.
        VocabularyDao vocabularyDao = new VocabularyDao(getActivity());
        vocabularyDao.openDatabase();
        Cursor cursor = vocabularyDao.fetchByKanji2(kanji.getKanji(), null, null);
        try {
            if (cursor != null) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    words.add(new VocabWord(cursor));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            vocabularyDao.notifyChanged();
        }
        // Refills the shared static caches for exactly these words, replacing the entries left by
        // the kanji shown before.
        fillWordCaches(getActivity(), words);
        // With no words, no header is added and the list holds only the top row.
        if (words.size() > 0) {
            // One header is shared by every word row and carries the count, e.g. 5 words give a
            // header with count 5.
            KanjiHeaderItem header = new KanjiHeaderItem("words_header", getString(R.string.module_name_vocabulary), words.size());
            for (Object word : words) {
                items.add(new KanjiVocItem("word_" + ((VocabWord) word).rowId, (VocabWord) word, header));
            }
        }

        // A new adapter replaces the old one, so each refresh rebuilds the whole list.
        listAdapter = new KanjiModule(items, this);
        listAdapter.setDisplayHeadersAtStartUp(true);
        listRecyclerView.setAdapter(listAdapter);
    }

    /**
     * Fills the word rows' caches with the days until each word's next review, recognition in
     * kanjiCache and writing in wordCache, keyed by the word's row id.
     */
    public static void fillWordCaches(Context context, ArrayList words) {
        // Both static caches are cleared first, so only the given words' entries remain; all
        // callers of this method share them.
        KanjiSettings.kanjiCache.clear();
        KanjiSettings.wordCache.clear();
        ArrayList<String> ids = new ArrayList<>();
        for (Object word : words) {
            // Row ids are passed as strings, e.g. rowId 305 becomes "305".
            ids.add(String.valueOf(((VocabWord) word).rowId));
        }
        VocabularyTrackingDao trackingDao = new VocabularyTrackingDao(context);
        // The tracking DAO is opened for the two lookups only and closed right after them.
        trackingDao.open2();
        trackingDao.putDaysUntilDue(0, ids, KanjiSettings.kanjiCache);
        trackingDao.putDaysUntilDue(1, ids, KanjiSettings.wordCache);
        trackingDao.closeDatabase();
    }

    /**
     * Days until the next review of the skill (0 recognition, 1 writing), -1 when the kanji is not
     * being reviewed.
     */
    public final int daysUntilReview(KanjiEntry kanji, int skill) {
        // Stays -1 when the cursor is null, when it holds anything other than exactly one row, or
        // when its etat column is not 1.
        int days = -1;
        Cursor cursor = srsDao.getTracking(kanji.getKanjiId(), skill);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                if (cursor.getInt(cursor.getColumnIndexOrThrow("etat")) == 1) {
                    // Measured from the current wall-clock time.
                    days = DueSql.daysUntilDue(cursor, System.currentTimeMillis());
                }
            }
            // Closed whenever a cursor was returned, whether or not it was used.
            cursor.close();
        }
        return days;
    }

    public final void showSheet(DialogFragment fragment, String tag) {
        // Shows the sheet only while attached to an activity, when the fragment is not already
        // added and no fragment holds the tag, so repeated taps do not stack copies. It uses the
        // activity's fragment manager rather than a child manager.
        if (getActivity() != null && !fragment.isAdded() && getActivity().getSupportFragmentManager().findFragmentByTag(tag) == null) {
            fragment.show(getActivity().getSupportFragmentManager(), tag);
        }
    }

    public final void openRadicals(Bundle args) {
        RadicalLearningFragment fragment = new RadicalLearningFragment();
        fragment.setArguments(args);
        showSheet(fragment, "fragment_radicals_learning_detailed_radical");
    }

    public final void launchQuiz() {
        // The quiz runs on this kanji alone, as a forced dynamic list
        ArrayList ids = new ArrayList();
        // The long id is narrowed to int for the quiz's id list.
        ids.add((int) currentKanji.getKanjiId());
        // The kanji is handed to Setup through its static fields, which are set before the intent
        // is built.
        Setup.forcedDynamicKanjiIds = ids;
        Setup.forcedDynamicKanjiTitle = currentKanji.getKanji();
        Intent intent = new Intent(getActivity(), Setup.class);
        Setup.attachForcedDynamicKanji(intent);
        startActivity(intent);
    }

    @Override
    public void onStrokesClick() {
        KanjiVGView strokesView = new KanjiVGView(getActivity(), null);
        strokesView.setStrokes(currentKanji.getStrokes(), true);
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(currentKanji.getKanji())
                .setView(strokesView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void showPartsDialog(ArrayList parts, String title) {
        // Words given as examples of the tapped reading
        ReadingExampleDao examplesDao = new ReadingExampleDao(getActivity());
        // Opened for this single query and closed right after it.
        examplesDao.open();
        ArrayList examples = examplesDao.getExamplesByReadingIds(parts);
        examplesDao.close();
        final ArrayList wordIds = new ArrayList();
        for (Object example : examples) {
            wordIds.add(((VocabMatch) example).getVocabularyId());
        }
        final ArrayList words = new ArrayList();
        VocabularyDao vocabularyDao = new VocabularyDao(getActivity());
        vocabularyDao.openDatabase();
        // The query is skipped when no example matched, leaving words empty and the dialog without
        // items.
        Cursor cursor = wordIds.isEmpty() ? null : vocabularyDao.findByIds(wordIds, null);
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                words.add(new VocabWord(cursor));
            }
            cursor.close();
        }
        vocabularyDao.notifyChanged();
        String[] labels = new String[words.size()];
        for (int i = 0; i < words.size(); i++) {
            VocabWord word = (VocabWord) words.get(i);
            // For example, kanji 学生 with kana がくせい gives the label "学生 (がくせい)".
            labels[i] = word.kanji + " (" + word.kana + ")";
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes labels and words alike, since both were filled in the same
                        // order.
                        showWordDetail(((VocabWord) words.get(which)).rowId);
                    }
                })
                .show();
    }

    @Override
    public void playAudio(long wordId) {
        VocabWord.playAudio(getActivity(), wordId, true, null, 1.0f);
    }

    @Override
    public void showWordDetail(long wordId) {
        Bundle args = new Bundle();
        args.putLong("args_selected_word_id_long", wordId);
        DetailedVocabularyFragment fragment = new DetailedVocabularyFragment();
        fragment.setArguments(args);
        showSheet(fragment, "VOCABULARY_DIALOG_DETAILED_WORD");
    }

    @Override
    public void onProgressClick() {
        // SRS options of this kanji
        Bundle args = new Bundle();
        // The same key is read by KanjiLearningListFragment.getSelectionGroup to pick the single
        // kanji.
        args.putLong("args_selected_kanji_id", currentKanji.getKanjiId());
        KanjiLearningListFragment fragment = new KanjiLearningListFragment();
        fragment.setArguments(args);
        // This fragment implements SelectionCallbacks and is set as target, so the options sheet
        // can report changes back.
        fragment.setTargetFragment(this, 1);
        showSheet(fragment, "fragment_kanji_srs_options");
    }

    @Override
    public void onRecognitionLongClick() {
        // Both long clicks launch the same quiz on this kanji alone.
        launchQuiz();
    }

    @Override
    public void onWritingLongClick() {
        launchQuiz();
    }

    @Override
    public void onRadicalClick() {
        Bundle args = new Bundle();
        args.putLong("args_selected_radical_id_long", currentKanji.getRadicalId());
        openRadicals(args);
    }

    @Override
    public void onPartsClick() {
        // The radicals the kanji is made of, in the gallery of the radical sheet
        ArrayList<Integer> radicalIds = new ArrayList<Integer>();
        // Collects each radical row's _id; a null cursor gives an empty list, which is still
        // passed on.
        Cursor cursor = kanjiDao.fetchRadicals(currentKanji.getKanjiId(), null);
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                radicalIds.add(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            }
            cursor.close();
        }
        Bundle args = new Bundle();
        args.putIntegerArrayList("args_selected_radical_integerarray", radicalIds);
        openRadicals(args);
    }

    @Override
    public void onInformationClick() {
        // Shows the other form (shinjitai / kyuujitai) of the kanji
        Cursor cursor = kanjiDao.fetchByKanji(currentKanji.getAlternateForm());
        // When no kanji matches the other form, the sheet stays as it is. A match becomes
        // currentKanji but is not added to kanjiList or the gallery.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                showKanji(new KanjiEntry(cursor));
            }
            cursor.close();
        }
    }

    @Override
    public void onPersonalNoteClick() {
        Bundle args = new Bundle();
        // The id and the category kanji together say whose note is edited.
        args.putLong("args_selected_element_id", currentKanji.getKanjiId());
        args.putString("args_selected_category", "kanji");
        NoteEditorFragment fragment = new NoteEditorFragment();
        fragment.setArguments(args);
        // This fragment is a NoteSavedListener, so setting it as target lets the editor report a
        // saved note.
        fragment.setTargetFragment(this, 1);
        showSheet(fragment, "fragment_kanji_add_note");
    }

    @Override
    public void onNoteSaved() {
        // Rebuilds the list so the top row shows the changed note.
        showKanji(currentKanji);
    }

    @Override
    public void onFirstSelection() {
        // A change to either skill reloads the whole list, so both review day counts are
        // recomputed.
        showKanji(currentKanji);
    }

    @Override
    public void onSecondSelection() {
        showKanji(currentKanji);
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only kanjiDao is null-checked because onCreateView creates all five DAOs together; if
        // onCreateView never ran, no release happens.
        if (kanjiDao != null) {
            kanjiDao.close();
            readingsDao.close();
            srsDao.reload();
            radicalsDao.closeHelper();
            notesDao.notifyChanged();
        }
    }
}
