/*
 * Builds reading annotations for vocabulary words: each kanji the learner does not yet know is
 * wrapped as "{kanji;reading}" using reading spans stored per word. create gathers the distinct
 * kanji and word ids of a vocab list and looks up each kanji's id in the kanji database. It keeps
 * the characters whose ids the tracking query returns, then loads the spans grouped by word id.
 * getAnnotated annotates one word through annotateText, which splits off a "(な)" suffix, indexes
 * the spans by kanji position and assembles the output; the result is cached per row id. Any
 * missing input yields an empty matcher that annotates nothing.
 */
package app.kanji.readings;

import android.content.Context;
import android.database.Cursor;

import app.database.KanjiDb;
import app.database.KanjiTrackingQuery;
import app.db.ItemLoader;
import app.dictionary.VocabWord;
import app.display.UiUtils;
import app.kanji2.ExampleSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

public class KanjiReadingMatcher {
    /**
     * Kanji characters (one-character strings) left unannotated because the tracking query
     * reported their ids.
     */
    public final HashSet knownKanji;
    /**
     * Maps a word row id (Long) to an ArrayList of ExampleSpan, as loaded by
     * ItemLoader.loadGroupedItems.
     */
    public final Hashtable readingsByWordId;
    /**
     * Annotated text keyed by word row id, filled lazily by getAnnotated.
     */
    public final HashMap resultCache = new HashMap();

    public KanjiReadingMatcher(HashSet knownKanji, Hashtable readingsByWordId) {
        // Null arguments become empty collections, so later lookups never need null checks on
        // these fields.
        this.knownKanji = knownKanji != null ? knownKanji : new HashSet();
        this.readingsByWordId = readingsByWordId != null ? readingsByWordId : new Hashtable();
    }

    public static KanjiReadingMatcher create(Context ctx, ArrayList vocab) {
        // A null context or an empty vocab list gives an empty matcher instead of querying the
        // databases.
        if (ctx != null && vocab != null && vocab.size() != 0) {
            ArrayList kanjiChars = collectKanjiChars(vocab);
            ArrayList wordIds = collectWordIds(vocab);
            if (kanjiChars.size() != 0 && wordIds.size() != 0) {
                HashMap kanjiIds = loadKanjiIdMap(ctx, kanjiChars);
                HashSet learnedKanjiIds = loadKnownKanjiIds(ctx, new ArrayList(kanjiIds.values()));
                HashSet learnedKanji = new HashSet();

                // Turns the character-to-id map back into characters: a kanji is known when its
                // database id appears among the ids returned by the tracking query.
                for (Object item : kanjiIds.entrySet()) {
                    Map.Entry entry = (Map.Entry)item;
                    if (learnedKanjiIds.contains(entry.getValue())) {
                        learnedKanji.add((String) entry.getKey());
                    }
                }

                Hashtable groupedItems = ItemLoader.loadGroupedItems(ctx, wordIds);
                return new KanjiReadingMatcher(learnedKanji, groupedItems);
            } else {
                return createEmpty();
            }
        } else {
            return createEmpty();
        }
    }

    public static KanjiReadingMatcher createEmpty() {
        return new KanjiReadingMatcher(new HashSet(), new Hashtable());
    }

    public final String annotateEntry(VocabWord entry, String word) {
        String fallback = nullToEmpty(word);
        String kanji = nullToEmpty(entry.getKanji());
        String kana = nullToEmpty(entry.getKana());
        // The matches list is null when the word has no spans; annotateText then returns the
        // fallback.
        ArrayList matches = (ArrayList)this.readingsByWordId.get(entry.getRowId());
        return annotateText(fallback, kanji, kana, this.knownKanji, matches);
    }

    /**
     * The cache key is only the row id, so the word argument matters only on the first call for an
     * entry; later calls return the stored result. An entry without a row id is never cached.
     */
    public String getAnnotated(VocabWord entry, String word) {
        if (entry == null || entry.getRowId() == null) {
            return nullToEmpty(word);
        } else {
            Long wordId = entry.getRowId();
            String cached = (String)this.resultCache.get(wordId);
            if (cached != null) {
                return cached;
            } else {
                String result = this.annotateEntry(entry, word);
                this.resultCache.put(wordId, result);
                return result;
            }
        }
    }

