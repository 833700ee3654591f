package jp.alessandro.android.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the in-app billing library: what the store sends as JSON about one product.
 */
abstract class StoreJson {

    private final String originalJson;
    final JSONObject json;

    StoreJson(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return json.optString("productId");
    }

}
