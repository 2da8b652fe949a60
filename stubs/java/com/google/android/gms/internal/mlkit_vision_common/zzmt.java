// Stand-in for ML Kit's internal class zzmt (com.google.mlkit:vision-common), which no registry here serves.
// What is logged when an input image is made: its format, how it was given, how long making it
// took, its size and rotation.
package com.google.android.gms.internal.mlkit_vision_common;

public final class zzmt {

    public final int format;
    public final int inputType;
    public final long durationMs;
    public final int height;
    public final int width;
    public final int byteSize;
    public final int rotationDegrees;

    zzmt(int format, int inputType, long durationMs, int height, int width, int byteSize, int rotationDegrees) {
        this.format = format;
        this.inputType = inputType;
        this.durationMs = durationMs;
        this.height = height;
        this.width = width;
        this.byteSize = byteSize;
        this.rotationDegrees = rotationDegrees;
    }
}
