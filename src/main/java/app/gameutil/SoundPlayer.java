/*
 * Loads every SoundEffect into a one-stream SoundPool and plays a random loaded variant of an
 * effect at the current volume. The constructor writes each effect's loadedIds, which all play
 * methods read. A volume of zero or below silences playback.
 */
package app.gameutil;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import java.lang.reflect.Constructor;

import app.compat.Compat;
import app.compat.IntHolder;

public final class SoundPlayer {

	public final SoundPool soundPool;
	public float volume;

	public SoundPlayer(Context context, float vol) {
		volume = vol;
		// SDK 21 and later build the pool with game-usage attributes. Older versions take the
		// reflective path.
		switch ((Compat.SDK_INT < 21 ? new IntHolder(1) : new IntHolder(0)).value) {
			case 0: {
				AudioAttributes.Builder attributes = new AudioAttributes.Builder();
				attributes.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
				attributes.setUsage(AudioAttributes.USAGE_GAME);
				SoundPool.Builder builder = new SoundPool.Builder();
				// One stream means only one effect sounds at a time.
				builder.setMaxStreams(1);
				builder.setAudioAttributes(attributes.build());
				soundPool = builder.build();
				break;
			}
			default:
				SoundPool pool = null;
				try {
					// Calls the three-int constructor with 1 stream, STREAM_SYSTEM and quality 0.
					// A failure is printed and the pool stays null.
					Class[] paramTypes = { int.class, int.class, int.class };
					Constructor constructor = SoundPool.class.getConstructor(paramTypes);
					Integer[] args = { 1, AudioManager.STREAM_SYSTEM, 0 };
					pool = (SoundPool)constructor.newInstance(args);
				} catch (Exception e) {
					e.printStackTrace();
				}
				soundPool = pool;
				break;
		}
		for (SoundEffect effect : SoundEffect.values()) {
			int length = effect.resIds.length;
			effect.loadedIds = new int[length];
			int loadedCount = 0;
			for (int rawId : effect.resIds) {
				// load returns 0 on failure, so only nonzero ids are packed to the front of the
				// array.
				int loadedId = soundPool.load(context, rawId, 1);
				if (loadedId != 0) {
					effect.loadedIds[loadedCount++] = loadedId ;
				}
			}
			// Example: Solved has three resources; if one fails, loadedIds is trimmed to the two
			// that loaded, and if all fail it becomes null.
			if (loadedCount <= 0)
				effect.loadedIds = null;
			else if (loadedCount < length) {
				int[] trimmed = new int[loadedCount];
				System.arraycopy(effect.loadedIds, 0, trimmed, 0, loadedCount);
				effect.loadedIds = trimmed;
			}
		}

	}

	public final void play(SoundEffect which) {
		float vol = volume;
		// Plays with equal left and right volume, priority 0, no loop and normal rate.
		if (!(vol <= 0) && which.loadedIds != null) {
			int soundId = which.loadedIds[SoundEffect.random.nextInt(which.loadedIds.length)];
			soundPool.play(soundId, vol, vol, 0, 0, 1);
		}
	}

	public final void playWithRate(SoundEffect which, float rate) {
		float vol = volume;
		if (!(vol <= 0) && which.loadedIds != null) {
			int soundId = which.loadedIds[SoundEffect.random.nextInt(which.loadedIds.length)];
			// The rate, for instance from randomPitch, changes speed and pitch together.
			soundPool.play(soundId, vol, vol, 0, 0, rate);
		}
	}

	/**
	 * factor is a fraction of the sound volume, e.g. 0.25; the rate stays normal.
	 */
	public final void playAtVolume(SoundEffect which, float factor) {
		// Example: volume 0.8 with factor 0.25 plays at 0.2. A product of zero or less plays
		// nothing.
		float vol = volume * factor;
		if (!(vol <= 0) && which.loadedIds != null) {
			int soundId = which.loadedIds[SoundEffect.random.nextInt(which.loadedIds.length)];
			soundPool.play(soundId, vol, vol, 0, 0, 1);
		}
	}

}
