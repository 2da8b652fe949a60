// Stand-in for ML Kit's internal class zzuz (com.google.mlkit:text-recognition), which no registry here serves.
// A block of text as the recognizer returns it: box, language, text, corner points, lines (zzvd).
package com.google.android.gms.internal.mlkit_vision_text_common;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

public final class zzuz {

    private final Rect boundingBox;
    private final String language;
    private final String text;
    private final List<Point> cornerPoints;
    private final List<zzvd> lines;

    public zzuz(Rect boundingBox, String language, String text, List<Point> cornerPoints, List<zzvd> lines) {
        this.boundingBox = boundingBox;
        this.language = language;
        this.text = text;
        this.cornerPoints = cornerPoints;
        this.lines = lines;
    }

    public final Rect zza() {
        return boundingBox;
    }

    public final String zzb() {
        return language;
    }

    public final String zzc() {
        return text;
    }

    public final List<Point> zzd() {
        return cornerPoints;
    }

    public final List<zzvd> zze() {
        return lines;
    }
}
