/*
 * Works out which catalog modules a user can see and holds per-device licence strings for paid
 * modules. getAvailableItems probes catalog ids and keeps the enabled ones. getUnlockedItems then
 * filters that list by the isPremium result, the samurai flag and each item's locked state.
 * Licence strings live in a wrapped preferences file keyed per module type by getLicenseKey.
 * activateLicense stores them there, isLicenseValid recomputes their SHA-1 signature against the
 * logged-in member and device, and clearLicenses blanks them.
 */
package app.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import app.model2.Entity;
import app.prefs2.DeviceObfuscator;
import app.prefs2.ObfuscatedPreferences;

import com.dorrevio.android.jasensei.JaSenseiApplication;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * License manager reporting on available and unlocked content modules
 */
public abstract class LicenseManager
{

    /**
     * Builds the list by probing catalog ids one by one and skipping ids that return null. A
     * module is kept if its type is 100, or if its own preferences hold exactly 1 under its extra
     * key. A missing key reads as the default 0, so the module counts as not enabled.
     */
    public static ArrayList getAvailableItems(Context context)
    {
        ArrayList items = new ArrayList();

        // populate list
        ModuleCatalog catalog = new ModuleCatalog(context);
        // Only ids 0 to 199 are probed, so a module registered at id 200 or higher is never
        // listed.
        for(int i = 0; i < 200; i++)
        {
            ContentItem item = catalog.getModule(i);
            if(item != null)
            {
                // get preferences for content module
                SharedPreferences preferences = app.prefs.AppPreferences.getPreferences(context, item.getPath());

                // keep license modules and enabled modules
                if(item.getType() == 100 || preferences.getInt(item.getExtra(), 0) == 1)
                {
                    items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * Type 100 items always stay in the list. If isPremium is false, every other item is removed.
     * If it is true, only locked items are removed, and none at all when the samurai flag is set.
     */
    public static ArrayList getUnlockedItems(Context context)
    {
        ArrayList items = getAvailableItems(context);

        // filter list
        SharedPreferences preferences = app.prefs.AppPreferences.getPreferences(context, "application_prefs");
        boolean licensePurchased = JaSenseiApplication.isPremium(context);
        // The flag counts only when stored as exactly 1 in "application_prefs".
        boolean samurai = preferences.getInt("samurai_unlimited_user_detected", 0) == 1;
        for(int idx = 0; idx < items.size(); idx++)
        {
            if(((ContentItem) items.get(idx)).getType() != 100)
            {
                if(licensePurchased)
                {
                    if(!samurai && ((ContentItem) items.get(idx)).isLocked())
                    {
                        // update list
                        items.remove(idx);
                        // Stepping back after a removal is needed because the next element shifts
                        // into the current slot. For example, removing A from [A,B] at index 0
                        // moves B to index 0, and idx goes to -1 and then back to 0, so B is still
                        // checked.
                        idx--;
                    }
                }
                else
                {
                    // update list
                    items.remove(idx);
                    idx--;
                }
            }
        }

        return items;
    }

    // preference key holding the licence of the given item
    public static String getLicenseKey(Context context, ContentItem item)
    {
        // Stays empty for a null context or item and for any type not listed in the switch.
        // Callers take an empty key to mean the module has no licence.
        String key = "";

        // context or item missing?
        if(context == null || item == null)
        {
            return key;
        }

        // get device guid
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // initialize preferences
        SharedPreferences p = context.getSharedPreferences("member_license_prefs", Context.MODE_PRIVATE);
        ObfuscatedPreferences preferences = new ObfuscatedPreferences(p, new DeviceObfuscator(JaSenseiApplication.getObfuscationSalt(), context.getPackageName(), deviceId));

        // Each paid module type has its own fixed key: 30 to 33 for the JLPT vocabulary levels, 34
        // and 35 for the topic vocabulary, 50 to 52 for the situation packs and 60 for the
        // lessons.
        switch(item.getType())
        {
            case 30:
                key = "member_licence_voc_jlpt_n54";
                break;

            case 31:
                key = "member_licence_voc_jlpt_n3";
                break;

            case 32:
                key = "member_licence_voc_jlpt_n2";
                break;

            case 33:
                key = "member_licence_voc_jlpt_n1";
                break;

            case 34:
                key = "member_licence_voc_topic_medium";
                break;

            case 35:
                key = "member_licence_voc_topic_hard";
                break;

            case 60:
                key = "member_licence_lessons_exercices";
                break;

            case 50:
                key = "member_licence_situations_pack_2";
                break;

            case 51:
                key = "member_licence_situations_pack_3";
                break;

            case 52:
                key = "member_licence_situations_pack_4";
                break;
        }

        return key;
    }

    // checks the stored licence signature of the given item
    public static boolean isLicenseValid(Context context, ContentItem item)
    {
        // Stays false unless every step succeeds: context and item present, a current user, a
        // non-empty key, a well-formed stored value and a matching signature.
        boolean valid = false;

        // context or item missing?
        if(context == null || item == null)
        {
            return valid;
        }

        // check if user is logged in
        if(!app.model2.SessionHelper.hasCurrentUser(context))
        {
            return valid;
        }

        // get device guid
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // initialize preferences
        SharedPreferences p = context.getSharedPreferences("member_license_prefs", Context.MODE_PRIVATE);
        // Built from the same salt, package name and ANDROID_ID as in activateLicense, so a value
        // written on this device is read back under the same wrapper.
        ObfuscatedPreferences preferences = new ObfuscatedPreferences(p, new DeviceObfuscator(JaSenseiApplication.getObfuscationSalt(), context.getPackageName(), deviceId));

        // get current user
        Entity member = app.model2.SessionHelper.findCurrentUser(context);

        String key = getLicenseKey(context, item);

        if(key != null && key.length() > 0)
        {
            // get value of key in preferences
            String data = preferences.getString(key, "");

            // validate value
            if(data.contains("|-|") && data.length() > 10)
            {
                // The pipe and hyphen are escaped because the pattern is a regular expression,
                // where | means alternation. Java's split drops trailing empty parts, so
                // "a|-|b|-|" gives two chunks and is rejected here.
                String[] chunks = data.split("\\|\\-\\|");
                if(chunks.length == 3)
                {
                    // A non-numeric first part makes parseInt throw NumberFormatException, which
                    // is not caught here and reaches the caller.
                    int timestamp = Integer.parseInt(chunks[0]);
                    String serial = chunks[1];
                    String signature = chunks[2];

                    // build signature and check
                    String name = member.getCapitalizedTitle().toLowerCase();
                    String memberId = String.valueOf(member.getEntityId());

                    String sha1 = "";
                    try
                    {
                        // If SHA-1 is unavailable, sha1 stays empty. Because split drops a
                        // trailing empty chunk, chunks[2] is never empty here, so the comparison
                        // then fails.
                        sha1 = app.display.Hashing.sha1Hex(name + memberId + deviceId + timestamp + serial + JaSenseiApplication.getResponseHashSalt());
                    }
                    catch(NoSuchAlgorithmException e)
                    {
                        e.printStackTrace();
                    }
                    if(sha1.equals(signature))
                    {
                        valid = true;
                    }
                }
            }
        }

        return valid;
    }

    /**
     * Writes an empty string over each catalog module's licence key, committing after each write.
     * An empty value fails the separator test in isLicenseValid, so each cleared licence reads as
     * invalid afterwards.
     */
    public static void clearLicenses(Context context)
    {
        // get device guid
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // initialize preferences
        SharedPreferences p = context.getSharedPreferences("member_license_prefs", Context.MODE_PRIVATE);
        ObfuscatedPreferences preferences = new ObfuscatedPreferences(p, new DeviceObfuscator(JaSenseiApplication.getObfuscationSalt(), context.getPackageName(), deviceId));

        // clear all licenses
        ModuleCatalog catalog = new ModuleCatalog(context);
        for(int i = 0; i < 200; i++)
        {
            ContentItem item = catalog.getModule(i);
            if(item != null)
            {
                String key = getLicenseKey(context, item);
                preferences.putString(key, "");
                preferences.commit();
            }
        }
    }

    /**
     * Accepts a three-part "|-|" string, reads its first part as a catalog module id and stores
     * the whole string unchanged under that module's licence key. It returns false when the format
     * is wrong, the first part is empty, the id has no module, or the module type has no key.
     */
    public static boolean activateLicense(Context context, String data)
    {
        boolean activated = false;
        if(data.contains("|-|") && data.length() > 10)
        {
            String[] chunks = data.split("\\|\\-\\|");
            if(chunks.length == 3)
            {
                // get device guid
                String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                // initialize preferences
                SharedPreferences p = context.getSharedPreferences("member_license_prefs", Context.MODE_PRIVATE);
                ObfuscatedPreferences preferences = new ObfuscatedPreferences(p, new DeviceObfuscator(JaSenseiApplication.getObfuscationSalt(), context.getPackageName(), deviceId));

                // find target license to activate
                if(chunks[0].length() > 0)
                {
                    // An empty first part is ruled out just above, but a non-numeric one makes
                    // parseInt throw NumberFormatException here.
                    int typeId = Integer.parseInt(chunks[0]);
                    ModuleCatalog catalog = new ModuleCatalog(context);
                    ContentItem item = catalog.getModule(typeId);
                    if(item != null)
                    {
                        // get key to store license in private storage
                        String key = getLicenseKey(context, item);
                        // Types with no case in getLicenseKey yield an empty key, so nothing is
                        // stored for them.
                        if(key.length() > 0)
                        {
                            // store in secure storage
                            preferences.putString(key, data);
                            preferences.commit();
                            activated = true;
                        }
                    }
                }
            }
        }

        return activated;
    }

}
