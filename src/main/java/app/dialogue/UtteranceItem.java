/*
 * Renders one spoken line of a dialogue as a chat bubble on the left or right side, with a speaker
 * badge, Japanese ruby text, romaji, a character picture and audio controls. bindUtterance reads
 * ReaderSettings from the adapter, picks that side's BubbleViews and fills text and visibility. It
 * then hands colours to bindBubbleState, audio to bindAudioSeekBar and bindAudioControls, and the
 * picture to loadPicture. Each BubbleViews keeps state across binds (last phrase id, current
 * colours, running animator, seek guards), so a selection change on the same phrase animates
 * instead of snapping. Clicks and seeks go to the adapter's listener with the phrase id; a
 * progress-only payload rebinds just the audio controls.
 */
package app.dialogue;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.FuriganaView;

import app.audiocache.Phrase;
import app.common.ItemAdapter;
import app.settings2.ReaderSettings;
import app.settings2.ReaderSettingsAdapter;

import com.google.android.material.shape.ShapeAppearanceModel;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

import app.common.items.BaseItem2;
import app.common.holders.BaseViewHolder;

public class UtteranceItem extends BaseItem2 implements Serializable {

    /**
     * Fixed palette: left rows use the blue family and right rows the green family, and the dark
     * or gray-blue variants are picked when settings.showRomaji is on.
     */
    public static final int colorAccentBlue = Color.rgb(37, 150, 190);
    public static final int colorGreenDark = Color.rgb(46, 125, 50);
    public static final int colorTealBlue = Color.rgb(10, 113, 150);
    public static final int colorGreenLight = Color.rgb(61, 150, 0);
    public static final int colorWhite = Color.rgb(255, 255, 255);
    public static final int colorPaleBlue = Color.rgb(226, 245, 251);
    public static final int colorPaleGreen = Color.rgb(231, 248, 225);
    public static final int colorDarkTeal = Color.rgb(0, 43, 65);
    public static final int colorDarkBlue = Color.rgb(0, 69, 107);
    public static final int colorDarkGreen = Color.rgb(22, 74, 28);
    public static final int colorGrayLight = Color.rgb(210, 216, 222);
    public static final int colorGrayBlue = Color.rgb(91, 108, 122);

    public final Phrase conversation;
    /**
     * Zero-based index in the dialogue; the badge shows it plus one, so position 0 reads "1 - "
     * followed by the name.
     */
    public final int position;
    /**
     * Chooses which of the two rows is shown and which BubbleViews receives the data.
     */
    public final boolean isLeft;

    public UtteranceItem(Phrase conversation, int position, boolean isLeft) {
        this.conversation = conversation;
        this.position = position;
        this.isLeft = isLeft;
        this.setEnabled(true);
    }

    public static Phrase getConversation(UtteranceItem item) {
        return item.conversation;
    }

