package com.dorrevio.android.jasensei.models.stats.gson.rank_progress;

import java.util.ArrayList;
import java.util.List;

import serialization.Exposed;
import serialization.JsonKey;

/**
 * Same shape as PointsProgress but adds a getter for highest. Both bounds are boxed and can be
 * null.
 */
public class RankProgress {

    @Exposed
    @JsonKey("lowest")
    private Integer lowest;
    @Exposed
    @JsonKey("key")
    private String key;
    @Exposed
    @JsonKey("stats")
    private List<RankProgressStat> stats = new ArrayList<>();
    @Exposed
    @JsonKey("highest")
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
     * Returns the live list, not a copy. Callers must cast entries to RankProgressStat.
     */
    public List getStats() {
        return stats;
    }

}
