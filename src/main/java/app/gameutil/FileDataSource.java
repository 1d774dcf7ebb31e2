/*
 * Plays in-memory audio by writing it to a temporary file in cacheDir and handing that file's
 * descriptor to the MediaPlayer.
 */
package app.gameutil;

import android.media.MediaPlayer;

import app.util.AssetLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileDataSource extends AssetLoader {
	
	public File cacheDir;
	public File tempFile = null;
	
	@Override
	public final void playData(MediaPlayer player, byte[] data) throws IOException {
		deleteTempFile();
		// Any earlier file is deleted first, so at most one is tracked; this one stays on disk
		// until deleteTempFile runs from the prepared or error listener.
		File tempFile = this.tempFile = File.createTempFile("ddo", "dat", cacheDir);
		try (FileOutputStream tempOutputStream = new FileOutputStream(tempFile)) {
			tempOutputStream.write(data);
		}
		try (FileInputStream tempInputStream = new FileInputStream(tempFile)) {
			player.setDataSource(tempInputStream.getFD());
		}
	}

	@Override
	public final void deleteTempFile() {
		File tempFile = this.tempFile;
		if ( tempFile != null ) {
			tempFile.delete();
			this.tempFile = null;
		}
	}

}
