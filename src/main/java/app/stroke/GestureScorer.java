/*
 * Scores one drawn stroke against a reference stroke and fills a StrokeAssessment with sub-scores,
 * gates and an accept flag. evaluate runs a fixed pipeline: a start-anchor check scaled by the
 * length of the vector given to the constructor, a length-ratio window, a direction score from
 * mean segment headings, a length score, a shape score from resampled positions and tangent
 * angles, an endpoint score, a soft anchor penalty, a weighted sum and an optional loop check,
 * then a threshold test. Every tolerance comes from the ScoringProfile in P, which setDifficulty
 * swaps among three static profiles. Most tolerances widen through factors derived from the
 * reference's length and turning. Some assessment fields are written by reflection, and a missing
 * field is skipped without error.
 */
package app.stroke;

import android.gesture.GestureStroke;

import java.lang.reflect.Field;

public final class GestureScorer {

    public enum Difficulty {
        BEGINNER, BALANCED, ADVANCED;
        public static Difficulty[] allLevels() { return new Difficulty[]{BEGINNER, BALANCED, ADVANCED}; }
    }

    public static final class ScoringProfile {
        /**
         * Weights of the direction, length, shape and endpoint scores in the final sum; in each of
         * the three profiles they add up to 1.0, so the unpenalized sum stays within the 1..99
         * range of the calibrated sub-scores.
         */
        public final double wDir, wArea, wShape, wEndpoint;
        /**
         * Base acceptance threshold on the final score, lowered by thrShortScale for short
         * references.
         */
        public final double threshold;
        /**
         * directionTolScale multiplies both direction tolerance bounds; kBase is the decay rate of
         * the length score before the short-stroke decay.
         */
        public final double directionTolScale, mult, kBase;
        /**
         * Shape curve: a normalized error equal to shapeTolerance scores 50, and shapeSharpness is
         * the exponent that steepens the drop around that point.
         */
        public final double shapeTolerance, shapeSharpness;
        /**
         * Same curve as the shape pair, applied to the averaged start and end distance in
         * compareStrokes.
         */
        public final double endpointTolerance, endpointSharpness;
        /**
         * Gain calibrateScore uses to pull sub-scores toward 50, clamped there to 0.20..1.00.
         */
        public final double calibK;
        /**
         * Bounds of the final score, applied after weighting and again after any loop penalty.
         */
        public final double minScore, maxScore;
        /**
         * Multiplied by 0.2 to give the start anchor radius as a fraction of the constructor
         * vector's length.
         */
        public final double anchorRatio;
        /**
         * Base padding of the length-ratio window before the short-stroke widening is added.
         */
        public final double shortStrokeBase;
        /**
         * Multiplier on direction scores under 70 for references of 16 px or less.
         */
        public final double shortDirectionBoost;
        /**
         * Soft anchor penalty: strength is the largest fractional reduction, anchorK the exponent
         * of its ramp.
         */
        public final double anchorPenaltyStrength, anchorK;

        /**
         * Bounds on the resample count used for the shape comparison.
         */
        public final int minSamples, maxSamples;

        /**
         * Reference lengths over which longF rises from 0 to 1.
         */
        public final float areaRampStartPx, areaRampEndPx;

        /**
         * wPos and wAngle weight the position and angle parts of the shape score; dtwBandRatio
         * sets the DTW band as a fraction of the sample count.
         */
        public final double wPos, wAngle;
        public final boolean useDTW;
        public final double dtwBandRatio;

        /**
         * Shape tolerance multipliers reached at full wiggle and at full longF respectively.
         */
        public final double shapeWiggleScale, shapeLongScale;

        /**
         * Short-stroke ramp: shortF is 1 at or below veryShortStrokePx and 0 at or above
         * shortStrokePx.
         */
        public final float shortStrokePx, veryShortStrokePx;
        /**
         * Multipliers (a decay, for kShortDecay) reached when shortF is 1; at shortF 0 each has no
         * effect.
         */
        public final double directionShortScale, kShortDecay, shapeShortScale, endpointShortScale;
        /**
         * shortStrokeBoost widens the length window and thrShortScale lowers the threshold, both
         * in proportion to shortF.
         */
        public final double shortStrokeBoost, thrShortScale;
        /**
         * Added to the calibration gain in proportion to shortF, so short references are
         * compressed less.
         */
        public final double calibBias;
        /**
         * Fraction by which the sample count shrinks at shortF 1.
         */
        public final double sampleShortCut;

        /**
         * loopSampleFactor sets the minimum index gap between two crossing segments;
         * loopStartIdxMin keeps candidates that many points away from both ends.
         */
        public final boolean enableLoopCheck;
        public final double loopTolFactor, loopSampleFactor;
        public final int loopStartIdxMin;
        /**
         * Minimum total turning in radians, minimum enclosed area in bounding-box units, and
         * minimum loop arc length as a share of stroke length (never below 12 px).
         */
        public final double loopTurnMinRad, loopAreaMin, loopMinLenPxScale;
        /**
         * With hard fail off, a missing user loop subtracts loopFallbackPenalty points instead of
         * rejecting.
         */
        public final boolean loopHardFail;
        public final double loopFallbackPenalty;

