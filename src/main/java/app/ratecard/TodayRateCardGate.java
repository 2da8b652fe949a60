/*
 * Decides, once per day and language, whether the rate card may be shown, using a remote message
 * cached in shared preferences. getVisibility reads only cached state and returns
 * NEEDS_REMOTE_REFRESH when nothing was stored for the current day key and locale. A caller must
 * then run saveRemoteCheck, which fetches and parses the message and stores day, locale, enabled
 * flag and audience, before getVisibility can answer SHOW or HIDE. All inputs are injected through
 * the second constructor, and the Context constructor wires them to the application's sources.
 */
package app.ratecard;

import android.content.Context;
import android.content.SharedPreferences;

import app.export.RemoteManager;
import app.prefs.AppPreferences;

import com.dorrevio.android.jasensei.JaSenseiApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class TodayRateCardGate {

    /**
     * NEEDS_REMOTE_REFRESH means the cache is stale for today or the current locale, not that the
     * card is hidden.
     */
    public enum Visibility {
        SHOW,
        HIDE,
        NEEDS_REMOTE_REFRESH
    }

    public interface MessageFetcher {
        JSONObject fetch();
    }

    public interface Checker {
        boolean get();
    }

    public interface Provider {
        String get();
    }

    private static final String STATE_LAST_CHECK_DAY_KEY =
            "today_rate_card_remote_last_check_day_key";
    private static final String STATE_LAST_CHECK_LOCALE =
            "today_rate_card_remote_last_check_locale";
    private static final String STATE_ENABLED =
            "today_rate_card_remote_enabled";
    private static final String STATE_AUDIENCE =
            "today_rate_card_remote_audience";

    private static final String AUDIENCE_ALL = "all";
    private static final String AUDIENCE_PREMIUM = "premium";
    private static final String AUDIENCE_SAMURAI_UNLIMITED = "samurai_unlimited";

    /**
     * Parsed form of the remote response; empty() is the result of every failure path and stores
     * enabled=false, which getVisibility turns into HIDE.
     */
    private static final class RemoteMessage {
        private final boolean enabled;
        private final String audience;

        private RemoteMessage(boolean enabled, String audience) {
            this.enabled = enabled;
            this.audience = cleanOrEmpty(audience);
        }

        private static RemoteMessage empty() {
            return new RemoteMessage(false, "");
        }
    }

    private final SharedPreferences preferences;
    private final MessageFetcher messageFetcher;
    private final Checker internetChecker;
    private final Checker premiumChecker;
    private final Checker samuraiUnlimitedChecker;
    private final Provider localeProvider;
    private final Provider dayKeyProvider;

    /**
     * Each lambda keeps the given context and resolves the application context only when invoked;
     * preferences and fetcher are resolved right away, so a null context throws
     * IllegalArgumentException here.
     */
    public TodayRateCardGate(Context context) {
        this(
                getPreferences(appContext(context)),
                createMessageFetcher(appContext(context)),
                () -> hasInternetConnection(context),
                () -> isPremium(context),
                () -> isSamuraiUnlimited(context),
                () -> currentLocale(context),
                TodayRateCardGate::todayDayKey
        );
    }

    public TodayRateCardGate(SharedPreferences preferences,
                             MessageFetcher messageFetcher,
                             Checker internetChecker,
                             Checker premiumChecker,
                             Checker samuraiUnlimitedChecker,
                             Provider localeProvider,
                             Provider dayKeyProvider) {
        if (preferences == null) {
            throw new IllegalArgumentException("preferences must not be null");
        }
        if (messageFetcher == null) {
            throw new IllegalArgumentException("messageFetcher must not be null");
        }
        if (internetChecker == null) {
            throw new IllegalArgumentException("internetChecker must not be null");
        }
        if (premiumChecker == null) {
            throw new IllegalArgumentException("premiumChecker must not be null");
        }
        if (samuraiUnlimitedChecker == null) {
            throw new IllegalArgumentException("samuraiUnlimitedChecker must not be null");
        }
        if (localeProvider == null) {
            throw new IllegalArgumentException("localeProvider must not be null");
        }
        if (dayKeyProvider == null) {
            throw new IllegalArgumentException("dayKeyProvider must not be null");
        }
        this.preferences = preferences;
        this.messageFetcher = messageFetcher;
        this.internetChecker = internetChecker;
        this.premiumChecker = premiumChecker;
        this.samuraiUnlimitedChecker = samuraiUnlimitedChecker;
        this.localeProvider = localeProvider;
        this.dayKeyProvider = dayKeyProvider;
    }

    public Visibility getVisibility() {
        // Connectivity is checked before the cache, so an offline device gets HIDE rather than a
        // refresh request, even when a fresh cache says enabled.
        if (!internetChecker.get()) {
            return Visibility.HIDE;
        }

        if (!isRemoteCheckCurrent()) {
            return Visibility.NEEDS_REMOTE_REFRESH;
        }

        // Reaching here means the cache matches today and the locale; a stored disabled result
        // hides the card without a new fetch until the day key or locale changes.
        if (!preferences.getBoolean(STATE_ENABLED, false)) {
            return Visibility.HIDE;
        }

        // Example: audience "premium" shows the card for premium or unlimited users and hides it
        // for others; an empty or unknown audience hides it.
        return isVisibleFor(getAudience()) ? Visibility.SHOW : Visibility.HIDE;
    }

    public void saveRemoteCheck() {
        // A fetch that throws or returns null still records today's day and locale with
        // enabled=false, so a failed fetch hides the card for the rest of that day instead of
        // asking for a refresh on each call.
        RemoteMessage remoteMessage = parseRemoteMessage(fetchMessageSafely());

        preferences.edit()
                .putString(STATE_LAST_CHECK_DAY_KEY, cleanOrEmpty(dayKeyProvider.get()))
                .putString(STATE_LAST_CHECK_LOCALE, cleanOrEmpty(localeProvider.get()))
                .putBoolean(STATE_ENABLED, remoteMessage.enabled)
                .putString(STATE_AUDIENCE, remoteMessage.audience)
                .apply();
    }

    // The stored remote check only counts for the same day and locale.
    private boolean isRemoteCheckCurrent() {
        String currentDayKey = cleanOrEmpty(dayKeyProvider.get());
        String currentLocale = cleanOrEmpty(localeProvider.get());

        // An empty day key or locale never counts as current, so providers returning blank values
        // force NEEDS_REMOTE_REFRESH on every call; both sides are trimmed, e.g. stored "fr"
        // matches a provider's " fr ".
        return currentDayKey.length() != 0
                && currentLocale.length() != 0
                && currentDayKey.equals(cleanOrEmpty(preferences.getString(STATE_LAST_CHECK_DAY_KEY, "")))
                && currentLocale.equals(cleanOrEmpty(preferences.getString(STATE_LAST_CHECK_LOCALE, "")));
    }

    private String getAudience() {
        return toLowerAudience(preferences.getString(STATE_AUDIENCE, ""));
    }

    private boolean isVisibleFor(String audience) {
        // Lower-cases again so a stored value in any case still matches; premium also admits
        // unlimited users, while samurai_unlimited admits only them.
        switch (toLowerAudience(audience)) {
            case AUDIENCE_ALL:
                return true;

            case AUDIENCE_PREMIUM:
                return premiumChecker.get() || samuraiUnlimitedChecker.get();

            case AUDIENCE_SAMURAI_UNLIMITED:
                return samuraiUnlimitedChecker.get();

            default:
                return false;
        }
    }

    /**
     * Any exception from the fetcher, runtime ones included, becomes null and is treated like an
     * empty message.
     */
    private JSONObject fetchMessageSafely() {
        try {
            return messageFetcher.fetch();
        } catch (Exception ignored) {
            return null;
        }
    }

    private RemoteMessage parseRemoteMessage(JSONObject response) {
        // The response needs a true "etat" flag, and its "message" field is itself a JSON string
        // parsed a second time, e.g. {"etat":true,"message":"{\"audience\":\"ALL\"}"} yields
        // enabled with audience "all".
        if (response == null || !response.optBoolean("etat", false)) {
            return RemoteMessage.empty();
        }

        String rawMessage = cleanOrEmpty(response.optString("message", ""));

        if (rawMessage.length() == 0) {
            return RemoteMessage.empty();
        }

        try {
            JSONObject messageJson = new JSONObject(rawMessage);
            String audience = toLowerAudience(messageJson.optString("audience", ""));

            if (AUDIENCE_ALL.equals(audience)
                    || AUDIENCE_PREMIUM.equals(audience)
                    || AUDIENCE_SAMURAI_UNLIMITED.equals(audience)) {
                return new RemoteMessage(true, audience);
            }
        } catch (JSONException ignored) {
            // A malformed RemoteMessage audience must not surface the RateCard.
        }

        return RemoteMessage.empty();
    }

    private static MessageFetcher createMessageFetcher(Context appContext) {
        return () -> fetchRemoteMessage(appContext);
    }

    private static JSONObject fetchRemoteMessage(Context appContext) {
        return RemoteManager.fetchMessages(appContext, "r8t2c4a6p9m1u3d5g7k0");
    }

    private static boolean hasInternetConnection(Context context) {
        return JaSenseiApplication.isNetworkAvailable(appContext(context));
    }

    private static boolean isPremium(Context context) {
        return JaSenseiApplication.isPremium(appContext(context));
    }

    private static boolean isSamuraiUnlimited(Context context) {
        return JaSenseiApplication.isSamuraiUnlimited(appContext(context));
    }

    private static String currentLocale(Context context) {
        return AppPreferences.getLanguage(appContext(context));
    }

    /**
     * Locale.US keeps the key in ASCII digits whatever the device language; the default time zone
     * applies, so the key changes at local midnight.
     */
    private static String todayDayKey() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static String toLowerAudience(String audience) {
        return cleanOrEmpty(audience).toLowerCase(Locale.US);
    }

    private static Context requireContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }

        return context;
    }

    private static SharedPreferences getPreferences(Context context) {
        SharedPreferences preferences = AppPreferences.getPreferences(context, "application_prefs");

        if (preferences == null) {
            throw new IllegalArgumentException("preferences must not be null");
        }

        return preferences;
    }

    private static Context appContext(Context context) {
        Context safeContext = requireContext(context);

        return safeContext.getApplicationContext() != null
                ? safeContext.getApplicationContext()
                : safeContext;
    }

    /**
     * Shared normalizer: null becomes "" and whitespace is trimmed, so keys and audiences compare
     * without null checks.
     */
    private static String cleanOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }
}
