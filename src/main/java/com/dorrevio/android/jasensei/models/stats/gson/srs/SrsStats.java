package com.dorrevio.android.jasensei.models.stats.gson.srs;

import java.util.ArrayList;
import java.util.List;

import serialization.Exposed;
import serialization.JsonKey;

/**
 * One named series: its key, a color string and its points.
 */
public class SrsStats {

    @Exposed
    @JsonKey("values")
    private List<SrsStatsValue> values = new ArrayList<>();
    @Exposed
    @JsonKey("key")
    private String key;
    @Exposed
    @JsonKey("color")
    private String color;

    /**
     * @return The key
     */
    public String getKey() {
        return key;
    }

    /**
     * Returns the live list, which starts empty. Callers must cast entries to SrsStatsValue.
     */
    public List getValues() {
        return values;
    }

}
