/*
 * Splits the non-custom dialogues into a visible list and a locked list according to the user's
 * samurai or premium status, then sorts the visible ones by theme and then title. It emits one
 * header per theme followed by that theme's rows. The locked dialogues are appended through
 * addLockedSection as disabled rows under a single header. That section goes after the themes when
 * ascending and before them when descending, and both the theme order and the row order inside
 * each theme follow the requested direction.
 */
package app.sections2;

import android.content.Context;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.learning.DialogueListItem;
import app.learning.KanjiLearningHeader;
import app.dialogues2.Dialogue;
import app.prefs.AppPreferences;

/**
 * Groups the non-custom dialogues by theme in alphabetical order, with the locked dialogues in their own
 * section after them (before them when sorting descending).
 */
public class AlphabeticalSectionBuilder implements SectionBuilder {
    @Override
    public List load(List list, Context context, boolean sortAscending) {
        // Because premium is forced false for samurai users, at most one of the two flags is true,
        // and both the filter below and the locked header text rely on that.
        boolean samurai = JaSenseiApplication.isSamuraiUnlimited(context);
        boolean premium = JaSenseiApplication.isPremium(context) && !samurai;
        final String language = AppPreferences.getLanguage(context);
        ArrayList<Dialogue> visibleDialogues = new ArrayList<>();
        ArrayList<Dialogue> lockedDialogues = new ArrayList<>();
        Iterator dialogueIterator = list.iterator();
        while (dialogueIterator.hasNext()) {
            Dialogue dialogue = (Dialogue) dialogueIterator.next();
            // Custom dialogues are dropped here and never reach either list.
            if (!dialogue.isCustom()) {
                // A samurai user sees every non-custom dialogue, a premium user sees those flagged
                // premium or restricted, and anyone else sees only those flagged premium.
                if (samurai || (premium && (dialogue.isPremium() || dialogue.isRestricted())) || (!premium && dialogue.isPremium())) {
                    visibleDialogues.add(dialogue);
                } else if (premium || samurai || !dialogue.isFreeAvailable()) {
                    // Only reached for dialogues that are not visible: for a premium user every
                    // such dialogue is locked, while for a free user one that is free available
                    // goes into neither list and is not shown at all.
                    lockedDialogues.add(dialogue);
                }
            }
        }
        // Orders by theme and then by title, case-insensitively, in the current language, so
        // "airport/Bus" sorts before "Food/Apple" and "Food/apple" before "Food/Bread".
        Collections.sort(visibleDialogues, new Comparator() {
            public int compareByThemeAndTitle(Dialogue dialogue, Dialogue dialogue2) {
                int compare = String.CASE_INSENSITIVE_ORDER.compare(dialogue.getTheme(language), dialogue2.getTheme(language));
                if (compare != 0) {
                    return compare;
                }
                return String.CASE_INSENSITIVE_ORDER.compare(dialogue.getTitle(language), dialogue2.getTitle(language));
            }

            @Override
            public int compare(Object obj, Object obj2) {
                return compareByThemeAndTitle((Dialogue) obj, (Dialogue) obj2);
            }
        });
        if (!sortAscending) {
            // Reversing here also flips the title order, so each theme's rows come out descending
            // when grouped below.
            Collections.reverse(visibleDialogues);
        }
        ArrayList items = new ArrayList();
        // When descending, the locked section is emitted first, before any theme section.
        if (!sortAscending && !lockedDialogues.isEmpty()) {
            addLockedSection(lockedDialogues, context, premium, samurai, language, items);
        }
        // Each group list keeps the already sorted order of visibleDialogues, but HashMap key
        // order is undefined, which is why the themes are sorted again below.
        HashMap themeGroups = new HashMap();
        for (Dialogue dialogue : visibleDialogues) {
            String theme = dialogue.getTheme(language);
            List group = (List) themeGroups.get(theme);
            if (group == null) {
                group = new ArrayList();
                themeGroups.put(theme, group);
            }
            group.add(dialogue);
        }
        ArrayList themes = new ArrayList(themeGroups.keySet());
        // For themes "Travel", "airport", "Food" this gives airport, Food, Travel, and reversing
        // gives Travel, Food, airport.
        Collections.sort(themes, String.CASE_INSENSITIVE_ORDER);
        if (!sortAscending) {
            Collections.reverse(themes);
        }
        Iterator themeIterator = themes.iterator();
        while (themeIterator.hasNext()) {
            String str = (String) themeIterator.next();
            // One header object is shared by every row of the theme, and it uses the theme text as
            // both title and subtitle.
            KanjiLearningHeader kanjiLearningHeader = new KanjiLearningHeader(str, context);
            kanjiLearningHeader.setSubtitle(str);
            kanjiLearningHeader.setTitleColor(R.color.ja_white_always);
            kanjiLearningHeader.setBackgroundColor(R.color.ja_header_blue);
            Iterator groupIterator = ((List) themeGroups.get(str)).iterator();
            while (groupIterator.hasNext()) {
                Dialogue groupDialogue = (Dialogue) groupIterator.next();
                // The row key is the dialogue id as a decimal string.
                items.add(new DialogueListItem(String.valueOf(groupDialogue.getId()), groupDialogue, kanjiLearningHeader));
            }
        }
        // When ascending, the locked section comes after all theme sections.
        if (sortAscending && !lockedDialogues.isEmpty()) {
            addLockedSection(lockedDialogues, context, premium, samurai, language, items);
        }
        return items;
    }

    /**
     * Sorts the given locked list in place by theme and then title, always ascending whatever the
     * caller's direction, and appends one disabled row per dialogue to list2 under a single shared
     * header.
     */
    public final void addLockedSection(List list, Context context, boolean premium, boolean samurai, final String language, List list2) {
        String string;
        // The header text depends only on the status flags, because a premium or samurai user sees
        // the samurai unlimited label while a free user sees the premium one.
        if (premium || samurai) {
            string = context.getString(R.string.samurai_unlimited_content);
        } else {
            string = context.getString(R.string.premium_content);
        }
        Collections.sort(list, new Comparator() {
            public int compareByThemeAndTitle(Dialogue dialogue, Dialogue dialogue2) {
                int compare = String.CASE_INSENSITIVE_ORDER.compare(dialogue.getTheme(language), dialogue2.getTheme(language));
                if (compare != 0) {
                    return compare;
                }
                return String.CASE_INSENSITIVE_ORDER.compare(dialogue.getTitle(language), dialogue2.getTitle(language));
            }

            @Override
            public int compare(Object obj, Object obj2) {
                return compareByThemeAndTitle((Dialogue) obj, (Dialogue) obj2);
            }
        });
        KanjiLearningHeader kanjiLearningHeader = new KanjiLearningHeader(string, context);
        kanjiLearningHeader.setSubtitle(string);
        kanjiLearningHeader.setTitleColor(R.color.ja_white_always);
        kanjiLearningHeader.setBackgroundColor(R.color.ja_header_blue);
        Iterator lockedIterator = list.iterator();
        while (lockedIterator.hasNext()) {
            Dialogue lockedDialogue = (Dialogue) lockedIterator.next();
            DialogueListItem dialogueListItem = new DialogueListItem(String.valueOf(lockedDialogue.getId()), lockedDialogue, kanjiLearningHeader);
            // Locked rows are added disabled.
            dialogueListItem.setEnabled(false);
            list2.add(dialogueListItem);
        }
    }
}
