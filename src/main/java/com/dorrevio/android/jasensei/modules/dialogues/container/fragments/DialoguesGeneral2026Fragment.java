/*
 * Shows one dialogue as a scrollable list of phrase rows, with a translation pane and a kanji grid
 * for the selected phrase. It also plays phrase audio and runs a timed reading challenge whose
 * score is saved to the database. onResume opens the DAOs, loads the dialogue and calls
 * refreshPhraseView, which builds the rows and selects a phrase; selectPhrase then loads that
 * phrase, its translation and a background kanji lookup. Audio plays either through a single
 * MediaPlayer from Phrase.play (mode 1) or through a PlaybackFacade queue in automatic practice
 * (mode 2), and both feed progress into the shared playbackState through a 100 ms ticker on the
 * main handler. User actions are reported to StudyTimeFacade, and last-opened times and trophy
 * levels are written both to the database and to preference strings that are then synced.
 */
package com.dorrevio.android.jasensei.modules.dialogues.container.fragments;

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
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.dialogues.container.activities.DialoguesChallengeResultsActivity;
import com.dorrevio.android.jasensei.modules.dialogues.list.fragments.DialoguesListFragment;
import com.dorrevio.android.jasensei.modules.dialogues.study_reference.activities.DialoguesStudyReferenceActivity;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;
import com.yalantis.ucrop.UCrop;

import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;

import app.common.ItemAdapter;
import app.audiostudio.AudioStudioFragment;
import callbacks.PhraseSelectionListener;
import callbacks.SettingsListener;
import androidx.core.content.ContextCompat;
import app.database.DialogueDao;
import app.database.DialogueResultDao;
import app.database.KanjiDb;
import app.database.KanjiReadingDao;
import app.database.PhraseDao;
import app.dialogue.LessonHeaderItem;
import app.dialogue.ReferenceItem;
import app.dialogue.UtteranceItem;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.dialogues2.Dialogue;
import app.dialogues2.DialogueSession;
import app.dialogues2.DialogueSyncManager;
import app.kanji2.KanjiEntry;
import app.listadapter.ItemListAdapter;
import app.kanji.ui.KanjiRowItem;
import app.dialogues3.GeneralOptionsFragment;
import app.dialogues3.PracticeDialogFragment;
import app.phrasedetail.PhraseDetailsHelper;
import app.audiocache.Phrase;
import tts.player.PlaybackFacade;
import tts.player.PlaybackQueue;
import app.prefs.AppPreferences;
import app.model2.SessionHelper;
import app.settings2.ReaderSettings;
import app.settings2.ReaderSettingsAdapter;
import app.storage.ExternalStorageManager;
import app.access.AudioStudioAccess;
import app.studytime.ContextType;
import app.studytime.StudyTimeFacade;
import app.studytime.TrackerSnapshot;
import app.studytime.TrackerState;
import app.display.Hashing;
import app.display.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * Implements the listener interfaces of the options and practice dialogs, the kanji and phrase
 * list adapters and the playback queue, so those components call back into methods of this
 * fragment such as onModeSelected, onItemSelected, onItemAction and onPlaybackFinished.
 */
public class DialoguesGeneral2026Fragment extends Fragment implements PracticeDialogFragment.PracticeListener, ItemListAdapter.ItemListener, GeneralOptionsFragment.GeneralOptionsListener, PlaybackQueue.PlaybackHost, ReaderSettingsAdapter.ListActions, SettingsListener {

    public DialoguesGeneral2026Fragment() {}

    public ConstraintLayout rootContainer;

    // Top menu
    public ConstraintLayout topMenusContainer;
    public FrameLayout topMenuBackground;
    public TextView topMenuTitle;
    public MaterialButton topMenuSettings, topMenuPractice, topMenuChallenge;

    // Challenge area in top menu
    public ConstraintLayout challengeAreaTopMenu;
    public MaterialButton challengeExitButton, challengeResetButton, challengeHelpButton;
    public Chronometer challengeChronometer;

    // Original dialogue text area
    public RecyclerView originalTextContainer;

    // Kanji area
    public LinearLayoutCompat kanjiArea;
    public RecyclerView kanjiRecyclerView;

    // Translation area
    public ScrollView translationArea; //scrollview
    public TextView translationText;

    // Bottom menu
    public FrameLayout bottomMenuBackground;
    public ConstraintLayout sentenceToolsArea;
    public MaterialButton playAutomaticButton, pauseAutomaticButton;
    public MaterialButton kanjiButton, translateButton, detailedViewButton;

    // Navigation area in bottom menu
    public ConstraintLayout navigationArea;
    public MaterialButton previousButton, nextButton;

    // Challenge area in bottom menu
    public ConstraintLayout challengeAreaBottomMenu;
    public MaterialButton challengePrimaryButton, challengeValidateButton;

    public ContentLoadingProgressBar loadingProgressBar;
    public DialogueDao dialogueDao;
    public DialogueResultDao dialogueResultDao;
    public PhraseDao phraseDao;
    public KanjiDb kanjiDb;
    public KanjiReadingDao kanjiReadingDao;
    public PlaybackFacade playbackFacade = null;
    /**
     * 1 means normal tap-to-play of single phrases and 2 means automatic practice driven by
     * PlaybackFacade; startChallenge sets 2, stopChallenge always puts it back to 1, and
     * selectNextPhrase only advances while it is 2.
     */
    public int mode = 1; //default
    public PhraseSelectionListener listener; //callback to the hosting activity
    public Cursor dialogueCursor, phraseCursor, kanjiCursor, readingCursor;
    public Long dialogueId;
    /**
     * 0 or a negative value means no phrase is selected; most handlers test phraseId > 0 before
     * acting on it.
     */
    public Long phraseId = 0L;
    public Dialogue dialogue; //the dialogue displayed by the fragment
    public Phrase currentPhrase;
    /**
     * Holds the Long phrase ids of the dialogue in display order; previous/next navigation and
     * automatic practice move through it with indexOf, so the order here is the order the user
     * sees.
     */
    public ArrayList phraseIds = new ArrayList();
    public boolean isCreatedFlag = false;
    public boolean hasShownOnce = false;
    public KanjiListTask kanjiListTask;
    public List kanjiItems = new ArrayList<>();
    public List rowItems = new ArrayList<>();
    /**
     * The same object is handed to ReaderSettingsAdapter in setupPhraseRecycler; the fragment
     * edits its fields in place (lastId, darkTheme, sortMode, pageIndex, selectedId, flags) and
     * then notifies the adapter, either fully through refreshUi or per row through a payload.
     */
    public ReaderSettings playbackState = new ReaderSettings();
    public ReaderSettingsAdapter phraseAdapter;
    public ItemListAdapter kanjiAdapter;

