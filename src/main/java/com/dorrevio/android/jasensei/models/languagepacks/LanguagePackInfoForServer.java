package com.dorrevio.android.jasensei.models.languagepacks;

/**
 * What the server needs to know of one unlocked module to tell whether a newer language pack file
 * exists for it: the module, its key, the locale and the date of the latest installed file.
 * Serialized with Gson.
 */
public class LanguagePackInfoForServer {

    private int moduleId = 0;
    private String moduleKey = "";
    private String locale = "";
    private String latestInstalledFileDate = "";

    public int getModuleId() {
        return moduleId;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public String getLocale() {
        return locale;
    }

    public String getLatestInstalledFileDate() {
        return latestInstalledFileDate;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setLatestInstalledFileDate(String latestInstalledFileDate) {
        this.latestInstalledFileDate = latestInstalledFileDate;
    }
}
