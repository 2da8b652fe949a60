package app.ui.insets;

import android.view.View;

/**
 * Visibility and enabled-state helpers shared by the quiz screens' view binders.
 */
public abstract class ViewHelper
{
    /**
     * Hides the view and gives up its place in the layout.
     */
    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the view but keeps its place in the layout.
     */
    public static void makeInvisible(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    public static int getVisibility(View view) {
        return view.getVisibility();
    }

    public static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
    }
}
