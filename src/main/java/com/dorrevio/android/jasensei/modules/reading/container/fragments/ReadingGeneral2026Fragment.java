/*
 * Shows one reading text as a scrolling list of paragraphs split into chapters, and lets the user
 * select sentences, play each sentence's audio, run automatic sentence-by-sentence playback and
 * browse the kanji of the selected sentence. onResume opens the database access objects, loads the
 * text and builds the chapter dropdown; that dropdown calls changeChapter, and loadChapter then
 * rebuilds the adapter's items from phrase rows. Selecting a sentence stores it as the last
 * reading position, refreshes and scrolls the list, starts a background kanji load and picks a
 * mode for the floating context menu. The menu callbacks, the main-thread progress tick and the
 * player completion callback all share the playback fields. onStop and onDestroyView stop audio
 * and automatic play, and onDestroy closes databases and cursors.
 */
package com.dorrevio.android.jasensei.modules.reading.container.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;
import com.dorrevio.android.jasensei.modules.reading.study_reference.activities.ReadingStudyReferenceActivity;
import com.dorrevio.android.jasensei.views.ReadingParagraphView;
import com.dorrevio.android.jasensei.views.ReadingSentenceContextMenuView;

import app.database.KanjiDb;
import app.database.KanjiReadingDao;
import app.database.PhraseDao;
import app.database.ReadingDao;
import app.display.IconTintHelper;
import app.display.UiUtils;
import app.kanji2.KanjiEntry;
import app.kanji3.KanjiInfoItem;
import reading2.ReadingOptionsFragment;
import app.phrasedetail.PhraseDetailsHelper;
import phrases.PhraseSelector;
import tts.player.PlaybackFacade;
import tts.player.PlaybackQueue;
import app.prefs.AppPreferences;
import reading.DisplaySettings;
import reading.ListItem;
import reading.ReadingAdapter;
import reading.SentenceRef;
import recycler.LanguageListAdapter;
import app.audiocache.Phrase;
import app.studytime.StudyTimeFacade;
import app.reading.ReadingText;
import adapters.DropdownAdapter;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Acts as the callback target for the kanji list adapter, the options dialog, the paragraph
 * adapter and the automatic playback queue, so those components call back into the methods below.
 */
