/*
 * Holds one module's installed-language record as six public fields, filled either directly or
 * from a cursor's current row, with a getter for each field.
 */
package data.filename;

import android.database.Cursor;

/**
 * One row of language_packs_installation: which language file of a module is installed, and when.
 */
public class LanguageInstallRecord {

    public int moduleId;
    public String locale;
    /**
     * The dates and the app version stay strings exactly as read; nothing here parses or compares
     * them.
     */
    public String latestFileDate;
    public String latestFileAppVersion;
    public String latestInstallationDate;
    public String latestUpdateCheck;

    public LanguageInstallRecord(int moduleId, String locale, String latestFileDate, String latestFileAppVersion,
                                 String latestInstallationDate, String latestUpdateCheck) {
        this.moduleId = moduleId;
        this.locale = locale;
        this.latestFileDate = latestFileDate;
        this.latestFileAppVersion = latestFileAppVersion;
        this.latestInstallationDate = latestInstallationDate;
        this.latestUpdateCheck = latestUpdateCheck;
    }

    /**
     * Reads the cursor's current row.
     */
    public LanguageInstallRecord(Cursor c) {
        // Each column is found by name with getColumnIndexOrThrow, so a cursor missing any of the
        // six columns throws IllegalArgumentException. The caller must move the cursor onto a row
        // first, and must close it.
        this(c.getInt(c.getColumnIndexOrThrow("module_id")),
                c.getString(c.getColumnIndexOrThrow("locale")),
                c.getString(c.getColumnIndexOrThrow("latest_file_date")),
                c.getString(c.getColumnIndexOrThrow("latest_file_app_version")),
                c.getString(c.getColumnIndexOrThrow("latest_installation_date")),
                c.getString(c.getColumnIndexOrThrow("latest_update_check")));
    }

    public int getModuleId() {
        return moduleId;
    }

    public String getLocale() {
        return locale;
    }

    public String getLatestFileDate() {
        return latestFileDate;
    }

    public String getLatestFileAppVersion() {
        return latestFileAppVersion;
    }

    public String getLatestInstallationDate() {
        return latestInstallationDate;
    }

    public String getLatestUpdateCheck() {
        return latestUpdateCheck;
    }
}
