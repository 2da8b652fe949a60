/*
 * Exposes methods that a WebView page's JavaScript can call, since each public method is annotated
 * @JavascriptInterface. playAudio plays an MP3 from the lessons folder on external storage, or
 * shows a toast when the file is absent. showToast displays any text the page passes in.
 */
package com.dorrevio.android.jasensei.modules.lessons.lesson.activities;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.dorrevio.android.jasensei.R;
import app.storage.ExternalStorageManager;

import java.io.File;

public class LessonJavascriptInterface
{
    private Activity activity;

    public LessonJavascriptInterface(Activity pActivity)
    {
        activity = pActivity;
    }

    /**
     * Handler that plays the audio file on the external storage, if it exists
     */
    @JavascriptInterface
    public void playAudio(String pAudioFile) {
        // The path is built as the external path plus "/lessons/" plus the name plus ".mp3", so
        // "intro" becomes <external path>/lessons/intro.mp3.
        ExternalStorageManager JSDModuleDir = new ExternalStorageManager(activity);

        //build audio file path
        String filePath = JSDModuleDir.getExternalPath()+"/lessons/"+pAudioFile+".mp3";

        // Makes the hardware volume keys adjust the music stream while this activity is in front,
        // even before playback starts.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //play the lesson audio
        try
        {
            File audioFile = new File(filePath);
            if (audioFile.exists()) {
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(filePath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception e) {
                    // Releases the player when setup or start fails, then rethrows so the outer
                    // catch prints the stack trace.
                    mediaPlayer.release();
                    throw e;
                }
                // The completion listener is attached only after start has succeeded, and it is
                // given this interface object rather than the player.
                mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
            }
            else
            {
                Toast.makeText(activity.getApplicationContext(), R.string.vocabulary_install_module_for_audio, Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Display a toast
     */
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
    }
}
