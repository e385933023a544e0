package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A dictionary on disk: which engine and dictionary type it is for, the locale it is used for
 * (usingLocale) and the locale it was built for, its version, file name and size.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class DictLocalInfo {
    @JsonField(name = "engine_type")
    public int engineType;
    @JsonField(name = "using_locale")
    public String usingLocale;
    public String locale;
    public int version;
    @JsonField(name = "dict_type")
    public int dictType;
    @JsonField(name = "is_ab_test_dict")
    public int isABTestDict;
    @JsonField(name = "file_name")
    public String fileName;
    public long size;

    public DictLocalInfo() {
    }

    public DictLocalInfo(int engineType, String usingLocale, String locale, int version, int dictType,
            int isABTestDict, String fileName, long size) {
        this.engineType = engineType;
        this.usingLocale = usingLocale;
        this.locale = locale;
        this.version = version;
        this.dictType = dictType;
        this.isABTestDict = isABTestDict;
        this.fileName = fileName;
        this.size = size;
    }

    @Override
    public String toString() {
        return "DictLocalInfo{" +
                "engineType=" + engineType +
                ", usingLocale='" + usingLocale + '\'' +
                ", locale='" + locale + '\'' +
                ", version=" + version +
                ", dictType=" + dictType +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
