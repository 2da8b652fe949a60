/*
 * Maps one database row to a counter reading for a given number, and plays that counter's audio.
 * playCounterSound looks for a downloaded .ogg under the content module's folder and, if it is
 * absent, hands over to playRawSound, which plays a bundled raw resource instead. Downloaded audio
 * is copied to a temp file and prepared on a background thread at audio priority. Volume setup and
 * failure callbacks run on the main thread through one shared Handler. Most failures release any
 * player already created and, when the caller gave a listener, call it with a null player.
 */
package app.vocabulary;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.dorrevio.android.jasensei.R;

import app.content.ContentItem;
import app.content.ModuleCatalog;
import app.content.TempFileCache;
import app.display.UiUtils;
import app.storage.ExternalStorageManager;

import java.io.File;

public class CounterValue {
    public long id, counterId;
    public String japaneseText, kana, romaji, noteFr, noteEn;
    public boolean irregular, primary;
    public int numberValue, numberOrder, difficulty;

    /**
     * Reads every column by name, so a cursor lacking any of them throws IllegalArgumentException;
     * the two flags are true only when the stored int is exactly 1.
     */
    public CounterValue(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        this.counterId = cursor.getLong(cursor.getColumnIndexOrThrow("counter_id"));
        this.numberValue = cursor.getInt(cursor.getColumnIndexOrThrow("number_value"));
        this.numberOrder = cursor.getInt(cursor.getColumnIndexOrThrow("number_order"));
        this.japaneseText = cursor.getString(cursor.getColumnIndexOrThrow("japanese_text"));
        this.kana = cursor.getString(cursor.getColumnIndexOrThrow("kana"));
        this.romaji = cursor.getString(cursor.getColumnIndexOrThrow("romaji"));
        this.irregular = cursor.getInt(cursor.getColumnIndexOrThrow("is_irregular")) == 1;
        this.primary = cursor.getInt(cursor.getColumnIndexOrThrow("is_primary")) == 1;
        this.difficulty = cursor.getInt(cursor.getColumnIndexOrThrow("difficulty"));
        this.noteEn = cursor.getString(cursor.getColumnIndexOrThrow("note_en"));
        this.noteFr = cursor.getString(cursor.getColumnIndexOrThrow("note_fr"));
    }

    public long getCounterId() {
        return counterId;
    }

    public long getId() {
        return id;
    }

    public String getJapaneseText() {
        return japaneseText;
    }

    public String getKana() {
        return kana;
    }

    /**
     * A numberValue of -1 marks a reading with no fixed number and shows a localized string
     * instead; any other value, e.g. 5, prints as "5".
     */
    public String getNumberLabel(Context context) {
        if (numberValue == -1) return context.getString(R.string.how_many_nan);
        return String.valueOf(numberValue);
    }

    public int getNumberValue() {
        return numberValue;
    }

    public String getRomaji() {
        return romaji;
    }

    public boolean isIrregular() {
        return irregular;
    }

