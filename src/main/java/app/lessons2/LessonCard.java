/*
 * Immutable value for one lesson card: the id, order, display title, header image path, a position
 * code and a completion flag, filled in by the resume selector and read through plain getters.
 */
package app.lessons2;

public class LessonCard {

    public final long lessonId;
    public final int order;
    public final String title;
    public final String imagePath;
    public final int position;
    public final boolean completed;

    public LessonCard(long lessonId, int order, String title, String imagePath,
            int position, boolean completed) {
        this.lessonId = lessonId;
        this.order = order;
        // Null title and image path become empty strings, so these getters never return null.
        this.title = title == null ? "" : title;
        this.imagePath = imagePath == null ? "" : imagePath;
        this.position = position;
        this.completed = completed;
    }

    public String getImagePath() {
        return imagePath;
    }

    public long getLessonId() {
        return lessonId;
    }

    public int getOrder() {
        return order;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCompleted() {
        return completed;
    }

}
