package com.bribetra.sdk;

/**
 * Told the user's answer to the consent question, or why it could not be asked.
 */
public interface BribeTraUserConsentEventListener {

    void onAccepted();

    void onDeclined();

    /**
     * Called instead of asking, when there is no activity to show the question on.
     */
    void onError(String errorMessage);

}
