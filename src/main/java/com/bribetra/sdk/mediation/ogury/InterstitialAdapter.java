/*
 * Adapts the Presage SDK's interstitial to the mediation layer's interstitial adapter contract:
 * configure parses the ad unit, load creates a PresageInterstitial wired to one callback object,
 * and show displays it. The callback forwards SDK events to one of two listeners. Before a show it
 * uses the load listener, and after it the event listener, chosen by the shown flag that load
 * clears and show sets. A class-wide last-show timestamp enforces a 51-second gap after any show
 * of this class. During that gap isReady answers false, and a successful load is reported as a
 * failure, then announced later by a delayed runnable.
 */
package com.bribetra.sdk.mediation.ogury;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bribetra.sdk.exception.config.InvalidAdUnitConfigException;
import com.bribetra.sdk.exception.config.MissingAdUnitConfigException;
import com.bribetra.sdk.mediation.AdLoadListener;
import com.bribetra.sdk.mediation.AdUnitConfig;
import com.bribetra.sdk.mediation.AdapterError;
import com.bribetra.sdk.mediation.ErrorCode;
import com.bribetra.sdk.mediation.MediationProvider;
import com.bribetra.sdk.mediation.interstitial.InterstitialEventListener;
import com.bribetra.sdk.mediation.interstitial.InterstitialMediationAdapter;
import com.bribetra.sdk.model.ad.AdType;
import com.bribetra.sdk.util.ErrorReportingHelper;
import com.bribetra.sdk.util.Logger;

