/*
 * Manages an on-disk cache of vocabulary audio files in a hidden folder under the external storage
 * path, and prunes it at most once per day on a background thread. Audio files are addressed by a
 * hashed name derived from the word id, and touch refreshes a file's modification time so that
 * recently used files survive pruning. cleanupIfDue uses the shared running flag to allow one
 * pruning at a time, then calls trimCache, which deletes expired files and then the oldest files
 * until the folder fits the configured byte budget.
 */
package app.dictionary;

import android.content.Context;
import android.content.SharedPreferences;

import app.content.TempFileCache;
import app.prefs.AppPreferences;
import app.storage.ExternalStorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class VocabularyCache {
    // Set while a cleanup is scheduled or running
    public static final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Every call goes through ensureDir, so the folder is created again if it was removed since
     * the last call.
     */
    public static File getDir(Context context){
        return ensureDir(context);
    }

    /**
     * The result of mkdirs is not checked, so the returned File may point to a folder that could
     * not be created.
     */
    public static File ensureDir(Context context){
        ExternalStorageManager externalStorageManager = new ExternalStorageManager(context);
        File cacheDirectory = new File(externalStorageManager.getExternalPath(), ".vocabulary_cache");

        if(!cacheDirectory.exists()) cacheDirectory.mkdirs();
        return cacheDirectory;
    }

    public static AtomicBoolean getRunning(){
        return running;
    }

    /**
     * The same motId always gives the same hashed name, so callers can check exists() on the
     * result to see whether the audio is already cached.
     */
    public static File getAudioFile(Context context, long motId){
        String extension = VocabWord.audioExtension;
        String fileName = TempFileCache.hashFileName(motId + "." + extension);

        return new File(ensureDir(context), fileName);
    }

    /**
     * A null context returns at once without touching the flag, so it never leaves running stuck
     * at true.
     */
    public static void cleanupIfDue(Context context){
        if(context == null) return;
        // compareAndSet both checks and claims the flag in one step, so a second caller that
        // arrives while a cleanup is scheduled or running returns here.
        if (!running.compareAndSet(false, true)) return;

        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = AppPreferences.getPreferences(appContext, "application_prefs");

        // A stored value of 0, or missing preferences, means no cleanup has been recorded yet, so
        // the interval check below lets it run.
        long lastCleanupMs = (preferences != null) ? preferences.getLong("vocabulary_audio_cache_last_cleanup_ms", 0L) : 0L;
        long now = System.currentTimeMillis();
        // 24 h * 3600 s * 1000 ms = 86,400,000 ms.
        long intervalMs = 86400000L;

        // At most one cleanup per day
        if(lastCleanupMs > 0L && (now - lastCleanupMs) < intervalMs){
            // The flag must be released on this early return too, or no later call could ever
            // start a cleanup.
            running.set(false);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // 30 days * 86,400,000 ms = 2,592,000,000 ms; files older than this are
                    // deleted first.
                    long ttlMs = 2592000000L;
                    int maxFiles = 150;
                    long maxBytes = AppPreferences.getVocabularyAudioCacheMaxBytes(appContext);

                    long nowMs = System.currentTimeMillis();
                    File cacheDirectory = getDir(appContext);

                    trimCache(cacheDirectory, nowMs, ttlMs, maxBytes, maxFiles);

                    SharedPreferences preferences = AppPreferences.getPreferences(appContext, "application_prefs");

                    // The timestamp is written only after trimCache returns, so if trimming throws
                    // the next call tries again instead of waiting a day.
                    if(preferences != null) preferences.edit().putLong("vocabulary_audio_cache_last_cleanup_ms", System.currentTimeMillis()).apply();
                }
                finally {
                    // Runs even when trimming throws, so the flag set at the compareAndSet above
                    // is always released.
                    running.set(false);
                }
            }
        }).start();
    }

    /**
     * Setting the modification time to now moves the file to the end of trimCache's oldest-first
     * order and restarts its expiry period.
     */
    public static void touch(File file){
        if(file == null || !file.exists() || !file.isFile()) return;
        file.setLastModified(System.currentTimeMillis());
    }

    public static boolean deleteFile(File file){
        // Returns false for null, missing or non-regular files, so callers can subtract a file's
        // size only when a deletion really happened.
        return file != null && file.exists() && file.isFile() && file.delete();
    }

    // Deletes expired files first, then the oldest ones while the cache is above maxBytes,
    // deleting at most maxFiles files in total
    public static void trimCache(File cacheDirectory, long nowMs, long ttlMs, long maxBytes, int maxFiles){
        if(cacheDirectory == null || !cacheDirectory.exists() || !cacheDirectory.isDirectory()) return;
        if(maxFiles <= 0) return;

        File[] files = cacheDirectory.listFiles();
        if(files == null || files.length == 0) return;

        ArrayList<Entry> entries = new ArrayList<>();
        long totalBytes = 0L;

        for(File file : files){
            if(file == null || !file.isFile()) continue;
            entries.add(new Entry(file));
            // The total covers every regular file before any deletion; negative lengths count as
            // 0.
            totalBytes += Math.max(0L, file.length());
        }

        if(entries.isEmpty()) return;

        // Oldest first, then by name
        Collections.sort(entries, new Comparator<Entry>(){
            @Override
            public int compare(Entry left, Entry right) {
                int modifiedComparison = Long.compare(left.modifiedAt, right.modifiedAt);

                if (modifiedComparison != 0) return modifiedComparison;
                return left.name.compareTo(right.name);
            }
        });

        int deletedCount = 0;

        // First pass: delete only files whose age is strictly greater than ttlMs, counting each
        // deletion toward maxFiles.
        for(Entry entry : entries){
            if(deletedCount >= maxFiles) break;

            File file = entry.file;
            if(!file.exists() || !file.isFile()) continue;
            // The age is read from the file again rather than from the Entry snapshot, so a file
            // touched since listing is kept.
            if((nowMs - file.lastModified()) <= ttlMs) continue;

            long fileLength = Math.max(0L, file.length());
            if(deleteFile(file)){
                totalBytes -= fileLength;
                deletedCount++;
            }
        }

        // Example: maxBytes 10 MB, 12 MB listed, 1 MB expired and deleted leaves 11 MB, so the
        // second pass runs.
        if(totalBytes <= maxBytes) return;

        // Second pass: delete the oldest remaining files until the total is at or below maxBytes;
        // the maxFiles cap is shared with the first pass, so 150 expired deletions leave nothing
        // for this pass.
        for(Entry entry : entries){
            if(deletedCount >= maxFiles) break;
            if(totalBytes <= maxBytes) break;

            File file = entry.file;
            if(!file.exists() || !file.isFile()) continue;

            long fileLength = Math.max(0L, file.length());
            if(deleteFile(file)){
                totalBytes -= fileLength;
                deletedCount++;
            }
        }
    }

    /**
     * The modification time and name are captured once, so the sort compares fixed values even if
     * a file is touched while the list is being sorted.
     */
    public static final class Entry{

        public final File file;
        public final long modifiedAt;
        public final String name;

        public Entry(File file){
            this.file = file;
            this.modifiedAt = file.lastModified();
            this.name = file.getName();
        }
    }

}
