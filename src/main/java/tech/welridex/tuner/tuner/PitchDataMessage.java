package tech.welridex.tuner.tuner;

import java.util.HashMap;

/**
 * A pitch result for Dart's pd_message_channel: "frequency" in Hz and "pitch", the note number
 * (A4 = 57) with the cents as its fraction.
 */
class PitchDataMessage extends HashMap<String, Object> {
    PitchDataMessage(MainActivity activity, double frequency, double pitch) {
        put("frequency", frequency);
        put("pitch", pitch);
    }
}
