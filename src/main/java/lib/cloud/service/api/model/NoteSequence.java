package lib.cloud.service.api.model;

import java.util.List;

/**
 * One tuning: a note number per string (A4 = 57, -99 = not set yet) for one instrument.
 */
public class NoteSequence {
    /**
     * Stable id: fixed for the built-in tunings, generated for the user-made ones.
     */
    public String id;
    /**
     * 0 = built-in, 2 = made by the user.
     */
    public int type;
    public List<Integer> knl;
    /**
     * Instrument type: 0 guitar, 1 ukulele.
     */
    public int it;
    /**
     * Display name.
     */
    public String n;
}
