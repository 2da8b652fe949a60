package com.dorrevio.android.jasensei.models.stats.gson.skills_distribution;

import serialization.Exposed;
import serialization.JsonKey;

/**
 * A label and value pair with no accessors. value is boxed and may be null.
 */
public class SkillsDistribution {
    @Exposed
    @JsonKey("label")
    private String label;
    @Exposed
    @JsonKey("value")
    private Integer value;
}