        /**
         * Arguments are positional and follow field order; the three profile constants below
         * depend on this exact sequence.
         */
        public ScoringProfile(double wDir, double wArea, double wShape, double wEndpoint,
                              double threshold, double directionTolScale, double mult, double kBase,
                              double shapeTolerance, double shapeSharpness,
                              double endpointTolerance, double endpointSharpness,
                              double calibK, double minScore, double maxScore,
                              double anchorRatio, double shortStrokeBase, double shortDirectionBoost,
                              double anchorPenaltyStrength, double anchorK,
                              int minSamples, int maxSamples,
                              float areaRampStartPx, float areaRampEndPx,
                              double wPos, double wAngle, boolean useDTW, double dtwBandRatio,
                              double shapeWiggleScale, double shapeLongScale,
                              float shortStrokePx, float veryShortStrokePx,
                              double directionShortScale, double kShortDecay,
                              double shapeShortScale, double endpointShortScale,
                              double shortStrokeBoost, double thrShortScale,
                              double calibBias, double sampleShortCut,
                              boolean enableLoopCheck, double loopTolFactor, double loopSampleFactor,
                              int loopStartIdxMin, double loopTurnMinRad, double loopAreaMin,
                              double loopMinLenPxScale, boolean loopHardFail, double loopFallbackPenalty) {
            this.wDir=wDir; this.wArea=wArea; this.wShape=wShape; this.wEndpoint=wEndpoint;
            this.threshold=threshold; this.directionTolScale=directionTolScale; this.mult=mult; this.kBase=kBase;

            this.shapeTolerance=shapeTolerance; this.shapeSharpness=shapeSharpness;
            this.endpointTolerance=endpointTolerance; this.endpointSharpness=endpointSharpness;

            this.calibK=calibK; this.minScore=minScore; this.maxScore=maxScore;

            this.anchorRatio=anchorRatio; this.shortStrokeBase=shortStrokeBase; this.shortDirectionBoost=shortDirectionBoost;

            this.anchorPenaltyStrength = anchorPenaltyStrength;
            this.anchorK = anchorK;

            this.minSamples = minSamples;
            this.maxSamples = maxSamples;

            this.areaRampStartPx = areaRampStartPx;
            this.areaRampEndPx   = areaRampEndPx;

            this.wPos = wPos; this.wAngle = wAngle; this.useDTW = useDTW; this.dtwBandRatio = dtwBandRatio;

            this.shapeWiggleScale = shapeWiggleScale;
            this.shapeLongScale = shapeLongScale;

            this.shortStrokePx = shortStrokePx;
            this.veryShortStrokePx = veryShortStrokePx;

            this.directionShortScale = directionShortScale;
            this.kShortDecay = kShortDecay;
            this.shapeShortScale = shapeShortScale;
            this.endpointShortScale = endpointShortScale;
            this.shortStrokeBoost = shortStrokeBoost;
            this.thrShortScale = thrShortScale;

            this.calibBias = calibBias;
            this.sampleShortCut = sampleShortCut;

            this.enableLoopCheck = enableLoopCheck;
            this.loopTolFactor = loopTolFactor;
            this.loopSampleFactor = loopSampleFactor;
            this.loopStartIdxMin = loopStartIdxMin;
            this.loopTurnMinRad = loopTurnMinRad;
            this.loopAreaMin = loopAreaMin;
            this.loopMinLenPxScale = loopMinLenPxScale;
            this.loopHardFail = loopHardFail;
            this.loopFallbackPenalty = loopFallbackPenalty;
        }
    }

    /**
     * Most forgiving set: lowest threshold and widest tolerances. Its short ramp example: a 325 px
     * reference gets shortF = (400 - 325) / (400 - 250) = 0.5.
     */
    public static final ScoringProfile BEGINNER_PROFILE = new ScoringProfile(
            0.33, 0.25, 0.32, 0.10,
            60.0, 1.35, 10.0, 1.9,
            0.24, 1.45,
            0.24, 1.45,
            0.65, 5.0, 95.0,
            1.35, 0.20, 1.55,
            0.06, 1.35,

            16, 44,

            120f, 220f,

            0.55, 0.45, true, 0.24,

            1.36, 1.36,

            400f, 250f,

            1.45, 0.60,
            1.40, 1.40,
            0.10, 6.0,
            0.30, 0.45,

            true, 0.10, 0.18,
            2, 5.2,
            0.055,
            0.125,
            false,
            8.0
    );

    /**
     * Middle set, also what getDifficulty reports for any profile not identical to the other two.
     */
    public static final ScoringProfile BALANCED_PROFILE = new ScoringProfile(
            0.33, 0.27, 0.30, 0.10,
            64.0, 1.20, 6.5, 2.4,
            0.21, 1.45,
            0.21, 1.45,
            0.75, 5.0, 95.0,
            1.12, 0.16, 1.48,
            0.11, 1.45,

            18, 46,

            130f, 240f,

            0.55, 0.45, true, 0.22,

            1.24, 1.24,

            350f, 200f,

            1.35, 0.55,
            1.45, 1.45,
            0.10, 6.0,
            0.30, 0.45,

            true, 0.095, 0.20,
            2, 5.3,
            0.060,
            0.150,
            false,
            12.0
    );

    /**
     * Strictest set: threshold 78, shape and endpoint tolerance 0.15, more samples and a narrower
     * DTW band.
     */
    public static final ScoringProfile ADVANCED_PROFILE = new ScoringProfile(
            0.36, 0.26, 0.28, 0.10,
            78.0, 0.90, 9.0, 3.4,
            0.15, 1.70,
            0.15, 1.70,
            0.95, 5.0, 95.0,
            0.95, 0.08, 1.25,
            0.12, 1.70,

            24, 50,

            160f, 300f,

            0.51, 0.49, true, 0.14,

            1.15, 1.15,

            300f, 180f,

            1.15, 0.30,
            1.20, 1.20,
            0.04, 2.0,
            0.15, 0.25,

            true, 0.09, 0.22,
            3, 5.5,
            0.070,
            0.175,
            false,
            20.0
    );

    /**
     * Active profile. getDifficulty compares by identity, so assigning any other instance here
     * reports BALANCED.
     */
    public ScoringProfile P;

    /**
     * Stores the vector whose length scales the start distance; a length under 1e-3 falls back to
     * 1.0 so the division in evaluate never hits zero. A null difficulty throws from the switch.
     */
    public GestureScorer(Difficulty difficulty, double userVecX, double userVecY) {
        setDifficulty(difficulty);
        this.dx = userVecX; this.dy = userVecY;
        double len = Math.hypot(dx, dy); this.magnitude = (len < 1e-3) ? 1.0 : len;
    }

