package tech.welridex.tuner.tuner.audio;

/**
 * One beat the metronome has queued: its number from the start (round), the frame of the
 * AudioTrack at which its click starts, and its type (1 accented, 0 normal).
 */
public class PitchSample {
    public int round;
    public int frame;
    public int type;

    public PitchSample(int round, int frame, int type) {
        this.round = round;
        this.frame = frame;
        this.type = type;
    }
}
