/*
 * Holds the reporting frequency read from JSON key "f", left at 0 when the key is absent.
 */
package com.bralerix.config;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ReportConfig {

    @JsonField(name = "f")
    public int frequency;

}