    public Difficulty getDifficulty() {
        if (P == BEGINNER_PROFILE) return Difficulty.BEGINNER;
        if (P == ADVANCED_PROFILE) return Difficulty.ADVANCED;
        return Difficulty.BALANCED;
    }

    public void setDifficulty(Difficulty difficulty) {
        switch (difficulty) {
            case BEGINNER: this.P = BEGINNER_PROFILE; break;
            case ADVANCED: this.P = ADVANCED_PROFILE; break;
            default:        this.P = BALANCED_PROFILE; break;
        }
    }

    /**
     * Fixed at construction; evaluate reads only magnitude.
     */
    public final double dx, dy;
    public final double magnitude;

    /**
     * Scores userStroke against refStroke; strokeIndex and strokeCount are only copied through.
     * Acceptance needs all four gates, a final score at or above the effective threshold and no
     * hard loop rejection.
     */
    public StrokeAssessment evaluate(GestureStroke userStroke, GestureStroke refStroke, int strokeIndex, int strokeCount) {
        StrokeAssessment a = new StrokeAssessment();
        a.strokeIndex = strokeIndex;
        a.strokeCount = strokeCount;
        a.profileName = getDifficulty().name();

        // Fewer than two points in either stroke ends scoring with score 0; every other assessment
        // field keeps its default.
        if (!hasEnoughPoints(userStroke) || !hasEnoughPoints(refStroke)) {
            a.isAcceptable = false; a.finalScore = 0.0; return a;
        }

        // BALANCED example (200..350 px): a 275 px reference gives (350 - 275) / 150 = 0.5.
        double refLen = refStroke.length;
        double shortF = linearRamp(refLen, P.veryShortStrokePx, P.shortStrokePx);
        // Written by name via reflection; if the assessment lacks one of these fields the value is
        // dropped silently.
        setFieldByName(a, "isShortStroke", shortF > 0.0);
        setFieldByName(a, "shortStrokeFactor", shortF);
        setFieldByName(a, "shortStrokePx", P.shortStrokePx);
        setFieldByName(a, "veryShortStrokePx", P.veryShortStrokePx);

        // Start anchor
        a.startDistancePx   = Math.hypot((double) userStroke.points[0] - refStroke.points[0],
                (double) userStroke.points[1] - refStroke.points[1]);
        // Distance between the first points as a fraction of the constructor vector's length.
        a.startDistanceNorm = a.startDistancePx / magnitude;

        // BALANCED gives 1.12 * 0.2 = 0.224, so with magnitude 200 the start must lie within 44.8
        // px.
        a.startMaxEffective  = clampDouble(P.anchorRatio * 0.2, 0.0, 1.0);
        double startPxAllow  = magnitude * a.startMaxEffective;

        setFieldByName(a, "startAnchorAllowedPxCore", startPxAllow);
        setFieldByName(a, "startAnchorAllowedPxGate", startPxAllow);
        setFieldByName(a, "startAnchorMinPxFloorEff", 8.0);

        // A failed gate also disables the soft anchor penalty further down.
        a.startGate = (a.startDistanceNorm <= a.startMaxEffective);

        // Length window
        double userLength = Math.max(1e-6, userStroke.length);
        // Floors keep the ratio and its logarithm finite for zero-length strokes.
        double refLength  = Math.max(1e-6, refStroke.length);
        a.lengthRatio = userLength / refLength;
        // At most 1: the shorter length over the longer.
        a.symmetry    = (userLength < refLength) ? (userLength / refLength) : (refLength / userLength);

        a.referenceLengthPx = refStroke.length;

        a.lengthRelax = P.shortStrokeBoost * shortF;
        double relaxPadBase   = P.shortStrokeBase + a.lengthRelax;
        // BALANCED at shortF 0: pad 0.16, min 0.84 * 0.55 = 0.462, max 1.16 * 1.65 = 1.914; at
        // shortF 1 the pad is 0.26, giving 0.407 and 2.079.
        a.windowMin     = (1.0 - relaxPadBase) * 0.55;
        a.windowMax     = (relaxPadBase + 1.0) * 1.65;

        // Very short references always pass the length window
        a.lengthGate = ((a.lengthRatio >= a.windowMin) && (a.lengthRatio <= a.windowMax))
                || (a.referenceLengthPx < 16f);

        // Reference complexity: wiggle and length ramp
        a.wiggleScore = computeWiggleScore(refStroke);
        // Maps the 1..100 wiggle score to 0..1.
        double wiggleN = (a.wiggleScore - 1.0) / 99.0;
        a.complexityFactor = wiggleN;

        double longF;
        // BALANCED example (130..240 px): a 185 px reference gives 55 / 110 = 0.5; at 240 px or
        // more it caps at 1.
        if (refLen >= P.areaRampStartPx) {
            double rampSpan = Math.max(1e-6, P.areaRampEndPx - P.areaRampStartPx);
            longF = Math.min(1.0, (refLen - P.areaRampStartPx) / rampSpan);
        } else {
            longF = 0.0;
        }
        a.longLengthFactor = longF;
        // Complex references measure direction over an earlier, shorter slice, where later turns
        // weigh less.
        boolean complex = wiggleN >= 0.55 || longF >= 0.35;

        // Direction Score
        double tolGrow = wiggleN * 0.7 + 1.0 + 0.5 * longF;
        // tolGrow ranges 1..2.2. BALANCED, simple and not short: multiplier 1.20, so tolMin 7.2
        // and tolMax 26.4 degrees; at shortF 1 the multiplier becomes 1.20 * 1.35 = 1.62.
        a.toleranceMultEffective = P.directionTolScale * ((P.directionShortScale - 1.0) * shortF + 1.0);
        double tolMin = 6.0 * tolGrow * a.toleranceMultEffective;
        double tolMax = tolGrow * 22.0 * a.toleranceMultEffective;
        a.toleranceMin = tolMin;
        a.toleranceMax = (tolMax < tolMin) ? tolMin : tolMax;

        double userDir, refDir;
        // Slices are fractions of point indices, not of arc length.
        if (complex) {
            userDir = meanDirection(userStroke, 0.05, 0.3);
            refDir  = meanDirection(refStroke, 0.05, 0.3);
        } else {
            userDir = meanDirection(userStroke, 0.1, 0.6);
            refDir  = meanDirection(refStroke, 0.1, 0.6);
        }
        // Absolute heading difference in degrees, 0..180.
        a.directionDelta = angleDifference(userDir, refDir);
        if (a.directionDelta <= a.toleranceMin) {
            a.directionScore = 100.0;
        } else if (a.directionDelta >= a.toleranceMax) {
            a.directionScore = 0.0;
        } else {
            // With bounds 7.2..26.4, a 16.8 degree delta gives t 0.5, smoothstep 0.5, score 50.
            a.directionScore = (1.0 - smoothstep((a.directionDelta - a.toleranceMin)
                    / Math.max(1e-6, a.toleranceMax - a.toleranceMin))) * 100.0;
        }
        // The boosted value is capped at 100 and still passes through calibration next.
        if (refStroke.length <= 16f && a.directionScore < 70.0) {
            a.directionScore = Math.min(100.0, a.directionScore * P.shortDirectionBoost);
        }
        a.directionScore = calibrateScore(a.directionScore, shortF);

        // Length Score
        double absLogRatio = Math.abs(Math.log(a.lengthRatio));
        // Length score is exp(-k * |ln ratio|), symmetric for too long and too short. BALANCED: k
        // 2.4 at shortF 0, 1.08 at shortF 1; a ratio of 2 gives exp(-1.664) ≈ 18.9, calibrated to
        // about 26.7. The 0.10 floor keeps the decay from reaching zero.
        double kEff        = P.kBase * (1.0 - P.kShortDecay * shortF);
        a.logLengthRatio = absLogRatio;
        a.kEffective    = Math.max(0.10, kEff);
        a.lengthScore      = calibrateScore(Math.exp(-a.kEffective * absLogRatio) * 100.0, shortF);

        // Shape score
        final int minByNorm = P.minSamples + (int)Math.round((P.maxSamples - P.minSamples) * Math.max(wiggleN, longF));
        // Count grows with the larger of wiggleN and longF, then shrinks for short strokes.
        // BALANCED with that maximum 0.5: 18 + 14 = 32 samples; at shortF 1, round(32 * 0.55) =
        // 18, then clamped to 18..46.
        final int minByLen  = (int)Math.round(minByNorm * (1.0 - P.sampleShortCut * shortF));
        final int samples   = clampInt(minByLen, P.minSamples, P.maxSamples);
        a.sampleTarget = minByNorm;
        a.sampleUsed   = samples;

        // Both strokes get the same count and are scaled to unit boxes, so point k of one is
        // compared with point k of the other independent of size and offset.
        double[][] userPts = resampleStroke(userStroke, samples);
        double[][] refPts  = resampleStroke(refStroke, samples);
        double posSum = 0.0;
        for (int k = 0; k < samples; k++) {
            posSum += Math.hypot(userPts[k][0] - refPts[k][0], userPts[k][1] - refPts[k][1]);
        }
        double posMean = posSum / samples;

        double[] userAng = tangentAngles(userPts);
        double[] refAng  = tangentAngles(refPts);
        double angDist;
        if (P.useDTW) {
            // Band in samples, at least 1; 32 samples with BALANCED's 0.22 give 7.
            angDist = dtwDistance(userAng, refAng, Math.max(1, (int)(samples * P.dtwBandRatio)));
        } else {
            double angSum = 0.0;
            for (int k = 0; k < userAng.length; k++) {
                angSum += wrappedAngleDistance(userAng[k], refAng[k]);
            }
            angDist = angSum / userAng.length;
        }
        // Divided by the unit-box diagonal and by pi, each normalized error is at most 1.
        a.positionNorm = posMean / Math.sqrt(2.0);
        a.angleNorm    = angDist / Math.PI;

        // BALANCED with wiggleN 0, longF 0.5, shortF 0: 0.21 * 1.12 = 0.2352.
        a.shapeTolerance = P.shapeTolerance
                * ((P.shapeWiggleScale - 1.0) * wiggleN + 1.0 + (P.shapeLongScale - 1.0) * longF)
                * ((P.shapeShortScale - 1.0) * shortF + 1.0);
        // Each part scores 50 when its error equals the tolerance; the 1e-6 floor avoids dividing
        // by zero.
        a.positionScore = 100.0 / (Math.pow(a.positionNorm / Math.max(1e-6, a.shapeTolerance), P.shapeSharpness) + 1.0);
        a.angleScore    = 100.0 / (Math.pow(a.angleNorm / Math.max(1e-6, a.shapeTolerance), P.shapeSharpness) + 1.0);

        a.positionWeight   = P.wPos;
        a.angleWeight = P.wAngle;
        // wPos and wAngle add up to 1 in all three profiles, so the blend stays in 0..100 before
        // calibration.
        a.shapeScore = calibrateScore(a.positionWeight * a.positionScore + a.angleWeight * a.angleScore, shortF);
        a.shapeGate  = a.shapeScore >= 35.0;

        // Endpoint score
        a.endpointTolerance = P.endpointTolerance * (0.6 * longF + 1.0) * ((P.endpointShortScale - 1.0) * shortF + 1.0);
        // Endpoint tolerance grows up to 1.6x for long references; compareStrokes uses the raw
        // points, not the resampled ones.
        a.endpointScore = calibrateScore(compareStrokes(userStroke, refStroke, a.endpointTolerance, P.endpointSharpness), shortF);
        // Gates test calibrated scores, which stay within 1..99.
        a.endpointGate  = a.endpointScore >= 45.0;

        a.usesDtw      = P.useDTW;
        a.bandRatio = P.dtwBandRatio;

        // Soft penalty when the start point is near the edge of the allowed anchor radius
        double softPenalty = 1.0;
        // Applies only inside an open start gate, starting at 70% of the allowed radius and full
        // at 100%. BALANCED at 85%: ratio 0.5, 0.5^1.45 ≈ 0.366, penalty 1 - 0.11 * 0.366 ≈ 0.96.
        double startCap = a.startMaxEffective;
        if (a.startGate && startCap > 1e-6) {
            final double ratio = clampDouble(Math.max(0.0, a.startDistanceNorm / startCap - 0.7) / 0.3, 0.0, 1.0);
            if (ratio > 0.0) {
                softPenalty = 1.0 - P.anchorPenaltyStrength * Math.pow(ratio, P.anchorK);
            }
        }
        a.softPenalty = softPenalty;

        // Final Score
        a.finalScore = clampDouble(softPenalty * (P.wDir * a.directionScore
                        + P.wArea * a.lengthScore
                        + P.wShape * a.shapeScore
                        + P.wEndpoint * a.endpointScore),
                P.minScore, P.maxScore);

        // Carries a hard loop failure into the final test, since isAcceptable is recomputed from
        // scratch at the end.
        boolean loopRejected = false;
        if (P.enableLoopCheck) {
            // BALANCED uses 0.15, so a 200 px reference needs a loop of at least 30 px.
            float refLoopMinDist = (float)(refStroke.length * P.loopMinLenPxScale);
            if (refLoopMinDist < 12f) refLoopMinDist = 12f;

            int refMinGap     = P.loopStartIdxMin;
            // findBestLoop uses this as the minimum index gap between the two crossing segments.
            int sampleK       = sampleCount(refStroke, P.loopSampleFactor);

            LoopMatch refLoop = findBestLoop(refStroke, refLoopMinDist, refMinGap, sampleK,
                    P.loopTolFactor, P.loopTurnMinRad, P.loopAreaMin);
            // The user stroke is searched only when the reference has a loop, so an extra user
            // loop is never penalized.
            boolean refHasLoop = (refLoop != null);
            setFieldByName(a, "expectsLoop", refHasLoop);

            if (refHasLoop) {
                setLoopFields(a, refLoop, "ref");

                float userLoopMinDist = (float)(userStroke.length * P.loopMinLenPxScale);
                if (userLoopMinDist < 12f) userLoopMinDist = 12f;
                LoopMatch userLoop = findBestLoop(userStroke, userLoopMinDist, P.loopStartIdxMin, sampleCount(userStroke, P.loopSampleFactor),
                        P.loopTolFactor, P.loopTurnMinRad, P.loopAreaMin);
                boolean userHasLoop = (userLoop != null);
                setFieldByName(a, "userHasLoop", userHasLoop);
                if (userHasLoop) {
                    setLoopFields(a, userLoop, "user");
                }

                // All three profiles set loopHardFail false, so the penalty path runs, e.g. 12
                // points off under BALANCED, then re-clamped.
                if (!userHasLoop) {
                    if (P.loopHardFail) {
                        setFieldByName(a, "loopPenaltyApplied", 999.0);
                        a.isAcceptable = false;
                        loopRejected = true;
                    } else {
                        a.finalScore = clampDouble(a.finalScore - P.loopFallbackPenalty, P.minScore, P.maxScore);
                        setFieldByName(a, "loopPenaltyApplied", P.loopFallbackPenalty);
                    }
                }
            } else {
                setFieldByName(a, "expectsLoop", Boolean.FALSE);
            }
        }

        // BALANCED falls from 64 at shortF 0 to 58 at shortF 1.
        a.acceptThresholdEffective = P.threshold - P.thrShortScale * shortF;
        a.isAcceptable = a.startGate && a.lengthGate && a.endpointGate && a.shapeGate
                && (a.finalScore >= a.acceptThresholdEffective) && !loopRejected;
        return a;
    }

