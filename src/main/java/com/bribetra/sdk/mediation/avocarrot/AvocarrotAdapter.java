/*
 * Connects the Avocarrot SDK to the mediation layer. It keeps the network-level config parsed from
 * JSON, forwards user birthday and gender to the SDK's static setters, and builds the per-format
 * adapters (interstitial, banner, rewarded, native), each holding this instance as its parent.
 * isConfigured reports true only after loadNetworkConfig has parsed a config, so config must be
 * loaded before getNetworkConfig is relied on. The interstitial and rewarded adapters get their
 * Activity through a field set after construction, not through their constructors.
 */
package com.bribetra.sdk.mediation.avocarrot;

import android.app.Activity;
import android.content.Context;

import com.bribetra.sdk.errors.config.NetworkConfigException;
import com.bribetra.sdk.mediation.MediationAdapter;
import com.bribetra.sdk.mediation.NetworkConfig;
import com.bribetra.sdk.mediation.banner.BannerMediationAdapter;
import com.bribetra.sdk.mediation.interstitial.InterstitialMediationAdapter;
import com.bribetra.sdk.mediation.nativead.NativeMediationAdapter;
import com.bribetra.sdk.mediation.rewarded.RewardedMediationAdapter;
import com.bribetra.sdk.model.UserInfo;
import com.bribetra.sdk.model.ad.BannerSize;
import com.avocarrot.sdk.Avocarrot;
import com.avocarrot.sdk.mediation.Gender;

import org.json.JSONObject;

public final class AvocarrotAdapter implements MediationAdapter {

    /**
     * Null until loadNetworkConfig parses a config; isConfigured and getNetworkConfig both read it
     * directly.
     */
    private AvocarrotAdapterConfig config = null;

    public AvocarrotAdapter() {
        // References the SDK class so that a missing Avocarrot SDK fails here.
        Avocarrot.class.getSimpleName();
    }

    @Override
    public String getNetworkName() {
        return "Avocarrot";
    }

    /**
     * Left empty: no SDK call is made at initialization.
     */
    @Override
    public void initialize(Context context) {
    }

    @Override
    public void loadNetworkConfig(Context context, JSONObject json) throws NetworkConfigException {
        // If the JSON lacks the key entry, the config constructor throws before the assignment
        // runs, so the previous config (possibly null) is kept.
        this.config = new AvocarrotAdapterConfig(json);
    }

    @Override
    public boolean isConfigured() {
        return this.config != null;
    }

    @Override
    public NetworkConfig getNetworkConfig() {
        return this.config;
    }

    @Override
    public void setUserInfo(UserInfo settings) {
        // Each attribute is sent only when set, so a null birthday or gender makes no SDK call at
        // all.
        if (settings.birthday != null) {
            Avocarrot.setUserBirthday(settings.getBirthdayDate());
        }
        if (settings.gender != null) {
            // Any gender value other than MALE or FEMALE falls through the switch with no SDK
            // call.
            switch (settings.gender) {
                case MALE:
                    Avocarrot.setUserGender(Gender.MALE);
                    break;
                case FEMALE:
                    Avocarrot.setUserGender(Gender.FEMALE);
                    break;
            }
        }
    }

    @Override
    public String getSdkVersion(Context context) {
        return Avocarrot.sdkVersion();
    }

    @Override
    public boolean requiresMainThread() {
        // False tells callers this adapter may be driven off the main thread.
        return false;
    }

    @Override
    public boolean supportsUserTargeting() {
        return true;
    }

    @Override
    public InterstitialMediationAdapter createInterstitialAdapter(Activity activity) {
        // The activity is set on a package-visible field after construction rather than passed to
        // the constructor.
        AvocarrotInterstitialAdapter interstitial = new AvocarrotInterstitialAdapter(this);
        interstitial.activity = activity;
        return interstitial;
    }

    @Override
    public BannerMediationAdapter createBannerAdapter(Context context, BannerSize adSize, boolean atTop) {
        return new AvocarrotBannerAdapter(this, context, adSize, atTop);
    }

    @Override
    public RewardedMediationAdapter createRewardedAdapter(Activity activity) {
        // Same pattern as the interstitial: the activity field is filled in after construction;
        // the video adapter also offers setActivity to replace it later.
        AvocarrotVideoAdapter reward = new AvocarrotVideoAdapter(this);
        reward.activity = activity;
        return reward;
    }

    @Override
    public NativeMediationAdapter createNativeAdapter(Context context) {
        return new AvocarrotNativeAdapter(this, context);
    }
}
