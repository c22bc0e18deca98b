package com.tuner.app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.welridex.guitartuner.data.TuningData;

import java.util.List;

import app.cache.CacheManager;
import lib.cloud.service.api.model.NoteSequence;

/**
 * The user's settings, shared by all screens. The screens write the values to the preferences
 * file "welridex" themselves; load reads them back at start-up.
 */
public class AppSettings {
    /**
     * Microphone sensitivity 0..9 (the slider shows it one-based). Key "nl".
     */
    public static int micSensitivity = 4;
    /**
     * A4 reference frequency in Hz, 300..500. Key "af".
     */
    public static float referenceFrequency = 440.0f;
    /**
     * 0 letters, 1 solfege. Key "sp".
     */
    public static int noteNameSystem;
    /**
     * Playback sound type, 0..1. Key "pt".
     */
    public static int soundType;
    /**
     * Position of the chosen tuning in tunings. Key "gt".
     */
    public static int selectedIndex;
    /**
     * Built-in and user-made tunings in the order the user arranged them.
     */
    public static List<NoteSequence> tunings;
    /**
     * EGL config of the needle views: 0 depth 24 with stencil 8, 1 depth 16.
     */
    public static int glConfigMode;

    /**
     * Builds the tuning list (built-in tunings, then the saved user tunings and order) and reads
     * the saved values. CacheManager must be initialised before this runs.
     */
    public static void load(Context context) {
        TuningData.loadTunings(context);
        CacheManager.getInstance().restoreTunings();

        SharedPreferences prefs = context.getSharedPreferences("welridex", Context.MODE_PRIVATE);
        micSensitivity = prefs.getInt("nl", 4);
        referenceFrequency = prefs.getFloat("af", 440.0f);
        noteNameSystem = prefs.getInt("sp", 0);
        if (noteNameSystem >= 2 || noteNameSystem < 0) {
            noteNameSystem = 0;
        }
        soundType = prefs.getInt("pt", 0);
        selectedIndex = prefs.getInt("gt", 0);
        if (selectedIndex >= tunings.size() || selectedIndex < 0) {
            selectedIndex = 0;
        }
    }

    public static NoteSequence getTuning() {
        return tunings.get(selectedIndex);
    }

    public static List<NoteSequence> getTunings() {
        return tunings;
    }

    /**
     * Instrument type of the chosen tuning: 0 guitar, 1 ukulele.
     */
    public static int getSelectedString() {
        return getTuning().it;
    }

    /**
     * String count of the chosen tuning, for the needle screen (0 there while the settings show).
     */
    public static int getTuningFlags() {
        return getTuning().knl.size();
    }

    /**
     * Level threshold of the volume bar on its dB-like scale (-100 = silence). A higher
     * sensitivity gives a lower threshold, so quieter input moves the bar: sensitivity 0 gives
     * -75, 9 gives -93.
     */
    public static int getMicThreshold() {
        return -75 - 2 * micSensitivity;
    }

    /**
     * Note button layout for the string count: 0 six buttons, 1 four, 2 two, 3 one.
     */
    public static int getButtonLayout() {
        switch (getTuning().knl.size()) {
            case 4:
                return 1;
            case 2:
                return 2;
            case 1:
                return 3;
            default:
                return 0;
        }
    }
}
