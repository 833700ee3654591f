package jp.alessandro.android.iab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Stand-in for the app store behind the in-app billing library, held in memory. It answers unpaid:
 * it has no items and owns no purchases until a test's own call stocks an item. A purchase is known
 * by its product id, since an in-app item is owned once at most.
 */
public final class Store {

    private static final Map<String, Item> items = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();

    private Store() {
    }

    /** Stocks an item, given as the store's item details JSON. */
    public static synchronized void stock(String itemDetailsJson) throws JSONException {
        Item item = new Item(itemDetailsJson);
        items.put(item.getSku(), item);
    }

    static synchronized List<Item> items(List<String> skus) {
        List<Item> found = new ArrayList<>();
        for (String sku : skus) {
            if (items.containsKey(sku)) {
                found.add(items.get(sku));
            }
        }
        return found;
    }

    static synchronized boolean hasItem(String sku) {
        return items.containsKey(sku);
    }

    static synchronized boolean owns(String sku) {
        return owned.containsKey(sku);
    }

    static synchronized void own(Purchase purchase) {
        owned.put(purchase.getSku(), purchase);
    }

    static synchronized List<Purchase> owned() {
        return new ArrayList<>(owned.values());
    }

    static synchronized boolean consume(String sku) {
        return owned.remove(sku) != null;
    }

}
