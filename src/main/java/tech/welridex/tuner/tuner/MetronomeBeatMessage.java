package tech.welridex.tuner.tuner;

import tech.welridex.tuner.tuner.audio.PitchSample;

import java.util.HashMap;

/**
 * A metronome beat for Dart's metronome_message_channel: its "round", "frame" and "type" (1 the
 * accented beat).
 */
class MetronomeBeatMessage extends HashMap<String, Object> {
    MetronomeBeatMessage(MainActivity.MetronomeBeatTask task, PitchSample beat) {
        put("round", beat.round);
        put("frame", beat.frame);
        put("type", beat.type);
    }
}
