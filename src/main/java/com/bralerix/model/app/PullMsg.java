package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A pulled push message: data is the message itself as a JSON string, newsId the news it opens.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class PullMsg {
    public String data;
    public String newsId;
}
