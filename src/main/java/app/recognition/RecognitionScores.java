/*
 * Read-only view of one recognition score, its confidence and a boxed timestamp.
 */
package app.recognition;

public interface RecognitionScores
{
    float getConfidence();
    Long getTimestamp();
    float getScore();
}
