package app.platform;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide name/version entries registered at run time, on top of the ones given to the
 * components.
 */
public final class LocaleRegistry {

    private static volatile LocaleRegistry instance;

    private final Set<LibraryEntry> entries = new HashSet<>();

    private LocaleRegistry() {
    }

    public static LocaleRegistry getInstance() {
        LocaleRegistry registry = instance;
        if (registry == null) {
            synchronized (LocaleRegistry.class) {
                registry = instance;
                if (registry == null) {
                    registry = new LocaleRegistry();
                    instance = registry;
                }
            }
        }
        return registry;
    }

    public void register(String name, String version) {
        synchronized (entries) {
            entries.add(LibraryEntry.create(name, version));
        }
    }

    /**
     * A copy of the entries registered so far.
     */
    public Set<LibraryEntry> getEntries() {
        synchronized (entries) {
            return Collections.unmodifiableSet(new HashSet<>(entries));
        }
    }
}
