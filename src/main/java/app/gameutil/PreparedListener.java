package app.gameutil;

import android.media.MediaPlayer;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
	
	public final MusicPlayer owner;

	public PreparedListener(MusicPlayer paramOwner) {
		owner = paramOwner;
	}
	
	/**
	 * Temp data is deleted once preparation ends. Only the current player starts, and only when
	 * not paused.
	 */
	@Override
	public final void onPrepared(MediaPlayer paramPlayer) {
		MusicPlayer localPlayer = owner;
		localPlayer.dataSource.deleteTempFile();						
		MediaPlayer current = localPlayer.player;
		if ( paramPlayer == current ) {
			// Setting this flag lets a later resume() start the player.
			localPlayer.prepared = true;
			if ( !localPlayer.paused )
				current.start();				
		} else {
			paramPlayer.release(); // no longer the active player
		}
	}
}
