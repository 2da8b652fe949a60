package app.apk;

import com.dorrevio.android.jasensei.JaSenseiApplication;

public abstract class LicenseReporter {

    /**
     * Get the license errors reported so far.
     *
     * @return the license errors.
     */
    public static String getLicenseTag() {
        return JaSenseiApplication.getLicenseErrors();
    }

    /**
     * Appends the given message to the license errors reported so far and stores the result.
     *
     * @param msg       the message to add to the report.
     * @param errorCode the associated error code for the error.
     */
    public static void reportLicenseError(String msg, int errorCode) {
        String tag = getLicenseTag();
        String errorText = tag + "|" + msg + "-" + String.valueOf(errorCode);
        // Entries are stored as "msg-code" joined by "|". When nothing was stored before, the
        // joined text starts with the separator, which is dropped so the first entry has none.
        if (errorText.startsWith("|")) {
            errorText = errorText.substring(1);
        }
        JaSenseiApplication.setLicenseErrors(errorText);
    }
}
