/*
 * Static helpers that drive the quiz screen through the views held by a LearningViewHolder: they
 * switch panels on and off, fill and animate the scoreboard and progress bar, color the right or
 * wrong multiple-choice answer, play the score badge, and set text sizes and line limits for
 * question and correction texts. Nothing is stored between calls; every method works only on the
 * holder, adapters, context and quiz objects passed in. showQuizState and showAnswerMode pick
 * which panels are on screen, and applyQuizStep dispatches to one of the per-kind visibility
 * methods. The highlight, score and result methods then act on views inside those panels.
 * Visibility goes through the inherited hide, show and makeInvisible helpers, and motion through
 * YoYo view animations.
 */
package app.learning.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import app.handwriting.ScoreResult;
import app.quiz4.MultipleChoiceAdapter;
import app.quiz4.MultipleChoiceQuestion;
import app.quiz4.QuestionDeck;
import app.ui.insets.ViewHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import me.grantland.widget.AutofitTextView;
import com.dorrevio.android.jasensei.R;

/**
 * Shared helper methods for quiz UI screens.
 * Groups visibility helpers, progress rendering, answer feedback, and hint presentation.
 */
public abstract class QuizUiHelper extends ViewHelper {

    /**
     * Starts a 150 ms upward slide-out and, right after it without waiting, a 150 ms upward
     * slide-in on the right-answer count; updateProgress calls it together with pulseScore only
     * when fromSelfValidation is true.
     */
    public static void pulseTitle(LearningViewHolder holder) {
        YoYo.with(Techniques.SlideOutUp).duration(150).playOn(holder.scoreboardRightText);
        YoYo.with(Techniques.SlideInUp).duration(150).playOn(holder.scoreboardRightText);
    }

    /**
     * Same pattern as pulseTitle, but sliding downward and applied to the wrong-answer count.
     */
    public static void pulseScore(LearningViewHolder holder) {
        YoYo.with(Techniques.SlideOutDown).duration(150).playOn(holder.scoreboardWrongText);
        YoYo.with(Techniques.SlideInDown).duration(150).playOn(holder.scoreboardWrongText);
    }

    /**
     * Writes the 1-based question number, the deck size and the right and wrong counts into the
     * scoreboard, animating the number only when it changes, and, while the learning top bar is
     * visible, animates the progress bar toward the deck's repetition total.
     */
    public static void updateProgress(
            LearningViewHolder holder,
            Context context,
            QuestionDeck quiz,
            boolean fromSelfValidation
    ) {
        // getIndex is zero-based, so index 0 is displayed as question 1.
        String questionNumber = String.valueOf(quiz.getIndex() + 1);
        // The slide plays only when the displayed text does not equal the new number, so
        // refreshing the same question does not animate it again.
        if (!holder.scoreboardQuestionNumber.getText().equals(questionNumber)) {
            YoYo.with(Techniques.SlideOutUp).duration(100).playOn(holder.scoreboardQuestionNumber);
            YoYo.with(Techniques.SlideInUp).duration(100).playOn(holder.scoreboardQuestionNumber);
        }
        if (fromSelfValidation) {
            pulseTitle(holder);
            pulseScore(holder);
        }
        // The texts are set after the animations are started, so the sliding views show the new
        // values.
        holder.scoreboardQuestionNumber.setText(String.valueOf(questionNumber));
        holder.scoreboardQuestionTotal.setText(String.valueOf(quiz.getSize()));
        holder.scoreboardRightText.setText(String.valueOf(quiz.getCorrectCount()));
        holder.scoreboardWrongText.setText(String.valueOf(quiz.getIncorrectCount()));

        // The progress bar is only updated while the learning top bar is visible; with a nonzero
        // mode in showAnswerMode that bar is hidden and the progress bar is left as it was.
        if (getVisibility(holder.topbarLearningArea) == View.VISIBLE) {
            holder.learningProgressBar.getProgressDrawable().setColorFilter(
                    ContextCompat.getColor(context, R.color.ja_green), PorterDuff.Mode.SRC_ATOP);
            // Each question is worth 3000 units and each repetition 1000, so the bar is full at
            // three repetitions per question; for example 10 questions give a max of 30000, and 7
            // repetitions give 7000, about 23 percent.
            int maxValue = quiz.getSize() * 3000;
            int answersValue = quiz.getTotalRepetitions() * 1000;
            holder.learningProgressBar.setMax(maxValue);
            // setMax runs first so the target is measured against the new maximum; the animator
            // then moves progress from its current value over 500 ms with deceleration instead of
            // jumping.
            ObjectAnimator animator = ObjectAnimator.ofInt(holder.learningProgressBar, "progress", answersValue);
            animator.setDuration(500);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }
    }

