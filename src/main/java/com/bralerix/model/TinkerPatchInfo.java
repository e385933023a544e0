/*
 * Wraps one TinkerPatch under the JSON key tinker_patch; the field stays null when the key is
 * absent or its value is not an object.
 */
package com.bralerix.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class TinkerPatchInfo {
    @JsonField(name = "tinker_patch")
    public TinkerPatch patch;

    @Override
    public String toString() {
        return "TinkerPatchInfo{" +
                "patch='" + patch +
                '}';
    }
}