    // Compresses a 0..100 score towards 50; short strokes get a larger gain.
    public final double calibrateScore(double s, double shortness) {
        // Gain k + b * shortness scales the distance from 50. BALANCED at shortF 0: gain 0.75, so
        // 90 becomes 80 and 10 becomes 20; at shortF 1 the gain 1.05 clamps to 1.0 and only the
        // final 1..99 clamp applies.
        double k = clampDouble(P.calibK, 0.20, 1.00);
        double b = clampDouble(P.calibBias, 0.00, 0.80);
        double gain = clampDouble(k + b * shortness, 0.20, 1.00);
        s = (s - 50.0) * gain + 50.0;
        return clampDouble(s, 1.0, 99.0);
    }

    public static double clampDouble(double v, double min, double max) {
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }

    // 1.0 at or below fullPx, 0.0 at or above zeroPx, linear in between.
    public static double linearRamp(double value, float fullPx, float zeroPx) {
        // Callers pass the smaller pixel value as fullPx, so the result falls as value grows.
        if (value >= zeroPx) return 0.0;
        if (value <= fullPx) return 1.0;
        double t = (zeroPx - value) / Math.max(1e-6, (zeroPx - fullPx));
        return t;
    }

    /**
     * Finds a field declared directly on StrokeAssessment, private ones included, and sets the
     * boxed value; Field.set unwraps it for primitive fields. Any failure, such as a missing name
     * or incompatible type, is swallowed, so a renamed field silently stops being filled.
     */
    public static void setFieldByName(StrokeAssessment a, String name, Object value) {
        try {
            Field f = StrokeAssessment.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(a, value);
        } catch (Throwable ignore) {}
    }

