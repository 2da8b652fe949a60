package app.display;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.yalantis.ucrop.R;


import java.util.ArrayList;
import java.util.Locale;
import androidx.core.content.pm.PackageInfoCompat;

public abstract class UiUtils {

    /**
     * Cache for the accent color of the current theme.
     */
    public static int cachedAccentColor = -1;

    /**
     * Closes the given cursor.
     *
     * @param cursor the cursor to close.
     */
    public static void closeQuietly(@Nullable Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runnable that hides the keyboard.
     *
     * @param context the current context.
     * @param view    the view to get the window token from.
     * @noinspection JavadocReference
     */
    public static void hideKeyboard(Context context, View view) {
        // The Runnable is run at once on the calling thread, not posted, so this behaves as a
        // direct call.
        new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }.run();
    }

    /**
     * Method to highlight the associated query in a given textview and a given string. The query text will be highlighted in theme's accent color.
     *
     * @param tv          the textview where the query should be highlighted.
     * @param text        the string to test for highlight.
     * @param searchQuery the user's search text.
     * @param backColor   a desired background color for the highlight (0 if no background needed)
     */
    public static void highlightText(TextView tv, String text, String searchQuery, int backColor) {
        // 1 is only the fallback color passed to getAccentColor.
        UiUtils.highlightFirstMatch(tv, text, searchQuery, getAccentColor(tv.getContext(), 1), backColor);
    }

    /**
     * Method to highlight one given word in a given textview and a given string. Please use a color and not a color id.
     *
     * @param tv          the textview where the query should be highlighted.
     * @param text        the string to test for highlight.
     * @param searchQuery the user's search text.
     * @param color       the desired color for the text highlight (not a color id).
     * @param backColor   a desired background color for the highlight
     * @noinspection unused
     */
    public static void highlightFirstMatch(TextView tv, String text, String searchQuery, int color, int backColor) {
        searchQuery = toLowerCaseLocale(searchQuery);
        // Matching ignores case under the default locale. Positions found in the lowercased text
        // are applied to the original, so both must have the same length.
        int start = toLowerCaseLocale(text).indexOf(searchQuery);
        if (start != -1) {
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
            applySpans(text, searchQuery, color, backColor, start, spannable);
            tv.setText(spannable, TextView.BufferType.SPANNABLE);
        } else {
            tv.setText(text, TextView.BufferType.NORMAL);
        }
    }

    /**
     * Method to highlight words in a suggestion matching the search query in a given textview and a given string. The query text will be highlighted in theme's accent color.
     *
     * @param tv          the textview where the query should be highlighted.
     * @param text        the string to test for highlight.
     * @param searchQuery the user's search text.
     * @param backColor   a desired background color for the highlight (0 if no background needed)
     */
    public static void highlightWithAccent(TextView tv, String text, String searchQuery, int backColor) {
        UiUtils.highlightAllWords(tv, text, searchQuery, getAccentColor(tv.getContext(), 1), backColor);
    }

    /**
     * Method to highlight all words in a suggestion matching the search query in a given textview and a given string. Please use a color and not a color id.
     *
     * @param tv          the textview where the query should be highlighted.
     * @param text        the string to test for highlight.
     * @param searchQuery the user's search text.
     * @param color       the desired color for the text highlight (not a color id).
     * @param backColor   a desired background color for the highlight
     * @noinspection unused
     */
    public static void highlightAllWords(TextView tv, String text, String searchQuery, int color, int backColor) {
        searchQuery = toLowerCaseLocale(searchQuery);
        // Splits on runs of commas and spaces, e.g. "cat, dog" gives ["cat", "dog"]; each word is
        // matched on its own.
        String[] searchQueries = searchQuery.split("([, ]+)");

        Spannable spannable = null;
        int start;
        for (String query : searchQueries) {
            start = toLowerCaseLocale(text).indexOf(query);
            if (start != -1) {
                if (spannable == null) {
                    spannable = Spannable.Factory.getInstance().newSpannable(text);
                }
                // Spans from all words build up on the same Spannable; overlapping matches each
                // keep their own spans.
                applySpans(text, query, color, backColor, start, spannable);
            }
        }
        if (spannable != null) {
            tv.setText(spannable, TextView.BufferType.SPANNABLE);
        } else {
            tv.setText(text, TextView.BufferType.NORMAL);
        }
    }

