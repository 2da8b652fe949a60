/*
 * Holds one kana record: the character, its romanizations, related and similar characters, family
 * and category, stroke counts and stroke path strings. It also holds examples, pronunciation and
 * comment text in French, English and a third variant, answer tallies and a favourite flag.
 * Instances come either from a full argument list or from the current row of a database cursor,
 * and getFullDrawingPaths turns the stored path string into parsed path objects. The static
 * methods play the kana's sound from a raw resource with MediaPlayer and release players,
 * reporting every failure after the activity check to the caller's completion listener so a
 * waiting caller can continue.
 */
package app.kana;

import android.app.Activity;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import app.paths.SvgPathParser;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class KanaEntry2 {

    public Long rowId;

    public String getKana() {
        return kana;
    }

    public String kana;

    public Long getRowId() {
        return rowId;
    }

    public String getHepburn() {
        return hepburn;
    }

    public String hepburn;
    public String kunreishiki;
    public String nihonshiki;

    public String pronunciationEn;
    public String pronunciationFr;
    public String pronunciationTrad;

    /**
     * Returns French for exactly "fr" and English for exactly "en"; any other code prefers the
     * third text and falls back to English only when that text is empty.
     */
    public String getPronunciation(String language) {
        if (language.equals("fr")) {
            return pronunciationFr;
        } else if (language.equals("en")) {
            return pronunciationEn;
        } else {
            if (!pronunciationTrad.isEmpty()) {
                return pronunciationTrad;
            } else {
                return pronunciationEn;
            }
        }
    }

    public String category;

    public String getHomologue() {
        return homologue;
    }

    public String homologue;
    public String family;

    public String getDrawing() {
        return drawing;
    }

    public String getFullDrawing() {
        return fullDrawing;
    }

    public String getSecondaryDrawing() {
        return secondaryDrawing;
    }

    public String drawing;
    public String fullDrawing;
    public String secondaryDrawing;

    public String getExamples() {
        return examples;
    }

    public String examples;
    /**
     * Read from the strokes_total, strokes, strokes_secondaires and variation_manuscrite columns;
     * the total is stored as read, not computed from the other two counts.
     */
    public int totalStrokes;
    public int strokes;
    public int secondaryStrokes;
    public int strokeVariant;
    public String similar;
    public String romaji;
    /**
     * Answer tallies read from the right and wrong columns; no method in this class changes them
     * after construction.
     */
    public int wrongCount;
    public int rightCount;

    public int getTotalStrokes() {
        return totalStrokes;
    }

    public int getStrokeVariant() {
        return strokeVariant;
    }

    /**
     * Assigns each argument to its field unchanged. The parameter order differs from the field
     * declaration order, so callers must follow this signature rather than the field list.
     */
    public KanaEntry2(Long rowId, String kana, String romaji, String hepburn, String nihonshiki, String kunreishiki,
            String homologue, String similar, String family, String category, int strokeVariant, int strokes,
            int secondaryStrokes, int totalStrokes, String drawing, String secondaryDrawing, String fullDrawing,
            String examples, String pronunciationEn, String pronunciationFr, String pronunciationTrad,
            String commentEn, String commentFr, String commentTrad, int rightCount, int wrongCount, int favorite) {
        this.rowId = rowId;
        this.kana = kana;
        this.romaji = romaji;
        this.hepburn = hepburn;
        this.nihonshiki = nihonshiki;
        this.kunreishiki = kunreishiki;
        this.homologue = homologue;
        this.similar = similar;
        this.family = family;
        this.category = category;
        this.strokeVariant = strokeVariant;
        this.strokes = strokes;
        this.secondaryStrokes = secondaryStrokes;
        this.totalStrokes = totalStrokes;
        this.drawing = drawing;
        this.secondaryDrawing = secondaryDrawing;
        this.fullDrawing = fullDrawing;
        this.examples = examples;
        this.pronunciationEn = pronunciationEn;
        this.pronunciationFr = pronunciationFr;
        this.pronunciationTrad = pronunciationTrad;
        this.commentEn = commentEn;
        this.commentFr = commentFr;
        this.commentTrad = commentTrad;
        this.rightCount = rightCount;
        this.wrongCount = wrongCount;
        this.favorite = favorite;
    }

    /**
     * Builds the entry from the row the cursor is positioned on; each named column must exist in
     * the query or getColumnIndexOrThrow throws IllegalArgumentException.
     */
    public KanaEntry2(Cursor cursor) {

        this.rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        this.kana = cursor.getString(cursor.getColumnIndexOrThrow("kana"));
        this.romaji = cursor.getString(cursor.getColumnIndexOrThrow("romaji"));
        // rumaji hepburn
        this.hepburn = cursor.getString(cursor.getColumnIndexOrThrow("hepburn"));
        // rumaji nihon-shiki
        this.nihonshiki = cursor.getString(cursor.getColumnIndexOrThrow("nihonshiki"));
        // rumaji kunrei-shiki
        this.kunreishiki = cursor.getString(cursor.getColumnIndexOrThrow("kunreishiki"));
        // homologues
        this.homologue = cursor.getString(cursor.getColumnIndexOrThrow("homologue"));
        // similaires
        this.similar = cursor.getString(cursor.getColumnIndexOrThrow("similaires"));
        // famille
        this.family = cursor.getString(cursor.getColumnIndexOrThrow("famille"));
        // categorie
        this.category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
        // variation manuscrite
        this.strokeVariant = cursor.getInt(cursor.getColumnIndexOrThrow("variation_manuscrite"));
        // nombre strokes
        this.strokes = cursor.getInt(cursor.getColumnIndexOrThrow("strokes"));
        // Count of secondary strokes, stored separately from the primary count read just above.
        this.secondaryStrokes = cursor.getInt(cursor.getColumnIndexOrThrow("strokes_secondaires"));
        // nombre total strokes
        this.totalStrokes = cursor.getInt(cursor.getColumnIndexOrThrow("strokes_total"));
        // dessin
        this.drawing = cursor.getString(cursor.getColumnIndexOrThrow("drawing"));
        // dessin secondaire
        this.secondaryDrawing = cursor.getString(cursor.getColumnIndexOrThrow("drawing_secondaires"));
        // dessin complet
        this.fullDrawing = cursor.getString(cursor.getColumnIndexOrThrow("drawing_full"));
        // exemples
        this.examples = cursor.getString(cursor.getColumnIndexOrThrow("exemples"));
        // prononciation
        this.pronunciationEn = cursor.getString(cursor.getColumnIndexOrThrow("prononciation_en"));
        // French and third-variant pronunciations, chosen between by getPronunciation.
        this.pronunciationFr = cursor.getString(cursor.getColumnIndexOrThrow("prononciation_fr"));
        this.pronunciationTrad = cursor.getString(cursor.getColumnIndexOrThrow("prononciation_trad"));
        // commentaire
        this.commentEn = cursor.getString(cursor.getColumnIndexOrThrow("commentaire_en"));
        // French and third-variant comments; no accessor here chooses among the three comment
        // fields.
        this.commentFr = cursor.getString(cursor.getColumnIndexOrThrow("commentaire_fr"));
        this.commentTrad = cursor.getString(cursor.getColumnIndexOrThrow("commentaire_trad"));
        // total reponses justes et fausses
        this.rightCount = cursor.getInt(cursor.getColumnIndexOrThrow("right"));
        // Kept as raw counters; no ratio is computed from them here.
        this.wrongCount = cursor.getInt(cursor.getColumnIndexOrThrow("wrong"));
        // favoris
        this.favorite = cursor.getInt(cursor.getColumnIndexOrThrow("favorite"));

    }

    public String commentEn;
    public String commentFr;
    public String commentTrad;
    /**
     * Read from an integer column and kept as an int, not converted to a boolean.
     */
    public int favorite;

    // Splits the full drawing on "##" and parses each part into a path.
    public ArrayList getFullDrawingPaths() {
        // StringTokenizer treats each '#' character as a delimiter rather than the two-character
        // string, so "A##B", "A#B" and "A###B" all give tokens A and B, and empty pieces are
        // dropped.
        StringTokenizer st = new StringTokenizer(getFullDrawing(), "##");
        ArrayList brutePaths2 = new ArrayList();
        SvgPathParser spf = new SvgPathParser();
        if (st.countTokens() > 0) {
            while (st.hasMoreTokens()) {
                // One parser instance is reused for every token, and parsed paths are added in the
                // order they appear in the drawing string.
                brutePaths2.add(spf.parse(st.nextToken()));
            }
        }
        return brutePaths2;
    }

    public String getNihonshiki() {
        return nihonshiki;
    }

    public String getKunreishiki() {
        return kunreishiki;
    }

    public String getRomaji() {
        return romaji;
    }

    public String getSimilar() {
        return similar;
    }

    public String getFamily() {
        return family;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Stops and releases the given player.
     */
    public static void handlePlaybackEnd(MediaPlayer player) {
        // Serves as the default completion action and as the first step of the error listener, so
        // both paths release the player the same way.
        releasePlayer(player);
    }

    /**
     * Play a kana sound using the MediaPlayer API.
     */
    public static MediaPlayer playKana(final android.app.Activity activity, Long codePoint, final MediaPlayer.OnCompletionListener listener) {

        // A null activity returns null without calling the listener, unlike every later failure,
        // so a caller waiting on the listener must handle this case itself.
        if (activity == null) {
            return null;
        }

        if (codePoint == null) {
            // No mapping; consider playback as finished
            if (listener != null) {
                try {
                    // On every failure path the listener receives null instead of a player, so its
                    // onCompletion must accept a null argument; anything it throws is swallowed.
                    listener.onCompletion(null);
                } catch (Throwable ignored) {
                }
            }
            return null;
        }

        // Map id to raw resource index
        long rawIndex = codePoint.longValue();
        long index = rawIndex;
        // Ids above 107 are shifted down by 107: 3 and 110 both resolve to kana_3, 108 resolves to
        // kana_1, and 107 itself stays kana_107.
        if (rawIndex > 107) {
            index = rawIndex - 107;
        }

        // Ensure STREAM_MUSIC volume controls apply
        final long resourceIndex = index;
        // Posted to the main looper so the call runs on the UI thread even when playKana is called
        // from another thread; it runs later, so playback may already have started.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
                } catch (Throwable ignored) {
                }
            }
        });

        // Resolve resource id
        String resName = "kana_" + resourceIndex;
        // getIdentifier returns 0 when no raw resource has this name, which the next check treats
        // as a missing sound.
        int resId = activity.getResources().getIdentifier(resName, "raw", activity.getPackageName());
        if (resId <= 0) {
            // Resource not found; consider playback as completed so game can continue
            if (listener != null) {
                try {
                    listener.onCompletion(null);
                } catch (Throwable ignored) {
                }
            }
            return null;
        }

        // MediaPlayer.create prepares the player synchronously and returns null if the resource
        // cannot be opened.
        MediaPlayer mp = MediaPlayer.create(activity, resId);
        if (mp == null) {
            // Could not create player; complete quickly to avoid blocking
            if (listener != null) {
                try {
                    listener.onCompletion(null);
                } catch (Throwable ignored) {
                }
            }
            return null;
        }

        // Attach completion listener; without one, release on completion
        if (listener != null) {
            // With a caller listener the player is not released on completion; the caller owns the
            // returned player and must release it, for example through releasePlayer.
            mp.setOnCompletionListener(listener);
        } else {
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    handlePlaybackEnd(player);
                }
            });
        }

        // On error, release and notify listener
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                // Returning true below marks the error handled, so MediaPlayer does not also call
                // the completion listener; the listener is called once here, with null, after the
                // player is released.
                handlePlaybackEnd(player);
                if (listener != null) {
                    try {
                        listener.onCompletion(null);
                    } catch (Throwable ignored) {
                    }
                }
                return true; // handled
            }
        });

        // Start playback
        try {
            // If start throws, the player is released and the listener notified with null,
            // matching the other failure paths.
            mp.start();
        } catch (Throwable t) {
            releasePlayer(mp);
            if (listener != null) {
                try {
                    listener.onCompletion(null);
                } catch (Throwable ignored) {
                }
            }
            return null;
        }

        // With no caller listener, the returned player releases itself when playback completes, so
        // callers should not keep using it after that point.
        return mp;
    }

    /**
     * Stops a playing player before releasing it, and ignores null. Each step has its own try, so
     * if isPlaying or stop throws, for example on an already released player, release is still
     * attempted.
     */
    public static void releasePlayer(MediaPlayer player) {
        if (player == null) {
            return;
        }
        try {
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (Throwable ignored) {
        }
        try {
            player.release();
        } catch (Throwable ignored) {
        }
    }


}
