/*
 * Holds tunable numeric and boolean settings, named as defaults for the values a stroke assessment
 * reports. Every field is public, static and non-final, so any code can reassign one at runtime.
 * With no volatile or locking, a change made on one thread is not guaranteed to be seen on others.
 * The values mix int and double types at very different scales, e.g. 0.15 beside 80.0.
 */
package app.stroke;

/**
 * Declared abstract, so it cannot be instantiated. Every member is static and is read through the
 * class name.
 */
public abstract class StrokeConstants {

    /**
     * Starts false and can be switched by any caller, since it is neither final nor private.
     */
    public static boolean useDefaultFlag = false;

    public static int startMaxDefault = 15;
    public static double acceptThresholdDefault = 3.0;
    public static double softPenaltyDefault = 2.0;
    public static int toleranceMultDefault = 35;
    public static double kEffectiveDefault = 70.0;
    public static double logLengthRatioDefault = 50.0;
    public static double windowMinDefault = 40.0;
    public static int windowMaxDefault = 20;

    public static double contrastBaseDefault = 20.0;
    public static double contrastExtraDefault = 45.0;

    public static double lengthWeightDefault = 0.1;
    public static double shapeWeightDefault = 0.15;
    public static double endpointScoreDefault = 80.0;

    public static double startDistPxDefault = 40.0;
    public static int startDistNormDefault = 40;

    public static double closureDefault = 60.0;
    public static double symmetryDefault = 20.0;

    public static double refLenDefault = 60.0;
    /**
     * Both tolerance bounds are doubles, though one is below 1 and the other far above it.
     */
    public static double toleranceMinDefault = 0.15;
    public static double toleranceMaxDefault = 80.0;
    public static double sampleTargetDefault = 1.6;
    public static double sampleUsedDefault = 1.3;

    public static boolean enabledDefault = true;

    public static int startGateDefault = 20;
    public static double lengthGateDefault = 40.0;

    public static int lengthRatioDefault = 55;
    public static double shapeStartDefault = 0.75;
    public static double endpointStartDefault = 0.6;

    public static int endpointGateDefault = 40;
    public static double shapeGateValueDefault = 60.0;

    public static int directionDeltaDefault = 70;

    public static int startIndexDefault = 30;
    public static int sampleCountDefault = 10;

    /**
     * Ratios here are doubles while the counts are ints. Arithmetic that mixes them widens the int
     * to double.
     */
    public static double shortStrokeBaseRatio = 60.0;
    public static double shortStrokeMinRatio = 50.0;
    public static int shortStrokeMinCount = 10;
    public static int shortStrokeBaseCount = 40;

    // Thresholds for short stroke detection
    public static int shortFlagDefault = 10;
    /**
     * These score thresholds are doubles, while shortFlagDefault and shortThresholdDefault beside
     * them are ints.
     */
    public static double shortScoreDefault = 40.0;
    public static int shortThresholdDefault = 20;
    public static double veryShortScoreDefault = 20.0;

}
