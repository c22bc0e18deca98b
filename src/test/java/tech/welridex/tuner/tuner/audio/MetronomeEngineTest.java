/*
 * Checks the metronome engine by running it on a worker thread and comparing the beats it records
 * with the bytes it writes to AudioTrack. setUp registers a listener that appends every written
 * buffer to played, so beat frames map to byte offsets in one stream. play starts the engine,
 * waits until it has recorded more beats than requested, then stops it and requires the thread to
 * end. The second test covers copies, beat patterns and a stop issued before start.
 */
package tech.welridex.tuner.tuner.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import com.json.core.JsonCodec;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import tech.welridex.tuner.tuner.model.TuningConfig;

/** The rules of the metronome engine that the Flutter host's metronome rests on. */
@RunWith(RobolectricTestRunner.class)
public class MetronomeEngineTest {

    /**
     * The test thread and the thread writing audio share this, so every access locks on it.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();

    @Before
    public void setUp() {
        // Runs before any engine is made; the click arrays compared below come from
        // AudioEngineInit.
        AudioEngineInit.init(RuntimeEnvironment.getApplication());
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        });
    }

    /** Plays the engine on its own thread until it has played the given number of beats (or ends), then stops it. */
    private boolean play(AudioEngine engine, int beats) throws Exception {
        AtomicBoolean result = new AtomicBoolean();
        // start runs on its own thread, and its return value is kept for the caller.
        Thread thread = new Thread(() -> result.set(engine.start()));
        thread.start();
        long end = System.currentTimeMillis() + 10000;
        // Waits for one beat more than asked, so play(engine, 6) runs until a seventh beat is
        // recorded; it also ends if start returns or 10 s pass.
        while (thread.isAlive() && engine.beats.size() <= beats && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // The stop comes from this thread; the join and the assert check that start returned
        // within 2 s.
        engine.stop();
        thread.join(2000);
        assertFalse(thread.isAlive());
        return result.get();
    }

    @Test
    public void beatsFollowTheTempoWithTheFirstOfEachBarAccented_andTheTrackPlaysTheirClicks() throws Exception {
        AudioEngine engine = new AudioEngine();
        engine.setBeatCount(4);
        engine.setTempoBpm(600);

        assertTrue(play(engine, 6));

        byte[] sound;
        synchronized (played) {
            sound = played.toByteArray();
        }
        // At 600 bpm a beat lasts SAMPLE_RATE*60/600 frames, a tenth of a second.
        int beatFrames = AudioEngine.SAMPLE_RATE * 60 / 600;
        for (int i = 0; i < 6; i++) {
            PitchSample beat = engine.beats.get(i);
            assertEquals(i, beat.round);
            assertEquals(i * beatFrames, beat.frame);
            // With 4 beats a bar, beats 0 and 4 are type 1 and the rest are 0.
            assertEquals(i % 4 == 0 ? 1 : 0, beat.type);
            byte[] click = beat.type == 1 ? AudioEngineInit.accentClick : AudioEngineInit.normalClick;
            // Two bytes per frame, so beat i starts at byte i*beatFrames*2.
            int at = beat.frame * 2;
            assertArrayEquals(click, Arrays.copyOfRange(sound, at, at + click.length));
            // Silence from the end of the click to the next beat.
            for (int b = at + click.length; b < at + beatFrames * 2 && b < sound.length; b++) {
                assertEquals(0, sound[b]);
            }
        }
        // The two clicks differ, so the byte compare above tells accented beats from plain ones.
        assertFalse(Arrays.equals(AudioEngineInit.accentClick, AudioEngineInit.normalClick));
        assertFalse(engine.isPlaying());
        // After the stop, the engine's track reports STATE_UNINITIALIZED.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, engine.getPlayer().getAudioTrack().getState());
    }

    @Test
    public void aCopyKeepsTempoAndPatternButStartsAfresh_andAStoppedEngineDoesNotStart() throws Exception {
        AudioEngine template = new AudioEngine();
        template.setBeatCount(4);
        template.setTempoBpm(300);
        // The pattern of types 1, 0, 1 sets the accents in place of the bar of 4.
        template.setBeatPattern(JsonCodec.fromJson("{\"types\": [1, 0, 1]}", TuningConfig.class));
        AudioEngine first = template.copy();
        assertTrue(play(first, 2));
        first.onBeatDispatched();

        AudioEngine second = first.copy();
        // The copy starts at round 0 with no beats, even though first has played.
        assertEquals(0, second.getCurrentRound());
        assertTrue(second.beats.isEmpty());
        assertTrue(play(second, 5));
        // The pattern repeats every three beats, not every four, so beat 3 is type 1 again.
        int[] types = {1, 0, 1, 1, 0};
        for (int i = 0; i < 5; i++) {
            // At 300 bpm, beats are SAMPLE_RATE/5 frames apart.
            assertEquals(i * AudioEngine.SAMPLE_RATE * 60 / 300, second.beats.get(i).frame);
            assertEquals(types[i], second.beats.get(i).type);
        }

        // A stop that comes before the worker has started the engine: it never plays.
        AudioEngine third = template.copy();
        third.stop();
        // With beats 0 the wait ends as soon as start returns, and here start returns false.
        assertFalse(play(third, 0));
        assertFalse(third.isPlaying());
        assertTrue(third.beats.isEmpty());
    }
}
