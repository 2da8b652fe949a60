/*
 * Stores the user's chosen main-menu module ids as a comma-separated string in "application_prefs"
 * and maps them onto a fixed catalog of entries. Each entry pairs an id with an icon and a name
 * resource. The catalog built by allModules decides which ids are valid and the order they come
 * out in. loadPrimaryIds parses the stored string and savePrimaryIds joins a list back. Both go
 * through filterAvailable, so anything read or written never holds unknown ids, repeats or an
 * empty list.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class MainMenuModules {

    private static final String KEY_PRIMARY_MODULE_IDS = "main_menu_primary_module_ids";

    /**
     * Returns every catalog id in catalog order. This list is also the fallback whenever filtering
     * leaves nothing.
     */
    public static ArrayList<Integer> defaultIds() {
        ArrayList<Integer> defaults = new ArrayList<>();
        for (MainMenuEntry entry : allModules()) {
            defaults.add(entry.getId());
        }
        return defaults;
    }

    public static ArrayList<MainMenuEntry> allModules() {
        // A new list of new entries is built on every call, so a caller may change the result
        // without affecting anyone else. The order here sets both display order and storage order.
        ArrayList<MainMenuEntry> modules = new ArrayList<>();
        modules.add(new MainMenuEntry(3, R.drawable.module_icon_lessons_2022, R.string.module_name_lessons));
        modules.add(new MainMenuEntry(4, R.drawable.module_icon_kana, R.string.module_name_kana));
        modules.add(new MainMenuEntry(5, R.drawable.module_icon_kanji, R.string.module_name_kanji));
        modules.add(new MainMenuEntry(13, R.drawable.module_icon_radicals, R.string.module_name_radicals));
        modules.add(new MainMenuEntry(1, R.drawable.module_icon_vocabulary, R.string.module_name_vocabulary));
        modules.add(new MainMenuEntry(16, R.drawable.module_icon_dialogues, R.string.module_name_dialogues));
        modules.add(new MainMenuEntry(14, R.drawable.module_icon_reading, R.string.module_name_reading));
        modules.add(new MainMenuEntry(11, R.drawable.module_icon_situations, R.string.module_name_aural_comprehension));
        modules.add(new MainMenuEntry(0, R.drawable.module_icon_dorbeno, R.string.module_name_dorbeno));
        modules.add(new MainMenuEntry(12, R.drawable.module_icon_dalrenix, R.string.module_name_dalrenix));
        modules.add(new MainMenuEntry(8, R.drawable.module_icon_grammar, R.string.module_name_grammar));
        modules.add(new MainMenuEntry(9, R.drawable.module_icon_verbs, R.string.module_name_verbs));
        modules.add(new MainMenuEntry(6, R.drawable.module_icon_counters, R.string.module_name_counters));
        modules.add(new MainMenuEntry(7, R.drawable.module_icon_particles, R.string.module_name_particles));
        modules.add(new MainMenuEntry(2, R.drawable.module_icon_numbers, R.string.module_name_numbers));
        modules.add(new MainMenuEntry(10, R.drawable.module_icon_adjectives, R.string.module_name_adjectives));
        modules.add(new MainMenuEntry(15, R.drawable.module_icon_learning_tips, R.string.module_name_learning_tips));
        return modules;
    }

    /**
     * Linear search over the catalog; returns null for an id outside it.
     */
    public static MainMenuEntry findById(int moduleId) {
        for (MainMenuEntry entry : allModules()) {
            if (entry.getId() == moduleId) {
                return entry;
            }
        }
        return null;
    }

    public static ArrayList<Integer> loadPrimaryIds(Context context) {
        if (null == context) {
            return defaultIds();
        }
        SharedPreferences prefs = AppPreferences.getPreferences(context, "application_prefs");
        if (null == prefs) {
            return defaultIds();
        }
        // An absent key reads as "", which parses to no ids and so falls back to all modules.
        String stored = prefs.getString(KEY_PRIMARY_MODULE_IDS, "");
        return filterAvailable(parseIds(stored));
    }

    public static void savePrimaryIds(Context context, List<Integer> ids) {
        if (null == context) {
            return;
        }
        SharedPreferences prefs = AppPreferences.getPreferences(context, "application_prefs");
        if (null == prefs) {
            return;
        }
        ArrayList<Integer> filtered = filterAvailable(ids);
        String joined = joinIds(filtered);
        prefs.edit().putString(KEY_PRIMARY_MODULE_IDS, joined).apply();
    }

    public static ArrayList<Integer> parseIds(String value) {
        ArrayList<Integer> ids = new ArrayList<>();
        if (null == value || value.trim().isEmpty()) {
            return ids;
        }
        // Parts that are blank, non-numeric or beyond int range throw NumberFormatException and
        // are skipped. For example, " 4, x,,99999999999" yields [4].
        String[] parts = value.split(",");
        for (String part : parts) {
            if (null == part) continue;
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return ids;
    }

    public static ArrayList<Integer> filterAvailable(List<Integer> ids) {
        // The set drops repeats and gives fast lookups. Input order is not kept, because the
        // output follows the catalog.
        LinkedHashSet<Integer> allowed = new LinkedHashSet<>();
        if (null != ids) {
            allowed.addAll(ids);
        }
        ArrayList<Integer> valid = new ArrayList<>();
        for (MainMenuEntry entry : allModules()) {
            if (allowed.contains(entry.getId())) {
                valid.add(entry.getId());
            }
        }
        // For example, [5, 3, 5, 99] becomes [3, 5]: 99 is dropped and 3 comes first because the
        // catalog lists it earlier. [99] on its own becomes every catalog id.
        return valid.isEmpty() ? defaultIds() : valid;
    }

    public static String joinIds(List<Integer> ids) {
        // Filtering here cleans any list passed straight in; input that is already filtered comes
        // out unchanged.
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
     * Immutable catalog entry. iconRes and nameRes hold drawable and string resource ids.
     */
    public static final class MainMenuEntry {
        public final int id;
        public final int iconRes;
        public final int nameRes;

        public MainMenuEntry(int id, int iconRes, int nameRes) {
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
