package jp.alessandro.android.iab;

import org.json.JSONException;

/**
 * Stand-in for the in-app billing library: a purchase as the store's purchase data JSON gives it.
 */
public class Purchase extends StoreJson {

    Purchase(String originalJson) throws JSONException {
        super(originalJson);
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

}
