/*
 * Scores one handwritten character against a reference character, both given as lists of android
 * Path strokes. The constructor copies the inputs and converts every path to a GestureStroke. The
 * per-stroke checks (direction, length, gesture recognition) and the whole-character checks
 * (bounding-box proportion, covered area, ML Kit candidate rank) read those stroke lists by index,
 * so input stroke i is compared with reference stroke i. evaluate runs each enabled check in a
 * fixed order, subtracting penalties from a starting score of 100 held in a ScoreResult, and
 * finally scales the score by the candidate rank. Builder collects the settings, and every check
 * defaults to enabled.
 */
package app.handwriting;

import static java.lang.Math.abs;
import static java.lang.Math.ceil;
import static java.lang.Math.floor;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.sqrt;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureStore;
import android.gesture.GestureStroke;
import android.gesture.Prediction;
import android.graphics.Path;
import android.graphics.RectF;

import app.paths.PathSampler;
import com.google.mlkit.vision.digitalink.common.RecognitionResult;
import app.stroke.StrokeConstants;

import com.google.mlkit.vision.digitalink.common.RecognitionCandidate;

import java.util.ArrayList;
import java.util.Optional;

public final class StrokeScorer {
    /**
     * Null path lists become empty lists, and both lists are copied into new lists. Negative sizes
     * become 0, and a non-positive scale becomes 1, which directionScore later divides by.
     * convertPaths must run last, because it reads the two path lists to build the stroke lists
     * that every scoring method indexes.
     */
    public StrokeScorer(Builder builder) {
        context = builder.context;
        referencePaths = new ArrayList<>(Optional.ofNullable(builder.referencePaths).orElse(new ArrayList<>()));
        inputPaths = new ArrayList<>(Optional.ofNullable(builder.inputPaths).orElse(new ArrayList<>()));
        width = Math.max(0, builder.width);
        height = Math.max(0, builder.height);
        scale = (builder.scale > 0) ? builder.scale : 1.0f;
        recognitionResult = builder.recognitionResult;
        directionEnabled = builder.directionEnabled;
        boundingBoxEnabled = builder.boundingBoxEnabled;
        recognitionEnabled = builder.recognitionEnabled;
        lengthEnabled = builder.lengthEnabled;
        characterEnabled = builder.characterEnabled;
        areaEnabled = builder.areaEnabled;
        convertPaths();
    }

    /**
     * Limits value to [min, max]; e.g. clamp(7, 0, 5) is 5. When min exceeds max, the result is
     * min.
     */
    public static int clamp(int value, int min, int max) {
        return max(min, min(max, value));
    }

    /**
     * 回傳 stroke 角度（-180°～180°）
     */
    public final double strokeAngle(GestureStroke stroke) {
        // Points are stored as interleaved x, y floats, so at least four floats means two points.
        // The angle runs from the first point to the last and ignores the path in between. It is 0
        // for a null or single-point stroke.
        if (stroke != null && stroke.points != null && stroke.points.length >= 4) {
            float[] start = {stroke.points[0], stroke.points[1]};
            float[] end = {stroke.points[stroke.points.length - 2], stroke.points[stroke.points.length - 1]};
            return Math.toDegrees(Math.atan2(end[1] - start[1], end[0] - start[0]));
        }
        return 0;
    }

    /**
     * 回傳 stroke 曲率（1-100）
     */
    public final double strokeCurvature(GestureStroke stroke) {
        double sumCurvature = 0, strokeLength = stroke.length;
        double refStrokeCurvature;
        // Each inner point is treated as a vertex. The heading of the segment into it is compared
        // with the segment out of it and folded to 0..180. Only turns above 15 degrees are summed,
        // so small jitter adds nothing.
        for (int i = 2; i < stroke.points.length - 2; i += 2) {
            double curvaturePreAngle = Math.toDegrees(Math.atan2(stroke.points[i + 1] - stroke.points[i - 1], stroke.points[i] - stroke.points[i - 2]));
            double curvatureNextAngle = Math.toDegrees(Math.atan2(stroke.points[i + 3] - stroke.points[i + 1], stroke.points[i + 2] - stroke.points[i]));

            double curvatureAngle = Math.abs(curvatureNextAngle - curvaturePreAngle);
            if (curvatureAngle > 180) curvatureAngle = 360 - curvatureAngle;
            if (curvatureAngle > 15) sumCurvature += curvatureAngle;
        }
        // For a positive stroke length the two square-root factors cancel, leaving sumCurvature /
        // 360 * 99 + 1. For example, one 90-degree corner gives 25.75, and a total turn of 360
        // degrees or more is clamped to 100.
        refStrokeCurvature = ((sumCurvature * sqrt(strokeLength / 100.0)) / (sqrt(strokeLength / 100.0) * 360.0)) * 99.0 + 1;
        if (refStrokeCurvature < 1) refStrokeCurvature = 1;
        if (refStrokeCurvature > 100) refStrokeCurvature = 100;
        return refStrokeCurvature;
    }

