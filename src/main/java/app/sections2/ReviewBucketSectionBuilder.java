/*
 * Sorts unlocked dialogues into eight recency buckets by last-opened time and emits a header plus
 * enabled rows for each non-empty bucket. The buckets are walked from first to last when ascending
 * and from last to first when descending. For premium users it then appends the locked
 * free-available dialogues as disabled rows under a samurai unlimited header, always last and
 * always with the most recent first. getBucketIndex maps each timestamp to a bucket position,
 * which is also the index into BUCKET_TITLES.
 */
package app.sections2;

import android.content.Context;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.learning.DialogueListItem;
import app.learning.KanjiLearningHeader;
import app.dialogues2.Dialogue;

/**
 * Builds the last-review oriented sections for the dialogues screen.
 */
public class ReviewBucketSectionBuilder implements SectionBuilder {
    /**
     * Positions 0 to 6 are filled from day ranges in getBucketIndex and position 7 from a missing
     * timestamp, so this order fixes both the walk order and which title each bucket gets.
     */
    public static final int[] BUCKET_TITLES = new int[]{R.string.dialogue_bucket_today, R.string.dialogue_bucket_yesterday, R.string.dialogue_bucket_2_5_days, R.string.dialogue_bucket_6_10_days, R.string.dialogue_bucket_11_20_days, R.string.dialogue_bucket_21_30_days, R.string.dialogue_bucket_more_than_30_days, R.string.dialogue_bucket_not_yet_learned};

