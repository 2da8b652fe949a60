/*
 * Builds a space-separated tag of name/version pairs. The LibraryEntry set registered in the
 * component container is joined once, at construction. getTag then appends, on every call, the
 * entries currently held by the LocaleRegistry. component declares the set dependency, and create
 * pairs the container's set with the shared registry instance.
 */
package app.platform;

import java.util.Iterator;
import java.util.Set;

import app.components.ComponentContainer;
import app.components.ComponentDefinition;
import app.components.Dependency;

/**
 * Publishes the registered name/version entries as a single space-separated tag.
 */
public class LocaleSetProvider implements LocaleSource {

    /**
     * Fixed at construction, so entries added to the container set later are not reflected.
     */
    public final String tag;
    public final LocaleRegistry resolver;

    public LocaleSetProvider(Set<LibraryEntry> languageResDirs, LocaleRegistry resolver) {
        this.tag = joinLocales(languageResDirs);
        this.resolver = resolver;
    }

    public static ComponentDefinition component() {
        return ComponentDefinition.builder(LocaleSource.class)
                .add(Dependency.setOf(LibraryEntry.class))
                .factory(LocaleSetProvider::create)
                .build();
    }

    public static LocaleSource create(ComponentContainer container) {
        return new LocaleSetProvider(container.getSet(LibraryEntry.class), LocaleRegistry.getInstance());
    }

    /**
     * Each entry becomes name/version, and entries are separated by single spaces with no trailing
     * space. For example, {a 1, b 2} gives "a/1 b/2", and an empty set gives an empty string. The
     * order follows the set's iterator.
     */
    public static String joinLocales(Set<LibraryEntry> languageResDirs) {
        StringBuilder sb = new StringBuilder();
        Iterator<LibraryEntry> iter = languageResDirs.iterator();
        while (iter.hasNext()) {
            LibraryEntry localeDir = iter.next();
            sb.append(localeDir.getName())
                    .append('/')
                    .append(localeDir.getVersion());
            if (iter.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String getTag() {
        // With no registry entries the fixed tag is returned alone, so no trailing space is added.
        if (resolver.getEntries().isEmpty()) {
            return tag;
        }
        return tag + " " + joinLocales(resolver.getEntries());
    }
}
