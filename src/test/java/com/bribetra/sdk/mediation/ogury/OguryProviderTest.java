/*
 * Tests OguryProvider and its interstitial and rewarded adapters under Robolectric, recording each
 * listener call as a short string in one list so that each test can assert the exact sequence.
 * setUp initializes a provider with a key; re-initializing it with an empty key then makes later
 * loads fail with UNKNOWN and message 1. The manifest tests read back the single report logged
 * under the "BribeTra" tag, first with nothing declared, then with every part declared through
 * ShadowPackageManager except one wrong process, and finally with that process corrected.
 */
package com.bribetra.sdk.mediation.ogury;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.bribetra.sdk.exception.config.InvalidAdUnitConfigException;
import com.bribetra.sdk.exception.config.InvalidNetworkConfigException;
import com.bribetra.sdk.exception.config.MissingAdUnitConfigException;
import com.bribetra.sdk.mediation.AdLoadListener;
import com.bribetra.sdk.mediation.AdapterError;
import com.bribetra.sdk.mediation.interstitial.InterstitialEventListener;
import com.bribetra.sdk.mediation.interstitial.InterstitialMediationAdapter;
import com.bribetra.sdk.mediation.rewarded.RewardedEventListener;
import com.bribetra.sdk.mediation.rewarded.RewardedMediationAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class OguryProviderTest {

    /** Records what the SDK's core would receive from an adapter's listeners. */
    private static final class Events implements AdLoadListener, InterstitialEventListener, RewardedEventListener {
        /**
         * Event strings in arrival order; both kinds of close record "closed", so a test tells
         * them apart by the adapter it drove.
         */
        final List<String> received = new ArrayList<>();

        @Override public void onAdLoaded() { received.add("loaded"); }
        /**
         * Records the error type and the message; a null message shows as "null".
         */
        @Override public void onAdLoadFailed(AdapterError error) { received.add("load failed " + error.type + " " + error.message); }
        @Override public void onAdShown() { received.add("shown"); }
        @Override public void onAdRewarded() { received.add("rewarded"); }
        @Override public void onAdClosed(InterstitialMediationAdapter adapter) { received.add("closed"); }
        @Override public void onAdClosed(RewardedMediationAdapter adapter) { received.add("closed"); }
        @Override public void onAdError(InterstitialMediationAdapter adapter, AdapterError error) { received.add("error " + error.message); }
        @Override public void onAdError(RewardedMediationAdapter adapter, AdapterError error) { received.add("error " + error.message); }
    }

    private Activity activity;
    private OguryProvider provider;
    /**
     * One recorder per test, since JUnit builds a fresh test object for each test method.
     */
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        // An activity taken through create, start and resume, for the adapters to show on.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        provider = new OguryProvider();
        provider.initialize(activity, new JSONObject().put("k", "api-key"));
    }

    /**
     * Creates an interstitial, configures it and wires it to the recorder; configure's exceptions
     * reach the test unchanged.
     */
    private InterstitialMediationAdapter interstitial(JSONObject config) throws Exception {
        InterstitialMediationAdapter adapter = provider.createInterstitialAdapter(activity);
        adapter.configure(config);
        adapter.setLoadListener(events);
        adapter.setEventListener(events);
        return adapter;
    }

    @Test
    public void initializeNeedsTheKey() throws Exception {
        assertTrue(provider.isInitialized());

        OguryProvider withoutKey = new OguryProvider();
        try {
            // No "k" in the config: initialize has to throw, and the provider has to stay
            // uninitialized.
            withoutKey.initialize(activity, new JSONObject());
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof InvalidNetworkConfigException);
        }
        assertFalse(withoutKey.isInitialized());
    }

    /**
     * One adapter goes through a full show, a second show with nothing loaded, a reload inside the
     * waiting window, and a load after the SDK was re-initialized with an empty key.
     */
    @Test
    public void interstitialShowsThenReportsNoInventoryUntilTheWindowAfterAShowHasPassed() throws Exception {
        InterstitialMediationAdapter adapter = interstitial(new JSONObject().put("aui", "unit-1"));
        adapter.load();
        assertTrue(adapter.isReady());
        // A successful show emits shown and then closed synchronously, straight after loaded.
        adapter.show();
        assertEquals(Arrays.asList("loaded", "shown", "closed"), events.received);

        // An error after show goes to the event listener.
        adapter.show();
        // The second show, with nothing loaded since, arrives as an error with message 2 on the
        // event listener, not the load listener.
        assertEquals("error 2", events.received.get(3));

        adapter.load();
        // Reloading right after a show fails with NO_MORE_INVENTORY and a null message, the fifth
        // event after the four before it.
        assertEquals("load failed NO_MORE_INVENTORY null", events.received.get(4));
        assertFalse(adapter.isReady());
        // Next task time minus current uptime is the remaining wait; it has to be above 50000 ms
        // and at most 51000 ms, so a wait of exactly 50000 ms fails.
        long retryMillis = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                - android.os.SystemClock.uptimeMillis();
        assertTrue(retryMillis > 50000 && retryMillis <= 51000);
        // Still five events: nothing advanced the paused main looper to the scheduled time, so
        // that task has not run.
        assertEquals(5, events.received.size());

        // A new load's error goes to the load listener again.
        provider.initialize(activity, new JSONObject().put("k", ""));
        // After the empty-key re-initialization the next load fails at once with UNKNOWN and 1,
        // back on the load listener.
        adapter.load();
        assertEquals("load failed UNKNOWN 1", events.received.get(5));
    }

    @Test
    public void sdkErrorBeforeShowGoesToTheLoadListener() throws Exception {
        // With an empty key before any load, the SDK error goes to the load listener; an empty ad
        // unit config is accepted for an interstitial.
        provider.initialize(activity, new JSONObject().put("k", ""));
        InterstitialMediationAdapter adapter = interstitial(new JSONObject());
        adapter.load();
        assertEquals(Arrays.asList("load failed UNKNOWN 1"), events.received);
        assertFalse(adapter.isReady());
    }

    /**
     * A rewarded show emits rewarded between shown and closed.
     */
    @Test
    public void rewardedVideoRewardsBeforeItCloses() throws Exception {
        RewardedMediationAdapter adapter = provider.createRewardedAdapter(activity);
        adapter.configure(new JSONObject().put("aui", "unit-2"));
        adapter.setLoadListener(events);
        adapter.setEventListener(events);
        adapter.load();
        adapter.show();
        assertEquals(Arrays.asList("loaded", "shown", "rewarded", "closed"), events.received);

        // The empty-key re-initialization makes the next rewarded load fail the same way as the
        // interstitial's.
        provider.initialize(activity, new JSONObject().put("k", ""));
        adapter.load();
        assertEquals("load failed UNKNOWN 1", events.received.get(4));
    }

    @Test
    public void adUnitConfigErrors() throws Exception {
        try {
            // A null config throws the Missing subtype.
            provider.createInterstitialAdapter(activity).configure(null);
            fail();
        } catch (MissingAdUnitConfigException expected) {
        }
        // An empty object is a valid interstitial config and throws nothing.
        provider.createInterstitialAdapter(activity).configure(new JSONObject());
        try {
            // The same empty object is rejected for a rewarded unit, and not as the Missing
            // subtype, because a config was given.
            provider.createRewardedAdapter(activity).configure(new JSONObject());
            fail();
        } catch (InvalidAdUnitConfigException expected) {
            assertFalse(expected instanceof MissingAdUnitConfigException);
        }
    }

    /**
     * Joins every message logged under "BribeTra", the value of Logger.TAG, into one string; it is
     * empty when nothing was logged.
     */
    private String manifestReport() {
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BribeTra")) {
            logged.append(item.msg);
        }
        return logged.toString();
    }

    @Test
    public void manifestCheckReportsEveryMissingPart() throws Exception {
        // The test app declares none of the parts the adapter needs, so each requirement should be
        // reported.
        interstitial(new JSONObject()).checkManifest();

        String report = manifestReport();
        // One fragment per requirement: the permission, the activity, the service, two receivers
        // and a provider, the provider reported as missing.
        for (String part : new String[] {"permission 'android.permission.INTERNET'", "io.presage.activities.PresageActivity",
                "io.presage.PresageService", "io.presage.receiver.NetworkChangeReceiver",
                "io.presage.receiver.AlarmReceiver", "Missing provider 'io.presage.provider.PresageProvider'"}) {
            assertTrue(part, report.contains(part));
        }
        // The solution text carries the service element to add, opened as toManifestXml opens it.
        assertTrue(report.contains("<service android:name=\"io.presage.PresageService\""));
        // All problems arrive in a single log entry, because reportErrors logs once.
        assertEquals(1, ShadowLog.getLogsForTag("BribeTra").size());
    }

    /**
     * Declares every part through ShadowPackageManager so that only the service's process is
     * wrong, then corrects it and expects no log at all.
     */
    @Test
    public void manifestCheckReportsAWrongAttributeAndNothingWhenAllIsDeclared() throws Exception {
        String pkg = activity.getPackageName();
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // requestedPermissions is what checkPermission reads, so INTERNET now counts as requested.
        pm.getInternalMutablePackageInfo(pkg).requestedPermissions = new String[] {Manifest.permission.INTERNET};

        ActivityInfo presageActivity = new ActivityInfo();
        presageActivity.packageName = pkg;
        presageActivity.name = "io.presage.activities.PresageActivity";
        // The theme, configChanges and hardware flag set here have to satisfy the activity's
        // required attributes, or they would be reported too.
        presageActivity.theme = android.R.style.Theme_Translucent_NoTitleBar;
        presageActivity.configChanges = ActivityInfo.CONFIG_KEYBOARD | ActivityInfo.CONFIG_KEYBOARD_HIDDEN
                | ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE;
        presageActivity.flags = ActivityInfo.FLAG_HARDWARE_ACCELERATED;
        pm.addOrUpdateActivity(presageActivity);
        IntentFilter launch = new IntentFilter("io.presage.intent.action.LAUNCH_WEBVIEW");
        launch.addCategory("android.intent.category.DEFAULT");
        // resolves reaches the activity through this filter by querying its action together with
        // the DEFAULT category.
        pm.addIntentFilterForActivity(new ComponentName(pkg, presageActivity.name), launch);

        ServiceInfo service = new ServiceInfo();
        service.packageName = pkg;
        service.name = "io.presage.PresageService";
        service.exported = true;
        // Exported is right, but ":other" where ":remote" is expected is the one wrong attribute.
        service.processName = pkg + ":other";
        pm.addOrUpdateService(service);
        // The service's filter carries an action and no category, so its lookup intent carries
        // none either.
        pm.addIntentFilterForService(new ComponentName(pkg, service.name), new IntentFilter("io.presage.PresageService.PIVOT"));

        for (String receiverName : new String[] {"io.presage.receiver.NetworkChangeReceiver", "io.presage.receiver.AlarmReceiver"}) {
            ActivityInfo receiver = new ActivityInfo();
            receiver.packageName = pkg;
            receiver.name = receiverName;
            // Receivers only have to exist; no attributes or filters are checked for them.
            pm.addOrUpdateReceiver(receiver);
        }
        ProviderInfo presageProvider = new ProviderInfo();
        presageProvider.packageName = pkg;
        presageProvider.name = "io.presage.provider.PresageProvider";
        presageProvider.authority = pkg + ".PresageProvider";
        // Registered so that the provider requirement is met as well.
        pm.addOrUpdateProvider(presageProvider);

        provider.createRewardedAdapter(activity).checkManifest();
        String report = manifestReport();
        // Exactly one problem is counted: the service's process.
        assertTrue(report, report.contains("1 problem(s)"));
        assertTrue(report.contains("The service 'io.presage.PresageService' must be declared with android:process=\":remote\"."));

        // pkg + ":remote" is what isDeclared expands ":remote" to.
        service.processName = pkg + ":remote";
        pm.addOrUpdateService(service);
        // Clearing the log isolates the second check, so an empty report means reportErrors logged
        // nothing.
        ShadowLog.clear();
        provider.createRewardedAdapter(activity).checkManifest();
        assertEquals("", manifestReport());
    }

}
