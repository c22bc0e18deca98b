package com.welridex.guitartuner.main;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Arrays;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The test host's application: Robolectric takes "Test" + the manifest's application class when
 * it exists. It runs the app's own start-up, then gives the host a silent microphone that, like a
 * real one, returns from each read after the duration of the samples it hands out. Without it,
 * ShadowAudioRecord answers every read at once, so the detector thread of every tuner screen a
 * test leaves open keeps a processor busy for the rest of the run. Bugly's crash reports stay off
 * in the host: they would go to the maker's outside server. The host's speaker, like its
 * microphone, returns from each AudioTrack write after the duration of the 16-bit sound, as a real
 * one makes a write wait while its stream buffer is full; otherwise the metronome would write beats
 * ahead of time without end.
 */
public class TestTunerApplication extends TunerApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.closeBugly();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / record.getSampleRate());
                } catch (InterruptedException e) {
                    return 0;
                }
                Arrays.fill(data, offset, offset + size, (short) 0);
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            try {
                Thread.sleep(data.length * 1000L / (2L * format.getChannelCount() * format.getSampleRate()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }
}
