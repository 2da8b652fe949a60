package com.dorrevio.android.jasensei.models.stats.gson.srs;

import java.util.ArrayList;
import java.util.List;

import serialization.Exposed;
import serialization.JsonKey;

/**
 * A container of keyed series. stats starts empty, and lowest and highest may each be null.
 */
public class Srs {

    @Exposed
    @JsonKey("lowest")
    private Integer lowest;
    @Exposed
    @JsonKey("key")
    private String key;
    @Exposed
    @JsonKey("stats")
    private List<SrsStats> stats = new ArrayList<>();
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
     * Returns the live list, not a copy. Callers must cast entries to SrsStats.
     */
    public List getStats() {
        return stats;
    }

}
