package app.gameutil;

import android.media.MediaPlayer;

public final class ErrorListener implements MediaPlayer.OnErrorListener {
	
	public final MusicPlayer owner;

	public ErrorListener(MusicPlayer paramOwner) {
		owner = paramOwner;
	}
	
	/**
	 * Only an error from the current player skips ahead. Returning true stops MediaPlayer from
	 * also calling the completion listener, which would advance a second time.
	 */
	@Override
	public final boolean onError(MediaPlayer paramPlayer, int paramWhat, int paramExtra) {
		MusicPlayer localPlayer = owner;
		localPlayer.dataSource.deleteTempFile();
		if ( paramPlayer == localPlayer.player ) {
			localPlayer.advance(1);
		}						
		return true; // error handled here
	}
}