public class ReadingGeneral2026Fragment
        extends Fragment
        implements LanguageListAdapter.ListCallback,
        ReadingOptionsFragment.ReadingOptionsListener,
        ReadingAdapter.Listener,
        PlaybackQueue.PlaybackHost {

    /**
     * Play modes: SINGLE is manual per-sentence audio driven by the context menu, and AUDIO means
     * an automatic PlaybackFacade queue is running. Many handlers check for a mode other than
     * SINGLE and stop automatic play first.
     */
    private static final int PHRASE_COMBO_MODE_SINGLE = 1;
    private static final int PHRASE_COMBO_MODE_AUDIO = 2;

    // interfaces
    public PhraseSelector listener;

    // local fields
    public Long textId;
    /**
     * Created lazily in onResume and closed in onDestroy. onSaveInstanceState resets phraseDao and
     * sets it to null, so the next onResume builds a fresh one.
     */
    public ReadingDao readingDao;
    public PhraseDao phraseDao;
    public KanjiDb kanjiDb;
    public KanjiReadingDao kanjiReadingDao;
    /**
     * Only readingCursor and phraseCursor are assigned in this class, and onDestroy closes
     * whichever cursors are still set.
     */
    public Cursor readingCursor;
    public Cursor listCursor;
    public Cursor phraseCursor;
    public Cursor extraCursor;
    /**
     * The phrase currently selected. Each successful selection rebuilds it from phraseDao. The
     * kanji task, translation, phrase study and automatic play all read it.
     */
    public Phrase sentence;
    /**
     * Parsed reading text. getEntries gives one list of sentence ids per chapter, and it also
     * carries the last reading position used to restore the selection.
     */
    public ReadingText chapters;
    /**
     * Player for manual single-sentence audio, as returned by Phrase.play. It is set to null when
     * playback is stopped or its completion is handled.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Exists only while automatic play is running or paused. stopAutomaticPlay(true) releases it.
     */
    public PlaybackFacade playbackFacade = null;
    public int playMode = PHRASE_COMBO_MODE_SINGLE;
    /**
     * Sentence whose player is current. 0 means none. resumePlayback and releasePlayer compare
     * against it so a completion from an older player does not wipe the state of a newer one.
     */
    public Long playingSentenceId = 0L;
    /**
     * Pending seek, stored as a fraction of the sentence duration because the duration is unknown
     * until the player reports it. A fraction of -1 means no seek is pending.
     */
    public Long seekSentenceId = 0L;
    public float seekFraction = -1f;
    /**
     * Position and duration in milliseconds that are shown in the context menu. pausePlayback
     * saves them so resume and speed changes can restart from the same point.
     */
    public int playbackPositionMs = 0;
    public int playbackDurationMs = 0;
    public boolean audioPlaying = false;
    public boolean slowPlayback = false;
    /**
     * Context menu mode: NONE hides the menu, DETAILS shows the sentence tools and AUDIO shows the
     * audio controls. refreshContextMenuLater and updateContextMenuPosition do nothing while the
     * mode is NONE.
     */
    public int menuMode = MENU_MODE_NONE;
    private static final int MENU_MODE_NONE = 0;
    private static final int MENU_MODE_DETAILS = 1;
    private static final int MENU_MODE_AUDIO = 2;
    /**
     * Main-looper handler that drives playbackTick. While audio plays, each tick re-posts itself
     * every 100 ms through updatePlaybackProgress.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable playbackTick = new Runnable() {
        @Override
        public void run() {
            updatePlaybackProgress();
        }
    };

    // layout elements
    public View rootContainer;
    public ConstraintLayout contentContainer;
    public ConstraintLayout topMenuBackground;
    public MaterialButton topMenuSettings;
    public View chaptersArea;
    public MaterialAutoCompleteTextView chaptersSpinner;
    public RecyclerView paragraphRecyclerView;
    public LinearLayoutManager paragraphLayoutManager;
    public ReadingAdapter paragraphAdapter;
    public ConstraintLayout bottomMenuBackground;
    public MaterialButton detailedViewButton;
    public ConstraintLayout sentenceToolsArea;
    public MaterialButton playAutomaticButton;
    public MaterialButton pauseAutomaticButton;
    public ConstraintLayout navigationArea;
    public MaterialButton previousButton;
    public MaterialButton nextButton;
    public MaterialButton audioButton;
    public ImageView audioLockIcon;
    public MaterialButton favoriteButton;
    public MaterialButton kanjiButton;
    public LinearLayoutCompat kanjiArea;
    public RecyclerView kanjiRecyclerView;
    public LanguageListAdapter kanjiAdapter;
    public RecyclerView.LayoutManager kanjiLayoutManager;
    public ContentLoadingProgressBar loadingProgressBar;
    public ReadingSentenceContextMenuView sentenceContextMenu;

    // fields used during operation
    public int chapterIndex = 0;
    /**
     * Selected sentence id, where 0 means none. It is restored from the saved state, and
     * applySentenceSelection updates it even when the phrase row cannot be loaded.
     */
    public Long selectedPhraseId = 0L;
    /**
     * Sentence ids of the current chapter in text order. Navigation uses the first and last
     * entries as bounds, and automatic play advances by index in this list.
     */
    public ArrayList sentenceIds = new ArrayList();
    public boolean hasResumed = false;
    /**
     * False until the first chapter load. That first load is shown without the slide animation.
     */
    public boolean chapterInitialized = false;
    /**
     * Replaced and filled by KanjiLoadTask on its background thread, then handed to the kanji
     * adapter on the main thread.
     */
    public List kanjiList = new ArrayList();
    /**
     * The same DisplaySettings and items instances are given to ReadingAdapter at construction, so
     * changes here show up after refreshParagraphs notifies the adapter.
     */
    public final DisplaySettings displaySettings = new DisplaySettings();
    public final List items = new ArrayList<>();
    /**
     * Persisted lock state. When locked, selecting a sentence goes to audio mode and may start its
     * audio instead of opening the details menu.
     */
    public boolean audioLocked = false;
    public KanjiLoadTask kanjiLoadTask;

    // other
    public ReadingOptionsFragment optionsFragment = new ReadingOptionsFragment();
    /**
     * Volume passed to the players, set from the options slider by setPlaybackVolumeLevel.
     * getPlaybackVolume returns 0.7 in its place while slowPlayback is on.
     */
    public float playbackVolume = 1.0f;
    /**
     * Time of the last weak-activity report, used by pulseSpeech to send at most one report per
     * SPEECH_TICK_MS.
     */
    public long lastTickMs = 0L;

    public ReadingGeneral2026Fragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reading_general_2026, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // PhraseSelector. Selection changes and the text id both come through this listener.
        this.listener = (PhraseSelector) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.onActivityCreated(savedInstanceState);

        // Restores only the selected phrase; the text id is fetched again in onResume.
        if (savedInstanceState != null) {
            selectedPhraseId = savedInstanceState.getLong("SELECTED_PHRASE_ID", 0L);
        }

        // bindViews must run first because every later setup step and listener reads the view
        // fields it assigns.
        bindViews(view);
        setupKanjiRecycler();
        setupParagraphRecycler();
        loadDisplayPreferences();
        bindContextMenu();

        // The dropdown position is used directly as the chapter index, since the labels are built
        // in chapter order.
        chaptersSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                stopSpeech();
                changeChapter(i);
            }
        });

        topMenuSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsDialog();
            }
        });

        playAutomaticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSpeech();
                toggleAutomaticPlay();}});

        pauseAutomaticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSpeech();
                stopAutomaticPlay(false);}});

        // The audio button may be missing from some layouts, so its listeners are attached only
        // when it exists.
        if (audioButton != null) {
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    stopSpeech();
                    enterAudioMode();
                    // restartSentenceAudio clears any pending seek, so this always plays the
                    // selected sentence from its start.
                    restartSentenceAudio(selectedPhraseId);
                }});
            audioButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View view) {
                    if (audioLocked) unlockAudio(); else lockAudio();
                    return true;
                }});
        }

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPhraseId > 0L) {
                    Cursor cursor = phraseDao.getPhraseById(selectedPhraseId);
                    if (cursor != null) {
                        new Phrase(cursor);
                        cursor.close();
                    }
                }
            }
        });

        kanjiButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The kanji panel toggles only when a sentence is loaded, because its content
                // comes from the selected sentence.
                if (sentence != null && selectedPhraseId > 0L) {
                    if (kanjiArea.getVisibility() == View.VISIBLE) {
                        hideKanjiArea(Techniques.SlideOutDown);
                    } else {
                        showKanjiArea(Techniques.SlideInUp);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.please_select_a_sentence, Toast.LENGTH_SHORT).show();
                }
            }});

        if (detailedViewButton != null) {
            detailedViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPhraseStudy();
                }});
        }

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSpeech();
                // Steps to the previous id by subtracting one, bounded by the first id of the
                // chapter. For example, with ids [40, 41, 42] and 41 selected, 40 is chosen; at 40
                // nothing happens. Automatic play is stopped first, so the manual jump does not
                // race the queue.
                if (sentence != null && sentence.getPhraseId() > 0L && sentence.getPhraseId() > (Long) sentenceIds.get(0)) {
                    if (getPlayMode() != PHRASE_COMBO_MODE_SINGLE) {
                        stopAutomaticPlay(false);
                    }
                    selectSentence(selectedPhraseId - 1L, true);
                }}});

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSpeech();
                if (sentence != null && sentence.getPhraseId() > 0L
                        && sentence.getPhraseId() < (Long) sentenceIds.get(sentenceIds.size() - 1)) {
                    if (getPlayMode() != PHRASE_COMBO_MODE_SINGLE) {
                    stopAutomaticPlay(false);
                    }
                selectSentence(selectedPhraseId + 1L, true);
                }}});

        // A long press jumps straight to the first sentence of the chapter, and to nothing when
        // the chapter is empty.
        previousButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                stopSpeech();
                if (getPlayMode() != PHRASE_COMBO_MODE_SINGLE) {
                    stopAutomaticPlay(false);
                }
                if (!sentenceIds.isEmpty()) {
                    selectSentence((Long) sentenceIds.get(0), true);
                }
                return true;
            }});

        // A long press jumps to the last sentence of the chapter.
        nextButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                stopSpeech();
                if (getPlayMode() != PHRASE_COMBO_MODE_SINGLE) {
                    stopAutomaticPlay(false);
                    }
                if (!sentenceIds.isEmpty()) {
                    selectSentence((Long) sentenceIds.get(sentenceIds.size() - 1), true);
                }
                return true;
            }});
    }

    private void bindViews(View view) {
        rootContainer = view.findViewById(R.id.root_container);
        contentContainer = view.findViewById(R.id.reading_content_container);
        topMenuBackground = view.findViewById(R.id.top_menu_background);
        topMenuSettings = view.findViewById(R.id.top_menu_settings);
        paragraphRecyclerView = view.findViewById(R.id.original_text_container);
        bottomMenuBackground = view.findViewById(R.id.bottom_menu_background);
        detailedViewButton = view.findViewById(R.id.bottom_menu_detailed_view);
        sentenceToolsArea = view.findViewById(R.id.bottom_menu_sentence_tools_area);
        playAutomaticButton = view.findViewById(R.id.bottom_menu_play_automatic);
        pauseAutomaticButton = view.findViewById(R.id.bottom_menu_pause_automatic);
        navigationArea = view.findViewById(R.id.navigation_previous_next_area);
        previousButton = view.findViewById(R.id.navigation_previous);
        nextButton = view.findViewById(R.id.navigation_next);
        audioButton = view.findViewById(R.id.bottom_menu_audio);
        audioLockIcon = view.findViewById(R.id.bottom_menu_audio_lock);
        favoriteButton = view.findViewById(R.id.bottom_menu_favorite);
        kanjiButton = view.findViewById(R.id.bottom_menu_kanji);
        kanjiArea = view.findViewById(R.id.kanji_area);
        kanjiRecyclerView = view.findViewById(R.id.kanji_recyclerview);
        chaptersSpinner = view.findViewById(R.id.top_menu_chapters_spinner);
        // The dropdown's parent is kept so setupChapterSpinner can hide the whole chapter area,
        // not just the field.
        chaptersArea = (View) chaptersSpinner.getParent();
        loadingProgressBar = getView().findViewById(R.id.loading_progressbar);
        sentenceContextMenu = view.findViewById(R.id.sentence_context_menu);

        // Hide detailed view button on tablet landscape
        if (getResources().getBoolean(R.bool.is_land) &&
                getResources().getBoolean(R.bool.screen_is_large)) {
            if (detailedViewButton != null) {
                detailedViewButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Kanji of the selected sentence are shown in a three-column grid. Tapping a KanjiInfoItem
     * opens the detail sheet for that character.
     */
    private void setupKanjiRecycler() {
        kanjiAdapter = new LanguageListAdapter(null, getActivity(), this);
        kanjiLayoutManager = new SmoothScrollGridLayoutManager(getActivity(), 3);
        kanjiRecyclerView.setLayoutManager(kanjiLayoutManager);
        kanjiRecyclerView.setAdapter(kanjiAdapter);
        kanjiAdapter.addListener(new FlexibleAdapter.OnItemClickListener() {
            @Override public boolean onItemClick(View view, int position) {
                if (kanjiAdapter.getItem(position) instanceof KanjiInfoItem) {
                    KanjiInfoItem infoItem = (KanjiInfoItem) kanjiAdapter.getItem(position);
                    DetailedKanjiFragment detailedFragment = new DetailedKanjiFragment();
                    Bundle mArgs = new Bundle();
                    mArgs.putString("args_selected_kanji_string", infoItem.getKanji().getCharacter());
                    detailedFragment.setArguments(mArgs);
                    // The tag lookup keeps a second detail sheet from opening while one is already
                    // showing.
                    if (!detailedFragment.isAdded() && getActivity().getSupportFragmentManager().findFragmentByTag("DETAILED_KANJI_SHEET") == null) {
                        detailedFragment.show(getActivity().getSupportFragmentManager(), "DETAILED_KANJI_SHEET");
                    }
                }
                return true;
            }});
    }

    public final void setupParagraphRecycler() {
        paragraphLayoutManager = new LinearLayoutManager(getActivity());
        paragraphAdapter = new ReadingAdapter(getActivity(), items, displaySettings, this);
        paragraphRecyclerView.setLayoutManager(paragraphLayoutManager);
        paragraphRecyclerView.setAdapter(paragraphAdapter);
        RecyclerView.ItemAnimator itemAnimator = paragraphRecyclerView.getItemAnimator();
        // Avoid the change animation flashing paragraphs on every refresh
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        paragraphRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only vertical movement counts. Each scroll sends a throttled activity pulse and
                // re-anchors the context menu to the moved sentence on the next frame.
                if (dy != 0) {
                    onParagraphsScrolled();
                    refreshContextMenuLater();
                }
            }
        });
    }

    /**
     * Wires each context menu action to the fragment's state. Night mode, details and
     * furigana-help visibility are applied before the listener is set, and the audio state is
     * pushed at the end.
     */
    public final void bindContextMenu() {
        if (sentenceContextMenu == null) return;
        sentenceContextMenu.setNightMode(displaySettings.nightMode);
        updateDetailsVisibility();
        updateFuriganaHelpVisibility();
        sentenceContextMenu.setListener(new ReadingSentenceContextMenuView.Listener() {
            // Rewind stops and discards the current player, resets the progress, then switches the
            // menu back to the details view.
            @Override
            public void onRewindClicked() {
                stopSpeech();
                stopPlayback(true);
                hideTranslationPanel();
                showSentenceDetails();
            }

            @Override
            public void onTranslateClicked() {
                stopSpeech();
                toggleTranslation();
            }

            @Override
            public void onDetailsClicked() {
                stopSpeech();
                openPhraseStudy();
            }

            @Override
            public void onSpeakClicked() {
                stopSpeech();
                hideTranslationPanel();
                enterAudioMode();
                restartSentenceAudio(selectedPhraseId);
            }

            @Override
            public void onLockClicked() {
                stopSpeech();
                if (audioLocked) unlockAudio(); else lockAudio();
            }

            // After a help message closes, the menu is placed against the sentence again and the
            // sentence's paragraph is pulsed to draw attention.
            @Override
            public void onMessageDismissed() {
                updateContextMenuPosition();
                startParagraphPulse();
            }

            @Override
            public void onFuriganaClicked() {
                stopSpeech();
                showFuriganaHelp();
            }

            // Play pauses a running player or resumes. resumePlayback falls back to a fresh start
            // when no player for this sentence exists.
            @Override
            public void onPlayClicked() {
                stopSpeech();
                if (audioPlaying) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
            }

            // Toggles slow mode and, if audio was active, restarts it at the same point. For
            // example, a pause at 1500 of 3000 ms gives a fraction of 0.5. The new player is
            // created with getPlaybackVolume, which returns 0.7 while slow mode is on. With no
            // known duration, 1000 is used as the scale.
            @Override
            public void onSpeedClicked() {
                stopSpeech();
                slowPlayback = !slowPlayback;
                int resumePos = playbackPositionMs;
                int resumeDur = playbackDurationMs > 0 ? playbackDurationMs : 1000;
                refreshContextMenu();
                if (selectedPhraseId != null && selectedPhraseId > 0L) {
                    if (audioPlaying || mediaPlayer != null) {
                        seekAndPlaySentence(selectedPhraseId, resumePos, resumeDur);
                    }
                }
            }

            // Seek progress is read two ways. If this sentence's player exists and its duration is
            // known, it is treated as milliseconds. Otherwise it is treated as a share of 1000 and
            // starts playback. For example, 250 with no player becomes fraction 0.25, which the
            // tick applies as a seek to 1000 ms once a 4000 ms duration is known.
            @Override
            public void onSeek(int progress) {
                if (selectedPhraseId == null || selectedPhraseId <= 0L) return;
                pulseSpeech();
                boolean samePlayingSentence = selectedPhraseId.equals(playingSentenceId) && (mediaPlayer != null || audioPlaying);
                if (!samePlayingSentence) {
                    seekAndPlaySentence(selectedPhraseId, progress, 1000);
                    return;
                }
                if (playbackDurationMs > 0) {
                    resetSeekState();
                    seekPlayback(progress);
                } else {
                    updateSeekProgress(selectedPhraseId, progress, 1000);
                }
            }
        });
        refreshContextMenu();
    }

    /**
     * The dialog gets this fragment as its target with request code 100. The reused instance is
     * shown only when it is not already attached.
     */
    private void showOptionsDialog() {
        Bundle mArgs = new Bundle();
        if (!optionsFragment.isAdded()) {
            optionsFragment.setArguments(mArgs);
            if (getActivity().getSupportFragmentManager().findFragmentByTag("fragment_options_dialog") == null) {
                optionsFragment.setTargetFragment(this, 100);
                optionsFragment.show(getActivity().getSupportFragmentManager(), "fragment_options_dialog");
            }
        }
    }

    /**
     * Reads the persisted audio lock and tints the lock icon white when locked and dark grey when
     * not. The washi background defaults to on.
     */
    public final void loadDisplayPreferences() {
        SharedPreferences settings = AppPreferences.getPreferences(getActivity(), "reading_module_prefs");
        audioLocked = settings.getBoolean("reading_settings_audio_locked", false);
        if (audioLockIcon != null) {
            if (audioLocked) {
                IconTintHelper.tintImageView(getActivity(), audioLockIcon, R.color.ja_white);
            } else {
                IconTintHelper.tintImageView(getActivity(), audioLockIcon, R.color.ja_dark_grey);
            }
        }
        refreshContextMenu();
        applyWashiBackground(settings.getBoolean("reading_display_washi_background", true));
    }

    /**
     * Rebuilds all list items for chapterIndex from scratch. Display settings come first, then
     * paragraph and sentence items grouped by phrase format, then the chapter navigation buttons
     * and a trailing spacer, and finally the last selection is restored.
     */
    public void loadChapter(Techniques anim) {
        SharedPreferences settings = AppPreferences.getPreferences(getActivity(), "reading_module_prefs");
        AppPreferences.migrateFuriganaDefault(settings);
        // Font size level defaults to 4. migrateFuriganaDefault runs before the furigana flag is
        // read.
        int fontSize = settings.getInt("reading_text_font_size", 4);

        displaySettings.showFurigana = settings.getBoolean("reading_display_furigana", false);
        // showKana is read from the "reading_display_spaces" key, the same one setSpaces drives.
        displaySettings.showKana = settings.getBoolean("reading_display_spaces", true);
        displaySettings.nightMode = getResources().getBoolean(R.bool.night_mode);
        applyTextSize(fontSize);
        items.clear();
        ArrayList<SentenceRef> segment = new ArrayList<>();

        if (chapters != null) {
            ArrayList<ArrayList<Long>> arrayChapters = chapters.getEntries();
            // An out-of-range index or an empty chapter list leaves the chapter empty. When
            // chapters is null, sentenceIds keeps its previous contents.
            if (chapterIndex >= 0 && arrayChapters != null && arrayChapters.size() > 0 && chapterIndex < arrayChapters.size()) {
                sentenceIds = arrayChapters.get(chapterIndex);
                for (int i = 0; i < sentenceIds.size(); i++) {
                    long sid = (Long) sentenceIds.get(i);
                    Log.d("READING", "initiateSourceText: " + sid);
                    if (phraseDao != null) {
                        Cursor phraseCursor = null;
                        try {
                            phraseCursor = phraseDao.getPhraseById(sid);
                            if (phraseCursor != null) {
                                // A phrase row that is not found exactly once is skipped, but its
                                // id stays in sentenceIds. Its index i is kept in the SentenceRef
                                // either way.
                                if (phraseCursor.getCount() == 1) {
                                    Phrase sentence = new Phrase(phraseCursor);
                                    SentenceRef ref = new SentenceRef(sentence, i);
                                    String textLabel = sentence.getFormat() != null ? sentence.getFormat() : "";
                                    // Format codes decide grouping. "t" gives an image item, "d1"
                                    // and "d2" give standalone sentence items (flagged true for
                                    // d2), and "p" starts a new paragraph. Any other code is
                                    // appended to the open paragraph. For example, formats p, x,
                                    // x, p, x give two paragraph items of three and two sentences.
                                    if (textLabel.equals("t")) {
                                        flushPendingSegment(segment);
                                        items.add(ListItem.ofImageSentence(ref, getLectureImagePath()));
                                    } else if (textLabel.equals("d1") || textLabel.equals("d2")) {
                                        flushPendingSegment(segment);
                                        items.add(ListItem.ofSentence(ref, textLabel.equals("d2")));
                                    } else if (textLabel.equals("p")) {
                                        flushPendingSegment(segment);
                                        segment.add(ref);
                                    } else {
                                        segment.add(ref);
                                    }
                                }
                            }
                        } finally {
                            if (phraseCursor != null) {
                                phraseCursor.close();
                            }
                        }
                    }
                }
                // Closes the paragraph still open after the last sentence.
                flushPendingSegment(segment);
            } else {
                sentenceIds = new ArrayList<>();
            }
        }

        int prev = -1;
        int next = -1;
        String prevLabel = "";
        String nextLabel = "";

        // Labels use 1-based chapter numbers. With chapterIndex 2, the previous chapter (index 1)
        // is labelled with 2 and the next (index 3) with 4.
        if (chapterIndex > 0) {
            prev = chapterIndex - 1;
            prevLabel = getString(R.string.chapter, chapterIndex).toUpperCase();
        }
        if (chapters != null && ((chapters.getEntryCount() - 1) > chapterIndex)) {
            next = chapterIndex + 1;
            nextLabel = getString(R.string.chapter, chapterIndex + 2).toUpperCase();
        }
        // The navigation row is added only when at least one neighbouring chapter exists. The
        // spacer is always the final item.
        if (prev >= 0 || next >= 0) {
            items.add(ListItem.ofButtons(prev, prevLabel, next, nextLabel));
        }
        items.add(ListItem.ofSpacer());

        if (paragraphAdapter != null) {
            paragraphAdapter.setItems(items);
        }
        showParagraphs(anim);
        // The stored last position wins over the in-memory selection, and either is used only if
        // it belongs to this chapter. Scrolling waits for layout because the new items have not
        // been bound yet.
        if (chapters != null && chapters.getLastPosition() > 0L && sentenceIds.contains(chapters.getLastPosition())) {
            applySentenceSelection(chapters.getLastPosition(), true, true);
        } else if (selectedPhraseId != null && selectedPhraseId > 0L && sentenceIds.contains(selectedPhraseId)) {
            applySentenceSelection(selectedPhraseId, true, true);
        }
    }

    /**
     * Selection from user actions scrolls right away, without waiting for a new layout pass.
     */
    public void selectSentence(Long phraseId, boolean scrollToIt) {
        applySentenceSelection(phraseId, scrollToIt, false);
    }

    /**
     * Makes phraseId the selected sentence. When the id differs from the current one, the furigana
     * highlight is cleared and the translation panel is closed. Both selectedPhraseId and
     * displaySettings change even if the row lookup fails.
     */
    public final void applySentenceSelection(Long phraseId, boolean scrollToIt, boolean scrollAfterLayout) {
        boolean changed = selectedPhraseId == null || !selectedPhraseId.equals(phraseId);
        selectedPhraseId = phraseId;
        displaySettings.selectedSentenceId = phraseId;
        if (changed) {
            displaySettings.highlightSelected = false;
        }
        // Nothing more happens until the list, the DAO and an id are all present.
        if (paragraphRecyclerView != null && phraseDao != null && phraseId != null) {
            phraseCursor = phraseDao.getPhraseById(phraseId);
            if (phraseCursor != null && phraseCursor.getCount() == 1) {
                sentence = new Phrase(phraseCursor);
                phraseCursor.close();
                // The position is saved both in the parsed text and in the reading database, so a
                // reopened text resumes here.
                chapters.setLastPosition(selectedPhraseId);
                readingDao.setLastPosition(selectedPhraseId, textId);
                if (changed) {
                    hideTranslationPanel();
                    }
                refreshParagraphs();
                if (scrollToIt) {
                    if (scrollAfterLayout) {
                        scrollToParagraphLater(phraseId);
                    } else {
                        scrollToParagraph(phraseId);
                    }
                    }
                // Load the list of all kanji associated to this phrase
                ArrayList stringsListToScan = new ArrayList();
                stringsListToScan.add("漢");
                stringsListToScan.add("字");
                cancelKanjiLoad();
                kanjiLoadTask = new KanjiLoadTask(stringsListToScan);
                kanjiLoadTask.execute();
                // Tells the host activity, then chooses the menu mode. With the audio lock on,
                // that may start audio.
                listener.onSelectPhrase(selectedPhraseId);
                chooseModeAfterSelect(scrollToIt);
            } else {
                if (phraseCursor != null) {
                    phraseCursor.close();
                }
                Toast.makeText(getActivity(), R.string.please_select_a_sentence, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the kanji panel at a fixed 165 dp, converted to pixels. The menu is re-anchored after
     * layout because the panel shrinks the visible list.
     */
    private void showKanjiArea(Techniques animation) {
        ConstraintLayout.LayoutParams chapterKanjiParam = (ConstraintLayout.LayoutParams) kanjiArea.getLayoutParams();
        int desiredHeightDp = 165;
        chapterKanjiParam.height = UiUtils.dpToPx(getActivity(), desiredHeightDp);
        kanjiArea.setLayoutParams(chapterKanjiParam);
        kanjiArea.setVisibility(View.VISIBLE);
        refreshContextMenuLater();
    }

    private void hideKanjiArea(Techniques animation) {
        kanjiArea.setVisibility(View.GONE);
        refreshContextMenuLater();
    }

    /**
     * With an animation, the list becomes visible when the animation starts so the enter slide is
     * seen. Otherwise it is shown at once.
     */
    private void showParagraphs(Techniques animation) {
        if (animation != null) {
            YoYo.with(animation).duration(300).onStart(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    paragraphRecyclerView.setVisibility(View.VISIBLE);
                }}).playOn(paragraphRecyclerView);
        } else {
            paragraphRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    public final void playParagraphAnimation(Techniques animation) {
        YoYo.with(animation).duration(200).playOn(paragraphRecyclerView);
    }

    /**
     * The background kanji load is cancelled before teardown. The instanceof checks also serve as
     * null checks before each close.
     */
    @Override
    public void onDestroy() {
        cancelKanjiLoad();
        super.onDestroy();
        if (phraseDao instanceof PhraseDao) {
            phraseDao.resetHelper();
        }
        if (readingDao instanceof ReadingDao) {
            readingDao.close();
        }
        if (kanjiDb instanceof KanjiDb) {
            kanjiDb.close();
        }
        if (kanjiReadingDao instanceof KanjiReadingDao) {
            kanjiReadingDao.close();
        }

        if (readingCursor instanceof Cursor) {
            readingCursor.close();
            readingCursor = null;
        }
        if (phraseCursor instanceof Cursor) {
            phraseCursor.close();
            phraseCursor = null;
        }
        if (listCursor instanceof Cursor) {
            listCursor.close();
            listCursor = null;
        }
        if (extraCursor instanceof Cursor) {
            extraCursor.close();
            extraCursor = null;
        }
        if (chapters instanceof ReadingText) {
            chapters = null;
        }

        sentence = null;
    }

    /**
     * Each resume re-reads the text and rebuilds the chapter dropdown. That dropdown reloads the
     * chapter through changeChapter and so restores the last sentence. The DAOs are created only
     * when missing.
     */
    @Override
    public void onResume() {
        super.onResume();
        hasResumed = false;

        if (textId == null || textId < 1L) {
            textId = listener.getSelectedTextId();
        }

        if (readingDao == null) {
            readingDao = new ReadingDao(getActivity());
            readingDao.open();
        }

        if (phraseDao == null) {
            phraseDao = new PhraseDao(getActivity());
            phraseDao.open();
        }

        if (kanjiDb == null) {
            kanjiDb = new KanjiDb(getActivity());
            kanjiDb.open5();
        }

        if (kanjiReadingDao == null) {
            kanjiReadingDao = new KanjiReadingDao(getActivity());
            kanjiReadingDao.open();
        }

        if (textId > 0L) {
            loadText(textId);
            setupChapterSpinner();
        }
    }

    /**
     * Stops audio, hides the menu and releases the automatic player before the views go away, so
     * no later callback touches detached views.
     */
    @Override
    public void onDestroyView() {
        cancelKanjiLoad();
        stopPlayback(true);
        clearSelection();
        stopAutomaticPlay(true);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        startSpeechService();
    }

    /**
     * Minimum gap between weak-activity reports from pulseSpeech.
     */
    private static final long SPEECH_TICK_MS = 900L;

    /**
     * Reports weak user activity to the study-time bridge, throttled. For example, calls 0, 500
     * and 1000 ms apart report only at 0 and 1000. Exceptions are ignored so study-time tracking
     * never breaks reading.
     */
    public final void pulseSpeech() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastTickMs < SPEECH_TICK_MS) return;
        lastTickMs = now;
        try {
            StudyTimeFacade.getInstance().getTimeoutBridge().onWeakActivity();
        } catch (Exception ignored) {
        }
    }

    /**
     * Marks entry into this context for study-time tracking, paired with stopSpeechService in
     * onStop. Failures are ignored.
     */
    public final void startSpeechService() {
        try {
            StudyTimeFacade.getInstance().getTimeoutBridge().onContextEntered();
        } catch (Exception ignored) {
        }
    }

    /**
     * Reports medium activity to the study-time bridge. Almost every user action calls it first,
     * and any exception is ignored.
     */
    public final void stopSpeech() {
        try {
            StudyTimeFacade.getInstance().getTimeoutBridge().onMediumActivity();
        } catch (Exception ignored) {
        }
    }

    public final void stopSpeechService() {
        try {
            StudyTimeFacade.getInstance().getTimeoutBridge().onContextExited();
        } catch (Exception ignored) {
        }
    }

    /**
     * Leaving the screen stops manual audio, hides the menu, releases automatic play and closes
     * the study-time context.
     */
    @Override
    public void onStop() {
        super.onStop();

        stopPlayback(true);
        clearSelection();
        stopAutomaticPlay(true);
        stopSpeechService();
    }

    /**
     * The phrase DAO is reset and set to null here, so onResume creates a new one when the
     * fragment returns.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("SELECTED_TEXT_ID", textId);
        outState.putLong("SELECTED_PHRASE_ID", selectedPhraseId);

        if (phraseDao instanceof PhraseDao) {
            phraseDao.resetHelper();
            phraseDao = null;
        }
    }

    /**
     * cancel(true) may interrupt the running background work. The field is cleared so the next
     * selection starts a new task.
     */
    private void cancelKanjiLoad() {
        if (kanjiLoadTask != null) {
            kanjiLoadTask.cancel(true);
            kanjiLoadTask = null;
        }
    }

    /**
     * Loads kanji rows and their readings for the selected sentence's characters on a background
     * thread, then hands the items to the kanji adapter on the main thread. Only the latest task,
     * held in kanjiLoadTask, clears that field when it ends.
     */
    public class KanjiLoadTask extends AsyncTask<Void, Void, Boolean> {
        public Cursor localCursor;
        public ArrayList kanjiCharacters = new ArrayList();
        public final Context context;

        /**
         * Keeps the application context so the task does not hold the activity. When the fragment
         * is detached the context is null and loadKanji returns false without querying.
         */
        public KanjiLoadTask(ArrayList originalList) {
            Context attachedContext = getContext();
            context = attachedContext != null ? attachedContext.getApplicationContext() : null;
            if (originalList != null) {
                kanjiCharacters = new ArrayList(originalList);
            }

            // When a sentence is selected, its kanji list replaces the list passed in, and a null
            // list becomes empty.
            if (sentence != null) {
                ArrayList kanji_list = sentence.getKanjiList();

                if (kanji_list != null) {
                    kanjiCharacters = new ArrayList(kanji_list);
                } else {
                    kanjiCharacters = new ArrayList();
                }
            }
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            return loadKanji(voids);
        }

        @Override
        public void onPostExecute(Boolean loaded) {
            handleResult(loaded);
        }

        /**
         * Closes any open cursor and clears the field only if it still points to this task, so a
         * newer task is not forgotten.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            if (localCursor != null) {
                localCursor.close();
                localCursor = null;
            }
            if (kanjiLoadTask == this) {
                kanjiLoadTask = null;
            }
            Log.d("TASK KANJI", "CANCELLED");
        }

        /**
         * Opens its own KanjiDb and KanjiReadingDao so the background thread never uses the
         * fragment's instances, and closes them in finally. It reads the cursor twice: first to
         * collect ids for one batched readings query, then to build items with their readings
         * looked up by id.
         */
        public Boolean loadKanji(Void... voids) {
            // kanjiList is replaced before any early return, so a cancelled or failed run leaves
            // it empty.
            kanjiList = new ArrayList<>();
            if (isCancelled() || context == null) return false;

            if (localCursor != null) {
                localCursor.close();
            }
            localCursor = null;

            KanjiDb boundKanjiDb = null;
            KanjiReadingDao boundKanjiReadingDao = null;
            try {
                boundKanjiDb = new KanjiDb(context);
                boundKanjiDb.open5();
                boundKanjiReadingDao = new KanjiReadingDao(context);
                boundKanjiReadingDao.open();

                localCursor = boundKanjiDb.fetchByCharacters(kanjiCharacters);
                if (localCursor != null) {
                    Hashtable kanjiReadings = new Hashtable<>();
                    // Rewinds before each pass; the second rewind lets the same cursor be read
                    // again after the id pass.
                    localCursor.moveToPosition(-1);
                    ArrayList kanjiIds = new ArrayList();
                    while (localCursor != null && localCursor.moveToNext() && !isCancelled()) {
                        kanjiIds.add(localCursor.getLong(localCursor.getColumnIndexOrThrow("_id")));
                    }

                    kanjiReadings = boundKanjiReadingDao.getReadingsByKanjiIds(kanjiIds);

                    localCursor.moveToPosition(-1);
                    while (localCursor != null && localCursor.moveToNext() && !isCancelled()) {
                        if (!isCancelled() && localCursor != null) {
                            KanjiEntry newKanjiEntry = new KanjiEntry(localCursor);
                            ArrayList kanjiReadingItems = (ArrayList) kanjiReadings.get(newKanjiEntry.getId());
                            KanjiInfoItem item = new KanjiInfoItem(String.valueOf(newKanjiEntry.getId()), newKanjiEntry, kanjiReadingItems);
                            kanjiList.add(item);
                        }
                    }
                }

                // Returns true even if cancellation stopped a loop early. handleResult checks
                // isCancelled before publishing.
                return true;
            } catch (RuntimeException e) {
                Log.e("ReadingGeneral2026Fragment", "Unable to load kanji list in background", e);
                return false;
            } finally {
                if (localCursor != null) {
                    localCursor.close();
                    localCursor = null;
                }
                if (boundKanjiReadingDao != null) {
                    boundKanjiReadingDao.close();
                }
                if (boundKanjiDb != null) {
                    boundKanjiDb.close();
                }
            }
        }

        /**
         * Publishes only when the load succeeded, was not cancelled and the fragment is still
         * added.
         */
        public void handleResult(Boolean loaded) {
            if (kanjiLoadTask == this) {
                kanjiLoadTask = null;
            }
            if (Boolean.TRUE.equals(loaded) && !isCancelled() && isAdded() && kanjiAdapter != null) {
                kanjiAdapter.updateDataSet(kanjiList);
            }
        }
    }

    /**
     * Builds 1-based chapter labels and hides the chapter area when there is only one chapter. It
     * then opens the chapter from findPageIndex, clamped to the valid range: with three chapters,
     * 5 becomes 2 and -1 becomes 0.
     */
    public final void setupChapterSpinner() {
        if (chapters != null) {
            List<CharSequence> chapterLabels = new ArrayList<>();
            for (int i = 0; i < chapters.getEntryCount(); i++) {
                chapterLabels.add(getString(R.string.chapter, i + 1));
            }
            boolean hasMultipleChapters = chapterLabels.size() > 1;
            chaptersArea.setVisibility(hasMultipleChapters ? View.VISIBLE : View.GONE);
            chaptersSpinner.setVisibility(hasMultipleChapters ? View.VISIBLE : View.GONE);
            ArrayAdapter adapter_chapters = new DropdownAdapter(getActivity(), R.layout.ja_dropdown_item, chapterLabels);
            adapter_chapters.setDropDownViewResource(R.layout.ja_dropdown_item);
            chaptersSpinner.setAdapter(adapter_chapters);
            int defaultChapterIndex = chapters.findPageIndex();
            if (defaultChapterIndex < 0) defaultChapterIndex = 0;
            if (defaultChapterIndex >= chapterLabels.size()) defaultChapterIndex = chapterLabels.size() - 1;
            chaptersSpinner.setText(chapterLabels.get(defaultChapterIndex), false);
            changeChapter(defaultChapterIndex);
        } else {
            chaptersArea.setVisibility(View.GONE);
            chaptersSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter's navigation row passes the target chapter index, and selectChapter clamps it
     * and keeps the dropdown text in sync.
     */
    @Override
    public void onButtonClicked(int index) {
        stopSpeech();
        selectChapter(index);
    }

    /**
     * Tapping the selected sentence again toggles its furigana highlight instead of selecting it
     * anew. Tapping another sentence selects it without scrolling.
     */
    @Override
    public void onSentenceClicked(Long phraseId) {
        stopSpeech();
        if (getPlayMode() != PHRASE_COMBO_MODE_SINGLE) {
            stopAutomaticPlay(false);
        }
        if (phraseId != null && phraseId.equals(selectedPhraseId)) {
            toggleFurigana();
            return;
        }

        selectSentence(phraseId, false);
    }

    /**
     * Posted so it runs after pending layout. centerSentenceInView may fall back to a smooth
     * scroll when the paragraph is not bound yet.
     */
    public final void scrollToParagraph(Long phraseId) {
        if (paragraphRecyclerView == null || paragraphAdapter == null || phraseId == null) return;
        int position = paragraphAdapter.findItemPosition(phraseId);
        if (position < 0) return;
        paragraphRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                centerSentenceInView(phraseId, position, true);
            }});
    }

    /**
     * Used after a chapter load. It aligns the sentence top below the scroll padding rather than
     * scrolling the minimum amount.
     */
    public final void scrollToParagraphLater(Long phraseId) {
        if (paragraphRecyclerView == null || paragraphAdapter == null || phraseId == null) return;
        int position = paragraphAdapter.findItemPosition(phraseId);
        if (position < 0) return;
        paragraphRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                ensureSentenceVisible(phraseId, position, true);
            }});
    }

    // Accessors for the scroll tasks (ScrollToPositionTask, IdleScrollListener and the tasks they post).
    public static Long getCurrentTextId(ReadingGeneral2026Fragment f) {
        return f.textId;
    }

    public static RecyclerView getRecyclerView(ReadingGeneral2026Fragment f) {
        return f.paragraphRecyclerView;
    }

    public static int getScrollOffset(ReadingGeneral2026Fragment f) {
        return f.getScrollPaddingPx();
    }

    /** Centres the selected sentence once the list has settled, if the text is still shown. */
    public static void onScrollSettled(ReadingGeneral2026Fragment f, Long textId, int position, boolean allowRetry) {
        if (f.textId != null && f.textId.equals(textId)) {
            f.centerSentenceInView(f.selectedPhraseId, position, allowRetry);
        }
    }

    /** Brings the selected sentence into view after a jump to its paragraph, if the text is still shown. */
    public static void onScrolledToPosition(ReadingGeneral2026Fragment f, Long textId, int position, boolean allowRetry) {
        if (f.textId != null && f.textId.equals(textId)) {
            f.ensureSentenceVisible(f.selectedPhraseId, position, allowRetry);
        }
    }

    /**
     * Scrolls so the sentence highlight's top sits at the top padding plus 16 dp. For example,
     * with the top at 300 px and a 48 px padding, it scrolls by 252. An unbound paragraph is
     * retried once after 50 ms, and a missing text layout once after the view's next post. A
     * changed selection aborts.
     */
    public final void ensureSentenceVisible(Long phraseId, int position, boolean allowRetry) {
        if (paragraphRecyclerView == null || paragraphAdapter == null) return;
        if (selectedPhraseId == null || !selectedPhraseId.equals(phraseId)) return;
        RecyclerView.ViewHolder holder = paragraphRecyclerView.findViewHolderForAdapterPosition(position);
        ReadingParagraphView view = paragraphAdapter.getParagraphView(holder);
        if (view == null || !view.hasSpan(phraseId)) {
            if (allowRetry) {
                paragraphRecyclerView.postDelayed(new Runnable() {
                    @Override public void run() {
                        ensureSentenceVisible(phraseId, position, false);
                    }}, 50L);
            }
            return;
        }
        Rect rect = new Rect();
        if (!view.getHighlightBounds(rect)) {
            if (allowRetry && view.getLayout() == null) {
                view.post(new Runnable() {
                    @Override public void run() {
                        ensureSentenceVisible(phraseId, position, false);
                    }});
            }
            return;
        }
        paragraphRecyclerView.offsetDescendantRectToMyCoords(view, rect);
        int topLimit = paragraphRecyclerView.getPaddingTop() + getScrollPaddingPx();
        int dy = rect.top - topLimit;
        if (dy != 0) {
            paragraphRecyclerView.scrollBy(0, dy);
        }
    }

    /**
     * Returns 16 dp in pixels. Without a context it uses the resource display density directly,
     * for example round(2.625 × 16) = 42.
     */
    public final int getScrollPaddingPx() {
        Context context = getContext();
        if (context == null) {
            return Math.round(getResources().getDisplayMetrics().density * 16f);
        }
        return UiUtils.dpToPx(context, 16);
    }

    /**
     * Scrolls only as far as needed to bring the highlight inside a band inset by the padding. For
     * example, with band 48–1752 and the highlight at 1800–1850, it scrolls by 98. If the view is
     * too short for the padded band, the plain padding bounds are used. An unbound paragraph leads
     * to a smooth scroll with a listener.
     */
    public final void centerSentenceInView(Long phraseId, int position, boolean allowRetry) {
        if (paragraphRecyclerView == null || paragraphAdapter == null) return;
        if (selectedPhraseId == null || !selectedPhraseId.equals(phraseId)) return;
        RecyclerView.ViewHolder holder = paragraphRecyclerView.findViewHolderForAdapterPosition(position);
        ReadingParagraphView view = paragraphAdapter.getParagraphView(holder);
            if (view == null || !view.hasSpan(phraseId)) {
                if (allowRetry) {
                    scrollToSentenceWithListener(phraseId, position);
                }
                return;
            }

        Rect rect = new Rect();
        if (!view.getHighlightBounds(rect)) {
            if (view.getLayout() == null) {
                view.post(new Runnable() {
                    @Override public void run() {
                        centerSentenceInView(phraseId, position, false);
                    }});
            }
            return;
        }
        paragraphRecyclerView.offsetDescendantRectToMyCoords(view, rect);

        int scrollPadding = getScrollPaddingPx();
        int topLimit = paragraphRecyclerView.getPaddingTop() + scrollPadding;
        int bottomLimit = paragraphRecyclerView.getHeight() - paragraphRecyclerView.getPaddingBottom() - scrollPadding;
        if (bottomLimit <= topLimit) {
            topLimit = paragraphRecyclerView.getPaddingTop();
            bottomLimit = paragraphRecyclerView.getHeight() - paragraphRecyclerView.getPaddingBottom();
        }

        if (rect.top >= topLimit && rect.bottom <= bottomLimit) {
            return;
        }
        int delta;
        if (rect.top < topLimit) {
            delta = rect.top - topLimit;
        } else {
            delta = rect.bottom - bottomLimit;
        }
        if (delta != 0) {
            paragraphRecyclerView.smoothScrollBy(0, delta);
        }
    }

    /**
     * Smooth-scrolls to the paragraph and then checks the sentence position once, either when
     * scrolling goes idle or after 450 ms, whichever comes first. The one-element array is a flag
     * both anonymous classes can change, so the second trigger does nothing.
     */
    public final void scrollToSentenceWithListener(Long phraseId, int position) {
        final boolean[] handled = new boolean[] {false};
        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
                if (handled[0]) return;
                handled[0] = true;
                paragraphRecyclerView.removeOnScrollListener(this);
                centerSentenceInView(phraseId, position, false);
            }};
        paragraphRecyclerView.addOnScrollListener(listener);
        paragraphRecyclerView.smoothScrollToPosition(position);
        paragraphRecyclerView.postDelayed(new Runnable() {
            @Override public void run() {
                if (handled[0]) return;
                handled[0] = true;
                paragraphRecyclerView.removeOnScrollListener(listener);
                centerSentenceInView(phraseId, position, false);
            }}, 450L);
    }

    @Override
    public void setFurigana(boolean visible) {
        applyFurigana(visible);
    }

    @Override
    public void setAudioSpeed(int progress) {
        setPlaybackVolumeLevel(progress);
    }

    /**
     * Maps slider steps to volume: 0–3 give 0.2–0.8, 5–8 give 1.2–1.8, and 4 or any other value
     * gives 1.0.
     */
    public void setPlaybackVolumeLevel(int progress) {
        switch (progress) {
            case 0:
                playbackVolume = 0.2f;
                break;
            case 1:
                playbackVolume = 0.4f;
                break;
            case 2:
                playbackVolume = 0.6f;
                break;
            case 3:
                playbackVolume = 0.8f;
                break;
            case 5:
                playbackVolume = 1.2f;
                break;
            case 6:
                playbackVolume = 1.4f;
                break;
            case 7:
                playbackVolume = 1.6f;
                break;
            case 8:
                playbackVolume = 1.8f;
                break;
            default:
                playbackVolume = 1.0f;
                break;
        }
    }

    @Override
    public void setTextSize(int progress) {
        applyTextSize(progress);
    }

    @Override
    public void setSpaces(boolean visible) {
        applySpaces(visible);
    }

    /**
     * Turning furigana on removes the per-sentence highlight, since only one can be shown. The
     * furigana help and menu position are then updated.
     */
    public void applyFurigana(boolean visible) {
        displaySettings.showFurigana = visible;
        if (visible) displaySettings.highlightSelected = false;
        updateFuriganaHelpVisibility();
        refreshParagraphs();
        refreshContextMenuLater();
    }

    public void applySpaces(boolean visible) {
        displaySettings.showKana = visible;
        refreshParagraphs();
    }

    public void applyTextSize(int textSize) {
        displaySettings.fontSizeLevel = textSize;
        refreshParagraphs();
    }

    @Override
    public void setWashiBackground(boolean visible) {
        applyWashiBackground(visible);
    }

    /**
     * Night mode always uses the washi drawable. Otherwise the drawable is used when enabled, and
     * a flat washi colour when not. It returns early before the views are bound or when detached.
     */
    public final void applyWashiBackground(boolean visible) {
        if (rootContainer == null || paragraphRecyclerView == null || getContext() == null) return;
        if (getResources().getBoolean(R.bool.night_mode) || visible) {
            rootContainer.setBackgroundResource(R.drawable.reading_washi_background);
            if (contentContainer != null) {
                contentContainer.setBackgroundResource(R.drawable.reading_washi_background);
            }
            paragraphRecyclerView.setBackgroundResource(R.drawable.reading_washi_background);
        } else {
            int washiColor = ContextCompat.getColor(getContext(), R.color.reading_washi_background);
            rootContainer.setBackgroundColor(washiColor);
            if (contentContainer != null) {
                contentContainer.setBackgroundColor(washiColor);
            }
            paragraphRecyclerView.setBackgroundColor(washiColor);
        }
    }

    /**
     * Rebinds every item on the UI thread. A full notify is used because display settings affect
     * all paragraphs.
     */
    public final void refreshParagraphs() {
        if (paragraphAdapter == null) return;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    paragraphAdapter.notifyDataSetChanged();
                }});
        } else {
            paragraphAdapter.notifyDataSetChanged();
        }
    }

    public final void refreshContextMenu() {
        if (sentenceContextMenu != null) {
            sentenceContextMenu.setNightMode(displaySettings.nightMode);
            sentenceContextMenu.updateAudioState(audioPlaying, playbackPositionMs, playbackDurationMs, slowPlayback, audioLocked);
        }
    }

    public final void updateDetailsVisibility() {
        if (sentenceContextMenu != null) {
            sentenceContextMenu.setDetailsVisible(!isLandscapeLargeScreen());
        }
    }

    /**
     * The furigana help shows only while furigana is off and the hint has not been marked as seen.
     */
    public final void updateFuriganaHelpVisibility() {
        if (sentenceContextMenu != null) {
            sentenceContextMenu.setFuriganaHelpVisible(!displaySettings.showFurigana && !isFuriganaHintSeen());
        }
    }

    /**
     * Posted so positioning runs after the current layout pass, when paragraph bounds are up to
     * date.
     */
    public final void refreshContextMenuLater() {
        if (sentenceContextMenu != null && menuMode != MENU_MODE_NONE) {
            sentenceContextMenu.post(new Runnable() {
                @Override
                public void run() {
                    positionContextMenu(true);
                }});
        }
    }

    /**
     * Re-shows the controls that match menuMode. In NONE mode it leaves the menu as it is.
     */
    public final void syncContextMenuMode() {
        if (sentenceContextMenu == null) return;
        if (menuMode == MENU_MODE_AUDIO) {
            sentenceContextMenu.showAudioControls();
            refreshContextMenu();
        } else if (menuMode == MENU_MODE_DETAILS) {
            updateDetailsVisibility();
            updateFuriganaHelpVisibility();
            sentenceContextMenu.showMenu();
        }
    }

    public final void showFuriganaHelp() {
        if (sentenceContextMenu != null && getActivity() != null) {
            sentenceContextMenu.showMessage(getString(R.string.reading_furigana_context_help));
            updateContextMenuPosition();
        }
    }

    public final boolean isFuriganaHintSeen() {
        SharedPreferences settings = getReadingPreferences();
        return settings != null && settings.getBoolean("reading_furigana_hint_seen", false);
    }

    public final boolean isLandscapeLargeScreen() {
        return getResources().getBoolean(R.bool.is_land) && getResources().getBoolean(R.bool.screen_is_large);
    }

    public final SharedPreferences getReadingPreferences() {
        if (getActivity() == null) return null;
        return AppPreferences.getPreferences(getActivity(), "reading_module_prefs");
    }

    /**
     * Copies the pending sentences before clearing them, so the paragraph item keeps its own list.
     */
    public final void flushPendingSegment(ArrayList<SentenceRef> pending) {
        if (pending == null || pending.isEmpty()) return;
        items.add(ListItem.ofParagraphs(new ArrayList<>(pending)));
        pending.clear();
    }

    /**
     * Slide direction follows the move. For example, going from chapter 2 to 1 slides the old
     * content out right and the new in left. The very first load has no animation.
     */
    public final void changeChapter(int chapterIdx) {
        Techniques anim_exit = Techniques.SlideOutLeft;
        Techniques anim_enter = Techniques.SlideInRight;

        if (chapterIdx < chapterIndex) {
            anim_exit = Techniques.SlideOutRight;
            anim_enter = Techniques.SlideInLeft;
        }

        chapterIndex = chapterIdx;

        if (chapterInitialized) {
            playParagraphAnimation(anim_exit);
            loadChapter(anim_enter);
        } else {
            loadChapter(null);
            chapterInitialized = true;
        }
    }

    /**
     * Selects the given chapter in the spinner and displays it, clamping the index to the available chapters.
     *
     * @param chapterIdx The chapter index to display
     */
    public void selectChapter(final int chapterIdx) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                int safeIdx = chapterIdx;
                if (chaptersSpinner.getAdapter() != null) {
                    int count = chaptersSpinner.getAdapter().getCount();
                    if (count <= 0) return;
                    if (safeIdx < 0) safeIdx = 0;
                    if (safeIdx >= count) safeIdx = count - 1;
                    Object selection = chaptersSpinner.getAdapter().getItem(safeIdx);
                    chaptersSpinner.setText(String.valueOf(selection), false);
                    changeChapter(safeIdx);
                }
            }});
    }

    public final void hideTranslationPanel() {
        if (sentenceContextMenu != null) {
            sentenceContextMenu.hideTranslation();
        }
    }

    /**
     * Opens the phrase detail dialog with the speech buttons hidden. In portrait it also passes
     * the chapter's first and last sentence ids so the dialog can navigate within the chapter.
     */
    public final void openPhraseStudy() {
        if (sentence != null && selectedPhraseId > 0L) {
            Bundle sArgs = new Bundle();
            sArgs.putLong("args_selected_phrase_id_long", selectedPhraseId);
            sArgs.putInt("args_hide_show_smartphone_button", 1);
            sArgs.putInt("args_hide_speaking_recognition_button", 1);
            if (getResources().getBoolean(R.bool.screen_is_large) && getResources().getBoolean(R.bool.is_land)) {
                sArgs.putInt("args_hide_top_header_sentence_area", 1);
            }
            if (getResources().getBoolean(R.bool.is_port)) {
                sArgs.putInt("args_display_navigation_buttons", 1);
                sArgs.putLong("args_navigation_first_sentence_id_included", (Long) sentenceIds.get(0));
                sArgs.putLong("args_navigation_last_sentence_id_included", (Long) sentenceIds.get(sentenceIds.size() -1));
            }
            PhraseDetailsHelper.showDialogOnUiThread(getActivity(), sArgs);
        } else {
            Toast.makeText(getActivity(), R.string.please_select_a_sentence, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onReferencesClicked() {
        stopSpeech();
        openStudyReference();
    }

    /**
     * Opens the study reference screen for this text and chapter; the chapter is passed as the
     * 0-based index.
     */
    public final void openStudyReference() {
        if (getActivity() != null && this.textId != null) {
            Intent intent = new Intent();
            Bundle mArgs = new Bundle();
            mArgs.putLong("ARGS_READING_ID", textId);
            mArgs.putInt("ARGS_READING_CHAPTER", chapterIndex);
            intent.putExtras(mArgs);
            intent.setClass(getActivity(), ReadingStudyReferenceActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Also requires the context menu view, so menu actions never run against a layout that lacks
     * it.
     */
    public final boolean hasSentenceSelected() {
        return sentenceContextMenu != null && selectedPhraseId != null && selectedPhraseId > 0L;
    }

    /**
     * Returns the paragraph view only when it is bound and contains the selected sentence's span,
     * and null otherwise.
     */
    public final ReadingParagraphView getCurrentParagraphView() {
        if (paragraphRecyclerView == null || paragraphAdapter == null || selectedPhraseId == null || selectedPhraseId <= 0L) return null;
        int position = paragraphAdapter.findItemPosition(selectedPhraseId);
        if (position < 0) return null;
        RecyclerView.ViewHolder holder = paragraphRecyclerView.findViewHolderForAdapterPosition(position);
        ReadingParagraphView view = paragraphAdapter.getParagraphView(holder);
        return view != null && view.hasSpan(selectedPhraseId) ? view : null;
    }

    /**
     * Places the menu next to the selected sentence. It hides the menu when the sentence has no
     * bound paragraph, and only re-syncs the mode when forced or when the menu is hidden.
     */
    public final void positionContextMenu(boolean force) {
        if (contentContainer == null || paragraphRecyclerView == null || paragraphAdapter == null || !hasSentenceSelected()) return;
        int position = paragraphAdapter.findItemPosition(selectedPhraseId);
        if (position < 0) {
            hideContextMenu();
            return;
        }
        RecyclerView.ViewHolder holder = paragraphRecyclerView.findViewHolderForAdapterPosition(position);
        ReadingParagraphView view = paragraphAdapter.getParagraphView(holder);
        if (view == null || !view.hasSpan(selectedPhraseId)) {
            hideContextMenu();
            return;
        }

        if (force || sentenceContextMenu.getVisibility() != View.VISIBLE) {
            syncContextMenuMode();
        }

        Rect sentenceRect = new Rect();
        if (!view.getHighlightBounds(sentenceRect)) return;
        paragraphRecyclerView.offsetDescendantRectToMyCoords(view, sentenceRect);
        // Shifts from list coordinates into those of the list's parent by adding the list's own
        // left and top.
        sentenceRect.offset(paragraphRecyclerView.getLeft(), paragraphRecyclerView.getTop());

        // An unspecified measure gives the menu's natural size for the placement below.
        sentenceContextMenu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int menuWidth = sentenceContextMenu.getMeasuredWidth();
        int menuHeight = sentenceContextMenu.getMeasuredHeight();
        int margin = UiUtils.dpToPx(getContext(), 8);
        int containerWidth = contentContainer.getWidth();
        int sentenceCenter = sentenceRect.centerX();
        // Centres the menu on the sentence and clamps it within the margins. For example, with an
        // 1080 px container, a 600 px menu, a 24 px margin and the sentence centre at 200, the raw
        // value -100 is clamped to 24.
        int x = Math.max(margin, Math.min(sentenceCenter - (menuWidth / 2), Math.max(margin, containerWidth - menuWidth - margin)));

        int topLimit = paragraphRecyclerView.getTop() + paragraphRecyclerView.getPaddingTop();
        int bottomLimit = paragraphRecyclerView.getBottom() - paragraphRecyclerView.getPaddingBottom();
        int belowY = sentenceRect.bottom + margin;
        int aboveY = sentenceRect.top - menuHeight - margin;
        // The menu goes below unless it would overflow the list bottom while the space above is
        // still free. The result is then clamped inside the list area.
        boolean placeBelow = belowY + menuHeight <= bottomLimit || aboveY < topLimit;
        int y = placeBelow ? belowY : aboveY;
        y = Math.max(topLimit + margin, Math.min(y, bottomLimit - menuHeight - margin));

        sentenceContextMenu.setMenuBelowSentence(placeBelow);
        sentenceContextMenu.setX(x);
        sentenceContextMenu.setY(y);
        sentenceContextMenu.bringToFront();
    }

    /**
     * Non-forced positioning, used after message and translation changes. The mode is re-synced
     * only if the menu was hidden.
     */
    public final void updateContextMenuPosition() {
        if (sentenceContextMenu == null || menuMode == MENU_MODE_NONE) return;
        positionContextMenu(false);
    }

    public final void hideContextMenu() {
        if (sentenceContextMenu != null) {
            sentenceContextMenu.hide();
        }
    }

    /**
     * While automatic play runs, the menu stays hidden. When locked, a tap or a reselect in audio
     * mode restarts audio, and a scroll-driven selection only shows the audio controls. An
     * unlocked audio mode is stopped and replaced by details, and the default is details.
     */
    public final void chooseModeAfterSelect(boolean scrollToIt) {
        if (sentenceContextMenu == null) return;
        if (getPlayMode() != PHRASE_COMBO_MODE_SINGLE) {
            clearSelection();
            return;
        }

        if (audioLocked && (!scrollToIt || menuMode == MENU_MODE_AUDIO)) {
            enterAudioMode();
            restartSentenceAudio(selectedPhraseId);
        } else if (menuMode == MENU_MODE_AUDIO && !audioLocked) {
            stopPlayback(true);
            showSentenceDetails();
        } else if (audioLocked) {
            enterAudioMode();
        } else {
            showSentenceDetails();
        }
    }

    /**
     * Switches the menu to audio controls and closes the translation. Without a selection it hides
     * the menu instead.
     */
    public final void enterAudioMode() {
        if (!hasSentenceSelected()) {
            clearSelection();
            return;
        }
        menuMode = MENU_MODE_AUDIO;
        hideTranslationPanel();
        sentenceContextMenu.showAudioControls();
        refreshContextMenu();
        refreshContextMenuLater();
    }

    public final void showSentenceDetails() {
        if (!hasSentenceSelected()) {
            clearSelection();
            return;
        }
        menuMode = MENU_MODE_DETAILS;
        updateDetailsVisibility();
        updateFuriganaHelpVisibility();
        sentenceContextMenu.showMenu();
        refreshContextMenuLater();
    }

    /**
     * Hides the menu but keeps selectedPhraseId, so the selection highlight remains.
     */
    public final void clearSelection() {
        menuMode = MENU_MODE_NONE;
        hideContextMenu();
    }

    /**
     * Clears any pending seek so playback starts at zero. seekAndPlaySentence instead records a
     * seek before starting.
     */
    public final void restartSentenceAudio(Long phraseId) {
        resetSeekState();
        playSentenceAudio(phraseId);
    }

    public final void seekAndPlaySentence(Long phraseId, int progress, int maxValue) {
        updateSeekProgress(phraseId, progress, maxValue);
        playSentenceAudio(phraseId);
    }

    /**
     * Resumes the same player when it belongs to the selected sentence. If the player is in an
     * invalid state, a new one is started at the saved position as a fraction of the saved
     * duration. Any other case plays from the start.
     */
    public final void resumePlayback() {
        if (mediaPlayer != null && playingSentenceId != null && playingSentenceId.equals(selectedPhraseId)) {
            try {
                mediaPlayer.start();
                audioPlaying = true;
                refreshContextMenu();
                handler.removeCallbacks(playbackTick);
                handler.post(playbackTick);
            } catch (IllegalStateException e) {
                seekAndPlaySentence(selectedPhraseId, playbackPositionMs, playbackDurationMs > 0 ? playbackDurationMs : 1000);
            }
            return;
        }
        restartSentenceAudio(selectedPhraseId);
    }

    /**
     * Saves position and duration before pausing so resume and speed changes can restart from
     * them. Without a player it performs a full stop.
     */
    public final void pausePlayback() {
        if (mediaPlayer == null) {
            stopPlayback(true);
            return;
        }
        try {
            playbackPositionMs = Math.max(0, mediaPlayer.getCurrentPosition());
            playbackDurationMs = Math.max(0, mediaPlayer.getDuration());
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (IllegalStateException ignored) {
        }
        audioPlaying = false;
        handler.removeCallbacks(playbackTick);
        refreshContextMenu();
    }

    /**
     * Stops the tick. Only when reset is true is the player stopped, through Phrase.stopCurrent,
     * and its reference dropped. The progress fields are zeroed either way.
     */
    public final void stopPlayback(boolean reset) {
        handler.removeCallbacks(playbackTick);
        if (reset && mediaPlayer != null) {
            Phrase.stopCurrent();
            mediaPlayer = null;
        }
        resetPlaybackState(true);
    }

    /**
     * Persists the unlocked state and greys the lock icon; lockAudio is the reverse and also
     * wobbles the icon.
     */
    public final void unlockAudio() {
        audioLocked = false;
        SharedPreferences settings = AppPreferences.getPreferences(getActivity(), "reading_module_prefs");
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("reading_settings_audio_locked", false);
        editor.apply();
        if (audioLockIcon != null) {
            IconTintHelper.tintImageView(getActivity(), audioLockIcon, R.color.ja_dark_grey);
        }
        refreshContextMenu();
        refreshContextMenuLater();
    }

    public final void lockAudio() {
        audioLocked = true;
        SharedPreferences settings = AppPreferences.getPreferences(getActivity(), "reading_module_prefs");
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("reading_settings_audio_locked", true);
        editor.apply();
        if (audioLockIcon != null) {
            IconTintHelper.tintImageView(getActivity(), audioLockIcon, R.color.ja_white);
            YoYo.with(Techniques.Wobble).delay(300).playOn(audioLockIcon);
        }
        refreshContextMenu();
        refreshContextMenuLater();
    }

    /**
     * With furigana already shown, a tap only opens the details. Otherwise it toggles the
     * highlight of the selected sentence, counts the toggle toward the help hint and restores the
     * menu mode.
     */
    public final void toggleFurigana() {
        if (selectedPhraseId == null || selectedPhraseId <= 0L) return;
        if (displaySettings.showFurigana) {
            showSentenceDetails();
            return;
        }
        displaySettings.highlightSelected = !displaySettings.highlightSelected;
        countFuriganaHintToggle();
        refreshParagraphs();
        if (menuMode == MENU_MODE_AUDIO && audioLocked) {
            enterAudioMode();
        } else {
            showSentenceDetails();
        }
    }

    /**
     * Counts highlight toggles until the hint is seen. On the third, for example going from 2 to
     * 3, the hint is marked seen and the help button hides.
     */
    public final void countFuriganaHintToggle() {
        SharedPreferences settings = getReadingPreferences();
        if (settings == null || settings.getBoolean("reading_furigana_hint_seen", false)) return;
        int toggleCount = settings.getInt("reading_furigana_hint_toggle_count", 0) + 1;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("reading_furigana_hint_toggle_count", toggleCount);
        if (toggleCount >= 3) {
            editor.putBoolean("reading_furigana_hint_seen", true);
        }
        editor.apply();
        if (toggleCount >= 3) {
            updateFuriganaHelpVisibility();
        }
    }

    /**
     * Shows the sentence meaning in the app's chosen language, or hides it if shown, and then
     * re-anchors the menu because its height changed.
     */
    public final void toggleTranslation() {
        if (sentence != null && selectedPhraseId != null && selectedPhraseId > 0L) {
            if (sentenceContextMenu == null) {
                return;
            }
            if (sentenceContextMenu.isTranslationShowing()) {
                sentenceContextMenu.hideTranslation();
            } else {
                sentenceContextMenu.showTranslation(sentence.getMeaning(AppPreferences.getLanguage(getActivity())));
            }
            updateContextMenuPosition();
            return;
        }
        Toast.makeText(getActivity(), R.string.please_select_a_sentence, Toast.LENGTH_SHORT).show();
    }

    private void startParagraphPulse() {
        ReadingParagraphView view = getCurrentParagraphView();
        if (view != null) {
            view.startPulse();
        }
    }

    /**
     * Makes sure a sentence is selected first, using the remembered id or the first of the
     * chapter. Manual audio that the selection may have started under the audio lock is stopped
     * before automatic play begins.
     */
    public void toggleAutomaticPlay() {
        if (sentence == null) {
            if (selectedPhraseId != null && selectedPhraseId > 0L) {
                selectSentence(selectedPhraseId, true);
            } else if (sentenceIds == null || sentenceIds.isEmpty()) {
                Toast.makeText(getActivity(), R.string.please_select_a_sentence, Toast.LENGTH_SHORT).show();
                return;
            } else {
                selectSentence((Long) sentenceIds.get(0), true);
            }
        }
        if (playMode == PHRASE_COMBO_MODE_SINGLE) {
            stopPlayback(true);
            clearSelection();
            playAutomaticButton.setVisibility(View.INVISIBLE);
            playAutomaticButton.setClickable(false);
            pauseAutomaticButton.setVisibility(View.VISIBLE);
            startAutomaticPlay();
        }
    }

    public int getPlayMode() {
        return playMode;
    }

    /**
     * With stopListener set, the facade is released and the buttons reset quietly, as on lifecycle
     * teardown. Otherwise the facade is only stopped, and the details menu returns for the
     * selected sentence.
     */
    public void stopAutomaticPlay(boolean stopListener) {
        if (playbackFacade != null) {
            playbackFacade.stop();
            if (stopListener) {
                playbackFacade.release();
                playbackFacade = null;
            }
        }
        playMode = PHRASE_COMBO_MODE_SINGLE;
        if (isAdded() && getView() != null) {
            playAutomaticButton.setVisibility(View.VISIBLE);
            playAutomaticButton.setClickable(true);
            pauseAutomaticButton.setVisibility(View.GONE);

            if (!stopListener) {
                if (selectedPhraseId != null && selectedPhraseId > 0L) {
                    showSentenceDetails();
                }
            }
        }
    }

    /**
     * The no-argument Handler uses the looper of the calling thread. The short delay lets the
     * finished playback settle before the next sentence is queued.
     */
    @Override
    public void onPlaybackFinished() {
        if (getActivity() != null) {
            new Handler().postDelayed(this::advanceAutomaticPlay, 100);
        }
    }

    /**
     * Moves to the next sentence by its index in sentenceIds, not id + 1. For example, with ids
     * [40, 41, 42] and 41 selected, 42 is played. After the last sentence, or without a selection,
     * automatic play stops.
     */
    public final void advanceAutomaticPlay() {
        if (playMode != PHRASE_COMBO_MODE_AUDIO) {
            return;
        }
        if (sentenceIds == null || sentenceIds.isEmpty() || selectedPhraseId == null || selectedPhraseId <= 0L) {
            stopAutomaticPlay(false);
            return;
        }
        int currentIndex = sentenceIds.indexOf(selectedPhraseId);
        if (currentIndex != -1 && currentIndex + 1 < sentenceIds.size()) {
            Long nextSentenceId = (Long) sentenceIds.get(currentIndex + 1);
            stopSpeech();
            selectSentence(nextSentenceId, true);
            startAutomaticPlay();
        } else {
            stopAutomaticPlay(false);
        }
    }

    /**
     * Starts the automatic phrase play mode with the selected sentence queued.
     */
    public void startAutomaticPlay() {
        if (sentence != null && sentence.getPhraseId() != null && sentence.getPhraseId() > 0L) {
            playMode = PHRASE_COMBO_MODE_AUDIO;
            PlaybackQueue queue = new PlaybackQueue(this);
            queue.enqueueMedia(2, sentence.getPhraseId(), 0, 100, playbackVolume);
            if (playbackFacade != null) {
                playbackFacade.release();
            }
            playbackFacade = new PlaybackFacade(queue);
            if (playbackFacade.getQueueSize() > 0) {
                playbackFacade.play();
            } else {
                stopAutomaticPlay(false);
            }
        } else {
            playAutomaticButton.setVisibility(View.VISIBLE);
            playAutomaticButton.setClickable(true);
            pauseAutomaticButton.setVisibility(View.GONE);
            playMode = PHRASE_COMBO_MODE_SINGLE;
            Toast.makeText(getActivity(), R.string.please_select_a_sentence, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses the reading row into chapters and closes the cursor straight away; ReadingText keeps
     * what it needs.
     */
    public void loadText(Long selected_text_id) {
        this.textId = selected_text_id;
        readingCursor = readingDao.getReadingById(textId);
        chapters = new ReadingText(readingCursor);

        if (readingCursor != null) {
            readingCursor.close();
            readingCursor = null;
        }
    }

    /**
     * Returns an empty string when offline or when no text is loaded, so image items get no remote
     * address.
     */
    public final String getLectureImagePath() {
        if (textId != null && textId > 0L) {
            if (!JaSenseiApplication.isNetworkAvailable(getContext())) {
                return "";
            }
            return JaSenseiApplication.getBaseUrl() + "/images/lecture/" + textId + ".jpg";
        }
        return "";
    }

    public final void resetPlaybackState(boolean refreshMenu) {
        playingSentenceId = 0L;
        playbackPositionMs = 0;
        playbackDurationMs = 0;
        audioPlaying = false;
        if (refreshMenu) {
            refreshContextMenu();
        }
    }

    /**
     * A completion from a player that is no longer current only releases that player. The
     * completion of the current one also clears the player, the pending seek, the tick and the
     * progress.
     */
    public final void releasePlayer(MediaPlayer player, Long sentenceId) {
        if (sentenceId == null || !sentenceId.equals(playingSentenceId)) {
            if (player != null) {
                try {
                    player.release();
                } catch (Throwable ignored) {
                }
            }
            return;
        }
        if (mediaPlayer == player) {
            mediaPlayer = null;
        }
        if (player != null) {
            try {
                player.release();
            } catch (Throwable ignored) {
            }
        }
        resetSeekState();
        handler.removeCallbacks(playbackTick);
        resetPlaybackState(true);
    }

    public void onParagraphsScrolled() {
        pulseSpeech();
    }

    /**
     * Drives the progress display every 100 ms while audio plays. Until the player reports
     * playing, it only reschedules. A pending seek is applied on the first tick with a known
     * duration, and rescheduling stops once the player has ended.
     */
    public final void updatePlaybackProgress() {
        if (!audioPlaying || playingSentenceId == null || playingSentenceId <= 0L) {
            return;
        }
        MediaPlayer player = mediaPlayer;
        if (player == null) {
            return;
        }
        try {
            if (!player.isPlaying()) {
                handler.postDelayed(playbackTick, 100L);
                return;
            }

            int duration = Math.max(0, mediaPlayer.getDuration());
            int position = computeSeekPosition(playingSentenceId, duration);
            if (position >= 0) {
                try {
                    mediaPlayer.seekTo(position);
                } catch (IllegalStateException ignored) {
                }
            } else {
                position = Math.max(0, mediaPlayer.getCurrentPosition());
            }

            if (duration > 0) {
                position = Math.min(position, duration);
            }

            playbackDurationMs = duration;
            playbackPositionMs = position;
            refreshContextMenu();

            if (mediaPlayer.isPlaying()) {
                handler.postDelayed(playbackTick, 100L);
            }
        } catch (IllegalStateException ignored) {
            handler.postDelayed(playbackTick, 100L);
        }
    }

    /**
     * Progress shown right after start, on the same 0–1000 scale as the seek bar. For example, a
     * fraction of 0.25 gives 250.
     */
    public final int getSeekStartMs(Long sentenceId) {
        if (!isSeekingSentence(sentenceId)) return 0;
        return Math.round(seekFraction * 1000f);
    }

    /**
     * Records a seek as a fraction of maxValue, which falls back to 1000 when not positive. For
     * example, 1500 of 3000 gives 0.5, and values beyond maxValue are clamped. A missing sentence
     * clears the pending seek.
     */
    public final void updateSeekProgress(Long sentenceId, int progress, int maxValue) {
        if (sentenceId == null || sentenceId <= 0L) {
            resetSeekState();
            return;
        }
        int safeMax = maxValue > 0 ? maxValue : 1000;
        int safeProgress = Math.max(0, Math.min(progress, safeMax));
        seekSentenceId = sentenceId;
        seekFraction = Math.max(0f, Math.min(1f, (float) safeProgress / (float) safeMax));
        playbackPositionMs = safeProgress;
        refreshContextMenu();
    }

    /**
     * Seeks the live player in milliseconds. Invalid player states are ignored, and only the
     * displayed position changes then.
     */
    public final void seekPlayback(int progress) {
        int targetMs = Math.max(0, progress);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(targetMs);
            } catch (IllegalStateException ignored) {
            }
        }
        playbackPositionMs = targetMs;
        refreshContextMenu();
    }

    public final void resetSeekState() {
        seekSentenceId = 0L;
        seekFraction = -1f;
    }

    public final boolean isSeekingSentence(Long sentenceId) {
        return sentenceId != null && sentenceId.equals(seekSentenceId) && seekFraction >= 0f;
    }

    /**
     * Turns the pending fraction into milliseconds once and then clears it. For example, 0.25 of
     * 4000 ms gives 1000. With no known duration or seek, it returns -1.
     */
    public final int computeSeekPosition(Long sentenceId, int durationMs) {
        if (!isSeekingSentence(sentenceId) || durationMs <= 0) return -1;
        int target = Math.max(0, Math.min(Math.round(durationMs * seekFraction), durationMs));
        resetSeekState();
        return target;
    }

    /**
     * Stops automatic play and any current player, makes sure the sentence is selected, then
     * starts a new player at the current volume. When no player is returned, the seek and progress
     * are reset.
     */
    public final void playSentenceAudio(Long phraseId) {
        if (phraseId == null || phraseId <= 0L) {
            return;
        }
        if (getPlayMode() != PHRASE_COMBO_MODE_SINGLE) {
            stopAutomaticPlay(false);
        }
        stopPlayback(true);
        if (!phraseId.equals(selectedPhraseId)) {
            selectSentence(phraseId, true);
        }
        MediaPlayer player = Phrase.play(getActivity(), phraseId, true, mp -> onPlayerCompleted(phraseId, mp), getPlaybackVolume());
        if (player != null) {
            startPlayer(phraseId, player);
        } else {
            resetSeekState();
            resetPlaybackState(true);
        }
    }

    public final void onPlayerCompleted(Long phraseId, MediaPlayer mp) {
        releasePlayer(mp, phraseId);
    }

    /**
     * Marks the new player as current and shows progress at the seek start. The duration stays 0
     * until the first tick reads it, and the tick restarts cleanly.
     */
    public final void startPlayer(Long phraseId, MediaPlayer player) {
        mediaPlayer = player;
        playingSentenceId = phraseId;
        playbackPositionMs = getSeekStartMs(phraseId);
        playbackDurationMs = 0;
        audioPlaying = true;
        refreshContextMenu();
        handler.removeCallbacks(playbackTick);
        handler.post(playbackTick);
    }

    /**
     * Slow mode overrides the volume chosen in the options with a fixed 0.7.
     */
    public final float getPlaybackVolume() {
        return slowPlayback ? 0.7f : playbackVolume;
    }
}
