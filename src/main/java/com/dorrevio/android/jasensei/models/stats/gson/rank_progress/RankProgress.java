/*
 * Gson model of a rank-progress series: a key, lowest and highest bounds, and RankProgressStat
 * points, with getters for the bounds and the points.
 */
package com.dorrevio.android.jasensei.models.stats.gson.rank_progress;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RankProgress {

    @Expose
    @SerializedName("lowest")
    private Integer lowest;
    @Expose
    @SerializedName("key")
    private String key;
    /**
     * Empty by default, so a missing "stats" key gives an empty list.
     */
    @Expose
    @SerializedName("stats")
    private List<RankProgressStat> stats = new ArrayList<>();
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

    /**
     * Raw List: elements come back as Object and need a cast to RankProgressStat.
     */
    public List getStats() {
        return stats;
    }

}
