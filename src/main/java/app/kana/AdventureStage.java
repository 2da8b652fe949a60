/*
 * Represents one stage of a world-and-stage adventure map, filled from a database cursor row whose
 * short column names are mapped to fields in the constructor. Besides plain getters it derives
 * values from the stored data. These are a score bounded to within 25% of the stage score, the
 * list of level codes split from a pipe-separated string, a numeric level type chosen from the
 * first code's letter and the unlock flag, and localized world and stage titles. Only state has a
 * setter, and it changes the in-memory object alone.
 */
package app.kana;

import android.content.Context;
import android.database.Cursor;

import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.Arrays;

public class AdventureStage {

    public Long rowId;

    public int world; // niveau
    public int stage; // étape
    public int order;

    public String titleEn;
    public String titleFr;
    public String levelCodes;
    public boolean unlocked;
    /**
     * Four clear flags read from columns cl0 to cl3; only cleared1 to cleared3 have accessors.
     */
    public boolean cleared0;
    public boolean cleared1;
    public boolean cleared2;
    public boolean cleared3;
    public float score;
    public int questionCount;
    public int state;

    /**
     * Reads the row the cursor currently points at; every named column must be present or
     * getColumnIndexOrThrow throws IllegalArgumentException. Integer flag columns become true only
     * for exactly 1, so 0, 2 or any other value reads as false.
     */
    public AdventureStage(Cursor cursor) {

        this.rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id")); // row id
        this.world = cursor.getInt(cursor.getColumnIndexOrThrow("ni")); // niveau
        this.stage = cursor.getInt(cursor.getColumnIndexOrThrow("et")); // etape
        this.titleEn = cursor.getString(cursor.getColumnIndexOrThrow("titre_en"));
        this.titleFr = cursor.getString(cursor.getColumnIndexOrThrow("titre_fr"));
        this.levelCodes = cursor.getString(cursor.getColumnIndexOrThrow("e")); // niveaux impliqués
        this.order = cursor.getInt(cursor.getColumnIndexOrThrow("o"));
        this.unlocked = cursor.getInt(cursor.getColumnIndexOrThrow("fk")) == 1;
        this.score = cursor.getFloat(cursor.getColumnIndexOrThrow("sg"));
        this.questionCount = cursor.getInt(cursor.getColumnIndexOrThrow("nq"));
        this.cleared0 = cursor.getInt(cursor.getColumnIndexOrThrow("cl0")) == 1;
        this.cleared1 = cursor.getInt(cursor.getColumnIndexOrThrow("cl1")) == 1;
        this.cleared2 = cursor.getInt(cursor.getColumnIndexOrThrow("cl2")) == 1;
        this.cleared3 = cursor.getInt(cursor.getColumnIndexOrThrow("cl3")) == 1;
        this.state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
    }

    /**
     * Scales the stage score by (1 + base) and clamps the result to between 75% and 125% of the
     * score. With score 100, base 0.1 gives 110, base 0.4 gives 140 clamped down to 125, and base
     * -0.5 gives 50 raised to 75.
     */
    public float clampToRange(float base) {
        float minScore = 0.75f * getScore();
        float maxScore = 1.25f * getScore();
        float workingScore = getScore() * (1 + base);
        return Math.max(minScore, Math.min(workingScore, maxScore));
    }

    public float getScore() {
        return score;
    }

    public String getLevelCodes() {
        return levelCodes;
    }

    public ArrayList getLevelCodeList() {
        if (getLevelCodes().isEmpty()) return new ArrayList();
        // Splits on a literal pipe, escaped because split takes a regex, so "w1|w2" yields the two
        // entries w1 and w2.
        String[] levels = getLevelCodes().split("\\|");
        // retourner une Array qui gère mieux ajout et suppression
        return new ArrayList(Arrays.asList(levels));
    }

    public Integer getStage() {
        return stage;
    }

    public Integer getState() {
        return state;
    }

    public Long getRowId() {
        return rowId;
    }

    public Integer getQuestionCount() {
        return questionCount;
    }

    public Integer getWorld() {
        return world;
    }

    /**
     * Maps worlds 1 to 7 to string resources; any other world number gets the fixed text instead
     * of a resource lookup.
     */
    public String getAdventureName(Context context) {
        String adventureName;
        switch (getWorld()) {
            case 1:
                adventureName = context.getString(R.string.kana_spdrdg_adventure_1);
                break;
            case 2:
                adventureName = context.getString(R.string.kana_spdrdg_adventure_2);
                break;
            case 3:
                adventureName = context.getString(R.string.kana_spdrdg_adventure_3);
                break;
            case 4:
                adventureName = context.getString(R.string.kana_spdrdg_adventure_4);
                break;
            case 5:
                adventureName = context.getString(R.string.kana_spdrdg_adventure_5);
                break;
            case 6:
                adventureName = context.getString(R.string.kana_spdrdg_adventure_6);
                break;
            case 7:
                adventureName = context.getString(R.string.kana_spdrdg_adventure_7);
                break;
            default:
                adventureName = "LEVEL NOT DEFINED";
                break;
        }
        return adventureName;
    }

    public Integer getOrder() {
        return order;
    }

    /**
     * Returns 2 when the first code starts with 'p', 1 when it starts with 'w' and the stage is
     * unlocked, and 0 otherwise, including a locked 'w' stage or a null or empty code string.
     */
    public int getLevelType() {
        if (levelCodes == null || levelCodes.isEmpty()) return 0;
        String[] levels = levelCodes.split("\\|");
        // This check matters for strings made only of separators: "|".split drops trailing empty
        // strings and returns an empty array.
        if (levels.length <= 0) return 0;
        if (levels[0].charAt(0) == 'p') return 2;
        if (levels[0].charAt(0) == 'w') {
            if (isUnlocked()) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Only the exact code "fr" selects the French title; every other language, including a code
     * such as "fr-FR", gets the English one.
     */
    public String getTitle(String language) {
        String title;
        if (language.equals("fr")) {
            title = titleFr;
        } else {
            title = titleEn;
        }
        return title;
    }

    public boolean isCleared1() {
        return cleared1;
    }

    public boolean isCleared2() {
        return cleared2;
    }

    public boolean isCleared3() {
        return cleared3;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    /**
     * Updates only this object's field; nothing here writes the new state back to the database.
     */
    public void setState(Integer state) {
        this.state = state;
    }
}
