/*
 * Checks what SoundPlayer passes to Robolectric's shadow SoundPool. It covers the volume the
 * settings give, a chosen rate, a scaled volume and a random pick among an effect's sounds. It
 * also checks that nothing is played once the volume is 0.
 */
package app.gameutil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

	@Test
	public void effectPlaysAtTheSoundVolumeOfTheSettings() {
		SoundPlayer sounds = ((Dodo) RuntimeEnvironment.getApplication()).soundPlayer;
		ShadowSoundPool pool = shadowOf(sounds.soundPool);
		sounds.play(SoundEffect.Move);
		List<ShadowSoundPool.Playback> plays = pool.getResourcePlaybacks(R.raw.move);
		assertEquals(1, plays.size());
		// Default settings give a sound volume of 0.5, and play uses a rate of 1.
		assertEquals(0.5f, plays.get(0).leftVolume, 0);
		assertEquals(1f, plays.get(0).rate, 0);

		sounds.playWithRate(SoundEffect.Leave, 0.6f);
		assertEquals(0.6f, pool.getResourcePlaybacks(R.raw.leave).get(0).rate, 0);
		sounds.playAtVolume(SoundEffect.EeFall, 0.25f);
		// playAtVolume scales the setting: 0.5 × 0.25 = 0.125.
		assertEquals(0.125f, pool.getResourcePlaybacks(R.raw.eefall).get(0).rightVolume, 0);

		// one of an effect's sounds is picked
		sounds.play(SoundEffect.Solved);
		assertTrue(pool.wasResourcePlayed(R.raw.solved1) || pool.wasResourcePlayed(R.raw.solved2) || pool.wasResourcePlayed(R.raw.solved3));

		// Earlier plays are cleared so that only the play at volume 0 can count.
		pool.clearPlayed();
		sounds.volume = 0;
		sounds.play(SoundEffect.Error);
		assertFalse(pool.wasResourcePlayed(R.raw.error));
	}
}