    /**
     * strokes count of current character
     */
    public int strokeCount() {
        // This counts reference strokes, not input strokes; the rank rules in characterScore and
        // the direction penalty split in evaluate depend on it.
        return referenceStrokes.size();
    }

    /**
     * Check if current character is recognized by MLKit
     *
     * @param heardCharacter Character user writes
     * @return score
     */
    public int characterScore(String heardCharacter) {
        // Returns -1 when there is no result or no candidate, and evaluate then skips this check.
        // Otherwise it finds the index of the first candidate whose text equals the expected
        // string, or -1 if none matches, and maps that rank to 100, 75, 50 or 0 by the rules
        // below.
        if (recognitionResult != null && recognitionResult.getCandidates().size() > 0) {
            int result = -1;
            /* rank of the character among the candidates */
            for (int i = 0; i < recognitionResult.getCandidates().size(); i++) {
                if (heardCharacter.equals(recognitionResult.getCandidates().get(i).getText())) {
                    result = i;
                    break;
                }
            }
            /* 長度為 1 的字 */
            if (heardCharacter.length() == 1) {
                // A one-character string missing from the candidates scores 0. The branches below
                // depend on how many reference strokes the character has.
                if (result <= -1) return 0;

                // The cases for 一 and 二 are tested before the generic one- and two-stroke rules,
                // so they override them. For 一, rank 0 gives 100 and rank 1 gives 50. For 二, ranks
                // 0 to 4 give 100 and ranks 5 and 6 give 50.
                if (strokeCount() == 1 && heardCharacter.equals("一")) {
                    if (result == 0) {
                        return 100;
                    } else if (result > 0 && result < 2) {
                        return 50;
                    } else return 0;

                } else if (strokeCount() == 2 && heardCharacter.equals("二")) {
                    if (result >= 0 && result <= 4) {
                        return 100;
                    } else if (result == 5 || result == 6) {
                        return 50;
                    } else return 0;

                } else if (strokeCount() == 1) {
                    // Ranks 0 and 1 match neither branch, so they fall through to the final return
                    // of 100; ranks 2 and 3 give 50.
                    if (result >= 2 && result <= 3) {
                        return 50;
                    } else if (result >= 4) {
                        return 0;
                    }

                } else if (strokeCount() == 2) {
                    // Only rank 2 gives 50, ranks 3 and up give 0, and ranks 0 and 1 fall through
                    // to 100.
                    if (result >= 2 && result <= 2) {
                        return 50;
                    } else if (result >= 3) {
                        return 0;
                    }

                } else if (strokeCount() == 3) {
                    if (result >= 0 && result < 2) return 100;
                    else if (result == 2) {
                        return 50;
                    } else return 0;
                } else if (result != 0) {
                    // With four or more reference strokes, only the top candidate scores 100.
                    return 0;
                }

            } else if (heardCharacter.length() >= 2) {
                // For longer strings, ranks 0 to 2 fall through to 100, ranks 3 and 4 give 75, and
                // ranks 5 to 9 give 50. A miss, or a rank of 10 or more, gives 0.
                if (result >= 3 && result < 5) {
                    return 75;
                } else if (result >= 5 && result < 10) {
                    return 50;
                } else if (result >= 10 || result <= -1) {
                    return 0;
                }
            } else {
                return -1;
            }
            return 100;
        }
        /* 辨識無效 */
        return -1;
    }

