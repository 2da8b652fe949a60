/*
 * Shows a multi-chapter reading text in a WebView and lets the user select sentences (phrases),
 * then shows their translation, kanji and audio. onResume opens the DAOs, loadText builds the
 * ReadingText from the text row, and populateChapters fills the chapter dropdown and calls
 * selectChapter, which makes loadReadingHtml render the chapter as HTML from one phrase row per
 * id. When the page finishes loading, the last saved position is restored through selectPhrase3.
 * selectPhrase3 is the hub every selection passes through: it loads the Phrase, saves the
 * position, refreshes the translation and starts a background KanjiLoadTask. Auto-play keeps
 * autoPlayMode at 2 while it runs and chains phrases through onPlaybackFinished and
 * playNextPhrase.
 */
package com.dorrevio.android.jasensei.modules.reading.container.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.webpage.BootstrapPage;

import app.storage.InterceptingWebViewClient;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;

import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import tts.player.PlaybackQueue;
import tts.player.PlaybackFacade;

import app.listadapter.ItemListAdapter;

import app.kanji.ui.KanjiRowItem;

import app.kanji2.KanjiEntry;

import app.reading.ReadingText;

import app.audiocache.Phrase;

import app.database.KanjiReadingDao;
import app.database.KanjiDb;
import app.database.ReadingDao;
import app.database.PhraseDao;

import app.display.IconTintHelper;
import app.display.UiUtils;

import reading2.ReadingOptionsFragment;

import phrases.PhraseSelector;

import app.prefs.AppPreferences;

import app.studytime.StudyTimeFacade;

import app.htmlpage.HtmlPageBuilder;

import jsbridge.JsBridge;

import app.phrasedetail.PhraseDetailsHelper;

import adapters.DropdownAdapter;

public class ReadingGeneralFragment extends Fragment implements ReadingOptionsFragment.ReadingOptionsListener, PlaybackQueue.PlaybackHost, ItemListAdapter.ItemListener {

    /**
     * The host activity, cast in onAttach. It supplies the text id when none is set and is told
     * about every phrase that selectPhrase3 loads.
     */
    public PhraseSelector callbacks;
    /**
     * DAOs are opened lazily in onResume and closed in onDestroy. sourceDb is also released and
     * nulled in onSaveInstanceState, so the next onResume opens a fresh one.
     */
    public ReadingDao readingDb;
    public PhraseDao sourceDb;
    public KanjiDb kanjiDb;
    public KanjiReadingDao dictionaryDb;
    /**
     * Each cursor field that is still set is closed and nulled in onDestroy. textCursor and
     * phraseCursor are closed as soon as their row has been read.
     */
    public Cursor textCursor;
    public Cursor phraseCursor;
    public Cursor tempCursor;
    public Cursor listCursor;
    /**
     * null or any value below 1 means "not chosen yet", and onResume then asks the host activity
     * for it.
     */
    public Long selectedTextId;
    /**
     * 0 means no sentence is selected. It is restored from the saved state in onViewCreated and
     * overwritten by every selectPhrase3 call.
     */
    public Long selectedPhraseId = 0L;
    /**
     * Phrase ids of the chapter on screen, in display order, replaced by loadReadingHtml. Its
     * first and last entries bound the previous/next buttons and the ids handed to the details
     * dialog.
     */
    public ArrayList phraseIds = new ArrayList<>();
    /**
     * Per-chapter lists of phrase ids plus the remembered last position, rebuilt by each loadText
     * call.
     */
    public ReadingText chapters;
    /**
     * Set only when selectPhrase3 finds exactly one row. While it is null, the kanji, translate
     * and details buttons only show a toast.
     */
    public Phrase currentPhrase;
    /**
     * Player for the current auto-play phrase. It is replaced for each phrase and released only
     * when stopAutoPlay(true) runs.
     */
    public PlaybackFacade autoPlayer;
    /**
     * 1 means auto-play is idle and 2 means it is running; playNextPhrase goes on only while the
     * value is 2.
     */
    public int autoPlayMode = 1;
    /**
     * Index into chapters.getEntries(). selectChapter compares the old and new values to choose
     * the slide direction.
     */
    public int chapterIndex = 0;
    public boolean resumed = false;
    /**
     * False until the first chapter has been rendered, so the first chapter loads without a slide
     * animation and later ones slide.
     */
    public boolean chapterSelectionShown = false;
    /**
     * Rebuilt from scratch on the background thread by KanjiLoadTask and passed to the adapter in
     * onPostExecute.
     */
    public List kanjiList = new ArrayList<>();
    public ItemListAdapter kanjiAdapter;
    public RecyclerView kanjiRecyclerView;
    /**
     * Mirrors the stored lock preference. When it is true, a selection made with isMoveNoBoolean
     * false also plays that phrase's audio.
     */
    public boolean audioLocked = false;
    /**
     * A single dialog instance reused for every opening. showOptionsDialog shows it only when it
     * is not already added.
     */
    public ReadingOptionsFragment optionsDialog = new ReadingOptionsFragment();
    /**
     * Speed multiplier set from the options dialog and used both for single-phrase playback and
     * for auto-play.
     */
    public float playbackSpeed = 1f;
    /**
     * elapsedRealtime of the last call accepted by playAudioThrottled. The starting value 0 lets
     * the first call through.
     */
    public long lastAudioActionTime = 0;
    /**
     * The newest kanji load. The task clears this field itself when it finishes or is cancelled,
     * but only if it is still the current one.
     */
    public KanjiLoadTask kanjiTask;
    public RecyclerView.LayoutManager kanjiLayoutManager;
    /**
     * Rebuilt on every loadReadingHtml call with the current night-mode flag.
     */
    public BootstrapPage pageConfig;

    // Root
    public ConstraintLayout rootContainer;

    // Top menu
    public FrameLayout topMenuBackground;
    public MaterialButton topMenuSettingsButton;

    // Content WebView
    public WebView webView;

    // Bottom menu
    public FrameLayout bottomMenuBackground;
    public MaterialButton detailedViewButton;

    public ConstraintLayout sentenceToolsArea;
    public MaterialButton playAutomaticButton;
    public MaterialButton pauseAutomaticButton;

    public ConstraintLayout navigationArea;
    public MaterialButton previousButton;
    public MaterialButton nextButton;

    /**
     * A tap plays the selected phrase; a long press toggles the audio lock.
     */
    public MaterialButton audioButton;
    /**
     * Tinted white while audio is locked and dark grey while it is unlocked.
     */
    public ImageView audioLockIcon;
    public MaterialButton favoriteButton;
    public MaterialButton kanjiButton;
    public MaterialButton translateButton;

    // Translation
    public ScrollView translationArea;
    public TextView translationText;

    // Kanji info
    public LinearLayoutCompat kanjiArea;

    // Chapters list
    public MaterialAutoCompleteTextView chaptersSpinner;

    public ContentLoadingProgressBar loadingProgressBar;

