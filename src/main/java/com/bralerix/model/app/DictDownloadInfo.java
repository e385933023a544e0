/*
 * Holds the download details for one dictionary file, filled from JSON through its mapper. equals
 * and hashCode both use all eight fields, so two instances parsed from the same values are equal
 * and hash alike. That lets them serve as keys in hashed collections. Changing a field means
 * updating equals, hashCode and toString together.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class DictDownloadInfo {

    @JsonField(name = "download_url")
    public String downloadUrl;
    public String locale;
    public int version;
    @JsonField(name = "check_value")
    public String checkValue;
    public long size;
    @JsonField(name = "engine_type")
    public int engineType;
    /**
     * The JSON key is "type", not the field name.
     */
    @JsonField(name = "type")
    public int dictType;
    /**
     * Stored as an int, read from the "is_ab_test" key.
     */
    @JsonField(name = "is_ab_test")
    public int isABTestDict;

    /**
     * Compares the primitive fields first, then the three strings, treating two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof means a subclass instance is never equal to a plain
        // DictDownloadInfo.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DictDownloadInfo that = (DictDownloadInfo) o;

        if (size != that.size) {
            return false;
        }
        if (engineType != that.engineType) {
            return false;
        }
        if (dictType != that.dictType) {
            return false;
        }
        if (version != that.version) {
            return false;
        }
        if (isABTestDict != that.isABTestDict) {
            return false;
        }
        // Null-aware comparison: equal when both are null, or when both are non-null and equal.
        if (downloadUrl != null ? !downloadUrl.equals(that.downloadUrl) : that.downloadUrl != null) {
            return false;
        }
        if (checkValue != null ? !checkValue.equals(that.checkValue) : that.checkValue != null) {
            return false;
        }
        return locale != null ? locale.equals(that.locale) : that.locale == null;

    }

    @Override
    public int hashCode() {
        // Combines the fields in a fixed order with the multiplier 31, giving null strings 0. Any
        // field compared in equals must feed in here for equal objects to hash alike.
        int result = downloadUrl != null ? downloadUrl.hashCode() : 0;
        result = 31 * result + (checkValue != null ? checkValue.hashCode() : 0);
        // Folds the 64-bit size into 32 bits by XOR-ing its high half into its low half. Example:
        // size 0x100000001 becomes 0x100000001 ^ 0x1 = 0x100000000, which casts to int 0.
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + engineType;
        result = 31 * result + dictType;
        result = 31 * result + (locale != null ? locale.hashCode() : 0);
        result = 31 * result + version;
        result = 31 * result + isABTestDict;
        return result;
    }

    @Override
    public String toString() {
        return "DictDownloadInfo{" +
                "downloadUrl='" + downloadUrl + '\'' +
                ", locale='" + locale + '\'' +
                ", version=" + version +
                ", checkValue='" + checkValue + '\'' +
                ", size=" + size +
                ", engineType=" + engineType +
                ", dictType=" + dictType +
                ", isABTestDict=" + isABTestDict +
                '}';
    }
}