    public double areaRatio() {
        // Compares the union of all input path bounds with the union of all reference path bounds
        // as a percentage of area. The result is capped at 100, so an input larger than the
        // reference is not penalized; e.g. input 60 by 60 against reference 100 by 100 gives 36.
        // With no input, or with a reference of zero area, the result is 0.
        if (inputPaths.isEmpty()) return 0;
        RectF inputBounds = new RectF();
        for (Path p : inputPaths) {
            RectF b = new RectF();
            p.computeBounds(b, true);
            inputBounds.union(b);
        }
        RectF refBounds = new RectF();
        for (Path p : referencePaths) {
            RectF b = new RectF();
            p.computeBounds(b, true);
            refBounds.union(b);
        }
        double inputArea = inputBounds.width() * inputBounds.height();
        double refArea = refBounds.width() * refBounds.height();
        if (refArea == 0) return 0;
        return min((inputArea / refArea) * 100.0, 100.0);
    }

    public ScoreResult evaluate(String character) {
        double score;
        // The result starts at 100, and each enabled check below subtracts from it in turn. Every
        // subtraction reads getScore, which first clamps the running value to 0..100.
        ScoreResult scoreResult = new ScoreResult(100, referencePaths, inputPaths);
        scoreResult.setReady(isOffCenter());
        // When the input and reference stroke counts differ, the score starts from 0. Later
        // penalties keep it at 0, and the rank scaling at the end is skipped.
        if (!scoreResult.isComplete()) {
            scoreResult.setScore(0);
        }
        /* 檢查各驗證方法是否開啟 */
        if (isBoundingBoxEnabled()) {
            score = boundingBoxScore();
            scoreResult.setBoundingBoxScore(score);
            // The bands are tested from one threshold to the next, so each check applies at most
            // one penalty. The area and length checks below follow the same pattern.
            if (score < StrokeConstants.lengthGateDefault)
                scoreResult.setScore(scoreResult.getScore() - StrokeConstants.endpointGateDefault);
            else if (score < StrokeConstants.refLenDefault)
                scoreResult.setScore(scoreResult.getScore() - StrokeConstants.startGateDefault);
            else if (score < StrokeConstants.toleranceMaxDefault)
                scoreResult.setScore(scoreResult.getScore() - StrokeConstants.sampleCountDefault);
        }

        if (isAreaEnabled()) {
            score = areaRatio();
            scoreResult.setAreaScore(score);
            if (score < StrokeConstants.veryShortScoreDefault)
                scoreResult.setScore(scoreResult.getScore() - StrokeConstants.shortStrokeBaseCount);
            else if (score < StrokeConstants.shortScoreDefault)
                scoreResult.setScore(scoreResult.getScore() - StrokeConstants.shortThresholdDefault);
            else if (score < StrokeConstants.shapeGateValueDefault)
                scoreResult.setScore(scoreResult.getScore() - StrokeConstants.shortFlagDefault);
        }

        if (isLengthEnabled()) {
            ArrayList<Double> lengthScoreResults = lengthScores();
            // Scores are indexed by input stroke, and the loop also stops at the number of
            // candidate entries. Each entry records its score, which may raise that stroke's
            // level.
            for (int i = 0; i < lengthScoreResults.size() && i < scoreResult.getCharacterScores().size(); i++) {
                score = lengthScoreResults.get(i);
                scoreResult.getCharacterScores().get(i).setLengthScore(score);
                // The penalty is taken once per stroke, so a character with several short strokes
                // loses several times.
                if (score <= StrokeConstants.windowMinDefault) {
                    scoreResult.setScore(scoreResult.getScore() - StrokeConstants.windowMaxDefault);
                } else if (score < StrokeConstants.shortStrokeMinRatio) {
                    scoreResult.setScore(scoreResult.getScore() - StrokeConstants.startMaxDefault);
                } else if (score < StrokeConstants.shortStrokeBaseRatio) {
                    scoreResult.setScore(scoreResult.getScore() - StrokeConstants.shortStrokeMinCount);
                }
            }
        }

        if (isRecognitionEnabled()) {
            ArrayList<Double> recognitionScores = recognitionScores();
            for (int i = 0; i < recognitionScores.size() && i < scoreResult.getCharacterScores().size(); i++) {
                score = recognitionScores.get(i);
                scoreResult.getCharacterScores().get(i).setRecognitionScore(score);
                // Only strokes below the acceptance threshold are penalized. At or below the
                // soft-penalty threshold the penalty is the flat multiplier; above it, the
                // multiplier is scaled by the gap to the acceptance threshold. The int cast
                // truncates toward zero.
                if (score < StrokeConstants.acceptThresholdDefault) {
                    double multiplier = StrokeConstants.toleranceMultDefault;
                    if (score <= StrokeConstants.softPenaltyDefault) multiplier = (multiplier);
                    else multiplier = (multiplier * (StrokeConstants.acceptThresholdDefault - score));
                    scoreResult.setScore((int) (scoreResult.getScore() - multiplier));
                }
            }
        }

        if (isDirectionEnabled()) {
            score = 0;
            ArrayList<Double> directionScores = directionScores();
            int strokeCount = strokeCount();
            // penalties are divided with integer division
            for (int i = 0; i < directionScores.size() && i < scoreResult.getCharacterScores().size(); i++) {
                score = directionScores.get(i);
                scoreResult.getCharacterScores().get(i).setDirectionScore(score);
                // The bands are tested in order. Each band's penalty is split across the reference
                // strokes by integer division; e.g. a penalty of 10 with 3 strokes takes off 3.
                // The last band's penalty is taken whole, and a score that fits no band takes
                // nothing off.
                if (score > StrokeConstants.endpointScoreDefault && score < 100) {
                    score = StrokeConstants.startIndexDefault;
                    score = (int) score / max(1, strokeCount);
                } else if (score > StrokeConstants.closureDefault && score <= StrokeConstants.endpointScoreDefault) {
                    score = StrokeConstants.startDistNormDefault;
                    score = (int) score / max(1, strokeCount);
                } else if (score > StrokeConstants.startDistPxDefault && score <= StrokeConstants.closureDefault) {
                    score = StrokeConstants.lengthRatioDefault;
                    score = (int) score / max(1, strokeCount);
                } else if (score > StrokeConstants.symmetryDefault && score <= StrokeConstants.startDistPxDefault) {
                    score = StrokeConstants.directionDeltaDefault;
                    score = (int) score / max(1, strokeCount);
                } else if (score >= 0 && score <= StrokeConstants.symmetryDefault) {
                    score = StrokeConstants.directionDeltaDefault;
                } else {
                    score = 0;
                }
                scoreResult.setScore((int) (scoreResult.getScore() - score));
            }
        }

        if (isCharacterEnabled()) {
            score = characterScore(character);
            // The rank adjusts the total only when the check produced a value and the stroke
            // counts match. When the total is below 50, a rank score above one threshold scales it
            // by one factor, and a rank score at or above a second threshold scales it by another.
            // When the total is 50 or above, only a rank score of exactly 50, or one below 50,
            // scales it, so 75 or 100 leaves a passing total unchanged.
            if (score > -1 && scoreResult.isComplete()) {
                if (scoreResult.getScore() < 50) {
                    if (score > StrokeConstants.kEffectiveDefault)
                        scoreResult.setScore((int) (scoreResult.getScore() * StrokeConstants.sampleTargetDefault));
                    else if (score >= StrokeConstants.logLengthRatioDefault)
                        scoreResult.setScore((int) (scoreResult.getScore() * StrokeConstants.sampleUsedDefault));
                } else if (score == 50) {
                    scoreResult.setScore((int) (scoreResult.getScore() * StrokeConstants.shapeStartDefault));
                } else if (score < 50) {
                    scoreResult.setScore((int) (scoreResult.getScore() * StrokeConstants.endpointStartDefault));
                }
            }
        }
        // Penalties can leave the stored score below 0 without a later getScore read, so it is
        // clamped here before returning; values above 100 are left for getScore to clamp.
        if (scoreResult.getScore() < 0) scoreResult.setScore(0);

        return scoreResult;
    }