    /**
     * Four floats are two x,y points, the minimum for one segment.
     */
    public static boolean hasEnoughPoints(GestureStroke s) {
        return s != null && s.points != null && s.points.length >= 4;
    }

    /**
     * Builds names such as refLoopI or userLoopArcLenPx from the prefix.
     */
    public static void setLoopFields(StrokeAssessment a, LoopMatch lm, String prefix) {
        if (lm == null) return;
        setFieldByName(a, prefix + "LoopI", lm.i);
        setFieldByName(a, prefix + "LoopJ", lm.j);
        setFieldByName(a, prefix + "LoopClosureNorm", lm.closureNorm);
        setFieldByName(a, prefix + "LoopAreaNorm", lm.areaNorm);
        setFieldByName(a, prefix + "LoopTurnAngle", lm.turnAngle);
        setFieldByName(a, prefix + "LoopArcLenPx", lm.arcLenPx);
    }


    /**
     * Point count times factor, rounded up, never below 5; 50 points with factor 0.20 give 10.
     */
    public static int sampleCount(GestureStroke s, double factor) {
        int n = Math.max(0, s.points.length / 2);
        return Math.max(5, (int)Math.ceil(factor * n));
    }

    /**
     * i and j are the first and last point indices of the closed part; areaNorm and closureNorm
     * are in bounding-box units, turnAngle in radians.
     */
    public static final class LoopMatch {
        public final boolean valid;
        public final int i, j;
        public final double closureNorm;
        public final double areaNorm;
        public final double turnAngle;
        public final float arcLenPx;

