package com.welridex.guitartuner.main;

import android.support.multidex.MultiDexApplication;

import com.kc.openset.OSETSDK;
import com.tencent.bugly.Bugly;

import org.welridex.launcher.AppLauncher;
import org.welridex.util.CrashHandler;

/**
 * Application entry. The crash handler is installed first so that failures during the SDK setup
 * that follows are already covered.
 */
public class TunerApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler.getInstance().init(getApplicationContext());
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        OSETSDK.getInstance().init(this, "YOUR_OSET_APP_KEY");
        // Debug mode stays off for the OSET SDK.
        OSETSDK.getInstance().setIsDebug(false);
        AppLauncher.getInstance().start(this);
    }
}
