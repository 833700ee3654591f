/*
 * Drives the in-app purchase activity against a store that the tests fill with items, checking
 * what reaches the subscribed callbacks. Each test builds a fresh Commerce activity, stocks items
 * as JSON and calls init with a freshly generated RSA public key. Purchases are answered by
 * intercepting the purchase screen that Commerce started and returning signed purchase data
 * through the activity result. The recorded callback strings are then compared in order, including
 * the numeric billing error codes.
 */
package com.miberix.unity_in_app_purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.alessandro.android.iab.BillingProcessor;
import jp.alessandro.android.iab.Item;
import jp.alessandro.android.iab.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommerceTest {

    /**
     * One 2048-bit RSA pair shared by all tests: init gets the public half, and
     * answerPurchaseScreen signs purchase data with the private half.
     */
    private static final KeyPair KEYS;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KEYS = generator.generateKeyPair();
        } catch (Exception e) {
            // A static initializer cannot throw checked exceptions, so a key generation failure is
            // wrapped and fails class loading.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Records what Unity's side would receive. */
    private static final class Callbacks implements InAppCallbacks {
        final List<String> received = new ArrayList<>();

        @Override public void onBillingInitialized() { received.add("initialized"); }
        @Override public void onBillingError(int errorCode) { received.add("error " + errorCode); }
        @Override public void onProductDetailsFetched(String productId, String data) { received.add("details " + productId + " " + data); }
        /**
         * Only the product id is recorded here, so the expected lists don't depend on the purchase
         * data's contents.
         */
        @Override public void onProductPurchased(String productId, String data) { received.add("purchased " + productId); }
        @Override public void onProductConsumed(String productId) { received.add("consumed " + productId); }
        @Override public void onPurchaseHistoryRestored(ArrayList<String> secureKeys) { received.add("restored"); }
    }

    /**
     * Builds a store item with fixed fields; stockedItemDetailsReachUnity calls this twice and
     * compares the two results as plain strings.
     */
    private static String itemJson(String sku) throws Exception {
        return new JSONObject().put("productId", sku).put("type", "inapp").put("price", "0,99 €")
                .put("price_amount_micros", 990000).put("price_currency_code", "EUR")
                .put("title", "A " + sku).put("description", "One " + sku).toString();
    }

    private Commerce commerce;
    private final Callbacks callbacks = new Callbacks();

    @Before
    public void startCommerce() {
        // Commerce is itself an activity, so it is built and started like one to have a context
        // and to receive activity results.
        commerce = Robolectric.buildActivity(Commerce.class).setup().get();
    }

    private void init() {
        // The public key is passed as its Base64-encoded bytes on a single line, since NO_WRAP
        // adds no line breaks.
        commerce.init(Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP));
        // Callbacks are subscribed after init, and the tests' expected lists contain no
        // "initialized" entry.
        commerce.subscribe(callbacks);
    }

    /** Answers the store's purchase screen that the last purchase started, as the store would. */
    private void answerPurchaseScreen(int resultCode, int responseCode, boolean signed) throws Exception {
        // Takes the intent Commerce started for a result; its SKU and developer-payload extras are
        // copied into the purchase data, as a real store screen would echo them.
        Intent screen = shadowOf(commerce).getNextStartedActivityForResult().intent;
        String purchaseData = new JSONObject().put("orderId", "order-1").put("packageName", commerce.getPackageName())
                .put("productId", screen.getStringExtra(BillingProcessor.EXTRA_SKU)).put("purchaseState", 0)
                .put("developerPayload", screen.getStringExtra(BillingProcessor.EXTRA_DEVELOPER_PAYLOAD))
                .put("purchaseToken", "token-1").toString();
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(KEYS.getPrivate());
        // When signed is false, the signature covers the data plus a trailing space, so it will
        // not verify against the purchaseData sent; the sword test expects error 6 for this case.
        signature.update((signed ? purchaseData : purchaseData + " ").getBytes("UTF-8"));
        Intent result = new Intent()
                .putExtra(BillingProcessor.RESPONSE_CODE, responseCode)
                .putExtra(BillingProcessor.RESPONSE_INAPP_PURCHASE_DATA, purchaseData)
                .putExtra(BillingProcessor.RESPONSE_INAPP_SIGNATURE, Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        // Hands the result back to Commerce as the answer to that same screen intent.
        shadowOf(commerce).receiveResult(screen, resultCode, result);
    }

    @Test
    public void beforeInitEveryCallReturnsFalseOrDoesNothing() {
        // Subscribed without init, so each call must return false or do nothing and record no
        // callback at all.
        commerce.subscribe(callbacks);
        assertFalse(commerce.isInitialized());
        assertFalse(commerce.getProductDetails("gem"));
        assertFalse(commerce.purchase("gem"));
        assertFalse(commerce.restorePurchases());
        commerce.purchaseConsumable("gem");
        commerce.consume("gem");
        assertEquals(0, callbacks.received.size());
    }

    @Test
    public void stockedItemDetailsReachUnity() throws Exception {
        Store.stock(itemJson("gem"));
        init();
        assertTrue(commerce.getProductDetails("gem"));
        assertEquals(Arrays.asList("details gem " + itemJson("gem")), callbacks.received);
    }

    @Test
    public void aSignedPurchaseReachesUnityAndAnOwnedConsumableIsConsumedBeforeItIsBoughtAgain() throws Exception {
        Store.stock(itemJson("potion"));
        init();
        assertTrue(commerce.purchase("potion"));
        // RESULT_OK with response code 0 and a valid signature is the one answer that leads to
        // "purchased".
        answerPurchaseScreen(Activity.RESULT_OK, 0, true);
        assertEquals(Arrays.asList("purchased potion"), callbacks.received);

        commerce.purchaseConsumable("potion");
        answerPurchaseScreen(Activity.RESULT_OK, 0, true);
        // Consumed once because it was owned, then once more on purchase, before onProductPurchased.
        commerce.consume("potion");
        assertEquals(Arrays.asList("purchased potion", "consumed potion", "purchased potion", "error 8"), callbacks.received);
    }

    @Test
    public void aCancelledOrBadlySignedPurchaseGivesABillingError() throws Exception {
        Store.stock(itemJson("sword"));
        init();
        commerce.purchase("sword");
        // A cancelled screen is expected to give "error 1"; the badly signed answer that follows
        // gives "error 6".
        answerPurchaseScreen(Activity.RESULT_CANCELED, 0, true);
        commerce.purchase("sword");
        answerPurchaseScreen(Activity.RESULT_OK, 0, false);
        assertEquals(Arrays.asList("error 1", "error 6"), callbacks.received);

        // "not-in-store" was never stocked, so the third entry must be "error 4"; purchase is not
        // asserted here.
        commerce.purchase("not-in-store");
        assertEquals("error 4", callbacks.received.get(2));
    }

    @Test
    public void productDetailsHoldTheItemsFields() throws Exception {
        // The price value equals price_amount_micros as a double: 990000 becomes 990000.0, not
        // 0.99. The price text is the raw "0,99 €".
        ProductDetails details = new ProductDetails(new Item(itemJson("gem")));
        assertEquals("gem", details.getProductId());
        assertEquals("A gem", details.getTitle());
        assertEquals("One gem", details.getDescription());
        assertEquals("EUR", details.getCurrency());
        assertEquals(990000.0, details.getPriceValue(), 0);
        assertEquals("0,99 €", details.getPriceText());
    }

}
