// Stand-in for ML Kit's internal class zzvb (com.google.mlkit:text-recognition), which no registry here serves.
// An element (word) of text as the recognizer returns it: angle, confidence, box, language, text, corner
// points, symbols (zzvj).
package com.google.android.gms.internal.mlkit_vision_text_common;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

public final class zzvb {

    private final float angle;
    private final float confidence;
    private final Rect boundingBox;
    private final String language;
    private final String text;
    private final List<Point> cornerPoints;
    private final List<zzvj> symbols;

    public zzvb(float angle, float confidence, Rect boundingBox, String language, String text, List<Point> cornerPoints, List<zzvj> symbols) {
        this.angle = angle;
        this.confidence = confidence;
        this.boundingBox = boundingBox;
        this.language = language;
        this.text = text;
        this.cornerPoints = cornerPoints;
        this.symbols = symbols;
    }

    public final float zza() {
        return angle;
    }

    public final float zzb() {
        return confidence;
    }

    public final Rect zzc() {
        return boundingBox;
    }

    public final String zzd() {
        return language;
    }

    public final String zze() {
        return text;
    }

    public final List<Point> zzf() {
        return cornerPoints;
    }

    public final List<zzvj> zzg() {
        return symbols;
    }
}
