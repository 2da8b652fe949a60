/*
 * Runs the phrase flashcard screen. A QuestionDeck of phrase ids is built from a saved list, from
 * today's review set or from ids passed in, and is walked card by card. Each card is read through
 * PhraseDao into currentPhrase and shown either as question and answer in the data view or as
 * per-character drawing practice fed by a background loader. viewState, answerState, drawingLocked
 * and mode together decide which views a card change or a button tap animates in; navigation loads
 * the new phrase at once and redraws it in the end callbacks of the out animations. In handfree
 * mode each card's HandfreeSettings steps become a PlaybackQueue whose completion reveals the
 * answer, waits five seconds and plays the next card, while static state in VocabularyIdLoader
 * carries the browse filter and the reviewed cards that navigation skips. onViewCreated must open
 * the DAOs and bind the views before the first card loads, and onDestroy closes them again.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.flashcards.fragments;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kana.learning.dialogs.DetailedKanaFragment;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;
import com.dorrevio.android.jasensei.modules.options.activities.TextToSpeechSetup;
import com.dorrevio.android.jasensei.views.FuriganaView;
import com.dorrevio.android.jasensei.views.KanjiBackgroundGrid;
import com.dorrevio.android.jasensei.views.PrivoTorHelperAnimatedExampleView;
import com.dorrevio.android.jasensei.views.PrivoTorHelperStrokeStartingPointsView;
import com.dorrevio.android.jasensei.views.PrivoTorValidatorView2023;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import app.database.KanaDao;
import app.database.KanaTrackingDb;
import app.database.KanjiDb;
import app.database.KanjiTrackingQuery;
import app.database.NotesDao;
import app.database.PhraseDao;
import app.database.PhraseListDao;
import app.database.PhrasesTrackingDb;
import drawing.DrawingMode;
import app.flashcards3.FlashcardItem;
import app.flashcards3.FlashcardListAdapter;
import vocabulary2.VocabularyIdLoader;
import app.flashcards.filters.AdvancedOptionsDialogFragment;
import app.flashcards.filters.FlashcardsBrowseFragment;
import app.flashcards.filters.HandfreeOptionsFragment;
import app.flashcards.filters.StartMenuDialogFragment;
import app.swipe.SwipeListener;
import app.handfree.HandfreeSettings;
import app.kana.KanaConverter;
import app.kana.KanaEntry2;
import app.kana.RepetitionCard;
import app.kanji2.KanjiEntry;
import app.kanji2.KanjiProgress;
import app.notes4.StudyRecord;
import app.notes2.NotesDialogFragment;
import app.phrasedetail.PhraseDetailFragment;
import app.phrasedetail.PhrasesIntervalFragment;
import app.phrases.listmanager.PhraseListSelectorFragment;
import app.audiocache.Phrase;
import tts.player.PlaybackQueue;
import tts.player.PlaybackFacade;
import app.prefs.AppPreferences;
import app.handwriting.ScoreResult;
import app.quiz.StrokeScorer;
import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import srs.PhraseList;
import srs.PhraseTracking;
import app.quiz4.Question;
import app.quiz4.QuestionDeck;
import com.google.mlkit.vision.digitalink.common.RecognitionResult;
import app.studytime.StudyTimeFacade;
import app.answer.KanaSplitter;
import app.display.IconTintHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Phrases flashcard screen. Shows question and answer, per-character drawing practice and
 * handfree audio playback. viewState tracks data, drawing or settings, answerState tracks
 * question, answer or preview, and mode is normal or handfree.
 */
