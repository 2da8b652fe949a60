/*
 * Performs the two blocking HTTP calls the ads layer needs: fetching the remote configuration and
 * posting batched ad events to the metrics endpoint. Both use the application's shared
 * OkHttpClient, bypass the HTTP cache and build URLs through buildConfigUrl, which puts a language
 * segment before the path. Failures are not thrown to the caller: fetchConfig returns a disabled
 * RemoteConfig fallback, and sendEvents returns false.
 */
package ads;

import android.content.Context;

import com.dorrevio.android.jasensei.JaSenseiApplication;

import app.prefs.AppPreferences;
import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfigClient {
	/**
	 * execute blocks the calling thread. Any exception, including a body that is not JSON, yields
	 * config_invalid. The HTTP status is not checked, so the body alone decides the outcome
	 * through parseResponse.
	 */
	public RemoteConfig fetchConfig(Context context) {
		if (context == null) {
			return RemoteConfig.fallback("config_invalid");
		}
		try {
			OkHttpClient client = JaSenseiApplication.getHttpClient(context);
			if (client == null) {
				return RemoteConfig.fallback("config_missing");
			}
			Request request = new Request.Builder()
				.cacheControl(new CacheControl.Builder().noCache().build())
				.url(buildConfigUrl(context, "/mobile/pub/config"))
				.get()
				.build();
			// try-with-resources closes the response on every path, including early returns.
			try (Response response = client.newCall(request).execute()) {
				if (response == null || response.body() == null) {
					return RemoteConfig.fallback("config_missing");
				}
				String json = response.body().string();
				return RemoteConfig.parseResponse(new JSONObject(json));
			}
		} catch (Exception e) {
			return RemoteConfig.fallback("config_invalid");
		}
	}

	// Posts the events to the metrics endpoint; true only when the server accepted at least one.
	public boolean sendEvents(Context context, RemoteConfig config, List events) {
		// Nothing is sent when metrics are disabled or there are no events.
		if (context == null || config == null || !config.isMetricsEnabled() || events == null || events.size() == 0) {
			return false;
		}
		try {
			OkHttpClient client = JaSenseiApplication.getHttpClient(context);
			if (client == null) {
				return false;
			}
			JSONArray eventsJson = new JSONArray();
			Iterator iterator = events.iterator();
			while (iterator.hasNext()) {
				// Each element is cast to AdEvent; an element of another type throws, and the
				// catch turns that into false.
				AdEvent event = (AdEvent) iterator.next();
				if (event != null) {
					eventsJson.put(event.toJson(context));
				}
			}
			// When every element was null, no request is made.
			if (eventsJson.length() == 0) {
				return false;
			}
			FormBody payload = new FormBody.Builder()
				.add("events", eventsJson.toString())
				.build();
			Request request = new Request.Builder()
				.cacheControl(new CacheControl.Builder().noCache().build())
				.url(buildConfigUrl(context, config.getMetricsEndpoint()))
				.post(payload)
				.build();
			try (Response response = client.newCall(request).execute()) {
				if (response == null || response.body() == null) {
					return false;
				}
				JSONObject json = new JSONObject(response.body().string());
				return json.optBoolean("success", false) && json.optInt("accepted_count", 0) > 0;
			}
		} catch (Exception e) {
			return false;
		}
	}

	// Only "fr" and "en" are used as the language segment; anything else falls back to "en".
	public final String buildConfigUrl(Context context, String endpoint) {
		String language = "en";
		try {
			String prefLanguage = AppPreferences.getLanguage(context);
			if ("fr".equals(prefLanguage) || "en".equals(prefLanguage)) {
				language = prefLanguage;
			}
		} catch (Exception e) {
		}
		// Example: endpoint "metrics" becomes "/metrics", and with a stored language of "de" the
		// URL is the base URL followed by "/en/metrics". A null or blank endpoint uses the config
		// path.
		String safeEndpoint = endpoint == null || endpoint.trim().length() == 0 ? "/mobile/pub/config" : endpoint;
		if (!safeEndpoint.startsWith("/")) {
			safeEndpoint = "/" + safeEndpoint;
		}
		return JaSenseiApplication.getBaseUrl() + "/" + language + safeEndpoint;
	}
}
