/*
 * Dialog sheet that loads one kana, chosen by row id or by its text from the arguments, and lists
 * its top information followed by the vocabulary words written with it. onCreateView opens the
 * kana, review and notes DAOs and turns the arguments into a cursor. showKana(Cursor) builds
 * currentKana from that cursor and hands it to showKana(KanaEntry2), which rebuilds the whole
 * adapter. Adapter callbacks play audio, open the quiz setup or open other sheets. The
 * refreshRecognition, refreshWriting and onNoteSaved callbacks rebuild the list for the same kana.
 * onDestroy releases the DAOs.
 */
package com.dorrevio.android.jasensei.modules.kana.learning.dialogs;

import android.content.Context;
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
import com.dorrevio.android.jasensei.modules.kana.quiz.activities.Setup;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.dialogs.DetailedVocabularyFragment;
import com.dorrevio.android.jasensei.views.KanjiVGView;

import java.util.ArrayList;

import app.database.DueSql;
import app.database.KanaDao;
import app.database.KanaTrackingDb;
import app.database.NotesDao;
import app.database.VocabularyDao;
import app.dictionary.VocabWord;
import app.kana.KanaEntry2;
import app.notes3.NoteEditorFragment;
import app.kanadetail.KanaHeaderItem;
import app.kanadetail.KanaTopInfoItem;
import app.kanadetail.KanaVocItem;
import decoration.DividerDecoration;
import kana.practice.KanaPracticeAdapter;

/**
 * Sheet showing one kana with its drawing, review state, note and the words written with it.
 * Arguments: args_selected_kana_id_long or args_selected_kana_string.
 */
public class DetailedKanaFragment extends DialogFragment implements KanaPracticeAdapter.KanaPracticeListener, KanaLearningDialog.SessionListener, NoteEditorFragment.NoteSavedListener {

    // Databases
    public KanaDao kanaDao;
    /**
     * Opened with open3 and closed in onDestroy; daysUntilReview reads it for both skills on every
     * rebuild.
     */
    public KanaTrackingDb srsDao;
    public NotesDao notesDao;

    // Views
    public RecyclerView listRecyclerView;
    public KanaPracticeAdapter listAdapter;

