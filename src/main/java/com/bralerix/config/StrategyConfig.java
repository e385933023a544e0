package com.bralerix.config;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.ad.config.AdConfig;

/**
 * The strategy config of the tracking server (the data of GET cg): "report" the Facebook report
 * rate, "hotfix" the hot-fix patch, "ad" the ad control config. A missing part stays null.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class StrategyConfig {

    @JsonField(name = "report")
    public ReportConfig reportConfig;

    @JsonField(name = "hotfix")
    public HotFixConfig hotFixConfig;

    @JsonField(name = "ad")
    public AdConfig adConfig;

}
