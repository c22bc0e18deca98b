package tech.welridex.tuner.tuner.audio;

import android.content.Context;

/**
 * One-time audio set-up of the metronome: synthesises its two clicks as 16-bit mono PCM at
 * {@link AudioEngine#SAMPLE_RATE}, a high one for the accented beat and a lower one for the others.
 */
public class AudioEngineInit {
    private static final int CLICK_MS = 40;

    static byte[] accentClick;
    static byte[] normalClick;

    public static void init(Context context) {
        accentClick = click(1760.0);
        normalClick = click(880.0);
    }

    /**
     * A sine burst that starts at 0.8 of full scale and decays exponentially.
     */
    private static byte[] click(double frequency) {
        int frames = AudioEngine.SAMPLE_RATE * CLICK_MS / 1000;
        byte[] pcm = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            double t = (double) i / AudioEngine.SAMPLE_RATE;
            short sample = (short) (0.8 * Short.MAX_VALUE * Math.exp(-t * 100) * Math.sin(2 * Math.PI * frequency * t));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }
}
