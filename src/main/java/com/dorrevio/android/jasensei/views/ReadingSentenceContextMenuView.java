/*
 * Builds and runs a floating context menu for a reading sentence: a card with an arrow, a row of
 * sentence actions, a second row of audio controls, and optional translation and message cards
 * stacked below it. buildLayout creates every child view once in the constructor, then wires the
 * click handlers and applies the colors, so all later methods can assume the views exist. The
 * field mode records which row is showing; showMenu and showAudioControls switch it, and
 * showMessage and showTranslation do nothing unless the menu row is active. Button presses are
 * passed on to a single Listener, while the host pushes playback state back in through
 * updateAudioState.
 */
package com.dorrevio.android.jasensei.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.R;

import app.display.UiUtils;

public class ReadingSentenceContextMenuView extends FrameLayout {
    /**
     * Fixed palette shared by the icon tints, the card surfaces and the seek bar track. The light
     * or dark variant is chosen from nightMode in applyTheme.
     */
    public static final int DARK_TINT = Color.rgb(42, 60, 80);
    public static final int ACCENT_TINT = Color.rgb(48, 105, 148);
    public static final int LIGHT_SURFACE = Color.rgb(255, 255, 255);
    public static final int DARK_SURFACE = Color.rgb(37, 49, 62);
    public static final int LIGHT_STROKE = Color.rgb(210, 216, 222);
    public static final int DARK_STROKE = Color.rgb(91, 108, 122);

    /**
     * Callbacks for every control in both rows. Every click handler below checks for a null
     * listener first, so clicks before setListener are dropped.
     */
    public interface Listener {
        void onRewindClicked();
        void onTranslateClicked();
        void onDetailsClicked();
        void onSpeakClicked();
        void onLockClicked();
        void onMessageDismissed();
        void onFuriganaClicked();
        void onPlayClicked();
        void onSpeedClicked();
        void onSeek(int progress);
    }

    public Listener listener;
    public MaterialCardView mainCard;
    public MaterialCardView translationCard;
    public TextView translationText;
    public MaterialCardView messageCard;
    public TextView messageText;
    public ArrowView topArrow;
    public ArrowView bottomArrow;
    public LinearLayout primaryRow;
    public LinearLayout audioRow;
    public MaterialButton speakButton;
    public MaterialButton furiganaButton;
    public MaterialButton translateButton;
    public MaterialButton detailsButton;
    public View separator1;
    public View separator2;
    public View separator3;
    public MaterialButton rewindButton;
    public MaterialButton playButton;
    public SeekBar seekBar;
    public MaterialButton speedButton;
    public MaterialButton lockButton;
    public boolean nightMode;
    /**
     * True only while updateAudioState sets the seek bar position itself, so the change listener
     * can tell those updates apart from user drags and skip onSeek.
     */
    public boolean updatingProgress;
    /**
     * Set from the last updateAudioState call. User drags report onSeek through onProgressChanged
     * only while this is true.
     */
    public boolean audioPlaying;
    /** 1 = menu, 2 = audio controls */
    public int mode = 1;

    /**
     * Posted by showMessage to auto-hide the message. It passes true, so a timeout notifies
     * onMessageDismissed, while the internal hides pass false and stay silent.
     */
    public final Runnable hideMessageRunnable = new Runnable() {
        @Override
        public void run() {
            hideMessage(true);
        }
    };

