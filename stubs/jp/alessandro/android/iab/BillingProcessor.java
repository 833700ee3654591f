package jp.alessandro.android.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import jp.alessandro.android.iab.handler.ConsumeItemHandler;
import jp.alessandro.android.iab.handler.ItemDetailsHandler;
import jp.alessandro.android.iab.handler.PurchaseHandler;
import jp.alessandro.android.iab.handler.PurchasesHandler;
import jp.alessandro.android.iab.handler.StartActivityHandler;
import jp.alessandro.android.iab.response.PurchaseResponse;

/**
 * Stand-in for the in-app billing library's processor, talking to the in-memory Store. A purchase
 * starts the store's purchase screen for a result; that result is read as the store's billing
 * result is (response code, purchase data, its signature) and passes only when the signature
 * verifies against the app's public key.
 */
public class BillingProcessor {

    /** The store's purchase screen, started for a result. */
    public static final String ACTION_PURCHASE = "jp.alessandro.android.iab.PURCHASE";
    public static final String EXTRA_SKU = "ITEM_ID";
    public static final String EXTRA_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private final BillingContext context;
    private PurchaseHandler purchaseHandler;
    private Integer purchaseRequestCode;

    public BillingProcessor(BillingContext context, PurchaseHandler purchaseHandler) {
        this.context = context;
        this.purchaseHandler = purchaseHandler;
    }

    /** Whether the store's billing service is on the device: the stand-in store always is. */
    public static boolean isServiceAvailable(Context context) {
        return true;
    }

    public void getItemDetails(PurchaseType type, List<String> itemIds, ItemDetailsHandler handler) {
        handler.onSuccess(new ItemDetails(Store.items(itemIds)));
    }

    public void getPurchases(PurchaseType type, PurchasesHandler handler) {
        handler.onSuccess(new Purchases(Store.owned()));
    }

    public void startPurchase(Activity activity, int requestCode, String itemId, PurchaseType type,
                              String developerPayload, StartActivityHandler handler) {
        if (!Store.hasItem(itemId)) {
            handler.onError(new BillingException(BillingException.ITEM_UNAVAILABLE, "Item unavailable: " + itemId));
        } else if (Store.owns(itemId)) {
            handler.onError(new BillingException(BillingException.ITEM_ALREADY_OWNED, "Item already owned: " + itemId));
        } else {
            purchaseRequestCode = requestCode;
            // Unlike the library, which gets a buy intent from the store's billing service and
            // launches it with startIntentSenderForResult, this stub starts an ordinary activity
            // for ACTION_PURCHASE, so whatever answers it must return the response code, purchase
            // data and signature extras that onActivityResult reads.
            activity.startActivityForResult(new Intent(ACTION_PURCHASE)
                    .putExtra(EXTRA_SKU, itemId)
                    .putExtra(EXTRA_DEVELOPER_PAYLOAD, developerPayload), requestCode);
            handler.onSuccess();
        }
    }

    /** Reads the purchase screen's result; false for a result that is not one. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseRequestCode == null || requestCode != purchaseRequestCode) {
            return false;
        }
        purchaseRequestCode = null;
        int responseCode = data.getIntExtra(RESPONSE_CODE, BillingException.ERROR);
        if (resultCode == Activity.RESULT_CANCELED && responseCode == 0) {
            responseCode = BillingException.USER_CANCELED;
        }
        PurchaseResponse response;
        try {
            if (responseCode != 0) {
                throw new BillingException(responseCode, "Purchase failed with response code " + responseCode);
            }
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            if (!verified(purchaseData, data.getStringExtra(RESPONSE_INAPP_SIGNATURE))) {
                throw new BillingException(BillingException.ERROR, "Purchase signature verification failed");
            }
            Purchase purchase = new Purchase(purchaseData);
            Store.own(purchase);
            response = new PurchaseResponse(purchase, null);
        } catch (BillingException e) {
            response = new PurchaseResponse(null, e);
        } catch (org.json.JSONException e) {
            response = new PurchaseResponse(null, new BillingException(BillingException.ERROR, e.getMessage()));
        }
        context.logger.log("purchase result: " + (response.isSuccess() ? "success" : response.getException().getMessage()));
        purchaseHandler.call(response);
        return true;
    }

    private boolean verified(String purchaseData, String signatureBase64) {
        if (purchaseData == null || signatureBase64 == null || context.publicKeyBase64 == null) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(context.publicKeyBase64, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(purchaseData.getBytes("UTF-8"));
            return signature.verify(Base64.decode(signatureBase64, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    public void consumePurchase(String itemId, ConsumeItemHandler handler) {
        if (Store.consume(itemId)) {
            handler.onSuccess();
        } else {
            handler.onError(new BillingException(BillingException.ITEM_NOT_OWNED, "Item not owned: " + itemId));
        }
    }

    /** Ends the processor: no purchase result is delivered after it. */
    public void release() {
        purchaseHandler = null;
        purchaseRequestCode = null;
    }

}
