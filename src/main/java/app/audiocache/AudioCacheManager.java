/*
 * Keeps a directory of cached .ogg files on external storage and bounds it by file age, total size
 * and a per-run deletion cap. getAudioFile maps a phrase id to a file path in that directory.
 * touchFile refreshes a file's modification time so it counts as recently used. scheduleCleanup
 * runs trimCache on a background thread at most once per cleanup interval. The static
 * cleanupRunning flag and a timestamp in shared preferences together stop overlapping or
 * too-frequent cleanups.
 */
package app.audiocache;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicBoolean;

import app.content.TempFileCache;
import app.prefs.AppPreferences;
import app.storage.ExternalStorageManager;

public abstract class AudioCacheManager {

    private static final String PREF_LAST_CLEANUP_MS = "phrase_audio_cache_last_cleanup_ms";
    private static final String CACHE_DIR_NAME = ".dorbeno_cache";
    private static final String CACHE_FILE_EXTENSION = ".ogg";
    /**
     * 30 days in milliseconds: 30 × 86,400,000 = 2,592,000,000.
     */
    private static final long CACHE_MAX_AGE_MS = 30L * 24L * 60L * 60L * 1000L;
    /**
     * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long CLEANUP_INTERVAL_MS = 24L * 60L * 60L * 1000L;
    /**
     * Caps how many files a single trimCache run deletes, not how many files the directory holds.
     */
    private static final int CACHE_MAX_FILES = 150;
    /**
     * Public and shared by every caller, and getCleanupFlag hands out this same instance, so
     * anything that sets it to true blocks scheduleCleanup until it is reset.
     */
    public static final AtomicBoolean cleanupRunning = new AtomicBoolean(false);

    public static File getCacheDirectory(Context context) {
        return getOrCreateCacheDirectory(context);
    }

    /**
     * Resolves the directory, creating it if needed, on each call; the audio file itself is not
     * created here.
     */
    public static File getAudioFile(Context context, long phraseId) {
        File dir = getOrCreateCacheDirectory(context);
        String fileName = TempFileCache.hashFileName(phraseId + CACHE_FILE_EXTENSION);
        return new File(dir, fileName);
    }

