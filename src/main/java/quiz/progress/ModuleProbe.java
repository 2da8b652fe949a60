/*
 * Finds which module and skill pair has tracked study entries. findModuleWithItems opens all five
 * tracking stores once and walks PROBE_TYPES in priority order. For each pair, countEntries counts
 * the rows that the matching store returns from queryByCompetence for that skill, and the first
 * pair with a positive count is returned. Every store is released in a finally block, including
 * when a match returns early or an open call throws.
 */
package quiz.progress;

import android.content.Context;
import android.database.Cursor;

import app.database.KanaTrackingDb;
import app.database.KanjiTrackingQuery;
import app.database.PhrasesTrackingDb;
import app.database.RadicalDao;
import app.database.VocabularyTrackingDao;

public final class ModuleProbe {
    /**
     * Array order sets the priority: kana, kanji, vocabulary, radicals, then phrases, with
     * skill 0 before skill 1 for each. Module ids must match the cases in countEntries.
     */
    public static final ModuleType[] PROBE_TYPES = new ModuleType[]{
            new ModuleType(4, 0),
            new ModuleType(4, 1),
            new ModuleType(5, 0),
            new ModuleType(5, 1),
            new ModuleType(1, 0),
            new ModuleType(1, 1),
            new ModuleType(13, 0),
            new ModuleType(13, 1),
            new ModuleType(0, 0),
            new ModuleType(0, 1)
    };

    public final Context context;

    /**
     * Keeps the application context. A null argument leaves context null, and findModuleWithItems
     * then returns null without opening anything.
     */
    public ModuleProbe(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /**
     * Delegates with no extra work, so both methods return the same pair.
     */
    public ModuleType getModuleWithItems() {
        return findModuleWithItems();
    }

    // Returns the first module/skill pair that has tracked entries, or null.
    public final ModuleType findModuleWithItems() {
        if (context == null) return null;

        KanaTrackingDb kanaTrackingDb = null;
        KanjiTrackingQuery kanjiTrackingQuery = null;
        RadicalDao radicalDao = null;
        VocabularyTrackingDao vocabularyTrackingDao = null;
        PhrasesTrackingDb phrasesTrackingDb = null;
        // If an open call throws, the stores opened before it are still released below, because
        // the release helpers skip the ones that are still null.
        try {
            kanaTrackingDb = new KanaTrackingDb(context).open3();
            kanjiTrackingQuery = new KanjiTrackingQuery(context).withDatabase();
            radicalDao = new RadicalDao(context).open6();
            vocabularyTrackingDao = new VocabularyTrackingDao(context).open2();
            phrasesTrackingDb = new PhrasesTrackingDb(context).open4();

            // The first match wins, so any kana entry at skill 0 hides every later module. Null
            // array entries are skipped.
            for (ModuleType moduleType : PROBE_TYPES) {
                if (moduleType != null && countEntries(moduleType, kanaTrackingDb, kanjiTrackingQuery,
                        radicalDao, vocabularyTrackingDao, phrasesTrackingDb) > 0) {
                    return moduleType;
                }
            }
            return null;
        } finally {
            releaseKana(kanaTrackingDb);
            releaseKanji(kanjiTrackingQuery);
            releaseRadicals(radicalDao);
            releaseVocabulary(vocabularyTrackingDao);
            releasePhrases(phrasesTrackingDb);
        }
    }

    /**
     * Opens nothing itself and reuses the stores passed in, which the caller keeps ownership of. A
     * null type, a null store for the type's id, or an id other than 4, 5, 1, 0 or 13 all give 0.
     */
    public final int countEntries(ModuleType moduleType,
                                  KanaTrackingDb kanaTrackingDb,
                                  KanjiTrackingQuery kanjiTrackingQuery,
                                  RadicalDao radicalDao,
                                  VocabularyTrackingDao vocabularyTrackingDao,
                                  PhrasesTrackingDb phrasesTrackingDb) {
        if (moduleType == null) return 0;
        Cursor cursor = null;
        try {
            switch (moduleType.getModuleId()) {
                case 4: // kana
                    if (kanaTrackingDb != null)
                        cursor = kanaTrackingDb.queryByCompetence(moduleType.getSkill());
                    break;
                case 5: // kanji
                    if (kanjiTrackingQuery != null)
                        cursor = kanjiTrackingQuery.queryByCompetence(moduleType.getSkill());
                    break;
                case 1: // vocabulary
                    if (vocabularyTrackingDao != null)
                        cursor = vocabularyTrackingDao.queryByCompetence(moduleType.getSkill());
                    break;
                case 0: // phrases
                    if (phrasesTrackingDb != null)
                        cursor = phrasesTrackingDb.queryByCompetence(moduleType.getSkill());
                    break;
                case 13: // radicals
                    if (radicalDao != null)
                        cursor = radicalDao.queryByCompetence(moduleType.getSkill());
                    break;
                default:
                    break;
            }
            // A negative getCount is clamped to 0, and the cursor is closed in finally whether or
            // not counting succeeds.
            return cursor == null ? 0 : Math.max(0, cursor.getCount());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each release helper accepts null, so the finally block in findModuleWithItems can call all
     * five without checks.
     */
    public static void releaseKana(KanaTrackingDb database) {
        if (database != null) {
            database.closeAdapter();
        }
    }

    public static void releaseKanji(KanjiTrackingQuery database) {
        if (database != null) {
            database.reload();
        }
    }

    public static void releaseVocabulary(VocabularyTrackingDao database) {
        if (database != null) {
            database.closeDatabase();
        }
    }

    public static void releaseRadicals(RadicalDao database) {
        if (database != null) {
            database.reset();
        }
    }

    public static void releasePhrases(PhrasesTrackingDb database) {
        if (database != null) {
            database.closeAdapter();
        }
    }
}