        public LoopMatch(boolean valid, int i, int j, double closureNorm, double areaNorm, double turnAngle, float arcLenPx) {
            this.valid=valid; this.i=i; this.j=j; this.closureNorm=closureNorm; this.areaNorm=areaNorm; this.turnAngle=turnAngle; this.arcLenPx=arcLenPx;
        }
    }

    // Finds the self-intersection that encloses the largest area; ties are broken by arc length.
    public static LoopMatch findBestLoop(GestureStroke s, float minArcLenPx, int minGap, int sampleCount,
                                         double tolFactor, double turnMin, double areaMin) {
        // Tries pairs of crossing segments (i, i+1) and (j, j+1), treats points i+1..j as the
        // loop, and filters it by arc length, total turning and shoelace area. Turning and area
        // are summed per pair, so cost is cubic in point count.
        int n = s.points.length / 2;
        if (n < 6) return null;

        if (minArcLenPx <= 0) minArcLenPx = 1f;

        double[] x = new double[n], y = new double[n];
        for (int k = 0; k < n; k++) { x[k] = s.points[2*k]; y[k] = s.points[2*k+1]; }


        double[] cum = new double[n];
        cum[0] = 0.0;
        for (int k = 1; k < n; k++) {
            cum[k] = cum[k-1] + Math.hypot(x[k]-x[k-1], y[k]-y[k-1]);
        }
        // The whole stroke is shorter than the smallest loop allowed.
        if (cum[n-1] < minArcLenPx) return null;


        double minx=Double.POSITIVE_INFINITY, maxx=Double.NEGATIVE_INFINITY, miny=Double.POSITIVE_INFINITY, maxy=Double.NEGATIVE_INFINITY;
        for (int k=0;k<n;k++){
            if (x[k]<minx) minx=x[k];
            if (y[k]<miny) miny=y[k];
            if (x[k]>maxx) maxx=x[k];
            if (y[k]>maxy) maxy=y[k];
        }
        double bw = Math.max(1e-6, maxx-minx);
        double bh = Math.max(1e-6, maxy-miny);
        // The larger box side scales both axes, so normalized coordinates stay in 0..1 and areas
        // are fractions of that side squared.
        double bboxDiag = Math.max(bw, bh);

        double[] nx = new double[n], ny = new double[n];
        for (int k=0;k<n;k++){ nx[k]=(x[k]-minx)/bboxDiag; ny[k]=(y[k]-miny)/bboxDiag; }


        // Skips minGap points at each end; spanEnd also keeps j + 1 inside the arrays.
        int spanStart     = Math.max(0, minGap);
        final int spanEnd = Math.max(0, n-2-minGap);
        if (spanStart >= spanEnd) return null;

        LoopMatch best = null;

        for (int i = spanStart; i <= spanEnd; i++) {
            // j starts at least max(sampleCount, 2) indices past i, so segments that share or
            // neighbour points are never tested.
            int minJ = Math.max(i + Math.max(sampleCount, 2), i + 2);
            for (int j = minJ; j <= spanEnd; j++) {

                double ax=x[i], ay=y[i], bx=x[i+1], by=y[i+1];
                double cx=x[j], cy=y[j], dx2=x[j+1], dy2=y[j+1];
                // Only strict crossings count; touching or collinear segments are rejected by
                // segmentsIntersect.
                if (!segmentsIntersect(ax,ay,bx,by,cx,cy,dx2,dy2) || i + 1 >= j) continue;


                float arcLen = (float)Math.max(0.0, cum[j] - cum[i+1]);
                if (arcLen < minArcLenPx) continue;


                double turn = 0.0;
                // Sums absolute heading changes between consecutive segments inside the loop, each
                // wrapped to -pi..pi; prev is always k - 2 here. A closed loop turns roughly 2 pi,
                // and the profiles ask for 5.2 to 5.5.
                for (int k = i + 3; k <= j; k++) {
                    int prev = Math.max(i+1, k-2);
                    double a0 = Math.atan2(y[k-1] - y[prev], x[k-1] - x[prev]);
                    double b0 = Math.atan2(y[k] - y[k-1], x[k] - x[k-1]);
                    double d = b0 - a0;
                    while (d >  Math.PI) d -= 2*Math.PI;
                    while (d < -Math.PI) d += 2*Math.PI;
                    turn += Math.abs(d);
                }
                if (turn < turnMin) continue;


                double subArea = 0.0;
                {
                    double prevx = nx[i+1], prevy = ny[i+1];
                    for (int k = i + 2; k <= j; k++) {
                        double cux = nx[k], cuy = ny[k];
                        subArea += (prevx*cuy - prevy*cux);
                        prevx = cux; prevy = cuy;
                    }

                    // Shoelace sum over points i+1..j plus the closing edge back to i+1, halved
                    // for the absolute area.
                    double signedPoly = subArea + (prevx*ny[i+1] - nx[i+1]*prevy);
                    double areaAbs = Math.abs(signedPoly) * 0.5;
                    if (areaAbs < areaMin) continue;

                    // Gap between the loop's ends, stored in the match but not used as a filter.
                    double closure = Math.hypot(nx[j] - nx[i+1], ny[j] - ny[i+1]);


                    // Keeps the largest area; areas within 1e-6 of each other fall back to the
                    // longer arc.
                    if (best == null || areaAbs > best.areaNorm ||
                            (Math.abs(areaAbs - best.areaNorm) < 1e-6 && arcLen > best.arcLenPx)) {
                        best = new LoopMatch(true, i + 1, j, closure, areaAbs, turn, arcLen);
                    }
                }
            }
        }

        return best;
    }