    /**
     * The cast fails with a ClassCastException if the host activity does not implement
     * PhraseSelector.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        callbacks = (PhraseSelector)activity;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The layout is inflated without being attached; views are looked up later in onViewCreated.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reading_general, container, false);
    }

    /**
     * The pending kanji load is cancelled first, then every DAO and cursor is released. instanceof
     * is false for null, so each check is also a null check.
     */
    @Override public void onDestroy() {
        cancelKanjiTask();
        super.onDestroy();
        if (sourceDb instanceof PhraseDao) { sourceDb.resetHelper(); }
        if (readingDb instanceof ReadingDao) { readingDb.close(); }
        if (kanjiDb instanceof KanjiDb) { kanjiDb.close(); }
        if (dictionaryDb instanceof KanjiReadingDao) { dictionaryDb.close(); }
        if (textCursor instanceof Cursor) { textCursor.close(); textCursor = null; }
        if (phraseCursor instanceof Cursor) { phraseCursor.close(); phraseCursor = null; }
        if (tempCursor instanceof Cursor) { tempCursor.close(); tempCursor = null; }
        if (listCursor instanceof Cursor) { listCursor.close(); listCursor = null; }
        if (chapters instanceof ReadingText) { chapters = null; }
        currentPhrase = null;
    }

    /**
     * The player is released here (destroy true) because the buttons that stopAutoPlay toggles
     * disappear with the view.
     */
    @Override
    public void onDestroyView() {
        cancelKanjiTask();
        stopAutoPlay(true);
        super.onDestroyView();
    }

    /**
     * Runs on every resume, so the text and chapter list are reloaded each time. The DAOs must be
     * open before loadText and populateChapters run, because both read from them.
     */
    @Override public void onResume() {
        super.onResume();
        resumed = false;

        if (selectedTextId == null || selectedTextId < 1) { selectedTextId = callbacks.getSelectedTextId(); }

        // Each DAO is created only when its field is null. This covers the first resume and the
        // sourceDb nulled in onSaveInstanceState.
        if (readingDb == null) { readingDb = new ReadingDao(getActivity()); readingDb.open(); }
        if (sourceDb == null) { sourceDb = new PhraseDao(getActivity()); sourceDb.open(); }
        if (kanjiDb == null) { kanjiDb = new KanjiDb(getActivity()); kanjiDb.open5(); }
        if (dictionaryDb == null) { dictionaryDb = new KanjiReadingDao(getActivity()); dictionaryDb.open(); }

        // Only a positive id loads. Otherwise the screen stays empty until a later resume gets
        // one.
        if (selectedTextId > 0) {
            loadText(selectedTextId);
            populateChapters();
        }
    }

    /**
     * Both ids are saved. sourceDb is then released and nulled so the next onResume reopens it.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("SELECTED_TEXT_ID", selectedTextId);
        outState.putLong("SELECTED_PHRASE_ID", selectedPhraseId);
        if (sourceDb instanceof PhraseDao) { sourceDb.resetHelper(); sourceDb = null; }
    }

    /**
     * Tells the study-time tracker that the reading screen is active again.
     */
    @Override public void onStart() {
        super.onStart();
        resumeAudio();
    }

    /**
     * Stops auto-play but keeps the player object (destroy false), then reports the pause to the
     * study-time tracker.
     */
    @Override public void onStop() {
        super.onStop();
        stopAutoPlay(true);
        pauseAudio();
    }

    /**
     * Restores the selected phrase, binds the views, builds the kanji grid, configures the WebView
     * and then wires every button.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            selectedPhraseId = savedInstanceState.getLong("SELECTED_PHRASE_ID", 0);
        }
        bindViews(view);
        setupKanjiList();

        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach this fragment through a JsBridge registered under this JavaScript
        // name.
        webView.addJavascriptInterface(new JsBridge(this), "AndroidReadingGeneral");
        // Placeholder client. loadReadingHtml installs the one that reveals the page and restores
        // the last position.
        webView.setWebViewClient(new InterceptingWebViewClient(getActivity()) {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        // A transparent page lets the fragment background chosen by setWashiBackground show behind
        // the text.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Reads the stored lock so audioLocked and the icon tint match before any phrase is
        // selected.
        refreshAudioLockIcon();

        // AutoTextView
        chaptersSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The dropdown position equals the chapter index, because populateChapters adds one
            // label per chapter in order.
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // stop audio
                stopAudio();
                // select chapter
                selectChapter(position);
            }
        });

        // button click listeners
        topMenuSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { showOptionsDialog(); }
        });
        // Any single-phrase audio is stopped before auto-play takes over.
        playAutomaticButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                stopAudio();
                startAutoPlay();
            }
        });
        pauseAutomaticButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                stopAudio();
                stopAutoPlay(false);
            }
        });
        // playPhraseAudio ignores ids of 0 or below, so a tap without a selection does nothing.
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                stopAudio();
                playPhraseAudio(selectedPhraseId);
            }
        });
        // Returning true consumes the long press, so the normal click handler does not also play
        // audio.
        audioButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                if (audioLocked) {
                    unlockAudio();
                } else {
                    lockAudio();
                }
                return true;
            }
        });
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPhraseId > 0) {
                    Cursor phraseCursor = sourceDb.getPhraseById(selectedPhraseId);
                    if (phraseCursor != null) {
                        Phrase phrase = new Phrase(phraseCursor);
                        phraseCursor.close();
                    }
                }
            }
        });
        // Needs a selected phrase; the kanji grid itself is filled by the KanjiLoadTask that
        // selectPhrase3 started.
        kanjiButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (currentPhrase != null && selectedPhraseId > 0) {
                    if (kanjiArea.getVisibility() == View.VISIBLE) {
                        hideKanjiArea(Techniques.SlideOutDown);
                    } else {
                        showKanjiArea(Techniques.SlideInUp);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.please_select_a_sentence, Toast.LENGTH_SHORT).show();
                }
            }
        });
        translateButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (currentPhrase != null && selectedPhraseId > 0) {
                    if (translationArea.getVisibility() == View.VISIBLE) {
                        hideTranslationArea(Techniques.SlideOutDown);
                    } else {
                        showTranslationArea(Techniques.SlideInUp);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.please_select_a_sentence, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Packs the selected id and display flags into the bundle for the details dialog. In
        // portrait it also passes the chapter's first and last ids, so navigation inside the
        // dialog stays within the chapter.
        detailedViewButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (currentPhrase != null && selectedPhraseId > 0) {
                    Bundle output = new Bundle();
                    output.putLong("args_selected_phrase_id_long", selectedPhraseId);
                    output.putInt("args_hide_show_smartphone_button", 1);
                    output.putInt("args_hide_speaking_recognition_button", 1);
                    if (getResources().getBoolean(R.bool.screen_is_large) && getResources().getBoolean(R.bool.is_land)) {
                        output.putInt("args_hide_top_header_sentence_area", 1);
                    }
                    if (getResources().getBoolean(R.bool.is_port)) {
                        output.putInt("args_display_navigation_buttons", 1);
                        output.putLong("args_navigation_first_sentence_id_included", (Long) phraseIds.get(0));
                        output.putLong("args_navigation_last_sentence_id_included", (Long) phraseIds.get(phraseIds.size() - 1));
                    }
                    PhraseDetailsHelper.showDialogOnUiThread(getActivity(), output);
                } else {
                    Toast.makeText(getActivity(), R.string.please_select_a_sentence, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Steps the id down by one rather than to the previous list entry, and only while the
        // current id is above the chapter's first id. For example, with a first id of 40 and a
        // current id of 42 it selects 41. Running auto-play is stopped first.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                stopAudio();
                if (currentPhrase != null) {
                    if (currentPhrase.getPhraseId() > 0 && currentPhrase.getPhraseId() > (Long) phraseIds.get(0)) {
                        if (getAutoPlayMode() != 1) { stopAutoPlay(false); }
                        // true marks the call as a move, so a locked audio setting does not start
                        // playback.
                        selectPhrase3(selectedPhraseId - 1, true);
                        // selectedPhraseId already holds the new id here, so the page highlights
                        // the newly selected sentence.
                        webView.loadUrl("javascript:setColoredBackgroundToPhrase(" + selectedPhraseId + ", 1);");
                    }
                }

            }
        });
        // Mirror of the previous button: it steps the id up by one while the current id is below
        // the chapter's last id.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                stopAudio();
                if (currentPhrase != null) {
                    if (currentPhrase.getPhraseId() > 0 && currentPhrase.getPhraseId() < (Long) phraseIds.get(phraseIds.size() - 1)) {
                        if (getAutoPlayMode() != 1) { stopAutoPlay(false); }
                        selectPhrase3(selectedPhraseId + 1, true);
                        webView.loadUrl("javascript:setColoredBackgroundToPhrase(" + selectedPhraseId + ", 1);");
                    }
                }

            }
        });
        // A long press jumps straight to the chapter's first phrase, without the bound check the
        // short click uses.
        previousButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                stopAudio();
                if (getAutoPlayMode() != 1) { stopAutoPlay(false); }
                selectPhrase3((Long) phraseIds.get(0), true);
                webView.loadUrl("javascript:setColoredBackgroundToPhrase(" + selectedPhraseId + ", 1);");
                return true;
            }
        });
        // A long press jumps straight to the chapter's last phrase.
        nextButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                stopAudio();
                if (getAutoPlayMode() != 1) { stopAutoPlay(false); }
                selectPhrase3((Long) phraseIds.get(phraseIds.size() - 1), true);
                webView.loadUrl("javascript:setColoredBackgroundToPhrase(" + selectedPhraseId + ", 1);");
                return true;
            }
        });
    }

    /**
     * The cursor is closed and the field nulled right after the ReadingText is built, so onDestroy
     * has nothing left to close.
     */
    public void loadText(Long id) {
        selectedTextId = id;
        textCursor = readingDb.getReadingById(id);
        chapters = new ReadingText(textCursor);
        if (textCursor != null) {
            textCursor.close();
            textCursor = null;
        }
    }

