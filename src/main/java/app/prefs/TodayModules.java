/*
 * Stores which learning modules are enabled for today as a comma-separated id string under its own
 * key in "application_prefs". The ids are limited to a five-entry catalog. Reads parse that string
 * and writes join a list. Both pass through filterAvailable, which keeps catalog ids only, in
 * catalog order, without repeats. Whenever nothing valid is left, the three default ids take its
 * place, so the enabled set is never empty.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Modules that can be enabled for today's learning.
 */
public abstract class TodayModules {

    private static final String KEY_ENABLED_MODULE_IDS = "today_learning_enabled_module_ids";

    /**
     * The defaults match the first three catalog entries in the same order, so filtering returns
     * them unchanged.
     */
    public static ArrayList<Integer> defaultIds() {
        ArrayList<Integer> defaults = new ArrayList<>();
        defaults.add(4);
        defaults.add(5);
        defaults.add(1);
        return defaults;
    }

    /**
     * Builds a fresh list on every call. Its order decides the order in which enabled ids are
     * stored and returned.
     */
    public static ArrayList<TodayEntry> allModules() {
        ArrayList<TodayEntry> modules = new ArrayList<>();
        modules.add(new TodayEntry(4, R.drawable.module_icon_kana, R.string.module_name_kana));
        modules.add(new TodayEntry(5, R.drawable.module_icon_kanji, R.string.module_name_kanji));
        modules.add(new TodayEntry(1, R.drawable.module_icon_vocabulary, R.string.module_name_vocabulary));
        modules.add(new TodayEntry(13, R.drawable.module_icon_radicals, R.string.module_name_radicals));
        modules.add(new TodayEntry(0, R.drawable.module_icon_dorbeno, R.string.module_name_dorbeno));
        return modules;
    }

    /**
     * Returns null for any id outside this five-entry catalog, including main-menu ids such as 3.
     */
    public static TodayEntry findById(int moduleId) {
        for (TodayEntry entry : allModules()) {
            if (entry.getId() == moduleId) {
                return entry;
            }
        }
        return null;
    }

    public static ArrayList<Integer> loadEnabledIds(Context context) {
        if (null == context) {
            return defaultIds();
        }
        SharedPreferences prefs = AppPreferences.getPreferences(context, "application_prefs");
        if (null == prefs) {
            return defaultIds();
        }
        // A missing key gives "", which parses to no ids and so yields [4, 5, 1].
        String stored = prefs.getString(KEY_ENABLED_MODULE_IDS, "");
        return filterAvailable(parseIds(stored));
    }

    public static void saveEnabledIds(Context context, List<Integer> ids) {
        if (null == context) {
            return;
        }
        SharedPreferences prefs = AppPreferences.getPreferences(context, "application_prefs");
        if (null == prefs) {
            return;
        }
        ArrayList<Integer> filtered = filterAvailable(ids);
        // joinIds filters again, but a list that is already filtered passes through unchanged.
        prefs.edit().putString(KEY_ENABLED_MODULE_IDS, joinIds(filtered)).apply();
    }

    public static ArrayList<Integer> parseIds(String value) {
        ArrayList<Integer> ids = new ArrayList<>();
        if (null == value || value.trim().isEmpty()) {
            return ids;
        }
        // Bad parts are dropped one by one, so "13,abc,4" gives [13, 4].
        String[] parts = value.split(",");
        for (String part : parts) {
            if (null == part) {
                continue;
            }
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return ids;
    }

    public static ArrayList<Integer> filterAvailable(List<Integer> ids) {
        LinkedHashSet<Integer> allowed = new LinkedHashSet<>();
        if (null != ids) {
            allowed.addAll(ids);
        }
        ArrayList<Integer> valid = new ArrayList<>();
        for (TodayEntry entry : allModules()) {
            if (allowed.contains(entry.getId())) {
                valid.add(entry.getId());
            }
        }
        // Continuing the example, [13, 4] becomes [4, 13] in catalog order, while [2, 3] keeps
        // nothing and returns [4, 5, 1].
        return valid.isEmpty() ? defaultIds() : valid;
    }

    public static String joinIds(List<Integer> ids) {
        ArrayList<Integer> filtered = filterAvailable(ids);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < filtered.size(); i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(filtered.get(i));
        }
        return builder.toString();
    }

    /**
     * Immutable entry pairing a module id with drawable and string resource ids.
     */
    public static final class TodayEntry {
        public final int id;
        public final int iconRes;
        public final int nameRes;

        public TodayEntry(int id, int iconRes, int nameRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.nameRes = nameRes;
        }

        public int getId() {
            return id;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getNameRes() {
            return nameRes;
        }
    }
}