    // Kana shown
    public KanaEntry2 currentKana;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_kana_learning_detailed_kana, container, false);

        // All three DAOs are opened before showKana runs, because building the list reads kana,
        // review and note data.
        kanaDao = new KanaDao(getActivity());
        kanaDao.open();
        srsDao = new KanaTrackingDb(getActivity());
        srsDao.open3();
        notesDao = new NotesDao(getActivity());
        notesDao.open();

        listRecyclerView = v.findViewById(R.id.recycler_view);
        listRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listRecyclerView.addItemDecoration(new DividerDecoration(getActivity()));

        // Missing arguments become an empty bundle, so neither lookup runs and the cursor stays
        // null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        Cursor cursor = null;
        // The id wins when both keys are set; only when the id is 0 or less is the kana text used.
        if (args.getLong("args_selected_kana_id_long", 0) > 0) {
            cursor = kanaDao.getKanaById(args.getLong("args_selected_kana_id_long"));
        } else if (args.getString("args_selected_kana_string") != null) {
            cursor = kanaDao.getKanaByKana(args.getString("args_selected_kana_string"));
        }
        // A null cursor leaves currentKana null and the list with no adapter.
        showKana(cursor);
        return v;
    }

    /**
     * Shows the first kana of the cursor, and closes it.
     */
    public final void showKana(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        // An empty result keeps whatever kana and list were already shown; when several rows
        // match, only the first is used.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            currentKana = new KanaEntry2(cursor);
            showKana(currentKana);
        }
        cursor.close();
    }

    /**
     * Builds the list for the kana: its information on top, then the words written with it.
     */
    public final void showKana(KanaEntry2 kana) {
        ArrayList items = new ArrayList();
        // Recognition (skill 0) and writing (skill 1) days are read at build time; a refresh calls
        // this method again to show new values.
        items.add(new KanaTopInfoItem("top_info_" + kana.getRowId(), kana, daysUntilReview(kana, 0), daysUntilReview(kana, 1), notesDao));

        ArrayList words = new ArrayList();
        // A separate vocabulary DAO is opened for each build, and its notifyChanged runs in the
        // finally block even if reading a row throws.
        VocabularyDao vocabularyDao = new VocabularyDao(getActivity());
        vocabularyDao.openDatabase();
        Cursor cursor = vocabularyDao.fetchByKana2(kana.getKana(), null, null, null);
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
        DetailedKanjiFragment.fillWordCaches(getActivity(), words);
        // The header, which carries the word count, is added only when at least one word matches;
        // otherwise the list holds just the top item.
        if (words.size() > 0) {
            KanaHeaderItem header = new KanaHeaderItem("words_header", getString(R.string.module_name_vocabulary), words.size());
            for (Object word : words) {
                // Every word item shares the one header and is keyed by its row id, for example
                // "word_42".
                items.add(new KanaVocItem("word_" + ((VocabWord) word).rowId, (VocabWord) word, header));
            }
        }

        // A new adapter replaces the old one each time, which is how the refresh callbacks redraw
        // the sheet.
        listAdapter = new KanaPracticeAdapter(items, this);
        listAdapter.setDisplayHeadersAtStartUp(true);
        listRecyclerView.setAdapter(listAdapter);
    }

    /**
     * Days until the next review of the skill (0 recognition, 1 writing), -1 when the kana is not
     * being reviewed.
     */
    public final int daysUntilReview(KanaEntry2 kana, int skill) {
        // The result stays -1 when there is no cursor, no card or more than one card for this kana
        // and skill, or when the card's etat column is not 1.
        int days = -1;
        Cursor cursor = srsDao.fetchByKeyAndCompetence(kana.getRowId(), skill);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                if (cursor.getInt(cursor.getColumnIndexOrThrow("etat")) == 1) {
                    days = DueSql.daysUntilDue(cursor, System.currentTimeMillis());
                }
            }
            cursor.close();
        }
        return days;
    }

    public final void showSheet(DialogFragment fragment, String tag) {
        // Shows nothing when this sheet is detached or a sheet with the same tag is already
        // present, so repeated taps open it once; the activity's fragment manager hosts the new
        // sheet.
        if (getActivity() != null && !fragment.isAdded() && getActivity().getSupportFragmentManager().findFragmentByTag(tag) == null) {
            fragment.show(getActivity().getSupportFragmentManager(), tag);
        }
    }

    public final void launchQuiz() {
        Intent intent = new Intent(getActivity(), Setup.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onKanaDrawingClicked() {
        KanjiVGView strokesView = new KanjiVGView(getActivity(), null);
        strokesView.setStrokes(currentKana.getFullDrawingPaths(), true);
        new AlertDialog.Builder(getActivity())
                .setTitle(currentKana.getKana())
                .setView(strokesView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void onAudioClicked() {
        KanaEntry2.playKana(getActivity(), currentKana.getRowId(), null);
    }

    @Override
    public void onProgressTrackingClicked() {
        // SRS options of this kana
        Bundle args = new Bundle();
        // The options dialog turns this id into a one-item selection group in its
        // getSelectionGroup.
        args.putLong("args_selected_kana_id", currentKana.getRowId());
        KanaLearningDialog fragment = new KanaLearningDialog();
        fragment.setArguments(args);
        fragment.setTargetFragment(this, 1);
        showSheet(fragment, "fragment_kana_srs_options");
    }

    @Override
    public void onRecognitionProgressLongClicked() {
        // Both long presses open the same quiz setup screen, and no kana is passed to it.
        launchQuiz();
    }

    @Override
    public void onWritingProgressLongClicked() {
        launchQuiz();
    }

    @Override
    public void onPersonalNoteClicked() {
        Bundle args = new Bundle();
        // The note is keyed by this kana's row id under the "kana" category.
        args.putLong("args_selected_element_id", currentKana.getRowId());
        args.putString("args_selected_category", "kana");
        NoteEditorFragment fragment = new NoteEditorFragment();
        fragment.setArguments(args);
        fragment.setTargetFragment(this, 1);
        showSheet(fragment, "fragment_kana_add_note");
    }

    @Override
    public void onSimilarKanaClicked(long kanaId) {
        // Replaces the kana within this same sheet; an id with no row keeps the current kana and
        // list.
        showKana(kanaDao.getKanaById(kanaId));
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
    public void refreshWriting() {
        // This and the other two refresh callbacks rebuild the list for the same kana, so review
        // days and the note are read again.
        showKana(currentKana);
    }

    @Override
    public void refreshRecognition() {
        showKana(currentKana);
    }

    @Override
    public void onNoteSaved() {
        showKana(currentKana);
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The three DAOs are created together in onCreateView, so this one check skips the release
        // when the view was never built.
        if (kanaDao != null) {
            kanaDao.resetHelper();
            srsDao.closeAdapter();
            notesDao.notifyChanged();
        }
    }
}
