/*
 * Gson model of one label and integer value pair, each bound by @SerializedName to a same-named
 * JSON key.
 */
package com.dorrevio.android.jasensei.models.stats.gson.skills_distribution;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SkillsDistribution {
    @Expose
    @SerializedName("label")
    private String label;
    @Expose
    @SerializedName("value")
    private Integer value;
}
