/*
 * Static helpers for edge-to-edge windows. makeFullscreen lets content draw behind the system
 * bars, applyPaddingInsets then keeps chosen sides of a view clear of those bars and of the
 * keyboard, and configureSystemBars hides bars until the user swipes. Padding is always computed
 * from the padding the view had when the listener was registered, so repeated inset dispatches
 * never add up.
 */
package app.ui.insets;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Utilities for window insets (status bar, navigation bar, IME).
 */
public abstract class WindowInsetsHelper
{
    /**
     * Enables edge-to-edge full screen (content behind status/nav bars).
     */
    public static void makeFullscreen(Activity activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
    }

    /**
     * Applies the given insets as additional padding on the view.
     */
    public static void applyPaddingInsets(View view,
                                         boolean left, boolean top, boolean right, boolean bottom, boolean ime) {
        // Captured once and used by each later call of the listener, so the inset is added to the
        // original padding rather than to the padding of the previous pass.
        final int padLeft = view.getPaddingLeft();
        final int padTop = view.getPaddingTop();
        final int padRight = view.getPaddingRight();
        final int padBottom = view.getPaddingBottom();
        // Replaces any inset listener already on the view. The arguments follow
        // applyInsetsPadding's own order, with bottom and ime given before padBottom.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> applyInsetsPadding(
                padLeft, left,
                padTop, top,
                padRight, right,
                bottom, ime,
                padBottom,
                v,
                insets));
        // Requests a dispatch so the listener runs even if insets were already delivered before it
        // was set.
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * Hides the status bar and/or navigation bar; they show transiently on swipe.
     */
    public static void configureSystemBars(Activity activity,
                                           boolean hideStatusBar, boolean hideNavigationBar) {
        Window window = activity.getWindow();
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        // Without a controller nothing is configured, not even the swipe behavior.
        if (controller == null) {
            return;
        }
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        // Bit mask of the bar types to hide. When it stays 0, nothing is hidden, and bars already
        // hidden are not shown again here.
        int hide = 0;
        if (hideStatusBar) {
            hide |= WindowInsetsCompat.Type.statusBars();
        }
        if (hideNavigationBar) {
            hide |= WindowInsetsCompat.Type.navigationBars();
        }
        if (hide != 0) {
            controller.hide(hide);
        }
    }

    /**
     * With the IME flag, the bottom padding uses the larger of the system bar and keyboard insets.
     */
    public static WindowInsetsCompat applyInsetsPadding(
            int padLeft, boolean applyLeft,
            int padTop, boolean applyTop,
            int padRight, boolean applyRight,
            boolean applyBottom, boolean applyIme,
            int padBottom,
            View v,
            WindowInsetsCompat insets) {
        // Display cutouts are combined with the system bars so the padding also clears a notch on
        // any chosen side.
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                | WindowInsetsCompat.Type.displayCutout());
        Insets keyboard = insets.getInsets(WindowInsetsCompat.Type.ime());
        int bottomInset = applyBottom ? systemBars.bottom : 0;
        v.setPadding(
                padLeft + (applyLeft ? systemBars.left : 0),
                padTop + (applyTop ? systemBars.top : 0),
                padRight + (applyRight ? systemBars.right : 0),
                padBottom + (applyIme ? Math.max(bottomInset, keyboard.bottom) : bottomInset)
        );
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }
}
