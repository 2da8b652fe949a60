package com.dorrevio.android.jasensei.models.stats.gson.rank_progress;

import java.math.BigInteger;

import serialization.Exposed;
import serialization.JsonKey;

/**
 * One point of the rank series. x is an arbitrary-size BigInteger and y may be null.
 */
public class RankProgressStat {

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
