/*
 * Plays synthetic tones into the microphone and checks what the two tuner screens and AudioInput
 * make of them: note names and neighbors, cents against the reference, the string found or locked,
 * the in-tune prompt and the samples played. Tests pass play() a frequency (0 for silence), a time
 * in milliseconds and a condition on what the screens show, then assert that state, so each step
 * builds on the one before. The last two tests use AudioInput directly: its static pitch maths on
 * fixed numbers, then a detector reporting through a SignalListener in each of its modes.
 */
package com.welridex.guitartuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.e.b.audio.CorrectSoundPlayer;
import com.e.b.gl.VolumeBarRenderer;
import com.e.b.launch.TunerActivity;
import com.e.b.music.NoteSoundPlayer;
import com.e.b.view.StringBoard;
import com.tuner.app.audio.AudioInput;
import com.tuner.app.audio.SignalListener;
import com.tuner.app.settings.AppSettings;
import com.welridex.guitartuner.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * A synthetic tone goes through ShadowAudioRecord into the detector and the tuner
 * screens. Blocks come at the real rate and the main looper's clock follows real time, as
 * TunerActivity times its success window with System.currentTimeMillis.
 */
@RunWith(RobolectricTestRunner.class)
public class TuningByEarTest extends ScreenTest {

    /**
     * Note numbers of the six guitar strings, low to high, on the scale where 28 is E2 (82.41 Hz
     * at a 440 Hz reference), 33 is A2 (110 Hz) and 57 is A4.
     */
    private static final List<Integer> GUITAR = Arrays.asList(28, 33, 38, 43, 47, 52);

    @Before
    public void microphone() {
        toneMicrophone();
    }

    /** The chosen tuning after a restart: saved as the tuning list saves it, then loaded again. */
    private void chooseTuning(int index) {
        // "gt" holds the tuning index; loading AppSettings again makes a screen opened afterwards
        // use it.
        app.getSharedPreferences("welridex", Activity.MODE_PRIVATE).edit().putInt("gt", index).commit();
        AppSettings.load(app);
    }

    private static View stringButton(Activity activity, int index) {
        // Buttons are found by an Integer tag equal to their string index; an index with no button
        // returns null, which ends the label loop in the ukulele test.
        return activity.findViewById(R.id.instrumentHeadContainer).findViewWithTag(index);
    }

