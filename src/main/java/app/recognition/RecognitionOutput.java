/*
 * Describes the output of a recognition step: a list of labels and a scores source. The nested
 * Landmarks type holds parallel arrays of values, scores and optional timestamps.
 */
package app.recognition;

import com.google.android.gms.common.internal.Preconditions;

import java.util.List;

public interface RecognitionOutput
{
    interface RecognitionScoresSource
    {
    }

    final class Landmarks
    {
        public final float[] values;
        public final float[] scores;
        public final long[] timestamps;

        /**
         * values and scores must be non-null and of equal length. timestamps may be null but, when
         * given, must have the same length; otherwise Preconditions throws. The arrays are stored
         * as passed, so later changes by the caller show through the getters.
         */
        public Landmarks(float[] values, float[] scores, long[] timestamps)
        {
            Preconditions.checkNotNull(values);
            Preconditions.checkNotNull(scores);
            int length1 = values.length;
            Preconditions.checkState(length1 == scores.length);
            int length2;

            if(timestamps != null)
                length2 = timestamps.length;
            else
                length2 = length1;

            Preconditions.checkState(length1 == length2);
            this.values = values;
            this.scores = scores;
            this.timestamps = timestamps;
        }

        public long[] getTimestamps() {
            return timestamps;
        }

        public float[] getValues() {
            return values;
        }

        public float[] getScores() {
            return scores;
        }
    }

    List getLabels();

    RecognitionScoresSource getScores();
}
