/*
 * Copies the verb lists stored as text files on external storage, plus the verbs marked as
 * favorites, into private vocabulary lists, converting each verb id into the id those lists use.
 * The constructor fills a fixed lookup table first, so every later translation sees the full set
 * of pairs. addVerbEntries drives a run: loadPersonalLists parses each file into three names and
 * raw ids, translateIds maps the ids through the table, and the vocabulary DAO stores one list per
 * file and one for favorites. Ids with no entry in the table are dropped along the way, and a list
 * left with no ids is not stored.
 */
package app.verb;

import android.content.Context;
import android.database.Cursor;

import app.database.VerbsDao;
import app.database.VocabularyListDao;
import app.storage.ExternalStorageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Holds a Context and the id table and caches nothing else, so each addVerbEntries call rereads
 * the files and queries the favorites again.
 */
public class VerbLoader {

    /**
     * Used in loadPersonalLists to find the external storage path, and passed on to each
     * insertPrivateListWithIds call.
     */
    public Context context;
    /**
     * Raw Hashtable whose keys and values are both boxed Long. Lookups in translateIds succeed
     * only with Long keys, because a boxed Long never equals an Integer of the same value.
     */
    public Hashtable idMap = new Hashtable();// verb id -> id stored in the private lists


    /**
     * Fills idMap at once, so translateIds gives full results as soon as the object exists.
     */
    public VerbLoader(Context context) {
        this.context = context;
        // Must run before any translation. With an empty idMap, translateIds would return an empty
        // list for every input, and addVerbEntries would then store nothing.
        initIdMap();
    }

    /*
      each file in the personal folder is one list:
      lines 1 to 3 hold its names, line 4 holds its ids separated by '-'
     */

    public final ArrayList loadPersonalLists() { // each is: name, name2, name3, ids

        // Builds one entry per readable file. Each entry is a four-element list: the first three
        // lines of the file as name strings ("" when the file is shorter) and an ArrayList of Long
        // ids parsed from the fourth line. A missing storage path or folder yields an empty list,
        // never null, so callers can loop without a null check. Lines after the fourth are read
        // but ignored.
        ArrayList masterList = new ArrayList();
        // A null or empty path means there is no usable external storage. Returning the empty list
        // makes the caller's loop run zero times.
        String storagePath = new ExternalStorageManager(context).getExternalPath();
        if (storagePath == null || storagePath.length()==0){
            return masterList;
        }
        // Personal verb lists are read from this fixed subfolder of the storage path.
        File myDir = new File(storagePath + "/lists/verbs/personal");
        // If the folder is absent it is created. A freshly created folder holds no files, so
        // listFiles returns an empty array and the result stays empty.
        if (!myDir.isDirectory()){
            // creates the folder
            if (!myDir.mkdirs()) {
                return masterList;
            }
        }

        // listFiles does not guarantee any order. The order of entries in the result, and
        // therefore the order of the inserts done by addVerbEntries, may differ between runs.
        File[] myFiles=myDir.listFiles();
        // listFiles returns null when the path is not a directory or an I/O error occurs. In that
        // case the empty list is returned.
        if (myFiles==null){
            return masterList;
        }
        // Declared outside the loop so the finally block of each iteration can reach the reader
        // that iteration opened.
        BufferedReader br = null;
        String line;
        for (int i = 0; i < myFiles.length; i++) {
            File myFile = myFiles[i];
            // Subfolders, unreadable entries and null slots are skipped, so one bad entry does not
            // end the loop over the other files.
            if (myFile == null || !myFile.isFile() || !myFile.canRead()){
                continue;
            }
            // The try wraps one file at a time, so a read failure loses only that file's entry.
            try {
                // 1024 is the buffer size in chars. FileReader decodes the bytes with the platform
                // default charset.
                br = new BufferedReader(new FileReader(myFile), 1024);
                // These defaults mean a file with fewer than three lines still yields non-null
                // names. ids stays empty when there is no fourth line.
                String name = "";
                String name2 = "";
                String name3 = "";
                ArrayList ids = new ArrayList();
                // Starts at 1 to match the 1-based line numbers in the block comment above. For
                // longer files it climbs past 4, and then no branch matches.
                int lineCount = 1;
                // readLine strips the line terminator (\n, \r or \r\n), so no name ends in a line
                // break. It returns null at end of file, which ends the loop.
                while ((line = br.readLine()) != null) {
                    if (lineCount == 1) {
                        name = line;
                    } else if (lineCount == 2) {
                        name2 = line;
                    } else if (lineCount == 3) {
                        name3 = line;
                    } else if (lineCount == 4) {// these are the real ids
                        // The only delimiter is '-', and StringTokenizer returns no empty tokens,
                        // so "12--305" gives 12 and 305. A minus sign never reaches parseLong, so
                        // "-5" is read as 5.
                        StringTokenizer st = new StringTokenizer(line,"-");
                        while (st.hasMoreTokens()){
                            // A token that is not a number throws NumberFormatException, which is
                            // caught here so that only that token is skipped.
                            try {
                                // parseLong rejects surrounding spaces, so in "12 - 305" both
                                // tokens are skipped. For example, "12-305-x-7" gives [12, 305, 7]
                                // as boxed Long values, which is the type translateIds casts back
                                // to long.
                                ids.add(Long.parseLong(st.nextToken()));
                            } catch (NumberFormatException nfe) {
                            }
                        }
                    }
                    lineCount++;
                }
                // The layout is fixed by position: indexes 0 to 2 hold the names and index 3 holds
                // the ids. addVerbEntries reads index 1 and index 3 directly, so changing the
                // order of these adds breaks it.
                ArrayList newList = new ArrayList();
                newList.add(name);
                newList.add(name2);
                newList.add(name3);

                newList.add(ids);
                // Reached only when the whole file was read. An IOException part-way through skips
                // straight to the catch, so no partial entry is added.
                masterList.add(newList);

            } catch (IOException e) {
                // The failure is only logged. The loop goes on with the next file.
                e.printStackTrace();
            } finally {
                // Runs whether reading succeeded or threw, so each opened file handle is released.
                // An exception from close is ignored, because the entry has already been added or
                // dropped by then.
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e2) {
                }
            }
        }// end for all files

