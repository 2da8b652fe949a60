/*
 * Models one lesson row in a RecyclerView list and binds it into a LessonViewHolder.
 * bindViewHolder casts the holder and hands off to bindContent. bindContent fills the texts and
 * works out whether the details show. It then runs the illustration, badge, timeline and
 * click-listener helpers, which set both sides of each visibility, icon and alpha choice because
 * holders are recycled. The details string is split on '|' into bullet lines. hasDetails and
 * buildBulletedText both pass each piece through stripBullet, so they agree on which pieces are
 * empty. Only expanded can change after construction, through setExpanded.
 */
package lessons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.dorrevio.android.jasensei.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.common.ItemAdapter;
import app.expandable.ExpandableItemAdapter;
import app.common.holders.BaseViewHolder;
import app.common.items.BaseItem2;

public class LessonItem extends BaseItem2 {

    /**
     * The only field compared by equals and hashCode, and the value reported to the adapter when
     * the card is clicked.
     */
    public final long lessonId;
    public final int lessonNumber;
    public final String title;
    public final String details;
    public final String illustrationFile;
    public final boolean completed;
    public final boolean locked;
    public final boolean firstItem;
    public final boolean lastItem;
    /**
     * The only mutable field; bindContent reads it on each bind, so a change shows once the row is
     * bound again.
     */
    public boolean expanded;
    /**
     * When true, details are shown whenever present and a click on the expand button does nothing.
     */
    public final boolean expandDisabled;

    /**
     * Note the argument order: expanded comes before expandDisabled, and first and last set
     * firstItem and lastItem.
     */
    public LessonItem(long lessonId, int number, String title, String details, String illustrationFile,
                      boolean completed, boolean locked, boolean expanded, boolean expandDisabled,
                      boolean first, boolean last) {
        this.lessonId = lessonId;
        this.lessonNumber = number;
        this.title = title;
        this.details = details;
        this.illustrationFile = illustrationFile;
        this.completed = completed;
        this.locked = locked;
        this.expanded = expanded;
        this.expandDisabled = expandDisabled;
        this.firstItem = first;
        this.lastItem = last;
    }

    public static boolean isExpandDisabled(LessonItem item) {
        return item.expandDisabled;
    }

    public static long getLessonId(LessonItem item) {
        return item.lessonId;
    }

    public long getLessonId() {
        return lessonId;
    }

