/*
 * Shows one word's details as a dialog filled by a background load. onViewCreated opens the DAOs
 * and the RecyclerView, then loadItems starts a LoadItemsTask, which builds the row list off the
 * main thread and hands it to the adapter in onPostExecute. The task also fills the fields word,
 * recognitionDays and writingDays, which the SRS and quiz actions read later, and the static
 * review-score maps of DisplaySettings. Actions that change the review settings or the note reload
 * the whole list by starting a new task. The tracking databases are closed at destroy, or after a
 * still-running task has stopped.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.learning.dialogs;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;
import com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Setup;

import java.util.ArrayList;

import app.audiocache.Phrase;
import app.callbacks.AdapterCallback;
import app.common.ItemAdapter;
import app.database.DueSql;
import app.database.KanaTrackingDb;
import app.database.KanjiTrackingQuery;
import app.database.NotesDao;
import app.database.PhraseDao;
import app.database.VocabularyDao;
import app.database.VocabularyTrackingDao;
import app.dictionary.VocabWord;
import app.display.DialogWindowUtils;
import app.kana.KanaEntry2;
import app.kanji2.KanjiEntry;
import app.notes3.NoteEditorFragment;
import app.vocabulary.adapter2.KanaRowItem;
import app.vocabulary.adapter2.KanjiRowItem;
import app.vocabulary.adapter2.PhraseRowItem;
import app.vocabulary.adapter2.VocabularyHeaderItem;
import app.vocabulary.adapter2.WordTopInfoItem;
import decoration.DividerDecoration;
import settings.DisplaySettings;

/**
 * Details of one word ("args_selected_word_id_long"): its top info (reading, meaning, SRS state,
 * personal note), the kanji and kana it is written with, and the phrases that use it. The rows
 * call back through the adapter for audio, SRS and note actions.
 */
