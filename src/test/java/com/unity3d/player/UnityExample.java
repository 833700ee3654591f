/*
 * Walks through the consent binding and the purchase activity the way the engine's scripts call
 * them, printing as it goes instead of asserting. askForConsent sends Robolectric's log to
 * standard output so the binding's "Unity" messages appear among the narration lines.
 * buyInTheStore subscribes callbacks that print each event and then prints the return value of
 * each call.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.bribetra.sdk.unity.BribeTraUserConsentBinding;
import com.miberix.unity_in_app_purchase.Commerce;
import com.miberix.unity_in_app_purchase.InAppCallbacks;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Unity's part: calls the game's Java side as the engine's scripts do, and prints what the scene
 * receives (the lines tagged "Unity").
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void askForConsent() {
        // Without this, the "Unity" log lines from UnitySendMessage would not appear in the
        // printed output.
        ShadowLog.stream = System.out;
        // The consent dialog needs a running activity, so one is built before ask().
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();

        BribeTraUserConsentBinding consent = new BribeTraUserConsentBinding();
        consent.ask();
        System.out.println("The user accepts in the dialog.");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run, so the accept message prints before the next narration
        // line.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("The game's settings screen declines.");
        // This outcome comes from a direct call, without any dialog.
        consent.setDeclined();
    }

    @Test
    public void buyInTheStore() {
        Commerce commerce = Robolectric.buildActivity(Commerce.class).setup().get();
        // The key here is a plain string, not the Base64 RSA key that CommerceTest passes to init.
        commerce.init("the-game's-public-key");
        // These callbacks print with a "Unity:" prefix because they are called directly and do not
        // go through the logged UnitySendMessage.
        commerce.subscribe(new InAppCallbacks() {
            @Override public void onBillingInitialized() { System.out.println("Unity: onBillingInitialized"); }
            @Override public void onBillingError(int errorCode) { System.out.println("Unity: onBillingError " + errorCode); }
            @Override public void onProductDetailsFetched(String productId, String data) { System.out.println("Unity: onProductDetailsFetched " + productId + " " + data); }
            @Override public void onProductPurchased(String productId, String data) { System.out.println("Unity: onProductPurchased " + productId + " " + data); }
            @Override public void onProductConsumed(String productId) { System.out.println("Unity: onProductConsumed " + productId); }
            @Override public void onPurchaseHistoryRestored(ArrayList<String> secureKeys) { System.out.println("Unity: onPurchaseHistoryRestored " + secureKeys); }
        });
        System.out.println("In-app purchase available: " + commerce.isInAppPurchaseAvailable());
        System.out.println("getProductDetails: " + commerce.getProductDetails("gems_100"));
        // The returned booleans are printed as they are; no purchase screen is answered, so no
        // purchase callback follows from this call.
        System.out.println("purchase: " + commerce.purchase("gems_100"));
    }

}
