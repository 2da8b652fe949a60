/*
 * Reads and searches the vocabulary table of the app's SQLite database, returning Android cursors
 * that are already moved to their first row. The shared `database` field is filled by
 * openDatabase() from the DatabaseHelper singleton, and every query method dereferences it, so
 * openDatabase() must run before any lookup. Two helpers recur throughout: activeFilter()
 * restricts results to active words, and the per-language ordering puts niv, jlpt and the gloss
 * column of the display language first. Id lists are bound as placeholders, or split into chunks
 * of 900 and merged when large, to stay under SQLite's bind-variable limit. reset() blanks every
 * local translation and then calls notifyChanged().
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Log;

import com.dorrevio.android.jasensei.JaSenseiApplication;

import app.kana.KanaConverter;
import app.prefs.AppPreferences;
import app.reset.Resettable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Table vocabulary : accès aux mots.
 *
 */
public class VocabularyDao implements Resettable {

	public static final AtomicBoolean initialized = new AtomicBoolean(false);
	/**
	 * Null until openDatabase() runs; every query below reads it directly.
	 */
	public SQLiteDatabase database;
	public final Context context;

	/**
	 * Only stores the context; no database is opened here.
	 */
	public VocabularyDao(Context context) {
		this.context = context; 
	}
	
	/**
	 * Returns a real cursor with all the table's columns but no rows, because the condition 1=0 is
	 * always false, so callers can still look up column indexes by name. A null sortOrder falls
	 * back to ordering by _id. It needs an open database like any other query.
	 */
	private Cursor emptyCursor(String sortOrder) {
	    return database.query(
	        false,          // distinct
	        "vocabulary",          // table
	        null,           // colonnes (null = *)
	        "1=0",          // where impossible
	        null,           // whereArgs
	        null,           // groupBy
	        null,           // having
	        sortOrder == null ? COL_ID : sortOrder, // orderBy
	        null            // limit
	    );
	}

    /**
     * Builds a column-restricted FTS phrase query. Inner double quotes are doubled so they cannot
     * end the phrase early: col mot_en with value a"b gives mot_en:"a""b". A null value gives
     * col:"". Callers that want prefix matching add * to the value, so "chat*" ends up inside the
     * quotes.
     */
    public static String ftsColumnMatch(String col, String value) {
        String v = (value == null) ? "" : value.replace("\"", "\"\"");
        return col + ":\"" + v + "\"";
    }
    
	// --- Colonnes utiles ---------------------------------------------------
    private static final String COL_ID          = "_id";
    /**
     * These names are shared by every query below; the tracking joins alias each column to its own
     * name, so joined rows expose the same names that SELECT * would.
     */
    private static final String COL_KANJI       = "mot_kanji";
    private static final String COL_KANA        = "mot_kana";
    private static final String COL_ROMAJI      = "mot_romaji";
    private static final String COL_NATURE      = "nature";
    private static final String COL_MOT_EN      = "mot_en";
    private static final String COL_MOT_FR      = "mot_fr";
    private static final String COL_MOT_TRAD    = "mot_trad";
    private static final String COL_INFO        = "info";
    private static final String COL_CMT_EN      = "commentaire_en";
    private static final String COL_CMT_FR      = "commentaire_fr";
    private static final String COL_CMT_TRAD    = "commentaire_trad";
    private static final String COL_JLPT        = "jlpt";
    private static final String COL_NIV         = "niv";
    private static final String COL_KJTL        = "kjtl";
    private static final String COL_M_VB        = "m_vb";
    private static final String COL_M_A         = "m_a";
    private static final String COL_M_VC        = "m_vc";
    private static final String COL_IM          = "im";
    
    // filtre des mots actifs (m_vc=1) selon l'application
    public static String activeFilter(Context ctx, String alias) {
        // With an alias the column is qualified for joined queries: "k" gives k.m_vc=1. When
        // JaSenseiApplication.isSamuraiUnlimited(ctx) is true the filter is 1=1 and inactive words pass as well.
        if (alias != null && alias.length() > 0) {
            return JaSenseiApplication.isSamuraiUnlimited(ctx) ? "1=1" : alias + ".m_vc=1";
        } else {
            return JaSenseiApplication.isSamuraiUnlimited(ctx) ? "1=1" : "m_vc=1";
        }
    }

    /**
     * Returns n question marks separated by commas, with length 2n-1; n=3 gives "?,?,?". n must be
     * at least 1, since n=0 asks for an array of length -1 and throws NegativeArraySizeException.
     * Every caller here passes a non-empty list.
     */
    private static String placeholders(int n) {
        char[] a = new char[n * 2 - 1];
        // Even indexes get '?' and odd indexes get ','. Because the length is odd, the last slot
        // is always a '?'.
        for (int i = 0; i < a.length; i += 2) {
            a[i] = '?';
            if (i + 1 < a.length) a[i + 1] = ',';
        }
        return new String(a);
    }

    /**
     * Lowercases with Locale.ROOT so the result does not depend on the device locale. It then
     * strips ASCII and full-width spaces, hyphens and dashes, underscores, middle dots and
     * apostrophes. For example "Ko-Nichi Wa" becomes "konichiwa". Null gives "".
     */
    public static String normalizeSearchText(String s) {
        if (s == null) return "";
        return s.toLowerCase(Locale.ROOT)
                .replace(" ", "")
                .replace("　", "")
                .replace("-", "")
                .replace("–", "")
                .replace("—", "")
                .replace("_", "")
                .replace("·", "")
                .replace("・", "")
                .replace("'", "")
                .replace("’", "")
                .replace("ʼ", "");
    }

	// Tri cohérent partout
	public final String sortOrder(Context context) {
	    // Orders by niv ascending, then jlpt descending, then the gloss column of the display
	    // language. Languages other than fr and en sort on mot_trad and then mot_en, so "de" gives
	    // "niv ASC, jlpt DESC, mot_trad ASC, mot_en ASC".
	    String lang = AppPreferences.getLanguage(context);
	    if ("fr".equals(lang)) {
	        return COL_NIV + " ASC, " + COL_JLPT + " DESC, " + COL_MOT_FR + " ASC";
	    } else if ("en".equals(lang)) {
	        return COL_NIV + " ASC, " + COL_JLPT + " DESC, " + COL_MOT_EN + " ASC";
	    } else {
	        return COL_NIV + " ASC, " + COL_JLPT + " DESC, " + COL_MOT_TRAD + " ASC, " + COL_MOT_EN + " ASC";
	    }
	}
    
 	// Vide les traductions locales
 	@Override
 	public void reset() {
 		// Opens first because reset() can run before any other query has set `database`.
 		openDatabase();
 		// Two statements blank mot_trad and commentaire_trad for every row. The columns are set to
 		// empty strings, not NULL.
 		database.execSQL("UPDATE vocabulary SET " + COL_MOT_TRAD + " = ''");
 		database.execSQL("UPDATE vocabulary SET " + COL_CMT_TRAD + " = ''");
     	// Runs only after both updates have been issued.
     	this.notifyChanged();
 	}
  
