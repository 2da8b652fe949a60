/*
 * Sets the state of the quiz main page controls held in a QuizViewHolder, using the show, hide and
 * setEnabled helpers inherited from ViewHelper. resetViews puts the bottom bar into a loading
 * state, and showReview or showIntensiveReview then decide which start buttons and count badges
 * appear. findPosition and selectPosition convert between a dropdown's displayed text and an
 * adapter index, both clamping the index into range. countFor reads one per-colour count from the
 * review status table and returns 0 when it is missing.
 */
package app.learning.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.dorrevio.android.jasensei.R;

import java.util.Hashtable;

import adapters.DropdownAdapter;
import app.ui.insets.ViewHelper;

/**
 * Quiz review mode main page view management tools
 */

public abstract class ReviewViewBinder extends ViewHelper {

    /**
     * Hides both start buttons and all three count badges, re-enables both buttons and shows the
     * spinner, so the loading spinner is the only one of these left visible.
     */
    public static void resetViews(QuizViewHolder quizViewHolder) {
        hide(quizViewHolder.bottomStartReviewCountRed);
        hide(quizViewHolder.bottomStartReviewCountGreen);
        hide(quizViewHolder.bottomStartLearningCount);
        hide(quizViewHolder.bottomStartReviewBtn);
        setEnabled(quizViewHolder.bottomStartReviewBtn, true);
        hide(quizViewHolder.bottomStartLearningBtn);
        setEnabled(quizViewHolder.bottomStartLearningBtn, true);
        show(quizViewHolder.bottomLoadingSpinner);
    }

    /**
     * Changes only the enabled state of the mode toggle group and its four buttons; their
     * visibility is not touched.
     */
    public static void setAnswerControlsVisible(QuizViewHolder quizViewHolder, boolean visible) {
        setEnabled(quizViewHolder.modeToggleGroup, visible);
        setEnabled(quizViewHolder.buttonModeRecognition, visible);
        setEnabled(quizViewHolder.buttonModeWriting, visible);
        setEnabled(quizViewHolder.buttonModeExpression, visible);
        setEnabled(quizViewHolder.buttonModeComprehension, visible);
    }

    public static void setMainButtonsVisible(QuizViewHolder quizViewHolder, boolean visible) {
        setEnabled(quizViewHolder.quizAnswermodeSpinnerLayout, visible);
        setEnabled(quizViewHolder.quizAnswermodeSpinnerBtn, visible);
    }

    /**
     * Unlike its siblings, this shows or hides the answer-mode label, dropdown layout and button
     * instead of enabling them.
     */
    public static void setTotalsEnabled(QuizViewHolder quizViewHolder, boolean enabled) {
        if(!enabled) {
            hide(quizViewHolder.quizAnswermodeSpinnerLayout);
            hide(quizViewHolder.quizAnswermodeSpinnerBtn);
            hide(quizViewHolder.quizAnswermodeLabel);
        } else {
            show(quizViewHolder.quizAnswermodeSpinnerLayout);
            show(quizViewHolder.quizAnswermodeSpinnerBtn);
            show(quizViewHolder.quizAnswermodeLabel);
        }
    }

    public static void setHintsVisible(QuizViewHolder quizViewHolder, boolean visible) {
        setEnabled(quizViewHolder.quizDestinationSpinnerLayout, visible);
        setEnabled(quizViewHolder.quizDestinationSpinnerBtn, visible);
    }

    public static void setFooterVisible(QuizViewHolder quizViewHolder, boolean visible) {
        setEnabled(quizViewHolder.quizSourceSpinnerLayout, visible);
        setEnabled(quizViewHolder.quizSourceSpinnerBtn, visible);
    }

