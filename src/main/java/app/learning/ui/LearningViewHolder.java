/*
 * Collects the widgets of a learning screen into one object by looking each one up by resource id
 * once, so other code can reach them through fields instead of repeated lookups. The constructor
 * takes the root view and fills every field in a single pass. Because findViewById returns null
 * for an id absent from that view's hierarchy, any field can be null when a layout omits the
 * widget, so callers must check before use. Only the drawing recycler view area gets a fallback
 * value. Building a holder also schedules an audio cache cleanup through AudioCacheManager.
 */
package app.learning.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.FuriganaView;
import com.dorrevio.android.jasensei.views.KanjiBackgroundGrid;
import com.dorrevio.android.jasensei.views.PrivoTorHelperAnimatedExampleView;
import com.dorrevio.android.jasensei.views.PrivoTorHelperStrokeStartingPointsView;
import com.dorrevio.android.jasensei.views.PrivoTorValidatorView2023;
import com.dorrevio.android.jasensei.views.KanjiVGView;

import me.grantland.widget.AutofitTextView;

import app.audiocache.AudioCacheManager;

/**
 * Holds references only: it does not inflate, bind data or set listeners, so all widget state
 * lives in the views themselves, and the holder is meaningful only while the root view passed to
 * the constructor is in use.
 */
public class LearningViewHolder {

    /**
     * Every field is public and final: it is assigned exactly once in the constructor and cannot
     * be reassigned, though the widget it points to stays mutable. A field is null whenever its id
     * is missing from the layout handed to the constructor.
     */
    public final LinearLayout topbarAssistantsArea;
    public final LinearLayout audioAssistantArea;
    public final AppCompatImageView audioAssistantButton;
    public final MaterialButton disagreeSpeechButton;
    public final ConstraintLayout contentArea;
    public final ConstraintLayout correctionDataArea;
    public final FuriganaView correctionRightAnswerKanji;
    public final FuriganaView correctionRightAnswerKunReadings;
    public final FuriganaView correctionRightAnswerOnReadings;
    public final TextView correctionRightAnswerText;
    public final LinearLayout drawingArea;
    public final RecyclerView drawingRecyclerView;
    /**
     * Unlike the other fields this is not a plain lookup. It holds either the wrapping view or,
     * when the layout has none, the very same object as drawingRecyclerView, so hiding or showing
     * this area can change the list's visibility directly.
     */
    public final View drawingRecyclerViewArea;
    public final KanjiBackgroundGrid drawingBackgroundGrid;
    public final MaterialButton drawingDisagree;
    public final ImageView drawingDisplayBackgroundGrid;
    public final ImageView drawingDisplayErrorFeedback;
    public final ImageView drawingEraseOneStroke;
    public final TextView drawingEraseOneStrokeCounter;
    public final View drawingEraseStrokesArea;
    public final PrivoTorHelperAnimatedExampleView drawingHelperAnimatedExample;
    public final PrivoTorHelperStrokeStartingPointsView drawingHelperStrokePoints;
    public final MaterialButton drawingReviewSheet;
    public final TextView drawingScoreAnimationText;
    /**
     * The green, orange and red score backgrounds are three separate animation views; this class
     * only stores them and selects none of them.
     */
    public final LottieAnimationView drawingScoreBackgroundGreen;
    public final LottieAnimationView drawingScoreBackgroundOrange;
    public final LottieAnimationView drawingScoreBackgroundRed;
    public final MaterialButton drawingSnap;
    public final PrivoTorValidatorView2023 drawingSurface;
    public final ImageView drawingValidateStrokes;
    public final ProgressBar learningProgressBar;
    public final MaterialCardView learningProgressCard;
    public final LinearLayout modeContainer;
    public final MaterialButton moveToNextQuestion;
    public final View multichoiceArea;
    public final RecyclerView multichoiceRecyclerView;
    public final View multichoiceSvgArea;
    public final RecyclerView multichoiceSvgRecyclerView;
    public final LinearLayout questionArea;
    public final ImageView questionAudio;
    public final TextView questionComment;
    public final KanjiVGView questionKanaDrawing;
    public final TextView questionKanaText;
    public final TextView questionKanaTextFamily;
    public final KanjiVGView questionKanjiDrawing;
    public final AutofitTextView questionKanjiText;
    public final FuriganaView questionOnkunReadings;
    public final TextView questionPersonalNotes;
    public final TextView questionPhraseEnglishText;
    public final LinearLayout questionPhraseJapaneseArea;
    public final FuriganaView questionPhraseJapaneseKanji;
    public final AutofitTextView questionPhraseJapaneseRomaji;
    public final KanjiVGView questionRadicalDrawing;
    public final AutofitTextView questionRadicalName;
    public final AutofitTextView questionRadicalText;
    public final LinearLayout questionWordJapaneseArea;
    public final AutofitTextView questionWordJapaneseKanji;
    public final AutofitTextView questionWordJapaneseRomaji;
    public final TextView questionWordPos;
    public final TextView questionWordText;
    public final TextView radicalInKanjiQuestion;
    public final LinearLayout readingAssistantArea;
    public final AppCompatImageView readingAssistantButton;
    public final LinearLayout reviewSheetArea;
    public final MaterialButton reviewSheetButton;
    public final LinearLayout scoreboardArea;
    public final MaterialCardView scoreboardCard;
    public final TextView scoreboardQuestionNumber;
    public final TextView scoreboardQuestionSeparator;
    public final TextView scoreboardQuestionTotal;
    public final ImageView scoreboardRightIcon;
    public final TextView scoreboardRightText;
    public final LinearProgressIndicator scoreboardTestTimer;
    public final ImageView scoreboardWrongIcon;
    public final TextView scoreboardWrongText;
    public final ConstraintLayout selfValidationArea;
    public final MaterialButton selfValidationKnowButton;
    public final MaterialButton selfValidationKnowNotButton;
    public final MaterialButton selfValidationOopsButton;
    public final ConstraintLayout speakingArea;
    public final LinearLayout topbarArea;
    public final LinearLayout topbarLearningArea;

