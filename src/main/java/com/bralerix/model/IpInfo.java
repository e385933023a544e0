package com.bralerix.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * An entry of the local ip info list (asset ip_info.json, then the merged cache file). Updates
 * copy only expiredDate into it.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class IpInfo extends BaseIpInfo {
}
