/*
 * Builds and runs an HTTPS GET request. The constructor stores the URL and parameter map, and
 * addHeader collects request headers. execute appends the encoded query, opens the connection with
 * 10-second timeouts, sends the headers and reads the body as UTF-8 text into an HttpResponse. The
 * stream and connection are released in finally even when an IOException propagates.
 */
package net.network;

import com.google.firebase.crashlytics.internal.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class HttpGetRequest {

    public final String url;
    public final Map headers;
    public final Map params;

    /**
     * Joins the entries as key=value pairs separated by &, in the map's iteration order. Only
     * values are URL-encoded, and a null value yields key= with nothing after it. Example: {q: "a
     * b"} gives q=a+b.
     */
    public final String buildQuery(Map params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();

        // Nous récupérons un ensemble, utilisons donc un itérateur
        Iterator i = params.entrySet().iterator();

        // Aucun paramètre : rien à ajouter
        if (!i.hasNext()) {
            // An empty string tells appendQuery to return the URL unchanged.
            return "";
        }

        // Passer explicitement le premier élément
        Map.Entry pair = (Map.Entry) i.next();
        result.append((String) pair.getKey());
        result.append("=");
        result.append(pair.getValue() != null ? URLEncoder.encode((String) pair.getValue(), "UTF-8") : "");
        // Ensuite, faites ceci pour le reste des paires

        while (i.hasNext())
        {
            pair = (Map.Entry) i.next();
            result.append("&");
            result.append((String) pair.getKey());
            result.append("=");
            result.append(pair.getValue() != null ? URLEncoder.encode((String) pair.getValue(), "UTF-8") : "");
        }

        return result.toString();
    }

    public HttpGetRequest(String url, Map params) {
        this.url = url;
        this.params = params;

        headers = new HashMap<String, String>();
    }

    public HttpGetRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public HttpResponse execute() throws IOException {
        String body = null;
        int code = 0;
        InputStream inputStream = null;
        HttpsURLConnection connection = null;

        try {
            String fullUrl = appendQuery(url, params);
            Logger.getLogger().i("GET Request URL: " + fullUrl);
            // The cast requires an https URL; a connection for another scheme fails it with
            // ClassCastException.
            connection = (HttpsURLConnection) new URL(fullUrl).openConnection();
            connection.setReadTimeout(10000); // milliseconds
            connection.setConnectTimeout(10000); // milliseconds
            connection.setRequestMethod("GET");

            Set entries = headers.entrySet();
            Iterator headersIt = entries.iterator();
            while (headersIt.hasNext()) {
                Map.Entry entry = (Map.Entry) headersIt.next();
                connection.addRequestProperty((String)entry.getKey(), (String)entry.getValue());
            }

            connection.connect();    // public void connect() throws IOException

            code = connection.getResponseCode();
            // For error statuses getInputStream throws an IOException. In that case the status
            // code has been read, but execute throws instead of returning a response.
            inputStream = connection.getInputStream();
            if (inputStream != null) {
                body = readBody(inputStream);
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return new HttpResponse(code, body);
    }

    public final String appendQuery(String url, Map params) throws UnsupportedEncodingException {
        String query = buildQuery(params);

        if (!query.isEmpty()) {
            StringBuilder result = new StringBuilder(url);

            // An existing query gets the new pairs after &, unless the URL already ends in &.
            // Otherwise ? starts the query. Example: /a?p=1 with {q: 2} becomes /a?p=1&q=2.
            if (url.contains("?")) {
                if (!url.endsWith("&")) {
                    result.append("&");
                }
            } else {
                result.append("?");
            }

            result.append(query);

            return result.toString();
        }

        return url;
    }

    /**
     * Reads 8192-char chunks until the end of the stream and always decodes as UTF-8. The reader
     * is not closed here; execute closes the underlying stream.
     */
    public final String readBody(InputStream in) throws IOException {
        final Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        final char[] buffer = new char[8192];
        final StringBuilder out = new StringBuilder();

        int read;
        while((read = reader.read(buffer)) != -1) {
            out.append(buffer, 0, read);
        }

        return out.toString();
    }
}
