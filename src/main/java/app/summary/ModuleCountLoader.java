/*
 * Builds the module summary list. DefaultCountSource opens the kana, kanji, radical, vocabulary
 * and phrase tracking stores, sums the rows of each store's two cursors into a map keyed by module
 * type, and in finally calls each opened store's release method. loadCounts then turns that map
 * into ModuleCount entries, drops modules with no count, and labels each one from string resources
 * through moduleName.
 */
package app.summary;

import android.content.Context;
import android.database.Cursor;

import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.database.KanaTrackingDb;
import app.database.KanjiTrackingQuery;
import app.database.PhrasesTrackingDb;
import app.database.RadicalDao;
import app.database.VocabularyTrackingDao;

// Module types: 0 phrases, 1 vocabulary, 4 kana, 5 kanji, 13 radicals.
public class ModuleCountLoader {

	/**
	 * Maps module type to count; countFor reads a missing key or null value as zero.
	 */
	public interface CountSource {
		Map<Integer, Integer> getCounts();
	}

	public interface LabelSource {
		String getLabel(int type);
	}

	/**
	 * Defers opening a cursor so countCursors can open and close it inside one try block.
	 */
	private interface CursorSupplier {
		Cursor get();
	}

	/**
	 * Counts each module as the row total of its fetchElementsToReviewToday2(0) and
	 * fetchElementsToReviewToday2(1) cursors: the rows due today in each skill, as today's review
	 * asks them.
	 */
	private static final class DefaultCountSource implements CountSource {

		private final Context context;

		private DefaultCountSource(Context context) {
			this.context = context;
		}

		@Override
		public Map<Integer, Integer> getCounts() {
			KanaTrackingDb kana = null;
			KanjiTrackingQuery kanji = null;
			RadicalDao radicals = null;
			VocabularyTrackingDao vocabulary = null;
			PhrasesTrackingDb phrases = null;
			try {
				// Stores are opened one at a time; if one fails, the finally block still releases
				// those already opened, since the rest stay null and are skipped.
				kana = new KanaTrackingDb(context).open3();
				kanji = new KanjiTrackingQuery(context).withDatabase();
				radicals = new RadicalDao(context).open6();
				vocabulary = new VocabularyTrackingDao(context).open2();
				phrases = new PhrasesTrackingDb(context).open4();
				Map<Integer, Integer> counts = new HashMap<>();
				// A local that is never reassigned, so the lambdas below can capture it; kana
				// itself is assigned twice and cannot be captured.
				KanaTrackingDb kanaQuery = kana;
				counts.put(4, countAll(
						() -> kanaQuery.fetchElementsToReviewToday2(0),
						() -> kanaQuery.fetchElementsToReviewToday2(1)
				));
				KanjiTrackingQuery kanjiQuery = kanji;
				counts.put(5, countAll(
						() -> kanjiQuery.fetchElementsToReviewToday2(0),
						() -> kanjiQuery.fetchElementsToReviewToday2(1)
				));
				RadicalDao radicalQuery = radicals;
				counts.put(13, countAll(
						() -> radicalQuery.fetchElementsToReviewToday2(0),
						() -> radicalQuery.fetchElementsToReviewToday2(1)
				));
				VocabularyTrackingDao vocabularyQuery = vocabulary;
				counts.put(1, countAll(
						() -> vocabularyQuery.fetchElementsToReviewToday2(0),
						() -> vocabularyQuery.fetchElementsToReviewToday2(1)
				));
				PhrasesTrackingDb phrasesQuery = phrases;
				counts.put(0, countAll(
						() -> phrasesQuery.fetchElementsToReviewToday2(0),
						() -> phrasesQuery.fetchElementsToReviewToday2(1)
				));
				return counts;
			} finally {
				if (kana != null) kana.closeAdapter();
				if (kanji != null) kanji.reload();
				if (radicals != null) radicals.reset();
				if (vocabulary != null) vocabulary.closeDatabase();
				if (phrases != null) phrases.closeAdapter();
			}
		}
	}

	private final CountSource countSource;
	private final LabelSource labelSource;

	public ModuleCountLoader(Context context) {
		// Uses the application context so neither source keeps a reference to the caller's
		// Context, such as an Activity.
		Context appContext = context.getApplicationContext();
		this.countSource = new DefaultCountSource(appContext);
		this.labelSource = type -> moduleName(appContext, type);
	}

	/**
	 * Delegates to countCursors; for example, cursors of 3 and 2 rows give 5.
	 */
	static int countAll(CursorSupplier... suppliers) {
		return countCursors(suppliers);
	}

	/**
	 * Each cursor is closed right after counting, even if getCount throws. A null array gives 0,
	 * and null suppliers, null cursors or negative counts add 0.
	 */
	static int countCursors(CursorSupplier... suppliers) {
		if (suppliers == null) {
			return 0;
		}
		int sum = 0;
		for (CursorSupplier supplier : suppliers) {
			if (supplier == null) {
				continue;
			}
			Cursor cursor = null;
			try {
				cursor = supplier.get();
				sum += cursor == null ? 0 : Math.max(0, cursor.getCount());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return sum;
	}

	/**
	 * Returns 0 for any type not listed, which moduleName treats as having no label.
	 */
	static int moduleNameResId(int type) {
		switch (type) {
			case 0:
				return R.string.module_name_dorbeno;
			case 1:
				return R.string.module_name_vocabulary;
			case 13:
				return R.string.module_name_radicals;
			case 5:
				return R.string.module_name_kanji;
			case 4:
				return R.string.module_name_kana;
			default:
				return 0;
		}
	}

	static String moduleName(Context context, int type) {
		int id = moduleNameResId(type);
		// Unknown types get an empty label instead of a resource lookup with id 0.
		return id == 0 ? "" : context.getString(id);
	}

	/**
	 * Skips zero and negative counts, so a module with nothing to count gets no row.
	 */
	private void addIfPositive(List<ModuleCount> items, int type, String label, int count) {
		if (count <= 0) {
			return;
		}
		items.add(new ModuleCount(type, label, count));
	}

	/**
	 * Items always come out in this order: kana, kanji, radicals, vocabulary, phrases. A null
	 * count source gives an empty list.
	 */
	public ModuleCountList loadCounts() {
		// Example: counts {4=3, 0=2} give the items kana(3) and phrases(2) with a total of 5;
		// types 5, 13 and 1 read as 0 and are dropped.
		Map<Integer, Integer> counts = countSource == null ? new HashMap<>() : countSource.getCounts();
		List<ModuleCount> items = new ArrayList<>();
		addIfPositive(items, 4, labelFor(4), countFor(counts, 4));
		addIfPositive(items, 5, labelFor(5), countFor(counts, 5));
		addIfPositive(items, 13, labelFor(13), countFor(counts, 13));
		addIfPositive(items, 1, labelFor(1), countFor(counts, 1));
		addIfPositive(items, 0, labelFor(0), countFor(counts, 0));
		return new ModuleCountList(items);
	}

	private int countFor(Map<Integer, Integer> counts, int type) {
		int count = 0;
		if (counts != null && counts.containsKey(type)) {
			Integer value = counts.get(type);
			if (value != null) {
				count = value;
			}
		}
		return count;
	}

	private String labelFor(int type) {
		// A null label source gives an empty label for every type.
		return labelSource == null ? "" : labelSource.getLabel(type);
	}
}
