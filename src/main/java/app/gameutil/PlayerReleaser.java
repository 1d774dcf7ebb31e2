/*
 * Resets and releases a retired MediaPlayer away from the calling thread, then clears the owner's
 * lastTrack so the next track is announced again even if it repeats; any failure is ignored.
 */
package app.gameutil;

import android.media.MediaPlayer;
import android.os.Process;

/*
 * Resets and releases a MediaPlayer on a low-priority background thread.
 */
public final class PlayerReleaser extends Thread {
	
	public final MusicPlayer owner;
	public final MediaPlayer player;
	
	public PlayerReleaser(final MusicPlayer owner, final MediaPlayer player) {
		this.owner = owner;
		this.player = player;
	}

	@Override
	public final void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
		try {
			player.reset();
			player.release();		
			owner.lastTrack = null;	
		} catch (Exception ignore) { /**/ }
	}
}
