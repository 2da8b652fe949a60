/*
 * Holds one study note row read from a database cursor and offers its note text as a single line.
 * The constructor looks up the _id, categorie, elementId and note columns by name, so the cursor
 * must already sit on a row that has all four, or getColumnIndexOrThrow throws.
 */
package app.notes4;

import android.database.Cursor;

public class StudyRecord {

    public Long rowId;
    public String category;
    public Long elementId;
    public String note;

    public StudyRecord(Cursor source) {
        rowId = source.getLong(source.getColumnIndexOrThrow("_id"));
        category = source.getString(source.getColumnIndexOrThrow("categorie"));
        elementId = source.getLong(source.getColumnIndexOrThrow("elementId"));
        note = source.getString(source.getColumnIndexOrThrow("note"));
    }

    // Joins the non-blank lines with single spaces and squeezes any remaining whitespace runs.
    public static String collapseWhitespace(String value) {
        // Null or blank input gives an empty string, never null.
        if (value == null || value.trim().length() == 0) return "";

        // CRLF and lone CR become LF first, so split sees every kind of line break.
        String normalized = value.replace("\r\n", "\n").replace('\r', '\n');
        String[] lines = normalized.split("\n");
        StringBuilder builder = new StringBuilder();
        for (String line : lines) {
            if (line == null) continue;
            String trimmed = line.trim();
            if (trimmed.length() == 0) continue;
            if (builder.length() > 0) builder.append(' ');
            builder.append(trimmed);
        }
        // The final pass also squeezes tabs and space runs inside a line, so two spaces between
        // words end up as one.
        return builder.toString().replaceAll("\\s+", " ").trim();
    }

    public String getCollapsedNote() {
        return collapseWhitespace(note);
    }

    public String getNote() {
        return note;
    }
}
