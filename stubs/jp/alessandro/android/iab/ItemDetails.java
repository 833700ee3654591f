package jp.alessandro.android.iab;

import java.util.List;

/**
 * Stand-in for the in-app billing library: the items that a details request found.
 */
public class ItemDetails {

    private final List<Item> items;

    ItemDetails(List<Item> items) {
        this.items = items;
    }

    public List<Item> getAll() {
        return items;
    }

}
