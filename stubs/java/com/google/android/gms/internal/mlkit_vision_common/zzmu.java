// Stand-in for ML Kit's internal class zzmu (com.google.mlkit:vision-common), which no registry here serves.
// Logs the making of input images.
package com.google.android.gms.internal.mlkit_vision_common;

import android.os.SystemClock;

public final class zzmu {

    private zzmu() {
    }

    /**
     * Records with the logger that an image was made: its format, how it was given, when making it
     * started (elapsed realtime in ms), its height, width, size in bytes and rotation.
     */
    public static void zza(zzmj logger, int format, int inputType, long startMs, int height, int width, int byteSize, int rotationDegrees) {
        long durationMs = SystemClock.elapsedRealtime() - startMs;
        logger.zzc(new zzmt(format, inputType, durationMs, height, width, byteSize, rotationDegrees));
    }
}
