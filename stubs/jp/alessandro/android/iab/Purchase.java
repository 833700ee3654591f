package jp.alessandro.android.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the in-app billing library: a purchase as the store's purchase data JSON gives it.
 */
public class Purchase {

    private final String originalJson;
    private final JSONObject json;

    Purchase(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

}
