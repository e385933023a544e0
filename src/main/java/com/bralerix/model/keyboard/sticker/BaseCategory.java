/*
 * Model for a category with a name, extending IndicatorItem; the annotation's policy maps every
 * non-private field, here only name, to JSON.
 */
package com.bralerix.model.keyboard.sticker;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.widget.viewpagerindicator.IndicatorItem;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class BaseCategory extends IndicatorItem {
    public String name;
}
