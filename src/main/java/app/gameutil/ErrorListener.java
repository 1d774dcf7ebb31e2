/*
 * Handles playback errors by deleting any temporary data file, then skipping ahead one track if
 * the failing player is still the owner's current one.
 */
package app.gameutil;

import android.media.MediaPlayer;

public final class ErrorListener implements MediaPlayer.OnErrorListener {
	
	public final MusicPlayer owner;

	public ErrorListener(MusicPlayer owner) {
		this.owner = owner;
	}
	
	@Override
	public final boolean onError(MediaPlayer player, int what, int extra) {
		MusicPlayer music = owner;
		music.dataSource.deleteTempFile();
		if ( player == music.player ) {
			music.advance(1);
		}						
		return true; // error handled here
	}
}
