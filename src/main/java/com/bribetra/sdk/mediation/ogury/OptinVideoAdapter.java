/*
 * Adapts the Presage SDK's rewarded video in the same way as the interstitial adapter. configure
 * requires an ad unit id, load creates a PresageOptinVideo wired to one shared callback, and show
 * displays it. Events go to the load listener before a show and to the rewarded event listener
 * after it, switched by the shown flag, and the callback also forwards rewards. A class-wide
 * last-show timestamp blocks readiness for 51 seconds after any rewarded show. A load success
 * inside that window is reported as a failure and re-announced by a delayed runnable.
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
import com.bribetra.sdk.mediation.rewarded.RewardedEventListener;
import com.bribetra.sdk.mediation.rewarded.RewardedMediationAdapter;
import com.bribetra.sdk.model.ad.AdType;
import com.bribetra.sdk.util.ErrorReportingHelper;
import com.bribetra.sdk.util.Logger;

import io.presage.ads.PresageOptinVideo;
import io.presage.ads.optinvideo.RewardItem;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class OptinVideoAdapter implements RewardedMediationAdapter {

	/**
	 * Re-announces a load after the gap through a weak reference, so an adapter collected or
	 * destroyed in the meantime gets no call.
	 */
	private static final class DelayedLoadRunnable implements Runnable {
		private WeakReference<OptinVideoAdapter> ref = null;

		public DelayedLoadRunnable(OptinVideoAdapter wrapped) {
			this.ref = new WeakReference<OptinVideoAdapter>(wrapped);
		}

		@Override
		public final void run() {
			// Catches everything, since it runs on the main looper with nothing above it to handle
			// a throw.
			try {
				OptinVideoAdapter adapter = this.ref.get();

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
	 * Separate from the interstitial adapter's pair, so an interstitial show does not delay
	 * rewarded readiness, nor the other way round.
	 */
	private static long timeoutMillis = 51000L;
	private static long lastShowTime = 0L;

	/**
	 * For example, a show at T and a call at T+45000 returns 6000, while a call at T+51001 or
	 * later returns 0.
	 */
	private static long remainingTimeout() {
		long lastShowTimeDelta = System.currentTimeMillis() - OptinVideoAdapter.lastShowTime;
		if (lastShowTimeDelta > OptinVideoAdapter.timeoutMillis) {
			return 0;
		} else {
			return OptinVideoAdapter.timeoutMillis - lastShowTimeDelta;
		}
	}

	private OguryAdUnitConfig config = null;
	private OguryProvider provider = null;
	Activity activity = null;
	private PresageOptinVideo optinVideo = null;
	private boolean shown = false;
	private AdLoadListener listener = null;
	private RewardedEventListener callback = null;

	private final PresageOptinVideo.PresageOptinVideoCallback optinCallback = new PresageOptinVideo.PresageOptinVideoCallback() {

		@Override
		public final void onAdRewarded(RewardItem item) {
			// The RewardItem is not forwarded; the listener only learns that a reward happened.
			RewardedEventListener c = callback;
			if (c != null) {
				c.onAdRewarded();
			}
		}

		@Override
		public final void onAdAvailable() {
		}

		@Override
		public final void onAdClosed() {
			RewardedEventListener c = callback;
			if (c != null) {
				c.onAdClosed(OptinVideoAdapter.this);
			}
		}

		@Override
		public final void onAdDisplayed() {
			RewardedEventListener c = callback;
			if (c != null) {
				c.onAdShown();
			}
		}

		@Override
		public final void onAdError(int code) {
			AdapterError adapterError = new AdapterError(OptinVideoAdapter.this, AdapterError.ErrorType.UNKNOWN, Integer.toString(code));

			// Before the first show, and again after each load, errors count as load failures;
			// after show they are display errors.
			if (OptinVideoAdapter.this.shown) {
				RewardedEventListener c = callback;
				if (c != null) {
					c.onAdError(OptinVideoAdapter.this, adapterError);
				}
			}
			if (!OptinVideoAdapter.this.shown) {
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
				// A success inside the gap becomes an immediate NO_MORE_INVENTORY failure plus a
				// delayed onAdLoaded, which the runnable sends only if isReady holds by then.
				if (delay > 0) {
					Handler uiHandler = new Handler(Looper.getMainLooper());
					uiHandler.postDelayed(new DelayedLoadRunnable(OptinVideoAdapter.this), delay);

					AdapterError err = new AdapterError(OptinVideoAdapter.this, AdapterError.ErrorType.NO_MORE_INVENTORY);
					l.onAdLoadFailed(err);
				} else {
					l.onAdLoaded();
				}
			}
		}

		@Override
		public final void onAdNotAvailable() {
			AdLoadListener l = OptinVideoAdapter.this.listener;
			if (l != null) {
				AdapterError err = new AdapterError(OptinVideoAdapter.this, AdapterError.ErrorType.NO_MORE_INVENTORY);
				l.onAdLoadFailed(err);
			}
		}

	};

	public OptinVideoAdapter(OguryProvider provider) {
		this.provider = provider;
	}

	@Override
	public final void checkManifest() {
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
	public final void setEventListener(RewardedEventListener callback) {
		this.callback = callback;
	}

	@Override
	public final void configure(JSONObject adUnitConfig) throws InvalidAdUnitConfigException {
		if (adUnitConfig == null) {
			throw new MissingAdUnitConfigException("Ogury");
		}

		this.config = new OguryAdUnitConfig(adUnitConfig);

		// Unlike the interstitial adapter, this adapter requires an id, so load can pass it
		// straight to the constructor.
		if (this.config.adUnitId == null) {
			throw new InvalidAdUnitConfigException("Ogury", "Missing ad unit id.");
		}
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
		// Relies on configure having succeeded; config and adUnitId must be non-null. Errors go to
		// the load listener again until the next show.
		this.shown = false;
		this.optinVideo = new PresageOptinVideo(this.activity, this.config.adUnitId);
		this.optinVideo.setPresageOptinVideoCallback(this.optinCallback);
		this.optinVideo.load();
	}

	@Override
	public final boolean isReady() {
		// False while the gap runs even if the video has loaded; otherwise canShow decides.
		return (this.optinVideo != null && OptinVideoAdapter.remainingTimeout() <= 0 ? this.optinVideo.canShow() : false);
	}

	@Override
	public final void destroy() {
		if (this.optinVideo != null) {
			this.optinVideo.destroy();
		}
		// With the field cleared, isReady is false and a pending runnable stays silent.
		this.optinVideo = null;
	}

	@Override
	public final MediationProvider getProvider() {
		return this.provider;
	}

	@Override
	public final void show() {
		// Marks the adapter before showing so errors until the next load are routed to the event
		// listener. Needs a prior load().
		this.shown = true;
		// Shared by all rewarded adapter instances.
		OptinVideoAdapter.lastShowTime = System.currentTimeMillis();

		this.optinVideo.show();
	}

}
