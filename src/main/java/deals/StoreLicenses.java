package deals;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.android.billingclient.api.Purchase;
import com.dorrevio.android.jasensei.JaSenseiApplication;

import java.util.ArrayList;

import app.prefs2.DeviceObfuscator;
import app.prefs2.ObfuscatedPreferences;

/**
 * Store licenses using obfuscated storage and check their validity.
 * Also converts local SKUs (app names for subscriptions and in-app purchases)
 * into Google Play Store purchase codes.
 */
public abstract class StoreLicenses {

    /**
     * Separator between the fields of a stored license
     */
    private static final String SEPARATOR_FINAL = "|-|";

    /**
     * Return list of SKUs known to the app
     *
     * @return ArrayList containing all of the supported SKUs
     */
    public static ArrayList<String> getSkuList() {
        ArrayList<String> sku = new ArrayList<>();
        sku.add("jasensei_premium");
        sku.add("jasensei_premium_deal");
        sku.add("jasensei_lessons_exercises");
        sku.add("jasensei_voc_jlpt_n54");
        sku.add("jasensei_voc_jlpt_n3");
        sku.add("jasensei_voc_jlpt_n2");
        sku.add("jasensei_voc_jlpt_n1");
        sku.add("jasensei_voc_topic_medium");
        sku.add("jasensei_voc_topic_hard");
        sku.add("jasensei_auralcomp_pack_2");
        sku.add("jasensei_auralcomp_pack_3");
        sku.add("jasensei_auralcomp_pack_4");
        sku.add("jasensei_reading_pack_2");
        sku.add("jasensei_reading_pack_3");
        sku.add("jasensei_reading_pack_4");
        sku.add("jasensei_audiobook");
        sku.add("jasensei_conversation_pack_2");
        sku.add("jasensei_conversation_pack_3");
        sku.add("jasensei_conversation_pack_4");
        return sku;
    }

    /**
     * Convert SKU name used by the app to its Google Play counterpart
     *
     * @param sku Regular SKU name used by the app
     * @return Counterpart Google Play SKU name
     */
    public static String toStoreSku(String sku) {
        final ArrayList<String> sku_list = getSkuList();
        String google_sku = "";
        if (sku.length() > 0 && sku_list.contains(sku)) {
            switch (sku) {
                case "jasensei_premium":
                    google_sku = "google_store4_premium";
                    break;
                case "jasensei_premium_deal":
                    google_sku = "google_store4_premium_deal";
                    break;
                case "jasensei_lessons_exercises":
                    google_sku = "google_store4_lessons_exercices";
                    break;
                case "jasensei_voc_jlpt_n54":
                    google_sku = "google_store4_voc_jlpt_n54";
                    break;
                case "jasensei_voc_jlpt_n3":
                    google_sku = "google_store4_voc_jlpt_n3";
                    break;
                case "jasensei_voc_jlpt_n2":
                    google_sku = "google_store4_voc_jlpt_n2";
                    break;
                case "jasensei_voc_jlpt_n1":
                    google_sku = "google_store4_voc_jlpt_n1";
                    break;
                case "jasensei_voc_topic_medium":
                    google_sku = "google_store4_voc_topic_medium";
                    break;
                case "jasensei_voc_topic_hard":
                    google_sku = "google_store4_voc_topic_hard";
                    break;
                case "jasensei_auralcomp_pack_2":
                    google_sku = "google_store4_situations_pack_2";
                    break;
                case "jasensei_auralcomp_pack_3":
                    google_sku = "google_store4_situations_pack_3";
                    break;
                case "jasensei_auralcomp_pack_4":
                    google_sku = "google_store4_situations_pack_4";
                    break;
                case "jasensei_reading_pack_2":
                    google_sku = "google_store4_reading_pack_2";
                    break;
                case "jasensei_reading_pack_3":
                    google_sku = "google_store4_reading_pack_3";
                    break;
                case "jasensei_reading_pack_4":
                    google_sku = "google_store4_reading_pack_4";
                    break;
                case "jasensei_conversation_pack_2":
                    google_sku = "google_store4_conversation_pack_2";
                    break;
                case "jasensei_conversation_pack_3":
                    google_sku = "google_store4_conversation_pack_3";
                    break;
                case "jasensei_conversation_pack_4":
                    google_sku = "google_store4_conversation_pack_4";
                    break;
            }
        }
        return google_sku;
    }

    /**
     * Attempt to grab a previously saved (validated) license from the
     * obfuscated application storage if it exists and is valid
     *
     * @param license_type SKU name used by the app
     * @param obfuscated_prefs ObfuscatedPreferences for the application
     * @return The previously stored license if it exists, an empty string
     * otherwise
     */
    public static String getStoredLicense(String license_type, ObfuscatedPreferences obfuscated_prefs) {
        String my_license = "";
        if ((obfuscated_prefs != null) && (license_type.length() > 0)) {
            String google_sku = StoreLicenses.toStoreSku(license_type);
            if ((google_sku != null) && (google_sku.length() > 0)) {
                my_license = obfuscated_prefs.getString(google_sku, "");
                // check if license is valid
                if (!my_license.contains(StoreLicenses.SEPARATOR_FINAL) || (my_license.length() < 10) || !my_license.contains(license_type)) {
                    my_license = "";
                }
            }
        }
        return my_license;
    }