    @Test
    public void needleTunerShowsTheNoteItHearsInLettersOrSolfegeAndFollowsTheReference() throws Exception {
        MainActivity needle = open(MainActivity.class);
        // 110 Hz is A2 exactly, so the display shows A 2 with no sharp and 110.0Hz, followed by
        // its neighboring notes G♯2, G2, A♯2 and B2.
        play(110.0, 3000, () -> display(needle).contains("110.0Hz"));
        assertEquals("A|2||110.0Hz|G|2|\u266F|G|2||A|2|\u266F|B|2||", display(needle));
        // A loud tone fills the level bar (its width scale).
        assertTrue(drawn("glScalef", 1, ((VolumeBarRenderer) ReflectionHelpers.getField(needle, "meterRenderer"))::onDrawFrame) > 0.9);

        // Settings > note names > solfege.
        needle.findViewById(R.id.settingButton).performClick();
        ListView settings = settingsList(needle);
        // Row 3 is note names; item 1 of its dialog is solfege.
        settings.performItemClick(null, 3, 3);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.tastsListViewsm)).performItemClick(null, 1, 1);
        needle.findViewById(R.id.settingButton).performClick();
        // After 400 ms of silence the held reading shows in solfege, still at 110.0Hz.
        play(0, 400, () -> false);
        assertEquals("La|2||110.0Hz|Sol|2|\u266F|Sol|2||La|2|\u266F|Si|2||", display(needle));

        // Calibrate to 445 Hz; the detector restarts after a pause, and 445 Hz is A4 in tune.
        needle.findViewById(R.id.settingButton).performClick();
        settings.performItemClick(null, 1, 1);
        AlertDialog calibrate = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) calibrate.findViewById(R.id.editText1)).setText("445");
        calibrate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        needle.findViewById(R.id.settingButton).performClick();
        screens.get(0).pause().resume();
        play(445.0, 3000, () -> display(needle).contains("445.0Hz"));
        // With a 445 Hz reference, 445 Hz is note 57, shown as La 4.
        assertTrue(display(needle).startsWith("La|4||445.0Hz|"));
        // The needle settles within 6 degrees (in tune); against 440 Hz it would be 19.6 cents
        // sharp, about 12 degrees.
        assertEquals(0, drawn("glRotatef", 300, needle::draw), 6);
    }


    @Test
    public void needleTunerStringButtonsFollowTheTuningAndPlayTheirNotes() throws Exception {
        MainActivity guitar = open(MainActivity.class);
        // With the default tuning the six buttons read the guitar strings; imageButton2 is A and
        // plays the a2 sample.
        assertEquals("E|A|D|G|B|E|", buttons(guitar));
        guitar.findViewById(R.id.imageButton2).performClick();
        assertTrue(shadowOf(soundPool(NoteSoundPlayer.getInstance())).wasResourcePlayed(R.raw.a2));

        // The first screen is torn down before the tuning changes, so the next open builds its
        // buttons afresh.
        screens.remove(0).pause().stop().destroy();
        chooseTuning(1);
        MainActivity ukulele = open(MainActivity.class);
        // The ukulele tuning has four notes, so the outer two of the six buttons show "-";
        // imageButton3 is C and plays uc5.
        assertEquals("-|G|C|E|A|-|", buttons(ukulele));
        ukulele.findViewById(R.id.imageButton3).performClick();
        assertTrue(shadowOf(soundPool(NoteSoundPlayer.getInstance())).wasResourcePlayed(R.raw.uc5));
    }

    @Test
    public void stringTunerAutoModeFindsTheStringPromptsAndTunesIt() throws Exception {
        TunerActivity tuner = open(TunerActivity.class);
        StringBoard board = (StringBoard) ((ViewGroup) tuner.findViewById(R.id.instrumentHeadContainer)).getChildAt(0);
        // 82.4 Hz is low E, string 0; it becomes active before the in-tune sound, which needs the
        // tone held longer.
        play(82.4, 1500, () -> board.getCurrentActiveStringIndex() == 0);
        assertEquals("E", ((TextView) stringButton(tuner, 0)).getText().toString());
        assertFalse(shadowOf(soundPool(CorrectSoundPlayer.getInstance())).wasResourcePlayed(R.raw.correct));

        // Held on pitch, the prompt turns to in tune, the correct sample plays and the string's
        // success frame appears.
        play(82.4, 4000, () -> text(tuner, R.id.instructionTextView).equals("E\u2082 is in tune"));
        assertEquals("E\u2082 is in tune", text(tuner, R.id.instructionTextView));
        assertTrue(shadowOf(soundPool(CorrectSoundPlayer.getInstance())).wasResourcePlayed(R.raw.correct));
        assertEquals(View.VISIBLE, ((View) stringButton(tuner, 0).getParent()).findViewById(R.id.successFrame).getVisibility());

        // 84 Hz is about 33 cents above 82.41 (1200 · log2(84 / 82.41)) and reads as too high; 80
        // Hz is about 51 cents below, clamped to -50, and reads as too low.
        play(84.0, 4000, () -> text(tuner, R.id.frequencyTextView).equals("84.0Hz"));
        assertEquals("E\u2082 is too high, tune down", text(tuner, R.id.instructionTextView));
        play(80.0, 3000, () -> text(tuner, R.id.frequencyTextView).equals("80.0Hz"));
        assertEquals("E\u2082 is too low, tune up", text(tuner, R.id.instructionTextView));

        // A short silence keeps the last prompt; only a longer one resets it to "Play any string"
        // and clears the frequency.
        play(0, 300, () -> false);
        assertEquals("E\u2082 is too low, tune up", text(tuner, R.id.instructionTextView));
        play(0, 3000, () -> text(tuner, R.id.instructionTextView).equals("Play any string"));
        assertEquals("Play any string", text(tuner, R.id.instructionTextView));
        assertEquals("", text(tuner, R.id.frequencyTextView));
    }

    @Test
    public void tappingAStringPlaysItAndLocksDetectionToIt() throws Exception {
        TunerActivity tuner = open(TunerActivity.class);
        // Tapping string 2 plays D3 and unchecks auto mode, locking detection to that string.
        stringButton(tuner, 2).performClick();
        assertTrue(shadowOf(soundPool(NoteSoundPlayer.getInstance())).wasResourcePlayed(R.raw.d3));
        assertFalse(((CheckBox) tuner.findViewById(R.id.autoTuningCheckBox)).isChecked());
        assertEquals("Play the D\u2083 string", text(tuner, R.id.instructionTextView));

        // Low E is far below the locked D string: clamped to -50 cents, it raises the toast.
        play(82.4, 6000, () -> tuner.getString(R.string.youAreInLockMode).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(tuner.getString(R.string.youAreInLockMode), ShadowToast.getTextOfLatestToast());
        // The prompt still names the locked D3 rather than the E it hears.
        assertEquals("D\u2083 is too low, tune up", text(tuner, R.id.instructionTextView));
    }

    @Test
    public void ukuleleTuningHasFourStringsAndItsOwnSounds() throws Exception {
        chooseTuning(1);
        TunerActivity tuner = open(TunerActivity.class);
        StringBuilder labels = new StringBuilder();
        // Stops at the first index with no tagged button, so the count comes from the tuning: four
        // here.
        for (int i = 0; stringButton(tuner, i) != null; i++) {
            labels.append(((TextView) stringButton(tuner, i)).getText()).append('|');
        }
        assertEquals("G|C|E|A|", labels.toString());

        // Detection goes on after the settings close and after the screen pauses and resumes.
        tuner.findViewById(R.id.settingButton).performClick();
        tuner.findViewById(R.id.settingButton).performClick();
        // Opening and closing the settings must leave detection running, so 392 Hz is read back as
        // 392.0Hz.
        play(392.0, 3000, () -> text(tuner, R.id.frequencyTextView).equals("392.0Hz"));
        assertEquals("392.0Hz", text(tuner, R.id.frequencyTextView));
        screens.get(0).pause().resume();
        // After pause and resume, 440 Hz matches the A4 string and reaches in tune.
        play(440.0, 4000, () -> text(tuner, R.id.instructionTextView).equals("A\u2084 is in tune"));
        assertEquals("A\u2084 is in tune", text(tuner, R.id.instructionTextView));
        assertTrue(shadowOf(soundPool(CorrectSoundPlayer.getInstance())).wasResourcePlayed(R.raw.correct));
        // String 1 is C, played from uc5 as on the needle screen.
        stringButton(tuner, 1).performClick();
        assertTrue(shadowOf(soundPool(NoteSoundPlayer.getInstance())).wasResourcePlayed(R.raw.uc5));
    }

    @Test
    public void pitchNoteAndCentsFollowTheReferenceAndClampAtFifty() {
        // 4096 samples at 44100 Hz last about 93 ms, about 7.7 periods of 82.41 Hz.
        double[] window = new double[4096];
        for (int i = 0; i < window.length; i++) {
            // A string-like tone: the second harmonic louder than the fundamental.
            window[i] = Math.sin(2 * Math.PI * 82.41 * i / 44100) + 1.5 * Math.sin(4 * Math.PI * 82.41 * i / 44100);
        }
        // The estimate lands on the fundamental rather than the louder octave at 164.82 Hz; a
        // silent window gives -1, and silent samples a level of -100.
        assertEquals(82.41, AudioInput.estimatePitch(window, 44100), 0.1);
        assertEquals(-1, AudioInput.estimatePitch(new double[4096], 44100), 0);
        assertEquals(-100, AudioInput.level(new short[1024]), 0);

        // 110 Hz at 440 is note 33 (A2), 445 Hz at 445 is note 57 (A4), and note 28 at 440 is
        // 82.41 Hz.
        assertEquals(33, AudioInput.noteNumber(110.0, 440));
        assertEquals(57, AudioInput.noteNumber(445.0, 445));
        assertEquals(82.41, AudioInput.noteFrequency(28, 440), 0.01);
        // 1200 · log2(445 / 440) = 19.56 cents; 90 Hz against 82.41 would be about +153 and 70 Hz
        // about -283, both clamped to ±50.
        assertEquals(19.56, AudioInput.cents(445.0, 440), 0.01);
        assertEquals(50.0, AudioInput.cents(90.0, 82.41), 0);
        assertEquals(-50.0, AudioInput.cents(70.0, 82.41), 0);
        // 100 Hz is 165 cents below A2 (110 Hz) and about 335 above E2 (82.41 Hz), so index 1 is
        // nearest.
        assertEquals(1, AudioInput.nearestNoteIndex(100.0, GUITAR, 440));
    }

    @Test
    public void detectorReportsByModeAndNothingInSilence() throws Exception {
        List<String> heard = new ArrayList<>();
        double[] level = {0};
        // Each report is kept as rounded cents, note number and string index; only the latest
        // level is kept.
        AudioInput detector = new AudioInput(app, new SignalListener() {
            @Override
            public void onPitchDetected(double frequency, double cents, int noteNumber, int stringIndex) {
                heard.add(Math.round(cents) + " " + noteNumber + " " + stringIndex);
            }

            @Override
            public void onLevelChanged(double value) {
                level[0] = value;
            }

            @Override
            public void onMessage(String message) {
            }
        });
        // mode and selectedIndex are fields changed while the detector runs; each phase clears
        // heard and waits for fresh reports, which follow the new setting.
        detector.setNoteValues(GUITAR);
        detector.start();
        try {
            // 100 Hz: nearest semitone G2 (+35 cents); nearest string A2 (-165, clamped);
            // locked to string 6 (E4).
            play(100.0, 3000, () -> heard.size() > 3);
            // Mode 0 reports the nearest semitone: note 31 is G2 (98 Hz), 1200 · log2(100 / 98) ≈
            // 35 cents, and -1 means no string.
            assertEquals("35 31 -1", heard.get(heard.size() - 1));
            detector.mode = 1;
            heard.clear();
            play(100.0, 3000, () -> heard.size() > 1);
            // Mode 1 snaps to the nearest string, A2, and clamps its -165 cents to -50.
            assertEquals("-50 31 1", heard.get(heard.size() - 1));
            detector.mode = 2;
            detector.selectedIndex = 5;
            heard.clear();
            play(100.0, 3000, () -> heard.size() > 1);
            // Mode 2 reports the selected string, 5, whatever the tone.
            assertEquals("-50 31 5", heard.get(heard.size() - 1));

            // Once the level has fallen below -85, a further 400 ms of silence must bring no pitch
            // report and a level within 1 of -87.
            play(0, 3000, () -> level[0] < -85);
            heard.clear();
            play(0, 400, () -> false);
            assertEquals(-87, level[0], 1);
            assertEquals(0, heard.size());
        } finally {
            // Stopped in finally so the detector ends even when an assertion fails.
            detector.stop();
        }
    }
}
