/*
 * One x/y point of a points-progress series, read by Gson.
 */
package com.dorrevio.android.jasensei.models.stats.gson.points_progress;

import java.math.BigInteger;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PointsProgressStat {

    @Expose
    @SerializedName("y")
    private Integer y;
    /**
     * BigInteger holds x at any size, beyond int or long range.
     */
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
