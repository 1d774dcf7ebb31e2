/*
 * When a player finishes preparing, deletes any temporary data file and starts the player if it is
 * still current and not paused. A player that has already been replaced is released instead.
 */
package app.gameutil;

import android.media.MediaPlayer;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
	
	public final MusicPlayer owner;

	public PreparedListener(MusicPlayer owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onPrepared(MediaPlayer player) {
		MusicPlayer music = owner;
		music.dataSource.deleteTempFile();						
		MediaPlayer current = music.player;
		if ( player == current ) {
			music.prepared = true;
			if ( !music.paused )
				current.start();				
		} else {
			player.release(); // no longer the active player
		}
	}
}
