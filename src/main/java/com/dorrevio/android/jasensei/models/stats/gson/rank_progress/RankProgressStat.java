/*
 * One x/y point of a rank-progress series, read by Gson.
 */
package com.dorrevio.android.jasensei.models.stats.gson.rank_progress;

import java.math.BigInteger;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RankProgressStat {

    @Expose
    @SerializedName("y")
    private Integer y;
    /**
     * BigInteger accepts x values of any size, with no int or long overflow.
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
