/*
 * Gson model of an SRS series: bounds, a key, and SrsStats groups whose values hold the data
 * points.
 */
package com.dorrevio.android.jasensei.models.stats.gson.srs;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Srs {

    @Expose
    @SerializedName("lowest")
    private Integer lowest;
    @Expose
    @SerializedName("key")
    private String key;
    /**
     * Empty by default; unlike the other progress models, getStats returns it typed, so no cast is
     * needed.
     */
    @Expose
    @SerializedName("stats")
    private List<SrsStats> stats = new ArrayList<>();
    @Expose
    @SerializedName("highest")
    private Integer highest;

    /**
     * @return The highest
     */
    public Integer getHighest() {
        return highest;
    }

    /**
     * @return The lowest
     */
    public Integer getLowest() {
        return lowest;
    }

    public List<SrsStats> getStats() {
        return stats;
    }

}
