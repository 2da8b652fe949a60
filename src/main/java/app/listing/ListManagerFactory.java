/*
 * Maps a list type to a fresh ListManager implementation, one new instance per call.
 */
package app.listing;

import app.kana.sorting.KanaListSettings;
import app.listmanager2.SortOptions;
import app.lists.KanjiListConfig;
import app.wordlist.store.VocabularyListManager;
import listmodules.ListType;

public abstract class ListManagerFactory {

    public static ListManager createManager(ListType contentModule) {
        // Types are compared by identity in a fixed chain; any other value, null included, reaches
        // the final branch and throws IllegalArgumentException naming the value.
        if (contentModule == ListType.KANA) {
            return new KanaListSettings();
        } else if (contentModule == ListType.KANJI) {
            return new KanjiListConfig();
        } else if (contentModule == ListType.RADICALS) {
            return new SortOptions();
        } else if (contentModule == ListType.VOCABULARY) {
            return new VocabularyListManager();
        } else {
            throw new IllegalArgumentException(
                    "Unsupported listmanager2026 content module: " + contentModule);
        }
    }
}
