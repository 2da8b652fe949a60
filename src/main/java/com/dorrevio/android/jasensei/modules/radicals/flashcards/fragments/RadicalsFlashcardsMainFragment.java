package com.dorrevio.android.jasensei.modules.radicals.flashcards.fragments;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.kanji.Radical;
import app.kanji.RadicalProgress;
import app.kanji.RadicalSet;

import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.KanjiBackgroundGrid;
import com.dorrevio.android.jasensei.views.PrivoTorHelperAnimatedExampleView;
import com.dorrevio.android.jasensei.views.PrivoTorHelperStrokeStartingPointsView;
import com.dorrevio.android.jasensei.views.PrivoTorValidatorView2023;
import com.dorrevio.android.jasensei.views.KanjiVGView;

import app.flashcards.ui.RadicalFlashcardsBrowseFragment;
import app.flashcards.ui.AdvancedOptionsDialogFragment;
import app.flashcards.ui.KanjiDrawingOrderDialogFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import app.database.RadicalsDbAdapter;
import app.database.RadicalsListsDbAdapter;
import app.database.RadicalDao;

import drawing.DrawingMode;
import app.handwriting.ScoreResult;
import app.swipe.SwipeListener;
import app.kanji.skills.RadicalKanjiFragment;
import app.kanji.skills.RadicalLearningFragment;
import app.radicals2.RadicalsListSelectorDialog;
import app.prefs.AppPreferences;
import com.google.mlkit.vision.digitalink.common.RecognitionResult;
import app.quiz.StrokeScorer;
import app.settings.SortUtils;
import app.studytime.StudyTimeFacade;
import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import app.ui.ViewTints;

import app.menudialogs.DrawingFeedbackFragment;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import app.quiz4.Question;
import app.quiz4.QuestionDeck;

/**
 * Implements the callback interfaces of the drawing surface, list selector, browse dialog, kanji
 * study dialog and advanced options dialog, so those components report back straight into this
 * fragment.
 */
public class RadicalsFlashcardsMainFragment extends Fragment implements PrivoTorValidatorView2023.StrokeEventsListener, RadicalsListSelectorDialog.SelectionListener, RadicalFlashcardsBrowseFragment.SelectionListener, PrivoTorValidatorView2023.DrawingListener, RadicalKanjiFragment.StudyToggleListener, AdvancedOptionsDialogFragment.MainMeaningsListener {
    /**
     * Host activity cast in onAttach and cleared in onDetach; the interface has no methods.
     */
    public OnFragmentInteractionListener listener;
    /**
     * Dialog fragments created once in onViewCreated with target request codes (2 drawing order, 3
     * advanced options, 4 list selector, 6 feedback); the browse and kanji dialogs are rebuilt on
     * every open.
     */
    public KanjiDrawingOrderDialogFragment orderDialogFragment;
    public AdvancedOptionsDialogFragment advancedOptionsFragment;
    public RadicalsListSelectorDialog listSelectorDialog;
    public DrawingFeedbackFragment feedbackFragment;
    public RadicalFlashcardsBrowseFragment browseFragment;
    public RadicalKanjiFragment kanjiFragment;
    public RadicalLearningFragment learningFragment;

    /**
     * When true, only the first "|"-separated meaning is shown, in bold, both on the card and
     * above the drawing area.
     */
    public boolean mainMeaningsOnly = false;

    /**
     * Database access objects opened in onViewCreated and closed in onDestroy; they must be open
     * before any list is loaded.
     */
    public RadicalsDbAdapter radicalsDbAdapter;
    public RadicalsListsDbAdapter listsDbAdapter;
    public RadicalDao radicalDao;

    public SharedPreferences radicalsPrefs;
    public SharedPreferences appPrefs;

    /**
     * Default 8 matches the default of the stored preference; set to 0 when ids arrive from the
     * caller, so nothing is persisted for that case. loadList only accepts positive ids and the
     * review ids -98 and -99.
     */
    public long selectedListId = 8L;
    /**
     * Cursor over the selected user list row; closed before each new query and again in onDestroy.
     */
    public Cursor listCursor;
    /**
     * Raw list holding Integer radical ids, in the sorted display order; buildQuestionDeck casts
     * each element to int, so Long elements would fail there.
     */
    public ArrayList dataIds = new ArrayList();
    /**
     * Cursor of the radical on screen; passed back into queryById with each new id, and closed in
     * onDestroy.
     */
    public Cursor currentCursor;
    public Cursor spareCursor;
    /**
     * Review rows cursor; closed as soon as its ids have been copied into dataIds.
     */
    public Cursor reviewCursor;

    /**
     * Toggled by the random button; only goToNextCard consults it, so backward navigation stays
     * sequential.
     */
    public boolean randomMode = false;
    /**
     * Radical ids already shown in random mode; cleared on each loadList and when every card in
     * the deck has been shown once.
     */
    public Set<Long> recentlyShownIds = new HashSet<>();
    /**
     * Also drives the answer button icon: the tick for the question face and the question mark for
     * the answer face. In drawing mode ANSWER marks a validated drawing, so the next button tap
     * clears it.
     */
    public int cardFace = 0; // CARD_FACE_QUESTION, CARD_FACE_ANSWER or CARD_FACE_BROWSING_OR_SETTINGS
    public int viewMode = 1; // 1 = QUESTION_FLASHCARDS, 2 = DRAWING_FLASHCARDS, 3 = SETTINGS
    /**
     * Persisted preference; when true, every new card opens in the drawing panel instead of the
     * question side.
     */
    public boolean drawingLocked = false;
    public boolean spareFlag = false;
    /**
     * Cleared after a passing drawing score.
     */
    public boolean feedbackPending = false;
    /**
     * Persisted in the application preferences after the first swipe; once true, portrait
     * navigation fades the arrow icons out.
     */
    public boolean slingUnderstood = false;

    /**
     * Built by buildQuestionDeck; its current index is what the counter text and the browse dialog
     * show as the position.
     */
    public QuestionDeck questionDeck;

    public Radical currentRadical;
    /**
     * Progress rows for the current radical, filled by updateSrsPills and null when the radical
     * has no row; the open-kanji listener reads their intervals.
     */
    public RadicalProgress recognitionProgress;
    public RadicalProgress writingProgress;
    /**
     * Counts single-stroke undo taps; from the fourth tap on, each further tap requests the erase
     * tutorial.
     */
    public int eraseTapCount = 0;
    public DrawingMode drawingMode = DrawingMode.ASSISTED;
    /**
     * Recreated in bindCard for each radical with its stroke count, fed by onStrokeValidated and
     * read by validateDrawing in assisted mode.
     */
    public StrokeScorer strokeScorer;

    // navigation arrows fade-out animations
    public YoYo.YoYoString leftArrowAnimation;
    public YoYo.YoYoString rightArrowAnimation;

    /**
     * A public no-argument constructor lets the framework recreate the fragment; data arrives
     * through the activity intent or the arguments bundle read in onCreate.
     */
    public RadicalsFlashcardsMainFragment() { }

    /**
     * Study toggle callback: re-reads both progress rows and recolours the pills for the current
     * radical.
     */
    @Override
    public void disableWriting() {
        updateSrsPills();
    }

    /**
     * Same refresh as disableWriting, for the recognition side.
     */
    @Override
    public void disableRecognition() {
        updateSrsPills();
    }

    /**
     * Exposes the current mode (1 question, 2 drawing, 3 settings) to callers outside the
     * fragment.
     */
    public int getViewMode() {
        return viewMode;
    }

    public ConstraintLayout rootContainer;

    public Guideline borderRightGuideline;
    public Guideline borderBottomGuideline;
    public Guideline borderLeftGuideline;

    public FrameLayout topMenuBackground;
    public MaterialButton settingsButton;
    public MaterialButton selectInflectionButton;
    public MaterialButton browseButton;
    public TextView counterText;
    public TextView filteredNotificationText;
    public MaterialButton randomButton;

    public FrameLayout bottomMenuBackground;
    public LinearLayout srsManagePillsArea;
    public MaterialCardView srsRecognitionPill;
    public MaterialCardView srsWritingPill;
    public ImageView progressWritingIcon;
    public ImageView progressRecognitionIcon;
    public MaterialButton srsManageButton;
    public MaterialButton detailButton;
    public MaterialButton answerButton;
    public MaterialButton drawingButton;
    public ImageView drawingLockIcon;
    public MaterialButton applyButton;
    public MaterialButton advancedOptionsButton;
    public MaterialButton settingsSwitchButton;
    public ImageView answerLabelIcon;
    public ImageView questionLabelIcon;

    public ScrollView dataScrollView;
    public ConstraintLayout dataContainer;
    public RelativeLayout kanjiVgArea;
    public KanjiVGView kanjiVgView;
    public TextView meaningText;
    public TextView onYomiText;
    public TextView kunYomiText;
    public TableLayout vocabularyTable;
    public TextView personalCommentText;

    public TextView foreignReadingsText;

    public CheckBox questionDrawingCheck;
    public CheckBox questionMeaningCheck;
    public CheckBox questionOnyomiCheck;
    public CheckBox questionKunyomiCheck;
    public CheckBox questionVocabularyCheck;
    public CheckBox questionPersonalCommentCheck;
    public CheckBox questionForeignReadingsCheck;

    public CheckBox answerDrawingCheck;
    public CheckBox answerMeaningCheck;
    public CheckBox answerOnyomiCheck;
    public CheckBox answerKunyomiCheck;
    public CheckBox answerVocabularyCheck;
    public CheckBox answerPersonalCommentCheck;
    public CheckBox answerForeignReadingsCheck;

    public ConstraintLayout drawingViews;
    public TextView drawingMeaningText;
    public FrameLayout drawingArea;
    public CardView drawingAreaCardView;
    public KanjiBackgroundGrid backgroundGrid;
    public PrivoTorHelperAnimatedExampleView animatedExampleView;
    public PrivoTorHelperStrokeStartingPointsView startingPointsView;
    public PrivoTorValidatorView2023 drawingSurface;
    public RelativeLayout drawingControllers;
    public CardView drawingControllersCardView;
    public MaterialButton drawingSnapButton;
    public ImageView displayBackgroundGridIcon;
    public ImageView displayStartingPointsIcon;
    public ImageView displayErrorFeedbackIcon;
    public RelativeLayout eraseStrokesArea;
    public TextView eraseOneStrokeCounter;
    public ImageView eraseOneStrokeIcon;
    public Slider strokeSeekbar;
    public ImageView navigationLeftIcon;
    public MaterialButton navigationLeftButton;
    public ImageView navigationRightIcon;
    public MaterialButton navigationRightButton;

    public TextView scoreAnimationText;
    public LottieAnimationView scoreBackgroundRed;
    public LottieAnimationView scoreBackgroundOrange;
    public LottieAnimationView scoreBackgroundGreen;

    /**
     * Groups filled in bindViews so whole sets of views can be shown, hidden or animated in one
     * loop; these group lists are only appended to, never cleared, so bindViews must run once per
     * view.
     */
    public ArrayList bottomMenuViews = new ArrayList();
    public ArrayList answerSideViews = new ArrayList();
    public ArrayList questionSideViews = new ArrayList();
    /**
     * Caller-supplied extra views that bindViews appends to swipeTargetViews; empty unless
     * something fills it before bindViews runs.
     */
    public ArrayList extraTouchViews = new ArrayList();
    public ArrayList spareViews = new ArrayList();
    public ArrayList drawingGroupViews = new ArrayList();
    public ArrayList navigationViews = new ArrayList();
    public ArrayList swipeTargetViews = new ArrayList();
    /**
     * Preference keys whose section is enabled for the question side and the answer side; rebuilt
     * by loadSettings and checked by showQuestionSide and showAnswerSide.
     */
    public ArrayList questionSettingKeys = new ArrayList();
    public ArrayList answerSettingKeys = new ArrayList();

