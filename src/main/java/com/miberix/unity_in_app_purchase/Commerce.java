/*
 * Runs in-app billing inside the Unity activity through a BillingProcessor. init must run first,
 * because every operation that uses the processor returns false or does nothing while it is null.
 * Results arrive asynchronously in handler objects and go to the single InAppCallbacks set with
 * subscribe. Each purchase carries a developer payload tag, and call(), the processor's purchase
 * handler, reads that tag to decide whether to consume the item before reporting it. The purchase
 * screen's result comes back through onActivityResult, which offers it to the processor first.
 */
package com.miberix.unity_in_app_purchase;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import jp.alessandro.android.iab.BillingApi;
import jp.alessandro.android.iab.BillingContext;
import jp.alessandro.android.iab.BillingException;
import jp.alessandro.android.iab.BillingProcessor;
import jp.alessandro.android.iab.Item;
import jp.alessandro.android.iab.ItemDetails;
import jp.alessandro.android.iab.Purchase;
import jp.alessandro.android.iab.PurchaseType;
import jp.alessandro.android.iab.Purchases;
import jp.alessandro.android.iab.handler.ConsumeItemHandler;
import jp.alessandro.android.iab.handler.ItemDetailsHandler;
import jp.alessandro.android.iab.handler.PurchaseHandler;
import jp.alessandro.android.iab.handler.PurchasesHandler;
import jp.alessandro.android.iab.handler.StartActivityHandler;
import jp.alessandro.android.iab.logger.SystemLogger;
import jp.alessandro.android.iab.response.PurchaseResponse;

public class Commerce extends UnityPlayerActivity implements PurchaseHandler {
    /**
     * Null until init runs. isInitialized tests it, and onDestroy releases it.
     */
    private BillingProcessor _billingProcessor;
    /**
     * The only subscriber. Every handler checks it for null, so events are dropped silently when
     * nothing is subscribed.
     */
    private InAppCallbacks _callbacks;
    /**
     * Payload tag for purchases started by the one-argument purchase; call() reports these
     * straight away without consuming them.
     */
    private static final String NON_CONSUMABLE_CODE = "fgl_non_consumable";
    /**
     * Payload tag for purchases started by purchaseConsumable; call() consumes these before it
     * reports them.
     */
    private static final String CONSUMABLE_CODE = "fgl_consumable";

    /**
     * Builds the billing context from the base64 public key, API version 3 and a System logger. It
     * passes this activity as the purchase handler, so purchase results land in call().
     */
    public void init(String publicKeyBase64){
        System.out.println("fgl :: commerce :: init");
        BillingContext.Builder builder = new BillingContext.Builder()
                .setContext(this)
                .setPublicKeyBase64(publicKeyBase64)
                .setApiVersion(BillingApi.VERSION_3)
                .setLogger(new SystemLogger());
        _billingProcessor = new BillingProcessor(builder.build(), this);
        System.out.println("fgl :: commerce :: init :: end");
    }

