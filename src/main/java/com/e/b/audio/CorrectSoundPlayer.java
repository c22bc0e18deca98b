/*
 * Plays one confirmation clip through a single shared SoundPool. init must run before playCorrect,
 * because it stores the Context, creates the pool and loads the clip under key 0. playCorrect then
 * scales the clip to the current music-stream volume and plays it.
 */
package com.e.b.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.welridex.guitartuner.R;

import java.util.HashMap;

/**
 * 调音成功提示音播放器
 */
public class CorrectSoundPlayer {

    private static final CorrectSoundPlayer INSTANCE = new CorrectSoundPlayer();

    public static CorrectSoundPlayer getInstance() {
        return INSTANCE;
    }

    SoundPool soundPool;

    HashMap<Integer, Integer> soundIds = new HashMap<>();

    int streamId;

    private Context context;

    private CorrectSoundPlayer() {
    }


    public void init(Context context) {
        this.context = context;
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundIds.put(0, soundPool.load(context, R.raw.correct, 1));
    }

    public void playCorrect() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // 获取系统音量
        float volume = ((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Volume is current over maximum, so 7 of 15 plays at about 0.47 on both channels, with
        // priority 0, no loop and rate 1. The returned stream id replaces the previous one in
        // streamId.
        streamId = soundPool.play(soundIds.get(0), volume, volume, 0, 0, 1);
    }

}
