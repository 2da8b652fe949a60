/*
 * Holds one grammar sheet read from a database cursor row: titles, descriptions and contents in
 * three languages, level numbers, counters, flags and the referenced verbs. The text getters pick
 * a field by language code and fall back to English when the translated field is empty.
 * getAverageScore matches the referenced verbs against the shared ReviewStats.scores map.
 */
package app.grammar2;

import app.verb.ReviewStats;

import android.database.Cursor;

import java.util.ArrayList;

public class GrammarEntry
{
    /**
     * Not read from the cursor; it keeps the empty string unless set elsewhere.
     */
    public String tag = "";

    public Long id;
    public String titleEn;
    public String titleFr;
    public String titleTrad;
    public String descriptionEn;
    public String descriptionFr;
    public String descriptionTrad;
    public String contentEn;
    public String contentFr;
    public String contentTrad;
    public int grade;
    public int jlpt;
    public int favorite;
    public int tracking;
    public int premium;
    /**
     * Verb keys split from the ref_verbs column; they are looked up in ReviewStats.scores by
     * getAverageScore.
     */
    public ArrayList refVerbs;

    public int rightCount;
    public int wrongCount;

    /**
     * Every column is found with getColumnIndexOrThrow, so a query lacking any of them throws
     * IllegalArgumentException rather than leaving a field unset. The cursor must already be
     * positioned on a row.
     */
    public GrammarEntry(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        titleEn = cursor.getString(cursor.getColumnIndexOrThrow("titre_en"));
        titleFr = cursor.getString(cursor.getColumnIndexOrThrow("titre_fr"));
        titleTrad = cursor.getString(cursor.getColumnIndexOrThrow("titre_trad"));

        descriptionEn = cursor.getString(cursor.getColumnIndexOrThrow("description_en"));
        descriptionFr = cursor.getString(cursor.getColumnIndexOrThrow("description_fr"));
        descriptionTrad = cursor.getString(cursor.getColumnIndexOrThrow("description_trad"));

        contentEn = cursor.getString(cursor.getColumnIndexOrThrow("contenu_en"));
        contentFr = cursor.getString(cursor.getColumnIndexOrThrow("contenu_fr"));
        contentTrad = cursor.getString(cursor.getColumnIndexOrThrow("contenu_trad"));

        grade = cursor.getInt(cursor.getColumnIndexOrThrow("grade"));
        jlpt = cursor.getInt(cursor.getColumnIndexOrThrow("jlpt"));

        rightCount = cursor.getInt(cursor.getColumnIndexOrThrow("right"));
        wrongCount = cursor.getInt(cursor.getColumnIndexOrThrow("wrong"));

        tracking = cursor.getInt(cursor.getColumnIndexOrThrow("tracking"));
        favorite = cursor.getInt(cursor.getColumnIndexOrThrow("favorite"));
        premium = cursor.getInt(cursor.getColumnIndexOrThrow("premium"));

        // ref_verbs is pipe-separated, and the pipe is escaped because split takes a regex. Empty
        // pieces are dropped, so "a||b|" gives [a, b] and an empty column gives an empty list.
        String refVerbStr = cursor.getString(cursor.getColumnIndexOrThrow("ref_verbs"));
        refVerbs = new ArrayList();
        if (refVerbStr.length() > 0) {
            String[] refVerbsExplode = refVerbStr.split("\\|");
            for (String verb : refVerbsExplode) {
                if (verb.length() > 0) {
                    refVerbs.add(verb);
                }
            }
        }
    }

    /**
     * Any code other than "fr" or "en" selects the translated text, with English used when it is
     * empty. getDescription and getTitle follow the same rule.
     */
    public String getContent(String language)
    {
        String finalContent;
        if (language.equals("fr")) {
            finalContent = contentFr;
        } else if (language.equals("en")) {
            finalContent = contentEn;
        } else {
            if (contentTrad.isEmpty()) {
                finalContent = contentEn;
            } else {
                finalContent = contentTrad;
            }
        }
        return finalContent;
    }

    public String getDescription(String language)
    {
        String finalDescription;
        if (language.equals("fr")) {
            finalDescription = descriptionFr;
        } else if (language.equals("en")) {
            finalDescription = descriptionEn;
        } else {
            if (descriptionTrad.isEmpty()) {
                finalDescription = descriptionEn;
            } else {
                finalDescription = descriptionTrad;
            }
        }
        return finalDescription;
    }

    public int getFavorite()
    {
        return favorite;
    }

    public void setFavorite(int newValue)
    {
        favorite = newValue;
    }

    public Long getId()
    {
        return id;
    }

    public int getGrade()
    {
        return grade;
    }

    public int getJlpt()
    {
        return jlpt;
    }

    public int getPremium()
    {
        return premium;
    }

    public ArrayList getRefVerbs()
    {
        return refVerbs;
    }

    public String getTitle(String language)
    {
        String finalTitle;
        if (language.equals("fr")) {
            finalTitle = titleFr;
        } else if (language.equals("en")) {
            finalTitle = titleEn;
        } else {
            if (titleTrad.isEmpty()) {
                finalTitle = titleEn;
            } else {
                finalTitle = titleTrad;
            }
        }
        return finalTitle;
    }

    public int getTracking()
    {
        return tracking;
    }

    /**
     * Average score of the referenced verbs.
     * @return -1 if no data
     */
    public int getAverageScore()
    {
        int average = 0, total = 0, count = 0;
        // Verbs with no entry in the scores map are skipped and do not count toward the average.
        if (getRefVerbs().size() > 0) {
            if (ReviewStats.scores != null) {
                for (String verb : (ArrayList<String>) getRefVerbs()) {
                    if (ReviewStats.scores.containsKey(verb)) {
                        total += ((Integer) ReviewStats.scores.get(verb)).intValue();
                        count++;
                    }
                }
            }
        }
        // total / count is integer division, so Math.floor changes nothing: scores 3 and 4 give 7
        // / 2 = 3. If matches exist but their sum is 0 or less, the result stays 0. With no match,
        // or with no scores map at all, it is -1.
        if (total > 0 && count > 0) {
            average = (int) Math.floor(total / count);
        } else if (count == 0) {
            average = -1;
        }
        return average;
    }

    /**
     * Only the value 1 counts as favorite; any other number reads as false.
     */
    public boolean isFavorite()
    {
        return (favorite == 1);
    }
}
