/*
 * Singleton that starts the ad SDK on the given Application with the app key and then switches the
 * SDK's debug mode off.
 */
package org.welridex.sdk;

import android.app.Application;

import com.kc.openset.OSETSDK;

/**
 * Starts the ad SDK, as TunerApplication does.
 */
public class AppSdkManager {
    private static final AppSdkManager INSTANCE = new AppSdkManager();

    private AppSdkManager() {
    }

    public static AppSdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        OSETSDK.getInstance().init(application, "YOUR_OSET_APP_KEY");
        OSETSDK.getInstance().setIsDebug(false);
    }
}