    // Trims the cache on a background thread, at most once per cleanup interval
    public static void scheduleCleanup(Context context) {
        if (context == null) return;
        // Claims the flag atomically so only one caller proceeds; every exit after this point
        // resets it, through the early return below or the thread's finally block.
        if (!cleanupRunning.compareAndSet(false, true)) return;

        // The application context is used so the background thread does not keep the context that
        // was passed in.
        final Context appContext = context.getApplicationContext();
        final SharedPreferences prefs = AppPreferences.getPreferences(appContext, "application_prefs");
        final long lastCleanup = prefs != null ? prefs.getLong(PREF_LAST_CLEANUP_MS, 0L) : 0L;
        final long now = System.currentTimeMillis();
        // A stored 0 means no cleanup has been recorded, so cleanup runs. Example: a last run 10
        // hours ago gives 36,000,000 < 86,400,000, so the call is skipped.
        if (lastCleanup > 0L && now - lastCleanup < CLEANUP_INTERVAL_MS) {
            cleanupRunning.set(false);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File cacheDir = getCacheDirectory(appContext);
                    long nowMs = System.currentTimeMillis();
                    long maxBytes = AppPreferences.getPhraseAudioCacheMaxBytes(appContext);
                    trimCache(cacheDir, nowMs, CACHE_MAX_AGE_MS, maxBytes, CACHE_MAX_FILES);
                    SharedPreferences threadPrefs = AppPreferences.getPreferences(appContext, "application_prefs");
                    if (threadPrefs != null) {
                        // The timestamp is written only after trimCache returns normally; if it
                        // throws, the next call tries again.
                        threadPrefs.edit().putLong(PREF_LAST_CLEANUP_MS, System.currentTimeMillis()).apply();
                    }
                } finally {
                    cleanupRunning.set(false);
                }
            }
        }).start();
    }

    /**
     * Bumping lastModified moves the file to the end of trimCache's oldest-first order and
     * restarts its 30-day age.
     */
    public static void touchFile(File file) {
        if (file == null || !file.exists() || !file.isFile()) return;
        file.setLastModified(System.currentTimeMillis());
    }

    // Deletes expired files first, then the oldest files until the size limit is met,
    // never deleting more than maxFiles in total
    public static void trimCache(File dir, long nowMs, long maxAgeMs, long maxBytes, int maxFiles) {
        if (dir == null || !dir.exists() || !dir.isDirectory() || maxFiles <= 0) return;

        File[] files = dir.listFiles();
        if (files == null || files.length == 0) return;

        ArrayList<CachedFile> cachedFiles = new ArrayList<>();
        long totalBytes = 0L;
        for (File file : files) {
            if (file == null || !file.isFile()) continue;
            cachedFiles.add(new CachedFile(file));
            // Negative lengths are clamped to zero so they cannot shrink the running total.
            totalBytes += Math.max(0L, file.length());
        }
        if (cachedFiles.isEmpty()) return;

        // Sorts oldest first by the modification time captured at listing; ties go by file name,
        // so the order is deterministic.
        Collections.sort(cachedFiles, new Comparator<CachedFile>() {
            @Override
            public int compare(CachedFile left, CachedFile right) {
                int lastModifiedCompare = Long.compare(left.lastModified, right.lastModified);
                if (lastModifiedCompare != 0) return lastModifiedCompare;
                return left.fileName.compareTo(right.fileName);
            }
        });

        int deleted = 0;
        for (CachedFile cached : cachedFiles) {
            File file = cached.file;
            if (deleted >= maxFiles) return;

            if (!file.exists() || !file.isFile()) continue;

            // Re-reads the current modification time, so a file touched since listing is judged by
            // its new age. A file exactly maxAgeMs old is kept.
            long age = nowMs - file.lastModified();
            if (age <= maxAgeMs) continue;
            long size = Math.max(0L, file.length());
            // The byte total and deletion count change only when delete succeeds, so a file that
            // cannot be deleted still counts toward the size.
            if (deleteFile(file)) {
                totalBytes -= size;
                deleted++;
            }
        }

        // Example with maxBytes 50 MB and three 40 MB files A, B and C, oldest first, with only A
        // expired: the first pass deletes A (120 to 80 MB), then the second deletes B (80 to 40
        // MB) and stops.
        if (totalBytes <= maxBytes) return;

        // Walks the same oldest-first list again; files deleted in the first pass fail the exists
        // check and are skipped.
        for (CachedFile cached : cachedFiles) {
            File file = cached.file;
            if (deleted >= maxFiles || totalBytes <= maxBytes) return;
            if (!file.exists() || !file.isFile()) continue;
            long size = Math.max(0L, file.length());
            if (deleteFile(file)) {
                totalBytes -= size;
                deleted++;
            }
        }
    }

    public static boolean deleteFile(File file) {
        if (file == null) return false;
        return file.exists() && file.isFile() && file.delete();
    }

    /**
     * Returns the path whether or not mkdirs succeeds; trimCache returns early when the directory
     * does not exist.
     */
    public static File getOrCreateCacheDirectory(Context context) {
        ExternalStorageManager storageManager = new ExternalStorageManager(context);
        File externalRoot = new File(storageManager.getExternalPath(), CACHE_DIR_NAME);
        if (!externalRoot.exists()) {
            externalRoot.mkdirs();
        }
        return externalRoot;
    }

    public static AtomicBoolean getCleanupFlag() {
        return cleanupRunning;
    }

    /**
     * Captures a file's modification time and name once, so the sort compares fixed keys even if
     * the file changes while sorting.
     */
    public static final class CachedFile {
        public final File file;
        public final long lastModified;
        public final String fileName;

        public CachedFile(File file) {
            this.file = file;
            this.lastModified = file.lastModified();
            this.fileName = file.getName();
        }
    }
}
