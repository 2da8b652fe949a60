package com.dorrevio.android.jasensei.models.stats.gson.srs;

import java.math.BigInteger;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One point of an SRS series. x is a BigInteger and y may be null.
 */
public class SrsStatsValue {

    @Expose
    @SerializedName("y")
    private Integer y;
    @Expose
    @SerializedName("x")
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
