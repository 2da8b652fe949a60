/*
 * Turns a flat array of zzl symbols into a RecognizedText made of lines. toTextResult groups the
 * symbols by line and position, builds each line's blocks through LineBoxMapper and computes a
 * rotated corner quadrilateral for the line. It then joins block texts, and later line texts, with
 * newlines. detectLanguage gives each line the most common language among its blocks. The same
 * matrix goes to every mapper and line.
 */
package app.ocr;

import android.graphics.Matrix;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.internal.mlkit_vision_text_common.zzbh;
import com.google.android.gms.internal.mlkit_vision_text_common.zzbk;
import com.google.android.gms.internal.mlkit_vision_text_common.zzbu;
import com.google.android.gms.internal.mlkit_vision_text_common.zzf;
import com.google.android.gms.internal.mlkit_vision_text_common.zzl;
import com.google.android.gms.internal.mlkit_vision_text_common.zzv;
import com.google.android.gms.internal.mlkit_vision_text_common.zzy;
import com.google.mlkit.vision.text.internal.BoundingBoxUtils;
import com.google.mlkit.vision.text.internal.LineBoxMapper;

import textrecognition.RecognizedText;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class OcrResultBuilder {

    /**
     * Joins texts with "\n"; used both for each line's text and for the whole result.
     */
    public static final zzv NEWLINE_SPLITTER = zzv.zza("\n");

    /**
     * Compares entries by count alone, so Collections.max returns the most frequent language. On a
     * tie, the winner depends on HashMap iteration order.
     */
    public static final Comparator LANGUAGE_COMPARATOR =
        new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int
                compare(Map.Entry<String, Integer> entry1, Map.Entry<String, Integer> entry2) {
                return entry1.getValue().compareTo(entry2.getValue());
            }
        };

    /**
     * Most frequent language among the elements, "und" when none is known.
     */
    public static String detectLanguage(List elements) {
        HashMap<String, Integer> languageCounts = new HashMap<>();
        // Each element must be a RecognizedText.TextBlock, or the loop throws a
        // ClassCastException. A null language is counted under its own null key.
        for (RecognizedText.TextBlock element : (List<RecognizedText.TextBlock>) elements) {
            String language = element.getLanguage();
            int count = languageCounts.containsKey(language) ? languageCounts.get(language) : 0;
            languageCounts.put(language, count + 1);
        }
        Set<Map.Entry<String, Integer>> languageCountsEntries = languageCounts.entrySet();
        if (!languageCountsEntries.isEmpty()) {
            String language = ((Map.Entry<String, Integer>) Collections.max(
                languageCountsEntries, LANGUAGE_COMPARATOR
            )).getKey();
            // When zzy.zzb returns true for the winning language, the method returns "und" instead
            // of trying the runner-up.
            if (!zzy.zzb(language)) {
                return language;
            }
        }
        return "und";
    }

    public static RecognizedText toTextResult(zzl[] symbols, Matrix matrix) {
        // Group the symbols by line index, then by position within the line
        SparseArray<SparseArray<zzl>> intermediateResult = new SparseArray<>();
        for (zzl symbol : symbols) {
            // SparseArray keeps its keys sorted, and append falls back to an ordered insert for
            // out-of-order keys. Lines therefore come out in ascending zzj order and symbols in
            // ascending zzk order, whatever the input order. A repeated zzk within a line replaces
            // the earlier symbol.
            SparseArray<zzl> lineLetters = intermediateResult.get(symbol.zzj);
            if (lineLetters == null) {
                lineLetters = new SparseArray<>();
                intermediateResult.append(symbol.zzj, lineLetters);
            }
            lineLetters.append(symbol.zzk, symbol);
        }

        zzbh linesBuilder = new zzbh();
        for (int i = 0; i < intermediateResult.size(); i++) {
            SparseArray<zzl> lineSymbols = intermediateResult.valueAt(i);
            zzbh lineLettersBuilder = new zzbh();
            for (int j = 0; j < lineSymbols.size(); j++) {
                lineLettersBuilder.zza(lineSymbols.valueAt(j));
            }
            zzbk lineLetters = lineLettersBuilder.zzb();
            List lineBlocks = zzbu.zza(lineLetters, new LineBoxMapper(matrix));
            // The first symbol's frame supplies the pivot and angle for the whole line.
            // lineLetters is never empty, because a line array exists only once a symbol has been
            // added to it.
            zzf lineFrame = ((zzl) lineLetters.get(0)).zzb;

            // Bounding box of all symbols, measured in the rotated frame of the first symbol
            Iterator iterator = lineLetters.listIterator(
                0);
            // The MAX and MIN sentinels make the first corner set all four edges.
            int left = Integer.MAX_VALUE;
            int top = Integer.MAX_VALUE;
            int right = Integer.MIN_VALUE;
            int bottom = Integer.MIN_VALUE;
            while (iterator.hasNext()) {
                zzf frame = ((zzl) iterator.next()).zzb;
                // Shifts the symbol origin so the line's origin becomes (0, 0), then rotates by
                // minus zze degrees. With zze = 90, an offset of (0, 10) maps to (10, 0).
                int pivotX = -lineFrame.zza;
                int pivotY = -lineFrame.zzb;
                double rotationSin = Math.sin(Math.toRadians(lineFrame.zze));
                double rotationCos = Math.cos(Math.toRadians(lineFrame.zze));

                Point[] cornerPoints = new Point[4];
                cornerPoints[0] = new Point(frame.zza, frame.zzb);
                cornerPoints[0].offset(pivotX, pivotY);
                int x = cornerPoints[0].x;
                int y = cornerPoints[0].y;
                cornerPoints[0].x = (int) (x * rotationCos + y * rotationSin);
                cornerPoints[0].y = (int) (-x * rotationSin + y * rotationCos);

                // Only the origin corner is rotated. The other three corners add width zzc and
                // height zzd in the unrotated frame, so each box is axis-aligned there.
                cornerPoints[1] = new Point(cornerPoints[0].x + frame.zzc, cornerPoints[0].y);
                cornerPoints[2] = new Point(cornerPoints[0].x + frame.zzc, cornerPoints[0].y + frame.zzd);
                cornerPoints[3] = new Point(cornerPoints[0].x, cornerPoints[0].y + frame.zzd);

                for (Point cornerPoint : cornerPoints) {
                    left = Math.min(left, cornerPoint.x);
                    right = Math.max(right, cornerPoint.x);
                    top = Math.min(top, cornerPoint.y);
                    bottom = Math.max(bottom, cornerPoint.y);
                }
            }

            // rotate rect back into image coordinates
            int centerX = lineFrame.zza;
            int centerY = lineFrame.zzb;
            // Rotates by plus zze degrees, the inverse of the earlier step, and then adds the
            // pivot back. The corners thus return to the coordinates of the symbol frames; each
            // int cast truncates toward zero.
            double rotationSin = Math.sin(Math.toRadians(lineFrame.zze));
            double rotationCos = Math.cos(Math.toRadians(lineFrame.zze));
            Point[] cornerPoints = new Point[]{
                new Point(left, top),
                new Point(right, top),
                new Point(right, bottom),
                new Point(left, bottom),
            };
            for (Point cornerPoint : cornerPoints) {
                int rx = (int) (cornerPoint.x * rotationCos - cornerPoint.y * rotationSin);
                int ry = (int) (cornerPoint.x * rotationSin + cornerPoint.y * rotationCos);
                cornerPoint.x = rx;
                cornerPoint.y = ry;
                cornerPoint.offset(centerX, centerY);
            }

            // Arrays.asList wraps the array, so the list and the TextLine hold the same Point
            // objects. The line receives both the corner list and BoundingBoxUtils.boundingRect of
            // it.
            List cornerPointsList = Arrays.asList(cornerPoints);
            linesBuilder.zza(new RecognizedText.TextLine(
                NEWLINE_SPLITTER.zzb(
                    zzbu.zza(
                        lineBlocks, block -> ((RecognizedText.TextBlock) block).getTextOrEmpty()
                    )
                ),
                BoundingBoxUtils.boundingRect(cornerPointsList),
                cornerPointsList,
                detectLanguage(lineBlocks),
                matrix,
                lineBlocks
            ));
        }
        // The overall text joins the line texts in ascending line-index order.
        zzbk lines = linesBuilder.zzb();
        return new RecognizedText(
            NEWLINE_SPLITTER.zzb(
                zzbu.zza(lines, line -> ((RecognizedText.TextLine) line).getTextOrEmpty())),
            lines
        );
    }
}
