/*
 * Holds the dictionary-check answer as public fields that DictDownloadData$$JsonObjectMapper fills
 * from the snake_case keys named in the JsonField annotations.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The server's answer to a dictionary check: needDown 1 means dictInfo should be downloaded for
 * toDownLocale.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class DictDownloadData {
    @JsonField(name = "need_down")
    public int needDown;
    @JsonField(name = "dict_info")
    public DictDownloadInfo dictInfo;
    @JsonField(name = "to_down_locale")
    public String toDownLocale;

    @Override
    public String toString() {
        // dictInfo is printed through its own toString, and null fields print as null rather than
        // being left out.
        return "DictDownloadData{" +
                "needDown=" + needDown +
                ", dictInfo=" + dictInfo +
                ", toDownLocale='" + toDownLocale + '\'' +
                '}';
    }
}
