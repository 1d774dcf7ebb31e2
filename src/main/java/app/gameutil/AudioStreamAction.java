/*
 * Configures a MediaPlayer for music playback. Kind 0 sets AudioAttributes with media usage and
 * music content. Any other kind uses the legacy STREAM_MUSIC stream type.
 */
package app.gameutil;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;

import app.util.AssetLoader;

public final class AudioStreamAction extends AssetLoader {

	public final int kind;

	public AudioStreamAction(int kind) {
		this.kind = kind;
	}

	public final void configurePlayer(MediaPlayer player) {
		switch (kind) {
			case 0:
				AudioAttributes.Builder builder = new AudioAttributes.Builder();
				builder.setUsage(AudioAttributes.USAGE_MEDIA);
				builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
				player.setAudioAttributes(builder.build());
				break;
			default:
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				break;
		}
	}

}
