/*
 * Callback interface with two parameterless void hooks named for refresh and dismiss.
 */
package app.lesson;

public interface LessonActionListener {
    void onRefresh();

    void onDismiss();
}