    /**
     * A null view is skipped, so callers can pass views absent from the current layout; unlike
     * applyLineLimit it leaves single-line mode as it is.
     */
    public static void applyMaxLines(TextView textView, int lines) {
        if (textView == null) return;
        textView.setMaxLines(lines);
    }

    /**
     * Single-line mode is on only for a limit of 1 and switched off for any larger limit;
     * setMaxLines follows so the requested limit is the last one applied.
     */
    public static void applyLineLimit(TextView textView, int lines) {
        if (textView == null) return;
        textView.setSingleLine(lines == 1);
        textView.setMaxLines(lines);
    }

    /**
     * A null view is skipped, as in the other apply helpers.
     */
    public static void applyTextSizeRes(TextView textView, int sizeResId) {
        if (textView == null) return;
        // getDimension already returns pixels for the current density. The size is applied as
        // COMPLEX_UNIT_PX so it is not scaled a second time. An AutofitTextView fits its text
        // under its own maximum, so that maximum takes the size too.
        float px = textView.getResources().getDimension(sizeResId);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        if (textView instanceof AutofitTextView) ((AutofitTextView) textView).setMaxTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /**
     * Mode 0 shows the learning top bar and hides the scoreboard; any other mode does the reverse,
     * and then submode 0 hides the test timer while any other submode shows it. The assistants bar
     * is hidden in every case.
     */
    public static void showAnswerMode(LearningViewHolder holder, int mode, int submode) {
        hide(holder.topbarAssistantsArea);
        if (mode == 0) {
            show(holder.topbarLearningArea);
            hide(holder.scoreboardArea);
        } else {
            hide(holder.topbarLearningArea);
            show(holder.scoreboardArea);
            if (submode == 0) {
                hide(holder.scoreboardTestTimer);
            } else {
                show(holder.scoreboardTestTimer);
            }
        }
    }

    /**
     * Shows the score over a colored badge: below 50 red, 50 to 69 orange, 70 and up green; for
     * example 65 picks orange. The logic matches playScoreAnimation called with fixed bounds of 50
     * and 70.
     */
    public static void showScoreFeedback(LearningViewHolder holder, int score) {
        int goodThreshold = 70;
        int badThreshold = 50;
        LottieAnimationView targetIcon = holder.drawingScoreBackgroundGreen;
        holder.drawingScoreAnimationText.setText(String.valueOf(score));
        if (score < badThreshold) {
            targetIcon = holder.drawingScoreBackgroundRed;
        } else if (score < goodThreshold) {
            targetIcon = holder.drawingScoreBackgroundOrange;
        }
        // The lambdas need an effectively final reference, so the chosen badge is copied after the
        // branches have finished reassigning targetIcon.
        LottieAnimationView targetIconFinal = targetIcon;
        // The badge fades in over 500 ms, waits 1000 ms, fades out over 400 ms and then becomes
        // INVISIBLE; its own Lottie animation starts as the fade-in begins.
        YoYo.with(Techniques.FadeIn)
                .duration(500)
                .onStart(animator1 -> {
                    targetIconFinal.setVisibility(View.VISIBLE);
                    targetIconFinal.playAnimation();
                })
                .onEnd(animator -> {
                    YoYo.with(Techniques.FadeOut)
                            .delay(1000)
                            .duration(400)
                            .onEnd(animator1 -> targetIconFinal.setVisibility(View.INVISIBLE))
                            .playOn(targetIconFinal);
                })
                .playOn(targetIcon);
        // The number runs the same timeline in parallel with the badge, so both disappear about
        // 1.9 s after the call.
        YoYo.with(Techniques.FadeIn)
                .duration(500)
                .onStart(animator -> holder.drawingScoreAnimationText.setVisibility(View.VISIBLE))
                .onEnd(animator -> {
                    YoYo.with(Techniques.FadeOut)
                            .delay(1000)
                            .duration(400)
                            .onEnd(animator1 -> holder.drawingScoreAnimationText.setVisibility(View.INVISIBLE))
                            .playOn(holder.drawingScoreAnimationText);
                })
                .playOn(holder.drawingScoreAnimationText);
    }

    /**
     * Same feedback as showScoreFeedback with caller-chosen bounds: threshold is the lowest score
     * that is not red and goodEnough the lowest green one; with 40 and 80, a score of 60 shows
     * orange. If goodEnough is not above threshold, no score reaches the orange branch.
     */
    public static void playScoreAnimation(LearningViewHolder holder, int score, int threshold, int goodEnough) {
        int goodThreshold = goodEnough;
        int badThreshold = threshold;
        LottieAnimationView targetIcon = holder.drawingScoreBackgroundGreen;
        holder.drawingScoreAnimationText.setText(String.valueOf(score));
        if (score < badThreshold) {
            targetIcon = holder.drawingScoreBackgroundRed;
        } else if (score < goodThreshold) {
            targetIcon = holder.drawingScoreBackgroundOrange;
        }
        LottieAnimationView targetIconFinal = targetIcon;
        YoYo.with(Techniques.FadeIn)
                .duration(500)
                .onStart(animator -> {
                    targetIconFinal.setVisibility(View.VISIBLE);
                    targetIconFinal.playAnimation();
                })
                .onEnd(animator -> {
                    YoYo.with(Techniques.FadeOut)
                            .delay(1000)
                            .duration(400)
                            .onEnd(animator1 -> targetIconFinal.setVisibility(View.INVISIBLE))
                            .playOn(targetIconFinal);
                })
                .playOn(targetIcon);
        YoYo.with(Techniques.FadeIn)
                .duration(500)
                .onStart(animator -> holder.drawingScoreAnimationText.setVisibility(View.VISIBLE))
                .onEnd(animator -> {
                    YoYo.with(Techniques.FadeOut)
                            .delay(1000)
                            .duration(400)
                            .onEnd(animator1 -> holder.drawingScoreAnimationText.setVisibility(View.INVISIBLE))
                            .playOn(holder.drawingScoreAnimationText);
                })
                .playOn(holder.drawingScoreAnimationText);
    }

    /**
     * Colors the item at the question's right answer position light green in whichever answer grid
     * is visible; the SVG grid is checked first, so it takes precedence when both are visible.
     */
    public static void highlightRightAnswer(
            LearningViewHolder holder,
            Context context,
            MultipleChoiceQuestion lastQuestion,
            BaseQuickAdapter multipleChoiceSvgAdapter,
            BaseQuickAdapter multipleChoiceAdapter
    ) {
        if (context == null) return;
        // The property must be present and hold an Integer, because the cast unboxes it directly
        // to int.
        int rightAnswerPosition = (int) lastQuestion.getProperties().get("rightAnswerPosition");
        View view;
        if (getVisibility(holder.multichoiceSvgArea) == View.VISIBLE && multipleChoiceSvgAdapter != null) {
            view = multipleChoiceSvgAdapter.getViewByPosition(rightAnswerPosition, R.id.button_test_multichoice_cardview);
            // A null item view is skipped, so nothing is highlighted for that position.
            if (view != null) {
                ((CardView) view).setCardBackgroundColor(ContextCompat.getColorStateList(context, R.color.ja_light_green));
            }
        } else if (getVisibility(holder.multichoiceArea) == View.VISIBLE && multipleChoiceAdapter != null) {
            view = multipleChoiceAdapter.getViewByPosition(rightAnswerPosition, R.id.button_test_multichoice);
            if (view != null) {
                // Only with the plain MultipleChoiceAdapter is the button text replaced, and only
                // when rightAnswerValue is a String.
                if (multipleChoiceAdapter instanceof MultipleChoiceAdapter) {
                    Object rightAnswerValue = lastQuestion.getProperties().get("rightAnswerValue");
                    if (rightAnswerValue instanceof String) {
                        ((MaterialButton) view).setText((String) rightAnswerValue);
                    }
                }
                // The button gets a light green background tint and green text, as opposed to the
                // light red and red used by highlightWrongAnswer.
                ViewCompat.setBackgroundTintList((MaterialButton) view, ContextCompat.getColorStateList(context, R.color.ja_light_green));
                ((MaterialButton) view).setTextColor(ContextCompat.getColor(context, R.color.ja_green));
            }
        }
    }

    /**
     * Counterpart of highlightRightAnswer for the answer the learner gave: it reads
     * givenAnswerPosition instead and colors that item light red with red text, again checking the
     * SVG grid first.
     */
    public static void highlightWrongAnswer(
            LearningViewHolder holder,
            Context context,
            MultipleChoiceQuestion lastQuestion,
            BaseQuickAdapter multipleChoiceSvgAdapter,
            BaseQuickAdapter multipleChoiceAdapter
    ) {
        // As with the right answer, this property must be present as an Integer for the unboxing
        // cast.
        int givenAnswerPosition = (int) lastQuestion.getProperties().get("givenAnswerPosition");
        View view;
        if (getVisibility(holder.multichoiceSvgArea) == View.VISIBLE && multipleChoiceSvgAdapter != null) {
            view = multipleChoiceSvgAdapter.getViewByPosition(givenAnswerPosition, R.id.button_test_multichoice_cardview);
            if (view != null) {
                ((MaterialCardView) view).setCardBackgroundColor(ContextCompat.getColorStateList(context, R.color.ja_light_red));
            }
        } else if (getVisibility(holder.multichoiceArea) == View.VISIBLE && multipleChoiceAdapter != null) {
            view = multipleChoiceAdapter.getViewByPosition(givenAnswerPosition, R.id.button_test_multichoice);
            if (view != null) {
                ViewCompat.setBackgroundTintList((MaterialButton) view, ContextCompat.getColorStateList(context, R.color.ja_light_red));
                ((MaterialButton) view).setTextColor(ContextCompat.getColor(context, R.color.ja_red));
            }
        }
    }

    /**
     * The review sheet and its button are made visible before the 350 ms slide-in, so the
     * animation plays on a shown view.
     */
    public static void showBottomPanel(LearningViewHolder holder) {
        show(holder.reviewSheetArea);
        show(holder.reviewSheetButton);
        YoYo.with(Techniques.SlideInUp).duration(350).playOn(holder.reviewSheetArea);
    }

    /**
     * The sheet is shown first so the 250 ms slide-out is visible even if the sheet was hidden,
     * and it is hidden only in the end callback, after the slide finishes.
     */
    public static void hideBottomPanel(LearningViewHolder holder) {
        show(holder.reviewSheetArea);
        show(holder.reviewSheetButton);
        YoYo.with(Techniques.SlideOutDown).duration(250).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                hide(holder.reviewSheetArea);
            }
        }).playOn(holder.reviewSheetArea);
    }

    public static void flipInButton(LearningViewHolder holder) {
        // Flips the correction area in around its horizontal axis over 500 ms.
        YoYo.with(Techniques.FlipInX).duration(500).playOn(holder.correctionDataArea);
    }

    /**
     * The oops button is made invisible only in the end callback, so the 400 ms zoom-out is seen
     * first.
     */
    public static void hideWithZoom(LearningViewHolder holder) {
        YoYo.with(Techniques.ZoomOut)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        makeInvisible(holder.selfValidationOopsButton);
                    }
                })
                .duration(400).playOn(holder.selfValidationOopsButton);
    }

    /**
     * The text is set and the button shown before the 300 ms fade-in starts.
     */
    public static void showTextWithFade(LearningViewHolder holder, int textResId) {
        holder.selfValidationOopsButton.setText(textResId);
        show(holder.selfValidationOopsButton);
        YoYo.with(Techniques.FadeIn).duration(300).playOn(holder.selfValidationOopsButton);
    }

    /**
     * Null views and views that are not VISIBLE are skipped, so callers can pass every candidate
     * and only the shown ones fade in over 700 ms.
     */
    public static void fadeInViews(View... views) {
        for (View view : views) {
            if (view != null && view.getVisibility() == View.VISIBLE) {
                YoYo.with(Techniques.FadeIn).duration(700).playOn(view);
            }
        }
    }

    /**
     * Hides every answer panel, the next-question button and the review sheet, then shows the
     * panel for featureType 0 to 4; any other value leaves all of them hidden.
     */
    public static void showQuizState(LearningViewHolder holder, int featureType) {
        hide(holder.drawingArea);
        hide(holder.drawingRecyclerView);
        hide(holder.multichoiceArea);
        hide(holder.multichoiceSvgArea);
        hide(holder.correctionDataArea);
        hide(holder.selfValidationArea);
        hide(holder.speakingArea);
        hide(holder.moveToNextQuestion);
        hide(holder.reviewSheetArea);
        switch (featureType) {
            case 0:
                show(holder.drawingArea);
                // The drawing error feedback is made invisible, and the review sheet, disagree
                // control and recycler area stay hidden until showAnswerResult reveals the result
                // views.
                makeInvisible(holder.drawingDisplayErrorFeedback);
                show(holder.drawingRecyclerView);
                hide(holder.drawingReviewSheet);
                hide(holder.drawingDisagree);
                hide(holder.drawingRecyclerViewArea);
                hide(holder.reviewSheetArea);
                break;
            case 1:
                show(holder.multichoiceArea);
                hide(holder.reviewSheetArea);
                break;
            case 2:
                show(holder.multichoiceSvgArea);
                hide(holder.reviewSheetArea);
                break;
            case 3:
                show(holder.correctionDataArea);
                show(holder.selfValidationArea);
                makeInvisible(holder.selfValidationOopsButton);
                hide(holder.reviewSheetArea);
                break;
            case 4:
                show(holder.speakingArea);
                // The speaking panel hides the audio assistant, and it is the only case that shows
                // the next-question button.
                hide(holder.audioAssistantArea);
                show(holder.moveToNextQuestion);
                hide(holder.reviewSheetArea);
                break;
        }
    }

    /**
     * Only steps 0, 1, 4, 5 and 13 are passed on to a visibility method with the same hint mode;
     * any other step changes nothing.
     */
    public static void applyQuizStep(
            LearningViewHolder holder,
            int step,
            int currentHintMode
    ) {
        switch (step) {
            case 0:
                applyInputVisibility(holder, currentHintMode);
                break;
            case 1:
                applyAnswerVisibility(holder, currentHintMode);
                break;
            case 4:
                applyQuestionVisibility(holder, currentHintMode);
                break;
            case 5:
                applySecondaryVisibility(holder, currentHintMode);
                break;
            case 13:
                applyHintVisibility(holder, currentHintMode);
                break;
        }
    }

    /**
     * Hint mode 0 shows the drawing, 1 the text with its family line, 2 the audio with the family
     * line, and 3 the text alone; any other mode leaves all four views hidden.
     */
    public static void applyQuestionVisibility(LearningViewHolder holder, int hintMode) {
        hide(holder.questionAudio);
        hide(holder.questionKanaText);
        hide(holder.questionKanaDrawing);
        hide(holder.questionKanaTextFamily);
        // Setting GONE explicitly after hide leaves all four views at GONE whatever hide sets, so
        // every branch starts from the same state.
        holder.questionAudio.setVisibility(View.GONE);
        holder.questionKanaText.setVisibility(View.GONE);
        holder.questionKanaDrawing.setVisibility(View.GONE);
        holder.questionKanaTextFamily.setVisibility(View.GONE);
        switch (hintMode) {
            case 0:
                holder.questionKanaDrawing.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.questionKanaText.setVisibility(View.VISIBLE);
                if (hintMode == 1) {
                    holder.questionKanaTextFamily.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                holder.questionAudio.setVisibility(View.VISIBLE);
                holder.questionKanaTextFamily.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.questionKanaText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Mode 0 shows the drawing and mode 1 the text; every other mode returns with both hidden.
     */
    public static void applySecondaryVisibility(LearningViewHolder holder, int hintMode) {
        hide(holder.questionKanjiText);
        hide(holder.questionKanjiDrawing);
        if (hintMode != 0) {
            if (hintMode == 1) {
                holder.questionKanjiText.setVisibility(View.VISIBLE);
                holder.questionKanjiDrawing.setVisibility(View.GONE);
                return;
            }
            return;
        }
        holder.questionKanjiDrawing.setVisibility(View.VISIBLE);
        holder.questionKanjiText.setVisibility(View.GONE);
    }

    /**
     * Both Japanese texts are cleared and all five views hidden first. Mode 0 shows the English
     * text, the audio assistant and the top assistant bar and removes the reading assistant; mode
     * 1 shows the question audio and removes the audio assistant; any other mode shows nothing.
     * The Japanese area is not reopened here in any mode.
     */
    public static void applyInputVisibility(LearningViewHolder holder, int hintMode) {
        hide(holder.questionAudio);
        hide(holder.questionPhraseEnglishText);
        hide(holder.questionPhraseJapaneseArea);
        hide(holder.questionPhraseJapaneseKanji);
        hide(holder.questionPhraseJapaneseRomaji);
        holder.questionPhraseJapaneseKanji.setText("");
        holder.questionPhraseJapaneseRomaji.setText("");
        if (hintMode == 0) {
            holder.questionPhraseEnglishText.setVisibility(View.VISIBLE);
            holder.readingAssistantArea.setVisibility(View.GONE);
            holder.audioAssistantArea.setVisibility(View.VISIBLE);
            holder.audioAssistantButton.setVisibility(View.VISIBLE);
            holder.topbarAssistantsArea.setVisibility(View.VISIBLE);
        } else if (hintMode == 1) {
            holder.questionAudio.setVisibility(View.VISIBLE);
            holder.audioAssistantArea.setVisibility(View.GONE);
        }
    }

    /**
     * Mode 0 shows the radical drawing and mode 1 the radical text and name; other modes leave all
     * of them hidden. The radical-in-kanji view stays hidden in every mode.
     */
    public static void applyHintVisibility(LearningViewHolder holder, int hintMode) {
        hide(holder.questionRadicalText);
        hide(holder.questionRadicalName);
        hide(holder.questionRadicalDrawing);
        hide(holder.radicalInKanjiQuestion);
        if (hintMode != 0) {
            if (hintMode == 1) {
                holder.questionRadicalText.setVisibility(View.VISIBLE);
                holder.questionRadicalName.setVisibility(View.VISIBLE);
                holder.questionRadicalDrawing.setVisibility(View.GONE);
                return;
            }
            return;
        }
        holder.questionRadicalDrawing.setVisibility(View.VISIBLE);
        holder.questionRadicalText.setVisibility(View.GONE);
    }

    /**
     * Modes 0 to 3 show the word text, mode 4 shows only the question audio and removes the audio
     * assistant, and any other mode leaves everything hidden.
     */
    public static void applyAnswerVisibility(LearningViewHolder holder, int hintMode) {
        hide(holder.questionAudio);
        hide(holder.questionWordText);
        hide(holder.questionWordJapaneseArea);
        hide(holder.questionWordJapaneseKanji);
        hide(holder.questionWordJapaneseRomaji);
        holder.questionWordJapaneseKanji.setText("");
        holder.questionWordJapaneseRomaji.setText("");
        if (hintMode != 0 && hintMode != 1 && hintMode != 2 && hintMode != 3) {
            if (hintMode == 4) {
                holder.questionAudio.setVisibility(View.VISIBLE);
                holder.audioAssistantArea.setVisibility(View.GONE);
                return;
            }
            return;
        }
        holder.questionWordText.setVisibility(View.VISIBLE);
        // Within the text modes, mode 3 removes the reading assistant, while modes 0 to 2 show the
        // audio assistant and its button.
        if (hintMode == 3) {
            holder.readingAssistantArea.setVisibility(View.GONE);
        } else if (hintMode == 0 || hintMode == 1 || hintMode == 2) {
            holder.audioAssistantArea.setVisibility(View.VISIBLE);
            holder.audioAssistantButton.setVisibility(View.VISIBLE);
        }
    }

    /** Length category of question texts. */
    public enum QuestionLength {
        CHARACTER, WORD, PHRASE;
        /**
         * values() returns a new array on each call, so callers may change the returned array
         * without affecting the enum.
         */
        public static QuestionLength[] allValues() { return QuestionLength.values(); }
    }

    /** Length category of correction texts. */
    public enum CorrectionLength {
        CHARACTER, WORD, PHRASE;
        public static CorrectionLength[] allValues() { return CorrectionLength.values(); }
    }

    /**
     * A null length falls back to WORD. CHARACTER uses the short sizes with one line, WORD the
     * medium sizes with two, and PHRASE the long sizes with three; the Japanese phrase kanji has
     * its own size set but shares the same line limit.
     */
    public static void applyQuestionTextSizes(LearningViewHolder holder, QuestionLength length) {
        if (holder == null) return;
        QuestionLength resolved = (length == null) ? QuestionLength.WORD : length;

        int primarySize;
        int japaneseSize;
        int maxLines;

        switch (resolved) {
            case CHARACTER:
                primarySize = R.dimen.quiz_text_question_primary_short;
                japaneseSize = R.dimen.quiz_text_question_japanese_short;
                maxLines = 1;
                break;
            case PHRASE:
                primarySize = R.dimen.quiz_text_question_primary_long;
                japaneseSize = R.dimen.quiz_text_question_japanese_long;
                maxLines = 3;
                break;
            case WORD:
            default:
                primarySize = R.dimen.quiz_text_question_primary_medium;
                japaneseSize = R.dimen.quiz_text_question_japanese_medium;
                maxLines = 2;
                break;
        }

        applyTextSizeRes(holder.questionKanaText, primarySize);
        applyTextSizeRes(holder.questionKanjiText, primarySize);
        applyTextSizeRes(holder.questionRadicalText, primarySize);
        applyTextSizeRes(holder.questionWordText, primarySize);
        applyTextSizeRes(holder.questionPhraseEnglishText, primarySize);

        // Secondary, helper and note texts take one fixed size whatever the length; only the
        // primary texts and the phrase kanji change with it.
        applyTextSizeRes(holder.questionPhraseJapaneseKanji, japaneseSize);
        applyTextSizeRes(holder.questionWordJapaneseKanji, R.dimen.quiz_text_question_secondary);
        applyTextSizeRes(holder.questionWordJapaneseRomaji, R.dimen.quiz_text_question_secondary);
        applyTextSizeRes(holder.questionPhraseJapaneseRomaji, R.dimen.quiz_text_question_secondary);
        applyTextSizeRes(holder.questionOnkunReadings, R.dimen.quiz_text_question_secondary);
        applyTextSizeRes(holder.questionRadicalName, R.dimen.quiz_text_question_secondary);

        applyTextSizeRes(holder.questionKanaTextFamily, R.dimen.quiz_text_question_helper);
        applyTextSizeRes(holder.radicalInKanjiQuestion, R.dimen.quiz_text_question_helper);
        applyTextSizeRes(holder.questionWordPos, R.dimen.quiz_text_question_helper);

        applyTextSizeRes(holder.questionPersonalNotes, R.dimen.quiz_text_question_note);
        applyTextSizeRes(holder.questionComment, R.dimen.quiz_text_question_note);

        // Line limits go only to the six primary views; for example PHRASE lets each wrap to three
        // lines, while CHARACTER forces single-line mode.
        applyLineLimit(holder.questionKanaText, maxLines);
        applyLineLimit(holder.questionKanjiText, maxLines);
        applyLineLimit(holder.questionRadicalText, maxLines);
        applyLineLimit(holder.questionWordText, maxLines);
        applyLineLimit(holder.questionPhraseEnglishText, maxLines);
        applyLineLimit(holder.questionPhraseJapaneseKanji, maxLines);
    }

    /**
     * A null length falls back to WORD. CHARACTER allows 2 answer lines and 1 kanji line, WORD 2
     * and 2, and PHRASE 3 and 3; the on and kun readings keep one size and one line in every case.
     */
    public static void applyCorrectionTextSizes(LearningViewHolder holder, CorrectionLength length) {
        if (holder == null) return;
        CorrectionLength resolved = (length == null) ? CorrectionLength.WORD : length;

        int answerSize;
        int kanjiSize;
        int maxLines;
        int kanjiMaxLines;

        switch (resolved) {
            case CHARACTER:
                answerSize = R.dimen.quiz_text_correction_answer_short;
                kanjiSize = R.dimen.quiz_text_correction_japanese_short;
                maxLines = 2;
                kanjiMaxLines = 1;
                break;
            case PHRASE:
                answerSize = R.dimen.quiz_text_correction_answer_long;
                kanjiSize = R.dimen.quiz_text_correction_japanese_long;
                maxLines = 3;
                kanjiMaxLines = 3;
                break;
            case WORD:
            default:
                answerSize = R.dimen.quiz_text_correction_answer_medium;
                kanjiSize = R.dimen.quiz_text_correction_japanese_medium;
                maxLines = 2;
                kanjiMaxLines = 2;
                break;
        }

        applyTextSizeRes(holder.correctionRightAnswerText, answerSize);
        applyTextSizeRes(holder.correctionRightAnswerKanji, kanjiSize);
        applyTextSizeRes(holder.correctionRightAnswerOnReadings, R.dimen.quiz_text_correction_reading);
        applyTextSizeRes(holder.correctionRightAnswerKunReadings, R.dimen.quiz_text_correction_reading);

        // applyMaxLines is used here, so any single-line mode set elsewhere on these views is left
        // untouched.
        applyMaxLines(holder.correctionRightAnswerText, maxLines);
        applyMaxLines(holder.correctionRightAnswerKanji, kanjiMaxLines);
        applyMaxLines(holder.correctionRightAnswerOnReadings, 1);
        applyMaxLines(holder.correctionRightAnswerKunReadings, 1);
    }

    /**
     * Opens the drawing review sheet and error feedback and shows the disagree control only when
     * showEdit is true. It redraws the reference only when both a result and a drawing surface
     * exist. When showHelp2 is set and answerId is 1, it draws the animated example at 100
     * progress.
     */
    public static void showAnswerResult(
            LearningViewHolder holder,
            int answerId,
            boolean showEdit,
            ScoreResult result,
            boolean showHelp1,
            boolean showHelp2
    ) {
        show(holder.drawingReviewSheet);
        show(holder.drawingDisplayErrorFeedback);

        if (showEdit) {
            show(holder.drawingDisagree);
        } else {
            hide(holder.drawingDisagree);
        }

        if (result != null && holder.drawingSurface != null) {
            holder.drawingSurface.drawKanjiReference(result, showHelp1);
        }

        if (showHelp2 && answerId == 1) {
            holder.drawingHelperAnimatedExample.drawProgress(100f);
        }
    }

    /**
     * Hides the three views that showAnswerResult shows, so these two calls undo each other for
     * those views.
     */
    public static void hideResultViews(LearningViewHolder holder) {
        hide(holder.drawingDisagree);
        hide(holder.drawingReviewSheet);
        hide(holder.drawingDisplayErrorFeedback);
    }

    /**
     * The correction area and the oops button are made invisible, and the four correction texts
     * are hidden.
     */
    public static void showResultButtons(LearningViewHolder holder) {
        makeInvisible(holder.correctionDataArea);
        makeInvisible(holder.selfValidationOopsButton);
        hide(holder.correctionRightAnswerKanji);
        hide(holder.correctionRightAnswerText);
        hide(holder.correctionRightAnswerKunReadings);
        hide(holder.correctionRightAnswerOnReadings);
    }
}
