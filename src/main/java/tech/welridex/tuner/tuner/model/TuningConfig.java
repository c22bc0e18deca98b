package tech.welridex.tuner.tuner.model;

/**
 * The metronome's beat pattern, sent by Dart as the JSON "mbp" of setMetronomeTempoBPM. The Dart
 * side's shape is not known; this is the plainest one: {"types": [1, 0, 0, 0]}, the type of each
 * beat of the bar (1 accented, 0 normal). The bar repeats.
 */
public class TuningConfig {
    public int[] types;
}
