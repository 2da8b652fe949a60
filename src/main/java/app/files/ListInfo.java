package app.files;

import java.io.File;

/**
 * Where the stored lists live: one folder under the root for each key, created when first asked
 * for.
 */
public class ListInfo {
    public final File rootDir;

    public ListInfo(File rootDir) {
        this.rootDir = rootDir;
    }

    public File getListFile(String key, String name) {
        File dir = new File(rootDir, key);
        dir.mkdirs();
        return new File(dir, name);
    }
}