    @Override
    public UtteranceHolder createViewHolder(View v, ItemAdapter adapter) {
        return new UtteranceHolder(v, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_dialogues_conversation_utterance_item;
    }

    @Override
    public boolean equals(Object aThat) {
        if (!(aThat instanceof UtteranceItem)) return false;
        UtteranceItem that = (UtteranceItem) aThat;
        // Identity is the phrase id only, so the same phrase at another position or side is the
        // same item; getPhraseId must be non-null here and in hashCode.
        return this.conversation.getPhraseId().equals(that.conversation.getPhraseId());
    }

    @Override
    public int hashCode() {
        return conversation.getPhraseId().hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder viewHolder, int pos, List list) {
        bindUtterance(adapter, (UtteranceHolder) viewHolder, pos, list);
    }

    public Long getConversationId() {
        return conversation.getPhraseId();
    }

    public void bindUtterance(ItemAdapter adapter, UtteranceHolder h, int pos, List payloads) {
        ReaderSettingsAdapter sa = (ReaderSettingsAdapter) adapter;
        ReaderSettings s = sa.getSettings();
        // equals on the boxed id, so a null selectedId simply yields false.
        boolean isSelected = conversation.getPhraseId().equals(s.selectedId);
        boolean isVisible = s.isItemVisible(position, conversation.getPhraseId());

        BubbleViews secondaryRow = h.getSide(isLeft);
        int accentColor = isLeft ? colorAccentBlue : colorGreenDark;

        // A progress-only payload just refreshes the audio controls
        if (payloads != null && payloads.contains("dialogue_audio_progress")) {
            bindAudioControls(secondaryRow, s, accentColor);
            return;
        }

        // Every holder has both rows; only one is shown, so a holder recycled from the other side
        // switches cleanly.
        h.leftRow.setVisibility(isLeft ? View.VISIBLE : View.GONE);
        h.rightRow.setVisibility(isLeft ? View.GONE : View.VISIBLE);

        int textColor = isLeft ? colorTealBlue : colorGreenLight;

        // The {YOU} placeholder in the name is filled from s.fontName, as in every substituteYou
        // call in this method.
        secondaryRow.badge.setText(((position + 1) + " - " + substituteYou(conversation.getCharacterName(s.language), s.fontName)));

        String japaneseText = substituteYou(conversation.getFormattedText(s.isSelected(conversation.getPhraseId()), s.showKana, false).trim(), s.fontName);
        secondaryRow.japanese.setRubyText(japaneseText);
        secondaryRow.japanese.setTextColor(textColor);
        secondaryRow.japanese.setTextSize(s.getTextSizePx());
        // The extra spacing comes from the settings in dp and is converted to pixels; the
        // line-height multiplier is passed unchanged.
        secondaryRow.japanese.setLineSpacing(dpToPx(h.itemView.getContext(), s.getLineSpacing()), s.getLineHeight());
        secondaryRow.japanese.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        // When isVisible is true the Japanese text becomes INVISIBLE, keeping its space, and the
        // reveal button shows instead; when false the text shows.
        secondaryRow.japanese.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);

        secondaryRow.romaji.setText(substituteYou(conversation.getRomaji(), s.fontName));
        secondaryRow.romaji.setTextSize(s.getFuriganaSize());
        // Romaji appears only when the Japanese text is showing and s.showKanji is set; otherwise
        // it is GONE.
        secondaryRow.romaji.setVisibility(!isVisible && s.showKanji ? View.VISIBLE : View.GONE);

        secondaryRow.revealButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        // Character id 0 means no picture; the visibility step at the end of the method uses this.
        boolean hasCharacterId = conversation.getCharacterId() != 0;

        styleBubble(h.itemView.getContext(), secondaryRow.bubble, isLeft);
        bindBubbleState(secondaryRow, s, accentColor, isSelected, isLeft, conversation.getPhraseId());
        bindAudioSeekBar(secondaryRow, sa, s, accentColor);

        // Opens and decodes the asset or file on the thread that binds, on every full bind.
        loadPicture(h.itemView.getContext(), secondaryRow.picture, s);

        secondaryRow.bubble.setOnClickListener(v -> onRevealClick(sa, v));
        secondaryRow.japanese.setOnClickListener(v -> onRomajiClick(sa, v));
        secondaryRow.listenButton.setOnClickListener(v -> onListenClick(sa, v));
        secondaryRow.speakButton.setOnClickListener(v -> onSpeakClick(sa, v));
        secondaryRow.revealButton.setOnClickListener(v -> onJapaneseClick(sa, v));

        bindTouchListeners(secondaryRow);

        // Only character 10255 gets a clickable picture; every other character clears the
        // listener, so a recycled holder drops an earlier one.
        if (conversation.getCharacterId() == 10255L) {
            secondaryRow.picture.setClickable(true);
            secondaryRow.picture.setOnClickListener(v -> openDorbeno(sa, v));
        } else {
            secondaryRow.picture.setClickable(false);
            secondaryRow.picture.setOnClickListener(null);
        }

        // This runs after loadPicture, so the picture is still decoded even when it ends up
        // hidden.
        if (!hasCharacterId) {
            secondaryRow.picture.setVisibility(View.GONE);
        } else {
            secondaryRow.picture.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A bubble tap and a Japanese-text tap both report onPhraseMarked, while the reveal button
     * reports onPhraseOpened.
     */
    public final void onRevealClick(ReaderSettingsAdapter adapter, View v) {
        adapter.getListener().onPhraseMarked(conversation.getPhraseId());
    }

    public final void onRomajiClick(ReaderSettingsAdapter adapter, View v) {
        adapter.getListener().onPhraseMarked(conversation.getPhraseId());
    }

    public final void onListenClick(ReaderSettingsAdapter adapter, View v) {
        adapter.getListener().onItemSelected(conversation.getPhraseId());
    }

    public final void onSpeakClick(ReaderSettingsAdapter adapter, View v) {
        adapter.getListener().onPhraseAudioRequested(conversation.getPhraseId());
    }

    public final void onJapaneseClick(ReaderSettingsAdapter adapter, View v) {
        adapter.getListener().onPhraseOpened(conversation.getPhraseId());
    }

    public static void openDorbeno(ReaderSettingsAdapter adapter, View v) {
        adapter.getListener().onCameraRequested();
    }

    /**
     * Null text gives "", and a null name removes the placeholders. Only the exact spellings {YOU}
     * and {you} are replaced: "Hi {you}" with name "me" gives "Hi me", while "{You}" stays as
     * written.
     */
    public static String substituteYou(String text, String name) {
        if (text == null) {
            return "";
        }
        String safeName = name == null ? "" : name;
        return text.replace("{YOU}", safeName).replace("{you}", safeName);
    }

    public final void bindAudioSeekBar(BubbleViews row, ReaderSettingsAdapter adapter, ReaderSettings settings, int accentColor) {
        bindAudioControls(row, settings, accentColor);
        // A new listener replaces the old one on each full bind, so it always reports this item's
        // phrase id.
        row.audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // seeking is true while bindAudioControls sets progress itself, and audioEnabled
                // is true only for the phrase equal to settings.lastId. As a result, only user
                // drags on that phrase send positions while moving.
                if (fromUser && !row.seeking && row.audioEnabled) {
                    adapter.getListener().onItemAction(getConversation(UtteranceItem.this).getPhraseId(), progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the final position once the drag ends, without the audioEnabled check used
                // above.
                adapter.getListener().onItemAction(getConversation(UtteranceItem.this).getPhraseId(), seekBar.getProgress());
            }
        });
    }

    public final void styleBubble(Context context, MaterialCardView bubble, boolean isLeft) {
        bubble.setStrokeWidth(0);
        bubble.setShapeAppearanceModel(buildBubbleShape(context, isLeft));
    }

    public final ShapeAppearanceModel buildBubbleShape(Context context, boolean isLeft) {
        // 10 dp rounded to pixels; at density 2.0 that is 20 px.
        float radius = dpToPx(context, 10f);
        ShapeAppearanceModel.Builder builder = new ShapeAppearanceModel.Builder().setAllCornerSizes(radius);
        // The top corner on the speaker's side is made square: top-left for the left side,
        // top-right for the right.
        if (isLeft) {
            builder.setTopLeftCornerSize(0f);
        } else {
            builder.setTopRightCornerSize(0f);
        }
        return builder.build();
    }

    /**
     * Four results: with showRomaji on, dark teal when unselected, or dark blue or dark green by
     * side when selected; with it off, white when unselected, or pale blue or pale green by side.
     */
    public final int pickBubbleColor(ReaderSettings settings, boolean isSelected, boolean isLeft) {
        if (settings.showRomaji) {
            if (!isSelected) {
                return colorDarkTeal;
            }
            return isLeft ? colorDarkBlue : colorDarkGreen;
        }
        if (!isSelected) {
            return colorWhite;
        }
        return isLeft ? colorPaleBlue : colorPaleGreen;
    }


    public final void bindBubbleState(BubbleViews row, ReaderSettings settings, int accentColor, boolean isSelected, boolean isLeft, Long phraseId) {
        int targetBubbleColor = pickBubbleColor(settings, isSelected, isLeft);
        // An unselected badge has background 0, fully transparent, with accent-coloured text; a
        // selected one inverts to white text on the accent colour.
        int targetBadgeBackground = isSelected ? accentColor : 0;
        int targetBadgeText = isSelected ? colorWhite : accentColor;
        // Animate only when the same phrase stays bound and its selection changed
        boolean animate = phraseId != null && phraseId.equals(row.boundId) && row.bound && row.lastIsLeft != isSelected;

        // Cancelled before either path, so frames from an older animation cannot overwrite the new
        // colours.
        cancelRunningAnimation(row);
        if (animate) {
            animateBubbleColors(row, targetBubbleColor, targetBadgeBackground, targetBadgeText);
        } else {
            applyBubbleColors(row, targetBubbleColor, targetBadgeBackground, targetBadgeText);
        }
        // Recorded after the colours are set, so the next bind can detect a selection change on
        // this phrase.
        row.boundId = phraseId;
        row.lastIsLeft = isSelected;
    }

    public final void animateBubbleColors(BubbleViews row, int targetBubbleColor, int targetBadgeBackground, int targetBadgeText) {
        // Starts from the colours last written by applyBubbleColors, which every frame updates, so
        // an interrupted animation continues from where it stopped.
        int fromBubbleColor = row.bubbleColor;
        int fromBadgeBackground = row.badgeColor;
        int fromBadgeText = row.textColor;
        ArgbEvaluator evaluator = new ArgbEvaluator();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // Lasts 130 ms; each frame interpolates all three colours in ARGB space using the same
        // fraction.
        animator.setDuration(130);
        animator.addUpdateListener(animation -> {
            float fraction = ((Float) animation.getAnimatedValue()).floatValue();
            int bubbleColor = ((Integer) evaluator.evaluate(fraction, fromBubbleColor, targetBubbleColor)).intValue();
            int badgeBackground = ((Integer) evaluator.evaluate(fraction, fromBadgeBackground, targetBadgeBackground)).intValue();
            int badgeText = ((Integer) evaluator.evaluate(fraction, fromBadgeText, targetBadgeText)).intValue();
            applyBubbleColors(row, bubbleColor, badgeBackground, badgeText);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the field only if it still points to this animator, so the end of an old
                // animator never drops a newer one.
                if (row.animator == animation) {
                    row.animator = null;
                }
            }
        });
        row.animator = animator;
        animator.start();
    }