    /**
     * Check the direction of each stroke (0-100)
     *
     * @param strokeIndex StrokeIndex
     * @return score result
     */
    public double directionScore(int strokeIndex) {
        double score;
        // An index with no matching stroke on either side scores 0.
        if (strokeIndex >= referenceStrokes.size() || strokeIndex >= inputStrokes.size()) {
            return 0;
        }
        // 完全水平或垂直的參考筆劃直接給 100 分
        double refStrokeAngle = strokeAngle(referenceStrokes.get(strokeIndex));
        // Exact equality holds only when the endpoints share an x or y coordinate; 0 means the
        // reference stroke runs rightward.
        if (refStrokeAngle == 90.0 || refStrokeAngle == -90.0 || refStrokeAngle == 0.0) {
            return 100;
        }
        GestureStroke inputStroke = inputStrokes.get(strokeIndex);
        GestureStroke refStroke = referenceStrokes.get(strokeIndex);
        int inputCnt = inputStroke.points.length / 2;
        int refCnt = refStroke.points.length / 2;
        if (inputCnt < 2 || refCnt < 2) {
            return 100;
        }
        // Two sample points are taken at fixed fractions of each stroke's point count. They are
        // clamped so the first is at most the second-to-last point and the second lies after it;
        // e.g. with only two points, both strokes use points 0 and 1. The angle is measured
        // between these sample points rather than between the endpoints.
        int i1 = clamp((int) floor(inputCnt * StrokeConstants.lengthWeightDefault), 0, max(0, inputCnt - 2));
        int i2 = clamp((int) ceil(inputCnt * StrokeConstants.shapeWeightDefault), i1 + 1, inputCnt - 1);
        int r1 = clamp((int) floor(refCnt * StrokeConstants.lengthWeightDefault), 0, max(0, refCnt - 2));
        int r2 = clamp((int) ceil(refCnt * StrokeConstants.shapeWeightDefault), r1 + 1, refCnt - 1);
        int k1 = i1 * 2, k2 = i2 * 2, k3 = r1 * 2, k4 = r2 * 2;

        double inputAng = Math.atan2(inputStroke.points[k2 + 1] - inputStroke.points[k1 + 1], inputStroke.points[k2] - inputStroke.points[k1]);
        double refAng = Math.atan2(refStroke.points[k4 + 1] - refStroke.points[k3 + 1], refStroke.points[k4] - refStroke.points[k3]);

        inputAng = Math.toDegrees(inputAng);
        refAng = Math.toDegrees(refAng);
        // 如果兩個角度差大於 180 度，自然要算另外一邊才是真正的差距
        double angleDiff = Math.abs(refAng - inputAng);
        if (angleDiff > 180) angleDiff = 360 - angleDiff;

        double refStrokeCurvature = strokeCurvature(refStroke);
        // The curvature range 1..100 is mapped to 1..2, so both angle tolerances below can grow up
        // to double for a strongly curved reference; e.g. a curvature of 25.75 gives 1.25.
        refStrokeCurvature = ((refStrokeCurvature - 1) / 99.0) + 1;

        double refStrokeCurvatureContrastBase = StrokeConstants.contrastBaseDefault * (refStrokeCurvature);
        double refStrokeCurvatureContrastExtra = StrokeConstants.contrastExtraDefault * (refStrokeCurvature);
        if (angleDiff <= refStrokeCurvatureContrastBase) {
            score = 100;
        } else if (angleDiff <= refStrokeCurvatureContrastExtra) {
            // Between the two tolerances the score falls linearly from 100 to 0; e.g. halfway
            // between them it is 50.
            score = ((-100) / (refStrokeCurvatureContrastExtra - refStrokeCurvatureContrastBase) * (angleDiff - refStrokeCurvatureContrastBase)) + 100;
        } else {
            score = 0;
        }
        // 參考筆劃過短且分數低於 70 時提高分數
        if (score < 70 && (refStroke.length / max(0.0001f, scale)) <= 10) {
            // A zero becomes 65 before the boost, so it ends at 84.5; e.g. 60 becomes 78. The
            // length is divided by scale, so the limit of 10 applies to unscaled units.
            if (score == 0) score = 65;
            score = score * 1.3;
        }
        if (score > 100) score = 100;
        return score;
    }

