/*
 * Converts between a list of positive long ids and a text form separated by '|'; parseIdList reads
 * the format that joinIdList writes.
 */
package app.idlist;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public abstract class PipeIdParser {

    public static ArrayList<Long> parseIdList(String idText) {
        // The set drops repeats and keeps first-seen order; blank, non-numeric and non-positive
        // parts are skipped, so "3| 5||x|3|-2" gives [3, 5].
        LinkedHashSet<Long> ids = new LinkedHashSet<>();
        if (idText == null || idText.trim().length() == 0) {
            return new ArrayList<>();
        }

        // The bar is escaped because split takes a regular expression.
        String[] parts = idText.split("\\|");
        for (String part : parts) {
            String cleaned = part.trim();
            if (cleaned.length() == 0) {
                continue;
            }
            try {
                long id = Long.parseLong(cleaned);
                if (id > 0) {
                    ids.add(id);
                }
            } catch (NumberFormatException ignored) {
            }
        }

        return new ArrayList<>(ids);
    }

    public static String joinIdList(ArrayList<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Long id : ids) {
            // Null and non-positive ids are skipped, and a separator goes in only before the
            // second or a later kept id, so [3, null, 5] joins to "3|5".
            if (id == null || id <= 0) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("|");
            }
            builder.append(id);
        }
        return builder.toString();
    }

}
