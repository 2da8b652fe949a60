/*
 * Stores, per key, one string value and two string maps as JSON text in files that listInfo
 * resolves from the key and a fixed file name. Writers build a JSONObject and hand its text to
 * writeFile; readers load it with readFile and parse it back. A missing or empty file reads as
 * null or an empty map, and a file that fails to read or parse is deleted, so the next read finds
 * it missing instead of failing again.
 */
package app.storage2;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.files.ListInfo;

/**
 * Reads and writes the entries and the value of each key as JSON files in the key's folder.
 */
public class KeyHasher {
    public static final String VALUE_FILE = "value.json";
    public static final String KEYS_FILE = "keys.json";
    public static final String SECURE_KEYS_FILE = "secure-keys.json";

    public final ListInfo listInfo;

    public KeyHasher(ListInfo listInfo) {
        this.listInfo = listInfo;
    }

    public void writeValue(String key, String value) {
        JSONObject json = new JSONObject();
        try {
            // A null value is stored as JSON null, e.g. {"value":null}, so the file exists but
            // readValue still returns null for it.
            json.put("value", value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            Log.w("KeyHasher", "Error serializing value for key " + key, e);
            return;
        }
        writeFile(listInfo.getListFile(key, VALUE_FILE), json.toString());
    }

    public String readValue(String key) {
        File file = listInfo.getListFile(key, VALUE_FILE);
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(readFile(file));
            // isNull is true both for JSON null and for an absent "value" member; otherwise
            // optString returns the text, with null as its fallback.
            return json.isNull("value") ? null : json.optString("value", null);
        } catch (Exception e) {
            Log.w("KeyHasher", "Error reading value for key " + key, e);
            file.delete();
            return null;
        }
    }

    public void writeKeys(String key, Map<String, String> map) {
        writeKeyMap(key, map, false);
    }

    /**
     * The secure flag only chooses the file name, secure-keys.json instead of keys.json; the
     * content is built and written the same way.
     */
    public void writeKeyMap(String key, Map<String, String> map, boolean secure) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            Log.w("KeyHasher", "Error serializing entries for key " + key, e);
            return;
        }
        writeFile(listInfo.getListFile(key, secure ? SECURE_KEYS_FILE : KEYS_FILE), json.toString());
    }

    public Map<String, String> readKeys(String key, boolean secure) {
        Map<String, String> map = new HashMap<>();
        File file = listInfo.getListFile(key, secure ? SECURE_KEYS_FILE : KEYS_FILE);
        if (!file.exists() || file.length() == 0) {
            return map;
        }
        try {
            JSONObject json = new JSONObject(readFile(file));
            Iterator<String> names = json.keys();
            while (names.hasNext()) {
                String name = names.next();
                // JSON null members become null map values rather than a string.
                map.put(name, json.isNull(name) ? null : json.optString(name, null));
            }
        } catch (Exception e) {
            Log.w("KeyHasher", "Error reading entries for key " + key, e);
            // After a failure the file is deleted and the map is returned with whatever entries
            // were added before the error.
            file.delete();
        }
        return map;
    }

    public static void writeFile(File file, String text) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            Log.w("KeyHasher", "Error writing " + file, e);
            // A failed write deletes the file, so readers find it missing rather than parsing
            // partial text.
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the length when the file is opened; the loop stops early at
            // end of stream and only the bytes read are decoded, e.g. a 10-byte file that shrinks
            // to 6 bytes decodes 6.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