	public void notifyChanged() {
		// Goes through the helper singleton for this context rather than through this object's
		// `database` field.
		DatabaseHelper.getInstance(context).closeDatabase2();
	}
	
    // =================== Index spécifiques ===================
    public void createIndexes(SQLiteDatabase db) {
        // Bases
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_voc_mot_fr   ON vocabulary (mot_fr COLLATE UNICODE)");
        // IF NOT EXISTS makes repeated calls harmless. An index only serves comparisons and ORDER
        // BY clauses that use the same collation, so the gloss indexes carry UNICODE or NOCASE to
        // match the queries that sort on them.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_voc_mot_en   ON vocabulary (mot_en COLLATE UNICODE)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_voc_mot_trad ON vocabulary (mot_trad COLLATE NOCASE)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_voc_kana     ON vocabulary (mot_kana)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_voc_romaji   ON vocabulary (mot_romaji)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_voc_kanji    ON vocabulary (mot_kanji)");

        // Indexes partiels actifs
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_voc_kana_active   ON vocabulary (mot_kana)   WHERE m_vc=1");
        // These are partial indexes. SQLite can use one only when the query's WHERE implies
        // m_vc=1, which is the text activeFilter() produces in its restricted case; a query
        // filtered by 1=1 cannot use them.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_voc_kanji_active  ON vocabulary (mot_kanji)  WHERE m_vc=1");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_voc_romaji_active ON vocabulary (mot_romaji) WHERE m_vc=1");

        // Tri principal (partiels actifs)
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_voc_fr_active   ON vocabulary (mot_fr COLLATE UNICODE) WHERE m_vc = 1");
        // Partial indexes on the gloss columns let a sort restricted to active words walk the
        // index in order.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_voc_en_active   ON vocabulary (mot_en COLLATE UNICODE) WHERE m_vc = 1");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_voc_trad_active ON vocabulary (mot_trad COLLATE NOCASE ) WHERE m_vc = 1");

        // Conjugation lookup
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_voc_verbs_jlpt ON vocabulary (m_vc, jlpt, mot_romaji)");

        // Refreshes the planner statistics after the indexes exist, so SQLite can choose among
        // them.
        db.execSQL("ANALYZE vocabulary;");
    }

    /**
     * Retourne un Cursor de tous les mots (triés par langue d'affichage),
     * ou le curseur reçu si la base n'est pas ouverte.
     */
    public Cursor queryAll(Cursor aoCursor) {
        // Sorts on the gloss column of the display language only, without the niv/jlpt keys that
        // sortOrder() adds.
        String order = AppPreferences.getLanguage(context).equals("fr")
                ? COL_MOT_FR + " ASC"
                : AppPreferences.getLanguage(context).equals("en")
                ? COL_MOT_EN + " ASC"
                : COL_MOT_TRAD + " ASC, " + COL_MOT_EN + " ASC";

        // If the database is not open, the cursor passed in is returned unchanged, and it may be
        // null.
        Cursor c = aoCursor;
        if (database.isOpen()) {
            c = database.query("vocabulary", null, null, null, null, null, order);
            if (c != null) c.moveToFirst();
        }
        return c;
    }

	/**
	 * Distinct verbs.
	 */
	public Cursor queryConjugableVerbs(Cursor ao_c) {
	    // The same bound caps both the UNION result and the later IN list, so the id count here
	    // never exceeds 900.
	    final int LIMIT_IDS = 900; // sous SQLITE_MAX_VARIABLE_NUMBER
	    // The query has three branches. Godan verbs are natures containing a v5 tag with romaji
	    // ending in u, ichidan verbs are v1 tags with romaji ending in ru, and suru verbs are any
	    // vs tag regardless of romaji. Each branch is limited to active words with jlpt>0.
	    // Wrapping the nature in pipes lets instr find a tag at any position in the pipe-separated
	    // list: "v5k|vt" becomes "|v5k|vt|", which contains "|v5".
	    final String sql =
	        "SELECT id FROM (" +
	        "  SELECT " + COL_ID + " AS id, " + COL_ROMAJI + " AS r FROM vocabulary" +
	        "   WHERE " + activeFilter(context, null) + " AND " + COL_JLPT + ">0 AND instr('|'||" + COL_NATURE + "||'|','|v5')>0" +
	        "     AND " + COL_ROMAJI + " LIKE ? " +
	        "   UNION ALL " +
	        "   SELECT " + COL_ID + " AS id, " + COL_ROMAJI + " AS r FROM vocabulary" +
	        "   WHERE " + activeFilter(context, null) + " AND " + COL_JLPT + ">0 AND instr('|'||" + COL_NATURE + "||'|','|v1')>0" +
	        "     AND " + COL_ROMAJI + " LIKE ? " +
	        "   UNION ALL " +
	        "   SELECT " + COL_ID + " AS id, " + COL_ROMAJI + " AS r FROM vocabulary" +
	        "   WHERE " + activeFilter(context, null) + " AND " + COL_JLPT + ">0 AND instr('|'||" + COL_NATURE + "||'|','|vs')>0" + // suru-verbs
	        ") ORDER BY r ASC LIMIT " + LIMIT_IDS; // borne globale

	    // dédoublonne l’union dans un ordre stable
	    LinkedHashSet<Long> idSet = new LinkedHashSet<>(LIMIT_IDS);
	    // These values bind in order to the two LIKE placeholders, the godan branch and then the
	    // ichidan branch. The suru branch has no placeholder.
	    String[] args = new String[] { "%u", "%ru" };

	    // on exécute l’union, on lit les ids et on ferme le curseur
	    try (Cursor unionCursor = database.rawQuery(sql, args)) {
	        // A word that satisfies two branches appears twice in the union. For example, nature
	        // "v5r|vs" with romaji "hashiru" matches both the godan and suru branches. The
	        // LinkedHashSet keeps only its first position in romaji order.
	        while (unionCursor.moveToNext()) {
	            idSet.add(unionCursor.getLong(0));
	        }
	    }

	    // With no matching verbs the result is an empty cursor with full columns instead of null.
	    if (idSet.isEmpty()) {
	        return emptyCursor(COL_ROMAJI + " ASC");
	    }

	    // On réutilise le chunking existant pour récupérer les colonnes complètes à partir des _id
	    ArrayList<Long> ids = new ArrayList<>(idSet);

	    final Cursor result;
	    // Because of the 900 cap, this single bound IN query always covers the whole id set.
	    if (ids.size() <= LIMIT_IDS) {
	        // une seule requête si ≤ 900
	        StringBuilder where = new StringBuilder(ids.size() * 2 + 1)
	            .append('(').append(placeholders(ids.size())).append(')');
	        // Ids are bound as decimal strings; SQLite compares them against the integer _id
	        // through column affinity.
	        String[] idArgs = new String[ids.size()];
	        for (int i = 0; i < ids.size(); i++) idArgs[i] = String.valueOf(ids.get(i));

	        // The rows are re-sorted by romaji because an IN list does not preserve the order of
	        // the id set.
	        result = database.query(
	            false,
	            "vocabulary",
	            null,
	            COL_ID + " IN " + where,
	            idArgs,
	            null, null, COL_ROMAJI + " ASC", null
	        );
	    } else {
	        // > 900 => On découpe en plusieurs requêtes avec MergeCursor
	        result = queryInChunks(ids, COL_ROMAJI + " ASC");
	    }

	    // The cursor is positioned on its first row, as every single-query lookup here does.
	    if (result != null) {
	        result.moveToFirst();
	    }
	    return result;
	}

