/*
 * Checks that each outcome of the consent binding reaches the Unity scene as a message. Each test
 * starts a UnityPlayerActivity, then drives the binding either through its dialog's buttons or by
 * direct calls. It then compares the log lines tagged "Unity", in order, with the expected object,
 * method and message.
 */
package com.bribetra.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BribeTraUserConsentBindingTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own binding.
     */
    private final BribeTraUserConsentBinding binding = new BribeTraUserConsentBinding();

    @Before
    public void startUnity() {
        // Builds the activity through its full start-up before every test; the last test then
        // clears UnityPlayer.currentActivity to reach the no-activity case.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    /** What Unity received, in order. */
    private static List<String> unityReceived() {
        List<String> received = new ArrayList<>();
        // Each message is one log item under the "Unity" tag, so the list keeps the order in which
        // the messages were sent.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            received.add(item.msg);
        }
        return received;
    }

    private void answer(int button) {
        binding.ask();
        // getLatestDialog returns the most recently shown dialog, so this only works once ask()
        // has shown one.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Runs any work the click posted to the main looper, so its message is logged before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptingTheDialogReachesUnity() {
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("BribeTraUserConsentEventManager.OnAcceptedCallback(\"\")"), unityReceived());
    }

    @Test
    public void decliningTheDialogReachesUnity() {
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("BribeTraUserConsentEventManager.OnDeclinedCallback(\"\")"), unityReceived());
    }

    @Test
    public void setAcceptedAndSetDeclinedReachUnity() {
        // Direct calls need no dialog; both messages are expected, in call order, each with an
        // empty message string.
        binding.setAccepted();
        binding.setDeclined();
        assertEquals(Arrays.asList("BribeTraUserConsentEventManager.OnAcceptedCallback(\"\")",
                "BribeTraUserConsentEventManager.OnDeclinedCallback(\"\")"), unityReceived());
    }

    @Test
    public void askingWithoutAnActivitySendsTheError() {
        // With no current activity, ask() must send the error message instead of showing a dialog.
        UnityPlayer.currentActivity = null;
        binding.ask();
        assertEquals(Arrays.asList("BribeTraUserConsentEventManager.OnErrorCallback(\"No activity to ask the user's consent on.\")"),
                unityReceived());
    }

}
