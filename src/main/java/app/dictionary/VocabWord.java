/*
 * Represents one vocabulary word read from a dictionary row and plays or fetches its pronunciation
 * audio. Text getters decode fields that begin with '¤' through CharMapper and store the result
 * back in the field. playAudioWithCallback looks for audio in an external module folder, then in a
 * local cache handled by VocabularyCache, then in a raw APK resource. Failing those, it downloads
 * into that cache and calls itself again so the cache step finds the file. prefetchAudio runs the
 * same lookup but only downloads, and uses the shared prefetchingIds set to avoid fetching a word
 * twice at once. Other helpers split the spelling into characters resolved through KanaDao or
 * KanjiDb, format meanings and parts of speech, derive a verb type, and map kanji to levels for
 * JlptSpanner.
 */
package app.dictionary;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lt.neworld.spanner.Spanner;

import app.content.ContentItem;
import app.content.ModuleCatalog;
import app.content.TempFileCache;
import app.database.KanaDao;
import app.database.KanjiDb;
import app.display.AesHexDecrypter;
import app.display.CharMapper;
import app.display.JlptSpanner;
import app.display.UiUtils;
import app.export.RemoteManager;
import app.kana.KanaEntry2;
import app.kanji2.KanjiEntry;
import app.storage.ExternalStorageManager;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

public class VocabWord {

    /**
     * Word ids with a prefetch download in flight, shared by all instances and threads. The long
     * id is boxed to Long on both add and remove, so the entries match; add returning false is
     * what makes prefetchAudio skip an id that is already being fetched.
     */
    public static final Set prefetchingIds;
    /**
     * Used both for the hashed external file name and for the temp copy name, e.g. word 42 becomes
     * '42.ogg' before hashing; changing it changes which files are found.
     */
    public static String audioExtension;
    /**
     * The comments, definitions, romaji and translation may hold a '¤'-prefixed encoded form until
     * their getter decodes it in place; kana, kanji and partOfSpeech are always returned as
     * stored.
     */
    public String englishComment;
    public String translatedComment;
    public String frenchComment;
    public int jlptLevel;
    public int level;
    public String partOfSpeech;
    public Long rowId;
    /**
     * buildSpanner reads the n-th character of this string as the level of the n-th distinct kanji
     * in the kanji spelling.
     */
    public String kanjiMetadata;
    public int verbGroupA;
    public int verbGroupB;
    public int verbGroupC;
    public String kana;
    public String kanji;
    public String romaji;
    public String translation;
    public String extraInfo;
    public String englishDef;
    public String frenchDef;
    public int importance;

    /**
     * Per-instance decoder that the getters use to turn '¤'-prefixed text into readable strings.
     */
    public CharMapper decoder = new CharMapper ();
    public AesHexDecrypter converter = new AesHexDecrypter ();

    static {
        audioExtension = "ogg";
        // The synchronized wrapper makes single calls such as add and remove atomic; iterating the
        // set obtained from getPrefetchingIds still needs a lock on the set.
        prefetchingIds = Collections.synchronizedSet (new HashSet ());
    }

    /**
     * Copies all columns of the cursor's current row. With a null or closed cursor every field
     * keeps its default (null strings, zero ints, null rowId), and the decoding getters, which
     * call startsWith on their fields, then throw NullPointerException.
     */
    public VocabWord (Cursor c) {
        if (c != null && !c.isClosed ()) {
            rowId = Long.valueOf (c.getLong (c.getColumnIndexOrThrow ("_id")));
            kanji = c.getString (c.getColumnIndexOrThrow ("mot_kanji"));
            kana = c.getString (c.getColumnIndexOrThrow ("mot_kana"));
            romaji = c.getString (c.getColumnIndexOrThrow ("mot_romaji"));
            englishDef = c.getString (c.getColumnIndexOrThrow ("mot_en"));
            frenchDef = c.getString (c.getColumnIndexOrThrow ("mot_fr"));
            translation = c.getString (c.getColumnIndexOrThrow ("mot_trad"));
            partOfSpeech = c.getString (c.getColumnIndexOrThrow ("nature"));
            extraInfo = c.getString (c.getColumnIndexOrThrow ("info"));
            englishComment = c.getString (c.getColumnIndexOrThrow ("commentaire_en"));
            frenchComment = c.getString (c.getColumnIndexOrThrow ("commentaire_fr"));
            translatedComment = c.getString (c.getColumnIndexOrThrow ("commentaire_trad"));
            jlptLevel = c.getInt (c.getColumnIndexOrThrow ("jlpt"));
            level = c.getInt (c.getColumnIndexOrThrow ("niv"));
            kanjiMetadata = c.getString (c.getColumnIndexOrThrow ("kjtl"));
            verbGroupB = c.getInt (c.getColumnIndexOrThrow ("m_vb"));
            verbGroupA = c.getInt (c.getColumnIndexOrThrow ("m_a"));
            verbGroupC = c.getInt (c.getColumnIndexOrThrow ("m_vc"));
            importance = c.getInt (c.getColumnIndexOrThrow ("im"));
        }
    }