    /** Récupère un mot par id. */
    public Cursor findById(long id) {
        // The id is bound as a parameter. If no row has this id, the cursor is empty and
        // moveToFirst() simply returns false.
        Cursor c = database.query(false, "vocabulary",
                null, "_id=?", new String[]{ String.valueOf(id) },
                null, null, "_id", null);
        if (c != null) c.moveToFirst();
        return c;
    }
    
	public Cursor findByIds (final ArrayList<? extends Number> list, String sortOrder) {
		Cursor c;
		String wereIds;

		// A null sortOrder is replaced with the same per-language gloss ordering that queryAll
		// uses.
		if (sortOrder == null) {
	        String lang = AppPreferences.getLanguage(context);
	        if (lang.equals("fr"))
	            sortOrder = COL_MOT_FR + " ASC";
	        else if (lang.equals("en"))
	            sortOrder = COL_MOT_EN + " ASC";
	        else
	            sortOrder = COL_MOT_TRAD + " ASC, " + COL_MOT_EN + " ASC";
		}

		// A null or empty list yields an empty cursor that still has the table's columns.
		if (list == null || list.isEmpty()) {
			return emptyCursor(sortOrder);
		}

		// IN(...) safe
		if (list.size() <= 900) {
		    // The ids are written inline through each element's toString(), so [3, 7, 12] gives
		    // "(3,7,12)". No bind variables are used on this path.
		    wereIds = "(" + TextUtils.join(",", list) + ")";
		    c = database.query(false, "vocabulary", null, COL_ID + " IN " + wereIds, null, null, null, sortOrder, null);
		    if (c != null) {
		        c.moveToFirst();
		    }
		    // A null cursor is replaced with an empty one, so this branch never returns null.
		    return (c == null) ? emptyCursor(sortOrder) : c;
		} else {
			// Each chunk is sorted on its own. Order therefore holds only within each run of 900,
			// and the merged cursor is not moved to its first row.
			return queryInChunks (list, sortOrder);
		}
	}
	
