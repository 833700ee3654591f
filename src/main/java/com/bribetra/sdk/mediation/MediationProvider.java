/*
 * Declares what each ad network offers the SDK's core: one adapter factory per ad format, start-up
 * calls that take a context and the network's JSON config, handling of errors the core reports,
 * and queries about the network's state, name and SDK version. Banner and native adapters are
 * built from a plain Context, interstitial and rewarded ones from an Activity. Each created
 * adapter can hand its provider back through MediationAdapter.getProvider.
 */
package com.bribetra.sdk.mediation;

import android.app.Activity;
import android.content.Context;

import com.bribetra.sdk.mediation.banner.BannerMediationAdapter;
import com.bribetra.sdk.mediation.interstitial.InterstitialMediationAdapter;
import com.bribetra.sdk.mediation.nativead.NativeMediationAdapter;
import com.bribetra.sdk.mediation.rewarded.RewardedMediationAdapter;
import com.bribetra.sdk.model.HandledError;
import com.bribetra.sdk.model.ad.BannerSize;

import org.json.JSONObject;

/**
 * One ad network as the SDK's core sees it: started once with its network config, it creates the
 * ad-unit adapters.
 */
public interface MediationProvider {

    BannerMediationAdapter createBannerAdapter(Context context, BannerSize size, boolean forTestPurposes);

    InterstitialMediationAdapter createInterstitialAdapter(Activity activity);

    RewardedMediationAdapter createRewardedAdapter(Activity activity);

    NativeMediationAdapter createNativeAdapter(Context context);

    void preInitialize(Context context);

    void initialize(Context context, JSONObject config);

    void onHandledError(HandledError handledError);

    boolean isInitialized();

    NetworkConfig getConfig();

    String getSdkVersion(Context context);

    boolean isBeta();

    boolean isAvailable();

    String getNetworkName();

}