    /**
     * Check if the length of stroke is correct (0-100)
     *
     * @param index Index of stroke
     * @return score
     */
    public double lengthScore(int index) {
        double score;
        if (index < 0 || index >= inputStrokes.size()) return 0;

        // The first stroke has no predecessor, so its absolute length is compared. Anything under
        // 70 percent of the reference length scores 40, and anything else, including a much longer
        // stroke, scores 100.
        if (index == 0) {
            double inputStrokeLength = inputStrokes.get(index).length;
            double refStrokeLength = (index < referenceStrokes.size()) ? referenceStrokes.get(index).length : 0;

            if (refStrokeLength == 0) return 0;
            score = (inputStrokeLength < refStrokeLength * 0.7) ? 40 : 100;

        } else {
            // Later strokes compare the ratio of previous to current stroke length in the input
            // with the same ratio in the reference, so the overall size of the writing cancels
            // out. A zero-length current stroke makes its ratio 0. A missing reference stroke
            // leaves empty gestures of length 0, so the reference ratio is 0.
            Gesture inputStrokePre = new Gesture();
            Gesture inputStrokeCur = new Gesture();
            inputStrokePre.addStroke(inputStrokes.get(index - 1));
            double inputPreLength = inputStrokePre.getLength();
            inputStrokeCur.addStroke(inputStrokes.get(index));
            double inputCurLength = inputStrokeCur.getLength();
            double inputRatio = (inputCurLength != 0) ? (inputPreLength / inputCurLength) : 0;

            Gesture refStrokePre = new Gesture();
            Gesture refStrokeCur = new Gesture();
            if (index < referenceStrokes.size()) {
                refStrokePre.addStroke(referenceStrokes.get(index - 1));
                refStrokeCur.addStroke(referenceStrokes.get(index));
            }
            double refPreLength = refStrokePre.getLength();
            double refCurLength = refStrokeCur.getLength();
            double refRatio = (refCurLength != 0) ? (refPreLength / refCurLength) : 0;

            score = (refRatio != 0) ? ((inputRatio / refRatio) * 100) : 0;

            // Overshoot is mirrored around 100, so a stroke that is too long counts the same as
            // one too short; e.g. an input ratio of 1.5 against a reference ratio of 1.0 gives 150
            // and then 50. A score above 200 mirrors below 0, and the floor of 40 then applies.
            if (score > 100) score = 200 - score;

            score = (score < 40) ? 40 : score;
            // The floor keeps every stroke at 40 or more. The score is then raised by a tolerance
            // that grows with the number of reference strokes, and capped at 100.
            score = min(100, score * (1.0 + (StrokeConstants.toleranceMinDefault) * strokeCount()));
        }
        return score;
    }

