package com.dorrevio.android.jasensei.models.stats.gson.srs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One point of an SRS series. x is epoch milliseconds and y may be null.
 */
public class SrsStatsValue {

    @Expose
    @SerializedName("y")
    private Integer y;
    @Expose
    @SerializedName("x")
    private Long x;

    /**
     * @return The y
     */
    public Integer getY() {
        return y;
    }

    public Long getX() {
        return x;
    }
}
