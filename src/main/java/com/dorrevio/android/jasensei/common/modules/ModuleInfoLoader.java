/*
 * Reads the module's entry from ModuleCatalog and copies its fields into a fresh ModuleInfo. An id
 * with no entry gives an info holding only the id, with empty strings, zero size and free left
 * false.
 */
package com.dorrevio.android.jasensei.common.modules;

import android.content.Context;

import app.content.ContentItem;
import app.content.ModuleCatalog;

/**
 * Builds the ModuleInfo of a module type from the module's description in ModuleCatalog.
 */
public class ModuleInfoLoader {

    public final Context context;

    public ModuleInfoLoader(Context context) {
        this.context = context;
    }

    public ModuleInfo load(int moduleId) {
        ModuleInfo info = new ModuleInfo();
        info.id = moduleId;
        ContentItem item = new ModuleCatalog(context).getModule(moduleId);
        if (item != null) {
            info.key = item.getDetail();
            info.folderName = item.getName();
            info.packageFile = item.url;
            info.size = item.getSize();
            info.free = !item.isLocked() && item.getNote().length() == 0;
        }
        return info;
    }
}
