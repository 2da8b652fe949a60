package app.display;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@SuppressWarnings("unused")
public abstract class AssetUtils {

    /**
     * Method to tell if a given asset exists in the apk's asset dir.
     *
     * @param fileName the path to the file, including any sub folder.
     * @param context  the application context.
     * @return boolean indicating if the file exists.
     */
    public static boolean assetExists(String fileName, Context context) {
        AssetManager assetMgr = context.getAssets();
        InputStream input = null;
        try {
            // Opening the stream is the existence test: any IOException, including a missing
            // asset, counts as absent.
            input = assetMgr.open(fileName);
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // The stream is already closed here; only the reference is checked, and it is non-null
        // only when open succeeded.
        return input != null;
    }

    /**
     * Method to return a localized text file from assets. The part {@code baseLang} of the given path is replaced by
     * {@code oldLang}; if no such asset exists, it is replaced by "en" instead.
     *
     * @param path     the path to the asset text file.
     * @param baseLang the part of the path to replace by a language tag.
     * @param oldLang  the language or locale tag for the desired localization.
     * @param context  the application context.
     * @return a string with the content of the localized text file, or empty.
     */
    public static String readLocalizedAsset(String path, String baseLang, String oldLang, Context context) {
        // String.replace swaps every occurrence of baseLang, not just the folder part, e.g.
        // "xx/help_xx.txt" with ("xx", "fr") gives "fr/help_fr.txt".
        String localizedAssetPath = path.replace(baseLang, oldLang);
        String defaultAssetPath = path.replace(baseLang, "en");

        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader reader;
            if (AssetUtils.assetExists(localizedAssetPath, context)) {
                reader = new BufferedReader(new InputStreamReader(context.getAssets().open(localizedAssetPath)));
            } else {
                // The "en" path is opened without an existence check; if it is missing too, the
                // IOException is logged and an empty string is returned.
                reader = new BufferedReader(new InputStreamReader(context.getAssets().open(defaultAssetPath)));
            }
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so the returned text has no newlines between
                // lines.
                builder.append(line);
            }
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return builder.toString();
    }
}
