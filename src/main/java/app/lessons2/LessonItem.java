/*
 * Immutable lesson entry as loaded from the lesson source, which the selector sorts by order and
 * then id and searches by id.
 */
package app.lessons2;

public class LessonItem {

    public final long id;
    public final int order;
    public final String title;
    public final boolean completed;

    public LessonItem(long id, int order, String title, boolean completed) {
        this.id = id;
        this.order = order;
        // A null title is stored as an empty string.
        this.title = title == null ? "" : title;
        this.completed = completed;
    }

    public long getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCompleted() {
        return completed;
    }

}
