/*
 * Models one stored reading of a kanji and provides static helpers that turn reading lists into
 * display data. groupReadings merges readings that share kanji id, family, base and suffix into
 * ReadingGroup objects. Filters such as filterReadingGroups and selectByType then narrow groups by
 * family and joyo flag. Ordering comes from ORDER, which puts joyo first and then sorts by display
 * order, and the string builders format the surviving groups. The list helpers work on raw
 * ArrayLists of ReadingGroup, so passing any other element type fails with ClassCastException.
 */
package app.kanji2;

import android.database.Cursor;

import app.kana.BooleanState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class Reading implements Serializable {
    public int displayOrder;
    public long id;
    public boolean joyo;
    public long kanjiId;
    public String readingBase;
    public int readingFamily;
    public String readingSuffix;
    
    /**
     * Only delegates to compareInts, returning -1, 0 or 1.
     */
    public static int compareIntKeys(int i, int j) {
        return compareInts(i, j);
    }
    
    /**
     * Uses comparisons rather than subtraction, so extreme int values cannot overflow the result.
     */
    public static int compareInts(int i, int j) {
        if (i < j)
            return -1;
        return i <= j ? 0 : 1;
    }
    
    /**
     * Never restricts to joyo groups, and flag alone decides whether family 3 groups are kept.
     */
    public static ArrayList selectReadingGroups(ArrayList arraylist, boolean flag) {
        return filterReadingGroups(arraylist, false, flag);
    }
    
    /**
     * A null list gives an empty list. Family 3 groups are kept only when flag1 is set, whatever
     * their joyo state. Other groups are kept when flag is false or the group is joyo. For
     * example, flag true and flag1 false keep only joyo groups that are not family 3, and the
     * result is then reordered by sortReadings.
     */
    public static ArrayList filterReadingGroups(ArrayList arraylist, boolean flag, boolean flag1) {
        ArrayList arraylist2 = new ArrayList();
        if (arraylist == null)
            return arraylist2;
        Iterator iterator = arraylist.iterator();
        do {
            if (!iterator.hasNext())
                break;
            ReadingGroup readinggroup = (ReadingGroup)iterator.next();
            if (readinggroup.getFamily() == 3) {
                if (flag1)
                    arraylist2.add(readinggroup);
            } else
            if (!flag || readinggroup.isJoyo())
                arraylist2.add(readinggroup);
        } while (true);
        return sortReadings(arraylist2);
    }
    
    /**
     * A null string gives "". Only i == 1 passes the text through BooleanState.convertReading, and
     * any other value returns s unchanged.
     */
    public static String formatReading(String s, int i) {
        if (s == null)
            return "";
        if (i == 1)
            return new BooleanState(false).convertReading(s);
        else
            return s;
    }
    
    /**
     * Walks the families in the order given in ai and appends the kanji form of each matching
     * group, skipping empty forms. Duplicates across families are not removed, and an empty ai
     * gives an empty list.
     */
    public static ArrayList collectKanjiStrings(ArrayList arraylist, boolean flag, int... ai) {
        ArrayList arraylist1;
        arraylist1 = new ArrayList();
        if (arraylist == null)
            return arraylist1;
        int i = ai.length;
        for (int j = 0; j < i; j++) {
            Iterator iterator = selectByType(arraylist, ai[j], flag).iterator();
            do {
            if (!iterator.hasNext())
                break;
            ReadingGroup readinggroup = (ReadingGroup)iterator.next();
            if (readinggroup.getKanjiForm().length() > 0)
                arraylist1.add(readinggroup.getKanjiForm());
            } while (true);
        }
        
        return arraylist1;
    }
    
    /**
     * When flag is set and at least one group of family i is joyo, only the joyo ones are
     * returned. Otherwise every group of that family is returned, so flag falls back to all groups
     * when none is joyo. Both branches return a new list sorted by ORDER.
     */
    public static ArrayList selectByType(ArrayList arraylist, int i, boolean flag) {
        ArrayList arraylist1 = new ArrayList();
        ArrayList arraylist2 = new ArrayList();
        if (arraylist == null)
            return arraylist1;
        Iterator iterator = arraylist.iterator();
        do {
            if (!iterator.hasNext())
                break;
            ReadingGroup readinggroup = (ReadingGroup)iterator.next();
            if (readinggroup.getFamily() == i) {
                arraylist1.add(readinggroup);
                if (readinggroup.isJoyo())
                    arraylist2.add(readinggroup);
            }
        } while (true);
        if (flag && arraylist2.size() > 0)
            return sortedCopy(arraylist2);
        else
            return sortedCopy(arraylist1);
    }
    
    /**
     * The LinkedHashMap keeps groups in the order their keys are first seen. A group takes
     * displayOrder, base and suffix from its first reading, and later readings with the same key
     * only add their id and OR their joyo flag. For example, readings with keys A, B, A give two
     * groups, with A holding two ids.
     */
    public static ArrayList groupReadings(ArrayList arraylist) {
        LinkedHashMap linkedhashmap = new LinkedHashMap();
        if (arraylist == null)
            return new ArrayList();
        Iterator iterator = arraylist.iterator();
        do {
            if (!iterator.hasNext())
                break;
            Reading reading = (Reading)iterator.next();
            String s = reading.getKey();
            ReadingGroup readinggroup = (ReadingGroup)linkedhashmap.get(s);
            if (readinggroup == null)
                linkedhashmap.put(s, new ReadingGroup(reading));
            else
                ReadingGroup.addReadingTo(readinggroup, reading);
        } while (true);
        ArrayList arraylist1 = new ArrayList();
        arraylist1.addAll(linkedhashmap.values());
        return sortReadings(arraylist1);
    }
    
    /**
     * Collects distinct non-empty bases of family i in list order and joins them with "|". Bases
     * "a", "b", "a" give "a|b", and a null list or no match gives "".
     */
    public static String joinKanji(ArrayList arraylist, int i) {
        ArrayList arraylist1 = new ArrayList();
        String s = "";
        if (arraylist == null)
            return "";
        ReadingGroup readinggroup;
        for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); ) {
            readinggroup = (ReadingGroup)iterator.next();
            if (readinggroup.getFamily() == i && readinggroup.getBase().length() > 0 && !arraylist1.contains(readinggroup.getBase()))
                arraylist1.add(readinggroup.getBase());
        }
        
        for (Iterator iterator1 = arraylist1.iterator(); iterator1.hasNext();) {
            if (s.length() > 0)
                s += "|";
            s += (String)iterator1.next();
        }
        return s;
    }
    
    // Joins the readings of one family with a middle dot; past the limit (a limit <= 0 means none) it ends with "..."
    public static String formatReadingList(ArrayList arraylist, int i, int j, boolean flag, boolean flag1) {
        ArrayList arraylist1;
        int k;
        // flag1 is the joyo-only switch of selectByType, so the limit counts only the groups it
        // returns.
        arraylist1 = selectByType(arraylist, i, flag1);
        String s = "";
        k = 0;
        while (k < arraylist1.size()) {
            // The test k <= j - 1 means k < j. With j = 2 and three groups, indices 0 and 1 are
            // appended, and at k = 2 the trailing separator is cut and "..." is added. Groups with
            // an empty label still use up a slot of the limit.
            if (k <= j - 1 || j <= 0) {
                ReadingGroup readinggroup = (ReadingGroup)arraylist1.get(k);
                String s1 = readinggroup.getReadingLabel();
                if (s1.length() > 0) {
                    if (flag)
                        s = s + readinggroup.getRomajiLabel() + "\u30FB";
                    else
                        s = s + s1 + "\u30FB";
                }
                k++;
                continue;
            }
            if (s.endsWith("\u30FB"))
                s = s.substring(0, -1 + s.length());
            s = s + "...";
            break;
        }
        // Removes the separator left after the last reading when the loop ended without reaching
        // the limit.
        if (s.endsWith("\u30FB"))
            s = s.substring(0, -1 + s.length());
        return s;
    }
    
    // Sorts the groups of one family among the positions they already take
    public static void sortByType(ArrayList arraylist, int i) {
        // The first list records the positions that family i occupies, and the second records the
        // groups found there. After sorting, the groups are written back only into those
        // positions, so other families keep their places. For families [1, 2, 1], only indices 0
        // and 2 are reordered. The argument list is changed in place.
        ArrayList arraylist1 = new ArrayList();
        ArrayList arraylist2 = new ArrayList();
        int j = 0;
        do {
            if (j >= arraylist.size())
                break;
            ReadingGroup readinggroup = (ReadingGroup)arraylist.get(j);
            if (readinggroup.getFamily() == i) {
                arraylist1.add(Integer.valueOf(j));
                arraylist2.add(readinggroup);
            }
            j++;
        } while (true);
        // Collections.sort is stable, so groups that tie under ORDER keep their previous relative
        // order.
        Collections.sort(arraylist2, ORDER);
        for (int k = 0; k < arraylist2.size(); k++)
            arraylist.set(((Integer)arraylist1.get(k)).intValue(), (ReadingGroup)arraylist2.get(k));

    }
    
    /**
     * Sorts a copy, so the caller's list is untouched. Only families 1 and 2 are reordered, each
     * within its own positions, and groups of any other family stay where they were.
     */
    public static ArrayList sortReadings(ArrayList arraylist) {
        ArrayList arraylist1 = new ArrayList(arraylist);
        sortByType(arraylist1, 1);
        sortByType(arraylist1, 2);
        return arraylist1;
    }
    
    public static ArrayList sortedCopy(ArrayList arraylist) {
        ArrayList arraylist1 = new ArrayList(arraylist);
        Collections.sort(arraylist1, ORDER);
        return arraylist1;
    }
    public int getDisplayOrder() {
        return displayOrder;
    }
    
    public long getId() {
        return id;
    }
    
    /**
     * For example, kanjiId 5, family 1, base "x" and suffix "" give "5|1|x|". Readings built from
     * a cursor never contain the text "null" here, because the constructor replaces null parts
     * with "".
     */
    public String getKey() {
        return (new StringBuilder()).append(kanjiId).append("|").append(readingFamily).append("|").append(readingBase).append("|").append(readingSuffix).toString();
    }
    
    public long getKanjiId() {
        return kanjiId;
    }
    
    public String getReadingBase() {
        return readingBase;
    }
    
    public int getReadingFamily() {
        return readingFamily;
    }
    
    public String getReadingSuffix() {
        return readingSuffix;
    }
    
    public boolean isJoyo() {
        return joyo;
    }
    
    public Reading(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        kanjiId = cursor.getLong(cursor.getColumnIndexOrThrow("kanji_id"));
        readingFamily = cursor.getInt(cursor.getColumnIndexOrThrow("reading_family"));
        readingBase = cursor.getString(cursor.getColumnIndexOrThrow("reading_base"));
        readingSuffix = cursor.getString(cursor.getColumnIndexOrThrow("reading_suffix"));
        // Only the value 1 counts as joyo, and any other stored value gives false.
        joyo = cursor.getInt(cursor.getColumnIndexOrThrow("is_joyo")) == 1;
        displayOrder = cursor.getInt(cursor.getColumnIndexOrThrow("display_order"));
        // Empty strings instead of nulls let ReadingGroup call length() on base and suffix without
        // a null check.
        if (readingBase == null)
            readingBase = "";
        if (readingSuffix == null)
            readingSuffix = "";
    }
    // Joyo readings first, then by display order
    public static final Comparator ORDER = new Comparator() {

        // Each side is mapped to 0 when joyo and 1 otherwise, because 1 ^ (joyo ? 1 : 0) gives 0
        // for a joyo group. Lower keys sort first, so joyo groups come before non-joyo groups.
        // Ties fall back to ascending displayOrder: a joyo group with order 9 precedes a non-joyo
        // group with order 1.
        public int compareGroups(ReadingGroup readinggroup, ReadingGroup readinggroup1) {
            int i;
            int j;
            int k;
            if (readinggroup.isJoyo())
                i = 0;
            else
                i = 1;
            j = compareIntKeys(i, 1 ^ (char)(readinggroup1.isJoyo() ? 1 : 0));
            k = 0;
            if (j != 0)
                k = j;
            else
                k = compareInts(readinggroup.getDisplayOrder(), readinggroup1.getDisplayOrder());
            return k;
        }

        @Override
        public int compare(Object obj, Object obj1) {
            return compareGroups((ReadingGroup)obj, (ReadingGroup)obj1);
        }

    
    };

    /**
     * Collects every reading that shares one key. ids lists the merged reading ids, joyo is true
     * if any member is joyo, and the other fields come from the first reading.
     */
    public static class ReadingGroup implements Serializable {
        public int displayOrder;
        public ArrayList ids;
        public long kanjiId;
        public int family;
        public String base;
        public String suffix;
        public boolean joyo;
        
        public static void addReadingTo(ReadingGroup readinggroup, Reading reading) {
            readinggroup.addReading(reading);
        }
        /**
         * Does not check that the reading's key matches this group, which groupReadings ensures by
         * looking up the group by key first.
         */
        public final void addReading(Reading reading) {
            ids.add(Long.valueOf(reading.getId()));
            joyo = ((joyo) || reading.isJoyo());
        }

        /**
         * Base "a" with suffix "b" gives "a(b)", and an empty suffix gives the base alone.
         */
        public String getKanjiForm() {
            if (suffix.length() == 0)
                return base;
            else
                return (new StringBuilder()).append(base).append("(").append(suffix).append(")").toString();
        }
        public int getDisplayOrder() {
            return displayOrder;
        }
        /**
         * Base "a" with suffix "b" gives "a.b", and this label being empty is what
         * formatReadingList uses to skip a group.
         */
        public String getReadingLabel() {
            if (suffix.length() == 0)
                return base;
            else
                return (new StringBuilder()).append(base).append(".").append(suffix).toString();
        }
        /**
         * Each part goes through formatPart separately and the parts are joined with ".", giving
         * "{base;B}.{suffix;S}" where B and S are the upper-cased results of toRomaji.
         */
        public String getRomajiLabel() {
            BooleanState state = new BooleanState(false);
            if (suffix.length() == 0)
                return formatPart(state, base);
            else
                return (new StringBuilder()).append(formatPart(state, base)).append(".").append(formatPart(state, suffix)).toString();
        }
        
        public String getBase() {
            return base;
        }
        
        public int getFamily() {
            return family;
        }
        
        /**
         * Returns a new list so that callers cannot add to or remove from the group's own ids.
         */
        public ArrayList getIds() {
            return new ArrayList(ids);
        }
        
        public String getSuffix() {
            return suffix;
        }
        
        public boolean isJoyo() {
            return joyo;
        }
        
        /**
         * Keeps the original text and appends the upper-cased toRomaji result inside braces. If s
         * is "x" and toRomaji returns "ab", the result is "{x;AB}".
         */
        public final String formatPart(BooleanState state, String s) {
            String s1 = state.toRomaji(s);
            return (new StringBuilder()).append("{").append(s).append(";").append(s1.toUpperCase()).append("}").toString();
        }
        public ReadingGroup(Reading reading) {
            ids = new ArrayList();
            kanjiId = reading.getKanjiId();
            family = reading.getReadingFamily();
            base = reading.getReadingBase();
            suffix = reading.getReadingSuffix();
            joyo = reading.isJoyo();
            displayOrder = reading.getDisplayOrder();
            ids.add(Long.valueOf(reading.getId()));
        }
    }
}
