/*
 * Turns the current row of an Android database Cursor into one flat kanji record held in public
 * fields. The constructor looks up every column by name, so the order of the query's projection
 * does not matter. It reads the dictionary columns first, then the optional review-statistics
 * columns, each with its own fallback. After construction, callers read the fields directly or
 * through the two getters; nothing else in the class changes them.
 */
package app.kanji2;

import android.database.Cursor;

/**
 * The constructor fills every field, and nothing here guards later writes, so any code holding an
 * instance can change these public fields.
 */
public class KanjiEntry2 {

    /**
     * Comes from the "_id" column, which is also the value getRecordId returns.
     */
    public long recordId;
    public String unicodeHex;
    public String kanji ;
    public int strokeCount;
    public int bushuNumber;
    public String radicals;
    public String radStrokePos;
    public int frequency;
    public int grade;
    public int jlptLevel;
    public int kankenLevel;
    public String skip;
    public String translationFr;
    public String translationEn;
    /**
     * Filled from the columns named "right" and "wrong", and kept apart from totalCorrect and
     * totalWrong, which come from the review-statistics columns.
     */
    public int rightCount;
    public int wrongCount;
    /**
     * Stored as an int read straight from the "favorite" column, not as a boolean, so whatever
     * number the row holds is kept unchanged.
     */
    public int favorite;
    public String drawing;
    /**
     * Each code field maps one to one onto a column with the same short uppercase name, for
     * example codeDon from "DON" and codeHwa from "HWA", and is read as a string.
     */
    public String codeH;
    public String codeN;
    public String codeV;
    public String codeE;
    public String codeK;
    public String codeL;
    public String codeO;
    public String codeDb;
    public String codeDc;
    public String codeDf;
    public String codeDg;
    public String codeDh;
    public String codeDj;
    public String codeDk;
    public String codeDm;
    public String codeDon;
    public String codeDr;
    public String codeDs;
    public String codeDt;
    public String codeHwa;
    public String codeHwb;
    /**
     * Set to -1 when the query has no "competence" column, so -1 tells a record built without the
     * statistics join apart from a real stored 0.
     */
    public int competence;
    public int repetitions;
    /**
     * A float read with getFloat from "facteur_facilite"; it shares the -1 sentinel with the int
     * statistics fields.
     */
    public float easinessFactor;
    public int answerQuality;
    public int totalCorrect;
    public int totalWrong;
    /**
     * A float from "pourcentage_justes". It is copied as stored and never recomputed from
     * totalCorrect and totalWrong, so the two can disagree if the row does.
     */
    public float correctPercentage;
    public int interval;
    /**
     * Kept as the raw string from "derniere_repetition"; a query without that column leaves ""
     * rather than -1.
     */
    public String lastRepetition;

