package tech.welridex.tuner.tuner.audio;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tech.welridex.tuner.tuner.model.TuningConfig;

/**
 * The metronome. start() streams the clicks of {@link AudioEngineInit} into an AudioTrack, one per
 * beat at the tempo, on the caller's thread until stop(). Each beat is queued in {@link #beats}
 * with the frame at which its click starts, so that whoever watches the playback head knows when
 * it is heard. An engine runs once: after stop(), a {@link #copy()} plays again.
 */
public class AudioEngine {
    public static final int SAMPLE_RATE = 44100;

    /**
     * Sent to the listener when the metronome cannot play: no AudioTrack can be opened or written
     * to. The code is the engine's own choice; Dart's codes are not known.
     */
    public static final int MESSAGE_NO_AUDIO_OUTPUT = 1;

    /**
     * Frames per write: 20 ms, so that stop() and a new tempo take effect at once.
     */
    private static final int CHUNK_FRAMES = SAMPLE_RATE / 50;

    /**
     * Appended by the playing thread and read and trimmed by others, hence synchronized.
     */
    public List<PitchSample> beats = Collections.synchronizedList(new ArrayList<>());

    private MetronomeListener listener;
    private volatile int tempoBpm = 120;
    /**
     * Beats per bar; without a pattern the first beat of each bar is accented.
     */
    private volatile int beatCount;
    private volatile TuningConfig beatPattern;
    private volatile long elapsedTime;
    private volatile long startTime;
    private volatile int currentRound;
    private volatile boolean playing;
    private boolean stopped;
    private ClickPlayer player;

    public void setListener(MetronomeListener listener) {
        this.listener = listener;
    }

    /**
     * A new engine, not started, with the same listener, tempo, bar and pattern.
     */
    public AudioEngine copy() {
        AudioEngine engine = new AudioEngine();
        engine.listener = listener;
        engine.tempoBpm = tempoBpm;
        engine.beatCount = beatCount;
        engine.beatPattern = beatPattern;
        return engine;
    }

    public void setBeatCount(int beatCount) {
        this.beatCount = beatCount;
    }

    /**
     * Takes effect from the next beat, also while playing.
     */
    public void setTempoBpm(int tempoBpm) {
        this.tempoBpm = tempoBpm;
    }

    public void setBeatPattern(TuningConfig beatPattern) {
        this.beatPattern = beatPattern;
    }

    /**
     * Milliseconds of sound played, as the host keeps it; the engine's beats count frames instead.
     */
    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    /**
     * Wall-clock time of the start, in milliseconds, as the host keeps it.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isPlaying() {
        return playing;
    }

    public ClickPlayer getPlayer() {
        return player;
    }

    /**
     * The round of the next beat to announce.
     */
    public int getCurrentRound() {
        return currentRound;
    }

    public void onBeatDispatched() {
        currentRound++;
    }

    /**
     * Plays until stop() and returns true then; returns false when this engine was already started
     * or stopped, or when its audio output fails.
     */
    public boolean start() {
        synchronized (this) {
            if (stopped || player != null) {
                return false;
            }
            player = new ClickPlayer(SAMPLE_RATE, CHUNK_FRAMES * 2);
            if (!player.isReady()) {
                player.close();
                report(MESSAGE_NO_AUDIO_OUTPUT);
                return false;
            }
            playing = true;
        }
        player.getAudioTrack().play();
        byte[] chunk = new byte[CHUNK_FRAMES * 2];
        int frame = 0;
        boolean failed = false;
        for (int round = 0; playing; round++) {
            int type = beatType(round);
            byte[] click = type == 1 ? AudioEngineInit.accentClick : AudioEngineInit.normalClick;
            beats.add(new PitchSample(round, frame, type));
            int beatBytes = SAMPLE_RATE * 60 / tempoBpm * 2;
            for (int done = 0; done < beatBytes && playing; ) {
                int length = Math.min(chunk.length, beatBytes - done);
                int clickPart = Math.max(0, Math.min(length, click.length - done));
                if (clickPart > 0) {
                    System.arraycopy(click, done, chunk, 0, clickPart);
                }
                Arrays.fill(chunk, clickPart, length, (byte) 0);
                if (player.getAudioTrack().write(chunk, 0, length) < 0) {
                    failed = true;
                    stop();
                }
                done += length;
                frame += length / 2;
            }
        }
        player.close();
        if (failed) {
            report(MESSAGE_NO_AUDIO_OUTPUT);
        }
        return !failed;
    }

    /**
     * Ends the run: the playing thread silences and frees the track within one write.
     */
    public synchronized void stop() {
        stopped = true;
        playing = false;
    }

    private int beatType(int round) {
        TuningConfig pattern = beatPattern;
        if (pattern != null && pattern.types != null && pattern.types.length > 0) {
            return pattern.types[round % pattern.types.length];
        }
        return beatCount > 0 && round % beatCount == 0 ? 1 : 0;
    }

    private void report(int message) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.sendEmMessage(message));
        }
    }
}