import io.presage.ads.PresageInterstitial;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class InterstitialAdapter implements InterstitialMediationAdapter {

    /**
     * Sends the deferred load success once the post-show gap has ended. It holds the adapter
     * weakly so a post delayed up to 51 s does not keep the adapter alive, and it does nothing if
     * the adapter was collected, destroyed or cannot show.
     */
    private static final class DelayedLoadRunnable implements Runnable {
        private WeakReference<InterstitialAdapter> ref = null;

        public DelayedLoadRunnable(InterstitialAdapter wrapped) {
            this.ref = new WeakReference<InterstitialAdapter>(wrapped);
        }

        @Override
        public final void run() {
            // Failures are logged and reported instead of thrown, since nothing above this on the
            // main looper would catch them.
            try {
                InterstitialAdapter adapter = this.ref.get();

                // isReady re-checks both the gap and canShow, so a load that went stale during the
                // wait is not announced.
                if (adapter != null && adapter.isReady()) {
                    AdLoadListener l = adapter.listener;
                    if (l != null) {
                        l.onAdLoaded();
                    }
                }
            } catch (Throwable t) {
                Logger.error("DelayedOnAdLoadedRunnable.run", t);
                ErrorReportingHelper.report("DelayedOnAdLoadedRunnable.run", AdType.INTERSTITIAL, t);
            }
        }
    }

    /**
     * Static, so every instance of this class shares the gap and the timestamp; the rewarded
     * adapter keeps its own separate pair.
     */
    private static long timeoutMillis = 51000L;
    private static long lastShowTime = 0L;

    /**
     * Returns the milliseconds left in the gap, never negative. For example, a show at T and a
     * call at T+20000 gives 51000 − 20000 = 31000, while at T+60000 the delta exceeds 51000 and it
     * returns 0. With lastShowTime still 0 the delta is the whole clock value, so it returns 0
     * until the first show.
     */
    private static long remainingTimeout() {
        long lastShowTimeDelta = System.currentTimeMillis() - InterstitialAdapter.lastShowTime;
        if (lastShowTimeDelta > InterstitialAdapter.timeoutMillis) {
            return 0;
        } else {
            return InterstitialAdapter.timeoutMillis - lastShowTimeDelta;
        }
    }

    private OguryProvider provider = null;
    Activity activity = null;
    private OguryAdUnitConfig config = null;
    private PresageInterstitial interstitial = null;
    private boolean shown = false;
    private AdLoadListener listener = null;
    private InterstitialEventListener callback = null;

    /**
     * One callback instance is reused by every interstitial that load creates, so all events read
     * the current listeners and the current shown flag.
     */
    private final PresageInterstitial.PresageInterstitialCallback interstitialCallback = new PresageInterstitial.PresageInterstitialCallback() {

        @Override
        public final void onAdAvailable() {
        }

        @Override
        public final void onAdClosed() {
            InterstitialEventListener c = callback;
            if (c != null) {
                c.onAdClosed(InterstitialAdapter.this);
            }
        }

        @Override
        public final void onAdDisplayed() {
            InterstitialEventListener c = callback;
            if (c != null) {
                c.onAdShown();
            }
        }

        @Override
        public final void onAdError(int code) {
            // The SDK's integer code is carried as the error's message text, with type UNKNOWN.
            AdapterError adapterError = new AdapterError(InterstitialAdapter.this, AdapterError.ErrorType.UNKNOWN, Integer.toString(code));

            // The shown flag picks exactly one target: the event listener after show, the load
            // listener before it.
            if (InterstitialAdapter.this.shown) {
                InterstitialEventListener c = callback;
                if (c != null) {
                    c.onAdError(InterstitialAdapter.this, adapterError);
                }
            }
            if (!InterstitialAdapter.this.shown) {
                AdLoadListener l = listener;
                if (l != null) {
                    l.onAdLoadFailed(adapterError);
                }
            }
        }

        @Override
        public final void onAdLoaded() {
            AdLoadListener l = listener;
            if (l != null) {
                // Avoid to call onAdLoaded when the timeout has not yet elapsed.
                long delay = remainingTimeout();
                // Inside the gap the load listener is told there is no inventory now. The runnable
                // posted for the remaining delay may later call onAdLoaded on the same listener,
                // so a listener can see a failure followed by a success for one load.
                if (delay > 0) {
                    Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.postDelayed(new DelayedLoadRunnable(InterstitialAdapter.this), delay);

                    AdapterError err = new AdapterError(InterstitialAdapter.this, AdapterError.ErrorType.NO_MORE_INVENTORY);
                    l.onAdLoadFailed(err);
                } else {
                    l.onAdLoaded();
                }
            }
        }

        @Override
        public final void onAdNotAvailable() {
            AdLoadListener l = InterstitialAdapter.this.listener;
            if (l != null) {
                // The SDK having nothing to serve maps to NO_MORE_INVENTORY.
                AdapterError err = new AdapterError(InterstitialAdapter.this, AdapterError.ErrorType.NO_MORE_INVENTORY);
                l.onAdLoadFailed(err);
            }
        }

    };

    public InterstitialAdapter(OguryProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void checkManifest() {
        // Uses the activity as the context, so it needs a non-null activity from creation or
        // setActivity.
        new ManifestSetup(this, this.activity).declareComponents();
    }

    @Override
    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void setLoadListener(AdLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setErrorCode(ErrorCode errorCode) {
    }

    @Override
    public final void setEventListener(InterstitialEventListener callback) {
        this.callback = callback;
    }

    @Override
    public final void configure(JSONObject adUnitConfig) throws InvalidAdUnitConfigException {
        // A null config fails as missing, while a present one whose fields cannot be read fails as
        // invalid inside the config constructor.
        if (adUnitConfig == null) {
            throw new MissingAdUnitConfigException("Ogury");
        }

        this.config = new OguryAdUnitConfig(adUnitConfig);
    }

    @Override
    public final boolean onVisibilityChanged(int visibility) {
        return false;
    }

    @Override
    public final AdUnitConfig getAdUnitConfig() {
        return this.config;
    }

    @Override
    public final void load() {
        // Each load builds a fresh interstitial; the previous one is replaced without being
        // destroyed here. Errors go to the load listener again until the next show.
        this.shown = false;
        // Without an "aui" key the interstitial is built from the activity alone.
        if (this.config.adUnitId != null) {
            this.interstitial = new PresageInterstitial(this.activity, this.config.adUnitId);
        } else {
            this.interstitial = new PresageInterstitial(this.activity);
        }
        this.interstitial.setPresageInterstitialCallback(this.interstitialCallback);
        this.interstitial.load();
    }

    @Override
    public final boolean isReady() {
        // The ternary applies to the whole && test: with no interstitial, or while the gap runs,
        // this is false; otherwise it is whatever canShow reports.
        return (this.interstitial != null && InterstitialAdapter.remainingTimeout() <= 0 ? this.interstitial.canShow() : false);
    }

    @Override
    public final void destroy() {
        // Clearing the field also makes isReady false, so a delayed runnable still pending
        // announces nothing.
        if (this.interstitial != null) {
            this.interstitial.destroy();
        }
        this.interstitial = null;
    }

    @Override
    public final MediationProvider getProvider() {
        return this.provider;
    }

    @Override
    public final void show() {
        // Set before showing so any error until the next load goes to the event listener instead of
        // the load listener. Requires load() to have run, otherwise interstitial is null.
        this.shown = true;
        // Starts the gap for every instance of this class, not just this one.
        InterstitialAdapter.lastShowTime = System.currentTimeMillis();

        this.interstitial.show();
    }

}
