/*
 * Asks the user on screen whether ads may use their data, and hands the answer to one static
 * listener.
 */
package com.bribetra.sdk;

import android.app.Activity;
import android.app.AlertDialog;

public final class BribeTra {

    private BribeTra() {
    }

    /**
     * Asks the user whether ads may use their data, and tells the listener the answer.
     */
    public static final class UserConsent {

        /**
         * Shared by every call; a later setEventListener replaces it, and while it is null every
         * answer and error is dropped.
         */
        private static BribeTraUserConsentEventListener listener;

        private UserConsent() {
        }

        public static void setEventListener(BribeTraUserConsentEventListener eventListener) {
            listener = eventListener;
        }

        public static void ask(final Activity activity) {
            // Without an activity no dialog can be shown, so the listener is told why instead.
            if (activity == null) {
                if (listener != null) {
                    listener.onError("No activity to ask the user's consent on.");
                }
                return;
            }
            // runOnUiThread lets ask be called from any thread; setCancelable(false) leaves the
            // two buttons as the only way out, each routed to setAccepted or setDeclined.
            activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                    .setMessage("May ads use your data to show you what interests you?")
                    .setPositiveButton("Accept", (dialog, which) -> setAccepted(activity))
                    .setNegativeButton("Decline", (dialog, which) -> setDeclined(activity))
                    .setCancelable(false)
                    .show());
        }

        public static void setAccepted(Activity activity) {
            if (listener != null) {
                listener.onAccepted();
            }
        }

        public static void setDeclined(Activity activity) {
            if (listener != null) {
                listener.onDeclined();
            }
        }

    }

}