    /**
     * The view should be the root that contains these ids, such as an inflated layout. Each
     * assignment uses the generic findViewById, so the result is cast to the field's declared
     * type; if an id resolves to a view of an unrelated type, construction fails with a
     * ClassCastException instead of failing later at first use. A null view throws a
     * NullPointerException on the first lookup.
     */
    public LearningViewHolder(View view) {
        topbarAssistantsArea = view.findViewById(R.id.topbar_assistants_area);
        audioAssistantArea = view.findViewById(R.id.audio_assistant_area);
        audioAssistantButton = view.findViewById(R.id.audio_assistant_button);
        disagreeSpeechButton = view.findViewById(R.id.button_disagree_speech);
        contentArea = view.findViewById(R.id.content_area);
        correctionDataArea = view.findViewById(R.id.correction_data_area);
        correctionRightAnswerKanji = view.findViewById(R.id.correction_right_answer_kanji_txt);
        correctionRightAnswerKunReadings = view.findViewById(R.id.correction_right_answer_readings_kun_txt);
        correctionRightAnswerOnReadings = view.findViewById(R.id.correction_right_answer_readings_on_txt);
        correctionRightAnswerText = view.findViewById(R.id.correction_right_answer_txt);
        drawingArea = view.findViewById(R.id.drawing_area);
        // This lookup has to come before the fallback below, which reads drawingRecyclerView; Java
        // rejects reading a blank final field before it is assigned, so moving it after the
        // fallback would not compile.
        drawingRecyclerView = view.findViewById(R.id.drawing_recyclerview);
        // Falls back to the recycler view itself when the layout has no wrapping area
        final View drawingRecyclerViewArea = view.findViewById(R.id.drawing_recyclerview_area);
        // Worked example: if the layout defines drawing_recyclerview but not
        // drawing_recyclerview_area, the lookup yields null and this field becomes
        // drawingRecyclerView; if both ids are missing, it stays null. The local variable shares
        // the field's name, hence the explicit this.
        this.drawingRecyclerViewArea = drawingRecyclerViewArea != null ? drawingRecyclerViewArea : drawingRecyclerView;
        drawingBackgroundGrid = view.findViewById(R.id.drawing_background_grid);
        drawingDisagree = view.findViewById(R.id.drawing_disagree);
        drawingDisplayBackgroundGrid = view.findViewById(R.id.drawing_display_background_grid);
        drawingDisplayErrorFeedback = view.findViewById(R.id.drawing_display_error_feedback);
        drawingEraseOneStroke = view.findViewById(R.id.drawing_erase_one_stroke);
        drawingEraseOneStrokeCounter = view.findViewById(R.id.drawing_erase_one_stroke_counter);
        drawingEraseStrokesArea = view.findViewById(R.id.drawing_erase_strokes_area);
        drawingHelperAnimatedExample = view.findViewById(R.id.drawing_helper_animated_example_area);
        drawingHelperStrokePoints = view.findViewById(R.id.drawing_helper_stroke_points_area);
        drawingReviewSheet = view.findViewById(R.id.drawing_reviewsheet);
        drawingScoreAnimationText = view.findViewById(R.id.drawing_score_animation_text);
        drawingScoreBackgroundGreen = view.findViewById(R.id.drawing_score_background_green);
        drawingScoreBackgroundOrange = view.findViewById(R.id.drawing_score_background_orange);
        drawingScoreBackgroundRed = view.findViewById(R.id.drawing_score_background_red);
        drawingSnap = view.findViewById(R.id.drawing_snap);
        drawingSurface = view.findViewById(R.id.drawing_surface);
        drawingValidateStrokes = view.findViewById(R.id.drawing_validate_strokes);

        // These lookups and the question views that follow do not read one another, so their order
        // among themselves carries no meaning.
        learningProgressBar = view.findViewById(R.id.learning_progress_bar);
        learningProgressCard = view.findViewById(R.id.learning_progress_card);
        modeContainer = view.findViewById(R.id.mode_container);
        moveToNextQuestion = view.findViewById(R.id.move_to_next_question);
        multichoiceArea = view.findViewById(R.id.multichoice_area);
        multichoiceRecyclerView = view.findViewById(R.id.multichoice_recyclerview);
        multichoiceSvgArea = view.findViewById(R.id.multichoice_svg_area);
        multichoiceSvgRecyclerView = view.findViewById(R.id.multichoice_svg_recyclerview);
        questionArea = view.findViewById(R.id.question_area);
        // Runs every time a holder is built. It needs a Context, which is taken from questionArea
        // just after that field is assigned; when the layout lacks question_area, null is passed
        // rather than dereferencing a missing view here. Moving this call above the questionArea
        // lookup would not compile, since that field is a blank final.
        AudioCacheManager.scheduleCleanup(questionArea == null ? null : questionArea.getContext());
        questionAudio = view.findViewById(R.id.question_audio);
        questionComment = view.findViewById(R.id.question_comment);
        questionKanaDrawing = view.findViewById(R.id.question_kana_drawing);
        questionKanaText = view.findViewById(R.id.question_kana_text);
        questionKanaTextFamily = view.findViewById(R.id.question_kana_text_family);
        questionKanjiDrawing = view.findViewById(R.id.question_kanji_drawing);
        questionKanjiText = view.findViewById(R.id.question_kanji_text);
        questionOnkunReadings = view.findViewById(R.id.question_onkun_readings);
        questionPersonalNotes = view.findViewById(R.id.question_personal_notes);
        questionPhraseEnglishText = view.findViewById(R.id.question_phrase_english_text);
        questionPhraseJapaneseArea = view.findViewById(R.id.question_phrase_japanese_area);
        questionPhraseJapaneseKanji = view.findViewById(R.id.question_phrase_japanese_kanji);
        questionPhraseJapaneseRomaji = view.findViewById(R.id.question_phrase_japanese_romaji);
        questionRadicalDrawing = view.findViewById(R.id.question_radical_drawing);
        questionRadicalName = view.findViewById(R.id.question_radical_name);
        questionRadicalText = view.findViewById(R.id.question_radical_text);
        questionWordJapaneseArea = view.findViewById(R.id.question_word_japanese_area);
        questionWordJapaneseKanji = view.findViewById(R.id.question_word_japanese_kanji);
        questionWordJapaneseRomaji = view.findViewById(R.id.question_word_japanese_romaji);
        questionWordPos = view.findViewById(R.id.question_word_pos);
        questionWordText = view.findViewById(R.id.question_word_text);
        radicalInKanjiQuestion = view.findViewById(R.id.radical_in_kanji_question);
        readingAssistantArea = view.findViewById(R.id.reading_assistant_area);
        readingAssistantButton = view.findViewById(R.id.reading_assistant_button);
        reviewSheetArea = view.findViewById(R.id.reviewsheet_area);
        reviewSheetButton = view.findViewById(R.id.reviewsheet_button);

        // Right and wrong results each have an icon and a text view, while the test timer is a
        // LinearProgressIndicator from the Material library.
        scoreboardArea = view.findViewById(R.id.scoreboard_area);
        scoreboardCard = view.findViewById(R.id.scoreboard_card);
        scoreboardQuestionNumber = view.findViewById(R.id.scoreboard_question_number);
        scoreboardQuestionSeparator = view.findViewById(R.id.scoreboard_question_separator);
        scoreboardQuestionTotal = view.findViewById(R.id.scoreboard_question_total);
        scoreboardRightIcon = view.findViewById(R.id.scoreboard_right_icon);
        scoreboardRightText = view.findViewById(R.id.scoreboard_right_text);
        scoreboardTestTimer = view.findViewById(R.id.scoreboard_test_timer);
        scoreboardWrongIcon = view.findViewById(R.id.scoreboard_wrong_icon);
        scoreboardWrongText = view.findViewById(R.id.scoreboard_wrong_text);

        // Each self-validation button is searched from the root view, not from selfValidationArea,
        // so it is found wherever it sits in the hierarchy, even if the area id itself is absent.
        selfValidationArea = view.findViewById(R.id.self_validation_area);
        selfValidationKnowButton = view.findViewById(R.id.self_validation_know_btn);
        selfValidationKnowNotButton = view.findViewById(R.id.self_validation_know_not_btn);
        selfValidationOopsButton = view.findViewById(R.id.self_validation_oops_btn);

        // Only the container is looked up for speaking; none of its children are stored here.
        speakingArea = view.findViewById(R.id.speaking_area);

        // The top bar lookups come last, and as elsewhere their order carries no meaning.
        topbarArea = view.findViewById(R.id.topbar_area);
        topbarLearningArea = view.findViewById(R.id.topbar_learning_area);
    }
}
