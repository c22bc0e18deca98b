package com.welridex.guitartuner.data;

import android.content.Context;

import com.tuner.app.settings.AppSettings;
import com.welridex.guitartuner.R;

import lib.cloud.service.api.model.NoteSequence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * TuningData
 * <p>
 * Static reference data for instrument tunings and instrument metadata.
 * <p>
 */
public class TuningData {
    /**
     * Filled by loadTunings and null until it runs. PairChoiceAdapter catches the resulting error
     * and leaves its titles blank.
     */
    public static List<String> soundTypeNames;
    public static List<String> instrumentNames;
    /**
     * These five arrays each hold two entries, the same count as soundTypeNames and instrumentNames.
     */
    public static final int[] defaultOffsets = {0, 0};
    public static final long[] delaysMs = {600, 400};
    public static final int[] frets = {24, 8};
    public static final int[] indices = {0, 1};
    /**
     * Six and four, the lengths of the guitar and ukulele knl lists in loadTunings.
     */
    public static final int[] stringCounts = {6, 4,};

    /**
     * Initialize the default tuning list and name lookups from string resources.
     *
     * @param context Context for accessing string resources
     */
    public static void loadTunings(Context context) {
        // Replaces AppSettings.tunings with a new list on every call. AppSettings.selectedIndex
        // and TuningAdapter work by list position, so inserting or reordering entries changes
        // which tuning a stored selection points to.
        AppSettings.tunings = new ArrayList<>();
        NoteSequence sequence0 = new NoteSequence();
        sequence0.type = 0;
        sequence0.id = "d-guitar-standard";
        // Arrays.asList gives a fixed-size list: notes can be set in place, but adding or removing
        // throws UnsupportedOperationException.
        sequence0.knl = Arrays.asList(28, 33, 38, 43, 47, 52);
        sequence0.it = 0;
        sequence0.n = context.getString(R.string.standard);
        AppSettings.tunings.add(sequence0);

        // The ukulele entry sits at position 1, between the guitar entries, and is the only one
        // with it = 1 and four notes.
        NoteSequence sequence100 = new NoteSequence();
        sequence100.knl = Arrays.asList(55, 48, 52, 57);
        sequence100.type = 0;
        sequence100.id = "d-ukulele-standard";
        sequence100.it = 1;
        sequence100.n = context.getString(R.string.tenorUkulele);
        AppSettings.tunings.add(sequence100);

        // Guitar Drop D
        NoteSequence sequence1 = new NoteSequence();
        sequence1.type = 0;
        sequence1.id = "d-guitar-dropD";
        sequence1.knl = Arrays.asList(26, 33, 38, 43, 47, 52);
        sequence1.it = 0;
        sequence1.n = context.getString(R.string.dropD);
        AppSettings.tunings.add(sequence1);

        // All Fourths Tuning (EADGCF)
        NoteSequence sequence2 = new NoteSequence();
        sequence2.type = 0;
        sequence2.id = "d-guitar-allFourths";
        sequence2.knl = Arrays.asList(28, 33, 38, 43, 48, 53);
        sequence2.it = 0;
        sequence2.n = context.getString(R.string.allFourths);
        AppSettings.tunings.add(sequence2);

        // Half Step Down Tuning (Eb Standard)
        NoteSequence sequence3 = new NoteSequence();
        sequence3.type = 0;
        sequence3.id = "d-guitar-halfStepDown";
        sequence3.knl = Arrays.asList(27, 32, 37, 42, 46, 51);
        sequence3.it = 0;
        sequence3.n = context.getString(R.string.halfStepDown);
        AppSettings.tunings.add(sequence3);

        // Whole Step Down Tuning (D Standard)
        NoteSequence sequence4 = new NoteSequence();
        sequence4.type = 0;
        sequence4.id = "d-guitar-wholeStepDown";
        sequence4.knl = Arrays.asList(26, 31, 36, 41, 45, 50);
        sequence4.it = 0;
        sequence4.n = context.getString(R.string.wholeStepDown);
        AppSettings.tunings.add(sequence4);

        // Double Drop D Tuning (DADGBD)
        NoteSequence sequence5 = new NoteSequence();
        sequence5.type = 0;
        sequence5.id = "d-guitar-doubleDropD";
        sequence5.knl = Arrays.asList(26, 33, 38, 43, 47, 50);
        sequence5.it = 0;
        sequence5.n = context.getString(R.string.doubleDropD);
        AppSettings.tunings.add(sequence5);

        // DADGAD Tuning
        NoteSequence sequence6 = new NoteSequence();
        sequence6.type = 0;
        sequence6.id = "d-guitar-dadgad";
        sequence6.knl = Arrays.asList(26, 33, 38, 43, 45, 50);
        sequence6.it = 0;
        sequence6.n = context.getString(R.string.dadgad);
        AppSettings.tunings.add(sequence6);

        // Open D Tuning (DADF♯AD)
        NoteSequence sequence7 = new NoteSequence();
        sequence7.type = 0;
        sequence7.id = "d-guitar-openD";
        sequence7.knl = Arrays.asList(26, 33, 38, 42, 45, 50);
        sequence7.it = 0;
        sequence7.n = context.getString(R.string.openD);
        AppSettings.tunings.add(sequence7);

        // Open E Tuning (EBEG♯BE)
        NoteSequence sequence8 = new NoteSequence();
        sequence8.type = 0;
        sequence8.id = "d-guitar-openE";
        sequence8.knl = Arrays.asList(28, 35, 40, 44, 47, 52);
        sequence8.it = 0;
        sequence8.n = context.getString(R.string.openE);
        AppSettings.tunings.add(sequence8);

        // Open G Tuning (DGDGBD)
        NoteSequence sequence9 = new NoteSequence();
        sequence9.type = 0;
        sequence9.id = "d-guitar-openG";
        sequence9.knl = Arrays.asList(26, 31, 38, 43, 47, 50);
        sequence9.it = 0;
        sequence9.n = context.getString(R.string.openG);
        AppSettings.tunings.add(sequence9);

        // Open A Tuning (EAEAC♯E)
        NoteSequence sequence10 = new NoteSequence();
        sequence10.type = 0;
        sequence10.id = "d-guitar-openA";
        sequence10.knl = Arrays.asList(28, 33, 40, 45, 49, 52);
        sequence10.it = 0;
        sequence10.n = context.getString(R.string.openA);
        AppSettings.tunings.add(sequence10);

        // Exactly two names, because PairChoiceAdapter shows a fixed two rows from this list.
        soundTypeNames = new ArrayList<>();
        soundTypeNames.add(context.getString(R.string.bf1));
        soundTypeNames.add(context.getString(R.string.bf2));

        instrumentNames = new ArrayList<>();
        instrumentNames.add(context.getString(R.string.guitar));
        instrumentNames.add(context.getString(R.string.ukulele));
    }
}
