/*
 * Carries the outcome of one character evaluation: an integer score that getScore clamps to
 * 0..100, one CandidateScore per input stroke, the bounding-box and area scores, and an off-center
 * flag. The constructor deep-copies both path lists and fixes referenceCount. isComplete compares
 * that count with the number of candidate entries, which equals the number of input paths. The
 * path lists are transient, so serialization keeps the scores, but readObject restores the paths
 * as empty lists.
 */
package app.handwriting;

import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 驗證後取得的結果
 */
public class ScoreResult implements Serializable {
    /**
     * @param initialScore 初始化分數
     * @param refPaths     參考路徑
     * @param inputPaths   使用者輸入的路徑
     */
    public ScoreResult(int initialScore, ArrayList<Path> refPaths, ArrayList<Path> inputPaths) {
        score = initialScore;
        referencePaths = copyPaths(refPaths);
        this.inputPaths = copyPaths(inputPaths);
        referenceCount = referencePaths.size();
        // Each entry is first passed through all three setters with 100, so its starting level is
        // whatever those thresholds give for a perfect score. evaluate later overwrites the scores
        // by index.
        int candidateCount = this.inputPaths.size();
        for (int i = 0; i < candidateCount; i++) {
            CandidateScore candidate = new CandidateScore();
            candidate.setDirectionScore(100);
            candidate.setLengthScore(100);
            candidate.setRecognitionScore(100);
            characterScores.add(candidate);
        }
    }

    /**
     * 深度拷貝 Path 清單
     */
    public static ArrayList<Path> copyPaths(List<Path> source) {
        ArrayList<Path> copy = new ArrayList<>(source.size());
        for (Path path : source) copy.add(new Path(path));
        return copy;
    }

    /**
     * 參考路徑
     */
    public transient ArrayList<Path> referencePaths;

    /**
     * 使用者輸入路徑
     */
    public transient ArrayList<Path> inputPaths;

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Default deserialization leaves transient fields null. The empty lists keep the getters
        // from returning null, while referenceCount still holds the original count.
        referencePaths = new ArrayList<>();
        inputPaths = new ArrayList<>();
    }

    public ArrayList<Path> getInputPaths() {
        return inputPaths;
    }

    public ArrayList<Path> getReferencePaths() {
        return referencePaths;
    }

    public int score;

    /**
     * 字元內各圈分數
     */
    public final ArrayList<CandidateScore> characterScores = new ArrayList<>();

    /**
     * 字元是否偏離中心
     */
    public boolean ready = false;

    /**
     * 是否完成判定
     */
    public boolean isComplete() {
        return characterScores.size() == referenceCount;
    }

    /**
     * 參考圈數
     */
    public int referenceCount = 0;

    /**
     * 外框 score
     */
    public double boundingBoxScore = 100;

    /**
     * 區域 score
     */
    public double areaScore = 100;

    /**
     * 各圈分數
     */
    public ArrayList<CandidateScore> getCharacterScores() {
        return characterScores;
    }

    /**
     * 字元分數
     */
    public int getScore() {
        // Clamping writes back to the field, so a caller that subtracts a penalty from getScore
        // always starts from a value within 0..100; e.g. a stored -15 reads as 0.
        if (score < 0) score = 0;
        if (score > 100) score = 100;
        return score;
    }

    /**
     * 區域 score
     *
     * @return 分數
     */
    public double getAreaScore() {
        return areaScore;
    }

    /**
     * 外框 score
     *
     * @return 分數
     */
    public double getBoundingBoxScore() {
        return boundingBoxScore;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * 字元是否偏離中心
     *
     * @param ready {@code true} 是
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setAreaScore(double areaScore) {
        this.areaScore = areaScore;
    }

    public void setBoundingBoxScore(double boundingBoxScore) {
        this.boundingBoxScore = boundingBoxScore;
    }

    /**
     * 分數設定
     */
    public void setScore(int score) {
        this.score = score;
    }
}