    public ReadingSentenceContextMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    public ReadingSentenceContextMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        applyTheme();
    }

    /**
     * Hiding the furigana button also hides any visible message, because showMessage only allows
     * messages while this button is visible.
     */
    public void setFuriganaHelpVisible(boolean visible) {
        furiganaButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) hideMessage(false);
        updateSeparators();
        requestLayout();
    }

    public void setDetailsVisible(boolean visible) {
        detailsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateSeparators();
        requestLayout();
    }

    /**
     * When the menu sits below the sentence, the top arrow shows and points up at it; otherwise
     * the bottom arrow points down. Both directions are reset on each call, so only visibility
     * depends on the argument.
     */
    public void setMenuBelowSentence(boolean below) {
        topArrow.setVisibility(below ? View.VISIBLE : View.GONE);
        bottomArrow.setVisibility(below ? View.GONE : View.VISIBLE);
        topArrow.setPointingUp(true);
        bottomArrow.setPointingUp(false);
    }

    public void showMenu() {
        mode = 1;
        primaryRow.setVisibility(View.VISIBLE);
        audioRow.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    /**
     * Any message and translation are closed before switching rows, because both belong to the
     * menu row. The width is recomputed from the current screen width, so a change since
     * construction, such as rotation, is picked up.
     */
    public void showAudioControls() {
        mode = 2;
        hideMessage(false);
        hideTranslation();
        updateAudioRowWidth();
        primaryRow.setVisibility(View.GONE);
        audioRow.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public void showMessage(CharSequence message) {
        // Messages are tied to the furigana help, so they are dropped in audio mode or when that
        // button is hidden.
        if (mode != 1 || furiganaButton.getVisibility() != View.VISIBLE) return;

        messageText.setText(message);
        messageCard.setVisibility(View.VISIBLE);
        // Removing the pending hide first restarts the 8 second timer, so a second message gets
        // its full time instead of vanishing early.
        removeCallbacks(hideMessageRunnable);
        postDelayed(hideMessageRunnable, 8000L);
        requestLayout();
    }

    /**
     * The pending hide is cancelled before the visibility check, so a stale timer is cleared even
     * when the card is already gone. The listener is only told when a visible card was actually
     * closed.
     */
    public final void hideMessage(boolean notifyListener) {
        removeCallbacks(hideMessageRunnable);
        if (messageCard.getVisibility() != View.VISIBLE) return;

        messageCard.setVisibility(View.GONE);
        requestLayout();

        if (notifyListener && listener != null) listener.onMessageDismissed();
    }

    /**
     * A null translation shows an empty card rather than failing. The translate icon switches to
     * the accent tint while the card is open.
     */
    public void showTranslation(CharSequence translation) {
        if (mode != 1) return;

        translationText.setText(translation != null ? translation : "");
        translationCard.setVisibility(View.VISIBLE);
        setTranslationButtonActive(true);
        requestLayout();
    }

    /**
     * Also resets the translate icon to the normal tint. This runs whether or not the card was
     * showing.
     */
    public void hideTranslation() {
        if (translationCard != null) {
            translationCard.setVisibility(View.GONE);
        }

        setTranslationButtonActive(false);
        requestLayout();
    }

    public boolean isTranslationShowing() {
        return translationCard != null && translationCard.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes the side cards before hiding the whole view, so the next showMenu starts without a
     * stale message or translation.
     */
    public void hide() {
        hideMessage(false);
        hideTranslation();
        setVisibility(View.GONE);
    }

    /**
     * Pushes playback state into the audio row. With no known duration the bar uses a 1000 scale,
     * so progress 1500 with duration 0 is clamped to 1000. Progress 1500 with duration 1200 is
     * clamped to 1200, and negative progress becomes 0.
     */
    public void updateAudioState(boolean playing, int progress, int duration, boolean speedEnabled, boolean lockEnabled) {
        int max = duration > 0 ? duration : 1000;
        int clampedProgress = Math.max(0, Math.min(progress, max));

        playButton.setIconResource(playing ? R.drawable.ic_stop_pause_audio_black : R.drawable.ic_play_arrow_black_24dp);
        playButton.setIconTint(ColorStateList.valueOf(DARK_TINT));
        playButton.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        seekBar.setMax(max);
        // The flag wraps only the programmatic setProgress, so onProgressChanged and
        // onStopTrackingTouch fired by it do not report a seek.
        updatingProgress = true;
        seekBar.setProgress(clampedProgress);
        updatingProgress = false;
        // A positive duration counts as playing even when the playing argument is false.
        audioPlaying = duration > 0 || playing;

        // Disabled speed and lock buttons stay clickable; only their alpha, weight and tint are
        // dimmed.
        speedButton.setAlpha(speedEnabled ? 1f : 0.72f);
        speedButton.setTypeface(Typeface.DEFAULT, speedEnabled ? Typeface.BOLD : Typeface.NORMAL);

        lockButton.setAlpha(lockEnabled ? 1f : 0.62f);
        lockButton.setIconTint(ColorStateList.valueOf(lockEnabled ? ACCENT_TINT : DARK_TINT));
    }

    public int getMode() {
        return mode;
    }

    public final int dp(float value) {
        return UiUtils.dpToPx(getContext(), value);
    }

    /**
     * The view tree is a vertical column of top arrow, main card, translation card, message card
     * and bottom arrow. The order of addView calls is the order on screen. Children are not
     * clipped, so card shadows and arrows can draw outside their bounds.
     */
    public final void buildLayout(Context context) {
        setClipChildren(false);
        setClipToPadding(false);
        setClickable(false);

        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setGravity(Gravity.CENTER_HORIZONTAL);
        menu.setClipChildren(false);
        menu.setClipToPadding(false);
        addView(menu, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        topArrow = new ArrowView(context);
        menu.addView(topArrow, new LinearLayout.LayoutParams(dp(18), dp(8)));

        mainCard = new MaterialCardView(context);
        mainCard.setRadius(dp(12));
        mainCard.setCardElevation(dp(4));
        mainCard.setStrokeWidth(1);
        // Compat padding reserves room inside the card for its shadow, so the arrows sit against
        // the shadow edge rather than the visible surface.
        mainCard.setUseCompatPadding(true);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        menu.addView(mainCard, cardParams);

        FrameLayout content = new FrameLayout(context);
        content.setPadding(dp(8), dp(4), dp(8), dp(4));
        mainCard.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        primaryRow = new LinearLayout(context);
        primaryRow.setOrientation(LinearLayout.HORIZONTAL);
        primaryRow.setGravity(Gravity.CENTER_VERTICAL);
        content.addView(primaryRow, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dp(48)));

        speakButton = createIconButton(context, R.drawable.ic_volume_up_black_24dp);
        furiganaButton = createTextButton(context, "ふ");
        translateButton = createIconButton(context, R.drawable.ic_translate_black_24dp);
        detailsButton = createIconButton(context, R.drawable.ic_detail_more_information_search);
        separator1 = createSeparator(context);
        separator2 = createSeparator(context);
        separator3 = createSeparator(context);
        // Order is speak, separator1, furigana, separator2, translate, separator3, details.
        // updateSeparators relies on each separator sitting just before the button it divides.
        primaryRow.addView(speakButton);
        primaryRow.addView(separator1);
        primaryRow.addView(furiganaButton);
        primaryRow.addView(separator2);
        primaryRow.addView(translateButton);
        primaryRow.addView(separator3);
        primaryRow.addView(detailsButton);

        audioRow = new LinearLayout(context);
        audioRow.setOrientation(LinearLayout.HORIZONTAL);
        audioRow.setGravity(Gravity.CENTER_VERTICAL);
        // The audio row gets a fixed width instead of wrapping its content, so the weighted seek
        // bar has space to fill.
        content.addView(audioRow, new FrameLayout.LayoutParams(getAudioRowWidth(), dp(48)));

        rewindButton = createIconButton(context, R.drawable.ic_chevron_left_black_24dp);
        playButton = createIconButton(context, R.drawable.ic_play_arrow_black_24dp);
        seekBar = new SeekBar(context);
        seekBar.setMax(1000);
        seekBar.setProgress(0);
        // Without a split track the track line runs unbroken under the thumb.
        seekBar.setSplitTrack(false);
        speedButton = createTextButton(context, "0.7x");
        lockButton = createIconButton(context, R.drawable.ic_lock_24dp);
        audioRow.addView(rewindButton);
        audioRow.addView(createSeparator(context));
        audioRow.addView(playButton);
        // Zero width with weight 1 lets the seek bar take whatever width is left after the
        // fixed-size buttons.
        LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(0, dp(48), 1f);
        seekParams.leftMargin = dp(4);
        seekParams.rightMargin = dp(4);
        audioRow.addView(seekBar, seekParams);
        audioRow.addView(speedButton, new LinearLayout.LayoutParams(dp(56), dp(44)));
        audioRow.addView(createSeparator(context));
        audioRow.addView(lockButton);
        // The audio row starts hidden, matching the initial mode of 1.
        audioRow.setVisibility(View.GONE);

        translationCard = new MaterialCardView(context);
        translationCard.setRadius(dp(12));
        translationCard.setCardElevation(dp(4));
        translationCard.setStrokeWidth(1);
        translationCard.setUseCompatPadding(true);
        translationCard.setVisibility(View.GONE);
        translationText = new TextView(context);
        translationText.setGravity(Gravity.START);
        // The width cap makes long translations wrap inside the card rather than growing to the
        // screen width.
        translationText.setMaxWidth(dp(340));
        translationText.setPadding(dp(14), dp(10), dp(14), dp(10));
        translationText.setTextSize(15);
        translationText.setLineSpacing(dp(2), 1f);
        translationCard.addView(translationText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams translationParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        translationParams.topMargin = dp(4);
        menu.addView(translationCard, translationParams);

        messageCard = new MaterialCardView(context);
        messageCard.setRadius(dp(10));
        messageCard.setCardElevation(dp(3));
        messageCard.setStrokeWidth(1);
        messageCard.setUseCompatPadding(true);
        messageCard.setVisibility(View.GONE);
        messageText = new TextView(context);
        messageText.setGravity(Gravity.CENTER);
        messageText.setMaxWidth(dp(280));
        messageText.setPadding(dp(12), dp(8), dp(12), dp(8));
        messageText.setTextSize(14);
        messageText.setLineSpacing(dp(2), 1f);
        messageCard.addView(messageText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = dp(4);
        menu.addView(messageCard, messageParams);

        bottomArrow = new ArrowView(context);
        menu.addView(bottomArrow, new LinearLayout.LayoutParams(dp(18), dp(8)));

        // These calls must come last: bindListeners and applyTheme reach every button, card and
        // separator created above.
        setMenuBelowSentence(true);
        bindListeners();
        applyTheme();
    }

    /**
     * Icon-only button at 44dp square with all default minimums, insets and padding removed, so
     * the size comes only from the layout params. A corner radius of half the size gives a round
     * ripple.
     */
    public final MaterialButton createIconButton(Context context, int iconRes) {
        MaterialButton button = new MaterialButton(
                new ContextThemeWrapper(context, R.style.JaWidget_Button_Borderless_SingleIcon),
                null,
                R.attr.materialButtonStyle);
        button.setLayoutParams(new LinearLayout.LayoutParams(dp(44), dp(44)));
        button.setMinWidth(0);
        button.setMinHeight(0);
        button.setInsetTop(0);
        button.setInsetBottom(0);
        button.setPadding(0, 0, 0, 0);
        button.setText("");
        button.setIconResource(iconRes);
        button.setIconSize(dp(24));
        button.setIconTint(ColorStateList.valueOf(DARK_TINT));
        button.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        button.setCornerRadius(dp(22));
        return button;
    }

    /**
     * Same sizing as the icon buttons but showing text. All-caps is off so labels such as 0.7x
     * keep their case.
     */
    public final MaterialButton createTextButton(Context context, String text) {
        MaterialButton button = new MaterialButton(
                new ContextThemeWrapper(context, R.style.JaWidget_Button_Borderless),
                null,
                R.attr.materialButtonStyle);
        button.setLayoutParams(new LinearLayout.LayoutParams(dp(44), dp(44)));
        button.setMinWidth(0);
        button.setMinHeight(0);
        button.setInsetTop(0);
        button.setInsetBottom(0);
        button.setPadding(0, 0, 0, 0);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setTextColor(DARK_TINT);
        button.setTextSize(18);
        button.setAllCaps(false);
        button.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        button.setCornerRadius(dp(22));
        return button;
    }

    /**
     * Audio row separators are not kept in fields. applyTheme finds them later as the children of
     * that row that are neither buttons nor the seek bar.
     */
    public final View createSeparator(Context context) {
        TextView separator = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(1), dp(28));
        params.leftMargin = dp(3);
        params.rightMargin = dp(3);
        separator.setLayoutParams(params);
        // The color is picked here from the current nightMode; applyTheme recolors separators when
        // the mode changes.
        separator.setBackgroundColor(nightMode ? Color.rgb(78, 92, 106) : Color.rgb(229, 232, 236));
        return separator;
    }

    public final void bindListeners() {
        speakButton.setOnClickListener(v -> onSpeakClick(v));
        furiganaButton.setOnClickListener(v -> onFuriganaClick(v));
        translateButton.setOnClickListener(v -> onTranslateClick(v));
        detailsButton.setOnClickListener(v -> onDetailsClick(v));
        rewindButton.setOnClickListener(v -> onRewindClick(v));
        playButton.setOnClickListener(v -> onPlayClick(v));
        speedButton.setOnClickListener(v -> onSpeedClick(v));
        lockButton.setOnClickListener(v -> onLockClick(v));
        // A user drag reports each step through onProgressChanged only when audio is marked
        // playing. Releasing the thumb always reports the final position, whatever the playing
        // state.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && !updatingProgress && audioPlaying && listener != null) {
                    listener.onSeek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!updatingProgress && listener != null) {
                    listener.onSeek(seekBar.getProgress());
                }
            }
        });
        // Added so a drag on the seek bar is not taken over by a scrolling parent.
        seekBar.setOnTouchListener((v, event) -> onRowTouch(v, event));
    }

    public final void applyTheme() {
        int surface = nightMode ? DARK_SURFACE : LIGHT_SURFACE;
        // Card stroke color is computed inline for each mode, apart from the separator color used
        // for the seek bar track.
        int stroke = Color.rgb(nightMode ? 73 : 224, nightMode ? 88 : 228, nightMode ? 104 : 233);
        int separator = nightMode ? DARK_STROKE : LIGHT_STROKE;

        mainCard.setCardBackgroundColor(surface);
        mainCard.setStrokeColor(stroke);
        if (messageCard != null) {
            messageCard.setCardBackgroundColor(surface);
            messageCard.setStrokeColor(stroke);
            messageText.setTextColor(nightMode ? Color.rgb(236, 240, 244) : DARK_TINT);
        }
        if (translationCard != null) {
            translationCard.setCardBackgroundColor(surface);
            translationCard.setStrokeColor(stroke);
            translationText.setTextColor(nightMode ? Color.rgb(236, 240, 244) : DARK_TINT);
        }
        topArrow.setArrowColor(surface);
        bottomArrow.setArrowColor(surface);
        int divider = nightMode ? Color.rgb(78, 92, 106) : Color.rgb(229, 232, 236);
        separator1.setBackgroundColor(divider);
        separator2.setBackgroundColor(divider);
        separator3.setBackgroundColor(divider);
        // Separators in the audio row are recolored by type, because they are the only children
        // that are neither a MaterialButton nor a SeekBar.
        for (int i = 0; i < audioRow.getChildCount(); i++) {
            View child = audioRow.getChildAt(i);
            if (!(child instanceof MaterialButton) && !(child instanceof SeekBar)) {
                child.setBackgroundColor(divider);
            }
        }

        ProgressBar progressBar = seekBar;
        progressBar.setProgressTintList(ColorStateList.valueOf(DARK_TINT));
        seekBar.setThumbTintList(ColorStateList.valueOf(DARK_TINT));
        seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(separator));
    }

    private void setTranslationButtonActive(boolean active) {
        if (translateButton != null) {
            translateButton.setIconTint(ColorStateList.valueOf(active ? ACCENT_TINT : DARK_TINT));
        }
    }

    /**
     * Keeps one divider between each pair of visible buttons. With furigana hidden and translate
     * and details shown, separator1 and separator3 show and separator2 hides, giving speak |
     * translate | details. With translate hidden, separator3 hides, giving speak | furigana |
     * details.
     */
    public final void updateSeparators() {
        boolean showFurigana = furiganaButton.getVisibility() == View.VISIBLE;
        boolean showTranslate = translateButton.getVisibility() == View.VISIBLE;
        boolean showDetails = detailsButton.getVisibility() == View.VISIBLE;

        separator1.setVisibility(showFurigana || showTranslate || showDetails ? View.VISIBLE : View.GONE);
        separator2.setVisibility(showFurigana && (showTranslate || showDetails) ? View.VISIBLE : View.GONE);
        separator3.setVisibility(showTranslate && showDetails ? View.VISIBLE : View.GONE);
    }

    /**
     * Screen width minus a 48dp margin, capped at 420dp and never below 1dp. On a screen 360dp
     * wide the row is 312dp; on one 600dp wide it is capped at 420dp.
     */
    private int getAudioRowWidth() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int safeWidth = screenWidth - dp(48);
        return Math.max(dp(1), Math.min(safeWidth, dp(420)));
    }

    /**
     * Reads the existing params of the audio row, which were created as FrameLayout params in
     * buildLayout, so the cast holds.
     */
    public final void updateAudioRowWidth() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) audioRow.getLayoutParams();
        params.width = getAudioRowWidth();
        audioRow.setLayoutParams(params);
    }

    // Keeps the parent from intercepting the seek bar drag until the gesture ends
    public final boolean onRowTouch(View view, MotionEvent event) {
        // Interception is disallowed for every event until UP or CANCEL, then allowed again, so
        // the parent gets gestures back after the drag ends.
        if (getParent() != null) {
            int action = event.getActionMasked();
            getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        // Returning false leaves the event to the SeekBar so it still moves its thumb.
        return false;
    }

    public final void onSpeakClick(View view) {
        if (listener != null) listener.onSpeakClicked();
    }

    public final void onFuriganaClick(View view) {
        if (listener != null) listener.onFuriganaClicked();
    }

    public final void onTranslateClick(View view) {
        if (listener != null) listener.onTranslateClicked();
    }

    public final void onDetailsClick(View view) {
        if (listener != null) listener.onDetailsClicked();
    }

    public final void onRewindClick(View view) {
        if (listener != null) listener.onRewindClicked();
    }

    public final void onPlayClick(View view) {
        if (listener != null) listener.onPlayClicked();
    }

    public final void onSpeedClick(View view) {
        if (listener != null) listener.onSpeedClicked();
    }

    public final void onLockClick(View view) {
        if (listener != null) listener.onLockClicked();
    }

    @Override
    public void onDetachedFromWindow() {
        // Drops the pending auto-hide so it cannot run and notify the listener after the view
        // leaves the window.
        removeCallbacks(hideMessageRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Small filled triangle that joins the menu card to the sentence. It takes the card surface
     * color from applyTheme, so the arrow and card look like one shape.
     */
    public static class ArrowView extends View {
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Path path = new Path();
        public boolean pointingUp = true;

        public ArrowView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.FILL);
        }

        public void setArrowColor(int color) {
            paint.setColor(color);
            invalidate();
        }

        public void setPointingUp(boolean pointingUp) {
            this.pointingUp = pointingUp;
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The path is rebuilt on every draw from the current size. With the 18x8dp size set in
            // buildLayout, an up arrow has its tip at 9dp on the top edge and its base along the
            // bottom edge.
            path.reset();
            int width = getWidth();
            int height = getHeight();
            if (pointingUp) {
                path.moveTo(width / 2f, 0);
                path.lineTo(0, height);
                path.lineTo(width, height);
            } else {
                path.moveTo(0, 0);
                path.lineTo(width, 0);
                path.lineTo(width / 2f, height);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
