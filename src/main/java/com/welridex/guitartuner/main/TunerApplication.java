/*
 * Runs once when the app process starts, before any activity. It initializes crash handling, Bugly
 * crash reporting, a third-party SDK and the app's own singletons. CrashHandler is set up first,
 * so it is in place before the later steps run. Settings and tunings are loaded here, so
 * activities can read AppSettings directly.
 */
package com.welridex.guitartuner.main;

import android.support.multidex.MultiDexApplication;

import com.e.b.audio.CorrectSoundPlayer;
import com.e.b.music.NoteSoundPlayer;
import com.kc.openset.OSETSDK;
import com.tencent.bugly.Bugly;
import com.tuner.app.settings.AppSettings;

import app.api.ApiClient;
import app.cache.CacheManager;

import org.welridex.apk.AppLauncher;
import org.welridex.util.CrashHandler;

import tech.welridex.tuner.tuner.data.AppState;

public class TunerApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler.getInstance().init(getApplicationContext());
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        OSETSDK.getInstance().init(this, "YOUR_OSET_APP_KEY");
        OSETSDK.getInstance().setIsDebug(false);
        AppLauncher.getInstance().init(this);
        // Start-up loading, once per process: saved settings and tunings, sounds, server address.
        CacheManager.getInstance().init(this);
        AppSettings.load(this);
        NoteSoundPlayer.getInstance().loadSounds(this);
        CorrectSoundPlayer.getInstance().init(this);
        ApiClient.init(this);
        AppState.init(this);
    }
}