public class PhrasesFlashcardsMainFragment extends Fragment implements
        PrivoTorValidatorView2023.StrokeEventsListener,
        PhraseListSelectorFragment.ListSelectionListener,
        FlashcardsBrowseFragment.ItemCallback,
        NotesDialogFragment.OnNoteSavedListener,
        PrivoTorValidatorView2023.DrawingListener,
        PhrasesIntervalFragment.IntervalActionListener,
        AdvancedOptionsDialogFragment.AdvancedOptionsListener,
        PlaybackQueue.PlaybackHost,
        StartMenuDialogFragment.OptionListener,
        HandfreeOptionsFragment.OptionsListener {
    /**
     * The host activity seen through the interaction interface. onAttach throws if the host does
     * not implement it, and onDetach clears it. showHandfreeMenu and playHandfreeCard cast
     * getActivity() to the same interface instead of reading this field.
     */
    public OnFragmentInteractionListener listener;
    /**
     * Data access objects are created and opened in onViewCreated before any card is loaded, and
     * reset or closed in onDestroy. They are opened with differing methods (open, open3, open4,
     * open5, withDatabase), so a new DAO must be opened the way its class expects before it is
     * queried.
     */
    public PhraseDao phraseDao;
    public PhraseListDao listDao;
    public PhrasesTrackingDb trackingDao;
    public NotesDao notesDao;
    public KanjiDb kanjiDao;
    public KanaDao kanaDao;
    public KanjiTrackingQuery kanjiTrackingDao;
    public KanaTrackingDb kanaTrackingDao;
    // DB cursors
    public Cursor phraseCursor;
    public Cursor extraCursor;
    /**
     * Row of the saved list last read by loadList for a positive list id; onDestroy closes it.
     */
    public Cursor listCursor;
    /**
     * Today's review rows for list ids -99 and -98; loadList copies every row into dataIds and
     * closes the cursor straight away.
     */
    public Cursor todayCursor;
    /**
     * Lookup cursors written by DrawingItemsLoaderTask on its background thread. The task closes
     * each one after reading a single row, and onDestroy closes any that remain.
     */
    public Cursor kanaCursor;
    public Cursor kanjiCursor;
    public Cursor kanaTrackingCursor;
    public Cursor kanjiTrackingCursor;
    /**
     * Phrase ids of the loaded set, kept as Integer. setQuestionDeckFrom turns them into Long
     * tags, showBrowse passes them to the browse dialog, and the reviewed-card checks compare the
     * size of pendingIds against its size.
     */
    public ArrayList<Integer> dataIds = new ArrayList<>();
    /**
     * Set from the is_land resource in onViewCreated, after setupDrawingRecyclerView has already
     * chosen a layout manager. DrawingItemsLoaderTask.onPostExecute and animateNavigationHints
     * read it later.
     */
    public boolean isLandscape = false;

    /**
     * View references from here on are filled by bindViews. They stay null until onViewCreated
     * runs, so no show or hide method may be called before then.
     */
    public ConstraintLayout rootContainer;
    public Guideline guidelineBorderRight;
    public Guideline guidelineBorderBottom;
    public Guideline guidelineBorderLeft;
    public FrameLayout topMenuBackground;
    public MaterialButton selectInflectionButton;
    public MaterialButton topMenuSettingsButton;
    public MaterialButton handfreeButton;
    public MaterialButton browseButton;
    public TextView counterText;
    /**
     * Shown by onDeckChanged when the browse filter leaves fewer cards than dataIds; hidden again
     * by loadList and by an empty filter.
     */
    public TextView counterFilteredNotification;
    public MaterialButton randomButton;
    public FrameLayout bottomMenuBackground;
    public MaterialButton srsManageButton;
    /**
     * The recognition and writing pills are recolored by loadSrsStatus for every phrase, from the
     * interval of each tracking row.
     */
    public LinearLayout srsManagePillsArea;
    public MaterialCardView srsRecognitionPill;
    public MaterialCardView srsWritingPill;
    public ImageView writingIcon;
    public ImageView recognitionIcon;
    public MaterialButton detailButton;
    public MaterialButton answerButton;
    public MaterialButton audioButton;
    /**
     * audioLock is tinted white while question or answer autoplay is on and dark grey otherwise;
     * drawingLock follows drawingLocked the same way.
     */
    public ImageView audioLock;
    public MaterialButton drawingButton;
    public ImageView drawingLock;
    public MaterialButton applyButton;
    public MaterialButton advancedOptionsButton;
    /**
     * Inverts every question and answer checkbox in one tap; it is visible only while settings are
     * open.
     */
    public MaterialButton settingsSwitchButton;
    public ImageView settingsAnswerLabel;
    public ImageView settingsQuestionLabel;
    public ScrollView dataScrollView;
    public ConstraintLayout dataContainer;
    public FuriganaView phraseJapanese;
    public TextView phraseMeaning;
    /**
     * Its tag holds the current phrase id as a Long. displayCurrentPhrase sets the tag and the
     * button's click handler reads it.
     */
    public MaterialButton phraseAudioButton;
    public TextView phraseRomaji;
    /**
     * Shows the saved personal note, or a grey tap hint while no note is loaded or none exists;
     * tapping it opens the note dialog.
     */
    public TextView personalComment;
    public TextView wordComment;
    public CheckBox questionDrawingCheck;
    public CheckBox questionPhraseJapaneseCheck;
    public CheckBox questionPhraseMeaningCheck;
    public CheckBox questionPersonalCommentCheck;
    public CheckBox questionWordCommentCheck;
    public CheckBox answerDrawingCheck;
    public CheckBox answerPhraseJapaneseCheck;
    public CheckBox answerPhraseMeaningCheck;
    public CheckBox answerPersonalCommentCheck;
    public CheckBox answerWordCommentCheck;
    public ConstraintLayout drawingViews;
    public TextView drawingMeaning;
    /**
     * Row (portrait) or grid (landscape) with one FlashcardItem per mora block of the phrase,
     * filled by DrawingItemsLoaderTask. Tapping a kanji or kana item makes it the drawing target.
     */
    public RecyclerView drawingRecyclerView;
    public LinearLayoutManager linearLayoutManager;
    public GridLayoutManager gridLayoutManager;
    public FlashcardListAdapter flashcardAdapter;
    /**
     * Replaced by a new list on each DrawingItemsLoaderTask run and handed to the adapter in
     * onPostExecute.
     */
    public List<FlashcardItem> flashcardItems = new ArrayList<>();
    public FrameLayout drawingArea;
    public CardView drawingAreaCardView;
    public KanjiBackgroundGrid backgroundGrid;
    public PrivoTorHelperAnimatedExampleView animatedExampleView;
    public PrivoTorHelperStrokeStartingPointsView strokeStartingPointsView;
    /**
     * Drawing surface that reports stroke events to onStrokeValidated and onDrawingStrokeEnd and
     * returns the score data that validateDrawing reads.
     */
    public PrivoTorValidatorView2023 drawingSurface;
    public TextView scoreAnimationText;
    /**
     * Three backgrounds for the score badge; showScoreAnimation picks one of them by score band.
     */
    public LottieAnimationView scoreBackgroundRed;
    public LottieAnimationView scoreBackgroundOrange;
    public LottieAnimationView scoreBackgroundGreen;
    public RelativeLayout drawingControllers;
    public CardView drawingControllersCardView;
    public ImageView displayBackgroundGridButton;
    public ImageView displayStartingPointsButton;
    public RelativeLayout eraseStrokesArea;
    /**
     * The drawing surface writes its stroke count here through setStrokeCounterDisplay;
     * resetDrawingView puts it back to "0".
     */
    public TextView eraseOneStrokeCounter;
    public ImageView eraseOneStrokeButton;
    public MaterialButton drawingSnapButton;
    /**
     * Its value is rounded to the number of example strokes to draw. showDrawingCard and a cleared
     * answer set it to 0, and drawing validation sets it to 100.
     */
    public Slider strokeSeekbar;
    public ImageView navigationLeftIcon;
    public MaterialButton navigationLeftButton;
    public ImageView navigationRightIcon;
    public MaterialButton navigationRightButton;
    /**
     * Its touch listener in onViewCreated consumes every touch, so taps on the handfree menu do
     * not reach the views underneath.
     */
    public FrameLayout handfreeMenuBackground;
    public MaterialButton handfreeCloseButton;
    public MaterialButton handfreePlayButton;
    public MaterialButton handfreePauseButton;
    public MaterialButton handfreeAdvancedOptionsButton;
    public MaterialButton handfreeDarkModeButton;
    public TextView ttsSetupOpenText;
    /**
     * Text-to-speech setup prompt, shown by showHandfreeMenu when the host reports speech as not
     * initialized, not available or missing the language.
     */
    public ConstraintLayout ttsSetupArea;
    public MaterialButton ttsSetupOpenButton;
    /**
     * View groups that are toggled or animated together. bindViews fills them once, so a view left
     * out of a list is skipped by every show and hide helper that walks it.
     */
    public ArrayList<View> bottomMenuViews = new ArrayList<>();
    public ArrayList<View> handfreeMenuViews = new ArrayList<>();
    public ArrayList<View> answerSettingsViews = new ArrayList<>();
    public ArrayList<View> questionSettingsViews = new ArrayList<>();
    public ArrayList<View> drawingViewList = new ArrayList<>();
    public ArrayList<View> navigationViews = new ArrayList<>();
    public ArrayList<View> swipeableViews = new ArrayList<>();

    /**
     * Non-null only while a handfree queue exists. stopHandfreePlayback stops and releases it, and
     * playHandfreeCard releases it at once when nothing could be queued.
     */
    public PlaybackFacade playbackPlayer = null;
    /**
     * playHandfreeCard switches to 2; stopHandfreePlayback and closeHandfreeMode set 1. In mode 2,
     * playPhraseAudio plays nothing and the question and answer views follow the handfree
     * direction.
     */
    public int mode = 1; // 1 for normal mode, 2 for handfree mode
    /**
     * Built from phraseCursor on each card change. It is null until the first card loads and again
     * after onDeckChanged, which makes showNextCard start from the first card of the deck.
     */
    public Phrase currentPhrase;
    /**
     * Target of the selected drawing item, set by showDrawingCard. currentType is
     * "japanese_type_kanji" or "japanese_type_kana" while one is selected and "" otherwise, and
     * validateDrawing picks the expected character by it.
     */
    public KanjiEntry currentKanji;
    public KanaEntry2 currentKana;
    public String currentType;
    /**
     * Adapter position of the selected drawing item; the answer button reveals that item and
     * showNextDrawingItem searches forward from it.
     */
    public int currentPosition = 0;
    /**
     * Tracking rows of the current phrase: competence 1 for recognition and 0 for writing, null
     * when no row exists. loadSrsStatus fills them and the SRS button passes their intervals on.
     */
    public PhraseTracking recognitionTracking;
    public PhraseTracking writingTracking;
    public SharedPreferences modulePrefs;
    public SharedPreferences appPrefs;
    /**
     * Preference keys of the parts enabled for the question and for the answer. loadSettings
     * rebuilds them and showQuestion and showAnswer test membership; ticking a checkbox does not
     * change them until loadSettings runs.
     */
    public ArrayList<String> questionKeys = new ArrayList<>();
    public ArrayList<String> answerKeys = new ArrayList<>();
    /**
     * Autoplay flags. Question audio plays in showQuestion, or in showDrawingViews and after card
     * transitions while the drawing view is locked; answer audio plays in showAnswer, or on each
     * answer tap in the drawing view while locked.
     */
    public boolean playQuestionAudio = false;
    public boolean playAnswerAudio = false;
    public boolean firstRun = true;
    public boolean loadedOnce = true;
    public boolean kanaOnly = false;
    /**
     * When true, a drawing scoring 50 or more moves to the next kanji or kana item one second
     * later.
     */
    public boolean moveToNext = false;
    /**
     * Display options read by displayCurrentPhrase; the advanced options callbacks set them and
     * re-render the phrase at once.
     */
    public boolean spaceOutWords = false;
    public boolean examplesFurigana = true;
    public boolean examplesRomaji = true;
    /**
     * In random mode, moving forward (swipe, arrow or handfree) picks a card through
     * pickRandomCard; moving back still steps through the deck in order.
     */
    public boolean randomMode = false;
    /**
     * Ids already shown in random mode. pickRandomCard draws only outside it and clears it once
     * every card has been shown, and loadList clears it for each new list.
     */
    public Set<Long> recentRandomIds = new HashSet<>();
    /**
     * Loader of the drawing items for the current phrase; loadDrawingItems cancels it before
     * starting another.
     */
    public DrawingItemsLoaderTask loadTask;
    /**
     * Dialog fragments opened from this screen with this fragment as their target; several are
     * created again each time they open rather than reused.
     */
    public PhraseListSelectorFragment listSelectorFragment;
    public FlashcardsBrowseFragment browseFragment;
    public PhraseDetailFragment phraseDetailFragment;
    public NotesDialogFragment personalNoteFragment;
    public AdvancedOptionsDialogFragment advancedOptionsFragment;
    public PhrasesIntervalFragment intervalFragment;
    public DetailedKanjiFragment detailedKanjiFragment;
    public DetailedKanaFragment detailedKanaFragment;
    public StartMenuDialogFragment handfreeStartFragment;
    public HandfreeOptionsFragment handfreeOptionsFragment;
    public PhraseDetailFragment detailFragment;
    /**
     * Deck built by setQuestionDeckFrom, one Question per phrase id with the id as a Long tag. Its
     * index is the current card, which updateCounter shows 1-based.
     */
    public QuestionDeck questionDeck;
    public int answerState = 0; // 0: question shown (tick icon), 1: answer shown (question mark icon), 3: settings preview
    public int viewState = 1; // 1: data view, 2: drawing view, 3: settings
    /**
     * Persisted under dorbeno_flashcards_settings_drawing_locked; while true, every card change
     * lands on the drawing view instead of the question.
     */
    public boolean drawingLocked = false; // locks drawing mode, audio (if enabled) plays on the drawing view
    /**
     * Running fades of the navigation icons, kept so animateNavigationHints can stop them before
     * starting new ones.
     */
    public YoYo.YoYoString leftFadeAnim;
    public YoYo.YoYoString rightFadeAnim;
    public boolean lowScoreShown = false; // flag to know if low score is displayed on drawing screen
    /**
     * Becomes true after the first swipe and is saved in the application preferences; only from
     * then on do the portrait navigation icons fade out after each card change.
     */
    public boolean slingUnderstood = false;
    /**
     * onCreate replaces it with the saved list id (default 1), or with 0 when ids are passed in;
     * loadList stores the id of each list it loads.
     */
    public long selectedListId = 12L;
    /**
     * Ruby text of the displayed phrase; while it is empty, showSettingsPreview puts a sample
     * phrase in its place.
     */
    public String examplePhraseText = "";
    /**
     * Counts undo taps; from the fourth tap onward each one asks for the erase tutorial.
     */
    public int eraseClicks = 0;
    public DrawingMode drawingMode = DrawingMode.ASSISTED;
    /**
     * New for each drawing card and sized to the character's stroke count. onStrokeValidated
     * records each stroke in it, and validateDrawing takes its score in assisted mode.
     */
    public StrokeScorer strokeScorer;

    /**
     * Finds every view of the layout and sorts them into the view groups. It must run before
     * loadSettings and any show or hide method, because they use these fields without null checks.
     */
    private void bindViews(View view) {
        rootContainer = view.findViewById(R.id.root_container);
        guidelineBorderRight = view.findViewById(R.id.guideline_border_right);
        guidelineBorderBottom = view.findViewById(R.id.guideline_border_bottom);
        guidelineBorderLeft = view.findViewById(R.id.guideline_border_left);
        topMenuBackground = view.findViewById(R.id.top_menu_background);
        topMenuSettingsButton = view.findViewById(R.id.top_menu_settings_button);
        selectInflectionButton = view.findViewById(R.id.top_menu_select_inflection_button);
        browseButton = view.findViewById(R.id.top_menu_browse_button);
        counterText = view.findViewById(R.id.top_menu_counter);
        counterFilteredNotification = view.findViewById(R.id.top_menu_counter_filtered_notification);
        randomButton = view.findViewById(R.id.top_menu_random_button);
        bottomMenuBackground = view.findViewById(R.id.bottom_menu_background);
        srsManagePillsArea = view.findViewById(R.id.button_srs_manage_pills_area);
        srsRecognitionPill = view.findViewById(R.id.button_srs_recognition_pill);
        srsWritingPill = view.findViewById(R.id.button_srs_writing_pill);
        writingIcon = view.findViewById(R.id.progress_tracking_writing_icon);
        recognitionIcon = view.findViewById(R.id.progress_tracking_recognition_icon);
        srsManageButton = view.findViewById(R.id.button_srs_manage);
        detailButton = view.findViewById(R.id.button_detail);
        answerButton = view.findViewById(R.id.button_answer);
        audioButton = view.findViewById(R.id.button_audio);
        audioLock = view.findViewById(R.id.button_audio_lock);
        drawingButton = view.findViewById(R.id.button_drawing);
        drawingLock = view.findViewById(R.id.button_drawing_lock);
        applyButton = view.findViewById(R.id.button_apply);
        advancedOptionsButton = view.findViewById(R.id.button_advanced_options);
        settingsSwitchButton = view.findViewById(R.id.settings_switch_button);
        settingsAnswerLabel = view.findViewById(R.id.settings_answer_label);
        settingsQuestionLabel = view.findViewById(R.id.settings_question_label);
        dataScrollView = view.findViewById(R.id.scrollview_data);
        dataContainer = view.findViewById(R.id.container_data);
        phraseJapanese = view.findViewById(R.id.data_phrase_japanese);
        JaSenseiApplication.setJapaneseLocale(phraseJapanese);
        phraseRomaji = view.findViewById(R.id.data_phrase_romaji);
        phraseMeaning = view.findViewById(R.id.data_phrase_meaning);
        phraseAudioButton = view.findViewById(R.id.data_phrase_audio_button);
        personalComment = view.findViewById(R.id.personal_comment_value);
        wordComment = view.findViewById(R.id.word_comment_value);
        questionDrawingCheck = view.findViewById(R.id.settings_question_drawing);
        questionPhraseMeaningCheck = view.findViewById(R.id.settings_question_phrase_meaning);
        questionPhraseJapaneseCheck = view.findViewById(R.id.settings_question_phrase_japanese);
        questionPersonalCommentCheck = view.findViewById(R.id.settings_question_personal_comment);
        questionWordCommentCheck = view.findViewById(R.id.settings_question_word_comment);
        answerDrawingCheck = view.findViewById(R.id.settings_answer_drawing);
        answerPhraseJapaneseCheck = view.findViewById(R.id.settings_answer_phrase_japanese);
        answerPhraseMeaningCheck = view.findViewById(R.id.settings_answer_phrase_meaning);
        answerPersonalCommentCheck = view.findViewById(R.id.settings_answer_personal_comment);
        answerWordCommentCheck = view.findViewById(R.id.settings_answer_word_comment);
        drawingViews = view.findViewById(R.id.drawing_views);
        drawingMeaning = view.findViewById(R.id.drawing_meaning);
        drawingRecyclerView = view.findViewById(R.id.drawing_recyclerview);
        drawingArea = view.findViewById(R.id.drawing_area);
        drawingAreaCardView = view.findViewById(R.id.drawing_area_cardview);
        backgroundGrid = view.findViewById(R.id.drawing_background_grid);
        animatedExampleView = view.findViewById(R.id.drawing_helper_animated_example_area);
        strokeStartingPointsView = view.findViewById(R.id.drawing_helper_stroke_points_area);
        drawingSurface = view.findViewById(R.id.drawing_surface);
        drawingControllers = view.findViewById(R.id.drawing_controllers);
        drawingControllersCardView = view.findViewById(R.id.drawing_controllers_cardview);
        scoreAnimationText = view.findViewById(R.id.drawing_score_animation_text);
        scoreBackgroundRed = view.findViewById(R.id.drawing_score_background_red);
        scoreBackgroundOrange = view.findViewById(R.id.drawing_score_background_orange);
        scoreBackgroundGreen = view.findViewById(R.id.drawing_score_background_green);
        drawingSnapButton = view.findViewById(R.id.drawing_snap);
        displayBackgroundGridButton = view.findViewById(R.id.drawing_display_background_grid);
        displayStartingPointsButton = view.findViewById(R.id.drawing_display_starting_points);
        eraseStrokesArea = view.findViewById(R.id.drawing_erase_strokes_area);
        eraseOneStrokeCounter = view.findViewById(R.id.drawing_erase_one_stroke_counter);
        eraseOneStrokeButton = view.findViewById(R.id.drawing_erase_one_stroke);
        strokeSeekbar = view.findViewById(R.id.drawing_stroke_seekbar);
        navigationLeftIcon = view.findViewById(R.id.navigation_left_icon);
        navigationLeftButton = view.findViewById(R.id.navigation_left_button);
        navigationRightIcon = view.findViewById(R.id.navigation_right_icon);
        navigationRightButton = view.findViewById(R.id.navigation_right_button);
        handfreeButton = view.findViewById(R.id.top_menu_handfree_button);
        handfreeMenuBackground = view.findViewById(R.id.bottom_handfree_menu_background);
        handfreeCloseButton = view.findViewById(R.id.button_handfree_close);
        handfreePlayButton = view.findViewById(R.id.button_handfree_play);
        handfreePauseButton = view.findViewById(R.id.button_handfree_pause);
        handfreeAdvancedOptionsButton = view.findViewById(R.id.button_handfree_advanced_options);
        handfreeDarkModeButton = view.findViewById(R.id.button_handfree_darkmode);
        // The dark mode button is not in this group; showHandfreeMenu and closeHandfreeMode fade
        // it separately.
        handfreeMenuViews.add(handfreeMenuBackground);
        handfreeMenuViews.add(handfreeCloseButton);
        handfreeMenuViews.add(handfreePlayButton);
        handfreeMenuViews.add(handfreePauseButton);
        handfreeMenuViews.add(handfreeAdvancedOptionsButton);
        ttsSetupOpenText = view.findViewById(R.id.tts_setup_open_text);
        ttsSetupArea = view.findViewById(R.id.tts_setup_area);
        ttsSetupOpenButton = view.findViewById(R.id.tts_setup_open_button);
        // Bottom card buttons: shown by the card views, hidden by showSettings and restored by
        // hideSettings.
        bottomMenuViews.add(srsManageButton);
        bottomMenuViews.add(srsManagePillsArea);
        bottomMenuViews.add(detailButton);
        bottomMenuViews.add(answerButton);
        bottomMenuViews.add(drawingLock);
        bottomMenuViews.add(audioButton);
        bottomMenuViews.add(audioLock);
        bottomMenuViews.add(drawingButton);
        // Each settings group starts with its label followed by checkboxes; the switch button
        // inverts only the CheckBox entries. The two drawing checkboxes belong to no group.
        answerSettingsViews.add(settingsAnswerLabel);
        answerSettingsViews.add(answerPhraseJapaneseCheck);
        answerSettingsViews.add(answerPhraseMeaningCheck);
        answerSettingsViews.add(answerPersonalCommentCheck);
        answerSettingsViews.add(answerWordCommentCheck);
        questionSettingsViews.add(settingsQuestionLabel);
        questionSettingsViews.add(questionPhraseJapaneseCheck);
        questionSettingsViews.add(questionPhraseMeaningCheck);
        questionSettingsViews.add(questionPersonalCommentCheck);
        questionSettingsViews.add(questionWordCommentCheck);
        // Played together by showDrawingViews and hideDrawingViews.
        drawingViewList.add(drawingArea);
        drawingViewList.add(drawingControllers);
        drawingViewList.add(drawingRecyclerView);
        drawingViewList.add(drawingMeaning);
        // Hidden when settings open, faded back in when they close, and made visible by
        // animateNavigationHints on each card change.
        navigationViews.add(navigationRightButton);
        navigationViews.add(navigationRightIcon);
        navigationViews.add(navigationLeftButton);
        navigationViews.add(navigationLeftIcon);
        navigationViews.add(counterText);
        // Each of these receives a SwipeListener in onViewCreated, rootContainer included, so
        // swipes outside the card texts move between cards as well.
        swipeableViews.add(dataScrollView);
        swipeableViews.add(dataContainer);
        swipeableViews.add(phraseJapanese);
        swipeableViews.add(phraseMeaning);
        swipeableViews.add(phraseRomaji);
        swipeableViews.add(phraseAudioButton);
        swipeableViews.add(personalComment);
        swipeableViews.add(wordComment);
        swipeableViews.add(drawingRecyclerView);
        swipeableViews.add(rootContainer);
        // Per-stroke validation results arrive in onStrokeValidated.
        drawingSurface.setStrokeEventsListener(this);
    }

    /**
     * Picks an index whose phrase id is not in recentRandomIds, so each card comes up once before
     * any repeats, then records the id and shows the card. Example: size 4, current index 1,
     * recent ids of indexes 0, 1 and 2: only index 3 is a candidate and it is chosen. With no deck
     * or a single card it does nothing.
     */
    private void pickRandomCard(int direction) {
        if (questionDeck != null && questionDeck.getSize() > 1) {
            int size = questionDeck.getSize();
            int currentIndex = questionDeck.getIndex();
            List<Integer> candidates = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                // The tags are the Long phrase ids set by setQuestionDeckFrom.
                Long id = ((Long) questionDeck.get(i).getTag());
                if (!recentRandomIds.contains(id)) {
                    candidates.add(i);
                }
            }
            Random random = new Random();
            int nextIndex;
            if (!candidates.isEmpty()) {
                nextIndex = candidates.get(random.nextInt(candidates.size()));
            } else {
                // Every card has been shown: a new round starts and any index other than the
                // current one is drawn; the loop ends because size is at least 2 here.
                recentRandomIds.clear();
                do {
                    nextIndex = random.nextInt(size);
                } while (nextIndex == currentIndex);
            }
            // A candidate can still be the current card when its id was never recorded, for
            // instance the card shown before random mode was switched on; stepping one forward
            // with wrap-around avoids showing it again. Example: size 5, current 4 gives index 0.
            if (nextIndex == currentIndex) {
                nextIndex = (currentIndex + 1) % size;
            }
            Long nextId = ((Long) questionDeck.get(nextIndex).getTag());
            recentRandomIds.add(nextId);
            // Direction 2 animates like a next card.
            showCardWithAnimation(nextIndex, direction);
        }
    }

    /**
     * Flips random mode, tints the button blue when on and grey when off, and confirms by toast;
     * recentRandomIds is kept as it is.
     */
    private void toggleRandomMode(View view) {
        randomMode = !randomMode;
        int colorId = randomMode ? R.color.ja_dark_blue : R.color.ja_medium_grey;
        IconTintHelper.tintButton(requireContext(), randomButton, colorId);
        String msg = randomMode ?
            getString(R.string.random_mode_activated) :
            getString(R.string.random_mode_deactivated);

        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rounds the slider value to the number of example strokes to draw, for example 2.6 to 3.
     */
    private void onStrokeSliderChanged(Slider slider, float value, boolean fromUser) {
        int strokesToShow = Math.round(value);
        animatedExampleView.drawProgress(strokesToShow);
    }

    /**
     * Static entry for app.flashcards.listeners.FlashcardsSliderListener: forwards to the given fragment's stroke slider handler.
     */
    public static void onSliderValueChange(PhrasesFlashcardsMainFragment fragment, Slider slider, float value, boolean fromUser) {
        fragment.onStrokeSliderChanged(slider, value, fromUser);
    }

    /**
     * The tag is the sequence id, which the showcase library uses to remember a sequence it has
     * already shown. Dismiss on touch is off, so only the dismiss text closes this step.
     */
    private void showEraseStrokesTutorial() {
        String tag = "tutorial_drawing_erase_all_strokes";
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), tag);
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity()).setTarget(eraseOneStrokeButton).setDismissText(R.string.got_it).setContentText(R.string.tutorial_drawing_erase_all_strokes).setDismissOnTouch(false).setShapePadding(25).setListener(new IShowcaseListener() {
            @Override
            public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
                YoYo.with(Techniques.Flash).repeat(1).playOn(eraseOneStrokeButton);
            }

            @Override
            public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
            }
        }).build());
        sequence.start();
    }

    /**
     * Points at the answer button as the way to validate a drawing; onDrawingStrokeEnd asks for it
     * at the third stroke.
     */
    private void showDrawingValidationTutorial() {
        String tag = "tutorial_flashcards_main_dorbeno_drawing_validation_button";
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), tag);
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity()).setTarget(answerButton).setDismissText(R.string.got_it).setContentText(R.string.tutorial_flashcard_drawing_validate_button).setDismissOnTouch(false).setShapePadding(30).setListener(new IShowcaseListener() {
            @Override
            public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
                YoYo.with(Techniques.Flash).repeat(1).playOn(answerButton);
            }

            @Override
            public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
            }
        }).build());
        sequence.start();
    }

    /**
     * Four-step tour: list button with the counter, card area, answer button, then drawing button.
     * Each step flashes its target when shown and closes on any touch.
     */
    private void showMainTutorial() {
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "tutorial_flashcards_main");
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity()).setTarget(selectInflectionButton).setDismissText(R.string.got_it).setContentText(R.string.tutorial_flashcard_tap_to_change_list).setDismissOnTouch(true).setShapePadding(30).setListener(new IShowcaseListener() {
            @Override
            public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
                Techniques techniques = Techniques.Flash;
                YoYo.with(techniques).repeat(1).playOn(selectInflectionButton);
                YoYo.with(techniques).repeat(1).playOn(counterText);
            }

            @Override
            public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
            }
        }).withRectangleShape().build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity()).setTarget(dataScrollView).setDismissText(R.string.got_it).setContentText(R.string.tutorial_flashcard_tap_any_section).setDismissOnTouch(true).setListener(new IShowcaseListener() {
            @Override
            public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
                YoYo.with(Techniques.Flash).playOn(dataScrollView);
            }

            @Override
            public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
            }
        }).withRectangleShape().build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity()).setTarget(answerButton).setDismissText(R.string.got_it).setContentText(R.string.tutorial_flashcard_tap_answer_button).setDismissOnTouch(true).setShapePadding(15).setListener(new IShowcaseListener() {
            @Override
            public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
                YoYo.with(Techniques.Flash).playOn(answerButton);
            }

            @Override
            public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
            }
        }).build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity()).setTarget(drawingButton).setDismissText(R.string.got_it).setContentText(R.string.tutorial_flashcard_drawing_lock).setDismissOnTouch(true).setShapePadding(50).setListener(new IShowcaseListener() {
            @Override
            public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
                YoYo.with(Techniques.Flash).playOn(drawingButton);
            }

            @Override
            public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
            }
        }).build());
        // The sequence starts 500 ms later through a Handler on the main thread, after
        // onViewCreated has returned and the first card transition has begun.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sequence.start();
            }
        }, 500);
    }

    /**
     * Copies handfree and module preferences into fields and widgets: question and answer keys
     * with their checkboxes, drawing lock, audio autoplay, display options and drawing mode. By
     * default the question shows the Japanese phrase and the answer shows all four parts.
     */
    private void loadSettings() {
        HandfreeSettings.load(getActivity());

        slingUnderstood = appPrefs.getBoolean("flashcard_sling_left_right_understood", false);

        // questions and answers elements preferences
        questionKeys.clear();
        // Each checkbox is unchecked before its key is tested, so a reload after a change shows
        // the stored value and not the previous tick.
        answerKeys.clear();
        questionPhraseJapaneseCheck.setChecked(false);
        if (modulePrefs.getBoolean("dorbeno_flashcards_settings_question_phrase_japanese", true)) {
            questionKeys.add("dorbeno_flashcards_settings_question_phrase_japanese");
            questionPhraseJapaneseCheck.setChecked(true);
        }
        questionPhraseMeaningCheck.setChecked(false);
        if (modulePrefs.getBoolean("dorbeno_flashcards_settings_question_phrase_meaning", false)) {
            questionKeys.add("dorbeno_flashcards_settings_question_phrase_meaning");
            questionPhraseMeaningCheck.setChecked(true);
        }
        questionPersonalCommentCheck.setChecked(false);
        if (modulePrefs.getBoolean("dorbeno_flashcards_settings_question_personal_note", false)) {
            questionKeys.add("dorbeno_flashcards_settings_question_personal_note");
            questionPersonalCommentCheck.setChecked(true);
        }
        questionWordCommentCheck.setChecked(false);
        if (modulePrefs.getBoolean("dorbeno_flashcards_settings_question_word_note", false)) {
            questionKeys.add("dorbeno_flashcards_settings_question_word_note");
            questionWordCommentCheck.setChecked(true);
        }

        answerPhraseJapaneseCheck.setChecked(false);
        if (modulePrefs.getBoolean("dorbeno_flashcards_settings_answer_phrase_japanese", true)) {
            answerKeys.add("dorbeno_flashcards_settings_answer_phrase_japanese");
            answerPhraseJapaneseCheck.setChecked(true);
        }
        answerPhraseMeaningCheck.setChecked(false);
        if (modulePrefs.getBoolean("dorbeno_flashcards_settings_answer_phrase_meaning", true)) {
            answerKeys.add("dorbeno_flashcards_settings_answer_phrase_meaning");
            answerPhraseMeaningCheck.setChecked(true);
        }
        answerPersonalCommentCheck.setChecked(false);
        if (modulePrefs.getBoolean("dorbeno_flashcards_settings_answer_personal_note", true)) {
            answerKeys.add("dorbeno_flashcards_settings_answer_personal_note");
            answerPersonalCommentCheck.setChecked(true);
        }
        answerWordCommentCheck.setChecked(false);
        if (modulePrefs.getBoolean("dorbeno_flashcards_settings_answer_word_note", true)) {
            answerKeys.add("dorbeno_flashcards_settings_answer_word_note");
            answerWordCommentCheck.setChecked(true);
        }

        // The lock icon tint mirrors the stored lock; lockDrawing and unlockDrawing keep the two
        // in step afterwards.
        drawingLocked = modulePrefs.getBoolean("dorbeno_flashcards_settings_drawing_locked", false);
        if (drawingLocked) {
            IconTintHelper.tintImageView(getActivity(), drawingLock, R.color.ja_white);
        }
        else {
            IconTintHelper.tintImageView(getActivity(), drawingLock, R.color.ja_dark_grey);
        }

        // audio lock color is on when question or answer audio is enabled
        playAnswerAudio = modulePrefs.getBoolean("dorbeno_flashcards_settings_audio_play_answer", false);
        // Either flag lights the audio lock icon; the autoplay setters from the advanced options
        // keep the same rule.
        playQuestionAudio = modulePrefs.getBoolean("dorbeno_flashcards_settings_audio_play_question", false);
        if (playQuestionAudio || playAnswerAudio) {
            IconTintHelper.tintImageView(getActivity(), audioLock, R.color.ja_white);
        }
        else {
            IconTintHelper.tintImageView(getActivity(), audioLock, R.color.ja_dark_grey);
        }

        firstRun = false;
        loadedOnce = false;

        spaceOutWords = modulePrefs.getBoolean("dorbeno_flashcards_settings_space_out_words", false);
        examplesFurigana = modulePrefs.getBoolean("dorbeno_flashcards_settings_examples_furigana", true);
        examplesRomaji = modulePrefs.getBoolean("dorbeno_flashcards_settings_examples_romaji", true);
        kanaOnly = modulePrefs.getBoolean("dorbeno_flashcards_settings_drawing_kana_only", false);
        moveToNext = modulePrefs.getBoolean("dorbeno_flashcards_settings_drawing_move_to_next", false);
        // Enum.valueOf throws IllegalArgumentException when the stored name matches no DrawingMode
        // constant; the default name is ASSISTED.
        drawingMode = DrawingMode.valueOf(modulePrefs.getString("dorbeno_drawing_assisted_or_free_learning", DrawingMode.ASSISTED.name()));

        // drawing mode
        if (drawingMode == DrawingMode.ASSISTED) { // assisted mode
            // A blue snap icon means assisted mode. The surface mode is set here too, so the snap
            // button's save-then-load round trip switches both.
            drawingSnapButton.setIconTint(ContextCompat.getColorStateList(getActivity(), R.color.ja_dark_blue));
            drawingSurface.setDrawingMode(DrawingMode.ASSISTED);
        } else { // free mode
            drawingSnapButton.setIconTint(ContextCompat.getColorStateList(getActivity(), R.color.ja_medium_grey));
            drawingSurface.setDrawingMode(DrawingMode.FREE);
        }
    }

    /**
     * Persists the lock, confirms by toast, lights and wobbles the lock icon, and swaps to the
     * drawing view unless it is already shown. loadList calls it for today's writing reviews (list
     * -98).
     */
    private void lockDrawing() {
        drawingLocked = true;
        SharedPreferences.Editor editor = modulePrefs.edit();
        editor.putBoolean("dorbeno_flashcards_settings_drawing_locked", true);
        editor.apply();
        Toast.makeText(getActivity(), R.string.drawing_mode_locked, Toast.LENGTH_SHORT).show();
        IconTintHelper.tintImageView(getActivity(), drawingLock, R.color.ja_white);
        YoYo.with(Techniques.Wobble).delay(300).playOn(drawingLock);
        if (viewState != 2) {
            hideDataContainer(Techniques.SlideOutUp);
            showDrawingViews(Techniques.SlideInUp);
        }
    }

    /**
     * Study-time reports: navigation counts as weak activity, answers and drawing validation as
     * medium, and onStart and onStop enter and leave the context. Any Exception is swallowed, so a
     * study-time failure does not reach the flashcards.
     */
    private void notifyStudyTimeNavigation() {
        try {
            StudyTimeFacade.getInstance().getClockBridge().onWeakActivity();
        } catch (Exception e) {
        }
    }

    private void notifyStudyTimeAnswer() {
        try {
            StudyTimeFacade.getInstance().getClockBridge().onMediumActivity();
        } catch (Exception e) {
        }
    }

    private void startStudyTime() {
        try {
            StudyTimeFacade.getInstance().getClockBridge().onContextEntered();
        } catch (Exception e) {
        }
    }

    private void stopStudyTime() {
        try {
            StudyTimeFacade.getInstance().getClockBridge().onContextExited();
        } catch (Exception e) {
        }
    }

    /**
     * Plays the current phrase's audio only in normal mode; in handfree mode the playback queue
     * owns the audio. Exceptions are printed and dropped.
     */
    private void playPhraseAudio() {
        if (currentPhrase == null) {
            return;
        }
        if (mode == 1) {
            try {
                if (getActivity() != null) {
                    Phrase.play(getActivity(), currentPhrase.getPhraseId(), true, null, 1.0f);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: a deck of 12 at index 0 shows "1 / 12". It reads the index at call time, so callers
     * that seek before animating update the counter at once.
     */
    private void updateCounter() {
        if (questionDeck != null) {
            int size = questionDeck.getSize();
            int position = questionDeck.getIndex() + 1;
            counterText.setText(position + " / " + size);
        }
    }

    /**
     * Writes the checkboxes and the drawing mode but leaves questionKeys and answerKeys untouched;
     * callers run loadSettings afterwards to rebuild them. SharedPreferences.apply updates the
     * in-memory values at once, so that read sees the new values.
     */
    private void saveSettings() {
        SharedPreferences.Editor editor = modulePrefs.edit();
        editor.putBoolean("dorbeno_flashcards_settings_question_phrase_japanese", questionPhraseJapaneseCheck.isChecked());
        editor.putBoolean("dorbeno_flashcards_settings_question_phrase_meaning", questionPhraseMeaningCheck.isChecked());
        editor.putBoolean("dorbeno_flashcards_settings_question_personal_note", questionPersonalCommentCheck.isChecked());
        editor.putBoolean("dorbeno_flashcards_settings_question_word_note", questionWordCommentCheck.isChecked());
        editor.putBoolean("dorbeno_flashcards_settings_answer_phrase_japanese", answerPhraseJapaneseCheck.isChecked());
        editor.putBoolean("dorbeno_flashcards_settings_answer_phrase_meaning", answerPhraseMeaningCheck.isChecked());
        editor.putBoolean("dorbeno_flashcards_settings_answer_personal_note", answerPersonalCommentCheck.isChecked());
        editor.putBoolean("dorbeno_flashcards_settings_answer_word_note", answerWordCommentCheck.isChecked());
        editor.putString("dorbeno_drawing_assisted_or_free_learning", drawingMode.name());
        editor.apply();
    }

    /**
     * Makes the item at position the drawing target: clears the surface, moves the selected flag
     * to this item, loads its stroke paths into the surface, the animated example and the starting
     * points, and creates a StrokeScorer sized to the stroke count. Items that are neither kanji
     * nor kana leave an empty path list and a scorer of zero strokes.
     */
    private void showDrawingCard(int position) {
        currentKanji = null;
        currentKana = null;
        currentType = "";
        currentPosition = position;
        drawingSurface.clearDrawing();
        drawingSurface.setDigitalInkResult(null);
        ArrayList strokePaths = new ArrayList<>();
        // Out-of-range positions and an empty adapter skip the lookup, and the views then receive
        // empty paths.
        if (flashcardAdapter.getItemCount() > 0 && position < flashcardAdapter.getItemCount()) {
            int index = 0;
            // getCurrentItems is not typed for this adapter, hence the double cast; every
            // previously selected item is cleared and redrawn.
            for (FlashcardItem selectedItem : (List<FlashcardItem>) (List) flashcardAdapter.getCurrentItems()) {
                if (selectedItem.isSelected()) {
                    selectedItem.setSelected(false);
                    flashcardAdapter.updateItem(index, selectedItem, null);
                }
                index++;
            }
            FlashcardItem item = (FlashcardItem) flashcardAdapter.getItem(position);
            item.setSelected(true);
            flashcardAdapter.updateItem(position, item, null);
            if (item.getType().equals("japanese_type_kanji")) {
                currentKanji = (KanjiEntry) item.getContent();
                currentType = item.getType();
                strokePaths = currentKanji.getStrokePaths();
                backgroundGrid.setCompoundCharacter(false);
                // Kanji are drawn at full scale on all three layers.
                animatedExampleView.setZoomRatio(1.0f);
                strokeStartingPointsView.setZoomRatio(1.0f);
                drawingSurface.setZoomRatio(1.0f);
            } else if (item.getType().equals("japanese_type_kana")) {
                currentKana = (KanaEntry2) item.getContent();
                currentType = item.getType();
                strokePaths = currentKana.getFullDrawingPaths();
                if (currentKana.getSecondaryDrawing().length() == 0) {
                    backgroundGrid.setCompoundCharacter(false);
                } else {
                    backgroundGrid.setCompoundCharacter(false);
                }
                // compound kana are drawn smaller
                if (currentKana.getKana().length() > 1) {
                    // All three layers get the same zoom, so strokes, example and starting points
                    // line up. Example: a two-character kana string uses 0.65, a single kana 1.0.
                    animatedExampleView.setZoomRatio(0.65f);
                    strokeStartingPointsView.setZoomRatio(0.65f);
                    drawingSurface.setZoomRatio(0.65f);
                } else {
                    animatedExampleView.setZoomRatio(1.0f);
                    strokeStartingPointsView.setZoomRatio(1.0f);
                    drawingSurface.setZoomRatio(1.0f);
                }
            }
        }
        drawingSurface.setKanjiStrokesPaths(strokePaths);
        animatedExampleView.setKanjiStrokesPaths(strokePaths);
        strokeStartingPointsView.setKanjiStrokesPaths(strokePaths);
        strokeScorer = new StrokeScorer(strokePaths.size());
        // Example: stored state 2 on a kana with a secondary drawing becomes 4; stored state 3 on
        // a kanji becomes 1. The stored preference itself is not rewritten here.
        int gridState = modulePrefs.getInt("dorbeno_drawing_grid_state", 1);
        // grid states 3 and 4 are the compound variants of states 1 and 2
        if (currentKana != null && currentKana.getSecondaryDrawing().length() > 0) {
            backgroundGrid.setCompoundCharacter(true);
            if (gridState == 1) {
                gridState = 3;
            } else if (gridState == 2) {
                gridState = 4;
            }
        } else {
            backgroundGrid.setCompoundCharacter(false);
            if (gridState == 3) {
                gridState = 1;
            } else if (gridState == 4) {
                gridState = 2;
            }
        }
        backgroundGrid.setCurrentGridState(gridState);
        // The starting-points state is read from preferences for every card, so a change made on
        // one card carries over to the next.
        int startingPointsState = modulePrefs.getInt("dorbeno_drawing_starting_points_state", 1);
        strokeStartingPointsView.setCurrentStartingPointsState(startingPointsState);
        // Back to the question step: no example strokes, tick icon and answerState 0, so the next
        // answer tap validates the drawing.
        strokeSeekbar.setValue(0.0f);
        answerState = 0;
        answerButton.setIconResource(R.drawable.ic_tick_ok_checked_colored);
    }

    /**
     * Opens the advanced options dialog with an empty argument bundle.
     */
    private void showAdvancedOptions() {
        Bundle bundle = new Bundle();
        advancedOptionsFragment.setArguments(bundle);
        JaSenseiApplication.showDialogFragment(getActivity(), advancedOptionsFragment, false);
    }

    /**
     * Selects the next kanji or kana item after currentPosition; at the last one it does nothing
     * and does not wrap around.
     */
    private void showNextDrawingItem() {
        FlashcardItem item;
        if (flashcardAdapter != null && flashcardAdapter.getItemCount() > 0) {
            int k = currentPosition + 1;
            for (int i = k; i < flashcardAdapter.getItemCount(); i++) {
                item = (FlashcardItem) flashcardAdapter.getItem(i);
                if (item.getType().equals("japanese_type_kanji") || item.getType().equals("japanese_type_kana")) {
                    showDrawingCard(i);
                    return;
                }
            }
        }
    }

    /**
     * Shows every part of the card, so the checkboxes can be judged against it, and fills blank
     * parts with sample texts while existing texts stay. answerState 3 is ignored by the answer
     * button and stops the settings button from running the preview twice.
     */
    private void showSettingsPreview(Techniques techniques) {
        phraseJapanese.setVisibility(View.VISIBLE);
        phraseRomaji.setVisibility(View.VISIBLE);
        phraseMeaning.setVisibility(View.VISIBLE);
        personalComment.setVisibility(View.VISIBLE);
        wordComment.setVisibility(View.VISIBLE);

        // examplePhraseText is empty only before any phrase has been displayed, so the sample ruby
        // text appears only then.
        if (examplePhraseText.length() == 0) {
            phraseJapanese.setRubyText("{  \u6587\u4f8b (\u3076\u3093\u308c\u3044)  ;" + getString(R.string.example_phrase).toUpperCase() + "}");
        }
        if (phraseMeaning.getText().length() == 0) {
            phraseMeaning.setText(getString(R.string.example_phrase_meaning));
        }
        if (wordComment.getText().length() == 0) {
            wordComment.setText(getString(R.string.vocabulary_learning_display_comment));
        }

        // hideDataContainer leaves the container GONE, so it is made visible before the animation
        // and again when the animation starts.
        dataContainer.setVisibility(View.VISIBLE);
        YoYo.with(techniques).duration(200).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                dataContainer.setVisibility(View.VISIBLE);
            }
        }).playOn(dataContainer);
        for (View view : bottomMenuViews) {
            view.setVisibility(View.VISIBLE);
        }
        answerButton.setIconResource(R.drawable.ic_tick_ok_checked_colored);
        answerState = 3;
        viewState = 1;
    }

    /**
     * Hides every part, then reveals those listed in answerKeys. Romaji follows the Japanese line
     * when examplesRomaji is on, the word comment shows only when it has text, and the audio
     * button appears only next to visible, non-empty Japanese.
     */
    private void showAnswer(Techniques techniques) {
        phraseJapanese.setVisibility(View.GONE);
        phraseRomaji.setVisibility(View.GONE);
        phraseMeaning.setVisibility(View.GONE);
        phraseAudioButton.setVisibility(View.GONE);
        personalComment.setVisibility(View.GONE);
        wordComment.setVisibility(View.GONE);
        if (answerKeys.contains("dorbeno_flashcards_settings_answer_phrase_japanese")) {
            phraseJapanese.setVisibility(View.VISIBLE);
            if (examplesRomaji) {
                phraseRomaji.setVisibility(View.VISIBLE);
            } else {
                phraseRomaji.setVisibility(View.GONE);
            }
        }
        if (answerKeys.contains("dorbeno_flashcards_settings_answer_phrase_meaning")) {
            phraseMeaning.setVisibility(View.VISIBLE);
        }
        if (answerKeys.contains("dorbeno_flashcards_settings_answer_personal_note")) {
            personalComment.setVisibility(View.VISIBLE);
        }
        if (answerKeys.contains("dorbeno_flashcards_settings_answer_word_note")) {
            if (wordComment.getText().length() > 0) {
                wordComment.setVisibility(View.VISIBLE);
            } else {
                wordComment.setVisibility(View.GONE);
            }
        }
        if (phraseJapanese.getVisibility() == View.VISIBLE && phraseJapanese.getText().length() > 0) {
            phraseAudioButton.setVisibility(View.VISIBLE);
        }
        // handfree mode shows the side opposite to the question
        if (mode == 2) {
            // Direction 0 answers with the meaning and direction 1 with the Japanese; other
            // directions keep the answerKeys layout. The personal and word comments follow
            // answerKeys in every case.
            if (HandfreeSettings.getDirection() == 0) {
                phraseJapanese.setVisibility(View.GONE);
                phraseRomaji.setVisibility(View.GONE);
                phraseMeaning.setVisibility(View.VISIBLE);
            } else if (HandfreeSettings.getDirection() == 1) {
                phraseJapanese.setVisibility(View.VISIBLE);
                if (examplesRomaji) {
                    phraseRomaji.setVisibility(View.VISIBLE);
                } else {
                    phraseRomaji.setVisibility(View.GONE);
                }
                phraseMeaning.setVisibility(View.GONE);
            }
            // Checked again because the direction may have hidden or shown the Japanese line after
            // the earlier check.
            if (phraseJapanese.getVisibility() == View.VISIBLE && phraseJapanese.getText().length() > 0) {
                phraseAudioButton.setVisibility(View.VISIBLE);
            } else {
                phraseAudioButton.setVisibility(View.GONE);
            }
        }
        dataContainer.setVisibility(View.VISIBLE);
        YoYo.with(techniques).duration(200).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                dataContainer.setVisibility(View.VISIBLE);
            }
        }).playOn(dataContainer);
        for (View view : bottomMenuViews) {
            view.setVisibility(View.VISIBLE);
        }
        // Question-mark icon: the next answer tap goes back to the question.
        answerButton.setIconResource(R.drawable.ic_question_mark_blue_colored);
        answerState = 1;
        viewState = 1;
        // While the drawing view is locked, answer audio plays from the answer button in the
        // drawing view instead.
        if (playAnswerAudio && !drawingLocked) {
            playPhraseAudio();
        }
    }

    /**
     * Opens the browse dialog on the current deck with dataIds and the current index, and closes
     * settings if they are open. Without an attached activity or with an empty deck nothing
     * happens. onCardChosen and onDeckChanged receive its results.
     */
    private void showBrowse() {
        if (getActivity() != null) {
            browseFragment = new FlashcardsBrowseFragment();
            browseFragment.setTargetFragment(this, 5);
            Bundle bundle = new Bundle();
            if (questionDeck != null && questionDeck.getSize() > 0) {
                bundle.putIntegerArrayList("args_data_ids_integers", dataIds);
                bundle.putInt("args_predefined_position_in_list", questionDeck.getIndex());
                browseFragment.setArguments(bundle);
                JaSenseiApplication.showDialogFragment(getActivity(), browseFragment, false);
                if (viewState == 3) {
                    closeSettings();
                }
            }
        }
    }

    /**
     * Mirror of showAnswer for questionKeys, with the handfree direction reversed: direction 0
     * asks with the Japanese and direction 1 with the meaning. It sets answerState 0 and viewState
     * 1, and plays question audio when enabled and the drawing view is not locked.
     */
    private void showQuestion(Techniques techniques) {
        phraseJapanese.setVisibility(View.GONE);
        phraseMeaning.setVisibility(View.GONE);
        phraseRomaji.setVisibility(View.GONE);
        phraseAudioButton.setVisibility(View.GONE);
        personalComment.setVisibility(View.GONE);
        wordComment.setVisibility(View.GONE);
        if (questionKeys.contains("dorbeno_flashcards_settings_question_phrase_japanese")) {
            phraseJapanese.setVisibility(View.VISIBLE);
            if (examplesRomaji) {
                phraseRomaji.setVisibility(View.VISIBLE);
            } else {
                phraseRomaji.setVisibility(View.GONE);
            }
        }
        if (questionKeys.contains("dorbeno_flashcards_settings_question_phrase_meaning")) {
            phraseMeaning.setVisibility(View.VISIBLE);
        }
        if (questionKeys.contains("dorbeno_flashcards_settings_question_personal_note")) {
            personalComment.setVisibility(View.VISIBLE);
        }
        if (questionKeys.contains("dorbeno_flashcards_settings_question_word_note")) {
            if (wordComment.getText().length() > 0) {
                wordComment.setVisibility(View.VISIBLE);
            } else {
                wordComment.setVisibility(View.GONE);
            }
        }
        if (phraseJapanese.getVisibility() == View.VISIBLE && phraseJapanese.getText().length() > 0) {
            phraseAudioButton.setVisibility(View.VISIBLE);
        }
        if (mode == 2) {
            if (HandfreeSettings.getDirection() == 0) {
                phraseJapanese.setVisibility(View.VISIBLE);
                if (examplesRomaji) {
                    phraseRomaji.setVisibility(View.VISIBLE);
                } else {
                    phraseRomaji.setVisibility(View.GONE);
                }
                phraseMeaning.setVisibility(View.GONE);
            } else if (HandfreeSettings.getDirection() == 1) {
                phraseJapanese.setVisibility(View.GONE);
                phraseRomaji.setVisibility(View.GONE);
                phraseMeaning.setVisibility(View.VISIBLE);
            }
            if (phraseJapanese.getVisibility() == View.VISIBLE && phraseJapanese.getText().length() > 0) {
                phraseAudioButton.setVisibility(View.VISIBLE);
            } else {
                phraseAudioButton.setVisibility(View.GONE);
            }
        }
        dataContainer.setVisibility(View.VISIBLE);
        // Unlike showAnswer, visibility is set again at the end of the animation rather than at
        // its start.
        YoYo.with(techniques).duration(200).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                dataContainer.setVisibility(View.VISIBLE);
            }
        }).playOn(dataContainer);
        for (View view : bottomMenuViews) {
            view.setVisibility(View.VISIBLE);
        }
        answerButton.setIconResource(R.drawable.ic_tick_ok_checked_colored);
        answerState = 0;
        viewState = 1;
        if (playQuestionAudio && !drawingLocked) {
            playPhraseAudio();
        }
    }

    /**
     * Clears and persists the lock. When the drawing view is showing it returns to the data view,
     * as the question if the drawing is not yet validated (answerState 0) and as the answer
     * otherwise. loadList calls it for today's recognition reviews (list -99).
     */
    private void unlockDrawing() {
        drawingLocked = false;
        SharedPreferences.Editor editor = modulePrefs.edit();
        editor.putBoolean("dorbeno_flashcards_settings_drawing_locked", false);
        editor.apply();
        Toast.makeText(getActivity(), R.string.drawing_mode_unlocked, Toast.LENGTH_SHORT).show();
        IconTintHelper.tintImageView(getActivity(), drawingLock, R.color.ja_dark_grey);
        if (viewState == 2) {
            hideDrawingViews(Techniques.SlideOutDown);
            if (answerState == 0) {
                showQuestion(Techniques.SlideInDown);
            } else {
                showAnswer(Techniques.SlideInDown);
            }
        }
    }

    /**
     * Picks the background by score: below 50 red, 50 to 69 orange, 70 and above green, so 65
     * gives orange. Background and number each fade in over 500 ms, wait 1000 ms, fade out over
     * 400 ms and end INVISIBLE, which keeps the layout from shifting.
     */
    private void showScoreAnimation(int score) {
        LottieAnimationView background = scoreBackgroundGreen;
        scoreAnimationText.setText(String.valueOf(score));
        if (score < 50) {
            background = scoreBackgroundRed;
        } else if (score < 70) {
            background = scoreBackgroundOrange;
        }
        Techniques techniques = Techniques.FadeIn;
        final LottieAnimationView scoreBackground = background;
        YoYo.with(techniques).duration(500).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                scoreBackground.setVisibility(View.VISIBLE);
                // The Lottie animation starts together with the fade-in.
                scoreBackground.playAnimation();
            }
        }).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                YoYo.with(Techniques.FadeOut).delay(1000).duration(400).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        scoreBackground.setVisibility(View.INVISIBLE);
                    }
                }).playOn(scoreBackground);
            }
        }).playOn(background);
        YoYo.with(techniques).duration(500).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                scoreAnimationText.setVisibility(View.VISIBLE);
            }
        }).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                YoYo.with(Techniques.FadeOut).delay(1000).duration(400).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        scoreAnimationText.setVisibility(View.INVISIBLE);
                    }
                }).playOn(scoreAnimationText);
            }
        }).playOn(scoreAnimationText);
    }

    /**
     * Scores the drawing of the current target. In assisted mode the stroke scorer's score
     * replaces the one in the result; in free mode the surface's own score is kept. Example:
     * assisted with a scorer result of 62 gives a result score of 62, an orange badge and, with
     * moveToNext on, the next item one second later.
     */
    private ScoreResult validateDrawing() {
        notifyStudyTimeAnswer();
        ScoreResult scoreResult;
        // The kana item's string or the kanji's character is handed to the surface as the expected
        // character, chosen by the currentType set in showDrawingCard.
        if (currentType.equals("japanese_type_kana")) {
            scoreResult = drawingSurface.getKanjiData(currentKana.getKana());
        } else {
            scoreResult = drawingSurface.getKanjiData(currentKanji.getCharacter());
        }
        int score;
        if (drawingSurface.getDrawingMode() == DrawingMode.ASSISTED && strokeScorer != null) {
            score = strokeScorer.computeScore();
            scoreResult.setScore(score);
        } else {
            score = scoreResult.getScore();
        }
        // Below 50, with lowScoreShown false, the surface draws the reference character over the
        // attempt in place of the badge.
        if (score < 50) {
            if (!lowScoreShown) {
                drawingSurface.drawKanjiReference(scoreResult, false);
            }
            else {
                drawingSurface.clearDrawing();
            }
        }
        else {
            lowScoreShown = false;
            // wait a second before moving to the next drawing item
            if (moveToNext) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNextDrawingItem();
                    }
                }, 1000);
            }
        }
        // The badge shows for every score of 50 or more; below 50 only while lowScoreShown is
        // true.
        if (score >= 50) {
            showScoreAnimation(score);
        }
        else if (score < 50 && lowScoreShown) {
            showScoreAnimation(score);
        }
        // The answer button ignores the returned result.
        return scoreResult;
    }

    /**
     * Swaps to the drawing view: closes settings first when open, shows the bottom menu and plays
     * the in animation on each drawing view. Question audio plays here only while locked; when
     * unlocked, showQuestion plays it in the data view instead.
     */
    private void showDrawingViews(Techniques techniques) {
        if (viewState == 3) {
            hideSettings();
        }
        drawingViews.setVisibility(View.VISIBLE);
        for (View view : bottomMenuViews) {
            view.setVisibility(View.VISIBLE);
        }
        for (View view : drawingViewList) {
            YoYo.with(techniques).duration(200).playOn(view);
        }
        if (playQuestionAudio && drawingLocked) {
            playPhraseAudio();
        }
        answerButton.setIconResource(R.drawable.ic_tick_ok_checked_colored);
        // The tutorial is requested every time; its sequence id limits it to a single showing.
        showPhrasesDrawingTutorial();
        // Set last, so the settings check above still sees the previous state.
        viewState = 2;
    }

    /**
     * Shows the arrows and the counter. Landscape keeps both icons; in portrait, once the user has
     * swiped, both icons fade out after 1.3 s over 1 s, and before that they stay as a hint.
     */
    private void animateNavigationHints() {
        if (getActivity() != null) {
            for (View view : navigationViews) {
                view.setVisibility(View.VISIBLE);
            }
            if (isLandscape) {
                navigationLeftIcon.setVisibility(View.VISIBLE);
                navigationRightIcon.setVisibility(View.VISIBLE);
            } else if (slingUnderstood) {
                // A fade still running from the previous card is stopped and its icon made visible
                // again, so the new fade starts from a full icon.
                if (leftFadeAnim != null && leftFadeAnim.isStarted()) {
                    leftFadeAnim.stop(true);
                    navigationLeftIcon.setVisibility(View.VISIBLE);
                }
                Techniques techniques = Techniques.FadeOut;
                leftFadeAnim = YoYo.with(techniques).delay(1300).duration(1000).playOn(navigationLeftIcon);
                if (rightFadeAnim != null && rightFadeAnim.isStarted()) {
                    rightFadeAnim.stop(true);
                    navigationRightIcon.setVisibility(View.VISIBLE);
                }
                rightFadeAnim = YoYo.with(techniques).delay(1300).duration(1000).playOn(navigationRightIcon);
            }
        }
    }

    /**
     * Hides the card menus, the handfree menu and the top buttons, stops handfree playback, hides
     * navigation, shows the settings buttons and slides the answer checkboxes in from the right
     * and the question ones from the left. viewState 3 then blocks the arrows, swipes and
     * long-press jumps.
     */
    private void showSettings() {
        for (View view : bottomMenuViews) {
            view.setVisibility(View.GONE);
        }
        for (View view : handfreeMenuViews) {
            view.setVisibility(View.GONE);
        }
        handfreeDarkModeButton.setVisibility(View.GONE);
        randomButton.setVisibility(View.GONE);
        browseButton.setVisibility(View.GONE);
        if (mode == 2) {
            stopHandfreePlayback();
        }
        hideNavigation();
        settingsSwitchButton.setVisibility(View.VISIBLE);
        applyButton.setVisibility(View.VISIBLE);
        advancedOptionsButton.setVisibility(View.VISIBLE);
        for (View view : answerSettingsViews) {
            YoYo.with(Techniques.SlideInRight).duration(150).onStart(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    // Made visible when the animation starts, so the slide is seen from its first
                    // frame.
                    view.setVisibility(View.VISIBLE);
                }
            }).playOn(view);
        }
        for (View view : questionSettingsViews) {
            YoYo.with(Techniques.SlideInLeft).duration(150).onStart(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    view.setVisibility(View.VISIBLE);
                }
            }).playOn(view);
        }
        viewState = 3;
    }

    /**
     * Prepares the drawing view for the current phrase: counter and slider at zero, meaning text
     * in the interface language and a new drawing-items load. It needs currentPhrase, which
     * displayCurrentPhrase checks before calling it.
     */
    private void resetDrawingView() {
        eraseOneStrokeCounter.setText("0");
        strokeSeekbar.setValue(0.0f);
        // Clearing waits until the surface has a size; calls made before layout skip it.
        if (drawingSurface != null && drawingSurface.getWidth() > 0 && drawingSurface.getHeight() > 0) {
            drawingSurface.clearDrawing();
            animatedExampleView.resetAnimation();
            strokeStartingPointsView.reset();
        }
        drawingMeaning.setText(currentPhrase.getMeaning(AppPreferences.getLanguage(getActivity())));
        // Starts a background load; the first kanji or kana becomes the target only when that load
        // ends.
        loadDrawingItems();

        // Bring back the drawing area
        YoYo.with(Techniques.FadeIn).playOn(drawingSurface);
    }

    /**
     * Fills the data view from currentPhrase: ruby text with the furigana and spacing options,
     * romaji, meaning, word comment and audio tag, then starts the note load, the drawing reset
     * and the SRS refresh. It does nothing when detached or without a phrase. Apart from the audio
     * button, visibility of the parts is left to showQuestion and showAnswer, which callers run
     * next.
     */
    private void displayCurrentPhrase() {
        Context context = getContext();
        if (isAdded() && context != null) {
            if (currentPhrase == null) {
                return;
            }
            examplePhraseText = currentPhrase.getFormattedText(examplesFurigana, spaceOutWords, false);
            phraseJapanese.setRubyText(examplePhraseText);
            if (examplesRomaji) {
                phraseRomaji.setText(currentPhrase.getRomaji());
            } else {
                phraseRomaji.setText("");
            }
            phraseMeaning.setText(currentPhrase.getMeaning(AppPreferences.getLanguage(context)));
            if (mode == 2) {
                // Handfree mode enlarges the meaning by 1.3 and bolds it, and enlarges non-empty
                // romaji by 1.3.
                Spanner spanner = new Spanner().append(phraseMeaning.getText(), Spans.scaleSize(1.3f), Spans.bold());
                phraseMeaning.setText(spanner);
                if (phraseRomaji.getText().length() > 0) {
                    Spanner romajiSpanner = new Spanner().append(phraseRomaji.getText(), Spans.scaleSize(1.3f));
                    phraseRomaji.setText(romajiSpanner);
                }
            }
            phraseAudioButton.setTag(currentPhrase.getPhraseId());
            // Uses the Japanese line's current visibility, which may still be that of the previous
            // card; showQuestion or showAnswer recompute it afterwards.
            if (phraseJapanese.getVisibility() == View.VISIBLE && phraseJapanese.getText().length() > 0) {
                phraseAudioButton.setVisibility(View.VISIBLE);
            } else {
                phraseAudioButton.setVisibility(View.GONE);
            }
            String comment = currentPhrase.getComment(AppPreferences.getLanguage(getActivity()));
            wordComment.setText(comment);
            loadPersonalNote(currentPhrase.getPhraseId());
            resetDrawingView();
            loadSrsStatus();
        }
    }

    /**
     * Puts up the grey tap hint at once, so the previous card's note is replaced immediately, then
     * reads the note on a new thread and, when one exists, posts it in black on the UI thread.
     */
    private void loadPersonalNote(long phraseId) {
        if (getContext() != null) {
            personalComment.setText(R.string.tap_to_enter_personal_note);
            personalComment.setTextColor(ContextCompat.getColor(getActivity(), R.color.ja_medium_dark_grey));

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Priority 1 is one step below Android's default of 0 on its thread priority
                    // scale.
                    android.os.Process.setThreadPriority(1);

                    // Queried by phrase id with the same "dorbeno" category that the note dialog
                    // receives.
                    Cursor cursor = notesDao.getNote2(phraseId, "dorbeno");

                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            StudyRecord note = new StudyRecord(cursor);
                            // Notes of one character or none after trimming count as absent, and
                            // the hint stays.
                            if (note.getNote().trim().length() > 1) {
                                String text = note.getNote().trim();
                                // capitalize the first letter
                                if (text.length() > 1) {
                                    // Example: "good to know" becomes "Good to know".
                                    text = text.substring(0, 1).toUpperCase() + text.substring(1);
                                }

                                // The fragment may have been detached while the query ran; in that
                                // case nothing is posted.
                                if (isAdded() && getActivity() != null) {
                                    final String noteText = text;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            personalComment.setText(noteText);
                                            personalComment.setTextColor(ContextCompat.getColor(getActivity(), R.color.ja_black));
                                        }
                                    });
                                }
                            }
                        }
                        // Closed on the worker thread whenever a cursor was returned, whether or
                        // not it held a note.
                        cursor.close();
                    }
                }
            }).start();
        }
    }

    /**
     * Reads the current phrase's recognition (competence 1) and writing (competence 0) tracking
     * rows on the calling thread and colors each pill: grey without a row, red for intervals 0 to
     * 3, orange for 4 to 10, green above 10, and grey again for negative intervals. Example:
     * interval 7 gives orange.
     */
    private void loadSrsStatus() {
        Context context = getContext();
        if (isAdded() && context != null) {
            recognitionTracking = null;
            Cursor cursor = trackingDao.fetchByKeyAndCompetence(currentPhrase.getPhraseId(), 1);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Only the first row is used.
                    cursor.moveToPosition(0);
                    recognitionTracking = new PhraseTracking(cursor);
                }
                cursor.close();
            }

            writingTracking = null;
            Cursor writingCursor = trackingDao.fetchByKeyAndCompetence(currentPhrase.getPhraseId(), 0);
            if (writingCursor != null) {
                if (writingCursor.getCount() > 0) {
                    writingCursor.moveToPosition(0);
                    writingTracking = new PhraseTracking(writingCursor);
                }
                writingCursor.close();
            }

            // recognition
            if (recognitionTracking == null) {
                srsRecognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                IconTintHelper.tintImageView(context, recognitionIcon, R.color.ja_medium_dark_grey);
            }
            else {
                // A tracked phrase gets a white icon, turned back to dark grey below for negative
                // intervals.
                IconTintHelper.tintImageView(context, recognitionIcon, R.color.ja_white);
                int interval = recognitionTracking.getInterval();
                if (interval >= 0 && interval <= 3) {
                    srsRecognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
                }
                else if (interval >= 4 && interval <= 10) {
                    srsRecognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
                }
                else if (interval > 10) {
                    srsRecognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
                }
                else {
                    srsRecognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                    IconTintHelper.tintImageView(context, recognitionIcon, R.color.ja_medium_dark_grey);
                }
            }

            // writing
            if (writingTracking == null) {
                srsWritingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                IconTintHelper.tintImageView(context, writingIcon, R.color.ja_medium_dark_grey);
            }
            else {
                IconTintHelper.tintImageView(context, writingIcon, R.color.ja_white);
                int interval = writingTracking.getInterval();
                if (interval >= 0 && interval <= 3) {
                    srsWritingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
                }
                else if (interval >= 4 && interval <= 10) {
                    srsWritingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
                }
                else if (interval > 10) {
                    srsWritingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
                }
                else {
                    srsWritingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                    IconTintHelper.tintImageView(context, writingIcon, R.color.ja_medium_dark_grey);
                }
            }
        }
    }

    /**
     * Makes the container visible so the out animation can be seen, then sets it GONE when the
     * animation ends.
     */
    private void hideDataContainer(Techniques techniques) {
        dataContainer.setVisibility(View.VISIBLE);
        YoYo.with(techniques).duration(200).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                dataContainer.setVisibility(View.GONE);
            }
        }).playOn(dataContainer);
    }

    /**
     * Plays the out animation on each drawing view without changing visibility; showDrawingViews
     * plays the matching in animation on the same views.
     */
    private void hideDrawingViews(Techniques techniques) {
        for (View view : drawingViewList) {
            YoYo.with(techniques).duration(200).playOn(view);
        }
    }

    private void hideNavigation() {
        for (View view : navigationViews) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Reverse of showSettings: settings buttons hidden, random, browse and bottom buttons shown,
     * checkboxes slid out and set GONE at the end, navigation faded back in. It leaves viewState
     * alone, so callers set the next view themselves.
     */
    private void hideSettings() {
        settingsSwitchButton.setVisibility(View.GONE);
        applyButton.setVisibility(View.GONE);
        advancedOptionsButton.setVisibility(View.GONE);
        randomButton.setVisibility(View.VISIBLE);
        browseButton.setVisibility(View.VISIBLE);
        for (View view : bottomMenuViews) {
            view.setVisibility(View.VISIBLE);
        }
        for (View view : answerSettingsViews) {
            YoYo.with(Techniques.SlideOutRight).duration(150).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    view.setVisibility(View.GONE);
                }
            }).playOn(view);
        }
        for (View view : questionSettingsViews) {
            YoYo.with(Techniques.SlideOutLeft).duration(150).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    view.setVisibility(View.GONE);
                }
            }).playOn(view);
        }
        for (View view : navigationViews) {
            YoYo.with(Techniques.FadeIn).duration(200).onStart(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    view.setVisibility(View.VISIBLE);
                }
            }).playOn(view);
        }
    }

    /**
     * Creates the adapter with no items, since the loader fills it, and turns off its scroll
     * animations. Landscape starts with a vertical 5-column grid, portrait with a horizontal row.
     * Taps on kanji or kana select the drawing target and long presses open the character's detail
     * dialog.
     */
    private void setupDrawingRecyclerView() {
        flashcardAdapter = new FlashcardListAdapter(null, getActivity());
        flashcardAdapter.setAnimationOnForwardScrolling(false);
        flashcardAdapter.setAnimationOnReverseScrolling(false);
        if (isLandscape) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 5, GridLayoutManager.VERTICAL, false);
            drawingRecyclerView.setLayoutManager(gridLayoutManager);
        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            drawingRecyclerView.setLayoutManager(linearLayoutManager);
        }
        drawingRecyclerView.setAdapter(flashcardAdapter);
        flashcardAdapter.addListener(new FlexibleAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                if (flashcardAdapter.getItem(position) instanceof FlashcardItem) {
                    FlashcardItem item = (FlashcardItem) flashcardAdapter.getItem(position);
                    if (!item.getType().equals("japanese_type_kanji") && !item.getType().equals("japanese_type_kana")) {
                        // the last item toggles revealing / hiding all characters
                        if (item.isFrontShown()) {
                            // For the toggle item, the front state reveals every kanji and kana
                            // answer and flips to the back; the back state hides them all again
                            // and flips to the front.
                            int index = 0;
                            for (FlashcardItem other : (List<FlashcardItem>) (List) flashcardAdapter.getCurrentItems()) {
                                if (other.getType().equals("japanese_type_kanji") || other.getType().equals("japanese_type_kana")) {
                                    other.setAnswerHidden(false);
                                    flashcardAdapter.updateItem(index, other, null);
                                }
                                index++;
                            }
                            item.setFrontShown(false);
                            item.setBackShown(true);
                            flashcardAdapter.updateItem(position, item, null);
                        } else if (item.isBackShown()) {
                            int index = 0;
                            for (FlashcardItem other : (List<FlashcardItem>) (List) flashcardAdapter.getCurrentItems()) {
                                if (other.getType().equals("japanese_type_kanji") || other.getType().equals("japanese_type_kana")) {
                                    other.setAnswerHidden(true);
                                    flashcardAdapter.updateItem(index, other, null);
                                }
                                index++;
                            }
                            item.setFrontShown(true);
                            item.setBackShown(false);
                            flashcardAdapter.updateItem(position, item, null);
                        }
                    } else {
                        showDrawingCard(position);
                    }
                }
                // Returning true marks every click as handled.
                return true;
            }
        });
        // A long press opens the kanji or kana detail dialog for the item's character; other items
        // do nothing.
        flashcardAdapter.addListener(new FlexibleAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                FlashcardItem item = (FlashcardItem) flashcardAdapter.getItem(position);
                if (item.getType().equals("japanese_type_kanji")) {
                    KanjiEntry kanji = (KanjiEntry) item.getContent();
                    detailedKanjiFragment = new DetailedKanjiFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("args_selected_kanji_string", kanji.getCharacter());
                    detailedKanjiFragment.setArguments(bundle);
                    JaSenseiApplication.showDialogFragment(getActivity(), detailedKanjiFragment, false);
                } else if (item.getType().equals("japanese_type_kana")) {
                    KanaEntry2 kana = (KanaEntry2) item.getContent();
                    detailedKanaFragment = new DetailedKanaFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("args_selected_kana_string", kana.getKana());
                    detailedKanaFragment.setArguments(bundle);
                    JaSenseiApplication.showDialogFragment(getActivity(), detailedKanaFragment, false);
                }
            }
        });
    }

    /**
     * Builds a new deck with one self-validation Question per id; the question ignores answers and
     * never counts as correct, so it only carries the phrase id. Entries must be Integer or the
     * cast throws, and duplicates stay, giving that card twice. Example: [12, 7] gives two
     * questions tagged 12L and 7L.
     */
    private void setQuestionDeckFrom(ArrayList list) {
        questionDeck = new QuestionDeck();
        for (int i = 0; i < list.size(); i++) {
            Question question = new Question("SelfValidation") {
                @Override
                public void setAnswer(Object answer) {
                }

                @Override
                public boolean isCorrect() {
                    return false;
                }
            };
            question.setTag(((Integer) list.get(i)).longValue());
            questionDeck.add(question);
        }
    }

    /**
     * Option callbacks: furigana, romaji and spacing changes re-render the current phrase at once,
     * while move-to-next only stores the flag for validateDrawing.
     */
    @Override
    public void setFuriganaEnabled(boolean enabled) {
        examplesFurigana = enabled;
        displayCurrentPhrase();
    }

    @Override
    public void setMoveToNextEnabled(boolean enabled) {
        moveToNext = enabled;
    }

    @Override
    public void setRomajiEnabled(boolean enabled) {
        examplesRomaji = enabled;
        displayCurrentPhrase();
    }

    /**
     * Points at the drawing items row; the sequence starts 500 ms later on the main thread.
     */
    public final void showPhrasesDrawingTutorial() {
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "tutorial_flashcards_main_dorbeno_drawing");
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity()).setTarget(drawingRecyclerView).setDismissText(R.string.got_it).setContentText(R.string.tutorial_flashcard_dorbeno_drawing).setDismissOnTouch(true).setShapePadding(10).setListener(new IShowcaseListener() {
            @Override
            public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
                YoYo.with(Techniques.Flash).repeat(1).playOn(drawingRecyclerView);
            }

            @Override
            public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
            }
        }).withRectangleShape().build());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sequence.start();
            }
        }, 500);
    }

    /**
     * The chosen option becomes the handfree direction used by showQuestion, showAnswer and
     * playHandfreeCard; playback starts 500 ms later.
     */
    @Override
    public void onOptionSelected(int handfreeMode) {
        HandfreeSettings.setDirection(handfreeMode);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startHandfreePlayback();
            }
        }, 500);
    }

    /**
     * Builds the deck from one source: a positive id loads a saved phrase list, -99 today's
     * recognition reviews and -98 today's writing reviews. Any other id, a missing list or an
     * empty result returns early and keeps the previous deck. Example: -98 with 3 due phrases
     * gives 3 ids in dataIds, a locked drawing view, a deck of 3 and the counter "1 / 3".
     */
    public void loadList(long listId) {
        // Cleared before anything is checked, so even a failed load starts a new random round.
        recentRandomIds.clear();
        if (listId > 0) {
            listCursor = listDao.getListById(listId);
            // Exactly one row must match the id.
            if (listCursor == null || listCursor.getCount() != 1) {
                return;
            }
            listCursor.moveToPosition(0);
            PhraseList phraseList = new PhraseList(listCursor);
            if (phraseList.getElementCount() <= 0) {
                Toast.makeText(getActivity(), getString(R.string.flashcards_no_items_found_in_list), Toast.LENGTH_LONG).show();
                return;
            }
            dataIds.clear();
            // Element ids arrive as Long and are narrowed to int for dataIds.
            for (Long id : phraseList.getElementIds()) {
                dataIds.add(id.intValue());
            }
            String contents = phraseList.getLocalizedName(AppPreferences.getLanguage(getActivity()));
            selectInflectionButton.setText(contents);
        }
        else {
            if (listId != -98 && listId != -99) {
                return;
            }
            if (listId == -99) {
                // today's recognition reviews
                todayCursor = trackingDao.fetchElementsToReviewToday2(1);
                if (todayCursor == null || todayCursor.getCount() <= 0) {
                    Toast.makeText(getActivity(), getString(R.string.flashcards_no_items_found_in_list), Toast.LENGTH_LONG).show();
                    return;
                }
                // moveToPosition(-1) lets the moveToNext loop visit the first row.
                todayCursor.moveToPosition(-1);
                dataIds.clear();
                while (todayCursor.moveToNext()) {
                    PhraseTracking tracking = new PhraseTracking(todayCursor);
                    dataIds.add((int) tracking.getPhraseId());
                }
                todayCursor.close();
                selectInflectionButton.setText(getString(R.string.todays_review_comprehension));
                // Recognition reviews run in the data view, so an active drawing lock is lifted.
                if (drawingLocked) {
                    unlockDrawing();
                }
                // These are static fields, so the sort order applies to every later
                // VocabularyIdLoader.queryWordIdList call, not only to this list.
                VocabularyIdLoader.meaningColumn = String.valueOf(1);
                VocabularyIdLoader.sortDirection = "ASC";
            }
            else {
                if (listId != -98) {
                    return;
                }
                // today's writing reviews
                todayCursor = trackingDao.fetchElementsToReviewToday2(0);
                if (todayCursor == null || todayCursor.getCount() <= 0) {
                    Toast.makeText(getActivity(), getString(R.string.flashcards_no_items_found_in_list), Toast.LENGTH_LONG).show();
                    return;
                }
                todayCursor.moveToPosition(-1);
                dataIds.clear();
                while (todayCursor.moveToNext()) {
                    PhraseTracking tracking = new PhraseTracking(todayCursor);
                    dataIds.add((int) tracking.getPhraseId());
                }
                todayCursor.close();
                selectInflectionButton.setText(getString(R.string.todays_review_expression));
                // Writing reviews lock the drawing view, so each card opens for drawing.
                if (!drawingLocked) {
                    lockDrawing();
                }
                VocabularyIdLoader.meaningColumn = String.valueOf(0);
                VocabularyIdLoader.sortDirection = "ASC";
            }
        }

        // Reached only with ids; the id is saved and onCreate reads it back as selectedListId next
        // time.
        if (dataIds.size() > 0) {
            this.selectedListId = listId;

            // save chosen list
            SharedPreferences.Editor editor = modulePrefs.edit();
            editor.putLong("dorbeno_flashcards_selected_list_id", listId);
            editor.apply();

            // Clears the browse filter and the reviewed set of any earlier list, and hides the
            // filtered badge.
            VocabularyIdLoader.wordIdList.clear();
            VocabularyIdLoader.pendingIds.clear();
            counterFilteredNotification.setVisibility(View.GONE);

            // build question deck
            dataIds = VocabularyIdLoader.queryWordIdList(dataIds, null, phraseDao, getActivity());
            // Direction 1 zooms the first card in.
            setQuestionDeckFrom(dataIds);

            showCardWithAnimation(0, 1);
        }
    }

    /**
     * Stores the option and reloads the drawing items of the current phrase.
     */
    @Override
    public void setKanaOnlyEnabled(boolean enabled) {
        kanaOnly = enabled;
        loadDrawingItems();
    }

    /**
     * Seeks the deck to position, loads that phrase into currentPhrase at once and animates the
     * change in the current view; rendering happens in the end callbacks of the out animations.
     * Example: direction 2 slides out left and in from the right over 150 ms with no delay, and
     * direction 0 fades over 300 ms after 50 ms.
     */
    public void showCardWithAnimation(int position, int direction) {
        animateNavigationHints();
        Techniques transitionTo = Techniques.FadeOut;
        Techniques transitionFrom = Techniques.FadeIn;
        long duration = 300;
        long delay = 50;

        // direction 1: list loaded, 2: next card, 3: previous card, other: direct jump
        if (direction == 1) {
            transitionTo = Techniques.ZoomOut;
            transitionFrom = Techniques.ZoomIn;
            duration = 450;
            delay = 100;
        } else if (direction == 2) {
            transitionTo = Techniques.SlideOutLeft;
            transitionFrom = Techniques.SlideInRight;
            duration = 150;
            delay = 0;
        } else if (direction == 3) {
            transitionTo = Techniques.SlideOutRight;
            transitionFrom = Techniques.SlideInLeft;
            duration = 150;
            delay = 0;
        }

        // The previous card's cursor is closed when another card's row is opened.
        if (phraseCursor != null && questionDeck.getSize() > 0) {
            phraseCursor.close();
        }
        // A position past the end, as from a forward long-press jump near the last card, falls
        // back to the first card.
        if (position < questionDeck.getSize()) {
            phraseCursor = phraseDao.getPhraseById(((Long) questionDeck.seek(position).getTag()));
        } else if (questionDeck.getSize() > 0) {
            phraseCursor = phraseDao.getPhraseById(((Long) questionDeck.first().getTag()));
        }

        if (phraseCursor != null) {
            // currentPhrase changes here, before any animation ends, so playHandfreeCard and the
            // counter see the new card immediately.
            currentPhrase = new Phrase(phraseCursor);
        }

        final Techniques inTechnique = transitionFrom;

        // Locked drawing view: the surface plays the out transition, and the items row and the
        // meaning slide out, re-render through displayCurrentPhrase and come back in; question
        // audio plays once the row is back.
        if (viewState == 2) {
            if (drawingLocked) {
                YoYo.with(transitionTo).duration(duration).playOn(drawingSurface);
                YoYo.with(transitionTo)
                        .duration(duration)
                        .delay(delay)
                        .onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                displayCurrentPhrase();
                                YoYo.with(inTechnique).duration(300).onEnd(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                        if (playQuestionAudio) {
                                            playPhraseAudio();
                                        }
                                    }
                                }).playOn(drawingRecyclerView);
                            }
                        })
                        .playOn(drawingRecyclerView);
                YoYo.with(transitionTo)
                        .duration(duration)
                        .delay(delay)
                        .onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                displayCurrentPhrase();
                                YoYo.with(inTechnique).duration(300).playOn(drawingMeaning);
                            }
                        })
                        .playOn(drawingMeaning);
            }
            else {
                // An unlocked drawing view falls back to the data view; with viewState now 1, the
                // next block animates the data container in.
                hideDrawingViews(Techniques.SlideOutDown);
                viewState = 1;
            }
        }

        // In the data view, a locked screen moves on to the drawing view and an unlocked one shows
        // the question.
        if (viewState == 1) {
            if (drawingLocked) {
                YoYo.with(transitionTo)
                        .duration(duration)
                        .delay(delay)
                        .onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                displayCurrentPhrase();
                                showDrawingViews(inTechnique);
                            }
                        })
                        .playOn(dataContainer);
            }
            else {
                YoYo.with(transitionTo)
                        .duration(duration)
                        .delay(delay)
                        .onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                displayCurrentPhrase();
                                showQuestion(inTechnique);
                            }
                        })
                        .playOn(dataContainer);
            }
        }
        // In settings (viewState 3) neither block runs: the deck moves and currentPhrase changes,
        // but nothing is redrawn here.
        updateCounter();
    }

    /**
     * Advances to the next card, wrapping from the last to the first, or hands over to
     * pickRandomCard in random mode. With no current phrase the first card appears without a
     * slide. When every card is marked reviewed in pendingIds the browse dialog opens instead, and
     * when the next card is reviewed the walk below looks for an unreviewed one.
     */
    public void showNextCard() {
        notifyStudyTimeNavigation();
        if (randomMode) {
            pickRandomCard(2);
            return;
        }
        animateNavigationHints();
        // currentPhrase is null on the first display and after onDeckChanged.
        if (currentPhrase == null && questionDeck != null) {
            if (phraseCursor != null && questionDeck.getSize() > 0) {
                phraseCursor.close();
            }
            if (questionDeck.getSize() > 0 && (phraseCursor = phraseDao.getPhraseById(((Long) questionDeck.first().getTag()))) != null) {
                currentPhrase = new Phrase(phraseCursor);
                displayCurrentPhrase();
                if (drawingLocked) {
                    hideDataContainer(Techniques.FadeOut);
                    showDrawingViews(Techniques.FadeIn);
                } else {
                    showQuestion(Techniques.FadeIn);
                }
            }
        } else {
            if (questionDeck != null && phraseDao != null) {
                if (phraseCursor != null) {
                    phraseCursor.close();
                }
                if (questionDeck.getIndex() + 1 < questionDeck.getSize()) {
                    phraseCursor = phraseDao.getPhraseById(((Long) questionDeck.next().getTag()));
                } else {
                    phraseCursor = phraseDao.getPhraseById(((Long) questionDeck.first().getTag()));
                }
            }
            if (phraseCursor != null) {
                currentPhrase = new Phrase(phraseCursor);
            }
            // && binds before ||: browse opens when a filter is active and pendingIds covers it,
            // or when pendingIds covers all of dataIds. Example: 10 ids, no filter and 10 pending
            // gives browse.
            if (VocabularyIdLoader.wordIdList.size() > 0 && VocabularyIdLoader.pendingIds.size() >= VocabularyIdLoader.wordIdList.size() || VocabularyIdLoader.pendingIds.size() >= dataIds.size()) {
                showBrowse();
            } else if (VocabularyIdLoader.pendingIds.contains(currentPhrase.getPhraseId().intValue())) {
                // skip the cards already reviewed
                int size = dataIds.size();
                questionDeck.getIndex();
                // Walks forward at most size + 1 steps. A null from next is treated as the
                // end of the deck and wraps to the first card. The first unreviewed card is shown
                // through showCardWithAnimation. If every card is reviewed, nothing new is shown.
                for (int i = 0; i <= size; i++) {
                    Question question = questionDeck.next();
                    Long id = question != null ? (Long) question.getTag() : ((Long) questionDeck.first().getTag());
                    if (!VocabularyIdLoader.pendingIds.contains(id.intValue())) {
                        showCardWithAnimation(questionDeck.getIndex(), 2);
                        break;
                    }
                }
            } else {
                // Same view handling as showCardWithAnimation, with fixed slide-left animations of
                // 150 ms.
                if (viewState == 2) {
                    if (drawingLocked) {
                        YoYo.with(Techniques.FadeOut).duration(150).playOn(drawingSurface);
                        Techniques techniques = Techniques.SlideOutLeft;
                        YoYo.with(techniques).duration(150).onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                displayCurrentPhrase();
                                YoYo.with(Techniques.SlideInRight).duration(150).onEnd(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                        if (playQuestionAudio) {
                                            playPhraseAudio();
                                        }
                                    }
                                }).playOn(drawingRecyclerView);
                            }
                        }).playOn(drawingRecyclerView);
                        YoYo.with(techniques).duration(150).onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                displayCurrentPhrase();
                                YoYo.with(Techniques.SlideInRight).duration(150).playOn(drawingMeaning);
                            }
                        }).playOn(drawingMeaning);
                    } else {
                        hideDrawingViews(Techniques.SlideOutDown);
                        viewState = 1;
                    }
                }
                if (viewState == 1) {
                    if (drawingLocked) {
                        YoYo.with(Techniques.SlideOutLeft).duration(150).onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                displayCurrentPhrase();
                                showDrawingViews(Techniques.SlideInRight);
                            }
                        }).playOn(dataContainer);
                    } else {
                        YoYo.with(Techniques.SlideOutLeft).duration(150).onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                displayCurrentPhrase();
                                showQuestion(Techniques.SlideInRight);
                            }
                        }).playOn(dataContainer);
                    }
                }
            }
        }
        updateCounter();
    }

    /**
     * Steps back, wrapping from the first card to the last, with the same reviewed-card and browse
     * rules as showNextCard. It acts only once kanjiDao exists and the deck is not empty, and it
     * ignores random mode, so going back follows deck order.
     */
    public void showPreviousCard() {
        notifyStudyTimeNavigation();
        animateNavigationHints();
        if (kanjiDao != null) {
            if (questionDeck != null && questionDeck.getSize() > 0) {
                if (phraseCursor != null) {
                    phraseCursor.close();
                }
                // Without a current phrase the first card is rendered, with no view switch.
                if (currentPhrase == null) {
                    long id = ((Long) questionDeck.first().getTag());
                    if ((phraseCursor = phraseDao.getPhraseById(id)) != null) {
                        currentPhrase = new Phrase(phraseCursor);
                        displayCurrentPhrase();
                    }
                } else {
                    if (questionDeck.getIndex() - 1 >= 0) {
                        phraseCursor = phraseDao.getPhraseById(((Long) questionDeck.previous().getTag()));
                    } else {
                        phraseCursor = phraseDao.getPhraseById(((Long) questionDeck.last().getTag()));
                    }
                    if (phraseCursor != null) {
                        currentPhrase = new Phrase(phraseCursor);
                    }
                    if (VocabularyIdLoader.wordIdList.size() > 0 && VocabularyIdLoader.pendingIds.size() >= VocabularyIdLoader.wordIdList.size() || VocabularyIdLoader.pendingIds.size() >= dataIds.size()) {
                        showBrowse();
                    } else if (VocabularyIdLoader.pendingIds.contains(currentPhrase.getPhraseId().intValue())) {
                        // skip the cards already reviewed
                        dataIds.size();
                        // Walks back at most size steps; a null from previous counts as the last
                        // card's id. The first unreviewed card found is shown sliding in from the
                        // left.
                        for (int i = questionDeck.getSize() - 1; i >= 0; i--) {
                            Question question = questionDeck.previous();
                            Long id = question != null ? (Long) question.getTag() : ((Long) questionDeck.last().getTag());
                            if (!VocabularyIdLoader.pendingIds.contains(id.intValue())) {
                                showCardWithAnimation(questionDeck.getIndex(), 3);
                                break;
                            }
                        }
                    } else {
                        // Mirror of showNextCard's view handling with slide-right transitions.
                        if (viewState == 2) {
                            if (drawingLocked) {
                                YoYo.with(Techniques.FadeOut).duration(150).playOn(drawingSurface);
                                Techniques techniques = Techniques.SlideOutRight;
                                YoYo.with(techniques).duration(150).onEnd(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                        displayCurrentPhrase();
                                        YoYo.with(Techniques.SlideInLeft).duration(150).onEnd(new YoYo.AnimatorCallback() {
                                            @Override
                                            public void call(Animator animator) {
                                                if (playQuestionAudio) {
                                                    playPhraseAudio();
                                                }
                                            }
                                        }).playOn(drawingRecyclerView);
                                    }
                                }).playOn(drawingRecyclerView);
                                YoYo.with(techniques).duration(150).onEnd(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                        displayCurrentPhrase();
                                        YoYo.with(Techniques.SlideInLeft).duration(150).playOn(drawingMeaning);
                                    }
                                }).playOn(drawingMeaning);
                            } else {
                                hideDrawingViews(Techniques.SlideOutDown);
                                viewState = 1;
                            }
                        }
                        if (viewState == 1) {
                            if (drawingLocked) {
                                YoYo.with(Techniques.SlideOutRight).duration(150).onEnd(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                        displayCurrentPhrase();
                                        showDrawingViews(Techniques.SlideInLeft);
                                    }
                                }).playOn(dataContainer);
                            } else {
                                YoYo.with(Techniques.SlideOutRight).duration(150).onEnd(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                        displayCurrentPhrase();
                                        showQuestion(Techniques.SlideInLeft);
                                    }
                                }).playOn(dataContainer);
                            }
                        }
                    }
                }
                updateCounter();
            }
        }
    }

    /**
     * Interval dialog callbacks: after an SRS change the pills are refreshed for the current
     * phrase.
     */
    @Override
    public void onNextRequested() {
        loadSrsStatus();
    }

    /**
     * Leaves the drawing view for the question, opens the handfree start dialog unless it is
     * already added (adding an added fragment again throws) and shows the handfree menu if it is
     * hidden. Playback itself starts from onOptionSelected.
     */
    public final void openHandfreeMode() {
        if (viewState == 2) {
            hideDrawingViews(Techniques.SlideOutDown);
            showQuestion(Techniques.SlideInDown);
        }
        if (!handfreeStartFragment.isAdded()) {
            JaSenseiApplication.showDialogFragment(getActivity(), handfreeStartFragment, false);
        }
        if (handfreeMenuBackground.getVisibility() != View.VISIBLE) {
            showHandfreeMenu();
        }
    }

    /**
     * Entry for callers that want handfree in random order. It returns false and does nothing when
     * detached or before onViewCreated has built the fragments and views; true means the start
     * dialog was offered, not that playback began.
     */
    public boolean startHandfreeWithRandomMode() {
        if (isAdded() && getActivity() != null && handfreeStartFragment != null && handfreeMenuBackground != null && randomButton != null) {
            enableRandomMode();
            openHandfreeMode();
            return true;
        }
        return false;
    }

    /**
     * Hides settings and returns to the drawing view when locked, or to the question otherwise. It
     * neither saves nor reloads, so the keys keep their old values while the checkboxes keep their
     * unsaved ticks.
     */
    public void closeSettings() {
        hideSettings();
        if (drawingLocked) {
            hideDataContainer(Techniques.SlideOutUp);
            showDrawingViews(Techniques.SlideInUp);
        } else {
            showQuestion(Techniques.FadeIn);
        }
    }

    /**
     * Sets or clears the window's keep-screen-on flag; without an activity it does nothing.
     */
    public final void setKeepScreenOn(boolean keepOn) {
        if (getActivity() == null) {
            return;
        }
        if (keepOn) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onListSelected(long listId) {
        loadList(listId);
    }

    /**
     * The browse dialog picked a position; direction 0 fades to it.
     */
    @Override
    public void onCardChosen(int position) {
        showCardWithAnimation(position, 0);
    }

    /**
     * The browse filter changed. A non-empty VocabularyIdLoader.wordIdList becomes the new deck,
     * currentPhrase is cleared so showNextCard shows its first card, and the filtered badge
     * appears when it is smaller than dataIds. An empty list only hides the badge and keeps the
     * deck.
     */
    @Override
    public void onDeckChanged() {
        if (VocabularyIdLoader.wordIdList.size() > 0) {
            currentPhrase = null;
            setQuestionDeckFrom(VocabularyIdLoader.wordIdList);
            showNextCard();
            if (VocabularyIdLoader.wordIdList.size() < dataIds.size()) {
                counterFilteredNotification.setVisibility(View.VISIBLE);
            }
        } else {
            counterFilteredNotification.setVisibility(View.GONE);
        }
    }

    /**
     * Closes settings if open, hides the drawing views, shows the handfree buttons with play or
     * pause matching the mode, slides them in and fades in the dark mode button; viewState becomes
     * 1.
     */
    public final void showHandfreeMenu() {
        if (viewState == 3) {
            hideSettings();
        }
        drawingViews.setVisibility(View.GONE);
        for (View view : handfreeMenuViews) {
            view.setVisibility(View.VISIBLE);
        }
        if (mode == 2) {
            handfreePlayButton.setVisibility(View.GONE);
            handfreePauseButton.setVisibility(View.VISIBLE);
        } else {
            handfreePlayButton.setVisibility(View.VISIBLE);
            handfreePauseButton.setVisibility(View.GONE);
        }
        for (View view : handfreeMenuViews) {
            YoYo.with(Techniques.SlideInUp).duration(200).playOn(view);
        }
        handfreeDarkModeButton.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(300).playOn(handfreeDarkModeButton);
        // onAttach guarantees that the host implements the interface. The setup prompt appears
        // when the engine is not initialized, not available or missing the language.
        OnFragmentInteractionListener host = (OnFragmentInteractionListener) getActivity();
        if (host.isTtsInitialized() && host.isTtsAvailable() && host.isTtsLanguageAvailable()) {
            ttsSetupArea.setVisibility(View.GONE);
            ttsSetupOpenButton.setVisibility(View.GONE);
            ttsSetupOpenText.setVisibility(View.GONE);
        } else {
            ttsSetupArea.setVisibility(View.VISIBLE);
            ttsSetupOpenButton.setVisibility(View.VISIBLE);
            ttsSetupOpenText.setVisibility(View.VISIBLE);
        }
        viewState = 1;
    }

    /**
     * Reloads the current phrase's note after the note dialog saves.
     */
    @Override
    public void onNoteSaved() {
        loadPersonalNote(currentPhrase.getPhraseId());
    }

    /**
     * Opens a new phrase detail dialog for the current phrase each time; taps on the Japanese,
     * romaji and meaning lines come here.
     */
    public final void showPhraseDetail() {
        if (currentPhrase != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("args_selected_phrase_id_long", currentPhrase.getPhraseId());
            detailFragment = new PhraseDetailFragment();
            detailFragment.setArguments(bundle);
            JaSenseiApplication.showDialogFragment(getActivity(), detailFragment, false);
        }
    }

    /**
     * End of a handfree card's queue. An answer tap is simulated, which in the data view turns the
     * question into the answer. Five seconds later, if still in handfree mode, the next card is
     * chosen (at random when random mode is on and there are at least two cards) and its queue is
     * built and played. Stopping playback during those five seconds sets mode 1 and ends the
     * cycle.
     */
    @Override
    public void onPlaybackFinished() {
        if (getActivity() != null) {
            answerButton.performClick();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mode == 2) {
                        if (randomMode && questionDeck.getSize() > 1) {
                            pickRandomCard(2);
                        } else {
                            showNextCard();
                        }
                        // showNextCard and pickRandomCard set currentPhrase before returning, so
                        // the new queue uses the new card while its animation is still running.
                        playHandfreeCard();
                    }
                }
            }, 5000);
        }
    }

    /**
     * Turns random mode on without a toast; recentRandomIds is kept.
     */
    public final void enableRandomMode() {
        randomMode = true;
        IconTintHelper.tintButton(requireContext(), randomButton, R.color.ja_dark_blue);
    }

    /**
     * Cancels any running loader, interrupting it, and starts a new one; a cancelled task's
     * onPostExecute does not run, so only the latest phrase's items reach the adapter.
     * AsyncTask.execute runs the tasks one at a time on the serial executor.
     */
    public final void loadDrawingItems() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new DrawingItemsLoaderTask();
        loadTask.execute();
    }

    @Override
    public void onRetryRequested() {
        loadSrsStatus();
    }

    /**
     * Audio lock setters: the icon is white with a wobble while either autoplay flag is on, and
     * dark grey once both are off.
     */
    @Override
    public void setAudioPlayQuestion(boolean enabled) {
        playQuestionAudio = enabled;
        if (!enabled && !playAnswerAudio) {
            IconTintHelper.tintImageView(getActivity(), audioLock, R.color.ja_dark_grey);
        } else {
            IconTintHelper.tintImageView(getActivity(), audioLock, R.color.ja_white);
            YoYo.with(Techniques.Wobble).delay(200).playOn(audioLock);
        }
    }

    @Override
    public void setAudioPlayAnswer(boolean enabled) {
        playAnswerAudio = enabled;
        if (!playQuestionAudio && !enabled) {
            IconTintHelper.tintImageView(getActivity(), audioLock, R.color.ja_dark_grey);
        } else {
            IconTintHelper.tintImageView(getActivity(), audioLock, R.color.ja_white);
            YoYo.with(Techniques.Wobble).delay(200).playOn(audioLock);
        }
    }

    public int getViewState() {
        return viewState;
    }

    /**
     * Rejects hosts that do not implement OnFragmentInteractionListener with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        listener = (OnFragmentInteractionListener) context;
    }

    /**
     * Opens the module and application preferences and chooses the card source: ids from the
     * activity's intent extras first, then from the fragment arguments, both marked by
     * selectedListId 0; otherwise the saved list id (default 1), which onViewCreated hands to
     * loadList.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        modulePrefs = AppPreferences.getPreferences(getActivity(), "dorbeno_module_prefs");
        appPrefs = AppPreferences.getPreferences(getActivity(), "application_prefs");
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null && extras.getIntegerArrayList("args_data_ids_integers") != null) {
            dataIds = extras.getIntegerArrayList("args_data_ids_integers");
            selectedListId = 0L;
        } else if (getArguments() != null && getArguments().getIntegerArrayList("args_data_ids_integers") != null) {
            dataIds = getArguments().getIntegerArrayList("args_data_ids_integers");
            selectedListId = 0L;
        } else {
            selectedListId = modulePrefs.getLong("dorbeno_flashcards_selected_list_id", 1L);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_dorbeno_flashcards_main, group, false);
    }

    /**
     * Turns the screen flag off, stops the handfree player if present, then resets or closes every
     * DAO and any open cursor.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        setKeepScreenOn(false);
        if (playbackPlayer != null) {
            playbackPlayer.stop();
        }
        phraseDao.resetHelper();
        listDao.resetHelper();
        trackingDao.close();
        notesDao.notifyChanged();
        if (listCursor != null) {
            listCursor.close();
        }
        if (phraseCursor != null) {
            phraseCursor.close();
        }
        if (extraCursor != null) {
            extraCursor.close();
        }
        kanaDao.resetHelper();
        kanjiDao.close();
        kanaTrackingDao.close();
        kanjiTrackingDao.close();
        if (kanaCursor != null) {
            kanaCursor.close();
        }
        if (kanjiCursor != null) {
            kanjiCursor.close();
        }
        if (kanaTrackingCursor != null) {
            kanaTrackingCursor.close();
        }
        if (kanjiTrackingCursor != null) {
            kanjiTrackingCursor.close();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * At exactly the third drawn stroke the validation tutorial is requested.
     */
    @Override
    public void onDrawingStrokeEnd(RecognitionResult stroke) {
        if (drawingSurface.getDrawnStrokeCount() == 3) {
            showDrawingValidationTutorial();
        }
    }

    /**
     * Study time is counted between onStart and onStop; onStop also stops handfree playback, so
     * audio does not carry on after the screen stops.
     */
    @Override
    public void onStart() {
        super.onStart();
        startStudyTime();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopStudyTime();
        stopHandfreePlayback();
    }

    /**
     * Records each stroke in the scorer and colors it on the animated example: valid above 70
     * green, valid up to 70 orange, invalid red with a vibration. Example: a valid stroke scored
     * 70 is orange. Strokes that arrive before any drawing card exists find no scorer and are
     * ignored.
     */
    @Override
    public void onStrokeValidated(int strokeIndex, int score, boolean valid, boolean complete) {
        notifyStudyTimeNavigation();
        StrokeScorer scorer = this.strokeScorer;
        if (scorer == null) {
            return;
        }
        scorer.recordStroke(strokeIndex, score, valid);
        if (valid) {
            if (score > 70) {
                animatedExampleView.startAnimation(strokeIndex, PrivoTorHelperAnimatedExampleView.StrokeStatus.GREEN, 200);
            } else {
                animatedExampleView.startAnimation(strokeIndex, PrivoTorHelperAnimatedExampleView.StrokeStatus.ORANGE, 70);
            }
        } else {
            animatedExampleView.startAnimation(strokeIndex, PrivoTorHelperAnimatedExampleView.StrokeStatus.RED, 50);
            JaSenseiApplication.vibrate(getActivity());
        }
    }

    /**
     * Setup order: DAOs open first, then the dialog fragments, views, drawing row and settings,
     * because loadList and showNextCard query the DAOs and the show methods use the views and
     * keys. Passed ids are run through VocabularyIdLoader and shown under the "general" label;
     * otherwise the saved list is loaded. Listeners are attached last.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        phraseDao = new PhraseDao(getActivity());
        phraseDao.open();
        listDao = new PhraseListDao(getActivity());
        listDao.open();
        trackingDao = new PhrasesTrackingDb(getActivity());
        trackingDao.open4();
        notesDao = new NotesDao(getActivity());
        notesDao.open();
        kanaDao = new KanaDao(getActivity());
        kanaDao.open();
        kanjiDao = new KanjiDb(getActivity());
        kanjiDao.open5();
        kanaTrackingDao = new KanaTrackingDb(getActivity());
        kanaTrackingDao.open3();
        kanjiTrackingDao = new KanjiTrackingQuery(getActivity());
        kanjiTrackingDao.withDatabase();
        personalNoteFragment = new NotesDialogFragment();
        personalNoteFragment.setTargetFragment(this, 1);
        advancedOptionsFragment = new AdvancedOptionsDialogFragment();
        advancedOptionsFragment.setTargetFragment(this, 3);
        listSelectorFragment = new PhraseListSelectorFragment();
        listSelectorFragment.setTargetFragment(this, 4);
        handfreeStartFragment = new StartMenuDialogFragment();
        handfreeStartFragment.setTargetFragment(this, 5);
        handfreeOptionsFragment = new HandfreeOptionsFragment();
        handfreeOptionsFragment.setTargetFragment(this, 6);
        detailFragment = new PhraseDetailFragment();
        detailFragment.setTargetFragment(this, 7);
        bindViews(view);
        setupDrawingRecyclerView();
        if (getResources().getBoolean(R.bool.is_land)) {
            isLandscape = true;
        }
        // The settings checkboxes start hidden; showSettings reveals them.
        for (View settingsView : questionSettingsViews) {
            if (settingsView != null) {
                settingsView.setVisibility(View.GONE);
            }
        }
        for (View settingsView : answerSettingsViews) {
            if (settingsView != null) {
                settingsView.setVisibility(View.GONE);
            }
        }
        settingsAnswerLabel.setVisibility(View.GONE);
        settingsQuestionLabel.setVisibility(View.GONE);
        // Connects the surface to the stroke counter text, the drawing listener and the activity
        // before loadSettings sets its mode.
        drawingSurface.setStrokeCounterDisplay(eraseOneStrokeCounter);
        drawingSurface.setListener(this);
        drawingSurface.setActivity(getActivity());
        loadSettings();
        // Ids passed in bypass loadList, so nothing is saved as the selected list.
        if (dataIds.size() > 0) {
            dataIds = VocabularyIdLoader.queryWordIdList(dataIds, null, phraseDao, getActivity());
            setQuestionDeckFrom(dataIds);
            showNextCard();
            selectInflectionButton.setText(getString(R.string.general));
        } else {
            loadList(selectedListId);
        }
        showMainTutorial();
        randomButton.setOnClickListener(v -> toggleRandomMode(v));
        selectInflectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isAdded check keeps a second tap from adding the same dialog twice.
                if (getActivity() != null && !listSelectorFragment.isAdded()) {
                    JaSenseiApplication.showDialogFragment(getActivity(), listSelectorFragment, false);
                }
            }
        });
        handfreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHandfreeMode();
            }
        });
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBrowse();
            }
        });
        // Toggles settings. From the drawing view the drawing slides out and the preview slides
        // in; from the data view the preview fades in unless it is already shown (answerState 3).
        topMenuSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewState != 3) {
                    if (viewState == 2) {
                        hideDrawingViews(Techniques.SlideOutDown);
                        showSettingsPreview(Techniques.SlideInDown);
                    } else if (answerState != 3) {
                        showSettingsPreview(Techniques.FadeIn);
                    }
                    showSettings();
                } else {
                    closeSettings();
                }
            }
        });
        topMenuSettingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showAdvancedOptions();
                return true;
            }
        });
        // Opens the text-to-speech setup screen with FLAG_ACTIVITY_NEW_TASK on the intent.
        ttsSetupOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(getActivity(), TextToSpeechSetup.class);
                startActivity(intent);
            }
        });
        // Returning true consumes every touch, so taps on the handfree menu background do not
        // reach the card views beneath it.
        handfreeMenuBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        handfreePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startHandfreePlayback();
            }
        });
        handfreePauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopHandfreePlayback();
            }
        });
        // Playback stops before the options dialog opens, and the dialog is created anew each
        // time.
        handfreeAdvancedOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopHandfreePlayback();
                handfreeOptionsFragment = new HandfreeOptionsFragment();
                handfreeOptionsFragment.setTargetFragment(PhrasesFlashcardsMainFragment.this, 6);
                JaSenseiApplication.showDialogFragment(getActivity(), handfreeOptionsFragment, false);
            }
        });
        handfreeDarkModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback stops before the dark mode toggle.
                stopHandfreePlayback();
                JaSenseiApplication.toggleDarkMode(getActivity());
            }
        });
        // Closing stops playback, leaves handfree mode and shows the current card's question.
        handfreeCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopHandfreePlayback();
                closeHandfreeMode();
                showQuestion(Techniques.FadeInUp);
            }
        });
        // An empty click listener still makes the view clickable.
        dataContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        rootContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        phraseJapanese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhraseDetail();
            }
        });
        phraseRomaji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhraseDetail();
            }
        });
        phraseMeaning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhraseDetail();
            }
        });
        // The tag is the phrase id set by displayCurrentPhrase; unlike playPhraseAudio, this plays
        // in handfree mode too.
        phraseAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() != null) {
                    long phraseId = (Long) view.getTag();
                    Phrase.play(getActivity(), phraseId, true, null, 1.0f);
                }
            }
        });
        // Opens the note dialog for the current phrase under the "dorbeno" category; onNoteSaved
        // reloads the note afterwards.
        personalComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putLong("args_selected_element_id", currentPhrase.getPhraseId());
                bundle.putString("args_selected_category", "dorbeno");
                personalNoteFragment.setArguments(bundle);
                JaSenseiApplication.showDialogFragment(getActivity(), personalNoteFragment, false);
            }
        });
        // Removes the last stroke; from the fourth tap on, each tap requests the erase tutorial.
        eraseOneStrokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawingSurface.undoLastStroke();
                eraseClicks++;
                if (eraseClicks > 3) {
                    showEraseStrokesTutorial();
                }
            }
        });
        // A long press clears every stroke at once.
        eraseOneStrokeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                drawingSurface.clearDrawing();
                return false;
            }
        });
        // Toggles between assisted and free drawing; saving then loading applies the new mode to
        // the surface and the snap icon. saveSettings also writes the current checkbox states.
        drawingSnapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawingMode == DrawingMode.ASSISTED) {
                    drawingMode = DrawingMode.FREE;
                    Toast.makeText(getActivity(), R.string.drawing_mode_free, Toast.LENGTH_SHORT).show();
                } else {
                    drawingMode = DrawingMode.ASSISTED;
                    Toast.makeText(getActivity(), R.string.drawing_mode_assisted, Toast.LENGTH_SHORT).show();
                }
                saveSettings();
                loadSettings();
            }
        });
        // Cycles the background grid and stores the state; showDrawingCard later maps it to the
        // compound or single variant for each card.
        displayBackgroundGridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backgroundGrid.cycleGridState();
                if (modulePrefs != null) {
                    SharedPreferences.Editor editor = modulePrefs.edit();
                    editor.putInt("dorbeno_drawing_grid_state", backgroundGrid.getCurrentGridState());
                    editor.apply();
                }
            }
        });
        // Cycles the starting-point display and stores its state for later cards.
        displayStartingPointsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strokeStartingPointsView.cycleState();
                if (modulePrefs != null) {
                    SharedPreferences.Editor editor = modulePrefs.edit();
                    editor.putInt("dorbeno_drawing_starting_points_state", strokeStartingPointsView.getCurrentStartingPointsState());
                    editor.apply();
                }
            }
        });
        strokeSeekbar.addOnChangeListener((slider, value, fromUser) -> onStrokeSliderChanged(slider, value, fromUser));
        strokeSeekbar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
            }
        });
        // Saves, then reloads so questionKeys and answerKeys follow the checkboxes, then leaves
        // settings for the drawing view when locked or for the question.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSettings();
                loadSettings();
                hideSettings();
                if (drawingLocked) {
                    hideDataContainer(Techniques.SlideOutUp);
                    showDrawingViews(Techniques.SlideInUp);
                } else {
                    showQuestion(Techniques.FadeIn);
                }
            }
        });
        advancedOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdvancedOptions();
            }
        });
        // Example: question Japanese on and meaning off become Japanese off and meaning on. The
        // labels are skipped because they are not checkboxes, and nothing is saved until apply.
        settingsSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // swap the checked state of every question and answer checkbox
                for (View settingsView : questionSettingsViews) {
                    if (settingsView instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) settingsView;
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            continue;
                        }
                        checkBox.setChecked(true);
                    }
                }
                for (View settingsView : answerSettingsViews) {
                    if (settingsView instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) settingsView;
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            continue;
                        }
                        checkBox.setChecked(true);
                    }
                }
            }
        });
        // The arrows are ignored while settings are open; in handfree mode playback stops first,
        // which also returns to mode 1.
        navigationLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewState != 3) {
                    if (mode == 2) {
                        stopHandfreePlayback();
                    }
                    showPreviousCard();
                }
            }
        });
        navigationRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewState != 3) {
                    if (mode == 2) {
                        stopHandfreePlayback();
                    }
                    showNextCard();
                }
            }
        });
        // A long press jumps back by ceil(size × 0.19) cards, only when the deck has at least two.
        // Example: 30 cards gives a jump of 6, so index 10 goes to index 4.
        navigationLeftButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (viewState != 3) {
                    int size = questionDeck.getSize();
                    if (size > 1) {
                        int currentIndex = questionDeck.getIndex();
                        int jump = (int) Math.ceil(size * 0.19);
                        if (mode == 2) {
                            stopHandfreePlayback();
                        }
                        showCardWithAnimation(currentIndex - jump, 0);
                    }
                }
                return true;
            }
        });
        // Forward jump by the same amount. Example: 30 cards at index 27 gives 33, which
        // showCardWithAnimation replaces with the first card.
        navigationRightButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (viewState != 3) {
                    int size = questionDeck.getSize();
                    if (size > 1) {
                        int currentIndex = questionDeck.getIndex();
                        int jump = (int) Math.ceil(size * 0.19);
                        if (mode == 2) {
                            stopHandfreePlayback();
                        }
                        showCardWithAnimation(currentIndex + jump, 0);
                    }
                }
                return true;
            }
        });
        // Outside settings a left swipe moves forward and a right swipe back. The first swipe of
        // either kind saves slingUnderstood, after which the portrait arrow icons fade after each
        // card change.
        for (View swipeView : swipeableViews) {
            if (swipeView != null) {
                swipeView.setOnTouchListener(new SwipeListener(getActivity()) {
                    @Override
                    public void onSwipeLeft() {
                        if (viewState != 3) {
                            if (mode == 2) {
                                stopHandfreePlayback();
                            }
                            showNextCard();
                        }
                        if (!slingUnderstood) {
                            slingUnderstood = true;
                            SharedPreferences.Editor editor = appPrefs.edit();
                            editor.putBoolean("flashcard_sling_left_right_understood", true);
                            editor.apply();
                        }
                    }

                    @Override
                    public void onSwipeRight() {
                        if (viewState != 3) {
                            if (mode == 2) {
                                stopHandfreePlayback();
                            }
                            showPreviousCard();
                        }
                        if (!slingUnderstood) {
                            slingUnderstood = true;
                            SharedPreferences.Editor editor = appPrefs.edit();
                            editor.putBoolean("flashcard_sling_left_right_understood", true);
                            editor.apply();
                        }
                    }
                });
            }
        }
        // Opens the interval dialog for the current phrase with both current intervals, 0 where no
        // tracking row exists; its callbacks refresh the pills.
        srsManageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPhrase != null) {
                    int srsRecognitionInterval = recognitionTracking != null ? recognitionTracking.getInterval() : 0;
                    int srsWritingInterval = writingTracking != null ? writingTracking.getInterval() : 0;
                    Bundle bundle = new Bundle();
                    bundle.putLong("args_selected_phrase_id", currentPhrase.getPhraseId());
                    bundle.putInt("args_preposition_comprehension_by_interval", srsRecognitionInterval);
                    bundle.putInt("args_preposition_expression_by_interval", srsWritingInterval);
                    intervalFragment = new PhrasesIntervalFragment();
                    intervalFragment.setTargetFragment(PhrasesFlashcardsMainFragment.this, 4);
                    intervalFragment.setArguments(bundle);
                    JaSenseiApplication.showDialogFragment(getActivity(), intervalFragment, false);
                }
            }
        });
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPhrase != null) {
                    phraseDetailFragment = new PhraseDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("args_selected_phrase_id_long", currentPhrase.getPhraseId());
                    phraseDetailFragment.setArguments(bundle);
                    JaSenseiApplication.showDialogFragment(getActivity(), phraseDetailFragment, false);
                }
            }
        });
        // In the data view it toggles question and answer, and the settings preview (answerState
        // 3) is left alone. In the drawing view the first tap draws the example, reveals the
        // selected item, scores the drawing and switches to the question-mark icon; the second tap
        // clears the drawing for another try.
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewState == 1) {
                    notifyStudyTimeAnswer();
                    if (answerState == 0) {
                        showAnswer(Techniques.FadeIn);
                    } else if (answerState == 1) {
                        showQuestion(Techniques.FadeIn);
                    }
                } else if (viewState == 2) {
                    if (answerState == 0) {
                        strokeSeekbar.setValue(100.0f);
                        FlashcardItem item = (FlashcardItem) flashcardAdapter.getItem(currentPosition);
                        item.setAnswerHidden(false);
                        validateDrawing();
                        flashcardAdapter.updateItem(currentPosition, item, null);
                        answerButton.setIconResource(R.drawable.ic_question_mark_blue_colored);
                        answerState = 1;
                    } else if (answerState == 1) {
                        drawingSurface.clearDrawing();
                        strokeSeekbar.setValue(0.0f);
                        answerState = 0;
                        answerButton.setIconResource(R.drawable.ic_tick_ok_checked_colored);
                    }
                    // While locked, answer audio plays after either drawing-view tap.
                    if (drawingLocked && playAnswerAudio) {
                        playPhraseAudio();
                    }
                }
            }
        });
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPhraseAudio();
            }
        });
        audioButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showAdvancedOptions();
                return true;
            }
        });
        // Toggles between the data and drawing views; leaving the drawing view shows the question
        // if nothing was validated and the answer otherwise.
        drawingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewState == 2) {
                    hideDrawingViews(Techniques.SlideOutDown);
                    if (answerState == 0) {
                        showQuestion(Techniques.SlideInDown);
                    } else {
                        showAnswer(Techniques.SlideInDown);
                    }
                } else {
                    hideDataContainer(Techniques.SlideOutUp);
                    showDrawingViews(Techniques.SlideInUp);
                }
            }
        });
        // A long press toggles the persisted drawing lock.
        drawingButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                modulePrefs.edit();
                if (drawingLocked) {
                    unlockDrawing();
                } else {
                    lockDrawing();
                }
                return true;
            }
        });
    }

    /**
     * Starts handfree from normal mode only: swaps play for pause and queues the current card.
     * playHandfreeCard sets mode 2 first, so showQuestion then applies the handfree direction and
     * displayCurrentPhrase enlarges the texts; if nothing could be queued it falls back to mode 1.
     */
    public void startHandfreePlayback() {
        if (mode == 1) {
            handfreePlayButton.setVisibility(View.GONE);
            handfreePauseButton.setVisibility(View.VISIBLE);
            playHandfreeCard();
            showQuestion(Techniques.FadeIn);
            displayCurrentPhrase();
        }
    }

    /**
     * Acts only in handfree mode: stops and releases the player, returns to mode 1 and restores
     * the play button when the view exists. The keep-screen-on flag is cleared in every case.
     */
    public void stopHandfreePlayback() {
        if (mode == 2) {
            if (playbackPlayer != null) {
                playbackPlayer.stop();
                playbackPlayer.release();
                playbackPlayer = null;
            }
            mode = 1;
            if (isAdded() && getView() != null) {
                handfreePlayButton.setVisibility(View.VISIBLE);
                handfreePauseButton.setVisibility(View.GONE);
            }
        }
        setKeepScreenOn(false);
    }

    /**
     * Turns the handfree settings for the current direction into a playback queue for
     * currentPhrase and plays it; the queue reports back through onPlaybackFinished. Steps run
     * from 0 to getActiveSteps inclusive, so an active-steps value of 2 gives three steps, each
     * with an action code and a pause length. If no step queued anything, the player is released
     * and mode returns to 1.
     */
    public void playHandfreeCard() {
        mode = 2;
        // The sequence reports to this fragment, which drives onPlaybackFinished.
        PlaybackQueue sequence = new PlaybackQueue(this);
        // locale starts as English and, like meaningLocale, becomes French or the
        // interface-language locale below; actions 6 and 7 speak with it.
        Locale locale = Locale.ENGLISH;
        Locale meaningLocale;
        // A French interface forces French. Otherwise the interface-language locale is used when the
        // phrase has a local translation, and English when it does not.
        if (AppPreferences.getLanguage(getActivity()).equals("fr")) {
            meaningLocale = Locale.FRENCH;
        } else if (currentPhrase.getMeaningTrad().length() > 0) {
            meaningLocale = new Locale(AppPreferences.getLanguage(getActivity()));
        } else {
            meaningLocale = locale;
        }
        // phrase is the same object as currentPhrase; only the null checks around the two differ.
        Phrase phrase = currentPhrase;
        if (AppPreferences.getLanguage(getActivity()).equals("fr")) {
            locale = Locale.FRENCH;
        } else if (phrase != null && phrase.getMeaningTrad().length() > 0) {
            locale = new Locale(AppPreferences.getLanguage(getActivity()));
        }
        // the "example phrase" title is spoken only once per card
        boolean titleSpoken = false;
        for (int step = 0; step <= HandfreeSettings.getActiveSteps(HandfreeSettings.getDirection()); step++) {
            // The setting values arrive as Long and are narrowed to int.
            int action = Long.valueOf(HandfreeSettings.getAudio(step, HandfreeSettings.getDirection())).intValue();
            int duration = Long.valueOf(HandfreeSettings.getPause(step, HandfreeSettings.getDirection())).intValue();
            OnFragmentInteractionListener host = (OnFragmentInteractionListener) getActivity();
            if (host != null) {
                switch (action) {
                    // Actions 0 and 1 queue the recorded phrase audio and differ only in the last
                    // argument, 1.0 and 0.5.
                    case 0:
                        sequence.enqueueMedia(2, currentPhrase.getPhraseId(), 0, duration, 1.0f);
                        break;
                    case 1:
                        sequence.enqueueMedia(2, currentPhrase.getPhraseId(), 0, duration, 0.5f);
                        break;
                    // Actions 2 and 3 need speech ready: the title is said once per card, then the
                    // recorded audio is queued when the network is available, or else the Japanese
                    // text is spoken with Locale.JAPANESE. They differ in the last argument, 1.0
                    // and 0.7.
                    case 2:
                        if (phrase != null && host != null && host.getTextToSpeech() != null && host.isTtsAvailable()) {
                            if (!titleSpoken) {
                                sequence.enqueueSpeech(host.getTextToSpeech(), getString(R.string.example_phrase),
                                        new Locale(AppPreferences.getLanguage(getActivity())), 0, 1000, 1.0f);
                                titleSpoken = true;
                            }
                            // The break inside the network check skips the spoken fallback.
                            if (JaSenseiApplication.isNetworkAvailable(getActivity())) {
                                sequence.enqueueMedia(2, phrase.getPhraseId(), 0, duration, 1.0f);
                                break;
                            }
                            Log.d("TEST", "handfreePlayCurrentAudioCard: " + phrase.getFormattedText(false, true, false));
                            sequence.enqueueSpeech(host.getTextToSpeech(), phrase.getFormattedText(false, true, false), Locale.JAPANESE, 0, duration, 1.0f);
                        }
                        break;
                    case 3:
                        if (phrase != null && host != null && host.getTextToSpeech() != null && host.isTtsAvailable()) {
                            if (!titleSpoken) {
                                sequence.enqueueSpeech(host.getTextToSpeech(), getString(R.string.example_phrase),
                                        new Locale(AppPreferences.getLanguage(getActivity())), 0, 1000, 1.0f);
                                titleSpoken = true;
                            }
                            if (JaSenseiApplication.isNetworkAvailable(getActivity())) {
                                sequence.enqueueMedia(2, phrase.getPhraseId(), 0, duration, 0.7f);
                                break;
                            }
                            sequence.enqueueSpeech(host.getTextToSpeech(), phrase.getFormattedText(false, true, false), Locale.JAPANESE, 0, duration, 0.7f);
                        }
                        break;
                    case 4:
                        // Actions 4 and 5 speak the meaning in meaningLocale. They do not check
                        // host.isTtsAvailable(), unlike the other speech actions.
                        if (currentPhrase != null && getActivity() != null && host != null && host.getTextToSpeech() != null) {
                            String meaning = currentPhrase.getMeaning(AppPreferences.getLanguage(getActivity()));
                            sequence.enqueueSpeech(host.getTextToSpeech(), meaning, meaningLocale, 0, duration, 0.8f);
                        }
                        break;
                    case 5:
                        if (currentPhrase != null && getActivity() != null && host != null && host.getTextToSpeech() != null) {
                            String meaning = currentPhrase.getMeaning(AppPreferences.getLanguage(getActivity()));
                            sequence.enqueueSpeech(host.getTextToSpeech(), meaning, meaningLocale, 0, duration, 0.6f);
                        }
                        break;
                    // Actions 6 and 7 say the title once, then speak the meaning with locale, with
                    // last arguments 1.0 and 0.65.
                    case 6:
                        if (phrase != null && host != null && host.getTextToSpeech() != null && host.isTtsAvailable()) {
                            if (!titleSpoken) {
                                sequence.enqueueSpeech(host.getTextToSpeech(), getString(R.string.example_phrase),
                                        new Locale(AppPreferences.getLanguage(getActivity())), 0, 1000, 1.0f);
                                titleSpoken = true;
                            }
                            sequence.enqueueSpeech(host.getTextToSpeech(), phrase.getMeaning(AppPreferences.getLanguage(getActivity())), locale, 0, duration, 1.0f);
                        }
                        break;
                    case 7:
                        if (phrase != null && host != null && host.getTextToSpeech() != null && host.isTtsAvailable()) {
                            if (!titleSpoken) {
                                sequence.enqueueSpeech(host.getTextToSpeech(), getString(R.string.example_phrase),
                                        new Locale(AppPreferences.getLanguage(getActivity())), 0, 1000, 1.0f);
                                titleSpoken = true;
                            }
                            sequence.enqueueSpeech(host.getTextToSpeech(), phrase.getMeaning(AppPreferences.getLanguage(getActivity())), locale, 0, duration, 0.65f);
                        }
                        break;
                    // Unknown action codes queue nothing.
                    default:
                        break;
                }
            }
        }
        playbackPlayer = new PlaybackFacade(sequence);
        // A queue with at least one item keeps the screen on while it plays.
        if (playbackPlayer.getQueueSize() > 0) {
            setKeepScreenOn(true);
            playbackPlayer.play();
        } else {
            mode = 1;
            playbackPlayer.release();
            playbackPlayer = null;
            setKeepScreenOn(false);
        }
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void setSpaceOutWords(boolean enabled) {
        spaceOutWords = enabled;
        displayCurrentPhrase();
    }

    /**
     * Leaves handfree mode without touching the player, since the close button stops playback
     * first; hides the speech setup prompt and fades out the handfree menu and dark mode button.
     * The fade end of each menu view hides the whole group.
     */
    public final void closeHandfreeMode() {
        if (viewState == 3) {
            hideSettings();
        }
        mode = 1;
        if (ttsSetupArea.getVisibility() == View.VISIBLE) {
            ttsSetupArea.setVisibility(View.GONE);
            ttsSetupOpenText.setVisibility(View.GONE);
            ttsSetupOpenButton.setVisibility(View.GONE);
        }
        for (View view : handfreeMenuViews) {
            YoYo.with(Techniques.FadeOut).duration(500).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    for (View menuView : handfreeMenuViews) {
                        menuView.setVisibility(View.GONE);
                    }
                }
            }).playOn(view);
        }
        YoYo.with(Techniques.FadeOut).duration(300).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                handfreeDarkModeButton.setVisibility(View.GONE);
            }
        }).playOn(handfreeDarkModeButton);
        viewState = 1;
    }

    @Override
    public void onDrawingStrokeStart() {
    }

    /**
     * Contract for the host activity's text-to-speech engine; onAttach requires it, and the
     * handfree menu and queue read it.
     */
    public interface OnFragmentInteractionListener {
        boolean isTtsAvailable();

        boolean isTtsLanguageAvailable();

        boolean isTtsInitialized();

        TextToSpeech getTextToSpeech();
    }

    /**
     * Background loader for the drawing row. It removes a set of punctuation characters from the
     * plain phrase text, splits the rest into mora blocks and turns each block into a
     * FlashcardItem, then appends a toggle item with its front shown. onPostExecute installs the
     * items and selects the first kanji or kana.
     */
    public class DrawingItemsLoaderTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... inputs) {
            // currentPhrase is read from the background thread, as it stands when this line runs.
            if (getActivity() != null && !isCancelled()) {
                flashcardItems = new ArrayList<>();
                KanaConverter detector = new KanaConverter();
                String[] blocks = KanaSplitter.splitMora(currentPhrase.getFormattedText(false, false, false).trim()
                        .replaceAll("[\uff08\uff09\u3000\u300d\u300c\uff5b\uff5d\uffe5\u2019\u201d\uff5c\uff1b\uff1a\u30fb\uff1f\u3002\uff1e]", ""));

                for (String block : blocks) {
                    Object tracking = null;
                    // Empty blocks are skipped, and a cancel stops the processing of the remaining
                    // blocks.
                    if (getActivity() != null && !isCancelled() && !block.equals("")) {
                        String type = detector.detectScript(block);

                        // Kanji blocks need exactly one matching row; the item carries the
                        // competence 1 tracking when present and starts with its answer hidden. A
                        // kanji without a row produces no item.
                        if (type.equals("kanji")) {
                            kanjiCursor = kanjiDao.fetchByKanji(block);
                            if (kanjiCursor != null && kanjiCursor.getCount() == 1) {
                                kanjiCursor.moveToPosition(0);
                                KanjiEntry kanji = new KanjiEntry(kanjiCursor);
                                kanjiTrackingCursor = kanjiTrackingDao.getTracking(kanji.getId(), 1);
                                if (kanjiTrackingCursor != null && kanjiTrackingCursor.getCount() == 1) {
                                    kanjiTrackingCursor.moveToPosition(0);
                                    tracking = new KanjiProgress(kanjiTrackingCursor);
                                }
                                if (kanjiTrackingCursor != null) {
                                    kanjiTrackingCursor.close();
                                }
                                // Item ids join the row id with the type; text items use
                                // System.nanoTime() so their ids differ.
                                FlashcardItem item = new FlashcardItem(kanji.getId() + "kanji", kanji, tracking, "japanese_type_kanji");
                                item.setAnswerHidden(true);
                                flashcardItems.add(item);
                            }
                            if (kanjiCursor != null) {
                                kanjiCursor.close();
                            }
                        }
                        else if (!type.equals("hiragana") && !type.equals("katakana")) { // other
                            // Blocks of any other script become plain text items.
                            FlashcardItem item = new FlashcardItem(String.valueOf(System.nanoTime()), null, null, "japanese_type_other");
                            item.setText(block);
                            flashcardItems.add(item);
                        }
                        else {
                            // Kana blocks with one matching row become kana items with hidden
                            // answers; kana without a match fall back to text items shown as they
                            // are.
                            kanaCursor = kanaDao.getKanaByKana(block);
                            if (kanaCursor != null && kanaCursor.getCount() == 1) {
                                kanaCursor.moveToPosition(0);
                                KanaEntry2 kana = new KanaEntry2(kanaCursor);
                                kanaTrackingCursor = kanaTrackingDao.fetchByKeyAndCompetence(kana.getRowId(), 1);
                                if (kanaTrackingCursor != null && kanaTrackingCursor.getCount() == 1) {
                                    kanaTrackingCursor.moveToPosition(0);
                                    tracking = new RepetitionCard(kanaTrackingCursor);
                                }
                                if (kanaTrackingCursor != null) {
                                    kanaTrackingCursor.close();
                                }
                                FlashcardItem item = new FlashcardItem(kana.getRowId() + "kana", kana, tracking, "japanese_type_kana");
                                flashcardItems.add(item);
                                item.setAnswerHidden(true);
                            }
                            else {
                                // if not found just return it as is
                                FlashcardItem item = new FlashcardItem(String.valueOf(System.nanoTime()), null, null, "japanese_type_other");
                                item.setText(block);
                                item.setAnswerHidden(false);
                                flashcardItems.add(item);
                            }
                            if (kanaCursor != null) {
                                kanaCursor.close();
                            }
                        }
                    }
                }

                // The last item is the reveal-all toggle handled by the click listener of
                // setupDrawingRecyclerView.
                FlashcardItem item = new FlashcardItem(String.valueOf(System.nanoTime()), null, null, "japanese_type_other");
                item.setFrontShown(true);
                flashcardItems.add(item);
            }
            // Returns TRUE even after a cancel; onPostExecute checks isCancelled itself as well.
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (getActivity() != null && !isCancelled()) {
                if (isLandscape) {
                    // Landscape grids use one column per item up to 5: 3 items give 3 columns, 8
                    // items give 5.
                    int size = flashcardItems.size();
                    int numColumns = size > 5 ? 5 : size;
                    gridLayoutManager = new GridLayoutManager(getActivity(), numColumns, GridLayoutManager.VERTICAL, false);
                    drawingRecyclerView.setLayoutManager(gridLayoutManager);
                }

                // Raw List cast because the adapter takes its own item type.
                flashcardAdapter.updateDataSet((List) flashcardItems);

                // show first japanese element drawing area
                for (int i = 0; i < flashcardAdapter.getItemCount(); i++) {
                    // Selects the first kanji or kana; a phrase with neither leaves no drawing
                    // target selected.
                    FlashcardItem item = (FlashcardItem) flashcardAdapter.getItem(i);
                    if (item.getType().equals("japanese_type_kanji") || item.getType().equals("japanese_type_kana")) {
                        showDrawingCard(i);
                        return;
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
