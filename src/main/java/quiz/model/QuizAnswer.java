/*
 * Holds one quiz answer row read from a Cursor, plus a static helper that plays a situation's
 * sound. playSound first looks for the sound in module 11's external folder, under TempFileCache's
 * hashed file name, and plays a temp copy of it. Otherwise it falls back to a bundled raw resource
 * named situations_quiz_ followed by the id. Each started player releases itself on completion.
 */
package quiz.model;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;

import app.content.ContentItem;
import app.content.ModuleCatalog;
import app.content.TempFileCache;
import app.storage.ExternalStorageManager;

public class QuizAnswer {
    public long id;
    public long situationId;
    public String correctAnswer;
    public String level;

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if any of the four columns is missing
     * from the query.
     */
    public QuizAnswer(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        this.situationId = cursor.getLong(cursor.getColumnIndexOrThrow("situationId"));
        this.correctAnswer = cursor.getString(cursor.getColumnIndexOrThrow("reponse_juste"));
        this.level = cursor.getString(cursor.getColumnIndexOrThrow("niveau"));
    }

    public long getId() {
        return this.id;
    }

    public String getCorrectAnswer() {
        return this.correctAnswer;
    }

    public static void playSound(final Activity activity, Long soundId) {
        final Context context = activity.getApplicationContext();
        int fileId;

        ModuleCatalog moduleCatalog = new ModuleCatalog(context);
        ContentItem moduleItem = moduleCatalog.getModule(11);

        //Set stream to phone's volume button control
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        try {
            ExternalStorageManager externalStorageManager = new ExternalStorageManager(context);
            // soundId + ".ogg" is string concatenation, so id 42 looks up the hashed name of
            // 42.ogg in the module's folder.
            File externalFilePath = new File(externalStorageManager.getExternalPath() + "/" + moduleItem.getName() + "/" + TempFileCache.hashFileName(soundId + ".ogg"));
            if (externalFilePath.exists()) {
                //load external sound file
                final MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(TempFileCache.copyItemFileToTemp(context, moduleItem, String.valueOf(soundId + ".ogg"),false));
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception e) {
                    mediaPlayer.release();
                    TempFileCache.clearTempFiles(context);
                    throw e;
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                        TempFileCache.clearTempFiles(context);
                    }
                });
            } else {
                // getIdentifier returns 0 when no such raw resource exists, and then nothing is
                // played.
                fileId = activity.getResources().getIdentifier("situations_quiz_" + soundId, "raw", activity.getPackageName());
                if (fileId > 0) {
                    final MediaPlayer mediaPlayer = MediaPlayer.create(activity, fileId);
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
