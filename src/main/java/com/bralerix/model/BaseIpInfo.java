package com.bralerix.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * An entry of the downloaded ip_info.json: which entry (ipName) and until when it holds
 * (expiredDate).
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class BaseIpInfo {
    @JsonField(name = "ip_name")
    public String ipName;
    @JsonField(name = "expired_date")
    public long expiredDate;
}
