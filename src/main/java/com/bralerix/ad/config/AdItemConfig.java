package com.bralerix.ad.config;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One ad place of the ad control config, with single-letter JSON keys like AdConfig: "n" name,
 * "i" id, "u" ad unit id, "s" SDK type (1/2/4/8), "d" first-show delay in days, "h" show interval
 * in hours, "y" display style. A missing number stays 0.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class AdItemConfig {

    @JsonField(name = "n")
    public String name;
    @JsonField(name = "i")
    public String id;
    @JsonField(name = "u")
    public String adUnitId;
    @JsonField(name = "s")
    public int sdkType;
    @JsonField(name = "d")
    public float firstShowDelayDays;
    @JsonField(name = "h")
    public float showIntervalHours;
    @JsonField(name = "y")
    public int displayStyle;

}
