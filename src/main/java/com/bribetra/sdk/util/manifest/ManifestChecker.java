/*
 * Compares what a network's SDK needs declared in the host app's manifest with what the app's
 * PackageManager reports, and stores each gap as a ManifestError that holds the message and the
 * XML element to add. A caller builds one checker per network, calls the check methods once per
 * requirement, then calls reportErrors. Errors pile up in the public list in call order and
 * nothing here clears them, so calling reportErrors twice on one checker repeats them. A missing
 * component yields one error and skips its other checks; a present one yields one error per wrong
 * attribute and one per intent filter that does not reach it.
 */
package com.bribetra.sdk.util.manifest;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.bribetra.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Checks the host app's manifest, as its PackageManager reads it, for what a network's SDK needs.
 * Each problem found becomes a ManifestError; reportErrors() logs them all at once.
 */
public final class ManifestChecker {

    /**
     * An intent filter that a component must declare.
     */
    public static final class IntentFilter {
        /**
         * resolves looks up each action here on its own, every time together with all the
         * categories, and each action must reach the component.
         */
        public final List<String> actions = new ArrayList<String>();
        /**
         * There is no add method for categories, so callers fill this list directly; an empty list
         * adds no category to the lookup intent.
         */
        public final List<String> categories = new ArrayList<String>();

        public final void addAction(String action) {
            this.actions.add(action);
        }
    }

    /**
     * One problem in the manifest: what is wrong, and what to add to mend it.
     */
    public static final class ManifestError {
        /**
         * Each error that addError makes holds exactly one message and one solution, but toString
         * prints any number of them, messages first.
         */
        public final List<String> messages = new ArrayList<String>();
        public final List<String> solutions = new ArrayList<String>();

        /**
         * format goes to String.format, so a literal % in it must be doubled; addError avoids this
         * by passing all text through %s.
         */
        public final void addMessage(String format, Object... args) {
            this.messages.add(String.format(format, args));
        }

        public final void addSolution(String format, Object... args) {
            this.solutions.add(String.format(format, args));
        }

        @Override
        public final String toString() {
            // Example: the message "Missing receiver 'x'." and one solution give "Missing receiver
            // 'x'.\nSolution: Add to your AndroidManifest.xml:\n<receiver android:name=\"x\"
            // />\n".
            StringBuilder text = new StringBuilder();
            for (String message : this.messages) {
                text.append(message).append('\n');
            }
            for (String solution : this.solutions) {
                text.append("Solution: ").append(solution).append('\n');
            }
            return text.toString();
        }
    }

    /**
     * Used only in the report's header line.
     */
    private final String networkName;
    public final Context context;
    /**
     * Read once in the constructor; its packageName is the package that every lookup queries, and
     * it prefixes any process value that starts with ':'.
     */
    public final ApplicationInfo appInfo;
    /**
     * Filled by the check methods in call order.
     */
    public final List<ManifestError> errors = new ArrayList<ManifestError>();

    public ManifestChecker(String networkName, Context context) {
        this.networkName = networkName;
        this.context = context;
        this.appInfo = context.getApplicationInfo();
    }

    /**
     * Looks at the permissions the manifest requests, not at whether they were granted; a missing
     * one, or a failed package lookup, gives one error whose fix is a uses-permission element.
     */
    public final void checkPermission(String permission) {
        String[] requested = null;
        try {
            PackageInfo info = this.context.getPackageManager().getPackageInfo(this.appInfo.packageName,
                    PackageManager.GET_PERMISSIONS);
            requested = info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package requests nothing.
        }
        // requestedPermissions can be null when the app requests nothing, so null counts as
        // missing; the match is exact and case-sensitive.
        if (requested == null || !Arrays.asList(requested).contains(permission)) {
            // With no attributes or filters, toManifestXml gives a self-closing element, e.g.
            // <uses-permission android:name="android.permission.INTERNET" />.
            addError("Missing permission '" + permission + "'.", toManifestXml("uses-permission", permission,
                    Collections.<String, String>emptyMap(), Collections.<IntentFilter>emptyList()));
        }
    }

    /**
     * An activity that PackageManager cannot find becomes null, which checkComponent reports as
     * missing; flags 0 request no extra metadata.
     */
    public final void checkActivity(String name, Map<String, String> attributes, List<IntentFilter> intentFilters) {
        ActivityInfo info;
        try {
            info = this.context.getPackageManager().getActivityInfo(component(name), 0);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }
        checkComponent("activity", name, info, attributes, intentFilters);
    }

