package jp.alessandro.android.iab.handler;

import jp.alessandro.android.iab.response.PurchaseResponse;

/**
 * Stand-in for the in-app billing library: told the outcome of each purchase.
 */
public interface PurchaseHandler {

    void call(PurchaseResponse response);

}