    public final void cancelRunningAnimation(BubbleViews row) {
        ValueAnimator animator = row.animator;
        if (animator != null) {
            // Nulled before cancel, because cancel calls the end listener, and the identity check
            // there then leaves the field alone.
            row.animator = null;
            animator.cancel();
        }
    }

    public final void applyBubbleColors(BubbleViews row, int bubbleColor, int badgeBackground, int badgeText) {
        row.bubble.setCardBackgroundColor(bubbleColor);
        row.badge.setBackgroundColor(badgeBackground);
        row.badge.setTextColor(badgeText);
        row.bubbleColor = bubbleColor;
        row.badgeColor = badgeBackground;
        row.textColor = badgeText;
        // Marks the row as holding real colours, which bindBubbleState requires before it will
        // animate.
        row.bound = true;
    }

    /**
     * Holds both sides' view sets, looked up once per holder, so binding does no view searches.
     */
    public static class UtteranceHolder extends BaseViewHolder {
        public final BubbleViews leftViews;
        public final BubbleViews rightViews;
        public LinearLayout leftRow;
        public LinearLayout rightRow;

        public UtteranceHolder(View v, ItemAdapter adapter) {
            super(v, adapter);
            leftViews = new BubbleViews();
            rightViews = new BubbleViews();
            leftRow = v.findViewById(R.id.dialogue_utterance_left_row);
            rightRow = v.findViewById(R.id.dialogue_utterance_right_row);

            leftViews.picture = v.findViewById(R.id.dialogue_utterance_left_picture);
            leftViews.bubble = v.findViewById(R.id.dialogue_utterance_left_bubble);
            leftViews.badge = v.findViewById(R.id.dialogue_utterance_left_badge);
            leftViews.japanese = v.findViewById(R.id.dialogue_utterance_left_japanese);
            leftViews.romaji = v.findViewById(R.id.dialogue_utterance_left_romaji);
            leftViews.revealButton = v.findViewById(R.id.dialogue_utterance_left_reveal);
            leftViews.listenButton = v.findViewById(R.id.dialogue_utterance_left_listen);
            leftViews.audioSeekBar = v.findViewById(R.id.dialogue_utterance_left_audio_seekbar);
            leftViews.speakButton = v.findViewById(R.id.dialogue_utterance_left_speak);

            rightViews.picture = v.findViewById(R.id.dialogue_utterance_right_picture);
            rightViews.bubble = v.findViewById(R.id.dialogue_utterance_right_bubble);
            rightViews.badge = v.findViewById(R.id.dialogue_utterance_right_badge);
            rightViews.japanese = v.findViewById(R.id.dialogue_utterance_right_japanese);
            rightViews.romaji = v.findViewById(R.id.dialogue_utterance_right_romaji);
            rightViews.revealButton = v.findViewById(R.id.dialogue_utterance_right_reveal);
            rightViews.listenButton = v.findViewById(R.id.dialogue_utterance_right_listen);
            rightViews.audioSeekBar = v.findViewById(R.id.dialogue_utterance_right_audio_seekbar);
            rightViews.speakButton = v.findViewById(R.id.dialogue_utterance_right_speak);
        }