    /**
     * Same as playAudioWithCallback, without a PlayerCallback.
     */
    public static MediaPlayer playAudio (final Activity activity, final long wordId, final boolean offerDownloadIfMissing, final OnCompletionListener listener, final float playbackSpeed) {
        return playAudioWithCallback (activity, wordId, offerDownloadIfMissing, listener, playbackSpeed, null);
    }

    /**
     * Returns a player for a local file or an APK resource, or null when nothing was played
     * immediately, including when a download was just started. The file player is returned before
     * it is prepared, because setDataSource, prepare and start run on a background thread. Every
     * path that gives up posts listener.onCompletion(null) to the main thread when a listener is
     * set, so listeners must accept a null player.
     */
    public static MediaPlayer playAudioWithCallback (final Activity activity, final long wordId, final boolean offerDownloadIfMissing, final OnCompletionListener listener, final float playbackSpeed, final PlayerCallback callback) {
        // A null activity returns null at once, and the listener is never called.
        if (activity == null) return null;

        final Context applicationContext = activity.getApplicationContext ();
        // Bound to the main looper, so listener calls, toasts and the volume-stream change run on
        // the UI thread whatever thread called this method.
        final Handler mainHandler = new Handler (Looper.getMainLooper ());
        mainHandler.post (new Runnable () {
            public void run () {
                try {
                    // Makes the hardware volume keys adjust the music stream while this activity
                    // is in front; a failure is ignored because playback does not depend on it.
                    activity.setVolumeControlStream (AudioManager.STREAM_MUSIC);
                } catch (Throwable ignored) {
                }
            }
        });

        // The external folder in step 1 is named after module 1 of the catalog, and the download
        // tag uses that module's code.
        final ContentItem module = new ModuleCatalog (applicationContext).getModule (1);
        final ExternalStorageManager storageManager = new ExternalStorageManager (applicationContext);

        // Cleanup avant utilisation.
        VocabularyCache.cleanupIfDue (applicationContext);

        try {
            // 1) Fichier externe.
            String externalName = TempFileCache.hashFileName (wordId + "." + audioExtension);
            // The path is <external path>/<module name>/<hash of '<wordId>.ogg'>; for example,
            // word 42 hashes the name '42.ogg'.
            final File externalFile = new File (storageManager.getExternalPath () + "/" + module.getName () + "/" + externalName);

            // 2) Cache local.
            final File cachedFile = VocabularyCache.getAudioFile (applicationContext, wordId);

            final File audioFile;
            // The external copy takes precedence: when it exists, the cached copy is deleted as
            // redundant; otherwise a cached copy is refreshed with VocabularyCache.touch before
            // use.
            if (externalFile.exists ()) {
                // Si externe present, purge du cache local devenu inutile.
                VocabularyCache.deleteFile (cachedFile);
                audioFile = externalFile;
            } else if (cachedFile.exists ()) {
                VocabularyCache.touch (cachedFile);
                audioFile = cachedFile;
            } else {
                audioFile = null;
            }

            if (audioFile != null && audioFile.exists ()) {
                final MediaPlayer mediaPlayer = new MediaPlayer ();
                // The callback receives the player before its data source is set and before it is
                // prepared.
                notifyCallback (callback, mediaPlayer);

                // A caller-supplied listener replaces the default one, which leaves releasing the
                // player to the caller; the default listener releases the player and clears temp
                // copies on a new thread.
                if (listener != null) {
                    mediaPlayer.setOnCompletionListener (listener);
                } else {
                    mediaPlayer.setOnCompletionListener (new OnCompletionListener () {
                        public void onCompletion (MediaPlayer player) {
                            releasePlayer (player);

                            // Nettoyage des fichiers temporaires apres une lecture (hors UI)
                            final Context ctx = applicationContext;
                            // Temp-file cleanup runs off the player's callback thread, and its
                            // failures are ignored because playback has already finished.
                            new Thread (new Runnable () {
                                public void run () {
                                    try {
                                        TempFileCache.clearTempFiles (ctx);
                                    } catch (Throwable ignored) {
                                    }
                                }
                            }).start ();
                        }
                    });
                }
                // On error the player is released and the listener is told with a null player;
                // returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                mediaPlayer.setOnErrorListener (new OnErrorListener () {
                    public boolean onError (MediaPlayer player, int what, int extra) {
                        releasePlayer (player);

                        if (listener != null) {
                            mainHandler.post (new Runnable () {
                                public void run () {
                                    try {
                                        listener.onCompletion (null);
                                    } catch (Throwable ignored) {
                                    }
                                }
                            });
                        }
                        return true;
                    }
                });

                // Copying, setDataSource and the blocking prepare run here at audio thread
                // priority, so the caller gets the player without waiting for these steps.
                new Thread (new Runnable () {
                    public void run () {
                        Process.setThreadPriority (Process.THREAD_PRIORITY_AUDIO);

                        try {
                            // Copy the audio file to a temporary file before playback.
                            String audioPlaybackPath = TempFileCache.copyToTempFile (applicationContext, audioFile, wordId + "." + audioExtension, false);

                            // A null or blank temp path is turned into an exception, so it takes
                            // the same release-and-notify path as any other failure below.
                            if (audioPlaybackPath == null || audioPlaybackPath.trim ().isEmpty ()) {
                                throw new IllegalStateException ("Temp audio file path is null/empty");
                            }

                            mediaPlayer.setDataSource (audioPlaybackPath);

                            // The requested speed is set before prepare; any failure while setting
                            // it is swallowed, so playback still proceeds at the default speed.
                            if (UiUtils.isAtLeastKitkat ()) {
                                try {
                                    PlaybackParams params = mediaPlayer.getPlaybackParams ();
                                    params = params.setSpeed (playbackSpeed);
                                    mediaPlayer.setPlaybackParams (params);
                                } catch (Throwable ignored) {
                                }
                            }
                            mediaPlayer.prepare ();
                            mediaPlayer.start ();
                        } catch (Throwable t) {
                            // Any failure in copying, setup or start releases the player, so the
                            // instance already returned to the caller is then unusable.
                            releasePlayer (mediaPlayer);

                            if (listener != null) {
                                mainHandler.post (new Runnable () {
                                    public void run () {
                                        try {
                                            listener.onCompletion (null);
                                        } catch (Throwable ignored) {
                                        }
                                    }
                                });
                            }
                        }
                    }
                }).start ();

                return mediaPlayer;
            }

