package com.dorrevio.android.jasensei.models.stats.gson.srs;

import java.math.BigInteger;

import serialization.Exposed;
import serialization.JsonKey;

/**
 * One point of an SRS series. x is a BigInteger and y may be null.
 */
public class SrsStatsValue {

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
        return y;
    }

    public BigInteger getX() {
        return x;
    }
}
