/*
 * Holds two strings read from the JSON keys download_url and check_value; NONPRIVATE_FIELDS lets
 * every non-private field take part in mapping.
 */
package com.bralerix.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class TinkerPatch {
    @JsonField(name = "download_url")
    public String downloadUrl;
    @JsonField(name = "check_value")
    public String checkValue;

    @Override
    public String toString() {
        return "TinkerPatch{" +
                "downloadUrl='" + downloadUrl +
                "checkValue='" + checkValue +
                '}';
    }
}
