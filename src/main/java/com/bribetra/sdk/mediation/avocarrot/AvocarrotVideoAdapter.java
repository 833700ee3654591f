/*
 * Loads and shows Avocarrot rewarded video through VideoAdPool. loadPlacementConfig and an
 * Activity (set by the parent adapter or by setActivity) must be in place before loadAd. Load
 * success or failure goes to errorMapper, which holds the AdLoadListener given to setLoadListener,
 * while open, click, complete and close events go to the rewarded listener when one is set.
 * isReady checks the stored VideoAd, and destroy releases it and clears the reference.
 */
package com.bribetra.sdk.mediation.avocarrot;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.bribetra.sdk.errors.config.PlacementConfigException;
import com.bribetra.sdk.mediation.AdLoadListener;
import com.bribetra.sdk.mediation.MediationAdapter;
import com.bribetra.sdk.mediation.MediationEventListener;
import com.bribetra.sdk.mediation.PlacementConfig;
import com.bribetra.sdk.mediation.rewarded.RewardedAdapterListener;
import com.bribetra.sdk.mediation.rewarded.RewardedMediationAdapter;
import com.avocarrot.sdk.mediation.ResponseStatus;
import com.avocarrot.sdk.video.VideoAd;
import com.avocarrot.sdk.video.VideoAdPool;
import com.avocarrot.sdk.video.listeners.VideoAdCallback;

import java.util.HashMap;

import org.json.JSONObject;

public final class AvocarrotVideoAdapter implements RewardedMediationAdapter {

    private AvocarrotAdapter adapter = null;
    /**
     * Package-visible so AvocarrotAdapter can set it right after construction; loadAd and
     * checkIntegration both read it.
     */
    Activity activity = null;
    /**
     * Null before loadAd and after destroy; isReady treats null as not ready.
     */
    private VideoAd videoAd = null;
    private AvocarrotPlacementConfig config = null;

    AvocarrotErrorMapper errorMapper = new AvocarrotErrorMapper(this);
    RewardedAdapterListener listener = null;

    public AvocarrotVideoAdapter(AvocarrotAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Load outcomes go only to errorMapper; the remaining events are dropped while no rewarded
     * listener is set.
     */
    private final VideoAdCallback adCallback = new VideoAdCallback() {
        @Override
        public void onAdLoaded(VideoAd videoAd) {
            errorMapper.onLoaded();
        }

        @Override
        public void onAdFailed(VideoAd videoAd, ResponseStatus responseStatus) {
            errorMapper.onLoadFailed(responseStatus);
        }

        @Override
        public void onAdCompleted(VideoAd videoAd) {
            if (listener != null) {
                listener.onVideoCompleted();
            }
        }

        @Override
        public void onAdClicked(VideoAd videoAd) {
            if (listener != null) {
                listener.onAdClicked(AvocarrotVideoAdapter.this);
            }
        }

        @Override
        public void onAdClosed(VideoAd videoAd) {
            if (listener != null) {
                listener.onAdClosed(AvocarrotVideoAdapter.this);
            }
        }

        @Override
        public void onAdOpened(VideoAd videoAd) {
            if (listener != null) {
                listener.onAdShown();
            }
        }
    };

    @Override
    public PlacementConfig getPlacementConfig() {
        return this.config;
    }

    @Override
    public MediationAdapter getMediationAdapter() {
        return this.adapter;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void loadAd() {
        // Needs config and activity set first. The returned VideoAd is stored at once, and isReady
        // also asks the ad itself, so a stored but not yet loaded ad reads as not ready.
        this.videoAd = VideoAdPool.load(this.activity,
                this.config.placementId,
                false,
                this.adCallback);
    }

    @Override
    public boolean isReady() {
        return this.videoAd != null && this.videoAd.isReady();
    }

    @Override
    public void destroy() {
        if (this.videoAd != null) {
            // The SDK ad is told its activity is destroyed; the reference is cleared even when it
            // was already null, so destroy can run more than once.
            this.videoAd.onActivityDestroyed();
        }
        this.videoAd = null;
    }

    @Override
    public void show() {
        // Call only after isReady returns true; before loadAd or after destroy the field is null.
        this.videoAd.showAd();
    }

    @Override
    public void loadPlacementConfig(JSONObject json) throws PlacementConfigException {
        this.config = new AvocarrotPlacementConfig(json);
    }

    @Override
    public void setEventListener(MediationEventListener listener) {
    }

    @Override
    public void setRewardedListener(RewardedAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isUnsupportedSdkVersion(int currentSDKVersion) {
        return false;
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void checkIntegration() {
        // Uses the activity field, so it checks against whichever Activity was set last, then
        // requires the SDK's VAST activity in the manifest with these default attributes.
        AvocarrotActivityLauncher launcher = new AvocarrotActivityLauncher(this, activity);
        launcher.verify();

        HashMap<String, String> defaultAttributesMap = new HashMap<>();
        defaultAttributesMap.put("android:configChanges", "orientation|screenSize");
        defaultAttributesMap.put("android:theme", "@android:style/Theme.NoTitleBar.Fullscreen");

        launcher.manifestChecker.requireActivity("com.avocarrot.sdk.video.vast.VastActivity", defaultAttributesMap);
    }

    @Override
    public void setLoadListener(AdLoadListener callback) {
        // The load listener lives on errorMapper, which receives the load results from adCallback.
        errorMapper.callback = callback;
    }
}