        public BubbleViews getSide(boolean isLeft) {
            return isLeft ? leftViews : rightViews;
        }
    }

    /**
     * Per-side views plus mutable state that outlives a single bind: the bound phrase id and
     * current colours for animation, the seek guards and last progress, and the running animator.
     */
    public static class BubbleViews {
        public ImageView picture;
        public MaterialCardView bubble;
        public TextView badge;
        public FuriganaView japanese;
        public TextView romaji;
        public MaterialButton revealButton;
        public MaterialButton listenButton;
        public SeekBar audioSeekBar;
        public MaterialButton speakButton;
        public Long boundId;
        public boolean bound;
        public boolean lastIsLeft;
        public boolean seeking;
        public boolean audioEnabled;
        public int audioProgress;
        public int bubbleColor;
        public int textColor;
        public int badgeColor;
        public ValueAnimator animator;
    }

    /**
     * The placeholder is set first, so an exception or a null decode leaves the phrases icon.
     * Example: character 42 loads "img/personnages/42.jpg". Character 10255 loads "10255_fr.jpg"
     * for language "fr" and "10255_en.jpg" for any other language.
     */
    public final void loadPicture(Context context, ImageView imageView, ReaderSettings settings) {
        imageView.setImageResource(R.drawable.module_icon_dorbeno);
        InputStream ims = null;
        try {
            // Character 10255 may use a readable picture file, otherwise a language-specific asset
            if (conversation.getCharacterId() == 10255L && settings.storageDir != null && settings.storageDir.exists() && settings.storageDir.canRead()) {
                ims = new FileInputStream(settings.storageDir);
            } else {
                String path = "img/personnages/"+conversation.getCharacterId()+".jpg";
                if (conversation.getCharacterId() == 10255L) {
                    String lg = "fr".equals(settings.language) ? "fr" : "en";
                    path = "img/personnages/10255_"+lg+".jpg";
                }

                ims = context.getAssets().open(path);
            }

            Bitmap b = BitmapFactory.decodeStream(ims);
            if (b!=null) imageView.setImageBitmap(b);
        } catch(Exception ex) {
            imageView.setImageResource(R.drawable.module_icon_dorbeno);
        } finally {
            try {
                // The stream is closed whichever source opened it, and close failures are ignored
                // because the bitmap is already decided.
                if (ims!=null) ims.close();
            } catch(IOException ignored) {}
        }
    }

