/*
 * Chooses an icon provider by list type. Vocabulary lists get VocabularyIconProvider; every other
 * type, null included, gets NullIconProvider.
 */
package app.icons;

import listmodules.ListType;
import vocabulary.VocabularyIconProvider;

public abstract class IconProviderFactory {

    public static IconProvider createIconProvider(ListType listType) {
        if(listType == ListType.VOCABULARY) {
            return new VocabularyIconProvider();
        } else {
            return new NullIconProvider();
        }
    }
}
