/*
 * An immutable name and version pair built through create and compared by both fields.
 */
package app.platform;

/**
 * A name and a version, as published in the tag of LocaleSetProvider.
 */
public final class LibraryEntry {

    private final String name;
    private final String version;

    private LibraryEntry(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static LibraryEntry create(String name, String version) {
        return new LibraryEntry(name, version);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Two entries are equal only when both name and version match, and hashCode mixes the same two
     * fields, so LocaleRegistry's HashSet keeps a single copy when the same pair is registered
     * again.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LibraryEntry)) {
            return false;
        }
        LibraryEntry other = (LibraryEntry) o;
        return name.equals(other.name) && version.equals(other.version);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + version.hashCode();
    }
}
