/*
 * Holds the controls of a quiz setup view: the start-learning and start-review buttons with their
 * counts, four dropdowns, four mode buttons with a toggle group, a progression bar, menu views and
 * a scroll container. Every reference is looked up once from a single root view in the constructor
 * and exposed as a final public field, and the class has no behavior of its own.
 */
package app.learning.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.ColoredStackedBar;

/** 提供测验控制区的 view 引用。 */
public class QuizViewHolder {

    public final View backgroundMenuSecondary;
    public final View bottomArea;
    public final ProgressBar bottomLoadingSpinner;
    /**
     * The learning button has one count text, while the review button has two, one green and one
     * red.
     */
    public final MaterialButton bottomStartLearningBtn;
    public final TextView bottomStartLearningCount;
    public final MaterialButton bottomStartReviewBtn;
    public final TextView bottomStartReviewCountGreen;
    public final TextView bottomStartReviewCountRed;
    public final MaterialButton extraAdvancedOptionsBtn;
    public final MaterialButton extraStatisticsBtn;
    public final MaterialButton mainChooseListBtn;
    public final TextView quizAnswermodeLabel;
    /**
     * Each of the four dropdowns (answer mode, destination, difficulty, source) is kept as both
     * its MaterialAutoCompleteTextView and its TextInputLayout, so code can reach the chosen text
     * as well as the surrounding field.
     */
    public final MaterialAutoCompleteTextView quizAnswermodeSpinnerBtn;
    public final TextInputLayout quizAnswermodeSpinnerLayout;
    public final MaterialAutoCompleteTextView quizDestinationSpinnerBtn;
    public final TextInputLayout quizDestinationSpinnerLayout;
    public final MaterialAutoCompleteTextView quizDifficultySpinnerBtn;
    public final TextInputLayout quizDifficultySpinnerLayout;
    public final MaterialAutoCompleteTextView quizSourceSpinnerBtn;
    public final TextInputLayout quizSourceSpinnerLayout;
    public final TextView repetitiveModeWarningMessage;
    public final NestedScrollView scrollView;
    /**
     * The fully qualified names refer to the same Material button and toggle group types that are
     * imported above.
     */
    public final com.google.android.material.button.MaterialButton buttonModeRecognition;
    public final com.google.android.material.button.MaterialButton buttonModeWriting;
    public final com.google.android.material.button.MaterialButton buttonModeExpression;
    public final com.google.android.material.button.MaterialButton buttonModeComprehension;
    public final com.google.android.material.button.MaterialButtonToggleGroup modeToggleGroup;
    public final ColoredStackedBar srsProgressionBar;
    public final View topMenuBackground;
    public final View topMenuOptions;
    public final TextView topMenuTitle;

    /**
     * findViewById is generic, so each field's declared type acts as the cast: a view of a
     * different type under that id throws ClassCastException here. An id missing from the inflated
     * layout leaves its field null for good, because the fields are final.
     */
    public QuizViewHolder(View v) {
        backgroundMenuSecondary = v.findViewById(R.id.background_menu_secondary);
        bottomArea = v.findViewById(R.id.bottom_area);
        bottomLoadingSpinner = v.findViewById(R.id.bottom_loading_spinner);
        bottomStartLearningBtn = v.findViewById(R.id.bottom_start_learning_btn);
        bottomStartLearningCount = v.findViewById(R.id.bottom_start_learning_count);
        bottomStartReviewBtn = v.findViewById(R.id.bottom_start_review_btn);
        bottomStartReviewCountGreen = v.findViewById(R.id.bottom_start_review_count_green);
        bottomStartReviewCountRed = v.findViewById(R.id.bottom_start_review_count_red);
        extraAdvancedOptionsBtn = v.findViewById(R.id.extra_advanced_options_btn);
        extraStatisticsBtn = v.findViewById(R.id.extra_statistics_btn);
        mainChooseListBtn = v.findViewById(R.id.main_choose_list_btn);
        quizAnswermodeLabel = v.findViewById(R.id.quiz_answermode_label);
        quizAnswermodeSpinnerBtn = v.findViewById(R.id.quiz_answermode_spinner_btn);
        quizAnswermodeSpinnerLayout = v.findViewById(R.id.quiz_answermode_spinner_layout);
        quizDestinationSpinnerBtn = v.findViewById(R.id.quiz_destination_spinner_btn);
        quizDestinationSpinnerLayout = v.findViewById(R.id.quiz_destination_spinner_layout);
        quizDifficultySpinnerBtn = v.findViewById(R.id.quiz_difficulty_spinner_btn);
        quizDifficultySpinnerLayout = v.findViewById(R.id.quiz_difficulty_spinner_layout);
        quizSourceSpinnerBtn = v.findViewById(R.id.quiz_source_spinner_btn);
        quizSourceSpinnerLayout = v.findViewById(R.id.quiz_source_spinner_layout);
        repetitiveModeWarningMessage = v.findViewById(R.id.repetitive_mode_warning_message);
        scrollView = v.findViewById(R.id.scroll_view);
        buttonModeRecognition = v.findViewById(R.id.button_mode_recognition);
        buttonModeWriting     = v.findViewById(R.id.button_mode_writing);
        buttonModeExpression  = v.findViewById(R.id.button_mode_expression);
        buttonModeComprehension = v.findViewById(R.id.button_mode_comprehension);
        modeToggleGroup        = v.findViewById(R.id.mode_toggle_group);
        srsProgressionBar = v.findViewById(R.id.srs_progression_bar);
        topMenuBackground = v.findViewById(R.id.top_menu_background);
        topMenuOptions = v.findViewById(R.id.top_menu_options);
        topMenuTitle = v.findViewById(R.id.top_menu_title);
    }
}