    /**
     * Wraps each kanji that is not yet known in "{kanji;reading}". When both forms end in a
     * "(な)" suffix, adjacent kanji with contiguous readings share one group and the suffix
     * is appended at the end. Returns the fallback when nothing was annotated.
     */
    public static String annotateText(String fallback, String kanji, String kana, HashSet knownKanji, ArrayList matches) {
        // Example: "静か(な)" with "しずか(な)" gives kanji stem "静か", reading stem "しずか" and suffix
        // "(な)"; without a suffix on both forms the stems are the full strings.
        KanjiReadingMatcher.SuffixSplit split = splitSuffix(kanji, kana);
        String kanjiStem = split.kanjiStem;
        String kanaStem = split.readingStem;
        boolean hasSuffix = split.hasSuffix;
        if (kanjiStem.length() != 0 && kanaStem.length() != 0 && matches != null && matches.size() != 0) {
            HashSet knownKanjiSet = knownKanji != null ? knownKanji : new HashSet();
            // Spans are indexed by kanji position and checked against the reading stem, so matchAt
            // receives only spans that fit.
            HashMap entryMap = indexMatchesByStart(matches, kanaStem, hasSuffix);
            if (entryMap.size() == 0) {
                return fallback;
            } else {
                // Capacity is a rough estimate for the stem, the suffix and the braces added.
                StringBuilder out = new StringBuilder(kanjiStem.length() + split.suffix.length() + 32);
                StringBuilder kanjiRun = new StringBuilder();
                StringBuilder kanaRun = new StringBuilder();
                boolean foundKanji = false;
                // End offset in the reading of the current grouped run; a match continues the run
                // only when its start equals this value.
                int nextAppendPos = -1;

                int i;
                for (i = 0; i < kanjiStem.length(); ++i) {
                    String ch = kanjiStem.substring(i, i + 1);
                    KanjiReadingMatcher.KanjiMatch match = matchAt(ch, i, kanaStem, knownKanjiSet, entryMap, hasSuffix);
                    if (match != null) {
                        foundKanji = true;
                        // Suffix mode groups runs. For "綺麗(な)" with spans 0→[0,1) and 1→[1,3), the
                        // second start equals the first end, so the output is "{綺麗;きれい}(な)".
                        if (split.hasSuffix) {
                            if (kanjiRun.length() > 0 && match.start == nextAppendPos) {
                                kanjiRun.append(match.kanji);
                                kanaRun.append(match.furigana);
                                nextAppendPos = match.end;
                            } else {
                                flushSegment(out, kanjiRun, kanaRun);
                                kanjiRun.append(match.kanji);
                                kanaRun.append(match.furigana);
                                nextAppendPos = match.end;
                            }
                        } else {
                            // Without a suffix each kanji gets its own group: "日本" with spans
                            // 0→[0,1) and 1→[1,3) becomes "{日;に}{本;ほん}".
                            out.append("{");
                            out.append(match.kanji);
                            out.append(";");
                            out.append(match.furigana);
                            out.append("}");
                        }
                    } else {
                        // A known kanji or a kana character ends any pending run and is copied as
                        // is; "静か" with span 0→[0,2) therefore becomes "{静;しず}か".
                        flushSegment(out, kanjiRun, kanaRun);
                        out.append(ch);
                    }
                }

                // Emits a run that is still pending at the end of the stem.
                flushSegment(out, kanjiRun, kanaRun);
                if (foundKanji && split.hasSuffix) {
                    // The suffix is appended in its kanji-form spelling and only when something
                    // was annotated; otherwise the fallback is returned.
                    out.append(split.suffix);
                }

                // When every kanji is known or unmatched, the caller's text is returned instead of
                // the rebuilt stem.
                return foundKanji ? out.toString() : fallback;
            }
        } else {
            return fallback;
        }
    }

    /**
     * Returns the reading span for the kanji at the given position, or null when the
     * character is not a kanji, is already known, or has no usable span.
     */
    public static KanjiMatch matchAt(String ch, int i, String kanjiStem, HashSet knownKanji, HashMap entryMap, boolean hasSuffix) {
        // The third parameter is the reading stem; annotateText passes kanaStem in that position.
        if (isKanjiChar(ch) && !knownKanji.contains(ch)) {
            // Spans are looked up by the kanji's index in the kanji stem, which is the key
            // indexMatchesByStart uses.
            ExampleSpan entry = (ExampleSpan)entryMap.get(i);
            if (!isMatchFits(entry, kanjiStem, hasSuffix)) {
                return null;
            } else {
                int start = entry.getKanaStart();
                int end = start + entry.getKanaLength();
                if (hasSuffix) {
                    // In suffix mode a span may run past the reading stem, so its end is clipped
                    // to the stem length instead of rejecting the span.
                    end = Math.min(end, kanjiStem.length());
                }

                if (start >= end) {
                    return null;
                } else {
                    String matched = kanjiStem.substring(start, end);
                    // start and end stay in the match so annotateText can decide whether the next
                    // kanji continues the same reading run.
                    return new KanjiMatch(ch, matched, start, end);
                }
            }
        } else {
            return null;
        }
    }