    /**
     * Works like checkActivity but looks the component up with getServiceInfo; resolves then
     * queries services, not activities, for its filters.
     */
    public final void checkService(String name, Map<String, String> attributes, List<IntentFilter> intentFilters) {
        ComponentInfo info;
        try {
            info = this.context.getPackageManager().getServiceInfo(component(name), 0);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }
        checkComponent("service", name, info, attributes, intentFilters);
    }

    /**
     * Receivers are checked only for presence: with no attributes and no filters, checkComponent
     * has nothing to test beyond the null check.
     */
    public final void checkReceiver(String name) {
        ComponentInfo info;
        try {
            info = this.context.getPackageManager().getReceiverInfo(component(name), 0);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }
        checkComponent("receiver", name, info, Collections.<String, String>emptyMap(),
                Collections.<IntentFilter>emptyList());
    }

    /**
     * Logs nothing when no error was found, so a clean manifest leaves no log entry; otherwise
     * every error goes out in one Log.e call, e.g. with two errors the header reads
     * "<networkName>: 2 problem(s) in the app's manifest:".
     */
    public final void reportErrors() {
        if (this.errors.isEmpty()) {
            return;
        }
        StringBuilder report = new StringBuilder();
        report.append(this.networkName).append(": ").append(this.errors.size())
                .append(" problem(s) in the app's manifest:\n");
        // Each error's text already ends in a newline, so the texts are appended with no
        // separator.
        for (ManifestError error : this.errors) {
            report.append(error);
        }
        Log.e(Logger.TAG, report.toString());
    }

