package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.bribetra.sdk.unity.BribeTraUserConsentBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Unity's part: calls the game's Java side as the engine's scripts do, and prints what the scene
 * receives (the lines tagged "Unity").
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void askForConsent() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();

        BribeTraUserConsentBinding consent = new BribeTraUserConsentBinding();
        consent.ask();
        System.out.println("The user accepts in the dialog.");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("The game's settings screen declines.");
        consent.setDeclined();
    }

}
