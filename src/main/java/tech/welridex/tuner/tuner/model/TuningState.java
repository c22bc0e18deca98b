package tech.welridex.tuner.tuner.model;

import java.util.List;

import lib.cloud.service.api.model.NoteSequence;

/**
 * The native version's saved tunings, handed to the Dart app as JSON: the user-made tunings and
 * the order of the whole list, by tuning id.
 */
public class TuningState {
    public List<NoteSequence> custom_tuning;
    public List<String> sort_list;
}
