package com.bralerix.model.keyboard.amazon;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The data of ContentApi.getSearchGoodsList. No caller reads it yet, so no key is mapped.
 */
@JsonObject
public class SearchDataWithTag {
}
