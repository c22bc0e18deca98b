package com.tuner.app.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import com.tuner.app.settings.AppSettings;
import com.welridex.guitartuner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the microphone on its own thread, measures the level of every block and, when it is above
 * the threshold of the mic sensitivity setting, estimates the pitch of the latest window (YIN
 * difference function with parabolic interpolation). Results go to the {@link SignalListener} on
 * the main thread.
 */
public class AudioInput {

    /**
     * Note number of A4; notes are counted in semitones from C0.
     */
    public static final int A4_NOTE = 57;

    /**
     * Lowest level reported, in dB below full scale.
     */
    public static final double LEVEL_FLOOR = -100.0;

    private static final int[] SAMPLE_RATES = {44100, 22050};
    private static final int WINDOW_SIZE = 4096;
    private static final int HOP_SIZE = 1024;
    private static final double MIN_FREQUENCY = 50.0;
    private static final double MAX_FREQUENCY = 1500.0;
    private static final double YIN_THRESHOLD = 0.15;

    /**
     * Index into the MediaRecorder.AudioSource values; 0 is DEFAULT.
     */
    public int source = 0;

    /**
     * Frequency of A4 in Hz.
     */
    public float referenceFrequency = 440f;

    /**
     * 0: nearest semitone; 1: nearest note of the note list; 2: the note list entry at
     * selectedIndex.
     */
    public int mode = 0;

    public boolean autoStart = false;

    public volatile int selectedIndex = 0;

    private final Context context;
    private final SignalListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile List<Integer> noteValues = new ArrayList<>();
    private volatile boolean paused = false;
    private volatile boolean running = false;
    private Thread thread;

    // Latest results waiting for the main thread; one runnable of each kind is queued at a time.
    private final Object lock = new Object();
    private boolean levelQueued;
    private double pendingLevel;
    private boolean pitchQueued;
    private double pendingFrequency;
    private double pendingCents;
    private int pendingNote;
    private int pendingIndex;

