/*
 * Holds the tag array for this configuration. It counts as valid whenever the array is present,
 * even if it is empty.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ConfigSticker2AfterSend implements Config {

    public String[] tags;

    @Override
    public boolean isValidConfig() {
        return tags != null;
    }
}
