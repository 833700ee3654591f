package jp.alessandro.android.iab.handler;

import jp.alessandro.android.iab.BillingException;
import jp.alessandro.android.iab.Purchases;

/**
 * Stand-in for the in-app billing library: told the outcome of one request.
 */
public interface PurchasesHandler {

    void onSuccess(Purchases purchases);

    void onError(BillingException e);

}
