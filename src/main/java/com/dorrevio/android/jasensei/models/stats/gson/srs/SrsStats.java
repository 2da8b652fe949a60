/*
 * Gson model of one named, coloured SRS series inside Srs, holding its SrsStatsValue points.
 */
package com.dorrevio.android.jasensei.models.stats.gson.srs;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SrsStats {

    /**
     * Gson fills this in JSON array order; a missing "values" key leaves it empty.
     */
    @Expose
    @SerializedName("values")
    private List<SrsStatsValue> values = new ArrayList<>();
    @Expose
    @SerializedName("key")
    private String key;
    @Expose
    @SerializedName("color")
    private String color;

    /**
     * @return The key
     */
    public String getKey() {
        return key;
    }

    /**
     * Returns the live list, which starts empty.
     */
    public List<SrsStatsValue> getValues() {
        return values;
    }

}
