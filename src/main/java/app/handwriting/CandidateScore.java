/*
 * Holds the three per-stroke scores for one written stroke and a severity level derived from them.
 * Each setter stores its score and may raise level to 1 or 2 by comparing the score with
 * thresholds from StrokeConstants. No setter lowers the level, so it ends as the worst result of
 * all the setters called so far.
 */
package app.handwriting;

import app.stroke.StrokeConstants;

import java.io.Serializable;

/**
 * 單一圈的分數
 */
public class CandidateScore implements Serializable {
    public CandidateScore() {
    }

    /**
     * 0: 正確
     * 1: 警告
     * 2: 錯誤
     */
    public int level = 0;

    public int getLevel() {
        return level;
    }

    /**
     * 筆劃方向分數
     */
    public double directionScore = 0;
    /**
     * 筆劃長度分數
     */
    public double lengthScore = 0;
    /**
     * 筆劃辨識分數
     */
    public double recognitionScore = 0;

    /**
     * 筆劃方向分數
     *
     * @param score 分數
     */
    public void setDirectionScore(double score) {
        directionScore = score;
        // The level < 2 test leaves an existing 2 unchanged, and the else branch only raises 0 to
        // 1. For example, a direction score at or below the closure threshold sets 2, and a later
        // recognition warning leaves it at 2.
        if (score <= StrokeConstants.closureDefault && level < 2) {
            level = 2;
        } else if (score < 100 && level < 1) {
            level = 1;
        }
    }

    /**
     * 筆劃長度分數
     */
    public void setLengthScore(double score) {
        lengthScore = score;
        if (score <= StrokeConstants.windowMinDefault && level < 2) {
            level = 2;
        } else if (score < StrokeConstants.shortStrokeBaseRatio && level < 1) {
            level = 1;
        }
    }

    /**
     * 筆劃辨識分數
     */
    public void setRecognitionScore(double score) {
        recognitionScore = score;
        if (score < StrokeConstants.softPenaltyDefault && level < 2) {
            level = 2;
        } else if (score < StrokeConstants.acceptThresholdDefault && level < 1) {
            level = 1;
        }
    }

    public double getDirectionScore() {
        return directionScore;
    }

    public double getLengthScore() {
        return lengthScore;
    }

    public double getRecognitionScore() {
        return recognitionScore;
    }
}
