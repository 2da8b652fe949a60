/*
 * Renders the top header of the today list: time studied against the goal, a percent ring, a hint
 * line, streak counts and a week tracker, all taken from one TodaySummary. bind first stops any
 * animation left on the recycled holder, then either blanks every view when stats is null or fills
 * them and chooses how to show progress: animated up from zero, forced to zero, or set directly.
 * The holder keeps the running ValueAnimator and the YoYo flash handle so the next bind can stop
 * them, and the animator's end listener clears that reference and writes the final values unless
 * the run was cancelled. Taps on the text area reach RowListener.
 */
package app.home.today;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.main.views.WeeklyStudyTrackerView;

import java.io.Serializable;
import java.util.List;

import app.studytime.log.ProgressSummary;
import app.studytime.log.StreakSummary;
import app.studytime.log.TodaySummary;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

public class ProgressHeaderItem extends AbstractFlexibleItem implements Serializable {
    public final String key;
    public final TodaySummary stats;
    public final boolean animateProgress;
    public final boolean flashHint;
    public final boolean hideProgress;
    public final boolean showHint;
    /**
     * Transient, so it is not serialized and is null on a deserialized item; onHintClick checks
     * for null.
     */
    public final transient RowListener listener;

    public ProgressHeaderItem(
            String key,
            TodaySummary stats,
            boolean animateProgress,
            boolean hideProgress,
            boolean showHint,
            boolean flashHint,
            RowListener listener
    ) {
        this.key = key;
        this.stats = stats;
        this.animateProgress = animateProgress;
        this.flashHint = flashHint;
        this.hideProgress = hideProgress;
        this.showHint = showHint;
        this.listener = listener;

        setSelectable(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_main_main_menu_today_progress_top_header;
    }

    @Override
    public ProgressHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ProgressHeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bind(adapter, (ProgressHeaderViewHolder) holder, position, payloads);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ProgressHeaderItem)) {
            return false;
        }

        ProgressHeaderItem other = (ProgressHeaderItem) obj;

        // Equality uses key only, so headers with the same key but different stats or flags
        // compare equal; key must be non-null.
        return key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    public void bind(FlexibleAdapter adapter, ProgressHeaderViewHolder holder, int position, List payloads) {
        // Stops state left on the holder by an earlier bind; without this, an animator still
        // running for another item could keep writing its progress into these views, or its end
        // listener could overwrite the new values.
        ProgressHeaderViewHolder.cancelProgress(holder);
        ProgressHeaderViewHolder.stopFlash(holder);
        ProgressHeaderViewHolder.getWeekTracker(holder).stopAnimations();

        Context ctx = holder.itemView.getContext();

        // With no stats every view is blanked and the text-area click listener removed, so a
        // recycled holder shows nothing from its previous item.
        if (stats == null) {
            ProgressHeaderViewHolder.getDurationText(holder).setText(null);
            ProgressHeaderViewHolder.getObjectiveText(holder).setText(null);
            ProgressHeaderViewHolder.getObjectiveText(holder).setVisibility(View.GONE);
            ProgressHeaderViewHolder.getPercentText(holder).setText(null);
            ProgressHeaderViewHolder.getProgressRing(holder).setProgress(0);
            ProgressHeaderViewHolder.getTextContainer(holder).setOnClickListener(null);
            ProgressHeaderViewHolder.getWeekTracker(holder).setDayItems(null);
            ProgressHeaderViewHolder.getStreakText(holder).setText(null);

            return;
        }

        // Both summaries are dereferenced below, so a non-null stats must return non-null progress
        // and streak summaries.
        ProgressSummary summary = stats.getProgressSummary();
        StreakSummary streakSummary = stats.getStreakSummary();

        ProgressHeaderViewHolder.getDurationText(holder).setText(formatTimeSummary(ctx, summary));
        ProgressHeaderViewHolder.getObjectiveText(holder).setText(R.string.today_screen_daily_goal_hint);
        // The hint text is always set but shown only when showHint is true.
        ProgressHeaderViewHolder.getObjectiveText(holder).setVisibility(showHint ? View.VISIBLE : View.GONE);
        ProgressHeaderViewHolder.getTextContainer(holder).setOnClickListener(this::onHintClick);
        ProgressHeaderViewHolder.getWeekTracker(holder).setDayItems(stats.getWeekDays());
        ProgressHeaderViewHolder.getStreakText(holder).setText(
                ctx.getString(
                        R.string.today_screen_streak_summary,
                        String.valueOf(streakSummary.getCurrentStreak()),
                        String.valueOf(streakSummary.getLongestStreak())
                )
        );

        // flashHint alone is not enough; the flash runs only when the hint is also visible.
        if (showHint && flashHint) {
            playFlashAnimation(holder);
        }

        // Animation runs only when there is something to count up, so 0 sessions and 0 percent
        // fall through to the static branch; once it runs, hideProgress is not consulted.
        if (animateProgress && (summary.getSessionCount() > 0 || summary.getPercent() > 0)) {
            runProgressAnimation(holder, summary);

            return;
        }

        // hideProgress shows 0 % and an empty ring whatever the summary holds.
        if (hideProgress) {
            showProgress(holder, 0, 0);
        } else {
            showProgress(holder, summary.getSessionCount(), summary.getPercent());
        }
    }

    private void onHintClick(View v) {
        if (listener != null) {
            listener.onClick();
        }
    }

    public final String formatTimeSummary(Context ctx, ProgressSummary summary) {
        return formatDuration(ctx, summary.getProgressMs())
                + " / "
                + formatDuration(ctx, summary.getGoalMs());
    }

    public final String formatDuration(Context ctx, long ms) {
        // Milliseconds are truncated to whole seconds and negatives clamped to 0, so 999 ms and
        // -5000 ms both become 0 seconds.
        long seconds = Math.max(0L, ms / 1000L);
        long minutesOnly = seconds / 60L;
        long secondsRemainder = seconds % 60L;

        // Under one minute with some seconds uses the seconds-only string, e.g. 45000 ms gives 0
        // minutes and 45 seconds and passes 45.
        if (minutesOnly == 0L && secondsRemainder > 0L) {
            return ctx.getString(R.string.today_screen_time_seconds_short, secondsRemainder);
        }

        // Whole minutes use the minutes-only string, including zero: 120000 ms passes 2 and 0 ms
        // passes 0.
        if (secondsRemainder == 0L) {
            return ctx.getString(R.string.today_screen_time_minutes_short, minutesOnly);
        }

        // Mixed values pass both parts, e.g. 95500 ms truncates to 95 s and passes 1 and 35.
        return ctx.getString(R.string.today_screen_time_minutes_seconds_short, minutesOnly, secondsRemainder);
    }

    public final String formatPercent(int percent) {
        // Negatives are shown as 0, but values above 100 are not capped here, so 150 gives "150%"
        // while the ring stops at 100.
        int value = Math.max(0, percent);

        // Single-digit values get a space before the percent sign.
        if (value < 10) {
            // For example 7 yields "7 %", while 42 reaches the next return as "42%".
            return value + " %";
        }

        return value + "%";
    }

    public final void playFlashAnimation(ProgressHeaderViewHolder holder) {
        // The returned YoYo handle is stored on the holder so stopFlashAnimation can end it on the
        // next bind; the flash starts after a 1000 ms delay, lasts 700 ms and repeats once.
        ProgressHeaderViewHolder.setFlashAnimation(
                holder,
                YoYo.with(Techniques.Flash)
                        .delay(1000)
                        .duration(700)
                        .repeat(1)
                        .playOn(ProgressHeaderViewHolder.getObjectiveText(holder))
        );
    }

    public final void runProgressAnimation(ProgressHeaderViewHolder holder, ProgressSummary summary) {
        // Resets to 0 first so the ring and text start from empty rather than from whatever the
        // holder last showed.
        showProgress(holder, 0, 0);

        ValueAnimator progressAnimator = ValueAnimator.ofFloat(0f, 1f);
        progressAnimator.setDuration(468L);
        progressAnimator.setInterpolator(new DecelerateInterpolator(2.2f));
        // Each frame scales the final values by the eased fraction in onAnimationUpdate.
        progressAnimator.addUpdateListener(animation -> onAnimationUpdate(summary, holder, animation));
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            // Set by onAnimationCancel; ValueAnimator.cancel() also calls onAnimationEnd, so this
            // flag tells a cancellation apart from a normal finish.
            public boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the holder's reference on both finish and cancel, so a later
                // cancelProgressAnimator finds nothing to cancel.
                ProgressHeaderViewHolder.setProgressAnimator(holder, null);

                if (cancelled) {
                    return;
                }

                // Writes the full summary values once the run completes normally; a cancelled run
                // skips this and the goal animation, leaving the views to the new bind.
                updateProgress(ProgressHeaderItem.this, holder, summary.getSessionCount(), summary.getPercent());

                // The week tracker's goal animation follows the ring only on a normal finish with
                // the goal reached.
                if (summary.isGoalReached()) {
                    ProgressHeaderViewHolder.getWeekTracker(holder).animateGoalReached(100L);
                }
            }
        });

        progressAnimator.start();
        // Stored after start so the next bind's cancelProgress can reach and cancel it.
        ProgressHeaderViewHolder.setProgressAnimator(holder, progressAnimator);
    }

    public final void showProgress(ProgressHeaderViewHolder holder, int sessionCount, int percent) {
        ProgressHeaderViewHolder.getPercentText(holder).setText(formatPercent(percent));
        // The ring is clamped to 0..100, e.g. 130 shows a full ring and -4 an empty one.
        ProgressHeaderViewHolder.getProgressRing(holder).setProgress(Math.max(0, Math.min(100, percent)));
    }

    public final void onAnimationUpdate(ProgressSummary summary, ProgressHeaderViewHolder holder, ValueAnimator animation) {
        // value runs from 0 to 1 along the decelerating curve; with percent 80 and value 0.5 the
        // ring shows round(40.0) = 40.
        float value = (Float) animation.getAnimatedValue();

        showProgress(
                holder,
                Math.round(summary.getSessionCount() * value),
                Math.round(summary.getPercent() * value)
        );
    }

    /**
     * Static wrapper called from the anonymous end listener, which passes the item explicitly.
     */
    public static void updateProgress(ProgressHeaderItem item, ProgressHeaderViewHolder holder, int sessionCount, int percent) {
        item.showProgress(holder, sessionCount, percent);
    }

    public interface RowListener {
        void onClick();
    }

    public static class ProgressHeaderViewHolder extends FlexibleViewHolder {
        public final TextView durationText;
        public final TextView objectiveText;
        public final TextView percentText;
        public final CircularProgressIndicator progressRing;
        public final View textContainer;
        public final TextView streakText;
        public final WeeklyStudyTrackerView weekTracker;
        /**
         * Per-holder animation handles that outlive a single bind because the holder is reused
         * across items; bind stops both before drawing.
         */
        public YoYo.YoYoString flashAnimation;
        public ValueAnimator progressAnimator;

        public ProgressHeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            durationText = (TextView) view.findViewById(R.id.today_duration);
            objectiveText = (TextView) view.findViewById(R.id.today_objective_explanation);
            percentText = (TextView) view.findViewById(R.id.today_progress_percent);
            progressRing = (CircularProgressIndicator) view.findViewById(R.id.today_progress_ring);
            textContainer = view.findViewById(R.id.today_text_container);
            weekTracker = (WeeklyStudyTrackerView) view.findViewById(R.id.today_week_tracker);
            streakText = (TextView) view.findViewById(R.id.today_streak_summary);
        }

        public static void cancelProgress(ProgressHeaderViewHolder holder) {
            holder.cancelProgressAnimator();
        }

        public static void stopFlash(ProgressHeaderViewHolder holder) {
            holder.stopFlashAnimation();
        }

        public static YoYo.YoYoString setFlashAnimation(ProgressHeaderViewHolder holder, YoYo.YoYoString flashAnimation) {
            holder.flashAnimation = flashAnimation;
            return holder.flashAnimation;
        }

        public static ValueAnimator setProgressAnimator(ProgressHeaderViewHolder holder, ValueAnimator progressAnimator) {
            holder.progressAnimator = progressAnimator;
            return holder.progressAnimator;
        }

        public static WeeklyStudyTrackerView getWeekTracker(ProgressHeaderViewHolder holder) {
            return holder.weekTracker;
        }

        public static TextView getDurationText(ProgressHeaderViewHolder holder) {
            return holder.durationText;
        }

        public static TextView getObjectiveText(ProgressHeaderViewHolder holder) {
            return holder.objectiveText;
        }

        public static TextView getPercentText(ProgressHeaderViewHolder holder) {
            return holder.percentText;
        }

        public static CircularProgressIndicator getProgressRing(ProgressHeaderViewHolder holder) {
            return holder.progressRing;
        }

        public static View getTextContainer(ProgressHeaderViewHolder holder) {
            return holder.textContainer;
        }

        public static TextView getStreakText(ProgressHeaderViewHolder holder) {
            return holder.streakText;
        }

        public final void stopFlashAnimation() {
            // Only a started flash is stopped, with YoYo's reset flag set; the reference is
            // dropped either way.
            if (flashAnimation != null && flashAnimation.isStarted()) {
                flashAnimation.stop(true);
            }

            flashAnimation = null;
        }

        public final void cancelProgressAnimator() {
            if (progressAnimator != null) {
                // cancel() runs the listener's cancel and end callbacks, which mark the run
                // cancelled and also null this field.
                progressAnimator.cancel();
                progressAnimator = null;
            }
        }
    }
}
