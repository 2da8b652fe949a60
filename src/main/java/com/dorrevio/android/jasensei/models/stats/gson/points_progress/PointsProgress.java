/*
 * Gson model of a points-progress series that holds its bounds, a key and PointsProgressStat
 * points.
 */
package com.dorrevio.android.jasensei.models.stats.gson.points_progress;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PointsProgress {

    @Expose
    @SerializedName("lowest")
    private Integer lowest;
    @Expose
    @SerializedName("key")
    private String key;
    /**
     * Empty by default, so a missing "stats" key gives an empty list, not null.
     */
    @Expose
    @SerializedName("stats")
    private List<PointsProgressStat> stats = new ArrayList<>();
    @Expose
    @SerializedName("highest")
    private Integer highest;

    /**
     * @return The lowest
     */
    public Integer getLowest() {
        return lowest;
    }

    /**
     * Raw List: elements come back as Object and need a cast to PointsProgressStat.
     */
    public List getStats() {
        return stats;
    }

}
