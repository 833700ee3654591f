/*
 * Loads and shows opt-in video ads for an activity. loadAd checks connectivity and SDK state, then
 * gets the profig on a background task, loading it from the repository and syncing once if it is
 * absent. It then requests "optin_video" ads and hands a non-empty result to the MRAID loader. The
 * loaded flag and the ads list link the load path to showAd, which needs loaded to be true, clears
 * it, subscribes each ad id to MRAID events and starts the interstitial activity. Results reach
 * the caller only through the optional callback, and each notification is skipped when no callback
 * is set.
 */
package io.presage.interstitial.optinvideo;

import android.app.Activity;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import io.presage.common.AdConfig;
import io.presage.common.PresageSdk;
import io.presage.common.connectivity.ConnectivityChecker;
import io.presage.common.network.AdRequester;
import io.presage.common.network.models.Ad;
import io.presage.common.network.models.AdsResponse;
import io.presage.common.profig.data.ProfigFullResponse;
import io.presage.common.profig.data.ProfigRepository;
import io.presage.common.profig.schedule.SdkInitCallback;
import io.presage.common.tracking.ActionEvent;
import io.presage.common.tracking.EventTracker;
import io.presage.common.tracking.TrackingEvent;
import io.presage.interstitial.InterstitialActivity;
import io.presage.mraid.MraidEvent;
import io.presage.mraid.MraidEventBus;
import io.presage.mraid.RewardMraidEvent;
import io.presage.mraid.core.MraidAdHost;
import io.presage.mraid.core.MraidAdLoader;
import io.presage.mraid.core.MraidConfigHolder;
import io.presage.mraid.core.MraidLoadCallback;
import io.presage.task.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Passes itself to mraidLoader.load as the MraidAdHost, and reportError is its part of that host
 * contract.
 */
public final class OptinVideoAdController implements MraidAdHost {

    /**
     * Built through the byte-argument constructor, the only public way to create a DefaultMarker.
     */
    public static final DefaultMarker defaultMarker = new DefaultMarker((byte) 0);
    private final Activity activity;
    private final MraidConfigHolder configHolder;
    private final ProfigRepository profigProvider;
    private final AdRequester adRequester;
    private final ConnectivityChecker connectivityChecker;
    private final EventTracker eventLogger;
    private final MraidEventBus mraidEventSender;
    private final MraidAdLoader mraidLoader;
    private final AdConfig adConfig;
    /**
     * May be null at any time; every notification below checks it first, so outcomes are silently
     * dropped without one.
     */
    private PresageOptinVideoCallback callback;
    /**
     * Set to true only by the MRAID onLoaded callback and cleared when showAd starts showing, so
     * one load allows at most one show.
     */
    private boolean loaded;
    /**
     * Starts as an empty string and is passed unchanged to fetchAds, so the setter decides what
     * the request carries, including null.
     */
    private String placementId;
    /**
     * Replaced by a copy in loadAds just before MRAID loading, and showAd subscribes and displays
     * exactly these ads.
     */
    private List<Ad> ads;

    private OptinVideoAdController(Activity activity, AdConfig adConfig, MraidConfigHolder configHolder, ProfigRepository profigProvider, EventTracker eventLogger, MraidEventBus mraidEventSender, MraidAdLoader mraidLoader, AdRequester adRequester, ConnectivityChecker connectivityChecker) {
        this.activity = activity;
        this.adConfig = adConfig;
        this.configHolder = configHolder;
        this.profigProvider = profigProvider;
        this.eventLogger = eventLogger;
        this.mraidEventSender = mraidEventSender;
        this.mraidLoader = mraidLoader;
        this.adRequester = adRequester;
        this.connectivityChecker = connectivityChecker;
        this.ads = new ArrayList();
        this.placementId = "";
    }

    /**
     * Uses the shared singletons plus a new loader, ad requester and connectivity checker built
     * from the same activity.
     */
    public OptinVideoAdController(Activity activity, AdConfig adConfig) {
        this(activity, adConfig, MraidConfigHolder.INSTANCE, ProfigRepository.INSTANCE, EventTracker.INSTANCE, MraidEventBus.INSTANCE, MraidAdLoader.Companion.create(activity), new AdRequester(activity), new ConnectivityChecker());
    }

