package com.dorrevio.android.jasensei.models.languagepacks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.core.app.JobIntentService;

import com.dorrevio.android.jasensei.JaSenseiApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.content.ContentItem;
import app.content.LicenseManager;
import app.database.LanguagePackDao;
import app.export.RemoteManager;
import app.prefs.AppPreferences;
import data.filename.LanguageInstallRecord;

/**
 * Background service asking the server whether newer language pack files exist for the unlocked
 * modules. When some do, it raises the "languagepacks_new_files_available" flag, which the main
 * menu reads on its next resume to offer the download.
 */
public class CheckLanguagePackAvailabilityService extends JobIntentService {

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void startCheck(Context context, Intent work) {
        JobIntentService.enqueueWork(context, CheckLanguagePackAvailabilityService.class, 8243695, work);
    }

    @Override
    public void onHandleWork(Intent intent) {
        if (!JaSenseiApplication.isNetworkAvailable(this)) return;

        String locale = AppPreferences.getLanguage(this);
        ArrayList<LanguagePackInfoForServer> packInfos = collectPackInfos(locale);
        if (packInfos.size() <= 0) return;

        JSONObject json = RemoteManager.checkAvailableLanguagePacks(this, packInfos, locale);
        if (json == null) return;

        try {
            if (json.getInt("count") > 0) {
                SharedPreferences settings = AppPreferences.getPreferences(this, "application_prefs");
                settings.edit().putBoolean("languagepacks_new_files_available", true).apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One entry per unlocked module, with the date of the latest language file installed for it
     * in this locale ("" when none is).
     */
    public final ArrayList<LanguagePackInfoForServer> collectPackInfos(String locale) {
        ArrayList<LanguagePackInfoForServer> result = new ArrayList<>();
        ArrayList modules = LicenseManager.getUnlockedItems(this);
        if (modules == null || modules.size() <= 0) return result;

        LanguagePackDao languageDao = new LanguagePackDao(this);
        languageDao.open();
        for (int x = 0; x < modules.size(); x++) {
            ContentItem module = (ContentItem) modules.get(x);
            if (module == null) continue;

            Cursor c = languageDao.queryByModuleAndLocale(null, module.getType(), locale);
            LanguageInstallRecord record = (c != null && c.getCount() > 0)
                    ? new LanguageInstallRecord(c)
                    : new LanguageInstallRecord(module.getType(), locale, "", "", "", "");
            if (c != null) c.close();

            LanguagePackInfoForServer info = new LanguagePackInfoForServer();
            info.setModuleId(module.getType());
            info.setLocale(locale);
            info.setModuleKey(module.getDetail());
            info.setLatestInstalledFileDate(record.getLatestFileDate());
            result.add(info);
        }
        languageDao.closeDatabase();
        return result;
    }
}
