package com.dorrevio.android.jasensei;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;

import java.io.File;
import java.util.Locale;

import app.content.ContentItem;
import app.content.ModuleCatalog;
import app.export.RemoteManager;
import app.prefs.AppPreferences;
import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * The application: shared access checks (premium from the purchase records and the server's
 * answer, samurai unlimited from the server), connectivity, server address, dialogs and the
 * window helpers that the activities call.
 */
public class JaSenseiApplication extends Application {

    /**
     * Set in onCreate; null before the application is created (plain unit tests).
     */
    public static JaSenseiApplication instance;

    /**
     * Address used when no server is configured with the "jasensei.server" system property or
     * the "server_url" entry of the application preferences.
     */
    private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080";

    /**
     * Distribution channels: 1 is the store build (purchases through billing), 2 the member build
     * (purchases checked on the member's account, so a login is needed).
     */
    public static final int DISTRIBUTION_STORE = 1;
    public static final int DISTRIBUTION_MEMBER = 2;

    /**
     * Null until first asked, then whether SQLite of this device builds fts4 tables.
     */
    private static Boolean ftsSupported;

    /**
     * Shared by every server call, so connections and the response cache are reused.
     */
    private static OkHttpClient httpClient;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        app.studytime.StudyTimeFacade.init(this);
    }

    // ================================ Access ================================

    /**
     * Premium, as recorded when a premium purchase is activated (billing) and as last confirmed by
     * the server for the logged-in member.
     */
    public static boolean isPremium(Context context) {
        if (context == null) {
            return false;
        }
        return AppPreferences.getPreferences(context, "application_prefs").getInt("premium_user_detected", 0) == 1;
    }

    /**
     * Records the premium state given by a purchase activation, a restore or the server.
     */
    public static void setPremium(Context context, boolean premium) {
        if (context == null) {
            return;
        }
        AppPreferences.getPreferences(context, "application_prefs").edit().putInt("premium_user_detected", premium ? 1 : 0).apply();
    }

    /**
     * Samurai unlimited membership, as stored from the server's answer for the logged-in member.
     */
    public static boolean isSamuraiUnlimited(Context context) {
        if (context == null) {
            return false;
        }
        return AppPreferences.getPreferences(context, "application_prefs").getInt("samurai_unlimited_user_detected", 0) == 1;
    }

    /**
     * Ads are only for users with neither premium nor samurai unlimited.
     */
    public static boolean areAdsEnabled(Context context) {
        return !isPremium(context) && !isSamuraiUnlimited(context);
    }

    /**
     * After a login the member's purchases are fetched, which stores the premium and samurai
     * unlimited flags given by the server.
     */
    public static void onUserLoggedIn(Context context) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                RemoteManager.fetchMemberPurchases(appContext);
            }
        }).start();
    }

    /**
     * Offers premium: an information dialog whose yes button opens the purchase screen.
     */
    public static void showPremiumOffer(final Context context) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.information);
        builder.setMessage(R.string.alert_display_premium_info);
        builder.setNegativeButton(R.string.button_close, null);
        builder.setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent displayWindow = new Intent();
                displayWindow.setClass(context, BuyGooglePlay2025.class);
                if (!(context instanceof Activity)) {
                    displayWindow.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(displayWindow);
            }
        });
        builder.show();
    }

    // ============================ Build and server ============================

    /**
     * The distribution channel of this build (DISTRIBUTION_STORE unless the "jasensei.distribution"
     * system property says otherwise).
     */
    public static int getDistributionChannel() {
        return Integer.getInteger("jasensei.distribution", DISTRIBUTION_STORE);
    }

    /**
     * The server the app talks to, without a trailing slash: the "jasensei.server" system
     * property, else the "server_url" application preference, else a server on this machine.
     */
    public static String getBaseUrl() {
        String url = System.getProperty("jasensei.server");
        if ((url == null || url.length() == 0) && instance != null) {
            url = AppPreferences.getPreferences(instance, "application_prefs").getString("server_url", "");
        }
        if (url == null || url.length() == 0) {
            url = DEFAULT_SERVER_URL;
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * The HTTP client of the server calls, with a 10 MiB response cache in the app's cache folder.
     */
    public static synchronized OkHttpClient getHttpClient(Context context) {
        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (context != null) {
                builder.cache(new Cache(new File(context.getApplicationContext().getCacheDir(), "http"), 10L * 1024 * 1024));
            }
            httpClient = builder.build();
        }
        return httpClient;
    }

    /**
     * Salt of the device-bound obfuscation of the stored licences: the "jasensei.salt" system
     * property when given, else the package name.
     */
    public static byte[] getObfuscationSalt() {
        return System.getProperty("jasensei.salt", "com.dorrevio.android.jasensei").getBytes();
    }

    /**
     * Secret shared with the server, which signs its answers with it: the "jasensei.hash_salt"
     * system property (empty when not set).
     */
    public static String getResponseHashSalt() {
        return System.getProperty("jasensei.hash_salt", "");
    }

    /**
     * Public key of the store's licence service: the "jasensei.license_key" system property
     * (empty when not set, so the licence check fails).
     */
    public static String getLicenseKey() {
        return System.getProperty("jasensei.license_key", "");
    }

    /**
     * Licence errors reported so far ("msg-code" entries joined by "|").
     */
    public static String getLicenseErrors() {
        if (instance == null) {
            return "";
        }
        return AppPreferences.getPreferences(instance, "application_prefs").getString("license_errors", "");
    }

    public static void setLicenseErrors(String errors) {
        if (instance == null) {
            return;
        }
        AppPreferences.getPreferences(instance, "application_prefs").edit().putString("license_errors", errors).apply();
    }

    // ============================ Device and content ============================

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Modules are installed on the external storage, so it must be mounted.
     */
    public static boolean isInstallationAllowed(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Whether the given content module is installed (its install flag in its own preferences).
     */
    public static boolean isModuleInstalled(Context context, int moduleType) {
        if (context == null) {
            return false;
        }
        ContentItem item = new ModuleCatalog(context).getModule(moduleType);
        if (item == null || item.getPath() == null || item.getPath().length() == 0 || item.getExtra() == null) {
            return false;
        }
        return AppPreferences.getPreferences(context, item.getPath()).getInt(item.getExtra(), 0) == 1;
    }

    /**
     * The vocabulary database is there once the vocabulary module is installed.
     */
    public static boolean isDatabaseReady(Context context) {
        return isModuleInstalled(context, 1);
    }

    /**
     * Full-text search is used where this device's SQLite can build fts4 tables.
     */
    public static synchronized boolean isFtsEnabled(Context context) {
        if (ftsSupported == null) {
            boolean supported = false;
            SQLiteDatabase db = null;
            try {
                db = SQLiteDatabase.create(null);
                db.execSQL("CREATE VIRTUAL TABLE fts_probe USING fts4(content)");
                supported = true;
            } catch (Exception e) {
                supported = false;
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            ftsSupported = supported;
        }
        return ftsSupported;
    }

    /**
     * JLPT levels are shown unless switched off in the vocabulary options.
     */
    public static boolean isJlptDisplayEnabled(Context context) {
        if (context == null) {
            return false;
        }
        return AppPreferences.getPreferences(context, "vocabulary_module_prefs").getInt("vocabulary_learning_jlpt_number_on_kanji", 1) == 1;
    }

    /**
     * Short vibration that signals a wrong answer or an invalid action.
     */
    public static void vibrate(Context context) {
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }
    }

    /**
     * Switches between the light and the dark theme and recreates the activity.
     */
    public static void toggleDarkMode(Activity activity) {
        if (activity == null) {
            return;
        }
        int nightMode = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        AppCompatDelegate.setDefaultNightMode(nightMode == Configuration.UI_MODE_NIGHT_YES
                ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES);
    }

    // ================================ Display ================================

    /**
     * Japanese glyphs for the text (kanji shapes differ from the Chinese ones).
     */
    public static void setJapaneseLocale(TextView textView) {
        if (textView != null) {
            textView.setTextLocale(Locale.JAPAN);
        }
    }

    /**
     * Chinese glyphs for the text, for Chinese readings.
     */
    public static void setChineseLocale(TextView textView) {
        if (textView != null) {
            textView.setTextLocale(Locale.CHINA);
        }
    }

    /**
     * Shows the dialog fragment on the activity behind the context, or beside its target fragment
     * (a pager's page sits in its parent's child manager, where the target must be). Once the
     * state is saved it is shown only when allowStateLoss is set; a fragment already added is not
     * shown again.
     */
    public static void showDialogFragment(Context context, DialogFragment fragment, boolean allowStateLoss) {
        if (!(context instanceof FragmentActivity) || fragment == null || fragment.isAdded()) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        if (activity.isFinishing()) {
            return;
        }
        androidx.fragment.app.Fragment target = fragment.getTargetFragment();
        FragmentManager manager = target != null ? target.getParentFragmentManager() : activity.getSupportFragmentManager();
        if (manager.isStateSaved()) {
            if (allowStateLoss) {
                manager.beginTransaction().add(fragment, "dialog").commitAllowingStateLoss();
            }
            return;
        }
        fragment.show(manager, "dialog");
    }

    /**
     * Alert with a title, a message and an OK button.
     */
    public static void showAlert(String title, String message, Context context) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    public static void showToast(CharSequence message, Context context) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Pads the root view by the system bars (status bar on top, navigation bar at the bottom), so
     * no content is drawn below them.
     */
    public static void applyWindowInsets(View rootView, Activity activity, final boolean top, final boolean bottom) {
        if (rootView == null) {
            return;
        }
        final int paddingLeft = rootView.getPaddingLeft();
        final int paddingTop = rootView.getPaddingTop();
        final int paddingRight = rootView.getPaddingRight();
        final int paddingBottom = rootView.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new androidx.core.view.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(paddingLeft + bars.left, paddingTop + (top ? bars.top : 0),
                        paddingRight + bars.right, paddingBottom + (bottom ? bars.bottom : 0));
                return insets;
            }
        });
        ViewCompat.requestApplyInsets(rootView);
    }

    /**
     * Window background of the screens: the dark menu picture in night mode, the theme's
     * background otherwise. Called from onStart.
     */
    public static void setBackgroundImage(Context context) {
        if (context instanceof Activity && context.getResources().getBoolean(R.bool.night_mode)) {
            ((Activity) context).getWindow().setBackgroundDrawableResource(R.drawable.background_menu_dark);
        }
    }

    /**
     * Frees the picture set by setBackgroundImage while the screen is not visible. Called from
     * onStop.
     */
    public static void releaseBackgroundImage(Context context) {
        if (context instanceof Activity && context.getResources().getBoolean(R.bool.night_mode)) {
            ((Activity) context).getWindow().setBackgroundDrawable(null);
        }
    }
}