    /**
     * Each segment's endpoints must lie strictly on opposite sides of the other segment's line.
     */
    public static boolean segmentsIntersect(double ax, double ay, double bx, double by,
                                            double cx, double cy, double dx, double dy) {
        double o1 = orient(ax,ay,bx,by,cx,cy);
        double o2 = orient(ax,ay,bx,by,dx,dy);
        double o3 = orient(cx,cy,dx,dy,ax,ay);
        double o4 = orient(cx,cy,dx,dy,bx,by);
        boolean intersects = ((o1 > 0 && o2 < 0) || (o1 < 0 && o2 > 0)) &&
                ((o3 > 0 && o4 < 0) || (o3 < 0 && o4 > 0));
        return intersects;
    }

    /**
     * Cross product of (c - a) and (b - a); callers use only its sign, which flips with the side
     * of line ab that c is on.
     */
    public static double orient(double ax, double ay, double bx, double by, double cx, double cy) {
        return (cx-ax)*(by-ay) - (cy-ay)*(bx-ax);
    }

    /**
     * Circular mean of segment headings between index fractions frac0 and frac1, in degrees;
     * averaging unit vectors avoids the wrap at ±180. Example: 21 points with 0.1..0.6 gives
     * indices 2 and 12, so segments 2..11 are averaged.
     */
    public static double meanDirection(GestureStroke s, double frac0, double frac1) {
        if (s.points == null || s.points.length < 4) return 0.0;
        int n = s.points.length / 2;
        if (n < 2) return 0.0;

        frac0 = clampDouble(frac0, 0.0, 1.0);
        frac1 = clampDouble(frac1, 0.0, 1.0);
        // An empty or reversed slice is widened to 5% past frac0.
        if (frac1 <= frac0) frac1 = Math.min(1.0, frac0 + 0.05);

        int i0 = clampInt((int)Math.floor(frac0 * (n - 1)), 0, n - 1);
        int i1 = clampInt((int)Math.floor(frac1 * (n - 1)), 0, n - 1);
        // Ensures at least one segment on tiny strokes.
        if (i1 <= i0) i1 = Math.min(i0 + 1, n - 1);

        double sx = 0.0, sy = 0.0;
        int count = 0;
        for (int k = i0; k < i1; k++) {
            double x0 = s.points[2*k],   y0 = s.points[2*k+1];
            double x1 = s.points[2*(k+1)], y1 = s.points[2*(k+1)+1];
            double vx = x1 - x0, vy = y1 - y0;
            // Repeated points have no heading and are skipped.
            if (Math.hypot(vx, vy) <= 1e-6) continue;
            double ang = Math.atan2(vy, vx);
            sx += Math.cos(ang);
            sy += Math.sin(ang);
            count++;
        }
        // All segments in the slice had zero length, so the chord between the slice ends is used;
        // identical points give atan2(0, 0) = 0.
        if (count == 0) {
            double x0 = s.points[2*i0],   y0 = s.points[2*i0+1];
            double x1 = s.points[2*i1],   y1 = s.points[2*i1+1];
            return Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
        }
        double mean = Math.atan2(sy / count, sx / count);
        return Math.toDegrees(mean);
    }

    public static int clampInt(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }



    /**
     * Each stroke is scaled into its own unit box with aspect kept; the average of start and end
     * distances then goes through the shape curve, so an average equal to threshold scores 50.
     */
    public static double compareStrokes(GestureStroke A, GestureStroke B, double threshold, double sharpness) {
        double[][] a = normalizeToUnitBox(A);
        double[][] b = normalizeToUnitBox(B);
        double startDist = Math.hypot(a[0][0]-b[0][0], a[0][1]-b[0][1]);
        double endDist   = Math.hypot(a[a.length-1][0]-b[b.length-1][0], a[a.length-1][1]-b[b.length-1][1]);
        double maxDist   = (startDist + endDist) / 2.0;
        return clampDouble(100.0 / (Math.pow(maxDist / Math.max(1e-6, threshold), sharpness) + 1.0), 0.0, 100.0);
    }

    /**
     * Adds turns sharper than 15 degrees at points 2..n-2. sqrtL appears above and below, so the
     * result is close to cusp / 360: 180 degrees of sharp turning gives about 50.5, and a full
     * turn or more caps at 100.
     */
    public static double computeWiggleScore(GestureStroke s) {
        int n = s.points.length / 2;
        double cusp=0;
        for (int i=2;i<n-1;i++){
            double a0 = Math.atan2(s.points[2*i+1]-s.points[2*(i-1)+1], s.points[2*i]-s.points[2*(i-1)]);
            double a1 = Math.atan2(s.points[2*(i+1)+1]-s.points[2*i+1], s.points[2*(i+1)]-s.points[2*i]);
            double dAng = Math.abs(Math.toDegrees(a1-a0)); if (dAng>180) dAng = 360-dAng;
            if (dAng>15) cusp+=dAng;
        }
        double sqrtL = Math.sqrt(Math.max(1e-6, s.length)/100.0);
        double wiggle = (cusp*sqrtL)/(360.0*sqrtL + 1e-6);
        double score = 1.0 + 99.0 * wiggle;
        return clampDouble(score, 1.0, 100.0);
    }

