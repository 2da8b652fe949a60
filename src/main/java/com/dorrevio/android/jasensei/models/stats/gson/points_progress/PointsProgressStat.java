package com.dorrevio.android.jasensei.models.stats.gson.points_progress;

import java.math.BigInteger;

import serialization.Exposed;
import serialization.JsonKey;

/**
 * Each entry is one point of a series. x is a BigInteger, so it can exceed long range.
 */
public class PointsProgressStat {

    @Exposed
    @JsonKey("y")
    private Integer y;
    @Exposed
    @JsonKey("x")
    private BigInteger x;

    /**
     * @return The y
     */
    public Integer getY() {
        // May be null when the value is absent. Check before unboxing to int.
        return y;
    }

    public BigInteger getX() {
        return x;
    }
}
