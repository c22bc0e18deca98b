package com.tuner.app.model;

/**
 * The parts of a note name, filled by NoteNames.toNoteInfo.
 */
public class NoteInfo {
    public String letter;
    /**
     * "♯" or "".
     */
    public String accidental;
    /**
     * The octave as a subscript digit, or "".
     */
    public String octave;
}