public class DetailedVocabularyFragment extends DialogFragment implements AdapterCallback.AudioPlayer, AdapterCallback.Listener,
        VocabularySkillsFragment.SkillSelectionListener, NoteEditorFragment.NoteSavedListener {

    /**
     * Read from the arguments in onViewCreated; stays 0 when none were given.
     */
    public long wordId = 0L;
    /**
     * Set by the background load; null until it finds the word, which makes launchQuiz do nothing.
     */
    public VocabWord word;
    /**
     * Days until the recognition review, from dueDaysOf(0); stays -1 until loaded and when the
     * word has no review row.
     */
    public int recognitionDays = -1;
    /**
     * Days until the writing review, from dueDaysOf(1), with the same -1 cases.
     */
    public int writingDays = -1;

    /**
     * All DAOs are opened in onViewCreated and then used by the background task.
     */
    public VocabularyDao wordDao;
    public VocabularyTrackingDao trackingDao;
    public KanaTrackingDb kanaTrackingDao;
    public KanjiTrackingQuery kanjiTrackingDao;
    public PhraseDao phraseDao;
    public NotesDao notesDao;

    public RecyclerView recyclerView;
    public ContentLoadingProgressBar progressBar;
    public AdapterCallback adapter;
    /**
     * Replaced by each loadItems call; set to null only at destroy, once the tracking databases
     * can be closed.
     */
    public LoadItemsTask loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // requestFeature has to come before the dialog's content is set, which happens after
            // onCreateView returns.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.fragment_vocabulary_learning_detailed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            wordId = getArguments().getLong("args_selected_word_id_long", 0L);
        }

        wordDao = new VocabularyDao(getActivity());
        wordDao.openDatabase();
        trackingDao = new VocabularyTrackingDao(getActivity());
        trackingDao.open2();
        kanaTrackingDao = new KanaTrackingDb(getActivity());
        kanaTrackingDao.open3();
        kanjiTrackingDao = new KanjiTrackingQuery(getActivity()).withDatabase();
        phraseDao = new PhraseDao(getActivity());
        phraseDao.open();
        notesDao = new NotesDao(getActivity());
        notesDao.open();

        progressBar = view.findViewById(R.id.loading_progressbar);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Starts empty; the rows arrive from the task's onPostExecute. This fragment serves as
        // both the audio player and the action listener of the rows.
        adapter = new AdapterCallback(new ArrayList(), this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.addListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                // A kanji row opens the sheet of its kanji.
                if (adapter.getItem(position) instanceof KanjiRowItem) {
                    DetailedKanjiFragment dk = new DetailedKanjiFragment();
                    Bundle b = new Bundle();
                    // The kanji dialog is keyed by the character itself, not by a row id.
                    b.putString("args_selected_kanji_string", ((KanjiRowItem) adapter.getItem(position)).getKanji().getCharacter());
                    dk.setArguments(b);
                    JaSenseiApplication.showDialogFragment(getActivity(), dk, false);
                }
                return true;
            }
        });

        loadItems();
    }

    public final void loadItems() {
        // The earlier task is cancelled so its rows cannot replace newer ones; its onCancelled
        // then sees it is no longer loadTask and leaves the databases open.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // A fresh task is made each time, as an AsyncTask can execute only once.
        loadTask = new LoadItemsTask();
        loadTask.execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // Full width on small screens, half width on large ones.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(1.0F));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5F));
            }
        }
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
            // A finished task no longer uses the databases, so they are closed right away; a
            // running one keeps loadTask set and closes them from onCancelled once doInBackground
            // returns.
            if (loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                loadTask = null;
            }
        }
        super.onDestroy();
        if (loadTask == null) {
            closeDatabases();
        }
    }

    private void closeDatabases() {
        // Closes the three tracking DAOs; each null check covers a destroy that comes before
        // onViewCreated ran.
        if (trackingDao != null) {
            trackingDao.closeDatabase();
        }
        if (kanaTrackingDao != null) {
            kanaTrackingDao.close();
        }
        if (kanjiTrackingDao != null) {
            kanjiTrackingDao.close();
        }
    }

    /**
     * Days until the next review of the word for a skill (0 recognition, 1 writing), -1 when the
     * word has no review row for it.
     */
    public final int dueDaysOf(int skill) {
        // Runs on the task's thread. The cursor is closed in finally, also on the early returns;
        // for example, a word never reviewed for writing has no row and gives -1.
        Cursor cursor = trackingDao.findByMotId(wordId, skill);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                return DueSql.daysUntilDue(cursor, System.currentTimeMillis());
            }
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public class LoadItemsTask extends AsyncTask<Void, Void, ArrayList> {

        @Override
        protected void onPreExecute() {
            progressBar.show();
        }

        @Override
        protected ArrayList doInBackground(Void... voids) {
            ArrayList items = new ArrayList();
            // Runs off the main thread; an unknown id returns an empty list, so the dialog shows
            // no rows.
            Cursor wordCursor = wordDao.findById(wordId);
            try {
                if (wordCursor == null || wordCursor.getCount() == 0) {
                    return items;
                }
                word = new VocabWord(wordCursor);
            } finally {
                if (wordCursor != null) {
                    wordCursor.close();
                }
            }
            // Stops once the word is read if the task was cancelled or the fragment detached,
            // since the steps below need getActivity and string resources.
            if (isCancelled() || getActivity() == null) {
                return items;
            }

            // These fields are written here on the background thread and read later by onSrsClick.
            recognitionDays = dueDaysOf(0);
            writingDays = dueDaysOf(1);
            // The top row comes first; its id is built from the word id.
            items.add(new WordTopInfoItem("word_" + wordId, word, recognitionDays, writingDays, notesDao));

            // Characters of the word, kanji first looked up among the kana, then the kanji.
            ArrayList characters = word.lookupCharactersWithFallback(getActivity());
            // Row ids of the characters, collected for the review-state queries below.
            ArrayList kanaIds = new ArrayList();
            ArrayList kanjiIds = new ArrayList();
            if (!characters.isEmpty()) {
                // The header's count is the size of the whole lookup result.
                VocabularyHeaderItem header = new VocabularyHeaderItem("characters", getString(R.string.module_name_kanji) + " / " + getString(R.string.module_name_kana), characters.size());
                items.add(header);
                for (int i = 0; i < characters.size(); i++) {
                    Object character = characters.get(i);
                    if (character instanceof KanjiEntry) {
                        // Row ids use the character's position, so a character written twice still
                        // gets two distinct rows, such as kanji_0 and kanji_2.
                        items.add(new KanjiRowItem("kanji_" + i, (KanjiEntry) character, header));
                        kanjiIds.add(((KanjiEntry) character).getId());
                    } else if (character instanceof KanaEntry2) {
                        items.add(new KanaRowItem("kana_" + i, (KanaEntry2) character, header));
                        kanaIds.add(((KanaEntry2) character).getRowId());
                    }
                }
            }
            // Review state of the kana and kanji rows, read by the rows when they are shown.
            DisplaySettings.kanaRecognitionScores.clear();
            DisplaySettings.kanaWritingScores.clear();
            DisplaySettings.kanjiRecognitionScores.clear();
            DisplaySettings.kanjiWritingScores.clear();
            // Skill 0 is recognition and 1 is writing, as in dueDaysOf. The maps are static and
            // shared, so they hold this word's characters until the next load clears them.
            kanaTrackingDao.putDaysUntilDue(0, kanaIds, DisplaySettings.kanaRecognitionScores);
            kanaTrackingDao.putDaysUntilDue(1, kanaIds, DisplaySettings.kanaWritingScores);
            kanjiTrackingDao.putDaysUntilDue(0, kanjiIds, DisplaySettings.kanjiRecognitionScores);
            kanjiTrackingDao.putDaysUntilDue(1, kanjiIds, DisplaySettings.kanjiWritingScores);

            // Phrases using the word, in the order of the link table.
            Cursor phraseCursor = wordDao.fetchPhrasesForWord(phraseDao, wordId, null);
            try {
                if (phraseCursor != null && phraseCursor.getCount() > 0) {
                    // The header counts every phrase row of the cursor, even when the loop below
                    // stops early on cancel.
                    VocabularyHeaderItem header = new VocabularyHeaderItem("phrases", getString(R.string.module_name_dorbeno), phraseCursor.getCount());
                    items.add(header);
                    phraseCursor.moveToPosition(-1);
                    // Checks for cancel before each phrase, so a long list can stop early.
                    while (!isCancelled() && phraseCursor.moveToNext()) {
                        Phrase phrase = new Phrase(phraseCursor);
                        items.add(new PhraseRowItem("phrase_" + phrase.getPhraseId(), phrase, header));
                    }
                }
            } finally {
                if (phraseCursor != null) {
                    phraseCursor.close();
                }
            }
            return items;
        }

        /**
         * onCancelled runs on the main thread after doInBackground returns, in place of
         * onPostExecute. A task already replaced by loadItems is no longer loadTask, so it leaves
         * the databases open for the new task.
         */
        @Override
        protected void onCancelled(ArrayList items) {
            // Still the current task only when cancelled at destroy: close once the work is done.
            if (loadTask == this) {
                loadTask = null;
                closeDatabases();
            }
        }

        @Override
        protected void onPostExecute(ArrayList items) {
            // The bar is hidden first; if the fragment was detached meanwhile, the rows are then
            // dropped.
            progressBar.hide();
            if (getActivity() == null) {
                return;
            }
            // Replaces all rows with the new list in one step.
            adapter.updateDataSet(items);
        }
    }

    // Rows' audio

    @Override
    public void playKanaAudio(Long kanaId) {
        // Plays through the activity context, using the kana id the row passes in.
        KanaEntry2.playKana(getActivity(), kanaId, null);
    }

    @Override
    public void playPhraseAudio(Long phraseId) {
        Phrase.play(getActivity(), phraseId, true, null, 1.0f);
    }

    // Top info actions

    @Override
    public void onAudioClick(long id) {
        VocabWord.playAudio(getActivity(), id, true, null, 1.0f);
    }

    /**
     * Opens the review settings of the word, preset on its current intervals.
     */
    @Override
    public void onSrsClick() {
        VocabularySkillsFragment skillsFragment = new VocabularySkillsFragment();
        // The target is this fragment, which implements SkillSelectionListener with
        // onRecognitionChosen and onWritingChosen.
        skillsFragment.setTargetFragment(this, 1);
        Bundle bundle = new Bundle();
        bundle.putLong("args_selected_word_id", wordId);
        // Passes the loaded day counts; if the load has not finished yet they are still -1.
        bundle.putInt("args_preposition_recognition_by_interval", recognitionDays);
        bundle.putInt("args_preposition_writing_by_interval", writingDays);
        skillsFragment.setArguments(bundle);
        JaSenseiApplication.showDialogFragment(getActivity(), skillsFragment, false);
    }

    @Override
    public void onRecognitionLongClick() {
        // Both long clicks start the same single-word quiz.
        launchQuiz();
    }

    @Override
    public void onWritingLongClick() {
        launchQuiz();
    }

    /**
     * Starts the vocabulary quiz on this word alone.
     */
    public final void launchQuiz() {
        // No quiz while the word is unloaded or was not found.
        if (word == null) {
            return;
        }
        ArrayList wordIds = new ArrayList<>();
        // The list holds the id as an int.
        wordIds.add((int) wordId);
        // The static Setup fields are set before the intent is built and given its extras.
        Setup.forcedWordIds = wordIds;
        Setup.forcedWordTitle = word.getKanji();
        Intent intent = new Intent(getActivity(), Setup.class);
        Setup.addForcedWordsExtras(intent);
        startActivity(intent);
    }

    @Override
    public void onPersonalNoteClick() {
        NoteEditorFragment noteFragment = new NoteEditorFragment();
        // The target is this fragment, which implements NoteSavedListener with onNoteSaved.
        noteFragment.setTargetFragment(this, 1);
        Bundle bundle = new Bundle();
        bundle.putLong("args_selected_element_id", wordId);
        // The element id and the category together name the note to edit.
        bundle.putString("args_selected_category", "vocabulaire");
        noteFragment.setArguments(bundle);
        JaSenseiApplication.showDialogFragment(getActivity(), noteFragment, false);
    }

    // Reloads after the review settings or the note changed

    @Override
    public void onRecognitionChosen() {
        // Each reload cancels a running load and rebuilds every row, the top info included.
        loadItems();
    }

    @Override
    public void onWritingChosen() {
        loadItems();
    }

    @Override
    public void onNoteSaved() {
        loadItems();
    }
}
