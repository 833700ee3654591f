/*
 * Drives an OguryProvider as the SDK's core would, under Robolectric, and prints every callback
 * through one Printer that implements all three listener interfaces. The provider is initialized
 * with a key before any adapter exists; each adapter is then configured with an ad unit id, given
 * its listeners and loaded, and it is shown only when isReady reports an ad. The manifest check
 * runs last, and ShadowLog.stream sends its Log output to standard output next to the printed
 * callbacks.
 */
package com.bribetra.sdk.mediation.ogury;

import android.app.Activity;

import com.bribetra.sdk.mediation.AdLoadListener;
import com.bribetra.sdk.mediation.AdapterError;
import com.bribetra.sdk.mediation.interstitial.InterstitialEventListener;
import com.bribetra.sdk.mediation.interstitial.InterstitialMediationAdapter;
import com.bribetra.sdk.mediation.rewarded.RewardedEventListener;
import com.bribetra.sdk.mediation.rewarded.RewardedMediationAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The ad SDK's core, as far as the Ogury adapter needs one: starts the network, loads and shows an
 * interstitial and a rewarded video, checks the app's manifest, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class OguryExample {

    /**
     * One object is the load listener and the event listener for both formats; the overloads of
     * onAdClosed and onAdError differ by adapter type.
     */
    private static final class Printer implements AdLoadListener, InterstitialEventListener, RewardedEventListener {
        @Override public void onAdLoaded() { System.out.println("onAdLoaded"); }
        /**
         * message can be null and then prints as "null".
         */
        @Override public void onAdLoadFailed(AdapterError error) { System.out.println("onAdLoadFailed " + error.type + " " + error.message); }
        @Override public void onAdShown() { System.out.println("onAdShown"); }
        @Override public void onAdRewarded() { System.out.println("onAdRewarded"); }
        @Override public void onAdClosed(InterstitialMediationAdapter adapter) { System.out.println("onAdClosed (interstitial)"); }
        @Override public void onAdClosed(RewardedMediationAdapter adapter) { System.out.println("onAdClosed (rewarded)"); }
        @Override public void onAdError(InterstitialMediationAdapter adapter, AdapterError error) { System.out.println("onAdError " + error.message); }
        @Override public void onAdError(RewardedMediationAdapter adapter, AdapterError error) { System.out.println("onAdError " + error.message); }
    }

    @Test
    public void run() throws Exception {
        // Set before anything logs, so every Log call from here on also reaches System.out.
        ShadowLog.stream = System.out;
        // setup() takes the activity through create, start and resume, so the adapters get a
        // running activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Printer printer = new Printer();

        OguryProvider provider = new OguryProvider();
        // "k" carries the network key; OguryProviderTest expects initialize to fail without it.
        provider.initialize(activity, new JSONObject().put("k", "example-key"));
        System.out.println("Ogury " + provider.getSdkVersion(activity) + " initialized: " + provider.isInitialized());

        InterstitialMediationAdapter interstitial = provider.createInterstitialAdapter(activity);
        // "aui" carries the ad unit id that configure reads.
        interstitial.configure(new JSONObject().put("aui", "example-interstitial"));
        interstitial.setLoadListener(printer);
        interstitial.setEventListener(printer);
        interstitial.load();
        // show is called only after isReady confirms an ad, because load reports its result
        // through the listener rather than by a return value.
        if (interstitial.isReady()) {
            interstitial.show();
        }

        RewardedMediationAdapter rewarded = provider.createRewardedAdapter(activity);
        rewarded.configure(new JSONObject().put("aui", "example-rewarded"));
        rewarded.setLoadListener(printer);
        rewarded.setEventListener(printer);
        rewarded.load();
        if (rewarded.isReady()) {
            rewarded.show();
        }

        // checkManifest returns nothing; any problems it finds appear only in the log, which
        // ShadowLog.stream prints.
        interstitial.checkManifest();
    }

}
