package app.gameutil;

import android.media.MediaPlayer;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
	
	public final MusicPlayer owner;

	public CompletionListener(MusicPlayer paramOwner) {
		owner = paramOwner;
	}
	
	/**
	 * Completions from players that were already replaced are ignored.
	 */
	@Override
	public final void onCompletion(MediaPlayer paramPlayer) {
		MusicPlayer localPlayer = owner;
		if ( paramPlayer == localPlayer.player )
			localPlayer.advance(+1);			
	}
}
