package com.dorrevio.android.jasensei.common.modules;

/**
 * What the install screens need of one module: its folder under the external path, the space its
 * package takes, and the package file that the stand-in server or the real one serves.
 */
public class ModuleInfo {

    /** Module type, as in ModuleCatalog. */
    public int id;
    /** Module key sent to the server ("mk"). */
    public String key = "";
    /** Folder of the installed module under the external path, e.g. ".kana". */
    public String folderName = "";
    /** Package file name, with {locale} and {date} still to fill in. */
    public String packageFile = "";
    /** Space the module needs, in bytes. */
    public long size;
    /** True for a module that no licence guards: not locked and no store product in its note. */
    public boolean free;
}
