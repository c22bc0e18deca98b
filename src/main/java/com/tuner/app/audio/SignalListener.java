package com.tuner.app.audio;

/**
 * Receives the results of {@link AudioInput}. Every method is called on the main thread.
 */
public interface SignalListener {

    /**
     * A pitch was found in the latest block.
     *
     * @param frequency   detected frequency in Hz
     * @param cents       deviation from the target note, positive = sharp, within -50..50
     * @param noteNumber  nearest note, 12 per octave with C0 = 0 (A4 = 57)
     * @param stringIndex index of the target in the note list (modes 1 and 2), -1 otherwise
     */
    public void onPitchDetected(double frequency, double cents, int noteNumber, int stringIndex);

    /**
     * Input level of the latest block in dB below full scale, -100 at most silent.
     */
    public void onLevelChanged(double level);

    /**
     * A message for the user, e.g. that the microphone could not be opened.
     */
    public void onMessage(String message);
}
