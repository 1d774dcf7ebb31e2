/*
 * Serves MediaPlayer reads from an InputStream by resetting it and skipping to each requested
 * position. The stream must support reset back to its start, as the ByteArrayInputStream from
 * BytesPlayerAction does.
 */
package app.gameutil;

import android.media.MediaDataSource;

import java.io.IOException;
import java.io.InputStream;

public final class StreamMediaDataSource extends MediaDataSource {

	public InputStream stream;

	public final void close() throws IOException {
		stream.close();
	}

	public final long getSize() throws IOException {
		stream.reset();
		return stream.available();
	}

	public final int readAt(long position, byte[] buffer, int offset, int size)
			throws IOException {
		stream.reset();
		stream.skip(position);
		return stream.read(buffer, offset, size);
	}

}