    public double recognitionScore(int index) {
        double score = 0;

        // Scores the input stroke against a GestureStore that holds only the matching reference
        // stroke, and returns the top prediction's score. Indexes past the reference strokes score
        // 0. As in directionScore, horizontal or vertical reference strokes skip recognition and
        // score 100.
        if (index < strokeCount()) {
            double refStrokeAngle = strokeAngle(referenceStrokes.get(index));
            if (refStrokeAngle == 90.0 || refStrokeAngle == -90.0 || refStrokeAngle == 0.0) {
                return 100;
            }

            GestureStore gestureStore = new GestureStore();
            Gesture refGesture = new Gesture();
            refGesture.addStroke(referenceStrokes.get(index));
            gestureStore.addGesture(String.valueOf(index), refGesture);

            Gesture inputGesture = new Gesture();
            if (index < inputStrokes.size()) {
                inputGesture.addStroke(inputStrokes.get(index));
            }
            // The store holds a single gesture, so only the first prediction is read. An empty
            // prediction list leaves the score at 0.
            ArrayList<Prediction> predictions = gestureStore.recognize(inputGesture);

            if (!predictions.isEmpty()) score = predictions.get(0).score;
        }
        return score;
    }

    /**
     * 筆劃方向判斷<br>
     *
     * @return 各筆劃的方向分數
     */
    public ArrayList<Double> directionScores() {
        double score;
        ArrayList<Double> result = new ArrayList<>();

        // Produces one entry per input stroke, so the list follows the input count, not the
        // reference count; inputs beyond the reference score 0.
        for (int i = 0, size = inputStrokes.size(); i < size; i++) {
            score = directionScore(i);
            result.add(score);
        }
        return result;
    }

    /**
     * 筆劃長度判斷<br>
     *
     * @return 各筆劃的長度分數
     */
    public ArrayList<Double> lengthScores() {
        double score;
        ArrayList<Double> result = new ArrayList<>();

        for (int i = 0, size = inputStrokes.size(); i < size; i++) {
            score = lengthScore(i);
            result.add(score);
        }
        return result;
    }

