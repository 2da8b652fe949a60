/*
 * setDayItems builds one vertical cell per WeekDayState, each holding a round mark and a name
 * label. The cells split the row width equally. The mark TextViews are kept in markViews at the
 * same index as their day, which lets animateGoalReached find the view of each celebrating day.
 * Each rebuild and each animation run first stops the last animation. The dp helper turns the dp
 * constants into pixels for the current screen.
 */
package com.dorrevio.android.jasensei.modules.main.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.List;

import app.studytime.log.WeekDayState;

/**
 * Week row of the today panel, Monday first: one cell per day with its Japanese mark in a circle
 * (filled when the daily goal was reached, ringed in red for today) above the day's name.
 */
public class WeeklyStudyTrackerView extends LinearLayout {
    /**
     * Width and height of each round mark, in dp; dp() converts it, e.g. 32 dp gives 64 px at
     * density 2.0.
     */
    public static final int MARK_SIZE_DP = 32;
    /**
     * Ring width in dp, e.g. 3 px at density 1.5.
     */
    public static final int STROKE_DP = 2;

    /**
     * Parallel to dayItems: markViews.get(i) is the mark of day i, filled by setDayItems.
     */
    public final ArrayList<TextView> markViews = new ArrayList<>();
    public List<WeekDayState> dayItems;
    /**
     * Handle of the most recently started goal animation only, or null when none has been started
     * since the last stop.
     */
    public YoYo.YoYoString goalAnimation;

    public WeeklyStudyTrackerView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public WeeklyStudyTrackerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public WeeklyStudyTrackerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /** Rebuilds the cells; null clears the row. */
    public void setDayItems(List<WeekDayState> days) {
        // Stops the animation before its view is removed, so it does not keep running on a
        // detached view.
        stopAnimations();
        removeAllViews();
        markViews.clear();
        dayItems = days;
        if (days == null) {
            return;
        }

        for (int i = 0; i < days.size(); i++) {
            WeekDayState day = days.get(i);

            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setContentDescription(day.getContentDescription());
            // Width 0 with weight 1 gives each cell an equal share, e.g. 7 cells in 700 px get 100
            // px each.
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

            TextView mark = new TextView(getContext());
            mark.setGravity(Gravity.CENTER);
            mark.setText(day.getJapaneseName());
            mark.setBackground(buildMarkBackground(day));
            // White text stands on the green fill of a reached goal; grey text stands on the
            // transparent inside of the other marks.
            mark.setTextColor(ContextCompat.getColor(getContext(), day.isGoalReached() ? R.color.ja_white : R.color.ja_medium_grey));
            if (day.isCurrentDay()) {
                mark.setTypeface(mark.getTypeface(), Typeface.BOLD);
            }
            int size = dp(MARK_SIZE_DP);
            cell.addView(mark, new LayoutParams(size, size));
            markViews.add(mark);

            TextView name = new TextView(getContext());
            name.setGravity(Gravity.CENTER);
            name.setText(day.getWeekDayName());
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            name.setSingleLine(true);
            if (day.isCurrentDay()) {
                name.setTypeface(name.getTypeface(), Typeface.BOLD);
            }
            cell.addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public final GradientDrawable buildMarkBackground(WeekDayState day) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // A fill color of 0 is fully transparent, so only the ring shows when the goal was not
        // reached.
        circle.setColor(day.isGoalReached() ? ContextCompat.getColor(getContext(), R.color.ja_green) : 0);
        // Today's red ring wins over green: a current day that reached its goal is filled green
        // but ringed red.
        int strokeColor = day.isCurrentDay() ? R.color.ja_red : (day.isGoalReached() ? R.color.ja_green : R.color.ja_light_medium_grey);
        circle.setStroke(dp(STROKE_DP), ContextCompat.getColor(getContext(), strokeColor));
        return circle;
    }

    /**
     * Plays the goal reached animation on the cells allowed to celebrate (today's, once a day),
     * after the given delay. Nothing plays when no cell may celebrate.
     */
    public void animateGoalReached(long delayMs) {
        if (dayItems == null) {
            return;
        }

        stopAnimations();
        // Bounding by both lists keeps the loop in range even when a rebuild left them of
        // different sizes.
        for (int i = 0; i < dayItems.size() && i < markViews.size(); i++) {
            if (dayItems.get(i).shouldCelebrate()) {
                // Each celebrating day gets an 800 ms Tada after delayMs; if several qualify, only
                // the last handle is kept.
                goalAnimation = YoYo.with(Techniques.Tada)
                        .delay(delayMs)
                        .duration(800)
                        .playOn(markViews.get(i));
            }
        }
    }

    public void stopAnimations() {
        if (goalAnimation != null && goalAnimation.isStarted()) {
            goalAnimation.stop(true);
        }
        goalAnimation = null;
    }

    public final int dp(int value) {
        // Math.round makes the nearest whole pixel, e.g. 32 dp at density 1.33 gives 42.56, then
        // 43 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
