package com.bribetra.sdk.mediation;

import android.app.Activity;

import com.bribetra.sdk.exception.config.InvalidAdUnitConfigException;

import org.json.JSONObject;

/**
 * The base of every ad-unit adapter: configured from the ad unit's JSON, then loaded and shown.
 */
public interface MediationAdapter {

    void checkManifest();

    void setActivity(Activity activity);

    void setLoadListener(AdLoadListener listener);

    void setErrorCode(ErrorCode errorCode);

    /**
     * Throws MissingAdUnitConfigException when there is no config at all. Throws the parent
     * InvalidAdUnitConfigException when a value is missing or wrong.
     */
    void configure(JSONObject adUnitConfig) throws InvalidAdUnitConfigException;

    boolean onVisibilityChanged(int visibility);

    AdUnitConfig getAdUnitConfig();

    void load();

    /**
     * Whether a loaded ad is waiting to be shown.
     */
    boolean isReady();

    void destroy();

    MediationProvider getProvider();

    void show();

}
