/*
 * Follows the start from LaunchActivity to the splash and on to a tuner: the microphone rationale
 * and request, the privacy policy on a first start, and the choice of MainActivity or
 * TunerActivity by the tuning mode stored in CacheManager. Tests build each activity with
 * Robolectric and read the intents it starts from the application shadow, so a screen that starts
 * nothing shows as null. The "welridex" preferences, "fs" among them, carry over between launches
 * within one test.
 */
package com.welridex.guitartuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.e.b.launch.LaunchActivity;
import com.e.b.launch.TunerActivity;
import com.welridex.guitartuner.activity.SplashActivity;
import com.welridex.guitartuner.main.MainActivity;

import app.cache.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** The launcher chain, the first-start privacy policy and the stored tuning mode. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest extends ScreenTest {

    /** Starts LaunchActivity, then the splash it starts; returns the splash. */
    private SplashActivity launch() {
        // With the microphone granted up front the rationale stays away and the splash goes
        // straight to the privacy step.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // The launcher must start the splash; checking it here makes a test fail at the first
        // broken link of the chain.
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
    }

    private String nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // null when nothing was started, as by the splash before the policy is accepted.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theRationaleComesBackUntilTheMicrophoneIsGranted() {
        // No permission is granted here, unlike launch(), so the splash asks for the microphone.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Dialog rationale = null;
        // The first round answers denied, the second granted; each must show a fresh rationale
        // dialog, which assertNotSame checks against the one from the round before.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            assertNotSame(rationale, ShadowDialog.getLatestDialog());
            rationale = ShadowDialog.getLatestDialog();
            assertTrue(rationale.isShowing());
            ((AlertDialog) rationale).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // The splash asks for the microphone with request code 257.
            assertEquals(257, shadowOf(splash).getLastRequestedPermission().requestCode);
            if (answer == PackageManager.PERMISSION_GRANTED) {
                // Granting on the shadow as well keeps a later permission check in line with the
                // result handed back.
                shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
            }
            // The system's answer, as the permission screen hands it back.
            shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.RECORD_AUDIO})
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer}));
        }
        // After the grant no new dialog appears, the last rationale is dismissed, and the privacy
        // accept button is shown.
        assertSame(rationale, ShadowDialog.getLatestDialog());
        assertFalse(rationale.isShowing());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.privacyBtnAccept).getVisibility());
    }

    @Test
    public void firstRunAcceptsPolicyThenLaterRunsGoStraightToTheNeedleTuner() {
        SplashActivity splash = launch();
        // Until the policy is accepted the splash starts nothing.
        assertNull(nextScreen());
        splash.findViewById(R.id.privacyBtnAccept).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen());

        // A second launch within the same test finds the acceptance stored and goes straight on.
        launch();
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void storedTuningModeOneOpensTheStringTuner() {
        // "fs" false marks the first start as done, so only the tuning mode decides the next
        // screen.
        app.getSharedPreferences("welridex", Activity.MODE_PRIVATE).edit().putBoolean("fs", false).commit();
        CacheManager.getInstance().setTuningMode(1);
        launch();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TunerActivity.class.getName(), next.getComponent().getClassName());
        // Building TunerActivity from that intent checks that it sets up without error.
        Robolectric.buildActivity(TunerActivity.class, next).setup();
    }

    @Test
    public void decliningThePolicyReachesNoMainScreen() {
        SplashActivity splash = launch();
        // Cancel kills the process and starts no screen, and "fs" still reads true (its default
        // when unset), so the policy would show again.
        splash.findViewById(R.id.privacyBtnCancel).performClick();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertNull(nextScreen());
        assertTrue(app.getSharedPreferences("welridex", Activity.MODE_PRIVATE).getBoolean("fs", true));
    }
}
