/*
 * Shows one dialogue text as a chat-style HTML page in a WebView and handles what a learner does
 * with it: selecting and stepping through phrases, automatic phrase-by-phrase playback,
 * translation and kanji panels, display options, a timed speaking challenge and a profile picture
 * for one character. onResume opens the data access objects, then loadText reads the Dialogue
 * record and loadLessonHtml builds and loads the page. When the page finishes loading,
 * selectPhrase2 selects a phrase, which refreshes the translation, starts a background
 * KanjiLoadTask and notifies the host activity. Page scripts reach this fragment through a
 * DialoguesJsBridge exposed as "Android", and Java drives the page by loading javascript: URLs.
 * Fields such as selectedPhraseId, phraseIds, currentPhrase and practiceState are shared by all of
 * these paths, and ChallengeResultTask saves a challenge result before the results screen replaces
 * the host activity.
 */
package com.dorrevio.android.jasensei.modules.dialogues.container.fragments;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.dialogues.container.activities.DialoguesChallengeResultsActivity;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;
import com.yalantis.ucrop.UCrop;

import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.listadapter.ItemListAdapter;

import tts.player.PlaybackQueue;
import tts.player.PlaybackFacade;

import bridge.DialoguesJsBridge;

import callbacks.PhraseSelectionListener;

import app.storage.ExternalStorageManager;
import app.storage.InterceptingWebViewClient;

import app.database.KanjiDb;
import app.database.KanjiReadingDao;
import app.database.PhraseDao;
import app.database.DialogueResultDao;
import app.database.DialogueDao;

import app.phrasedetail.PhraseDetailsHelper;

import app.dialogues3.PracticeDialogFragment;
import app.dialogues3.GeneralOptionsFragment;

import app.htmlpage.HtmlPageBuilder;

import app.kanji.ui.KanjiRowItem;

import app.kanji2.KanjiEntry;

import app.audiocache.Phrase;

import app.studytime.StudyTimeFacade;
import app.studytime.ContextType;
import app.studytime.TrackerSnapshot;
import app.studytime.TrackerState;

import app.prefs.AppPreferences;

import app.model2.SessionHelper;

import app.access.AudioStudioAccess;

import app.audiostudio.AudioStudioFragment;

import app.dialogues2.DialogueSyncManager;
import app.dialogues2.Dialogue;
import app.dialogues2.DialogueSession;

import app.webpage.BootstrapPage;

import android.util.Base64;
import app.display.UiUtils;
import app.display.Hashing;
import androidx.core.content.ContextCompat;

/**
 * Besides being the screen, the fragment is the callback target for the practice and options
 * dialogs, the kanji list adapter and the playback queue, so those components call back into the
 * methods below.
 */
public class DialoguesGeneralFragment extends Fragment implements PracticeDialogFragment.PracticeListener, ItemListAdapter.ItemListener, GeneralOptionsFragment.GeneralOptionsListener, PlaybackQueue.PlaybackHost {

    // activity that holds the fragment
    public PhraseSelectionListener listener;

    // general
    public DialogueDao textDao;
    /**
     * Opened in onResume when null and released in onDestroy; it stores challenge results and
     * deletes them on a stats reset.
     */
    public DialogueResultDao progressDao;
    /**
     * Set to null in onSaveInstanceState after its helper is reset, so the next onResume opens a
     * new one. selectPhrase2 silently does nothing while it is null.
     */
    public PhraseDao phraseDao;
    /**
     * A KanjiDb handle opened with open5 in onResume and closed in onDestroy; KanjiLoadTask opens
     * its own separate instance.
     */
    public KanjiDb dialogueDao;
    public KanjiReadingDao kanjiDao;
    /**
     * Only used briefly inside loadText, which closes it and sets it back to null.
     */
    public Cursor textCursor;
    public Cursor phraseCursor;
    /**
     * Reused for each phrase while loadLessonHtml builds the page; onDestroy closes it if it is
     * still held.
     */
    public Cursor phraseCursorCurrent;
    public Cursor tempCursor;
    /**
     * Id of the dialogue shown. When it is null or below 1, onResume takes it from the host
     * activity through the listener.
     */
    public Long selectedTextId;
    /**
     * Built by loadText; its phrase id list drives the page, navigation and the challenge rates.
     */
    public Dialogue textRecord;
    /**
     * The phrase built by the last successful selectPhrase2; several buttons refuse to act while
     * it is null.
     */
    public Phrase currentPhrase;

    // handle for automatic play mode
    public PlaybackFacade practiceHandle = null;
    /**
     * Created once in the constructor and reused each time openPracticeDialog shows it.
     */
    public PracticeDialogFragment practiceFragment;
    /**
     * 1 means idle and 2 means automatic playback is running; selectNextPhrase only advances while
     * it is 2.
     */
    public int practiceState = 1;
    /**
     * 0 means no phrase is selected. It is restored from the saved state in onViewCreated and
     * compared with phraseIds entries by value.
     */
    public Long selectedPhraseId = 0L;
    /**
     * Ordered Long ids of the phrases in the current text, replaced by loadLessonHtml. The
     * navigation buttons read its first and last entries, so they need a non-empty list.
     */
    public ArrayList phraseIds = new ArrayList();

    public boolean resumeFlag = false;
    /**
     * Set after the first loadLessonHtml call in onResume.
     */
    public boolean hasLoadedText = false;

    // views
    public WebView originalTextContainer;
    public FrameLayout topMenuBackground;
    public FrameLayout bottomMenuBackground;
    public TextView topMenuTitle;
    public BootstrapPage htmlTheme;
    /**
     * A single instance reused by openSettingsDialog, which replaces its arguments each time.
     */
    public GeneralOptionsFragment settingsFragment = new GeneralOptionsFragment();
    public TextView translationText;
    public ScrollView translationArea;
    public LinearLayoutCompat kanjiArea;
    public MaterialButton topMenuPractice;
    public MaterialButton topMenuChallenge;
    public MaterialButton bottomMenuKanji;
    public MaterialButton bottomMenuTranslate;
    public MaterialButton bottomMenuDetailedView;
    public MaterialButton topMenuSettings;
    public MaterialButton bottomMenuPlayAutomatic;
    public MaterialButton bottomMenuPauseAutomatic;
    public MaterialButton navigationPrevious;
    public MaterialButton navigationNext;
    public ContentLoadingProgressBar loadingProgressBar;
    public ConstraintLayout rootContainer;
    public ConstraintLayout topMenusContainer;
    public ConstraintLayout bottomMenuSentenceToolsArea;
    public ConstraintLayout navigationPreviousNextArea;
    public ConstraintLayout challengeAreaTopMenu;
    public MaterialButton challengeExit;
    public MaterialButton challengeReset;
    public Chronometer challengeChronometer;
    public MaterialButton challengeHelp;
    public ConstraintLayout challengeAreaBottomMenu;
    public MaterialButton challengeBtnPrimary;
    public MaterialButton challengeBtnValidate;

    // language learning
    public boolean lessonsMode = false;
    /**
     * Counts phrase selections; the fourth one sets challengeDone, which lets onPause record the
     * text as opened.
     */
    public int phraseSelectCount = 0;
    public int textSelectCount = 0;
    /**
     * Becomes true after four phrase selections, four text taps or a validated challenge. onPause
     * then writes the last-opened time and clears it together with both counters.
     */
    public boolean challengeDone = false;
    /**
     * Set to zero when a challenge starts or resets, and increased by the length of each pause
     * when the challenge resumes.
     */
    public long challengeTime = 0L;
    /**
     * elapsedRealtime at which the challenge was paused, or 0 while it runs. onValidateClick uses
     * it as the end time so that time spent paused is not counted.
     */
    public long challengePauseStart = 0L;
    /**
     * Keeps a second validation from starting another ChallengeResultTask; it is cleared again
     * only when saving fails.
     */
    public boolean resultTaskStarted = false;
    /**
     * elapsedRealtime of the last accepted resumeAudio call, used to drop calls that come within
     * 900 ms.
     */
    public long lastAudioTime = 0L;
    /**
     * Makes startSpeechSession and stopSpeechSession idempotent, so each enter is matched by at
     * most one exit.
     */
    public boolean speechSessionOpen = false;
    /**
     * Records, on entering, whether a lesson context was already being tracked, so
     * stopSpeechSession can enter it again afterwards.
     */
    public boolean speechLessonMode = false;
    /**
     * Blinks the chronometer while a challenge is paused; every place that stops it also puts the
     * alpha back to 1.
     */
    public ObjectAnimator pulseAnimator;
    public ChallengeResultTask challengeResultTask;

    // kanji area
    public ItemListAdapter kanjiAdapter;
    public RecyclerView kanjiRecyclerView;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Filled from the background thread by KanjiLoadTask.loadKanji and handed to the adapter in
     * onLoaded.
     */
    public List kanjiItems = new ArrayList();
    public KanjiLoadTask kanjiLoadTask;

    // practice speed setting
    public float textZoomFactor = 1.0f;

