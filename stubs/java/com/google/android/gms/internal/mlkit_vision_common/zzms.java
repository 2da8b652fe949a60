// Stand-in for ML Kit's internal class zzms (com.google.mlkit:vision-common), which no registry here serves.
// Hands out one logger (zzmj) per library name.
package com.google.android.gms.internal.mlkit_vision_common;

import java.util.HashMap;
import java.util.Map;

public final class zzms {

    private static final Map<String, zzmj> loggers = new HashMap<>();

    private zzms() {
    }

    public static synchronized zzmj zzb(String libraryName) {
        zzmj logger = loggers.get(libraryName);
        if (logger == null) {
            logger = new zzmj(libraryName);
            loggers.put(libraryName, logger);
        }
        return logger;
    }
}
