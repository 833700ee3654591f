package io.presage.ads;

import android.content.Context;

import io.presage.ads.optinvideo.RewardItem;

/**
 * Stand-in for the Ogury (Presage) SDK's rewarded (opt-in) video (see PresageAd): a shown video
 * rewards before it closes.
 */
public class PresageOptinVideo extends PresageAd {

    public interface PresageOptinVideoCallback extends PresageInterstitial.PresageInterstitialCallback {
        void onAdRewarded(RewardItem item);
    }

    private PresageOptinVideoCallback optinCallback;

    public PresageOptinVideo(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    public void setPresageOptinVideoCallback(PresageOptinVideoCallback callback) {
        this.optinCallback = callback;
        this.callback = callback;
    }

    @Override
    void onWatched() {
        optinCallback.onAdRewarded(new RewardItem());
    }

}
