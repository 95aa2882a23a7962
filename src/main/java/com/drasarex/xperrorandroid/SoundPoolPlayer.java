/*
 * Wraps a SoundPool that preloads the error sound in its constructor and plays it on request,
 * looking up the loaded sample id in a map keyed by raw resource id. Only that resource is loaded,
 * so any other id makes the lookup return null and the Integer unboxing throw.
 */
package com.drasarex.xperrorandroid;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPoolPlayer {

    //The main SoundPool object
    private SoundPool mShortPlayer= null;

    //ID-to-SoundID map
    private HashMap mSounds = new HashMap();

    //Constructor
    public SoundPoolPlayer(Context pContext)
    {
        //setup Soundpool
        this.mShortPlayer = new SoundPool (
                4,
                AudioManager.STREAM_MUSIC,
                0
        );
        // load returns the sample id that play needs, so it is stored under the resource id.
        this.mSounds.put(R.raw.error_sound, this.mShortPlayer.load(pContext, R.raw.error_sound, 1));
    }

    public void playShortResource(int piResource)
    {
        //look up the loaded sound id
        int iSoundId = (Integer) mSounds.get(piResource);
        //play sound
        mShortPlayer.play(iSoundId, 0.99f, 0.99f, 0, 0, 1);
    }

    public void release()
    {
        // Cleanup
        mShortPlayer.release();
        mShortPlayer = null;
    }
}
