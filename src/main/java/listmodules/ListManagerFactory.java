/*
 * Chooses which DatabaseBridge class to build for each ListType, and every call constructs a new
 * instance.
 */
package listmodules;

import android.content.Context;

import app.listmanager2.ListManager;
import app.lists.ListRepository;
import app.wordlist.store.SqliteListRepository;
import db.bridge.DatabaseBridge;

public abstract class ListManagerFactory {

    public static DatabaseBridge create(Context context, ListType type) {
        if (type == ListType.KANA) {
            // Fully qualified because the imported name ListRepository already refers to
            // app.lists.ListRepository.
            return new app.kana.sorting.ListRepository(context);
        }
        if (type == ListType.KANJI) {
            return new ListRepository(context);
        }
        if (type == ListType.RADICALS) {
            return new ListManager(context);
        }
        if (type == ListType.VOCABULARY) {
            return new SqliteListRepository(context);
        }
        // A null type, or any constant without a branch above, ends here.
        throw new IllegalArgumentException("Unsupported listmanager2026 module: " + type);
    }
}