        // Holds only the files that were read in full, in listFiles order.
        return masterList;
    }

    /**
     * Converts a list of Long verb ids into a new list of Integer list ids, keeping input order.
     * It drops ids with no table entry, mapped values of zero or below, and repeats. Example: [87,
     * 88, 1] gives [39872]. Both 87 and 88 map to 39872, so the second is dropped as a duplicate,
     * and 1 has no entry. Every element must be a Long, or the cast throws ClassCastException.
     */
    public final ArrayList translateIds(ArrayList jishoIds){
        // A fresh list is built on each call. A null or empty input returns it empty.
        ArrayList ichiranIds = new ArrayList();

        if (jishoIds==null || jishoIds.size() <= 0){
            return ichiranIds;
        }

        for (int j = 0; j<jishoIds.size(); j++){
            // The cast unboxes the element to a primitive long. A null element would throw
            // NullPointerException here.
            long goodId = (long)jishoIds.get(j);
            // get autoboxes goodId to Long, matching the Long keys put by initIdMap. An id that is
            // not a key returns null and is skipped.
            if (idMap.get(goodId)==null){
                continue;
            }
            // The double cast first unboxes the stored Long to long, then narrows it to int. Every
            // value in the table has at most five digits, so the narrowing leaves it unchanged.
            int converted = (int)(long)idMap.get(goodId);
            // Mapped values of zero or below are dropped, so only positive ids reach the caller.
            if (converted <= 0){
                continue;
            }
            // Several keys share a value (87, 88 and 89 all map to 39872), so this check keeps
            // each list id once, at the position where it first appeared. contains compares the
            // boxed Integer built from converted.
            if (ichiranIds.contains(converted)){
                continue;
            }
            // converted is autoboxed to Integer, so the result holds Integer values even though
            // the input held Long values.
            ichiranIds.add(converted);
        }

        // Order follows the first occurrence of each surviving id in jishoIds.
        return ichiranIds;
    }

    /**
     * For each personal list with at least one id that translates, inserts a private list named
     * "[Verbs] " plus that file's second line. It then reads the favorite verbs from verbsDao and
     * stores them as "[Verbs] Favorites". If vocabularyListDao is null, lists are read and
     * translated but nothing is stored. verbsDao must not be null, because getFavoriteVerbs is
     * called on it with no check.
     */
    public void addVerbEntries(VocabularyListDao vocabularyListDao,
                               VerbsDao verbsDao){

        // personal lists
        ArrayList<ArrayList> everything = loadPersonalLists();
        // Since loadPersonalLists returns an empty list rather than null, a missing folder just
        // skips this block.
        if (everything != null && everything.size() > 0){
            for (int i = 0; i<everything.size(); i++){
                // Index 1 is the name read from the second line of the file, not the first. A
                // one-line file gives "", so the list name becomes "[Verbs] " alone.
                String name = (String)(everything.get(i).get(1));
                // Every list created here, favorites included, starts with "[Verbs] ". The same
                // string is passed as both name arguments of the insert.
                String uniqueName = "[Verbs] " + name;
                // Index 3 holds the Long id list built by loadPersonalLists. Its translation is a
                // new list of Integer ids.
                ArrayList converted = translateIds((ArrayList)(everything.get(i).get(3)));
                // A list whose ids all fail to translate is skipped, so no empty private list is
                // created.
                if (converted == null || converted.size() <= 0){
                    continue;
                }
                if (vocabularyListDao != null){
                    // Called once per surviving file, in the order loadPersonalLists returned
                    // them.
                    vocabularyListDao.insertPrivateListWithIds(uniqueName,uniqueName,converted,context);
                }
            }
        }
        // favorites
        Set<Long> unique = new LinkedHashSet<>(); // for favorites
        // The favorites are collected into unique, a LinkedHashSet, so an id that appears on
        // several rows is kept once, in first-seen order. A null cursor skips the favorites step.
        Cursor crs = verbsDao.getFavoriteVerbs();
        if (crs != null){
            try {
                // A fresh cursor sits before its first row, so moveToNext visits each row once and
                // returns false after the last one.
                while (crs.moveToNext()) {
                    // A Verb is built from the cursor's current row, and only its id is kept.
                    Verb fav = new Verb(crs);
                    long id = fav.getId();
                    unique.add(id);
                }
                // With no favorite rows, nothing is translated or inserted.
                if (!unique.isEmpty()){
                    // The ArrayList is filled from the set in its iteration order and holds Long
                    // ids, the element type translateIds casts to long.
                    ArrayList converted = translateIds(new ArrayList(unique));
                    if (vocabularyListDao !=null && converted != null && !converted.isEmpty()){
                        // All favorites go into one list with a fixed name, separate from the
                        // per-file lists above.
                        vocabularyListDao.insertPrivateListWithIds("[Verbs] Favorites","[Verbs] Favorites",converted,context);
                    }
                }
            } finally {
                // Runs in finally, so the cursor is released even when building a Verb or the
                // insert throws.
                crs.close();
            }
        }
    }

    /**
     * Clears idMap and refills it with fixed pairs of verb id and list id. Every key has the L
     * suffix, so it boxes to Long, the type translateIds looks up with. Written without the L, a
     * key such as 256 would box to Integer and never match. When a key is put twice, the later
     * value replaces the earlier one. Some values are shared by several keys, and translateIds
     * keeps such a value only once.
     */
    public final void initIdMap(){
        // Clearing first means repeated calls leave exactly the pairs below and drop anything else
        // put into the public map meanwhile.
        idMap.clear();
        // Example: translateIds on [256] finds this pair and returns [61484].
        idMap.put(256L,61484L);
        idMap.put(249L,1420L);
        idMap.put(279L,892L);
        idMap.put(127L,718L);
        idMap.put(125L,62937L);
        idMap.put(135L,56045L);
        idMap.put(159L,60860L);
        idMap.put(163L,929L);
        idMap.put(20L,40008L);
        idMap.put(21L,45993L);
        // This value is the same as key 20's two lines up, but the next line puts key 6210 again.
        idMap.put(6210L,40008L);
        // This second put for 6210 replaces the value from the line above, so 6210 maps to 58072.
        idMap.put(6210L,58072L);
        idMap.put(233L,62806L);
        idMap.put(234L,1198L);
        idMap.put(120L,60640L);
        idMap.put(3531L,56089L);
        idMap.put(3530L,61542L);
        idMap.put(3536L,61543L);
        idMap.put(3534L,924L);
        idMap.put(3484L,60895L);
        idMap.put(3477L,1488L);
        idMap.put(3343L,57621L);
        idMap.put(917L,2626L);
        idMap.put(935L,56133L);
        idMap.put(5040L,1421L);
        idMap.put(5041L,45248L);
        idMap.put(6521L,45248L);
        idMap.put(5172L,39798L);
        idMap.put(5173L,57823L);
        idMap.put(5060L,58200L);
        idMap.put(5068L,58498L);
        idMap.put(5103L,630L);
        idMap.put(1844L,40002L);
        idMap.put(4634L,1483L);
        idMap.put(4587L,948L);
        idMap.put(4654L,1763L);
        idMap.put(4604L,57920L);
        idMap.put(4605L,57676L);
        idMap.put(6514L,57920L);
        // Keys 4604, 6514 and 6515 all map to 57920, so a list holding them translates to that one
        // id.
        idMap.put(6515L,57920L);
        idMap.put(4642L,3314L);
        idMap.put(4617L,1425L);
        idMap.put(4618L,39860L);
        idMap.put(4619L,713L);
        idMap.put(4695L,60949L);
        idMap.put(4706L,60950L);
        idMap.put(4707L,60951L);
        idMap.put(4708L,39926L);
        idMap.put(4772L,56789L);
        idMap.put(4666L,1030L);
        idMap.put(4685L,3234L);
        idMap.put(4588L,912L);
        idMap.put(4763L,61701L);
        idMap.put(4758L,62842L);
        idMap.put(5232L,60964L);
        idMap.put(5235L,57919L);
        idMap.put(4955L,2538L);
        idMap.put(4832L,56792L);
        idMap.put(4904L,60732L);
        idMap.put(4910L,963L);
        idMap.put(4908L,941L);
        idMap.put(4907L,61724L);
        idMap.put(4877L,994L);
        idMap.put(4878L,56106L);
        idMap.put(4880L,64668L);
        idMap.put(4881L,60970L);
        idMap.put(4972L,40146L);
        idMap.put(4990L,60972L);
        idMap.put(4992L,58317L);
        idMap.put(4989L,976L);
        idMap.put(4967L,28565L);
        idMap.put(5311L,1178L);
        idMap.put(5327L,3276L);
        idMap.put(5328L,28741L);
        idMap.put(5279L,20641L);
        idMap.put(306L,58031L);
        idMap.put(420L,888L);
        idMap.put(553L,56675L);
        idMap.put(593L,56052L);
        idMap.put(452L,961L);
        idMap.put(467L,57949L);
        idMap.put(468L,57949L);
        idMap.put(524L,64199L);
        idMap.put(367L,39797L);
        idMap.put(615L,3100L);
        idMap.put(574L,61774L);
        idMap.put(1363L,40163L);
        idMap.put(1365L,61814L);
        idMap.put(1356L,61815L);
        idMap.put(1357L,56057L);
        idMap.put(1398L,45313L);
        idMap.put(1489L,61818L);
        idMap.put(1539L,57675L);
        idMap.put(1485L,64273L);
        idMap.put(1486L,2625L);
        idMap.put(1487L,897L);
        idMap.put(1493L,45264L);
        idMap.put(1722L,504L);
        idMap.put(1726L,320L);
        idMap.put(1738L,61877L);
        idMap.put(1583L,57972L);
        idMap.put(1567L,45302L);
        idMap.put(1619L,61890L);
        idMap.put(1632L,61069L);
        idMap.put(1606L,62223L);
        idMap.put(1651L,1241L);
        idMap.put(1353L,39760L);
        idMap.put(1354L,39967L);
        idMap.put(1792L,61902L);
        idMap.put(1802L,45382L);
        idMap.put(1803L,61904L);
        idMap.put(1737L,56698L);
        idMap.put(1550L,56694L);
        idMap.put(1592L,747L);
        idMap.put(2318L,58054L);
        idMap.put(2284L,1375L);
        idMap.put(2288L,61925L);
        idMap.put(1908L,60717L);
        idMap.put(1909L,2530L);
        // Keys 1908 and 6326 share 60717.
        idMap.put(6326L,60717L);
        idMap.put(6327L,2530L);
        // Key 6327 was put with 2530 on the line above. This put replaces that value, so 6327 maps
        // to 44575, while 1909 keeps 2530.
        idMap.put(6327L,44575L);
        idMap.put(1996L,1168L);
        idMap.put(2039L,61936L);
        idMap.put(2040L,28576L);
        idMap.put(1944L,57899L);
        idMap.put(2485L,1115L);
        idMap.put(2372L,64435L);
        idMap.put(2499L,45243L);
        idMap.put(2483L,57710L);
        idMap.put(2357L,28572L);
        idMap.put(2359L,60689L);
        idMap.put(2527L,45303L);
        idMap.put(2524L,61117L);
        idMap.put(2467L,1112L);
        idMap.put(2529L,56726L);
        idMap.put(2175L,47495L);
        idMap.put(2177L,58108L);
        idMap.put(2134L,61994L);
        idMap.put(2211L,55L);
        idMap.put(2219L,58368L);
        idMap.put(2228L,57988L);
        idMap.put(2244L,1211L);
        idMap.put(2242L,61143L);
        idMap.put(2113L,56860L);
        idMap.put(2121L,61897L);
        idMap.put(5409L,2684L);
        idMap.put(5373L,57749L);
        idMap.put(5374L,62034L);
        idMap.put(5452L,57722L);
        idMap.put(5438L,2654L);
        idMap.put(5443L,1457L);
        idMap.put(5439L,56806L);
        idMap.put(5387L,64688L);
        idMap.put(5396L,57688L);
        idMap.put(5419L,902L);
        idMap.put(5468L,56808L);
        idMap.put(5464L,61163L);
        idMap.put(5456L,58474L);
        idMap.put(5708L,62045L);
        idMap.put(5698L,57956L);
        idMap.put(5538L,64509L);
        idMap.put(5526L,62714L);
        idMap.put(5579L,1096L);
        idMap.put(5563L,62855L);
        idMap.put(5575L,62068L);
        idMap.put(5521L,62741L);
        idMap.put(5525L,64587L);
        idMap.put(5541L,58025L);
        idMap.put(5803L,60628L);
        idMap.put(5838L,904L);
        idMap.put(5831L,57518L);
        idMap.put(5788L,62077L);
        idMap.put(5849L,62130L);
        idMap.put(5856L,58399L);
        idMap.put(5855L,46829L);
        idMap.put(5832L,61180L);
        idMap.put(5816L,45081L);
        idMap.put(5754L,3020L);
        idMap.put(5763L,61182L);
        idMap.put(5852L,62091L);
        idMap.put(5631L,58266L);
        idMap.put(5645L,62779L);
        idMap.put(5646L,28562L);
        idMap.put(5650L,60785L);
        idMap.put(4215L,62099L);
        idMap.put(4200L,1188L);
        idMap.put(4201L,258L);
        idMap.put(4207L,39845L);
        idMap.put(4208L,56781L);
        idMap.put(4206L,56097L);
        idMap.put(6499L,56097L);
        idMap.put(4162L,876L);
        idMap.put(6498L,876L);
        idMap.put(4161L,874L);
        idMap.put(6497L,56843L);
        idMap.put(4283L,2653L);
        idMap.put(4284L,62115L);
        idMap.put(4281L,62713L);
        idMap.put(4282L,61196L);
        idMap.put(4426L,1154L);
        idMap.put(4471L,45020L);
        idMap.put(4474L,62121L);
        idMap.put(4480L,64621L);
        idMap.put(4332L,974L);
        idMap.put(4336L,1170L);
        idMap.put(4372L,62394L);
        idMap.put(4517L,28575L);
        idMap.put(6509L,28575L);
        idMap.put(6511L,1295L);
        idMap.put(6512L,1295L);
        idMap.put(4496L,56786L);
        idMap.put(4495L,57896L);
        idMap.put(4541L,39868L);
        idMap.put(4568L,3431L);
        idMap.put(4569L,62139L);
        idMap.put(4504L,61208L);
        idMap.put(4505L,61916L);
        idMap.put(4394L,986L);
        idMap.put(4393L,60710L);
        idMap.put(4409L,62144L);
        idMap.put(4419L,56785L);
        idMap.put(4407L,980L);
        idMap.put(4378L,62145L);
        idMap.put(1202L,62149L);
        idMap.put(1190L,62150L);
        idMap.put(1192L,1200L);
        idMap.put(1186L,56687L);
        idMap.put(1171L,62716L);
        idMap.put(1211L,660L);
        idMap.put(1026L,62152L);
        idMap.put(960L,30600L);
        idMap.put(1013L,64392L);
        idMap.put(1014L,64545L);
        idMap.put(1020L,45304L);
        idMap.put(1051L,56684L);
        idMap.put(1053L,1745L);
        idMap.put(1055L,1149L);
        idMap.put(1050L,57797L);
        idMap.put(1032L,991L);
        idMap.put(1043L,56666L);
        idMap.put(1044L,58049L);
        idMap.put(1263L,44556L);
        idMap.put(993L,58448L);
        idMap.put(1299L,62700L);
        idMap.put(1300L,56689L);
        idMap.put(1127L,58023L);
        idMap.put(1134L,62178L);
        idMap.put(1121L,989L);
        idMap.put(1170L,966L);
        idMap.put(983L,45295L);
        idMap.put(984L,64560L);
        idMap.put(1311L,1765L);
        idMap.put(1281L,1304L);
        idMap.put(6122L,62206L);
        idMap.put(2669L,62821L);
        idMap.put(2564L,938L);
        idMap.put(2556L,1004L);
        idMap.put(6436L,1004L);
        idMap.put(2586L,62212L);
        idMap.put(2562L,61245L);
        idMap.put(2589L,920L);
        idMap.put(2580L,62462L);
        idMap.put(2581L,44996L);
        idMap.put(2678L,61249L);
        idMap.put(2679L,62226L);
        idMap.put(2695L,947L);
        idMap.put(2601L,62233L);
        idMap.put(2620L,884L);
        idMap.put(2658L,58038L);
        idMap.put(2644L,319L);
        idMap.put(2645L,56147L);
        idMap.put(2646L,62237L);
        idMap.put(2648L,62239L);
        idMap.put(2702L,62833L);
        idMap.put(2703L,993L);
        idMap.put(2880L,61272L);
        idMap.put(2710L,62281L);
        idMap.put(2823L,62283L);
        idMap.put(2819L,57831L);
        idMap.put(2729L,2716L);
        idMap.put(2838L,56075L);
        idMap.put(6477L,56075L);
        idMap.put(2856L,885L);
        idMap.put(2808L,1540L);
        idMap.put(2953L,40005L);
        idMap.put(2761L,61298L);
        idMap.put(2755L,62322L);
        idMap.put(2756L,3350L);
        idMap.put(3210L,1512L);
        idMap.put(3251L,495L);
        idMap.put(3067L,898L);
        idMap.put(3073L,64322L);
        idMap.put(3081L,39756L);
        idMap.put(3038L,891L);
        idMap.put(2984L,56077L);
        idMap.put(3116L,944L);
        idMap.put(3374L,2692L);
        idMap.put(3489L,61360L);
        idMap.put(3455L,1477L);
        idMap.put(3451L,56841L);
        idMap.put(3275L,60766L);
        idMap.put(3342L,56759L);
        idMap.put(3345L,58884L);
        idMap.put(3358L,61367L);
        idMap.put(6486L,61367L);
        idMap.put(3372L,998L);
        idMap.put(3505L,61372L);
        idMap.put(3898L,546L);
        idMap.put(3846L,45291L);
        idMap.put(4028L,61386L);
        idMap.put(4052L,263L);
        idMap.put(6494L,263L);
        idMap.put(4009L,58309L);
        idMap.put(3969L,2674L);
        idMap.put(3970L,62865L);
        idMap.put(4060L,900L);
        idMap.put(4061L,3479L);
        idMap.put(3942L,56775L);
        idMap.put(4077L,57653L);
        idMap.put(4092L,60712L);
        idMap.put(4145L,39933L);
        idMap.put(4146L,973L);
        idMap.put(4147L,62460L);
        idMap.put(4148L,58346L);
        idMap.put(6496L,39933L);
        idMap.put(3997L,1538L);
        idMap.put(3927L,2665L);
        idMap.put(3611L,942L);
        idMap.put(6487L,942L);
        idMap.put(3616L,978L);
        idMap.put(3602L,39954L);
        idMap.put(3678L,40176L);
        idMap.put(3771L,62481L);
        idMap.put(3772L,975L);
        idMap.put(3802L,62486L);
        idMap.put(3712L,56768L);
        idMap.put(822L,58289L);
        idMap.put(684L,58260L);
        idMap.put(688L,879L);
        idMap.put(654L,3345L);
        idMap.put(656L,57655L);
        idMap.put(677L,996L);
        idMap.put(674L,62825L);
        idMap.put(667L,3346L);
        idMap.put(843L,256L);
        idMap.put(853L,28587L);
        idMap.put(857L,1500L);
        idMap.put(859L,62512L);
        idMap.put(864L,62513L);
        idMap.put(886L,16912L);
        idMap.put(692L,58288L);
        idMap.put(709L,1487L);
        idMap.put(716L,1157L);
        idMap.put(712L,40162L);
        idMap.put(774L,61421L);
        idMap.put(775L,1269L);
        idMap.put(800L,62519L);
        idMap.put(801L,57617L);
        idMap.put(781L,57971L);
        idMap.put(782L,57617L);
        idMap.put(783L,62520L);
        idMap.put(851L,1162L);
        idMap.put(6149L,2675L);
        idMap.put(6141L,56829L);
        idMap.put(6189L,883L);
        idMap.put(6199L,61426L);
        idMap.put(6175L,39764L);
        idMap.put(6172L,43486L);
        idMap.put(5929L,61430L);
        idMap.put(5882L,28560L);
        idMap.put(5886L,62927L);
        idMap.put(5883L,60774L);
        idMap.put(5933L,45788L);
        idMap.put(5934L,62862L);
        idMap.put(5950L,60660L);
        idMap.put(5898L,64608L);
        idMap.put(5904L,45779L);
        idMap.put(5922L,2931L);
        idMap.put(5956L,57672L);
        idMap.put(6065L,45287L);
        idMap.put(6025L,56890L);
        idMap.put(6022L,61437L);
        idMap.put(6084L,2629L);
        idMap.put(6104L,1179L);
        idMap.put(6097L,16897L);
        idMap.put(6010L,60682L);
        idMap.put(6109L,62966L);
        idMap.put(6114L,64348L);
        idMap.put(5984L,62778L);
        idMap.put(6002L,64232L);
        idMap.put(6000L,58455L);
        idMap.put(5972L,64604L);
        idMap.put(5980L,61457L);
        idMap.put(87L,39872L);
        idMap.put(88L,39872L);
        // Keys 87, 88 and 89 all map to 39872, so a list holding all three translates to a single
        // id.
        idMap.put(89L,39872L);
        idMap.put(59L,1063L);
        idMap.put(61L,60852L);
        idMap.put(137L,57551L);
        idMap.put(165L,28704L);
        idMap.put(122L,58098L);
        idMap.put(3834L,60657L);
        idMap.put(3919L,45220L);
        idMap.put(3883L,946L);
        // Key 3883 is put for the second time, so 45782 replaces 946.
        idMap.put(3883L,45782L);
        idMap.put(944L,58938L);
        idMap.put(939L,57783L);
        idMap.put(5012L,56797L);
        idMap.put(5197L,2565L);
        idMap.put(5188L,725L);
        idMap.put(4637L,57968L);
        idMap.put(4638L,64533L);
        idMap.put(4655L,1762L);
        idMap.put(4735L,261L);
        idMap.put(4826L,56791L);
        idMap.put(4991L,57762L);
        idMap.put(4993L,61731L);
        idMap.put(5257L,175L);
        idMap.put(5315L,56846L);
        idMap.put(408L,1507L);
        idMap.put(604L,40156L);
        idMap.put(594L,39758L);
        // Key 594 is put for the second time, so 45390 replaces 39758.
        idMap.put(594L,45390L);
        idMap.put(471L,57950L);
        idMap.put(472L,57950L);
        idMap.put(473L,28561L);
        idMap.put(2887L,58344L);
        idMap.put(1364L,56693L);
        idMap.put(1367L,56693L);
        idMap.put(6281L,57864L);
        idMap.put(1483L,45387L);
        idMap.put(1820L,2656L);
        idMap.put(1835L,1125L);
        idMap.put(1786L,3170L);
        idMap.put(1787L,62880L);
        idMap.put(1780L,40143L);
        idMap.put(1545L,58078L);
        idMap.put(1622L,64289L);
        idMap.put(1607L,1419L);
        idMap.put(1597L,61071L);
        idMap.put(2058L,56140L);
        idMap.put(1857L,45258L);
        idMap.put(1865L,1545L);
        idMap.put(1916L,2531L);
        idMap.put(1972L,56707L);
        idMap.put(2078L,62774L);
        idMap.put(2041L,39969L);
        idMap.put(2352L,45388L);
        idMap.put(2400L,62711L);
        idMap.put(2417L,58004L);
        idMap.put(2438L,2676L);
        idMap.put(2440L,2676L);
        idMap.put(2531L,45031L);
        idMap.put(2136L,62256L);
        idMap.put(2221L,45022L);
        idMap.put(2245L,64259L);
        idMap.put(2262L,985L);
        idMap.put(2263L,62014L);
        idMap.put(2132L,57745L);
        idMap.put(5410L,2682L);
        idMap.put(5385L,62117L);
        idMap.put(5384L,1242L);
        idMap.put(5402L,28578L);
        idMap.put(5676L,61165L);
        idMap.put(5472L,58026L);
        idMap.put(5529L,57564L);
        idMap.put(5481L,2513L);
        idMap.put(5494L,2517L);
        idMap.put(5601L,39821L);
        idMap.put(5602L,58456L);
        idMap.put(6934L,1008L);
        idMap.put(5556L,58037L);
        idMap.put(5546L,1006L);
        idMap.put(5548L,62075L);
        idMap.put(5778L,1380L);
        idMap.put(5850L,62883L);
        idMap.put(5868L,64693L);
        idMap.put(5836L,61179L);
        idMap.put(5637L,58268L);
        idMap.put(4259L,2566L);
        idMap.put(4178L,61191L);
        idMap.put(4232L,1001L);
        idMap.put(4205L,1103L);
        idMap.put(4265L,1052L);
        idMap.put(4280L,64638L);
        idMap.put(4290L,997L);
        idMap.put(4479L,39918L);
        idMap.put(4347L,1047L);
        idMap.put(4373L,39848L);
        idMap.put(4374L,28564L);
        idMap.put(4521L,57765L);
        idMap.put(4548L,60648L);
        idMap.put(4422L,45270L);
        idMap.put(1214L,2658L);
        idMap.put(1216L,1306L);
        idMap.put(1151L,940L);
        idMap.put(989L,1764L);
        idMap.put(959L,62153L);
        idMap.put(1029L,935L);
        idMap.put(1045L,39938L);
        idMap.put(1297L,939L);
        idMap.put(1298L,939L);
        idMap.put(1078L,2595L);
        idMap.put(1132L,1203L);
        idMap.put(1172L,45997L);
        idMap.put(6138L,61236L);
        idMap.put(2675L,62211L);
        idMap.put(2592L,56729L);
        idMap.put(2590L,62736L);
        idMap.put(2591L,58074L);
        idMap.put(2686L,60629L);
        idMap.put(2596L,57830L);
        idMap.put(3163L,62259L);
        idMap.put(3164L,1496L);
        idMap.put(2711L,40010L);
        idMap.put(2715L,62852L);
        idMap.put(2745L,2606L);
        idMap.put(2970L,1155L);
        idMap.put(2937L,56747L);
        idMap.put(2757L,64478L);
        idMap.put(2758L,64478L);
        idMap.put(3212L,2576L);
        idMap.put(3237L,502L);
        idMap.put(6920L,45275L);
        idMap.put(3040L,58482L);
        idMap.put(3041L,1467L);
        idMap.put(6479L,1467L);
        idMap.put(3056L,987L);
        idMap.put(3472L,44998L);
        idMap.put(3273L,1108L);
        idMap.put(3274L,64424L);
        idMap.put(3319L,44571L);
        idMap.put(3494L,44581L);
        idMap.put(3495L,62413L);
        idMap.put(3280L,56757L);
        idMap.put(3329L,56869L);
        idMap.put(3348L,45245L);
        idMap.put(3441L,56760L);
        idMap.put(3352L,45084L);
        idMap.put(3353L,959L);
        idMap.put(3856L,58334L);
        idMap.put(4011L,56777L);
        idMap.put(3986L,64405L);
        idMap.put(3995L,56137L);
        idMap.put(3984L,45191L);
        idMap.put(3985L,45280L);
        idMap.put(4065L,56778L);
        idMap.put(4066L,62457L);
        idMap.put(3940L,60631L);
        idMap.put(3699L,64312L);
        idMap.put(3610L,977L);
        idMap.put(3620L,39802L);
        idMap.put(3684L,62961L);
        idMap.put(3696L,56766L);
        idMap.put(3697L,1373L);
        idMap.put(6923L,1373L);
        idMap.put(3703L,56767L);
        idMap.put(3734L,57634L);
        idMap.put(3735L,39854L);
        idMap.put(6489L,39854L);
        idMap.put(3713L,1767L);
        idMap.put(644L,62499L);
        idMap.put(645L,39893L);
        idMap.put(655L,62500L);
        idMap.put(670L,62965L);
        idMap.put(681L,1268L);
        idMap.put(676L,64366L);
        idMap.put(834L,1508L);
        idMap.put(6218L,1508L);
        idMap.put(850L,61811L);
        idMap.put(785L,58034L);
        idMap.put(6181L,62521L);
        idMap.put(6150L,56830L);
        idMap.put(6151L,62524L);
        idMap.put(6163L,61423L);
        idMap.put(6169L,40159L);
        idMap.put(5936L,58208L);
        idMap.put(5937L,2952L);
        idMap.put(5949L,62964L);
        idMap.put(5912L,631L);
        idMap.put(5905L,62757L);
        idMap.put(5957L,62738L);
        idMap.put(6030L,56819L);
        idMap.put(6111L,62701L);
        idMap.put(5982L,28556L);
        idMap.put(5991L,58284L);
        idMap.put(6005L,45060L);
        idMap.put(6003L,62809L);
        idMap.put(412L,60734L);
        idMap.put(6918L,1662L);
        idMap.put(6919L,1663L);
        idMap.put(2788L,2667L);
        idMap.put(3105L,40994L);
        idMap.put(2241L,890L);
        idMap.put(5819L,40175L);
        idMap.put(5917L,45386L);
        idMap.put(273L,39801L);
        idMap.put(205L,61467L);
        idMap.put(53L,930L);
        idMap.put(107L,2559L);
        idMap.put(48L,62921L);
        // Key 65 maps to 40146, the same value key 4972 got earlier.
        idMap.put(65L,40146L);
        idMap.put(67L,56668L);
        idMap.put(218L,61476L);
        idMap.put(217L,1516L);
        idMap.put(225L,61478L);
        idMap.put(25L,62810L);
        idMap.put(252L,62818L);
        idMap.put(259L,62933L);
        idMap.put(263L,58016L);
        idMap.put(157L,57771L);
        idMap.put(138L,61491L);
        idMap.put(229L,62801L);
        idMap.put(100L,62892L);
        idMap.put(102L,62739L);
        idMap.put(5081L,57488L);
        idMap.put(3576L,57834L);
        idMap.put(3572L,61545L);
        idMap.put(3571L,61546L);
        idMap.put(3580L,61549L);
        idMap.put(3817L,928L);
        idMap.put(3828L,61581L);
        idMap.put(4027L,1126L);
        idMap.put(5017L,61612L);
        idMap.put(5045L,58269L);
        idMap.put(5048L,61614L);
        idMap.put(5049L,61615L);
        idMap.put(5146L,905L);
        idMap.put(5147L,57490L);
        idMap.put(5167L,61620L);
        idMap.put(5191L,61622L);
        idMap.put(5057L,61623L);
        idMap.put(2493L,64295L);
        idMap.put(4741L,62775L);
        idMap.put(4744L,60942L);
        idMap.put(4596L,61673L);
        idMap.put(4635L,58435L);
        idMap.put(4620L,64652L);
        idMap.put(4651L,64463L);
        idMap.put(4657L,62858L);
        idMap.put(4804L,56129L);
        idMap.put(4643L,61694L);
        idMap.put(4646L,60693L);
        idMap.put(4676L,64214L);
        idMap.put(4760L,57854L);
        idMap.put(4673L,62735L);
        idMap.put(4672L,60960L);
        idMap.put(4840L,61719L);
        idMap.put(4839L,64194L);
        idMap.put(4867L,64195L);
        idMap.put(4856L,64196L);
        idMap.put(4912L,61723L);
        idMap.put(4927L,60971L);
        idMap.put(4898L,64397L);
        idMap.put(4890L,1036L);
        idMap.put(5298L,64337L);
        idMap.put(5335L,62884L);
        idMap.put(5249L,64438L);
        idMap.put(5255L,61747L);
        idMap.put(555L,1032L);
        idMap.put(458L,57818L);
        idMap.put(526L,64474L);
        idMap.put(370L,64658L);
        // Key 419 maps to 888, the same value key 420 got earlier.
        idMap.put(419L,888L);
        idMap.put(460L,56853L);
        idMap.put(474L,61007L);
        idMap.put(459L,21253L);
        idMap.put(475L,64627L);
        idMap.put(2889L,57927L);
        idMap.put(1692L,62769L);
        idMap.put(1698L,56122L);
        idMap.put(1394L,971L);
        idMap.put(1479L,61044L);
        idMap.put(1563L,61835L);
        idMap.put(1402L,45999L);
        idMap.put(1404L,61838L);
        idMap.put(1407L,61839L);
        idMap.put(1460L,62698L);
        idMap.put(1682L,61059L);
        idMap.put(1678L,64230L);
        idMap.put(6297L,64230L);
        // Keys 1678, 6297 and 6298 all map to 64230.
        idMap.put(6298L,64230L);
        idMap.put(1758L,64609L);
        idMap.put(1781L,57629L);
        idMap.put(1547L,62796L);
        idMap.put(1620L,61891L);
        idMap.put(1659L,62048L);
        idMap.put(1791L,61901L);
        idMap.put(1794L,61903L);
        idMap.put(1795L,56699L);
        idMap.put(1797L,64663L);
        idMap.put(1798L,1002L);
        idMap.put(6383L,56890L);
        idMap.put(2306L,62737L);
        idMap.put(1956L,46827L);
        idMap.put(1867L,62881L);
        idMap.put(1966L,56836L);
        idMap.put(1949L,58382L);
        idMap.put(1923L,28594L);
        idMap.put(1929L,64467L);
        idMap.put(2490L,57402L);
        idMap.put(2444L,64157L);
        idMap.put(2360L,28580L);
        idMap.put(2389L,62781L);
        idMap.put(2507L,64665L);
        idMap.put(2505L,56725L);
        idMap.put(2518L,934L);
        idMap.put(2432L,61118L);
        idMap.put(6415L,61118L);
        idMap.put(2435L,1422L);
        idMap.put(2459L,57947L);
        idMap.put(2528L,45310L);
        idMap.put(2142L,62828L);
        idMap.put(2104L,61999L);
        idMap.put(2207L,62003L);
        idMap.put(2208L,62004L);
        idMap.put(2209L,61137L);
        idMap.put(2247L,57394L);
        idMap.put(2120L,1054L);
        idMap.put(2162L,64565L);
        idMap.put(2168L,57390L);
        idMap.put(2165L,62011L);
        idMap.put(2102L,61144L);
        idMap.put(2266L,61145L);
        idMap.put(2213L,62015L);
        idMap.put(5359L,56111L);
        idMap.put(5386L,62943L);
        idMap.put(5347L,56805L);
        idMap.put(5393L,62033L);
        idMap.put(5352L,62874L);
        idMap.put(5353L,62888L);
        idMap.put(5695L,62285L);
        idMap.put(5700L,56811L);
        idMap.put(5476L,2521L);
        idMap.put(5581L,869L);
        idMap.put(5560L,58027L);
        idMap.put(5562L,58449L);
        idMap.put(5572L,64692L);
        idMap.put(5483L,926L);
        idMap.put(5484L,62790L);
        idMap.put(5605L,45261L);
        idMap.put(5781L,64170L);
        idMap.put(5864L,62083L);
        idMap.put(6921L,45377L);
        idMap.put(5767L,56813L);
        idMap.put(5853L,64317L);
        idMap.put(5620L,56809L);
        idMap.put(4168L,62098L);
        idMap.put(4166L,61192L);
        idMap.put(4224L,64459L);
        idMap.put(4289L,56099L);
        idMap.put(4285L,1087L);
        idMap.put(4287L,58115L);
        idMap.put(4304L,2542L);
        idMap.put(4305L,62116L);
        idMap.put(4238L,62335L);
        idMap.put(4464L,64521L);
        idMap.put(4447L,62119L);
        idMap.put(4453L,62936L);
        idMap.put(4316L,60746L);
        idMap.put(4366L,64651L);
        idMap.put(4326L,62125L);
        idMap.put(4333L,64516L);
        idMap.put(4351L,62392L);
        idMap.put(4353L,64636L);
        idMap.put(4364L,64682L);
        idMap.put(4322L,62043L);
        idMap.put(4490L,64504L);
        idMap.put(4516L,1066L);
        idMap.put(4557L,64389L);
        idMap.put(4506L,1137L);
        idMap.put(4507L,64617L);
        idMap.put(1138L,58194L);
        idMap.put(1141L,64610L);
        idMap.put(1143L,1196L);
        idMap.put(1019L,62151L);
        idMap.put(1056L,46311L);
        idMap.put(967L,62866L);
        idMap.put(970L,58060L);
        idMap.put(1240L,56688L);
        idMap.put(1237L,62166L);
        idMap.put(1243L,62167L);
        idMap.put(1257L,58330L);
        idMap.put(1273L,64561L);
        idMap.put(1308L,61216L);
        idMap.put(6233L,61216L);
        idMap.put(1062L,64343L);
        idMap.put(1063L,64368L);
        idMap.put(1123L,57373L);
        idMap.put(1087L,64206L);
        idMap.put(1113L,57806L);
        idMap.put(1185L,61219L);
        idMap.put(1283L,57650L);
        idMap.put(1282L,64246L);
        idMap.put(2677L,62929L);
        idMap.put(2659L,62920L);
        idMap.put(2545L,62823L);
        idMap.put(2546L,259L);
        idMap.put(2560L,62218L);
        idMap.put(2682L,909L);
        idMap.put(2602L,62232L);
        idMap.put(2622L,62777L);
        idMap.put(2668L,64294L);
        idMap.put(2650L,57824L);
        idMap.put(3121L,62751L);
        idMap.put(3150L,62257L);
        idMap.put(2879L,62276L);
        idMap.put(2870L,911L);
        idMap.put(2835L,61876L);
        idMap.put(2744L,62286L);
        idMap.put(2738L,64331L);
        idMap.put(2739L,62293L);
        idMap.put(2740L,64159L);
        idMap.put(2863L,62298L);
        idMap.put(2810L,64616L);
        // Key 2943 maps to 64668, the same value key 4880 got earlier.
        idMap.put(2943L,64668L);
        idMap.put(2954L,64240L);
        idMap.put(2760L,64578L);
        idMap.put(3197L,64672L);
        idMap.put(3228L,64430L);
        idMap.put(3229L,62752L);
        idMap.put(3218L,64673L);
        idMap.put(3241L,62710L);
        idMap.put(3253L,58166L);
        idMap.put(3204L,61334L);
        idMap.put(3185L,40219L);
        // Key 3185 is put for the second time, so 64489 replaces 40219.
        idMap.put(3185L,64489L);
        idMap.put(3027L,58068L);
        idMap.put(3006L,57709L);
        idMap.put(3008L,56668L);
        idMap.put(3018L,45284L);
        idMap.put(3112L,62397L);
        idMap.put(3106L,61345L);
        // Key 3108 maps to 1422, the same value key 2435 got earlier.
        idMap.put(3108L,1422L);
        idMap.put(3039L,62399L);
        idMap.put(3387L,936L);
        idMap.put(3402L,62400L);
        idMap.put(3397L,62813L);
        idMap.put(3416L,62731L);
        idMap.put(3380L,64552L);
        idMap.put(3447L,62856L);
        idMap.put(3289L,45237L);
        idMap.put(3308L,62410L);
        idMap.put(3492L,58171L);
        idMap.put(3497L,62820L);
        idMap.put(3511L,64466L);
        idMap.put(3379L,62421L);
        idMap.put(3419L,61369L);
        idMap.put(3421L,64675L);
        idMap.put(3422L,56086L);
        idMap.put(3423L,62422L);
        idMap.put(3350L,62877L);
        idMap.put(3876L,62441L);
        idMap.put(4012L,64451L);
        idMap.put(3974L,64679L);
        idMap.put(3943L,3281L);
        idMap.put(4068L,64537L);
        idMap.put(4062L,62932L);
        idMap.put(3938L,58477L);
        idMap.put(3934L,60750L);
        idMap.put(3932L,64204L);
        idMap.put(4110L,39920L);
        idMap.put(4142L,62720L);
        idMap.put(4127L,62761L);
        idMap.put(4103L,64352L);
        idMap.put(4013L,61993L);
        idMap.put(3743L,28577L);
        idMap.put(3745L,64632L);
        idMap.put(3665L,62726L);
        idMap.put(3589L,64549L);
        idMap.put(3622L,57576L);
        idMap.put(3655L,57744L);
        idMap.put(3656L,899L);
        idMap.put(3657L,60719L);
        idMap.put(3659L,64514L);
        idMap.put(3660L,56765L);
        idMap.put(3680L,64433L);
        idMap.put(3679L,40176L);
        idMap.put(3670L,64401L);
        idMap.put(3758L,975L);
        idMap.put(3759L,58458L);
        idMap.put(3753L,913L);
        idMap.put(3740L,62782L);
        idMap.put(3742L,64577L);
        idMap.put(3786L,64622L);
        idMap.put(3788L,64233L);
        idMap.put(3798L,62485L);
        idMap.put(3799L,56770L);
        idMap.put(3705L,57581L);
        idMap.put(3784L,62849L);
        idMap.put(734L,62496L);
        idMap.put(732L,62730L);
        idMap.put(735L,64648L);
        idMap.put(649L,56850L);
        idMap.put(673L,62502L);
        idMap.put(811L,57593L);
        idMap.put(815L,171L);
        idMap.put(812L,62506L);
        idMap.put(863L,62511L);
        idMap.put(875L,64532L);
        idMap.put(887L,64376L);
        idMap.put(795L,62839L);
        idMap.put(906L,62869L);
        idMap.put(6158L,56831L);
        idMap.put(5953L,56114L);
        idMap.put(6059L,62540L);
        idMap.put(6024L,62543L);
        idMap.put(6070L,62545L);
        idMap.put(6089L,64695L);
        idMap.put(5992L,64605L);
        idMap.put(3085L,62590L);
        idMap.put(195L,61466L);
        idMap.put(197L,57914L);
        idMap.put(209L,61468L);
        idMap.put(90L,57539L);
        idMap.put(64L,61470L);
        idMap.put(95L,61471L);
        idMap.put(299L,62946L);
        idMap.put(260L,61485L);
        idMap.put(267L,60856L);
        idMap.put(268L,60856L);
        idMap.put(139L,28566L);
        idMap.put(175L,61492L);
        idMap.put(178L,57772L);
        idMap.put(4811L,57485L);
        idMap.put(4693L,62939L);
        idMap.put(5266L,62944L);
        idMap.put(5318L,62924L);
        idMap.put(5135L,61527L);
        idMap.put(3301L,60659L);
        idMap.put(3823L,949L);
        idMap.put(5018L,62889L);
        idMap.put(5056L,62956L);
        idMap.put(5046L,58270L);
        idMap.put(5051L,64686L);
        idMap.put(5062L,62134L);
        idMap.put(4591L,57939L);
        idMap.put(4667L,1167L);
        idMap.put(4716L,923L);
        idMap.put(4696L,61684L);
        idMap.put(4761L,64684L);
        idMap.put(4674L,61702L);
        idMap.put(5234L,64269L);
        idMap.put(6922L,45380L);
        idMap.put(4827L,64305L);
        idMap.put(4836L,62817L);
        idMap.put(4838L,61914L);
        idMap.put(4905L,64197L);
        idMap.put(5333L,62931L);
        idMap.put(1387L,61051L);
        idMap.put(1388L,64267L);
        idMap.put(1525L,64637L);
        idMap.put(1526L,60737L);
        idMap.put(1527L,62705L);
        idMap.put(1509L,58516L);
        idMap.put(1497L,45311L);
        idMap.put(1701L,64308L);
        idMap.put(1621L,64263L);
        idMap.put(1938L,3283L);
        idMap.put(1931L,64381L);
        idMap.put(2492L,61941L);
        idMap.put(2380L,61942L);
        idMap.put(2384L,61943L);
        idMap.put(2422L,62851L);
        idMap.put(2388L,62712L);
        idMap.put(2481L,28574L);
        idMap.put(2200L,62002L);
        idMap.put(2166L,62010L);
        idMap.put(5372L,64570L);
        idMap.put(5444L,62035L);
        idMap.put(5441L,64655L);
        idMap.put(5540L,61168L);
        idMap.put(5564L,62066L);
        idMap.put(5830L,58206L);
        idMap.put(5755L,58033L);
        idMap.put(5756L,62089L);
        idMap.put(5625L,56810L);
        idMap.put(4170L,61189L);
        idMap.put(4226L,988L);
        idMap.put(4308L,1086L);
        idMap.put(4321L,62124L);
        idMap.put(4524L,58473L);
        idMap.put(4491L,62873L);
        idMap.put(4549L,60748L);
        idMap.put(1199L,57800L);
        idMap.put(1136L,64431L);
        idMap.put(982L,62955L);
        idMap.put(1275L,62758L);
        idMap.put(1306L,45241L);
        idMap.put(6231L,58336L);
        idMap.put(1065L,62176L);
        idMap.put(1067L,61217L);
        idMap.put(1097L,1000L);
        idMap.put(1189L,62919L);
        idMap.put(985L,60799L);
        idMap.put(2660L,62891L);
        idMap.put(2550L,62770L);
        idMap.put(2680L,62227L);
        idMap.put(2599L,64580L);
        idMap.put(2651L,62845L);
        idMap.put(2824L,46003L);
        idMap.put(2864L,61283L);
        idMap.put(2865L,57986L);
        idMap.put(2866L,45260L);
        idMap.put(2944L,62131L);
        idMap.put(2783L,1514L);
        idMap.put(3190L,57918L);
        idMap.put(3217L,58243L);
        idMap.put(3252L,62364L);
        idMap.put(3254L,62366L);
        idMap.put(2987L,64406L);
        idMap.put(3023L,57599L);
        idMap.put(3458L,64647L);
        // Key 6485 maps to 1108, the same value key 3273 got earlier.
        idMap.put(6485L,1108L);
        // Key 6947 maps to 44581, the same value key 3494 got earlier.
        idMap.put(6947L,44581L);
        idMap.put(3518L,64402L);
        idMap.put(3509L,56762L);
        idMap.put(3445L,57590L);
        idMap.put(3824L,64356L);
        idMap.put(4020L,64383L);
        idMap.put(4074L,62459L);
        idMap.put(4076L,61395L);
        idMap.put(4104L,62822L);
        idMap.put(4120L,64353L);
        idMap.put(4014L,64410L);
        idMap.put(3747L,62473L);
        idMap.put(3604L,62747L);
        idMap.put(3654L,62928L);
        idMap.put(3780L,45254L);
        idMap.put(3739L,62483L);
        idMap.put(3789L,64623L);
        idMap.put(3591L,61413L);
        idMap.put(3785L,62728L);
        idMap.put(722L,62898L);
        idMap.put(675L,64367L);
        idMap.put(703L,62518L);
        idMap.put(5896L,56815L);
        idMap.put(3113L,62591L);
        idMap.put(4L,56835L);
        idMap.put(302L,927L);
        idMap.put(297L,64074L);
        idMap.put(300L,45309L);
        idMap.put(301L,57724L);
        idMap.put(162L,63274L);
        idMap.put(136L,62926L);
        idMap.put(6936L,45222L);
        idMap.put(6932L,1201L);
        idMap.put(6222L,57774L);
        idMap.put(6225L,60688L);
        idMap.put(943L,1472L);
        idMap.put(941L,47331L);
        idMap.put(6226L,56678L);
        idMap.put(6224L,28362L);
        idMap.put(6245L,57691L);
        idMap.put(6292L,1146L);
        idMap.put(6283L,60926L);
        idMap.put(6300L,52251L);
        idMap.put(6294L,63943L);
        idMap.put(6392L,30586L);
        idMap.put(6332L,1033L);
        idMap.put(6410L,60935L);
        idMap.put(6393L,64123L);
        idMap.put(6396L,2607L);
        idMap.put(6343L,1489L);
        idMap.put(6344L,47332L);
        idMap.put(498L,60987L);
        idMap.put(520L,60991L);
        idMap.put(441L,60994L);
        idMap.put(445L,63454L);
        idMap.put(628L,44042L);
        idMap.put(632L,57768L);
        idMap.put(637L,44243L);
        idMap.put(577L,61001L);
        idMap.put(578L,58125L);
        idMap.put(6452L,1100L);
        idMap.put(6465L,61782L);
        idMap.put(6467L,61019L);
        idMap.put(6470L,61020L);
        idMap.put(6454L,1517L);
        idMap.put(6460L,2953L);
        idMap.put(6468L,58297L);
        idMap.put(6635L,57656L);
        idMap.put(6276L,873L);
        idMap.put(6235L,45994L);
        idMap.put(6270L,58497L);
        idMap.put(6246L,63996L);
        idMap.put(6234L,63211L);
        idMap.put(6237L,61047L);
        idMap.put(6238L,2943L);
        idMap.put(6278L,39949L);
        idMap.put(6268L,63553L);
        idMap.put(6279L,63597L);
        idMap.put(6239L,62832L);
        idMap.put(6240L,61821L);
        idMap.put(6249L,61826L);
        idMap.put(6250L,61827L);
        idMap.put(6242L,61048L);
        idMap.put(6241L,61049L);
        idMap.put(6244L,63192L);
        idMap.put(6262L,61822L);
        idMap.put(6263L,61824L);
        idMap.put(6264L,2679L);
        idMap.put(6265L,28571L);
        idMap.put(6280L,1466L);
        idMap.put(6253L,61050L);
        idMap.put(6256L,61831L);
        idMap.put(6290L,63481L);
        idMap.put(6285L,61053L);
        idMap.put(6282L,61054L);
        idMap.put(6288L,2668L);
        idMap.put(6284L,64037L);
        idMap.put(6286L,64226L);
        idMap.put(6287L,57933L);
        idMap.put(6322L,58423L);
        idMap.put(6318L,61844L);
        idMap.put(6319L,1119L);
        idMap.put(6303L,56701L);
        idMap.put(6306L,3463L);
        idMap.put(6325L,3044L);
        idMap.put(6308L,61065L);
        idMap.put(6314L,61066L);
        idMap.put(6315L,63578L);
        idMap.put(6310L,1471L);
        idMap.put(6313L,1176L);
        idMap.put(6311L,63557L);
        idMap.put(6316L,61866L);
        idMap.put(6320L,3207L);
        idMap.put(6324L,62786L);
        idMap.put(6299L,62925L);
        idMap.put(6323L,63547L);
        idMap.put(6291L,30585L);
        idMap.put(6296L,61869L);
        idMap.put(6293L,64150L);
        idMap.put(6382L,827L);
        idMap.put(6379L,1172L);
        idMap.put(6370L,3045L);
        idMap.put(6373L,63341L);
        idMap.put(6371L,62648L);
        idMap.put(6372L,47316L);
        idMap.put(6374L,45057L);
        idMap.put(6375L,61076L);
        idMap.put(6376L,64268L);
        idMap.put(6377L,44263L);
        idMap.put(6388L,1470L);
        idMap.put(6389L,56719L);
        idMap.put(6390L,61082L);
        idMap.put(6391L,61083L);
        idMap.put(6385L,2618L);
        idMap.put(6384L,1077L);
        idMap.put(6386L,63859L);
        idMap.put(6387L,57905L);
        idMap.put(1954L,52184L);
        idMap.put(6365L,44993L);
        idMap.put(6363L,61098L);
        idMap.put(6339L,61101L);
        idMap.put(6364L,61103L);
        idMap.put(6338L,61105L);
        idMap.put(6330L,63205L);
        idMap.put(6329L,1502L);
        idMap.put(6336L,1142L);
        idMap.put(6414L,57670L);
        idMap.put(6411L,698L);
        idMap.put(6420L,61115L);
        idMap.put(6419L,3139L);
        idMap.put(6418L,57917L);
        idMap.put(6417L,63542L);
        idMap.put(6404L,58012L);
        idMap.put(6399L,61120L);
        idMap.put(6398L,57817L);
        idMap.put(6406L,63154L);
        idMap.put(6394L,1216L);
        idMap.put(6395L,62805L);
        idMap.put(6397L,984L);
        idMap.put(6401L,63478L);
        idMap.put(6403L,61977L);
        idMap.put(6369L,2673L);
        idMap.put(6362L,63844L);
        idMap.put(6361L,1479L);
        idMap.put(6356L,61147L);
        idMap.put(6357L,62974L);
        idMap.put(6352L,2574L);
        idMap.put(6355L,56712L);
        idMap.put(6346L,61152L);
        idMap.put(6347L,61154L);
        idMap.put(6232L,3239L);
        idMap.put(6925L,45039L);
        idMap.put(986L,64093L);
        idMap.put(6227L,62080L);
        idMap.put(6228L,3428L);
        idMap.put(6941L,39947L);
        idMap.put(6945L,39947L);
        idMap.put(6924L,3461L);
        idMap.put(6942L,28058L);
        idMap.put(6431L,45212L);
        idMap.put(6425L,64319L);
        idMap.put(6421L,60695L);
        idMap.put(6422L,64099L);
        idMap.put(6424L,64318L);
        idMap.put(6428L,2610L);
        idMap.put(6435L,2927L);
        idMap.put(6437L,2960L);
        idMap.put(6439L,57588L);
        idMap.put(6445L,1455L);
        idMap.put(6448L,894L);
        idMap.put(6447L,61252L);
        idMap.put(6442L,60654L);
        idMap.put(6874L,1505L);
        idMap.put(6875L,3017L);
        idMap.put(6876L,3233L);
        idMap.put(6884L,1076L);
        idMap.put(6539L,58380L);
        idMap.put(6463L,16950L);
        idMap.put(6476L,57821L);
        idMap.put(6453L,1071L);
        idMap.put(6455L,1454L);
        idMap.put(6845L,60662L);
        idMap.put(6871L,3876L);
        idMap.put(6873L,61292L);
        idMap.put(6472L,2689L);
        idMap.put(6459L,60715L);
        idMap.put(6474L,62313L);
        idMap.put(6475L,58338L);
        idMap.put(6473L,1131L);
        idMap.put(6466L,2946L);
        idMap.put(6471L,63535L);
        idMap.put(6656L,62340L);
        idMap.put(6616L,57597L);
        idMap.put(6617L,62350L);
        idMap.put(6886L,39906L);
        idMap.put(3449L,58377L);
        idMap.put(6220L,63485L);
        idMap.put(6221L,877L);
        idMap.put(910L,3388L);
        idMap.put(6219L,1492L);
        idMap.put(6940L,40022L);
        idMap.put(6933L,1473L);
        idMap.put(6939L,28195L);
        idMap.put(5317L,62841L);
        idMap.put(3288L,58110L);
        idMap.put(6929L,2650L);
        idMap.put(6902L,60882L);
        idMap.put(6900L,45047L);
        idMap.put(6898L,60889L);
        idMap.put(6266L,63892L);
        idMap.put(6335L,63680L);
        idMap.put(6462L,1099L);
        idMap.put(6457L,62723L);
        idMap.put(6271L,58276L);
        idMap.put(6273L,61788L);
        idMap.put(6274L,61777L);
        idMap.put(6275L,62719L);
        idMap.put(6243L,63945L);
        idMap.put(6258L,64222L);
        idMap.put(6260L,63173L);
        idMap.put(6304L,1462L);
        idMap.put(6305L,61848L);
        idMap.put(6307L,63241L);
        idMap.put(6309L,62797L);
        idMap.put(6312L,61857L);
        idMap.put(6317L,61861L);
        idMap.put(6408L,61129L);
        idMap.put(6354L,63394L);
        idMap.put(6944L,46828L);
        idMap.put(6937L,46302L);
        idMap.put(6430L,679L);
        idMap.put(6429L,62205L);
        idMap.put(6438L,63873L);
        idMap.put(6446L,62763L);
        idMap.put(6915L,62315L);
        idMap.put(6773L,61311L);
        idMap.put(6716L,61893L);
        idMap.put(6717L,58393L);
        idMap.put(6780L,60700L);
        idMap.put(6759L,1458L);
        idMap.put(6673L,2617L);
        // Key 6946 maps to 40022, the same value key 6940 got earlier.
        idMap.put(6946L,40022L);
        // This is the last pair. The table holds its final set of pairs once initIdMap returns.
        idMap.put(1359L,40165L);
    }
}
