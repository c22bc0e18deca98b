/*
 * Converts a note number into display parts (a letter, a sharp sign and a subscript octave) and
 * formats floats to two decimals. −99 yields three empty parts. Other numbers index the 12-entry
 * tables by pitch class and the octave table by number / 12.
 */
package com.e.b.music;

import com.tuner.app.model.NoteInfo;

public class NoteNames {

    private static final String[] sharpMarks = {"", "♯", "", "♯", "", "", "♯", "", "♯", "", "♯", ""};
    private static final String[] noteLetters = {"C", "C", "D", "D", "E", "F", "F", "G", "G", "A", "A", "B"};
    private static final String[] octaveSubscripts = {"₀", "₁", "₂", "₃", "₄", "₅", "₆", "₇", "₈", "₉"};

    public static NoteInfo toNoteInfo(int midi) {
        NoteInfo noteInfo = new NoteInfo();
        if(midi == -99) {
            noteInfo.letter = "";
            noteInfo.octave = "";
            noteInfo.accidental = "";

        } else {
            // Adding 12 keeps −12..−1 in range; for example −1 gives 11, which is B. 61 gives 1,
            // which is C with ♯.
            int index = (midi + 12) % 12;
            noteInfo.letter = noteLetters[index];
            try {
                // 60 / 12 gives ₅. A quotient outside 0..9, such as for 120 or −12, throws, and
                // the catch leaves the octave empty.
                noteInfo.octave = octaveSubscripts[midi / 12];
            } catch (Exception e) {
                noteInfo.octave = "";
            }
            noteInfo.accidental = sharpMarks[index];
        }
        return noteInfo;
    }


    public
    static String formatValue(float value){
        // String.format uses the default locale, so the decimal separator can be a comma.
        return String.format("%.2f", value);
    }
}