    @Override
    public List load(List list, Context context, boolean sortAscending) {
        ArrayList currentItems;
        int currentStep;
        ArrayList nextItems;
        boolean samurai = JaSenseiApplication.isSamuraiUnlimited(context);
        // premium is false for samurai users, so at most one of the two flags is true.
        boolean premium = JaSenseiApplication.isPremium(context) && !samurai;

        ArrayList<Dialogue> unlockedDialogues = new ArrayList<>();
        ArrayList<Dialogue> lockedDialogues = new ArrayList<>();

        Iterator dialogueIterator = list.iterator();
        while (dialogueIterator.hasNext()) {
            Dialogue currentDialogue = (Dialogue) dialogueIterator.next();
            // Custom dialogues are not filtered out here; unlocking follows the same status rule
            // as the alphabetical builder, with samurai seeing everything.
            if (samurai || ((premium && (currentDialogue.isPremium() || currentDialogue.isRestricted())) || (!premium && currentDialogue.isPremium()))) {
                unlockedDialogues.add(currentDialogue);
            } else if (premium && currentDialogue.isFreeAvailable()) {
                lockedDialogues.add(currentDialogue);
            }
        }
        // One empty list per title, so a bucket index from getBucketIndex addresses its list
        // directly.
        ArrayList buckets = new ArrayList(BUCKET_TITLES.length);
        int index = 0;
        while (index < BUCKET_TITLES.length) {
            buckets.add(new ArrayList());
            index++;
        }
        Iterator unlockedIterator = unlockedDialogues.iterator();
        while (unlockedIterator.hasNext()) {
            Dialogue unlockedDialogue = (Dialogue) unlockedIterator.next();
            ((List) buckets.get(getBucketIndex(unlockedDialogue.getLastOpened()))).add(unlockedDialogue);
        }
        ArrayList items = new ArrayList();
        // Ascending visits buckets 0 through 7 and descending visits 7 down to 0, so "not yet
        // learned" comes first when descending.
        int bucket = sortAscending ? 0 : BUCKET_TITLES.length - 1;
        int end = sortAscending ? BUCKET_TITLES.length : -1;
        int step = sortAscending ? 1 : -1;
        while (bucket != end) {
            List bucketDialogues = (List) buckets.get(bucket);
            // Empty buckets are skipped entirely, so no header is emitted for them.
            if (!bucketDialogues.isEmpty()) {
                // The "not yet learned" bucket keeps its original order
                if (bucket != BUCKET_TITLES.length - 1) {
                    // currentItems, nextItems and currentStep always hold the same list and step
                    // as items and step, so every pass appends to the one result list and moves
                    // one bucket.
                    currentItems = items;
                    currentStep = step;
                    // Orders by last-opened time with the oldest first, using comparisons rather
                    // than subtraction so the int result cannot overflow on large gaps.
                    Collections.sort(bucketDialogues, new Comparator() {
                        public int compareLastOpened(Dialogue dialogue, Dialogue dialogue2) {
                            long lastOpened = dialogue.getLastOpened();
                            long lastOpened2 = dialogue2.getLastOpened();
                            if (lastOpened < lastOpened2) {
                                return -1;
                            }
                            return lastOpened > lastOpened2 ? 1 : 0;
                        }

                        @Override
                        public int compare(Object obj, Object obj2) {
                            return compareLastOpened((Dialogue) obj, (Dialogue) obj2);
                        }
                    });
                    if (!sortAscending) {
                        // Descending turns this into newest first inside the bucket.
                        Collections.reverse(bucketDialogues);
                    }
                } else {
                    currentItems = items;
                    currentStep = step;
                }
                // The header title comes from the bucket's position, and one header is shared by
                // all rows of that bucket.
                String string = context.getString(BUCKET_TITLES[bucket]);
                KanjiLearningHeader kanjiLearningHeader = new KanjiLearningHeader(string, context);
                kanjiLearningHeader.setSubtitle(string);
                kanjiLearningHeader.setTitleColor(R.color.ja_white_always);
                kanjiLearningHeader.setBackgroundColor(R.color.ja_header_blue);
                Iterator bucketIterator = bucketDialogues.iterator();
                while (bucketIterator.hasNext()) {
                    Dialogue bucketDialogue = (Dialogue) bucketIterator.next();
                    DialogueListItem dialogueListItem = new DialogueListItem(String.valueOf(bucketDialogue.getId()), bucketDialogue, kanjiLearningHeader);
                    dialogueListItem.setEnabled(true);
                    currentItems.add(dialogueListItem);
                }
                nextItems = currentItems;
            } else {
                currentStep = step;
                nextItems = items;
            }
            bucket += currentStep;
            items = nextItems;
            step = currentStep;
        }
        // The locked section is appended after all buckets in either direction.
        if (premium && !lockedDialogues.isEmpty()) {
            String lockedTitle = context.getString(R.string.samurai_unlimited_content);
            KanjiLearningHeader lockedHeader = new KanjiLearningHeader(lockedTitle, context);
            lockedHeader.setSubtitle(lockedTitle);
            lockedHeader.setTitleColor(R.color.ja_white_always);
            lockedHeader.setBackgroundColor(R.color.ja_header_blue);
            Collections.sort(lockedDialogues, new Comparator() {
                public int compareLastOpened(Dialogue dialogue, Dialogue dialogue2) {
                    long lastOpened = dialogue.getLastOpened();
                    long lastOpened2 = dialogue2.getLastOpened();
                    if (lastOpened < lastOpened2) {
                        return -1;
                    }
                    return lastOpened > lastOpened2 ? 1 : 0;
                }

                @Override
                public int compare(Object obj, Object obj2) {
                    return compareLastOpened((Dialogue) obj, (Dialogue) obj2);
                }
            });
            // Sorting ascending and then reversing lists the most recently opened locked dialogue
            // first, whatever sortAscending is.
            Collections.reverse(lockedDialogues);
            Iterator lockedIterator = lockedDialogues.iterator();
            while (lockedIterator.hasNext()) {
                Dialogue lockedDialogue = (Dialogue) lockedIterator.next();
                DialogueListItem dialogueListItem = new DialogueListItem(String.valueOf(lockedDialogue.getId()), lockedDialogue, lockedHeader);
                // Locked rows are disabled, unlike the bucket rows above.
                dialogueListItem.setEnabled(false);
                items.add(dialogueListItem);
            }
        }
        return items;
    }

    /**
     * Maps a last-opened time to its bucket by whole days elapsed; never opened goes to the last bucket.
     */
    public final int getBucketIndex(long lastOpened) {
        // Zero or negative means never opened and maps to the last bucket, position 7.
        if (lastOpened <= 0) {
            return BUCKET_TITLES.length - 1;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // This counts UTC day boundaries crossed, not full 24-hour spans. For example, a dialogue
        // opened at 23:00 UTC and checked at 01:00 UTC the next day gives 1 and lands in
        // "yesterday".
        long daysAgo = ((currentTimeMillis / 86400000) - (lastOpened / 86400000));
        // A timestamp later than now gives zero or less and falls into the first bucket.
        if (daysAgo <= 0) {
            return 0;
        }
        if (daysAgo == 1) {
            return 1;
        }
        // The remaining ranges are 2–5 days to position 2, 6–10 to 3, 11–20 to 4, 21–30 to 5, and
        // anything above 30 to 6.
        if (daysAgo <= 5) {
            return 2;
        }
        if (daysAgo <= 10) {
            return 3;
        }
        if (daysAgo <= 20) {
            return 4;
        }
        if (daysAgo <= 30) {
            return 5;
        }
        return 6;
    }
}
