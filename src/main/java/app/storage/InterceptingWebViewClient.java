/*
 * Serves the app's own HTTPS pages to a WebView through the app's OkHttp client, only on API 25
 * and below. Both shouldInterceptRequest overloads pass the URL to buildInterceptedResponse. It
 * returns null whenever it will not or cannot serve the request, and the overload then falls back
 * to the default WebViewClient handling. A served response carries the MIME type and charset taken
 * from Content-Type, the status code and reason, the first value of each header, and the body
 * stream.
 */
package app.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrevio.android.jasensei.JaSenseiApplication;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InterceptingWebViewClient extends WebViewClient {

	public final Context appContext;

	public InterceptingWebViewClient(Context context) {
		// A null context is kept as null, and buildInterceptedResponse then declines every
		// request.
		this.appContext = context != null ? context.getApplicationContext() : null;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		WebResourceResponse intercepted = buildInterceptedResponse(url);
		if (intercepted != null) {
			return intercepted;
		}

        return super.shouldInterceptRequest(view, url);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		// Non-GET requests and requests without a URL return null straight away, so the WebView
		// loads them itself.
		if (request == null || request.getUrl() == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }

		WebResourceResponse intercepted = buildInterceptedResponse(request.getUrl().toString());

		if (intercepted != null) {
			return intercepted;
		}

        return super.shouldInterceptRequest(view, request);
	}

	// On Android 7.1 and older, loads the app's own pages through the app's HTTP client.
	public final WebResourceResponse buildInterceptedResponse(String url) {
		// Besides the API level, a missing context or a URL outside the app's host also sends the
		// request back to normal loading.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 || appContext == null || !isAppUrl(url)) {
            return null;
        }

		Response response = null;

		try {
			Request request = new Request.Builder().url(url).get().build();
			response = JaSenseiApplication.getHttpClient(appContext).newCall(request).execute();

			ResponseBody body = response.body();

			// A non-2xx status or a missing body closes the response and returns null, so the
			// WebView fetches the URL on its own.
			if (!response.isSuccessful() || body == null) {
				closeQuietly(response);

				return null;
			}

			String contentTypeHeader = response.header("Content-Type", "");

			String mimeType = extractMimeType(contentTypeHeader);
			String encoding = extractCharset(contentTypeHeader);
			// An empty or missing reason phrase is replaced with "OK", because WebResourceResponse
			// rejects an empty reason phrase.
			String reason = response.message() != null && response.message().length() > 0 ? response.message() : "OK";
			Map<String, String> headers = flattenHeaders(response.headers().toMultimap());

			// The body stream is handed to the WebView unclosed, because the WebView reads the
			// page from it.
			return new WebResourceResponse(mimeType, encoding, response.code(), reason, headers, body.byteStream());
		} catch (Exception ignored) {
			// Any failure, from building the request to reading headers, closes whatever response
			// exists and falls through to return null.
			closeQuietly(response);
		}

		return null;
	}

	public final boolean isAppUrl(String url) {
		if (url == null || url.length() == 0) {
			return false;
		}

		Uri uri = Uri.parse(url);

		if (!"https".equalsIgnoreCase(uri.getScheme())) {
			return false;
		}

		String host = uri.getHost();
		if (host == null) {
			return false;
		}

		// Both exact host and any subdomain match, case-insensitively: "Cdn.TutorPortal.Example"
		// lowers to a name ending in ".tutorportal.example", while "othertutorportal.example"
		// fails because the suffix needs the leading dot.
		String loweredHost = host.toLowerCase(Locale.US);

		return "tutorportal.example".equals(loweredHost) || loweredHost.endsWith(".tutorportal.example");
	}

	public final String extractMimeType(String contentType) {
		if (contentType == null || contentType.length() == 0) {
			return "application/octet-stream";
		}

		// For "text/html; charset=UTF-8" everything before the semicolon is kept, giving
		// "text/html". An empty header falls back to application/octet-stream.
		int semicolonIndex = contentType.indexOf(';');
		String mimeType = semicolonIndex >= 0 ? contentType.substring(0, semicolonIndex) : contentType;

		return mimeType.trim();
	}

	public final String extractCharset(String contentType) {
		if (contentType == null) {
			return null;
		}

		// For "text/html; charset=UTF-8" the second part trims to "charset=UTF-8" and "UTF-8" is
		// returned. The prefix match ignores case, but the value keeps its case. No charset part
		// gives null.
		String[] parts = contentType.split(";");

		for (String part : parts) {
			String trimmed = part.trim();

			if (trimmed.toLowerCase(Locale.US).startsWith("charset=")) {
				return trimmed.substring("charset=".length());
			}
		}

		return null;
	}

	/**
	 * WebResourceResponse takes one value per header, so only the first value is kept: two
	 * Set-Cookie values leave just the first. Entries with a null key or no values are dropped.
	 */
	public final Map<String, String> flattenHeaders(Map<String, List<String>> headers) {
		Map<String, String> flattened = new HashMap<>();

		for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
			if (entry.getKey() == null || entry.getValue() == null || entry.getValue().isEmpty()) {
				continue;
			}

			flattened.put(entry.getKey(), entry.getValue().get(0));
		}

		return flattened;
	}

	public final void closeQuietly(Response response) {
		if (response == null) {
			return;
		}

		try {
			// Errors while closing are swallowed, so cleanup never replaces the outcome the caller
			// is already returning.
			response.close();
		} catch (Exception ignored) {}
	}
}