            // 3) Ressources de l'APK.
            int resourceId = activity.getResources ().getIdentifier ("vocabulary_" + wordId, "raw", activity.getPackageName ());
            // getIdentifier returns 0 when no raw resource named 'vocabulary_<wordId>' exists; for
            // example, word 42 looks for R.raw.vocabulary_42.
            if (resourceId > 0) {
                // MediaPlayer.create prepares synchronously and returns null on failure, so this
                // source is started on the calling thread, unlike the file path above.
                MediaPlayer mediaPlayer = MediaPlayer.create (activity, resourceId);
                if (mediaPlayer == null) {
                    if (listener != null) {
                        mainHandler.post (new Runnable () {
                            public void run () {
                                try {
                                    listener.onCompletion (null);
                                } catch (Throwable ignored) {
                                }
                            }
                        });
                    }
                    return null;
                }

                notifyCallback (callback, mediaPlayer);

                // The same listener rule applies as for files, except the default only releases
                // the player, since no temp copy was made for a resource.
                if (listener != null) {
                    mediaPlayer.setOnCompletionListener (listener);
                } else {
                    mediaPlayer.setOnCompletionListener (new OnCompletionListener () {
                        public void onCompletion (MediaPlayer player) {
                            releasePlayer (player);
                        }
                    });
                }

                if (UiUtils.isAtLeastKitkat ()) {
                    try {
                        PlaybackParams params = mediaPlayer.getPlaybackParams ();
                        params = params.setSpeed (playbackSpeed);
                        mediaPlayer.setPlaybackParams (params);
                    } catch (Throwable ignored) {
                    }
                }
                mediaPlayer.start ();
                return mediaPlayer;
            }

