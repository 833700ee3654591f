/*
 * Tells whether this app holds a permission by checking it against the app's own process and user
 * ids.
 */
package com.appnext.base.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    /** Whether the permission is granted to this app. */
    public static boolean hasPermission(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED, including a denial, gives false.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

}
