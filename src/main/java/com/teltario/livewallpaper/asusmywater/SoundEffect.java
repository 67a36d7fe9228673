/*
 * Plays short sound effects from a SoundPool that is set up once and reached through a shared
 * instance. Setup loads the two raw sounds and maps each SOUND_ constant to the sample ID that
 * SoundPool returns. playSoundEffect looks that ID up and plays it only when the user setting is
 * on and the ringer is in normal mode.
 */
package com.teltario.livewallpaper.asusmywater;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundEffect {
    public static final int SOUND_SUBJECT = 0;
    public static final int SOUND_BUBBLE = 1;

    private static final int MAX_STREAMS = 3;
    private AudioManager mAudioManager = null;
    private SoundPool mSoundPool;
    private HashMap<Integer, Integer> mSoundPoolMap;

    private static SoundEffect sSoundEffect;

    public static SoundEffect getInstance(Context context) {
        if (sSoundEffect == null) {
            sSoundEffect = new SoundEffect(context);
        }
        return sSoundEffect;
    }

    public SoundEffect(Context context) {
        initSounds(context);
    }

    private void initSounds(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // At most three sounds play at once, on the music stream.
        mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mSoundPoolMap.put(SOUND_SUBJECT, mSoundPool.load(context, R.raw.subject, 1));
        mSoundPoolMap.put(SOUND_BUBBLE, mSoundPool.load(context, R.raw.bubble, 1));
    }

    public void playSoundEffect(int soundID) {
        if (!ConfigLoader.getInstance().enable_sound_effect || mAudioManager == null || mSoundPool == null) {
            return;
        }
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            // Full volume on both channels, priority 1, no looping, normal playback rate.
            mSoundPool
                    .play(mSoundPoolMap.get(soundID).intValue(), 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }
}
