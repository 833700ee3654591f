package jp.alessandro.android.iab;

import java.util.List;

/**
 * Stand-in for the in-app billing library: the purchases that the store owns. A purchase is known
 * by its product id (see Store).
 */
public class Purchases {

    private final List<Purchase> purchases;

    Purchases(List<Purchase> purchases) {
        this.purchases = purchases;
    }

    public List<Purchase> getAll() {
        return purchases;
    }

    public Purchase getByPurchaseId(String purchaseId) {
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(purchaseId)) {
                return purchase;
            }
        }
        return null;
    }

}
