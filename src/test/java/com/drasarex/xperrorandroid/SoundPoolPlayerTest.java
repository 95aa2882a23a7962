/*
 * Checks SoundPoolPlayer on its own: playShortResource plays a raw resource through its private
 * SoundPool, and release drops that pool.
 */
package com.drasarex.xperrorandroid;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundPoolPlayerTest {
    @Test
    public void playsTheErrorSoundByItsIdAndReleaseFreesThePool() {
        SoundPoolPlayer player = new SoundPoolPlayer(RuntimeEnvironment.getApplication());
        // The pool is read by field name before release, since release sets the field to null.
        SoundPool pool = ReflectionHelpers.getField(player, "mShortPlayer");
        player.playShortResource(R.raw.error_sound);
        // The shadow records played resource ids, so no real audio is needed.
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.error_sound));
        player.release();
        assertNull(ReflectionHelpers.getField(player, "mShortPlayer"));
    }
}
