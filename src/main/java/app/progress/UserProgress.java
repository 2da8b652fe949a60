/*
 * Reads one user-progress row from a database Cursor into public string fields and reports how
 * many days have passed since the stored last-update date. The constructor takes the values of the
 * cursor's current row by column name, and getColumnIndexOrThrow throws IllegalArgumentException
 * if any listed column is absent. daysSinceUpdate reads lastUpdate through its getter as a
 * yyyy-MM-dd date and compares it with today.
 */
package app.progress;

import android.database.Cursor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserProgress
{
    public String hiraganaLearned;
    public String katakanaLearned;
    public String kanjiLearned;
    public String wordsLearned;
    public long id;
    public String login;
    public String points;
    public String lastUpdate;
    public String rank;
    public String beltLevel;

    /**
     * The cursor must already be positioned on a row; only that row is read, and the cursor is
     * neither moved nor closed here.
     */
    public UserProgress(Cursor cursor)
    {
        //we basically map database columns directly to class vars with this constructor
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        login = cursor.getString(cursor.getColumnIndexOrThrow("login"));
        rank = cursor.getString(cursor.getColumnIndexOrThrow("classement"));
        beltLevel = cursor.getString(cursor.getColumnIndexOrThrow("niveau_ceinture"));
        points = cursor.getString(cursor.getColumnIndexOrThrow("points"));
        hiraganaLearned = cursor.getString(cursor.getColumnIndexOrThrow("hiragana_appris"));
        katakanaLearned = cursor.getString(cursor.getColumnIndexOrThrow("katakana_appris"));
        kanjiLearned = cursor.getString(cursor.getColumnIndexOrThrow("kanji_apprus"));
        wordsLearned = cursor.getString(cursor.getColumnIndexOrThrow("mots_appris"));
        lastUpdate = cursor.getString(cursor.getColumnIndexOrThrow("derniere_miseajour"));
    }

    /**
     * Get number of days since the last update, or -1 if it was updated today
     * @return int
     */
    public int daysSinceUpdate()
    {
        int compare = 0;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();

        //get stored date
        String storedDate = this.getLastUpdate();

        // Compares text, not dates: a stored value equal to today's date formatted as yyyy-MM-dd
        // gives -1. A null lastUpdate throws NullPointerException here.
        if(!storedDate.equals(dateFormat.format(date)))
        {
            try
            {
                // The parsed date is midnight while now keeps its time of day, and integer
                // division drops partial days. For example, yesterday's date at 10:00 today gives
                // 34 hours, which is 1 day.
                long diff = date.getTime() - dateFormat.parse(storedDate).getTime();
                compare = (int) (diff / (24 * 60 * 60 * 1000));
            } catch (ParseException e) {
                // On a parse failure compare stays 0, so 0 is returned.
                e.printStackTrace();
            }

            // A future date gives a negative difference, which is made positive. Tomorrow's date
            // at 10:00 gives -14 hours, which truncates to 0.
            if(compare < 0)
            {
                compare= compare * -1;
            }
        }
        else
        {
            // -1 marks the same day, which keeps it apart from the 0 returned for a different date
            // less than a day away or for a parse failure.
            compare = -1;
        }

        return compare;
    }


    public String getRank()
    {
        return rank;
    }

    public String getLastUpdate()
    {
        return lastUpdate;
    }

    public String getHiraganaLearned()
    {
        return hiraganaLearned;
    }

    public String getKanjiLearned()
    {
        return kanjiLearned;
    }

    public String getKatakanaLearned()
    {
        return katakanaLearned;
    }

    public String getWordsLearned()
    {
        return wordsLearned;
    }

    public String getPoints()
    {
        return points;
    }
}