    /**
     * Returns true as soon as one '|' piece is non-empty after stripBullet. Example: "- | •  "
     * splits into "- " and " •  ", which both strip to "", so the result is false; "Kana|Kanji"
     * returns true on the first piece.
     */
    public boolean hasDetails() {
        if (details == null || details.trim().isEmpty()) {
            return false;
        }
        // The bar is escaped because split takes a regular expression, where a bare '|' would
        // match the empty string between every character.
        String[] chunks = details.split("\\|");
        for (String chunk : chunks) {
            String cleaned = stripBullet(chunk);
            if (!cleaned.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_lessons_list_2026_row;
    }

    @Override
    public LessonViewHolder createViewHolder(View view, ItemAdapter adapter) {
        return new LessonViewHolder(view, adapter);
    }

    /**
     * The adapter must be an ExpandableItemAdapter, otherwise the cast below throws
     * ClassCastException.
     */
    public void bindContent(ItemAdapter adapter, LessonViewHolder holder, int flexibleAdapterPosition, List payloads) {
        Context context = holder.itemView.getContext();
        ExpandableItemAdapter expandableAdapter = (ExpandableItemAdapter) adapter;
        boolean hasDetails = hasDetails();

        holder.numberText.setText(String.valueOf(lessonNumber));
        holder.titleText.setText(title);
        // Details text is set even when it will be hidden, so a recycled holder never shows an
        // earlier lesson's bullets.
        holder.detailsText.setText(buildBulletedText(context, details));
        // Without details the row stays collapsed whatever the flags say; with details,
        // expandDisabled forces it open, otherwise expanded decides. Example: details present,
        // expandDisabled false, expanded false gives a collapsed row with a down chevron.
        boolean expandedState = hasDetails && (expandDisabled || expanded);
        holder.detailsText.setVisibility(expandedState ? View.VISIBLE : View.GONE);
        holder.expandButton.setVisibility(hasDetails ? View.VISIBLE : View.GONE);
        // Rotation is reset because the state is shown by swapping the chevron icon, not by
        // turning it.
        holder.expandButton.setRotation(0);

        holder.expandButton.setIconGravity(MaterialButton.ICON_GRAVITY_END);
        holder.expandButton.setIconResource(expandedState ? R.drawable.ic_chevron_up_black_24dp
                : R.drawable.ic_chevron_down_black_24dp);

        holder.expandButton.setContentDescription(context.getString(
                expandedState ? R.string.lessons_2026_collapse_details : R.string.lessons_2026_expand_details));

        loadIllustration(context, holder);
        applyBadgeStyle(context, holder);
        applyTimelineMargins(context, holder);

        // Listeners are set again on every bind so their lambdas capture this item rather than the
        // one the holder showed before.
        bindClickListeners(expandableAdapter, holder);
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindContent(adapter, (LessonViewHolder) holder, position, payloads);
    }

    /**
     * Items with the same lessonId are equal even when title, flags or expanded state differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LessonItem)) {
            return false;
        }
        return this.lessonId == ((LessonItem) obj).lessonId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does; lessonId 5 gives 5, and
        // 4294967296 gives 0x100000001 cast to int, which is 1.
        return (int)(lessonId ^ (lessonId >>> 32));
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Opens illustrationFile from the app's assets; try-with-resources closes the stream. Any
     * IOException, such as a missing file, hides the image view instead of failing the bind.
     */
    public final void loadIllustration(Context context, LessonViewHolder holder) {
        try (InputStream stream = context.getAssets().open(illustrationFile)) {
            Drawable drawable = Drawable.createFromStream(stream, null);
            holder.illustrationView.setImageDrawable(drawable);
            holder.illustrationView.setVisibility(View.VISIBLE);
        } catch (IOException ignored) {
            holder.illustrationView.setVisibility(View.GONE);
        }
    }

    public final void bindClickListeners(ExpandableItemAdapter adapter, LessonViewHolder holder) {
        holder.card.setOnClickListener(v -> adapter.notifyItemSelected(getLessonId()));
        holder.expandButton.setOnClickListener(v -> {
            // The checks repeat the bind-time rules so a disabled or empty item never toggles; the
            // position is read at click time, so it reflects moves made since binding.
            if (!isExpandDisabled(this) && hasDetails()) {
                adapter.toggleExpanded(this, holder.getItemPosition());
            }
        });
    }

    /**
     * Margins change only when the line's layout params are FrameLayout ones; with any other
     * params the method returns and leaves them as they were.
     */
    public final void applyTimelineMargins(Context context, LessonViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.timelineLine.getLayoutParams();
        if (!(lp instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) lp;
        // The first row gets a top margin of ja_space_48 and the last row a bottom margin of the
        // same size. A lone row that is both gets both margins, and middle rows get zero.
        layoutParams.topMargin = firstItem
                ? context.getResources().getDimensionPixelSize(R.dimen.ja_space_48)
                : 0;
        if (lastItem) {
            layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.ja_space_48);
        } else {
            layoutParams.bottomMargin = 0;
        }
        // The params are set back so the view lays out again with the changed margins.
        holder.timelineLine.setLayoutParams(layoutParams);
    }

    /**
     * Locked wins over completed, so a lesson that is both gets the grey badge. Locked rows fade
     * the card and line to 45% opacity, while the number is set back to full opacity on each bind.
     */
    public final void applyBadgeStyle(Context context, LessonViewHolder holder) {
        int backgroundRes;
        if (locked) {
            backgroundRes = R.drawable.badge_circle_grey;
        } else if (completed) {
            backgroundRes = R.drawable.badge_circle_green;
        } else {
            backgroundRes = R.drawable.badge_circle_blue;
        }
        holder.numberText.setBackgroundResource(backgroundRes);

        float alpha = locked ? 0.45f : 1f;
        holder.card.setAlpha(alpha);
        holder.numberText.setAlpha(1f);
        holder.timelineLine.setAlpha(alpha);
    }

    /**
     * Builds one paragraph per non-empty '|' piece, with '\n' only between paragraphs, each with a
     * 4dp bullet and a 16dp margin on every line. Example: "Read|– Write|" gives "Read\nWrite"
     * with two bulleted paragraphs, because split drops the trailing empty piece.
     */
    public final CharSequence buildBulletedText(Context context, String details) {
        if (details == null || details.trim().isEmpty()) {
            return "";
        }
        String[] chunks = details.split("\\|");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int bulletRadius = dpToPx(context, 4);
        int bulletGap = dpToPx(context, 16);
        for (String chunk : chunks) {
            String cleaned = stripBullet(chunk);
            if (cleaned.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('\n');
            }
            int start = builder.length();
            builder.append(cleaned);
            int end = builder.length();
            // Exclusive flags keep the spans from growing over the '\n' appended after this
            // paragraph.
            builder.setSpan(new BulletSpan(bulletRadius), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new LeadingMarginSpan.Standard(bulletGap, bulletGap), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Trims, then removes one leading '-', en dash, em dash or '•' and any whitespace after it;
     * null gives "". Example: " • Kana " gives "Kana", while "--x" gives "-x".
     */
    public final String stripBullet(String value) {
        if (value == null) {
            return "";
        }
        return value.trim().replaceFirst("^[-–—•]\\s*", "");
    }

    public final int dpToPx(Context context, int dp) {
        // Adds 0.5 before truncating to round to the nearest pixel. Example: at density 2.625, 4dp
        // becomes 10.5 + 0.5 = 11, and 16dp becomes 42.5, which truncates to 42.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Looks each view up once when the holder is created; bindContent then uses these fields on
     * every bind.
     */
    public static class LessonViewHolder extends BaseViewHolder {

        public MaterialCardView card;
        public MaterialButton expandButton;
        public TextView detailsText;
        public ShapeableImageView illustrationView;
        public TextView numberText;
        public TextView titleText;
        public View timelineLine;

        public LessonViewHolder(View view, ItemAdapter adapter) {
            super(view, adapter);
            this.card = view.findViewById(R.id.lessons_2026_card);
            this.expandButton = view.findViewById(R.id.lessons_2026_expand_button);
            this.detailsText = view.findViewById(R.id.lessons_2026_lesson_details);
            this.illustrationView = view.findViewById(R.id.lessons_2026_lesson_illustration);
            this.numberText = view.findViewById(R.id.lessons_2026_lesson_number);
            this.titleText = view.findViewById(R.id.lessons_2026_lesson_title);
            this.timelineLine = view.findViewById(R.id.lessons_2026_timeline_line);
        }
    }
}