    /**
     * Returns null at once for a null activity or a counter id of zero or below. The player
     * returned from the download path is not yet prepared: preparation happens later on a worker
     * thread, and the player may already be released by then if setup fails. A caller passing its
     * own completion listener takes over releasing the player, and that listener must accept a
     * null player, which signals failure.
     */
    public static MediaPlayer playCounterSound(final Activity activity, long counterId,
                                               final MediaPlayer.OnCompletionListener onCompletionListener,
                                               final float audioSpeed) {
        if ((activity == null) || (counterId <= 0L)) return null;
        final Context appContext = activity.getApplicationContext();
        // This main-looper Handler is shared by the volume setup and the failure callbacks, so
        // those run on the main thread whichever thread calls this method.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                } catch (Throwable ignored) {
                }
            }
        });
        // For counter id 12 this is "12.ogg"; the name on disk is that string passed through
        // TempFileCache.hashFileName, inside the module's name folder.
        final String audioFilename = counterId + ".ogg";
        ModuleCatalog moduleCatalog = new ModuleCatalog(appContext);
        final ContentItem counterModule = moduleCatalog.getModule(6);
        ExternalStorageManager externalStorage = new ExternalStorageManager(appContext);
        try {
            final File audioFile = new File(externalStorage.getExternalPath() + "/" + counterModule.getName()
                    + "/" + TempFileCache.hashFileName(audioFilename));
            final MediaPlayer mp;
            // Falls back to the bundled raw resource when the downloaded file is missing
            if (!audioFile.exists()) {
                return playRawSound(activity, counterId, onCompletionListener, audioSpeed, mainHandler);
            }
            mp = new MediaPlayer();
            if (onCompletionListener != null) {
                mp.setOnCompletionListener(onCompletionListener);
            } else {
                // Without a caller listener, the player releases itself when done, and temp files
                // are cleared on a separate thread so the file work stays off the callback thread.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        releasePlayer(mp);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    TempFileCache.clearTempFiles(appContext);
                                } catch (Throwable ignored) {
                                }
                            }
                        }).start();
                    }
                });
            }
            // Returning true marks the error as handled, so MediaPlayer does not call the
            // completion listener itself; the caller's listener is posted to the main thread with
            // null instead.
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    releasePlayer(mp);
                    if (onCompletionListener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    onCompletionListener.onCompletion(null);
                                } catch (Throwable ignored) {
                                }
                            }
                        });
                    }
                    return true;
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The steps are: copy to a temp file, set the source, try the speed, run the
                    // blocking prepare, then start. Any failure among them releases the player and
                    // reports completion with null.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                    try {
                        String tempFilePath = TempFileCache.copyToTempFile(appContext, audioFile, audioFilename, false);
                        // A null or blank temp path is turned into an exception so it takes the
                        // same failure route as other setup errors.
                        if ((tempFilePath == null) || (tempFilePath.trim().length() == 0)) {
                            throw new IllegalStateException("Temp audio file path is null/empty");
                        }
                        mp.setDataSource(tempFilePath);
                        if (UiUtils.isAtLeastKitkat()) {
                            try {
                                mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(audioSpeed));
                            } catch (Throwable ignored) {
                            }
                        }
                        mp.prepare();
                        mp.start();
                    } catch (Throwable ignored) {
                        releasePlayer(mp);
                        if (onCompletionListener != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        onCompletionListener.onCompletion(null);
                                    } catch (Throwable ignored) {
                                    }
                                }
                            });
                        }
                    }
                }
            }).start();
            return mp;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Looks up the raw resource "counter_count_value_<id>", e.g. "counter_count_value_12". A
     * missing resource, or a player that cannot be created, posts the null completion callback and
     * returns null. Needs a non-null activity, which playCounterSound checks before calling.
     */
    public static MediaPlayer playRawSound(Activity activity, long counterId,
                                           final MediaPlayer.OnCompletionListener onCompletionListener,
                                           float audioSpeed, final Handler mainHandler) {
        int id = activity.getResources().getIdentifier("counter_count_value_" + counterId,
                "raw", activity.getPackageName());
        if (id <= 0) {
            postCompletionCallback(mainHandler, onCompletionListener);
            return null;
        }
        // MediaPlayer.create returns an already prepared player, so start can be called without
        // prepare.
        MediaPlayer mp = MediaPlayer.create(activity, id);
        if (mp == null) {
            postCompletionCallback(mainHandler, onCompletionListener);
            return null;
        }
        if (onCompletionListener != null) {
            mp.setOnCompletionListener(onCompletionListener);
        } else {
            // The default listener only releases the player; this path uses no temp file, so there
            // is nothing to clear.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    releasePlayer(mp);
                }
            });
        }
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                releasePlayer(mp);
                postCompletionCallback(mainHandler, onCompletionListener);
                return true;
            }
        });
        if (UiUtils.isAtLeastKitkat()) {
            try {
                mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(audioSpeed));
            } catch (Throwable ignored) {
            }
        }
        try {
            // A failure to start releases the player and reports completion with null, like the
            // other failure paths.
            mp.start();
            return mp;
        } catch (Throwable ignored) {
            releasePlayer(mp);
            postCompletionCallback(mainHandler, onCompletionListener);
            return null;
        }
    }

    /**
     * Stop and release sit in separate try blocks, so release still runs when stop throws, e.g.
     * for a player in an error state.
     */
    private static void releasePlayer(MediaPlayer mp) {
        if (mp == null) return;
        try {
            if (mp.isPlaying()) mp.stop();
        } catch (Throwable ignored) {
        }
        try {
            mp.release();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Does nothing if either the listener or the handler is null; otherwise it delivers
     * onCompletion(null) on the handler's thread and swallows anything the listener throws.
     */
    private static void postCompletionCallback(Handler handler, final MediaPlayer.OnCompletionListener onCompletionListener) {
        if ((onCompletionListener == null) || (handler == null)) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onCompletionListener.onCompletion(null);
                } catch (Throwable ignored) {
                }
            }
        });
    }
}
