/*
 * Builds a radical from the current row of a database cursor, copying each named column into
 * public fields and then decrypting the three description columns with AesHexDecrypter. The other
 * methods read those fields. getMeaning and getDescription choose a language with an English
 * fallback. getFrequencyLabel and getFrequencyIcon map frequency groups 1 to 5 onto string and
 * drawable resource ids, getKanjiPercentage formats the general occurrence count against a fixed
 * kanji total, and getDrawingPaths parses the drawing string. getRadicalName and queryRadicalList
 * reach other stores through NotesDao and KanjiDb, opening and closing their own cursors.
 */
package app.kanji;

import android.database.Cursor;

import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import app.database.KanjiDb;
import app.database.NotesDao;
import app.display.AesHexDecrypter;
import java.io.Serializable;
import app.kanji2.KanjiEntry;
import app.notes4.StudyRecord;
import app.paths.SvgPathParser;

public class Radical implements Serializable {

    /**
     * Holds per-query values that have no field of their own; the constructor fills only the
     * "radicalStrokePositionsInKanji" key, and only when the cursor carries that column.
     */
    public HashMap extras = new HashMap();
    public boolean loaded = false;

    /**
     * The occurrence counts come from the oc_* columns; occurrenceGeneral is the numerator in
     * getKanjiPercentage, and frequencyGroup selects the label and icon resources.
     */
    public int strokeCount,sortOrder,frequencyGroup,frequency,occurrenceGeneral,occurrenceN1,occurrenceN2,occurrenceN3,occurrenceN4,occurrenceN5,occurrenceJ1,occurrenceJ2,occurrenceJ3,occurrenceJ4,occurrenceJ5,occurrenceJ6,occurrenceJ8,occurrenceJ9;
    public int number;
    public String element;
    public String name, nameRomaji, englishMeaning, frenchMeaning,traditionalMeaning, drawing,englishDescription,frenchDescription,traditionalDescription,position,variants;
    public Long rowId;

    /**
     * Denominator used by getKanjiPercentage, so changing it changes the percentage shown for
     * every radical.
     */
    public final int totalKanji = 6355; //number of kanji in kanjis database
    public final int kanjiCountN5 = 110;
    public final int kanjiCountN4 = 179;
    public final int kanjiCountN3 = 367;
    public final int kanjiCountN2 = 362;
    public final int kanjiCountN1 = 1210;
    public final int kanjiCountJ1 = 80;
    public final int kanjiCountJ2 = 160;
    public final int kanjiCountJ3 = 200;
    public final int kanjiCountJ4 = 200;
    public final int kanjiCountJ5 = 185;
    public final int kanjiCountJ6 = 181;
    public final int kanjiCountJ8 = 939;
    public final int kanjiCountJ9 = 939;
    /**
     * Not read from the cursor: every radical starts enabled, and only setEnabled changes it.
     */
    public boolean enabled = true;
    public int important;

    public int getOccurrenceJ3() {
        return occurrenceJ3;
    }

    public int getOccurrenceJ4() {
        return occurrenceJ4;
    }

    public int getOccurrenceJ5() {
        return occurrenceJ5;
    }

    public int getOccurrenceJ6() {
        return occurrenceJ6;
    }

    public int getOccurrenceJ8() {
        return occurrenceJ8;
    }

