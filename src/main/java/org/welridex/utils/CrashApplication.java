/*
 * Runs at process start, before any activity: it installs CrashHandler with the application
 * context first, then initializes AppSdkManager.
 */
package org.welridex.utils;

import android.app.Application;

import org.welridex.sdk.AppSdkManager;
import org.welridex.util.CrashHandler;

public class CrashApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler.getInstance().init(getApplicationContext());

        AppSdkManager.getInstance().init(this);
    }
}