    /**
     * Looks up every widget in the inflated layout, then files them into the groups that later
     * loops work on; onViewCreated calls it once before any other method touches a view.
     */
    private void bindViews(View v) {
        rootContainer = (ConstraintLayout) v.findViewById(R.id.root_container);
        borderRightGuideline = (Guideline) v.findViewById(R.id.guideline_border_right);
        borderBottomGuideline = (Guideline) v.findViewById(R.id.guideline_border_bottom);
        borderLeftGuideline = (Guideline) v.findViewById(R.id.guideline_border_left);
        topMenuBackground = (FrameLayout) v.findViewById(R.id.top_menu_background);
        settingsButton = (MaterialButton) v.findViewById(R.id.top_menu_settings_button);
        selectInflectionButton = (MaterialButton) v.findViewById(R.id.top_menu_select_inflection_button);
        browseButton = (MaterialButton) v.findViewById(R.id.top_menu_browse_button);
        counterText = (TextView) v.findViewById(R.id.top_menu_counter);
        filteredNotificationText = (TextView) v.findViewById(R.id.top_menu_counter_filtered_notification);
        randomButton = (MaterialButton) v.findViewById(R.id.top_menu_random_button);
        bottomMenuBackground = (FrameLayout) v.findViewById(R.id.bottom_menu_background);
        srsManagePillsArea = (LinearLayout) v.findViewById(R.id.button_srs_manage_pills_area);
        srsRecognitionPill = (MaterialCardView) v.findViewById(R.id.button_srs_recognition_pill);
        srsWritingPill = (MaterialCardView) v.findViewById(R.id.button_srs_writing_pill);
        progressWritingIcon = (ImageView) v.findViewById(R.id.progress_tracking_writing_icon);
        progressRecognitionIcon = (ImageView) v.findViewById(R.id.progress_tracking_recognition_icon);
        srsManageButton = (MaterialButton) v.findViewById(R.id.button_srs_manage);
        detailButton = (MaterialButton) v.findViewById(R.id.button_detail);
        answerButton = (MaterialButton) v.findViewById(R.id.button_answer);
        drawingButton = (MaterialButton) v.findViewById(R.id.button_drawing);
        drawingLockIcon = (ImageView) v.findViewById(R.id.button_drawing_lock);
        applyButton = (MaterialButton) v.findViewById(R.id.button_apply);
        advancedOptionsButton = (MaterialButton) v.findViewById(R.id.button_advanced_options);
        settingsSwitchButton = (MaterialButton) v.findViewById(R.id.settings_switch_button);
        answerLabelIcon = (ImageView) v.findViewById(R.id.settings_answer_label);
        questionLabelIcon = (ImageView) v.findViewById(R.id.settings_question_label);
        dataScrollView = (ScrollView) v.findViewById(R.id.scrollview_data);
        dataContainer = (ConstraintLayout) v.findViewById(R.id.container_data);
        kanjiVgArea = (RelativeLayout) v.findViewById(R.id.kanji_vg_area);
        kanjiVgView = (KanjiVGView) v.findViewById(R.id.kanjiVGView);
        meaningText = (TextView) v.findViewById(R.id.meaning);
        onYomiText = (TextView) v.findViewById(R.id.on_yomi);
        kunYomiText = (TextView) v.findViewById(R.id.kun_yomi);
        vocabularyTable = (TableLayout) v.findViewById(R.id.vocabulary_tablelayout);
        personalCommentText = (TextView) v.findViewById(R.id.personal_comment_value);
        foreignReadingsText = (TextView) v.findViewById(R.id.foreign_readings);
        // This text view shows the radical position descriptions built in updatePositionText
        // rather than readings.
        JaSenseiApplication.setChineseLocale(foreignReadingsText);
        questionDrawingCheck = (CheckBox) v.findViewById(R.id.settings_question_drawing);
        questionMeaningCheck = (CheckBox) v.findViewById(R.id.settings_question_meaning);
        questionOnyomiCheck = (CheckBox) v.findViewById(R.id.settings_question_onyomi);
        questionKunyomiCheck = (CheckBox) v.findViewById(R.id.settings_question_kunyomi);
        questionVocabularyCheck = (CheckBox) v.findViewById(R.id.settings_question_vocabulary);
        questionPersonalCommentCheck = (CheckBox) v.findViewById(R.id.settings_question_personal_comment);
        questionForeignReadingsCheck = (CheckBox) v.findViewById(R.id.settings_question_foreign_readings);
        answerDrawingCheck = (CheckBox) v.findViewById(R.id.settings_answer_drawing);
        answerMeaningCheck = (CheckBox) v.findViewById(R.id.settings_answer_meaning);
        answerOnyomiCheck = (CheckBox) v.findViewById(R.id.settings_answer_onyomi);
        answerKunyomiCheck = (CheckBox) v.findViewById(R.id.settings_answer_kunyomi);
        answerVocabularyCheck = (CheckBox) v.findViewById(R.id.settings_answer_vocabulary);
        answerPersonalCommentCheck = (CheckBox) v.findViewById(R.id.settings_answer_personal_comment);
        answerForeignReadingsCheck = (CheckBox) v.findViewById(R.id.settings_answer_foreign_readings);
        drawingViews = (ConstraintLayout) v.findViewById(R.id.drawing_views);
        drawingMeaningText = (TextView) v.findViewById(R.id.drawing_meaning_value);
        drawingArea = (FrameLayout) v.findViewById(R.id.drawing_area);
        drawingAreaCardView = (CardView) v.findViewById(R.id.drawing_area_cardview);
        backgroundGrid = (KanjiBackgroundGrid) v.findViewById(R.id.drawing_background_grid);
        animatedExampleView = (PrivoTorHelperAnimatedExampleView) v.findViewById(R.id.drawing_helper_animated_example_area);
        startingPointsView = (PrivoTorHelperStrokeStartingPointsView) v.findViewById(R.id.drawing_helper_stroke_points_area);
        drawingSurface = (PrivoTorValidatorView2023) v.findViewById(R.id.drawing_surface);
        drawingControllers = (RelativeLayout) v.findViewById(R.id.drawing_controllers);
        drawingControllersCardView = (CardView) v.findViewById(R.id.drawing_controllers_cardview);
        drawingSnapButton = (MaterialButton) v.findViewById(R.id.drawing_snap);
        displayBackgroundGridIcon = (ImageView) v.findViewById(R.id.drawing_display_background_grid);
        displayStartingPointsIcon = (ImageView) v.findViewById(R.id.drawing_display_starting_points);
        displayErrorFeedbackIcon = (ImageView) v.findViewById(R.id.drawing_display_error_feedback);
        eraseStrokesArea = (RelativeLayout) v.findViewById(R.id.drawing_erase_strokes_area);
        eraseOneStrokeCounter = (TextView) v.findViewById(R.id.drawing_erase_one_stroke_counter);
        eraseOneStrokeIcon = (ImageView) v.findViewById(R.id.drawing_erase_one_stroke);
        strokeSeekbar = (Slider) v.findViewById(R.id.drawing_stroke_seekbar);
        navigationLeftIcon = (ImageView) v.findViewById(R.id.navigation_left_icon);
        navigationLeftButton = (MaterialButton) v.findViewById(R.id.navigation_left_button);
        navigationRightIcon = (ImageView) v.findViewById(R.id.navigation_right_icon);
        navigationRightButton = (MaterialButton) v.findViewById(R.id.navigation_right_button);
        scoreAnimationText = (TextView) v.findViewById(R.id.drawing_score_animation_text);
        scoreBackgroundRed = (LottieAnimationView) v.findViewById(R.id.drawing_score_background_red);
        scoreBackgroundOrange = (LottieAnimationView) v.findViewById(R.id.drawing_score_background_orange);
        scoreBackgroundGreen = (LottieAnimationView) v.findViewById(R.id.drawing_score_background_green);

        // Everything in this group is hidden in settings mode and shown again whenever a card side
        // or the drawing panel is displayed.
        bottomMenuViews.add(srsManageButton);
        bottomMenuViews.add(srsManagePillsArea);
        bottomMenuViews.add(detailButton);
        bottomMenuViews.add(answerButton);
        bottomMenuViews.add(drawingLockIcon);
        bottomMenuViews.add(drawingButton);

        // Answer-side settings checkboxes plus their label icon; they slide in from the right in
        // settings mode, and instanceof checks skip the label when toggling.
        answerSideViews.add(answerLabelIcon);
        answerSideViews.add(answerMeaningCheck);
        answerSideViews.add(answerOnyomiCheck);
        answerSideViews.add(answerKunyomiCheck);
        answerSideViews.add(answerPersonalCommentCheck);
        answerSideViews.add(answerForeignReadingsCheck);
        answerSideViews.add(answerDrawingCheck);
        answerSideViews.add(answerVocabularyCheck);

        // Question-side counterparts, sliding in from the left.
        questionSideViews.add(questionLabelIcon);
        questionSideViews.add(questionMeaningCheck);
        questionSideViews.add(questionOnyomiCheck);
        questionSideViews.add(questionKunyomiCheck);
        questionSideViews.add(questionDrawingCheck);
        questionSideViews.add(questionPersonalCommentCheck);
        questionSideViews.add(questionForeignReadingsCheck);
        questionSideViews.add(questionVocabularyCheck);

        // Drawing widgets animated together when the drawing panel enters or leaves.
        drawingGroupViews.add(drawingArea);
        drawingGroupViews.add(drawingControllers);
        drawingGroupViews.add(drawingMeaningText);

        // Arrow buttons, arrow icons and the counter; hidden in settings mode and restored by
        // resetNavigationViews.
        navigationViews.add(navigationRightButton);
        navigationViews.add(navigationRightIcon);
        navigationViews.add(navigationLeftButton);
        navigationViews.add(navigationLeftIcon);
        navigationViews.add(counterText);

        // Each view listed here gets its own SwipeListener in onViewCreated, so a swipe that
        // starts on any part of the card navigates, not only on the root.
        swipeTargetViews.add(dataScrollView);
        swipeTargetViews.add(dataContainer);
        swipeTargetViews.add(meaningText);
        swipeTargetViews.add(onYomiText);
        swipeTargetViews.add(kunYomiText);
        swipeTargetViews.add(vocabularyTable);
        swipeTargetViews.add(personalCommentText);
        swipeTargetViews.add(foreignReadingsText);
        swipeTargetViews.add(kanjiVgArea);
        swipeTargetViews.add(drawingMeaningText);
        swipeTargetViews.add(rootContainer);
        for (Iterator it = extraTouchViews.iterator(); it.hasNext(); ) {
            View view = (View) it.next();
            swipeTargetViews.add(view);
        }

        // Stroke validation events go to onStrokeValidated; the separate drawing listener is
        // attached later in onViewCreated.
        drawingSurface.setStrokeEventsListener(this);
    }