    @Override
    public final void reportError() {
        if (this.callback != null) {
            this.callback.onAdError(4);
        }
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    public final void setCallback(PresageOptinVideoCallback presageOptinVideoCallback) {
        this.callback = presageOptinVideoCallback;
    }

    public final PresageOptinVideoCallback getCallback() {
        return this.callback;
    }

    private static boolean sdkNotInitialized() {
        return !PresageSdk.Companion.sdkIsInitialized();
    }

    public final void setPlacementId(String str) {
        this.placementId = str;
    }

    /**
     * When checkNetwork returns true it has already reported error 1, so nothing else runs.
     * Otherwise the SDK state picks one of three paths: defer, fail with 5, or fetch now.
     */
    public final void loadAd() {
        if (!checkNetwork()) {
            // Checked before sdkNotInitialized so that a load issued during initialisation waits
            // for it and is not rejected with error 5.
            if (PresageSdk.Companion.sdkInitIsInProgress()) {
                PresageSdk.Companion.setSdkCallback(new SdkInitCallback() {
                    @Override
                    public final void onInitialized() {
                        OptinVideoAdController.this.fetchProfigAndSync();
                    }
                });
            } else if (sdkNotInitialized()) {
                if (this.callback != null) {
                    this.callback.onAdError(5);
                }
            } else {
                fetchProfigAndSync();
            }
        }
    }

    /**
     * Runs getProfig through Task.run and passes its result to requestAds on success. No onError
     * handler is attached, so a failing task produces no callback.
     */
    private final void fetchProfigAndSync() {
        MraidConfigHolder.ensureInitialized();
        // Adapts requestAds to a Kotlin Function1, forwarding the profig, which may be null, and
        // returning Unit.
        final class OnProfigLoaded extends Lambda implements Function1 {
            @Override
            public final Object invoke(Object o) {
                handle((ProfigFullResponse) o);
                return Unit.INSTANCE;
            }

            private void handle(ProfigFullResponse profig) {
                OptinVideoAdController.this.requestAds(profig);
            }

            OnProfigLoaded() {
                super(1);
            }
        }
        // Reference to getProfig on the given controller, run off the caller's thread
        final class GetProfigReference extends FunctionReference implements Function0 {
            @Override
            public final Object invoke() {
                return handle();
            }

            private ProfigFullResponse handle() {
                return ((OptinVideoAdController) receiver).getProfig();
            }

            GetProfigReference(OptinVideoAdController controller) {
                super(0, controller);
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(OptinVideoAdController.class);
            }

            @Override
            public final String getName() {
                // invoke calls getProfig directly; these name and signature strings only describe
                // the reference through reflection.
                return "getProfigAndSyncIfNeeded";
            }

            @Override
            public final String getSignature() {
                return "getProfigAndSyncIfNeeded()Lio/presage/common/profig/data/ProfigFullResponse;";
            }
        }
        Task.Companion.run(new GetProfigReference(this)).onSuccess(new OnProfigLoaded());
    }

    /**
     * Blocking: reads the stored profig and, only when none exists, syncs once and reads again.
     * The result can still be null, which requestAds reports as error 3.
     */
    private final ProfigFullResponse getProfig() {
        ProfigFullResponse profig = ProfigRepository.loadProfig(this.activity);
        if (profig != null) {
            return profig;
        }
        ProfigRepository.syncProfig(this.activity);
        return ProfigRepository.loadProfig(this.activity);
    }

    /**
     * Checks run in order: a null profig gives error 3, and a disabled one gives error 2. Only an
     * enabled profig tracks LOAD and starts the ad request.
     */
    private final void requestAds(ProfigFullResponse profig) {
        if (profig == null) {
            if (this.callback != null) {
                this.callback.onAdError(3);
            }
        } else if (!profig.isEnabled()) {
            if (this.callback != null) {
                this.callback.onAdError(2);
            }
        } else {
            EventTracker.track((TrackingEvent) new ActionEvent("LOAD"));
            final class OnAdsResponse extends Lambda implements Function1 {
                @Override
                public final Object invoke(Object o) {
                    handle((AdsResponse) o);
                    return Unit.INSTANCE;
                }

                private void handle(AdsResponse response) {
                    // onAdAvailable fires before any content is loaded, so it can still be
                    // followed by onAdNotLoaded or error 0 from loadAds.
                    if (!response.getAds().isEmpty()) {
                        PresageOptinVideoCallback adCallback = OptinVideoAdController.this.getCallback();
                        if (adCallback != null) {
                            adCallback.onAdAvailable();
                        }
                        OptinVideoAdController.this.loadAds(CollectionsKt.toMutableList(response.getAds()));
                    } else {
                        PresageOptinVideoCallback adCallback = OptinVideoAdController.this.getCallback();
                        if (adCallback != null) {
                            adCallback.onAdNotAvailable();
                        }
                    }
                }

                OnAdsResponse() {
                    super(1);
                }
            }
            final class OnAdsRequestError extends Lambda implements Function1 {
                @Override
                public final Object invoke(Object o) {
                    handle();
                    return Unit.INSTANCE;
                }

                private void handle() {
                    PresageOptinVideoCallback adCallback = OptinVideoAdController.this.getCallback();
                    if (adCallback != null) {
                        adCallback.onAdError(0);
                    }
                }

                OnAdsRequestError() {
                    super(1);
                }
            }
            // A failed request reports error 0; a successful one goes to OnAdsResponse, which
            // splits on an empty ad list.
            this.adRequester.fetchAds("optin_video", this.adConfig, this.placementId).onError(new OnAdsRequestError()).onSuccess(new OnAdsResponse());
        }
    }

    private final void loadAds(List<Ad> list) {
        // A single ad without content fails the whole load
        Iterator<Ad> it = list.iterator();
        // Stops at the first ad whose content is empty. For contents "x", "", "y" the loop breaks
        // on the second ad and reports onAdNotLoaded, leaving ads and loaded untouched.
        boolean hasEmptyContent = false;
        while (true) {
            if (it.hasNext()) {
                if (it.next().getContent().length() == 0) {
                    hasEmptyContent = true;
                    break;
                }
            } else {
                break;
            }
        }
        if (hasEmptyContent) {
            if (this.callback != null) {
                this.callback.onAdNotLoaded();
                return;
            }
            return;
        }
        // Stored before loading starts; if loading fails the copy stays, but loaded remains false,
        // so showAd still refuses it.
        this.ads = CollectionsKt.toMutableList(list);
        this.mraidLoader.load(this, list, new MraidLoadCallback() {
            @Override
            public final void onLoaded() {
                OptinVideoAdController.this.loaded = true;
                if (OptinVideoAdController.this.callback != null) {
                    OptinVideoAdController.this.callback.onAdLoaded();
                }
            }

            @Override
            public final void onLoadFailed() {
                if (OptinVideoAdController.this.callback != null) {
                    OptinVideoAdController.this.callback.onAdError(0);
                }
            }
        });
    }

    /**
     * Checks run in this order: SDK not initialised (5), nothing loaded (onAdNotLoaded), no profig
     * (3), profig disabled (2), no network (1). Only when all pass is the ad shown.
     */
    public final void showAd() {
        if (sdkNotInitialized()) {
            if (this.callback != null) {
                this.callback.onAdError(5);
            }
            return;
        }
        // Unlike the load path, this only reads the stored profig and never syncs, so an absent
        // profig fails with error 3 here.
        MraidConfigHolder.ensureInitialized();
        ProfigFullResponse profig = ProfigRepository.loadProfig(this.activity);
        if (!this.loaded) {
            if (this.callback != null) {
                this.callback.onAdNotLoaded();
            }
        } else if (profig == null) {
            if (this.callback != null) {
                this.callback.onAdError(3);
            }
        } else if (!profig.isEnabled()) {
            if (this.callback != null) {
                this.callback.onAdError(2);
            }
        } else if (!checkNetwork()) {
            EventTracker.track((TrackingEvent) new ActionEvent("SHOW"));
            // Cleared before the activity starts, so a second showAd call reports onAdNotLoaded
            // until a new load completes.
            this.loaded = false;
            // Reference to handleMraidEvent on the given controller
            final class MraidEventReference extends FunctionReference implements Function1 {
                @Override
                public final Object invoke(Object o) {
                    handle((MraidEvent) o);
                    return Unit.INSTANCE;
                }

                private void handle(MraidEvent event) {
                    ((OptinVideoAdController) receiver).handleMraidEvent(event);
                }

                MraidEventReference(OptinVideoAdController controller) {
                    super(1, controller);
                }

                @Override
                public final KDeclarationContainer getOwner() {
                    return Reflection.getOrCreateKotlinClass(OptinVideoAdController.class);
                }

                @Override
                public final String getName() {
                    return "sendShowEvent";
                }

                @Override
                public final String getSignature() {
                    return "sendShowEvent(Lio/presage/mraid/MraidEvent;)V";
                }
            }
            // Each ad id gets its own reference to this controller, so events for any shown ad
            // reach handleMraidEvent.
            Iterator<Ad> it = this.ads.iterator();
            while (it.hasNext()) {
                MraidEventBus.subscribe(it.next().getId(), new MraidEventReference(this));
            }
            InterstitialActivity.Companion.start(this.activity, this.ads);
        }
    }

    /**
     * Returns true when no network is available, after reporting error 1; callers continue only
     * when it returns false.
     */
    private final boolean checkNetwork() {
        if (ConnectivityChecker.isNetworkAvailable(this.activity)) {
            return false;
        }
        if (this.callback != null) {
            this.callback.onAdError(1);
        }
        return true;
    }

    /**
     * Name checks use Intrinsics.areEqual, so a null name does not throw. They run before the
     * reward type check, so a RewardMraidEvent named "impression" counts as a display. Any other
     * event is ignored.
     */
    private final void handleMraidEvent(MraidEvent event) {
        if (Intrinsics.areEqual(event.getName(), "impression")) {
            if (this.callback != null) {
                this.callback.onAdDisplayed();
            }
        } else if (Intrinsics.areEqual(event.getName(), "adClosed")) {
            if (this.callback != null) {
                this.callback.onAdClosed();
            }
        } else if (event instanceof RewardMraidEvent) {
            if (this.callback != null) {
                this.callback.onAdRewarded(((RewardMraidEvent) event).getReward());
            }
        }
    }

    /**
     * Has no state; its only public constructor takes a byte that it ignores and calls the private
     * one.
     */
    public static final class DefaultMarker {
        private DefaultMarker() {
        }

        public DefaultMarker(byte b) {
            this();
        }
    }
}