    /**
     * Heading in radians at each point from a central difference, one-sided at the ends; an empty
     * input returns an empty array.
     */
    public static double[] tangentAngles(double[][] pts) {
        int n = pts.length;
        double[] ang = new double[n];
        if (n == 1) {
            ang[0] = 0.0;
            return ang;
        }
        for (int i = 0; i < n; i++) {
            int iPrev = Math.max(0, i - 1);
            int iNext = Math.min(n - 1, i + 1);
            double dx = pts[iNext][0] - pts[iPrev][0];
            double dy = pts[iNext][1] - pts[iPrev][1];
            ang[i] = Math.atan2(dy, dx);
        }
        return ang;
    }

    /**
     * Degree distance folded to 0..180, valid for inputs within 360 of each other, as
     * meanDirection's outputs are.
     */
    public static double angleDifference(double a, double b) {
        double d = Math.abs(a - b);
        return (d > 180.0) ? (360.0 - d) : d;
    }

    /**
     * Radian distance folded to 0..pi.
     */
    public static double wrappedAngleDistance(double a, double b) {
        double d = Math.abs(a - b);
        while (d >  Math.PI) d -= 2.0 * Math.PI;
        if (d < -Math.PI) d += 2.0 * Math.PI;
        return Math.abs(d);
    }

    /**
     * Cubic ease with zero slope at both ends; 0.25 maps to 0.15625.
     */
    public static double smoothstep(double t) {
        t = clampDouble(t, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * Places k points at equal arc-length steps from start to end by linear interpolation, then
     * scales them into the unit box by the larger side, keeping aspect. k of 1 yields just the
     * origin.
     */
    public static double[][] resampleStroke(GestureStroke s, int k) {
        int n = s.points.length / 2;
        double[] x = new double[n], y = new double[n];
        for (int i = 0; i < n; i++) { x[i] = s.points[2 * i]; y[i] = s.points[2 * i + 1]; }
        double[] d = new double[n];
        d[0] = 0;
        for (int i = 1; i < n; i++) d[i] = d[i - 1] + Math.hypot(x[i] - x[i - 1], y[i] - y[i - 1]);
        double L = Math.max(1e-6, d[n - 1]);
        double[][] out = new double[k][2];
        for (int t = 0; t < k; t++) {
            double target = (k == 1) ? 0 : (t * (L / (k - 1.0)));
            int j = 1;
            while (j < n && d[j] < target) j++;
            int j0 = Math.max(0, j - 1);
            // Reached only when rounding leaves target past the last cumulative distance; the last
            // point is used.
            if (j >= n) { out[t][0] = x[n - 1]; out[t][1] = y[n - 1]; }
            else {
                // Zero-length segments from repeated points use a tiny divisor instead of zero.
                double seg = Math.max(1e-6, d[j] - d[j0]);
                double r = (target - d[j0]) / seg;
                out[t][0] = x[j0] + (x[j] - x[j0]) * r;
                out[t][1] = y[j0] + r * (y[j] - y[j0]);
            }
        }
        double minx = Double.POSITIVE_INFINITY, maxx = Double.NEGATIVE_INFINITY;
        double miny = Double.POSITIVE_INFINITY, maxy = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < k; i++) {
            if (out[i][0] < minx) minx = out[i][0];
            if (out[i][1] < miny) miny = out[i][1];
            if (out[i][0] > maxx) maxx = out[i][0];
            if (out[i][1] > maxy) maxy = out[i][1];
        }
        // The larger side is the divisor, so a flat stroke keeps its proportions and spans 0..1
        // only along its long axis.
        double bw = Math.max(1e-6, maxx - minx), bh = Math.max(1e-6, maxy - miny), m = Math.max(bw, bh);
        for (int i = 0; i < k; i++) {
            out[i][0] = clampDouble((out[i][0] - minx) / m, 0, 1);
            out[i][1] = clampDouble((out[i][1] - miny) / m, 0, 1);
        }
        return out;
    }

    /**
     * Same box scaling as resampleStroke, applied to the raw points without resampling.
     */
    public static double[][] normalizeToUnitBox(GestureStroke s) {
        double minx = Double.POSITIVE_INFINITY, maxx = Double.NEGATIVE_INFINITY;
        double miny = Double.POSITIVE_INFINITY, maxy = Double.NEGATIVE_INFINITY;
        int n = s.points.length / 2;
        for (int i = 0; i < n; i++) {
            double x = s.points[2 * i], y = s.points[2 * i + 1];
            if (x < minx) minx = x;
            if (y < miny) miny = y;
            if (x > maxx) maxx = x;
            if (y > maxy) maxy = y;
        }
        double w = Math.max(1e-6, maxx - minx), h = Math.max(1e-6, maxy - miny), max = Math.max(w, h);
        double[][] pts = new double[n][2];
        for (int i = 0; i < n; i++) {
            double rx = (s.points[2 * i] - minx) / max, ry = (s.points[2 * i + 1] - miny) / max;
            pts[i][0] = clampDouble(rx, 0, 1);
            pts[i][1] = clampDouble(ry, 0, 1);
        }
        return pts;
    }

    /**
     * Dynamic time warping over angle sequences, limited to |i - j| <= band; cells outside the
     * band stay at 1e18 and are never chosen. The total cost is divided by n + m, so identical
     * sequences give 0.
     */
    public static double dtwDistance(double[] a, double[] b, int band) {
        int n = a.length, m = b.length;
        double[][] D = new double[n + 1][m + 1];
        for (int i = 0; i <= n; i++) for (int j = 0; j <= m; j++) D[i][j] = 1e18;
        D[0][0] = 0;
        for (int i = 1; i <= n; i++) {
            int jStart = Math.max(1, i - band), jEnd = Math.min(m, i + band);
            for (int j = jStart; j <= jEnd; j++) {
                double cost = wrappedAngleDistance(a[i - 1], b[j - 1]);
                double best = D[i - 1][j];
                if (D[i][j - 1] < best) best = D[i][j - 1];
                if (D[i - 1][j - 1] < best) best = D[i - 1][j - 1];
                D[i][j] = cost + best;
            }
        }
        return D[n][m] / Math.max(1.0, n + m);
    }
}
