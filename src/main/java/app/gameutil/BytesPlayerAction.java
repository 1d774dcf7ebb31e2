package app.gameutil;

import android.media.MediaPlayer;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import common.AssetLoader;

/**
 * Feeds a byte array to a MediaPlayer through StreamMediaDataSource, keeping the stream so release
 * can close it.
 */
public final class BytesPlayerAction extends AssetLoader {

	public ByteArrayInputStream buffer;

	public BytesPlayerAction() {
		buffer = null;
	}

	@Override
	public final void release() {
		if (buffer != null) {
			try {
				buffer.close();
			} catch (IOException ignored) {
			}
			buffer = null;
		}
	}

	@Override
	public final void setDataSource(MediaPlayer player, byte[] bytes) {
		// Closes the stream from any earlier call first; only one buffer is held.
		release();
		buffer = new ByteArrayInputStream(bytes);
		StreamMediaDataSource smds = new StreamMediaDataSource();
		smds.stream = buffer;
		player.setDataSource(smds);
	}

}
