package com.welridex.guitartuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.e.b.launch.LaunchActivity;
import com.e.b.launch.TunerActivity;
import com.welridex.guitartuner.activity.SplashActivity;
import com.welridex.guitartuner.main.MainActivity;

import app.cache.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1 and 2: the launcher chain, the first-start privacy policy and the stored tuning mode. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest extends ScreenTest {

    /** Starts LaunchActivity, then the splash it starts; returns the splash. */
    private SplashActivity launch() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
    }

    private String nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstRunAcceptsPolicyThenLaterRunsGoStraightToTheNeedleTuner() {
        SplashActivity splash = launch();
        assertNull(nextScreen());
        splash.findViewById(R.id.privacyBtnAccept).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen());

        launch();
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void storedTuningModeOneOpensTheStringTuner() {
        app.getSharedPreferences("welridex", Activity.MODE_PRIVATE).edit().putBoolean("fs", false).commit();
        CacheManager.getInstance().setTuningMode(1);
        launch();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TunerActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(TunerActivity.class, next).setup();
    }

    @Test
    public void decliningThePolicyReachesNoMainScreen() {
        SplashActivity splash = launch();
        splash.findViewById(R.id.privacyBtnCancel).performClick();
        assertNull(nextScreen());
        assertTrue(app.getSharedPreferences("welridex", Activity.MODE_PRIVATE).getBoolean("fs", true));
    }
}
