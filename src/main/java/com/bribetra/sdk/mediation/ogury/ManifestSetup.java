/*
 * Checks the host app's manifest for the components the Presage SDK needs, on behalf of either
 * adapter in this package. The constructor ties a ManifestChecker to the adapter's network name
 * and a context. declareComponents then checks, in turn, the internet permission, an activity, a
 * service, two receivers and a content provider. Errors are collected in the checker and reported
 * together at the end.
 */
package com.bribetra.sdk.mediation.ogury;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bribetra.sdk.mediation.MediationAdapter;
import com.bribetra.sdk.util.manifest.ManifestChecker;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ManifestSetup {

    private ManifestChecker manifest = null;

    /**
     * Calls getProvider on the adapter, so the adapter must already have its provider set.
     */
    public ManifestSetup(MediationAdapter mediationAdapter, Context context) {
        this.manifest = new ManifestChecker(
                mediationAdapter.getProvider().getNetworkName(),
                context
        );
    }

    public final void declareComponents() {
        this.manifest.checkPermission("android.permission.INTERNET");

        // Each map lists the attributes the declared component is checked against, alongside its
        // intent filters.
        Map<String, String> activityAttributes = new HashMap<String, String>();
        activityAttributes.put("android:theme", "@android:style/Theme.Translucent.NoTitleBar");
        activityAttributes.put("android:configChanges", "keyboard|keyboardHidden|orientation|screenSize");
        activityAttributes.put("android:hardwareAccelerated", "true");
        ManifestChecker.IntentFilter activityIntentFilter = new ManifestChecker.IntentFilter();
        activityIntentFilter.categories.add("android.intent.category.DEFAULT");
        activityIntentFilter.addAction("io.presage.intent.action.LAUNCH_WEBVIEW");
        this.manifest.checkActivity("io.presage.activities.PresageActivity", activityAttributes, Arrays.asList(activityIntentFilter));

        Map<String, String> serviceAttributes = new HashMap<String, String>();
        serviceAttributes.put("android:exported", "true");
        // The service is expected to be exported and to run in a separate ":remote" process.
        serviceAttributes.put("android:process", ":remote");
        ManifestChecker.IntentFilter serviceIntentFilter = new ManifestChecker.IntentFilter();
        serviceIntentFilter.addAction("io.presage.PresageService.PIVOT");
        this.manifest.checkService("io.presage.PresageService", serviceAttributes, Arrays.asList(serviceIntentFilter));

        this.manifest.checkReceiver("io.presage.receiver.NetworkChangeReceiver");
        this.manifest.checkReceiver("io.presage.receiver.AlarmReceiver");

        Map<String, String> providerAttributes = new HashMap<String, String>();
        // "${applicationId}" is the build-time placeholder, replaced with the app's package name
        // before the lookup below. A package "com.example.app" therefore gives the authority
        // "com.example.app.PresageProvider".
        providerAttributes.put("android:authorities", "${applicationId}.PresageProvider");
        providerAttributes.put("android:exported", "true");

        // The provider class must survive shrinking and be declared with the expected authority.
        try {
            // Class.forName throws if the provider class is absent, for instance after shrinking;
            // the Intent built from it is not kept.
            Class<?> providerClass = Class.forName("io.presage.provider.PresageProvider");
            new Intent(this.manifest.context, providerClass);
        } catch (ClassNotFoundException e) {
            ManifestChecker.ManifestError error = new ManifestChecker.ManifestError();
            error.addMessage("Missing provider class '%s'", "io.presage.provider.PresageProvider");
            error.addSolution("Add '-keep public class %s { *; }' in your proguard config.", "io.presage.provider.PresageProvider");
            this.manifest.errors.add(error);
            // Reports right away and returns, so the authority lookup is skipped when the class
            // itself is missing.
            this.manifest.reportErrors();
            return;
        }
        String authorities = providerAttributes.get("android:authorities");
        if (authorities != null) {
            String resolvedAuthorities = authorities.replace("${applicationId}", this.manifest.appInfo.packageName);
            // resolveContentProvider returns null when no installed provider has that authority.
            // In that case the error carries the expected provider XML, built from the same
            // attributes.
            if (this.manifest.context.getPackageManager().resolveContentProvider(resolvedAuthorities, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                ManifestChecker.ManifestError error = new ManifestChecker.ManifestError();
                error.addMessage("Missing provider '%s'.", "io.presage.provider.PresageProvider");
                error.addMessage(ManifestChecker.toManifestXml("provider", "io.presage.provider.PresageProvider", providerAttributes,
                        Collections.emptyList()));
                this.manifest.errors.add(error);
            }
        }
        // Reports everything collected by the checks above in one call.
        this.manifest.reportErrors();
    }

}
