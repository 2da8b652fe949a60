/*
 * Gson model for one belt-level entry; every field is @Expose and bound by @SerializedName to its
 * JSON key, so Gson fills it even when set to read only exposed fields.
 */
package com.dorrevio.android.jasensei.models.stats.gson.belt_levels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BeltLevels {
    @Expose
    @SerializedName("couleur")
    private String couleur;
    @Expose
    @SerializedName("validated")
    private Boolean validated;
    @Expose
    @SerializedName("kyu")
    private String kyu;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("date")
    private String date;
    /**
     * The boxed types stay null when a key is missing.
     */
    @Expose
    @SerializedName("points")
    private Integer points;
    @Expose
    @SerializedName("p oints")
    private Integer pOints;
    @Expose
    @SerializedName("ordre")
    private Integer ordre;
    @Expose
    @SerializedName("isMax")
    private Boolean isMax;
}