    /**
     * The processor sees the result first, and the superclass gets it only when the processor
     * returns false. If the processor is missing or data is null, the result goes straight to the
     * superclass.
     */
    @Override
    protected void onActivityResult(
            final int requestCode, final int resultCode, final Intent data) {
        System.out.println("fgl :: commerce :: onActivityResult :: requestCode = " + requestCode + " :: resultCode = " + resultCode);
        if(isInitialized() && data != null){
            if(!_billingProcessor.onActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }else {
            System.out.println("fgl :: commerce :: onActivityResult :: billingProcessor not initialized");
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Drops the subscriber and releases the processor before the activity's own teardown runs.
     */
    @Override
    public void onDestroy() {
        if (_callbacks != null) {
            _callbacks = null;
        }
        if(_billingProcessor != null) {
            _billingProcessor.release();
        }
        super.onDestroy();
    }

    public void subscribe(InAppCallbacks callbacks) {
        this._callbacks = callbacks;
    }

    public boolean isInitialized(){
        return _billingProcessor != null && this != null;
    }

    /**
     * Static availability check of the billing service on this device; it does not need init.
     */
    public boolean isInAppPurchaseAvailable() {
        return BillingProcessor.isServiceAvailable(this);
    }

    /**
     * Returns true only to say the request was sent. Details arrive later through
     * onProductDetailsFetched, which gets the first item's raw JSON, or through onBillingError. An
     * empty item list produces no callback at all.
     */
    public boolean getProductDetails(final String productId) {
        System.out.println("fgl :: commerce :: getProductDetails :: productId = " + productId);
        if(!isInitialized()){
            return false;
        }

        // Only one-time in-app products are queried here, not subscriptions.
        final PurchaseType purchaseType = PurchaseType.IN_APP;
        ArrayList<String> productIds = new ArrayList<String>();
        productIds.add(productId);

        _billingProcessor.getItemDetails(purchaseType, productIds, new ItemDetailsHandler() {
            @Override
            public void onSuccess(ItemDetails details) {
                List<Item> items = details.getAll();
                if (items.size() > 0) {
                    if (_callbacks != null) {
                        _callbacks.onProductDetailsFetched(productId, items.get(0).getOriginalJson());
                    }
                    System.out.println("fgl :: commerce :: getProductDetails = " + items.get(0).getOriginalJson());
                }
            }

            @Override
            public void onError(BillingException e) {
                if (_callbacks != null) {
                    _callbacks.onBillingError(e.getErrorCode());
                }
            }
        });

        return true;
    }

    /**
     * Starts a purchase tagged NON_CONSUMABLE_CODE and returns false only when uninitialized. The
     * outcome arrives in call().
     */
    public boolean purchase(final String productId) {
        System.out.println("fgl :: commerce :: purchase :: productId = " + productId);

        if(!isInitialized()){
            return false;
        }

        return purchase(productId, NON_CONSUMABLE_CODE);
    }

    /**
     * Queries owned in-app purchases first, because an item that is still owned cannot be bought
     * again. If productId is owned, it is consumed and onProductConsumed fires; only then is a
     * purchase tagged CONSUMABLE_CODE started. For example, if "coins" is owned, the order is
     * consume, then onProductConsumed("coins"), then purchase, then the consume in call(), then
     * onProductPurchased. If the first consume fails, only onBillingError fires and no purchase
     * starts.
     */
    public void purchaseConsumable(final String productId) {
        System.out.println("fgl :: commerce :: consume :: productId = " + productId);

        if(!isInitialized()){
            return;
        }

        _billingProcessor.getPurchases(PurchaseType.IN_APP, new PurchasesHandler() {
            @Override
            public void onSuccess(Purchases purchases) {
                Purchase productPurchase = purchases.getByPurchaseId(productId);
                if (productPurchase != null) {
                    consume(productId, new ConsumeItemHandler() {
                        @Override
                        public void onSuccess() {
                            if(_callbacks != null) {
                                _callbacks.onProductConsumed(productId);
                            }
                            purchase(productId, CONSUMABLE_CODE);
                        }

                        @Override
                        public void onError(BillingException e) {
                            if(_callbacks != null) {
                                _callbacks.onBillingError(e.getErrorCode());
                            }
                        }
                    });
                }else{
                    purchase(productId, CONSUMABLE_CODE);
                }
            }

            @Override
            public void onError(BillingException e) {
                if(_callbacks != null) {
                    _callbacks.onBillingError(e.getErrorCode());
                }
            }
        });
    }

    /**
     * Launches the purchase screen from this activity with the given payload as the developer
     * payload. The StartActivityHandler reports only whether the screen opened; the purchase
     * result comes later through onActivityResult and call().
     */
    public boolean purchase(final String productId, String payload) {
        System.out.println("fgl :: commerce :: purchase started :: productId = " + productId);

        if(!isInitialized()){
            return false;
        }

        _billingProcessor.startPurchase(
                Commerce.this, 985687, productId, PurchaseType.IN_APP, payload,
                new StartActivityHandler() {
                    @Override
                    public void onSuccess() {
                        System.out.println("fgl :: commerce :: purchase :: activity started");
                    }

                    @Override
                    public void onError(BillingException e) {
                        if(_callbacks != null) {
                            _callbacks.onBillingError(e.getErrorCode());
                        }
                        System.out.println("fgl :: commerce :: purchase :: activity error");
                    }
                }
        );

        return true;
    }

    /**
     * Returns true once the query is sent; a fetch error reaches the subscriber as onBillingError.
     */
    public boolean restorePurchases() {
        System.out.println("fgl :: commerce :: restorePurchases");

        if(!isInitialized()){
            return false;
        }

        _billingProcessor.getPurchases(PurchaseType.IN_APP, new PurchasesHandler() {
            @Override
            public void onSuccess(Purchases purchases) {
                List<Purchase> list = purchases.getAll();
                if(list.size() > 0){
                }
            }

            @Override
            public void onError(BillingException e) {
                if(_callbacks != null) {
                    _callbacks.onBillingError(e.getErrorCode());
                }
            }
        });

        return true;
    }


    /**
     * Handles every purchase response. A success tagged CONSUMABLE_CODE is consumed first, and
     * onProductPurchased fires only after consumption succeeds, so the item can be bought again; a
     * failed consume reports onBillingError instead. A success tagged NON_CONSUMABLE_CODE is
     * reported at once. A payload matching neither tag produces no callback. A failed response
     * passes its exception's error code to onBillingError.
     */
    @Override
    public void call(PurchaseResponse response) {
        if(response.isSuccess()) {
            final Purchase purchase = response.getPurchase();
            System.out.println("fgl :: commerce :: purchase response :: success :: " + purchase.getSku());
            System.out.println("fgl :: commerce :: purchase response :: success :: " + purchase.getDeveloperPayload());
            final String sku = purchase.getSku();
            String payload = purchase.getDeveloperPayload();
            if(payload.equals(CONSUMABLE_CODE)) {
                System.out.println("fgl :: commerce :: purchase response :: is consumable :: " + sku);
                consume(sku, new ConsumeItemHandler() {
                    @Override
                    public void onSuccess() {
                        System.out.println("fgl :: commerce :: purchase response :: is consumable :: success " + sku);
                        if (_callbacks != null) {
                            System.out.println("fgl :: commerce :: purchase response :: is consumable :: callback fire " + sku);
                            _callbacks.onProductPurchased(sku, purchase.getOriginalJson());
                        }else{
                            System.out.println("fgl :: commerce :: purchase response :: is consumable :: callback null " + sku);
                        }
                    }

                    @Override
                    public void onError(BillingException e) {
                        System.out.println("fgl :: commerce :: purchase response :: is consumable :: fail " + sku);
                        if (_callbacks != null) {
                            _callbacks.onBillingError(e.getErrorCode());
                        }
                    }
                });
            }else
            if(payload.equals(NON_CONSUMABLE_CODE)){
                System.out.println("fgl :: commerce :: purchase response :: is non-consumable :: " + sku);
                if (_callbacks != null) {
                    System.out.println("fgl :: commerce :: purchase response :: is non-consumable :: callback fire " + sku);
                    _callbacks.onProductPurchased(purchase.getSku(), purchase.getOriginalJson());
                }else{
                    System.out.println("fgl :: commerce :: purchase response :: is non-consumable :: callback null " + sku);
                }
            }
        } else {
            System.out.println("fgl :: commerce :: purchase response :: error :: " + response.getException().getMessage());
            if (_callbacks != null) {
                _callbacks.onBillingError(response.getException().getErrorCode());
            }
        }
    }

    /**
     * Public consume that reports to the subscriber: onProductConsumed on success, onBillingError
     * on failure.
     */
    public void consume(final String productId) {
        if(!isInitialized()){
            return;
        }

        consume(productId, new ConsumeItemHandler() {
            @Override
            public void onSuccess() {
                if(_callbacks != null) {
                    _callbacks.onProductConsumed(productId);
                }
            }

            @Override
            public void onError(BillingException e) {
                if(_callbacks != null) {
                    _callbacks.onBillingError(e.getErrorCode());
                }
            }
        });
    }

    /**
     * Shared by every consume path, with the caller supplying the handler. When uninitialized it
     * returns without calling the processor, so the handler never fires.
     */
    private void consume(String productId, ConsumeItemHandler handler){
        if(!isInitialized()){
            return;
        }

        _billingProcessor.consumePurchase(productId, handler);
    }
}
