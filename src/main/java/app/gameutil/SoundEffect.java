/*
 * Lists the game's sound effects, each backed by one or more raw resources.
 */
package app.gameutil;

import com.calnozo.dodo.R;

import java.util.Random;

public enum SoundEffect {

	Move(R.raw.move),
	Leave(R.raw.leave),
	Revert(R.raw.revert),
	RevealComplete(R.raw.revlcompl),
	Error(R.raw.error),
	PuzzleAccept(R.raw.solaccpt),
	TimeUp(R.raw.time_up1, R.raw.time_up2),
	NotSolved(R.raw.notslvd1, R.raw.notslvd2),
	Solved(R.raw.solved1, R.raw.solved2, R.raw.solved3),
	HighScore(R.raw.high),
	TopScore(R.raw.top),
	NoHighScore(R.raw.low1, R.raw.low2),
	Enabled(R.raw.enabled),
	EeSlide(R.raw.eeslide),
	EECaught(R.raw.eecaught),
	EeFall(R.raw.eefall),
	EePenaltyClear(R.raw.solved2);

	/**
	 * The exponent is uniform in [-max/2, max/2). Example: max 1 gives a factor between about 0.71
	 * and 1.41, as used for a playback rate.
	 */
	public static float randomPitch(double maxHalftonesDistance) {
		// power-of-two exponent between -maxHalftonesDistance/2 and +maxHalftonesDistance/2
		double offs = (random.nextDouble() - 0.5) * maxHalftonesDistance;
		return (float)Math.pow(2, offs);
	}
	/**
	 * Filled by the SoundPlayer constructor with the pool ids that loaded, and null before that or
	 * when none loaded. As enum state, every SoundPlayer shares it, and the last one built wins.
	 */
	public int[] loadedIds;
	public final int[] resIds;
	/**
	 * Shared by randomPitch and by SoundPlayer's choice among loaded variants.
	 */
	public final static Random random = new Random();

	private SoundEffect(int... ids) {
		loadedIds = null;
		resIds = ids;
	}

}
