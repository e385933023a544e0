/*
 * Holds the hot-fix settings from the strategy config: a version, a url and a rate, stored under
 * the JSON keys "v", "u" and "r".
 */
package com.bralerix.config;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class HotFixConfig {

    @JsonField(name = "v")
    public int version;

    @JsonField(name = "u")
    public String url;

    @JsonField(name = "r")
    public int rate;

}
