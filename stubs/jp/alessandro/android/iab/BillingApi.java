package jp.alessandro.android.iab;

/**
 * Stand-in for the in-app billing library: the version of the store's billing API.
 */
public enum BillingApi {
    VERSION_3
}
