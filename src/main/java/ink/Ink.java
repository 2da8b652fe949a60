/*
 * Describes handwritten ink as a list of strokes, each stroke a list of timed points, and builds
 * them through nested builders. Ink.Builder and Stroke.Builder collect items in a zzalv through
 * zzf and hand the list returned by zzi to InkImpl or StrokeImpl. Point2.create makes a PointImpl
 * directly. Stroke implements RecognitionOutput and Point2 implements RecognitionScores, so these
 * values can also be passed as those app.recognition types.
 */
package ink;

import app.recognition.RecognitionOutput;
import app.recognition.RecognitionScores;

import com.google.android.gms.internal.mlkit_vision_digital_ink.zzalv;
import com.google.android.gms.internal.mlkit_vision_digital_ink.zzalz;

import java.util.List;

public abstract class Ink {

    public abstract List getStrokes();

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public final zzalv strokesBuilder;
        /**
         * The first addStroke sets this to false. build does not check it, so an Ink with no
         * strokes can still be built.
         */
        public boolean empty;

        public Builder() {
            int ignored = zzalz.zzd;
            this.strokesBuilder = new zzalv();
            this.empty = true;
         }

        public Builder addStroke(RecognitionOutput recognitionOutput) {
            this.strokesBuilder.zzf(recognitionOutput);
            this.empty = false;
            return this;
        }

        public Ink build() {
            return new InkImpl(this.strokesBuilder.zzi());
        }
    }

    public static abstract class Stroke implements RecognitionOutput {
        public static Builder builder() {
            return new Builder(null);
        }

        @Override
        public List getLabels() {
            // The labels of a stroke are its points list.
            return this.getPoints();
        }

        public abstract List getPoints();

        public static class Builder {
            public final zzalv pointsBuilder;

            public Builder(Object marker) {
                int ignored = zzalz.zzd;
                this.pointsBuilder = new zzalv();
             }

            public Builder addPoint(Point2 point) {
                this.pointsBuilder.zzf(point);
                return this;
            }

            public Stroke build() {
                return new StrokeImpl(null, this.pointsBuilder.zzi());
            }

        }

    }

    public static abstract class Point2 implements RecognitionScores {
        /**
         * The long timestamp is boxed, so points made here never carry a null timestamp. f is what
         * getConfidence returns and f2 is what getScore returns.
         */
        public static Point2 create(float f, float f2, long n) {
            return new PointImpl(f, f2, n);
        }

        @Override
        public abstract float getConfidence();

        @Override
        public abstract Long getTimestamp();

        @Override
        public abstract float getScore();
    }

}
