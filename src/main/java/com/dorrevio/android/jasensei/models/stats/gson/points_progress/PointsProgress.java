package com.dorrevio.android.jasensei.models.stats.gson.points_progress;

import java.util.ArrayList;
import java.util.List;

import serialization.Exposed;
import serialization.JsonKey;

/**
 * Fields are private and only lowest and stats have getters. The key and highest fields have none.
 */
public class PointsProgress {

    @Exposed
    @JsonKey("lowest")
    private Integer lowest;
    @Exposed
    @JsonKey("key")
    private String key;
    @Exposed
    @JsonKey("stats")
    private List<PointsProgressStat> stats = new ArrayList<>();
    @Exposed
    @JsonKey("highest")
    private Integer highest;

    /**
     * @return The lowest
     */
    public Integer getLowest() {
        return lowest;
    }

    /**
     * Returns the live list, not a copy. It has no element type, so callers must cast to
     * PointsProgressStat.
     */
    public List getStats() {
        return stats;
    }

}
