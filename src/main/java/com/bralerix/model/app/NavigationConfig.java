/*
 * Holds navigation size and weight integers read from JSON, with Integer.MIN_VALUE marking a key
 * that was absent. Only maxSize, localWeightBaseOffset and weightRadio take part in equality,
 * hashing and validity; the three deprecated fields are parsed and printed but not compared.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class NavigationConfig implements Config {
    /**
     * MIN_VALUE is the not-provided marker tested by isValid; a supplied value of exactly
     * MIN_VALUE cannot be told apart from a missing key.
     */
    @JsonField(name = "local_weight_base_offset")
    public int localWeightBaseOffset = Integer.MIN_VALUE;
    @JsonField(name = "max_size")
    public int maxSize = Integer.MIN_VALUE;
    @JsonField(name = "weight_ratio")
    public int weightRadio = Integer.MIN_VALUE;
    @Deprecated
    @JsonField(name = "local_weight_base")
    public int localWeightBase = Integer.MIN_VALUE;
    @Deprecated
    @JsonField(name = "local_weight_ratio")
    public int localWeightRatio = Integer.MIN_VALUE;
    @Deprecated
    @JsonField(name = "online_weight_ratio")
    public int onlineWeightRatio = Integer.MIN_VALUE;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NavigationConfig that = (NavigationConfig) o;

        return (localWeightBaseOffset == that.localWeightBaseOffset
                && maxSize == that.maxSize
                && weightRadio == that.weightRadio);
    }

    /**
     * Hashes the same three fields that equals compares, with multiplier 31, so equal configs hash
     * equally.
     */
    @Override
    public int hashCode() {
        int result = localWeightBaseOffset;
        result = 31 * result + maxSize;
        result = 31 * result + weightRadio;
        return result;
    }

    /**
     * True only when all three compared fields were supplied; JSON with max_size and weight_ratio
     * but no local_weight_base_offset is invalid.
     */
    public boolean isValid() {
        return maxSize != Integer.MIN_VALUE && localWeightBaseOffset != Integer.MIN_VALUE && weightRadio != Integer.MIN_VALUE;
    }

    @Override
    public boolean isValidConfig() {
        return isValid();
    }

    @Override
    public String toString() {
        return "NavigationConfig{" +
                ", maxSize=" + maxSize +
                ", localWeightBase=" + localWeightBase +
                ", localWeightRatio=" + localWeightRatio +
                ", onlineWeightRatio=" + onlineWeightRatio +
                '}';
    }
}
