package app.gameutil;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import java.lang.reflect.Constructor;

import app.compat.Compat;
import app.compat.IntHolder;

/**
 * One SoundPool with a single stream, so a new sound stops one that is still playing. Loads every
 * SoundEffect on construction.
 */
public final class SoundPlayer {

	public final SoundPool soundPool;
	public float volume;

	public SoundPlayer(Context c, float vol) {
		volume = vol;
		// Below API 21 there is no SoundPool.Builder, so the legacy three-int constructor is
		// reached by reflection.
		switch ((Compat.SDK_INT < 21 ? new IntHolder(1) : new IntHolder(0)).value) {
			case 0: {
				AudioAttributes.Builder abuilder = new AudioAttributes.Builder();
				abuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
				abuilder.setUsage(AudioAttributes.USAGE_GAME);
				SoundPool.Builder builder = new SoundPool.Builder();
				builder.setMaxStreams(1);
				builder.setAudioAttributes(abuilder.build());
				soundPool = builder.build();
				break;
			}
			default:
				SoundPool sp = null;
				try {
					Class[] paramTypes = { int.class, int.class, int.class };
					Constructor c1 = SoundPool.class.getConstructor(paramTypes);
					Integer[] args = { 1, AudioManager.STREAM_SYSTEM, 0 };
					sp = (SoundPool)c1.newInstance(args);
				} catch (Exception e) {
					e.printStackTrace();
				}
				soundPool = sp;
				break;
		}
		// loadedIds are stored on the shared enum constants, so the last SoundPlayer built decides
		// them.
		SoundEffect[] values = SoundEffect.values();
		for (SoundEffect s : values) {
			int length = s.resIds.length;
			s.loadedIds = new int[length];
			int loadedCount = 0;
			for (int rawId : s.resIds) {
				int loadedId = soundPool.load(c, rawId, 1);
				// load returns 0 on failure; failed ids are skipped and the array is shrunk, e.g.
				// 2 of 3 loaded gives a 2-element array.
				if (loadedId != 0) {
					s.loadedIds[loadedCount++] = loadedId ;
				}
			}
			if (loadedCount <= 0)
				s.loadedIds = null;
			else if (loadedCount < length) {
				int[] t = new int[loadedCount];
				System.arraycopy(s.loadedIds, 0, t, 0, loadedCount);
				s.loadedIds = t;
			}
		}

	}

	public final void play(SoundEffect which) {
		float vol = volume;
		// Volume 0 or below, or an effect with nothing loaded, plays nothing. Priority 0, no loop.
		if (!(vol <= 0) && which.loadedIds != null) {
			int soundId = which.loadedIds[SoundEffect.random.nextInt(which.loadedIds.length)];
			soundPool.play(soundId, vol, vol, 0, 0, 1);
		}
	}

	/**
	 * rate is the playback speed, e.g. from SoundEffect.randomPitch; SoundPool accepts 0.5 to 2.0.
	 */
	public final void playWithRate(SoundEffect which, float rate) {
		float vol = volume;
		if (!(vol <= 0) && which.loadedIds != null) {
			int soundId = which.loadedIds[SoundEffect.random.nextInt(which.loadedIds.length)];
			soundPool.play(soundId, vol, vol, 0, 0, rate);
		}
	}

	/**
	 * factor is a fraction of the sound volume, e.g. 0.25; the rate stays normal.
	 */
	public final void playAtVolume(SoundEffect which, float factor) {
		float vol = volume * factor;
		if (!(vol <= 0) && which.loadedIds != null) {
			int soundId = which.loadedIds[SoundEffect.random.nextInt(which.loadedIds.length)];
			soundPool.play(soundId, vol, vol, 0, 0, 1);
		}
	}

}
