/*
 * Holds one phrase row read from a database cursor and turns it into display text, HTML and
 * reference id lists; it also plays or prefetches the phrase's audio. The constructor copies each
 * column into a public field and decrypts three of them, while the getters pick a language variant
 * and parseRefs fills the grammar, context and pitch collections lazily. The static play method
 * searches for a hashed .ogg file in three module folders, then in the audio cache, then in a
 * bundled raw resource, and finally downloads into the cache and calls itself again. Playback
 * shares the static currentPlayer slot, which each new playback stops and replaces. The
 * pendingPrefetch set keeps a second prefetch of the same id from starting while one is in flight.
 */
package app.audiocache;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.content.ContentItem;
import app.content.ModuleCatalog;
import app.content.TempFileCache;
import app.display.AesHexDecrypter;
import app.display.UiUtils;
import app.export.RemoteManager;
import app.storage.ExternalStorageManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

/**
 *
 * Helper class for phrase elements
 *
 */

public class Phrase {

    /**
     * characterId is boxed, but it is filled through getLong, so it is non-null after
     * construction.
     */
    public Long phraseId, characterId;
    /**
     * These hold the raw cursor strings. The getters call trim or isEmpty on them without null
     * checks, so they expect non-null column values.
     */
    public String kanjiAnalysis, romaji, altLevel, meaningEn, meaningFr, meaningTrad, commentEn, commentFr, commentTrad, format, characterNameEn, characterNameFr, characterNameTrad, grammarRefs, vocabRefs, source, themeEn, themeFr, themeTrad;
    /**
     * These are raw lists of Long. grammarIds and contextIds are filled by parseRefs, and
     * relatedIds by getRelatedIds, each only while the list is empty.
     */
    public ArrayList grammarIds = new ArrayList<>(), contextIds = new ArrayList<>(), relatedIds = new ArrayList<>();
    /**
     * Maps a Long pitch key to a Long value and is filled by parseRefs. The value is 0 when an
     * entry has no part after the colon.
     */
    public Hashtable pitchPairs = new Hashtable<>();
    /**
     * toHtml shows the listen and speak buttons when this equals 1 or when speaking is allowed.
     */
    public int audioFlag;