    /**
     * This method checks if a license is valid or not
     *
     * @param license_type Type of license (SKU)
     * @return True if the license exists and is valid for the given SKU. False otherwise
     */
    public static boolean checkLicense(Context context, String license_type) {
        boolean check = false;

        if ((context != null) && (license_type.length() > 0)) {
            // get saved license
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            SharedPreferences sharedPrefs = context.getSharedPreferences("google_license_prefs", Context.MODE_PRIVATE);
            ObfuscatedPreferences obfuscated_prefs = new ObfuscatedPreferences(sharedPrefs, new DeviceObfuscator(JaSenseiApplication.getObfuscationSalt(), context.getPackageName(), android_id));
            check = StoreLicenses.hasValidLicense(license_type, obfuscated_prefs);
        }
        return check;
    }

    /**
     * This method checks if a license is valid or not
     *
     * @param license_type Type of license (SKU)
     * @param obfuscated_prefs Preferences stored in ObfuscatedPreferences format
     * @return True if the license exists and is valid for the given SKU. False otherwise
     */
    public static boolean hasValidLicense(String license_type, ObfuscatedPreferences obfuscated_prefs) {
        if ((obfuscated_prefs != null) && (license_type.length() > 0)) {
            String google_sku = StoreLicenses.toStoreSku(license_type);
            if ((google_sku != null) && (google_sku.length() > 0)) {
                String my_license = obfuscated_prefs.getString(google_sku, "");
                // check if license is valid
                return my_license.contains(StoreLicenses.SEPARATOR_FINAL) && (my_license.length() > 10) && my_license.contains(license_type);
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Clear all licenses
     *
     * @param context Current app Context
     */
    public static void clearAllLicenses(Context context) {
        ArrayList<String> license_types = getSkuList();
        for (int i = 0; i < license_types.size(); i++) {
            clearLicense(context, license_types.get(i));
        }
    }

    /**
     * Clears a stored license from the obfuscated application storage
     *
     * @param context Application context
     * @param license_type license type (SKU)
     * @return True if the SKU is known and its stored license was cleared.
     * False otherwise
     */
    public static boolean clearLicense(Context context, String license_type) {
        if ((context != null) && (license_type != null) && (license_type.length() > 0)) {
            if (StoreLicenses.getSkuList().contains(license_type)) {
                String google_sku = StoreLicenses.toStoreSku(license_type);
                if (google_sku.length() > 0) {
                    String android_id = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    SharedPreferences sharedPrefs = context.getSharedPreferences("google_license_prefs", Context.MODE_PRIVATE);
                    ObfuscatedPreferences obfuscated_prefs = new ObfuscatedPreferences(sharedPrefs, new DeviceObfuscator(JaSenseiApplication.getObfuscationSalt(), context.getPackageName(), android_id));
                    obfuscated_prefs.putString(google_sku, "");
                    obfuscated_prefs.commit();
                    return true;
                } // Google SKU not empty
            } // known SKU
        } // params valid

        return false;
    }

    /**
     * Caches a valid license (owned by the user) to the obfuscated application
     * storage
     *
     * @param context Application context
     * @param purchase Purchase information
     * @return True if the license exists, valid and is able to be cached by the
     * application. False otherwise
     */
    public static boolean storePurchase(Context context, Purchase purchase) {
        if ((context != null) && (purchase != null)) {
            if (StoreLicenses.getSkuList().contains(purchase.getProducts().get(0))) {
                String android_id = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                SharedPreferences sharedPrefs = context.getSharedPreferences("google_license_prefs", Context.MODE_PRIVATE);
                ObfuscatedPreferences obfuscated_prefs = new ObfuscatedPreferences(sharedPrefs, new DeviceObfuscator(JaSenseiApplication.getObfuscationSalt(), context.getPackageName(), android_id));
                String token = "";
                if ((purchase.getDeveloperPayload() != null) && (purchase.getDeveloperPayload().length() > 0)) {
                    token = purchase.getDeveloperPayload();
                } else if ((purchase.getAccountIdentifiers() != null) && (purchase.getAccountIdentifiers().getObfuscatedAccountId() != null) && (purchase.getAccountIdentifiers().getObfuscatedAccountId().length() > 0)) {
                    token = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                }
                String google_sku = StoreLicenses.toStoreSku(purchase.getProducts().get(0));
                long current_timestamp = System.currentTimeMillis() / 1000;
                if (google_sku.length() > 0) {
                    obfuscated_prefs.putString(google_sku, purchase.getProducts().get(0) + StoreLicenses.SEPARATOR_FINAL + purchase.getOriginalJson() + StoreLicenses.SEPARATOR_FINAL + purchase.getSignature() + StoreLicenses.SEPARATOR_FINAL + token + StoreLicenses.SEPARATOR_FINAL + current_timestamp);
                    obfuscated_prefs.commit();
                    return true;
                } // Google SKU not empty
            } // known SKU
        } // params valid

        return false;
    }

}