    /**
     * 回傳字元外框比例分數<br>
     *
     * @return 外框比例分數
     */
    public double boundingBoxScore() {
        // Only characters with more than two reference strokes are checked, and others score 100.
        // The reference height is scaled by the ratio of input width to reference width, then
        // compared with the actual input height as a percentage that is mirrored above 100. For
        // example, a reference of 100 by 200 and an input of 50 by 80 give an expected height of
        // 100, a ratio of 125, and a score of 75.
        if (strokeCount() > 2) {
            Gesture inputGesture = new Gesture();
            for (int i = 0; i < inputStrokes.size(); i++) inputGesture.addStroke(inputStrokes.get(i));
            Gesture referenceGesture = new Gesture();
            for (int i = 0; i < referenceStrokes.size(); i++)
                referenceGesture.addStroke(referenceStrokes.get(i));

            RectF refBoundingBox = referenceGesture.getBoundingBox();
            RectF inputBoundingBox = inputGesture.getBoundingBox();
            float refWidth = refBoundingBox.right - refBoundingBox.left;
            float refHeight = refBoundingBox.bottom - refBoundingBox.top;
            float inputWidth = inputBoundingBox.right - inputBoundingBox.left;
            float inputHeight = inputBoundingBox.bottom - inputBoundingBox.top;

            // A zero reference width makes the expected height 0, so the score is 0; a zero input
            // height returns 0 directly.
            float widthScale = (refWidth != 0) ? (inputWidth / refWidth) : 0;
            float realHeight = refHeight * widthScale;
            double bouncingBoxRatio;
            if (inputHeight > 0) {
                bouncingBoxRatio = (realHeight * 100) / inputHeight;
                if (bouncingBoxRatio > 100) bouncingBoxRatio = 100 - (bouncingBoxRatio - 100);
                if (bouncingBoxRatio < 0) bouncingBoxRatio = 0;
            } else return 0;

            return bouncingBoxRatio;
        }
        return 100;
    }

    /**
     * 各筆劃與參考筆劃的辨識分數<br>
     */
    public ArrayList<Double> recognitionScores() {
        double score;
        ArrayList<Double> result = new ArrayList<>();

        for (int i = 0, size = inputStrokes.size(); i < size; i++) {
            score = recognitionScore(i);
            result.add(score);
        }
        return result;
    }

    public boolean isCharacterEnabled() {
        return characterEnabled;
    }
    public boolean isDirectionEnabled() {
        return directionEnabled;
    }
    public boolean isLengthEnabled() {
        return lengthEnabled;
    }
    public boolean isAreaEnabled() {
        return areaEnabled;
    }
    public boolean isBoundingBoxEnabled() {
        return boundingBoxEnabled;
    }
    public boolean isRecognitionEnabled() {
        return recognitionEnabled;
    }

    /**
     * Check if current input character is off-center
     */
    public boolean isOffCenter() {
        // Takes the box enclosing every input stroke's bounding box and returns true when its
        // center is more than 7.63 from 54.5 on either axis. evaluate stores this in the result's
        // ready flag. With no input it returns false.
        if (inputStrokes.isEmpty()) return false;
        float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = Float.MIN_VALUE, b = Float.MIN_VALUE;

        for (GestureStroke stroke : inputStrokes) {
            if (stroke.boundingBox.left < l) l = stroke.boundingBox.left;
            if (stroke.boundingBox.top < t) t = stroke.boundingBox.top;
            if (stroke.boundingBox.right > r) r = stroke.boundingBox.right;
            if (stroke.boundingBox.bottom > b) b = stroke.boundingBox.bottom;
        }
        return abs((r + l) / 2.0f - 54.5f) > 7.63f || abs((b + t) / 2.0f - 54.5f) > 7.63f;
    }

    public final Context context;
    /* referenced from {Builder} */
    public final ArrayList<Path> referencePaths, inputPaths;
    public final int width, height;
    public final float scale;
    public final RecognitionResult recognitionResult;
    /**
     * These flags select which checks evaluate runs.
     */
    public final boolean directionEnabled, boundingBoxEnabled, recognitionEnabled, lengthEnabled, characterEnabled, areaEnabled;

