package jp.alessandro.android.iab.response;

import jp.alessandro.android.iab.BillingException;
import jp.alessandro.android.iab.Purchase;

/**
 * Stand-in for the in-app billing library: the outcome of a purchase, a purchase or a failure.
 */
public class PurchaseResponse {

    private final Purchase purchase;
    private final BillingException exception;

    public PurchaseResponse(Purchase purchase, BillingException exception) {
        this.purchase = purchase;
        this.exception = exception;
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public BillingException getException() {
        return exception;
    }

}
