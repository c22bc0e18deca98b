/*
 * Drives the older needle tuner screen under Robolectric and checks it through what it shows,
 * draws, plays and saves. Each test opens the screen with open(), so ScreenTest destroys it
 * afterwards, and tones reach it through the shared tone microphone. The settings list is read by
 * reflection from the activity's menuList field, and its rows are tapped by index. The tests click
 * the settings button before tapping rows. Saved choices are read back from the "welridex"
 * preferences file.
 */
package com.welridex.guitartuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.SoundPool;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.e.b.music.NoteSoundPlayer;
import com.tuner.app.settings.AppSettings;
import com.welridex.guitartuner.activity.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The older needle tuner (com.welridex.guitartuner.MainActivity), started as the README's
 * start command starts it: by an explicit intent. Tones go through ShadowAudioRecord at the real
 * rate, as in TuningByEarTest.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderTunerTest extends ScreenTest {

    /**
     * Installs the sine source before any test opens the screen, so the recorder the screen
     * creates reads the test tone.
     */
    @Before
    public void microphone() {
        toneMicrophone();
    }

    private MainActivity open() {
        return open(MainActivity.class);
    }

    /** The level bar: the program's VolumeBarRenderer, as this screen hands it the input. */
    private static android.opengl.GLSurfaceView.Renderer levelBar(MainActivity a) {
        // Read by reflection, so renaming the field breaks these tests only when they run, not
        // when they compile.
        return ReflectionHelpers.getField(a, "meterRenderer");
    }

    private static ListView menu(MainActivity a) {
        return ReflectionHelpers.getField(a, "menuList");
    }

    /** Taps a row of the settings list; returns the dialog it opened, if any. */
    private static AlertDialog tap(MainActivity a, int row) {
        return tap(menu(a), row);
    }

    /** The values the rows show. */
    private static String values(MainActivity a) {
        ListView list = menu(a);
        // A ListView only has children for rows it has laid out, so the main looper must run first
        // or the loop below sees no rows.
        idle();
        StringBuilder shown = new StringBuilder();
        for (int row = 0; row < list.getChildCount(); row++) {
            // Each row keeps its value in textView2, and the values are joined with '|'. Because
            // of this, split("\\|")[2] is row 2's value, and rows with no value leave empty
            // fields.
            shown.append(((TextView) list.getChildAt(row).findViewById(R.id.textView2)).getText()).append('|');
        }
        return shown.toString();
    }

    private static SoundPool sounds() {
        return soundPool(NoteSoundPlayer.getInstance());
    }

    private int saved(String key) {
        // A key never saved reads as -1, so it cannot be mistaken for choice 0.
        return app.getSharedPreferences("welridex", 0).getInt(key, -1);
    }

    @Test
    public void showsTheNoteItHearsInLettersOrSolfegeWithLevelAndNeedle() throws Exception {
        MainActivity a = open();
        // With no tone heard yet the screen shows A4 at 440 Hz. After the frequency come G#4 and
        // G4 on the left and A#4 and B4 on the right, each as note, octave and sharp.
        assertEquals("A|4||440.0Hz|G|4|\u266F|G|4||A|4|\u266F|B|4||", display(a));
        // Waits up to 3 s of real time for the reading to change, then checks the whole row at
        // once.
        play(110.0, 3000, () -> display(a).contains("110.0Hz"));
        assertEquals("A|2||110.0Hz|G|2|\u266F|G|2||A|2|\u266F|B|2||", display(a));
        // A loud tone fills the level bar (its width scale); the needle settles in tune (within
        // 6 degrees).
        assertTrue(drawn("glScalef", 1, levelBar(a)::onDrawFrame) > 0.9);
        assertEquals(0, drawn("glRotatef", 300, a::draw), 6);

        // A#2 (116.54 Hz), half a cent flat.
        play(116.5, 3000, () -> display(a).contains("116.5Hz"));
        // 116.5 Hz reads as A#2, with the neighbours moving with it: A2 and G#2 on the left, B2
        // and C3 on the right.
        assertEquals("A|2|\u266F|116.5Hz|A|2||G|2|\u266F|B|2||C|3||", display(a));

        a.findViewById(R.id.settingButton).performClick();
        // Row 3 holds the note names. Item 1 switches to solfège, and clicking the settings button
        // again closes the panel so the display updates.
        pick(tap(a, 3), R.id.tastsListViewsm, 1);
        a.findViewById(R.id.settingButton).performClick();
        assertEquals("La|2|\u266F|116.5Hz|La|2||Sol|2|\u266F|Si|2||Do|3||", display(a));
        assertEquals(1, saved("sp"));
        assertEquals(1, AppSettings.noteNameSystem);
    }

    @Test
    public void stringButtonsPlayTheChosenTuningAndFollowItsStringCount() {
        MainActivity a = open();
        assertEquals("E|A|D|G|B|E|", buttons(a));
        a.findViewById(R.id.imageButton2).performClick();
        // The second button is the A string and plays the a2 sound.
        assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.a2));

        a.findViewById(R.id.settingButton).performClick();
        AlertDialog guitars = tap(a, 2);
        // Picking a tuning closes its dialog, and row 2 then shows that tuning's name.
        pick(guitars, R.id.tastsListView, 1);
        assertFalse(guitars.isShowing());
        assertEquals(1, saved("gt"));
        assertEquals(AppSettings.getTunings().get(1).n, values(a).split("\\|")[2]);
        a.findViewById(R.id.settingButton).performClick();
        // Tuning 1 has four strings. They take the middle four buttons, and the outer two get no
        // width.
        assertEquals("-|G|C|E|A|-|", buttons(a));
        // Clears earlier plays so the checks below see only the taps that follow.
        shadowOf(sounds()).clearPlayed();
        a.findViewById(R.id.imageButton1).performClick();
        // The zero-width first button plays nothing when tapped.
        assertFalse(shadowOf(sounds()).wasResourcePlayed(R.raw.ug5));
        a.findViewById(R.id.imageButton3).performClick();
        assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.uc5));
    }

    @Test
    public void panelOpensAndClosesByButtonMenuKeyAndBackSavesAndResumesListening() throws Exception {
        MainActivity a = open();
        ListView list = menu(a);
        a.findViewById(R.id.settingButton).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        // The program's renderers draw nothing behind the list.
        assertEquals(0, com.welridex.guitartuner.main.MainActivity.padLeft);
        AlertDialog mic = tap(a, 0);
        ((SeekBar) mic.findViewById(R.id.seekBar1)).setProgress(72);
        // The bar set to 72 is checked after the panel closes, where it is saved as 7 under "nl".
        mic.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog calibrate = tap(a, 1);
        ((EditText) calibrate.findViewById(R.id.editText1)).setText("445");
        calibrate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Listening waits while the list shows.
        play(220.0, 1500, () -> false);
        // The 1.5 s of 220 Hz went unheard while the list was shown, so the reading stays at 440
        // Hz.
        assertTrue(display(a).contains("440.0Hz"));

        back(a);
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(4, com.welridex.guitartuner.main.MainActivity.padLeft);
        assertEquals(7, saved("nl"));
        assertEquals(445f, app.getSharedPreferences("welridex", 0).getFloat("af", 0), 0);
        // After calibrating to 445, a 445 Hz tone reads as A4 with the needle centred.
        play(445.0, 3000, () -> display(a).contains("445.0Hz"));
        assertTrue(display(a).startsWith("A|4||445.0Hz|"));
        assertEquals(0, drawn("glRotatef", 300, a::draw), 6);

        // The menu key: the window reports the options menu opened; the screen shows no menu.
        assertFalse(a.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null));
        // Each call toggles the list, showing it and then hiding it, and both calls return false.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(a.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null));
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void rowsShowTheirValuesCalibrationRefusesOutOfRangeAndPagesOpenInTheWebView() {
        MainActivity a = open();
        a.findViewById(R.id.settingButton).performClick();
        String standard = AppSettings.getTuning().n;
        // Default values: mic 5, calibration 440.00, the standard tuning, note names "C D E",
        // Sound 1 and the Default theme. Rows 6 to 8 show no value.
        assertEquals("5|440.00|" + standard + "|C D E|Sound 1|Default||||", values(a));

        AlertDialog calibrate = tap(a, 1);
        EditText field = calibrate.findViewById(R.id.editText1);
        // 299.9 and 500.1 fall outside the range and "abc" is not a number. Each one shows the
        // illegalhz toast and leaves the dialog open, and the bad input serves as the assertion
        // message.
        for (String bad : new String[] {"299.9", "500.1", "abc"}) {
            field.setText(bad);
            calibrate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(bad, a.getString(R.string.illegalhz), ShadowToast.getTextOfLatestToast());
            assertTrue(bad, calibrate.isShowing());
        }
        // The neutral button puts 440.00 back in the field.
        calibrate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("440.00", field.getText().toString());
        // 300 is accepted, so the lower bound itself is allowed.
        field.setText("300");
        calibrate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(calibrate.isShowing());
        assertEquals("300.00", values(a).split("\\|")[1]);

        AlertDialog mic = tap(a, 0);
        ((SeekBar) mic.findViewById(R.id.seekBar1)).setProgress(5);
        // The dialog is dismissed without its positive button, yet row 0 still shows 1 for
        // progress 5.
        mic.dismiss();
        // Sound item 1 is saved as 1 under "pt" and shown as "Sound 2".
        pick(tap(a, 4), R.id.tastsListViewpt, 1);
        assertEquals(1, saved("pt"));
        assertEquals("1|300.00|" + standard + "|C D E|Sound 2|Default||||", values(a));

        assertTrue(tap(a, 6).isShowing());
        // Row 7 opens the privacy page in WebViewActivity, passing the address in the contentUrl
        // extra.
        tap(a, 7);
        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("http://www.tunerapp.example/privacy-policy/tuners", privacy.getStringExtra("contentUrl"));
        AlertDialog version = tap(a, 8);
        assertEquals(a.getString(R.string.tunerversion) + " 1.7.7",
                shadowOf(version).getTitle().toString());
        version.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the button posted before the started activity is read.
        idle();
        assertEquals("http://www.tunerapp.example/", shadowOf(app).getNextStartedActivity().getStringExtra("contentUrl"));
    }

    private static int colour(Drawable d) {
        // Only these two drawable types are handled; any other background throws
        // ClassCastException.
        return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : ((GradientDrawable) d).getColor().getDefaultColor();
    }

    /** Background, note colour and the colour the program's renderers draw in. */
    private static String theme(MainActivity a) {
        View main = a.findViewById(R.id.mainRootLayout);
        // Records the first argument of the level bar's last glColor4f in one frame. The format
        // then gives background and text colour as ARGB hex and this value to three decimals.
        float dial = drawn("glColor4f", 1, levelBar(a)::onDrawFrame);
        return String.format("%08x %08x %.3f", colour(main.getBackground()),
                ((TextView) a.findViewById(R.id.pitchNameTextView)).getCurrentTextColor(), dial);
    }

    @Test
    public void allFiveThemesApplyTheirColoursAndTheChoiceIsKeptAfterARestart() {
        MainActivity a = open();
        a.findViewById(R.id.settingButton).performClick();
        List<String> themes = new ArrayList<>();
        // Row 5 is the theme row, and items 0 to 4 are picked in order, so the expected list below
        // follows item order.
        for (int i = 0; i < 5; i++) {
            pick(tap(a, 5), R.id.tastsListView2, i);
            themes.add(theme(a));
        }
        assertEquals("[ff303538 ff7cf2a8 0.878, ff1b2a49 ffffffff 0.667, ff1e4d2b ffffffff 0.780, "
                + "ff8a8f94 ff424242 0.259, ff3a2350 ffffffff 0.851]", themes.toString());
        // "tt" holds the last pick, 4, before theme 3 is chosen for the restart.
        assertEquals(4, saved("tt"));
        pick(tap(a, 5), R.id.tastsListView2, 3);
        back(a);

        // Restart: the start-up loading again, then the screen.
        screens.remove(0).pause().stop().destroy();
        // Re-reads the saved preferences as start-up does. Without this, the new screen would be
        // opened with the settings already held in memory.
        AppSettings.load(app);
        MainActivity again = open();
        assertEquals(themes.get(3), theme(again));
        again.findViewById(R.id.settingButton).performClick();
        // Row 5 shows "Stone" for theme 3.
        assertEquals("Stone", values(again).split("\\|")[5]);
        ListView choices = tap(again, 5).findViewById(R.id.tastsListView2);
        // imageView9 marks the chosen theme in the choice list: it is visible on item 3 and
        // invisible on item 0.
        assertEquals(View.VISIBLE, choices.getAdapter().getView(3, null, choices).findViewById(R.id.imageView9).getVisibility());
        assertEquals(View.INVISIBLE, choices.getAdapter().getView(0, null, choices).findViewById(R.id.imageView9).getVisibility());
    }

    @Test
    public void backOutsideThePanelAsksForASecondPressThenExits() throws Exception {
        MainActivity a = open();
        a.findViewById(R.id.settingButton).performClick();
        back(a);
        // The first back only closes the panel and shows no toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        back(a);
        // The second back shows the tapagainout toast but leaves the process running.
        assertEquals(a.getString(R.string.tapagainout), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        back(a);
        // The third back kills the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