    public AudioInput(Context context, SignalListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The notes of the current tuning (note numbers, A4 = 57), used by modes 1 and 2.
     */
    public void setNoteValues(List<Integer> notes) {
        if (notes == null) {
            noteValues = new ArrayList<>();
        } else {
            noteValues = new ArrayList<>(notes);
        }
    }

    /**
     * Opens the microphone and starts the analysis thread. Does nothing while already running.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        AudioRecord record = openRecord();
        if (record == null) {
            postMessage(context.getString(R.string.cannotinitializing));
            return;
        }
        try {
            record.startRecording();
        } catch (IllegalStateException e) {
            record.release();
            postMessage(context.getString(R.string.cannotinitializing));
            return;
        }
        running = true;
        final AudioRecord activeRecord = record;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(activeRecord);
            }
        }, "AudioInput");
        thread.start();
    }

    /**
     * Stops delivering results; the microphone stays open.
     */
    public void pause() {
        paused = true;
    }

    /**
     * Delivers results again after pause().
     */
    public void resume() {
        paused = false;
    }

    /**
     * Ends the analysis thread and releases the microphone. start() may be called again.
     */
    public synchronized void stop() {
        running = false;
        if (thread != null) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }

    private AudioRecord openRecord() {
        for (int sampleRate : SAMPLE_RATES) {
            int minSize = AudioRecord.getMinBufferSize(sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (minSize <= 0) {
                continue;
            }
            AudioRecord record;
            try {
                record = new AudioRecord(source, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, WINDOW_SIZE * 2));
            } catch (IllegalArgumentException | SecurityException e) {
                continue;
            }
            if (record.getState() == AudioRecord.STATE_INITIALIZED) {
                return record;
            }
            record.release();
        }
        return null;
    }

    private void readLoop(AudioRecord record) {
        int sampleRate = record.getSampleRate();
        AppSettings.sampleRate = sampleRate;
        short[] block = new short[HOP_SIZE];
        double[] window = new double[WINDOW_SIZE];
        int filled = 0;
        try {
            while (running) {
                int count = 0;
                while (count < HOP_SIZE && running) {
                    int read = record.read(block, count, HOP_SIZE - count);
                    if (read < 0) {
                        running = false;
                        break;
                    }
                    count += read;
                }
                if (count < HOP_SIZE) {
                    break;
                }
                System.arraycopy(window, HOP_SIZE, window, 0, WINDOW_SIZE - HOP_SIZE);
                for (int i = 0; i < HOP_SIZE; i++) {
                    window[WINDOW_SIZE - HOP_SIZE + i] = block[i];
                }
                filled = Math.min(WINDOW_SIZE, filled + HOP_SIZE);
                if (paused) {
                    continue;
                }
                double level = level(block);
                postLevel(level);
                // Blocks below the threshold of the mic sensitivity setting count as silence.
                if (level < AppSettings.getMicThreshold() || filled < WINDOW_SIZE) {
                    continue;
                }
                double frequency = estimatePitch(window, sampleRate);
                if (frequency > 0) {
                    analyse(frequency);
                }
            }
        } finally {
            try {
                record.stop();
            } catch (IllegalStateException e) {
                // Already stopped.
            }
            record.release();
        }
    }

    private void analyse(double frequency) {
        List<Integer> notes = noteValues;
        int note = noteNumber(frequency, referenceFrequency);
        int index = -1;
        int target = note;
        if (mode == 1 && !notes.isEmpty()) {
            index = nearestNoteIndex(frequency, notes, referenceFrequency);
            target = notes.get(index);
        } else if (mode == 2) {
            int selected = selectedIndex;
            if (selected >= 0 && selected < notes.size()) {
                index = selected;
                target = notes.get(selected);
            }
        }
        double cents = cents(frequency, noteFrequency(target, referenceFrequency));
        postPitch(frequency, cents, note, index);
    }

    /**
     * Level in dB below full scale (20·log10(rms / 32768)), never below -100.
     */
    public static double level(short[] samples) {
        double sum = 0;
        for (short sample : samples) {
            sum += (double) sample * sample;
        }
        double rms = Math.sqrt(sum / samples.length);
        if (rms <= 0) {
            return LEVEL_FLOOR;
        }
        return Math.max(LEVEL_FLOOR, 20.0 * Math.log10(rms / 32768.0));
    }

    /**
     * Fundamental frequency of the window in Hz, or -1 when it holds no clear period. Uses the YIN
     * cumulative mean normalized difference to pick the period and a parabola through the raw
     * difference around it for the fractional part.
     */
    public static double estimatePitch(double[] samples, int sampleRate) {
        int maxLag = (int) (sampleRate / MIN_FREQUENCY);
        int minLag = Math.max(2, (int) (sampleRate / MAX_FREQUENCY));
        int width = samples.length - maxLag - 1;
        if (width <= maxLag) {
            return -1;
        }
        // Cumulative mean normalized difference; the first lag under the threshold, followed down
        // to its local minimum, is the period. Lags are computed only as far as needed.
        double[] diff = new double[maxLag + 2];
        double total = 0;
        int best = -1;
        for (int lag = 1; lag <= maxLag; lag++) {
            diff[lag] = difference(samples, lag, width);
            total += diff[lag];
            double norm = total == 0 ? 1 : diff[lag] * lag / total;
            if (lag < minLag || norm >= YIN_THRESHOLD) {
                continue;
            }
            best = lag;
            diff[lag + 1] = difference(samples, lag + 1, width);
            double next = diff[lag + 1] * (lag + 1) / (total + diff[lag + 1]);
            while (best < maxLag && next < norm) {
                best++;
                total += diff[best];
                norm = next;
                diff[best + 1] = difference(samples, best + 1, width);
                next = diff[best + 1] * (best + 1) / (total + diff[best + 1]);
            }
            break;
        }
        if (best < 0) {
            return -1;
        }
        double left = diff[best - 1];
        double mid = diff[best];
        double right = diff[best + 1];
        double denominator = left - 2 * mid + right;
        double shift = denominator > 0 ? 0.5 * (left - right) / denominator : 0;
        return sampleRate / (best + shift);
    }

    private static double difference(double[] samples, int lag, int width) {
        double sum = 0;
        for (int i = 0; i < width; i++) {
            double d = samples[i] - samples[i + lag];
            sum += d * d;
        }
        return sum;
    }

    /**
     * Nearest note number: round(12·log2(f / ref) + 57).
     */
    public static int noteNumber(double frequency, double referenceFrequency) {
        return (int) Math.round(12.0 * log2(frequency / referenceFrequency) + A4_NOTE);
    }

    /**
     * Frequency of a note number: ref·2^((n - 57) / 12).
     */
    public static double noteFrequency(int note, double referenceFrequency) {
        return referenceFrequency * Math.pow(2.0, (note - A4_NOTE) / 12.0);
    }

    /**
     * Deviation of frequency from target in cents, positive = sharp, clamped to -50..50.
     */
    public static double cents(double frequency, double targetFrequency) {
        double cents = 1200.0 * log2(frequency / targetFrequency);
        if (cents > 50.0) {
            return 50.0;
        }
        if (cents < -50.0) {
            return -50.0;
        }
        return cents;
    }

    /**
     * Index of the note in notes whose frequency is closest (in cents) to frequency.
     */
    public static int nearestNoteIndex(double frequency, List<Integer> notes, double referenceFrequency) {
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < notes.size(); i++) {
            double distance = Math.abs(log2(frequency / noteFrequency(notes.get(i), referenceFrequency)));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }

    private void postLevel(double level) {
        synchronized (lock) {
            pendingLevel = level;
            if (levelQueued) {
                return;
            }
            levelQueued = true;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                double value;
                synchronized (lock) {
                    levelQueued = false;
                    value = pendingLevel;
                }
                if (running && !paused) {
                    listener.onLevelChanged(value);
                }
            }
        });
    }

    private void postPitch(double frequency, double cents, int note, int index) {
        synchronized (lock) {
            pendingFrequency = frequency;
            pendingCents = cents;
            pendingNote = note;
            pendingIndex = index;
            if (pitchQueued) {
                return;
            }
            pitchQueued = true;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                double frequency;
                double cents;
                int note;
                int index;
                synchronized (lock) {
                    pitchQueued = false;
                    frequency = pendingFrequency;
                    cents = pendingCents;
                    note = pendingNote;
                    index = pendingIndex;
                }
                if (running && !paused) {
                    listener.onPitchDetected(frequency, cents, note, index);
                }
            }
        });
    }

    private void postMessage(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMessage(message);
            }
        });
    }
}
