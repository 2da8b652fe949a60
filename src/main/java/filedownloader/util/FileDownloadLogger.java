/*
 * Android logging helpers for the downloader. Each level method funnels into
 * logWithLevelAndThrowable, which prints warnings and errors always and lower levels only when
 * debugEnabled is set, tagging each line with the caller's class name.
 */
package filedownloader.util;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

import android.util.Log;

public abstract class FileDownloadLogger {

    /**
     * Global switch read on every call; while false, DEBUG, VERBOSE and INFO messages are dropped.
     */
    public static boolean debugEnabled = false;

    public static void logDebug(Object target, String format, Object... params) {
        logWithLevel(Log.DEBUG, target, format, params);
    }

    public static void logError(Object target, String format, Object... params) {
        logWithLevel(Log.ERROR, target, format, params);
    }

    public static void logInfo(Object target, String format, Object... params) {
        logWithLevel(Log.INFO, target, format, params);
    }

    public static void logVerbose(Object target, String format, Object... params) {
        logWithLevel(Log.VERBOSE, target, format, params);
    }

    public static void logWarn(Object target, String format, Object... params) {
        logWithLevel(Log.WARN, target, format, params);
    }

    public static void logErrorWithThrowable(Object target, Throwable throwable, String format, Object... params) {
        logWithLevelAndThrowable(Log.ERROR, target, throwable, format, params);
    }

    public static void logWithLevel(int level, Object target, String format, Object... params) {
        logWithLevelAndThrowable(level, target, null, format, params);
    }

    public static void logWithLevelAndThrowable(int level, Object target, Throwable throwable, String format, Object... params) {
        // WARN and ERROR constants are at or above Log.WARN, so they always pass; the message is
        // only formatted once it passes.
        if (level >= Log.WARN || debugEnabled) {
            Log.println(level, buildTag(target), FileDownloadUtils.formatString(format, params));
            if (throwable != null) {
                // The throwable is not part of the logged message; its stack trace is printed
                // separately.
                throwable.printStackTrace();
            }
        }
    }

    public static String buildTag(Object target) {
        Class<?> clazz;
        // Static callers can pass a Class and instances pass themselves; an instance of
        // NamedThreadFactory gives the tag "FileDownloader.NamedThreadFactory".
        if (target instanceof Class) {
            clazz = (Class<?>) target;
        } else {
            clazz = target.getClass();
        }
        return "FileDownloader." + clazz.getSimpleName();
    }
}
