/*
 * Acts as this network's entry point in the mediation layer. initialize parses the network config
 * and starts the Presage SDK with its key. The create methods hand out interstitial and rewarded
 * adapters bound to this provider, while the banner and native create methods return null.
 */
package com.bribetra.sdk.mediation.ogury;

import android.app.Activity;
import android.content.Context;

import com.bribetra.sdk.mediation.MediationProvider;
import com.bribetra.sdk.mediation.NetworkConfig;
import com.bribetra.sdk.mediation.banner.BannerMediationAdapter;
import com.bribetra.sdk.mediation.interstitial.InterstitialMediationAdapter;
import com.bribetra.sdk.mediation.nativead.NativeMediationAdapter;
import com.bribetra.sdk.mediation.rewarded.RewardedMediationAdapter;
import com.bribetra.sdk.model.HandledError;
import com.bribetra.sdk.model.ad.BannerSize;

import io.presage.Presage;

import org.json.JSONObject;

public final class OguryProvider implements MediationProvider {

    private OguryConfig config = null;

    public OguryProvider() {
        // Referencing the class literal makes a missing Presage library fail when this provider is
        // constructed rather than later.
        Presage.class.getSimpleName();
    }

    @Override
    public final BannerMediationAdapter createBannerAdapter(Context context, BannerSize size, boolean forTestPurposes) {
        return null;
    }

    @Override
    public final InterstitialMediationAdapter createInterstitialAdapter(Activity activity) {
        InterstitialAdapter adapter = new InterstitialAdapter(this);
        // Sets the package-private field directly, to the same effect as setActivity.
        adapter.activity = activity;

        return adapter;
    }

    @Override
    public final void preInitialize(Context context) {
    }

    @Override
    public final void initialize(Context context, JSONObject config) {
        // If parsing throws, config stays null, the SDK is not started and isInitialized stays
        // false.
        this.config = new OguryConfig(config);

        // Passes the application context rather than the caller's, since it outlives any single
        // activity.
        Presage.getInstance().setContext(context.getApplicationContext());
        Presage.getInstance().start(this.config.apiKey);
    }

    @Override
    public final void onHandledError(HandledError handledError) {
    }

    @Override
    public final boolean isInitialized() {
        // True once initialize has parsed a config; nothing else is checked.
        return (this.config != null);
    }

    @Override
    public final NetworkConfig getConfig() {
        return this.config;
    }

    @Override
    public final RewardedMediationAdapter createRewardedAdapter(Activity activity) {
        OptinVideoAdapter adapter = new OptinVideoAdapter(this);
        adapter.activity = activity;

        return adapter;
    }

    @Override
    public final String getSdkVersion(Context context) {
        return "2.2.11";
    }

    @Override
    public final NativeMediationAdapter createNativeAdapter(Context context) {
        return null;
    }

    @Override
    public final boolean isBeta() {
        return false;
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final String getNetworkName() {
        return "Ogury";
    }

}
