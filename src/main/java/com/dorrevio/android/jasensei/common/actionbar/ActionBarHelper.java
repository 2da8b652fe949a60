package com.dorrevio.android.jasensei.common.actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.ActionBar;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.adjectives.AdjectivesMenu;
import com.dorrevio.android.jasensei.modules.counters.CountersMenu;
import com.dorrevio.android.jasensei.modules.dorbeno.DorbenoMenu;
import com.dorrevio.android.jasensei.modules.grammar.GrammarMenu;
import com.dorrevio.android.jasensei.modules.kana.KanaMenu;
import com.dorrevio.android.jasensei.modules.kanji.KanjiMenu;
import com.dorrevio.android.jasensei.modules.lessons.list.activities.LessonsList;
import com.dorrevio.android.jasensei.modules.numbers.NumbersMenu;
import com.dorrevio.android.jasensei.modules.particles.ParticlesMenu;
import com.dorrevio.android.jasensei.modules.verbs.VerbsMenu;
import com.dorrevio.android.jasensei.modules.vocabulary.VocabularyMenu;

/**
 * List navigation of the action bar between the module menus. A position is a module: 0 lessons,
 * 1 kana, 2 kanji, 3 vocabulary, 4 phrases, 5 adjectives, 6 verbs, 7 numbers, 8 grammar,
 * 9 particles, 10 counters.
 */
public abstract class ActionBarHelper {

    private static final int[] MODULE_NAMES = {
            R.string.module_name_lessons, R.string.module_name_kana, R.string.module_name_kanji,
            R.string.module_name_vocabulary, R.string.module_name_dorbeno, R.string.module_name_adjectives,
            R.string.module_name_verbs, R.string.module_name_numbers, R.string.module_name_grammar,
            R.string.module_name_particles, R.string.module_name_counters};

    private static final Class[] MODULE_MENUS = {
            LessonsList.class, KanaMenu.class, KanjiMenu.class, VocabularyMenu.class, DorbenoMenu.class,
            AdjectivesMenu.class, VerbsMenu.class, NumbersMenu.class, GrammarMenu.class,
            ParticlesMenu.class, CountersMenu.class};

    /**
     * Shows the module list in the action bar with the given module selected. Selecting it calls
     * the listener once at once, which the screens skip.
     */
    public static void setupNavigation(ActionBar actionBar, Context context, ActionBar.OnNavigationListener listener, int selectedModule) {
        if (actionBar == null || context == null) {
            return;
        }
        String[] names = new String[MODULE_NAMES.length];
        for (int i = 0; i < MODULE_NAMES.length; i++) {
            names[i] = context.getString(MODULE_NAMES[i]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(actionBar.getThemedContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(adapter, listener);
        if (selectedModule >= 0 && selectedModule < MODULE_NAMES.length) {
            actionBar.setSelectedNavigationItem(selectedModule);
        }
    }

    /**
     * Opens the menu of the module at the given position, unless it is the current screen. With
     * finishMode 1 the current screen is closed, so module screens do not pile up.
     *
     * @return true when the position is a module
     */
    public static boolean navigate(int position, Activity activity, int finishMode) {
        if (activity == null || position < 0 || position >= MODULE_MENUS.length) {
            return false;
        }
        if (MODULE_MENUS[position].equals(activity.getClass())) {
            return true;
        }
        Intent intent = new Intent(activity, MODULE_MENUS[position]);
        activity.startActivity(intent);
        if (finishMode == 1) {
            activity.finish();
        }
        return true;
    }
}