    /**
     * The manifest element that declares a component with the given attributes and intent filters.
     */
    public static String toManifestXml(String tag, String name, Map<String, String> attributes,
                                       List<IntentFilter> intentFilters) {
        StringBuilder xml = new StringBuilder();
        xml.append('<').append(tag).append(" android:name=\"").append(name).append('"');
        // Each extra attribute goes on its own line, indented four spaces, in the map's iteration
        // order, so the order in the output depends on the kind of map passed in.
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            xml.append("\n    ").append(attribute.getKey()).append("=\"").append(attribute.getValue()).append('"');
        }
        // Without filters the element closes itself: ("receiver", "x", no attributes, no filters)
        // gives <receiver android:name="x" />.
        if (intentFilters.isEmpty()) {
            return xml.append(" />").toString();
        }
        // With filters the element gets a body. Example: ("service", "S", android:exported=true,
        // one filter with action A) gives <service android:name="S", a newline, four spaces and
        // android:exported="true">, then an intent-filter block holding <action android:name="A"
        // />, then </service>.
        xml.append(">\n");
        for (IntentFilter filter : intentFilters) {
            xml.append("    <intent-filter>\n");
            for (String action : filter.actions) {
                xml.append("        <action android:name=\"").append(action).append("\" />\n");
            }
            for (String category : filter.categories) {
                xml.append("        <category android:name=\"").append(category).append("\" />\n");
            }
            xml.append("    </intent-filter>\n");
        }
        return xml.append("</").append(tag).append('>').toString();
    }

    /**
     * Pairs the name with the host app's package; the name is used exactly as given, so it has to
     * match the class name that PackageManager holds.
     */
    private ComponentName component(String name) {
        return new ComponentName(this.appInfo.packageName, name);
    }

    private void checkComponent(String tag, String name, ComponentInfo info, Map<String, String> attributes,
                                List<IntentFilter> intentFilters) {
        // The XML is built once and attached to every error for this component, so each error
        // shows the whole element to declare, not only the part that is wrong.
        String xml = toManifestXml(tag, name, attributes, intentFilters);
        String component = tag + " '" + name + "'";
        // A missing component gives exactly one error, since there is nothing to test its
        // attributes or filters against.
        if (info == null) {
            addError("Missing " + component + ".", xml);
            return;
        }
        // One error for each attribute that isDeclared rejects; attribute names that isDeclared
        // does not know always pass.
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            if (!isDeclared(info, attribute.getKey(), attribute.getValue())) {
                addError("The " + component + " must be declared with " + attribute.getKey() + "=\""
                        + attribute.getValue() + "\".", xml);
            }
        }
        // One error for each filter through which resolves cannot reach this component.
        for (IntentFilter filter : intentFilters) {
            if (!resolves(tag, name, filter)) {
                addError("The " + component + " must declare an intent filter with the actions " + filter.actions
                        + " and the categories " + filter.categories + ".", xml);
            }
        }
    }

    /**
     * Passing the text as %s arguments keeps a % in a name or value from being read as a format
     * code.
     */
    private void addError(String message, String manifestXml) {
        ManifestError error = new ManifestError();
        error.addMessage("%s", message);
        error.addSolution("Add to your AndroidManifest.xml:\n%s", manifestXml);
        this.errors.add(error);
    }

    /**
     * Compares one attribute, as PackageManager reports it, with the required value; any attribute
     * outside the switch counts as declared.
     */
    private boolean isDeclared(ComponentInfo info, String attribute, String value) {
        switch (attribute) {
            case "android:exported":
                // parseBoolean gives true only for "true", ignoring case, so any other value,
                // "yes" for instance, requires exported to be false.
                return info.exported == Boolean.parseBoolean(value);
            case "android:process":
                // A value that starts with ':' names a process private to the app, which
                // PackageManager reports with the package name in front: ":remote" in package
                // com.example becomes com.example:remote.
                String process = value.startsWith(":") ? this.appInfo.packageName + value : value;
                return process.equals(info.processName);
            case "android:theme":
                // The value is a resource reference such as
                // "@android:style/Theme.Translucent.NoTitleBar"; dropping the '@' leaves a name
                // that getIdentifier can resolve, and its 0 for an unknown name is never accepted.
                // This case and the next two cast info to ActivityInfo, so callers ask for them
                // only on activities.
                int theme = this.context.getResources().getIdentifier(value.substring(1), null, null);
                return theme != 0 && ((ActivityInfo) info).theme == theme;
            case "android:hardwareAccelerated":
                // The flag bit is compared with the parsed value, so "false" requires the bit to
                // be clear.
                boolean accelerated = (((ActivityInfo) info).flags & ActivityInfo.FLAG_HARDWARE_ACCELERATED) != 0;
                return accelerated == Boolean.parseBoolean(value);
            case "android:configChanges":
                int changes = ((ActivityInfo) info).configChanges;
                // Every '|'-separated value must map to a known flag that is set, while extra
                // flags on the activity are allowed: "keyboard|orientation" needs both
                // CONFIG_KEYBOARD and CONFIG_ORIENTATION set.
                for (String change : value.split("\\|")) {
                    int flag = configChangeFlag(change);
                    // An unknown value gives flag 0, and the check fails on it because (changes &
                    // 0) == 0 would otherwise always match.
                    if (flag == 0 || (changes & flag) != flag) {
                        return false;
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The ActivityInfo.CONFIG_ flag of a configChanges value, keyboardHidden giving
     * CONFIG_KEYBOARD_HIDDEN; 0 for an unknown value.
     */
    private static int configChangeFlag(String change) {
        // Puts an underscore at each lower-to-upper boundary, then uppercases: "screenSize"
        // becomes "screen_Size" and then CONFIG_SCREEN_SIZE, and "orientation" becomes
        // CONFIG_ORIENTATION.
        String field = "CONFIG_" + change.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase();
        try {
            // getInt(null) works because the CONFIG_ fields are static; a name with no such field
            // throws NoSuchFieldException, a ReflectiveOperationException, and so gives 0.
            return ActivityInfo.class.getField(field).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    /**
     * Asks PackageManager, once per action, which components answer an intent that carries that
     * action and all of the filter's categories; the filter passes only if each action reaches the
     * named component.
     */
    private boolean resolves(String tag, String name, IntentFilter filter) {
        PackageManager packageManager = this.context.getPackageManager();
        for (String action : filter.actions) {
            // setPackage limits the query to the host app, so a matching component in another app
            // does not count.
            Intent intent = new Intent(action).setPackage(this.appInfo.packageName);
            for (String category : filter.categories) {
                intent.addCategory(category);
            }
            // Only checkActivity and checkService pass filters, so any tag other than "service" is
            // queried as an activity.
            List<ResolveInfo> found = "service".equals(tag)
                    ? packageManager.queryIntentServices(intent, 0)
                    : packageManager.queryIntentActivities(intent, 0);
            boolean resolved = false;
            for (ResolveInfo resolveInfo : found) {
                // Uses whichever of serviceInfo or activityInfo is set, and compares its class
                // name with the required one.
                ComponentInfo info = resolveInfo.serviceInfo != null ? resolveInfo.serviceInfo : resolveInfo.activityInfo;
                // The |= keeps the loop going over all results; a single match is enough.
                resolved |= info != null && name.equals(info.name);
            }
            // One action that fails to reach the component fails the whole filter; a filter with
            // no actions passes without any query.
            if (!resolved) {
                return false;
            }
        }
        return true;
    }

}
