/*
 * Model of one vocabulary row, with kanji, kana, romaji, French and English comments, right and
 * wrong answer counts and a favorite flag, built from a cursor. A static helper plays audio.
 * playAudioSequence plays the first name of a sequence from installed module 2 when its hashed
 * file exists, or otherwise a bundled numbers_ raw resource. It then chains to the second entry
 * from the completion callback.
 */
package app.vocabulary2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.widget.Toast;

import com.dorrevio.android.jasensei.R;

import java.io.File;

import app.content.ContentItem;
import app.content.ModuleCatalog;
import app.content.TempFileCache;
import app.storage.ExternalStorageManager;

public class Vocabulary {

  public Long rowId;
  public int group;
  public int value;

  public String kanji;

  public String kana;

  public String romaji;

  public String commentFr;

  public String commentEn;

  public int right;

  public int wrong;

  public int favorite;

  public String getCommentEn() {
    return commentEn;
  }

  public String getCommentFr() {
    return commentFr;
  }

  public int getFavorite() {
    return favorite;
  }

  public String getKanji() {
    return kanji;
  }

  public Long getRowId() {
    return rowId;
  }

  public int getRight() {
    return right;
  }

  public String getRomaji() {
    return romaji;
  }

  /**
   * Calculer le pourcentage de l'élément (nb de réussites / total tentatives)
   *
   * @return le pourcentage de l'élément
   */
  public int getSuccessPercent() {
    int tot = getRight() + getWrong();
    // The integer division runs before Math.floor, so the result is truncated: right 2 and wrong 1
    // give 200 / 3 = 66, and no attempts give 0.
    return (int) (tot > 0 ? Math.floor((double) (getRight() * 100 / tot)) : 0);
  }

  public int getValue() {
    return value;
  }

  public int getWrong() {
    return wrong;
  }

  public boolean isFavorite() {
    // Only 1 counts as favorite; any other stored value gives false.
    return favorite == 1;
  }

  public void setFavorite(int f) {
    favorite = f;
  }

  /**
   * Objet métier vocabulaire
   *
   * @param c le curseur à utiliser
   */
  public Vocabulary(Cursor c) {
    // Every listed column must exist in the cursor, or getColumnIndexOrThrow throws
    // IllegalArgumentException.
    rowId = c.getLong(c.getColumnIndexOrThrow("_id"));
    group = c.getInt(c.getColumnIndexOrThrow("groupe"));
    value = c.getInt(c.getColumnIndexOrThrow("valeur"));
    kanji = c.getString(c.getColumnIndexOrThrow("kanji"));
    kana = c.getString(c.getColumnIndexOrThrow("kana"));
    romaji = c.getString(c.getColumnIndexOrThrow("romaji"));
    commentFr = c.getString(c.getColumnIndexOrThrow("commentaire_fr"));
    commentEn = c.getString(c.getColumnIndexOrThrow("commentaire_en"));
    right = c.getInt(c.getColumnIndexOrThrow("right"));
    wrong = c.getInt(c.getColumnIndexOrThrow("wrong"));
    favorite = c.getInt(c.getColumnIndexOrThrow("favorite"));
  }

  /**
   * Jouer une séquence de fichiers mp3 depuis le module installé, sinon depuis les sons de
   * nombres embarqués.
   *
   * @param activity l'activité courante
   * @param sequence la séquence à jouer (elle peut contenir des noms de fichiers et des chiffres)
   */
  public static void playAudioSequence(Activity activity, String[] sequence) {
    Context context = activity.getApplicationContext();
    // If getModule returns null, the getName call inside the try throws and the outer catch only
    // prints it; an empty sequence fails the same way at sequence[0].
    ContentItem moduleToLaunch = new ModuleCatalog(context).getModule(2);

    // Makes the hardware volume keys adjust the music stream while this activity is shown.
    activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    try {
      ExternalStorageManager externalStorageManager = new ExternalStorageManager(context);
      // Checks the hashed name of the trimmed first entry plus .mp3 under the external path and
      // module name, while the temp copy below is asked for by the unhashed name.
      if (new File(externalStorageManager.getExternalPath()
          + "/"
          + moduleToLaunch.getName()
          + "/"
          + TempFileCache.hashFileName(sequence[0].trim() + ".mp3"))
          .exists()) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
          mediaPlayer.setDataSource(
              TempFileCache.copyItemFileToTemp(
                  context, moduleToLaunch, sequence[0].trim() + ".mp3", false));
          mediaPlayer.prepare();
          mediaPlayer.start();
        } catch (Exception ex) {
          // Cleans up the player and temp files before rethrowing to the outer catch, which only
          // prints the error.
          mediaPlayer.release();
          TempFileCache.clearTempFiles(context);
          throw ex;
        }
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mp) {
            mp.release();

            // supprimer le fichier decrypté du cache
            TempFileCache.clearTempFiles(context);
            // Only a two-entry sequence chains, playing the second entry as a new one-entry
            // sequence, so entries past the second are never played.
            if (sequence.length == 2) {
              String[] newSeq = { sequence[1] };
              playAudioSequence(activity, newSeq);
            }
          }
        });
      } else { // sinon utiliser les fichiers de nombres raw embarqués dans l'apk
        // Uses sequence[0] untrimmed; getIdentifier returns 0 when no such raw resource exists,
        // which leads to the toast below.
        final int sndId =
            activity.getResources()
                .getIdentifier("numbers_" + sequence[0], "raw", activity.getPackageName());
        if (sndId > 0) {
          final MediaPlayer mp = MediaPlayer.create(activity, sndId);
          // MediaPlayer.create returns null when it cannot build the player, in which case nothing
          // plays and no message is shown.
          if (mp != null) {
            mp.start();
            mp.setOnCompletionListener(new OnCompletionListener() {
              @Override
              public void onCompletion(MediaPlayer mp) {
                mp.release();
                if (sequence.length == 2) {
                  String[] newSeq = { sequence[1] };
                  playAudioSequence(activity, newSeq);
                }
              }
            });
          }
        } else {
          Toast.makeText(
              activity.getApplicationContext(),
              R.string.vocabulary_install_module_for_audio,
              Toast.LENGTH_SHORT)
              .show();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