	/**
	 * Tracking.
	 */
	public Cursor queryTrackedByInterval(ArrayList<? extends Number> ids, int competence, String sortDirection) {
		// An empty list gives an empty cursor ordered by _id.
		if (ids == null || ids.isEmpty())
			return emptyCursor(null);

		// Sous-ordre sécurisé
		String sub = "DESC".equalsIgnoreCase(sortDirection) ? "DESC" : "ASC";

		// orderBy (on qualifie les tables/alias pour lever l'ambiguïté)
	    String languageOrder = "";
	    // Any sortDirection other than DESC, in any case, becomes ASC, so only those two words
	    // reach the SQL. Words with no tracking row have a NULL intervalle; SQLite sorts NULLs
	    // before all values, so they come first when ascending and last when descending.
	    String language = AppPreferences.getLanguage(context);
	    if ("fr".equals(language)) {
	        languageOrder = " ORDER BY t.intervalle " + sub + ", " + COL_MOT_FR + " ASC";
	    } else if ("en".equals(language)) {
	        languageOrder = " ORDER BY t.intervalle " + sub + ", " + COL_MOT_EN + " ASC";
	    } else { // tous les autres
	        languageOrder = " ORDER BY t.intervalle " + sub + ", " + COL_MOT_TRAD + " ASC, " + COL_MOT_EN + " ASC";
	    }

		// Builder le IN avec placeholders (si < limite variable)
		String inClause;
		String[] args;
		// Up to 998 ids plus the competence keeps the bind count at or below 999 variables.
		if (ids.size() <= 998) { // ids + competence sous la limite de variables
			int n = ids.size();
			StringBuilder sb = new StringBuilder();
			String[] idArgs = new String[n];
			for (int i = 0; i < n; i++) {
				if (i > 0)
					sb.append(',');
				sb.append('?');
				idArgs[i] = String.valueOf(ids.get(i));
			}
			inClause = sb.toString();
			// args: [competence] + [id...]
			args = new String[1 + n];
			// The competence placeholder appears before the IN list in the SQL text, in the JOIN
			// condition, so it must be args[0], with the ids following in list order.
			args[0] = String.valueOf(competence);
			System.arraycopy(idArgs, 0, args, 1, n);
		} else {
			// fallback très gros volumes: ids inline
			StringBuilder sb = new StringBuilder();
			// Beyond 998 ids they are written inline through toString(), leaving only the
			// competence as a bound parameter.
			for (int i = 0; i < ids.size(); i++) {
				if (i > 0)
					sb.append(',');
				sb.append(ids.get(i));
			}
			inClause = sb.toString();
			// compétence comme paramètre
			args = new String[] { String.valueOf(competence) };
		}

		// Requête: alias k (vocabulary), t (tracking)
		final String sql = "SELECT k.* " + "FROM vocabulary k " + "LEFT JOIN vocabulary_tracking"
				+ " t ON k._id = t.motId AND t.competence = ? "
				+ "WHERE k._id IN (" + inClause + ") " + languageOrder + ";";
		// Putting the competence condition in the ON clause keeps words that have no tracking row
		// for that competence. Their t columns are simply NULL.
		Cursor c = database.rawQuery(sql, args);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

    // --- Helper: paginateur de IN(...) ------------------------------------------
    public Cursor queryInChunks(ArrayList<?> ids, String orderBy) {
        // A null or empty list gives an empty cursor ordered by orderBy, or by _id when orderBy is
        // null.
        if (ids == null || ids.isEmpty()) 
        	return emptyCursor(orderBy);
        
        // Each chunk binds at most 900 ids, which stays below the 999-variable limit.
        final int LIMIT = 900; // < 999 variables max, on garde une marge
        ArrayList<Cursor> cursors = new ArrayList<Cursor>();
        
        // With 2000 ids, the chunks cover 0–899, 900–1799 and 1800–1999, giving sizes 900, 900 and
        // 200.
        for (int offset = 0; offset < ids.size(); offset += LIMIT) {
            int end = Math.min(offset + LIMIT, ids.size());
            List<?> sub = ids.subList(offset, end);
            
            String where = COL_ID + " IN (" + placeholders(sub.size()) + ")";
            String[] args = new String[sub.size()];
            // Each element is bound through String.valueOf, so any type with a numeric toString()
            // works as an id.
            for (int i = 0; i < sub.size(); i++) args[i] = String.valueOf(sub.get(i));
            
            // Each chunk runs as its own sorted query. MergeCursor then concatenates them in chunk
            // order, without merging the sort across chunks.
            Cursor c = database.query(
                    false,
                    "vocabulary",
                    null,
                    where, args,
                    null, null,
                    orderBy == null ? COL_ID : orderBy,
                    null);
            
            // Null cursors are skipped. If every chunk returns null, the method returns null
            // rather than a MergeCursor.
            if (c != null) cursors.add(c);
        }
        
        // Recombine en un seul Cursor navigable
        return cursors.isEmpty() ? null : new MergeCursor(
                cursors.toArray(new Cursor[0]));
    }
	
	/**
	 * Bandeau des phrases.
	 */
	public Cursor fetchPhrasesForWord(final PhraseDao phraseDao, final long ai_idWord, Cursor data) {
		String rawQuery;
		// Joins phrases with the phrases_words link table on the phrase id, keeps links for this
		// word id and orders by the link's p column. The word id is a long, written straight into
		// the SQL text.
		rawQuery = "SELECT p.* FROM phrases p, phrases_words pv WHERE " + "pv.wid = " + ai_idWord + " AND " + "pv.pid = p._id " + "ORDER BY pv.p";
		Cursor foCursor = database.rawQuery(rawQuery, null);

		if (foCursor != null) {
			foCursor.moveToFirst();
		}

		return foCursor;
	}

	/**
	 * Navigation top (prev/next).
	 */
    public Cursor queryDistinct(String whereClause, String orderBy, Cursor suggestCursor) {
        // DISTINCT applies across all columns. whereClause is used as given with no bind
        // arguments, so it must be complete SQL with literal values, and null selects every row.
        Cursor c = database.query(true, "vocabulary", null, whereClause, null, null, null, orderBy, null);
        if (c != null) c.moveToFirst();
        return c;
    }
    
	/**
	 * Navigation top (prev/next).
	 */
    public Cursor queryDistinctLimit(String whereClause, String orderBy, String limit, Cursor suggestCursor) {
        // Same as queryDistinct, with limit passed as SQLite LIMIT text, for example "1".
        Cursor c = database.query(true, "vocabulary", null, whereClause, null, null, null, orderBy, limit);
        if (c != null) c.moveToFirst();
        return c;
    }
    
	/**
	 * Recherche pour suggestion.
	 */
	public Cursor fetchByKana2(String kanaText, String sortOrder, String whereClause, String limit) {
	    final String TAG = "VOCABULARY";
	    // Start time for the duration written to the log below.
	    final long t0 = System.nanoTime();

	    // Input is trimmed. Null, empty or blank input returns null, not an empty cursor, so
	    // callers must handle null.
	    String input = (kanaText == null) ? "" : kanaText.trim();
	    if (input.isEmpty()) {
	        Log.i(TAG, "fetchByKana: empty input, skipped");
	        return null;
	    }

	    // Valeurs par défaut (évite les NPE si null)
	    String order = (sortOrder != null) ? sortOrder : sortOrder(context);
	    // A null sort falls back to sortOrder(), and a null limit falls back to "100".
	    String lim   = (limit != null) ? limit : "100";  // <= LIMITE

	    // An optional caller clause is wrapped in parentheses so any OR inside it cannot bind
	    // across the AND that follows. instr does a plain substring test, so % and _ typed by the
	    // user match literally. For example "たべ" matches "たべる".
	    StringBuilder where = new StringBuilder();
	    ArrayList<String> args = new ArrayList<>(2);

	    // Filtre additionnel optionnel (ex: m_vc actif)
	    if (whereClause != null && !whereClause.isEmpty()) {
	        where.append("(").append(whereClause).append(") AND ");
	    }

	    // Recherche de sous-chaîne
	    where.append("instr(").append(COL_KANA).append(", ?) > 0");
	    args.add(input);

	    Cursor c = database.query(
	            false,
	            "vocabulary",
	            null,
	            where.toString(),
	            args.toArray(new String[0]),
	            null, null,
	            order,
	            lim
	    );
	    // Positions the cursor before the row count is read for the log.
	    if (c != null) c.moveToFirst();

	    // getCount() in the log forces the cursor to run its query fully at this point, so the
	    // logged time includes fetching the rows.
	    double ms = (System.nanoTime() - t0) / 1.0e6;
	    Log.i(TAG, "fetchByKana('" + input + "', limit=" + lim + ") -> rows=" + (c != null ? c.getCount() : 0) + " in " + String.format("%.2f", ms) + " ms");
	    return c;
	}

	/**
	 * INSTR byKanji suggestion
	 */
	public Cursor fetchByKanji2(String kanjiText, String sortOrder, String whereClause) {
	    final String TAG = "VOCABULARY";
	    final long t0 = System.nanoTime();

	    // Same trimming and null-on-empty contract as fetchByKana2, but the limit is fixed at 100
	    // with no caller override.
	    String input = (kanjiText == null) ? "" : kanjiText.trim();
	    if (input.isEmpty()) {
	        Log.i(TAG, "fetchByKanji: empty input, skipped");
	        return null;
	    }

	    String order = (sortOrder != null) ? sortOrder : sortOrder(context);

	    StringBuilder where = new StringBuilder();
	    ArrayList<String> args = new ArrayList<>(2);

	    // The caller clause is parenthesised before the AND, as in fetchByKana2.
	    if (whereClause != null && !whereClause.isEmpty()) {
	        where.append("(").append(whereClause).append(") AND ");
	    }
	    where.append("instr(").append(COL_KANJI).append(", ?) > 0");
	    args.add(input);

	    Cursor c = database.query(
	            false,
	            "vocabulary",
	            null,
	            where.toString(),
	            args.toArray(new String[0]),
	            null, null,
	            order,
	            "100"      // <= même LIMITE
	    );
	    // Positions the cursor, then logs the row count and elapsed time the same way as
	    // fetchByKana2.
	    if (c != null) c.moveToFirst();

	    double ms = (System.nanoTime() - t0) / 1.0e6;
	    Log.i(TAG, "fetchByKanji('" + input + "') -> rows=" + (c != null ? c.getCount() : 0) + " in " + String.format("%.2f", ms) + " ms");
	    return c;
	}

	/**
	 * Suggest max = 100
	 */
	public Cursor search(String rawQuery, boolean justVerbs, CancellationSignal signal) {
	    // Candidates come from an exact block scored rank 3 and a prefix block scored rank 2. The
	    // CTE groups them by id and keeps each id's highest rank. The outer query joins vocabulary
	    // and orders by rank, then by a match priority, then by sortOrder(), capped at this limit.
	    final int MAX_LIMIT = 100;

	    String originalQuery = (rawQuery == null) ? "" : rawQuery.trim();
	    // Blank or null queries return null, not an empty cursor.
	    if (originalQuery.isEmpty()) return null;

	    String order = sortOrder(context);
	    // The normalized form is used only for romaji FTS matches; equality tests use the trimmed
	    // original.
	    String latinQueryNormalized = normalizeSearchText(originalQuery);

	    // détecte si query est kana/kanji
	    String scriptType = new KanaConverter().detectScript(originalQuery);
	    // Any kana or kanji script switches every block to the kanji and kana columns; everything
	    // else is treated as Latin text.
	    boolean isKanaOrKanji =
	            "hiragana".equals(scriptType) ||
	            "katakana".equals(scriptType) ||
	            "kanji_kana".equals(scriptType) ||
	            "kanji".equals(scriptType) ||
	            "kana".equals(scriptType);

	    String language = AppPreferences.getLanguage(context);

	    // filtre verbes
	    String verbFilter = "";
	    // Unlike queryConjugableVerbs, the v5 and v1 tags must start the nature value here, while
	    // vs may appear anywhere.
	    if (justVerbs) {
	        verbFilter =
	          " AND ( (k.nature LIKE 'v5%' AND k.mot_romaji LIKE '%u')" +
	          "    OR (k.nature LIKE 'v1%' AND k.mot_romaji LIKE '%ru')" +
	          "    OR  k.nature LIKE '%vs%' )";
	    }

	    ArrayList<String> args = new ArrayList<>();
	    ArrayList<String> selects = new ArrayList<>();

	    // =========================
	    // Bloc EXACT (poids 3)
	    // =========================
	    if (isKanaOrKanji) {
	        // Exact kana/kanji match on either column, binding the query twice.
	        selects.add("SELECT _id AS id, 3 AS rank FROM vocabulary" +
	                    " WHERE " + activeFilter(context, null) + " AND (" + COL_KANJI + "=? OR " + COL_KANA + "=?)");
	        args.add(originalQuery);
	        args.add(originalQuery);
	    } else {
	        // Romaji equality uses the default case-sensitive comparison. The FTS blocks that
	        // follow are phrase matches on one column, so they also hit glosses that merely
	        // contain the query's words; the priority CASE later separates true equality. The join
	        // on k._id treats the FTS docid as the vocabulary _id.
	        selects.add("SELECT _id AS id, 3 AS rank FROM vocabulary" +
	                    " WHERE " + activeFilter(context, null) + " AND " + COL_ROMAJI + "=?");
	        args.add(originalQuery);

	        if ("fr".equals(language)) {
	            selects.add("SELECT f.docid AS id, 3 AS rank FROM vocabulary_fts f WHERE f.vocabulary_fts MATCH ?");
	            args.add(ftsColumnMatch(COL_MOT_FR, originalQuery));
	        } else if ("en".equals(language)) {
	            selects.add("SELECT f.docid AS id, 3 AS rank FROM vocabulary_fts f WHERE f.vocabulary_fts MATCH ?");
	            args.add(ftsColumnMatch(COL_MOT_EN, originalQuery));
	        } else {
	            selects.add("SELECT f.docid AS id, 3 AS rank FROM vocabulary_fts f WHERE f.vocabulary_fts MATCH ?");
	            args.add(ftsColumnMatch(COL_MOT_TRAD, originalQuery));

	            selects.add("SELECT f.docid AS id, 3 AS rank FROM vocabulary_fts f WHERE f.vocabulary_fts MATCH ?");
	            args.add(ftsColumnMatch(COL_MOT_EN, originalQuery));
	        }

	        // Romaji FTS tolérant à la ponctuation
	        if (!latinQueryNormalized.isEmpty()) {
	            // Skipped when normalizing leaves nothing, for example a query made only of "-".
	            // "Tabe-ru" becomes the phrase mot_romaji:"taberu".
	            selects.add("SELECT f.docid AS id, 3 AS rank FROM vocabulary_fts f WHERE f.vocabulary_fts MATCH ?");
	            args.add(ftsColumnMatch(COL_ROMAJI, latinQueryNormalized));
	        }
	    }

	    // The exact block is never empty, because each branch adds at least one SELECT.
	    String exactUnion = TextUtils.join(" UNION ALL ", selects);

	    // =========================
	    // Bloc PREFIXE (poids 2)
	    // =========================
	    String prefixUnion = null;
	    // Each LIKE is wrapped in its own subquery so its LIMIT of 400 or 200 applies to that
	    // branch alone. A LIMIT on the compound itself would cap both branches together. ?||'%'
	    // builds a prefix pattern in SQL, so a % or _ in the query acts as a wildcard.
	    if (isKanaOrKanji) {
	        // branche KANA : 2 sous-requêtes limitées pour réduire le coût
	        prefixUnion =
	            "SELECT y.id, 2 AS rank FROM (" +
	            "  SELECT id FROM (" +
	            "    SELECT _id AS id FROM vocabulary WHERE " + activeFilter(context, null) + " AND " + COL_KANA + " LIKE ?||'%' LIMIT 400" +
	            "  )" +
	            "   UNION ALL " +
	            "  SELECT id FROM (" +
	            "    SELECT _id AS id FROM vocabulary WHERE " + activeFilter(context, null) + " AND " + COL_KANJI + " LIKE ?||'%' LIMIT 200" +
	            "  )" +
	            ") y";
	        // These two values bind to the kana and kanji prefix placeholders, in that order.
	        args.add(originalQuery);
	        args.add(originalQuery);
	    } else {

	        // PREFIX romaji seulement à partir de 2 caractères
	        String prefixClause = (latinQueryNormalized.length() >= 2)
	                ? " OR " + ftsColumnMatch(COL_ROMAJI, latinQueryNormalized + "*")
	                : "";

	        // The query text is quoted as a phrase on one column with a trailing * for prefix
	        // matching. With language fr, "chat" gives mot_fr:"chat*" OR mot_romaji:"chat*". The romaji prefix is added only
	        // from two normalized characters on, because a one-letter prefix would match a large
	        // part of the table.
	        String matchExpr;
	        if ("fr".equals(language)) {
	            matchExpr = ftsColumnMatch(COL_MOT_FR, originalQuery + "*") + prefixClause;
	        } else if ("en".equals(language)) {
	            matchExpr = ftsColumnMatch(COL_MOT_EN, originalQuery + "*") + prefixClause;
	        } else {
	            matchExpr = ftsColumnMatch(COL_MOT_TRAD, originalQuery + "*") + " OR " + ftsColumnMatch(COL_MOT_EN, originalQuery + "*") + prefixClause;
	        }

	        // The whole OR expression is bound as one MATCH string, so FTS parses the OR operators
	        // as query syntax. The subquery caps FTS prefix hits at 200.
	        args.add(matchExpr);
	        prefixUnion =
	                "SELECT x.id AS id, 2 AS rank FROM (" +
	                        "SELECT f.docid AS id " +
	                        "FROM vocabulary_fts f " +
	                        "WHERE f.vocabulary_fts MATCH ? " +
	                        "LIMIT 200" +
	                        ") x";
	    }


	    // =========================
	    // UNION GLOBAL (candidates)
	    // =========================
	    ArrayList<String> parts = new ArrayList<>();
	    // The exact block always comes first. The prefix block is added in both branches whenever
	    // it was built.
	    parts.add(exactUnion);
	    if (isKanaOrKanji && prefixUnion != null) parts.add(prefixUnion);
	    if (!isKanaOrKanji && prefixUnion != null) parts.add(prefixUnion);

	    // Written with UNION ALL, so duplicates survive here; the GROUP BY in the CTE collapses
	    // them.
	    String union = TextUtils.join(" UNION ALL ", parts);

	    // =========================
	    // Bloc PRIORITÉ (pri ASC)
	    // =========================
	    String priorityExpr;
	    ArrayList<String> priorityArgs = new ArrayList<>();

	    if (isKanaOrKanji) {
	        // For kana/kanji queries every row gets priority 2, so ordering falls through to rank
	        // and then sortOrder().
	        priorityExpr = "2";
	    } else {
	        if ("fr".equals(language) || "en".equals(language)) {
	            // Priority 0 means the gloss equals the query. Priority 1 means the query is a
	            // whole pipe-separated item: for "chat", wrap is "%|chat|%", start is "chat|%" and
	            // end is "%|chat", so mot_fr "chat|matou" matches start. Everything else gets 2.
	            String col = "fr".equals(language) ? COL_MOT_FR : COL_MOT_EN;
	            priorityExpr =
	                "CASE " +
	                " WHEN k." + col + " = ? THEN 0 " +
	                " WHEN k." + col + " LIKE ? OR k." + col + " LIKE ? OR k." + col + " LIKE ? THEN 1 " +
	                " ELSE 2 END";
	            String wrap = "%|" + originalQuery + "|%";
	            String start = originalQuery + "|%";
	            String end = "%|" + originalQuery;
	            priorityArgs.add(originalQuery);
	            priorityArgs.add(wrap);
	            priorityArgs.add(start);
	            priorityArgs.add(end);
	        } else {
	            // Arguments follow the CASE text: two equalities, then the three mot_trad
	            // patterns, then the three mot_en patterns.
	            priorityExpr =
	                "CASE " +
	                " WHEN k." + COL_MOT_TRAD + " = ? OR k." + COL_MOT_EN + " = ? THEN 0 " +
	                " WHEN k." + COL_MOT_TRAD + " LIKE ? OR k." + COL_MOT_TRAD + " LIKE ? OR k." + COL_MOT_TRAD + " LIKE ? " +
	                "   OR k." + COL_MOT_EN + " LIKE ? OR k." + COL_MOT_EN + " LIKE ? OR k." + COL_MOT_EN + " LIKE ? THEN 1 " +
	                " ELSE 2 END";
	            String wrap = "%|" + originalQuery + "|%";
	            String start = originalQuery + "|%";
	            String end = "%|" + originalQuery;
	            priorityArgs.add(originalQuery);
	            priorityArgs.add(originalQuery);
	            priorityArgs.add(wrap);
	            priorityArgs.add(start);
	            priorityArgs.add(end);
	            priorityArgs.add(wrap);
	            priorityArgs.add(start);
	            priorityArgs.add(end);
	        }
	    }

	    // =========================
	    // SQL FINAL
	    // =========================
	    final String sql =
	            "WITH candidates AS ( " +
	                    " SELECT id, MAX(rank) AS rank FROM (" + union + ") GROUP BY id" +
	                    ") " +
	                    "SELECT k.*, " + priorityExpr + " AS pri, c.rank " +
	                    "FROM candidates c " +
	                    "JOIN vocabulary k ON k._id = c.id " +
	                    "WHERE " + activeFilter(context, "k") + " " + verbFilter + " " +
	                    "ORDER BY c.rank DESC, pri ASC, " + order + " " +
	                    "LIMIT " + MAX_LIMIT;

	    // The CTE containing the union comes before the SELECT list in the SQL text, so the
	    // union's arguments bind first and the priority arguments second. Reversing them would
	    // shift every placeholder.
	    ArrayList<String> allArgs = new ArrayList<>(args.size() + priorityArgs.size());
	    allArgs.addAll(args);
	    allArgs.addAll(priorityArgs);

	    // With a signal, cancelling makes the query throw OperationCanceledException instead of
	    // running to completion.
	    Cursor c = (signal != null)
	            ? database.rawQuery(sql, allArgs.toArray(new String[0]), signal)
	            : database.rawQuery(sql, allArgs.toArray(new String[0]));

	    // Positions the cursor on its first row, which may be empty.
	    if (c != null) c.moveToFirst();
	    return c;
	}


	 /**
	  * A LIKE-based search with no row limit and DISTINCT rows, ordered by niv and jlpt first, as
	  * in sortOrder().
	  */
	 public Cursor searchByText(String rawQuery, boolean justVerbs) {
	        // Double quotes become single quotes, so He said "hi" turns into He said 'hi'. Null is
	        // treated as an empty query, which then matches every row through %%.
	        String originalQuery = (rawQuery == null ? "" : rawQuery).replaceAll("\"", "'");

	        String scriptType = new KanaConverter().detectScript(originalQuery);
	        StringBuilder where = new StringBuilder();
	        List<String> args = new ArrayList<String>();

	        String order;
	        if ("hiragana".equals(scriptType) || "katakana".equals(scriptType) || "kanji_kana".equals(scriptType)
	                || "kanji".equals(scriptType) || "kana".equals(scriptType)) {

	            // Mode kana / kanji
	            where.append("(").append(COL_KANJI).append(" LIKE ?").append(" OR ").append(COL_KANA).append(" LIKE ?")
	                    .append(")");
	            // Substring match on either the kanji or kana column, binding the same pattern
	            // twice.
	            String likeMid = "%" + originalQuery + "%";
	            args.add(likeMid);
	            args.add(likeMid);

	            // Kana/kanji results break niv/jlpt ties by romaji rather than by a gloss.
	            order = COL_NIV + " ASC, " + COL_JLPT + " DESC, " + COL_ROMAJI + " ASC";

	        } else {
	            // Mode langue de l'UI (fr / en / de ...)
	            String lang = AppPreferences.getLanguage(context);
	            // A null language is treated as English.
	            if (lang == null) {
	                lang = "en";
	            }

	            String q = originalQuery;

	            // Motif mid/suffixe (LIKE "%q%")
	            String likeMid = "%" + q + "%";

	            // The fr and en branches search their own gloss column plus romaji; no other
	            // language column is consulted.
	            if ("fr".equals(lang)) {
	                where.append("(").append(COL_MOT_FR).append(" LIKE ?").append(" OR ").append(COL_ROMAJI).append(" LIKE ?")
	                        .append(")");
	                args.add(likeMid);
	                args.add(likeMid);
	                order = COL_NIV + " ASC, " + COL_JLPT + " DESC, " + COL_MOT_FR + " ASC";

	            } else if ("en".equals(lang)) {
	                where.append("(").append(COL_MOT_EN).append(" LIKE ?").append(" OR ").append(COL_ROMAJI).append(" LIKE ?")
	                        .append(")");
	                args.add(likeMid);
	                args.add(likeMid);
	                order = COL_NIV + " ASC, " + COL_JLPT + " DESC, " + COL_MOT_EN + " ASC";

	            } else if ("de".equals(lang)) {
	                // allemand: LIKE tel quel ET translittération
	                // ex: ß -> ss
	                String quc = q;
	                // Both β and ß are replaced with ss, so "Straße" also searches "Strasse". The
	                // untouched form is still tried through the first pattern.
	                String trl = q.replace("β", "ss").replace("ß", "ss");

	                where.append("(")
	                        .append(COL_MOT_TRAD).append(" LIKE ?").append(" OR ") // colonne contenant les traductions locales
	                        .append(COL_MOT_TRAD).append(" LIKE ?").append(" OR ") // variante translit
	                        .append(COL_MOT_EN).append(" LIKE ?").append(" OR ")
	                        .append(COL_ROMAJI).append(" LIKE ?")
	                        .append(")");
	                // The order follows the SQL: original mot_trad, transliterated mot_trad,
	                // mot_en, romaji.
	                args.add("%" + quc + "%");
	                args.add("%" + trl + "%");
	                args.add(likeMid);
	                args.add(likeMid);

	                order = COL_NIV + " ASC, " + COL_JLPT + " DESC, " + COL_MOT_TRAD + " ASC, " + COL_MOT_EN + " ASC";

	            } else {
	                // Autres langues : traduction locale + anglais
	                where.append("(")
	                        .append(COL_MOT_TRAD).append(" LIKE ?").append(" OR ")
	                        .append(COL_MOT_EN).append(" LIKE ?").append(" OR ")
	                        .append(COL_ROMAJI).append(" LIKE ?")
	                        .append(")");
	                // The same substring pattern binds to mot_trad, mot_en and romaji.
	                args.add(likeMid);
	                args.add(likeMid);
	                args.add(likeMid);

	                order = COL_NIV + " ASC, " + COL_JLPT + " DESC, " + COL_MOT_TRAD + " ASC, " + COL_MOT_EN + " ASC";
	            }
	        }

	        // Filtre global additionnel (mots actifs)
	        StringBuilder selection = new StringBuilder();
	        // Both the filter and the search condition are parenthesised so the OR alternatives
	        // stay grouped under the active-word restriction.
	        String filter = activeFilter(context, null);
	        if (filter != null && !filter.trim().isEmpty()) {
	            selection.append("(").append(filter).append(") AND (").append(where).append(")");
	        } else {
	            selection.append("(").append(where).append(")");
	        }

	        // verbes uniquement
	        if (justVerbs) {
	            // Here the v5 and v1 tags may appear anywhere in nature, and the romaji endings u
	            // and ru are checked as in search().
	            selection
	                    .append(" AND (")
	                    .append("(").append(COL_NATURE).append(" LIKE '%v5%' AND ").append(COL_ROMAJI).append(" LIKE '%u')")
	                    .append(" OR (").append(COL_NATURE).append(" LIKE '%v1%' AND ").append(COL_ROMAJI).append(" LIKE '%ru')")
	                    .append(" OR ").append(COL_NATURE).append(" LIKE '%vs%'")
	                    .append(")");
	        }

	        // The arguments bind to the LIKE placeholders in the order they were appended.
	        String[] finalArgs = args.toArray(new String[0]);

	        // No limit is applied, so every matching row is returned.
	        Cursor cursor = database.query(
	                true,  // distinct
	                "vocabulary",
	                null,   // tous les champs
	                selection.toString(),
	                finalArgs,
	                null, null,
	                order,
	                null    // limit
	        );

	        // Positions the cursor on its first row, which may be empty.
	        if (cursor != null) cursor.moveToFirst();
	        return cursor;
	    }

	/**
	 * Verbes Godan au hasard (JLPT 5 à 3).
	 */
	public Cursor randomGodanVerbs(final int count, final Cursor data) {
		// A tag matches only when it is the whole nature value or is followed by a pipe, as in
		// "v5k|vt". Only JLPT levels 5, 4 and 3 and active words qualify.
		final String whereClause = 
			    activeFilter(context, null) + " AND "
			    + COL_JLPT + " IN (5,4,3) AND ("
			    + COL_NATURE + " IN ('v5b','v5g','v5k','v5m','v5n','v5r','v5s','v5t','v5u') OR "
			    + COL_NATURE + " LIKE \"%v5b|%\" OR "
			    + COL_NATURE + " LIKE \"%v5g|%\" OR "
			    + COL_NATURE + " LIKE \"%v5k|%\" OR "
			    + COL_NATURE + " LIKE \"%v5m|%\" OR "
			    + COL_NATURE + " LIKE \"%v5n|%\" OR "
			    + COL_NATURE + " LIKE \"%v5r|%\" OR "
			    + COL_NATURE + " LIKE \"%v5s|%\" OR "
			    + COL_NATURE + " LIKE \"%v5t|%\" OR "
			    + COL_NATURE + " LIKE \"%v5u|%\")";

		// ORDER BY RANDOM() shuffles the matches and LIMIT keeps count rows. A count of 0 returns
		// nothing, and a negative count removes the limit in SQLite.
		Cursor cursor = database.query(
			true,	// distinct
			"vocabulary", 
			null, 		// tous les champs
			whereClause, 
			null, 		// Placeholders
			null,  		// Groupby
			null,		// Having
			"RANDOM()", // OrderBy
			String.valueOf(count) // limit
		);
		
		// Positions the cursor on its first row, which may be empty.
		if (cursor != null) {
			cursor.moveToFirst();
		}
		
		// Repeated calls draw independent samples, so the same verb can appear across calls.
		return cursor;
	}

	/**
	 * Verbes Ichidan au hasard (JLPT 5 à 3).
	 */
	public Cursor randomIchidanVerbs(final int count, final Cursor data) {
		// Same active-word and JLPT 5–3 restriction as randomGodanVerbs.
		final String jlptBand =
			    activeFilter(context, null)
			    + " AND " + COL_JLPT + " IN (5,4,3)";

		// Ichidan means nature is exactly v1 or contains v1 followed by a pipe.
		final String whereClause =
		    jlptBand + " AND "
		    + "(" + COL_NATURE + " = \"v1\" OR " + COL_NATURE + " LIKE \"%v1|%\")";
				 
		// The same DISTINCT, random ordering and count limit as randomGodanVerbs.
		Cursor cursor = database.query(
			true,			// distinct
			"vocabulary", 
			null, 		// tous les champs
			whereClause, 
			null, 		// Placeholders
			null,  		// Groupby
			null,		// Having
			"RANDOM()", // orderBy
			String.valueOf(count) // limit
		);
		
		// Positions the cursor on its first row, which may be empty.
		if (cursor != null) {
			cursor.moveToFirst();
		}
		
		// Each call returns a fresh random selection.
		return cursor;
	}

	 /**
	 * Récupère les mots avec leur tracking correspondant, si disponible.
	 *
	 * @param competence La compétence à associer, pour la jointure avec le tracking.
	 * @param wordIds Les ids des mots à récupérer.
	 * @return Le curseur contenant les données jointes.
	 */
	 public Cursor fetchWithTracking(int competence, ArrayList<Integer> wordIds) {
		    // Si la liste est nulle ou vide, retourner un curseur vide
		    if (wordIds == null || wordIds.isEmpty()) {
		        // This cursor has no columns at all, unlike emptyCursor(), so looking up a column
		        // index by name on it finds nothing.
		        return new MatrixCursor(new String[]{});
		    }

		    // Filtering tracking by competence inside the subquery, before the LEFT JOIN, keeps
		    // words with no tracking row for it; their t columns come back NULL. The competence
		    // and the ids are written into the SQL text as plain numbers.
		    String query = "SELECT " +
		            "k." + COL_ID + " AS _id, " +
		            "k." + COL_KANJI + " AS " + COL_KANJI + ", " +
		            "k." + COL_KANA + " AS " + COL_KANA + ", " +
		            "k." + COL_ROMAJI + " AS " + COL_ROMAJI + ", " +
		            "k." + COL_MOT_EN + " AS " + COL_MOT_EN + ", " +
		            "k." + COL_MOT_FR + " AS " + COL_MOT_FR + ", " +
		            "k." + COL_MOT_TRAD + " AS " + COL_MOT_TRAD + ", " +
		            "k." + COL_NATURE + " AS " + COL_NATURE + ", " +
		            "k." + COL_INFO + " AS " + COL_INFO + ", " +
		            "k." + COL_CMT_EN + " AS " + COL_CMT_EN + ", " +
		            "k." + COL_CMT_FR + " AS " + COL_CMT_FR + ", " +
		            "k." + COL_CMT_TRAD + " AS " + COL_CMT_TRAD + ", " +
		            "k." + COL_JLPT + " AS " + COL_JLPT + ", " +
		            "k." + COL_NIV + " AS " + COL_NIV + ", " +
		            "k." + COL_KJTL + " AS " + COL_KJTL + ", " +
		            "k." + COL_M_VB + " AS " + COL_M_VB + ", " +
		            "k." + COL_M_A + " AS " + COL_M_A + ", " +
		            "k." + COL_M_VC + " AS " + COL_M_VC + ", " +
		            "k." + COL_IM + " AS " + COL_IM + ", " +
		            "t.competence AS competence, " +
		            "t.repetitions AS repetitions, " +
		            "t.facteur_facilite AS facteur_facilite, " +
		            "t.qualite_reponse AS qualite_reponse, " +
		            "t.total_justes AS total_justes, " +
		            "t.total_faux AS total_faux, " +
		            "t.pourcentage_justes AS pourcentage_justes, " +
		            "t.intervalle AS intervalle, " +
		            "t.derniere_repetition AS derniere_repetition " +
		            "FROM vocabulary k " +
		            "LEFT JOIN (SELECT * FROM vocabulary_tracking WHERE competence = " + competence + ") t " +
		            "ON k._id = t.motId " +
		            "WHERE k._id IN (" + TextUtils.join(",", wordIds) + ") " + // Conversion de la liste en chaîne
		            "ORDER BY "+ (AppPreferences.getLanguage(context).equals("fr") ? COL_MOT_FR + " ASC": AppPreferences.getLanguage(context).equals("en")
				    ? COL_MOT_EN + " ASC" : COL_MOT_TRAD + " ASC, " + COL_MOT_EN + " ASC");
		    
		    // No bind arguments are passed, because every value is already in the SQL text.
		    Cursor c = database.rawQuery(query, null);

		    // Positions the cursor on its first row, which may be empty.
		    if (c != null) {
		        c.moveToFirst();
		    }

		    // The cursor carries the vocabulary columns plus the tracking columns for the chosen
		    // competence.
		    return c;
		}

	 /**
	  * Recherche des mots par Kanji et les joint avec le tracking.
	  *
	  * @param competence La compétence ciblée pour le suivi.
	  * @param kanji Le texte kanji à rechercher.
	  * @return Le curseur contenant les données jointes avec le tracking.
	  */
	 public Cursor searchKanjiWithTracking(int competence, String kanji) {
	     // Construction de la requête SQL
	     String query = "SELECT " +
	             "k." + COL_ID + " AS _id, " +
	             "k." + COL_KANJI + " AS " + COL_KANJI + ", " +
	             "k." + COL_KANA + " AS " + COL_KANA + ", " +
	             "k." + COL_ROMAJI + " AS " + COL_ROMAJI + ", " +
	             "k." + COL_MOT_EN + " AS " + COL_MOT_EN + ", " +
	             "k." + COL_MOT_FR + " AS " + COL_MOT_FR + ", " +
	             "k." + COL_MOT_TRAD + " AS " + COL_MOT_TRAD + ", " +
	             "k." + COL_NATURE + " AS " + COL_NATURE + ", " +
	             "k." + COL_INFO + " AS " + COL_INFO + ", " +
	             "k." + COL_CMT_EN + " AS " + COL_CMT_EN + ", " +
	             "k." + COL_CMT_FR + " AS " + COL_CMT_FR + ", " +
	             "k." + COL_CMT_TRAD + " AS " + COL_CMT_TRAD + ", " +
	             "k." + COL_JLPT + " AS " + COL_JLPT + ", " +
	             "k." + COL_NIV + " AS " + COL_NIV + ", " +
	             "k." + COL_KJTL + " AS " + COL_KJTL + ", " +
	             "k." + COL_M_VB + " AS " + COL_M_VB + ", " +
	             "k." + COL_M_A + " AS " + COL_M_A + ", " +
	             "k." + COL_M_VC + " AS " + COL_M_VC + ", " +
	             "k." + COL_IM + " AS " + COL_IM + ", " +
	             "t.competence AS competence, " +
	             "t.repetitions AS repetitions, " +
	             "t.facteur_facilite AS facteur_facilite, " +
	             "t.qualite_reponse AS qualite_reponse, " +
	             "t.total_justes AS total_justes, " +
	             "t.total_faux AS total_faux, " +
	             "t.pourcentage_justes AS pourcentage_justes, " +
	             "t.intervalle AS intervalle, " +
	             "t.derniere_repetition AS derniere_repetition " +
	             "FROM vocabulary k " +
	             "LEFT JOIN (SELECT * FROM vocabulary_tracking WHERE competence = ?) t " +
	             "ON k._id = t.motId " +
	             "WHERE k." + COL_KANJI + " LIKE ? AND " +
	             "(t.competence = ? OR t.competence ISNULL) " +
	             "ORDER BY "+ (AppPreferences.getLanguage(context).equals("fr") ? COL_MOT_FR + " ASC": AppPreferences.getLanguage(context).equals("en") ? COL_MOT_EN + " ASC" : COL_MOT_TRAD + " ASC, "  + COL_MOT_EN + " ASC");
	     
	     // Arguments bindés pour la requête
	     String[] args = {
	         String.valueOf(competence),        // Compétence pour la LEFT JOIN sous-requête
	         "%" + kanji + "%",                 // Filtre kanji
	         String.valueOf(competence)        // Compétence pour le filtre WHERE
	     };

	     // Exécution de la requête
	     Cursor c = database.rawQuery(query, args);

	     // Positionnement au début du curseur
	     if (c != null) {
	         // The three bound values follow the SQL text: competence in the subquery, the %kanji%
	         // pattern, then competence in WHERE. That WHERE test keeps both tracked rows for that
	         // competence and words with no tracking row.
	         c.moveToFirst();
	     }

	     // Rows are ordered by the gloss column of the display language.
	     return c;
	 }

	 // Récupère la base depuis le helper
	 public VocabularyDao openDatabase() {
	     // Takes the database from the helper singleton and returns this, so a caller can chain
	     // new VocabularyDao(ctx).openDatabase().findById(5).
	     database = DatabaseHelper.getInstance(context).getDatabase();
	     return this;
	 }

}