    /**
     * Every progress and UI update below is posted to the main looper through this handler;
     * removing progressTicker before each post keeps at most one pending tick.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public MediaPlayer mediaPlayer; // ACTIVE MEDIAPLAYER OBJECT FOR CURRENTLY PLAYED PHRASE
    /**
     * Re-arms itself through updatePlaybackProgress every 100 ms while a phrase plays, and stops
     * re-arming once playbackState shows nothing playing.
     */
    public final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            updatePlaybackProgress();
        }
    };

    // true while playback is driven by the lesson PlaybackFacade instead of a single phrase player
    public boolean isPlayingLesson = false;

    //pending seek request: phrase id and relative position (0..1), -1 when none
    public Long seekPhraseId = 0L;
    /**
     * Consumed at most once: computeSeekPosition applies it to the player and then calls
     * resetPlaybackState. Example: a tap at 250 ms on a 1000 ms scale stores 0.25, and a 4000 ms
     * clip then seeks to 1000 ms.
     */
    public float seekRatio = -1f;

    public GeneralOptionsFragment settingsDialog = new GeneralOptionsFragment();
    public PracticeDialogFragment secondSettingsDialog = new PracticeDialogFragment();

    /**
     * Set from a level by setPlaybackSpeedLevel and passed to both Phrase.play and PlaybackQueue
     * when playback starts, so a change only affects the next phrase started.
     */
    public float playbackSpeed = 1f;
    public boolean isLessonMode = false;

    public int phraseOpenCount = 0; //number of phrases opened in the current session
    public int playCount = 0;           // nombre de lectures de phrase
    /**
     * Becomes true after 4 phrase selections, 4 plays or a validated challenge; onPause then
     * records the last-opened time and resets this flag and both counters.
     */
    public boolean isCountedForStats = false;
    //for the timer
    public long challengePausedTotal = 0L;
    /**
     * challengePauseStart holds elapsedRealtime at the moment of a pause and is 0 while the timer
     * runs; challengePausedTotal sums all paused time since Start.
     */
    public long challengePauseStart = 0L;
    /**
     * Stays true while a score is being saved, so repeated Validate taps can't start a second
     * ChallengeScoreTask; onResult clears it only when saving failed.
     */
    public boolean isScoreSaving = false;

    /**
     * Time of the last activity report, used by notifySpeechActivity to throttle reports to one
     * per 900 ms.
     */
    public long lastScrollTime = 0;
    public boolean isSpeechSessionOpen = false;
    /**
     * isSpeechSessionOpen pairs each openSpeechSession with one releaseSpeechSession;
     * isSpeechSessionCounted records whether the lesson-level context must also be exited on
     * release.
     */
    public boolean isSpeechSessionCounted = false;

    public RecyclerView.LayoutManager gridLayoutManager;
    /**
     * hideChallengeOverlay runs whether or not the intro dialog appears. Both dialog buttons run
     * it again when pressed, unless a challenge is paused.
     */
    private void onChallengeModeClick(View view) {
        stopSpeechService();
        //show the challenge intro unless the user chose to hide it
        if (shouldShowChallengeIntro()) { showChallengeInfoDialog(); }
        // show() on the dialog returns at once, so the challenge bars slide in behind the intro
        // dialog even when it is shown.
        hideChallengeOverlay();
    }

    /**
     * The dialog can't be dismissed by back or an outside tap; only the neutral button closes it,
     * and that button does nothing else.
     */
    private void showInternetRequiredDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.internet_connection_required_for_this_feature);
        builder.setNeutralButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void setupPreferences() {
        AppPreferences.getPreferences(getActivity(), "dialogues_module_prefs");
    }

    /**
     * Blinks the chronometer while a challenge is paused. Each place that cancels it also sets
     * alpha back to 1, because cancelling leaves the view at whatever alpha it had reached.
     */
    public ObjectAnimator underlineAnimator;
    /**
     * Crops the given image to a square of at most 300 x 300 pixels and writes it to
     * profile_picture.jpg in the external storage folder. Because the crop is started with this
     * fragment, its result comes back to onActivityResult with UCrop.REQUEST_CROP.
     */
    private void startCrop(@NonNull Uri uri) {
        String destinationFileName = "profile_picture.jpg";
        ExternalStorageManager esm = new ExternalStorageManager(getActivity());
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(esm.getExternalPath(), destinationFileName)));

        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        options.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        options.setToolbarWidgetColor(ContextCompat.getColor(getActivity(), R.color.ja_white));

        uCrop.withOptions(options);

        uCrop.withAspectRatio(1, 1);
        uCrop.withMaxResultSize(300, 300);
        uCrop.start(getActivity(), this);
    }

    /**
     * Must run before any other method that touches the view fields; onViewCreated calls it first,
     * and everything after that assumes these references are non-null.
     */
    private void bindViews(@NonNull View view) {
        rootContainer = view.findViewById(R.id.root_container);

        topMenusContainer = view.findViewById(R.id.top_menus_container);
        topMenuBackground = view.findViewById(R.id.top_menu_background);
        topMenuTitle = view.findViewById(R.id.top_menu_title);
        topMenuSettings = view.findViewById(R.id.top_menu_settings);
        topMenuPractice = view.findViewById(R.id.top_menu_practice);
        topMenuChallenge = view.findViewById(R.id.top_menu_challenge);

        challengeAreaTopMenu = view.findViewById(R.id.challenge_area_top_menu);
        challengeExitButton = view.findViewById(R.id.challenge_exit);
        challengeResetButton = view.findViewById(R.id.challenge_reset);
        challengeChronometer = view.findViewById(R.id.challenge_chronometer);
        challengeHelpButton = view.findViewById(R.id.challenge_help);

        originalTextContainer = view.findViewById(R.id.original_text_container);

        kanjiArea = view.findViewById(R.id.kanji_area);
        kanjiRecyclerView = view.findViewById(R.id.kanji_recyclerview);

        translationArea = view.findViewById(R.id.translation_area);
        translationText = view.findViewById(R.id.translation_text);

        bottomMenuBackground = view.findViewById(R.id.bottom_menu_background);
        sentenceToolsArea = view.findViewById(R.id.bottom_menu_sentence_tools_area);
        playAutomaticButton = view.findViewById(R.id.bottom_menu_play_automatic);
        pauseAutomaticButton = view.findViewById(R.id.bottom_menu_pause_automatic);
        kanjiButton = view.findViewById(R.id.bottom_menu_kanji);
        translateButton = view.findViewById(R.id.bottom_menu_translate);
        detailedViewButton = view.findViewById(R.id.bottom_menu_detailed_view);

        navigationArea = view.findViewById(R.id.navigation_previous_next_area);
        previousButton = view.findViewById(R.id.navigation_previous);
        nextButton = view.findViewById(R.id.navigation_next);

        challengeAreaBottomMenu = view.findViewById(R.id.challenge_area_bottom_menu);
        challengePrimaryButton = view.findViewById(R.id.challenge_btn_primary);
        challengeValidateButton = view.findViewById(R.id.challenge_btn_validate);

        loadingProgressBar = view.findViewById(R.id.loading_progressbar);

        //hide the detailed view button on large landscape screens
        boolean isTablet = getResources().getBoolean(R.bool.is_land) && getResources().getBoolean(R.bool.screen_is_large);
        if (isTablet) {
            detailedViewButton.setVisibility(View.GONE);
        };

        // Validate becomes enabled once 20 s have passed since the chronometer base. Resuming
        // moves the base forward by the paused time, so pauses don't count, and while paused the
        // chronometer is stopped, so no ticks arrive.
        challengeChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Example: with a base set at 50,000 ms, a tick at 70,000 ms gives 20,000 and
                // enables the button.
                long elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();

                if (!challengeValidateButton.isEnabled()) {
                    if (elapsedMillis >= 20000) {
                        challengeValidateButton.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds rowItems from scratch: a lesson header or a top reference row, one UtteranceItem
     * per loaded phrase, and a bottom reference row outside lesson mode. It then pushes the rows
     * to the adapter, selects a phrase and optionally animates the list. Display flags and the
     * text size are re-read from preferences each time, so it also reapplies settings after the
     * options dialog.
     */
    public void refreshPhraseView(Techniques technique) {
        if (getActivity() == null) return;
        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "dialogues_module_prefs");
        // Text size level defaults to 2; onLevelChanged stores it and redraws before the rows are
        // rebuilt below.
        int textSize = prefs.getInt("dialogues_text_font_size", 2);
        onLevelChanged(textSize);
        playbackState.showAll = prefs.getBoolean("dialogues_display_furigana", true);
        playbackState.showKanji = prefs.getBoolean("dialogues_display_romaji", true);
        playbackState.showKana = prefs.getBoolean("dialogues_display_spaces", true);
        playbackState.showRomaji = getResources().getBoolean(R.bool.night_mode);
        playbackState.textSize = textSize;
        playbackState.language = AppPreferences.getLanguage(getActivity());
        playbackState.fontName = getLanguageName();
        playbackState.storageDir = new File(new ExternalStorageManager(getActivity()).getExternalPath(), "profile_picture.jpg");
        rowItems.clear();
        Dialogue d = dialogue;
        if (d != null) {
            topMenuTitle.setText(d.getTitle(AppPreferences.getLanguage(getActivity())));
            if (isLessonMode) {
                String headerImagePath = "";
                if (d.isCustom()) {
                    if (JaSenseiApplication.isNetworkAvailable(getActivity())) {
                        // Only custom dialogues with a network connection get a header image; the
                        // id is offset by 10000, so dialogue 10003 uses image 3.jpg. Otherwise the
                        // path stays empty.
                        headerImagePath = JaSenseiApplication.getBaseUrl() + "/images/lecons/jasensei/" + (d.getId() - 10000L) + ".jpg";
                    }
                }
                rowItems.add(new LessonHeaderItem(d.getId(), d.getTitle(AppPreferences.getLanguage(getActivity())), getLessonIntro(d.getId()), headerImagePath));
            } else {
                rowItems.add(new ReferenceItem("references_top"));
            }
            // When the dialogue has no phrase ids, phraseIds keeps its previous list and no
            // utterance rows are added.
            ArrayList ids = d.getPhraseIds();
            if (ids != null && ids.size() > 0) {
                phraseIds = ids;
                // The flag flips each time the speaker changes, giving alternating row styles per
                // speaker. Example: speakers A, A, B, A give even = true, true, false, true;
                // starting from -1 makes the first phrase always flip to true.
                long lastCharacterId = -1; //the first one will always be different
                boolean even = false;
                for (int i = 0; i < phraseIds.size(); i++) {
                    long id = (long) phraseIds.get(i);
                    if (phraseDao != null) {
                        phraseCursor = phraseDao.getPhraseById(id);
                        // A phrase is used only when the query returns exactly one row; any other
                        // count skips it, and the cursor is still closed just below.
                        if (phraseCursor != null && phraseCursor.getCount() == 1) {
                            phraseCursor.moveToPosition(0);
                            Phrase phrase = new Phrase(phraseCursor);
                            phraseCursor.close();
                            phraseCursor = null;
                            long currCharacterId = phrase.getCharacterId();
                            if (currCharacterId != lastCharacterId) {
                                even = !even;
                            }
                            // Only phrases with an empty format get a row, but lastCharacterId is
                            // still updated for every loaded phrase, so skipped phrases can still
                            // change the alternation.
                            if (phrase.getFormat().equals("")) {
                                rowItems.add(new UtteranceItem(phrase, i, even));
                            }
                            lastCharacterId = currCharacterId;
                        }
                        if (phraseCursor != null) {
                            phraseCursor.close();
                            phraseCursor = null;
                        }
                    }
                }
            }
            if (!isLessonMode) {
                rowItems.add(new ReferenceItem("references_bottom"));
            }
        }
        if (phraseAdapter != null) {
            phraseAdapter.updateDataSet(rowItems);
        }
        // Keeps the previous selection when that phrase is still in this dialogue, as after a
        // restore, and falls back to the first phrase otherwise; either way the list scrolls to
        // it.
        if (phraseIds.size() > 0) {
            if (phraseId != null && phraseId > 0 && phraseIds.contains(phraseId)) {
                selectPhrase(phraseId, true);
            } else {
                selectPhrase(((Long) phraseIds.get(0)), true);
            }
        }
        if (technique != null) animateTechnique(technique);
    }

    @Override
    public void onSpacesChanged(boolean show) {
        setSpacesVisible(show);
    }

    public final void hideMenusAfterAnimation(Animator animator) {
        topMenuBackground.setVisibility(View.GONE);
        bottomMenuBackground.setVisibility(View.GONE);
        sentenceToolsArea.setVisibility(View.GONE);
        navigationArea.setVisibility(View.GONE);
    }
    /**
     * Records the new player and phrase, then seeds the position from any pending seek in
     * per-mille (a ratio of 0.25 gives 250). pageIndex stays 0 until the ticker learns the
     * duration, and darkTheme = true marks the phrase as playing. Both the old and the new row are
     * refreshed before the ticker restarts.
     */
    public final void startPlayback(Long id, MediaPlayer player, boolean isLesson) {
        ReaderSettings uiState = playbackState;
        Long previousId = uiState.lastId;
        mediaPlayer = player;
        isPlayingLesson = isLesson;
        uiState.lastId = id;
        uiState.sortMode = computeProgress(id);
        uiState.pageIndex = 0;
        uiState.darkTheme = true;
        updateProgressPair(previousId, id);
        mainHandler.removeCallbacks(progressTicker);
        mainHandler.post(progressTicker);
    }

/**
 * Always clears the playing state and refreshes the old row. The shared player is only stopped for
 * single-phrase playback, since during practice the facade owns it; emitEndUpdate false skips that
 * stop.
 */
public final void stopPlayback(boolean emitEndUpdate) {
        // Stop any pending progress callbacks
        mainHandler.removeCallbacks(progressTicker);
        // Stop playback ONLY for per-phrase playback; lesson mode is controlled by PlaybackFacade.
        if (emitEndUpdate && !isPlayingLesson && mediaPlayer != null) {
            Phrase.stopCurrent();
            mediaPlayer = null;
        }
        clearPlaybackState(true);
    }

    public final void showChallengeArea(Animator anim) {
        challengeAreaTopMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Clears any pending seek, then stops whichever kind of playback is running: a single phrase
     * in mode 1, otherwise the practice queue.
     */
    public final void togglePlayback() {
        resetPlaybackState();
        boolean isProgressPlayback = !isPlayingLesson && getMode() == 1;
        if (isProgressPlayback) {
            stopPlayback(true);
        } else {
            stopChallenge(false);
        }
    }

    @Override
    public void openSettings() {
        stopSpeechService();
        showSettings();
    }
    @Override
    public void onAudioSpeedChanged(int changed) {
        setPlaybackSpeedLevel(changed);
    }

    public final void showChallengeBottomMenu(Animator anim) {
        challengeAreaBottomMenu.setVisibility(View.VISIBLE);
    }
    @Override
    public void onCameraRequested() {
        stopSpeechService();
        launchCamera();
    }
    public void launchCamera() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 101);
        } else {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (i.resolveActivity(getActivity().getPackageManager()) != null) {
                File f = getProfilePictureFile();
                Uri capturedUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", f): Uri.fromFile(f);
                i.putExtra(MediaStore.EXTRA_OUTPUT, capturedUri);
                startActivityForResult(i, 100);
            }
        }
    }

    public final void hideChallengeArea(Animator anim) {
        challengeAreaTopMenu.setVisibility(View.GONE);
    }

    /**
     * Returns without re-posting when nothing is marked as playing, which is how the ticker ends.
     * A missing player or a player that isn't playing yet keeps polling every 100 ms. While
     * playing, a pending seek is applied once; otherwise the current position is read. The value
     * is clamped to the duration, stored as pageIndex = duration and sortMode = position, and
     * pushed to the row.
     */
    public final void updatePlaybackProgress() {
        if (!playbackState.darkTheme || playbackState.lastId == null || playbackState.lastId <= 0) {
            return;
        }
        MediaPlayer player = getActivePlayer();
        if (player == null) {
            mainHandler.postDelayed(progressTicker, 100);
            return;
        }
        try {
            if (player.isPlaying()) {
                int duration = Math.max(0, player.getDuration());
                // Example: a pending ratio of 0.5 with a 4000 ms duration seeks to 2000 ms and
                // clears the pending seek, so later ticks read getCurrentPosition instead.
                int position = computeSeekPosition(playbackState.lastId, duration);
                if (position >= 0) {
                    try {
                        player.seekTo(position);
                    } catch (IllegalStateException ignored) {
                    }
                } else {
                    position = Math.max(0, player.getCurrentPosition());
                }
                if (duration > 0) {
                    position = Math.min(position, duration);
                }
                playbackState.pageIndex = duration;
                playbackState.sortMode = position;
                updateProgress(playbackState.lastId);
                // Checked again after the seek and row update, so a clip that has just ended stops
                // the ticker instead of posting one more tick.
                if (player.isPlaying()) {
                    mainHandler.postDelayed(progressTicker, 100);
                }
            } else {
                mainHandler.postDelayed(progressTicker, 100);
            }
        } catch (IllegalStateException ignored) {
            mainHandler.postDelayed(progressTicker, 100);
        }
    }

    public final void hideChallengeBottomMenu(Animator anim) {
        challengeAreaBottomMenu.setVisibility(View.GONE);
    }

    /**
     * Stores "id,timestamp" entries joined by "|" under one preference key, replacing any entry
     * for this id. Matching uses the prefix "id," so id 5 doesn't remove "15,…". Example:
     * "5,100|7,200" with id 5 at 300 becomes "7,200" and "5,300"; because the entries pass through
     * a HashSet, their order isn't kept.
     */
    public final void saveLastOpenedBuffer(long id, long openedAt) {
        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "dialogues_module_prefs");
        String existing = prefs.getString("dialogues_last_opened_buffer", "");
        Set<String> buffer = new HashSet<>();
        for (String entry : existing.split("\\|")) {
            if (entry.length() > 0) buffer.add(entry);
        }
        String prefix = id + ",";
        Iterator<String> iterator = buffer.iterator();
        while (iterator.hasNext()) {
            String entry = iterator.next();
            if (entry.startsWith(prefix)) {
                iterator.remove();
            }
        }
        buffer.add(prefix + openedAt);
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (String entry : buffer) {
            if (!first) builder.append("|");
            builder.append(entry);
            first = false;
        }
        prefs.edit().putString("dialogues_last_opened_buffer", builder.toString()).apply();
    }

    @Override
    public void onTextSizeChanged(int size) {
        onLevelChanged(size);
    }

    public final void showMenusAfterAnimation(Animator anim) {
        setTopMenusVisible(true);
        topMenuBackground.setVisibility(View.VISIBLE);
        bottomMenuBackground.setVisibility(View.VISIBLE);
        sentenceToolsArea.setVisibility(View.VISIBLE);
        navigationArea.setVisibility(View.VISIBLE);
    }

    /**
     * Posting to the view's queue runs the fade after the current frame work; nothing is scheduled
     * once the fragment is detached or before views are bound.
     */
    public final void scheduleTranslationUpdate() {
        if (!isAdded() || translationText == null) return;
        translationText.post(this::updateTranslationText);
    }

    public final void refreshAdapter() {
        phraseAdapter.notifyDataSetChanged();
    }

    /**
     * Same "id,value|id,value" format and replace-by-prefix rule as saveLastOpenedBuffer, with the
     * trophy level as the value; resetStats writes 0 here.
     */
    public final void saveTrophyLevel(long id, int trophyLevel) {
        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "dialogues_module_prefs");
        String existing = prefs.getString("dialogues_trophy_level_buffer", "");
        Set<String> buffer = new HashSet<>();
        for (String entry : existing.split("\\|")) {
            if (entry.length() > 0) buffer.add(entry);
        }
        String prefix = id + ",";
        Iterator<String> iterator = buffer.iterator();
        while (iterator.hasNext()) {
            String entry = iterator.next();
            if (entry.startsWith(prefix)) {
                iterator.remove();
            }
        }
        buffer.add(id + "," + trophyLevel);
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (String entry : buffer) {
            if (!first) builder.append("|");
            builder.append(entry);
            first = false;
        }
        prefs.edit().putString("dialogues_trophy_level_buffer", builder.toString()).apply();
    }

    /**
     * The position comes from the adapter's indexOfItem, and a negative index means the phrase has
     * no row, so nothing is notified. A null payload rebinds the whole row; a payload such as
     * "dialogue_audio_progress" lets the row update only its progress.
     */
    public final void updateItemPayload(Long phraseId, Object payload) {
        int position = phraseAdapter.indexOfItem(phraseId);
        if (position >= 0) {
            if (payload == null) {
                phraseAdapter.notifyItemChanged(position);
            } else {
                phraseAdapter.notifyItemChanged(position, payload);
            }
        }
    }

    /**
     * Advances automatic practice: it runs only in mode 2, about 100 ms after a queued phrase
     * finishes (posted by onPlaybackFinished). It moves to the following phrase and starts a new
     * queue there, and ends practice when there is no current phrase, it isn't in the list, or the
     * last phrase was reached.
     */
    public final void selectNextPhrase() {
        if (mode != 2) {
            return;
        }
        if (phraseIds == null || phraseIds.isEmpty() || phraseId == null || phraseId <= 0) {
            //stop the service.
            stopChallenge(false);
            return;
        }
        int currentIndex = phraseIds.indexOf(phraseId);
        if (currentIndex == -1) {
            //stop the service.
            stopChallenge(false);
            return;
        }
        int nextIndex = currentIndex+1;
        if (nextIndex < phraseIds.size()) {
            //continue with the next phrase
            Long nextPhraseId = (Long)phraseIds.get(nextIndex);
            stopSpeechService();
            selectPhrase(nextPhraseId, true);
            startChallenge();
        } else {
            //last phrase reached: stop the challenge.
            stopChallenge(false);
        }
    }

    public final void onExitChallengeClick(View view) {
        stopSpeechService();
        hideChallengeUi();
    }
    @Override
    public void onResetRequested() {
        showResetStatsDialog();
    }

    public final void onResetChallengeClick(View view) {
        stopSpeechService();
        resetChallengeUi();
    }

    /**
     * The button's current text acts as the timer state: Start → Pause → Resume → Pause. Start
     * zeroes the pause totals, sets the base to now and keeps Validate disabled until the 20 s
     * tick rule enables it. Resume shifts the base forward by the paused time. Example: paused at
     * 30 s and resumed 5 s later, the base moves by 5,000 ms, so the display continues from 30 s
     * and the total grows by 5,000.
     */
    public final void onChallengeButtonClick(View view) {
        stopSpeechService();
        if (challengePrimaryButton.getText().toString().equals(getString(R.string.challenge_start))) {
            challengePausedTotal = 0L;
            challengePauseStart = 0L;
            long base = SystemClock.elapsedRealtime();
            challengeChronometer.setBase(base);
            challengeChronometer.start();
            challengeExitButton.setVisibility(View.GONE);
            challengeResetButton.setVisibility(View.VISIBLE);
            challengePrimaryButton.setText(R.string.challenge_pause);
            challengeValidateButton.setEnabled(false);
            Toast.makeText(getActivity(),R.string.dialogues_challenge_start_speaking, Toast.LENGTH_SHORT).show();
        } else if (challengePrimaryButton.getText().toString().equals(getString(R.string.challenge_pause))) {
            pauseChallengeTimer();
        } else if (challengePrimaryButton.getText().toString().equals(getString(R.string.challenge_resume))) {
            if (underlineAnimator != null) {
                underlineAnimator.cancel();
                challengeChronometer.setAlpha(1);
            }
            long now = SystemClock.elapsedRealtime();
            long pausedDelta = now - challengePauseStart;
            challengePausedTotal += pausedDelta;
            challengeChronometer.setBase(challengeChronometer.getBase() + pausedDelta);
            challengeChronometer.start();
            challengePauseStart = 0L;
            challengeExitButton.setVisibility(View.GONE);
            challengeResetButton.setVisibility(View.VISIBLE);
            challengePrimaryButton.setText(R.string.challenge_pause);
        }
    }

    /**
     * Pauses only if the timer is running. Either dialog button then keeps a paused challenge as it
     * is.
     */
    public final void onChallengeHelpClick(View view) {
        stopSpeechService();
        pauseChallengeTimer();
        showChallengeInfoDialog();
    }

    /**
     * Measures the reading time up to the pause moment when paused, otherwise up to now; the base
     * already excludes earlier pauses. It then derives characters per minute for the user and for
     * the recorded audio and saves the score in the background. Example: 120 characters in 90,000
     * ms is 1.5 min, or 80 per minute; with 60,000 ms of audio that is 120 per minute.
     */
    public final void onChallengeValidateClick(View view) {
        startSpeechService();
        challengeValidateButton.setEnabled(false);
        isCountedForStats = true;
        long base = challengeChronometer.getBase();
        long pauseStart = challengePauseStart;
        long now = pauseStart > 0L ? pauseStart : SystemClock.elapsedRealtime();
        long elapsed = now - base;
        Log.i("ELAPSED TIME", "onViewCreated: " + elapsed);
        hideChallengeUi();
        int characterCount = dialogue.getWordCount();
        int audioDurationMillis = dialogue.getAudioDuration();
        // A zero elapsed time or a missing audio duration counts as 0.001 minutes, so the
        // divisions below never divide by zero.
        float elapsedMinutes = elapsed > 0L ? ((float) elapsed) / (60f * 1000f) : 0.001f;
        float audioMinutes = audioDurationMillis > 0 ? ((float) audioDurationMillis) / (60f * 1000f) : 0.001f;
        float characterPerMinuteReal = ((float) characterCount) / elapsedMinutes;
        float characterPerMinuteAudio = ((float) characterCount) / audioMinutes;
        // The flag stays set on success, since onResult then finishes the activity; only a failed
        // save clears it.
        if (!isScoreSaving) {
            isScoreSaving = true;
            challengeScoreTask = new ChallengeScoreTask(elapsed, characterCount, characterPerMinuteReal, characterPerMinuteAudio);
            challengeScoreTask.execute(new Void[0]);
        }
    }

    /**
     * Runs the database writes of a finished challenge off the main thread; the rates are captured
     * when the task is built, and onPostExecute hands the result id back on the main thread.
     */
    public class ChallengeScoreTask extends AsyncTask {
        public final long elapsedMillis;
        public final int charCount;
        public final float charsPerMinute;
        public final float rateCharsPerMinute;

        public ChallengeScoreTask(long elapsed, int characterCount, float characterPerMinuteReal, float characterPerMinuteAudio) {
            elapsedMillis = elapsed;
            charCount = characterCount;
            charsPerMinute = characterPerMinuteReal;
            rateCharsPerMinute = characterPerMinuteAudio;
        }

        /**
         * Clamps the trophy level to 0..3, inserts the result row, then updates the trophy in the
         * database and in the preference buffer and resyncs trophies. It stores a SHA-1 hex digest
         * of the salt followed by the result id, character count and elapsed ms as decimal
         * strings; for id 12, 120 characters and 90000 ms the appended part is "1212090000". Any
         * exception or a non-positive id returns -1.
         */
        public Long computeScore(@NonNull Void... params) {
            try {
                int trophyLevel = DialogueSession.getScoreLevel(charsPerMinute, rateCharsPerMinute);
                if (trophyLevel < 0) trophyLevel = 0;
                if (trophyLevel > 3) trophyLevel = 3;
                Long resultId = dialogueResultDao.insertResult(dialogueId, elapsedMillis, charCount, charsPerMinute);
                if (resultId <= 0) return -1L;
                dialogueDao.updateTrophyLevel(dialogueId, trophyLevel);
                saveTrophyLevel(dialogueId, trophyLevel);
                new DialogueSyncManager(getActivity()).loadTrophies();
                //store a hash of the result data
                String hashSalt = "RESULT_HASH_SALT_PLACEHOLDER";
                String receivedData = hashSalt;
                receivedData=receivedData + String.valueOf(resultId);receivedData=receivedData + String.valueOf(charCount);receivedData=receivedData + String.valueOf(elapsedMillis);
                String hash = Hashing.sha1Hex(receivedData);
                dialogueResultDao.setResultHash(resultId, hash);
                return resultId;

            } catch (Exception e) {
                e.printStackTrace();
                return -1L;
            }
        }

        /**
         * On success it opens the results screen with the result and dialogue ids and finishes the
         * host activity. On failure it clears isScoreSaving and re-enables Validate so the user
         * can retry.
         */
        public void onResult(Long resultId) {
            if (resultId != null && resultId != -1) {
                Intent intent = new Intent(getActivity(), DialoguesChallengeResultsActivity.class);
                intent.putExtra("ARGS_SELECTED_RESULT_ID", resultId);
                intent.putExtra("ARGS_SELECTED_DIALOGUE_ID", dialogueId);
                startActivity(intent);
                getActivity().finish();
            } else {
                isScoreSaving = false;
                challengeValidateButton.setEnabled(true);
            }
        }

        @Override
        public Object doInBackground(Object[] objects) {
            return computeScore((Void[]) objects);
        }

        @Override
        public void onPostExecute(Object o) {
            onResult((Long) o);
        }
    }

    public ChallengeScoreTask challengeScoreTask;

    @Override
    public void onPhraseMarked(Long phraseId) {
        stopSpeechService();
        playbackState.excludedIds.add(phraseId);
        refreshUi();
    }

    /**
     * Called from the completion callback given to Phrase.play; releasePlayer decides whether this
     * player is still the current one.
     */
    public final void onPlaybackCompleted(Long phraseId, MediaPlayer player) {
        releasePlayer(player, phraseId);
    }

    /**
     * Smoothly scrolls the phrase list to the given adapter position.
     */
    public final void scrollKanjiTo(int position) {
        RecyclerView.LayoutManager oi = originalTextContainer.getLayoutManager();
        if (oi instanceof LinearLayoutManager) {
            // With a LinearLayoutManager, OffsetSmoothScroller snaps the target row to the top of
            // the list; other layout managers fall back to the default smooth scroll.
            OffsetSmoothScroller scroller = new OffsetSmoothScroller(this, requireContext());
            scroller.setTargetPosition(position);
            oi.startSmoothScroll(scroller);
        } else {
            // Fallback for other LayoutManagers
            originalTextContainer.smoothScrollToPosition(position);
        }
    }

    /**
     * Either way the dialog closes, the challenge bars come back in their start state, unless a
     * challenge is paused.
     */
    public final void onHelpDialogOk(DialogInterface d, int which) {
        // The Resume label means a challenge is paused, and then the bars stay as they are instead
        // of being reset to their start state.
        if (!challengePrimaryButton.getText().toString().equals(getString(R.string.challenge_resume))) {
            hideChallengeOverlay();
        }
    }

    @Override
    public void onPhraseAudioRequested(Long phraseId) {
        stopSpeechService();
        openAudioStudio(phraseId);
    }
    @Override
    public void onPlaybackFinished() {
        mainHandler.removeCallbacks(this.progressTicker);
        clearPlaybackState(true);
        //continue with the next phrase after a short delay
        if (getActivity() != null) {
            new Handler().postDelayed(() -> selectNextPhrase(), 100);
        }
    }

    /**
     * Stores the flag that shouldShowChallengeIntro reads, so the intro dialog no longer opens
     * from the challenge button; the help button still shows it.
     */
    public final void onDontShowAgainClicked(SharedPreferences prefs, DialogInterface d, int which) {
        prefs.edit().putBoolean("dialogues_challenge_tool_intro_hidden", true).apply();
        if (!challengePrimaryButton.getText().toString().equals(getString(R.string.challenge_resume))) {
            hideChallengeOverlay();
        }
    }
    @Override
    public void onItemSelected(Long pid) {
        stopSpeechService();
        // TOGGLE PLAY/STOP pour la même phrase
        if (pid != null && pid.equals(playbackState.lastId) && playbackState.darkTheme) {
            togglePlayback();
        } else {
            playPhraseFromList(pid);
        }
    }

    /**
     * Second half of the cross-fade started by updateTranslationText; if the animation library
     * throws, the text is still set and shown at full opacity.
     */
    public final void fadeInTranslation(CharSequence text, Animator anim) {
        if (!isAdded() || translationText == null) return;
        translationText.setText(text);
        try {
            translationText.clearAnimation();
            YoYo.with(Techniques.FadeIn).duration(100).playOn(translationText);
        } catch (Exception e) {
            translationText.setAlpha(1f);
        }
    }

    /**
     * Uses the app language, or "en" when there is no context, and an empty string when the phrase
     * has no meaning. It returns early when the text is unchanged, so reselecting the same phrase
     * doesn't flicker. Otherwise it fades out for 150 ms, swaps the text and fades in for 100 ms.
     */
    public final void updateTranslationText() {
        if (!isAdded() || translationText == null) return;
        Phrase phrase = currentPhrase;
        if (phrase == null) return;
        Context ctx = getContext();
        String lang = ctx != null ? AppPreferences.getLanguage(ctx) : "en";
        CharSequence text = phrase.getMeaning(lang);
        if (text == null) text = "";
        if (text.equals(translationText.getText())) return;
        final CharSequence finalText = text;
        try {
            translationText.clearAnimation();
            YoYo.with(Techniques.FadeOut).duration(150).onEnd(animator -> {fadeInTranslation(finalText, animator);}).playOn(translationText);
        } catch (Exception e) {
            translationText.setAlpha(1f);
            translationText.setText(text);
        }
    }
    /**
     * Needs a network connection and access granted by AudioStudioAccess; without access it shows
     * the premium offer. The boolean passed to the studio is true for built-in dialogues, and for
     * custom ones only when the user is premium.
     */
    public void openAudioStudio(long selectedPhraseId) {
        startSpeechService();
        // If network not dispo
        if (JaSenseiApplication.isNetworkAvailable(getActivity())) {
            if (AudioStudioAccess.isAvailable(getActivity())) {
                AudioStudioFragment.newInstance(selectedPhraseId, "selected_item_type_phrase", !dialogue.isCustom() || JaSenseiApplication.isPremium(getActivity())).show(this.getParentFragmentManager(), "fragment_audio_studio");
            } else {
                JaSenseiApplication.showPremiumOffer(getActivity());
            }
        } else {
            showInternetRequiredDialog();
        }
    }

    /**
     * Posts an audio progress payload for the given phrase row.
     */
    public final void updateProgress(Long phraseId) {
        postProgressUpdate(phraseId, "dialogue_audio_progress");
    }
    /**
     * Clearing the field at once makes deliverResult's identity check fail for the cancelled task,
     * so a late result can't overwrite the kanji grid of a newer phrase.
     */
    public final void cancelKanjiTask() {
        if (kanjiListTask != null) {
            kanjiListTask.cancel(true);
            kanjiListTask = null;
        }
    }

    public final void resetPlaybackState() {
        seekPhraseId = 0L;
        seekRatio = -1f;
    }

    //centralized speech session management
    public final void releaseSpeechSession() {
        if (!isSpeechSessionOpen) return;
        try {
            StudyTimeFacade facade = StudyTimeFacade.getInstance();
            // Close the engine session (SERVICE)
            facade.getActivityBridge().onContextExited();
            // Optionally close a logical event (LESSON) if it was actually counted.
            if (isSpeechSessionCounted && isAdded() && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                facade.getContextBridge().onContextExited();
            }
        } catch (Exception ignored) {
        } finally {
            isSpeechSessionOpen = false;
            isSpeechSessionCounted = false;
        }
    }
    /**
     * Refreshes the row that stopped and the row that started; when both ids are equal it
     * refreshes only once, and postProgressUpdate ignores a null or 0 previous id.
     */
    public final void updateProgressPair(Long previousId, Long nextId) {
        updateProgress(previousId);
        if (nextId != null && !nextId.equals(previousId)) {
            updateProgress(nextId);
        }
    }

    /**
     * Returns -1 unless a seek is pending for this phrase and the duration is known. Otherwise it
     * converts the ratio to ms and consumes the request. Example: 0.25 of 4000 ms gives 1000.
     */
    public final int computeSeekPosition(Long targetId, int duration) {
        if (!isPlaybackAtPhrase(targetId) || duration <= 0) {
            return -1;
        }
        int position = Math.max(0, Math.min(Math.round(duration * seekRatio), duration));
        resetPlaybackState();
        return position;
    }

    /**
     * runOnUiThread runs at once on the main thread and posts otherwise, so callers on any thread
     * can use it; without an activity it notifies directly.
     */
    public final void refreshUi() {
        if (phraseAdapter == null) return;
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::refreshAdapter);
        } else {
            phraseAdapter.notifyDataSetChanged();
        }
    }
    /**
     * The kanji pane is 100 dp tall when the translation pane is also visible and 140 dp when it
     * is alone; hideTranslationArea and showTranslationArea keep those heights in step.
     */
    public final void expandKanjiArea(Techniques technique) {
        if (translationArea.getVisibility() == View.VISIBLE) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) kanjiArea.getLayoutParams();
            params.height = UiUtils.dpToPx(getActivity(), 100);
            kanjiArea.setLayoutParams(params);
        } else {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) kanjiArea.getLayoutParams();
            params.height = UiUtils.dpToPx(getActivity(), 140);
            kanjiArea.setLayoutParams(params);
        }
        kanjiArea.setVisibility(View.VISIBLE);
    }

    /**
     * Ignores null or non-positive ids and a missing adapter; the row notify always runs on the
     * main thread when an activity exists.
     */
    public final void postProgressUpdate(Long phraseId, Object payload) {
        if (phraseId == null || phraseId <= 0 || phraseAdapter == null) return;
        Runnable r = () -> updateItemPayload(phraseId, payload);
        if (getActivity() != null) {
            getActivity().runOnUiThread(r);
        } else {
            r.run();
        }
    }

    @Override
    public void onToggled(boolean checked) {
        this.playbackState.showAll = checked;
        refreshUi();
    }
    /**
     * Reuses the same dialog instance each time, with empty arguments, and registers this fragment
     * as its target with request code 100.
     */
    public void showSettings() {
        Bundle bundle = new Bundle();
        settingsDialog.setArguments(bundle);
        settingsDialog.setTargetFragment(this, 100); // request code
        JaSenseiApplication.showDialogFragment(getActivity(),settingsDialog,false);
    }

    /**
     * Pauses only the study-time service tracker. Tracker exceptions are swallowed, so a UI action
     * still goes ahead when tracking fails.
     */
    public final void stopSpeechService() {
        try {
            StudyTimeFacade facade = StudyTimeFacade.getInstance();
            // Pause only the service tracker
            facade.getActivityBridge().onContextResumedPaused();
        } catch (Exception ignored) {
        }
    }

    public final void startSpeechService() {
        try {
            StudyTimeFacade.getInstance().getActivityBridge().onMediumActivity();
        } catch (Exception ignored) {
        }
    }

    // Reports user activity to the service tracker, at most once every 900 ms
    public final void notifySpeechActivity() {
        long now = SystemClock.elapsedRealtime();
        // Example: calls at t, t+500 and t+1000 ms report at t and t+1000 only, because t+500 is
        // within 900 ms of the last report.
        if (now - lastScrollTime < 900L) {
            return;
        }
        lastScrollTime = now;
        try {
            StudyTimeFacade.getInstance().getActivityBridge().onWeakActivity();
        } catch (Exception ignored) {
        }
    }

    /**
     * Decides whether the session counts as a lesson from the tracker snapshot taken before
     * entering: it needs lesson mode, a non-idle tracker and the LESSON context. A failure leaves
     * both flags false, so releaseSpeechSession skips it.
     */
    public final void openSpeechSession() {
        if (isSpeechSessionOpen) {
            return;
        }
        try {
            StudyTimeFacade facade = StudyTimeFacade.getInstance();
            TrackerSnapshot snapshot = facade.getSnapshot();
            isSpeechSessionCounted = isLessonMode && snapshot.getState() != TrackerState.IDLE && snapshot.getContext() == ContextType.LESSON;
            facade.getActivityBridge().onContextEntered();
            isSpeechSessionOpen = true;
        } catch (Exception e) {
            isSpeechSessionOpen = false;
            isSpeechSessionCounted = false;
        }
    }

    public void setRomajiVisible(boolean visible) {
        playbackState.showKanji = visible;
        refreshUi();
    }

    public void setSpacesVisible(boolean visible) {
        playbackState.showKana = visible;
        refreshUi();
    }

    public void onListScrolled() {
        notifySpeechActivity();
    }

    /**
     * Releases the finished player in every case. Only when it belongs to the phrase marked as
     * playing does it also clear the pending seek, stop the ticker and clear the row state.
     * mediaPlayer is nulled only when it is this same instance, so a newer player started
     * meanwhile is kept.
     */
    public final void releasePlayer(MediaPlayer player, Long phraseId) {
        if (phraseId != null && phraseId.equals(playbackState.lastId)) {
            if (mediaPlayer == player) {
                mediaPlayer = null;
            }
            if (player != null) {
                try {
                    player.release();
                } catch (Throwable ignored) {
                }
            }
            resetPlaybackState();
            mainHandler.removeCallbacks(progressTicker);
            clearPlaybackState(true);
            return;
        }
        if (player != null) {
            try {
                player.release();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * With a technique the list is made visible when the animation starts; without one it is
     * simply shown.
     */
    public final void animateTechnique(Techniques technique) {
        if (technique != null) {
            YoYo.with(technique).duration(300L).onStart(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    originalTextContainer.setVisibility(View.VISIBLE);
                }
            }).playOn(originalTextContainer);
        } else {
            originalTextContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the kanji pane is also open it shrinks to 100 dp so both panes fit; the technique
     * argument isn't applied here.
     */
    public final void showTranslationArea(Techniques technique) {
        translationArea.setVisibility(View.VISIBLE);
        if (kanjiArea.getVisibility() == View.VISIBLE) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) kanjiArea.getLayoutParams();
            params.height = UiUtils.dpToPx(getActivity(), 100);
            kanjiArea.setLayoutParams(params);
        }
    }

    /**
     * Example: at a density of 2.0, 10 dp rounds to 20 px; OffsetSmoothScroller calls it for its
     * extra offset.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Acts only while the timer runs, which the Pause label shows. It records the pause moment for
     * the resume and Validate maths, then blinks the chronometer between full and zero alpha every
     * 500 ms until cancelled.
     */
    public final void pauseChallengeTimer() {
        if (challengePrimaryButton.getText().toString().equals(getString(R.string.challenge_pause))) {
            challengePauseStart = SystemClock.elapsedRealtime();
            challengeChronometer.stop();
            challengeExitButton.setVisibility(View.GONE);
            challengeResetButton.setVisibility(View.VISIBLE);
            challengePrimaryButton.setText(R.string.challenge_resume);
            // blink the chronometer while paused
            underlineAnimator = ObjectAnimator.ofFloat(challengeChronometer, "alpha", 1f, 0f);
            underlineAnimator.setDuration(500L);
            underlineAnimator.setRepeatMode(ValueAnimator.REVERSE);
            underlineAnimator.setRepeatCount(ValueAnimator.INFINITE);
            underlineAnimator.start();
        }
    }

    @Override
    public void onModeSelected(int displayMode) {
        if (displayMode == -1 || displayMode == 1 || displayMode == 2 || displayMode == 12) {
            ReaderSettings uiState = playbackState;
            uiState.filterMode = displayMode;
            if (displayMode == -1) {
                uiState.excludedIds.clear();
            }
            refreshUi();
        }
    }

    /**
     * Enters the challenge screen in its start state. The pause totals are zeroed and the top menu
     * is hidden; the menu backgrounds fade out and are hidden when the fade ends, while the
     * challenge bars slide in. Start is shown, Validate is visible but disabled, Reset is hidden,
     * and the chronometer is reset so it reads zero.
     */
    public final void hideChallengeOverlay() {
        challengePauseStart = 0L;
        challengePausedTotal = 0L;
        setTopMenusVisible(false);
        Techniques fadeOut = Techniques.FadeOut;
        YoYo.with(fadeOut).duration(200L).onEnd(this::hideMenusAfterAnimation).playOn(topMenuBackground);
        YoYo.with(fadeOut).duration(200L).playOn(bottomMenuBackground);
        YoYo.with(Techniques.SlideInDown).duration(250L).onStart(this::showChallengeArea).playOn(challengeAreaTopMenu);
        challengeResetButton.setVisibility(View.GONE);
        YoYo.with(Techniques.SlideInUp).duration(250L).onStart(this::showChallengeBottomMenu).playOn(challengeAreaBottomMenu);
        challengePrimaryButton.setText(R.string.challenge_start);
        challengePrimaryButton.setEnabled(true);
        challengeValidateButton.setVisibility(View.VISIBLE);
        challengeValidateButton.setEnabled(false);
        challengeChronometer.setBase(SystemClock.elapsedRealtime());
    }

    /**
     * Reverses hideChallengeOverlay: the challenge bars animate out and are hidden at the end, the
     * normal menus come back, and the chronometer stops; any blink animation is cancelled first.
     */
    public final void hideChallengeUi() {
        if (underlineAnimator != null) {
            underlineAnimator.cancel();
            challengeChronometer.setAlpha(1f);
        }
        YoYo.with(Techniques.FadeOut).duration(200L).onEnd(this::hideChallengeArea).playOn(challengeAreaTopMenu);
        YoYo.with(Techniques.SlideOutDown).duration(200L).onEnd(this::hideChallengeBottomMenu).playOn(challengeAreaBottomMenu);
        Techniques fadeIn = Techniques.FadeIn;
        YoYo.with(fadeIn).duration(250L).onStart(this::showMenusAfterAnimation).playOn(topMenuBackground);
        YoYo.with(fadeIn).duration(250L).playOn(bottomMenuBackground);
        challengeChronometer.stop();
    }

    public void playPhraseFromList(Long id) {
        resetPlaybackState();
        playPhrase(id);
    }

    /**
     * During queue playback the player comes from the facade, and is null when no facade exists;
     * otherwise it is the single-phrase player.
     */
    public final MediaPlayer getActivePlayer() {
        if (isPlayingLesson) {
            PlaybackFacade facade = playbackFacade;
            return facade == null ? null : facade.getPlayer();
        }
        return mediaPlayer;
    }

    /**
     * The seek is stored before playback starts, so startPlayback seeds the row's progress and the
     * first tick jumps the new player to that point.
     */
    public final void updateAndPlay(Long id, int positionMs, int durationMs) {
        applySeekPosition(id, positionMs, durationMs);
        playPhrase(id);
    }

    /**
     * Returns the current user's name with only its first letter upper-cased, as "ABC" becomes
     * "Abc", or an empty string when no user is signed in.
     */
    public final String getLanguageName() {
        String name;
        if (SessionHelper.hasCurrentUser(getActivity())) {
            name = SessionHelper.findCurrentUser(getActivity()).getUsername().toLowerCase();
            if (!name.isEmpty()) {
                name = name.substring(0, 1).toUpperCase() + name.substring(1);
            }
        } else {
            name = "";
        }
        return name;
    }

    /**
     * Ignores null or non-positive ids. It leaves practice mode if needed, stops any playing
     * phrase, selects the new one unless already selected, and starts it at the current speed. A
     * null player from Phrase.play clears the state instead.
     */
    public final void playPhrase(Long id) {
        if (id != null && id > 0L) {
            if (getMode() != 1) {
                stopChallenge(false);
            }
            stopPlayback(true);
            if (!id.equals(phraseId)) {
                selectPhrase(id, true);
            }
            MediaPlayer player = Phrase.play(getActivity(), id, true, completedPlayer -> onPlaybackCompleted(id, completedPlayer), playbackSpeed);
            if (player != null) {
                startPlayback(id, player, false);
            } else {
                resetPlaybackState();
                clearPlaybackState(true);
            }
            // The short-circuit stops counting once the flag is set; the fourth counted play sets
            // it.
            if (!isCountedForStats && ++playCount >= 4) {
                isCountedForStats = true;
            }
        }
    }

    /**
     * Only lessons 10003, 10004 and 10005 have an intro text; every other id gives an empty
     * string.
     */
    public final String getLessonIntro(long lessonId) {
        switch ((int) lessonId) {
            case 10003:
                return getString(R.string.lessons_intro_3);
            case 10004:
                return getString(R.string.lessons_intro_4);
            case 10005:
                return getString(R.string.lessons_intro_5);
            default:
                return "";
        }
    }

    // Stores a pending seek (as a ratio of the duration) for the given phrase
    public final void applySeekPosition(Long id, int positionMs, int durationMs) {
        // A non-positive duration is treated as 1000 ms, and the position is clamped into [0,
        // duration]; for example 1500 of 1000 becomes 1000, a ratio of 1. If this phrase is
        // already playing but its duration isn't known yet, the row is refreshed now because no
        // tick has done so. A non-positive id only clears any pending seek.
        if (id != null && id > 0L) {
            if (durationMs <= 0) {
                durationMs = 1000;
            }
            int position = Math.max(0, Math.min(positionMs, durationMs));
            seekPhraseId = id;
            seekRatio = Math.max(0f, Math.min(1f, (float) position / durationMs));
            ReaderSettings uiState = playbackState;
            uiState.sortMode = position;
            if (id.equals(uiState.lastId) && playbackState.pageIndex <= 0) {
                updateProgress(id);
            }
            return;
        }
        resetPlaybackState();
    }

    @Override
    public void onLevelChanged(int size) {
        playbackState.textSize = size;
        refreshUi();
    }

    /**
     * Expresses a pending seek in per-mille, so a ratio of 0.4 gives 400; 0 when no seek is
     * pending for this phrase.
     */
    public final int computeProgress(Long phraseId) {
        if (!isPlaybackAtPhrase(phraseId)) {
            return 0;
        }
        return Math.round(seekRatio * (float) 1000);
    }

    /**
     * Like showSettings, it reuses one dialog instance, here with request code 101.
     */
    public final void showSecondSettings() {
        Bundle bundle = new Bundle();
        secondSettingsDialog.setArguments(bundle);
        secondSettingsDialog.setTargetFragment(this, 101);
        JaSenseiApplication.showDialogFragment(getActivity(), secondSettingsDialog, false);
    }
    /**
     * Returns to the start state without leaving the challenge screen: the timer is stopped and
     * reset, Exit is shown again instead of Reset, and Validate waits for a new start.
     */
    public final void resetChallengeUi() {
        challengePauseStart = 0L;
        challengePausedTotal = 0L;
        if (underlineAnimator != null) {
            underlineAnimator.cancel();
            challengeChronometer.setAlpha(1f);
        }

        long base = SystemClock.elapsedRealtime();
        challengeChronometer.setBase(base);
        challengeChronometer.stop();

        challengeExitButton.setVisibility(View.VISIBLE);
        challengeResetButton.setVisibility(View.GONE);
        challengePrimaryButton.setVisibility(View.VISIBLE);
        challengePrimaryButton.setEnabled(true);
        challengePrimaryButton.setText(R.string.challenge_start);
        challengeValidateButton.setEnabled(false);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (reqCode == 100 && resultCode == Activity.RESULT_OK) {
            startCrop(Uri.fromFile(getProfilePictureFile()));
        } else if (reqCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            Log.d("TEST", "onActivityResult: CROPPED");
            refreshPhraseView(null);
        }

        super.onActivityResult(reqCode, resultCode, data);
    }

    /**
     * The host activity must implement PhraseSelectionListener; the cast throws ClassCastException
     * otherwise.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (PhraseSelectionListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialogues_general_2026, container, false);
        return view;
    }

    /**
     * Closes every database helper and cursor opened in onResume and onSaveInstanceState, after
     * cancelling the kanji task so it stops early.
     */
    @Override
    public void onDestroy() {
        cancelKanjiTask();
        super.onDestroy();
        if (phraseDao != null) {
            phraseDao.resetHelper();
        }
        if (dialogueDao != null) {
            dialogueDao.resetDatabase();
        }
        if (dialogueResultDao != null) {
            dialogueResultDao.resetDatabase();
        }
        if (kanjiDb != null) {
            kanjiDb.close();
        }
        if (kanjiReadingDao != null) {
            kanjiReadingDao.close();
        }
        if (dialogueCursor != null) {
            dialogueCursor.close();
            dialogueCursor = null;
        }
        if (phraseCursor != null) {
            phraseCursor.close();
            phraseCursor = null;
        }
        if (kanjiCursor != null) {
            kanjiCursor.close();
            kanjiCursor = null;
        }
        if (readingCursor != null) {
            readingCursor.close();
            readingCursor = null;
        }
        if (dialogue != null) {
            dialogue = null;
        }
        currentPhrase = null;
    }

    @Override
    public void onDestroyView() {
        cancelKanjiTask();
        stopPlayback(true);
        stopChallenge(true);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        releaseSpeechSession();
        super.onPause();
        if (dialogueDao != null && isCountedForStats) {
            if (dialogueId != null && dialogueId > 0L) {
                long now = System.currentTimeMillis();
                dialogueDao.updateLastOpened(dialogueId, now);
                saveLastOpenedBuffer(dialogueId, now);
                new DialogueSyncManager(getActivity()).loadLastOpened();
                isCountedForStats = false;
                phraseOpenCount = 0;
                playCount = 0;
                DialoguesListFragment.refreshOnResume = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        openSpeechSession();
        isCreatedFlag = false;
        if (dialogueId == null || dialogueId < 1L) {
            dialogueId = listener.getPhraseId();
        }
        if (dialogueDao == null) {
            dialogueDao = new DialogueDao(getActivity());
            dialogueDao.open();
        }
        if (dialogueResultDao == null) {
            dialogueResultDao = new DialogueResultDao(getActivity());
            dialogueResultDao.open();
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
        if (dialogueId > 0L) {
            loadDialogue(dialogueId);
            Techniques technique = Techniques.DropOut;
            if (hasShownOnce) {
                refreshPhraseView(null);
            } else {
                refreshPhraseView(null);
                hasShownOnce = true;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dialogueId != null && dialogueId > 0L) {
            outState.putLong("SELECTED_TEXT_ID", dialogueId);
        }
        if (phraseId != null && phraseId > 0L) {
            outState.putLong("SELECTED_PHRASE_ID", phraseId);
        }
        if (phraseDao != null) {
            phraseDao.resetHelper();
            phraseDao = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPlayback(true);
        stopChallenge(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            phraseId = savedInstanceState.getLong("SELECTED_PHRASE_ID", 0L);
        }
        bindViews(view);
        setupPhraseRecycler();
        setupKanjiList();
        Bundle arguments = getArguments();
        // isLessonMode is assigned inside the condition, so it changes only when the argument is
        // present, and lesson mode hides the top menu and opens the translation pane.
        if (arguments != null && arguments.containsKey("ARGS_SET_LESSONS_MODE")
                && (isLessonMode = arguments.getBoolean("ARGS_SET_LESSONS_MODE"))) {
            topMenusContainer.setVisibility(View.GONE);
            topMenuBackground.setVisibility(View.GONE);
            topMenuPractice.setVisibility(View.GONE);
            topMenuSettings.setVisibility(View.GONE);
            topMenuTitle.setVisibility(View.GONE);
            showTranslationArea(Techniques.SlideInUp);
        }
        setupPreferences();
        topMenuSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSpeechService();
                showSettings();
            }
        });
        topMenuPractice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSpeechService();
                showSecondSettings();
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSpeechService();
                // indexOf returns -1 for an unknown phrase, and the > 0 test also leaves the first
                // phrase without a previous one.
                int currentIndex = phraseIds.indexOf(phraseId);
                if (currentPhrase != null && currentIndex > 0) {
                    if (getMode() != 1) {
                        stopChallenge(false);
                    }
                    selectPhrase((Long) phraseIds.get(currentIndex - 1), true);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSpeechService();
                int currentIndex = phraseIds.indexOf(phraseId);
                if (currentPhrase != null && currentIndex >= 0 && currentIndex < phraseIds.size() - 1) {
                    if (getMode() != 1) {
                        stopChallenge(false);
                    }
                    selectPhrase((Long) phraseIds.get(currentIndex + 1), true);
                }
            }
        });
        // A long press jumps straight to the first phrase; the next button's long press jumps to
        // the last one.
        previousButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                stopSpeechService();
                if (getMode() != 1) {
                    stopChallenge(false);
                }
                if (!phraseIds.isEmpty()) {
                    selectPhrase((Long) phraseIds.get(0), true);
                }
                return true;
            }
        });
        nextButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                stopSpeechService();
                if (getMode() != 1) {
                    stopChallenge(false);
                }
                if (!phraseIds.isEmpty()) {
                    selectPhrase((Long) phraseIds.get(phraseIds.size() - 1), true);
                }
                return true;
            }
        });
        playAutomaticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSpeechService();
                startPractice();
            }
        });
        pauseAutomaticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSpeechService();
                stopChallenge(false);
            }
        });
        kanjiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSpeechService();
                // The kanji and translation toggles need a selected phrase and show a toast
                // otherwise.
                if (currentPhrase != null && phraseId > 0L) {
                    if (kanjiArea.getVisibility() == View.VISIBLE) {
                        hideKanjiArea(Techniques.SlideOutDown);
                    } else {
                        expandKanjiArea(Techniques.SlideInUp);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.please_select_a_sentence, Toast.LENGTH_SHORT).show();
                }
            }
        });
        translateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSpeechService();
                if (currentPhrase != null && phraseId > 0L) {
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
        detailedViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSpeechService();
                // Opens the phrase details with some buttons hidden. On large landscape screens
                // the sentence header is hidden too, and in portrait the first and last phrase ids
                // are passed so the details view can navigate within this dialogue.
                if (currentPhrase != null && phraseId > 0L) {
                    Bundle args = new Bundle();
                    args.putLong("args_selected_phrase_id_long", phraseId);
                    args.putInt("args_hide_show_smartphone_button", 1);
                    args.putInt("args_hide_speaking_recognition_button", 1);
                    if (getResources().getBoolean(R.bool.screen_is_large)
                            && getResources().getBoolean(R.bool.is_land)) {
                        args.putInt("args_hide_top_header_sentence_area", 1);
                    }
                    if (getResources().getBoolean(R.bool.is_port)) {
                        args.putInt("args_display_navigation_buttons", 1);
                        args.putLong("args_navigation_first_sentence_id_included", (Long) phraseIds.get(0));
                        args.putLong("args_navigation_last_sentence_id_included",
                                (Long) phraseIds.get(phraseIds.size() - 1));
                    }
                    PhraseDetailsHelper.showDialogOnUiThread(getActivity(), args);
                } else {
                    Toast.makeText(getActivity(), R.string.please_select_a_sentence, Toast.LENGTH_SHORT).show();
                }
            }
        });
        topMenuChallenge.setOnClickListener(this::onChallengeModeClick);
        challengeExitButton.setOnClickListener(this::onExitChallengeClick);
        challengeResetButton.setOnClickListener(this::onResetChallengeClick);
        challengePrimaryButton.setOnClickListener(this::onChallengeButtonClick);
        challengeHelpButton.setOnClickListener(this::onChallengeHelpClick);
        challengeValidateButton.setOnClickListener(this::onChallengeValidateClick);
    }

    /**
     * Remembers the previous id before zeroing it, so the notify can refresh the row that was
     * playing.
     */
    public final void clearPlaybackState(boolean notify) {
        ReaderSettings uiState = playbackState;
        Long previousId = uiState.lastId;
        uiState.lastId = 0L;
        uiState.sortMode = 0;
        uiState.pageIndex = 0;
        uiState.darkTheme = false;
        isPlayingLesson = false;
        if (notify) {
            updateProgress(previousId);
        }
    }

    /**
     * First makes sure a phrase is current: the saved id, else the first phrase, else a toast and
     * return. Practice only starts from mode 1, so a second tap while practice runs does nothing.
     */
    public void startPractice() {
        if (currentPhrase == null) {
            if (phraseId != null && phraseId > 0) {
                selectPhrase(phraseId, true);
            } else {
                if (phraseIds == null || phraseIds.isEmpty()) {
                    Toast.makeText(getActivity(),R.string.please_select_a_sentence, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    selectPhrase((Long) phraseIds.get(0),true);
                }
            }
        }
        if (mode == 1) {
            stopPlayback(true);
            playAutomaticButton.setVisibility(View.INVISIBLE);
            playAutomaticButton.setClickable(false);
            pauseAutomaticButton.setVisibility(View.VISIBLE);
            startChallenge();
        }
    }

    /**
     * Zeroes the last-opened time and trophy in both the database and the preference buffers,
     * deletes this dialogue's results, then resyncs both values before confirming.
     */
    public void resetStats() {
        if (dialogueDao != null && dialogueId != null && dialogueId > 0) {
            dialogueDao.updateLastOpened(dialogueId, 0L);
            dialogueDao.updateTrophyLevel(dialogueId, 0);
            if (dialogueResultDao != null) { //delete results for that dialogue
                dialogueResultDao.deleteResultsByDialogue(dialogueId);
            }
            saveLastOpenedBuffer(dialogueId, 0L);
            saveTrophyLevel(dialogueId, 0);
            DialogueSyncManager syncMgr = new DialogueSyncManager(getActivity());
            syncMgr.loadLastOpened();
            syncMgr.loadTrophies();
            Toast.makeText(getActivity(), getString(R.string.dialogues_reset_stats_confirmed), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Always ends practice, clears playback state and sets mode 1. animateBack = true, used by the
     * lifecycle methods, also releases the facade; false keeps it for reuse. The buttons are
     * updated only while the fragment still has its view.
     */
    public void stopChallenge(boolean animateBack) {
        mainHandler.removeCallbacks(progressTicker);
        clearPlaybackState(true);
        if (playbackFacade != null) {
            playbackFacade.stop();
            if (animateBack) {
                playbackFacade.release();
                playbackFacade = null;
            }
        }
        mode = 1; //progress
        if (!isAdded() || getView() == null) return;
        playAutomaticButton.setVisibility(View.VISIBLE);
        playAutomaticButton.setClickable(true);
        pauseAutomaticButton.setVisibility(View.GONE);
    }

    /**
     * Posting lets the list lay out any pending adapter change before the scroll starts; phrases
     * without a row are ignored.
     */
    public final void scrollToPhrase(Long phraseId) {
        if (phraseAdapter == null || originalTextContainer == null) return;
        int position = phraseAdapter.indexOfItem(phraseId);
        if (position < 0) return;
        originalTextContainer.post(() -> scrollKanjiTo(position));
    }

    /**
     * Without a valid current phrase it restores the play button, stays in mode 1 and shows a
     * toast. Otherwise it builds a queue for the current phrase, releases any earlier facade,
     * starts the new one and treats its player as the lesson player. An empty queue ends practice
     * at once.
     */
    public void startChallenge() {
        if (currentPhrase == null || currentPhrase.getPhraseId() == null || currentPhrase.getPhraseId() <= 0) {
            playAutomaticButton.setVisibility(View.VISIBLE);
            playAutomaticButton.setClickable(true);
            pauseAutomaticButton.setVisibility(View.GONE);
            mode = 1;
            Toast.makeText(getActivity(), R.string.please_select_a_sentence, Toast.LENGTH_SHORT).show();
            return;
        }
        resetPlaybackState();
        mode = 2;
        PlaybackQueue queue = new PlaybackQueue(this);
        queue.enqueueMedia(2, currentPhrase.getPhraseId(), 0, 100, playbackSpeed);
        if (playbackFacade != null) {
            playbackFacade.release();
        }
        playbackFacade = new PlaybackFacade(queue);
        if (playbackFacade.getQueueSize() > 0) {
            playbackFacade.play();
            startPlayback(currentPhrase.getPhraseId(), playbackFacade.getPlayer(), true);
        } else {
            stopChallenge(false);
        }
    }

    /**
     * Negative positions become 0, and the position goes to the facade during practice or to the
     * single player otherwise; the row is updated even when no player exists.
     */
    public final void seekPlayback(int position) {
        int safePosition = Math.max(0, position);
        if (isPlayingLesson) {
            if (playbackFacade != null) {
                playbackFacade.seekTo(safePosition);
            }
        } else if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(safePosition);
            } catch (IllegalStateException ignored) {
            }
        }
        playbackState.sortMode = safePosition;
        updateProgress(playbackState.lastId);
    }

    @Override
    public void onRomajiChanged(boolean checked) {
        setRomajiVisible(checked);
    }

    @Override
    public void onRefresh() {
        stopSpeechService();
        Intent i = new Intent();
        Bundle b = new Bundle();
        b.putLong("ARGS_DIALOGUE_ID", dialogueId);
        i.putExtras(b);
        i.setClass(getActivity(), DialoguesStudyReferenceActivity.class);
        startActivity(i);
    }
    public int getMode() {
        return mode;
    }
    /**
     * phraseId is assigned before the guards, so a rejected id is still remembered and
     * refreshPhraseView can select it later. When the query returns exactly one row it loads the
     * phrase, schedules the translation, restarts the kanji task and notifies the host. Each call
     * counts toward the 4 openings that mark the visit for stats, then the list is redrawn and
     * optionally scrolled.
     */
    public void selectPhrase(Long id, boolean scroll) {
        this.phraseId = id;
        if (id == null || id <= 0 || !isAdded()) return;
        if (originalTextContainer == null || phraseDao == null) return;
        Cursor cursor = null;
        try {
            cursor = phraseDao.getPhraseById(phraseId);
            if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
                currentPhrase = new Phrase(cursor);
                scheduleTranslationUpdate();
                cancelKanjiTask();
                kanjiListTask = new KanjiListTask(null);
                kanjiListTask.execute();
                if (listener != null) {
                    listener.onSelectPhrase(phraseId);
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        if (!isCountedForStats) {
            phraseOpenCount++;
            if (phraseOpenCount >= 4) {
                isCountedForStats = true;
            }
        }
        this.playbackState.selectedId = id;
        //refresh.
        refreshUi();
        //scroll to phrase
        if (scroll) scrollToPhrase(id);
    }
    @Override
    public void onItemAction(Long phraseId, int positionMs) {
        if (phraseId == null || phraseId <= 0) return;
        notifySpeechActivity();
        if (phraseId.equals(playbackState.lastId) && playbackState.darkTheme) {
            if (playbackState.pageIndex > 0) {
                resetPlaybackState();
                seekPlayback(positionMs);
            } else {
                applySeekPosition(phraseId, positionMs, 1000);
            }
            return;
        }
        updateAndPlay(phraseId, positionMs, 1000);
    }

    /**
     * True only when a seek request is pending for this phrase; a ratio of -1 means none.
     */
    public final boolean isPlaybackAtPhrase(Long id) {
        return id != null && id.equals(seekPhraseId) && seekRatio >= 0f;
    }

    /**
     * Levels 0 to 8 map to 0.2x to 1.8x in steps of 0.2, with level 4 as normal speed; any other
     * level also gives 1.0x.
     */
    public void setPlaybackSpeedLevel(int level) {
        float speed;
        switch (level) {
            case 0: speed = 0.2f; break; case 1: speed = 0.4f; break;
            case 2: speed = 0.6f; break; case 3: speed = 0.8f; break;
            case 4: speed = 1.0f; break; case 5: speed = 1.2f; break;
            case 6: speed = 1.4f; break; case 7: speed = 1.6f; break;
            case 8: speed = 1.8f; break; default: speed = 1.0f; break;
        }
        this.playbackSpeed = speed;
    }
    @Override
    public void onPhraseOpened(Long id) {
        stopSpeechService();
        selectPhrase(id, false);
    }

    public final void hideKanjiArea(Techniques technique) {
        kanjiArea.setVisibility(View.GONE);
    }

    /**
     * Replaces the current dialogue and id; the cursor is closed straight after the Dialogue is
     * built and not kept in dialogueCursor.
     */
    public void loadDialogue(Long dialogueId) {
        this.dialogueId = dialogueId;
        // load the dialogue row
        dialogueCursor = dialogueDao.getDialogueById(dialogueId);
        dialogue = new Dialogue(dialogueCursor);
        //cursor no longer needed
        if (dialogueCursor != null) {
            dialogueCursor.close();
            dialogueCursor = null;
        }
    }

    /**
     * Gives the kanji pane back its 140 dp height when it stays open alone.
     */
    public final void hideTranslationArea(Techniques technique) {
        translationArea.setVisibility(View.GONE);
        if (kanjiArea.getVisibility() == View.VISIBLE) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) kanjiArea.getLayoutParams();
            params.height = UiUtils.dpToPx(getActivity(), 140);
            kanjiArea.setLayoutParams(params);
        }
    }
    // Helper pour montrer/masquer la barre du haut
    public final void setTopMenusVisible(boolean visible) {
        int v = visible ? View.VISIBLE : View.GONE;
        topMenuTitle.setVisibility(v);
        topMenuSettings.setVisibility(v);
        topMenuPractice.setVisibility(v);
        topMenuChallenge.setVisibility(v);
    }

    /**
     * Creates the shared_pictures folder when it is missing, so the camera app can write into it.
     */
    public final File getProfilePictureFile() {
        ExternalStorageManager esm = new ExternalStorageManager(getActivity());
        File dir = new File(esm.getExternalPath(), "shared_pictures");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "profile_picture.jpg");
    }

    /**
     * Builds the phrase list over rowItems and the shared playbackState. Vertical scrolling counts
     * as user activity for the study-time tracker through the throttled notifySpeechActivity.
     */
    public final void setupPhraseRecycler() {
        originalTextContainer.setLayoutManager(new LinearLayoutManager(getActivity()));
        phraseAdapter = new ReaderSettingsAdapter(rowItems, this, playbackState);
        originalTextContainer.setAdapter(phraseAdapter);
        // Disable item change animations to prevent highlight fade-out animation
        RecyclerView.ItemAnimator animator = originalTextContainer.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        originalTextContainer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy != 0) {
                    onListScrolled();
                }
            }
        });
    }

    /**
     * When the intro is hidden, a short toast with the challenge title appears instead of the
     * dialog.
     */
    public final boolean shouldShowChallengeIntro() {
        SharedPreferences prefs = AppPreferences.getPreferences(requireContext(), "dialogues_module_prefs");
        boolean isHidden = prefs.getBoolean("dialogues_challenge_tool_intro_hidden", false);
        boolean toShow = !isHidden;
        if (isHidden){
            Toast.makeText(getActivity(), R.string.dialogues_challenge_info_title, Toast.LENGTH_SHORT).show();
        }
        return toShow;
    }

    @Override
    public void onFuriganaChanged(boolean checked) {
        onToggled(checked);
    }

    /**
     * Shows the kanji of the selected phrase in a 3-column grid; tapping a kanji row opens its
     * detail dialog with the character as argument.
     */
    public final void setupKanjiList() {
        // List setup
        kanjiAdapter = new ItemListAdapter(null, getActivity(), this);
        gridLayoutManager = new SmoothScrollGridLayoutManager(getActivity(), 3);
        kanjiRecyclerView.setLayoutManager(gridLayoutManager);
        kanjiRecyclerView.setAdapter(kanjiAdapter);
        kanjiAdapter.addListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                if (kanjiAdapter.getItem(position) instanceof KanjiRowItem) {
                    KanjiRowItem item = (KanjiRowItem) kanjiAdapter.getItem(position);
                    DetailedKanjiFragment dk = new DetailedKanjiFragment();
                    Bundle b = new Bundle();
                    b.putString("args_selected_kanji_string", item.getKanjiInfo().getCharacter());
                    dk.setArguments(b);
                    JaSenseiApplication.showDialogFragment(getActivity(),dk,false);
                }
                return true;
            }
        });
    }

    public final void showChallengeInfoDialog() {
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_dialogues_general_challenge_info, null);
        SharedPreferences prefs = AppPreferences.getPreferences(requireContext(), "dialogues_module_prefs");
        // Both buttons bring up the challenge bars unless a challenge is paused. "Don't show again"
        // also stores the hide flag.
        new MaterialAlertDialogBuilder(requireContext(), R.style.JaAlertDialogRounded).setView(dialogView).setPositiveButton(android.R.string.ok, (d, which) -> onHelpDialogOk(d, which)).setNegativeButton(R.string.button_dont_show_again, (d, which) -> onDontShowAgainClicked(prefs, d, which)).show();
    }

    /**
     * Confirm runs resetStats; cancel only dismisses.
     */
    public final void showResetStatsDialog() {
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_dialogues_general_reset_stats_confirm, null);
        new MaterialAlertDialogBuilder(requireContext(), R.style.JaAlertDialogRounded).setView(dialogView).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                resetStats();
            }
        }).setNegativeButton(android.R.string.cancel, null).show();
    }
    /**
     * Loads the kanji rows of the selected phrase in the background into the fragment's kanjiItems
     * and hands them to the grid on the main thread; only the task still stored in kanjiListTask
     * may deliver.
     */
    public class KanjiListTask extends AsyncTask<Void, Void, Boolean> {
        public Cursor cursor = null;
        public ArrayList onKanjiLoaded = new ArrayList<>();
        public final Context appContext;

        /**
         * Runs on the main thread when the task is created: it captures the application context
         * and a copy of the current phrase's kanji list, which replaces listCharacters whenever a
         * phrase is selected.
         */
        public KanjiListTask(ArrayList listCharacters) {
            Context context = getContext();
            appContext = context == null ? null : context.getApplicationContext();

            if (listCharacters != null) {
                onKanjiLoaded = new ArrayList<>(listCharacters);
            }

            // If phrase is selected, load the current phrase kanjis
            if (currentPhrase != null) {
                onKanjiLoaded = currentPhrase.getKanjiList();
                if (onKanjiLoaded == null) {
                    onKanjiLoaded = new ArrayList<>();
                } else {
                    onKanjiLoaded = new ArrayList<>(onKanjiLoaded);
                }
            }
        }

        /**
         * Opens its own database helpers instead of the fragment's and closes them in finally. It
         * walks the cursor twice, first collecting ids to fetch all readings in one call, then
         * building one row per kanji. Cancellation is checked on each row, and a RuntimeException
         * returns false.
         */
        public Boolean loadInBackground(Void... ignored) {
            kanjiItems = new ArrayList<>();
            if (isCancelled()) {
                return false;
            }
            if (appContext == null) {
                return false;
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

            KanjiDb dbHelper = null;
            KanjiReadingDao readingDao = null;
            try {
                dbHelper = new KanjiDb(appContext);
                dbHelper.open5();
                readingDao = new KanjiReadingDao(appContext);
                readingDao.open();

                cursor = dbHelper.fetchByCharacters(onKanjiLoaded);
                if (cursor != null) {
                    Hashtable kanjiReadings = new Hashtable<>();

                    // Rewinding to -1 before each pass makes the following moveToNext start at the
                    // first row.
                    cursor.moveToPosition(-1);
                    ArrayList<Long> kanjiIds = new ArrayList<>();
                    while (cursor != null && cursor.moveToNext() && !isCancelled()) {
                        kanjiIds.add(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    }
                    kanjiReadings = readingDao.getReadingsByKanjiIds(kanjiIds);

                    cursor.moveToPosition(-1);
                    while (cursor != null && cursor.moveToNext() && !isCancelled()) {
                        if (!isCancelled()) {
                            if (cursor != null) {
                                KanjiEntry kanji = new KanjiEntry(cursor);
                                ArrayList readings = (ArrayList) kanjiReadings.get(kanji.getId());
                                KanjiRowItem item = new KanjiRowItem(String.valueOf(kanji.getId()), kanji, readings);
                                kanjiItems.add(item);
                            }
                        }
                    }
                }
                return true;
            } catch (RuntimeException ignoredError) {
                Log.e("DialoguesGeneralFragment", "Unable to load kanji list in background", ignoredError);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                if (readingDao != null) {
                    readingDao.close();
                }
                if (dbHelper != null) {
                    dbHelper.close();
                }
            }
        }

        /**
         * Clears the field only when it still points at this task. Failed, cancelled or detached
         * results are dropped, so the grid keeps its previous contents.
         */
        public void deliverResult(Boolean result) {
            if (kanjiListTask == this) {
                kanjiListTask = null;
            }
            if (!Boolean.TRUE.equals(result)) {
                return;
            }
            if (isCancelled() || !isAdded() || kanjiAdapter == null) {
                return;
            }
            kanjiAdapter.updateDataSet(kanjiItems);
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            return loadInBackground(voids);
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            deliverResult(aBoolean);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (kanjiListTask == this) {
                kanjiListTask = null;
            }
            Log.d("TASK KANJI", "CANCELLED");
        }
    }
}
