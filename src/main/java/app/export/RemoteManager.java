/*
 * Static helpers that talk to the app's web server through OkHttp. Most methods gather the package
 * name, the version code, a dex CRC from DexChecksum and the ANDROID_ID, and add the current
 * member's id. They fold these values into a salted SHA-1 through Hashing, post them as a form to
 * a path under JaSenseiApplication.getBaseUrl(), and read a JSON reply whose data field may be
 * opened by AesHexDecrypter. Other methods only build signed GET URLs for a caller to fetch, and
 * some accept a server answer only when it equals a hash computed here. Every request except the
 * one in checkUsernameAvailable uses execute(), so those methods block the calling thread.
 * checkUsernameAvailable and showToast deliver their work through the main looper, and
 * fetchMemberPurchases writes the premium flag and an unlimited preference back to app state.
 */
package app.export;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.models.languagepacks.LanguagePackInfoForServer;
import com.dorrevio.android.jasensei.models.sync.ListsSrsSyncService;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.CacheControl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.apk.DexChecksum;
import app.apk.LicenseReporter;
import app.content.ContentItem;
import app.device.DeviceInfo;
import app.dialogues2.Dialogue;
import app.display.AesHexDecrypter;
import app.display.Hashing;
import app.display.JsonValidator;
import app.display.UiUtils;
import app.model2.SessionHelper;
import app.export.UserProfile;
import app.prefs.AppPreferences;
import app.prefs2.DeviceObfuscator;
import app.prefs2.ObfuscatedPreferences;
import app.reading.ReadingText;
import app.studytime.log.DayEntry;
import app.validation.CodeValidator;
import app.validation.PhraseValidator;

/**
 * Declared abstract and made only of static methods plus one nested callback interface, so it is
 * used as a namespace and no instance is needed.
 */
public abstract class RemoteManager {