    /**
     * With an empty adapter it returns max(0, startPosition) without an upper bound, since there
     * is no last index to clamp to.
     */
    public static int findPosition(MaterialAutoCompleteTextView autoCompleteTextView, DropdownAdapter adapter, int startPosition) {
        if(adapter == null || adapter.getCount() <= 0) {
            return Math.max(0, startPosition);
        }
        // Clamps the fallback into [0, count-1]. For example, with three items and startPosition 5
        // the result is 2, unless the text matches an item.
        int resolvedPosition = Math.max(0, startPosition);
        if(resolvedPosition >= adapter.getCount()) {
            resolvedPosition = adapter.getCount() - 1;
        }
        if(autoCompleteTextView == null) {
            return resolvedPosition;
        }
        Editable editable = autoCompleteTextView.getText();
        if(TextUtils.isEmpty(editable)) {
            return resolvedPosition;
        }
        // Returns the first item whose text equals the field's text. With items a, b, c and text b
        // the result is 1, whatever startPosition was. Adapter items must be CharSequence, or the
        // cast throws.
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence item = (CharSequence) adapter.getItem(i);
            if(item != null && TextUtils.equals(item, editable)) {
                return i;
            }
        }
        return resolvedPosition;
    }

    /**
     * Returns 0 and leaves the field untouched when there is no field or no items; otherwise it
     * clamps wantedPosition, so -1 becomes 0 and 9 with four items becomes 3.
     */
    public static int selectPosition(MaterialAutoCompleteTextView autoCompleteTextView, DropdownAdapter adapter, int wantedPosition) {
        if(autoCompleteTextView == null || adapter == null || adapter.getCount() <= 0) {
            return 0;
        }
        int resolvedPosition = Math.max(0, wantedPosition);
        if(resolvedPosition >= adapter.getCount()) {
            resolvedPosition = adapter.getCount() - 1;
        }
        CharSequence item = (CharSequence) adapter.getItem(resolvedPosition);
        // The false argument sets the text without filtering the dropdown; a null item is shown as
        // an empty string.
        autoCompleteTextView.setText(item != null ? item : "", false);
        return resolvedPosition;
    }

    /**
     * The view holder itself must not be null; only the context and the review button are checked.
     */
    public static void showIntensiveReview(QuizViewHolder quizViewHolder, Context context) {
        if(context == null || quizViewHolder.bottomStartReviewBtn == null) {
            return;
        }
        quizViewHolder.bottomStartReviewBtn.setText(context.getText(R.string.intensive_review));
        show(quizViewHolder.bottomStartReviewBtn);
        hide(quizViewHolder.bottomStartLearningBtn);
    }

    /**
     * Only a null context stops it; the bottom-bar views are dereferenced without checks. A
     * testMode above 0 shows the progress bar, both buttons and counts. Otherwise only the review
     * button appears, with either the red count or the green badge.
     */
    public static void showReview(QuizViewHolder quizViewHolder, Context context, int testMode, int answerMode, Hashtable srsReviewsStatuses, boolean testLaunchable, int wordsToLearnCount, int wordsToReviewCount, int wordsOrangeCount, int wordsRedCount, int wordsGreyCount) {
        if(context == null) {
            return;
        }
        quizViewHolder.bottomStartReviewBtn.setText(context.getText(R.string.review));
        show(quizViewHolder.bottomStartReviewBtn);
        hide(quizViewHolder.bottomStartLearningBtn);
        if(testMode > 0) {
            // answerMode 0 picks the first key prefix and any other value picks the second; for
            // example, answerMode 1 with green reads key "srs_ecriture_green".
            String srsPrefix = answerMode == 0 ? "srs_reconnaissance_" : "srs_ecriture_";
            int totalGreen = countFor(srsReviewsStatuses, srsPrefix + "green");
            int totalOrange = countFor(srsReviewsStatuses, srsPrefix + "orange");
            int totalRed = countFor(srsReviewsStatuses, srsPrefix + "red");
            int totalGrey = countFor(srsReviewsStatuses, srsPrefix + "grey");
            // Segments are only written when the test can start; otherwise the bar is hidden below
            // and keeps whatever segments it had.
            if(testLaunchable) {
                if(quizViewHolder.srsProgressionBar != null) {
                    quizViewHolder.srsProgressionBar.setSegments(totalGreen, totalOrange, totalRed, totalGrey, true);
                }
            }
            if(testLaunchable) {
                show(quizViewHolder.srsProgressionBar);
            } else {
                hide(quizViewHolder.srsProgressionBar);
            }
            show(quizViewHolder.bottomStartLearningBtn);
            quizViewHolder.bottomStartReviewCountRed.setText(String.valueOf(wordsToReviewCount));
            quizViewHolder.bottomStartLearningCount.setText(String.valueOf(wordsToLearnCount));
            show(quizViewHolder.bottomStartReviewCountRed);
            show(quizViewHolder.bottomStartLearningCount);
            // Nothing to learn disables the learning button and hides its count, but the button
            // stays visible.
            if(wordsToLearnCount < 1) {
                setEnabled(quizViewHolder.bottomStartLearningBtn, false);
                hide(quizViewHolder.bottomStartLearningCount);
            }
            // With no reviews due, the review button stays usable only if some words are orange,
            // red or grey. For example, orange 2, red 0, grey 0 shows the green badge and enables
            // it, and all zeros disable it.
            if(wordsToReviewCount < 1) {
                hide(quizViewHolder.bottomStartReviewCountRed);
                if((wordsOrangeCount + wordsRedCount + wordsGreyCount) > 0) {
                    show(quizViewHolder.bottomStartReviewCountGreen);
                    setEnabled(quizViewHolder.bottomStartReviewBtn, true);
                } else {
                    hide(quizViewHolder.bottomStartReviewCountGreen);
                    setEnabled(quizViewHolder.bottomStartReviewBtn, false);
                }
            }
        } else {
            // This branch never re-enables buttons or hides the learning count, so it relies on
            // the state left by resetViews.
            hide(quizViewHolder.srsProgressionBar);
            if(wordsToReviewCount > 0) {
                quizViewHolder.bottomStartReviewCountRed.setText(String.valueOf(wordsToReviewCount));
                show(quizViewHolder.bottomStartReviewCountRed);
            } else {
                show(quizViewHolder.bottomStartReviewCountGreen);
            }
        }
    }

    /**
     * A null table or a missing key yields 0. A value that is not an Integer makes the cast throw.
     */
    public static int countFor(Hashtable srsReviewsStatuses, String srsMode) {
        if(srsReviewsStatuses == null) {
            return 0;
        }
        Integer count = (Integer) srsReviewsStatuses.get(srsMode);
        return count == null ? 0 : count;
    }
}
