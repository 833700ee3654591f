/*
 * Loads Avocarrot native asset ads and turns each into a MediationNativeAd for the mediation
 * layer. loadPlacementConfig must run first, since loadAd reads the placement id from the config.
 * loadAd asks the SDK pool for an ad; the shared callback then copies title, text, call to action,
 * rating, icon, cover and AdChoices icon into a wrapper passed to notifyLoaded, or reports a
 * mapped failure. link registers a host view group with the SDK ad for impressions and clicks,
 * unlink unregisters and destroys it, and destroyAdObject frees the SDK object and drops it from
 * loadedAds.
 */
package com.bribetra.sdk.mediation.avocarrot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.bribetra.sdk.AdChoicesView;
import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.errors.config.PlacementConfigException;
import com.bribetra.sdk.mediation.MediationAdapter;
import com.bribetra.sdk.mediation.MediationEventListener;
import com.bribetra.sdk.mediation.PlacementConfig;
import com.bribetra.sdk.mediation.nativead.AbstractNativeMediationAdapter;
import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.mediation.nativead.NativeAdapterListener;
import com.bribetra.sdk.model.ad.RenderingParams;
import com.bribetra.sdk.ui.nativead.template.style.TemplateStyle;
import com.bribetra.sdk.util.Logger;
import com.bribetra.sdk.util.view.ViewFinder;
import com.avocarrot.sdk.mediation.ResponseStatus;
import com.avocarrot.sdk.nativeassets.NativeAssetsAd;
import com.avocarrot.sdk.nativeassets.NativeAssetsAdPool;
import com.avocarrot.sdk.nativeassets.NativeAssetsConfig;
import com.avocarrot.sdk.nativeassets.listeners.NativeAssetsAdCallback;
import com.avocarrot.sdk.nativeassets.model.AdChoice;
import com.avocarrot.sdk.nativeassets.model.Image;
import com.avocarrot.sdk.nativeassets.model.NativeAssets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class AvocarrotNativeAdapter extends AbstractNativeMediationAdapter {

    private AvocarrotAdapter adapter = null;
    private AvocarrotPlacementConfig config = null;
    private JSONObject adapterJson = null;
    private Context context = null;

    /**
     * Holds every SDK ad requested by loadAd; entries leave only through destroyAdObject.
     */
    private List<NativeAssetsAd> loadedAds = new ArrayList<>();

    /**
     * errorMapper is built around this adapter; listener stays null until setNativeListener, and
     * click events are dropped while it is null.
     */
    AvocarrotErrorMapper errorMapper = new AvocarrotErrorMapper(this);
    NativeAdapterListener listener = null;

    public AvocarrotNativeAdapter(AvocarrotAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    /**
     * One callback instance serves every ad this adapter loads, so each handler works from the
     * NativeAssetsAd it is handed rather than from adapter state.
     */
    private final NativeAssetsAdCallback adCallback = new NativeAssetsAdCallback() {
        @Override
        public void onAdClicked(NativeAssetsAd nativeAd) {
            // findNativeAd matches the SDK object to its wrapper; a click with no matching wrapper
            // or no listener is ignored.
            MediationNativeAd<NativeAssetsAd> nativeAdWrapper = findNativeAd(nativeAd);
            if (nativeAdWrapper != null && listener != null) {
                listener.onAdClicked(nativeAdWrapper);
            }
        }

        @Override
        public void onAdFailed(NativeAssetsAd nativeAd, ResponseStatus responseStatus) {
            // The SDK's ResponseStatus is turned into a load error by errorMapper before the
            // failure is reported.
            notifyLoadFailed(errorMapper.toLoadError(responseStatus));
        }

        @Override
        public void onAdLoaded(NativeAssetsAd nativeAd, NativeAssets nativeAssets) {
            // The wrapper keeps the SDK ad as its ad object, which link and unlink later cast back
            // to NativeAssetsAd.
            MediationNativeAd mediationNativeAd = new MediationNativeAd(AvocarrotNativeAdapter.this, nativeAd);
            // set title
            mediationNativeAd.setTitle(nativeAssets.getTitle());
            // set description
            mediationNativeAd.setDescription(nativeAssets.getText());
            // set call to action
            mediationNativeAd.setCallToAction(nativeAssets.getCallToAction());
            // set rating
            if (nativeAssets.getRating() != null) {
                // The SDK rating value is narrowed to float; with no rating the field keeps its
                // default.
                mediationNativeAd.rating = (float) nativeAssets.getRating().getValue();
            }
            // set icon
            mediationNativeAd.icon = toImageAsset(NativeAd.Image.Type.ICON, nativeAssets.getIcon());
            // set cover
            mediationNativeAd.cover = toImageAsset(NativeAd.Image.Type.COVER, nativeAssets.getImage());
            // set AdChoices icon
            AdChoice adChoice = nativeAssets.getAdChoice();
            // Stays null when the SDK supplies no AdChoice, so the wrapper then carries no
            // AdChoices asset.
            MediationNativeAd.AdChoicesAsset adChoiceAsset = null;
            if (adChoice != null) {
                adChoiceAsset = new MediationNativeAd.AdChoicesAsset();
                adChoiceAsset.url = adChoice.getIcon().getUrl();
            }
            mediationNativeAd.adChoices = adChoiceAsset;

            notifyLoaded(mediationNativeAd);
        }
        // Open events are not forwarded to the listener.
        @Override
        public void onAdOpened(NativeAssetsAd nativeAd) {}
    };

    /**
     * Returns null for a null SDK image, so a missing icon or cover leaves that asset null;
     * otherwise it copies URL, width and height under the given type.
     */
    static MediationNativeAd.ImageAsset toImageAsset(NativeAd.Image.Type type, Image image) {
        MediationNativeAd.ImageAsset imageAsset = null;
        if (image != null) {
            imageAsset = new MediationNativeAd.ImageAsset(type);
            imageAsset.url = image.getUrl();
            imageAsset.width = image.getWidth();
            imageAsset.height = image.getHeight();
        }
        return imageAsset;
    }

    @Override
    public PlacementConfig getPlacementConfig() {
        return this.config;
    }

    @Override
    public MediationAdapter getMediationAdapter() {
        return this.adapter;
    }

    @Override
    public JSONObject getPlacementJson() {
        return this.adapterJson;
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void loadAd() {
        // Prefetch is turned off for icon, image and AdChoices icon, so the wrapper is filled with
        // URLs and sizes only.
        NativeAssetsConfig.Builder nativeAssetsConfig =
                new NativeAssetsConfig.Builder().prefetchIcon(false)
                        .prefetchImage(false)
                        .prefetchAdChoiceIcon(false);

        // Needs config set by loadPlacementConfig. Load results reach adCallback; the returned
        // object is kept in loadedAds so destroyAdObject can later find and destroy it.
        NativeAssetsAd nativeAssetsAd = NativeAssetsAdPool.load(this.context, this.config.placementId, nativeAssetsConfig,
                adCallback);
        loadedAds.add(nativeAssetsAd);
    }

    @Override
    public void prepare(NativeAd nativeAd) {}

    @Override
    public boolean hasMediaView() {
        return false;
    }

    @Override
    public void loadPlacementConfig(JSONObject json) throws PlacementConfigException {
        this.config = new AvocarrotPlacementConfig(json);
        // The raw JSON is kept for getPlacementJson; it is stored only after parsing succeeds, so
        // a JSON without "p" leaves both fields unchanged.
        this.adapterJson = json;
    }

    @Override
    public void setNativeListener(NativeAdapterListener nativeListener) {
        this.listener = nativeListener;
    }

    @Override
    protected void destroyAdObject(Object adObject) {
        // The cast expects the SDK object stored as the wrapper's ad in onAdLoaded.
        NativeAssetsAd nativeAssetsAd = (NativeAssetsAd) adObject;
        nativeAssetsAd.destroy();
        loadedAds.remove(nativeAssetsAd);
    }

    @Override
    public void unlink(NativeAd nativeAd) {
        // The cast expects a wrapper produced by this adapter; views registered in link are
        // unregistered before the wrapper is destroyed.
        MediationNativeAd avocarrotNativeAd = (MediationNativeAd) nativeAd;
        NativeAssetsAd nativeAssetsAd = (NativeAssetsAd) avocarrotNativeAd.ad;
        // unregister the container view from nativeAssetsAd
        nativeAssetsAd.unregisterViews();
        // destroy the native ad.
        avocarrotNativeAd.destroy();
    }

    @Override
    public boolean isUnsupportedSdkVersion(int currentSDKVersion) {
        return false;
    }

    @Override
    public View createTemplateView(Context context, NativeAd nativeAd, TemplateStyle templateStyle, ViewGroup.LayoutParams layoutParams) {
        // No template view is built for this network; callers receive null.
        return null;
    }

    @Override
    public void applyRenderingParams(NativeAd nativeAd, RenderingParams renderingParams) {}

    @Override
    public Drawable getIcon(Context context) {
        return null;
    }

    @Override
    public void checkIntegration() {
        // Runs the launcher's verify step, then requires the SDK's fullscreen activity in the
        // manifest, giving these attributes as its defaults.
        AvocarrotActivityLauncher launcher = new AvocarrotActivityLauncher(this, context);
        launcher.verify();

        HashMap<String, String> defaultAttributesMap = new HashMap<>();
        defaultAttributesMap.put("android:configChanges", "orientation|screenSize");
        defaultAttributesMap.put("android:theme", "@android:style/Theme.NoTitleBar.Fullscreen");

        launcher.manifestChecker.requireActivity("com.avocarrot.sdk.nativead.vast.FullscreenActivity", defaultAttributesMap);
    }

    @Override
    public void setEventListener(MediationEventListener listener) {}

    @Override
    public View createCustomView(Context context, NativeAd nativeAd) {
        return null;
    }

    @Override
    public void onAdShown(Context context, NativeAd nativeAd) {}

    @Override
    public void onAdHidden(Context context, NativeAd nativeAd) {}

    @Override
    public void link(NativeAd nativeAd, ViewGroup containerView) {
        // The cast expects a wrapper from this adapter; its ad is the NativeAssetsAd stored in
        // onAdLoaded, which receives the impression and click registrations below.
        MediationNativeAd mediationNativeAd = (MediationNativeAd) nativeAd;
        NativeAssetsAd avocarrotNativeData = (NativeAssetsAd) mediationNativeAd.ad;
        // bind the container view to avocarrot ad data
        mediationNativeAd.bindContainer(containerView, false);
        // register the view for impression
        avocarrotNativeData.registerViewForImpression(containerView);

        // collect all the content views, add click listeners to them.
        List<View> contentViews = ViewFinder
                .findViews(containerView,
                        // accept view types
                        Collections.<Class<? extends View>>emptyList(),
                        // exclude view types
                        Arrays.<Class<? extends View>>asList(ViewGroup.class, AdChoicesView.class));
        // Content views exclude ViewGroup and AdChoicesView types; if the search finds none, the
        // whole container is registered for clicks instead so clicks are still reported, with a
        // warning logged.
        if (contentViews.isEmpty()) {
            Logger
                    .warn("Cannot find any content view when linking to view group. Are you sure to link with the parent view group of your native ad?");
            // to make sure the clicks are reported
            avocarrotNativeData.registerViewsForClick(Collections.singletonList(containerView));
        } else {
            avocarrotNativeData.registerViewsForClick(contentViews);
        }

        // collect AdChoices view, add listener to it too.
        View adChoicesView = ViewFinder.findView(containerView, AdChoicesView.class);
        // The AdChoices view gets its own click registration, separate from content clicks; a
        // layout without one only logs a warning.
        if (adChoicesView != null) {
            avocarrotNativeData.registerAdChoiceViewForClick(adChoicesView);
        } else {
            Logger.warn("Cannot find any AdChoicesView when linking to view group.");
        }
    }

}