    /**
     * Applies coloring and bold styling to the search query in the spannable object.
     *
     * @param text          the text to test for highlight.
     * @param searchQuery   the user's search text.
     * @param color         the desired color for the text highlight (not a color id).
     * @param backColor     a desired background color for the highlight (0 if no background needed)
     * @param startPosition the position in the text of the first letter of the search query
     * @param spannable     the object to apply the styles in.
     */
    public static void applySpans(String text, String searchQuery, int color, int backColor, int startPosition, Spannable spannable) {
        // Spans cover [index, index + query length) and are exclusive at both ends, so text
        // inserted at either edge is not styled.
        int dLocationIndex = startPosition;
        boolean nextLocationFound = true;
        while (nextLocationFound) {
            // Set ForegroundColorSpan
            spannable.setSpan(new ForegroundColorSpan(color), dLocationIndex, dLocationIndex + searchQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Set BackgroundColorSpan if requested
            if (backColor != 0) {
                spannable.setSpan(new BackgroundColorSpan(backColor), dLocationIndex, dLocationIndex + searchQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // StyleSpan to bold text
            spannable.setSpan(new StyleSpan(Typeface.BOLD), dLocationIndex, dLocationIndex + searchQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Try finding next occurrence, starting at the end of the current one
            dLocationIndex = toLowerCaseLocale(text).indexOf(searchQuery, dLocationIndex + searchQuery.length());
            nextLocationFound = dLocationIndex != -1;
        }
    }

    /**
     * Simple method to return a lowercase string based on the user's locale. Solves some problems with languages like Turkish.
     *
     * @param str the string to lowercase.
     * @return the lowercased string, or an empty string if the given string was null.
     * @noinspection ConstantConditions
     */
    public static String toLowerCaseLocale(String str) {
        // Null becomes "" so callers can always call indexOf on the result; the default locale is
        // used, not Locale.ROOT.
        str = str == null ? "" : str;
        return str.toLowerCase(Locale.getDefault());
    }

    public static long getVersionCode(Context context) {
        long ret = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // ret stays 0 when the package lookup fails.
            ret = PackageInfoCompat.getLongVersionCode(pi);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return ret;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.625 gives 26.25, which rounds to
        // 26.
        return Math.round(dp * getDisplayMetrics2(context).density);
    }

    public static DisplayMetrics getDisplayMetrics2(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * SQL code to set the sort order of the history, favorites lists to be conserved if filtered and then unfiltered in
     * the search fragment.
     *
     * @param list      the ordered keys list.
     * @param table_key the column used in the CASE block.
     * @return the resulting sql query, or an empty string if the list is empty.
     */
    public static String buildCaseOrder(ArrayList<?> list, String table_key) {
        String sorted = "";
        if (list.size() > 0) {
            // Build sortString
            sorted = " CASE " + table_key + " ";
            int j = 0;
            for (int i = 0; i < list.size(); i++) {
                j++;
                // Values are inserted without quotes, so this fits numeric keys. j always equals i
                // + 1, e.g. [7, 3] on "id" gives " CASE id  WHEN 7 THEN 1  WHEN 3 THEN 2  END ".
                sorted = sorted + " WHEN " + String.valueOf(list.get(i)) + " THEN " + j + " ";
            }
            sorted = sorted + " END ";
        }
        return sorted;
    }

    /**
     * Builds a SQL "CASE" ordering clause for a **list of String values**, similar to {@link #buildCaseOrder(ArrayList, String)}.
     *
     * <p>Example output:
     * <pre>
     * CASE column_name
     *   WHEN 'line A' THEN 1
     *   WHEN 'line B' THEN 2
     * END
     * </pre>
     *
     * <p>Notes:
     * <ul>
     *   <li>Strings are quoted with single quotes ('...') and escaped by doubling ('' for ').</li>
     *   <li>Null values are skipped.</li>
     *   <li>If the list is null/empty, returns an empty string.</li>
     * </ul>
     *
     * @param list   ordered list of string values to use for CASE ordering
     * @param column column name used in the CASE block
     * @return SQL CASE clause, or empty string if list is null/empty
     * @noinspection unused
     */
    public static String buildCaseOrderStrings(ArrayList<String> list, String column) {
        if (list == null || list.isEmpty()) return "";

        StringBuilder sb = new StringBuilder();
        sb.append(" CASE ").append(column).append(" ");

        for (int i = 0; i < list.size(); i++) {
            String value = list.get(i);
            // Skipped nulls keep their position number, so ranks can have gaps, e.g. ["a", null,
            // "b"] gives 1 and 3.
            if (value == null) continue;

            // Escape single quotes for SQL string literals
            String safe = value.replace("'", "''");

            sb.append(" WHEN '")
                    .append(safe)
                    .append("' THEN ")
                    .append(i + 1)
                    .append(" ");
        }

        sb.append(" END ");
        return sb.toString();
    }

    /**
     * Method to get the currently used accent color of the current theme.
     *
     * @param context the current context.
     * @param fb      an optional color to use if accent color could not be fetched.
     * @return the accent color or the given fallback if needed.
     */
    public static int getAccentColor(Context context, int fb) {
        if (cachedAccentColor == -1) {
            // Below Lollipop the colorAccent attribute from the imported library R is used instead
            // of the platform one.
            int theme_attr = UiUtils.isAtLeastLollipop() ? android.R.attr.colorAccent : R.attr.colorAccent;
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{theme_attr});
            // If the attribute cannot be resolved, fb is returned and also cached.
            cachedAccentColor = typedArray.getColor(0, fb);
            typedArray.recycle();
        }
        return cachedAccentColor;
    }

    /**
     * Tells if KitKat api is available.
     *
     * @return boolean indicating if api level 19+ is available.
     * @noinspection unused
     */
    public static boolean isAtLeastKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Tells if Lollipop api is available.
     *
     * @return boolean indicating if api level 21+ is available.
     */
    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Tells if S api is available.
     *
     * @return boolean indicating if api level 31+ is available.
     */
    public static boolean isAtLeastS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static String getVersionName(Context context) {
        String vName;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            vName = pi.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // Falls back to the system "unknown" string resource when the package cannot be found.
            vName = context.getString(android.R.string.unknownName);
        }
        return vName;
    }
}
