package jp.alessandro.android.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the in-app billing library: an item's details as the store sends them.
 */
public class Item {

    private final String originalJson;
    private final JSONObject json;

    public Item(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getCurrency() {
        return json.optString("price_currency_code");
    }

    public long getPriceMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPrice() {
        return json.optString("price");
    }

}
