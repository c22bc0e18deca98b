/*
 * Keeps a singleton SoundPool with reference clips grouped into sets and plays one clip at a time.
 * loadSounds must run first: it creates the pool and fills set 0 with keys 26–53 (29, 30, 34 and
 * 39 absent) and set 1 with keys 48, 52, 55 and 57. playNote picks a set by index and a clip by
 * key, stops the last stream and starts the new one at full volume.
 */
package com.e.b.music;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.common.log.util.LogUtil;
import com.welridex.guitartuner.R;

import java.util.ArrayList;
import java.util.List;

import org.welridex.util.UuidUtils;

public class NoteSoundPlayer {

    private static final NoteSoundPlayer INSTANCE = new NoteSoundPlayer();

    private SoundPool soundPool;

    /**
     * The position in this list is the instrumentIndex for playNote. Each map takes a note key to
     * the sample id from SoundPool.load.
     */
    private List<SparseIntArray> noteSets = new ArrayList<>();

    /**
     * Only the last started stream is tracked. It is stopped before each new note, so tracked
     * notes never overlap.
     */
    private int currentStreamId;

    public static NoteSoundPlayer getInstance() {
        return INSTANCE;
    }

    private NoteSoundPlayer() {
    }

    public void loadSounds(Context context) {
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

        {
            // Blocks are appended in order, so this one becomes set 0 and the next becomes set 1.
            SparseIntArray noteMap = new SparseIntArray();
            noteSets.add(noteMap);

            // Keys are note numbers whose pitch class matches the clip. For example, 26 % 12 = 2
            // is D and 28 % 12 = 4 is E.
            noteMap.put(26, soundPool.load(context, R.raw.d2, 1));
            noteMap.put(27, soundPool.load(context, R.raw.ds2, 1));
            noteMap.put(28, soundPool.load(context, R.raw.e2, 1));
            noteMap.put(31, soundPool.load(context, R.raw.g2, 1));
            noteMap.put(32, soundPool.load(context, R.raw.gs2, 1));
            noteMap.put(33, soundPool.load(context, R.raw.a2, 1));
            noteMap.put(35, soundPool.load(context, R.raw.b2, 1));

            noteMap.put(36, soundPool.load(context, R.raw.c3, 1));
            noteMap.put(37, soundPool.load(context, R.raw.cs3, 1));
            noteMap.put(38, soundPool.load(context, R.raw.d3, 1));

            noteMap.put(40, soundPool.load(context, R.raw.e3, 1));
            noteMap.put(41, soundPool.load(context, R.raw.f3, 1));
            noteMap.put(42, soundPool.load(context, R.raw.fs3, 1));
            noteMap.put(43, soundPool.load(context, R.raw.g3, 1));
            noteMap.put(44, soundPool.load(context, R.raw.gs3, 1));
            noteMap.put(45, soundPool.load(context, R.raw.a3, 1));
            noteMap.put(46, soundPool.load(context, R.raw.as3, 1));
            noteMap.put(47, soundPool.load(context, R.raw.b3, 1));

            noteMap.put(48, soundPool.load(context, R.raw.c4, 1));
            noteMap.put(49, soundPool.load(context, R.raw.cs4, 1));
            noteMap.put(50, soundPool.load(context, R.raw.d4, 1));
            noteMap.put(51, soundPool.load(context, R.raw.ds4, 1));
            noteMap.put(52, soundPool.load(context, R.raw.e4, 1));
            noteMap.put(53, soundPool.load(context, R.raw.f4, 1));

        }

        {
            SparseIntArray noteMap = new SparseIntArray();
            noteSets.add(noteMap);

            // These keys have pitch classes G, C, E and A. Keys 48 and 52 also exist in set 0 but
            // point to different clips.
            noteMap.put(55, soundPool.load(context, R.raw.ug5, 1));
            noteMap.put(48, soundPool.load(context, R.raw.uc5, 1));
            noteMap.put(52, soundPool.load(context, R.raw.ue5, 1));
            noteMap.put(57, soundPool.load(context, R.raw.ua5, 1));
        }
    }

    public void playNote(int instrumentIndex, int key) {
        try {
            // An index past the end returns silently. A negative index throws from get, and the
            // catch below logs it.
            if (instrumentIndex >= noteSets.size()) {
                return;
            }
            SparseIntArray noteMap = noteSets.get(instrumentIndex);
            // An unmapped key, such as 29 in set 0, returns here, and the current note keeps
            // playing.
            int soundId = noteMap.get(key, -1);
            if (soundId == -1) {
                return;
            }
            soundPool.stop(currentStreamId);
            currentStreamId = soundPool.play(soundId, 1, 1, 0, 0, 1);
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
    }

    public void stopNote() {
        // soundPool exists only after loadSounds, so this call requires it to have run.
        soundPool.stop(currentStreamId);
    }


}