            // 4) Telechargement si internet.
            if (offerDownloadIfMissing) {
                // Without a network connection, a short toast is shown and completion is reported
                // with a null player; nothing is queued for later.
                if (!JaSenseiApplication.isNetworkAvailable (applicationContext)) {
                    mainHandler.post (new Runnable () {
                        public void run () {
                            try {
                                Toast.makeText (activity, R.string.no_internet_to_play_audio, Toast.LENGTH_SHORT).show ();
                            } catch (Throwable ignored) {
                            }
                        }
                    });
                    if (listener != null) {
                        mainHandler.post (new Runnable () {
                            public void run () {
                                try {
                                    listener.onCompletion (null);
                                } catch (Throwable ignored) {
                                }
                            }
                        });
                    }
                    return null;
                }

                // The download writes to the cache path found in step 2 and retries up to three
                // times; after success, the recursive call below finds the file at that step.
                final String url = RemoteManager.buildWordAudioUrl (activity, wordId);
                // Telecharger dans le cache local, puis re-tenter.
                final String localPath = cachedFile.getAbsolutePath ();

                // Of these callbacks only warn, error and completed report to the listener; the others do nothing.
                FileDownloader.getImpl().create(url).setPath(localPath).setCallbackProgressTimes(300).setTag("JA Sensei - " + module.getCode ()).setAutoRetryTimes(3).setListener(new FileDownloadListener() {
                    public void blockComplete(BaseDownloadTask task) {
                    }

                    public void paused(BaseDownloadTask task, int code, int size) {

                    }

                    public void pending(BaseDownloadTask task, int downloaded, int size) {
                    }

                    // Treated as a failure: the listener learns that nothing will play.
                    public void warn(BaseDownloadTask task) {
                        if (listener != null) {
                            mainHandler.post (new Runnable () {
                                public void run () {
                                    try {
                                        listener.onCompletion (null);
                                    } catch (Throwable ignored) {
                                    }
                                }
                            });
                        }
                    }

                    public void progress(BaseDownloadTask task, int downloaded, int size) {
                    }

                    public void retry(BaseDownloadTask task, Throwable exception, int downloaded, int size) {
                    }

                    public void error(BaseDownloadTask task, Throwable exception) {

                        if (listener != null) {
                            mainHandler.post (new Runnable () {
                                public void run () {
                                    try {
                                        listener.onCompletion (null);
                                    } catch (Throwable ignored) {
                                    }
                                }
                            });
                        }
                    }

                    // The file is checked again before replaying. The recursive call passes false
                    // for offerDownloadIfMissing, so a file that still cannot be played never
                    // starts another download. It also forwards callback, which is the only way
                    // the caller receives the new player, since its return value is dropped here.
                    public void completed(BaseDownloadTask task) {
                        if (activity != null) {
                            File f = new File (localPath);
                            if (f.exists () && f.isFile ()) {
                                VocabularyCache.touch (f);
                                // Re-tenter la lecture (cache sera trouve a l'etape 2).
                                playAudioWithCallback (activity, wordId, false, listener, playbackSpeed, callback);
                            } else {
                                if (listener != null) {
                                    mainHandler.post (new Runnable () {
                                        public void run () {
                                            try {
                                                listener.onCompletion (null);
                                            } catch (Throwable ignored) {
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }).start ();

                // Returns null because playback, if any, starts later from the download's
                // completed callback.
                return null;
            }

            // With no external, cached or bundled audio and no download offered, completion is
            // reported with a null player.
            if (listener != null) {
                mainHandler.post (new Runnable () {
                    public void run () {
                        try {
                            listener.onCompletion (null);
                        } catch (Throwable ignored) {
                        }
                    }
                });
            }
            return null;
        } catch (Throwable t) {
            // Any exception during lookup or setup, for example from the catalog or the storage
            // path, ends the same way: a posted null completion and a null return.
            if (listener != null) {
                mainHandler.post (new Runnable () {
                    public void run () {
                        try {
                            listener.onCompletion (null);
                        } catch (Throwable ignored) {
                        }
                    }
                });
            }
            return null;
        }
    }

    /**
     * Makes a word's audio available locally without playing it. It does nothing when an external,
     * cached or bundled copy exists, when offline, or when a prefetch for the same id is already
     * running; otherwise it starts a background download into the cache and returns at once. A
     * null context or a non-positive id returns immediately.
     */
    public static void prefetchAudio (final Context context, final long wordId) {
        if (context == null || wordId <= 0) return;
        final Context applicationContext = context.getApplicationContext ();
        // Cleanup runs first, as in playback, so the checks below see the cache as it is after
        // cleanup.
        VocabularyCache.cleanupIfDue (applicationContext);

        try {
            final ContentItem module = new ModuleCatalog (applicationContext).getModule (1);
            final ExternalStorageManager storageManager = new ExternalStorageManager (applicationContext);
            final String externalName = TempFileCache.hashFileName (wordId + "." + audioExtension);
            final File externalFile = new File (storageManager.getExternalPath () + "/" + module.getName () + "/" + externalName);
            final File cachedFile = VocabularyCache.getAudioFile (applicationContext, wordId);

            // Same precedence as playback: an external copy makes the cached copy redundant, and
            // an existing cached copy is only refreshed.
            if (externalFile.exists ()) {
                // Purge cache inutile.
                VocabularyCache.deleteFile (cachedFile);
                return;
            } else if (cachedFile.exists ()) {
                VocabularyCache.touch (cachedFile);
                return;
            }

            int resourceId = applicationContext.getResources ().getIdentifier ("vocabulary_" + wordId, "raw", applicationContext.getPackageName ());
            if (resourceId > 0) return; // Present dans l'APK: inutile.

            if (!JaSenseiApplication.isNetworkAvailable (applicationContext)) return; // Pas de telechargement sans internet.
            // add is atomic on the synchronized set and returns false when the id is already
            // present, so only one download per word runs at a time. From here on, every ending
            // frees the id again: paused, warn, error, completed in a finally block, and the outer
            // catch.
            if (!prefetchingIds.add (wordId)) return;

            // Uses the same download settings as playback, with ' prefetch' added to the tag;
            // completion only refreshes the file and never plays it.
            final String url = RemoteManager.buildWordAudioUrl (applicationContext, wordId);
            final String localPath = cachedFile.getAbsolutePath ();

            FileDownloader.getImpl().create(url).setPath(localPath).setCallbackProgressTimes(300).setTag("JA Sensei - " + module.getCode () + " prefetch").setAutoRetryTimes(3).setListener(new FileDownloadListener() {
                public void blockComplete(BaseDownloadTask task) {
                }

                public void paused(BaseDownloadTask task, int code, int size) {
                    // Freeing the id lets a later prefetch try again; retry keeps the id, since
                    // the same task goes on.
                    prefetchingIds.remove (wordId);
                }

                public void pending(BaseDownloadTask task, int downloaded, int size) {
                }

                public void warn(BaseDownloadTask task) {
                    prefetchingIds.remove (wordId);
                }

                public void progress(BaseDownloadTask task, int downloaded, int size) {
                }

                public void retry(BaseDownloadTask task, Throwable exception, int downloaded, int size) {
                }

                public void error(BaseDownloadTask task, Throwable exception) {
                    prefetchingIds.remove (wordId);
                }

                public void completed(BaseDownloadTask task) {
                    try {
                        File f = new File (localPath);
                        if (f.exists () && f.isFile ()) {
                            VocabularyCache.touch (f);
                        }
                    } finally {
                        // Placed in a finally block so the id is freed even if the file check or
                        // touch throws.
                        prefetchingIds.remove (wordId);
                    }
                }
            }).start ();
        } catch (Throwable ignored) {
            // Frees the id when anything above throws, so a failed setup does not block later
            // prefetches.
            prefetchingIds.remove (wordId);
        }
    }

    /**
     * Passes the player to the callback when both are non-null; exceptions thrown by the callback
     * are swallowed so they cannot abort playback setup.
     */
    public static void notifyCallback (PlayerCallback callback, MediaPlayer player) {
        if (callback == null || player == null) return;
        try {
            callback.onPlayerReady (player);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Each step has its own catch, so a failing isPlaying or stop still reaches release; release
     * runs for every non-null player, whether or not it was playing.
     */
    public static void stopAndRelease (MediaPlayer mediaPlayer) {
        if (mediaPlayer == null) return;

        // Call stop() only while playing.
        try {
            if (mediaPlayer.isPlaying ()) {
                mediaPlayer.stop ();
            }
        } catch (Throwable ignored) {
        }

        // Always release once.
        try {
            mediaPlayer.release ();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Alias of stopAndRelease, used by the listeners and error paths in this class.
     */
    public static void releasePlayer (MediaPlayer mediaPlayer) {
        stopAndRelease (mediaPlayer);
    }

    /**
     * Returns the live shared set, not a copy, so changes made by callers affect which prefetches
     * are skipped.
     */
    public static Set getPrefetchingIds () {
        return prefetchingIds;
    }

    public void setKana (String kana) {
        this.kana = kana;
    }

    public void setKanji (String kanji) {
        this.kanji = kanji;
    }

    public void setRomaji (String romaji) {
        this.romaji = romaji;
    }

    /**
     * Picks a comment field by language code: 'fr' gives the French comment, 'en' the English one,
     * and any other code the translated comment unless it is empty, then English. prefLanguage
     * must not be null, since equals is called on it.
     */
    public String getMeaning (String prefLanguage) {
        String meaning;
        if (prefLanguage.equals ("fr")) {
            meaning = getFrenchComment ();
        } else if (prefLanguage.equals ("en")) {
            meaning = getEnglishComment ();
        } else {
            if (!getTranslatedComment ().isEmpty ()) {
                meaning = getTranslatedComment ();
            } else {
                meaning = getEnglishComment ();
            }
        }
        return meaning;
    }

    /**
     * A leading '¤' marks encoded text: the rest is passed to decoder.decodeString, and the result
     * overwrites the field, so later calls return it without decoding again. The field must not be
     * null.
     */
    public String getEnglishComment () {
        if (englishComment.startsWith ("¤")) {
            englishComment = decoder.decodeString (englishComment.substring (1), 0);
        }
        return englishComment;
    }

    /**
     * Same in-place decoding as getEnglishComment, applied to the French comment.
     */
    public String getFrenchComment () {
        if (frenchComment.startsWith ("¤")) {
            frenchComment = decoder.decodeString (frenchComment.substring (1), 0);
        }
        return frenchComment;
    }

    /**
     * Same in-place decoding, applied to the translated comment.
     */
    public String getTranslatedComment () {
        if (translatedComment.startsWith ("¤")) {
            translatedComment = decoder.decodeString (translatedComment.substring (1), 0);
        }
        return translatedComment;
    }

    public int getJlptLevel () {
        return jlptLevel;
    }

    /**
     * Splits the kana spelling into units and returns a KanaEntry2 for each unit found in the kana
     * table, in spelling order; units with no row are skipped. A small ya, yu or yo joins the
     * character before it, e.g. 'きょう' gives 'きょ' then 'う'. Small tsu and several small katakana
     * are looked up as their full-size forms.
     */
    public ArrayList lookupCharacters (Context context) {
        ArrayList kanjis = new ArrayList ();

        KanaDao database = new KanaDao (context);
        database.open ();

        // Tableau final des kana.
        ArrayList tableauHiraganaDecompose = new ArrayList ();

        // On parcourt les caractères du mot
        String motKanji = getKana ();
        for (int i = 0; i < motKanji.length (); i++) {
            // The bound check keeps charAt(i + 1) inside the string on the last character.
            if (i + 1 < motKanji.length ()
                    && (String.valueOf (motKanji.charAt (i + 1)).equals ("ゃ")
                    || String.valueOf (motKanji.charAt (i + 1)).equals ("ょ")
                    || String.valueOf (motKanji.charAt (i + 1)).equals ("ゅ")
                    || String.valueOf (motKanji.charAt (i + 1)).equals ("ャ")
                    || String.valueOf (motKanji.charAt (i + 1)).equals ("ョ")
                    || String.valueOf (motKanji.charAt (i + 1)).equals ("ュ")
            )) {
                tableauHiraganaDecompose.add (String.valueOf (motKanji.charAt (i)) + String.valueOf (motKanji.charAt (i + 1)));
                // Skips the small kana already merged; the loop's own increment then moves past
                // it.
                i++;
            } else if (String.valueOf (motKanji.charAt (i)).equals ("っ")) {
                tableauHiraganaDecompose.add ("つ");
            } else if (String.valueOf (motKanji.charAt (i)).equals ("ッ")) {
                tableauHiraganaDecompose.add ("ツ");
            } else if (String.valueOf (motKanji.charAt (i)).equals ("ォ")) {
                tableauHiraganaDecompose.add ("オ");
            } else if (String.valueOf (motKanji.charAt (i)).equals ("ヶ")) {
                tableauHiraganaDecompose.add ("ケ");
            } else if (String.valueOf (motKanji.charAt (i)).equals ("ァ")) {
                tableauHiraganaDecompose.add ("ア");
            } else if (String.valueOf (motKanji.charAt (i)).equals ("ィ")) {
                tableauHiraganaDecompose.add ("イ");
            } else if (String.valueOf (motKanji.charAt (i)).equals ("ゥ")) {
                tableauHiraganaDecompose.add ("ウ");
            } else if (String.valueOf (motKanji.charAt (i)).equals ("ェ")) {
                tableauHiraganaDecompose.add ("エ");
            } else {
                tableauHiraganaDecompose.add (String.valueOf (motKanji.charAt (i)));
            }

            Cursor c = database.getKanaByKana (String.valueOf (tableauHiraganaDecompose.get (tableauHiraganaDecompose.size () - 1)));
            if (c.getCount () > 0) {
                // On ajoute dans le tableau
                kanjis.add (new KanaEntry2 (c));
            } else {
                // Kana non trouvé, nouvelle recherche
                c.close ();
                c = database.getKanaByKana (String.valueOf (tableauHiraganaDecompose.get (tableauHiraganaDecompose.size () - 1)));
                if (c.getCount () > 0) {
                    KanaEntry2 baseEntry = new KanaEntry2 (c);
                    kanjis.add (baseEntry);
                }
            }
            c.close ();
        }
        // On ferme la base.
        database.resetHelper ();

        return kanjis;
    }

    /**
     * Works like lookupCharacters, but over the kanji spelling and with only small ya/yu/yo
     * merging and small tsu replacement. Each unit is tried as kana first, then as a kanji in
     * KanjiDb, so the list mixes KanaEntry2 and KanjiEntry objects in spelling order; units found
     * in neither are skipped. Both databases are opened here and closed before returning.
     */
    public ArrayList lookupCharactersWithFallback (Context context) {
        ArrayList kanjis = new ArrayList ();

        KanaDao database = new KanaDao (context);
        database.open ();

        KanjiDb dbKanji = new KanjiDb (context);
        dbKanji.open5 ();

        // Tableau final des kanjis et kana.
        ArrayList tableauHiraganaDecompose = new ArrayList ();

        // On parcourt les caractères du mot
        String motKanji = getKanji ();
        for (int i = 0; i < motKanji.length (); i++) {
            if (i + 1 < motKanji.length ()
                    && (String.valueOf (motKanji.charAt (i + 1)).equals ("ゃ")
                    || String.valueOf (motKanji.charAt (i + 1)).equals ("ょ")
                    || String.valueOf (motKanji.charAt (i + 1)).equals ("ゅ")
                    || String.valueOf (motKanji.charAt (i + 1)).equals ("ャ")
                    || String.valueOf (motKanji.charAt (i + 1)).equals ("ョ")
                    || String.valueOf (motKanji.charAt (i + 1)).equals ("ュ")
            )) {
                tableauHiraganaDecompose.add (String.valueOf (motKanji.charAt (i)) + String.valueOf (motKanji.charAt (i + 1)));
                // Skips the merged small kana, as in lookupCharacters.
                i += 1;
            } else if (String.valueOf (motKanji.charAt (i)).equals ("っ")) {
                tableauHiraganaDecompose.add ("つ");
            } else if (String.valueOf (motKanji.charAt (i)).equals ("ッ")) {
                tableauHiraganaDecompose.add ("ツ");
            } else {
                tableauHiraganaDecompose.add (String.valueOf (motKanji.charAt (i)));
            }

            // A la recherche du caractère
            Cursor c = database.getKanaByKana (String.valueOf (tableauHiraganaDecompose.get (tableauHiraganaDecompose.size () - 1)));
            if (c.getCount () > 0) {
                // On ajoute dans le tableau
                KanaEntry2 baseEntry = new KanaEntry2 (c);
                KanaEntry2 ke = baseEntry;
                kanjis.add (ke);
            } else {
                // Kana non trouvé, recherche parmi les kanji
                Cursor c1 = dbKanji.fetchByKanji (String.valueOf (tableauHiraganaDecompose.get (tableauHiraganaDecompose.size () - 1)));

                if (c1.getCount () > 0) {
                    KanjiEntry e = new KanjiEntry (c1);
                    kanjis.add (e);
                } else {
                    // Kanji non trouvé, nouvelle recherche de kana
                    c.close ();
                    c = database.getKanaByKana (String.valueOf (tableauHiraganaDecompose.get (tableauHiraganaDecompose.size () - 1)));
                    if (c.getCount () > 0) {
                        KanaEntry2 baseEntry = new KanaEntry2 (c);
                        kanjis.add (baseEntry);
                    }
                }
                // The kanji cursor is closed here and the kana cursor after the branch, so both
                // are released on each iteration.
                c1.close ();
            }
            c.close ();
        }
        // On ferme la base.
        database.resetHelper ();
        //On ferme la base
        dbKanji.close ();

        return kanjis;
    }

    public String getKanjiMetadata () {
        return kanjiMetadata;
    }

    public int getVerbGroupC () {
        return verbGroupC;
    }

    /**
     * Splits the text from getMeaningText on ', ', so a meaning that itself contains ', ' becomes
     * two items; empty text yields an empty list.
     */
    public ArrayList getMeaningList (String language, int max, boolean removeExess) {
        ArrayList meaningList = new ArrayList ();
        String meaning = getMeaningText (language, max, removeExess);

        if (meaning.length () > 0) {
            String[] items = meaning.split (", ");

            for (String s : items) {
                meaningList.add (s);
            }
        }
        return meaningList;
    }

    /**
     * Picks a definition by language: 'fr' falls back to English when French is empty, 'en' uses
     * English, and other codes use the translation or else English. When max > 0 it keeps at most
     * max '|'-separated meanings, then joins them with ', '. Example: 'to eat|to consume|to live
     * on' with removeExess and max 2 gives 'eat, consume'.
     */
    public String getMeaningText (String language, int max, boolean removeExess) {
        String meaningsStr;

        if (removeExess) {
            // This rewrites the englishDef field itself, so the stripped form persists for later
            // calls on this instance; in the replacement string, '\\|' yields a plain '|'.
            englishDef = getEnglishDef ().replaceAll ("\\|to ", "\\|");
            if (getEnglishDef ().startsWith ("to ")) {
                englishDef = getEnglishDef ().substring (3);
            }
        }

        if (language.equals ("fr")) {
            if (!getFrenchDef ().isEmpty ()) {
                meaningsStr = getFrenchDef ();
            } else {
                meaningsStr = getEnglishDef ();
            }
        } else if (language.equals ("en")) {
            meaningsStr = getEnglishDef ();
        } else {
            if (!getTranslation ().isEmpty ()) {
                meaningsStr = getTranslation ();
            } else {
                meaningsStr = getEnglishDef ();
            }
        }

        // Limit the amount of displayed meanings.
        String[] tokens;
        // A max of zero or less keeps every meaning; a max above the number of meanings also keeps
        // them all, since the index check stops further additions.
        if (max > 0) {
            tokens = meaningsStr.split ("\\|");
            meaningsStr = "";
            for (int i = 0; i < max; i++) {
                if (i < tokens.length) {
                    meaningsStr = meaningsStr + tokens [i] + "|";
                }
            }
            if (meaningsStr.endsWith ("|")) {
                meaningsStr = meaningsStr.substring (0, meaningsStr.length () - 1);
            }
        }

        // Turns the remaining separators into ', ', the format that getMeaningList splits on.
        meaningsStr = meaningsStr.replaceAll ("\\|", ", ");

        return meaningsStr;
    }

    public Long getRowId () {
        return rowId;
    }

    /**
     * Maps each distinct kanji of the spelling to the digit at its index among the distinct kanji
     * in kanjiMetadata, and lets JlptSpanner build the display from that map. Example: spelling
     * '日本日' with metadata '53' gives {日=5, 本=3}; a missing or non-digit character gives 0.
     */
    public Spanner buildSpanner (final Context context, final boolean toggle) {
        final Spanner result = new Spanner ();
        // Récupère la chaîne des niveaux (ex: "1320112101"), dans l'ordre des kanji rencontrés.
        final String levelsString = getKanjiMetadata ();
        final String kanjis = getKanji ();

        // Null, empty or '0' metadata, or a null spelling, returns the spelling unstyled, or an
        // empty Spanner when the spelling is null.
        if (levelsString == null || levelsString.length () == 0 || "0".equals (levelsString) || kanjis == null) {
            result.append (kanjis == null ? "" : kanjis);
            return result;
        }

        char [] levelsChars = levelsString.toCharArray ();

        final Map kanjisLevelsMap = new HashMap (); // Niveau de chaque kanji.

        // Extraire les kanji uniques dans l'ordre d'apparition
        final Pattern kanjiPattern = Pattern.compile ("[\\x{4E00}-\\x{9FBF}]");
        // Only characters in U+4E00..U+9FBF count as kanji here; kana and other characters get no
        // level and do not use up a digit.
        final Matcher matcher = kanjiPattern.matcher (kanjis);

        int j = 0;
        while (matcher.find ()) {
            final String k = matcher.group ();
            // j advances only for kanji not seen before, so a repeated kanji keeps its first level
            // and does not consume a digit.
            if (!kanjisLevelsMap.containsKey (k)) {
                // Niveau du kanji, 0 par défaut.
                int priorityLevelValue = 0;
                if (j < levelsChars.length) {
                    final char levelChar = levelsChars [j];
                    if (Character.isDigit (levelChar)) {
                        priorityLevelValue = levelChar - '0';
                    }
                }

                // Mémorisation du niveau.
                kanjisLevelsMap.put (k, priorityLevelValue);
                j++;
            }
        }

        return JlptSpanner.buildJlptSpannable (context, kanjis, kanjisLevelsMap, toggle);
    }

    /**
     * Same in-place '¤' decoding as getEnglishComment; getMeaningText may also overwrite this
     * field when removeExess is set.
     */
    public String getEnglishDef () {
        if (englishDef.startsWith ("¤")) {
            englishDef = decoder.decodeString (englishDef.substring (1), 0);
        }
        return englishDef;
    }

    public String getFrenchDef () {
        if (frenchDef.startsWith ("¤")) {
            frenchDef = decoder.decodeString (frenchDef.substring (1), 0);
        }
        return frenchDef;
    }

    public String getKana () {
        return kana;
    }

    public String getKanji () {
        return kanji;
    }

    /**
     * Same in-place decoding; getVerbType reads the decoded romaji.
     */
    public String getRomaji () {
        if (romaji.startsWith ("¤")) {
            romaji = decoder.decodeString (romaji.substring (1), 0);
        }
        return romaji;
    }

    public String getTranslation () {
        if (translation.startsWith ("¤")) {
            translation = decoder.decodeString (translation.substring (1), 0);
        }
        return translation;
    }

    public String getPartOfSpeech () {
        return partOfSpeech;
    }

    /**
     * Joins the deduplicated labels from getLocalizedNatures with separator.
     */
    public String getLocalizedNaturesJoined (Context context, int maxLength, String separator) {
        return TextUtils.join (separator, getLocalizedNatures (context, maxLength));
    }

    /**
     * Splits partOfSpeech on '|', maps each code through PartOfSpeechFormatter with maxLength, and
     * keeps only the first copy of each label, so two codes with the same label appear once.
     */
    public ArrayList getLocalizedNatures (Context context, int maxLength) {
        ArrayList naturesArray = new ArrayList ();
        String[] rawNatures = partOfSpeech.split ("\\|");
        if (rawNatures.length > 0) {
            for (String curNature : rawNatures) {
                String label = PartOfSpeechFormatter.get (context, curNature, maxLength);
                if (!naturesArray.contains (label)) {
                    naturesArray.add (label);
                }
            }
        }

        return naturesArray;
    }

    public int getLevel () {
        return level;
    }

    /**
     * Returns the type of the first part-of-speech tag that has one: 'vs' gives 3, 'v1' 2, 'vk' 4,
     * the listed godan 'v5…' tags 1, and 'v5r-i' 5; the result is -1 when none matches. Example:
     * 'n|vs' skips 'n' and returns 3.
     */
    public int getVerbType () {
        int verbType = -1;

        // Main type from the part-of-speech field.
        String[] rawNatures = partOfSpeech.split ("\\|");
        if (rawNatures.length > 0) {
            for (String curNature : rawNatures) {
                // Stops at the first tag that set a type, so 'v1|vs' gives 2.
                if (verbType > -1) break;
                switch (curNature) {
                    case "vs":
                        verbType = 3;
                        break;
                    case "v1":
                        verbType = 2;
                        break;
                    case "vk":
                        verbType = 4;
                        break;
                    case "v5u":
                    case "v5b":
                    case "v5k":
                    case "v5t":
                    case "v5k-s":
                    case "v5g":
                    case "v5m":
                    case "v5n":
                    case "v5r":
                    case "v5s":
                        verbType = 1;
                        break;
                    // 'v5aru' sets no type and does not stop the scan, just like an unlisted tag.
                    case "v5aru":
                        break;
                    case "v5r-i":
                        verbType = 5;
                        break;
                }
            }
        }

        // Godan and ichidan verbs whose romaji does not end with "u" get no type.
        if ((verbType == 1 || verbType == 2) && !getRomaji ().endsWith ("u")) {
            verbType = -1;
        }
        return verbType;
    }

    /**
     * Lets callers receive each MediaPlayer that playAudioWithCallback creates, including one
     * created after a download completes, before start is called on it.
     */
    public interface PlayerCallback {

        /**
         * Runs on the thread that called playAudioWithCallback; after a download, that is the
         * thread delivering the download's completed callback.
         */
        void onPlayerReady (MediaPlayer player);

    }

}