    @Override public void setSpaces(boolean display) {
        setSpacesVisible(display);
    }

    /**
     * Night mode always keeps the textured background; otherwise the preference turns it on. The
     * web view is transparent, so the fragment's background shows behind the text.
     */
    @Override public void setWashiBackground(boolean visible) {
        if (getView() != null && (getResources().getBoolean(R.bool.night_mode) || visible)) {
            getView().setBackgroundResource(R.drawable.reading_washi_background);
        } else if (getView() != null) {
            // Resource id 0 removes the background drawable.
            getView().setBackgroundResource(0);
        }
    }

    /**
     * Only hides the area; showKanjiArea recomputes the height each time it shows it again.
     */
    private void hideKanjiArea(Techniques animation) {
        kanjiArea.setVisibility(View.GONE);
    }

    private void hideTranslationArea(Techniques animation) {
        translationArea.setVisibility(View.GONE);
        if (kanjiArea.getVisibility() == View.VISIBLE) {
            // enlarge the kanji frame while the translation is hidden
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)kanjiArea.getLayoutParams();
            // 165 dp when the kanji grid has the space to itself, versus 120 dp while the
            // translation is also shown; dpToPx scales for screen density.
            layoutParams.height = UiUtils.dpToPx(getActivity(), 165);
            kanjiArea.setLayoutParams(layoutParams);
        }
    }

    @Override public void setFurigana(boolean display) {
        setFuriganaVisible(display);
    }

    @Override public void setTextSize(int position) {
        setTextZoom2(position);
    }

    /**
     * Picks the height before showing the area, using the same 120/165 dp rule as the translation
     * show/hide methods, so every order of toggles ends at a consistent size.
     */
    private void showKanjiArea(Techniques animation) {
        if (translationArea.getVisibility() == View.VISIBLE) {
            // shrink the kanji frame while the translation is visible
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)kanjiArea.getLayoutParams();
            layoutParams.height = UiUtils.dpToPx(getActivity(), 120);
            kanjiArea.setLayoutParams(layoutParams);
        } else {
            // enlarge the kanji frame while the translation is hidden
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)kanjiArea.getLayoutParams();
            layoutParams.height = UiUtils.dpToPx(getActivity(), 165);
            kanjiArea.setLayoutParams(layoutParams);
        }
        kanjiArea.setVisibility(View.VISIBLE);
    }

    /**
     * The 200 ms exit animation that selectChapter plays while the next chapter's HTML loads.
     */
    public final void animateWebView(Techniques animation) {
        YoYo.with(animation).duration(200).playOn(webView);
    }

    /**
     * setArguments is only allowed before the fragment is added, hence the isAdded guard. The tag
     * lookup also prevents a second copy of the dialog. This fragment is set as the target with
     * request code 100.
     */
    private void showOptionsDialog() {
        Bundle output = new Bundle();
        if (!optionsDialog.isAdded()) {
            optionsDialog.setArguments(output);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager.findFragmentByTag("fragment_options_dialog") == null) {
                optionsDialog.setTargetFragment(ReadingGeneralFragment.this, 100);
                optionsDialog.show(fragmentManager, "fragment_options_dialog");
            }
        }
    }

    /**
     * Looks up every widget by id. Must run before any listener or setup method touches these
     * fields.
     */
    private void bindViews(View view) {
        rootContainer = (ConstraintLayout) view.findViewById(R.id.root_container);
        topMenuBackground = (FrameLayout) view.findViewById(R.id.top_menu_background);
        topMenuSettingsButton = (MaterialButton) view.findViewById(R.id.top_menu_settings);
        webView = (WebView) view.findViewById(R.id.original_text_container);
        bottomMenuBackground = (FrameLayout) view.findViewById(R.id.bottom_menu_background);
        detailedViewButton = (MaterialButton) view.findViewById(R.id.bottom_menu_detailed_view);
        sentenceToolsArea = (ConstraintLayout) view.findViewById(R.id.bottom_menu_sentence_tools_area);
        playAutomaticButton = (MaterialButton) view.findViewById(R.id.bottom_menu_play_automatic);
        pauseAutomaticButton = (MaterialButton) view.findViewById(R.id.bottom_menu_pause_automatic);
        navigationArea = (ConstraintLayout) view.findViewById(R.id.navigation_previous_next_area);
        previousButton = (MaterialButton) view.findViewById(R.id.navigation_previous);
        nextButton = (MaterialButton) view.findViewById(R.id.navigation_next);
        audioButton = (MaterialButton) view.findViewById(R.id.bottom_menu_audio);
        audioLockIcon = (ImageView) view.findViewById(R.id.bottom_menu_audio_lock);
        favoriteButton = (MaterialButton) view.findViewById(R.id.bottom_menu_favorite);
        kanjiButton = (MaterialButton) view.findViewById(R.id.bottom_menu_kanji);
        translateButton = (MaterialButton) view.findViewById(R.id.bottom_menu_translate);
        translationArea = (ScrollView) view.findViewById(R.id.translation_area);
        translationText = (TextView) view.findViewById(R.id.translation_text);
        kanjiArea = (LinearLayoutCompat) view.findViewById(R.id.kanji_area);
        kanjiRecyclerView = (RecyclerView) view.findViewById(R.id.kanji_recyclerview);
        chaptersSpinner = (MaterialAutoCompleteTextView) view.findViewById(R.id.top_menu_chapters_spinner);
        loadingProgressBar = (ContentLoadingProgressBar) getView().findViewById(R.id.loading_progressbar);
        // The details button is removed on large landscape screens.
        if (getResources().getBoolean(R.bool.is_land) && getResources().getBoolean(R.bool.screen_is_large)) {
            detailedViewButton.setVisibility(View.GONE);
        }
    }

    /**
     * A three-column grid whose adapter starts with no items; KanjiLoadTask supplies them later.
     * Tapping a kanji opens its detail sheet, and the tag check stops a second sheet from stacking
     * on top.
     */
    private void setupKanjiList() {
        kanjiAdapter = new ItemListAdapter(null, getActivity(), this);
        int spanCount = 3;
        kanjiLayoutManager = new SmoothScrollGridLayoutManager(getActivity(), spanCount);
        SmoothScrollGridLayoutManager layoutManagerTyped = (SmoothScrollGridLayoutManager) kanjiLayoutManager;
        kanjiRecyclerView.setLayoutManager(layoutManagerTyped);
        kanjiRecyclerView.setAdapter(kanjiAdapter);
        kanjiAdapter.addListener(new eu.davidea.flexibleadapter.FlexibleAdapter.OnItemClickListener() {
            @Override public boolean onItemClick(View view, int position) {
                if (kanjiAdapter.getItem(position) instanceof KanjiRowItem) {
                    KanjiRowItem item = (KanjiRowItem)kanjiAdapter.getItem(position);
                    DetailedKanjiFragment detailedKanjiFragment = new DetailedKanjiFragment();
                    Bundle args = new Bundle();
                    args.putString("args_selected_kanji_string", item.getKanjiInfo().getCharacter());
                    detailedKanjiFragment.setArguments(args);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    if (!detailedKanjiFragment.isAdded() && fragmentManager.findFragmentByTag("DETAILED_KANJI_SHEET") == null) {
                        detailedKanjiFragment.show(getActivity().getSupportFragmentManager(), "DETAILED_KANJI_SHEET");
                    }
                }
                return true;
            }
        });
    }

    @Override public void setAudioSpeed(int position) {
        setPlaybackSpeed(position);
    }

    /**
     * Runs when auto-play finishes a phrase. The next phrase starts 100 ms later through a Handler
     * on the calling thread's Looper. Nothing is scheduled when getActivity() returns null.
     */
    @Override public void onPlaybackFinished() {
        if (getActivity() == null) { return; }
        final ReadingGeneralFragment f = this;

        // The delayed call runs on the thread that called onPlaybackFinished, since new Handler()
        // binds to that thread's Looper.
        new Handler().postDelayed(() -> f.playNextPhrase(), 100);
    }

    /**
     * Maps slider positions 0 to 8 to speeds 0.2 to 1.8 in steps of 0.2, so position 4 gives 1.0
     * and position 6 gives 1.4. Any other value keeps the default of 1.
     */
    public void setPlaybackSpeed(int seekBarValue) {
        float value = 1;
        switch (seekBarValue) {
            case 0: value = 0.2f; break;
            case 1: value = 0.4f; break;
            case 2: value = 0.6f; break;
            case 3: value = 0.8f; break;
            case 4: value = 1.0f; break;
            case 5: value = 1.2f; break;
            case 6: value = 1.4f; break;
            case 7: value = 1.6f; break;
            case 8: value = 1.8f; break;
        }
        playbackSpeed = value;
    }

    /**
     * Passes through the 900 ms throttle in playAudioThrottled before anything is reported.
     */
    public void onAudioReady() {
        playAudioThrottled();
    }

    public void onAudioStopped() {
        stopAudio();
    }

    // --------------------------------------------------------------------------------------------------------------------------------------
    // ------------------------------------------------------- KANJI AREA ---------------------------------------------------------------
    // --------------------------------------------------------------------------------------------------------------------------------------

    public class KanjiLoadTask extends android.os.AsyncTask<Void, Void, Boolean> {

        /**
         * Application context, so the task does not hold the activity. It is null when the
         * fragment is detached, and doInBackground then returns false.
         */
        public final Context context;
        /**
         * Copied from the constructor argument, but replaced by the current phrase's kanji list
         * whenever currentPhrase is set at construction.
         */
        public ArrayList characters = new ArrayList<>();
        public Cursor cursor;

        /**
         * Runs on the caller's thread, so currentPhrase is read once here instead of from the
         * background thread.
         */
        public KanjiLoadTask(ArrayList chars) {
            Context frameworkContext = getContext();
            this.context = frameworkContext != null ? frameworkContext.getApplicationContext() : null;
            if (chars != null) {
                this.characters = new ArrayList<>(chars);
            }
            if (currentPhrase != null) {
                ArrayList detailChars = currentPhrase.getKanjiList();
                this.characters = detailChars != null ? new ArrayList<>(detailChars) : new ArrayList<>();
            }
        }

        /**
         * Clears kanjiList first, so a cancelled or failed run leaves it empty. The task opens its
         * own DB helpers, which the finally block closes on every path. It makes two passes over
         * the kanji cursor: one collects ids for a single batched readings query, the other builds
         * the grid rows.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            kanjiList = new ArrayList<>();

            if (isCancelled() || context == null) {
                return false;
            }

            if (cursor != null) {
                cursor.close();
            }
            cursor = null;

            KanjiDb auxKanjiDb = null;
            KanjiReadingDao auxDictionaryDb = null;

            try {
                auxKanjiDb = new KanjiDb(context);
                auxKanjiDb.open5();

                auxDictionaryDb = new KanjiReadingDao(context);
                auxDictionaryDb.open();

                cursor = auxKanjiDb.fetchByCharacters(characters);
                if (cursor != null) {
                    Hashtable definitionsHashtable = new Hashtable<>();
                    // Position -1 places the cursor before the first row, so the loop's first
                    // moveToNext lands on row 0.
                    cursor.moveToPosition(-1);
                    ArrayList<Long> IDs = new ArrayList<>();

                    // The loop checks isCancelled on every row, so cancel(true) can end a long
                    // scan early.
                    while (cursor != null && cursor.moveToNext() && !isCancelled()) {
                        IDs.add(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    }

                    // One query fetches the readings for every id at once, instead of one query
                    // per kanji row.
                    definitionsHashtable = auxDictionaryDb.getReadingsByKanjiIds(IDs);

                    cursor.moveToPosition(-1);
                    while (cursor != null && cursor.moveToNext() && !isCancelled()) {
                        if (!isCancelled() && cursor != null) {
                            KanjiEntry kanjiRow = new KanjiEntry(cursor);
                            // Hashtable.get returns null when a kanji has no readings, and the row
                            // is then built with null definitions.
                            ArrayList kanjiDefinitions = (ArrayList) definitionsHashtable.get(kanjiRow.getId());
                            KanjiRowItem kanjiItem = new KanjiRowItem(String.valueOf(kanjiRow.getId()), kanjiRow, kanjiDefinitions);
                            kanjiList.add(kanjiItem);
                        }
                    }
                }
                // Also reached when the kanji cursor is null, which gives an empty list and a
                // successful result.
                return true;
            } catch (RuntimeException ex) {
                Log.e("ReadingGeneralFragment", "Unable to load kanji list in background", ex);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                if (auxDictionaryDb != null) {
                    auxDictionaryDb.close();
                }
                if (auxKanjiDb != null) {
                    auxKanjiDb.close();
                }
            }
        }

        /**
         * Clears kanjiTask only if no newer task has replaced it. The adapter is updated only when
         * the run succeeded, was not cancelled, the fragment is attached and the adapter exists.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            if (kanjiTask == this) {
                kanjiTask = null;
            }
            if (Boolean.TRUE.equals(success) && !isCancelled() && isAdded() && kanjiAdapter != null) {
                kanjiAdapter.updateDataSet(kanjiList);
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute once cancel has been called, so this is
         * where the field is cleared for a cancelled run.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (kanjiTask == this) {
                kanjiTask = null;
            }
            Log.d("TASK KANJI", "CANCELLED");
        }
    }

    /**
     * cancel(true) also interrupts the worker thread. The field is nulled right away, so the
     * cancelled task's callbacks leave it alone.
     */
    private void cancelKanjiTask() {
        if (kanjiTask != null) {
            kanjiTask.cancel(true);
            kanjiTask = null;
        }
    }

    /**
     * Makes sure there is a selection: the saved id, otherwise the chapter's first phrase,
     * otherwise a toast and no playback. Buttons are swapped and playback starts only when
     * auto-play is idle (mode 1).
     */
    public void startAutoPlay() {
        if (currentPhrase == null) {
            if (selectedPhraseId != null && selectedPhraseId > 0) {
                selectPhrase3(selectedPhraseId, true);
            } else if (phraseIds != null && !phraseIds.isEmpty()) {
                selectPhrase3((Long) phraseIds.get(0), true);
            } else {
                Toast.makeText(getActivity(), R.string.please_select_a_sentence, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (getAutoPlayMode() == 1) {
            // hide play button and show pause button
            playAutomaticButton.setVisibility(View.INVISIBLE);
            playAutomaticButton.setClickable(false);
            pauseAutomaticButton.setVisibility(View.VISIBLE);
            startAutoPlayback();
        }
    }

    /**
     * Sets mode 2 before queuing, so playNextPhrase keeps chaining. The old player is stopped and
     * released before being replaced. If selectPhrase3 found no row, this resets the buttons and
     * mode and shows a toast.
     */
    public void startAutoPlayback() {
        if (currentPhrase != null && currentPhrase.getPhraseId() != null && currentPhrase.getPhraseId() > 0) {
            autoPlayMode = 2;

            // start
            PlaybackQueue config = new PlaybackQueue(this);
            config.enqueueMedia(autoPlayMode, currentPhrase.getPhraseId(), 0, 100, playbackSpeed);

            if (autoPlayer != null) { autoPlayer.stop(); autoPlayer.release(); }
            autoPlayer = new PlaybackFacade(config);
            // An empty queue ends auto-play at once instead of waiting for a finish callback that
            // never comes.
            if (autoPlayer.getQueueSize() > 0) {
                autoPlayer.play();
            } else {
                // nothing to play
                stopAutoPlay(false);
            }
        } else {
            playAutomaticButton.setVisibility(View.VISIBLE);
            playAutomaticButton.setClickable(true);
            pauseAutomaticButton.setVisibility(View.GONE);
            autoPlayMode = 1;
            Toast.makeText(getActivity(), R.string.please_select_a_sentence, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the selected id in phraseIds by equals and moves to the next entry. For example, with
     * ids [40, 41, 42], a selection of 41 gives 42, while a selection of 42, or one not in the
     * list, stops auto-play.
     */
    public final void playNextPhrase() {
        // only continue while auto-play is running
        if (getAutoPlayMode() != 2) return;

        if (phraseIds == null || phraseIds.isEmpty() || selectedPhraseId == null || selectedPhraseId <= 0) {
            stopAutoPlay(false);
            return;
        }

        int currentIndex = phraseIds.indexOf(selectedPhraseId);
        if (currentIndex != -1 && currentIndex + 1 < phraseIds.size()) {
            Long nextId = (Long) phraseIds.get(currentIndex + 1);

            // Audio is stopped before the selection changes. The move flag true stops the audio
            // lock from also playing the phrase, and startAutoPlayback builds a new player for it.
            stopAudio();
            selectPhrase3(nextId, true);
            webView.loadUrl("javascript:setColoredBackgroundToPhrase(" + nextId + ", 1);");

            startAutoPlayback();
        } else {
            stopAutoPlay(false);
        }
    }

    /**
     * destroy true also releases and nulls the player, for teardown. false only stops it, and the
     * next startAutoPlayback replaces it. The buttons are only touched while the view exists,
     * because this also runs from onStop and onDestroyView.
     */
    public void stopAutoPlay(boolean destroy) {
        if (autoPlayer != null) {
            autoPlayer.stop();
            if (destroy) { autoPlayer.release(); autoPlayer = null; }
        }
        autoPlayMode = 1;
        if (isAdded() && getView() != null) {
            // show play button and hide pause button
            playAutomaticButton.setVisibility(View.VISIBLE);
            playAutomaticButton.setClickable(true);
            pauseAutomaticButton.setVisibility(View.GONE);
        }
    }

    public int getAutoPlayMode() { return autoPlayMode; }

    /**
     * Clamps the requested index into the adapter's range on the UI thread. For example, with 5
     * chapters, 7 becomes 4 and -2 becomes 0. An empty or missing adapter makes this do nothing.
     * Passing false to setText keeps the dropdown from filtering.
     */
    public void setChapterSpinnerSelection(final int selection) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    int index = selection;
                    if (chaptersSpinner.getAdapter() != null) {
                        int count = chaptersSpinner.getAdapter().getCount();
                        if (count <= 0) { return; }
                        if (index < 0) { index = 0; }
                        if (index >= count) { index = count - 1; }
                        Object item = chaptersSpinner.getAdapter().getItem(index);
                        chaptersSpinner.setText(String.valueOf(item), false);
                        selectChapter(index);
                    }
                }
            });
        }
    }

    /**
     * Maps positions 0 to 8 to WebView text-zoom percentages 70 to 300, where 100 is normal size.
     * Position 4 and any out-of-range value give 150.
     */
    public void setTextZoom2(int zoomPosition) {
        int zoomValue = 150;
        switch (zoomPosition) {
            case 0: zoomValue = 70; break;
            case 1: zoomValue = 85; break;
            case 2: zoomValue = 100; break;
            case 3: zoomValue = 125; break;
            case 4: zoomValue = 150; break;
            case 5: zoomValue = 175; break;
            case 6: zoomValue = 200; break;
            case 7: zoomValue = 250; break;
            case 8: zoomValue = 300; break;
        }
        webView.getSettings().setTextZoom(zoomValue);
    }

    /**
     * Hiding keeps the furigana on the selected sentence if there is one; otherwise all furigana
     * are hidden. WebView calls must run on the UI thread, hence the posted Runnables.
     */
    public void setFuriganaVisible(boolean show) {
        if (show) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:displayFurigana('1');");
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (selectedPhraseId != null && selectedPhraseId > 0) {
                        webView.loadUrl("javascript:displayFuriganaOnSelectedSentence('" + selectedPhraseId + "');");
                    } else {
                        webView.loadUrl("javascript:displayFurigana('0');");
                    }
                }
            });
        }
    }

    /**
     * Toggles the word_gap spans that loadReadingHtml wrapped around each remaining underscore.
     */
    public void setSpacesVisible(boolean show) {
        if (show) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:displaySpaces('1');");
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:displaySpaces('0');");
                }
            });
        }
    }

    /**
     * The preference is the source of truth; this copies it into audioLocked and the icon tint.
     */
    private void refreshAudioLockIcon() {
        SharedPreferences pref = AppPreferences.getPreferences(getActivity(), "reading_module_prefs");
        audioLocked = pref.getBoolean("reading_settings_audio_locked", false);
        if (audioLocked) {
            IconTintHelper.tintImageView(getActivity(), audioLockIcon, R.color.ja_white);
        } else {
            IconTintHelper.tintImageView(getActivity(), audioLockIcon, R.color.ja_dark_grey);
        }
    }

    /**
     * With an animation, the view becomes visible in onStart, so it appears as the slide begins
     * rather than before it.
     */
    private void showWebView(Techniques animation) {
        if (animation != null) {
            YoYo.with(animation).duration(300).onStart(new YoYo.AnimatorCallback() {
                @Override public void call(Animator animator) {
                    webView.setVisibility(View.VISIBLE);
                }
            }).playOn(webView);
        } else {
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shrinks a visible kanji area to 120 dp so both panels fit on screen.
     */
    private void showTranslationArea(Techniques animation) {
        translationArea.setVisibility(View.VISIBLE);

        if (kanjiArea.getVisibility() == View.VISIBLE) {
            // shrink the kanji frame while the translation is visible
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)kanjiArea.getLayoutParams();
            layoutParams.height = UiUtils.dpToPx(getActivity(), 120);
            kanjiArea.setLayoutParams(layoutParams);
        }
    }

    // --------------------------------------------------------------------------------------------------------------------------------------
    // -------------------------------------------------- TRANSLATION AREA --------------------------------------------------------------
    // --------------------------------------------------------------------------------------------------------------------------------------

    private void refreshTranslationText() {
        // Fades out over 150 ms, swaps in the meaning for the stored language, then fades in over
        // 100 ms. The end callback checks the activity, the view and the phrase again, because any
        // of them may be gone by the time the fade-out ends.
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                if (currentPhrase != null) {
                    // fade in fade out transition
                    YoYo.with(Techniques.FadeOut).duration(150).onEnd(new YoYo.AnimatorCallback() {
                        @Override public void call(Animator animator) {
                            if (getActivity() != null && translationText != null && currentPhrase != null) {
                                // set correct text from reading module settings
                                translationText.setText(currentPhrase.getMeaning(AppPreferences.getLanguage(getActivity())));
                                YoYo.with(Techniques.FadeIn).duration(100).playOn(translationText);
                            }
                        }
                    }).playOn(translationText);
                }
            }
        });
    }

    /**
     * Moving to a lower index slides right; equal or higher indexes slide left. For example, going
     * from chapter 2 to 1 slides out right and in left. The first call loads without animation and
     * sets chapterSelectionShown.
     */
    public final void selectChapter(int index) {
        Techniques exitAnimation = Techniques.SlideOutLeft;
        Techniques enterAnimation = Techniques.SlideInRight;
        if (index < chapterIndex) {
            // backwards motion
            exitAnimation = Techniques.SlideOutRight;
            enterAnimation = Techniques.SlideInLeft;
        }

        // update current chapter
        chapterIndex = index;

        if (chapterSelectionShown) {
            // use animation
            animateWebView(exitAnimation);
            loadReadingHtml(enterAnimation);
        } else {
            //  do not use animation
            loadReadingHtml(null);
            chapterSelectionShown = true;
        }
    }

    /**
     * Renders the chapter at chapterIndex into one HTML page: one query per phrase, an
     * underscore-based word-gap cleanup, layout by phrase format, chapter links, a furigana
     * filter, then the page shell. It also installs the client that restores the saved phrase once
     * the page has loaded.
     */
    public void loadReadingHtml(Techniques showAnimation) {
        SharedPreferences pref = AppPreferences.getPreferences(getActivity(), "reading_module_prefs");

        SharedPreferences prefKanjiTemp = AppPreferences.getPreferences(getActivity(), "kanji_module_prefs");

        // The stored font-size position (default 4, meaning 150%) is applied before the page
        // loads.
        int displayFurigana = pref.getInt("reading_text_font_size", 4);
        setTextZoom2(displayFurigana);

        // A link that runs the page's openLearningReferences function. It is placed under the
        // title and again at the bottom.
        String referencesHtml = "<p style='text-align:center'><a href='javascript:openLearningReferences()' class='btn btn-primary btn-sm' style='padding-left:12px; padding-right:12px; padding-top:6px; padding-bottom:6px; color:#FFF' role='button'><i class='fa fa-book fa-lg fa-flip-horizontal'></i>&nbsp;&nbsp;"+getString(R.string.learning_references)+"</a></p>";
        String html = "<div id='text_area'>";

        if (chapters != null) {
            ArrayList allIds = chapters.getEntries();
            if (chapterIndex >= 0) {
                if (allIds != null && allIds.size() > 0) {
                    // Replaces phraseIds with the current chapter's list, so chapterIndex must be
                    // below the number of chapters.
                    phraseIds = (ArrayList) allIds.get(chapterIndex);

                    String previousType = "";
                    for (int i = 0; i < phraseIds.size(); i++) {
                        if (phraseIds != null && phraseIds.size() > 0) {
                            long phraseId = (long)phraseIds.get(i);

                            Log.d("READING", "initiateSourceText: " + phraseId);

                            if (sourceDb != null) {
                                phraseCursor = sourceDb.getPhraseById(phraseId);
                                // Ids that do not match exactly one row are skipped, so they get
                                // no link on the page.
                                if (phraseCursor != null && phraseCursor.getCount() == 1) {
                                    phraseCursor.moveToPosition(0);
                                    Phrase phrase = new Phrase(phraseCursor);
                                    phraseCursor.close();

                                    String phraseText = phrase.getFormattedText(true, true, true).trim();
                                    // Underscores mark gaps between words and are removed next to
                                    // punctuation. For example, 晴れ_。 becomes 晴れ。, so no gap
                                    // appears before 。！、？」 or after 「.
                                    phraseText = phraseText.replaceAll("_。", "。");
                                    phraseText = phraseText.replaceAll("_！", "！");
                                    phraseText = phraseText.replaceAll("_、", "、");
                                    phraseText = phraseText.replaceAll("_？", "？");
                                    phraseText = phraseText.replaceAll("_」", "」");
                                    phraseText = phraseText.replaceAll("「_", "「");

                                    // Each remaining underscore is wrapped in a word_gap span
                                    // whose display follows the spaces preference; displaySpaces
                                    // toggles these spans later.
                                    if (pref.getBoolean("reading_display_spaces", true)) {
                                        phraseText = phraseText.replaceAll("_", "<span class='word_gap' style='display:true'>_</span>");
                                    } else {
                                        phraseText = phraseText.replaceAll("_", "<span class='word_gap' style='display:none'>_</span>");
                                    }

                                    // An empty format is inline text, p is a separate balloon
                                    // paragraph and t is a title block. Each phrase becomes a
                                    // selectPhrase link with the id phrase_<id>.
                                    String type = phrase.getFormat();
                                    boolean lastPhrase = false;
                                    if ((i == ((ArrayList) allIds.get(chapterIndex)).size() - 1)) lastPhrase = true;

                                    if (type.equals("")) { // regular text
                                        // A title closes its own block, so regular text after a
                                        // title opens a new paragraph.
                                        if (previousType.equals("t")) { html += "<p>"; }

                                        html += "<a href=\"javascript:selectPhrase(" + phrase.getPhraseId() + ")\" id='phrase_" + phrase.getPhraseId() + "' class='regular_phrase'>" + phraseText + "</a>";
                                    } else if (type.equals("p")) { // Text Balloons
                                        // A balloon closes the paragraph before it and opens its
                                        // own, so regular text that follows stays inside that
                                        // balloon.
                                        if (previousType.equals("") || previousType.equals("p")) { html += "</p>"; }
                                        html += "<p><a href=\"javascript:selectPhrase(" + phrase.getPhraseId() + ")\" id='phrase_" + phrase.getPhraseId() + "' class='regular_phrase'>" + phraseText + "</a>";
                                    } else if (type.equals("t")) { // Title
                                        html += "<div class='page-header'><div>";
                                        html += "<h1 class='text-center' style='color:#3b6694; font-size:1.2em; line-height:1.2em'><a href=\"javascript:selectPhrase(" + phrase.getPhraseId() + ")\" id='phrase_" + phrase.getPhraseId() + "' class='regular_phrase'>" + phraseText + "</a></h1>";
                                        if (JaSenseiApplication.isNetworkAvailable(getContext())) {
                                            // The cover image is added only when the network is
                                            // available; its URL is built from the text id.
                                            html += "<img src='" + JaSenseiApplication.getBaseUrl() + "/images/lecture/" + selectedTextId + ".jpg' style='width:100%; height:auto' />";
                                        }
                                        html += referencesHtml;
                                        html += "</div></div>";
                                    }

                                    previousType = phrase.getFormat();

                                    // The chapter's last phrase closes whatever paragraph is still
                                    // open.
                                    if (lastPhrase) html += "</p>";
                                }
                            }
                        }
                    }
                }
            }
        }

        String bottomHtml = "";

        // prev/next chapter links
        String prevChapterButton = "";
        if (chapterIndex > 0) {
            // Labels are 1-based while moveToChapter takes 0-based indexes. For example, at
            // chapterIndex 2 the previous link reads chapter 2 and goes to index 1, and the next
            // link reads chapter 4 and goes to index 3.
            prevChapterButton = "<a href='javascript:moveToChapter(" + (chapterIndex - 1) + ")' class='btn btn-default btn-sm'><i class='fa fa-angle-left'></i>&nbsp;&nbsp;" + getString(R.string.chapter, chapterIndex).toUpperCase() + "</a>&nbsp;";
        }

        String nextChapterButton = "";
        // A next link appears only when a later chapter exists.
        if (chapters.getEntryCount() - 1 > chapterIndex) {
            nextChapterButton = "&nbsp;<a href='javascript:moveToChapter(" + (chapterIndex + 1) + ")' class='btn btn-default btn-sm'>" + getString(R.string.chapter, chapterIndex + 2).toUpperCase() + "&nbsp;&nbsp;<i class='fa fa-angle-right'></i></a>";
        }

        bottomHtml += ((!nextChapterButton.isEmpty() || !prevChapterButton.isEmpty()) ? "<p class='text-center' style='padding-top:10px; padding-bottom:20px'>" + prevChapterButton + nextChapterButton + "</p>": "");

        bottomHtml += "<br/>" + referencesHtml;

        // final content html
        String contentHtml = html + bottomHtml;
        contentHtml += "<br/></div><!-- end of text_area -->";

        /*** ruby ***/
        if (!pref.getBoolean("reading_display_furigana", true)) { // hide the furigana by adding a style to the <rt> tag
            // The regex matches only the literal tag <rt> without attributes, and gives each one
            // an inline display:none.
            contentHtml = contentHtml.replaceAll("\\<rt\\>", "<rt style='display:none'>");
        }

        // The page shell follows night mode: the same two scripts always, plus dark or light
        // stylesheets.
        pageConfig = new BootstrapPage(getActivity().getResources().getBoolean(R.bool.night_mode));
        HtmlPageBuilder hw = new HtmlPageBuilder(pageConfig, "Reading", "JA Sensei", "", contentHtml);
        hw.setBaseContent("jquery_scrollto.js");
        hw.setBaseContent("readalong_general_text.js");

        if (getResources().getBoolean(R.bool.night_mode)) {
            hw.setBaseName("readalong_text_dark.css");
            hw.setBaseName("chat_bubbles_dark.css");
        } else {
            hw.setBaseName("readalong_text.css");
            hw.setBaseName("chat_bubbles.css");
        }

        // A null base URL makes the WebView use about:blank as the document's origin.
        webView.loadDataWithBaseURL(null, hw.render(), "text/html", "UTF-8", null);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                Log.d("Javascript Console", cmsg.message() + " -- From line "
                        + cmsg.lineNumber() + " of "
                        + cmsg.sourceId());
                return true;
            }
        });
        webView.setWebViewClient(new InterceptingWebViewClient(getActivity()) {
            // Runs after each load. It reveals the WebView with the chosen animation, then selects
            // and highlights the remembered phrase if one was saved.
            @Override
            public void onPageFinished(WebView view, String url) {
                showWebView(showAnimation);

                if (chapters != null && chapters.getLastPosition() > 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            selectPhrase3(chapters.getLastPosition(), true);
                            webView.loadUrl("javascript:setColoredBackgroundToPhrase(" + chapters.getLastPosition() + ", 1);");
                        }
                    });
                }

                SharedPreferences pref = AppPreferences.getPreferences(getActivity(), "reading_module_prefs");
                if (pref != null) {
                    int webviewHeight = pref.getInt("reading_scrolltotext", 0);
                }
            }
        });
        // Pinch zoom is allowed, but the on-screen zoom buttons stay hidden.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
    }

    /**
     * Adds one 1-based label per chapter. The starting chapter comes from findPageIndex, clamped
     * to the list (for example, 5 becomes 2 when there are 3 chapters), and selectChapter then
     * renders it.
     */
    public final void populateChapters() {
        if (chapters != null) {
            ArrayList chaptersList = new ArrayList<>();
            for (int i = 0; i < chapters.getEntryCount(); i++) {
                chaptersList.add(getString(R.string.chapter, i + 1));
            }
            ArrayAdapter adapter = new DropdownAdapter(getActivity(), R.layout.ja_dropdown_item, chaptersList);
            adapter.setDropDownViewResource(R.layout.ja_dropdown_item);
            chaptersSpinner.setAdapter(adapter);

            int chapter = chapters.findPageIndex();
            if (chapter < 0) { chapter = 0; }
            if (chapter >= chaptersList.size()) { chapter = chaptersList.size() - 1; }

            chaptersSpinner.setText((CharSequence)chaptersList.get(chapter), false);
            selectChapter(chapter);
        }
    }

    /**
     * Stores the id even when no row is found. With exactly one row it loads the Phrase and saves
     * the position both in memory and in the reading DB. It then applies the audio lock and
     * furigana, refreshes the translation, restarts the kanji load and notifies the host. Nothing
     * happens before the view exists.
     */
    public void selectPhrase3(Long phraseId, boolean isMoveNoBoolean) {
        selectedPhraseId = phraseId;

        if (webView != null) {
            if (sourceDb != null && selectedPhraseId != null) {
                phraseCursor = sourceDb.getPhraseById(selectedPhraseId);
                if (phraseCursor != null && phraseCursor.getCount() == 1) {
                    currentPhrase = new Phrase(phraseCursor);
                    phraseCursor.close();

                    // The in-memory position is what the page-finished handler restores after the
                    // next chapter render.
                    chapters.setLastPosition(selectedPhraseId);
                    readingDb.setLastPosition(selectedPhraseId, selectedTextId);

                    // Only non-move selections play under the audio lock; button navigation and
                    // auto-play pass true.
                    if (audioLocked && !isMoveNoBoolean) {
                        playPhraseAudio(selectedPhraseId);
                    }

                    SharedPreferences pref = AppPreferences.getPreferences(getActivity(), "reading_module_prefs");
                    // With furigana hidden globally, the selected sentence still shows its
                    // readings.
                    if (!pref.getBoolean("reading_display_furigana", true)) { // furigana are hidden: show them on the selected sentence only
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:displayFuriganaOnSelectedSentence('" + selectedPhraseId + "');");
                            }
                        });
                    }

                    refreshTranslationText();

                    // load kanji frame
                    ArrayList chars = new ArrayList<>();
                    chars.add("漢");
                    chars.add("字");
                    // The earlier load is cancelled first, so its result cannot replace the grid
                    // for this newer phrase.
                    cancelKanjiTask();
                    kanjiTask = new KanjiLoadTask(chars);
                    kanjiTask.execute();

                    // notify the host activity
                    callbacks.onSelectPhrase(selectedPhraseId);
                } else if (phraseCursor != null) {
                    // A result with zero or several rows is closed without changing currentPhrase.
                    phraseCursor.close();
                }
            }
        }
    }

    /**
     * Ids that are null, 0 or negative are ignored; the current playbackSpeed is applied.
     */
    public final void playPhraseAudio(Long phraseId) {
        if (phraseId != null && phraseId > 0) {
            Phrase.play(getActivity(), phraseId, true, null, playbackSpeed);
        }
    }

    /**
     * apply writes the preference asynchronously. The icon is tinted right away, and the wobble
     * plays after a 300 ms delay.
     */
    public final void lockAudio() {
        audioLocked = true;
        SharedPreferences.Editor pref = AppPreferences.getPreferences(getActivity(), "reading_module_prefs").edit();
        pref.putBoolean("reading_settings_audio_locked", true);
        pref.apply();
        IconTintHelper.tintImageView(getActivity(), audioLockIcon, R.color.ja_white);
        YoYo.with(Techniques.Wobble).delay(300).playOn(audioLockIcon);
    }

    /**
     * Clears the stored lock and greys the icon, with no animation.
     */
    public final void unlockAudio() {
        audioLocked = false;
        SharedPreferences.Editor pref = AppPreferences.getPreferences(getActivity(), "reading_module_prefs").edit();
        pref.putBoolean("reading_settings_audio_locked", false);
        pref.apply();
        IconTintHelper.tintImageView(getActivity(), audioLockIcon, R.color.ja_dark_grey);
    }

    /**
     * Only tells the study-time timeout bridge that the screen is paused. Any exception is
     * swallowed, so tracking failures cannot break onStop.
     */
    public final void pauseAudio() {
        try {
            StudyTimeFacade.getInstance().getTimeoutBridge().onContextResumedPaused();
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Only tells the study-time timeout bridge that the screen was entered; failures are ignored.
     */
    public final void resumeAudio() {
        try {
            StudyTimeFacade.getInstance().getTimeoutBridge().onContextEntered();
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Reports weak activity at most once per 900 ms. For example, with a last time of 10,000 ms, a
     * call at 10,500 is dropped, while one at 10,950 is reported and becomes the new last time.
     */
    public final void playAudioThrottled() {
        long now = SystemClock.elapsedRealtime();

        if (now - lastAudioActionTime < 900) {
            return;
        }

        lastAudioActionTime = now;

        try {
            StudyTimeFacade.getInstance().getTimeoutBridge().onWeakActivity();
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Only reports leaving the context to the study-time bridge. It is called before every
     * navigation, selection change and auto-play start.
     */
    public final void stopAudio() {
        try {
            StudyTimeFacade.getInstance().getTimeoutBridge().onContextExited();
        } catch (Exception e) {
            // ignored
        }
    }
}
