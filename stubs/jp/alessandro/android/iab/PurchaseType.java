package jp.alessandro.android.iab;

/**
 * Stand-in for the in-app billing library: the kind of item bought.
 */
public enum PurchaseType {
    IN_APP
}
