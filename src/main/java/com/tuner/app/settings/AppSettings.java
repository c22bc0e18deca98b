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
     * Colour theme of the older needle screen (com.welridex.guitartuner.MainActivity), 0..4, an
     * index into palettes. Key "tt".
     */
    public static int themeIndex;
    /**
     * One per theme: primary is the needle out of tune, secondary the needle in tune, tertiary the
     * dial, level bar, title and button shapes.
     */
    public static final Palette[] palettes = {
            new Palette(0.333f, 0.816f, 0.808f, 1f, 0.333f, 0.816f, 0.808f, 0.878f, 0.882f, 0.898f, 1f, 1f),
            new Palette(1f, 0.420f, 0.208f, 1f, 0.400f, 0.867f, 0.467f, 0.667f, 0.800f, 0.933f, 1f, 1f),
            new Palette(0.957f, 0.263f, 0.212f, 1f, 0.612f, 0.933f, 0.361f, 0.780f, 0.902f, 0.706f, 1f, 1f),
            new Palette(0.776f, 0.157f, 0.157f, 1f, 0.180f, 0.490f, 0.196f, 0.259f, 0.259f, 0.259f, 1f, 1f),
            new Palette(1f, 0.757f, 0.027f, 1f, 0.302f, 0.816f, 0.882f, 0.851f, 0.784f, 0.918f, 1f, 1f),
    };
    /**
     * Sample rate in Hz of the microphone input; AudioInput sets the rate it opened.
     */
    public static int sampleRate = 44100;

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

    public static int getSampleRate() {
        return sampleRate;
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
    public static int getInstrumentType() {
        return getTuning().it;
    }

    /**
     * String count of the chosen tuning, for the needle screen (0 there while the settings show).
     */
    public static int getStringCount() {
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

    /**
     * String of the chosen tuning on note button 0..5 of the needle screens, -1 for a button the
     * layout hides: six buttons show six strings, four the middle four, two and one from the third.
     */
    public static int getButtonString(int button) {
        int first = new int[]{0, 1, 2, 2}[getButtonLayout()];
        int string = button - first;
        return string >= 0 && string < getStringCount() ? string : -1;
    }

    /**
     * The colours of one theme, as red, green, blue (and alpha) from 0 to 1.
     */
    public static class Palette {
        public final float primaryRed, primaryGreen, primaryBlue, primaryAlpha;
        public final float secondaryRed, secondaryGreen, secondaryBlue;
        public final float tertiaryRed, tertiaryGreen, tertiaryBlue, tertiaryAlpha;
        public final float quaternaryAlpha;

        Palette(float primaryRed, float primaryGreen, float primaryBlue, float primaryAlpha,
                float secondaryRed, float secondaryGreen, float secondaryBlue,
                float tertiaryRed, float tertiaryGreen, float tertiaryBlue, float tertiaryAlpha,
                float quaternaryAlpha) {
            this.primaryRed = primaryRed;
            this.primaryGreen = primaryGreen;
            this.primaryBlue = primaryBlue;
            this.primaryAlpha = primaryAlpha;
            this.secondaryRed = secondaryRed;
            this.secondaryGreen = secondaryGreen;
            this.secondaryBlue = secondaryBlue;
            this.tertiaryRed = tertiaryRed;
            this.tertiaryGreen = tertiaryGreen;
            this.tertiaryBlue = tertiaryBlue;
            this.tertiaryAlpha = tertiaryAlpha;
            this.quaternaryAlpha = quaternaryAlpha;
        }
    }
}
