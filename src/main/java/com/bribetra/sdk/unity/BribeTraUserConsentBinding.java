/*
 * Lets Unity code drive the ad SDK's consent flow and hear back its outcome. ask, setAccepted and
 * setDeclined each register this object as the SDK's consent listener and then call the SDK with
 * Unity's current activity. The three listener callbacks pass the result on through a
 * MessageSender bound to a fixed Unity object name. Failures in the outbound calls are logged and
 * reported rather than thrown.
 */
package com.bribetra.sdk.unity;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.BribeTraUserConsentEventListener;
import com.bribetra.sdk.util.ErrorReportingHelper;
import com.bribetra.sdk.util.Logger;
import com.unity3d.player.UnityPlayer;

/**
 * Bridges the ad SDK's user-consent events to the Unity object "BribeTraUserConsentEventManager",
 * forwarding each callback by method name.
 */
public class BribeTraUserConsentBinding implements BribeTraUserConsentEventListener {

    private MessageSender messageSender;

    public BribeTraUserConsentBinding() {
        this.messageSender = new MessageSender("BribeTraUserConsentEventManager");
    }

    public void ask() {
        try {
            // The listener is registered before the request so that any callback the request
            // triggers comes back to this binding.
            BribeTra.UserConsent.setEventListener(this);
            BribeTra.UserConsent.ask(UnityPlayer.currentActivity);
        } catch (Throwable e) {
            // Catching Throwable stops any SDK failure from reaching the caller. The error is only
            // logged and reported, and no Unity callback is sent for it.
            Logger.error("BribeTraUserConsentBinding.ask", e);
            ErrorReportingHelper.report("BribeTraUserConsentBinding.ask", e);
        }
    }

    @Override
    public void onAccepted() {
        this.messageSender.sendMessage("OnAcceptedCallback");
    }

    @Override
    public void onDeclined() {
        this.messageSender.sendMessage("OnDeclinedCallback");
    }

    @Override
    public void onError(String errorMessage) {
        // Only the error callback carries an argument, the SDK's message text. The accepted and
        // declined callbacks send the method name alone.
        this.messageSender.sendMessage("OnErrorCallback", errorMessage);
    }

    public void setAccepted() {
        try {
            BribeTra.UserConsent.setEventListener(this);
            BribeTra.UserConsent.setAccepted(UnityPlayer.currentActivity);
        } catch (Throwable e) {
            Logger.error("BribeTraUserConsentBinding.setAccepted", e);
            ErrorReportingHelper.report("BribeTraUserConsentBinding.setAccepted", e);
        }
    }

    public void setDeclined() {
        try {
            BribeTra.UserConsent.setEventListener(this);
            BribeTra.UserConsent.setDeclined(UnityPlayer.currentActivity);
        } catch (Throwable e) {
            Logger.error("BribeTraUserConsentBinding.setDeclined", e);
            ErrorReportingHelper.report("BribeTraUserConsentBinding.setDeclined", e);
        }
    }


}
