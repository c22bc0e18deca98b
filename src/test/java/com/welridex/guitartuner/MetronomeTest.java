package com.welridex.guitartuner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.Vibrator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import tech.welridex.tuner.tuner.MainActivity;
import tech.welridex.tuner.tuner.audio.AudioEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Flutter host's metronome, driven through its method channel as Dart drives it; the
 * beats are what the host sends on metronome_message_channel. The main looper's clock only moves
 * where a test moves it.
 */
@RunWith(RobolectricTestRunner.class)
public class MetronomeTest extends ScreenTest {
    private static final String CHANNEL = "tech.welridex.tuner/";
    private DartExecutor dart;
    /** Real time (ns) at which each beat reached Dart. */
    private final List<Long> arrivals = new ArrayList<>();

    @Before
    public void startHost() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        dart = start(MainActivity.class, new Intent(app, MainActivity.class)).getFlutterEngine().getDartExecutor();
        // The host watches the beats from one second after its start.
        Thread.sleep(1100);
    }

    @After
    public void stopHost() {
        call("stopMetronome");
        call("stopTuner");
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        started.clear();
    }

    private void call(String method, Object... args) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < args.length; i += 2) {
            arguments.put((String) args[i], args[i + 1]);
        }
        assertEquals(true, dart.invokeMethod(CHANNEL + "method_channel", method, arguments).value);
    }

    private List<Object> beats() {
        return dart.messages(CHANNEL + "metronome_message_channel");
    }

    private int beat(int i, String key) {
        return (Integer) ((Map<?, ?>) beats().get(i)).get(key);
    }

    /** Runs the main looper until count beats have reached Dart or ms have passed; notes when each came. */
    private void awaitBeats(int count, long ms) throws InterruptedException {
        long end = System.nanoTime() + ms * 1_000_000L;
        while (beats().size() < count && System.nanoTime() < end) {
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idle();
            while (arrivals.size() < beats().size()) {
                arrivals.add(System.nanoTime());
            }
        }
        assertTrue(beats().size() >= count);
    }

    /** Mean time between the arrivals of beats from and to. */
    private double interval(int from, int to) {
        return (arrivals.get(to) - arrivals.get(from)) / (double) (to - from);
    }

    @Test
    public void beatsReachDartInOrderOnePerBeatAtTheTempoWithTheAccentedBeatTyped() throws Exception {
        call("setMetronomeTempoBPM", "tempoBPM", 600, "mbp", "{\"types\": [1, 0, 0]}");
        call("startMetronome");
        awaitBeats(3, 3000);
        // The main thread stays busy for 80 ms from 60 ms after beat 2, while beat 3 falls due.
        Thread.sleep(60 + 80);
        awaitBeats(6, 3000);
        call("setMetronomeTempoBPM", "tempoBPM", 300);
        awaitBeats(13, 5000);

        for (int i = 0; i < 13; i++) {
            assertEquals(i, beat(i, "round"));
            assertEquals(i % 3 == 0 ? 1 : 0, beat(i, "type"));
        }
        // The beat that was playing at the change keeps its length; the ones after it are twice as long.
        assertEquals(2.0, interval(8, 12) / interval(1, 5), 0.25);
    }

    @Test
    public void theAccentedBeatVibratesAndFlashesTheTorchForItsSwitches() throws Exception {
        CameraManager camera = app.getSystemService(CameraManager.class);
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
        call("setMetronomeTempoBPM", "tempoBPM", 300, "mbp", "{\"types\": [1, 0]}", "v", 1, "f", 1);
        call("startMetronome");

        awaitBeats(1, 3000);
        assertEquals(1, beat(0, "type"));
        assertTrue(vibrator.isVibrating());
        assertArrayEquals(new long[]{0, 100}, vibrator.getPattern());
        assertTrue(shadowOf(camera).getTorchMode("0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertTrue(shadowOf(camera).getTorchMode("0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(shadowOf(camera).getTorchMode("0"));
        assertFalse(vibrator.isVibrating());

        awaitBeats(2, 1000);
        assertFalse(vibrator.isVibrating());
        assertFalse(shadowOf(camera).getTorchMode("0"));

        call("setMetronomeTempoBPM", "tempoBPM", 300, "v", 0, "f", 0);
        awaitBeats(3, 1000);
        assertEquals(1, beat(2, "type"));
        assertFalse(vibrator.isVibrating());
        assertFalse(shadowOf(camera).getTorchMode("0"));
    }

    @Test
    public void stopEndsTheBeatsAndAStartBeginsAtTheFirstBeatWithTheCurrentTempoAndPattern() throws Exception {
        call("setMetronomeTempoBPM", "tempoBPM", 300, "mbp", "{\"types\": [1, 0, 0, 0]}");
        call("startMetronome");
        awaitBeats(6, 3000);
        call("setMetronomeTempoBPM", "tempoBPM", 600, "mbp", "{\"types\": [0, 1]}");
        call("stopMetronome");
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        int stopped = beats().size();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stopped, beats().size());
        while (arrivals.size() < stopped) {
            arrivals.add(System.nanoTime());
        }

        call("startMetronome");
        awaitBeats(stopped + 6, 3000);
        for (int i = 0; i < 6; i++) {
            assertEquals(i, beat(stopped + i, "round"));
            assertEquals(i % 2, beat(stopped + i, "type"));
        }
        // Measured in the same run: 300 beats a minute before the stop, 600 after the start.
        assertEquals(2.0, interval(1, 5) / interval(stopped + 1, stopped + 5), 0.25);

        // Closing the screen stops the metronome.
        AudioEngine playing = ReflectionHelpers.getField(started.get(0).get(), "metronome");
        started.remove(0).pause().stop().destroy();
        assertFalse(playing.isPlaying());
    }
}