    /**
     * Queries progress type 0 (recognition) and type 1 (writing) for the current radical through
     * getRadicalsForKanji, keeps only the first row of each result, and recolours the two pills
     * and their icons.
     */
    private void updateSrsPills() {
        // Pill colour by interval: grey without progress, red for 0-3, orange for 4-10, green above 10.
        final Context context = getContext();
        // Listener callbacks can arrive after the fragment is detached; colour lookups need a live
        // context, so the method returns early then.
        if (!isAdded() || context == null) return;
        if (currentRadical == null || radicalDao == null) return;

        // Reset before querying so a radical without a row shows grey instead of keeping the
        // previous radical's progress.
        recognitionProgress = null;
        Cursor recCursor = radicalDao.getRadicalsForKanji(currentRadical.getRowId(), 0);
        if (recCursor != null) {
            if (recCursor.getCount() > 0) {
                // Only the first row is read; the cursor is closed whether or not it had rows.
                recCursor.moveToPosition(0);
                recognitionProgress = new RadicalProgress(recCursor);
            }
            recCursor.close();
        }

        writingProgress = null;
        Cursor writCursor = radicalDao.getRadicalsForKanji(currentRadical.getRowId(), 1);
        if (writCursor != null) {
            if (writCursor.getCount() > 0) {
                writCursor.moveToPosition(0);
                writingProgress = new RadicalProgress(writCursor);
            }
            writCursor.close();
        }

        // Recognition pill
        if (recognitionProgress == null) {
            srsRecognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
            ViewTints.tintImage(context, progressRecognitionIcon, R.color.ja_medium_dark_grey);
        } else {
            ViewTints.tintImage(context, progressRecognitionIcon, R.color.ja_white);
            // Example: interval 7 falls in 4..10 and gives orange; interval 15 gives green; a
            // negative interval reaches the last branch and shows grey with a grey icon, as if
            // there were no progress.
            int interval = recognitionProgress.getInterval();
            if (interval >= 0 && interval <= 3) {
                srsRecognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
            } else if (interval >= 4 && interval <= 10) {
                srsRecognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
            } else if (interval > 10) {
                srsRecognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
            } else {
                srsRecognitionPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                ViewTints.tintImage(context, progressRecognitionIcon, R.color.ja_medium_dark_grey);
            }
        }

        // Writing pill: same mapping
        if (writingProgress == null) {
            srsWritingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
            ViewTints.tintImage(context, progressWritingIcon, R.color.ja_medium_dark_grey);
        } else {
            ViewTints.tintImage(context, progressWritingIcon, R.color.ja_white);
            // Example: interval 3 is still red, interval 4 is the first orange value.
            int interval = writingProgress.getInterval();
            if (interval >= 0 && interval <= 3) {
                srsWritingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_red));
            } else if (interval >= 4 && interval <= 10) {
                srsWritingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_orange));
            } else if (interval > 10) {
                srsWritingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_green));
            } else {
                srsWritingPill.setCardBackgroundColor(ContextCompat.getColor(context, R.color.srs_grey));
                ViewTints.tintImage(context, progressWritingIcon, R.color.ja_medium_dark_grey);
            }
        }
    }

    /**
     * Loads either a user list (positive id) or a today's-review set (-98 or -99), fills dataIds,
     * persists the choice, sorts the ids, rebuilds the deck and shows the first card with the zoom
     * animation. Any other id (0 or another negative) returns after only clearing
     * recentlyShownIds. An empty or missing list shows a toast and returns, leaving the previous
     * deck and dataIds in place.
     */
    public void loadList(long listId) {
        // clear recently shown IDs when loading a new list
        recentlyShownIds.clear();
        if (listId > 0) {
            // user list
            if (listCursor != null) {
                listCursor.close();
            }
            // The list row is read only when the query returns exactly one row; otherwise the
            // method returns silently.
            listCursor = listsDbAdapter.queryById(listId);
            if (listCursor != null && listCursor.getCount() == 1) {
                listCursor.moveToPosition(0);
                RadicalSet radicalSet = new RadicalSet(listCursor);
                if (radicalSet.getElementCount() > 0) {
                    dataIds.clear();
                    // Element ids come back as Long and are narrowed to int so dataIds matches the
                    // Integer list format used by bundles and buildQuestionDeck.
                    for (Long id : (ArrayList<Long>) radicalSet.getElementIds()) {
                        dataIds.add(id.intValue());
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.flashcards_no_items_found_in_list), Toast.LENGTH_LONG).show();
                    return;
                }
                // The button shows the list name in the app's chosen language.
                final String language = AppPreferences.getLanguage(getActivity());
                final String dispName = radicalSet.getName(language);
                selectInflectionButton.setText(dispName);
            } else {
                return;
            }
        } else if (listId == -98 || listId == -99) {
            // SRS review lists - "Today's review" modes
            // -98 = recognition mode (show radicals due for recognition review)
            // -99 = drawing/writing mode (show radicals due for writing review)
            final int progressType;
            if (listId == -98) {
                progressType = 0;
            } else {
                progressType = 1;
            }
            // progressType 0 asks for radicals due for recognition review, 1 for writing review.
            reviewCursor = radicalDao.fetchElementsToReviewToday2(progressType);
            if (reviewCursor != null && reviewCursor.getCount() > 0) {
                // Positioning before the first row lets the moveToNext loop visit every row,
                // including the first.
                reviewCursor.moveToPosition(-1);
                dataIds.clear();
                while (reviewCursor.moveToNext()) {
                    RadicalProgress rp = new RadicalProgress(reviewCursor);
                    dataIds.add((int) rp.getRadicalId());
                }
                reviewCursor.close();
            } else {
                if (reviewCursor != null) {
                    reviewCursor.close();
                }
                Toast.makeText(getActivity(), getString(R.string.flashcards_no_items_found_in_list), Toast.LENGTH_LONG).show();
                return;
            }
            // The button label names the review type instead of a stored list name.
            final String dispName = listId == -98 ? getString(R.string.todays_review_recognition) : getString(R.string.todays_review_writing);
            selectInflectionButton.setText(dispName);

            // recognition review unlocks the drawing mode, writing review locks it
            if (listId == -98) {
                if (drawingLocked) {
                    unlockDrawing();
                }
            } else {
                if (!drawingLocked) {
                    lockDrawing();
                }
            }

            // These static fields feed the SortUtils.loadSortedIds call below; only review lists
            // set them, so a user list loaded later sorts with whatever values remain.
            SortUtils.sortColumn = String.valueOf(progressType);
            SortUtils.sortDirection = "ASC";
        } else {
            return;
        }
        // Reached only after dataIds was refilled by one of the two branches above.
        if (dataIds.size() > 0) {
            selectedListId = listId;
            // save last list
            SharedPreferences.Editor editor;
            editor = radicalsPrefs.edit();
            editor.putLong("radicals_flashcards_selected_list_id", selectedListId);
            editor.apply();
            // Clearing the shared selection and exclusion sets drops any filter from the previous
            // list, so every id of the new list is displayable.
            SortUtils.selectedIds.clear();
            SortUtils.cachedKeys.clear();
            filteredNotificationText.setVisibility(View.GONE);
            // The sorted list replaces dataIds, so deck positions and the ids passed to the browse
            // dialog follow the sorted order.
            dataIds = SortUtils.loadSortedIds(dataIds, null, radicalsDbAdapter, getActivity());
            buildQuestionDeck(dataIds);
            showCard(0, 1);
        }
    }

    //region Buttons/Loop management methods
    @Override
    public void onSelected(long listId) {
        // list was selected by the user
        loadList(listId);
    }

    /**
     * Opens a fresh browse dialog with the full id list and the current deck index, but only when
     * the deck has cards; when called from settings mode it also returns to the card.
     */
    private void showBrowseFragment() {
        if (getActivity() != null) {
            browseFragment = new RadicalFlashcardsBrowseFragment();
            // Request code 5 identifies this dialog to the target fragment mechanism.
            browseFragment.setTargetFragment(RadicalsFlashcardsMainFragment.this, 5);
            Bundle args = new Bundle();
            // only open browse if deck has items
            if (questionDeck != null && questionDeck.getSize() > 0) {
                args.putIntegerArrayList("args_data_ids_integers", dataIds);
                args.putInt("args_predefined_position_in_list", questionDeck.getIndex());
                browseFragment.setArguments(args);
                JaSenseiApplication.showDialogFragment(getActivity(), browseFragment, false);
                if (viewMode == SETTINGS) {
                    returnToCard();
                }
            }
        }
    }

    /**
     * The browse dialog reports a deck position; animation mode 0 falls into showCard's default
     * fade.
     */
    @Override
    public void onItemSelected(int position) {
        showCard(position, 0);
    }

    /**
     * When the browse dialog leaves a non-empty selection, the deck is rebuilt from
     * SortUtils.selectedIds while dataIds keeps the full list. Example: a 40-id list with 12
     * selected gives a 12-card deck and shows the filtered notice.
     */
    @Override
    public void onSelectionCleared() {
        if (SortUtils.selectedIds.size() > 0) {
            // With currentRadical null, goToNextCard shows the deck's first card instead of
            // advancing from an old index.
            currentRadical = null;
            buildQuestionDeck(SortUtils.selectedIds);
            goToNextCard();
            if (SortUtils.selectedIds.size() < dataIds.size()) {
                // means that the currently loaded list is not full anymore
                filteredNotificationText.setVisibility(View.VISIBLE);
            }
        } else {
            filteredNotificationText.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the bottom menu, navigation, random and browse buttons, shows the apply, advanced
     * options and switch buttons, and slides the question and answer checkboxes in.
     */
    private void enterSettingsMode() {
        for (Iterator it = bottomMenuViews.iterator(); it.hasNext(); ) {
            View view = (View) it.next();
            view.setVisibility(View.GONE);
        }
        hideNavigationViews();
        settingsSwitchButton.setVisibility(View.VISIBLE);
        applyButton.setVisibility(View.VISIBLE);
        advancedOptionsButton.setVisibility(View.VISIBLE);
        randomButton.setVisibility(View.GONE);
        browseButton.setVisibility(View.GONE);

        // Each checkbox becomes visible when its animation starts, so it slides into place rather
        // than appearing before the motion.
        for (View answerView : (ArrayList<View>) answerSideViews) {
            YoYo.with(Techniques.SlideInRight).duration(150).onStart(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    answerView.setVisibility(View.VISIBLE);
                }
            }).playOn(answerView);
        }
        for (View view : (ArrayList<View>) questionSideViews) {
            YoYo.with(Techniques.SlideInLeft).duration(150).onStart(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    view.setVisibility(View.VISIBLE);
                }
            }).playOn(view);
        }

        // In settings mode (3) the navigation helpers and swipe handlers ignore card changes.
        viewMode = 3;
    }

    /**
     * Used when entering settings; resetNavigationViews shows these views again on the next card
     * change.
     */
    private void hideNavigationViews() {
        for (Iterator it = navigationViews.iterator(); it.hasNext(); ) {
            View view = (View) it.next();
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the sequence of tutorial showcases of the main flashcard screen.
     */
    private void showTutorials() {
        // A four-step showcase over the list button, the card area, the answer button and the
        // drawing button, keyed by a sequence id.
        MaterialShowcaseSequence tutorial = new MaterialShowcaseSequence(getActivity(), "tutorial_flashcards_main");
        tutorial.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(selectInflectionButton)
                .setDismissText(R.string.got_it)
                .setContentText(R.string.tutorial_flashcard_tap_to_change_list)
                .setDismissOnTouch(true)
                .setShapePadding(30)
                .setListener(new IShowcaseListener() {
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {
                        // hints to pay attention
                        YoYo.with(Techniques.Flash).repeat(1).playOn(selectInflectionButton);
                        YoYo.with(Techniques.Flash).repeat(1).playOn(counterText);
                    }

                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
                    }
                }).withRectangleShape().build());
        tutorial.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(dataScrollView)
                .setDismissText(R.string.got_it)
                .setContentText(R.string.tutorial_flashcard_tap_any_section)
                .setDismissOnTouch(true)
                .setListener(new IShowcaseListener() {
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {
                        YoYo.with(Techniques.Flash).playOn(dataScrollView);
                    }

                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
                    }
                }).withRectangleShape().build());
        tutorial.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(answerButton)
                .setDismissText(R.string.got_it)
                .setContentText(R.string.tutorial_flashcard_tap_answer_button)
                .setDismissOnTouch(true)
                .setShapePadding(15)
                .setListener(new IShowcaseListener() {
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {
                        YoYo.with(Techniques.Flash).playOn(answerButton);
                    }

                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
                    }
                }).build());
        tutorial.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(drawingButton)
                .setDismissText(R.string.got_it)
                .setContentText(R.string.tutorial_flashcard_drawing_lock)
                .setDismissOnTouch(true)
                .setShapePadding(50)
                .setListener(new IShowcaseListener() {
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {
                        YoYo.with(Techniques.Flash).playOn(drawingButton);
                    }

                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
                    }
                }).build());
        // start the sequence after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tutorial.start();
            }
        }, 500);
    }
    //endregion

    //region Settings management methods
    private void toggleRandomMode(View view) {
        randomMode = !randomMode;
        int colorResId = randomMode ? R.color.ja_dark_blue : R.color.ja_medium_grey;
        ViewTints.tintButtonIcon(requireContext(), randomButton, colorResId);
        String message = randomMode
                ? getString(R.string.random_mode_activated)
                : getString(R.string.random_mode_deactivated);
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Inverts each settings checkbox on both sides; the label icons are skipped by the instanceof
     * check. Nothing is stored until the apply button saves the states.
     */
    private void onSettingsSwitchButtonClick() {
        for (Iterator it = questionSideViews.iterator(); it.hasNext(); ) {
            View view2 = (View) it.next();
            if (view2 instanceof CheckBox) {
                if (((CheckBox) view2).isChecked()) {
                    ((CheckBox) view2).setChecked(false);
                } else {
                    ((CheckBox) view2).setChecked(true);
                }
            }
        }
        for (Iterator it = answerSideViews.iterator(); it.hasNext(); ) {
            View view2 = (View) it.next();
            if (view2 instanceof CheckBox) {
                if (((CheckBox) view2).isChecked()) {
                    ((CheckBox) view2).setChecked(false);
                } else {
                    ((CheckBox) view2).setChecked(true);
                }
            }
        }
    }

    /**
     * Copies stored preferences into the checkboxes, the question/answer key lists, the drawing
     * lock, the main-meanings flag and the drawing mode. Defaults: the question side shows only
     * the drawing, and the answer side shows every section except the drawing. Called at start-up,
     * after applying settings and after toggling the snap button.
     */
    private void loadSettings() {
        // has the user understood how to sling the current card?
        slingUnderstood = appPrefs.getBoolean("flashcard_sling_left_right_understood", false);

        // Cleared first so repeated calls rebuild the key lists without duplicate keys.
        questionSettingKeys.clear();
        answerSettingKeys.clear();

        // question

        questionDrawingCheck.setChecked(false);
        // Each section follows one pattern: uncheck, then check and record the key when the stored
        // flag (or its default) is true.
        if (radicalsPrefs.getBoolean("radicals_flashcards_settings_question_kanjivg", true)) {
            questionSettingKeys.add("radicals_flashcards_settings_question_kanjivg");
            questionDrawingCheck.setChecked(true);
        }

        questionMeaningCheck.setChecked(false);
        if (radicalsPrefs.getBoolean("radicals_flashcards_settings_question_meaning", false)) {
            questionSettingKeys.add("radicals_flashcards_settings_question_meaning");
            questionMeaningCheck.setChecked(true);
        }

        questionOnyomiCheck.setChecked(false);
        if (radicalsPrefs.getBoolean("radicals_flashcards_settings_question_onyomi", false)) {
            questionSettingKeys.add("radicals_flashcards_settings_question_onyomi");
            questionOnyomiCheck.setChecked(true);
        }

        questionKunyomiCheck.setChecked(false);
        if (radicalsPrefs.getBoolean("radicals_flashcards_settings_question_kunyomi", false)) {
            questionSettingKeys.add("radicals_flashcards_settings_question_kunyomi");
            questionKunyomiCheck.setChecked(true);
        }

        questionVocabularyCheck.setChecked(false);
        if (radicalsPrefs.getBoolean("radicals_flashcards_settings_question_vocabulary", false)) {
            questionSettingKeys.add("radicals_flashcards_settings_question_vocabulary");
            questionVocabularyCheck.setChecked(true);
        }

        questionPersonalCommentCheck.setChecked(false);
        if (radicalsPrefs.getBoolean("radicals_flashcards_settings_question_personal_note", false)) {
            questionSettingKeys.add("radicals_flashcards_settings_question_personal_note");
            questionPersonalCommentCheck.setChecked(true);
        }

        questionForeignReadingsCheck.setChecked(false);
        if (radicalsPrefs.getBoolean("radicals_flashcards_settings_question_foreign_readings", false)) {
            questionSettingKeys.add("radicals_flashcards_settings_question_foreign_readings");
            questionForeignReadingsCheck.setChecked(true);
        }

        // answer

        answerDrawingCheck.setChecked(false);
        if (radicalsPrefs.getBoolean("radicals_flashcards_settings_answer_kanjivg", false)) {
            answerSettingKeys.add("radicals_flashcards_settings_answer_kanjivg");
            answerDrawingCheck.setChecked(true);
        }

        answerMeaningCheck.setChecked(false);
        if (radicalsPrefs.getBoolean("radicals_flashcards_settings_answer_meaning", true)) {
            answerSettingKeys.add("radicals_flashcards_settings_answer_meaning");
            answerMeaningCheck.setChecked(true);
        }

        answerOnyomiCheck.setChecked(false);
        if (radicalsPrefs.getBoolean("radicals_flashcards_settings_answer_onyomi", true)) {
            answerSettingKeys.add("radicals_flashcards_settings_answer_onyomi");
            answerOnyomiCheck.setChecked(true);
        }

        answerKunyomiCheck.setChecked(false);
        if (radicalsPrefs.getBoolean("radicals_flashcards_settings_answer_kunyomi", true)) {
            answerSettingKeys.add("radicals_flashcards_settings_answer_kunyomi");
            answerKunyomiCheck.setChecked(true);
        }

        answerVocabularyCheck.setChecked(false);
        if (radicalsPrefs.getBoolean("radicals_flashcards_settings_answer_vocabulary", true)) {
            answerSettingKeys.add("radicals_flashcards_settings_answer_vocabulary");
            answerVocabularyCheck.setChecked(true);
        }

        answerPersonalCommentCheck.setChecked(false);
        if (radicalsPrefs.getBoolean("radicals_flashcards_settings_answer_personal_note", true)) {
            answerSettingKeys.add("radicals_flashcards_settings_answer_personal_note");
            answerPersonalCommentCheck.setChecked(true);
        }

        answerForeignReadingsCheck.setChecked(false);
        if (radicalsPrefs.getBoolean("radicals_flashcards_settings_answer_foreign_readings", true)) {
            answerSettingKeys.add("radicals_flashcards_settings_answer_foreign_readings");
            answerForeignReadingsCheck.setChecked(true);
        }

        // drawing mode
        drawingLocked = radicalsPrefs.getBoolean("radicals_flashcards_settings_drawing_locked", false);
        if (drawingLocked) {
            ViewTints.tintImage(getActivity(), drawingLockIcon, R.color.ja_white);
        } else {
            ViewTints.tintImage(getActivity(), drawingLockIcon, R.color.ja_dark_grey);
        }

        // main meanings only option
        mainMeaningsOnly = radicalsPrefs.getBoolean("radicals_flashcards_settings_only_main_meanings", false);
        // The stored value is written from drawingMode.name() in saveSettings; valueOf throws
        // IllegalArgumentException for any string that is not an enum constant name.
        drawingMode = DrawingMode.valueOf(radicalsPrefs.getString("radicals_drawing_assisted_or_free_learning", DrawingMode.ASSISTED.name()));
        // The snap button tint shows the mode (blue for assisted, grey for free), and the surface
        // receives the same mode.
        if (drawingMode == DrawingMode.ASSISTED) {
            drawingSnapButton.setIconTint(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.ja_dark_blue)));
            drawingSurface.setDrawingMode(DrawingMode.ASSISTED);
        } else {
            drawingSnapButton.setIconTint(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.ja_medium_grey)));
            drawingSurface.setDrawingMode(DrawingMode.FREE);
        }
    }

    /**
     * Writes the fourteen checkbox states and the drawing mode. The drawing lock is written by
     * lockDrawing and unlockDrawing, and the main-meanings flag is not written here. apply updates
     * the in-memory preferences at once, so a loadSettings call right after sees the new values.
     */
    private void saveSettings() {
        SharedPreferences.Editor editor = radicalsPrefs.edit();

        // question

        editor.putBoolean("radicals_flashcards_settings_question_kanjivg", questionDrawingCheck.isChecked());

        editor.putBoolean("radicals_flashcards_settings_question_meaning", questionMeaningCheck.isChecked());

        editor.putBoolean("radicals_flashcards_settings_question_onyomi", questionOnyomiCheck.isChecked());

        editor.putBoolean("radicals_flashcards_settings_question_kunyomi", questionKunyomiCheck.isChecked());

        editor.putBoolean("radicals_flashcards_settings_question_vocabulary", questionVocabularyCheck.isChecked());

        editor.putBoolean("radicals_flashcards_settings_question_personal_note", questionPersonalCommentCheck.isChecked());

        editor.putBoolean("radicals_flashcards_settings_question_foreign_readings", questionForeignReadingsCheck.isChecked());

        // answer

        editor.putBoolean("radicals_flashcards_settings_answer_kanjivg", answerDrawingCheck.isChecked());

        editor.putBoolean("radicals_flashcards_settings_answer_meaning", answerMeaningCheck.isChecked());

        editor.putBoolean("radicals_flashcards_settings_answer_onyomi", answerOnyomiCheck.isChecked());

        editor.putBoolean("radicals_flashcards_settings_answer_kunyomi", answerKunyomiCheck.isChecked());

        editor.putBoolean("radicals_flashcards_settings_answer_vocabulary", answerVocabularyCheck.isChecked());

        editor.putBoolean("radicals_flashcards_settings_answer_personal_note", answerPersonalCommentCheck.isChecked());

        editor.putBoolean("radicals_flashcards_settings_answer_foreign_readings", answerForeignReadingsCheck.isChecked());

        editor.putString("radicals_drawing_assisted_or_free_learning", drawingMode.name());

        editor.apply();
    }
    //endregion

    //region Scripts helper methods
    private void bindCard() {
        eraseOneStrokeCounter.setText("0");
        strokeSeekbar.setValue(0f);
        drawingSurface.onLayoutChanged();
        // A validated drawing leaves the face at ANSWER; the new card starts on the question face
        // with the tick icon.
        if (cardFace == CARD_FACE_ANSWER) {
            cardFace = CARD_FACE_QUESTION;
            answerButton.setIconResource(R.drawable.ic_tick_ok_checked_colored);
        }
        // Clearing and recalculating need real dimensions, so before the first layout (width or
        // height 0) these three steps are skipped and only the paths are set below.
        if (drawingSurface != null && drawingSurface.getWidth() > 0 && drawingSurface.getHeight() > 0) {
            drawingSurface.clearDrawing();
            animatedExampleView.refreshBitmap();
            startingPointsView.recalculatePoints();
        }
        final String language = AppPreferences.getLanguage(getActivity());
        final String meaning = currentRadical.getMeaning(language);
        if (mainMeaningsOnly) {
            drawingMeaningText.setText(getFirstMeaning(meaning));
        } else {
            drawingMeaningText.setText(formatMeanings(meaning));
        }
        YoYo.with(Techniques.FadeIn).playOn(drawingSurface);
        // The same path list goes to the validator, the animated example and the starting-points
        // view, so the reference, animation and hints all describe the same strokes.
        ArrayList strokesPaths = currentRadical.getDrawingPaths();
        drawingSurface.setKanjiStrokesPaths(strokesPaths);
        animatedExampleView.setKanjiStrokesPaths(strokesPaths);
        startingPointsView.setKanjiStrokesPaths(strokesPaths);

        // A new scorer sized to this radical's stroke count, so scores from the previous card are
        // discarded.
        strokeScorer = new StrokeScorer(strokesPaths.size());

        // indicate compound kanjis
        if (currentRadical.getElement().length() > 1) {
            animatedExampleView.setZoomRatio(0.65f);
            startingPointsView.setZoomRatio(0.65f);
            drawingSurface.setZoomRatio(0.65f);
        } else {
            animatedExampleView.setZoomRatio(1.0f);
            startingPointsView.setZoomRatio(1.0f);
            drawingSurface.setZoomRatio(1.0f);
        }
        // Stored grid state, default 1; the grid is told the character is never compound.
        int gridState = radicalsPrefs.getInt("radicals_drawing_grid_state", 1);   // default state
        backgroundGrid.setCompoundCharacter(false);
        // grid states 3 and 4 are mapped back to 1 and 2
        if (gridState == 3) {
            gridState = 1;
        } else if (gridState == 4) {
            gridState = 2;
        }
        // Stored starting-point state, default 1, applied before the grid state.
        int startingPointsState = radicalsPrefs.getInt("radicals_drawing_starting_points_state", 1);   // default state
        startingPointsView.setCurrentStartingPointsState(startingPointsState);
        backgroundGrid.setCurrentGridState(gridState);
        // The slider was set to 0 at the start of this method, so the progress drawn here comes
        // from that value.
        int currentProgress = Math.round(strokeSeekbar.getValue());
        if (currentProgress > 0) {
            animatedExampleView.drawProgress(currentProgress);
        }
    }

    /**
     * Turns the stored "|"-separated meanings into display text, e.g. "water|river" becomes
     * "water, river"; null or empty gives "".
     */
    public final String formatMeanings(String meanings) {
        if (TextUtils.isEmpty(meanings)) {
            return "";
        }
        return meanings.replace("|", ", ").trim();
    }

    /**
     * Returns the first "|"-separated meaning, e.g. "water|river" gives "water". For a string made
     * only of separators, split drops the trailing empty parts, the array is empty and the trimmed
     * original is returned.
     */
    public final String getFirstMeaning(String meanings) {
        if (TextUtils.isEmpty(meanings)) {
            return "";
        }
        String[] parts = meanings.split("\\|");
        return parts.length == 0 ? meanings.trim() : parts[0].trim();
    }

    /**
     * Fills onYomiText from getName and kunYomiText from getNameRomaji, spacing the separators
     * ("a|b" becomes "a | b") and hiding a view when its value is empty; the side methods that run
     * afterwards set these visibilities again from the settings keys.
     */
    private void updateReadingTexts() {
        if (currentRadical == null) {
            return;
        }
        String onYomi = currentRadical.getName();
        String kunYomi = currentRadical.getNameRomaji();
        if (!TextUtils.isEmpty(onYomi)) {
            onYomiText.setText(onYomi.replace("|", " | "));
            onYomiText.setVisibility(View.VISIBLE);
        } else {
            onYomiText.setText("");
            onYomiText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(kunYomi)) {
            kunYomiText.setText(kunYomi.replace("|", " | "));
            kunYomiText.setVisibility(View.VISIBLE);
        } else {
            kunYomiText.setText("");
            kunYomiText.setVisibility(View.GONE);
        }
    }

    /**
     * Central rebind of every card widget for currentRadical; the navigation paths call it inside
     * animation callbacks so content changes while the card is hidden. It returns early when
     * detached or when no radical is loaded.
     */
    private void refreshCardViews() {
        Context context = getContext();
        if (!isAdded() || context == null || currentRadical == null) return;

        kanjiVgView.setStrokeSizeOffset(0.7f);
        kanjiVgView.setActivateBackground(true);
        kanjiVgView.setStrokes(currentRadical.getDrawingPaths(), false);
        kanjiVgView.setVisibility(View.VISIBLE);

        String currentLanguage = AppPreferences.getLanguage(context);
        String rawMeanings = currentRadical.getMeaning(currentLanguage);

        if (mainMeaningsOnly) {
            // Bold is added on top of the current typeface for main-meanings mode; the normal
            // branch passes null to reset to the default typeface.
            meaningText.setTypeface(meaningText.getTypeface(), Typeface.BOLD);
            meaningText.setText(getFirstMeaning(rawMeanings));
        } else {
            meaningText.setTypeface(null, Typeface.NORMAL);
            meaningText.setText(formatMeanings(rawMeanings));
        }

        updateReadingTexts();
        // The personal comment view is reused to show the radical's number line.
        updateKangxiNumber(currentRadical.getRowId());
        // bindCard runs after the text fields so the drawing panel also receives the meaning text
        // for the same radical.
        bindCard();
        updateVocabulary();
        updateSrsPills();
        updatePositionText();
    }

    /**
     * Shows the localized label followed by the radical's number in the personal comment view; a
     * number of 0 or less leaves the view empty.
     */
    private void updateKangxiNumber(long kanjiId) {
        if (currentRadical == null || personalCommentText == null || getActivity() == null) {
            return;
        }
        int number = currentRadical.getNumber();
        if (number > 0) {
            personalCommentText.setText(getString(R.string.kangxi_number) + " " + number);
            personalCommentText.setTextColor(ContextCompat.getColor(getActivity(), R.color.ja_black));
        } else {
            personalCommentText.setText("");
        }

    }

    /**
     * Splits the radical's "|"-separated position codes, skips blank tokens and shows one
     * description per line. Example: "hen|kanmuri" gives two lines; an empty or all-blank value
     * gives the general description.
     */
    private void updatePositionText() {
        if (currentRadical == null || foreignReadingsText == null || getActivity() == null) {
            return;
        }
        String rawPositions = currentRadical.getPosition();
        ArrayList<String> descriptions = new ArrayList<>();
        if (!TextUtils.isEmpty(rawPositions)) {
            String[] tokens = rawPositions.split("\\|");
            for (String token : tokens) {
                String normalized = token != null ? token.trim() : "";
                if (normalized.length() == 0) {
                    continue;
                }
                descriptions.add(getPositionDescription(normalized));
            }
        }
        if (descriptions.isEmpty()) {
            descriptions.add(getString(R.string.radical_positions_description_general));
        }
        foreignReadingsText.setText(TextUtils.join("\n", descriptions));
    }

    /**
     * Maps a known position code to its localized description; unknown codes are returned
     * unchanged, so new codes still appear as raw text.
     */
    public final String getPositionDescription(String position) {
        if (TextUtils.isEmpty(position)) {
            return "";
        }
        switch (position) {
            case "hen":
                return getString(R.string.radical_positions_description_hen);
            case "tsukuri":
                return getString(R.string.radical_positions_description_tsukuri);
            case "kanmuri":
                return getString(R.string.radical_positions_description_kanmuri);
            case "ashi":
                return getString(R.string.radical_positions_description_ashi);
            case "nyou":
                return getString(R.string.radical_positions_description_nyou);
            case "tare":
                return getString(R.string.radical_positions_description_tare);
            case "kamae":
                return getString(R.string.radical_positions_description_kamae);
            case "general":
                return getString(R.string.radical_positions_description_general);
            default:
                return position;
        }
    }

    /**
     * Replaces the table content with one centred TextView holding the radical's description in
     * the app language, or hides the table when there is no description.
     */
    private void updateVocabulary() {
        if (currentRadical == null || vocabularyTable == null || getActivity() == null) {
            return;
        }
        vocabularyTable.removeAllViews();
        String vocabulary = currentRadical.getDescription(AppPreferences.getLanguage(getActivity()));
        if (TextUtils.isEmpty(vocabulary)) {
            vocabularyTable.setVisibility(View.GONE);
            return;
        }
        TextView tv = new TextView(getActivity());
        tv.setText(vocabulary);
        tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.ja_dark_blue));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextAppearance(getActivity(), R.style.JaText_Body_Medium);
        vocabularyTable.addView(tv);
        vocabularyTable.setVisibility(View.VISIBLE);
    }

    //endregion

    //region Question Deck management methods
    private void buildQuestionDeck(ArrayList radicalIds) {
        // lightweight Question stubs keyed by radical ID.
        questionDeck = new QuestionDeck();
        for (int i = 0; i < radicalIds.size(); i++) {
            Question stub = new Question("SelfValidation") {
                @Override public void setAnswer(Object answer) { }
                @Override public boolean isCorrect() { return false; }
            };
            // The double cast unboxes the Integer and widens it to long, the type lastReview
            // stores.
            stub.setLastReview((long) (int) radicalIds.get(i));
            questionDeck.add(stub);
        }
    }

    /**
     * Shows a random card from the QuestionDeck, avoiding recently shown IDs.
     */
    private void showRandomCard(int animationMode) {
        if (questionDeck == null || questionDeck.getSize() <= 1) {
            return;
        }
        int deckSize = questionDeck.getSize();
        int currentIndex = questionDeck.getIndex();

        // Collect IDs not in recentlyShownIds
        List<Integer> availableIndices = new ArrayList<>();
        // Scans every deck slot; an id missing from recentlyShownIds makes that index a candidate.
        for (int i = 0; i < deckSize; i++) {
            Question q = questionDeck.get(i);
            long qId = q.getLastReview();
            if (!recentlyShownIds.contains(qId)) {
                availableIndices.add(i);
            }
        }

        int targetIndex;
        if (!availableIndices.isEmpty()) {
            Random rng = new Random();
            targetIndex = availableIndices.get(rng.nextInt(availableIndices.size()));
        } else {
            // All cards shown at least once. Reset and pick any (except current)
            recentlyShownIds.clear();
            Random rng = new Random();
            do {
                targetIndex = rng.nextInt(deckSize);
            } while (targetIndex == currentIndex);
        }

        // Ensure we do not show the same card again
        if (targetIndex == currentIndex) {
            targetIndex = (currentIndex + 1) % deckSize;
        }

        Question targetQuestion = questionDeck.get(targetIndex);
        long targetId = targetQuestion.getLastReview();
        // Recording the id keeps this card out of later draws until the history resets.
        recentlyShownIds.add(targetId);
        showCard(targetIndex, animationMode);
    }

    // showCard: animationMode 1 = Zoom, 2 = Slide left, 3 = Slide right, any other = Fade
    private void showCard(int deckPosition, int animationMode) {
        resetNavigationViews();
        final Techniques inAnimation;
        final Techniques outAnimation;
        long outAnimDuration = 150;
        long outAnimDelay = 0;

        switch (animationMode) {
            case 1:
                // zoom
                outAnimation = Techniques.ZoomOut;
                inAnimation = Techniques.ZoomIn;
                outAnimDuration = 450;
                outAnimDelay = 100;
                break;
            case 2:
                // slide left
                outAnimation = Techniques.SlideOutLeft;
                inAnimation = Techniques.SlideInRight;
                break;
            case 3:
                // slide right
                outAnimation = Techniques.SlideOutRight;
                inAnimation = Techniques.SlideInLeft;
                break;
            default:
                outAnimation = Techniques.FadeOut;
                inAnimation = Techniques.FadeIn;
                outAnimDuration = 300;
                outAnimDelay = 50;
        }

        // Positions at or beyond the deck size fall back to the first card; jumpForward relies on
        // this when its offset passes the end.
        if (deckPosition < questionDeck.getSize()) {
            currentCursor = radicalsDbAdapter.queryById(questionDeck.seek(deckPosition).getLastReview(), currentCursor);
        } else {
            // fall back to the first deck position
            currentCursor = radicalsDbAdapter.queryById(questionDeck.first().getLastReview(), currentCursor);
        }
        // If the query yields no cursor, currentRadical keeps the previous radical.
        if (currentCursor != null) {
            currentRadical = new Radical(currentCursor);
        }

        // In drawing mode with the lock on, the panel stays and only its contents change. With the
        // lock off, the drawing views slide away and viewMode becomes QUESTION_FLASHCARDS, which
        // makes the next block show the question side for the new card.
        if (viewMode == DRAWING_FLASHCARDS) {

            // animate drawing views switch
            if (drawingLocked) {
                YoYo.with(outAnimation).duration(outAnimDuration).playOn(drawingSurface);
                // refreshCardViews waits for the meaning text's exit animation to end, so the new
                // radical is bound while the old one is out of view.
                YoYo.with(outAnimation).duration(outAnimDuration).delay(outAnimDelay).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        refreshCardViews();
                        YoYo.with(inAnimation).duration(300).onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                            }
                        }).playOn(drawingMeaningText);
                    }
                }).playOn(drawingMeaningText);
            } else {
                animateDrawingViews(Techniques.SlideOutDown);
                viewMode = QUESTION_FLASHCARDS;
            }
        }

        if (viewMode == QUESTION_FLASHCARDS) {

            // animate questions views switch
            if (drawingLocked) {
                // With the lock on, leaving the data container opens the drawing panel for the new
                // card, so a locked session moves from the question layout into drawing.
                YoYo.with(outAnimation).duration(outAnimDuration).delay(outAnimDelay).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        refreshCardViews();
                        showDrawingMode(inAnimation);
                    }
                }).playOn(dataContainer);
            } else {
                YoYo.with(outAnimation).duration(outAnimDuration).delay(outAnimDelay).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        refreshCardViews();
                        showQuestionSide(inAnimation);
                    }
                }).playOn(dataContainer);
            }
        }
        // The counter updates immediately, before the animations finish.
        updateCounterText();
    }

    // update counter text
    private void updateCounterText() {
        if (questionDeck != null) {
            int tot = questionDeck.getSize();
            int idx = questionDeck.getIndex() + 1;
            counterText.setText(idx + " / " + tot);
        }
    }

    /**
     * Advances to the next card, wrapping from the last to the first, and animates the change with
     * slide-left; in random mode it delegates to showRandomCard. Cards whose row id is in
     * SortUtils.cachedKeys are skipped, and the browse dialog opens when no card is left to show.
     */
    private void goToNextCard() {
        // Every navigation counts as study activity for the study-time clock.
        notifyStudyActivity();
        // random mode - show random card instead of sequential
        if (randomMode) {
            showRandomCard(2);  // slide animation
            return;
        }
        resetNavigationViews();
        // With no radical loaded (start-up with caller ids, or after onSelectionCleared), the
        // first card is shown with a fade and the deck index is not advanced.
        if (currentRadical == null && questionDeck != null) {
            currentCursor = radicalsDbAdapter.queryById(questionDeck.first().getLastReview(), currentCursor);
            if (currentCursor != null) {
                currentRadical = new Radical(currentCursor);
                refreshCardViews();
                if (drawingLocked) {
                    hideDataContainer(Techniques.FadeOut);
                    showDrawingMode(Techniques.FadeIn);
                } else {
                    showQuestionSide(Techniques.FadeIn);
                }
            }
        } else {

            // increment and show
            if (radicalsDbAdapter != null && questionDeck != null) {
                // Example: index 24 in a 25-card deck fails this test, so the first card is shown
                // next.
                if (questionDeck.getIndex() + 1 < questionDeck.getSize()) {
                    currentCursor = radicalsDbAdapter.queryById(questionDeck.next().getLastReview(), currentCursor);
                } else {
                    // reset to first position and show the card
                    currentCursor = radicalsDbAdapter.queryById(questionDeck.first().getLastReview(), currentCursor);
                }
            }
            if (currentCursor != null) {
                currentRadical = new Radical(currentCursor);
            }

            // When the excluded keys cover the whole selection (if any) or the whole list, no card
            // can be shown. Example: 10 ids and 10 cached keys open the browse dialog.
            if ((SortUtils.selectedIds.size() > 0 && SortUtils.cachedKeys.size() >= SortUtils.selectedIds.size()) || SortUtils.cachedKeys.size() >= dataIds.size()) {
                // no displayable item left, show the browse fragment instead
                showBrowseFragment();
            } else if (SortUtils.cachedKeys.contains((int) ((long) currentRadical.getRowId()))) {
                // this card is excluded, go to the next one
                int listSize = dataIds.size();
                int curIndex = questionDeck.getIndex();
                for (int i = 0; i <= listSize; i++) {
                    Question next = questionDeck.next();
                    Long nextIndex;
                    if (next != null) {
                        nextIndex = next.getLastReview();
                    } else {
                        nextIndex = questionDeck.first().getLastReview();
                    }
                    if (!SortUtils.cachedKeys.contains((int) ((long) nextIndex))) {
                        // card found, stop loop and show it
                        showCard(questionDeck.getIndex(), 2);
                        break;
                    }
                }
            } else {
                // Same mode handling as showCard, with fixed 150 ms slide-left animations.
                if (viewMode == DRAWING_FLASHCARDS) {
                    if (drawingLocked) {
                        // animate change
                        YoYo.with(Techniques.FadeOut).duration(150).playOn(drawingSurface);
                        YoYo.with(Techniques.SlideOutLeft).duration(150).onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                refreshCardViews();
                                YoYo.with(Techniques.SlideInRight).duration(150).onEnd(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                    }
                                }).playOn(drawingMeaningText);
                            }
                        }).playOn(drawingMeaningText);
                    } else {
                        animateDrawingViews(Techniques.SlideOutDown);
                        viewMode = QUESTION_FLASHCARDS;
                    }
                }
                if (viewMode == QUESTION_FLASHCARDS) {
                    if (drawingLocked) {
                        YoYo.with(Techniques.SlideOutLeft).duration(150).onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                refreshCardViews();
                                showDrawingMode(Techniques.SlideInRight);
                            }
                        }).playOn(dataContainer);
                    } else {
                        YoYo.with(Techniques.SlideOutLeft).duration(150).onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                refreshCardViews();
                                showQuestionSide(Techniques.SlideInRight);
                            }
                        }).playOn(dataContainer);
                    }
                }
            }
        }
        updateCounterText();

    }

    /**
     * Mirror of goToNextCard going backwards: wraps from the first card to the last, skips
     * excluded cards with slide-right, and does nothing when the deck is empty. Random mode is not
     * consulted.
     */
    private void goToPreviousCard() {
        notifyStudyActivity();
        resetNavigationViews();

        if (radicalsDbAdapter != null && questionDeck != null) {

            // make sure there's at least one card
            if (questionDeck.getSize() > 0) {

                // is this the first card?
                if (currentRadical == null) {
                    currentCursor = radicalsDbAdapter.queryById(questionDeck.first().getLastReview(), currentCursor);
                    if (currentCursor != null) {
                        currentRadical = new Radical(currentCursor);
                        refreshCardViews();
                    }
                } else {

                    // decrement and show
                    if (questionDeck.getIndex() - 1 >= 0) {
                        currentCursor = radicalsDbAdapter.queryById(questionDeck.previous().getLastReview(), currentCursor);
                    } else {
                        // bind and show the last card
                        currentCursor = radicalsDbAdapter.queryById(questionDeck.last().getLastReview(), currentCursor);
                    }
                    if (currentCursor != null) {
                        currentRadical = new Radical(currentCursor);
                    }

                    if ((SortUtils.selectedIds.size() > 0 && SortUtils.cachedKeys.size() >= SortUtils.selectedIds.size()) || SortUtils.cachedKeys.size() >= dataIds.size()) {
                        // no displayable item left, show the browse fragment instead
                        showBrowseFragment();
                    } else if (SortUtils.cachedKeys.contains((int) ((long) currentRadical.getRowId()))) {
                        // this card is excluded, go to the previous one
                        int listSize = dataIds.size();
                        // Walks backwards once per deck card, using the last card's id when
                        // previous returns null, and shows the first non-excluded card found with
                        // slide-right.
                        for (int i = questionDeck.getSize()-1; i >= 0; i--) {
                            Question prev = questionDeck.previous();
                            Long nextIndex;
                            if (prev != null) {
                                nextIndex = prev.getLastReview();
                            } else {
                                nextIndex = questionDeck.last().getLastReview();
                            }
                            if (!SortUtils.cachedKeys.contains((int) ((long) nextIndex))) {
                                // card found, stop loop and show it
                                showCard(questionDeck.getIndex(), 3);
                                break;
                            }
                        }
                    } else {
                        // Same mode handling as goToNextCard, with the slide directions reversed.
                        if (viewMode == DRAWING_FLASHCARDS) {
                            if (drawingLocked) {
                                // animate change
                                YoYo.with(Techniques.FadeOut).duration(150).playOn(drawingSurface);
                                YoYo.with(Techniques.SlideOutRight).duration(150).onEnd(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                        refreshCardViews();
                                        YoYo.with(Techniques.SlideInLeft).duration(150).onEnd(new YoYo.AnimatorCallback() {
                                            @Override
                                            public void call(Animator animator) {
                                            }
                                        }).playOn(drawingMeaningText);
                                    }
                                }).playOn(drawingMeaningText);
                            } else {
                                animateDrawingViews(Techniques.SlideOutDown);
                                viewMode = QUESTION_FLASHCARDS;
                            }
                        }
                        if (viewMode == QUESTION_FLASHCARDS) {
                            if (drawingLocked) {
                                YoYo.with(Techniques.SlideOutRight).duration(150).onEnd(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                        refreshCardViews();
                                        showDrawingMode(Techniques.SlideInLeft);
                                    }
                                }).playOn(dataContainer);
                            } else {
                                YoYo.with(Techniques.SlideOutRight).duration(150).onEnd(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                        refreshCardViews();
                                        showQuestionSide(Techniques.SlideInLeft);
                                    }
                                }).playOn(dataContainer);
                            }
                        }
                    }
                }
                // The counter is refreshed only when the deck has at least one card.
                updateCounterText();
            }
        }
    }

    /**
     * Makes every navigation view visible again. In landscape (the is_land resource) the arrows
     * stay visible; in portrait, once the user has swiped before, both arrows fade out after 1.3 s
     * over 1 s. Without a prior swipe the portrait arrows remain visible.
     */
    private void resetNavigationViews() {
        for (Iterator it = navigationViews.iterator(); it.hasNext(); ) {
            View view = (View) it.next();
            view.setVisibility(View.VISIBLE);
        }
        if (getResources().getBoolean(R.bool.is_land)) {
            navigationLeftIcon.setVisibility(View.VISIBLE);
            navigationRightIcon.setVisibility(View.VISIBLE);
        } else if (slingUnderstood) {
            // fade the arrows out
            if (leftArrowAnimation != null && leftArrowAnimation.isStarted()) {
                leftArrowAnimation.stop(true);
                navigationLeftIcon.setVisibility(View.VISIBLE);
            }
            leftArrowAnimation = YoYo.with(Techniques.FadeOut).delay(1300).duration(1000).playOn(navigationLeftIcon);
            if (rightArrowAnimation != null && rightArrowAnimation.isStarted()) {
                rightArrowAnimation.stop(true);
                navigationRightIcon.setVisibility(View.VISIBLE);
            }
            rightArrowAnimation = YoYo.with(Techniques.FadeOut).delay(1300).duration(1000).playOn(navigationRightIcon);
        }
    }
    //endregion

    //region Card views management
    private static final int QUESTION_FLASHCARDS = 1;
    private static final int DRAWING_FLASHCARDS = 2;
    private static final int SETTINGS = 3;
    private static final int CARD_FACE_QUESTION = 0;
    private static final int CARD_FACE_ANSWER = 1;
    private static final int CARD_FACE_BROWSING_OR_SETTINGS = 3;

    /**
     * Shows every card section regardless of the settings keys and marks the face as
     * browsing/settings; revealCardFace ignores that face, so the card does not flip until a side
     * method resets it. The settings button calls this before entering settings mode.
     */
    private void showFullCard(Techniques showAnimation) {
        // show all widgets
        kanjiVgView.setVisibility(View.VISIBLE);
        kanjiVgArea.setVisibility(View.VISIBLE);
        meaningText.setVisibility(View.VISIBLE);
        onYomiText.setVisibility(View.VISIBLE);
        kunYomiText.setVisibility(View.VISIBLE);
        vocabularyTable.setVisibility(View.VISIBLE);
        personalCommentText.setVisibility(View.VISIBLE);
        foreignReadingsText.setVisibility(View.VISIBLE);

        dataContainer.setVisibility(View.VISIBLE);
        // Visibility is set both before the animation and at its start, so the container is
        // visible for the whole entry animation.
        YoYo.with(showAnimation).duration(200).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                dataContainer.setVisibility(View.VISIBLE);
            }
        }).playOn(dataContainer);
        for (Iterator it = bottomMenuViews.iterator(); it.hasNext(); ) {
            View view = (View) it.next();
            view.setVisibility(View.VISIBLE);
        }
        answerButton.setIconResource(R.drawable.ic_tick_ok_checked_colored);
        cardFace = CARD_FACE_BROWSING_OR_SETTINGS;
        viewMode = QUESTION_FLASHCARDS;
    }

    /**
     * Shows only the sections whose answer keys are enabled, then restores the bottom menu,
     * switches the answer button to the question-mark icon and marks the answer face.
     */
    private void showAnswerSide(Techniques showAnimation) {
        // show answer side widgets
        kanjiVgArea.setVisibility(View.GONE);
        meaningText.setVisibility(View.GONE);
        onYomiText.setVisibility(View.GONE);
        kunYomiText.setVisibility(View.GONE);
        vocabularyTable.setVisibility(View.GONE);
        personalCommentText.setVisibility(View.GONE);
        foreignReadingsText.setVisibility(View.GONE);

        if (answerSettingKeys.contains("radicals_flashcards_settings_answer_kanjivg")) {
            // show the drawing
            kanjiVgArea.setVisibility(View.VISIBLE);
        }
        if (answerSettingKeys.contains("radicals_flashcards_settings_answer_meaning")) {
            // show the meaning
            meaningText.setVisibility(View.VISIBLE);
        }
        if (answerSettingKeys.contains("radicals_flashcards_settings_answer_onyomi")) {
            // show the on'yomi
            onYomiText.setVisibility(View.VISIBLE);
        }
        if (answerSettingKeys.contains("radicals_flashcards_settings_answer_kunyomi")) {
            // show the kun'yomi
            kunYomiText.setVisibility(View.VISIBLE);
        }
        if (answerSettingKeys.contains("radicals_flashcards_settings_answer_vocabulary")) {
            // show the example
            vocabularyTable.setVisibility(View.VISIBLE);
        }
        if (answerSettingKeys.contains("radicals_flashcards_settings_answer_personal_note")) {
            // show the personal note
            personalCommentText.setVisibility(View.VISIBLE);
        }
        if (answerSettingKeys.contains("radicals_flashcards_settings_answer_foreign_readings")) {
            // show the foreign readings (radical positions)
            foreignReadingsText.setVisibility(View.VISIBLE);
        }

        dataContainer.setVisibility(View.VISIBLE);
        YoYo.with(showAnimation).duration(200).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                dataContainer.setVisibility(View.VISIBLE);
            }
        }).playOn(dataContainer);
        for (Iterator it = bottomMenuViews.iterator(); it.hasNext(); ) {
            View view = (View) it.next();
            view.setVisibility(View.VISIBLE);
        }
        answerButton.setIconResource(R.drawable.ic_question_mark_blue_colored);
        cardFace = CARD_FACE_ANSWER;
        viewMode = QUESTION_FLASHCARDS;
    }



    /**
     * Shows only the sections whose question keys are enabled, with the tick icon on the answer
     * button; the end callback asserts the container's visibility again once the animation has
     * finished.
     */
    private void showQuestionSide(Techniques showAnimation) {
        // show question side widgets
        kanjiVgArea.setVisibility(View.GONE);
        meaningText.setVisibility(View.GONE);
        onYomiText.setVisibility(View.GONE);
        kunYomiText.setVisibility(View.GONE);
        vocabularyTable.setVisibility(View.GONE);
        personalCommentText.setVisibility(View.GONE);
        foreignReadingsText.setVisibility(View.GONE);

        if (questionSettingKeys.contains("radicals_flashcards_settings_question_kanjivg")) {
            // show the drawing
            kanjiVgArea.setVisibility(View.VISIBLE);
        }
        if (questionSettingKeys.contains("radicals_flashcards_settings_question_meaning")) {
            // show the meaning
            meaningText.setVisibility(View.VISIBLE);
        }
        if (questionSettingKeys.contains("radicals_flashcards_settings_question_onyomi")) {
            // show the on'yomi
            onYomiText.setVisibility(View.VISIBLE);
        }
        if (questionSettingKeys.contains("radicals_flashcards_settings_question_kunyomi")) {
            // show the kun'yomi
            kunYomiText.setVisibility(View.VISIBLE);
        }
        if (questionSettingKeys.contains("radicals_flashcards_settings_question_vocabulary")) {
            // show the example
            vocabularyTable.setVisibility(View.VISIBLE);
        }
        if (questionSettingKeys.contains("radicals_flashcards_settings_question_personal_note")) {
            // show the personal note
            personalCommentText.setVisibility(View.VISIBLE);
        }
        if (questionSettingKeys.contains("radicals_flashcards_settings_question_foreign_readings")) {
            // show the foreign readings (radical positions)
            foreignReadingsText.setVisibility(View.VISIBLE);
        }

        dataContainer.setVisibility(View.VISIBLE);
        YoYo.with(showAnimation).duration(200).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                dataContainer.setVisibility(View.VISIBLE);
            }
        }).playOn(dataContainer);
        for (Iterator it = bottomMenuViews.iterator(); it.hasNext(); ) {
            View view = (View) it.next();
            view.setVisibility(View.VISIBLE);
        }
        answerButton.setIconResource(R.drawable.ic_tick_ok_checked_colored);
        cardFace = CARD_FACE_QUESTION;
        viewMode = QUESTION_FLASHCARDS;
    }

    /**
     * Opens the drawing panel: leaves settings mode if needed, shows the drawing views and bottom
     * menu and animates the drawing group in. It does not hide the data container itself; callers
     * pair it with hideDataContainer. cardFace is left unchanged.
     */
    private void showDrawingMode(Techniques showAnimation) {
        if (viewMode == SETTINGS) {
            exitSettingsMode();
        }
        drawingViews.setVisibility(View.VISIBLE);
        for (Iterator it = bottomMenuViews.iterator(); it.hasNext(); ) {
            View view = (View) it.next();
            view.setVisibility(View.VISIBLE);
        }
        for (Iterator it = drawingGroupViews.iterator(); it.hasNext(); ) {
            View view = (View) it.next();
            YoYo.with(showAnimation)
                    .duration(200)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                        }
                    })
                    .playOn(view);
        }
        answerButton.setIconResource(R.drawable.ic_tick_ok_checked_colored);
        viewMode = DRAWING_FLASHCARDS;
    }

    /**
     * The container is made visible first so the exit animation is seen, and set to GONE only when
     * the animation ends.
     */
    private void hideDataContainer(Techniques hideAnimation) {
        dataContainer.setVisibility(View.VISIBLE);
        YoYo.with(hideAnimation).duration(200).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                dataContainer.setVisibility(View.GONE);
            }
        }).playOn(dataContainer);
    }

    /**
     * Plays the animation on the drawing group only; visibility is not changed, so exit animations
     * such as SlideOutDown move the views out of sight.
     */
    private void animateDrawingViews(Techniques animation) {
        for (Iterator it = drawingGroupViews.iterator(); it.hasNext(); ) {
            View view = (View) it.next();
            YoYo.with(animation).duration(200).playOn(view);
        }
    }

    /**
     * Picks the background by score: below 50 red, 50 to 69 orange, 70 and above green; e.g. 65
     * gives orange. The chosen background and the score text each fade in over 500 ms, stay for
     * 1000 ms, fade out over 400 ms and end invisible.
     */
    private void showScoreAnimation(final int score) {
        if (score < 50) {
            // red
            final LottieAnimationView lottie2 = scoreBackgroundRed;
            scoreAnimationText.setText(String.valueOf(score));
            YoYo.with(Techniques.FadeIn).duration(500).onStart(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    lottie2.setVisibility(View.VISIBLE);
                    lottie2.playAnimation();
                }
            }).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    YoYo.with(Techniques.FadeOut).delay(1000).duration(400).onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            lottie2.setVisibility(View.INVISIBLE);
                        }
                    }).playOn(lottie2);
                }
            }).playOn(lottie2);
        } else if (score < 70) {
            // orange
            final LottieAnimationView lottie2 = scoreBackgroundOrange;
            scoreAnimationText.setText(String.valueOf(score));
            YoYo.with(Techniques.FadeIn).duration(500).onStart(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    lottie2.setVisibility(View.VISIBLE);
                    lottie2.playAnimation();
                }
            }).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    YoYo.with(Techniques.FadeOut).delay(1000).duration(400).onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            lottie2.setVisibility(View.INVISIBLE);
                        }
                    }).playOn(lottie2);
                }
            }).playOn(lottie2);
        } else {
            // green
            final LottieAnimationView lottie2 = scoreBackgroundGreen;
            scoreAnimationText.setText(String.valueOf(score));
            YoYo.with(Techniques.FadeIn).duration(500).onStart(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    lottie2.setVisibility(View.VISIBLE);
                    lottie2.playAnimation();
                }
            }).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    YoYo.with(Techniques.FadeOut).delay(1000).duration(400).onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            lottie2.setVisibility(View.INVISIBLE);
                        }
                    }).playOn(lottie2);
                }
            }).playOn(lottie2);
        }
        // fade the score text in and out
        YoYo.with(Techniques.FadeIn).duration(500).onStart(new YoYo.AnimatorCallback() {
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
     * Restores the top buttons, bottom menu and navigation views, and slides both settings columns
     * out, hiding each checkbox when its animation ends. viewMode is left as it is; callers set it
     * through showQuestionSide or showDrawingMode.
     */
    private void exitSettingsMode() {
        settingsSwitchButton.setVisibility(View.GONE);
        applyButton.setVisibility(View.GONE);
        advancedOptionsButton.setVisibility(View.GONE);
        randomButton.setVisibility(View.VISIBLE);
        browseButton.setVisibility(View.VISIBLE);
        // show back bottom menu
        for (Iterator it = bottomMenuViews.iterator(); it.hasNext(); ) {
            View view = (View) it.next();
            view.setVisibility(View.VISIBLE);
        }

        for (View answerView : (ArrayList<View>) answerSideViews) {
            YoYo.with(Techniques.SlideOutRight).duration(150).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    answerView.setVisibility(View.GONE);
                }
            }).playOn(answerView);
        }

        for (View view : (ArrayList<View>) questionSideViews) {
            YoYo.with(Techniques.SlideOutLeft).duration(150).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    view.setVisibility(View.GONE);
                }
            }).playOn(view);
        }

        for (View view : (ArrayList<View>) navigationViews) {
            YoYo.with(Techniques.FadeIn).duration(200).onStart(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    view.setVisibility(View.VISIBLE);
                }
            }).playOn(view);
        }
    }

    /**
     * Leaves settings without saving; the key lists stay as last applied, so the card keeps
     * following the applied settings. When the lock is on, the drawing panel opens instead of the
     * question side.
     */
    public void returnToCard() {
        // show back bottom menu
        exitSettingsMode();
        if (drawingLocked) {
            hideDataContainer(Techniques.SlideOutUp);
            showDrawingMode(Techniques.SlideInUp);
        } else {
            showQuestionSide(Techniques.FadeIn);
        }
    }

    /**
     * Saving before loading makes the key lists, drawing mode and lock state match the checkboxes
     * before the card is shown again.
     */
    private void applyAndLeaveSettings() {
        saveSettings();
        loadSettings();
        exitSettingsMode();
        if (drawingLocked) {
            hideDataContainer(Techniques.SlideOutUp);
            showDrawingMode(Techniques.SlideInUp);
        } else {
            showQuestionSide(Techniques.FadeIn);
        }
    }

    /**
     * Reuses the single dialog instance and shows it only when it is not already added, so a
     * repeated long press while it is open does nothing.
     */
    private void showAdvancedOptions() {
        Bundle args = new Bundle();
        if (advancedOptionsFragment.isAdded()) {
            // do nothing
        } else {
            // set args
            advancedOptionsFragment.setArguments(args);
            JaSenseiApplication.showDialogFragment(getActivity(), advancedOptionsFragment, false);
        }
    }

    /**
     * Applies the option at once by rebinding the card; this method does not store the value.
     */
    @Override
    public void onMainMeaningsChanged(boolean active) {
        // refresh the displayed meaning
        mainMeaningsOnly = active;
        refreshCardViews();
    }

    /**
     * Long-press jump back by 19% of the deck, rounded up. Example: 50 cards gives ceil(9.5) = 10,
     * and from index 3 the target max(0, -7) = 0. Returning true consumes the long press.
     */
    private boolean jumpBackward() {
        if (viewMode != SETTINGS) {
            int listSize = questionDeck.getSize();
            if (listSize > 1) {
                int currentIndex = questionDeck.getIndex();
                int offset = (int) Math.ceil(listSize * 0.19);
                showCard(Math.max(0, currentIndex - offset), 0);
            }
        }
        return true;
    }

    /**
     * Jump forward by the same offset; a target past the end is handled by showCard's fall back to
     * the first card, e.g. index 45 + 10 = 55 in a 50-card deck shows card 1.
     */
    private boolean jumpForward() {
        if (viewMode != SETTINGS) {
            int listSize = questionDeck.getSize();
            if (listSize > 1) {
                int currentIndex = questionDeck.getIndex();
                int offset = (int) Math.ceil(listSize * 0.19);
                showCard(currentIndex + offset, 0);
            }
        }
        return true;
    }
    //endregion

    private void revealCardFace(Techniques animation) {
        if (viewMode != QUESTION_FLASHCARDS) {
            // do nothing
            return;
        }
        notifyStudyPause();
        if (cardFace == CARD_FACE_QUESTION) {
            showAnswerSide(animation);
        } else if (cardFace == CARD_FACE_ANSWER) {
            showQuestionSide(animation);
        }
    }

    /**
     * Opens a fresh learning dialog for the current radical, passing its element string; without a
     * radical nothing happens.
     */
    private void showKanjiDetail() {
        if (currentRadical != null) {
            learningFragment = new RadicalLearningFragment();
            Bundle args = new Bundle();
            args.putString("args_selected_radical_string", String.valueOf(currentRadical.getElement()));
            learningFragment.setArguments(args);
            JaSenseiApplication.showDialogFragment(getActivity(), learningFragment, false);
        }
    }

    /**
     * Button navigation is ignored while the settings columns are on screen.
     */
    private void goToPreviousNavigation() {
        if (viewMode != SETTINGS) {
            goToPreviousCard();
        }
    }

    private void goToNextNavigation() {
        if (viewMode != SETTINGS) {
            goToNextCard();
        }
    }

    /**
     * Records each validated stroke in the scorer and colours it in the animated example: correct
     * direction with a score above 70 is green, 70 or less is orange (e.g. 70 itself), and a wrong
     * direction is red with a vibration. Without a scorer the stroke is counted only as study
     * activity.
     */
    @Override
    public void onStrokeValidated(int strokeIndex, int dimensionlessScore, boolean direction, boolean displayFeedbackDivider) {
        notifyStudyActivity();
        if (strokeScorer == null) {
            return;
        }

        strokeScorer.recordStroke(strokeIndex, dimensionlessScore, direction);

        if (direction) {
            if (dimensionlessScore > 70) {
                animatedExampleView.startAnimation(strokeIndex,
                        PrivoTorHelperAnimatedExampleView.StrokeStatus.GREEN, 200);
            } else {
                animatedExampleView.startAnimation(strokeIndex,
                        PrivoTorHelperAnimatedExampleView.StrokeStatus.ORANGE, 70);
            }
        } else {
            animatedExampleView.startAnimation(strokeIndex,
                    PrivoTorHelperAnimatedExampleView.StrokeStatus.RED, 50);
            JaSenseiApplication.vibrate(getActivity());
        }
    }

    /**
     * Requests the validation tutorial whenever the surface reports exactly three drawn strokes.
     */
    @Override
    public void onDrawingStrokeEnd(RecognitionResult charInfo) {
        // after the third stroke, show the validation button tutorial
        if (drawingSurface.countDrawnStrokes() == 3) {
            showValidationTutorial();
        }
    }

    @Override
    public void onDrawingStrokeStart() {
    }

    // Study time tracking

    private void notifyStudyActivity() {
        try {
            StudyTimeFacade.getInstance().getClockBridge().onMediumActivity();
        } catch (Exception e) {
            // ignored
        }
    }

    private void notifyStudyPause() {
        try {
            StudyTimeFacade.getInstance().getClockBridge().onContextResumedPaused();
        } catch (Exception e) {
            // ignored
        }
    }

    private void notifyStudyStart() {
        try {
            StudyTimeFacade.getInstance().getClockBridge().onContextEntered();
        } catch (Exception e) {
            // ignored
        }
    }

    private void notifyStudyStop() {
        try {
            StudyTimeFacade.getInstance().getClockBridge().onContextExited();
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Switches between lockDrawing and unlockDrawing; returning true consumes the long press so
     * the drawing button's click does not also fire.
     */
    private boolean toggleDrawingLock() {
        // force lock/unlock the drawing mode
        SharedPreferences.Editor editor = radicalsPrefs.edit();
        if (drawingLocked) {
            unlockDrawing();
        } else {
            lockDrawing();
        }
        return true;
    }

    /**
     * Stores the unlocked state, updates the icon, and when the drawing panel is open slides it
     * away and shows the card side that matches cardFace.
     */
    private void unlockDrawing() {
        drawingLocked = false;
        SharedPreferences.Editor editor = radicalsPrefs.edit();
        editor.putBoolean("radicals_flashcards_settings_drawing_locked", false);
        editor.apply();
        Toast.makeText(getActivity(), R.string.drawing_mode_unlocked, Toast.LENGTH_SHORT).show();
        ViewTints.tintImage(getActivity(), drawingLockIcon, R.color.ja_dark_grey);
        if (viewMode == DRAWING_FLASHCARDS) {
            animateDrawingViews(Techniques.SlideOutDown);
            if (cardFace == CARD_FACE_QUESTION) {
                showQuestionSide(Techniques.SlideInDown);
            } else {
                showAnswerSide(Techniques.SlideInDown);
            }
        }
    }

    /**
     * Stores the locked state, wobbles the icon and opens the drawing panel unless it is already
     * open; from settings mode showDrawingMode leaves settings first.
     */
    private void lockDrawing() {
        drawingLocked = true;
        SharedPreferences.Editor editor = radicalsPrefs.edit();
        editor.putBoolean("radicals_flashcards_settings_drawing_locked", true);
        editor.apply();
        Toast.makeText(getActivity(), R.string.drawing_mode_locked, Toast.LENGTH_SHORT).show();
        ViewTints.tintImage(getActivity(), drawingLockIcon, R.color.ja_white);
        YoYo.with(Techniques.Wobble).delay(300).playOn(drawingLockIcon);
        if (viewMode != DRAWING_FLASHCARDS) {
            hideDataContainer(Techniques.SlideOutUp);
            showDrawingMode(Techniques.SlideInUp);
        }
    }

    private void onAnswerButtonClick() {
        // answerButton has a triple role:
        // trigger flashcard "slide",
        // validate drawing,
        // clear drawing
        if (viewMode == QUESTION_FLASHCARDS) {
            revealCardFace(Techniques.FadeIn);
        } else if (viewMode == DRAWING_FLASHCARDS) {
            // In drawing mode the face records whether the drawing has been validated: the first
            // tap validates and scores it, the second tap clears it for another attempt. In
            // settings mode the tap does nothing.
            if (cardFace == CARD_FACE_QUESTION) {
                // show the whole stroke animation
                strokeSeekbar.setValue(100);
                validateDrawing();
                // now convert into erase button temp.
                answerButton.setIconResource(R.drawable.ic_question_mark_blue_colored);
                cardFace = CARD_FACE_ANSWER;
            } else if (cardFace == CARD_FACE_ANSWER) {
                // now "simulate" a standard erase operation...
                drawingSurface.clearDrawing();
                displayErrorFeedbackIcon.setVisibility(View.GONE);
                drawingSurface.onLayoutChanged();
                // reset the seekbar
                strokeSeekbar.setValue(0f);
                // re-convert the button
                cardFace = CARD_FACE_QUESTION;
                answerButton.setIconResource(R.drawable.ic_tick_ok_checked_colored);
            }
        }
    }

    /**
     * Scores the current drawing and shows the result. The surface's ScoreResult is used as is in
     * free mode; in assisted mode its score is replaced by the clamped scorer result. Below 50 the
     * attempt counts as wrong: reference overlay, vibration and the error icon, which flashes
     * until the feedback dialog has been opened once. Returns null without a drawing area or
     * radical.
     */
    private ScoreResult validateDrawing() {
        notifyStudyPause();
        if (drawingArea == null || currentRadical == null) {
            return null;
        }
        // validate immediately
        ScoreResult score = drawingSurface.getKanjiData(currentRadical.getElement());
        // in assisted mode, the score comes from the stroke scorer
        int finalScore;
        if (drawingSurface.getDrawingMode() == DrawingMode.ASSISTED && strokeScorer != null) {
            finalScore = StrokeScorer.clampScore(strokeScorer.computeScore());
            score.setScore(finalScore);
        } else {
            finalScore = score.getScore();
        }
        if (finalScore < 50) {
            // wrong
            drawingSurface.drawKanjiReference(score, true);
            JaSenseiApplication.vibrate(getActivity());
            // show feedback icon
            displayErrorFeedbackIcon.setVisibility(View.VISIBLE);
            displayErrorFeedbackIcon.setVisibility(View.VISIBLE);
            // if user hasn't seen the feedback icon yet, animate it
            SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "application_prefs");
            boolean discoveredErrorDetailsFeature = prefs.getBoolean("drawing_feedback_discovered", false);
            if (!discoveredErrorDetailsFeature) {
                YoYo.with(Techniques.Flash).repeat(2).playOn(displayErrorFeedbackIcon);
            }
        } else {
            // correct
            drawingSurface.drawKanjiReference(score, true);
            feedbackPending = false;
            // show feedback icon
            displayErrorFeedbackIcon.setVisibility(View.VISIBLE);
        }
        // The same final score drives the colour thresholds of the score animation.
        showScoreAnimation(finalScore);
        return score;
    }

    /**
     * Rounds the slider value to a whole progress step for the animated example, e.g. 42.6 gives
     * 43.
     */
    private void onStrokeSeekbarChanged(Slider slider, float value, boolean fromUser) {
        int progress = Math.round(value);
        animatedExampleView.drawProgress(progress);
    }

    /**
     * Static entry for radicals2.RadicalsSliderListener: forwards to the given fragment's stroke slider handler.
     */
    public static void handleSliderChange(RadicalsFlashcardsMainFragment fragment, Slider slider, float value, boolean fromUser) {
        fragment.onStrokeSeekbarChanged(slider, value, fromUser);
    }

    //lifecycle methods
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_radicals_flashcards_main, container, false);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        notifyStudyStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        notifyStudyStop();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        radicalsDbAdapter = new RadicalsDbAdapter(getActivity());
        radicalsDbAdapter.open();
        listsDbAdapter = new RadicalsListsDbAdapter(getActivity());
        listsDbAdapter.open();
        radicalDao = new RadicalDao(getActivity());
        radicalDao.open6();
        orderDialogFragment = new KanjiDrawingOrderDialogFragment();
        orderDialogFragment.setTargetFragment(RadicalsFlashcardsMainFragment.this, 2);
        advancedOptionsFragment = new AdvancedOptionsDialogFragment();
        advancedOptionsFragment.setTargetFragment(RadicalsFlashcardsMainFragment.this, 3);
        listSelectorDialog = new RadicalsListSelectorDialog();
        listSelectorDialog.setTargetFragment(RadicalsFlashcardsMainFragment.this, 4);
        feedbackFragment = new DrawingFeedbackFragment();
        feedbackFragment.setTargetFragment(RadicalsFlashcardsMainFragment.this, 6);
        bindViews(v);
        // Settings checkboxes start hidden; they appear only in settings mode.
        for (Iterator it = questionSideViews.iterator(); it.hasNext(); ) {
            View view = (View) it.next();
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        for (Iterator it = answerSideViews.iterator(); it.hasNext(); ) {
            View view = (View) it.next();
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        answerLabelIcon.setVisibility(View.GONE);
        questionLabelIcon.setVisibility(View.GONE);
        // The surface updates the erase counter view itself and reports stroke starts and ends to
        // this fragment.
        drawingSurface.setStrokeCounterDisplay(eraseOneStrokeCounter);
        drawingSurface.setListener(this);
        drawingSurface.setActivity(getActivity());
        loadSettings();

        // load data

        // is there any cached data id (from caller),
        if (dataIds.size() > 0) {
            dataIds = SortUtils.loadSortedIds(dataIds, null, radicalsDbAdapter, getActivity());
            buildQuestionDeck(dataIds);
            goToNextCard();
            selectInflectionButton.setText(getString(R.string.general));
        } else {
            // Otherwise the stored or default list id is loaded; an unsupported id leaves the
            // screen without cards.
            loadList(selectedListId);
        }

        showTutorials();

        // add listeners

        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRandomMode(v);
            }
        });

        selectInflectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JaSenseiApplication.showDialogFragment(getActivity(), listSelectorDialog, false);
            }
        });

        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBrowseFragment();
            }
        });

        // From settings, returns to the card; otherwise shows every section (sliding the drawing
        // panel away if it is open), skips that step when the full card is already shown, and
        // enters settings mode.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewMode == SETTINGS) {
                    // in case of card settings, go back to card view instead
                    returnToCard();
                } else {
                    if (viewMode == DRAWING_FLASHCARDS) {
                        animateDrawingViews(Techniques.SlideOutDown);
                        showFullCard(Techniques.SlideInDown);
                    } else if (cardFace != CARD_FACE_BROWSING_OR_SETTINGS) {
                        showFullCard(Techniques.FadeIn);
                    }
                    enterSettingsMode();
                }
            }
        });

        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showAdvancedOptions();
                return true;
            }
        });

        // Registering a click listener makes the view clickable, so taps on the card body are
        // consumed here and trigger nothing.
        dataContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // avoid wrong clicks
                return;
            }
        });

        rootContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // avoid wrong clicks
                return;
            }
        });

        // Opens the stroke-order dialog for the current radical, reusing the single instance with
        // a new arguments bundle.
        kanjiVgArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentRadical != null) {
                    // show "drawing order" dialog
                    Bundle args = new Bundle();
                    // pass id
                    args.putLong("args_selected_element_id", currentRadical.getRowId());
                    orderDialogFragment.setArguments(args);
                    JaSenseiApplication.showDialogFragment(getActivity(), orderDialogFragment, false);
                }
            }
        });

        vocabularyTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // avoid wrong clicks
                return;
            }
        });

        // Each tap undoes one stroke; from the fourth tap on, each tap requests the erase
        // tutorial.
        eraseOneStrokeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // erase one stroke
                drawingSurface.undoLastStroke();
                eraseTapCount++;
                if (eraseTapCount > 3) {
                    showEraseTutorial();
                }
            }
        });

        // Long press clears every stroke; returning false leaves the long press unconsumed.
        eraseOneStrokeIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // clear all strokes
                drawingSurface.clearDrawing();
                return false;
            }
        });

        // Flips between assisted and free drawing, then saves and reloads settings so the surface
        // and the button tint follow the new mode.
        drawingSnapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Cycles the background grid and stores its state; bindCard maps stored states 3 and 4
        // back to 1 and 2 on the next card.
        displayBackgroundGridIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundGrid.cycleGridState();
                if (radicalsPrefs != null) {
                    SharedPreferences.Editor editor = radicalsPrefs.edit();
                    editor.putInt("radicals_drawing_grid_state", backgroundGrid.getCurrentGridState());
                    editor.apply();
                }
            }
        });

        displayStartingPointsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startingPointsView.cycleState();
                if (radicalsPrefs != null) {
                    SharedPreferences.Editor editor = radicalsPrefs.edit();
                    editor.putInt("radicals_drawing_starting_points_state", startingPointsView.getCurrentStartingPointsState());
                    editor.apply();
                }
            }
        });

        // Builds a new feedback dialog from the surface's current result for this radical and
        // marks the feature as discovered, which stops the icon flashing in validateDrawing.
        displayErrorFeedbackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackFragment = new DrawingFeedbackFragment();
                feedbackFragment.setTargetFragment(RadicalsFlashcardsMainFragment.this, 6);
                ScoreResult result = drawingSurface.getKanjiData(currentRadical.getElement());
                Bundle bundle = new Bundle();
                bundle.putSerializable("args_kanjidrawingresult_object", result);
                feedbackFragment.setArguments(bundle);
                JaSenseiApplication.showDialogFragment(getActivity(), feedbackFragment, false);
                // mark the feedback feature as discovered
                SharedPreferences.Editor editor;
                editor = AppPreferences.getPreferences(getActivity(), "application_prefs").edit();
                editor.putBoolean("drawing_feedback_discovered", true);
                editor.apply();
            }
        });

        // The listener runs for user drags and for setValue calls, such as the reset in bindCard
        // and the jump to 100 when validating.
        strokeSeekbar.addOnChangeListener((slider, value, fromUser) -> onStrokeSeekbarChanged(slider, value, fromUser));
        strokeSeekbar.addOnSliderTouchListener(
                new Slider.OnSliderTouchListener() {
                    @Override
                    public void onStartTrackingTouch(@NonNull Slider slider) {
                        onSliderTouchStart(slider);
                    }

                    @Override
                    public void onStopTrackingTouch(@NonNull Slider slider) {
                        onSliderTouchStop(slider);
                    }

                    protected void onSliderTouchStart(@NonNull Slider slider) {
                    }

                    protected void onSliderTouchStop(@NonNull Slider slider) {
                    }
                });

        // apply settings button
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyAndLeaveSettings();
            }
        });

        advancedOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdvancedOptions();
            }
        });

        // toggle all question/answer settings
        settingsSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingsSwitchButtonClick();
            }
        });

        // Taps step one card; long presses jump 19% of the deck.
        navigationLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPreviousNavigation();
            }
        });
        navigationRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextNavigation();
            }
        });
        navigationLeftButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return jumpBackward();
            }
        });
        navigationRightButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return jumpForward();
            }
        });

        // Each swipe target gets its own listener: left goes to the next card, right to the
        // previous, up flips the card face. The first left or right swipe is stored as understood,
        // even in settings mode where the swipe itself does not navigate.
        for (Iterator<View> it = swipeTargetViews.iterator(); it.hasNext(); ) {
            View view = it.next();
            if (view != null) {
                view.setOnTouchListener(new SwipeListener(getActivity()) {
                    @Override
                    public void onSwipeLeft() {
                        if (viewMode != SETTINGS) {
                            goToNextCard();
                        }
                        if (!slingUnderstood) {
                            slingUnderstood = true;
                            SharedPreferences.Editor editor;
                            editor = appPrefs.edit();
                            editor.putBoolean("flashcard_sling_left_right_understood", true);
                            editor.apply();
                        }
                    }

                    @Override
                    public void onSwipeRight() {
                        if (viewMode != SETTINGS) {
                            goToPreviousCard();
                        }
                        if (!slingUnderstood) {
                            slingUnderstood = true;
                            SharedPreferences.Editor editor;
                            editor = appPrefs.edit();
                            editor.putBoolean("flashcard_sling_left_right_understood", true);
                            editor.apply();
                        }
                    }

                    @Override
                    public void onSwipeUp() {
                        // revealCardFace does nothing outside question mode, so this swipe needs
                        // no mode check of its own.
                        revealCardFace(Techniques.SlideInUp);
                    }
                });
            }
        }

        // open radical-centric kanji fragment
        View.OnClickListener openKanjiClickListener =
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int recProgressInterval = 0;
                        int wriProgressInterval = 0;
                        if (recognitionProgress != null) recProgressInterval = recognitionProgress.getInterval();
                        if (writingProgress != null) wriProgressInterval = writingProgress.getInterval();
                        Bundle args = new Bundle();
                        args.putLong("args_selected_radical_id", currentRadical.getRowId());
                        args.putInt("args_preposition_recognition_by_interval", recProgressInterval);
                        args.putInt("args_preposition_writing_by_interval", wriProgressInterval);
                        kanjiFragment = new RadicalKanjiFragment();
                        kanjiFragment.setTargetFragment(RadicalsFlashcardsMainFragment.this, 4);
                        kanjiFragment.setArguments(args);
                        JaSenseiApplication.showDialogFragment(getActivity(), kanjiFragment, false);
                    }
                };
        srsManageButton.setOnClickListener(openKanjiClickListener);

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showKanjiDetail();
            }
        });

        answerButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onAnswerButtonClick();
                    }
                });

        // Toggles the drawing panel: when leaving it, the card side matching cardFace returns;
        // when entering it, the data container slides up and out.
        drawingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewMode == DRAWING_FLASHCARDS) {
                    animateDrawingViews(Techniques.SlideOutDown);
                    if (cardFace == CARD_FACE_QUESTION) {
                        showQuestionSide(Techniques.SlideInDown);
                    } else {
                        showAnswerSide(Techniques.SlideInDown);
                    }
                } else {
                    hideDataContainer(Techniques.SlideOutUp);
                    showDrawingMode(Techniques.SlideInUp);
                }
            }
        });

        // Long press on the drawing button switches the persistent lock.
        drawingButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return toggleDrawingLock();
            }
        });
    }

    // dialogs listeners implementations
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            this.listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        radicalsPrefs = AppPreferences.getPreferences(getActivity(), "radicals_module_prefs");
        appPrefs = AppPreferences.getPreferences(getActivity(), "application_prefs");
        Bundle activityBundle = getActivity().getIntent().getExtras();
        if (activityBundle != null && activityBundle.getIntegerArrayList("args_data_ids_integers") != null) {
            dataIds = activityBundle.getIntegerArrayList("args_data_ids_integers");
            selectedListId = 0;
        } else if (getArguments() != null && getArguments().getIntegerArrayList("args_data_ids_integers") != null) {
            dataIds = getArguments().getIntegerArrayList("args_data_ids_integers");
            selectedListId = 0;
        } else {
            selectedListId = radicalsPrefs.getLong("radicals_flashcards_selected_list_id", 8);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        radicalsDbAdapter.closeHelper();
        listsDbAdapter.closeHelper();
        radicalDao.reset();
        if (listCursor instanceof Cursor) {
            listCursor.close();
        }
        if (currentCursor instanceof Cursor) {
            currentCursor.close();
        }
        if (spareCursor instanceof Cursor) {
            spareCursor.close();
        }
    }

    /**
     * Marker interface with no methods; onAttach only checks that the host declares it.
     */
    public interface OnFragmentInteractionListener {
    }

    /**
     * A single-step showcase on the answer button that can be dismissed only through its button,
     * not by touching elsewhere.
     */
    private void showValidationTutorial() {
        MaterialShowcaseSequence tutorial = new MaterialShowcaseSequence(getActivity(), "tutorial_flashcards_main_drawing_validation_button");
        tutorial.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(answerButton)
                .setDismissText(R.string.got_it)
                .setContentText(R.string.tutorial_flashcard_drawing_validate_button)
                .setDismissOnTouch(false)
                .setShapePadding(30)
                .setListener(new IShowcaseListener() {
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {
                        // hints to pay attention
                        YoYo.with(Techniques.Flash).repeat(1).playOn(answerButton);
                    }

                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
                    }
                }).build());
        tutorial.start();
    }

    /**
     * A single-step showcase pointing at the erase icon, explaining that a long press clears every
     * stroke.
     */
    private void showEraseTutorial() {
        MaterialShowcaseSequence tutorial = new MaterialShowcaseSequence(getActivity(), "tutorial_drawing_erase_all_strokes");
        tutorial.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(eraseOneStrokeIcon)
                .setDismissText(R.string.got_it)
                .setContentText(R.string.tutorial_drawing_erase_all_strokes)
                .setDismissOnTouch(false)
                .setShapePadding(25)
                .setListener(new IShowcaseListener() {
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {
                        // hints to pay attention
                        YoYo.with(Techniques.Flash).repeat(1).playOn(eraseOneStrokeIcon);
                    }

                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
                    }
                }).build());
        tutorial.start();
    }
}
