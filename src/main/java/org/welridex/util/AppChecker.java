package org.welridex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class AppChecker {

    /**
     * True when a package with this name is installed on the device.
     */
    public static boolean isAppInstalled(String packageName, Context context) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
