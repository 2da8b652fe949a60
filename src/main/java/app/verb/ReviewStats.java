/*
 * Turns stored answer results into a success percentage per inflection code, then averages those
 * percentages per English category. Both tables are kept in shared static fields.
 * computeScorePercentages fills scores and then calls computeAverageScores, which reads scores, so
 * scores must be set before the averages can be computed. Flection rows are read through
 * GrammarEntry only to map each code to its category.
 */
package app.verb;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import app.database.VerbFlectionDao;
import app.database.VerbResultDao;

/**
 * Per-inflection success rates and per-category averages
 */

public abstract class ReviewStats {

    /**
     * scores maps an inflection code to a 0 to 100 percentage, and averageScores maps a category
     * name to an integer average. Each is replaced by a new table, never updated in place.
     */
    public static Hashtable scores, averageScores;

    public static void computeAverageScores(VerbFlectionDao vfd) {
        Hashtable<String,Integer> ret = new Hashtable<>();
        Hashtable<String,String> codesToCategories = new Hashtable<>();
        Hashtable<String,ArrayList> categoriesScores = new Hashtable<>();
        // get flections list
        Cursor flectionCursor = vfd.getAllFlections(null);
        if(flectionCursor != null && flectionCursor.getCount() > 0) {
            // Moving before the first row lets the moveToNext loop visit every row, starting with
            // the first.
            flectionCursor.moveToPosition(-1);
            while (flectionCursor.moveToNext()) {
                // get grammar entry
                GrammarEntry ge = new GrammarEntry(flectionCursor);
                // If two rows share a code, the later row's category wins.
                codesToCategories.put(ge.getCode(), ge.getCategoryEn());
            }
        }
        if(flectionCursor != null && !flectionCursor.isClosed()) {
            flectionCursor.close();
        }
        // get scores per category
        for (Object o : scores.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String key = String.valueOf(entry.getKey());
            Integer value = Integer.parseInt(String.valueOf(entry.getValue()));
            // A code with no flection row gives the key "null" through String.valueOf, so such
            // codes are averaged together under that key.
            String category = String.valueOf(codesToCategories.get(key));
            if(!categoriesScores.containsKey(category)) {
                categoriesScores.put(category, new ArrayList());
            }
            ArrayList temp = categoriesScores.get(category);
            temp.add(value);
            categoriesScores.put(category, temp);
        }
        // get average scores
        for (Object o : categoriesScores.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String key = String.valueOf(entry.getKey());
            ArrayList scoresList = categoriesScores.get(key);
            int total = 0;
            for(Object o2 : scoresList) {
                Integer thisScore = (Integer) o2;
                total += thisScore;
            }
            int value = 0;
            if(total > 0) {
                // Integer division already truncates, so floor changes nothing. For example,
                // scores 50, 67 and 100 give 217 / 3 = 72, and an all-zero list gives 0.
                value = (int) Math.floor(total/scoresList.size());
            }
            ret.put(key, value);
        }
        // store it
        averageScores = ret;
    }

    public static void computeScorePercentages(VerbResultDao vrd, VerbFlectionDao vfd) {
        Hashtable<String,Integer> ret = new Hashtable<>();
        // With no result DAO, scores becomes an empty table and the averages are then computed
        // over nothing.
        if(vrd != null) {
            // The loop below groups consecutive rows with the same code, so all rows for a code
            // must arrive together or that code's entry is overwritten by a later group.
            Cursor resultCursor = vrd.queryResults(null, "inflection_code", null, null);
            if(resultCursor != null && resultCursor.getCount() > 0) {
                resultCursor.moveToPosition(-1);
                String previousCode = "";
                int rightAnswers = 0;
                int wrongAnswers = 0;
                while(resultCursor.moveToNext()) {
                    String thisCode = resultCursor.getString(resultCursor.getColumnIndexOrThrow("inflection_code"));
                    String thisSync = resultCursor.getString(resultCursor.getColumnIndexOrThrow("sync_tag"));
                    Integer right = resultCursor.getInt(resultCursor.getColumnIndexOrThrow("right"));
                    Integer wrong = resultCursor.getInt(resultCursor.getColumnIndexOrThrow("wrong"));
                    // The first row seeds previousCode, so no empty group is flushed before any
                    // row has been counted.
                    if(previousCode == "") {
                        previousCode = thisCode;
                    }
                    // A new code closes the previous group. For rows A(3,1), A(1,1), B(0,2), code
                    // A gets 400 / 6 = 66 when B is reached.
                    if(!thisCode.equals(previousCode)) { // push total from previous code
                        int total = rightAnswers + wrongAnswers;
                        int successRate;
                        if(total > 0) {
                            // The percentage uses integer division and rounds down; 2 right out of
                            // 3 gives 200 / 3 = 66, and a group with no answers gives 0.
                            successRate = (int) Math.floor(rightAnswers * 100) / total;
                        } else {
                            successRate = 0;
                        }
                        ret.put(previousCode, successRate);
                        previousCode = thisCode;
                        rightAnswers = 0;
                        wrongAnswers = 0;
                    }
                    rightAnswers += right;
                    wrongAnswers += wrong;

                    // The last row has no following code change to trigger a flush, so its group
                    // is stored here; in the example, B gets 0 / 2 = 0.
                    if(resultCursor.isLast()) {
                        int total = rightAnswers + wrongAnswers;
                        int successRate;
                        if(total > 0) {
                            successRate = (int) Math.floor(rightAnswers * 100) / total;
                        } else {
                            successRate = 0;
                        }
                        ret.put(thisCode, successRate);
                    }
                }
            }
            if(resultCursor != null) {
                resultCursor.close();
            }
        }
        // store it
        scores = ret;
        // get average scores
        computeAverageScores(vfd);
    }
}