    public final void bindAudioControls(BubbleViews row, ReaderSettings settings, int accentColor) {
        // isPlaying needs this phrase to equal settings.lastId and settings.darkTheme to be set;
        // it only switches the listen icon to stop/pause.
        boolean isPlaying = conversation.getPhraseId().equals(settings.lastId) && settings.darkTheme;
        // Example: if this phrase is lastId and pageIndex is 5000, max is 5000 and sortMode 7000
        // clamps the progress to 5000, while a negative sortMode gives 0. Any other phrase gets
        // max 1000 and progress 0.
        int max = conversation.getPhraseId().equals(settings.lastId) && settings.pageIndex > 0 ? settings.pageIndex : 1000;
        int progress = conversation.getPhraseId().equals(settings.lastId) ? Math.max(0, Math.min(settings.sortMode, max)) : 0;
        int disabledColor = settings.showRomaji ? colorGrayBlue : colorGrayLight;
        ColorStateList buttonColor = ColorStateList.valueOf(accentColor);
        ColorStateList disabledTint = ColorStateList.valueOf(-1);
        ColorStateList progressTint = ColorStateList.valueOf(disabledColor);
        row.listenButton.setBackgroundTintList(buttonColor);
        row.listenButton.setIconTint(disabledTint);
        row.listenButton.setIconResource(isPlaying ? R.drawable.ic_stop_pause_audio_black : R.drawable.ic_volume_up_black_24dp);
        row.listenButton.setIconSize(dpToPx(row.listenButton.getContext(), 24f));
        row.audioSeekBar.setProgressTintList(buttonColor);
        row.audioSeekBar.setThumbTintList(buttonColor);
        row.audioSeekBar.setProgressBackgroundTintList(progressTint);
        row.audioSeekBar.setMax(max);
        // Brackets the code-driven setProgress so onProgressChanged ignores any callback it
        // triggers.
        row.seeking = true;
        row.audioSeekBar.setProgress(progress);
        row.seeking = false;
        // Only the phrase equal to settings.lastId accepts drag updates in onProgressChanged; the
        // bar itself stays enabled for every phrase.
        row.audioEnabled = conversation.getPhraseId().equals(settings.lastId);
        row.audioProgress = progress;
        row.audioSeekBar.setEnabled(true);
    }

    public final void bindTouchListeners(BubbleViews row) {
        View.OnTouchListener onTouch = (v, event) -> handleTouchIntercept(row, v, event);
        // The buttons get no touch listener, and the seek bar gets a fresh one bound to this row
        // on each bind.
        row.listenButton.setOnTouchListener(null);
        row.speakButton.setOnTouchListener(null);
        row.audioSeekBar.setOnTouchListener(onTouch);
    }

    // Keeps the parents from intercepting a drag on the seek bar until the gesture ends
    public static boolean handleTouchIntercept(BubbleViews row, View v, MotionEvent event) {
        int action = event.getActionMasked();
        // Every action except UP and CANCEL keeps interception blocked, and those two release it.
        boolean disallow = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;

        if (v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(disallow);
        }
        // The same request goes through the bubble's parent, so the containers above the card are
        // covered as well as the seek bar's direct parent.
        if (row.bubble.getParent() != null) {
            row.bubble.getParent().requestDisallowInterceptTouchEvent(disallow);
        }

        // Returns false so the seek bar still handles the event itself.
        return false;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds rather than truncates: 10 dp at density 1.5 gives 15 px, and 3 dp at 1.5 gives
        // 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