    /**
     * The cursor must already be on a valid row. This constructor neither moves nor closes it, so
     * the caller keeps ownership. The dictionary columns must be in the query's projection; the
     * review-statistics ones are read only when the query selected them.
     */
    public KanjiEntry2(Cursor cursor){

        // Calls getColumnIndexOrThrow twice: once for the check and once for the read. If "_id" is
        // absent from the projection, the first call throws IllegalArgumentException, so
        // construction stops there.
        recordId = cursor.getColumnIndexOrThrow("_id")==-1?0:
                cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        // String columns are read with getString, and numeric columns with getInt or getLong, into
        // the matching field types.
        unicodeHex  = cursor.getColumnIndexOrThrow("unicode_hex")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("unicode_hex"));
        kanji  = cursor.getColumnIndexOrThrow("kanji")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("kanji"));
        strokeCount  = cursor.getColumnIndexOrThrow("strokes")==-1?0:
                cursor.getInt(cursor.getColumnIndexOrThrow("strokes"));
        bushuNumber  = cursor.getColumnIndexOrThrow("bushu")==-1?0:
                cursor.getInt(cursor.getColumnIndexOrThrow("bushu"));
        radicals = cursor.getColumnIndexOrThrow("radicals")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("radicals"));
        radStrokePos = cursor.getColumnIndexOrThrow("radstropos")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("radstropos"));
        frequency = cursor.getColumnIndexOrThrow("frequency")==-1?0:
                cursor.getInt(cursor.getColumnIndexOrThrow("frequency"));
        grade = cursor.getColumnIndexOrThrow("grade")==-1?0:
                cursor.getInt(cursor.getColumnIndexOrThrow("grade"));
        jlptLevel  = cursor.getColumnIndexOrThrow("JLPT")==-1?0:
                cursor.getInt(cursor.getColumnIndexOrThrow("JLPT"));
        kankenLevel = cursor.getColumnIndexOrThrow("kanken")==-1?0:
                cursor.getInt(cursor.getColumnIndexOrThrow("kanken"));
        skip  = cursor.getColumnIndexOrThrow("skip")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("skip"));
        translationFr = cursor.getColumnIndexOrThrow("translation_fr")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("translation_fr"));
        translationEn = cursor.getColumnIndexOrThrow("translation_en")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("translation_en"));
        rightCount = cursor.getColumnIndexOrThrow("right")==-1?0:
                cursor.getInt(cursor.getColumnIndexOrThrow("right"));
        wrongCount = cursor.getColumnIndexOrThrow("wrong")==-1?0:
                cursor.getInt(cursor.getColumnIndexOrThrow("wrong"));
        favorite = cursor.getColumnIndexOrThrow("favorite")==-1?0:
                cursor.getInt(cursor.getColumnIndexOrThrow("favorite"));
        drawing = cursor.getColumnIndexOrThrow("drawing")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("drawing"));
        // The lookup-code block follows the same name-based pattern. Adding a code column means
        // adding a field and a matching pair of lookup calls here.
        codeH = cursor.getColumnIndexOrThrow("H")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("H"));
        codeN = cursor.getColumnIndexOrThrow("N")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("N"));
        codeV = cursor.getColumnIndexOrThrow("V")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("V"));
        codeE = cursor.getColumnIndexOrThrow("E")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("E"));
        codeK = cursor.getColumnIndexOrThrow("K")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("K"));
        codeL = cursor.getColumnIndexOrThrow("L")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("L"));
        codeO = cursor.getColumnIndexOrThrow("O")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("O"));
        codeDb = cursor.getColumnIndexOrThrow("DB")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("DB"));
        codeDc = cursor.getColumnIndexOrThrow("DC")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("DC"));
        codeDf = cursor.getColumnIndexOrThrow("DF")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("DF"));
        codeDg = cursor.getColumnIndexOrThrow("DG")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("DG"));
        codeDh = cursor.getColumnIndexOrThrow("DH")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("DH"));
        codeDj = cursor.getColumnIndexOrThrow("DJ")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("DJ"));
        codeDk = cursor.getColumnIndexOrThrow("DK")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("DK"));
        codeDm = cursor.getColumnIndexOrThrow("DM")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("DM"));
        codeDon = cursor.getColumnIndexOrThrow("DON")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("DON"));
        codeDr = cursor.getColumnIndexOrThrow("DR")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("DR"));
        codeDs = cursor.getColumnIndexOrThrow("DS")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("DS"));
        codeDt = cursor.getColumnIndexOrThrow("DT")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("DT"));
        codeHwa = cursor.getColumnIndexOrThrow("HWA")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("HWA"));
        codeHwb = cursor.getColumnIndexOrThrow("HWB")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("HWB"));
        // These review-statistics columns come only with a tracking join; a query without them
        // leaves -1 (or "" for the last repetition).
        competence = cursor.getColumnIndex("competence")==-1?-1:
                cursor.getInt(cursor.getColumnIndexOrThrow("competence"));
        // Unlike the dictionary block, the check here uses getColumnIndex, which returns -1 for an
        // absent column instead of throwing. For example, a query selecting only dictionary
        // columns yields repetitions == -1, while a joined row storing 4 yields 4.
        repetitions = cursor.getColumnIndex("repetitions")==-1?-1:
                cursor.getInt(cursor.getColumnIndexOrThrow("repetitions"));
        // Only a name present in the projection reaches getColumnIndexOrThrow, so this second
        // lookup cannot hit a missing column.
        easinessFactor = cursor.getColumnIndex("facteur_facilite")==-1?-1:
                cursor.getFloat(cursor.getColumnIndexOrThrow("facteur_facilite"));
        answerQuality = cursor.getColumnIndex("qualite_reponse")==-1?-1:
                cursor.getInt(cursor.getColumnIndexOrThrow("qualite_reponse"));
        totalCorrect = cursor.getColumnIndex("total_justes")==-1?-1:
                cursor.getInt(cursor.getColumnIndexOrThrow("total_justes"));
        totalWrong = cursor.getColumnIndex("total_faux")==-1?-1:
                cursor.getInt(cursor.getColumnIndexOrThrow("total_faux"));
        correctPercentage =  cursor.getColumnIndex("pourcentage_justes")==-1?-1:
                cursor.getFloat(cursor.getColumnIndexOrThrow("pourcentage_justes"));
        interval =  cursor.getColumnIndex("intervalle")==-1?-1:
                cursor.getInt(cursor.getColumnIndexOrThrow("intervalle"));
        // This is the last statistics read. Its fallback is "" because the field is a String, so
        // callers must test it for emptiness rather than compare it with -1.
        lastRepetition = cursor.getColumnIndex("derniere_repetition")==-1?"":
                cursor.getString(cursor.getColumnIndexOrThrow("derniere_repetition"));

    }

    /**
     * Returns the character string read from the "kanji" column as stored.
     */
    public String getKanji() {
        return kanji;
    }
    /**
     * Exposes the "_id" value, which identifies this row for later queries or updates that callers
     * issue.
     */
    public long getRecordId(){ return recordId;}
}
