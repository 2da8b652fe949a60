/*
 * Collects the intermediate and final values from scoring one drawn stroke, as plain public fields
 * filled in by other code, and renders them as a multi-line text report through describe. The two
 * formatting helpers fix the locale to US, so numbers always use a dot and two decimals whatever
 * the device locale is. describe reads most fields in one pass, so it should be called after they
 * have been set. Fields never assigned print as zero, false or null.
 */
package app.stroke;

import java.util.Locale;

public final class StrokeAssessment {

    /**
     * Rounds to two decimals, e.g. 3.14159 gives "3.14" and 2.5 gives "2.50".
     */
    public static String formatDouble(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * The float is widened to double before formatting, so 0.1f still prints as "0.10".
     */
    public static String formatFloat(float value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * strokeIndex is shown one-based, so index 0 with strokeCount 3 prints as "stroke=1/3".
     */
    public int strokeIndex;
    public int strokeCount;
    public String profileName;

    public double directionScore;
    public double lengthScore;
    public double shapeScore;
    public double endpointScore;
    public double finalScore;

    public double directionDelta;
    public double toleranceMin;
    public double toleranceMax;
    public double toleranceMultEffective;

    public double lengthRatio;
    public double symmetry;
    public double logLengthRatio;
    public double kEffective;
    public double windowMin;
    public double windowMax;
    public float referenceLengthPx;

    public double startDistanceNorm;
    public double startDistancePx;
    public double startMaxEffective;

    /**
     * The four gates print as plain true or false on the anchors line, after the start distance
     * values.
     */
    public boolean startGate;
    public boolean lengthGate;
    public boolean endpointGate;
    public boolean shapeGate;

    /**
     * The two thresholds are floats and go through formatFloat, with veryShortThreshold printed
     * before shortThreshold.
     */
    public boolean isShort;
    public double shortStrokeScore;
    public float shortThreshold;
    public float veryShortThreshold;
    public double lengthRelax;
    public double acceptThresholdEffective;

    /**
     * longLengthFactor belongs to this group but is printed twice, on the longStroke line and
     * again on the relax line.
     */
    public boolean isLong;
    public boolean isVeryLong;
    public float longThreshold;
    public float veryLongThreshold;

    /**
     * These shape values fill two report lines. The second line is indented to align under the
     * first.
     */
    public int sampleTarget;
    public int sampleUsed;
    public double startShapeScore;
    public double startEndpointScore;
    public double positionNorm;
    public double angleNorm;
    public double positionWeight;
    public double angleWeight;
    public double positionScore;
    public double angleScore;
    public boolean usesDtw;
    public double bandRatio;

    public double complexityFactor;
    public double longLengthFactor;
    public double softPenalty;

    public double contrastBase;
    public double contrastExtra;
    public double contrastEffective;

    public boolean isAcceptable;


    /**
     * Reference loop details print only when expectsLoop is true and user loop details only when
     * userHasLoop is true. Otherwise these values are left out of the report.
     */
    public boolean expectsLoop;
    public boolean userHasLoop;
    public double loopPenalty;
    public double referenceClosure;
    public double userClosure;
    public double referenceArea;
    public double userArea;
    /**
     * Turn angles are stored in radians and converted to degrees only for the report, e.g. Math.PI
     * prints as "180.00".
     */
    public double referenceTurnRad;
    public double userTurnRad;
    public float referenceArcPx;
    public float userArcPx;
    public int referenceLoopI;
    public int referenceLoopJ;
    public int userLoopI;
    public int userLoopJ;


    /**
     * Not included in describe's output.
     */
    public double shapeScoreUnused;

    /** Complexity of the reference stroke (1 to 100), from which complexityFactor is derived. */
    public double wiggleScore;
    /** Tolerances in effect for this stroke's shape and endpoint comparisons. */
    public double shapeTolerance;
    /**
     * Like wiggleScore and shapeTolerance, this value is not printed by describe.
     */
    public double endpointTolerance;


    /**
     * Builds a header line and eleven section lines, the shape section taking two, then up to two
     * loop detail lines. The result has 12 to 14 lines, each ending in a newline.
     */
    public String describe() {
        // Presized to 1500 characters to limit buffer regrowth during the long append chain.
        StringBuilder sb = new StringBuilder(1500)
                .append("[ASSISTED] stroke=").append(strokeIndex + 1).append("/").append(strokeCount)
                .append("  profile=").append(profileName)
                .append("  acceptable=").append(isAcceptable)
                .append("  final=").append(formatDouble(finalScore)).append("\n")

                .append("  scores     dir=").append(formatDouble(directionScore))
                .append("  len=").append(formatDouble(lengthScore))
                .append("  shape=").append(formatDouble(shapeScore))
                .append("  endp=").append(formatDouble(endpointScore)).append("\n")

                .append("  direction  Δ=").append(formatDouble(directionDelta))
                .append("  tol=[").append(formatDouble(toleranceMin)).append("..").append(formatDouble(toleranceMax)).append("]")
                .append("  tolMultEff=").append(formatDouble(toleranceMultEffective)).append("\n")

                .append("  length     u/r=").append(formatDouble(lengthRatio))
                .append("  sym=").append(formatDouble(symmetry))
                .append("  |ln(u/r)|=").append(formatDouble(logLengthRatio))
                .append("  kEff=").append(formatDouble(kEffective))
                .append("  window=[").append(formatDouble(windowMin)).append("..").append(formatDouble(windowMax)).append("]")
                .append("  refLenPx=").append(formatFloat(referenceLengthPx)).append("\n")

                .append("  anchors    startDistNorm=").append(formatDouble(startDistanceNorm))
                .append("  startDistPx=").append(formatDouble(startDistancePx))
                .append("  startMaxEff=").append(formatDouble(startMaxEffective))
                .append("  gates start=").append(startGate)
                .append(" len=").append(lengthGate)
                .append(" endp=").append(endpointGate)
                .append(" shape=").append(shapeGate).append("\n")

                .append("  smallStroke isShort=").append(isShort)
                .append("  sShort=").append(formatDouble(shortStrokeScore))
                .append("  thresholds [veryShort=").append(formatFloat(veryShortThreshold))
                .append(", short=").append(formatFloat(shortThreshold)).append("]")
                .append("  lenRelax+=").append(formatDouble(lengthRelax))
                .append("  acceptThresholdEff=").append(formatDouble(acceptThresholdEffective)).append("\n")

                .append("  longStroke  isLong=").append(isLong)
                .append("  isVeryLong=").append(isVeryLong)
                .append("  thresholds [long=").append(formatFloat(longThreshold))
                .append(", veryLong=").append(formatFloat(veryLongThreshold)).append("]")
                .append("  longLengthFactor=").append(formatDouble(longLengthFactor))
                .append("\n")

                .append("  shape      samples target=").append(sampleTarget).append(" used=").append(sampleUsed)
                .append("  s0(shape)=").append(formatDouble(startShapeScore))
                .append("  s0(endp)=").append(formatDouble(startEndpointScore))
                .append("  posNorm=").append(formatDouble(positionNorm))
                .append("  angNorm=").append(formatDouble(angleNorm))
                .append("\n")
                .append("             posW=").append(formatDouble(positionWeight))
                .append("  angW=").append(formatDouble(angleWeight))
                .append("  posScore=").append(formatDouble(positionScore))
                .append("  angScore=").append(formatDouble(angleScore))
                .append("  DTW=").append(usesDtw)
                .append("  bandRatio=").append(formatDouble(bandRatio))
                .append("\n")

                .append("  relax      complexityFactor=").append(formatDouble(complexityFactor))
                .append("  longLengthFactor=").append(formatDouble(longLengthFactor))
                .append("  softPenalty=").append(formatDouble(softPenalty))
                .append("\n")

                .append("  contrast   base=").append(formatDouble(contrastBase))
                .append("  extra=").append(formatDouble(contrastExtra))
                .append("  eff=").append(formatDouble(contrastEffective))
                .append("\n")

                .append("  loop       expectsLoop=").append(expectsLoop)
                .append("  userHasLoop=").append(userHasLoop)
                .append("  penalty=").append(formatDouble(loopPenalty))
                .append("\n");

        // The reference line reports the stored loop indices i and j, closure, area, turn in
        // degrees and arc length in pixels.
        if (expectsLoop) {
            sb.append("             ref[i=").append(referenceLoopI).append(", j=").append(referenceLoopJ).append("]")
                    .append(" closure=").append(formatDouble(referenceClosure))
                    .append(" area=").append(formatDouble(referenceArea))
                    .append(" turnDeg=").append(formatDouble(Math.toDegrees(referenceTurnRad)))
                    .append(" arcPx=").append(formatFloat(referenceArcPx))
                    .append("\n");
        }
        // This check is independent of expectsLoop, so a user loop is reported even when the
        // reference has none.
        if (userHasLoop) {
            sb.append("             usr[i=").append(userLoopI).append(", j=").append(userLoopJ).append("]")
                    .append(" closure=").append(formatDouble(userClosure))
                    .append(" area=").append(formatDouble(userArea))
                    .append(" turnDeg=").append(formatDouble(Math.toDegrees(userTurnRad)))
                    .append(" arcPx=").append(formatFloat(userArcPx))
                    .append("\n");
        }

        // The string ends with a newline, so callers can concatenate reports for several strokes
        // directly.
        return sb.toString();
    }

}
