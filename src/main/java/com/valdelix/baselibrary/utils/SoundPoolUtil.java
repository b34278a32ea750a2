/*
 * One shared SoundPool, playing at most two streams at once, is built on the first call and keeps
 * each raw resource's sample id. The first play() of a resource only starts loading it, and the
 * load-complete listener plays it once loading succeeds. Later calls play the cached sample
 * directly.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays short raw sounds; each one is loaded on its first play and kept for the next.
 */
public class SoundPoolUtil {

    private static SoundPool soundPool;
    private static final SparseIntArray sounds = new SparseIntArray();

    public static synchronized void play(Context context, int rawId) {
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA).build()).build();
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    // Status 0 means the load succeeded.
                    if (status == 0) {
                        pool.play(sampleId, 1, 1, 1, 0, 1);
                    }
                }
            });
        }
        int soundId = sounds.get(rawId);
        // SparseIntArray.get returns 0 for a missing key, so 0 marks a resource not yet requested.
        if (soundId == 0) {
            sounds.put(rawId, soundPool.load(context, rawId, 1));
        } else {
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }
}