	/**
	 * Asks the server for the member's stored last-opened dialogue value and returns its decrypted
	 * text. The result is "" when the context is null, nobody is logged in, the call or parsing
	 * fails, resultCode is not 1 or data is empty, so a caller cannot tell an empty stored value
	 * from a failure. Every exception is printed and swallowed.
	 */
	public static String fetchLastOpenedDialogue(Context context) {

        AesHexDecrypter aesHexDecrypter = new AesHexDecrypter();
        // Stays "" unless every step below succeeds, and it is the only value this method returns.
        String lastOpened = "";

        if (context != null && SessionHelper.hasCurrentUser(context)) {
            String packageName = context.getPackageName();
            String versionCode = String.valueOf(UiUtils.getVersionCode(context));
            String crc = String.valueOf(DexChecksum.getDexCrc(context));
            // The CRC gets the package name appended after a dash, so CRC 12345 and package
            // com.example.app give "12345-com.example.app". The same combined text is used both in
            // the hash input below and as the crc form field.
            crc = crc + "-" + packageName;

            // The ANDROID_ID from the secure settings provider is sent as did and is also folded
            // into the hash, which ties the hash to this device.
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // The member's entity id is sent as mid and is concatenated in decimal, so 42 becomes
            // "42" inside the hash input.
            long mid = SessionHelper.findCurrentUser(context).getEntityId();

            String h = "";
            try {
                // SHA-1 hex over a leading letter, the combined crc, the device id, the version
                // code, the member id and a fixed salt, in that order. Changing the letter, the
                // order or the salt changes the hash this endpoint receives for the same device
                // and member.
                h = Hashing.sha1Hex("H" + crc + deviceId + versionCode + mid + "HASH_SALT_PLACEHOLDER_01");
            } catch (NoSuchAlgorithmException e1) {
                // If SHA-1 is unavailable, h stays "" and the request below is still sent with an
                // empty hash field.
                e1.printStackTrace();
            }

            try {
                // The five form fields carry every hashed value except the leading letter and the
                // salt, in the same form they had when they were hashed.
                FormBody payload = new FormBody.Builder()
                        .add("vc", versionCode).add("crc", crc)
                        .add("did", deviceId).add("hash", h)
                        .add("mid", Long.toString(mid)).build();
                OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
                // noCache() makes OkHttp revalidate with the server instead of answering from a
                // cached response, so an earlier stored value is not returned by mistake.
                Request request = new Request.Builder()
                        .cacheControl(
                                new CacheControl.Builder()
                                        .noCache().build())
                        .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/dialogues/fetchlastopenedfromserver").post(payload).build();
                // execute() is synchronous and runs the request on the calling thread, so this
                // method must be called off Android's main thread, where network I/O is not
                // allowed.
                Response response = httpClient.newCall(request).execute();
                if (response != null && response.body() != null) {
                    // string() reads the whole body into memory and closes it, so it can be called
                    // only once per response.
                    String jsonData = response.body().string();

                    // Only text that JsonValidator accepts is turned into a JSONObject; anything
                    // else leaves the result as "".
                    if (JsonValidator.isValidJson(jsonData)) {
                        JSONObject data = new JSONObject(jsonData);
                        // optInt with a default of 0 treats a missing or non-numeric resultCode
                        // the same as a failure code.
                        if (data.optInt("resultCode", 0) == 1) {
                            String dataToDecrypt = data.optString("data", "");
                            if (!dataToDecrypt.isEmpty()) {
                                // The data string is the encrypted payload that AesHexDecrypter
                                // turns back into bytes; a decrypt failure throws and is swallowed
                                // by the handler below.
                                byte[] decryptedBytes = aesHexDecrypter.decrypt(dataToDecrypt);
                                // new String(byte[]) uses the platform default charset, which is
                                // UTF-8 on Android.
                                lastOpened = new String(decryptedBytes);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return lastOpened;
    }

    /**
     * Same request and parsing as fetchLastOpenedDialogue, sent to the trophy-level endpoint with
     * a salt of its own. Returns the decrypted text, or "" when there is no member or on any
     * failure.
     */
    public static String fetchTrophyLevel(Context context) {

        AesHexDecrypter aesHexDecrypter = new AesHexDecrypter();
        String trophyLevel = "";

        if (context != null && SessionHelper.hasCurrentUser(context)) {
            String packageName = context.getPackageName();
            String versionCode = String.valueOf(UiUtils.getVersionCode(context));
            String crc = String.valueOf(DexChecksum.getDexCrc(context));
            crc = crc + "-" + packageName;

            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            long mid = SessionHelper.findCurrentUser(context).getEntityId();

            String h = "";
            try {
                // The hash has the same layout as the last-opened hash, with "H" as the first
                // letter, but a different salt. The two endpoints therefore get different hashes
                // for the same device and member.
                h = Hashing.sha1Hex("H" + crc + deviceId + versionCode + mid + "HASH_SALT_PLACEHOLDER_02");
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            }

            try {
                FormBody payload = new FormBody.Builder()
                        .add("vc", versionCode).add("crc", crc)
                        .add("did", deviceId).add("hash", h)
                        .add("mid", Long.toString(mid)).build();
                OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
                Request request = new Request.Builder()
                        .cacheControl(
                                new CacheControl.Builder()
                                        .noCache().build())
                        .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/dialogues/fetchtrophylevelfromserver").post(payload).build();
                Response response = httpClient.newCall(request).execute();
                if (response != null && response.body() != null) {
                    String jsonData = response.body().string();

                    if (JsonValidator.isValidJson(jsonData)) {
                        JSONObject data = new JSONObject(jsonData);
                        if (data.optInt("resultCode", 0) == 1) {
                            String dataToDecrypt = data.optString("data", "");
                            if (!dataToDecrypt.isEmpty()) {
                                byte[] decryptedBytes = aesHexDecrypter.decrypt(dataToDecrypt);
                                trophyLevel = new String(decryptedBytes);
                            }
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                // IOException and JSONException are caught first and everything else after them.
                // All paths only print the trace and leave trophyLevel as "".
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return trophyLevel;
    }

    /**
     * Fetches the member's grammar trackings as a JSONArray. This happens only for a logged-in
     * member whom JaSenseiApplication.isPremium reports as premium. Otherwise, or on any failure,
     * the method returns null rather than an empty array.
     */
    public static JSONArray fetchGrammarTrackings(Context context) {

        // This variable holds the decrypted grammar-trackings text that is parsed into the array
        // below, not a trophy level.
        String trophyLevel = "";
        AesHexDecrypter aesHexDecrypter = new AesHexDecrypter();
        // Stays null unless a JSONArray is actually parsed, so callers must handle null.
        JSONArray grammarTrackingsArray = null;

        if (context != null) {
            String packageName = context.getPackageName();
            String versionCode = String.valueOf(UiUtils.getVersionCode(context));
            String crc = String.valueOf(DexChecksum.getDexCrc(context));
            crc = crc + "-" + packageName;

            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // Both conditions are checked before any network work, so a non-premium member gets
            // null without a request being made. The device values above are computed in either
            // case.
            if (SessionHelper.hasCurrentUser(context) && JaSenseiApplication.isPremium(context)) {
                long mid = SessionHelper.findCurrentUser(context).getEntityId();

                String h = "";
                try {
                    // The first letter of the hash input is "P" here, not the "H" used by the
                    // dialogue endpoints.
                    h = Hashing.sha1Hex("P" + crc + deviceId + versionCode + mid + "HASH_SALT_PLACEHOLDER_03");
                } catch (NoSuchAlgorithmException e1) {
                    e1.printStackTrace();
                }

                try {
                    FormBody payload = new FormBody.Builder()
                            .add("vc", versionCode).add("crc", crc)
                            .add("did", deviceId).add("hash", h)
                            .add("mid", Long.toString(mid)).build();
                    OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
                    // A null client skips the call and leaves the result null.
                    if (httpClient != null) {
                        Request request = new Request.Builder()
                                .cacheControl(
                                        new CacheControl.Builder()
                                                .noCache().build())
                                .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/grammar/gettrackings").post(payload).build();
                        try {
                            Response response = httpClient.newCall(request).execute();
                            if (response != null && response.body() != null) {
                                String jsonData = response.body().string();

                                if (JsonValidator.isValidJson(jsonData)) {
                                    try {
                                        JSONObject data = new JSONObject(jsonData);
                                        // has() guards getInt, so a missing key goes to the else
                                        // branch. A resultCode that is present but not numeric
                                        // makes getInt throw JSONException, which is caught below
                                        // and gives null.
                                        if (data.has("resultCode") && data.getInt("resultCode") == 1) {
                                            // getString throws when data is absent even if
                                            // resultCode is 1, and that case also ends in the
                                            // JSONException handler with a null result.
                                            String dataToDecrypt = data.getString("data");
                                            if (dataToDecrypt.length() > 0) {
                                                byte[] decryptedBytes = aesHexDecrypter.decrypt(data.getString("data"));
                                                trophyLevel = new String(decryptedBytes);
                                            }

                                            // With empty data, the text stays "" and is parsed
                                            // only if JsonValidator accepts it. A decrypted JSON
                                            // object instead of an array makes the JSONArray
                                            // constructor throw, and the method returns null.
                                            if (JsonValidator.isValidJson(trophyLevel)) {
                                                grammarTrackingsArray = new JSONArray(trophyLevel);
                                            }
                                        } else {
                                            // An answer whose resultCode is missing or not 1 is
                                            // logged with the server's message, and the method
                                            // returns null.
                                            Log.e("Grammar Sync", "Error in response: " + data.optString("message"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return grammarTrackingsArray;
    }

    /**
     * Same flow as fetchGrammarTrackings against the kana completed-list endpoint, with an "H"
     * hash and no premium check, so any logged-in member is queried. The decrypted text must parse
     * as a JSONArray, or the result is null.
     */
    public static JSONArray fetchCompletedKanaIds(Context context) {

        // Holds the decrypted text of the completed list ids before it is parsed into
        // completedListsIdArray.
        String trophyLevel = "";
        AesHexDecrypter aesHexDecrypter = new AesHexDecrypter();
        JSONArray completedListsIdArray = null;

        if (context != null) {
            String packageName = context.getPackageName();
            String versionCode = String.valueOf(UiUtils.getVersionCode(context));
            String crc = String.valueOf(DexChecksum.getDexCrc(context));
            crc = crc + "-" + packageName;

            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (SessionHelper.hasCurrentUser(context)) {
                long mid = SessionHelper.findCurrentUser(context).getEntityId();

                String h = "";
                try {
                    // The first letter is "H" with a salt of its own, and unlike the grammar fetch
                    // no premium status is needed to get here.
                    h = Hashing.sha1Hex("H" + crc + deviceId + versionCode + mid + "HASH_SALT_PLACEHOLDER_04");
                } catch (NoSuchAlgorithmException e1) {
                    e1.printStackTrace();
                }

                try {
                    FormBody payload = new FormBody.Builder()
                            .add("vc", versionCode).add("crc", crc)
                            .add("did", deviceId).add("hash", h)
                            .add("mid", Long.toString(mid)).build();
                    OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
                    if (httpClient != null) {
                        Request request = new Request.Builder()
                                .cacheControl(
                                        new CacheControl.Builder()
                                                .noCache().build())
                                .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/kanaspdrdg/getcompletedlistids").post(payload).build();
                        try {
                            Response response = httpClient.newCall(request).execute();
                            if (response != null && response.body() != null) {
                                String jsonData = response.body().string();

                                if (JsonValidator.isValidJson(jsonData)) {
                                    try {
                                        JSONObject data = new JSONObject(jsonData);
                                        // A resultCode that is missing or not 1 skips decryption
                                        // and goes to the logging branch.
                                        if (data.has("resultCode") && data.getInt("resultCode") == 1) {
                                            String dataToDecrypt = data.getString("data");
                                            if (dataToDecrypt.length() > 0) {
                                                byte[] decryptedBytes = aesHexDecrypter.decrypt(data.getString("data"));
                                                trophyLevel = new String(decryptedBytes);
                                            }

                                            if (JsonValidator.isValidJson(trophyLevel)) {
                                                completedListsIdArray = new JSONArray(trophyLevel);
                                            }
                                        } else {
                                            // The failure is logged under a tag of its own, and
                                            // null is returned.
                                            Log.e("KanaSpdRdg Sync", "Error in response: " + data.optString("message"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return completedListsIdArray;
    }

    /**
     * Posts a single d field plus system=android to the payload endpoint and returns the raw reply
     * text without parsing it. Returns "" when the distribution channel is not 1, the network is
     * down, the client is null or the call fails. context must be non-null, because it is used
     * before any check.
     */
    public static String fetchPayload(Context context) {

        String result = "";

        String packageName = context.getPackageName();
        String crc = String.valueOf(DexChecksum.getDexCrc(context));
        // d is "1", then the CRC, the package name and the version code joined by pipes, with no
        // separator after the leading 1. CRC 12345, package com.example.app and version 87 give
        // "112345|com.example.app|87". Unlike most requests here, the CRC has no "-package"
        // suffix.
        String d = "1" + crc + "|" + packageName + "|" + String.valueOf(UiUtils.getVersionCode(context));

        // Channel 1 is the only one that reaches the server; every other channel returns "" at
        // once.
        if (!(JaSenseiApplication.getDistributionChannel() == 1)) {
            return result;
        }

        if (!JaSenseiApplication.isNetworkAvailable(context)) {
            return result;
        }

        try {
            FormBody payload = new FormBody.Builder()
                    .add("d", d).add("system", "android").build();
            OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
            if (httpClient != null) {
                Request request = new Request.Builder()
                        .cacheControl(
                                new CacheControl.Builder()
                                        .noCache().build())
                        .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/modules2021/getpayload").post(payload).build();
                Response response = httpClient.newCall(request).execute();
                if (response != null && response.body() != null) {
                    // The body is returned as it is, and the caller decides how to read it.
                    result = response.body().string();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds a GET URL for one language-pack file. It puts the version code, the package-suffixed
     * CRC, the device id, the language, the caller's token and the file name into path segments in
     * that fixed order. No request is made and no hash is added.
     */
    public static String buildLanguagePackUrl(Context context, String filename, String token, String language) {
        String packageName = context.getPackageName();
        String crc = String.valueOf(DexChecksum.getDexCrc(context));
        crc = crc + "-" + packageName;
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String versionCode = String.valueOf(UiUtils.getVersionCode(context));
        // Values are inserted without URLEncoder, unlike the download builders below, so each one
        // must already be a valid path segment. Version 87, language "fr" and file "a.zip" end the
        // URL with ".../vc/87/crc/12345-com.example.app/did/<id>/l/fr/dt/<token>/f/a.zip".
        return JaSenseiApplication.getBaseUrl() +
                "/en/mobile/languagepacks/fetchlanguagepacksfile/" +
                "vc/" + versionCode + "/" +
                "crc/" + crc + "/" +
                "did/" + deviceId + "/" +
                "l/" + language + "/" +
                "dt/" + token + "/" +
                "f/" + filename;
    }

    /**
     * Asks the server for a content item's data size using one of two GET URLs. The first is built
     * from a stored Google purchase when the distribution channel is 1. The second, for the
     * logged-in member, is tried only if the first produced no URL. Returns the body parsed as a
     * long, or 0 when neither route applies or the call or parse fails.
     */
    public static long fetchDataSize(Context context, ContentItem item) {

        // Set only once a URL is fully built. It stops the member route after a purchase URL
        // exists and decides whether any request is sent.
        boolean queryUrlInitialized = false;
        String queryUrl = "";
        String language = AppPreferences.getLanguage(context);
        // A stored language that is not exactly two characters is replaced by "fr" before it goes
        // into the lang segment, so "en" stays "en" and "" becomes "fr".
        if (language.length()!=2) {
            language = "fr";
        }

        // queries premium purchase
        if (JaSenseiApplication.getDistributionChannel() == 1) {

            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String deviceName = DeviceInfo.getDeviceName();
            String packageName = context.getPackageName();

            SharedPreferences google_prefs = context.getSharedPreferences("google_license_prefs", Context.MODE_PRIVATE);
            ObfuscatedPreferences prefs = new ObfuscatedPreferences(google_prefs, new DeviceObfuscator(JaSenseiApplication.getObfuscationSalt(), context.getPackageName(), deviceId));
            // The regular premium key is tried first and the deal key only when the first holds
            // nothing, so a device that has both uses the regular purchase.
            String storedPurchaseInfo = prefs.getString("google_store4_premium", "");
            if (storedPurchaseInfo.length() <= 0) {
                storedPurchaseInfo = prefs.getString("google_store4_premium_deal", "");
            }
            if (storedPurchaseInfo.length() > 0) {
                // split takes a regex, so the pipes are escaped to match the literal separator
                // "|-|". Index 1 is given to Purchase as its JSON and index 2 as its signature;
                // index 0 is not used. At least three parts are required, for example
                // "x|-|{...}|-|sig".
                String[] parts = storedPurchaseInfo.split("\\|-\\|");
                if (parts.length > 2) {
                    Purchase purchase = null;
                    try {
                        purchase = new Purchase(parts[1], parts[2]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // hashPurchase signs the order id, token, first SKU, time, quantity, device id
                    // and name, and the purchase's package name. Its hex goes into the h segment.
                    String h = hashPurchase(purchase, context);
                    try {
                        // Each value is URL-encoded into its own segment, except quantity, time,
                        // the fixed key names and the language. The key/value pairs appear in the
                        // order pq, pti, ptk, pn, dn, did, mk, h, oid, pid, system, lang.
                        StringBuilder urlBuilder = new StringBuilder()
                                .append(JaSenseiApplication.getBaseUrl() + "/en/mobile/modules2021/datasizegoogle/")
                                .append("pq")
                                .append("/")
                                .append(purchase.getQuantity())
                                .append("/")
                                .append("pti")
                                .append("/")
                                .append(purchase.getPurchaseTime())
                                .append("/")
                                .append("ptk")
                                .append("/")
                                .append(URLEncoder.encode(purchase.getPurchaseToken(), "utf-8"))
                                .append("/")
                                .append("pn")
                                .append("/")
                                .append(URLEncoder.encode(packageName, "utf-8"))
                                .append("/")
                                .append("dn")
                                .append("/")
                                .append(URLEncoder.encode(deviceName, "utf-8"))
                                .append("/")
                                .append("did")
                                .append("/")
                                .append(URLEncoder.encode(deviceId, "utf-8"))
                                .append("/")
                                .append("mk")
                                .append("/")
                                .append(URLEncoder.encode(item.getDetail(), "utf-8"))
                                .append("/")
                                .append("h")
                                .append("/")
                                .append(URLEncoder.encode(h, "utf-8"))
                                .append("/")
                                .append("oid")
                                .append("/")
                                .append(URLEncoder.encode(purchase.getOrderId(), "utf-8"))
                                .append("/")
                                .append("pid")
                                .append("/")
                                .append(URLEncoder.encode(purchase.getSkus().get(0), "utf-8"))
                                .append("/")
                                .append("system")
                                .append("/")
                                .append("android")
                                .append("/")
                                .append("lang")
                                .append("/")
                                .append(language);

                        // Reached only when every encode succeeded. An encoding exception leaves
                        // the flag false, so the member route below can still run.
                        queryUrl = urlBuilder.toString();

                        queryUrlInitialized = true;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // queries logged in member
        if (!queryUrlInitialized && JaSenseiApplication.isNetworkAvailable(context) && SessionHelper.hasCurrentUser(context)) {

            // This route needs network and a logged-in member. The purchase route above makes no
            // network check; without network its request fails and the result is 0.
            UserProfile membre = SessionHelper.findCurrentUser(context);
            if (membre != null) {
                // hashLowerCase lowercases the whole concatenation and adds its salt. Id 42,
                // username "Kenji" and a registration value "R1" give the input "42kenjir1" before
                // the salt.
                String h = hashLowerCase(membre.getEntityId() + membre.getUsername().toLowerCase() + membre.getProperties().getProperty("date_inscription").toString());

                // Unlike the purchase URL, mk and the username are inserted without URL encoding.
                StringBuilder urlBuilder = new StringBuilder()
                        .append(JaSenseiApplication.getBaseUrl() + "/en/mobile/modules2021/datasizemember/")
                        .append("mk")
                        .append("/")
                        .append(item.getDetail())
                        .append("/")
                        .append("h")
                        .append("/")
                        .append(h)
                        .append("/")
                        .append("u")
                        .append("/")
                        .append(membre.getUsername())
                        .append("/")
                        .append("system")
                        .append("/")
                        .append("android")
                        .append("/")
                        .append("lang")
                        .append("/")
                        .append(language);

                queryUrl = urlBuilder.toString();

                queryUrlInitialized = true;
            }
        }

        long retSize = 0;

        if (queryUrlInitialized) {
            try {

                OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
                if (httpClient != null) {
                    // A plain GET with default caching, unlike the POSTs elsewhere in this class
                    // that set noCache.
                    Request request = new Request.Builder().url(queryUrl).build();
                    Response response = httpClient.newCall(request).execute();
                    if (response != null && response.body() != null) {
                        String res = response.body().string();
                        // The body must be a bare decimal number, so "1048576" gives 1048576. Text
                        // with spaces or letters throws NumberFormatException, which is caught
                        // below and leaves 0.
                        retSize = Long.valueOf(res);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return retSize;
    }

    /**
     * Requests the analysis for sentence pid in the given locale. It works without a login, in
     * which case mid is 0, and it tells the server whether the user is premium. Returns the whole
     * reply when it has both resultCode and content, whatever resultCode's value, and null
     * otherwise.
     */
    public static JSONObject fetchVerboseAnalysis(Context context, long pid, String locale) {

        JSONObject verboseAnalysis = null;
        long membreId = 0;

        if (context != null) {
            String packageName = context.getPackageName();
            String versionCode = String.valueOf(UiUtils.getVersionCode(context));
            String crc = String.valueOf(DexChecksum.getDexCrc(context));
            crc = crc + "-" + packageName;
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // For guests, membreId stays 0, and 0 is both sent and hashed.
            if (SessionHelper.hasCurrentUser(context)) {
                membreId = SessionHelper.findCurrentUser(context).getEntityId();
            }

            // p is 1 for premium users and 0 otherwise, and it is both sent and hashed, so the
            // flag and the hash always agree.
            int p = 0;
            if (JaSenseiApplication.isPremium(context)) {
                p = 1;
            }

            String h = "";
            try {
                // The input order is "L", crc, device id, version, pid, locale, member id, p,
                // salt. Pid 7, locale "en", mid 0 and p 1 put "7en01" in the middle of the string.
                h = Hashing.sha1Hex("L" + crc + deviceId + versionCode + pid + locale + membreId + p + "HASH_SALT_PLACEHOLDER_05");
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            }

            try {
                FormBody payload = new FormBody.Builder()
                        .add("vc", versionCode).add("crc", crc)
                        .add("did", deviceId).add("locale", locale)
                        .add("hash", h).add("mid", Long.toString(membreId))
                        .add("pid", String.valueOf(pid)).add("p", String.valueOf(p))
                        .build();
                OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
                if (httpClient != null) {
                    Request request = new Request.Builder()
                            .cacheControl(
                                    new CacheControl.Builder()
                                            .noCache().build())
                            .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/sentences/getverboseanalysis").post(payload).build();
                    try {
                        Response response = httpClient.newCall(request).execute();
                        if (response != null && response.body() != null) {
                            String jsonResponse = response.body().string();

                            if (JsonValidator.isValidJson(jsonResponse)) {
                                try {
                                    JSONObject data = new JSONObject(jsonResponse);
                                    // Both keys must be present. The caller gets the full object
                                    // and has to check resultCode itself.
                                    if (data.has("resultCode") && data.has("content")) {
                                        verboseAnalysis = data;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return verboseAnalysis;
    }

    /**
     * Sends the logged-in member's username and token to the update-profile endpoint and returns
     * the JSON when its result is "1". Any other result shows a toast with the server's
     * errorMessage, and a reply without result shows "Connection error". All of these return null,
     * as do a missing network, member or client.
     */
    public static JSONObject updateProfile(Context context) {

        JSONObject ret = null;

        if (!JaSenseiApplication.isNetworkAvailable(context)) {
            return ret;
        }

        if (!SessionHelper.hasCurrentUser(context)) {
            return ret;
        }

        UserProfile membre = SessionHelper.findCurrentUser(context);
        if (membre == null) {
            return ret;
        }

        try {
            // This token uses the same formula as in downloadKanjiList and fetchStats: entity id,
            // lowercased username and the date_inscription property, run through hashLowerCase. A
            // missing date_inscription makes toString() throw, which is caught below and gives
            // null.
            String h = hashLowerCase(membre.getEntityId() + membre.getUsername().toLowerCase() + membre.getProperties().getProperty("date_inscription").toString());
            FormBody payload = new FormBody.Builder()
                    .add("username", membre.getUsername().trim())
                    .add("token", h)
                    .build();
            OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
            if (httpClient != null) {
                Request request = new Request.Builder()
                        .cacheControl(
                                new CacheControl.Builder()
                                        .noCache().build())
                        .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/login/updateprofile").post(payload).build();
                Response response = httpClient.newCall(request).execute();
                if (response != null && response.body() != null) {
                    String jsonResponse = response.body().string();

                    try {
                        JSONObject data = new JSONObject(jsonResponse);
                        if (data.has("result")) {
                            String result = data.getString("result"); // "1" on success, otherwise error
                            if (!result.equals("1")) {
                                // getString throws when errorMessage is absent. That skips the
                                // toast and returns null through the JSONException handler.
                                String errorMessage = data.getString("errorMessage");
                                // showToast posts to the main thread, so it works from the
                                // background thread that execute() requires.
                                showToast(errorMessage, context);
                            } else {
                                ret = data;
                            }
                        } else {
                            String error = "Connection error";
                            showToast(error, context);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Fetches the member's statistics and returns the parsed object only when its result field is
     * "1". Unlike updateProfile, no toast is shown on failure. Returns null without network,
     * member or client, or on any error.
     */
    public static JSONObject fetchStats(Context context) {

        JSONObject stats = null;

        if (!JaSenseiApplication.isNetworkAvailable(context)) {
            return stats;
        }

        if (!SessionHelper.hasCurrentUser(context)) {
            return stats;
        }

        UserProfile membre = SessionHelper.findCurrentUser(context);
        if (membre == null) {
            return stats;
        }

        try {
            String h = hashLowerCase(membre.getEntityId() + membre.getUsername().toLowerCase() + membre.getProperties().getProperty("date_inscription").toString());

            String packageName = context.getPackageName();
            String versionCode = String.valueOf(UiUtils.getVersionCode(context));
            String crc = String.valueOf(DexChecksum.getDexCrc(context));
            crc = crc + "-" + packageName;
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // The package-suffixed CRC is sent under cdata here, and the package name is also sent
            // on its own as pn.
            FormBody payload = new FormBody.Builder()
                    .add("username", membre.getUsername().trim())
                    .add("token", h)
                    .add("did", deviceId)
                    .add("vc", versionCode)
                    .add("cdata", crc)
                    .add("pn", packageName)
                    .build();
            OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
            if (httpClient != null) {
                Request request = new Request.Builder()
                        .cacheControl(
                                new CacheControl.Builder()
                                        .noCache().build())
                        .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/stats/getstats").post(payload).build();
                Response response = httpClient.newCall(request).execute();
                if (response != null && response.body() != null) {
                    String statsResponse = response.body().string();
                    // The Java literal "\\#" is a backslash followed by "#", so every such
                    // two-character pair is removed after trimming; {"a":"x\#y"} becomes
                    // {"a":"xy"} before validation. \# is not a valid escape in standard JSON.
                    statsResponse = statsResponse.trim().replace("\\#", "");

                    if (JsonValidator.isValidJson(statsResponse)) {
                        try {
                            JSONObject data = new JSONObject(statsResponse);
                            if (data.has("result")) {
                                String result = data.getString("result"); // "1" on success, otherwise error
                                if (result.equals("1")) {
                                    stats = data;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stats;

    }

    /**
     * Sends a sign-in id token together with the package name to the connect endpoint, and returns
     * the reply when it has a result field.
     */
    public static JSONObject connectGoogleAuth(String idToken, Context context) {
        return postAuth("/mobile/googleauth/connect", idToken, context, true);
    }

    /**
     * Same as connectGoogleAuth, but sent to the request endpoint and without package_name.
     */
    public static JSONObject requestGoogleAuth(String idToken, Context context) {
        return postAuthRequest("/mobile/googleauth/request", idToken, context);
    }

    /**
     * Posts a ticket with the chosen login, password and country to the setcredentials endpoint.
     * Returns the reply when it has a result field, whatever its value. Returns null for a null
     * context, a blank ticket or login, an empty password, a null client or any failure.
     */
    public static JSONObject setGoogleCredentials(String ticket, String login, String pwd, String country, Context context) {
        JSONObject ret = null;

        if (context == null) {
            return ret;
        }

        if (ticket == null || ticket.trim().isEmpty()) {
            return ret;
        }

        if (login == null || login.trim().isEmpty()) {
            return ret;
        }

        // The password is tested without trimming, so "  " passes while a blank login or ticket
        // does not. All three are sent untrimmed.
        if (pwd == null || pwd.isEmpty()) {
            return ret;
        }

        // A null country becomes "", and every country is trimmed and uppercased with Locale.ROOT,
        // so " fr " is sent as "FR".
        if (country == null) {
            country = "";
        }
        country = country.trim().toUpperCase(Locale.ROOT);

        // The language in the path is only "fr" or "en". Any other stored value, null, or an
        // exception while reading it falls back to "en", so "FR " becomes "fr" and "de" becomes
        // "en".
        String language = "en";
        try {
            String storedLang = AppPreferences.getLanguage(context);
            if (storedLang != null) {
                storedLang = storedLang.trim().toLowerCase(Locale.ROOT);
                if (storedLang.equals("fr") || storedLang.equals("en")) {
                    language = storedLang;
                }
            }
        } catch (Exception e) {
            language = "en";
        }

        try {
            FormBody payload = new FormBody.Builder()
                    .add("ticket", ticket)
                    .add("login", login)
                    .add("password", pwd)
                    .add("country", country)
                    .add("system", "android")
                    .add("package_name", context.getPackageName())
                    .build();

            OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
            if (httpClient == null) {
                return ret;
            }

            // Unlike most endpoints here, the language segment follows the user's setting instead
            // of a fixed /en.
            String url = JaSenseiApplication.getBaseUrl() + "/" + language + "/mobile/googleauth/setcredentials";

            Request request = new Request.Builder()
                    .cacheControl(
                            new CacheControl.Builder()
                                    .noCache().build())
                    .url(url)
                    .post(payload)
                    .build();

            Response res = httpClient.newCall(request).execute();
            if (res != null && res.body() != null) {
                String jsonResponse = res.body().string();
                try {
                    JSONObject data = new JSONObject(jsonResponse);
                    if (data.has("result")) {
                        ret = data;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Shared by connectGoogleAuth and postAuthRequest. It posts id_token and system, and
     * optionally package_name, to the base URL + "/" + language + endpointPath, so endpointPath
     * must start with "/". "/mobile/googleauth/connect" with language "fr" gives
     * ".../fr/mobile/googleauth/connect". Returns the reply when it has a result field, and null
     * otherwise.
     */
    public static JSONObject postAuth(String endpointPath, String idToken, Context context, boolean includePackageName) {
        JSONObject ret = null;

        // A null, empty or whitespace-only token, or a null context, returns null before any
        // preference or network access.
        if (idToken == null || idToken.trim().isEmpty() || context == null) {
            return ret;
        }

        // Same fr/en choice as in setGoogleCredentials and checkUsernameAvailable.
        String language = "en";
        try {
            String storedLang = AppPreferences.getLanguage(context);
            if (storedLang != null) {
                storedLang = storedLang.trim().toLowerCase(Locale.ROOT);
                if (storedLang.equals("fr") || storedLang.equals("en")) {
                    language = storedLang;
                }
            }
        } catch (Exception e) {
            language = "en";
        }

        try {
            FormBody.Builder builder = new FormBody.Builder()
                    .add("id_token", idToken)
                    .add("system", "android");

            if (includePackageName) {
                builder.add("package_name", context.getPackageName());
            }

            FormBody payload = builder.build();

            OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
            if (httpClient == null) {
                return ret;
            }

            String url = JaSenseiApplication.getBaseUrl() + "/" + language + endpointPath;

            Request request = new Request.Builder()
                    .cacheControl(
                            new CacheControl.Builder()
                                    .noCache().build())
                    .url(url)
                    .post(payload)
                    .build();

            Response res = httpClient.newCall(request).execute();
            if (res != null && res.body() != null) {
                String jsonResponse = res.body().string();
                try {
                    JSONObject data = new JSONObject(jsonResponse);
                    // Only the presence of result is checked; callers read its value.
                    if (data.has("result")) {
                        ret = data;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Calls postAuth without adding the package name.
     */
    public static JSONObject postAuthRequest(String endpointPath, String idToken, Context context) {
        return postAuth(endpointPath, idToken, context, false);
    }

    /**
     * Loads the member's daily-goal trackings from the server and returns them as DayEntry items
     * built by parseTrackings. Returns null when there is no member, the client is null or an
     * exception is thrown, and in each null case of parseTrackings. The raw ArrayList holds only
     * DayEntry elements.
     */
    public static ArrayList fetchTrackings(Context context) {

        String crc = "";
        String h = "";
        String versionCode = "";
        String packageName = "";
        String deviceId = "";
        long mid = 0;
        AesHexDecrypter aesHexDecrypter = new AesHexDecrypter();
        ArrayList<DayEntry> allList = null;

        if (context != null && SessionHelper.hasCurrentUser(context)) {
            packageName = context.getPackageName();
            versionCode = String.valueOf(UiUtils.getVersionCode(context));
            crc = String.valueOf(DexChecksum.getDexCrc(context));
            crc = crc + "-" + packageName;
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            mid = SessionHelper.findCurrentUser(context).getEntityId();

            try {
                // Uses the same first letter "P" as fetchGrammarTrackings, with a salt of its own.
                h = Hashing.sha1Hex("P" + crc + deviceId + versionCode + mid + "HASH_SALT_PLACEHOLDER_27");
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            }

            try {
                FormBody payload = new FormBody.Builder()
                        .add("vc", versionCode)
                        .add("crc", crc)
                        .add("did", deviceId)
                        .add("hash", h)
                        .add("mid", Long.toString(mid))
                        .build();

                OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
                if (httpClient != null) {
                    Request request = new Request.Builder()
                            .cacheControl(new CacheControl.Builder().noCache().build())
                            .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/membresdailygoal/gettrackings")
                            .post(payload)
                            .build();

                    Response response = httpClient.newCall(request).execute();
                    if (response != null && response.body() != null) {
                        String jsonData = response.body().string();
                        // All decoding, decryption and error logging is left to parseTrackings,
                        // which storeDailyGoalTrackings also uses.
                        allList = parseTrackings(jsonData, aesHexDecrypter);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return allList;
    }

    /**
     * Returns the member's favorites as the decrypted text stored on the server. Returns "" when
     * there is no context or member, resultCode is not 1, data is empty, or anything throws.
     */
    public static String fetchFavorites(Context context) {

        String crc = "";
        String h = "";
        String versionCode = "";
        String packageName = "";
        String deviceId = "";
        long mid = 0;
        AesHexDecrypter aesHexDecrypter = new AesHexDecrypter();
        String fetchedUserFavorites = "";

        if (context != null) {
            packageName = context.getPackageName();
            versionCode = String.valueOf(UiUtils.getVersionCode(context));
            crc = String.valueOf(DexChecksum.getDexCrc(context));
            crc = crc + "-" + packageName;
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (SessionHelper.hasCurrentUser(context)) {

                mid = SessionHelper.findCurrentUser(context).getEntityId();
                try {
                    h = Hashing.sha1Hex("H" + crc + deviceId + versionCode + mid + "HASH_SALT_PLACEHOLDER_28");
                } catch (NoSuchAlgorithmException e1) {
                    e1.printStackTrace();
                }
                try {
                    FormBody payload = new FormBody.Builder()
                            .add("vc", versionCode).add("crc", crc).add("did", deviceId)
                            .add("hash", h).add("mid", Long.toString(mid)).build();
                    OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
                    if (httpClient != null) {
                        Request request = new Request.Builder()
                                .cacheControl(new CacheControl.Builder().noCache().build())
                                .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/dialogues/fetchfavoritesfromserver").post(payload).build();
                        Response response = httpClient.newCall(request).execute();
                        if (response != null && response.body() != null) {
                            String jsonData = response.body().string();
                            if (JsonValidator.isValidJson(jsonData)) {
                                JSONObject data = new JSONObject(jsonData);
                                if (data.has("resultCode") && data.getInt("resultCode") == 1) {
                                    // Only a non-empty data string is decrypted; empty data keeps
                                    // the "" result.
                                    String dataAsBase64Hex = data.getString("data");
                                    if (dataAsBase64Hex.length() > 0) {
                                        byte[] decryptedBytes = aesHexDecrypter.decrypt(dataAsBase64Hex);
                                        fetchedUserFavorites = new String(decryptedBytes);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return fetchedUserFavorites;
    }

    /**
     * Receives the result of checkUsernameAvailable. Every call to it in this class is made on the
     * main thread, and onError always receives null here.
     */
    public interface RemoteCallback {
        /**
         * Receives the server's answer for the username that was checked.
         */
        void onAvailable(boolean available);

        /**
         * Receives a failure. In this class the message is always null, so implementations cannot
         * take text from it.
         */
        void onError(String message);
    }

    /**
     * Reports a failure with a null message. checkUsernameAvailable uses it when an argument is
     * missing.
     */
    public static void notifyFailure(RemoteCallback callback) {
        callback.onError(null);
    }

    /**
     * Has the same effect as notifyFailure. checkUsernameAvailable uses it when no HTTP client is
     * available.
     */
    public static void notifyUnavailable(RemoteCallback callback) {
        callback.onError(null);
    }

    /**
     * Turns server rows into DayEntry objects by reading dayKey, totalMs and goalMsForDay. It
     * never returns null: a null array gives an empty list, and rows that are not objects or have
     * an empty dayKey are skipped.
     */
    public static ArrayList parseDailyGoals(JSONArray array) {

        java.util.ArrayList<DayEntry> out = new java.util.ArrayList<>();
        if (array == null) {
            return out;
        }

        for (int i = 0; i < array.length(); i++) {
            org.json.JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }

            String date = json.optString("dayKey", "");
            // Negative or missing times become 0, so totalMs -500 is stored as 0 and a missing
            // goalMsForDay as 0.
            long progressMs = Math.max(0L, json.optLong("totalMs", 0L));
            long goalMs = Math.max(0L, json.optLong("goalMsForDay", 0L));

            // A row whose dayKey is missing or empty is dropped; kept rows stay in the array's
            // order.
            if (date.length() == 0) {
                continue;
            }

            out.add(new DayEntry(date, progressMs, goalMs));
        }

        return out;
    }

    /**
     * Decodes the daily-goal envelope. It returns null for text JsonValidator rejects, a
     * resultCode other than 1, inner text that is not valid JSON, or any exception, and it returns
     * an empty list when data is empty. This lets callers tell an account with no trackings (empty
     * list) from a failed call (null).
     */
    public static ArrayList parseTrackings(String jsonData, AesHexDecrypter aesHexDecrypter) {

        if (!JsonValidator.isValidJson(jsonData)) {
            return null;
        }

        try {
            JSONObject data = new JSONObject(jsonData);
            // A missing resultCode counts as failure; the server's message is logged before null
            // is returned.
            if (!(data.has("resultCode") && data.getInt("resultCode") == 1)) {
                Log.e("DailyGoalTracking", "Error in response: " + data.optString("message"));
                return null;
            }

            String dataAsBase64Hex = data.optString("data", "");
            if (dataAsBase64Hex.length() == 0) {
                // This empty list is the only non-null result that does not come from
                // parseDailyGoals.
                return new ArrayList<>();
            }

            byte[] decryptedBytes = aesHexDecrypter.decrypt(dataAsBase64Hex);
            String innerJson = new String(decryptedBytes);
            if (!JsonValidator.isValidJson(innerJson)) {
                return null;
            }

            // The decrypted text must be a JSON array. A JSON object throws here, is caught and
            // gives null.
            JSONArray array = new JSONArray(innerJson);
            return parseDailyGoals(array);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Derives the login token. The identifiers go through PhraseValidator.trimAll and are
     * lowercased with Locale.ROOT, and the password goes through CodeValidator.trimAll. The result
     * is SHA-1 of the identifiers, one salt and the hex SHA-1 of a second salt plus the password.
     * Returns null if SHA-1 is missing.
     */
    public static String hashCredentials(CharSequence identifiers, CharSequence pwd) {

        identifiers = PhraseValidator.trimAll(String.valueOf(identifiers)).toLowerCase(Locale.ROOT);
        pwd = CodeValidator.trimAll(String.valueOf(pwd));

        String h1 = null;
        try {
            // The inner hash covers the password alone with its own salt, and its 40 hex
            // characters are appended after the identifiers and the outer salt. Identifiers
            // "kenji" give "kenji", the salt and 40 hex digits as the outer input.
            h1 = Hashing.sha1Hex(identifiers + "HASH_SALT_PLACEHOLDER_19" + Hashing.sha1Hex("HASH_SALT_PLACEHOLDER_20" + pwd));
        } catch (
                NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return h1;
    }

    /**
     * Signs a Google Play purchase for this device. The input is the lowercased order id (null
     * becomes ""), the purchase token, the first SKU, the purchase time, the quantity, the
     * ANDROID_ID, DeviceInfo's device name and the purchase's package name, followed by a salt.
     * Used by fetchDataSize and checkPurchase; returns null if SHA-1 is missing.
     */
    public static String hashPurchase(Purchase purchase, Context context) {

        String poid = purchase.getOrderId();
        if (poid == null) {
            poid = "";
        }
        String pt = purchase.getPurchaseToken();
        // Only the first SKU is included, so a purchase of several products is hashed as its first
        // product.
        String pti = purchase.getSkus().get(0);
        String ptp = String.valueOf(purchase.getPurchaseTime());
        String pq = String.valueOf(purchase.getQuantity());
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceName = DeviceInfo.getDeviceName();
        String data = purchase.getPackageName();
        String h = null;
        try {
            h = Hashing.sha1Hex(poid.toLowerCase() + pt + pti + ptp + pq + deviceId + deviceName + data + "HASH_SALT_PLACEHOLDER_21");
        } catch (
                NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return h;
    }

    /**
     * Takes the same inputs as hashPurchase, but puts the content item's detail first and ends
     * with a different salt, so the hash also binds the item being checked. Used by
     * checkGoogleAccess.
     */
    public static String hashGoogleCheck(Purchase purchase, ContentItem item, Context context) {

        String poid = purchase.getOrderId();
        String pt = purchase.getPurchaseToken();
        String pti = purchase.getSkus().get(0);
        String ptp = String.valueOf(purchase.getPurchaseTime());
        String pq = String.valueOf(purchase.getQuantity());
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceName = DeviceInfo.getDeviceName();
        String data = purchase.getPackageName();
        String mk = item.getDetail();
        String h = null;
        try {
            h = Hashing.sha1Hex(mk + poid.toLowerCase() + pt + pti + ptp + pq + deviceId + deviceName + data + "HASH_SALT_PLACEHOLDER_22");
        } catch (
                NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return h;
    }

    /**
     * Signs a member's access to a content item. The input is the lowercased username, the entity
     * id, the raw date_inscription, the version code, the bare CRC and the item detail, followed
     * by a salt. The CRC here has no "-package" suffix, unlike the POST helpers. Used by
     * checkMemberAccess and buildDownloadUrl.
     */
    public static String hashMember(Context context, UserProfile membre, ContentItem item) {
        String packageName = context.getPackageName();
        String versionCode = String.valueOf(UiUtils.getVersionCode(context));
        String crc = String.valueOf(DexChecksum.getDexCrc(context));
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceName = DeviceInfo.getDeviceName();
        String language = AppPreferences.getLanguage(context);
        String mk = item.getDetail();

        String membreUsername = membre.getUsername().toString().toLowerCase();
        String membreId = String.valueOf(membre.getEntityId());
        // The property must hold a String, or this cast throws ClassCastException.
        String dateRegRaw = (String) membre.getProperties().getProperty("date_inscription");

        String h = null;
        try {
            h = Hashing.sha1Hex(membreUsername + membreId + dateRegRaw + versionCode + crc + mk + "HASH_SALT_PLACEHOLDER_14");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return h;
    }

    /**
     * Lowercases the whole input with the default locale, appends a fixed salt and returns the
     * SHA-1 hex, or null if SHA-1 is missing. Callers pass entity id + username +
     * date_inscription, so their token does not depend on letter case in any of the three parts.
     */
    public static String hashLowerCase(CharSequence input) {
        String s = null;

        try {
            s = Hashing.sha1Hex(input.toString().toLowerCase() + "HASH_SALT_PLACEHOLDER_14");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Builds the signed GET URL for downloading one dialogue of a content item. The h segment is
     * "a" followed by the SHA-1 of the package, device id, bare CRC, version, item detail,
     * dialogue id and a salt. Returns "" only when URL encoding fails, in which case license error
     * 14 is also reported.
     */
    public static String buildActivationDownloadUrl(Context context, ContentItem item, Dialogue dialogue) {
        String downloadUrl = "";

        String versionCode;
        String deviceId;
        String deviceName;

        String h = "";
        String crc = String.valueOf(DexChecksum.getDexCrc(context));
        versionCode = String.valueOf(UiUtils.getVersionCode(context));
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String packageName = context.getPackageName();
        // deviceName holds the default locale's country code in upper case, such as "FR", not a
        // device model, and it is sent as the c segment.
        deviceName = Locale.getDefault().getCountry().toUpperCase();

        try {
            h = Hashing.sha1Hex(packageName + deviceId + crc + versionCode + item.getDetail() + dialogue.getId() + "HASH_SALT_PLACEHOLDER_23");
            // The "a" prefix makes h 41 characters long: "a" plus 40 hex digits. If SHA-1 is
            // missing, h stays "" and the URL carries an empty h segment.
            h = "a" + h;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            // The dialogue id, mk and h are inserted unencoded, and h needs no encoding because it
            // is hex. The other values pass through URLEncoder.
            downloadUrl = JaSenseiApplication.getBaseUrl() + "/en/mobile/dialogues/download/" +
                    "diaid/" + dialogue.getId() + "/" +
                    "vc/" + URLEncoder.encode(versionCode, "utf-8") + "/" +
                    "crc/" + URLEncoder.encode(crc, "utf-8") + "/" +
                    "c/" + URLEncoder.encode(deviceName, "utf-8") + "/" +
                    "did/" + URLEncoder.encode(deviceId, "utf-8") + "/" +
                    "pn/" + URLEncoder.encode(packageName, "utf-8") + "/" +
                    "mk/" + item.getDetail() + "/" +
                    "h/" + h + "/" +
                    "system/" + "android";
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            LicenseReporter.reportLicenseError("activation", 14);
            e.printStackTrace();
        }

        return downloadUrl;
    }

    /**
     * Picks a download URL from the prefix of purchaseInfo. "gpb" builds a Google purchase URL if
     * a purchase is stored, and "mem" builds a member URL for a logged-in member whose username is
     * longer than two characters. Any other prefix or unmet condition returns "". These prefixes
     * are the ones checkGoogleAccess and checkMemberAccess put on the answers they accept.
     */
    public static String buildDownloadUrl(Context context, ContentItem item, String purchaseInfo) {
        String downloadUrl = "";

        String versionCode;
        String deviceId;
        String deviceName;

        String h = "";
        String crc = String.valueOf(DexChecksum.getDexCrc(context));
        versionCode = String.valueOf(UiUtils.getVersionCode(context));
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String packageName = context.getPackageName();
        deviceName = Locale.getDefault().getCountry().toUpperCase();

        // google purchase
        if (purchaseInfo.startsWith("gpb")) {
            // retrieve purchase info
            SharedPreferences google_prefs = context.getSharedPreferences("google_license_prefs", Context.MODE_PRIVATE);
            // The stored purchase is only tested for presence. Its content does not go into the
            // URL, which carries purchaseInfo instead.
            ObfuscatedPreferences prefs = new ObfuscatedPreferences(google_prefs, new DeviceObfuscator(JaSenseiApplication.getObfuscationSalt(),context.getPackageName(), deviceId));
            String storedPurchaseInfo = prefs.getString("google_store4_premium", "");
            if (storedPurchaseInfo.length() <= 0) {
                storedPurchaseInfo = prefs.getString("google_store4_premium_deal", "");
            }
            // With neither key set, the method returns "" at once without trying the member route.
            if (storedPurchaseInfo.length() <= 0) {
                return downloadUrl;
            }

            try {
                // purchaseInfo goes into both the hash and the ac segment, so the URL is tied to
                // that exact answer.
                h = Hashing.sha1Hex(packageName + deviceId + crc + versionCode + item.getDetail() + purchaseInfo + "HASH_SALT_PLACEHOLDER_24");
                h = "a" + h;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            try {
                downloadUrl = JaSenseiApplication.getBaseUrl() + "/en/mobile/modules2021/downloadgoogle/" +
                        "vc/" + URLEncoder.encode(versionCode, "utf-8") + "/" +
                        "crc/" + URLEncoder.encode(crc, "utf-8") + "/" +
                        "ac/" + URLEncoder.encode(purchaseInfo, "utf-8") + "/" +
                        "c/" + URLEncoder.encode(deviceName, "utf-8") + "/" +
                        "did/" + URLEncoder.encode(deviceId, "utf-8") + "/" +
                        "pn/" + URLEncoder.encode(packageName, "utf-8") + "/" +
                        "mk/" + item.getDetail() + "/" +
                        "h/" + h + "/" +
                        "system/" + "android";
            } catch (UnsupportedEncodingException e) {
                LicenseReporter.reportLicenseError("activation", 14);
                e.printStackTrace();
            }
        }

        // samurai member
        if (purchaseInfo.startsWith("mem")) {
            if (SessionHelper.hasCurrentUser(context)) {

                if (downloadUrl.length() == 0) { // unhandled yet

                    UserProfile membre = SessionHelper.findCurrentUser(context);

                    // The member hash covers the username, id, registration value, version, CRC
                    // and item detail. It is inserted into the URL unencoded, since it is hex.
                    String membreHash = hashMember(context, membre, item);
                    if (membre != null) {
                        // A username of two characters or fewer produces no URL, and the method
                        // returns "".
                        if (membre.getUsername() != null && membre.getUsername().length() > 2) {
                            try {
                                downloadUrl = JaSenseiApplication.getBaseUrl() + "/en/mobile/modules2021/downloadmember/" +
                                        "u/" + URLEncoder.encode(membre.getUsername().toLowerCase(), "utf-8") + "/" +
                                        "vc/" + URLEncoder.encode(versionCode, "utf-8") + "/" +
                                        "crc/" + URLEncoder.encode(crc, "utf-8") + "/" +
                                        "ac/" + URLEncoder.encode(purchaseInfo, "utf-8") + "/" +
                                        "c/" + URLEncoder.encode(deviceName, "utf-8") + "/" +
                                        "did/" + URLEncoder.encode(deviceId, "utf-8") + "/" +
                                        "pn/" + URLEncoder.encode(packageName, "utf-8") + "/" +
                                        "mk/" + item.getDetail() + "/" +
                                        "h/" + membreHash + "/" +
                                        "system/" + "android";
                            } catch (UnsupportedEncodingException e) {
                                LicenseReporter.reportLicenseError("activation", 14);
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        return downloadUrl;
    }

    /**
     * Sends an activation code for the logged-in member through postMarketingCode with the action
     * "activate".
     */
    public static JSONObject activate(Context context, String activation_code) {
        return postMarketingCode(context, "activate", activation_code);
    }

    /**
     * Uploads the quiz results that PendingQuizSync has queued and, on success, passes the
     * returned items back to it through markSynced. Returns the server's JSON on result 1. Returns
     * null when there is no context, network, member, pending result or client, or on any error.
     */
    public static JSONObject savePendingQuizResults(Context context) {

        if (context == null) {
            return null;
        }

        if (!JaSenseiApplication.isNetworkAvailable(context)) {
            return null;
        }

        if (!SessionHelper.hasCurrentUser(context)) {
            return null;
        }

        PendingQuizSync pendingQuizSync = new PendingQuizSync(context);
        JSONArray pendingResults = pendingQuizSync.buildPendingPayload();

        // An empty queue sends nothing.
        if (pendingResults == null || pendingResults.length() == 0) {
            return null;
        }

        try {
            // The whole queue is sent as the JSON text of one form field.
            FormBody payload = new FormBody.Builder()
                    .add("pending_results", pendingResults.toString())
                    .build();

            OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
            if (httpClient == null) {
                return null;
            }

            Request request = new Request.Builder()
                    .cacheControl(new CacheControl.Builder().noCache().build())
                    .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/lecons2026/savequizpendingresults")
                    .post(payload)
                    .build();

            Response response = httpClient.newCall(request).execute();
            if (response == null || response.body() == null) {
                return null;
            }

            String jsonData = response.body().string();
            if (!JsonValidator.isValidJson(jsonData)) {
                return null;
            }

            JSONObject data = new JSONObject(jsonData);
            // optInt treats a missing or non-numeric result as 0, which counts as failure.
            if (data.optInt("result", 0) != 1) {
                return null;
            }

            // markSynced runs only after a result of 1, so this method changes no local state when
            // the upload fails. optJSONArray gives it null when items is missing or is not an
            // array.
            pendingQuizSync.markSynced(data.optJSONArray("items"));
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Joins the records' JSON text with the separator "*||*". Three records a, b, c give
     * "a*||*b*||*c", one record gives its own text, and an empty list gives "".
     */
    public static String serializeResults(ArrayList<JSONObject> exportedRecords) {
        String records = "";
        if (exportedRecords.size() > 0) {

            StringBuilder resultsBuilder = new StringBuilder();

            // The first record is appended before the loop, so separators appear only between
            // records and never at either end.
            resultsBuilder.append(exportedRecords.get(0));

            int endRecords = exportedRecords.size();
            for (int im = 1; im < endRecords; im++) {
                resultsBuilder.append("*||*");
                resultsBuilder.append(exportedRecords.get(im));
            }

            records = resultsBuilder.toString();
        }

        return records;
    }

    /**
     * Uploads the test records DataExporter collects, signed with an "E" hash, and returns the
     * points the server reports. On success, every sent record is passed to updateRecord. Returns
     * 0 without network or member, when mid is not positive, or on any error.
     */
    public static int saveTestResults(Context context) {

        int resultPoints = 0;

        if (!JaSenseiApplication.isNetworkAvailable(context)) {
            return resultPoints;
        }

        if (!SessionHelper.hasCurrentUser(context)) {
            return resultPoints;
        }

        DataExporter dataExporter = new DataExporter(context);

        ArrayList<JSONObject> exportedRecords = dataExporter.collectRecords();

        // The records are serialized even when the list is empty, in which case pending_results is
        // sent as "".
        String records = serializeResults(exportedRecords);

        String packageName = context.getPackageName();
        String versionCode = String.valueOf(UiUtils.getVersionCode(context));
        String crc = String.valueOf(DexChecksum.getDexCrc(context));
        crc = crc + "-" + packageName;
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        long mid = SessionHelper.findCurrentUser(context).getEntityId();

        String h = "";
        try {
            // The first letter "E" and this salt are specific to the test-results endpoint.
            h = Hashing.sha1Hex("E" + crc + deviceId + versionCode + mid + "HASH_SALT_PLACEHOLDER_12");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }

        // A member id of 0 or less skips the upload and returns 0, leaving the records unmarked.
        if (mid > 0) {

            try {

                FormBody payload = new FormBody.Builder()
                        .add("vc", versionCode).add("crc", crc)
                        .add("did", deviceId)
                        .add("hash", h)
                        .add("mid", Long.toString(mid))
                        .add("pending_results", records.toString())
                        .build();

                OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
                if (httpClient != null) {
                    // No noCache is set here, unlike most POSTs in this class.
                    Request request = new Request.Builder()
                            .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/tests2025/saveresults")
                            .post(payload)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    if (response != null && response.body() != null) {
                        String jsonData = response.body().string();

                        // A body that is not JSON throws here and is caught below, so records are
                        // marked only after a parsable reply.
                        JSONObject data = new JSONObject(jsonData);
                        if (data.has("points")) {
                            // Records are marked only when points is present; a reply without it
                            // leaves them unmarked.
                            resultPoints = data.getInt("points");
                            for (JSONObject exportedRecord : exportedRecords) { // marks records already exported
                                dataExporter.updateRecord(exportedRecord);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return resultPoints;
    }

    /**
     * Uploads one situation quiz's results with its id and level and returns the reply's points
     * field. Returns 0 without network or member, when points is absent, or on any error.
     */
    public static int saveSituationQuizResults(Context context, String results, String situationId, String level) {

        int resultPoints = 0;

        if (JaSenseiApplication.isNetworkAvailable(context) && SessionHelper.hasCurrentUser(context)) {
            UserProfile membre = SessionHelper.findCurrentUser(context);

            String h = "";
            try {
                // This hash puts the salt first, then the lowercased username and
                // date_inscription. It leaves out the device, version and member id that the
                // "H"-style hashes include.
                h = Hashing.sha1Hex("HASH_SALT_PLACEHOLDER_15" + membre.getUsername().toLowerCase()
                        + membre.getProperties().getProperty("date_inscription").toString());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            try {
                FormBody payload = new FormBody.Builder()
                        .add("hash", h)
                        .add("username", membre.getUsername())
                        .add("results", results)
                        .add("situationId", situationId)
                        .add("level", level)
                        .build();

                OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
                if (httpClient != null) {
                    Request request = new Request.Builder()
                            .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/tests/savesituationsquizresults")
                            .post(payload)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    if (response != null && response.body() != null) {
                        String jsonData = response.body().string();
                        try {
                            JSONObject data = new JSONObject(jsonData);
                            if (data.has("points")) {
                                resultPoints = data.getInt("points");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resultPoints;
    }

    /**
     * Sends local daily-goal entries and returns the list the server answers with, decoded by
     * parseTrackings. Returns null for a null context, a null or empty list, no member, entries
     * that serialize to "[]", a null client or any failure.
     */
    public static ArrayList storeDailyGoalTrackings(Context context, ArrayList<DayEntry> entries) {

        String crc = "";
        String h = "";
        String versionCode = "";
        String packageName = "";
        String deviceId = "";
        long mid = 0;
        AesHexDecrypter aesHexDecrypter = new AesHexDecrypter();
        ArrayList<DayEntry> allList = null;

        if (context == null) {
            return allList;
        }

        if (entries == null || entries.isEmpty()) {
            return allList;
        }

        if (!SessionHelper.hasCurrentUser(context)) {
            return allList;
        }

        packageName = context.getPackageName();
        versionCode = String.valueOf(UiUtils.getVersionCode(context));
        crc = String.valueOf(DexChecksum.getDexCrc(context));
        crc = crc + "-" + packageName;

        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        mid = SessionHelper.findCurrentUser(context).getEntityId();

        try {
            // Uses "J" as the first letter, like storeGrammarTrackings, but with another salt.
            h = Hashing.sha1Hex("J" + crc + deviceId + versionCode + mid + "HASH_SALT_PLACEHOLDER_07");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }

        try {
            // toDailyGoalJson drops null entries and entries without a date, so a non-empty list
            // can still produce "[]". The next check catches that case: a length of 2 or less
            // means no entry was kept.
            final String tJson = toDailyGoalJson(entries).toString();

            // Guard against sending "[]"
            if (tJson == null || tJson.length() <= 2) {
                return allList;
            }

            FormBody payload = new FormBody.Builder()
                    .add("vc", versionCode)
                    .add("crc", crc)
                    .add("did", deviceId)
                    .add("hash", h)
                    .add("mid", Long.toString(mid))
                    .add("t", tJson)
                    .build();

            OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
            if (httpClient != null) {
                Request request = new Request.Builder()
                        .cacheControl(
                                new CacheControl.Builder()
                                        .noCache()
                                        .build())
                        .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/membresdailygoal/storetrackings")
                        .post(payload)
                        .build();

                Response response = httpClient.newCall(request).execute();
                if (response != null && response.body() != null) {
                    String jsonData = response.body().string();
                    // The reply has the same envelope as the gettrackings reply, so the same
                    // parser handles both.
                    allList = parseTrackings(jsonData, aesHexDecrypter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return allList;
    }

    /**
     * Serializes entries with the same keys that parseDailyGoals reads. Null entries and entries
     * with an empty date are skipped, and a null list gives an empty array.
     */
    public static JSONArray toDailyGoalJson(ArrayList<DayEntry> entries) throws JSONException {

        JSONArray arr = new JSONArray();
        if (entries == null) {
            return arr;
        }

        for (DayEntry item : entries) {
            if (item == null || TextUtils.isEmpty(item.getDate())) {
                continue;
            }

            JSONObject obj = new JSONObject();
            obj.put("dayKey", item.getDate());
            obj.put("totalMs", item.getProgressMs());
            obj.put("goalMsForDay", item.getGoalMs());
            arr.put(obj);
        }

        return arr;
    }

    /**
     * Uploads the favorites text as sync_data and returns true only when the server answers with
     * resultCode 1. A null context, null or empty favorites, no member, a null client or any
     * exception returns false.
     */
    public static boolean updateServerFavorites(Context context, String favorites) {

        String crc = "";
        String h = "";
        String versionCode = "";
        String packageName = "";
        String deviceId = "";
        long mid = 0;
        AesHexDecrypter aesHexDecrypter = new AesHexDecrypter();
        boolean updateOk = false;

        // Empty favorites are never sent, so this method cannot clear the server copy.
        if (context == null || favorites == null || favorites.isEmpty()) {
            return updateOk;
        }

        packageName = context.getPackageName();
        versionCode = String.valueOf(UiUtils.getVersionCode(context));
        crc = String.valueOf(DexChecksum.getDexCrc(context));
        crc = crc + "-" + packageName;
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (SessionHelper.hasCurrentUser(context)) {

            mid = SessionHelper.findCurrentUser(context).getEntityId();

            try {
                h = Hashing.sha1Hex("H" + crc + deviceId + versionCode + mid + "HASH_SALT_PLACEHOLDER_08");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            try {
                FormBody payload = new FormBody.Builder()
                        .add("vc", versionCode).add("crc", crc).add("did", deviceId)
                        .add("hash", h)
                        .add("mid", Long.toString(mid))
                        .add("sync_data", favorites)
                        .build();

                OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
                if (httpClient != null) {
                    Request request = new Request.Builder()
                            .cacheControl(new CacheControl.Builder().noCache().build())
                            .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/dialogues/updateserverfavorites")
                            .post(payload)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    if (response != null && response.body() != null) {
                        String jsonData = response.body().string();
                        if (JsonValidator.isValidJson(jsonData)) {
                            JSONObject data = new JSONObject(jsonData);
                            // Any other reply is logged with the server's message and leaves the
                            // result false.
                            if (data.has("resultCode") && data.getInt("resultCode") == 1) {
                                updateOk = true;
                            } else {
                                Log.e("RemoteManager", "Erreur de synchronisation : " + data.optString("message"));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return updateOk;
    }

    /**
     * Tells the server that the premium deal was activated for the logged-in member, and returns
     * true only on resultCode 1. Returns false when there is no member, the member id is not
     * positive, SHA-1 is missing, the client is null or an exception is thrown.
     */
    public static boolean sendPremiumDealActivated(Context context) {

        if (context == null) {
            return false;
        }

        boolean success = false;

        try {
            // The application context is used for every lookup below.
            Context appContext = context.getApplicationContext();
            if (!SessionHelper.hasCurrentUser(appContext)) {
                return false;
            }

            long mid = SessionHelper.findCurrentUser(appContext).getEntityId();
            if (mid <= 0) {
                return false;
            }

            String packageName = appContext.getPackageName();
            String versionCode = String.valueOf(UiUtils.getVersionCode(appContext));
            String crc = String.valueOf(DexChecksum.getDexCrc(appContext));
            crc = crc + "-" + packageName;
            String deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);

            String h = "";
            try {
                h = Hashing.sha1Hex("H" + crc + deviceId + versionCode + mid + "HASH_SALT_PLACEHOLDER_13");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                // Unlike the similar methods, a failed hash stops here instead of sending an empty
                // hash.
                return false;
            }

            FormBody payload = new FormBody.Builder()
                    .add("vc", versionCode)
                    .add("crc", crc)
                    .add("did", deviceId)
                    .add("hash", h)
                    .add("mid", Long.toString(mid))
                    .build();

            OkHttpClient httpClient = JaSenseiApplication.getHttpClient(appContext);
            if (httpClient == null) {
                return false;
            }

            Request request = new Request.Builder()
                    .cacheControl(new CacheControl.Builder().noCache().build())
                    .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/deals/premiumdealactivated")
                    .post(payload)
                    .build();

            Response response = httpClient.newCall(request).execute();
            if (response != null && response.body() != null) {
                String jsonData = response.body().string();
                if (JsonValidator.isValidJson(jsonData)) {
                    JSONObject data = new JSONObject(jsonData);
                    if (data.optInt("resultCode", 0) == 1) {
                        success = true;
                    } else {
                        Log.e("RemoteManager", "sendPremiumDealActivatedToServer error: " + data.optString("message"));
                    }
                } else {
                    // Invalid JSON is logged together with the raw body, and the method returns
                    // false.
                    Log.e("RemoteManager", "sendPremiumDealActivatedToServer: invalid JSON: " + jsonData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Uploads the last-opened value as sync_data and returns true on resultCode 1. A null context
     * or empty value returns false at once, and no member gives false without a request. Only
     * IOException and JSONException are caught, so other runtime exceptions reach the caller.
     */
    public static boolean updateServerLastOpened(Context context, String lastOpened) {

        String crc = "";
        String h = "";
        String versionCode = "";
        String packageName = "";
        String deviceId = "";
        long mid = 0;
        AesHexDecrypter aesHexDecrypter = new AesHexDecrypter();
        boolean updateOk = false;

        if (context == null || lastOpened == null || lastOpened.isEmpty()) {
            return updateOk;
        }

        packageName = context.getPackageName();
        versionCode = String.valueOf(UiUtils.getVersionCode(context));
        crc = String.valueOf(DexChecksum.getDexCrc(context));
        crc = crc + "-" + packageName;
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (SessionHelper.hasCurrentUser(context)) {

            mid = SessionHelper.findCurrentUser(context).getEntityId();

            try {
                // The hash starts with "H" and uses a salt specific to this endpoint.
                h = Hashing.sha1Hex("H" + crc + deviceId + versionCode + mid + "HASH_SALT_PLACEHOLDER_09");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            try {
                FormBody payload = new FormBody.Builder()
                        .add("vc", versionCode).add("crc", crc).add("did", deviceId)
                        .add("hash", h)
                        .add("mid", Long.toString(mid))
                        .add("sync_data", lastOpened)
                        .build();

                OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
                Request request = new Request.Builder()
                        .cacheControl(new CacheControl.Builder().noCache().build())
                        .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/dialogues/updateserverlastopened")
                        .post(payload)
                        .build();
                Response response = httpClient.newCall(request).execute();

                if (response != null && response.body() != null) {
                    String jsonData = response.body().string();

                    if (JsonValidator.isValidJson(jsonData)) {
                        JSONObject data = new JSONObject(jsonData);
                        if (data.optInt("resultCode", 0) == 1) {
                            updateOk = true;
                        } else {
                            Log.e("RemoteManager", "Erreur sync last_opened: " + data.optString("message"));
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }

        return updateOk;
    }

    /**
     * Same as updateServerLastOpened for the trophy level, with its own endpoint and salt. The
     * same two exception types are the only ones caught.
     */
    public static boolean updateServerTrophyLevel(Context context, String trophyLevel) {

        String crc = "";
        String h = "";
        String versionCode = "";
        String packageName = "";
        String deviceId = "";
        long mid = 0;
        AesHexDecrypter aesHexDecrypter = new AesHexDecrypter();
        boolean updateOk = false;

        if (context == null || trophyLevel == null || trophyLevel.isEmpty()) {
            return updateOk;
        }

        packageName = context.getPackageName();
        versionCode = String.valueOf(UiUtils.getVersionCode(context));
        crc = String.valueOf(DexChecksum.getDexCrc(context));
        crc = crc + "-" + packageName;
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (SessionHelper.hasCurrentUser(context)) {

            mid = SessionHelper.findCurrentUser(context).getEntityId();

            try {
                h = Hashing.sha1Hex("H" + crc + deviceId + versionCode + mid + "HASH_SALT_PLACEHOLDER_10");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            try {
                FormBody payload = new FormBody.Builder()
                        .add("vc", versionCode).add("crc", crc).add("did", deviceId)
                        .add("hash", h)
                        .add("mid", Long.toString(mid))
                        .add("sync_data", trophyLevel)
                        .build();

                OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
                Request request = new Request.Builder()
                        .cacheControl(new CacheControl.Builder().noCache().build())
                        .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/dialogues/updateservertrophylevel")
                        .post(payload)
                        .build();
                Response response = httpClient.newCall(request).execute();

                if (response != null && response.body() != null) {
                    String jsonData = response.body().string();

                    if (JsonValidator.isValidJson(jsonData)) {
                        JSONObject data = new JSONObject(jsonData);
                        if (data.optInt("resultCode", 0) == 1) {
                            updateOk = true;
                        } else {
                            Log.e("RemoteManager", "Erreur sync trophy_level: " + data.optString("message"));
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }

        return updateOk;
    }

    /**
     * Sends updated grammar trackings and returns the array the server answers with, after
     * decryption and parsing. Works only for a logged-in premium member. Returns null otherwise,
     * when the text is too short, or on any failure.
     */
    public static JSONArray storeGrammarTrackings(Context context, JSONArray updatedTrackings) {

        String trophyLevel = "";
        AesHexDecrypter aesHexDecrypter = new AesHexDecrypter();
        JSONArray returnedGrammarTrackingsArray = null;

        if (context != null) {
            String packageName = context.getPackageName();
            String versionCode = String.valueOf(UiUtils.getVersionCode(context));
            String crc = String.valueOf(DexChecksum.getDexCrc(context));
            crc = crc + "-" + packageName;

            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (SessionHelper.hasCurrentUser(context) && JaSenseiApplication.isPremium(context)) {
                long mid = SessionHelper.findCurrentUser(context).getEntityId();

                String h = "";
                try {
                    // Uses "J" as the first letter, like storeDailyGoalTrackings, with a different
                    // salt.
                    h = Hashing.sha1Hex("J" + crc + deviceId + versionCode + mid + "HASH_SALT_PLACEHOLDER_11");
                } catch (NoSuchAlgorithmException e1) {
                    e1.printStackTrace();
                }

                try {
                    // updatedTrackings must be non-null; a null array throws here, is caught below
                    // and gives null.
                    String updatedTrackingsStringified = updatedTrackings.toString();

                    // Text of five characters or fewer is refused and logged, and nothing is sent.
                    // "[]" (2) and "[{}]" (4) are refused, while [{"a":1}] (9) passes.
                    if (updatedTrackingsStringified.length() > 5) {
                        FormBody payload = new FormBody.Builder()
                                .add("vc", versionCode).add("crc", crc)
                                .add("did", deviceId).add("hash", h)
                                .add("mid", Long.toString(mid)).add("t", updatedTrackingsStringified)
                                .build();
                        OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
                        if (httpClient != null) {
                            Request request = new Request.Builder()
                                    .cacheControl(
                                            new CacheControl.Builder()
                                                    .noCache().build())
                                    .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/grammar/storetrackings").post(payload).build();
                            try {
                                Response response = httpClient.newCall(request).execute();
                                if (response != null && response.body() != null) {
                                    String jsonData = response.body().string();

                                    if (JsonValidator.isValidJson(jsonData)) {
                                        try {
                                            JSONObject data = new JSONObject(jsonData);
                                            if (data.has("resultCode") && data.getInt("resultCode") == 1) {
                                                // getString throws when data is absent, which lands
                                                // in the JSONException handler and gives null.
                                                if (data.getString("data").length() > 0) {
                                                    byte[] decryptedBytes = aesHexDecrypter.decrypt(data.getString("data"));
                                                    trophyLevel = new String(decryptedBytes);
                                                }

                                                if (JsonValidator.isValidJson(trophyLevel)) {
                                                    returnedGrammarTrackingsArray = new JSONArray(trophyLevel);
                                                }
                                            } else {
                                                // Errors from this endpoint are logged under a tag
                                                // of their own.
                                                Log.e("Grammar Sync sendGrammarTrackingsToServer", "Error in response: " + data.optString("message"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Log.e("Grammar sendGrammarTrackingsToServer", "Operation aborted, trackings array is empty");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return returnedGrammarTrackingsArray;
    }

    /**
     * Sends any license errors JaSenseiApplication has stored, with device and version details,
     * and then clears them. The send happens only for distribution channel 1 with network, but
     * once the errors are non-empty they are cleared in every case. Always returns true.
     */
    public static boolean reportLicenseErrors(Context context) {

        String packageName = context.getPackageName();
        String crc = String.valueOf(DexChecksum.getDexCrc(context));
        // The CRC is sent bare here, without the package suffix.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        SharedPreferences google_prefs = context.getSharedPreferences("google_license_prefs", Context.MODE_PRIVATE);
        new ObfuscatedPreferences(google_prefs, new DeviceObfuscator(JaSenseiApplication.getObfuscationSalt(), packageName, deviceId));

        String licenseErrors = JaSenseiApplication.getLicenseErrors();
        if (licenseErrors.length() > 0) {
            String av = Build.VERSION.RELEASE;
            // The country code is sent as c, as in the download URLs.
            String deviceName = Locale.getDefault().getCountry().toUpperCase();
            String versionCode = String.valueOf(UiUtils.getVersionCode(context));

            if (JaSenseiApplication.getDistributionChannel() == 1 && JaSenseiApplication.isNetworkAvailable(context)) {
                try {

                    FormBody payload = new FormBody.Builder()
                            .add("e", licenseErrors).add("oid", "")
                            .add("did", deviceId).add("av", av).add("pn", packageName)
                            .add("c", deviceName).add("crc", crc).add("vc", versionCode)
                            .add("system", "android")
                            .build();
                    OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
                    if (httpClient != null) {
                        Request request = new Request.Builder().url(JaSenseiApplication.getBaseUrl() + "/en/mobile/modules2021/errors").post(payload).build();
                        httpClient.newCall(request).execute();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // The stored errors are reset after the send attempt, whether or not it succeeded.
            JaSenseiApplication.setLicenseErrors("");
        }

        return true;
    }

    /**
     * Sends a marketing code through postMarketingCode with the action "verify".
     */
    public static JSONObject verify(Context context, String activation_code) {
        return postMarketingCode(context, "verify", activation_code);
    }

    /**
     * Posts a code for the logged-in member to marketingcodes/{action} and returns any valid JSON
     * reply unfiltered. Returns null for a null context, an empty code, no member or a
     * non-positive id, a failed hash, a null client, invalid JSON or any error.
     */
    public static JSONObject postMarketingCode(Context context, String action, String code) {

        if (context == null || TextUtils.isEmpty(code)) {
            return null;
        }

        JSONObject ret = null;

        if (SessionHelper.hasCurrentUser(context)) {
            UserProfile membre = SessionHelper.findCurrentUser(context);
            if (membre != null && membre.getEntityId() > 0) {

                String username = membre.getUsername().toString().toLowerCase(Locale.ROOT);
                // String.valueOf turns a missing property into "null" instead of throwing, unlike
                // the toString() calls elsewhere.
                String dateInscription = String.valueOf(membre.getProperties().getProperty("date_inscription"));
                String token = "";

                try {
                    // SHA-1 over the id, the lowercased username, date_inscription and the same
                    // salt that hashLowerCase uses. For ASCII text, this equals the hashLowerCase
                    // token whenever the date text has no capital letters.
                    token = Hashing.sha1Hex(membre.getEntityId()
                            + username
                            + dateInscription
                            + "HASH_SALT_PLACEHOLDER_14"
                    );
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(token)) {
                    return null;
                }

                try {
                    // The code is trimmed before sending, so " ABC " is sent as "ABC". An
                    // all-space code passes the empty check above and is sent as "".
                    FormBody payload = new FormBody.Builder()
                            .add("system", "android")
                            .add("membreId", String.valueOf(membre.getEntityId()))
                            .add("username", username)
                            .add("token", token)
                            .add("code", code.trim())
                            .build();

                    OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
                    if (httpClient != null) {
                        // action becomes the last path segment, so "activate" gives
                        // .../marketingcodes/activate.
                        Request request = new Request.Builder()
                                .cacheControl(new CacheControl.Builder().noCache().build())
                                .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/marketingcodes/" + action)
                                .post(payload)
                                .build();

                        Response response = httpClient.newCall(request).execute();
                        if (response != null && response.body() != null) {
                            String json = response.body().string();
                            if (JsonValidator.isValidJson(json)) {
                                ret = new JSONObject(json);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Sends the list of language packs as JSON and returns the reply when it has count, message,
     * file and token together, and null otherwise. context must be non-null.
     */
    public static JSONObject checkAvailableLanguagePacks(Context context, ArrayList<LanguagePackInfoForServer> files, String dateToken) {

        String crc = "";
        String h = "";
        String versionCode = "";
        String packageName = "";
        String deviceId = "";
        JSONObject lastItemInfo = null;
        String filesAsJson = "";

        packageName = context.getPackageName();
        versionCode = String.valueOf(UiUtils.getVersionCode(context));
        crc = String.valueOf(DexChecksum.getDexCrc(context));
        crc = crc + "-" + packageName;
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        Gson gson = new Gson();
        // Gson turns the list into JSON text, and that same text is both hashed and sent as data.
        filesAsJson = gson.toJson(files);
        try {
            // This hash has no leading letter and no salt: it is the SHA-1 of crc, device id,
            // version code and the files JSON.
            h = Hashing.sha1Hex(crc + deviceId + versionCode + filesAsJson);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            // dateToken is sent in the locale field.
            FormBody payload = new FormBody.Builder()
                    .add("vc", versionCode).add("crc", crc).add("did", deviceId)
                    .add("locale", dateToken).add("hash", h)
                    .add("data", filesAsJson).build();
            OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
            if (httpClient != null) {
                Request request = new Request.Builder()
                        .cacheControl(new CacheControl.Builder().noCache().build())
                        .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/languagepacks/checkavailablepacks")
                        .post(payload).build();
                try {
                    Response response = httpClient.newCall(request).execute();
                    if (response != null && response.body() != null) {
                        String jsonResponse = response.body().string();

                        if (JsonValidator.isValidJson(jsonResponse)) {
                            try {
                                JSONObject data = new JSONObject(jsonResponse);
                                if (data.has("count") && data.has("message") &&
                                    data.has("file") && data.has("token")) {
                                    lastItemInfo = data;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastItemInfo;
    }

    /**
     * Asks the server for stored results of the given verbs and returns the reply when it has
     * resultCode and data. Returns null for a null context, no member, a null client or any error.
     */
    public static JSONObject fetchUnsyncedVerbResults(Context context, ArrayList<String> verbsToSync) {

        String crc = "";
        String h = "";
        String versionCode = "";
        String packageName = "";
        String deviceId = "";
        String deviceName = "";
        String membreUsername = "";
        JSONObject resultItems = null;
        String verbsToSyncAsJson = "";

        if (context == null) {
            return resultItems;
        }

        if (!SessionHelper.hasCurrentUser(context)) {
            return resultItems;
        }

        packageName = context.getPackageName();
        versionCode = String.valueOf(UiUtils.getVersionCode(context));
        crc = String.valueOf(DexChecksum.getDexCrc(context));
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceName = DeviceInfo.getDeviceName();

        // Despite its name, this value is the list joined by "|", not JSON: ["a","b","c"] gives
        // "a|b|c" and an empty list gives "".
        verbsToSyncAsJson = TextUtils.join("|", verbsToSync);
        UserProfile membre = SessionHelper.findCurrentUser(context);
        membreUsername = String.valueOf(membre.getUsername()).trim();

        try {
            // A fixed suffix is appended after the hex digest and "K" is put in front, so h is
            // "K", 40 hex digits, then the suffix. The input ends with the lowercased username, so
            // "Kenji" adds "kenji" while the u field carries the trimmed "Kenji".
            h = Hashing.sha1Hex(crc + deviceId + versionCode + verbsToSyncAsJson + membreUsername.toLowerCase()) + "sfrJu54e";
            h = "K" + h;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            // h is trimmed and sent under h, the only signature on this request.
            FormBody payload = new FormBody.Builder()
                    .add("vc", versionCode)
                    .add("pn", packageName)
                    .add("crc", crc)
                    .add("did", deviceId)
                    .add("dn", deviceName)
                    .add("h", String.valueOf(h).trim())
                    .add("u", membreUsername)
                    .add("data", verbsToSyncAsJson)
                    .add("system", "android").build();
            OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
            if (httpClient != null) {
                Request request = new Request.Builder()
                        .cacheControl(new CacheControl.Builder().noCache().build())
                        .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/syncnew2021/fetchunsyncedverbsresults")
                        .post(payload).build();
                try {
                    Response response = httpClient.newCall(request).execute();
                    if (response != null && response.body() != null) {
                        String jsonResponse = response.body().string();

                        if (JsonValidator.isValidJson(jsonResponse)) {
                            try {
                                JSONObject data = new JSONObject(jsonResponse);
                                if (data.has("resultCode") && data.has("data")) {
                                    resultItems = data;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultItems;
    }

    /**
     * Downloads a kanji list for cid using the member token and returns the raw reply. Returns ""
     * without network or member, with a null client, or on error.
     */
    public static String downloadKanjiList(String cid, Context context) {
        String result = "";

        if (cid == null) {
            // A null cid is sent as an empty field rather than omitted.
            cid = "";
        }

        if (!JaSenseiApplication.isNetworkAvailable(context)) {
            return result;
        }

        if (!SessionHelper.hasCurrentUser(context)) {
            return result;
        }

        try {
            UserProfile member = SessionHelper.findCurrentUser(context);
            // Same token formula as updateProfile and fetchStats.
            String token = hashLowerCase(member.getEntityId() + member.getUsername().toLowerCase() + member.getProperties().getProperty("date_inscription").toString());
            OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
            FormBody payload = new FormBody.Builder()
                    .add("token", token)
                    .add("username", member.getUsername())
                    .add("cid", cid)
                    .add("system", "android").build();
            if (httpClient != null) {
                Request request = new Request.Builder()
                        .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/modules2021/downloadkanjilist")
                        .post(payload)
                        .build();
                Response response = httpClient.newCall(request).execute();
                if (response != null && response.body() != null) {
                    result = response.body().string();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Fetches a server message for code and returns the reply when it has both etat and message.
     * Works without a login, with mid 0. Returns null for a null context or on any failure.
     */
    public static JSONObject fetchMessages(Context context, String code) {

        JSONObject message = null;

        if (context != null) {
            String language = AppPreferences.getLanguage(context);
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            String h = "";
            try {
                // The hash covers only code and the device id, with no salt.
                h = Hashing.sha1Hex(code + deviceId);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // Guests are sent mid 0.
            long mid = SessionHelper.hasCurrentUser(context) ? SessionHelper.findCurrentUser(context).getEntityId() : 0L;

            try {
                // code, device id and token are each wrapped in "a" on both sides, so code "x1" is
                // sent as "ax1a".
                FormBody payload = new FormBody.Builder()
                        .add("code", "a" + code + "a")
                        .add("locale", language)
                        .add("device", "a" + deviceId + "a")
                        .add("token", "a" + h + "a")
                        .add("mid", String.valueOf(mid))
                        .build();
                OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
                if (httpClient != null) {
                    Request request = new Request.Builder()
                            .cacheControl(new CacheControl.Builder().noCache().build())
                            .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/messages/fetch")
                            .post(payload).build();
                    try {
                        Response response = httpClient.newCall(request).execute();
                        if (response != null && response.body() != null) {
                            String jsonResponse = response.body().string();

                            if (JsonValidator.isValidJson(jsonResponse)) {
                                try {
                                    JSONObject data = new JSONObject(jsonResponse);
                                    if (data.has("etat") && data.has("message")) {
                                        message = data;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return message;
    }

    /**
     * Builds the signed GET URL for a phrase's audio. h is "a" plus the SHA-1 of the package,
     * device id, bare CRC, version code, pid and a salt. Returns "" only if encoding fails.
     */
    public static String buildPhraseAudioUrl(Context context, long pid) {

        String result = "";
        String h = "";
        String cdata = "";
        String versionCode = "";
        String packageName = "";
        String deviceId = "";

        cdata = String.valueOf(DexChecksum.getDexCrc(context));
        versionCode = String.valueOf(UiUtils.getVersionCode(context));
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        packageName = context.getPackageName();
        String c = Locale.getDefault().getCountry().toUpperCase(); // not used
        SharedPreferences google_prefs = context.getSharedPreferences("google_license_prefs", Context.MODE_PRIVATE);
        ObfuscatedPreferences prefs = new ObfuscatedPreferences(google_prefs, new DeviceObfuscator(JaSenseiApplication.getObfuscationSalt(), context.getPackageName(), deviceId));

        try {
            h = "a" + Hashing.sha1Hex(packageName + deviceId + cdata + versionCode + pid + "HASH_SALT_PLACEHOLDER_25");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {

            // The segment names are fixed, and every value except h passes through URLEncoder.
            result = JaSenseiApplication.getBaseUrl() + "/en/mobile/audio/fetchphraseaudio/" +
                    "vc/" + URLEncoder.encode(versionCode, "utf-8") + "/" +
                    "crc/" + URLEncoder.encode(cdata, "utf-8") + "/" +
                    "pid/" + URLEncoder.encode(String.valueOf(pid), "utf-8") + "/" +
                    "did/" + URLEncoder.encode(deviceId, "utf-8") + "/" +
                    "pn/" + URLEncoder.encode(packageName, "utf-8") + "/" +
                    "h/" + h + "/" +
                    "system/" + "android";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        return result;
    }

    /**
     * Same as buildPhraseAudioUrl for a word id, with its own endpoint and salt.
     */
    public static String buildWordAudioUrl(Context context, long wid) {

        String result = "";
        String h = "";
        String cdata = "";
        String versionCode = "";
        String packageName = "";
        String deviceId = "";

        cdata = String.valueOf(DexChecksum.getDexCrc(context));
        versionCode = String.valueOf(UiUtils.getVersionCode(context));
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        packageName = context.getPackageName();
        String c = Locale.getDefault().getCountry().toUpperCase(); // not used
        SharedPreferences google_prefs = context.getSharedPreferences("google_license_prefs", Context.MODE_PRIVATE);
        ObfuscatedPreferences prefs = new ObfuscatedPreferences(google_prefs, new DeviceObfuscator(JaSenseiApplication.getObfuscationSalt(), context.getPackageName(), deviceId));

        try {
            h = "a" + Hashing.sha1Hex(packageName + deviceId + cdata + versionCode + wid + "HASH_SALT_PLACEHOLDER_26");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {

            // The word id goes under the same pid segment name that the phrase URL uses.
            result = JaSenseiApplication.getBaseUrl() + "/en/mobile/audio/fetchwordaudio/" +
                    "vc/" + URLEncoder.encode(versionCode, "utf-8") + "/" +
                    "crc/" + URLEncoder.encode(cdata, "utf-8") + "/" +
                    "pid/" + URLEncoder.encode(String.valueOf(wid), "utf-8") + "/" +
                    "did/" + URLEncoder.encode(deviceId, "utf-8") + "/" +
                    "pn/" + URLEncoder.encode(packageName, "utf-8") + "/" +
                    "h/" + h + "/" +
                    "system/" + "android";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        return result;
    }

    /**
     * Builds the signed GET URL for one reading text. It uses the same hash layout and salt as
     * buildActivationDownloadUrl, with the reading id, sent as tid, in place of the dialogue id.
     * Returns "" only if encoding fails, which also reports license error 14.
     */
    public static String buildReadingDownloadUrl(Context context, ContentItem contentItem, ReadingText currentReading) {
        String downloadUrl = "";

        String versionCode;
        String deviceId;
        String deviceName;

        String h = "";
        String crc = String.valueOf(DexChecksum.getDexCrc(context));
        versionCode = String.valueOf(UiUtils.getVersionCode(context));
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String packageName = context.getPackageName();
        deviceName = Locale.getDefault().getCountry().toUpperCase();

        try {
            h = Hashing.sha1Hex(packageName + deviceId + crc + versionCode + contentItem.getDetail() + currentReading.getId() + "HASH_SALT_PLACEHOLDER_23");
            h = "a" + h;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            downloadUrl = JaSenseiApplication.getBaseUrl() + "/en/mobile/reading/download/" +
                    "tid/" + currentReading.getId() + "/" +
                    "vc/" + URLEncoder.encode(versionCode, "utf-8") + "/" +
                    "crc/" + URLEncoder.encode(crc, "utf-8") + "/" +
                    "c/" + URLEncoder.encode(deviceName, "utf-8") + "/" +
                    "did/" + URLEncoder.encode(deviceId, "utf-8") + "/" +
                    "pn/" + URLEncoder.encode(packageName, "utf-8") + "/" +
                    "mk/" + contentItem.getDetail() + "/" +
                    "h/" + h + "/" +
                    "system/" + "android";
        } catch (UnsupportedEncodingException e) {
            LicenseReporter.reportLicenseError("activation", 14);
            e.printStackTrace();
        }

        return downloadUrl;
    }

    /**
     * Vérifie auprès du serveur l'accès du membre connecté à un contenu.
     *
     * @param context     Contexte applicatif
     * @param contentItem Item de contenu
     * @return la réponse vérifiée du serveur, ou chaîne vide si aucun accès
     */
    public static String checkMemberAccess(Context context, ContentItem contentItem) {
        // Stays "" unless the reply exactly matches the check value computed here.
        String responseString = "";

        // Network is checked first; a missing member also leaves "" with no request made.
        if (!JaSenseiApplication.isNetworkAvailable(context)) {
            return responseString;
        }

        String packageName;
        String versionCode;
        String crc;
        String deviceId;
        String deviceName;
        String language;
        String c;
        String h;
        String mk;
        String membreUsername;

        if (SessionHelper.hasCurrentUser(context)) {

            UserProfile membre = SessionHelper.findCurrentUser(context);
            if (membre == null) {
                return responseString;
            }
            packageName = context.getPackageName();
            versionCode = String.valueOf(UiUtils.getVersionCode(context));
            crc = String.valueOf(DexChecksum.getDexCrc(context));
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceName = DeviceInfo.getDeviceName();
            c = Locale.getDefault().getCountry().toUpperCase();
            language = AppPreferences.getLanguage(context);
            mk = contentItem.getDetail();

            membreUsername = membre.getUsername().toString().toLowerCase();
            // A null ANDROID_ID is replaced by "0", so the did field and the check hash both use
            // "0".
            if (deviceId == null) {
                deviceId = "0";
            }
            // hashMember reads the member and item again, and its result is sent as h.
            h = hashMember(context, membre, contentItem);

            try {

                // did is sent with a "b" prefix, while the check hash below uses the device id
                // without it.
                FormBody payload = new FormBody.Builder()
                        .add("crc", crc).add("vc", versionCode).add("pn", context.getPackageName())
                        .add("mk", mk).add("did", "b" + deviceId).add("dn", deviceName)
                        .add("u", membreUsername).add("h", h).add("c", c)
                        .add("system", "android").build();
                OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
                if (httpClient != null) {
                    Request request = new Request.Builder()
                            .cacheControl(new CacheControl.Builder().noCache().build())
                            .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/modules2021/checkaccessmember")
                            .post(payload).build();
                    Response response = httpClient.newCall(request).execute();
                    if (response != null && response.body() != null) {
                        // get response and verify it
                        String result = response.body().string();
                        String check = "";
                        try {
                            // The expected reply is "mem" plus the SHA-1 of the item detail,
                            // entity id, lowercased username, device id and package name with a
                            // salt. If SHA-1 is missing, check stays "" and no reply is accepted.
                            check = "mem" + Hashing.sha1Hex(mk + membre.getEntityId() + membreUsername + deviceId + packageName + "HASH_SALT_PLACEHOLDER_17");
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }

                        // Only an exact match is returned, so the caller gets either "" or this
                        // "mem…" value, which buildDownloadUrl recognizes by its prefix.
                        if (check.length() > 0 && result.length() > 0 && result.equals(check)) {
                            responseString = result;
                        }
                    }
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return responseString;
    }

    /**
     * Vérifie auprès du serveur l'accès à un contenu via un achat Google Play.
     *
     * @param context     Contexte applicatif
     * @param purchase    Achat Google Play
     * @param contentItem Item de contenu
     * @return la réponse vérifiée du serveur, ou chaîne vide si aucun accès
     */
    public static String checkGoogleAccess(Context context, Purchase purchase, ContentItem contentItem) {
        String responseString = "";

        if (context == null) {
            return responseString;
        }

        if (!JaSenseiApplication.isNetworkAvailable(context)) {
            return responseString;
        }

        String packageName;
        String versionCode;
        String crc;
        String poid;
        String pt;
        String deviceId;
        String deviceName;
        String c;
        String h;
        String mid;
        String mk;

        packageName = context.getPackageName();
        versionCode = String.valueOf(UiUtils.getVersionCode(context));
        crc = String.valueOf(DexChecksum.getDexCrc(context));
        pt = purchase.getPurchaseToken();
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceName = DeviceInfo.getDeviceName();
        c = Locale.getDefault().getCountry().toUpperCase();
        String ptoken = purchase.getDeveloperPayload();
        if (ptoken == null || ptoken.length() == 0) {
            ptoken = purchase.getAccountIdentifiers().getObfuscatedAccountId();
        }

        String sig = purchase.getSignature();
        // mid is "0" when nobody is logged in, so a purchase can be checked without a member.
        mid = "0";
        if (SessionHelper.hasCurrentUser(context)) {
            mid = String.valueOf(SessionHelper.findCurrentUser(context).getEntityId());
        }
        mk = contentItem.getDetail();

        // hashGoogleCheck ties the item detail to the purchase fields and this device.
        h = hashGoogleCheck(purchase, contentItem, context);
        poid = purchase.getOrderId();
        try {

            // The signature is sent with an "a" prefix and the device id with a "b" prefix, and
            // the original purchase JSON is sent as sd.
            FormBody payload = new FormBody.Builder()
                    .add("p", ptoken)
                    .add("sd", purchase.getOriginalJson())
                    .add("sig", "a" + sig)
                    .add("pn", context.getPackageName())
                    .add("crc", crc)
                    .add("vc", versionCode)
                    .add("did", "b" + deviceId)
                    .add("dn", deviceName)
                    .add("c", c)
                    .add("h", h)
                    .add("mid", mid)
                    .add("poid", poid)
                    .add("psku", purchase.getSkus().get(0))
                    .add("pt", purchase.getPurchaseToken())
                    .add("pts", String.valueOf(purchase.getPurchaseTime()))
                    .add("pq", String.valueOf(purchase.getQuantity()))
                    .add("mk", mk)
                    .add("system", "android").build();
            OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
            if (httpClient != null) {
                Request request = new Request.Builder()
                        .cacheControl(new CacheControl.Builder().noCache().build())
                        .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/modules2021/checkaccessgoogle")
                        .post(payload).build();
                Response response = httpClient.newCall(request).execute();
                if (response != null && response.body() != null) {
                    // get response and verify it
                    String result = response.body().string();
                    String check = "";
                    try {
                        // The expected reply is "gpb" plus the SHA-1 of the item detail,
                        // lowercased order id, token, first SKU, time, quantity, device id and
                        // package with a salt. Time and quantity are joined as decimal numbers, so
                        // quantity 1 adds "1".
                        check = "gpb" + Hashing.sha1Hex(mk + poid.toLowerCase() + pt + purchase.getSkus().get(0) + purchase.getPurchaseTime() + purchase.getQuantity() + deviceId + packageName + "HASH_SALT_PLACEHOLDER_16");
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    // Only an exact match is returned, and its "gpb" prefix lets buildDownloadUrl
                    // pick the Google route.
                    if (check.length() > 0 && result.length() > 0 && result.equals(check)) {
                        responseString = result;
                    }
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return responseString;
    }

    /**
     * Vérifie un achat Google Play auprès du serveur.
     *
     * @param context  Contexte applicatif
     * @param purchase Objet d'achat Google Play
     * @return true si la réponse du serveur est authentique
     */
    public static boolean checkPurchase(Context context, Purchase purchase) {

        if (context == null) {
            return false;
        }

        if (purchase == null) {
            return false;
        }

        if (!JaSenseiApplication.isNetworkAvailable(context)) {
            return false;
        }

        String packageName;
        String versionCode;
        String crc;
        String poid;
        String pt;
        String deviceId;
        String deviceName;
        String c;
        String h;

        packageName = context.getPackageName();
        versionCode = String.valueOf(UiUtils.getVersionCode(context));
        crc = String.valueOf(DexChecksum.getDexCrc(context));
        pt = purchase.getPurchaseToken();
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceName = DeviceInfo.getDeviceName();
        c = Locale.getDefault().getCountry().toUpperCase();
        poid = purchase.getOrderId();
        // A null order id becomes "", both in the form and in the check hash.
        if (poid == null) {
            poid = "";
        }
        String ptoken = purchase.getDeveloperPayload();
        if (ptoken == null || ptoken.length() == 0) {
            if (purchase.getAccountIdentifiers() != null) {
                ptoken = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            }
        }
        if (ptoken == null) {
            ptoken = "";
        }
        String sig = purchase.getSignature();
        String mid = "0";
        if (SessionHelper.hasCurrentUser(context)) {
            mid = String.valueOf(SessionHelper.findCurrentUser(context).getEntityId());
        }
        // hashPurchase produces the same signature that fetchDataSize sends as h.
        h = hashPurchase(purchase, context);
        try {

            FormBody payload = new FormBody.Builder()
                    .add("p", ptoken)
                    .add("sd", purchase.getOriginalJson())
                    .add("sig", "a" + sig)
                    .add("pn", context.getPackageName())
                    .add("crc", crc)
                    .add("vc", versionCode)
                    .add("did", "b" + deviceId)
                    .add("dn", deviceName)
                    .add("c", c)
                    .add("h", h)
                    .add("mid", mid)
                    .add("poid", poid)
                    .add("psku", purchase.getSkus().get(0))
                    .add("pt", purchase.getPurchaseToken())
                    .add("pts", String.valueOf(purchase.getPurchaseTime()))
                    .add("pq", String.valueOf(purchase.getQuantity()))
                    .add("system", "android").build();
            OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
            if (httpClient != null) {
                Request request = new Request.Builder()
                        .cacheControl(new CacheControl.Builder().noCache().build())
                        .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/modules2021/checkpurchase")
                        .post(payload).build();
                Response response = httpClient.newCall(request).execute();
                if (response != null && response.body() != null) {
                    // get response and verify it
                    String result = response.body().string();
                    String check = "";
                    try {
                        // The expected reply is "a" plus the SHA-1 of the lowercased order id,
                        // token, first SKU, time, quantity, device id and package with a salt.
                        // Unlike checkGoogleAccess, no item detail is included.
                        check = "a" + Hashing.sha1Hex(poid.toLowerCase() + pt + purchase.getSkus().get(0) + purchase.getPurchaseTime() + purchase.getQuantity() + deviceId + packageName + "HASH_SALT_PLACEHOLDER_18");
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    if (check.length() > 0 && result.length() > 0 && result.equals(check)) {
                        // True only for an exact match; every other outcome, including network
                        // errors, ends in false.
                        return true;
                    }
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Queues a lists/SRS sync by starting ListsSrsSyncService with action 0 in its extras. The
     * work then runs in the service, not in this method.
     */
    public static void enqueueSyncFromServer(Context context) {
        Log.i("SYNC_DEBUG", "RemoteManager enqueue syncListsAndSrsFromServer");
        Intent intent = new Intent(context, ListsSrsSyncService.class);
        Bundle extras = new Bundle();
        extras.putInt("action", 0);
        intent.putExtras(extras);
        ListsSrsSyncService.enqueue(context, intent);
    }

    /**
     * Same as enqueueSyncFromServer, with action 1 in place of 0.
     */
    public static void enqueueSyncToServer(Context context) {
        Log.i("SYNC_DEBUG", "RemoteManager enqueue syncListsAndSrsToServer");
        Intent intent = new Intent(context, ListsSrsSyncService.class);
        Bundle extras = new Bundle();
        extras.putInt("action", 1);
        intent.putExtras(extras);
        ListsSrsSyncService.enqueue(context, intent);
    }

    /**
     * Posts a lists/SRS sync request (same form as fetchUnsyncedVerbResults) to syncnew2021/{action}:
     * "fetchlistssrs" (data empty; version, srs_module and srs_offset page the answer) or
     * "storelistssrs" (data holds the JSON of the local changes). Returns the answer's JSON text, or
     * null when the user is not logged in or the call failed.
     */
    public static String syncListsAndSrs(Context context, String action, String data, int version, String srsModule, int srsOffset) {
        // h stays "" if SHA-1 is missing, and the request is still sent.
        String h = "";
        String result = null;

        if (context == null || !SessionHelper.hasCurrentUser(context)) {
            return result;
        }

        String packageName = context.getPackageName();
        String versionCode = String.valueOf(UiUtils.getVersionCode(context));
        String crc = String.valueOf(DexChecksum.getDexCrc(context));
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceName = DeviceInfo.getDeviceName();
        // The username is trimmed before use, and String.valueOf turns a null username into
        // "null".
        String membreUsername = String.valueOf(SessionHelper.findCurrentUser(context).getUsername()).trim();

        try {
            // The hash includes data, so for fetchlistssrs with empty data it covers only crc,
            // device id, version and username. Its format is "K" + hex + fixed suffix, as in
            // fetchUnsyncedVerbResults. version, srs_module and srs_offset are sent but not
            // hashed.
            h = Hashing.sha1Hex(crc + deviceId + versionCode + data + membreUsername.toLowerCase()) + "sfrJu54e";
            h = "K" + h;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            FormBody payload = new FormBody.Builder()
                    .add("vc", versionCode)
                    .add("pn", packageName)
                    .add("crc", crc)
                    .add("did", deviceId)
                    .add("dn", deviceName)
                    .add("h", String.valueOf(h).trim())
                    .add("u", membreUsername)
                    .add("data", data)
                    .add("version", String.valueOf(version))
                    .add("srs_module", srsModule)
                    .add("srs_offset", String.valueOf(srsOffset))
                    .add("system", "android").build();
            OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
            if (httpClient != null) {
                // action becomes the last path segment.
                Request request = new Request.Builder()
                        .cacheControl(new CacheControl.Builder().noCache().build())
                        .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/syncnew2021/" + action)
                        .post(payload).build();
                Response response = httpClient.newCall(request).execute();
                if (response != null && response.body() != null) {
                    // The reply is returned without parsing or validation.
                    result = response.body().string();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Logs in with identifiers and a password and returns the reply when it has a result field,
     * and null otherwise. The username is trimmed and lowercased with Locale.ROOT before it is
     * hashed and sent.
     */
    public static JSONObject login(String identifiers, String pwd, Context context) {
        JSONObject res = null;
        String username = String.valueOf(identifiers).trim().toLowerCase(Locale.ROOT);
        String token = hashCredentials(username, pwd);
        // The token is wrapped with "a" on both sides, so a 40-digit hash becomes 42 characters.
        token = "a" + token + "a";
        try {
            FormBody payload = new FormBody.Builder()
                    .add("username", username)
                    .add("token", token)
                    .add("system", "android")
                    .build();
            OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
            if (httpClient != null) {
                Request request = new Request.Builder()
                        .cacheControl(new CacheControl.Builder().noCache().build())
                        .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/login2018/login").post(payload).build();
                Response response = httpClient.newCall(request).execute();
                if (response != null && response.body() != null) {
                    String result = response.body().string();
                    try {
                        JSONObject data = new JSONObject(result);
                        // Only the presence of result is checked, so a failed-login reply is still
                        // returned for the caller to read.
                        if (data.has("result")) {
                            res = data;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Shows a toast from any thread by posting to the main looper. Messages over 20 characters use
     * LENGTH_LONG, so "Connection error" (16) stays short. message must be non-null, because its
     * length is read.
     */
    public static void showToast(String message, Context context) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, message.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    /**
     * Asks the server, asynchronously, whether username is free for the given ticket. Every
     * outcome reaches callback on the main thread, as onAvailable with the answer or as
     * onError(null). A null callback returns at once without a request.
     */
    public static void checkUsernameAvailable(Context context, String ticket, String username, final RemoteCallback callback) {

        if (callback == null) {
            return;
        }

        final Handler mainHandler = new Handler(Looper.getMainLooper());

        // Missing arguments are also reported through the main handler, so the callback never runs
        // synchronously inside this call.
        if (context == null || TextUtils.isEmpty(ticket) || TextUtils.isEmpty(username)) {
            mainHandler.post(() -> notifyFailure(callback));
            return;
        }

        FormBody payload = new FormBody.Builder()
                .add("ticket", ticket)
                .add("username", username)
                .build();

        String language = "en";
        try {
            String storedLang = AppPreferences.getLanguage(context);
            if (storedLang != null) {
                storedLang = storedLang.trim().toLowerCase(Locale.ROOT);
                if (storedLang.equals("fr") || storedLang.equals("en")) {
                    language = storedLang;
                }
            }
        } catch (Exception e) {
            language = "en";
        }

        OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
        if (httpClient == null) {
            // A null client is reported the same way, through the main handler.
            mainHandler.post(() -> notifyUnavailable(callback));
            return;
        }

        String url = JaSenseiApplication.getBaseUrl()
                + "/"
                + language
                + "/mobile/googleauth/usernameavailable";

        Request request = new Request.Builder()
                .cacheControl(new CacheControl.Builder().noCache().build())
                .url(url)
                .post(payload)
                .build();

        // enqueue runs the call on OkHttp's own threads, so this method returns before the answer
        // arrives.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures, timeouts and cancellation arrive here as an IOException.
                mainHandler.post(() -> callback.onError(null));
            }

            @Override
            public void onResponse(Call call, Response resp) {
                if (resp == null) {
                    mainHandler.post(() -> callback.onError(null));
                    return;
                }

                // Any status other than 200 is an error. The response is closed before returning,
                // since its body is not read.
                if (resp.code() != 200) {
                    resp.close();
                    mainHandler.post(() -> callback.onError(null));
                    return;
                }

                String body = null;
                try {
                    if (resp.body() != null) {
                        body = resp.body().string();
                    }
                } catch (Exception e) {
                    mainHandler.post(() -> callback.onError(null));
                    return;
                } finally {
                    // The finally block closes the response after its body is read, and also when
                    // reading fails.
                    resp.close();
                }

                // A missing, blank or invalid body is an error.
                if (body == null || body.trim().isEmpty() || !JsonValidator.isValidJson(body)) {
                    mainHandler.post(() -> callback.onError(null));
                    return;
                }

                try {
                    // resultCode and ok are enforced only when present:
                    // {"resultCode":0,"available":true} is an error, while {"available":true}
                    // alone is accepted.
                    JSONObject data = new JSONObject(body);

                    // resultCode convention
                    if (data.has("resultCode") && data.optInt("resultCode", 0) != 1) {
                        // A resultCode other than 1 ends here with an error.
                        mainHandler.post(() -> callback.onError(null));
                        return;
                    }

                    // ok convention
                    if (data.has("ok") && !data.optBoolean("ok", false)) {
                        // An ok flag that is present and false gives an error.
                        mainHandler.post(() -> callback.onError(null));
                        return;
                    }

                    // Boxed, so that null can mean the reply carried no available flag at all.
                    Boolean available = null;

                    // "available" at top level or inside "data"
                    if (data.has("available")) {
                        // The top-level flag is read first, and data.available is used only when
                        // it is absent, so {"data":{"available":true}} gives true.
                        available = data.optBoolean("available", false);
                    } else if (data.has("data")) {
                        JSONObject inner = data.optJSONObject("data");
                        if (inner != null && inner.has("available")) {
                            available = inner.optBoolean("available", false);
                        }
                    }

                    // A reply with neither form is reported as an error, not as "not available".
                    if (available == null) {
                        mainHandler.post(() -> callback.onError(null));
                        return;
                    }

                    // Copied into an effectively final local, because the lambda below must
                    // capture one.
                    boolean isAvailable = available;
                    mainHandler.post(() -> callback.onAvailable(isAvailable));

                } catch (JSONException e) {
                    mainHandler.post(() -> callback.onError(null));
                }
            }
        });
    }

    /**
     * Queries the member's purchases and checks the reply in two stages. First, a hash over the
     * answer must match, or null is returned. Then the premium and unlimited tokens are compared
     * to values computed here, which sets JaSenseiApplication's premium flag and the
     * samurai_unlimited_user_detected preference. Once the first stage passes, the parsed object
     * is returned even if the flag checks fail.
     */
    public static JSONObject fetchMemberPurchases(Context context) {

        if (!JaSenseiApplication.isNetworkAvailable(context)) {
            return null;
        }

        if (!SessionHelper.hasCurrentUser(context)) {
            return null;
        }

        UserProfile membre = SessionHelper.findCurrentUser(context);

        if (membre == null) {
            return null;
        }

        String versionCode = String.valueOf(UiUtils.getVersionCode(context));
        String crc = String.valueOf(DexChecksum.getDexCrc(context));
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceName = DeviceInfo.getDeviceName();
        String country = Locale.getDefault().getCountry().toUpperCase();
        String membreUsername = membre.getUsername().toString().toLowerCase();
        String membreId = String.valueOf(membre.getEntityId());
        // The cast requires date_inscription to be stored as a String.
        String dateRegRaw = (String) membre.getProperties().getProperty("date_inscription");

        String h = null;
        try {
            // The request hash covers the lowercased username, id, registration value, version,
            // bare CRC and device id ("0" when null) with a request salt. The reply hashes below
            // use a different salt, from JaSenseiApplication.getResponseHashSalt().
            h = Hashing.sha1Hex(membreUsername
                    + membreId
                    + dateRegRaw
                    + versionCode
                    + crc
                    + (deviceId != null ? deviceId : "0")
                    + "HASH_SALT_PLACEHOLDER_06"
            );
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        JSONObject data;
        try {
            // did carries "b" plus the device id, while the hashes use the device id without the
            // "b".
            FormBody payload = new FormBody.Builder()
                    .add("crc", crc)
                    .add("vc", versionCode)
                    .add("pn", context.getPackageName())
                    .add("did", "b" + (deviceId != null ? deviceId : "0"))
                    .add("dn", deviceName)
                    .add("u", membreUsername)
                    .add("h", h)
                    .add("c", country)
                    .add("system", "android")
                    .build();

            OkHttpClient httpClient = JaSenseiApplication.getHttpClient(context);
            if (httpClient == null) {
                return null;
            }

            Request request = new Request.Builder()
                    .cacheControl(new CacheControl.Builder().noCache().build())
                    .url(JaSenseiApplication.getBaseUrl() + "/en/mobile/modules2021/querymemberpurchases")
                    .post(payload)
                    .build();

            Response response = httpClient.newCall(request).execute();
            if (response == null || response.body() == null) {
                return null;
            }

            String jsonResponse = response.body().string();

            if (!JsonValidator.isValidJson(jsonResponse)) {
                return null;
            }

            data = new JSONObject(jsonResponse);

            // All four keys must exist. purchases is not read here, but it is returned to the
            // caller.
            if (!data.has("hash") || !data.has("premium") || !data.has("unlimited") || !data.has("purchases")) {
                return null;
            }

            // ============================
            // MAIN PAYLOAD HASH VERIF
            // ============================
            String receivedHash = data.getString("hash");

            String expectedHash = "";
            try {
                // The expected answer hash is "mquery-" plus the SHA-1 of the lowercased username,
                // id, registration value, version code and device id with the response salt. The
                // CRC is not part of it.
                expectedHash = "mquery-" + Hashing.sha1Hex(
                        membreUsername
                                + membre.getEntityId()
                                + dateRegRaw
                                + versionCode
                                + (deviceId != null ? deviceId : "0")
                                + JaSenseiApplication.getResponseHashSalt()
                );
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // Any mismatch returns null before either flag is changed.
            if (!expectedHash.equals(receivedHash)) {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // From here on, failures no longer return null. Exceptions are printed, and data is still
        // returned after whatever flag updates already happened.
        try {
            // ============================
            // PREMIUM FLAG VERIF
            // ============================
            String premiumReceived = data.getString("premium");
            String premiumExpected = "";

            // The expected value is computed only for a reply that starts with "premium-". Its
            // input starts with "1premium" and otherwise matches the answer hash.
            if (premiumReceived.startsWith("premium-")) {
                try {
                    premiumExpected = "premium-" + Hashing.sha1Hex(
                            "1premium"
                                    + membreUsername
                                    + membre.getEntityId()
                                    + dateRegRaw
                                    + versionCode
                                    + (deviceId != null ? deviceId : "0")
                                    + JaSenseiApplication.getResponseHashSalt()
                    );
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    premiumExpected = "";
                }
            }

            // The length test keeps an empty reply from matching. With "premium":"" the prefix
            // test fails and premiumExpected stays "", so both sides equal "", but a length of 0
            // is not over 10 and premium is set to false. A reply that reaches this point sets the
            // flag either way.
            if (premiumExpected.equals(premiumReceived) && premiumExpected.length() > 10) {
                JaSenseiApplication.setPremium(context, true);
            } else {
                JaSenseiApplication.setPremium(context, false);
            }

            String unlimitedReceived = data.getString("unlimited");
            String unlimitedExpected = "";

            // The unlimited token follows the same scheme, with a "1unlimited" prefix.
            if (unlimitedReceived.startsWith("unlimited-")) {
                try {
                    unlimitedExpected = "unlimited-" + Hashing.sha1Hex(
                            "1unlimited"
                                    + membreUsername
                                    + membre.getEntityId()
                                    + dateRegRaw
                                    + versionCode
                                    + (deviceId != null ? deviceId : "0")
                                    + JaSenseiApplication.getResponseHashSalt()
                    );
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    unlimitedExpected = "";
                }
            }

            // The unlimited result is stored as 1 or 0 in application_prefs. apply() updates the
            // in-memory value at once and writes to disk in the background.
            SharedPreferences mainPrefs = AppPreferences.getPreferences(context, "application_prefs");

            SharedPreferences.Editor editor = mainPrefs.edit();
            if (unlimitedExpected.equals(unlimitedReceived) && unlimitedExpected.length() > 10) {
                editor.putInt("samurai_unlimited_user_detected", 1);
                editor.apply();
            } else {
                editor.putInt("samurai_unlimited_user_detected", 0);
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }
}
