/*
 * Runs under Robolectric and checks the app's start path. The package's launcher intent resolves
 * to MainMenuActivity. Main hands over to the menu and finishes. After a start that could not
 * extract the content, the next start installs it. The menu's grid and a module's submenu appear.
 * DatabaseHelper.instance is a static singleton shared across tests, so the extraction test closes
 * and clears it itself before forcing the failure.
 */
package com.dorrevio.android.jasensei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.menudialogs.ModuleSubmenuFragment;
import app.mainmenu2.MainMenuFragment;

/** The app's start: the launcher, the main menu's module grid and a module's submenu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIsTheMainMenu() {
        // Limiting the query to this package keeps launcher activities of other installed packages
        // out of the result, so get(0) below is this app's entry.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainMenuActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name);
    }

    @Test
    public void profileRefreshHandsOverToTheMainMenu() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // A one-element array carries the Intent out of the lambda, because a lambda may only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        // Polls until Main has started its next activity; nextStarted returns null until then,
        // which keeps the wait going.
        assertTrue(Screens.await(() -> (next[0] = Screens.nextStarted()) != null));
        assertEquals(MainMenuActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** A first start that can't extract the content's archives (no usable storage) keeps no database, so the next start installs the content. */
    @Test
    public void contentThatCannotBeExtractedIsInstalledAtTheNextStart() throws Exception {
        android.app.Application application = RuntimeEnvironment.getApplication();
        java.io.File storage = application.getExternalFilesDir(null);
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(storage.toPath())) {
            // Reverse path order deletes children before their directories, so each directory is
            // empty when its own delete runs.
            files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        // A plain file now sits where the files directory was, so extraction has no usable
        // directory and openDatabase2 throws.
        assertTrue(storage.createNewFile());
        if (app.database.DatabaseHelper.instance != null) app.database.DatabaseHelper.instance.close();
        // Clearing the singleton makes the next getInstance build a fresh helper that attempts
        // extraction again.
        app.database.DatabaseHelper.instance = null;
        assertThrows(IllegalStateException.class, () -> app.database.DatabaseHelper.getInstance(application).openDatabase2());
        // Removing the file lets the next start recreate the directory and install the content.
        assertTrue(storage.delete());
        Screens.mainMenu();
        android.database.Cursor kanji = app.database.DatabaseHelper.getInstance(application).openDatabase2().rawQuery("SELECT COUNT(*) FROM kanji", null);
        kanji.moveToFirst();
        assertTrue(kanji.getInt(0) > 0);
        kanji.close();
    }

    @Test
    public void mainMenuShowsTheModules() {
        MainMenuActivity menu = Screens.mainMenu();
        MainMenuFragment grid = (MainMenuFragment) Screens.fragment(menu, MainMenuFragment.class);
        // The grid has at least 17 module tiles.
        assertTrue(grid.adapter.getItemCount() >= 17);
        String texts = Screens.texts(menu);
        assertTrue(texts, texts.contains("Kana") && texts.contains("Kanji"));
    }

    @Test
    public void moduleOpensItsSubmenu() {
        MainMenuActivity menu = Screens.mainMenu();
        ModuleSubmenuFragment submenu = Screens.openModule(menu, 4);
        assertNotNull(submenu);
        assertEquals(4, submenu.moduleId);
        assertTrue(submenu.getView().findViewById(R.id.list) != null);
    }
}
