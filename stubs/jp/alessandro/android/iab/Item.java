package jp.alessandro.android.iab;

import org.json.JSONException;

/**
 * Stand-in for the in-app billing library: an item's details as the store sends them.
 */
public class Item extends StoreJson {

    public Item(String originalJson) throws JSONException {
        super(originalJson);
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
