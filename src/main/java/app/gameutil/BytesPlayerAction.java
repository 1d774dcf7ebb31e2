package app.gameutil;

import android.media.MediaPlayer;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import app.util.AssetLoader;

/**
 * Feeds a byte array to a MediaPlayer through StreamMediaDataSource, keeping the stream so deleteTempFile
 * can close it.
 */
public final class BytesPlayerAction extends AssetLoader {

	public ByteArrayInputStream buffer;

	public BytesPlayerAction() {
		buffer = null;
	}

	@Override
	public final void deleteTempFile() {
		if (buffer != null) {
			try {
				buffer.close();
			} catch (IOException ignored) {
			}
			buffer = null;
		}
	}

	@Override
	public final void playData(MediaPlayer player, byte[] bytes) {
		// Closes the stream from any earlier call first; only one buffer is held.
		deleteTempFile();
		buffer = new ByteArrayInputStream(bytes);
		StreamMediaDataSource source = new StreamMediaDataSource();
		source.stream = buffer;
		player.setDataSource(source);
	}

}
