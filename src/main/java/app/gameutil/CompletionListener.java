/*
 * Forwards MediaPlayer completion to its MusicPlayer, advancing one track only when the finished
 * player is still the owner's current one.
 */
package app.gameutil;

import android.media.MediaPlayer;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
	
	public final MusicPlayer owner;

	public CompletionListener(MusicPlayer owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onCompletion(MediaPlayer player) {
		MusicPlayer music = owner;
		if ( player == music.player )
			music.advance(+1);			
	}
}
