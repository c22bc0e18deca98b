package tech.welridex.tuner.tuner.audio;

/**
 * What the metronome engine reports to its host.
 */
public interface MetronomeListener {
    /**
     * A status code of the engine, see {@link AudioEngine#MESSAGE_NO_AUDIO_OUTPUT}.
     */
    void sendEmMessage(int message);
}