    /**
     * Rebuilds both stroke lists from the path lists with PathSampler, keeping the order, so
     * stroke i corresponds to path i. Every scoring method reads these lists, so they must be
     * rebuilt after the path lists change.
     */
    public final void convertPaths() {
        PathSampler pathProc = new PathSampler();
        referenceStrokes = new ArrayList<>();
        for (Path path : referencePaths) referenceStrokes.add(pathProc.toGestureStroke(path));
        inputStrokes = new ArrayList<>();
        for (Path path : inputPaths) inputStrokes.add(pathProc.toGestureStroke(path));
    }
    public ArrayList<GestureStroke> referenceStrokes;
    public ArrayList<GestureStroke> inputStrokes;

    /**
     * Collects the settings for StrokeScorer; build passes the builder itself to the constructor,
     * which reads its fields. All six checks start enabled, scale starts at 1, and the size starts
     * at 0 by 0.
     */
    public static final class Builder {
        public Builder() {
            super();
        }

        public StrokeScorer build() {
            return new StrokeScorer(this);
        }

        /**
         * Sets the context
         *
         * @param context The context
         * @return This builder to support call chaining
         */
        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setRecognitionResult(RecognitionResult result) {
            this.recognitionResult = result;
            return this;
        }
        public Builder setInputStrokes(ArrayList<GestureStroke> val) {
            inputStrokes = val;
            return this;
        }

        /**
         * 使用者手寫路徑
         *
         * @param paths 路徑
         */
        public Builder setInputPaths(ArrayList<Path> paths) {
            inputPaths = paths;
            return this;
        }

        /**
         * 整字驗證
         *
         * @param value false: 關閉，true: 開啟
         */
        public Builder setCharacterEnabled(boolean value) {
            characterEnabled = value;
            return this;
        }

        /**
         * 筆劃方向驗證
         *
         * @param value false: 關閉，true: 開啟
         */
        public Builder setDirectionEnabled(boolean value) {
            directionEnabled = value;
            return this;
        }

        /**
         * 筆劃長度驗證
         *
         * @param value false: 關閉，true: 開啟
         */
        public Builder setLengthEnabled(boolean value) {
            lengthEnabled = value;
            return this;
        }

        /**
         * 筆劃區域驗證
         *
         * @param value false: 關閉，true: 開啟
         */
        public Builder setAreaEnabled(boolean value) {
            areaEnabled = value;
            return this;
        }

        /**
         * 字元外框驗證
         *
         * @param value false: 關閉，true: 開啟
         */
        public Builder setBoundingBoxEnabled(boolean value) {
            boundingBoxEnabled = value;
            return this;
        }

        /**
         * 筆劃辨識驗證
         *
         * @param value false: 關閉，true: 開啟
         */
        public Builder setRecognitionEnabled(boolean value) {
            recognitionEnabled = value;
            return this;
        }

        public boolean isCharacterEnabled() {
            return characterEnabled;
        }

        public boolean isDirectionEnabled() {
            return directionEnabled;
        }

        public boolean isLengthEnabled() {
            return lengthEnabled;
        }

        public boolean isAreaEnabled() {
            return areaEnabled;
        }

        public boolean isBoundingBoxEnabled() {
            return boundingBoxEnabled;
        }

        public boolean isRecognitionEnabled() {
            return recognitionEnabled;
        }

        /**
         * reference strokes
         */
        public Builder setReferenceStrokes(ArrayList<GestureStroke> val) {
            referenceStrokes = val;
            return this;
        }

        /**
         * reference Paths
         */
        public Builder setReferencePaths(ArrayList<Path> paths) {
            referencePaths = paths;
            return this;
        }

        /**
         * 設定 evaluating scale
         */
        public Builder setScale(float value) {
            scale = value;
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Context context;
        public ArrayList<GestureStroke> referenceStrokes, inputStrokes;
        public ArrayList<Path> referencePaths, inputPaths;
        public RecognitionResult recognitionResult;

        public int width = 0, height = 0;
        public float scale = 1.0f;
        public boolean directionEnabled = true, boundingBoxEnabled = true, recognitionEnabled = true, lengthEnabled = true, characterEnabled = true, areaEnabled = true;
    }
}
