package jp.alessandro.android.iab.handler;

import jp.alessandro.android.iab.BillingException;

/**
 * Stand-in for the in-app billing library: told the outcome of one request.
 */
public interface ConsumeItemHandler {

    void onSuccess();

    void onError(BillingException e);

}
