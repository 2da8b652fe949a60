package app.studytime.log;

import java.io.Serializable;

/**
 * One cell of the week row: the Japanese day mark, the localised day name, whether the daily goal
 * was reached that day, whether it is today, whether today's cell celebrates, and its spoken text.
 */
public final class WeekDayState implements Serializable {

    public final String japaneseName;
    public final String weekDayName;
    public final boolean goalReached;
    public final boolean currentDay;
    public final boolean shouldCelebrate;
    public final String contentDescription;

    public WeekDayState(String japaneseName, String weekDayName, boolean goalReached, boolean currentDay, boolean shouldCelebrate, String contentDescription) {
        this.japaneseName = japaneseName;
        this.weekDayName = weekDayName;
        this.goalReached = goalReached;
        this.currentDay = currentDay;
        this.shouldCelebrate = shouldCelebrate;
        this.contentDescription = contentDescription;
    }

    public String getJapaneseName() {
        return japaneseName;
    }

    public String getWeekDayName() {
        return weekDayName;
    }

    public boolean isGoalReached() {
        return goalReached;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    public boolean shouldCelebrate() {
        return shouldCelebrate;
    }

    public String getContentDescription() {
        return contentDescription;
    }
}
