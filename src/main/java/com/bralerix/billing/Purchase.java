package com.bralerix.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned in-app item, as the purchase data JSON of the billing service describes it.
 */
public class Purchase {
    private final String originalJson;
    private final String sku;

    public Purchase(String json) throws JSONException {
        originalJson = json;
        sku = new JSONObject(json).getString("productId");
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
