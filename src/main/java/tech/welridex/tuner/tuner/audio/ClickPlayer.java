package tech.welridex.tuner.tuner.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * The metronome's output: one AudioTrack in stream mode, 16-bit mono PCM. Its playback head tells
 * how many frames have been played since the start.
 */
public class ClickPlayer {
    private final AudioTrack audioTrack;

    ClickPlayer(int sampleRate, int chunkBytes) {
        int minSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, chunkBytes), AudioTrack.MODE_STREAM);
    }

    public AudioTrack getAudioTrack() {
        return audioTrack;
    }

    boolean isReady() {
        return audioTrack.getState() == AudioTrack.STATE_INITIALIZED;
    }

    /**
     * Silences at once what is still queued and frees the track.
     */
    void close() {
        if (isReady()) {
            audioTrack.pause();
            audioTrack.flush();
        }
        audioTrack.release();
    }
}
