package com.dorrevio.android.jasensei;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import app.database.DatabaseHelper;
import app.menudialogs.ModuleSubmenuFragment;
import app.studytime.StudyTimeFacade;
import app.mainmenu2.MainMenuFragment;

/**
 * Test helpers: walk the app the way a user does, from the main menu through a module's submenu
 * to the screen that a row opens.
 */
final class Screens {

    private static android.app.Application application;

    private Screens() {
    }

    static MainMenuActivity mainMenu() {
        // The app's database helper is a static singleton: each test (a new application) starts on
        // its own new database.
        if (RuntimeEnvironment.getApplication() != application) {
            if (DatabaseHelper.instance != null) DatabaseHelper.instance.close();
            DatabaseHelper.instance = null;
            application = RuntimeEnvironment.getApplication();
            // So is the study time tracker, which the application sets up once.
            StudyTimeFacade.INSTANCE = null;
            StudyTimeFacade.init(application);
        }
        hostWithoutCredentialService();
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Robolectric's credential service is a proxy that never answers: like a device without it, the host marks it
     * unavailable, so the credentials library looks up its own providers, finds none and answers the sign-in with an error.
     */
    static void hostWithoutCredentialService() {
        ShadowServiceManager.setServiceAvailability(android.content.Context.CREDENTIAL_SERVICE, false);
    }

    /** Taps a module of the main menu grid; returns the submenu dialog it shows, if any. */
    static ModuleSubmenuFragment openModule(MainMenuActivity menu, int moduleId) {
        MainMenuFragment grid = null;
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainMenuFragment) grid = (MainMenuFragment) f;
        }
        assertNotNull(grid);
        grid.openModule(moduleId);
        idle();
        return (ModuleSubmenuFragment) grid.getFragmentManager().findFragmentByTag("fragment_submenu_dialog");
    }

    /** Taps the submenu row whose link id is linkId and returns the intent that it starts. */
    static Intent choose(ModuleSubmenuFragment submenu, int linkId) {
        ListView list = submenu.getView().findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.getId() == linkId) {
                list.performItemClick(row, i, adapter.getItemId(i));
                idle();
                return nextStarted();
            }
        }
        throw new AssertionError("no submenu row " + linkId);
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        assertNotNull("no activity started", intent);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        idle();
    }

    static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    /** The texts that a view tree shows, one a line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Lets background tasks run and the main looper idle until the condition holds (at most 10 s). */
    static boolean await(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
