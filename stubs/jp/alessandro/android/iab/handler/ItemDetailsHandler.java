package jp.alessandro.android.iab.handler;

import jp.alessandro.android.iab.BillingException;
import jp.alessandro.android.iab.ItemDetails;

/**
 * Stand-in for the in-app billing library: told the outcome of one request.
 */
public interface ItemDetailsHandler {

    void onSuccess(ItemDetails details);

    void onError(BillingException e);

}