    /**
     * When several spans share a kanji position, the first one in list order is kept; null spans
     * and spans that do not fit are dropped.
     */
    public static HashMap indexMatchesByStart(ArrayList matches, String kanjiStem, boolean hasSuffix) {
        HashMap map = new HashMap();
        Iterator iterator = matches.iterator();

        while(iterator.hasNext()) {
            Object o = iterator.next();
            ExampleSpan entry = (ExampleSpan)o;
            if (entry != null && isMatchFits(entry, kanjiStem, hasSuffix)) {
                int k = entry.getKPos();
                if (!map.containsKey(k)) {
                    map.put(k, entry);
                }
            }
        }

        return map;
    }

    /**
     * Writes a pending run as "{kanji;reading}" and clears both builders; an empty run writes
     * nothing, so callers may flush freely.
     */
    public static void flushSegment(StringBuilder out, StringBuilder kanjiRun, StringBuilder kanaRun) {
        if (kanjiRun.length() != 0) {
            out.append("{");
            out.append(kanjiRun);
            out.append(";");
            out.append(kanaRun);
            out.append("}");
            kanjiRun.setLength(0);
            kanaRun.setLength(0);
        }
    }

    /**
     * The span needs a non-negative start and a positive length. In suffix mode only the start
     * must lie inside the reading; otherwise the whole span must fit, e.g. start 1 and length 2
     * fit a reading of length 3 but not one of length 2.
     */
    public static boolean isMatchFits(ExampleSpan entry, String kanjiStem, boolean hasSuffix) {
        if (entry != null && kanjiStem != null) {
            if (entry.getKanaStart() >= 0 && entry.getKanaLength() > 0) {
                return hasSuffix ? entry.getKanaStart() < kanjiStem.length() : entry.getKanaStart() + entry.getKanaLength() <= kanjiStem.length();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static SuffixSplit splitSuffix(String kanji, String kana) {
        // Both forms must end in a suffix. The full-width and ASCII spellings may differ between
        // the two forms, and each length is removed from its own string.
        String kanjiSuffix = findNaSuffix(kanji);
        String kanaSuffix = findNaSuffix(kana);
        if (kanjiSuffix != null && kanaSuffix != null) {
            int kanjiStemLen = kanji.length() - kanjiSuffix.length();
            int kanaStemLen = kana.length() - kanaSuffix.length();
            // A form that is only the suffix would leave an empty stem, so it stays whole and is
            // treated as having no suffix.
            return kanjiStemLen <= 0 || kanaStemLen <= 0 ? new SuffixSplit(kanji, kana, "", false) : new SuffixSplit(kanji.substring(0, kanjiStemLen), kana.substring(0, kanaStemLen), kanjiSuffix, true);
        } else {
            return new SuffixSplit(kanji, kana, "", false);
        }
    }

    public static String findNaSuffix(String value) {
        if (value == null) {
            return null;
        } else if (value.endsWith("（な）")) {
            return "（な）";
        } else {
            return value.endsWith("(な)") ? "(な)" : null;
        }
    }

    /** True for a single character in the CJK Unified Ideographs block. */
    public static boolean isKanjiChar(String ch) {
        if (ch != null && ch.length() == 1) {
            char c = ch.charAt(0);
            // Only a single UTF-16 unit is tested, so characters stored as surrogate pairs never
            // count as kanji.
            return c >= 19968 && c <= 40959;
        } else {
            return false;
        }
    }

    public static String nullToEmpty(String value) {
        return value != null ? value : "";
    }

    public static ArrayList collectKanjiChars(ArrayList vocab) {
        // LinkedHashSet drops repeated kanji across words while keeping first-seen order for the
        // database query.
        LinkedHashSet set = new LinkedHashSet();
        Iterator iterator = vocab.iterator();

        while(iterator.hasNext()) {
            Object o = iterator.next();
            VocabWord entry = (VocabWord)o;
            if (entry != null && entry.getKanji() != null) {
                String kanji = entry.getKanji();
                int i = 0;

                while(true) {
                    if (i >= kanji.length()) {
                        break;
                    }

                    // Characters are taken one UTF-16 unit at a time; non-kanji units such as kana
                    // are skipped by isKanjiChar.
                    String ch = kanji.substring(i, i + 1);
                    if (isKanjiChar(ch)) {
                        set.add(ch);
                    }

                    ++i;
                }
            }
        }

        return new ArrayList(set);
    }

    public static ArrayList collectWordIds(ArrayList vocab) {
        LinkedHashSet set = new LinkedHashSet();
        Iterator iterator = vocab.iterator();

        while(iterator.hasNext()) {
            Object o = iterator.next();
            VocabWord entry = (VocabWord)o;
            // Only positive row ids are collected; other entries get no spans from ItemLoader.
            if (entry != null && entry.getRowId() != null && entry.getRowId() > 0) {
                set.add(entry.getRowId());
            }
        }

        return new ArrayList(set);
    }

    public static HashMap loadKanjiIdMap(Context ctx, ArrayList kanjiChars) {
        HashMap map = new HashMap();
        if (kanjiChars != null && kanjiChars.size() != 0) {
            KanjiDb kanjiDb = new KanjiDb(ctx);
            Cursor cursor = null;
            boolean dbOpened = false;

            try {
                // dbOpened is set only after open5 returns, so the finally block closes the
                // database only when it was opened; the cursor is closed either way.
                kanjiDb.open5();
                dbOpened = true;
                cursor = kanjiDb.fetchByCharacters(kanjiChars);
                if (cursor != null && cursor.getCount() != 0) {
                    // Rewinds before the moveToNext loop so the first row is read.
                    cursor.moveToPosition(-1);

                    while(cursor.moveToNext()) {
                        // Each row maps the "kanji" column to the "_id" column; a character
                        // returned twice keeps the last id read.
                        map.put(cursor.getString(cursor.getColumnIndexOrThrow("kanji")), cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    }
                    return map;
                }
            } finally {
                UiUtils.closeQuietly(cursor);
                if (dbOpened) {
                    kanjiDb.close();
                }

            }

            return map;
        } else {
            return map;
        }
    }

    public static HashSet loadKnownKanjiIds(Context ctx, ArrayList kanjiIds) {
        HashSet known = new HashSet();
        if (kanjiIds != null && kanjiIds.size() != 0) {
            ArrayList stringIds = new ArrayList();
            Iterator iterator = kanjiIds.iterator();

            while(iterator.hasNext()) {
                Object o = iterator.next();
                Long id = (Long)o;
                // Null and non-positive ids are dropped, and the rest are passed to the query as
                // strings.
                if (id != null && id > 0) {
                    stringIds.add(String.valueOf(id));
                }
            }

            if (stringIds.size() == 0) {
                return known;
            } else {
                KanjiTrackingQuery trackingQuery = new KanjiTrackingQuery(ctx);
                Cursor cursor = null;
                boolean dbOpened = false;

                try {
                    trackingQuery.withDatabase();
                    dbOpened = true;
                    // The query's first argument is the literal 0 and the ids follow; each
                    // returned row contributes its "kanjiId" column to the known set.
                    cursor = trackingQuery.queryByIds(0, stringIds);
                    if (cursor == null || cursor.getCount() == 0) {
                        return known;
                    }

                    cursor.moveToPosition(-1);

                    while(cursor.moveToNext()) {
                        known.add(cursor.getLong(cursor.getColumnIndexOrThrow("kanjiId")));
                    }
                } finally {
                    UiUtils.closeQuietly(cursor);
                    if (dbOpened) {
                        // reload runs only when withDatabase succeeded, and also on the early
                        // return for an empty cursor.
                        trackingQuery.reload();
                    }

                }

                return known;
            }
        } else {
            return known;
        }
    }
    /**
     * One annotated kanji: the character, its reading substring, and that substring's [start, end)
     * offsets within the reading stem.
     */
    public static final class KanjiMatch
    {
        public final String kanji;
        public final String furigana;
        public final int start;
        public final int end;

        public KanjiMatch(String kanji, String furigana, int start, int end) {
            this.kanji = kanji;
            this.furigana = furigana;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Result of splitSuffix. When hasSuffix is false, suffix is "" and the stems are the unchanged
     * inputs.
     */
    public static final class SuffixSplit {
        public final String kanjiStem;
        public final String readingStem;
        public final String suffix;
        public final boolean hasSuffix;

        public SuffixSplit(String kanjiStem, String readingStem, String suffix, boolean hasSuffix) {
            this.kanjiStem = kanjiStem;
            this.readingStem = readingStem;
            this.suffix = suffix;
            this.hasSuffix = hasSuffix;
        }
    }


}
