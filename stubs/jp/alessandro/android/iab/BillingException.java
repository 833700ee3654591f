package jp.alessandro.android.iab;

/**
 * Stand-in for the in-app billing library: a failure, with the store's billing response code.
 */
public class BillingException extends Exception {

    static final int USER_CANCELED = 1;
    static final int ITEM_UNAVAILABLE = 4;
    static final int ERROR = 6;
    static final int ITEM_ALREADY_OWNED = 7;
    static final int ITEM_NOT_OWNED = 8;

    private final int errorCode;

    BillingException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

}
