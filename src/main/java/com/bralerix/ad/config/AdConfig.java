/*
 * Holds the parsed ad control config: a version, an ad SDK bit mask and per-placement item
 * configs, under the JSON keys v, s and o.
 */
package com.bralerix.ad.config;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class AdConfig {

    @JsonField(name = "v")
    public int version;
    @JsonField(name = "o")
    public List<AdItemConfig> items;
    @JsonField(name = "s")
    public int sdkType;

}
