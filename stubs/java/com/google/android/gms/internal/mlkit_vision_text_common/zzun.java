// Stand-in for ML Kit's internal class zzun (com.google.mlkit:text-recognition), which no registry here serves.
// Hands out one logger (zzuc) per library name.
package com.google.android.gms.internal.mlkit_vision_text_common;

import java.util.HashMap;
import java.util.Map;

public final class zzun {

    private static final Map<String, zzuc> loggers = new HashMap<>();

    private zzun() {
    }

    public static synchronized zzuc zzb(String libraryName) {
        zzuc logger = loggers.get(libraryName);
        if (logger == null) {
            logger = new zzuc(libraryName);
            loggers.put(libraryName, logger);
        }
        return logger;
    }
}