    /**
     * Constructor, from cursor
     */
    public Phrase(Cursor pCursor){

        // A new decrypter is built for each row and used only inside this constructor.
        AesHexDecrypter aesDecrypt = new AesHexDecrypter();
        // getColumnIndexOrThrow throws IllegalArgumentException for an absent column, so the
        // cursor must expose every name below and be positioned on a row.
        phraseId = pCursor.getLong(pCursor.getColumnIndexOrThrow("_id"));
        kanjiAnalysis = pCursor.getString(pCursor.getColumnIndexOrThrow("kanji_analyse"));
        romaji = pCursor.getString(pCursor.getColumnIndexOrThrow("romaji"));
        altLevel = pCursor.getString(pCursor.getColumnIndexOrThrow("alt_level"));
        meaningEn = pCursor.getString(pCursor.getColumnIndexOrThrow("meaning_en"));
        meaningFr = pCursor.getString(pCursor.getColumnIndexOrThrow("meaning_fr"));
        meaningTrad = pCursor.getString(pCursor.getColumnIndexOrThrow("meaning_trad"));
        commentEn = pCursor.getString(pCursor.getColumnIndexOrThrow("comment_en"));
        commentFr = pCursor.getString(pCursor.getColumnIndexOrThrow("comment_fr"));
        commentTrad = pCursor.getString(pCursor.getColumnIndexOrThrow("comment_trad"));
        format = pCursor.getString(pCursor.getColumnIndexOrThrow("format"));
        characterId = pCursor.getLong(pCursor.getColumnIndexOrThrow("personnage_id"));
        characterNameEn = pCursor.getString(pCursor.getColumnIndexOrThrow("personnage_nom_en"));
        characterNameFr = pCursor.getString(pCursor.getColumnIndexOrThrow("personnage_nom_fr"));
        characterNameTrad = pCursor.getString(pCursor.getColumnIndexOrThrow("personnage_nom_trad"));
        grammarRefs = pCursor.getString(pCursor.getColumnIndexOrThrow("ref_gram"));
        vocabRefs = pCursor.getString(pCursor.getColumnIndexOrThrow("ref_voc"));
        source = pCursor.getString(pCursor.getColumnIndexOrThrow("source"));
        themeEn = pCursor.getString(pCursor.getColumnIndexOrThrow("theme_en"));
        themeFr = pCursor.getString(pCursor.getColumnIndexOrThrow("theme_fr"));
        themeTrad = pCursor.getString(pCursor.getColumnIndexOrThrow("theme_trad"));
        audioFlag = pCursor.getInt(pCursor.getColumnIndexOrThrow("audio"));

        // Only these three columns are stored as encrypted hex, and empty strings are kept as they
        // are. Decrypted bytes are decoded with the platform default charset, which is UTF-8 on
        // Android. If a decrypt throws, the stack trace is printed and any fields not yet reached
        // keep their cursor values.
        try {
            kanjiAnalysis = kanjiAnalysis.length() > 0 ? new String(aesDecrypt.decrypt(kanjiAnalysis)) : kanjiAnalysis;
            romaji = romaji.length() > 0 ? new String(aesDecrypt.decrypt(romaji)) : romaji;
            altLevel = altLevel.length() > 0 ? new String(aesDecrypt.decrypt(altLevel)) : altLevel;
        }
        catch(IllegalArgumentException iae){
            iae.printStackTrace();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * play fills this slot, and every listener clears it only while it still points at its own
     * player, so an older player finishing never clears a newer one.
     */
    public static MediaPlayer currentPlayer = null;

    /**
     * Wrapped with Collections.synchronizedSet so that add and remove calls from different threads
     * do not corrupt the set.
     */
    public static final Set pendingPrefetch =
            Collections.synchronizedSet(new HashSet());

    /**
     * Each step swallows any Throwable, so release still runs when stop fails on a player in an
     * illegal state.
     */
    public static void stopAndRelease(MediaPlayer mp) {
        if (mp == null) return;
        try { if (mp.isPlaying()) mp.stop(); } catch (Throwable ignored) {}
        try { mp.release(); } catch (Throwable ignored) {}
    }

    /**
     * Runs the listener on the handler's thread with a null player, because failure paths may have
     * no player left. The handler must be non-null whenever the listener is.
     */
    public static void postCompletion(final Handler handler, final MediaPlayer.OnCompletionListener listener) {
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try { listener.onCompletion(null); } catch (Throwable ignored) {}
            }
        });
    }

    /** Stop any audio currently playing */
    public static void stopCurrent() {
        // Only stop is guarded here. release runs unguarded and the slot is cleared after it.
        if (currentPlayer != null) {
            try { currentPlayer.stop(); } catch (Exception e) {}
            currentPlayer.release();
            currentPlayer = null;
        }
    }

    /**
     * Return currently playing mediaplayer
     * @return currently playing mediaplayer
     */
    public static MediaPlayer getCurrentPlayer() {return currentPlayer;}

    /**
     * Set currently playing mediaplayer var
     * @param mp currently playing mediaplayer
     * @return currently playing mediaplayer
     */
    public static MediaPlayer setCurrentPlayer(MediaPlayer mp) {currentPlayer = mp;return currentPlayer;}

    /**
     * Release a mediaplayer
     * @param mp MediaPlayer to release
     */
    public static void releaseQuietly(MediaPlayer mp) { stopAndRelease(mp); }

    /**
     * Execute onCompletionListener (if exists) on handler
     * @param handler handler
     * @param listener listener
     */
    public static void notifyCompletion(Handler handler, MediaPlayer.OnCompletionListener listener) { postCompletion(handler, listener);}

    /**
     * Return pending prefetch set
     * @return pending prefetch set
     */
    public static Set getPendingPrefetch(){return pendingPrefetch;}

    /**
     * Play phrase audio from the audio modules, the cache, the bundled resources or a download
     * @return null if no audio, mediaplayer if it finds audio to play
     */
    public static MediaPlayer play(final Activity activity,
                                   final long phraseId,
                                   final boolean allowDownload,
                                   final MediaPlayer.OnCompletionListener listener,
                                   float speed) {
        // With no activity, nothing is notified. The other null returns are no bundled player, a
        // download started, no network, or any Throwable, and each of them still reaches the
        // listener through the handler.
        if (activity == null) return null;

        // The application context is used for storage, catalog and cache lookups, while the
        // activity is kept for resources, toasts and the volume stream.
        final android.content.Context appCtx = activity.getApplicationContext();
        // Failure notifications and toasts are posted through this main-looper handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        // A speed of zero or less falls back to normal, so 0f or -2f becomes 1.0f.
        final float playbackSpeed = (speed > 0f) ? speed : 1.0f;

        // Posted so that it runs on the main thread whichever thread calls play. Failures are
        // ignored.
        handler.post(new Runnable() { @Override public void run() {
            try { activity.setVolumeControlStream(AudioManager.STREAM_MUSIC); } catch (Throwable ignored) {}
        }});

        try {
            ExternalStorageManager esm = new ExternalStorageManager(appCtx);
            ModuleCatalog catalog = new ModuleCatalog(appCtx);

            // Modules 0, 16 and 3 supply the folder names, and they are searched in that order
            // below.
            ContentItem mod0 = catalog.getModule(0);
            ContentItem mod16 = catalog.getModule(16);
            ContentItem mod3 = catalog.getModule(3);

            // Called on every play request before any lookup.
            AudioCacheManager.scheduleCleanup(appCtx);

            // The same hashed name of "<id>.ogg" is used in all three module folders.
            String fileName = TempFileCache.hashFileName(phraseId + ".ogg");

            File downloadedAudio = new File(esm.getExternalPath() + "/" + mod0.getName() + "/" + fileName);
            File localAudio = new File(esm.getExternalPath() + "/" + mod16.getName() + "/" + fileName);
            File localAudioBackupOg = new File(esm.getExternalPath() + "/" + mod3.getName() + "/" + fileName);

            File cache = AudioCacheManager.getAudioFile(appCtx, phraseId);
            File audioFile;

            // A module copy wins and makes the cached copy redundant, so the cached copy is
            // deleted. When only the cache has the file, it is played and passed to touchFile.
            if (downloadedAudio.exists()) {
                audioFile = downloadedAudio;
                AudioCacheManager.deleteFile(cache);
            } else if (localAudio.exists()) {
                audioFile = localAudio;
                AudioCacheManager.deleteFile(cache);
            } else if (localAudioBackupOg.exists()) {
                audioFile = localAudioBackupOg;
                AudioCacheManager.deleteFile(cache);
            } else if (cache.exists()) {
                audioFile = cache;
                AudioCacheManager.touchFile(cache);
            } else {
                audioFile = null;
            }

            // audioFile is null when no source was found, so the code falls through to the bundled
            // resource.
            if (audioFile != null && audioFile.exists()) {
                // Any previous player is stopped and released before the new one takes the shared
                // slot.
                stopCurrent();

                final MediaPlayer mediaPlayer = new MediaPlayer();
                // The player is stored and returned before it has a data source. Preparation
                // happens on the worker thread below, so the caller gets a player that has not
                // started yet.
                currentPlayer = mediaPlayer;

                // With a listener, releasing the finished player is left to that listener. Without
                // one, the player is released here and the temporary copies are cleared.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override public void onCompletion(MediaPlayer mp) {
                        if (getCurrentPlayer() == mp) setCurrentPlayer(null);
                        if (listener != null) {
                            try { listener.onCompletion(mp); } catch (Throwable ignored) {}
                        } else {
                            releaseQuietly(mp);
                            try { TempFileCache.clearTempFiles(appCtx); } catch (Throwable ignored) {}
                        }
                    }
                });

                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener. The caller's listener is instead told once, through the
                // handler, with a null player.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (getCurrentPlayer() == mp) setCurrentPlayer(null);
                        releaseQuietly(mp);
                        notifyCompletion(handler, listener);
                        return true;
                    }
                });

                // These final copies let the worker thread read the chosen file and speed.
                final File sourceFile = audioFile;
                final float fSpeed = playbackSpeed;

                // The copy, setDataSource and the blocking prepare run on a new thread at audio
                // priority, off the caller's thread.
                new Thread(new Runnable() { @Override public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                    try {
                        // The player reads a temporary copy, not the module or cache file. A null
                        // or blank path is turned into an exception so that it lands in the catch
                        // below.
                        String tempPath = TempFileCache.copyToTempFile(appCtx, sourceFile, phraseId + ".ogg", false);
                        if (tempPath == null || tempPath.trim().isEmpty()) throw new IllegalStateException("Audio path is null/empty");

                        mediaPlayer.setDataSource(tempPath);

                        // Errors from the speed change are ignored, and playback then continues at
                        // the default speed.
                        if (UiUtils.isAtLeastKitkat()) {
                            try { mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(fSpeed)); } catch (Throwable ignored) {}
                        }

                        // prepare blocks until the data source is ready. start then begins
                        // playback on the player already returned to the caller.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (Throwable t) {
                        // Cleanup runs on the main thread. The slot is cleared only if it still
                        // holds this player, then the player is released and the listener is told
                        // with a null player.
                        handler.post(new Runnable() { @Override public void run() {
                            if (getCurrentPlayer() == mediaPlayer) setCurrentPlayer(null);
                            releaseQuietly(mediaPlayer);
                            notifyCompletion(handler, listener);
                        }});
                    }
                }}).start();

                return mediaPlayer;
            }

            // getIdentifier returns 0 when no raw resource such as dorbeno_42 exists, so only a
            // positive id is played.
            int audioId = activity.getResources().getIdentifier("dorbeno_" + phraseId, "raw", activity.getPackageName());
            // The second source is an audio resource bundled with the app.
            if (audioId > 0) {
                stopCurrent();

                // MediaPlayer.create returns an already prepared player, or null on failure, in
                // which case the listener is notified and nothing plays.
                MediaPlayer mp = MediaPlayer.create(activity, audioId);
                if (mp == null) {
                    postCompletion(handler, listener);
                    return null;
                }
                // The slot is filled only after create succeeds, because stopCurrent above has
                // already emptied it.
                currentPlayer = mp;

                // The speed is applied before start, so playback begins at the requested rate.
                if (UiUtils.isAtLeastKitkat()) {
                    try { mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(playbackSpeed)); } catch (Throwable ignored) {}
                }

                // This matches the file player's completion handling, except that no temporary
                // files are cleared because none were copied.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override public void onCompletion(MediaPlayer player) {
                        if (getCurrentPlayer() == player) setCurrentPlayer(null);
                        if (listener != null) { try { listener.onCompletion(player); } catch (Throwable ignored) {} }
                        else { releaseQuietly(player); }
                    }
                });

                // Returning true keeps MediaPlayer from also calling the completion listener after
                // an error.
                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (getCurrentPlayer() == mp) setCurrentPlayer(null);
                        releaseQuietly(mp);
                        notifyCompletion(handler, listener);
                        return true;
                    }
                });

                // If start fails, the slot is cleared when it holds this player, the player is
                // released, the listener is notified and null is returned.
                try {
                    mp.start();
                } catch (Throwable t) {
                    if (currentPlayer == mp) currentPlayer = null;
                    stopAndRelease(mp);
                    postCompletion(handler, listener);
                    return null;
                }

                // Unlike the file path, this player is already playing when it is returned.
                return mp;
            }

            // The third source is a download into the cache file, tried only when the caller
            // allows it and a network is reported.
            if (allowDownload && JaSenseiApplication.isNetworkAvailable(appCtx)) {

                String url = RemoteManager.buildPhraseAudioUrl(activity, phraseId);
                // The destination is the cache file itself, so the cache branch finds the download
                // on the next lookup.
                final String destPath = cache.getAbsolutePath();
                final File cacheFile = cache;
                final float fSpeed = playbackSpeed;

                // The download allows up to 3 automatic retries and caps progress callbacks at
                // 300, though progress is ignored here.
                FileDownloader.getImpl().create(url)
                        .setPath(destPath)
                        .setCallbackProgressTimes(300)
                        .setTag("JA Sensei - " + mod0.getCode())
                        .setAutoRetryTimes(3)
                        .setListener(new FileDownloadListener() {
                            @Override
                            public void paused(BaseDownloadTask t, int index, int progress) {}
                            @Override
                            public void retry(BaseDownloadTask t, Throwable e, int errCode, int statusCode) {}
                            @Override
                            public void blockComplete(BaseDownloadTask t) {}
                            @Override
                            public void error(BaseDownloadTask t, Throwable e) {
                                android.util.Log.e("PhraseExample", "Download error: " + (e != null ? e.getMessage() : "null"));
                                // An error ends the request by notifying the listener with a null
                                // player, and warn is handled the same way.
                                notifyCompletion(handler, listener);
                            }
                            @Override public void warn(BaseDownloadTask t) { notifyCompletion(handler, listener); }
                            @Override public void pending(BaseDownloadTask t, int index, int itemCount) {}
                            @Override public void progress(BaseDownloadTask t, int index, int itemCount) {}
                            @Override
                            public void completed(BaseDownloadTask t) {
                                // The fresh cache file is touched, and play runs again with
                                // allowDownload false. That call finds the cache file and plays
                                // it, and it cannot start another download. Its returned player is
                                // discarded.
                                AudioCacheManager.touchFile(cacheFile);
                                play(activity, phraseId, false, listener, fSpeed);
                            }
                        }).start();

                // The caller gets no player for a downloaded phrase. Only the listener, through
                // the recursive play, reports the end.
                return null;
            }

            // Reached when downloading is disallowed or no network is reported. Both cases show
            // the same toast and then notify the listener.
            handler.post(new Runnable() { @Override public void run() {
                try { Toast.makeText(activity, R.string.no_internet_to_play_audio, Toast.LENGTH_SHORT).show(); } catch (Throwable ignored) {}
            }});
            postCompletion(handler, listener);
            return null;

        } catch (Throwable t) {
            // Any Throwable raised while looking up or starting a source ends here with a posted
            // completion and a null result.
            postCompletion(new Handler(Looper.getMainLooper()), listener);
            return null;
        }
    }

    /**
     * Prefetch phrase audio into cache if not present anywhere.
     * If already cached -> just touch it.
     */
    public static void prefetch(final Context context, final long phraseId) {
        // A null context or an id of zero or less is ignored.
        if (context == null || phraseId <= 0) return;

        final Context appCtx = context.getApplicationContext();

        // Scheduled before the try, so it runs even if the lookup below fails.
        AudioCacheManager.scheduleCleanup(appCtx);

        try {
            ExternalStorageManager esm = new ExternalStorageManager(appCtx);
            ModuleCatalog catalog = new ModuleCatalog(appCtx);

            ContentItem mod0 = catalog.getModule(0);
            ContentItem mod16 = catalog.getModule(16);
            ContentItem mod3 = catalog.getModule(3);

            String fileName = TempFileCache.hashFileName(phraseId + ".ogg");

            File downloadedAudio  = new File(esm.getExternalPath() + "/" + mod0.getName() + "/" + fileName);
            File localAudio       = new File(esm.getExternalPath() + "/" + mod16.getName() + "/" + fileName);
            File localAudioBackup = new File(esm.getExternalPath() + "/" + mod3.getName()  + "/" + fileName);

            File cacheFile = AudioCacheManager.getAudioFile(appCtx, phraseId);

            // This follows play's search order without playing anything. A module copy makes the
            // cache redundant and deletes it, a cached file is only touched, a bundled resource
            // needs nothing, and with no network nothing is attempted.
            if (downloadedAudio.exists() || localAudio.exists() || localAudioBackup.exists()) {
                AudioCacheManager.deleteFile(cacheFile);
                return;
            }

            if (cacheFile.exists()) {
                AudioCacheManager.touchFile(cacheFile);
                return;
            }

            int audioId = appCtx.getResources().getIdentifier(
                    "dorbeno_" + phraseId, "raw", appCtx.getPackageName());
            if (audioId > 0) {
                return;
            }

            if (!JaSenseiApplication.isNetworkAvailable(appCtx)) {
                return;
            }

            // add returns false when the id is already pending, so a second prefetch of the same
            // phrase during a download stops here. Every ending callback and the catch remove the
            // id again.
            if (!getPendingPrefetch().add(phraseId)) {
                return;
            }

            // The application context is enough here because prefetch shows no UI.
            String url = RemoteManager.buildPhraseAudioUrl(appCtx, phraseId);
            final String destPath = cacheFile.getAbsolutePath();

            // The download settings match play's, and the tag carries a prefetch suffix.
            FileDownloader.getImpl().create(url)
                    .setPath(destPath)
                    .setCallbackProgressTimes(300)
                    .setTag("JA Sensei - " + mod0.getCode() + " prefetch")
                    .setAutoRetryTimes(3)
                    .setListener(new FileDownloadListener() {
                        @Override public void paused(BaseDownloadTask t, int index, int progress) { getPendingPrefetch().remove(phraseId); }
                        @Override public void retry(BaseDownloadTask t, Throwable e, int errCode, int statusCode) {}
                        @Override public void blockComplete(BaseDownloadTask t) {}
                        @Override public void warn(BaseDownloadTask t) { getPendingPrefetch().remove(phraseId); }
                        @Override public void error(BaseDownloadTask t, Throwable e) { getPendingPrefetch().remove(phraseId); }
                        @Override public void pending(BaseDownloadTask t, int index, int itemCount) {}
                        @Override public void progress(BaseDownloadTask t, int index, int itemCount) {}
                        @Override
                        public void completed(BaseDownloadTask t) {
                            try {
                                File f = new File(destPath);
                                // Only a real file is touched. The finally block removes the id
                                // from the pending set even if touching throws.
                                if (f.exists() && f.isFile()) {
                                    AudioCacheManager.touchFile(f);
                                }
                            } finally {
                                getPendingPrefetch().remove(phraseId);
                            }
                        }
                    }).start();

        } catch (Throwable t) {
            // This clears the id if it was added before the exception. Removing an absent id does
            // nothing.
            pendingPrefetch.remove(phraseId);
        }
    }

    /**
     * Get altLevel string
     *
     * @return string
     */
    public String getAltLevel() {
        // The value is trimmed on each call, and the stored field keeps any surrounding
        // whitespace.
        return altLevel.trim();
    }

    /**
     * Get audio flag, whether phrase has corresponding audio or not
     *
     * @return integer
     */
    public int getAudioFlag() {
        return audioFlag;
    }

    /**
     * Get comment from phrase in chosen language
     *
     * @param lang language
     * @return string
     */
    public String getComment(String lang) {
        // Only "fr" and "en" pick a fixed column. Any other code uses the trad column unless it is
        // empty, and falls back to English otherwise. For example, "de" with an empty commentTrad
        // returns the English comment. isEmpty is checked before trim, so a whitespace-only trad
        // value returns "".
        if (lang.equals("fr")) {
            return commentFr.trim();
        } else if (lang.equals("en")) {
            return commentEn.trim();
        } else {
            if (!commentTrad.isEmpty()) {
                return commentTrad.trim();
            } else {
                return commentEn.trim();
            }
        }
    }

    /**
     * Get contextIds from linked contexts (from reference IDs)
     *
     * @return List of contextIds
     */
    public ArrayList getContextIds() {
        // An empty list triggers a parse on every call, so a phrase with no context refs reparses
        // each time. parseRefs also rebuilds grammarIds and pitchPairs.
        if (contextIds.size() == 0) {
            parseRefs();
        }
        return contextIds;
    }

    /**
     * Get format string
     *
     * @return string
     */
    public String getFormat() {
        return format;
    }

    /**
     * Get grammarIds from linked grammar points (from reference IDs)
     *
     * @return List of grammarIds
     */
    public ArrayList getGrammarIds() {
        // Same lazy rule as getContextIds: an empty list causes a full reparse of all three
        // collections.
        if (grammarIds.size() == 0) {
            parseRefs();
        }
        return grammarIds;
    }

    /**
     * Get html representation of phrase's content
     *
     * @param ctx             context
     * @param lang            language
     * @param showFurigana    show furigana
     * @param showSpaces      show spaces
     * @param showRomaji      show romaji
     * @param showComment     show comment
     * @param showAltLevel    show alt level
     * @param addPopupToKanji show popup to kanji
     * @param showAudio       show audio
     * @param showLearn       show learn button
     * @param allowSpeak      allow speak
     * @param showSettings    show settings
     * @return string
     */
    public String toHtml(Context ctx, String lang, boolean showFurigana, boolean showSpaces, boolean showRomaji, boolean showComment, boolean showAltLevel, boolean addPopupToKanji, boolean showAudio, boolean showLearn, boolean allowSpeak, boolean showSettings) {
        // Each hide string is either empty or an inline display:none style. Hidden parts stay in
        // the markup but are not shown.
        String hideFurigana = "";
        String hideSpaces = "";
        String hideRomaji = "";
        if (!showFurigana) {
            hideFurigana = "style='display:none'";
        }
        if (!showSpaces) {
            hideSpaces = "style='display:none'";
        }
        if (!showRomaji) {
            hideRomaji = "style='display:none'";
        }

        // With markup true, getFormattedText ignores both flags and always builds ruby and
        // underscores, so showing or hiding is done only through the styles here.
        String japaneseHtml = getFormattedText(showFurigana, showSpaces, true);
        String romajiText = getRomaji();
        String meaningHtml = getMeaning(lang);
        String commentHtml = getComment(lang);
        String altLevelHtml = getAltLevel();
        String audioHtml;
        // The alt level and comment rows appear only when their text is non-empty after trim and
        // the matching flag is set.
        if (altLevelHtml.length() > 0 && showAltLevel) {
            altLevelHtml = "<tr><td>" + altLevelHtml + "</td></tr>";
        } else {
            altLevelHtml = "";
        }
        if (commentHtml.length() > 0 && showComment) {
            commentHtml = "<tr><td>" + commentHtml + "</td></tr>";
        } else {
            commentHtml = "";
        }

        // Each underscore spacer becomes a hideable span of two non-breaking spaces, and every rt
        // gets the furigana class and the optional hide style. This runs before the kanji links
        // are added, so those links end up inside the rb elements.
        japaneseHtml = japaneseHtml.replace("_", "<span class='exemples_spaces' " + hideSpaces + ">&nbsp;&nbsp;</span>").replace("<rt>", "<rt class='exemples_furigana' " + hideFurigana + ">");

        if (addPopupToKanji) {
            // Each ideograph from U+4E00 to U+9FBF is wrapped in its own showKanji link. A single
            // ideograph contains no $ or backslash, so appendReplacement inserts it literally.
            Pattern kanjiPattern = Pattern.compile("[\\x{4E00}-\\x{9FBF}]");
            Matcher matcher = kanjiPattern.matcher(japaneseHtml);
            StringBuffer stringBuffer = new StringBuffer();

            while (matcher.find()) {
                matcher.appendReplacement(stringBuffer, "<a href=\"javascript:showKanji('" + matcher.group(0) + "')\">" + matcher.group(0) + "</a>");
            }

            matcher.appendTail(stringBuffer);
            japaneseHtml = stringBuffer.toString();
        }

        String learnHtml = "";
        // The learn button is built here but inserted only into the audio row, so it never appears
        // when that row is omitted.
        if (showLearn) {
            learnHtml = "&nbsp;<a class='btn btn-default btn-sm' href='javascript:showPhrase(" + getPhraseId() + ")'><i class='fa fa-graduation-cap fa-lg'></i>&nbsp;&nbsp;" + ctx.getString(R.string.learn).toUpperCase() + "</a>";
        }

        // The audio row appears when showAudio is set and either the phrase has audio or speaking
        // is allowed.
        if (showAudio && (getAudioFlag() == 1 || allowSpeak)) {

            audioHtml = "<tr><td><a class='btn btn-default btn-sm' href='javascript:playAudio(" + getPhraseId() + ")'><i class='fa fa-play fa-lg'></i>&nbsp;&nbsp;" + ctx.getString(R.string.listen).toUpperCase() + "</a>&nbsp;<a class='btn btn-default btn-sm' href='javascript:speakAudio(" + getPhraseId() + ")'><i class='fa fa-microphone fa-lg'></i>&nbsp;&nbsp;" + ctx.getString(R.string.speak).toUpperCase() + "</a>" + learnHtml + "</td></tr>";
        } else {
            audioHtml = "";
        }

        String settingsHtml = "";
        // The settings cog is appended inside the kanji div, right after the Japanese text.
        if (showSettings) {
            settingsHtml = "&nbsp;<a href='javascript:exemplesDisplaySettings()'><i class='fa fa-cog' style='margin:0; color:#999; font-size:0.8em'></i></a>";
        }
        // The romaji row is always emitted and only styled hidden, while the alt level, comment
        // and audio rows are added only when their strings are non-empty.
        return "<table class='lecon' border='0'><tr class='exemples_kanji_section'><td><div class='exemples_kanji'>" + japaneseHtml + settingsHtml + "</div></td></tr><tr class='exemples_romaji_section' " + hideRomaji + "><td>" + romajiText + "</td></tr><tr><td class='exemples_traduction_section'>" + meaningHtml + "</td></tr>" + altLevelHtml + commentHtml + audioHtml + "</table>";
    }

    /**
     * Get text with either: furigana, spaces, or both
     *
     * @param addFurigana true/false
     * @param addSpaces   true/false
     * @param markup      use markup
     * @return String
     */
    public String getFormattedText(boolean addFurigana, boolean addSpaces, boolean markup) {
        // The word type markers "adj*" and "v*" are removed first in both modes.
        String t = kanjiAnalysis.replace("adj*", "").replace("v*", "");
        if (!markup) {

            if (addSpaces) {
                // With spaces, an underscore before 。, ！ or ？ is dropped and any other underscore
                // becomes two spaces. For example, "私_は_猫_。" becomes "私  は  猫。".
                t = t.replace("_" + "\u3002", "\u3002").replace("_" + "\uFF01", "\uFF01").replace("_" + "\uFF1F", "\uFF1F").replace("_", "  ");
            } else {
                t = t.replace("_", "");
            }

            if (addFurigana) {
                // With furigana, the reading separator becomes ";" and the full-width braces
                // become ASCII, so "｛猫-ねこ｝" gives "{猫;ねこ}". Without furigana, "-ねこ｝" is removed
                // and "｛" dropped, which leaves "猫". A reading containing a Latin letter is not
                // matched.
                t = t.replace("-", ";").replace("｛", "{").replace("｝", "}");
            } else {
                t = t.replaceAll("\\-[^a-zA-Z｝]*｝", "").replace("｛", "");
            }

        } else {

            // Each ｛base-reading｝ group whose reading is all hiragana is matched. Underscores are
            // left in place for toHtml to replace.
            String regex = "｛([１２３４５６７８９０0-9a-zA-Z _<>=\\#=\\':\"\\x{FF10}-\\x{FF19}\\x{3040}-\\x{309F}\\x{30A0}-\\x{30FF}]*[\\x{4E00}-\\x{9FBF}]*[0-9a-z<>々]*)*-[\\x{3040}-\\x{309F}]+｝";
            Pattern furiganaPattern = Pattern.compile(regex);
            Matcher matcher = furiganaPattern.matcher(t);
            StringBuffer stringBuffer = new StringBuffer();
            while (matcher.find()) {

                // Dropping the braces and splitting on "-" gives base and reading. For example,
                // "｛猫-ねこ｝" becomes <ruby><rb>猫</rb><rp>(</rp><rt>ねこ</rt><rp>)</rp></ruby>.
                String[] tmp = matcher.group(0).replace("｛", "").replace("｝", "").split("\\-");
                tmp[0] = "<ruby><rb>" + tmp[0] + "</rb><rp>(</rp>";
                tmp[1] = "<rt>" + tmp[1] + "</rt><rp>)</rp></ruby>";

                matcher.appendReplacement(stringBuffer, tmp[0] + tmp[1]);

            }
            matcher.appendTail(stringBuffer);
            t = stringBuffer.toString();

        }
        return t;
    }

    /**
     * @return the kanji analysis text without word type markers
     */
    public String getPlainKanji() {
        // This strips the same markers as getFormattedText but keeps braces, readings and
        // underscores.
        return kanjiAnalysis.replace("adj*", "").replace("v*", "");
    }

    /**
     * Get list of kanji in the kanjianalysis text
     *
     * @return list of String
     */
    public ArrayList getKanjiList() {
        // Uses the plain form without furigana, so only base text is scanned. Repeated kanji are
        // kept in order of appearance.
        ArrayList<String> kList = new ArrayList<>();
        Pattern kanjiPattern = Pattern.compile("[\\x{4E00}-\\x{9FBF}]");
        Matcher matcher = kanjiPattern.matcher(getFormattedText(false, false, false));
        while (matcher.find()) {
            kList.add(matcher.group(0));
        }
        return kList;
    }

    /**
     * Get meaning from phrase in chosen language
     *
     * @param lang lang
     * @return string
     */
    public String getMeaning(String lang) {
        // Same language rule as getComment: a non-empty trad value is used for any code other than
        // "fr" or "en", and English is used otherwise.
        if (lang.equals("fr")) {
            return meaningFr.trim();
        } else if (lang.equals("en")) {
            return meaningEn.trim();
        } else {
            if (!meaningTrad.isEmpty()) {
                return meaningTrad.trim();
            } else {
                return meaningEn.trim();
            }
        }
    }

    /**
     * Get meaningTrad
     *
     * @return string
     */
    public String getMeaningTrad() {
        return meaningTrad;
    }

    /**
     * Get pitch pairs
     *
     * @return key/value hashtable
     */
    public Hashtable getPitchPairs() {
        // Same lazy rule as getContextIds: an empty table reparses all three collections.
        if (pitchPairs.size() == 0) {
            parseRefs();
        }
        return pitchPairs;
    }

    /**
     * @return the characterId
     */
    public Long getCharacterId() {
        return characterId;
    }

    /**
     * Get character name
     *
     * @param lang language
     * @return string
     */
    public String getCharacterName(String lang) {
        // Same language rule as getComment, applied to the character name columns.
        if (lang.equals("fr")) {
            return characterNameFr.trim();
        } else if (lang.equals("en")) {
            return characterNameEn.trim();
        } else {
            if (!characterNameTrad.isEmpty()) {
                return characterNameTrad.trim();
            } else {
                return characterNameEn.trim();
            }
        }
    }

    /**
     * Get phraseId
     *
     * @return id
     */
    public Long getPhraseId() {
        return phraseId;
    }

    /**
     * Get romaji string
     *
     * @return string
     */
    public String getRomaji() {
        return romaji.trim();
    }

    /**
     * Get relatedIds from linked vocabulary entries (from reference IDs)
     *
     * @return List of relatedIds
     */
    public ArrayList getRelatedIds() {
        // This parses vocabRefs once, split on "|", and skips empty parts, so "3||8" gives [3, 8].
        // A non-numeric part throws NumberFormatException. The list is not cleared first, but it
        // is only filled while it is still empty.
        if (relatedIds.size() == 0 && vocabRefs.length() > 0) {
            String[] refs = vocabRefs.split("\\|");
            for (String ref : refs) {
                if (ref.length() > 0) {
                    relatedIds.add(Long.parseLong(ref));
                }
            }
        }
        return relatedIds;
    }

    /**
     * Parse grammar ("g-"), context ("c-") and pitch ("p-id[:value]") references
     */
    public final void parseRefs() {

        // Entries are split on "|" and must be at least three characters long. For example,
        // "g-12|c-5|p-7:2|p-9" gives grammar id 12, context id 5, and pitch pairs 7→2 and 9→0. A
        // non-numeric id throws NumberFormatException. Each call clears the lists and refills them.
        grammarIds.clear();
        contextIds.clear();
        pitchPairs.clear();
        if (grammarRefs.length() > 0) {
            String[] refs = grammarRefs.split("\\|");
            String r;
            for (String ref : refs) {
                if (ref != null && ref.length() >= 3) {
                    // A ref with no dash, such as "g12", matches no branch and is dropped.
                    if (ref.startsWith("g") && ref.contains("-")) {
                        r = ref.replace("g-", "");
                        grammarIds.add(Long.parseLong(r));
                    } else if (ref.startsWith("c") && ref.contains("-")) {
                        r = ref.replace("c-", "");
                        contextIds.add(Long.parseLong(r));
                    } else if (ref.startsWith("p") && ref.contains("-")) {
                        ref = ref.replace("p-", "");
                        // The part after "p-" is split on the colon. Three or more parts, such as
                        // "7:2:1", add nothing.
                        String[] keyval = ref.split("\\:");
                        if (keyval.length == 1) {
                            pitchPairs.put(Long.parseLong(keyval[0]), (long) 0);
                        } else if (keyval.length == 2) {
                            pitchPairs.put(Long.parseLong(keyval[0]), Long.parseLong(keyval[1]));
                        }
                    }
                }
            }
        }
    }

}