    /**
     * Reads the cursor's current row without moving it, so the caller must position the cursor
     * first; getColumnIndexOrThrow throws IllegalArgumentException when a named column is absent
     * from the query.
     */
    public Radical(Cursor cursor)
    {
        super();
        this.rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        this.element = cursor.getString(cursor.getColumnIndexOrThrow("ele"));
        this.number = cursor.getInt(cursor.getColumnIndexOrThrow("num"));
        this.strokeCount = cursor.getInt(cursor.getColumnIndexOrThrow("strokes"));
        this.sortOrder = cursor.getInt(cursor.getColumnIndexOrThrow("ordre"));
        this.important = cursor.getInt(cursor.getColumnIndexOrThrow("important"));
        this.frequencyGroup = cursor.getInt(cursor.getColumnIndexOrThrow("freq_group"));
        this.frequency = cursor.getInt(cursor.getColumnIndexOrThrow("freq"));
        this.occurrenceGeneral = cursor.getInt(cursor.getColumnIndexOrThrow("oc_gen"));
        this.occurrenceN5 = cursor.getInt(cursor.getColumnIndexOrThrow("oc_n5"));
        this.occurrenceN4 = cursor.getInt(cursor.getColumnIndexOrThrow("oc_n4"));
        this.occurrenceN3 = cursor.getInt(cursor.getColumnIndexOrThrow("oc_n3"));
        this.occurrenceN2 = cursor.getInt(cursor.getColumnIndexOrThrow("oc_n2"));
        this.occurrenceN1 = cursor.getInt(cursor.getColumnIndexOrThrow("oc_n1"));
        this.occurrenceJ1 = cursor.getInt(cursor.getColumnIndexOrThrow("oc_j1"));
        this.occurrenceJ2 = cursor.getInt(cursor.getColumnIndexOrThrow("oc_j2"));
        this.occurrenceJ3 = cursor.getInt(cursor.getColumnIndexOrThrow("oc_j3"));
        this.occurrenceJ4 = cursor.getInt(cursor.getColumnIndexOrThrow("oc_j4"));
        this.occurrenceJ5 = cursor.getInt(cursor.getColumnIndexOrThrow("oc_j5"));
        this.occurrenceJ6 = cursor.getInt(cursor.getColumnIndexOrThrow("oc_j6"));
        this.occurrenceJ8 = cursor.getInt(cursor.getColumnIndexOrThrow("oc_j8"));
        this.occurrenceJ9 = cursor.getInt(cursor.getColumnIndexOrThrow("oc_j9"));
        this.drawing = cursor.getString(cursor.getColumnIndexOrThrow("drawing"));
        this.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        this.nameRomaji = cursor.getString(cursor.getColumnIndexOrThrow("name_romaji"));
        this.englishMeaning = cursor.getString(cursor.getColumnIndexOrThrow("en"));
        this.frenchMeaning = cursor.getString(cursor.getColumnIndexOrThrow("fr"));
        this.traditionalMeaning = cursor.getString(cursor.getColumnIndexOrThrow("trad"));
        this.englishDescription = cursor.getString(cursor.getColumnIndexOrThrow("description_en"));
        this.frenchDescription = cursor.getString(cursor.getColumnIndexOrThrow("description_fr"));
        this.traditionalDescription = cursor.getString(cursor.getColumnIndexOrThrow("description_trad"));
        this.position = cursor.getString(cursor.getColumnIndexOrThrow("pos"));
        this.variants = cursor.getString(cursor.getColumnIndexOrThrow("variants"));

        /* Decode description */
        try {
            // Empty descriptions are kept as they are instead of being decrypted. The three fields
            // are decrypted in sequence inside one try, so if one fails, including a null column
            // raising an exception on length(), that field and the ones after it keep their stored
            // text while the earlier ones stay decrypted.
            AesHexDecrypter decrypter = new AesHexDecrypter();
            this.englishDescription = (englishDescription.length() > 0) ? new String(decrypter.decrypt(englishDescription)) : englishDescription;
            this.frenchDescription = (frenchDescription.length() > 0) ? new String(decrypter.decrypt(frenchDescription)) : frenchDescription;
            this.traditionalDescription = (traditionalDescription.length() > 0) ? new String(decrypter.decrypt(traditionalDescription)) : traditionalDescription;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* optional extra column, present only in some queries */
        if(cursor.getColumnIndex("radicalStrokePositionsInKanji") != -1)
            this.extras.put("radicalStrokePositionsInKanji",cursor.getString(cursor.getColumnIndexOrThrow("radicalStrokePositionsInKanji")));
    }

    /**
     * Reads the note stored for this radical's row id under the "radicaux" key and uses it as a
     * display name. Returns "" when no cursor comes back, when it has no rows, or when the trimmed
     * note is a single character or shorter. Otherwise the first letter is upper-cased, so a note
     * "  water  " becomes "Water". The cursor is closed whenever one was returned.
     */
    public String getRadicalName(NotesDao dbHelper){
        String radicalName = "";
        Cursor dbRadicalNote = dbHelper.getNote2(this.getRowId(),"radicaux");
        if(dbRadicalNote != null) {
            if(dbRadicalNote.getCount() > 0) {
                StudyRecord radicalNote = new StudyRecord(dbRadicalNote);
                if (radicalNote.getNote().trim().length() > 1) {
                    radicalName = radicalNote.getNote().trim();
                    if (radicalName.length() > 1) {
                        radicalName = radicalName.substring(0, 1).toUpperCase() + radicalName.substring(1);
                    }
                }
            }
            dbRadicalNote.close();
        }
        return radicalName;
    }
    public String getPosition() {
        return position;
    }
    public HashMap getExtras() {
        return extras;
    }
    public Long getRowId()
    {
        return this.rowId;
    }

    public int getStrokeCount() {
        return strokeCount;
    }
    /**
     * Splits the drawing on '#' and parses each segment with one shared SvgPathParser, returning
     * the results in segment order. A drawing with no '#' yields a single entry, and an empty
     * drawing still passes one empty string to the parser.
     */
    public ArrayList getDrawingPaths()
    {
        ArrayList paths = new ArrayList();

        String[] individualPaths = this.getDrawing().split("\\#");

        SvgPathParser parser = new SvgPathParser();
        for (String individualPath : individualPaths) {
            paths.add(parser.parse(individualPath));
        }

        return paths;
    }

    public String getVariants() {
        return variants;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /* Used for example to load french field if we want the description in french */
    public String getDescription(String language)
    {
        // "fr" returns the French text unless it is empty, "en" returns English directly, and any
        // other code returns the traditional text, again falling back to English when it is empty.
        String description;
        if(language.equals("fr"))
            description = (!this.getFrenchDescription().isEmpty()) ? this.getFrenchDescription() : this.getEnglishDescription();
        else if(language.equals("en"))
            description = this.getEnglishDescription();
        else
            description = (!this.getTraditionalDescription().isEmpty()) ? this.getTraditionalDescription() : this.getEnglishDescription();
        return description;
    }

    public String getEnglishDescription() {
        return englishDescription;
    }

    public String getFrenchDescription() {
        return frenchDescription;
    }

    public String getTraditionalDescription() {
        return traditionalDescription;
    }

    public String getDrawing() {
        return drawing;
    }

    public String getElement() {
        return element;
    }

    /**
     * Groups outside 1 to 5, such as 0, leave the result at 0, which is not a valid resource id,
     * so callers must check for it before resolving the string.
     */
    public int getFrequencyLabel() {
        int frequencyLabel=0;
        switch(this.getFrequencyGroup()){
            case 1: frequencyLabel = R.string.radical_frequency_very_frequent; break;
            case 2: frequencyLabel = R.string.radical_frequency_frequent; break;
            case 3: frequencyLabel = R.string.radical_frequency_occasional; break;
            case 4: frequencyLabel = R.string.radical_frequency_rarely; break;
            case 5: frequencyLabel = R.string.radical_frequency_hardly_ever; break;
        }
        return frequencyLabel;
    }

    public int getFrequencyGroup() {
        return frequencyGroup;
    }

    /**
     * Uses the same group mapping as getFrequencyLabel, from an up arrow for group 1 to a down
     * arrow for group 5; any other group returns 0.
     */
    public int getFrequencyIcon(){
        int drawableFrequency = 0;
        switch(this.getFrequencyGroup()){
            case 1:
                drawableFrequency = R.drawable.ic_arrow_up;
                break;

            case 2:
                drawableFrequency = R.drawable.ic_arrow_up_right;
                break;

            case 3:
                drawableFrequency = R.drawable.ic_arrow_right;
                break;

            case 4:
                drawableFrequency = R.drawable.ic_arrow_down_right;
                break;

            case 5:
                drawableFrequency = R.drawable.ic_arrow_down;
                break;
        }
        return drawableFrequency;
    }
    /**
     * Computes the share of the 6355 kanji that contain this radical, rounded to two decimals by
     * scaling by 100, rounding and dividing back. For 500 occurrences, 500*100/6355 = 7.8678...,
     * times 100 is 786.78, which rounds to 787 and gives "500 kanji  (7.87%)". A count of 0 or
     * less skips the division and reports 0.0.
     */
    public String getKanjiPercentage(){
        double value = 0.00;
        if(this.getOccurrenceGeneral() > 0)
            value = Math.round((double) this.getOccurrenceGeneral()*100/(double) this.totalKanji * 100) / (double) 100;
        return this.getOccurrenceGeneral()+" kanji  (" + String.valueOf(value) + "%)";
    }

    /* Get kanji entries matching the given field value, optionally shuffled */
    public ArrayList queryRadicalList(KanjiDb dbHelper,String tableKanji,String sourceField,String searchValue,boolean shuffle){
        // Fetches rows of the given table where sourceField matches searchValue and wraps each row
        // in a KanjiEntry. The cursor is rewound to -1 so the moveToNext loop starts at the first
        // row. It is closed before the optional shuffle, which works only on the in-memory list.
        ArrayList mRadicalKanjiList = new ArrayList();
        Cursor mRadicalCursor = dbHelper.fetchWhereLimited(tableKanji, sourceField, searchValue, null);
        mRadicalCursor.moveToPosition(-1);
        while(mRadicalCursor.moveToNext()) mRadicalKanjiList.add(new KanjiEntry(mRadicalCursor));
        mRadicalCursor.close();
        if(shuffle) {
            if (mRadicalKanjiList.size() > 0) Collections.shuffle(mRadicalKanjiList, new Random());
        }
        return mRadicalKanjiList;
    }

    /**
     * Follows the same language rule as getDescription: the French and traditional meanings fall
     * back to English when empty, and English is returned as is.
     */
    public String getMeaning(String language)
    {
        String meaning;
        if(language.equals("fr"))
            meaning = (!this.getFrenchMeaning().isEmpty()) ? this.getFrenchMeaning() : this.getEnglishMeaning();
        else if(language.equals("en"))
            meaning = this.getEnglishMeaning();
        else
            meaning = (!this.getTraditionalMeaning().isEmpty()) ? this.getTraditionalMeaning() : this.getEnglishMeaning();
        return meaning;
    }

    public String getEnglishMeaning() {
        return this.englishMeaning;
    }

    public String getFrenchMeaning() {
        return this.frenchMeaning;
    }

    public String getTraditionalMeaning() {
        return this.traditionalMeaning;
    }

    public String getName() {
        return this.name;
    }
    public String getNameRomaji() {
        return this.nameRomaji;
    }
    public int getNumber() {
        return this.number;
    }


    public int getOccurrenceGeneral() {
        return occurrenceGeneral;
    }

    public int getOccurrenceN1() {
        return occurrenceN1;
    }

    public int getOccurrenceN2() {
        return occurrenceN2;
    }

    public int getOccurrenceN3() {
        return occurrenceN3;
    }

    public int getOccurrenceN4() {
        return occurrenceN4;
    }

    public int getOccurrenceN5() {
        return occurrenceN5;
    }

    public int getOccurrenceJ1() {
        return occurrenceJ1;
    }

    public int getOccurrenceJ2() {
        return occurrenceJ2;
    }
}
