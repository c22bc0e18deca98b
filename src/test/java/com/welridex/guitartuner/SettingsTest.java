/*
 * Drives the settings of both tuners through Robolectric: the needle tuner's list in MainActivity
 * and the string tuner's panel in TunerActivity. Each test taps rows and dialog buttons, then
 * reads back the row values, the views the change reaches, the "welridex" shared preferences and
 * CacheManager's tuning mode. The row values checked after a change are read with values(), and
 * started screens with opens(). The last test sets values in the string tuner, reruns the start-up
 * loading and the launcher chain, and expects the same rows in the needle tuner.
 */
package com.welridex.guitartuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.e.b.launch.LaunchActivity;
import com.e.b.launch.TunerActivity;
import com.tuner.app.settings.AppSettings;
import com.welridex.guitartuner.activity.SplashActivity;
import com.welridex.guitartuner.main.MainActivity;

import app.cache.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The settings list of both tuners, its dialogs, the saved values and the back key. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ScreenTest {

    /** The values the rows on screen show, from microphone sensitivity to tuning mode. */
    private static String values(ListView list) {
        // Pending main-looper work runs first, so a value a dialog has just changed is already in
        // its row when read.
        idle();
        StringBuilder shown = new StringBuilder();
        // Each value is followed by '|', so the five rows give one string such as
        // "5|440.00|<tuning>|C D E|Needle tuner|" that a test compares whole or by prefix and
        // suffix.
        for (int row = 0; row < 5; row++) {
            shown.append(((TextView) list.getChildAt(row).findViewById(R.id.textView2)).getText()).append('|');
        }
        return shown.toString();
    }

    /** Taps a row; returns the screen it started and the tuning mode handed to it. */
    private String opens(ListView list, int row) {
        tap(list, row);
        // The started intent is taken off the application shadow's queue, so each call sees only
        // what this tap started.
        Intent next = shadowOf(app).getNextStartedActivity();
        // The greedy pattern cuts the package off the class name, and -1 marks a missing extra;
        // for example, row 2 of the needle tuner gives "InstrumentSelectActivity 0".
        return next.getComponent().getClassName().replaceAll(".*\\.", "") + " " + next.getIntExtra("tuningMode", -1);
    }

    @Test
    public void needleTunerListShowsValuesAndSensitivitySliderReachesTheLevelBar() {
        MainActivity a = start(MainActivity.class, null);
        ListView list = settingsList(a);
        View button = a.findViewById(R.id.settingButton);
        button.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        // The tuning row shows the current tuning's n field, read from AppSettings so the
        // expectation holds for whichever tuning is loaded.
        String standard = AppSettings.getTuning().n;
        // A fresh start shows sensitivity 5, reference 440.00, letter note names and the needle
        // tuner.
        assertEquals("5|440.00|" + standard + "|C D E|Needle tuner|", values(list));

        // The label follows the slider as it moves (progress 37 reads 4, 99 reads 10), while the
        // row keeps 5 until the positive button is pressed.
        AlertDialog dialog = tap(list, 0);
        SeekBar slider = dialog.findViewById(R.id.seekBar1);
        TextView label = dialog.findViewById(R.id.textView3);
        assertEquals("5", label.getText().toString());
        slider.setProgress(37);
        assertEquals("4", label.getText().toString());
        slider.setProgress(99);
        assertEquals("10", label.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("10|440.00|" + standard + "|C D E|Needle tuner|", values(list));

        button.performClick();
        // Closing the list applies sensitivity 10: the level bar's sampleCount becomes (-93 + 100)
        // * 100 = 700, and "nl" stores 9, one below the level shown.
        assertEquals(View.INVISIBLE, list.getVisibility());
        Object bar = ReflectionHelpers.getField(a, "meterRenderer");
        assertEquals((-93 + 100) * 100L, (long) ReflectionHelpers.getField(bar, "sampleCount"));
        assertEquals(9, app.getSharedPreferences("welridex", 0).getInt("nl", -1));
    }

    @Test
    public void calibrationTakesOnly300To500HzAndResetFillsIn440() {
        MainActivity a = start(MainActivity.class, null);
        ListView list = settingsList(a);
        a.findViewById(R.id.settingButton).performClick();
        // Row 1 opens the reference dialog, its field filled with the current value to two
        // decimals.
        AlertDialog dialog = tap(list, 1);
        EditText field = dialog.findViewById(R.id.editText1);
        assertEquals("440.00", field.getText().toString());
        // Each refused entry (just under 300, just over 500, and not a number) raises the
        // illegalhz toast and leaves the dialog open on the same text.
        for (String bad : new String[] {"299.9", "500.1", "abc"}) {
            field.setText(bad);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(bad, a.getString(R.string.illegalhz), ShadowToast.getTextOfLatestToast());
            assertTrue(bad, dialog.isShowing());
        }
        // The neutral button puts 440.00 back in the field without closing the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("440.00", field.getText().toString());
        // 500 is the upper bound and is accepted; the row then shows it as "500.00".
        field.setText("500");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(values(list).startsWith("5|500.00|"));
        // Closing the list saves it (TuningByEarTest plays a tone against a new reference).
        a.findViewById(R.id.settingButton).performClick();
        assertEquals(500f, app.getSharedPreferences("welridex", 0).getFloat("af", 0), 0);
    }

    @Test
    public void noteNamesInSolfegeChangeTheRowTheDisplayAndTheStringButtons() {
        MainActivity a = start(MainActivity.class, null);
        ListView list = settingsList(a);
        a.findViewById(R.id.settingButton).performClick();
        // Item 1 of the note-name dialog is solfege; the switch renames the row, the pitch name,
        // the neighbor note and the string buttons, and "sp" holds 1 while the list is still open.
        pick(tap(list, 3), R.id.tastsListViewsm, 1);
        assertTrue(values(list).endsWith("|Do Re Mi|Needle tuner|"));
        assertEquals("La", ((TextView) a.findViewById(R.id.pitchNameTextView)).getText().toString());
        assertEquals("Si", ((TextView) a.findViewById(R.id.rightSecondNoteTextView)).getText().toString());
        assertEquals("Mi", ((TextView) a.findViewById(R.id.imageButton1)).getText().toString());
        assertEquals("Sol", ((TextView) a.findViewById(R.id.imageButton4)).getText().toString());
        assertEquals(1, app.getSharedPreferences("welridex", 0).getInt("sp", -1));
    }

    @Test
    public void rowsOpenTuningsHelpFeedbackAboutAndTheModeChoiceWaitsForRestart() {
        MainActivity a = start(MainActivity.class, null);
        ListView list = settingsList(a);
        a.findViewById(R.id.settingButton).performClick();
        // Rows 2, 6 and 7 start other screens, each handed tuningMode 0 from the needle tuner; row
        // 5 shows a dialog instead.
        assertEquals("InstrumentSelectActivity 0", opens(list, 2));
        assertTrue(tap(list, 5).isShowing());
        assertEquals("FeedbackActivity 0", opens(list, 6));
        assertEquals("AboutActivity 0", opens(list, 7));

        // Picking item 1 in the mode dialog changes the row and CacheManager's mode at once, while
        // the toast tells the user it takes effect after a restart.
        pick(tap(list, 4), R.id.tastsListViewpt, 1);
        assertEquals(a.getString(R.string.effectiveAfterRestart), ShadowToast.getTextOfLatestToast());
        assertTrue(values(list).endsWith("|C D E|String tuner|"));
        assertEquals(1, CacheManager.getInstance().getTuningMode());
    }

    @Test
    public void backClosesTheNeedleListElseExitsOnASecondPressWithinThreeSeconds() throws Exception {
        MainActivity a = start(MainActivity.class, null);
        ListView list = settingsList(a);
        a.findViewById(R.id.settingButton).performClick();
        // With the list open, back only hides it: no toast and no exit.
        back(a);
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // Back on the bare screen shows the tapagainout toast and starts a three-second exit
        // window.
        back(a);
        assertEquals(a.getString(R.string.tapagainout), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // After the window has passed, the next back only starts a new one (the second toast), and
        // the back after that falls inside it and kills the process.
        Thread.sleep(3100); // the window runs on the wall clock
        back(a);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        back(a);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void stringTunerPanelRowsOpenTheirScreensAndBackClosesThePanel() {
        TunerActivity t = start(TunerActivity.class, null);
        // The string tuner's settings live in a panel container, which the settings button makes
        // VISIBLE.
        View panel = t.findViewById(R.id.settingFragmentContainer);
        t.findViewById(R.id.settingButton).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        ListView list = t.findViewById(R.id.settingListView);
        // Here each started screen gets tuningMode 1, the string tuner's mode.
        assertEquals("InstrumentSelectActivity 1", opens(list, 2));
        assertTrue(tap(list, 5).isShowing());
        assertEquals("FeedbackActivity 1", opens(list, 6));
        assertEquals("AboutActivity 1", opens(list, 7));

        // Back hides the panel as GONE and leaves the tuner layout visible.
        back(t);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, t.findViewById(R.id.tunerLayoutContainer).getVisibility());
    }

    @Test
    public void valuesSetInTheStringTunerComeBackAtTheNextStartInTheChosenNeedleTuner() {
        // "fs" false passes the first-start privacy step, and mode 1 is the stored choice of the
        // string tuner, as after an earlier run.
        app.getSharedPreferences("welridex", 0).edit().putBoolean("fs", false).commit();
        CacheManager.getInstance().setTuningMode(1);
        TunerActivity t = start(TunerActivity.class, null);
        t.findViewById(R.id.settingButton).performClick();
        ListView list = t.findViewById(R.id.settingListView);
        // Progress 25 on the sensitivity slider shows as 3 in the row.
        AlertDialog dialog = tap(list, 0);
        ((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(25);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // 250 Hz is under the 300 Hz floor and is refused like the values in the calibration test;
        // 445 is then accepted.
        dialog = tap(list, 1);
        EditText field = dialog.findViewById(R.id.editText1);
        field.setText("250");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(t.getString(R.string.illegalhz), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        field.setText("445");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        pick(tap(list, 3), R.id.tastsListViewsm, 1);
        // Mode 0 chosen here is the needle tuner for the next start; the string tuner only shows
        // the restart toast.
        pick(tap(list, 4), R.id.tastsListViewpt, 0);
        assertEquals(t.getString(R.string.effectiveAfterRestart), ShadowToast.getTextOfLatestToast());
        // Expected both now and after the restart.
        String chosen = "3|445.00|" + AppSettings.getTuning().n + "|Do Re Mi|Needle tuner|";
        assertEquals(chosen, values(list));
        back(t);

        // Restart: the start-up loading of TunerApplication, then the launcher chain.
        CacheManager.getInstance().init(app);
        // CacheManager is initialised before AppSettings loads, in the start-up order, so the
        // needle tuner reads what the string tuner saved.
        AppSettings.load(app);
        // Intents queued earlier in the test are dropped, so the next one read is the launcher's.
        shadowOf(app).clearNextStartedActivities();
        // Without the microphone the splash would stop at its rationale dialog (see StartupTest).
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        start(LaunchActivity.class, null);
        start(SplashActivity.class, shadowOf(app).getNextStartedActivity());
        Intent next = shadowOf(app).getNextStartedActivity();
        // Mode 0 saved in the string tuner sends the launcher chain to MainActivity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity a = start(MainActivity.class, next);
        list = settingsList(a);
        a.findViewById(R.id.settingButton).performClick();
        // Every value set in the string tuner comes back, and the pitch name is already in
        // solfege.
        assertEquals(chosen, values(list));
        assertEquals("La", ((TextView) a.findViewById(R.id.pitchNameTextView)).getText().toString());
    }
}
