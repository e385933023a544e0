package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * One block of a store page as the server sends it: how it is laid out (type), an optional title
 * with a "more" url, and its items. LayoutEntries turns blocks into LayoutItemEntry rows.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class LayoutItem {
    public int type;
    public String title;
    public String url;
    public List<Item> items;
}
