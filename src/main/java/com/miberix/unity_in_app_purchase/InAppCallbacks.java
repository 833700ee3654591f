/*
 * Receiver for billing events. Commerce reports product details, purchases, consumptions and error
 * codes through it, passing item or purchase JSON as raw strings.
 */
package com.miberix.unity_in_app_purchase;

import java.util.ArrayList;

public interface InAppCallbacks {
    void onBillingInitialized();
    void onBillingError(int errorCode);
    void onProductDetailsFetched(String productId, String data);
    void onProductPurchased(String productId, String data);
    void onProductConsumed(String productId);
    void onPurchaseHistoryRestored(ArrayList<String> secureKeys);
}