    /**
     * The practice dialog exists from construction, so openPracticeDialog can always configure and
     * show it.
     */
    public DialoguesGeneralFragment() {
        practiceFragment = new PracticeDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only inflates the layout; views are bound and wired up later in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialogues_general, container, false);
    }

    /**
     * Caches every view of the layout in fields, and must run before any code that touches those
     * fields. On large landscape screens the detailed-view button is removed for lack of space.
     */
    private void bindViews(View rootView) {
        rootContainer = rootView.findViewById(R.id.root_container);
        topMenusContainer = rootView.findViewById(R.id.top_menus_container);
        topMenuBackground = rootView.findViewById(R.id.top_menu_background);
        topMenuTitle = rootView.findViewById(R.id.top_menu_title);
        topMenuSettings = rootView.findViewById(R.id.top_menu_settings);
        topMenuPractice = rootView.findViewById(R.id.top_menu_practice);
        topMenuChallenge = rootView.findViewById(R.id.top_menu_challenge);
        challengeAreaTopMenu = rootView.findViewById(R.id.challenge_area_top_menu);
        challengeExit = rootView.findViewById(R.id.challenge_exit);
        challengeReset = rootView.findViewById(R.id.challenge_reset);
        challengeChronometer = rootView.findViewById(R.id.challenge_chronometer);
        challengeHelp = rootView.findViewById(R.id.challenge_help);
        originalTextContainer = rootView.findViewById(R.id.original_text_container);
        kanjiArea = rootView.findViewById(R.id.kanji_area);
        kanjiRecyclerView = rootView.findViewById(R.id.kanji_recyclerview);
        translationArea = rootView.findViewById(R.id.translation_area);
        translationText = rootView.findViewById(R.id.translation_text);
        bottomMenuBackground = rootView.findViewById(R.id.bottom_menu_background);
        bottomMenuSentenceToolsArea = rootView.findViewById(R.id.bottom_menu_sentence_tools_area);
        bottomMenuPlayAutomatic = rootView.findViewById(R.id.bottom_menu_play_automatic);
        bottomMenuPauseAutomatic = rootView.findViewById(R.id.bottom_menu_pause_automatic);
        bottomMenuKanji = rootView.findViewById(R.id.bottom_menu_kanji);
        bottomMenuTranslate = rootView.findViewById(R.id.bottom_menu_translate);
        bottomMenuDetailedView = rootView.findViewById(R.id.bottom_menu_detailed_view);
        navigationPreviousNextArea = rootView.findViewById(R.id.navigation_previous_next_area);
        navigationPrevious = rootView.findViewById(R.id.navigation_previous);
        navigationNext = rootView.findViewById(R.id.navigation_next);
        challengeAreaBottomMenu = rootView.findViewById(R.id.challenge_area_bottom_menu);
        challengeBtnPrimary = rootView.findViewById(R.id.challenge_btn_primary);
        challengeBtnValidate = rootView.findViewById(R.id.challenge_btn_validate);
        loadingProgressBar = rootView.findViewById(R.id.loading_progressbar);

        if (getResources().getBoolean(R.bool.is_land) && getResources().getBoolean(R.bool.screen_is_large)) {
            // hide detailed view button when no enough space
            bottomMenuDetailedView.setVisibility(View.GONE);
        }

        // The validate button stays disabled until the chronometer shows at least 20 seconds since
        // its base. For example, with the base at 100000 ms, a tick at 120500 ms gives 20500 and
        // enables it.
        challengeChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override public void onChronometerTick(Chronometer chronometer) {
                long elapsed = SystemClock.elapsedRealtime() - chronometer.getBase();
                if (!challengeBtnValidate.isEnabled()) {
                    if (elapsed >= 20000) {
                        challengeBtnValidate.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Restores the selected phrase, binds views, sets up the kanji grid, applies lessons mode,
     * configures the WebView and wires every button. Text loading itself happens later, in
     * onResume.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.onActivityCreated(savedInstanceState);

        // restore instance state
        if (savedInstanceState != null) {
            // Only the phrase id is restored here; the text id comes back through onResume and the
            // host activity.
            selectedPhraseId = savedInstanceState.getLong("SELECTED_PHRASE_ID", 0);
        }

        bindViews(view);
        setupKanjiList();

        Bundle args = getArguments();
        // Lessons mode removes the whole top menu and shows the translation panel from the start.
        if (args != null && args.containsKey("ARGS_SET_LESSONS_MODE")) {
            lessonsMode = args.getBoolean("ARGS_SET_LESSONS_MODE");
            if (lessonsMode) {
                // hide elements when in lessons mode
                topMenusContainer.setVisibility(View.GONE);
                topMenuBackground.setVisibility(View.GONE);
                topMenuPractice.setVisibility(View.GONE);
                topMenuSettings.setVisibility(View.GONE);
                topMenuTitle.setVisibility(View.GONE);
                showTranslation(Techniques.SlideInUp);
            }
        }

        // Scripts must be enabled for the javascript: URLs used to drive the page and for its own
        // scripts to run.
        originalTextContainer.getSettings().setJavaScriptEnabled(true);
        // The bridge is given this fragment and is reachable from page scripts as the global
        // object Android.
        originalTextContainer.addJavascriptInterface(new DialoguesJsBridge(this), "Android");
        // This client is later replaced by the one loadLessonHtml installs, which reacts to page
        // completion.
        originalTextContainer.setWebViewClient(new InterceptingWebViewClient(getActivity()) {
            @Override public void onPageFinished(WebView view, String text) {
            }
        });
        originalTextContainer.setBackgroundColor(Color.TRANSPARENT);
        // The page is rendered with a software layer and a transparent background.
        originalTextContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // get preferences
        initPreferences();

        topMenuSettings.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                stopAudio();
                openSettingsDialog();
            }
        });

        topMenuPractice.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                stopAudio();
                openPracticeDialog();
            }
        });

        // Steps to the id one below the selected id, and only while the current phrase id is above
        // the first id of the text; automatic playback is stopped first so it does not keep
        // advancing.
        navigationPrevious.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                stopAudio();
                if (currentPhrase != null) {
                    if (currentPhrase.getPhraseId() > 0L) {
                        // For ids [40, 41, 42] with 41 shown, 41 > 40 passes and phrase 40 is
                        // selected; with 40 shown, nothing happens.
                        if (currentPhrase.getPhraseId() > (Long) phraseIds.get(0)) {
                            if (getPracticeState() != 1) {
                                stopAutomatic(false);
                            }
                            selectPhrase2(selectedPhraseId - 1, true);
                            // Highlights the new selection in the page; selectPhrase2 itself does
                            // not touch the highlight.
                            originalTextContainer.loadUrl("javascript:setColoredBackgroundToPhrase(" + selectedPhraseId + ", 1);");
                        }
                    }
                }
            }
        });

        navigationNext.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                stopAudio();
                if (currentPhrase != null) {
                    if (currentPhrase.getPhraseId() > 0L) {
                        // The mirror of the previous button: it acts only while the current id is
                        // below the last id of the text, then selects the selected id plus one.
                        if (currentPhrase.getPhraseId() < (Long) phraseIds.get(phraseIds.size() - 1)) {
                            if (getPracticeState() != 1) {
                                stopAutomatic(false);
                            }
                            selectPhrase2(selectedPhraseId + 1, true);
                            originalTextContainer.loadUrl("javascript:setColoredBackgroundToPhrase(" + selectedPhraseId + ", 1);");
                        }
                    }
                }
            }
        });

        // A long press jumps straight to the first phrase of the text, and the next button's long
        // press jumps to the last one. Both return true so that no click follows.
        navigationPrevious.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                stopAudio();
                if (getPracticeState() != 1) {
                    stopAutomatic(false);
                }
                selectPhrase2((Long) phraseIds.get(0), true);
                originalTextContainer.loadUrl("javascript:setColoredBackgroundToPhrase(" + selectedPhraseId + ", 1);");
                return true;
            }
        });

        navigationNext.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                stopAudio();
                if (getPracticeState() != 1) {
                    stopAutomatic(false);
                }
                selectPhrase2((Long) phraseIds.get(phraseIds.size() - 1), true);
                originalTextContainer.loadUrl("javascript:setColoredBackgroundToPhrase(" + selectedPhraseId + ", 1);");
                return true;
            }
        });

        bottomMenuPlayAutomatic.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                stopAudio();
                playAutomatic();
            }
        });

        bottomMenuPauseAutomatic.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                stopAudio();
                stopAutomatic(false);
            }
        });

        // The kanji and translation toggles and the detailed view only act once a phrase is loaded
        // and selected; otherwise they show a toast.
        bottomMenuKanji.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                stopAudio();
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

        bottomMenuTranslate.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                stopAudio();
                if (currentPhrase != null && selectedPhraseId > 0) {
                    if (translationArea.getVisibility() == View.VISIBLE) {
                        hideTranslation(Techniques.SlideOutDown);
                    } else {
                        showTranslation(Techniques.SlideInUp);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.please_select_a_sentence, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opens the phrase detail dialog with the selected id, flags that hide buttons this screen
        // does not need, and on portrait screens the first and last ids of the text so the dialog
        // can navigate within it.
        bottomMenuDetailedView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                stopAudio();
                if (currentPhrase != null && selectedPhraseId > 0) {
                    Bundle args = new Bundle();
                    args.putLong("args_selected_phrase_id_long", selectedPhraseId);
                    // hide unnecessary buttons in the detailed view
                    args.putInt("args_hide_show_smartphone_button", 1);
                    args.putInt("args_hide_speaking_recognition_button", 1);
                    if (getResources().getBoolean(R.bool.screen_is_large) && getResources().getBoolean(R.bool.is_land)) {
                        args.putInt("args_hide_top_header_sentence_area", 1);
                    }
                    // Both bounds are read from phraseIds, which is filled whenever a phrase can
                    // be selected.
                    if (getResources().getBoolean(R.bool.is_port)) {
                        args.putInt("args_display_navigation_buttons", 1);
                        args.putLong("args_navigation_first_sentence_id_included", ((Long) phraseIds.get(0)));
                        args.putLong("args_navigation_last_sentence_id_included", ((Long) phraseIds.get(phraseIds.size() - 1)));
                    }
                    PhraseDetailsHelper.showDialogOnUiThread(getActivity(), args);
                } else {
                    Toast.makeText(getActivity(), R.string.please_select_a_sentence, Toast.LENGTH_SHORT).show();
                }
            }
        });

        topMenuChallenge.setOnClickListener(view1 -> onChallengeClick(view1));

        challengeExit.setOnClickListener(view1 -> onExitClick(view1));

        challengeReset.setOnClickListener(view1 -> onResetClick(view1));

        challengeBtnPrimary.setOnClickListener(view1 -> onPrimaryClick(view1));

        challengeHelp.setOnClickListener(view1 -> onHelpClick(view1));

        challengeBtnValidate.setOnClickListener(view1 -> onValidateClick(view1));
    }

    /**
     * Entry point of the challenge: it swaps the normal menus for the challenge bars, after
     * optionally showing the introduction dialog.
     */
    private void onChallengeClick(View v) {
        stopAudio();
        // resetChallengeLayout runs right away whether or not the intro dialog is shown. Both
        // dialog buttons run it again unless a challenge is paused.
        if (shouldShowChallengeIntro()) {
            showChallengeInfoDialog();
        }
        resetChallengeLayout();
    }

    /**
     * Run when the normal menu backgrounds finish fading out, so the faded views also stop taking
     * space.
     */
    public final void onFadeOutEnd(Animator a) {
        topMenuBackground.setVisibility(View.GONE);
        bottomMenuBackground.setVisibility(View.GONE);
        bottomMenuSentenceToolsArea.setVisibility(View.GONE);
        navigationPreviousNextArea.setVisibility(View.GONE);
    }

    /**
     * The four callbacks below make the challenge bars visible when their slide-in starts and
     * remove them when their slide-out ends.
     */
    public final void onSlideInStart(Animator a) {
        challengeAreaTopMenu.setVisibility(View.VISIBLE);
    }

    public final void onSlideInUpStart(Animator a) {
        challengeAreaBottomMenu.setVisibility(View.VISIBLE);
    }

    public final void onSlideOutEnd(Animator a) {
        challengeAreaTopMenu.setVisibility(View.GONE);
    }

    public final void onSlideOutDownEnd(Animator a) {
        challengeAreaBottomMenu.setVisibility(View.GONE);
    }

    /**
     * The normal menus become visible when the fade-in starts, so they can be seen as the
     * animation plays.
     */
    public final void onFadeInStart(Animator a) {
        setTopMenuVisible(true);
        topMenuBackground.setVisibility(View.VISIBLE);
        bottomMenuBackground.setVisibility(View.VISIBLE);
        bottomMenuSentenceToolsArea.setVisibility(View.VISIBLE);
        navigationPreviousNextArea.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves challenge mode and restores the normal menus; the chronometer is stopped by
     * showChallengeLayout.
     */
    public final void onExitClick(View v) {
        stopAudio();
        showChallengeLayout();
    }

    /**
     * Returns the challenge to its start state with a zeroed chronometer.
     */
    public final void onResetClick(View v) {
        stopAudio();
        challengeBtnTime();
    }

    /**
     * The primary button is a three-state switch chosen by comparing its current label with the
     * start, pause and resume strings; each branch sets the label for the next state.
     */
    public final void onPrimaryClick(View v) {
        stopAudio();
        String label = challengeBtnPrimary.getText().toString();
        // Start: the chronometer base is set to now, so its display and the later elapsed
        // computation both begin at zero, and validation stays off until the tick listener enables
        // it at 20 seconds.
        if (label.equals(getString(R.string.challenge_start))) {
            challengeTime = 0L;
            challengePauseStart = 0L;
            long now = SystemClock.elapsedRealtime();
            challengeChronometer.setBase(now);
            challengeChronometer.start();
            challengeExit.setVisibility(View.GONE);
            challengeReset.setVisibility(View.VISIBLE);
            challengeBtnPrimary.setText(R.string.challenge_pause);
            challengeBtnValidate.setEnabled(false);
            Toast.makeText(getActivity(), R.string.dialogues_challenge_start_speaking, Toast.LENGTH_SHORT).show();
        } else if (label.equals(getString(R.string.challenge_pause))) {
            pauseChallenge();
        } else if (label.equals(getString(R.string.challenge_resume))) {
            if (pulseAnimator != null) {
                pulseAnimator.cancel();
                challengeChronometer.setAlpha(1f);
            }
            // Resume: the pause length is added to the chronometer base so the shown time skips
            // the pause. For example, paused at 50000 ms and resumed at 58000 ms moves the base
            // forward by 8000 ms.
            long now = SystemClock.elapsedRealtime();
            long pausedMs = now - challengePauseStart;
            challengeTime += pausedMs;
            challengeChronometer.setBase(challengeChronometer.getBase() + pausedMs);
            challengeChronometer.start();
            challengePauseStart = 0L;
            challengeExit.setVisibility(View.GONE);
            challengeReset.setVisibility(View.VISIBLE);
            challengeBtnPrimary.setText(R.string.challenge_pause);
        }
    }

    /**
     * Pauses a running challenge before showing the help, so reading it does not count as speaking
     * time.
     */
    public final void onHelpClick(View v) {
        stopAudio();
        pauseChallenge();
        showChallengeInfoDialog();
    }

    /**
     * Ends the challenge, measures the speaking time and hands the numbers to ChallengeResultTask,
     * which saves them and opens the results screen.
     */
    public final void onValidateClick(View v) {
        pauseAudio();
        challengeBtnValidate.setEnabled(false);
        challengeDone = true;
        long start = challengeChronometer.getBase();
        // A paused challenge ends at its pause start, and a running one ends now.
        long end = challengePauseStart > 0 ? challengePauseStart : SystemClock.elapsedRealtime();
        long elapsedTime = end - start;
        Log.i("ELAPSED TIME", "onViewCreated: " + elapsedTime);
        showChallengeLayout();
        // rates are computed per minute
        int phraseCount = textRecord.getPhraseIds().size();
        int referenceDuration = textRecord.getAudioDuration();
        // Both rates are phrases per minute, with 0.001 minutes in place of a zero duration. For
        // example, 90000 ms is 1.5 minutes, so 12 phrases give 8 per minute, while a 60000 ms
        // reference recording gives 12 per minute.
        float timeInMinutes = elapsedTime > 0 ? ((float) elapsedTime / 60000f) : 0.001f;
        float referenceMinutes = referenceDuration > 0 ? ((float) referenceDuration / 60000f) : 0.001f;
        float phrasesPerMinute = (float) phraseCount / timeInMinutes;
        float referencePerMinute = (float) phraseCount / referenceMinutes;
        // Only one save task can run; a failed save clears the flag and enables validation again.
        if (!resultTaskStarted) {
            resultTaskStarted = true;
            challengeResultTask = new ChallengeResultTask(elapsedTime, phraseCount, phrasesPerMinute, referencePerMinute);
            challengeResultTask.execute();
        }
    }

    /**
     * When nothing is loaded, it first selects the remembered phrase or else the first phrase of
     * the text, and only then starts automatic playback if it is idle.
     */
    public void playAutomatic() {
        if (currentPhrase == null) {
            if (selectedPhraseId != null && selectedPhraseId > 0L) {
                selectPhrase2(selectedPhraseId, true);
            } else {
                if (phraseIds != null && !phraseIds.isEmpty()) {
                    // select first phrase by default
                    selectPhrase2((Long) phraseIds.get(0) , true);
                } else {
                    Toast.makeText(getActivity(), R.string.please_select_a_sentence, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // In state 2 a second press does nothing, because playback is already running.
        if (practiceState == 1) {
            // play
            bottomMenuPlayAutomatic.setVisibility(View.INVISIBLE);
            bottomMenuPlayAutomatic.setClickable(false);
            bottomMenuPauseAutomatic.setVisibility(View.VISIBLE);
            startAutomatic();
        }
    }

    /**
     * Stops playback and puts the play button back. Passing true also releases and drops the
     * player, which onStop and onDestroyView do when the screen goes away.
     */
    public void stopAutomatic(boolean finish) {
        if (practiceHandle != null) {
            practiceHandle.stop();
            if (finish) {
                practiceHandle.release();
                practiceHandle = null;
            }
        }
        practiceState = 1;
        // Called from lifecycle callbacks, so the buttons are only touched while the fragment
        // still has its view.
        if (isAdded() && getView() != null) {
            bottomMenuPlayAutomatic.setVisibility(View.VISIBLE);
            bottomMenuPlayAutomatic.setClickable(true);
            bottomMenuPauseAutomatic.setVisibility(View.GONE);
        }
    }

    /**
     * Plays the current phrase through a fresh PlaybackFacade; when it finishes,
     * onPlaybackFinished moves to the next phrase and calls this method again.
     */
    public void startAutomatic() {
        if (currentPhrase != null && (currentPhrase.getPhraseId() != null && currentPhrase.getPhraseId() > 0L)) {
            practiceState = 2;
            PlaybackQueue playConfig = new PlaybackQueue(this);
            // Queues one phrase, using textZoomFactor as the speed factor chosen by
            // applyPracticeSpeed.
            playConfig.enqueueMedia(2, currentPhrase.getPhraseId(), 0, 100, textZoomFactor);
            // The previous player is released before being replaced, so players do not pile up as
            // phrases advance.
            if (practiceHandle != null) {
                practiceHandle.release();
            }
            practiceHandle = new PlaybackFacade(playConfig);
            // An empty queue ends automatic mode at once rather than leaving the pause button
            // showing.
            if (practiceHandle.getQueueSize() > 0) {
                practiceHandle.play();
            } else {
                stopAutomatic(false);
            }
        } else {
            bottomMenuPlayAutomatic.setVisibility(View.VISIBLE);
            bottomMenuPlayAutomatic.setClickable(true);
            bottomMenuPauseAutomatic.setVisibility(View.GONE);
            practiceState = 1;
            Toast.makeText(getActivity(), R.string.please_select_a_sentence, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called by the playback queue after each phrase; the short 100 ms delay lets the finished
     * player settle before the next phrase is selected and played.
     */
    @Override
    public void onPlaybackFinished() {
        // go on with the next phrase when playing in automatic mode
        if (getActivity() != null) {
            (new Handler()).postDelayed(() -> selectNextPhrase(), 100L);
        }
    }

    /**
     * Advances automatic playback by position in phraseIds and restarts playback there; it stops
     * when the selection is missing, not in the list, or already last.
     */
    public final void selectNextPhrase() {
        if (practiceState != 2) {
            // no need to run anything, not playing in automatic mode
            return;
        }
        if (phraseIds == null || phraseIds.isEmpty() || selectedPhraseId == null || selectedPhraseId <= 0L) {
            // no more phrase, stop automatic mode
            stopAutomatic(false);
            return;
        }
        // indexOf finds the entry with an equal Long value. For ids [40, 41, 42] with 41 selected,
        // the index is 1 and 42 plays next; with 42 selected, 2 + 1 reaches the size and playback
        // stops.
        int currentIndex = phraseIds.indexOf(selectedPhraseId);
        if (currentIndex == -1 || currentIndex + 1 >= phraseIds.size()) {
            // can't select current phrase in list or is already at end of list, stop automatic mode
            stopAutomatic(false);
            return;
        }
        Long nextPhraseId = (Long) phraseIds.get(currentIndex + 1);
        stopAudio();
        selectPhrase2(nextPhraseId, true);
        originalTextContainer.loadUrl("javascript:setColoredBackgroundToPhrase(" + nextPhraseId + ", 1);");
        startAutomatic();
    }

    /**
     * Passes the chosen practice mode and the romaji preference (1 or 0) to the page script;
     * results other than -1, 1, 2 and 12 are ignored.
     */
    @Override
    public void onModeSelected(int result) {
        // practice states sent to javascript: -1, 1, 2 and 12
        SharedPreferences settings = AppPreferences.getPreferences(getActivity(), "dialogues_module_prefs");
        int romaji = settings.getBoolean("dialogues_display_romaji", true) ? 1 : 0;
        if (result == -1 || result == 1 || result == 2 || result == 12) {
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    originalTextContainer.loadUrl("javascript:displayPractice(" + result + ", " + romaji + ");");
                }
            });
        }
    }

    /**
     * Forwards the romaji option to the page on the UI thread, as '1' or '0'.
     */
    public void setRomajiDisplayed(boolean value) {
        if (value) {
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    originalTextContainer.loadUrl("javascript:displayRomaji('1');");
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    originalTextContainer.loadUrl("javascript:displayRomaji('0');");
                }
            });
        }
    }

    /**
     * Turning furigana on shows it everywhere. Turning it off calls
     * displayFuriganaOnSelectedSentence for the selected phrase instead of displayFurigana('0'),
     * which is used only when no phrase is selected.
     */
    public void setFuriganaDisplayed(boolean value) {
        if (value) {
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    originalTextContainer.loadUrl("javascript:displayFurigana('1');");
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (selectedPhraseId != null && selectedPhraseId > 0L) {
                        originalTextContainer.loadUrl("javascript:displayFuriganaOnSelectedSentence('" + selectedPhraseId + "');");
                    } else {
                        originalTextContainer.loadUrl("javascript:displayFurigana('0');");
                    }
                }
            });
        }
    }

    /**
     * Switches the word-gap spans built by loadLessonHtml on or off in the page.
     */
    public void setSpacesDisplayed(boolean value) {
        if (value) {
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    originalTextContainer.loadUrl("javascript:displaySpaces('1');");
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    originalTextContainer.loadUrl("javascript:displaySpaces('0');");
                }
            });
        }
    }

    /**
     * The four callbacks below come from the options dialog and forward each change to the page or
     * the reset dialog.
     */
    @Override
    public void onRomajiChanged(boolean romaji) {
        setRomajiDisplayed(romaji);
    }

    @Override
    public void onFuriganaChanged(boolean furigana) {
        setFuriganaDisplayed(furigana);
    }

    @Override
    public void onSpacesChanged(boolean spaces) {
        setSpacesDisplayed(spaces);
    }

    @Override
    public void onResetRequested() {
        showResetStatsConfirmDialog();
    }

    /**
     * Replaces the {you}, {You} and {Vous} markers with the current user's name, lower-cased and
     * then capitalised; with no user they are replaced by an empty string.
     */
    public final String replaceYouPlaceholders(String text) {
        if (text.contains("{you}") || text.contains("{You}") || text.contains("{Vous}")) {
            String value = "";
            if (SessionHelper.hasCurrentUser(getActivity())) {
                // take the first name of the profile
                String firstName = SessionHelper.findCurrentUser(getActivity()).getUsername().toLowerCase();
                // For a username of "ABC" this gives "abc" and then "Abc".
                String formattedFirstName = firstName.substring(0, 1).toUpperCase() + firstName.substring(1);
                value = formattedFirstName;
            }
            text = text.replace("{you}", value).replace("{You}", value).replace("{Vous}", value);
        }
        return text;
    }

    public final void displayFuriganaOnSelected() {
        originalTextContainer.loadUrl("javascript:displayFuriganaOnSelectedSentence('" + selectedPhraseId + "');");
    }

    /**
     * Makes id the selection and loads its phrase; with a valid id, it also refreshes the
     * translation, reloads the kanji grid and tells the host activity. selectedPhraseId is updated
     * even when the method returns early.
     */
    public void selectPhrase2(Long id, boolean updateListView) {
        // update selected info
        selectedPhraseId = id;

        // The fragment must be attached, have its WebView and have an open phrase DAO;
        // onSaveInstanceState drops the DAO until the next onResume.
        if (id != null && id > 0L) {
            // make sure the fragment is currently added to its activity
            if (!isAdded()) {
                return;
            }

            if (originalTextContainer == null) {
                return;
            }

            if (phraseDao == null) {
                return;
            }

            Cursor c = null;
            try {
                c = phraseDao.getPhraseById(id);
                if (c != null) {
                    // Only a single matching row is used; zero or several rows leave currentPhrase
                    // unchanged.
                    if (c.getCount() == 1) {
                        // cursor should now only have one entry (the selected one), so get it
                        if (c.moveToFirst()) {
                            // build phrase from cursor
                            currentPhrase = new Phrase(c);
                                boolean displayFurigana = true;
                                Context ctx = getContext();
                            if (ctx != null) {
                                SharedPreferences settings = AppPreferences.getPreferences(ctx, "dialogues_module_prefs");
                                if (settings != null) {
                                    displayFurigana = settings.getBoolean("dialogues_display_furigana", true);
                                }
                            }
                            // When furigana is globally off, the page is asked to handle furigana
                            // for the new selection, posted to the WebView so it runs after the
                            // current work.
                            if (!displayFurigana) {
                                // wait for the view to be laid out
                                    View container = originalTextContainer;
                                    if (container != null) {
                                        container.post(() -> {
                                            displayFuriganaOnSelected();
                                        });
                                    }
                            }
                            // The translation change is posted and animated by
                            // refreshTranslationText.
                            updateTranslationText();
                            cancelKanjiTask();
                            // Any earlier kanji load is cancelled first, so only the newest task
                            // can fill the adapter. The null argument is replaced by the current
                            // phrase's kanji list.
                            kanjiLoadTask = new KanjiLoadTask(null);
                            kanjiLoadTask.execute();
                            if (listener != null) {
                                listener.onSelectPhrase(selectedPhraseId);
                            }
                        }
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // Counts selections towards challengeDone even when the phrase lookup returned
            // nothing, as long as the id was positive.
            if (!challengeDone) {
                phraseSelectCount++;
                if (phraseSelectCount >= 4) {
                    challengeDone = true;
                }
            }
        }
    }

    /**
     * Cancels with interruption and drops the reference; onLoaded and onCancelled compare the task
     * with this field, so a stale task neither updates the grid nor clears a newer task.
     */
    public final void cancelKanjiTask() {
        if (kanjiLoadTask != null) {
            kanjiLoadTask.cancel(true);
            kanjiLoadTask = null;
        }
    }

    /**
     * Called when a phrase is tapped in the text: it selects the phrase if it is not already
     * selected, then always plays it at the chosen speed factor. Its four-tap counter is kept
     * apart from phraseSelectCount.
     */
    public void onTextSelected(Long id) {
        if (id == null || id <= 0L) {
            return;
        }
        if (!id.equals(selectedPhraseId)) {
            // load only if phrase is different
            selectPhrase2(id, true);
        }
        Phrase.play(getActivity(), id, true, null, textZoomFactor);
        if (!challengeDone) {
            textSelectCount++;
            if (textSelectCount >= 4) {
                challengeDone = true;
            }
        }
    }

    /**
     * Reads the dialogue row and builds textRecord from it; the cursor is closed right after, so
     * Dialogue must take all it needs in its constructor.
     */
    public void loadText(Long id) {
        selectedTextId = id;

        // fetch text
        textCursor = textDao.getDialogueById(id);

        // build text record
        textRecord = new Dialogue(textCursor);

        // close cursor since it won't be reused
        if (textCursor != null) {
            textCursor.close();
            textCursor = null;
        }
    }

    /**
     * Builds the whole page as HTML: an optional lesson header, one table per phrase with an
     * alternating speaker side, a portrait and action buttons, then hides parts according to the
     * preferences and loads the page into the WebView.
     */
    public void loadLessonHtml(Techniques animation) {
        // get preferences
        SharedPreferences shared = AppPreferences.getPreferences(getActivity(), "dialogues_module_prefs");
        SharedPreferences sharedKanji = AppPreferences.getPreferences(getActivity(), "kanji_module_prefs");

        // Font size index 2 maps to 100% in applyTextSize.
        applyTextSize(shared.getInt("dialogues_text_font_size", 2));
        boolean displayRomaji = shared.getBoolean("dialogues_display_romaji", true);

        // Reused at the top and at the bottom of the page when not in lessons mode.
        String learningReferencesButtonHtml = "<p style='text-align:center'>" +
                "    <a href='javascript:openLearningReferences()' class='btn btn-primary btn-lg'" +
                "        style='padding-left:12px; padding-right:12px; padding-top:6px; padding-bottom:6px; color:#FFF'" +
                "        role='button'>" +
                "        <i class='fa fa-book fa-lg fa-flip-horizontal'></i>&nbsp;&nbsp;" + getString(R.string.learning_references) +
                "    </a>" +
                "</p>";

        // Becomes the page only when textRecord is null; otherwise one of the branches below
        // replaces it.
        String text = "<br>" + "<div id='text_area'>";

        // get text record
        if (textRecord != null) {
            // display title
            topMenuTitle.setText(textRecord.getTitle(AppPreferences.getLanguage(getActivity())));

            // In lessons mode the header holds a network image for custom texts, the title in two
            // sizes for small and larger screens, an options button and an introduction for some
            // lessons.
            if (lessonsMode) {
                // html for header
                String imageHtml = "";
                if (textRecord.isCustom()) {
                    if (JaSenseiApplication.isNetworkAvailable(getActivity())) {
                        // The image file number is the text id minus 10000, so text 10004 requests
                        // image 4.
                        imageHtml = "<img class='img-responsive' height='auto' width='100%' src='" + JaSenseiApplication.getBaseUrl() + "/images/lecons/jasensei/" + (textRecord.getId() - 10000L) + ".jpg' />";
                    }
                }
                // settings button in header
                String settingsBtnHtml = "<div class='text-center' style='margin-top:8px; margin-bottom:12px'>" +
                        "<a href='javascript:displayOptions()' class='btn btn-default btn-sm' " +
                        "style='border-radius:24px; border-color:#b7cada; color:#2d82a7; background:transparent; " +
                        "padding:6px 16px; font-size:0.78em; line-height:1.4em'>" +
                        "<i class='fa fa-cog' style='margin:0 8px 0 0; color:#2d82a7'></i>" + getString(R.string.dialogues_settings_button) + "</a>" +
                        "</div>";
                // header
                text = "<br/>" + "<div id='text_area'>" + imageHtml +
                        "<div class='page-header'>" +
                        "<div class='hidden-xs'><h1 class='text-center' style='color:#3b6694; font-size:2.1em; line-height:1.6em'>" +
                        textRecord.getTitle(AppPreferences.getLanguage(getActivity())) +
                        "</h1></div>" +
                        "<div class='visible-xs-block'><h1 class='text-center' style='color:#3b6694; font-size:1.7em; line-height:1.2em'>" +
                        textRecord.getTitle(AppPreferences.getLanguage(getActivity())) +
                        "</h1></div>" +
                        settingsBtnHtml +
                        "</div>";

                if (textRecord.isCustom()) {
                    // lesson introductions
                    String introductionHtml = "";
                    HashMap lessonIds = new HashMap();
                    // Only ids 10003, 10004 and 10005 have an introduction; other ids add none.
                    switch ((int) textRecord.getId()) {
                        case 10003:
                            introductionHtml = getString(R.string.lessons_intro_3);
                            break;
                        case 10004:
                            introductionHtml = getString(R.string.lessons_intro_4);
                            break;
                        case 10005:
                            introductionHtml = getString(R.string.lessons_intro_5);
                            break;
                    }
                    if (!introductionHtml.isEmpty()) {
                        text = text + "<p><i><strong>" + introductionHtml + "</strong></i></p><br/>";
                    }
                }
            } else {
                text = "<br>" + "<div id='text_area'>" +
                        learningReferencesButtonHtml + "<br/>";
            }

            // display text
            ArrayList ids = textRecord.getPhraseIds();
            // An empty or missing id list leaves only the header; phraseIds then keeps its
            // previous value.
            if (ids != null) {
                if (ids.size() > 0) {
                    // update list of phrase IDs (for prev/next navigation etc.)
                    this.phraseIds = ids;

                    // side starts as "right" and oldSpeakerId as -1, so the first speaker always
                    // changes side and goes on the left. Speakers A, A, B give left, left, right.
                    String side = "right";
                    long newSpeakerId, oldSpeakerId = -1L;

                    for (int i = 0; i < phraseIds.size(); i++) {
                        long id = (long) phraseIds.get(i);
                        if (phraseDao != null) {
                            phraseCursorCurrent = phraseDao.getPhraseById(id);
                            if (phraseCursorCurrent != null && phraseCursorCurrent.getCount() == 1) {
                                phraseCursorCurrent.moveToPosition(0);

                                // build phrase from cursor
                                Phrase c = new Phrase(phraseCursorCurrent);

                                // close cursor
                                phraseCursorCurrent.close();

                                // original kanji-kana text (with spaces)
                                String originalText = c.getFormattedText(true, true, true).trim();

                                // remove spaces around some punctuation
                                originalText = originalText.replaceAll("_\u3002", "\u3002");
                                originalText = originalText.replaceAll("_\uFF01", "\uFF01");
                                originalText = originalText.replaceAll("_\u3001", "\u3001");
                                originalText = originalText.replaceAll("_\uFF1F", "\uFF1F");
                                originalText = originalText.replaceAll("_\u300D", "\u300D");
                                originalText = originalText.replaceAll("\u300C_", "\u300C");
                                // Underscores mark word gaps. The punctuation replacements above
                                // drop gaps before closing marks and after an opening quote, and
                                // each remaining gap is wrapped in a span shown or hidden
                                // according to the spaces preference.
                                if (shared.getBoolean("dialogues_display_spaces", true)) {
                                    originalText = originalText.replaceAll("_", "<span class='word_gap' style='display:true'>_</span>");
                                } else {
                                    originalText = originalText.replaceAll("_", "<span class='word_gap' style='display:none'>_</span>");
                                }

                                // furigana and kanji-kana text
                                String phraseText = c.getFormattedText(true, false, true);

                                // The side flips only when the speaker differs from the previous
                                // phrase, so consecutive lines by one speaker stay on the same
                                // side.
                                newSpeakerId = c.getCharacterId();
                                if (newSpeakerId != oldSpeakerId) {
                                    // swap speaker position
                                    side = side.equals("left") ? "right" : "left";
                                }
                                boolean leftSpeaker = side.equals("left");

                                String phraseNumberBackgroundColor;
                                String textElementColor;
                                String romajiColor;
                                String textAreaBackgroundColor = "transparent";

                                if (leftSpeaker) {
                                    phraseNumberBackgroundColor = "#2596be";
                                    if (getResources().getBoolean(R.bool.night_mode)) {
                                        textElementColor = "#86a7c6";
                                    } else {
                                        textElementColor = "#0a7196";
                                    }
                                } else {
                                    phraseNumberBackgroundColor = "#2db300";
                                    if (getResources().getBoolean(R.bool.night_mode)) {
                                        textElementColor = "#86a7c6";
                                    } else {
                                        textElementColor = "#3d9600";
                                    }
                                }
                                if (getResources().getBoolean(R.bool.night_mode)) {
                                    romajiColor = "#AAA";
                                } else {
                                    romajiColor = "#665";
                                }

                                // image and author
                                String imageHtml = "";
                                String htmlButtons = "";

                                // Phrases whose formatted text is empty are left out of the page
                                // entirely, although they stay in phraseIds.
                                if (!phraseText.equals("")) {
                                    // buttons are under phrase text
                                    htmlButtons = "" +
                                            "      <div id='phrase_buttons_area_" + c.getPhraseId() + "'>" +
                                            "           <a class='btn btn-default btn-sm' href='javascript:playAudio(" + c.getPhraseId() + ")'>" +
                                            "               <i class='fa fa-play fa-lg'></i>&nbsp;&nbsp;" + getString(R.string.listen).toUpperCase() +
                                            "           </a>" +
                                            "           &nbsp;<a class='btn btn-default btn-sm' href='javascript:speakAudio(" + c.getPhraseId() + ")'>" +
                                            "               <i class='fa fa-microphone fa-lg'></i>&nbsp;&nbsp;" + getString(R.string.speak).toUpperCase() +
                                            "           </a>" +
                                            "           &nbsp;<a id='show_text_" + c.getPhraseId() + "'" +
                                            " class='btn btn-default btn-sm' style='display:none'" +
                                            "                href='javascript:showText(" + c.getPhraseId() + ", " + (displayRomaji ? "1" : "0") + ")'>" +
                                            "               &nbsp;<i class='fa fa-eye fa-lg'></i>&nbsp;" +
                                            "           </a>" +
                                            "      </div>";
                                    String bubbleHtml;
                                    // A character id of 0 means narration: no portrait and a plain
                                    // block instead of a speech bubble.
                                    if (c.getCharacterId() != 0L) {
                                        // image in the side (from small to big device)
                                        String imageSrc = "file:///android_asset/img/personnages/" + c.getCharacterId() + ".jpg";
                                        imageHtml = "<td class='visible-xs-block' style='width:75px; vertical-align:top'>" +
                                                "   <div class='dialog_photo_area'>" +
                                                "     <div style='text-align:center; width:75px; margin-left:auto; margin-right:auto; margin-top:5px'>" +
                                                "       <img style='height:auto; max-width:75px;' src='" + imageSrc + "' />" +
                                                "     </div>" +
                                                "   </div>" +
                                                "</td>" +
                                                "<td class='hidden-xs' style='width:120px; vertical-align:top'>" +
                                                "   <div class='dialog_photo_area'>" +
                                                "     <div style='text-align:center; width:120px; margin-left:auto; margin-right:auto; margin-top:5px'>" +
                                                "       <img style='height:auto; max-width:120px;' src='" + imageSrc + "' />" +
                                                "     </div>" +
                                                "   </div>" +
                                                "</td>";
                                        // Character 10255 uses a French or English default
                                        // portrait that can be tapped to change the picture, and a
                                        // saved profile picture replaces it when one exists.
                                        if (c.getCharacterId() == 10255L) {
                                            // displays user portrait picture if it has been saved previously
                                            String lang = AppPreferences.getLanguage(getActivity());
                                            lang = lang.equals("fr") ? "fr" : "en";
                                            imageSrc = "file:///android_asset/img/personnages/10255_" + lang + ".jpg";
                                            imageHtml = "<td class='visible-xs-block' style='width:75px; vertical-align:top'>" +
                                                    "   <div class='dialog_photo_area'>" +
                                                    "     <div style='text-align:center; width:75px; margin-left:auto; margin-right:auto; margin-top:5px'>" +
                                                    "       <a href=\"javascript:changeProfilePicture()\"><img style='height:auto; max-width:75px;' src='" + imageSrc + "' /></a>" +
                                                    "     </div>" +
                                                    "   </div>" +
                                                    "</td>" +
                                                    "<td class='hidden-xs' style='width:120px; vertical-align:top'>" +
                                                    "   <div class='dialog_photo_area'>" +
                                                    "     <div style='text-align:center; width:120px; margin-left:auto; margin-right:auto; margin-top:5px'>" +
                                                    "       <a href=\"javascript:changeProfilePicture()\"><img style='height:auto; max-width:120px;' src='" + imageSrc + "' /></a>" +
                                                    "     </div>" +
                                                    "   </div>" +
                                                    "</td>";

                                            ExternalStorageManager appDir = new ExternalStorageManager(getActivity());
                                            File imageFile = new File(appDir.getExternalPath(), "profile_picture.jpg");
                                            // The saved picture is read from the root external
                                            // path, where the crop step writes it, and is scaled
                                            // to 300 by 300 and embedded as base64 so the page
                                            // needs no file access.
                                            if (imageFile.exists() && imageFile.isFile() && imageFile.canRead()) {
                                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                try {
                                                    Bitmap b = BitmapFactory.decodeFile(appDir.getExternalPath() + File.separator + "profile_picture.jpg");
                                                    Bitmap b2 = Bitmap.createScaledBitmap(b, 300, 300, false);
                                                    b2.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                                    byte[] byteArray = stream.toByteArray();
                                                    // convert to base64 string
                                                    String base64Image = "data:image/png;base64," + Base64.encodeToString(byteArray, 0);
                                                    // If decoding or scaling throws, the catch below
                                                    // keeps the default portrait built just above.
                                                    imageHtml = "<td class='visible-xs-block' style='width:75px; vertical-align:top'>" +
                                                            "  <div class='dialog_photo_area'>" +
                                                            "    <div style='text-align:center; width:75px; margin-left:auto; margin-right:auto; margin-top:5px'>" +
                                                            "     <a href='javascript:changeProfilePicture()'><img style='height:auto; width:75px; margin-left:auto; margin-right:auto' src='" + base64Image + "' /></a>" +
                                                            "    </div>" +
                                                            "  </div>" +
                                                            "</td>" +
                                                            "<td class='hidden-xs' style='width:120px; vertical-align:top'>" +
                                                            "  <div class='dialog_photo_area'>" +
                                                            "    <div style='text-align:center; width:120px; margin-left:auto; margin-right:auto; margin-top:5px'>" +
                                                            "      <a href=\"javascript:changeProfilePicture()\"><img style='height:auto; width:120px; margin-left:auto; margin-right:auto' src=\"" + base64Image + "\" /></a>" +
                                                            "    </div>" +
                                                            "  </div>" +
                                                            "</td>";
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    try {
                                                        stream.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }

                                        bubbleHtml = "<td class='dialog_text_area' style='text-align:left; padding-right:5px; padding-left:5px'>" +
                                                "   <div class='triangle-border " + side + "' id='bubble_area_" + c.getPhraseId() + "' style='max-width:400px'>" +
                                                "       <div style='padding:0px; margin:0px; margin-bottom:5px;'>" +
                                                "           <span class='badge' style='background-color:" + phraseNumberBackgroundColor + "'>" +
                                                "               " + (i + 1) + "&nbsp;-&nbsp;" + c.getCharacterName(AppPreferences.getLanguage(getActivity())) +
                                                "           </span>" +
                                                "       </div>" +
                                                "       <div class='lecon_text_kanji'>" +
                                                "           <a href=\"javascript:selectPhrase(" + c.getPhraseId() + ")\" id='phrase_" + c.getPhraseId() + "'" +
                                                "               style='color: " + textElementColor + "; text-decoration: none !important; padding: 3px;'>" +
                                                "               " + originalText +
                                                "           </a>" +
                                                "       </div>" +
                                                "       <div class='lecon_text_secondary' style='background-color:" + textAreaBackgroundColor + "; color:" + romajiColor + "'" +
                                                "             id='text_romaji_" + c.getPhraseId() + "'>" +
                                                "           <div class='lecon_text_romaji'>" + c.getRomaji() + "</div>" +
                                                "       </div>" +
                                                "       " + htmlButtons +
                                                "   </div>" +
                                                "</td>";
                                    } else {
                                        // no speaker: no image and no bubble
                                        bubbleHtml = "<td class='dialog_text_area' style='text-align:left;'>" +
                                                "   <div id='bubble_area_" + c.getPhraseId() + "' style='max-width:400px; padding: 3px;'>" +
                                                "       <div class='lecon_text_kanji'>" +
                                                "           <a href=\"javascript:selectPhrase(" + c.getPhraseId() + ")\" id='phrase_" + c.getPhraseId() + "'" +
                                                "               style='color: " + textElementColor + "; text-decoration: none !important;'>" +
                                                "               " + originalText +
                                                "           </a>" +
                                                "       </div>" +
                                                "       <div class='lecon_text_secondary' style='background-color:" + textAreaBackgroundColor + "; color:" + romajiColor + "'" +
                                                "             id='text_romaji_" + c.getPhraseId() + "'>" +
                                                "           <div class='lecon_text_romaji'>" + c.getRomaji() + "</div>" +
                                                "       </div>" +
                                                "       " + htmlButtons +
                                                "   </div>" +
                                                "</td>";
                                        imageHtml = "";
                                    }

                                    // put image to the left or right of the bubble
                                    String imageHtml2 = imageHtml + bubbleHtml;
                                    // The portrait is placed on the outer side of the bubble:
                                    // first for left speakers and after the bubble for right
                                    // speakers.
                                    if (!imageHtml.equals("") && side.equals("right")) {
                                        imageHtml2 = bubbleHtml + imageHtml;
                                    }

                                    // Each phrase becomes a table floated to its side and followed
                                    // by a clearfix, and its ids carry the phrase id so page
                                    // scripts can find the bubble, text and buttons.
                                    text = text +
                                            "<table style='margin-bottom:20px' class='dialog_table pull-" + side + "' id='utterance_" + c.getPhraseId() + "' border='0'>" +
                                            "   <tbody>" +
                                            "       <tr>" +
                                            "           " + imageHtml2 +
                                            "       </tr>" +
                                            "   </tbody>" +
                                            "</table>" +
                                            "<div class='clearfix'></div>";
                                }

                                // furigana and kanji-kana text
                                phraseText = c.getFormattedText(true, false, true);

                                // Updated only for phrases with a single matching row, so missing
                                // rows do not affect the side switching.
                                oldSpeakerId = newSpeakerId;
                            }
                        }
                    }
                }
            }
        }

        if (!lessonsMode) {
            // add learning references button at the end
            text = text + "<br/>" + learningReferencesButtonHtml;
        }

        // phrases area ends
        text = text + "<br/></div><!-- end of text_area -->";

        // Furigana and romaji are hidden by rewriting the finished HTML: every rt tag and every
        // secondary text block gets display:none.
        if (!shared.getBoolean("dialogues_display_furigana", true)) {
            text = text.replaceAll("\\<rt\\>", "<rt style='display:none'>");
        }
        if (!shared.getBoolean("dialogues_display_romaji", true)) {
            text = text.replaceAll("\\<div class\\='lecon_text_secondary'", "<div class='lecon_text_secondary' style='display:none'");
        }
        // Placeholders are replaced after the whole page is built, so they work in titles,
        // introductions and phrases alike.
        text = replaceYouPlaceholders(text);

        // prepare html theme
        htmlTheme = new BootstrapPage(getActivity().getResources().getBoolean(R.bool.night_mode));

        // get html page object
        HtmlPageBuilder page = new HtmlPageBuilder(htmlTheme, "Dialogues", "JA Sensei", "", text);

        // prepare scripts
        page.setBaseContent("jquery_scrollto.js");
        page.setBaseContent("dialogues_general_text.js");

        // prepare stylesheet
        if (getResources().getBoolean(R.bool.night_mode)) {
            page.setBaseName("readalong_text_dark.css");
            page.setBaseName("chat_bubbles_dark.css");
        } else {
            page.setBaseName("readalong_text.css");
            page.setBaseName("chat_bubbles.css");
        }

        // load data in webview
        originalTextContainer.loadDataWithBaseURL(null, page.render(), "text/html", "UTF-8", null);

        // forward javascript console messages to Logcat
        originalTextContainer.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                Log.d("Javascript Console", cmsg.message() + " -- From line " + cmsg.lineNumber() + " of " + cmsg.sourceId());
                return true;
            }
        });

        // Replaces the client set in onViewCreated; once the page has loaded it shows the WebView
        // and then selects and highlights the remembered phrase, or else the first phrase of the
        // text.
        originalTextContainer.setWebViewClient(new InterceptingWebViewClient(getActivity()) {
            @Override
            public void onPageFinished(WebView view, final String url) {
                // displays areas
                showOriginalText(animation);
                if (textRecord != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (selectedPhraseId != null && selectedPhraseId != 0L) {
                                selectPhrase2(selectedPhraseId, true);
                                originalTextContainer.loadUrl("javascript:setColoredBackgroundToPhrase(" + selectedPhraseId + ", 1);");
                            } else {
                                // select first phrase by default
                                selectPhrase2((Long) textRecord.getPhraseIds().get(0) , true);
                                // The first phrase is chosen whenever selectedPhraseId is 0 or
                                // null.
                                originalTextContainer.loadUrl("javascript:setColoredBackgroundToPhrase(" + textRecord.getPhraseIds().get(0) + ", 1);");
                            }
                        }
                    });
                }
                SharedPreferences settings = AppPreferences.getPreferences(getActivity(), "dialogues_module_prefs");
                if (settings != null) {
                    settings.getInt("dialogues_scrolltotext", 0);
                }
            }
        });

        // enable full zoom
        originalTextContainer.getSettings().setSupportZoom(true);
        originalTextContainer.getSettings().setBuiltInZoomControls(true);
        originalTextContainer.getSettings().setDisplayZoomControls(false);
    }

    /**
     * Shows kanji in a three-column grid; tapping a kanji row opens the detailed kanji dialog for
     * that character.
     */
    public final void setupKanjiList() {
        kanjiAdapter = new ItemListAdapter(null, getActivity(), this);
        layoutManager = new SmoothScrollGridLayoutManager(getActivity(), 3);
        kanjiRecyclerView.setLayoutManager(layoutManager);
        kanjiRecyclerView.setAdapter(kanjiAdapter);

        // setup onclick
        kanjiAdapter.addListener(new eu.davidea.flexibleadapter.FlexibleAdapter.OnItemClickListener() {
            @Override public boolean onItemClick(View view, int position) {
                // Items of other types are ignored, but the click is still reported as handled.
                if (kanjiAdapter.getItem(position) instanceof KanjiRowItem) {

                    KanjiRowItem c = (KanjiRowItem) kanjiAdapter.getItem(position);

                    // open dialog with selected kanji detailed information
                    DetailedKanjiFragment kanjiFragment = new DetailedKanjiFragment();
                    Bundle arguments = new Bundle();
                    arguments.putString("args_selected_kanji_string", c.getKanjiInfo().getCharacter());
                    kanjiFragment.setArguments(arguments);
                    JaSenseiApplication.showDialogFragment(getActivity(), kanjiFragment, false);
                }
                return true;
            }
        });
    }

    @Override
    public void onTextSizeChanged(int value) {
        applyTextSize(value);
    }

    @Override
    public void onAudioSpeedChanged(int value) {
        applyPracticeSpeed(value);
    }

    /**
     * Clears the statistics of the current text in the database and in both preference buffers,
     * reloads the synced data and confirms with a toast; without an open DAO and a valid text id
     * it does nothing.
     */
    public void resetStats() {
        if (textDao != null && selectedTextId != null && selectedTextId > 0L) {
            textDao.updateLastOpened(selectedTextId, 0L);
            textDao.updateTrophyLevel(selectedTextId, 0);
            if (progressDao != null) {
                progressDao.deleteResultsByDialogue(selectedTextId);
            }
            // The preference buffers are written as well as the database, since
            // DialogueSyncManager reloads from them just after.
            saveLastOpenedBuffer(selectedTextId, 0L);
            saveTrophyLevel(selectedTextId, 0);
            DialogueSyncManager score = new DialogueSyncManager(getActivity());
            score.loadLastOpened();
            score.loadTrophies();
            Toast.makeText(getActivity(), getString(R.string.dialogues_reset_stats_confirmed), Toast.LENGTH_LONG).show();
        }
    }

    private void initPreferences() {
        AppPreferences.getPreferences(getActivity(), "dialogues_module_prefs");
    }

    /**
     * Maps a font size index to a WebView text zoom. Index 2 gives 100% and index 0 gives 70%;
     * index 4, or any index not listed, falls back to 150.
     */
    public void applyTextSize(int fontIndex) {
        int percentage = 150;
        switch (fontIndex) {
            case 0:
                percentage = 70;
                break;
            case 1:
                percentage = 85;
                break;
            case 2:
                percentage = 100;
                break;
            case 3:
                percentage = 125;
                break;
            case 5:
                percentage = 175;
                break;
            case 6:
                percentage = 200;
                break;
            case 7:
                percentage = 250;
                break;
            case 8:
                percentage = 300;
                break;
        }
        // with WebView
        originalTextContainer.getSettings().setTextZoom(percentage);
    }

    /**
     * Maps a speed index to a playback factor from 0.2 to 1.8 in steps of 0.2; index 4 and any
     * index not listed keep 1.0. For example, index 1 gives 0.4.
     */
    public void applyPracticeSpeed(int speedIndex) {
        float speed = 1.0f;
        switch (speedIndex) {
            case 0:
                speed = 0.2f;
                break;
            case 1:
                speed = 0.4f;
                break;
            case 2:
                speed = 0.6f;
                break;
            case 3:
                speed = 0.8f;
                break;
            case 5:
                speed = 1.2f;
                break;
            case 6:
                speed = 1.4f;
                break;
            case 7:
                speed = 1.6f;
                break;
            case 8:
                speed = 1.8f;
                break;
        }
        // Stored in textZoomFactor, which startAutomatic and onTextSelected pass on as the
        // playback speed.
        textZoomFactor = speed;
    }

    /**
     * Cancels the kanji load and then releases every DAO, cursor and record that is still held.
     */
    @Override
    public void onDestroy() {
        cancelKanjiTask();
        super.onDestroy();
        // close open databases and cursors
        if (phraseDao instanceof PhraseDao) {
            // The instanceof tests above are false for null, so each release only runs for an
            // opened object.
            phraseDao.resetHelper();
        }
        if (textDao instanceof DialogueDao) {
            textDao.resetDatabase();
        }
        if (progressDao instanceof DialogueResultDao) {
            progressDao.resetDatabase();
        }
        if (dialogueDao instanceof KanjiDb) {
            dialogueDao.close();
        }
        if (kanjiDao instanceof KanjiReadingDao) {
            kanjiDao.close();
        }
        if (textCursor instanceof Cursor) {
            textCursor.close();
            textCursor = null;
        }
        if (phraseCursorCurrent instanceof Cursor) {
            phraseCursorCurrent.close();
            phraseCursorCurrent = null;
        }
        if (phraseCursor instanceof Cursor) {
            phraseCursor.close();
            phraseCursor = null;
        }
        if (tempCursor instanceof Cursor) {
            tempCursor.close();
            tempCursor = null;
        }
        if (textRecord instanceof Dialogue) {
            textRecord = null;
        }
        currentPhrase = null;
    }

    /**
     * The player is released before the view goes away, because its finish callback touches views.
     */
    @Override
    public void onDestroyView() {
        cancelKanjiTask();
        stopAutomatic(true);
        super.onDestroyView();
    }

    /**
     * Closes the study-time session, and when challengeDone is set it records the text as opened
     * now and asks the dialogue list to refresh.
     */
    @Override
    public void onPause() {
        stopSpeechSession();
        super.onPause();
        // update last opened text
        if (textDao != null && challengeDone && selectedTextId != null && selectedTextId > 0L) {
            // The same timestamp goes to the database and to the preference buffer, then the
            // counters are cleared so the next visit starts counting again.
            long timestamp = System.currentTimeMillis();
            textDao.updateLastOpened(selectedTextId, timestamp);
            saveLastOpenedBuffer(selectedTextId, timestamp);
            // also score
            DialogueSyncManager score = new DialogueSyncManager(getActivity());
            score.loadLastOpened();
            challengeDone = false;
            phraseSelectCount = 0;
            textSelectCount = 0;

            // ask the list to refresh
            com.dorrevio.android.jasensei.modules.dialogues.list.fragments.DialoguesListFragment.refreshOnResume = true;
        }
    }

    // Stores the last opened time of a text in the preferences buffer
    public final void saveLastOpenedBuffer(long textId, long timestamp) {
        // The buffer is a string of "id,timestamp" entries joined by "|". The entry for textId is
        // replaced, other entries are kept, and their order follows HashSet iteration.
        SharedPreferences sh = AppPreferences.getPreferences(getActivity(), "dialogues_module_prefs");

        String rawBuffer = sh.getString("dialogues_last_opened_buffer", "");
        // An empty buffer splits into one empty item, which the length check below skips.
        String[] entries = rawBuffer.split("\\|");

        Set valuesSet = new HashSet();
        for (String item : entries) {
            if (item.length() > 0) {
                valuesSet.add(item);
            }
        }

        // entry prefix to search for
        String prefix = textId + ",";

        // Matching uses the prefix "id,", so for text 5 the buffer "5,100|15,200" keeps "15,200"
        // and drops only "5,100". Written with timestamp 300, it becomes "15,200" and "5,300" in
        // set order.
        Iterator iterator = valuesSet.iterator();
        while (iterator.hasNext()) {
            String entry = (String) iterator.next();
            if (entry.startsWith(prefix)) {
                iterator.remove();
            }
        }

        valuesSet.add(prefix + timestamp);

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object object : valuesSet) {
            if (!first) {
                sb.append("|");
            }
            sb.append((String) object);
            first = false;
        }
        String newString = sb.toString();

        // put in preferences
        sh.edit().putString("dialogues_last_opened_buffer", newString).apply();
    }

    /**
     * Same buffer scheme as saveLastOpenedBuffer, with "id,level" entries under the trophy key;
     * writing level 2 for text 5 replaces any earlier "5,..." entry.
     */
    public final void saveTrophyLevel(long textId, int level) {
        SharedPreferences sh = AppPreferences.getPreferences(getActivity(), "dialogues_module_prefs");

        String rawBuffer = sh.getString("dialogues_trophy_level_buffer", "");
        String[] entries = rawBuffer.split("\\|");

        Set valuesSet = new HashSet();
        for (String item : entries) {
            if (item.length() > 0) {
                valuesSet.add(item);
            }
        }

        // entry prefix to search for
        String prefix = textId + ",";

        Iterator iterator = valuesSet.iterator();
        while (iterator.hasNext()) {
            String entry = (String) iterator.next();
            if (entry.startsWith(prefix)) {
                iterator.remove();
            }
        }

        valuesSet.add(textId + "," + level);

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object object : valuesSet) {
            if (!first) {
                sb.append("|");
            }
            sb.append((String) object);
            first = false;
        }
        String newString = sb.toString();

        // put in preferences
        sh.edit().putString("dialogues_trophy_level_buffer", newString).apply();
    }

    /**
     * Opens the study-time session, finds the text id, opens any DAO that is null and then reloads
     * the text and its page, so the page is rebuilt on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        startSpeechSession();
        resumeFlag = false;
        // The host activity must supply the id here, since onAttach casts the activity to
        // PhraseSelectionListener.
        if (selectedTextId == null || selectedTextId < 1L) {
            // get the selected text id back from the activity
            selectedTextId = listener.getPhraseId();
        }
        // Each DAO is opened only when null, so DAOs kept across a pause are reused, while
        // phraseDao is recreated after onSaveInstanceState.
        if (textDao == null) {
            textDao = new DialogueDao(getActivity());
            textDao.open();
        }
        if (progressDao == null) {
            progressDao = new DialogueResultDao(getActivity());
            progressDao.open();
        }
        if (phraseDao == null) {
            phraseDao = new PhraseDao(getActivity());
            phraseDao.open();
        }
        if (dialogueDao == null) {
            dialogueDao = new KanjiDb(getActivity());
            dialogueDao.open5();
        }
        if (kanjiDao == null) {
            kanjiDao = new KanjiReadingDao(getActivity());
            kanjiDao.open();
        }

        // selectedTextId must be non-null here; a value of 0 or less skips loading.
        if (selectedTextId > 0L) {
            // load text
            loadText(selectedTextId);
            // load lesson HTML
            Techniques inAnimation = Techniques.DropOut;
            if (hasLoadedText) {
                loadLessonHtml(null);
            } else {
                loadLessonHtml(null);
                hasLoadedText = true;
            }
        }
    }

    /**
     * Opens the study-time activity context once; if the facade throws, both flags are cleared and
     * the screen works without tracking.
     */
    public final void startSpeechSession() {
        if (speechSessionOpen) {
            return;
        }
        try {
            StudyTimeFacade c = StudyTimeFacade.getInstance();
            TrackerSnapshot f = c.getSnapshot();
            // Lesson mode counts only when this screen is in lessons mode and the tracker is
            // already active in a lesson context.
            speechLessonMode = lessonsMode
                    && f.getState() != TrackerState.IDLE
                    && f.getContext() == ContextType.LESSON;
            c.getActivityBridge().onContextEntered();
            speechSessionOpen = true;
        } catch (Exception exception) {
            speechSessionOpen = false;
            speechLessonMode = false;
        }
    }

    /**
     * Leaves the activity context, and for a lesson that was being tracked enters the lesson
     * context again as long as the activity is still alive. Both flags are cleared even on
     * failure.
     */
    public final void stopSpeechSession() {
        if (!speechSessionOpen) {
            return;
        }
        try {
            StudyTimeFacade c = StudyTimeFacade.getInstance();
            c.getActivityBridge().onContextExited();
            if (speechLessonMode && this.isAdded() && this.getActivity() != null && !this.getActivity().isFinishing() && !this.getActivity().isDestroyed()) {
                c.getContextBridge().onContextEntered();
            }
        } catch (Exception ignored) {
        } finally {
            speechSessionOpen = false;
            speechLessonMode = false;
        }
    }

    /**
     * Both this method and pauseAudio report a paused context to the study tracker and swallow any
     * failure.
     */
    public final void stopAudio() {
        try {
            StudyTimeFacade.getInstance().getActivityBridge().onContextResumedPaused();
        } catch (Exception ignored) {
        }
    }

    public final void pauseAudio() {
        try {
            StudyTimeFacade.getInstance().getActivityBridge().onContextResumedPaused();
        } catch (Exception ignored) {
        }
    }

    /**
     * Reports playback to the tracker at most once every 900 ms. Calls at 1000 and 1500 ms count
     * once; a call at 2000 ms counts again.
     */
    public final void resumeAudio() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastAudioTime < 900L) {
            return;
        }
        lastAudioTime = now;
        try {
            StudyTimeFacade.getInstance().getActivityBridge().onWeakActivity();
        } catch (Exception ignored) {
        }
    }

    /**
     * The two callbacks below from the playback host map play and stop requests to the tracker.
     */
    public void onAudioPlayRequested() {
        resumeAudio();
    }

    public void onAudioStopRequested() {
        stopAudio();
    }

    /**
     * Request code 100 marks the settings dialog to its target fragment; the dialog reports
     * changes through the GeneralOptionsListener methods.
     */
    public void openSettingsDialog() {
        // open settings dialog
        Bundle args = new Bundle();
        settingsFragment.setArguments(args);
        settingsFragment.setTargetFragment(this, 100);
        JaSenseiApplication.showDialogFragment(getActivity(), settingsFragment, false);
    }

    /**
     * Request code 101 marks the practice dialog; its choice comes back through onModeSelected.
     */
    public final void openPracticeDialog() {
        // open practice dialog
        Bundle args = new Bundle();
        practiceFragment.setArguments(args);
        practiceFragment.setTargetFragment(this, 101);
        JaSenseiApplication.showDialogFragment(getActivity(), practiceFragment, false);
    }

    /**
     * Leaves challenge mode: the blinking stops, the challenge bars animate out and are removed in
     * their end callbacks, the normal menus fade in and the chronometer stops.
     */
    public final void showChallengeLayout() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            challengeChronometer.setAlpha(1f);
        }
        YoYo.with(Techniques.FadeOut)
                .duration(200)
                .onEnd(a -> onSlideOutEnd(a))
                .playOn(challengeAreaTopMenu);
        YoYo.with(Techniques.SlideOutDown)
                .duration(200)
                .onEnd(a -> onSlideOutDownEnd(a))
                .playOn(challengeAreaBottomMenu);
        YoYo.with(Techniques.FadeIn)
                .duration(250)
                .onStart(a -> onFadeInStart(a))
                .playOn(topMenuBackground);
        YoYo.with(Techniques.FadeIn)
                .duration(250)
                .playOn(bottomMenuBackground);
        challengeChronometer.stop();
    }

    /**
     * Back to the start state: time reset, exit shown instead of reset, primary button labelled
     * start and validation disabled until 20 seconds have passed after a new start.
     */
    public final void challengeBtnTime() {
        challengePauseStart = 0L;
        challengeTime = 0L;
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            challengeChronometer.setAlpha(1f);
        }
        long now = SystemClock.elapsedRealtime();
        challengeChronometer.setBase(now);
        challengeChronometer.stop();
        challengeExit.setVisibility(View.VISIBLE);
        challengeReset.setVisibility(View.GONE);
        challengeBtnPrimary.setVisibility(View.VISIBLE);
        challengeBtnPrimary.setEnabled(true);
        challengeBtnPrimary.setText(R.string.challenge_start);
        challengeBtnValidate.setEnabled(false);
    }

    /**
     * Acts only while the button reads pause, so calling it on a challenge that has not started or
     * is already paused changes nothing.
     */
    public final void pauseChallenge() {
        if (challengeBtnPrimary.getText().toString().equals(getString(R.string.challenge_pause))) {
            challengePauseStart = SystemClock.elapsedRealtime();
            challengeChronometer.stop();
            challengeExit.setVisibility(View.GONE);
            challengeReset.setVisibility(View.VISIBLE);
            challengeBtnPrimary.setText(R.string.challenge_resume);
            // The chronometer's alpha swings between 1 and 0 every 500 ms until a resume, reset or
            // exit cancels it.
            pulseAnimator = ObjectAnimator.ofFloat(challengeChronometer, "alpha", 1f, 0f);
            pulseAnimator.setDuration(500);
            pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
            pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnimator.start();
        }
    }

    /**
     * Enters challenge mode: the normal menus fade out and are removed in onFadeOutEnd, the
     * challenge bars slide in, and the controls return to the start state with the chronometer
     * base set to now.
     */
    public final void resetChallengeLayout() {
        challengePauseStart = 0L;
        challengeTime = 0L;
        setTopMenuVisible(false);
        YoYo.with(Techniques.FadeOut)
                .duration(200)
                .onEnd(a -> onFadeOutEnd(a))
                .playOn(topMenuBackground);
        YoYo.with(Techniques.FadeOut)
                .duration(200)
                .playOn(bottomMenuBackground);
        YoYo.with(Techniques.SlideInDown)
                .duration(250)
                .onStart(a -> onSlideInStart(a))
                .playOn(challengeAreaTopMenu);
        challengeReset.setVisibility(View.GONE);
        YoYo.with(Techniques.SlideInUp)
                .duration(250)
                .onStart(a -> onSlideInUpStart(a))
                .playOn(challengeAreaBottomMenu);
        challengeBtnPrimary.setText(R.string.challenge_start);
        challengeBtnPrimary.setEnabled(true);
        challengeBtnValidate.setVisibility(View.VISIBLE);
        challengeBtnValidate.setEnabled(false);
        challengeChronometer.setBase(SystemClock.elapsedRealtime());
    }

    /**
     * Returns whether the introduction should be shown; when the user has hidden it, only a toast
     * with its title is shown.
     */
    public final boolean shouldShowChallengeIntro() {
        SharedPreferences prefs = AppPreferences.getPreferences(requireContext(), "dialogues_module_prefs");
        boolean hidden = prefs.getBoolean("dialogues_challenge_tool_intro_hidden", false);
        if (hidden) {
            Toast.makeText(getActivity(), R.string.dialogues_challenge_info_title, Toast.LENGTH_SHORT).show();
        }
        return !hidden;
    }

    /**
     * Shows the introduction; either button hands the work to onChallengeIntroOk or
     * onChallengeIntroDontShowAgain.
     */
    public final void showChallengeInfoDialog() {
        View content = LayoutInflater.from(requireContext())
                .inflate(R.layout.fragment_dialogues_general_challenge_info, null, false);
        SharedPreferences prefs = AppPreferences.getPreferences(requireContext(), "dialogues_module_prefs");
        new MaterialAlertDialogBuilder(requireContext(), R.style.JaAlertDialogRounded)
                .setView(content)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onChallengeIntroOk(dialog, which))
                .setNegativeButton(R.string.button_dont_show_again, (dialog, which) -> onChallengeIntroDontShowAgain(prefs, dialog, which))
                .show();
    }

    /**
     * Stats are cleared only when the user confirms; cancel just closes the dialog.
     */
    public final void showResetStatsConfirmDialog() {
        View content = LayoutInflater.from(requireContext())
                .inflate(R.layout.fragment_dialogues_general_reset_stats_confirm, null, false);
        new MaterialAlertDialogBuilder(requireContext(), R.style.JaAlertDialogRounded)
                .setView(content)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetStats();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * A paused challenge opened help through onHelpClick, so it is not reset here and can still be
     * resumed.
     */
    public final void onChallengeIntroOk(DialogInterface dialog, int which) {
        if (!challengeBtnPrimary.getText().toString().equals(getString(R.string.challenge_resume))) {
            resetChallengeLayout();
        }
    }

    /**
     * Saves the choice so shouldShowChallengeIntro skips the dialog next time, then applies the
     * same paused-challenge rule as the OK button.
     */
    public final void onChallengeIntroDontShowAgain(SharedPreferences prefs, DialogInterface dialog, int which) {
        prefs.edit().putBoolean("dialogues_challenge_tool_intro_hidden", true).apply();
        if (!challengeBtnPrimary.getText().toString().equals(getString(R.string.challenge_resume))) {
            resetChallengeLayout();
        }
    }

    /**
     * Saves one challenge result off the UI thread, then opens the results screen; on failure it
     * lets the user validate again.
     */
    public class ChallengeResultTask extends AsyncTask {
        /**
         * rateA is the learner's phrases per minute and rateB the rate of the reference recording,
         * both computed in onValidateClick.
         */
        public final long elapsedTime;
        public final int sentenceCount;
        public final float rateA;
        public final float rateB;

        public ChallengeResultTask(long elapsedTime, int sentenceCount, float rateA, float rateB) {
            this.elapsedTime = elapsedTime;
            this.sentenceCount = sentenceCount;
            this.rateA = rateA;
            this.rateB = rateB;
        }

        @Override
        public Object doInBackground(Object[] voids) {
            return saveResult((Void[]) voids);
        }

        @Override
        public void onPostExecute(Object o) {
            onResult((Long) o);
        }

        /**
         * Turns the two rates into a trophy level clamped to 0..3, inserts the result, updates the
         * trophy in the database and the buffer, and stores a SHA-1 hash of the result. Any
         * exception returns -1.
         */
        public Long saveResult(Void... voids) {
            try {
                int levelType = DialogueSession.getScoreLevel(rateA, rateB);
                if (levelType < 0) levelType = 0;
                if (levelType > 3) levelType = 3;
                long resultId = progressDao.insertResult(selectedTextId, elapsedTime, sentenceCount, rateA);
                // A non-positive insert id means the row was not written, so the trophy is left
                // unchanged.
                if (resultId <= 0L) {
                    return -1L;
                }
                textDao.updateTrophyLevel(selectedTextId, levelType);
                saveTrophyLevel(selectedTextId, levelType);
                new DialogueSyncManager(getActivity()).loadTrophies();
                // The hashed string is a fixed prefix followed by the result id, the sentence
                // count and the elapsed time as decimal text. For id 7, 12 sentences and 90000 ms,
                // the prefix is followed by "71290000".
                String hash = Hashing.sha1Hex(
                        "<RESULT_HASH_SALT>"
                                + String.valueOf(resultId)
                                + String.valueOf(sentenceCount)
                                + String.valueOf(elapsedTime));
                progressDao.setResultHash(resultId, hash);
                return resultId;
            } catch (Exception e) {
                e.printStackTrace();
                return -1L;
            }
        }

        /**
         * Runs on the UI thread. On failure the guard flag and the validate button are reset; on
         * success the results activity opens and the host activity finishes.
         */
        public void onResult(Long resultId) {
            if (resultId == null || resultId == -1L) {
                resultTaskStarted = false;
                challengeBtnValidate.setEnabled(true);
                return;
            }
            Intent i = new Intent(getActivity(), DialoguesChallengeResultsActivity.class);
            i.putExtra("ARGS_SELECTED_RESULT_ID", resultId);
            i.putExtra("ARGS_SELECTED_DIALOGUE_ID", selectedTextId);
            startActivity(i);
            getActivity().finish();
        }
    }

    /**
     * Defers the change to the translation view's queue, so it runs after the current selection
     * work.
     */
    public final void updateTranslationText() {
        if (isAdded()) {
            View view = translationText;
            if (view != null) {
                view.post(() -> refreshTranslationText());
            }
        }
    }

    /**
     * Replaces the translation in the app language (English when there is no context) with a 150
     * ms fade out and a 100 ms fade in; an unchanged text is left alone.
     */
    public final void refreshTranslationText() {
        if (!this.isAdded() || this.translationText == null) {
            return;
        }
        if (this.currentPhrase == null) {
            return;
        }
        Context ctx = this.getContext();
        CharSequence newText = this.currentPhrase.getMeaning(ctx != null ? AppPreferences.getLanguage(ctx) : "en");
        if (newText == null) {
            newText = "";
        }
        CharSequence oldText = this.translationText.getText();
        if (newText.equals(oldText)) {
            return;
        }
        final CharSequence displayedText = newText;
        try {
            this.translationText.clearAnimation();
            // If the animation cannot start, the text is set directly at full opacity.
            YoYo.with(Techniques.FadeOut)
                    .duration(150)
                    .onEnd(a -> applyTranslationText(displayedText, a))
                    .playOn(this.translationText);
        } catch (Exception ex) {
            this.translationText.setAlpha(1f);
            this.translationText.setText(newText);
        }
    }

    /**
     * Called at the end of the fade out; it checks again that the fragment is attached, because
     * the view may have been detached during the animation.
     */
    public final void applyTranslationText(CharSequence newText, Animator a) {
        if (!this.isAdded() || this.translationText == null) {
            return;
        }
        this.translationText.setText(newText);
        try {
            this.translationText.clearAnimation();
            YoYo.with(Techniques.FadeIn)
                    .duration(100)
                    .playOn(this.translationText);
        } catch (Exception ex) {
            this.translationText.setAlpha(1f);
        }
    }

    /**
     * The kanji panel is 140 dp tall without the translation and 100 dp tall with it; hiding the
     * translation lets a visible kanji panel grow.
     */
    public final void hideTranslation(Techniques animation) {
        translationArea.setVisibility(View.GONE);
        if (kanjiArea.getVisibility() == View.VISIBLE) {
            // kanji area takes more space without the translation
            ConstraintLayout.LayoutParams params;
            params = (ConstraintLayout.LayoutParams) kanjiArea.getLayoutParams();
            params.height = UiUtils.dpToPx(getActivity(), 140.0f);
            kanjiArea.setLayoutParams(params);
        }
    }

    /**
     * Showing the translation shrinks a visible kanji panel back to 100 dp so both fit.
     */
    public final void showTranslation(Techniques animation) {
        translationArea.setVisibility(View.VISIBLE);
        if (kanjiArea.getVisibility() == View.VISIBLE) {
            // kanji area returns to its smaller height with the translation displayed
            ConstraintLayout.LayoutParams params;
            params = (ConstraintLayout.LayoutParams) kanjiArea.getLayoutParams();
            params.height = UiUtils.dpToPx(getActivity(), 100.0f);
            kanjiArea.setLayoutParams(params);
        }
    }

    /**
     * Makes the WebView visible, when the animation starts if one is given, or at once for null.
     */
    public final void showOriginalText(Techniques animation) {
        if (animation != null) {
            YoYo.with(animation)
                    .duration(300)
                    .onStart(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            originalTextContainer.setVisibility(View.VISIBLE);
                        }
                    })
                    .playOn(originalTextContainer);
        } else {
            // no animation
            originalTextContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void hideKanjiArea(Techniques animation) {
        kanjiArea.setVisibility(View.GONE);
    }

    /**
     * Chooses the kanji panel height from whether the translation is visible, the same 100 and 140
     * dp rule, before showing it.
     */
    public final void showKanjiArea(Techniques animation) {
        ConstraintLayout.LayoutParams params;
        // adjust height
        if (translationArea.getVisibility() == View.VISIBLE) {
            // translation displayed
            params = (ConstraintLayout.LayoutParams) kanjiArea.getLayoutParams();
            params.height = UiUtils.dpToPx(getActivity(), 100.0f);
            kanjiArea.setLayoutParams(params);
        } else {
            params = (ConstraintLayout.LayoutParams) kanjiArea.getLayoutParams();
            params.height = UiUtils.dpToPx(getActivity(), 140.0f);
            kanjiArea.setLayoutParams(params);
        }
        kanjiArea.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a photo for the profile picture when camera permission is granted; otherwise it
     * requests the permission with code 101. No camera app means no action.
     */
    public void openCamera() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) == null) {
                return;
            }
            File photoFile = getProfilePictureFile();
            Uri photoURI;
            // From Android N on, passing a file URI to another app fails, so a FileProvider
            // content URI is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", photoFile);
            } else {
                photoURI = Uri.fromFile(photoFile);
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // The photo goes to shared_pictures/profile_picture.jpg; onActivityResult then crops
            // it into the picture that loadLessonHtml reads.
            startActivityForResult(takePictureIntent, 100);
        } else {
            // Permission is missing and must be requested.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 101);
        }
    }

    /**
     * Creates the shared_pictures folder if needed and returns the camera target file inside it.
     */
    public final File getProfilePictureFile() {
        ExternalStorageManager appDir = new ExternalStorageManager(getActivity());
        File shareDirectory = new File(appDir.getExternalPath(), "shared_pictures");
        if (!shareDirectory.exists()) {
            shareDirectory.mkdirs();
        }
        File file = new File(shareDirectory, "profile_picture.jpg");
        return file;
    }

    /**
     * Crops the photo to a square of at most 300 by 300 pixels and writes it to
     * profile_picture.jpg at the root external path, the file that loadLessonHtml embeds.
     */
    private void saveProfilePicture(Uri sourceUri) {
        ExternalStorageManager appDir = new ExternalStorageManager(getActivity());
        File destinationFile = new File(appDir.getExternalPath(), "profile_picture.jpg");
        UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(destinationFile));
        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        options.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        options.setToolbarWidgetColor(ContextCompat.getColor(getActivity(), R.color.ja_white));
        uCrop.withOptions(options);
        uCrop.withAspectRatio(1, 1).withMaxResultSize(300, 300).start(getActivity(), this);
    }

    /**
     * Request 100 is the camera result, which starts the crop; a successful crop rebuilds the page
     * so the new portrait appears.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Uri imageUri = Uri.fromFile(getProfilePictureFile());
            saveProfilePicture(imageUri);
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            Log.d("TEST", "onActivityResult: CROPPED");
            // refresh html
            loadLessonHtml(null);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The host activity must implement PhraseSelectionListener, or this cast throws when the
     * fragment attaches.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (PhraseSelectionListener) activity;
    }

    /**
     * Saves the text and phrase ids when they are positive, and releases the phrase DAO, which
     * onResume opens again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedTextId != null && selectedTextId > 0L) {
            outState.putLong("SELECTED_TEXT_ID", selectedTextId);
        }
        if (selectedPhraseId != null && selectedPhraseId > 0L) {
            outState.putLong("SELECTED_PHRASE_ID", selectedPhraseId);
        }
        if (phraseDao instanceof PhraseDao) {
            phraseDao.resetHelper();
            phraseDao = null;
        }
    }

    /**
     * Releases the player whenever the screen is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopAutomatic(true);
    }

    /**
     * Opens the audio studio for a phrase when online and access is granted, shows the premium
     * offer when access is missing, and explains that a connection is needed when offline.
     */
    public void openAudioStudio(long id) {
        pauseAudio();
        if (JaSenseiApplication.isNetworkAvailable(getActivity())) {
            if (AudioStudioAccess.isAvailable(getActivity())) {
                // The automatic option is on for texts that are not custom, and for custom texts
                // only with premium.
                boolean autoCheckbox = !textRecord.isCustom() || JaSenseiApplication.isPremium(getActivity());
                AudioStudioFragment.newInstance(id, "selected_item_type_phrase", autoCheckbox).show(getParentFragmentManager(), "fragment_audio_studio");
            } else {
                JaSenseiApplication.showPremiumOffer(getActivity());
            }
        } else {
            showInternetRequiredDialog();
        }
    }

    // Show dialog saying internet connection is needed for this option to use
    private void showInternetRequiredDialog() {
        // Only a neutral back button is shown and cancelling by touch is disabled, so the dialog
        // closes only through that button.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.internet_connection_required_for_this_feature);
        builder.setNeutralButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing...
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Read by the navigation handlers to stop automatic mode before jumping.
     */
    public int getPracticeState() {
        return practiceState;
    }

    /**
     * Hides or shows the title and the three top menu buttons together when entering or leaving
     * challenge mode.
     */
    public final void setTopMenuVisible(boolean flag) {
        int v = flag ? View.VISIBLE : View.GONE;
        topMenuTitle.setVisibility(v);
        topMenuSettings.setVisibility(v);
        topMenuPractice.setVisibility(v);
        topMenuChallenge.setVisibility(v);
    }

    /**
     * Loads the kanji of the current phrase with their readings on a background thread and hands
     * them to the kanji grid.
     */
    public class KanjiLoadTask extends AsyncTask {
        final public Context appContext;
        public ArrayList ids = new ArrayList();
        public Cursor cursor;

        /**
         * The application context is taken so the task does not hold the activity. When
         * currentPhrase is set, its kanji list replaces the ids argument, so selectPhrase2 can
         * pass null.
         */
        public KanjiLoadTask(ArrayList ids) {
            Context ctx = getContext();
            appContext = (ctx != null) ? ctx.getApplicationContext() : null;
            if (ids != null) {
                this.ids = new ArrayList(ids);
            }
            if (currentPhrase != null) {
                ArrayList idsInt = currentPhrase.getKanjiList();
                this.ids = (idsInt != null) ? new ArrayList(idsInt) : new ArrayList();
            }
        }

        @Override
        public Object doInBackground(Object[] voids) {
            return loadKanji((Void[]) voids);
        }

        @Override
        public void onPostExecute(Object o) {
            onLoaded((Boolean) o);
        }

        /**
         * Cancellation closes any open cursor and clears the fragment's reference only if it still
         * points at this task.
         */
        @Override public void onCancelled() {
            super.onCancelled();
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (kanjiLoadTask == this) {
                kanjiLoadTask = null;
            }
            Log.d("TASK KANJI", "CANCELLED");
        }

        /**
         * Opens its own KanjiDb and KanjiReadingDao, reads the kanji rows sorted, then builds one
         * row item for each kanji with its readings. Everything opened is closed in finally.
         */
        public Boolean loadKanji(Void... voids) {
            // The shared list is replaced at the start, so the grid only receives what this task
            // builds.
            kanjiItems = new ArrayList();
            if (isCancelled() || appContext == null) {
                return Boolean.FALSE;
            }
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
            KanjiDb d = null;
            KanjiReadingDao k = null;
            try {
                d = new KanjiDb(appContext);
                d.open5();
                k = new KanjiReadingDao(appContext);
                k.open();
                // A null cursor counts as success with an empty list.
                cursor = d.fetchByIdsSorted(ids, null);
                if (cursor == null) {
                    return Boolean.TRUE;
                }
                Hashtable eRelKanji = new Hashtable();
                // Two passes over the cursor: the first collects every _id so all readings come
                // from one call, and the second builds the items.
                cursor.moveToPosition(-1);
                ArrayList phraseIds = new ArrayList();
                while (cursor != null && cursor.moveToNext() && !isCancelled()) {
                    phraseIds.add(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                }
                eRelKanji = k.getReadingsByKanjiIds(phraseIds);
                cursor.moveToPosition(-1);
                while (cursor != null && cursor.moveToNext() && !isCancelled()) {
                    if (!isCancelled() && cursor != null) {
                        KanjiEntry c = new KanjiEntry(cursor);
                        // Readings are looked up by the kanji id; a kanji without readings gets
                        // null.
                        ArrayList eRelBud = (ArrayList) eRelKanji.get(c.getId());
                        KanjiRowItem item = new KanjiRowItem(String.valueOf(c.getId()), c, eRelBud);
                        kanjiItems.add(item);
                    }
                }
                return Boolean.TRUE;
            } catch (RuntimeException e) {
                Log.e("DialoguesGeneralFragment", "Unable to load kanji list in background", e);
                return Boolean.FALSE;
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                if (k != null) {
                    k.close();
                }
                if (d != null) {
                    d.close();
                }
            }
        }

        /**
         * Runs on the UI thread. It clears the fragment's reference only if it is still this task,
         * and updates the grid only on success while not cancelled and still attached.
         */
        public void onLoaded(Boolean success) {
            if (kanjiLoadTask == this) {
                kanjiLoadTask = null;
            }
            if (!Boolean.TRUE.equals(success) || isCancelled() || !isAdded() || kanjiAdapter == null) {
                return;
            }
            kanjiAdapter.updateDataSet(kanjiItems);
        }
    }

}
