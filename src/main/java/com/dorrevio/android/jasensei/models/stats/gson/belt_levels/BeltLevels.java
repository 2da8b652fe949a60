package com.dorrevio.android.jasensei.models.stats.gson.belt_levels;

import serialization.Exposed;
import serialization.JsonKey;

/**
 * Boxed fields can hold null when a key is absent, so readers must check before unboxing. The key
 * "p oints" is separate from "points".
 */
public class BeltLevels {
    @Exposed
    @JsonKey("couleur")
    private String couleur;
    @Exposed
    @JsonKey("validated")
    private Boolean validated;
    @Exposed
    @JsonKey("kyu")
    private String kyu;
    @Exposed
    @JsonKey("description")
    private String description;
    @Exposed
    @JsonKey("date")
    private String date;
    @Exposed
    @JsonKey("points")
    private Integer points;
    @Exposed
    @JsonKey("p oints")
    private Integer pOints;
    @Exposed
    @JsonKey("ordre")
    private Integer ordre;
    @Exposed
    @JsonKey("isMax")
    private Boolean isMax;
}
