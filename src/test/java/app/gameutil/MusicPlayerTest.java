/*
 * Tests MusicPlayer and FileDataSource against Robolectric's media player shadow and a fake
 * MediaStore provider. The provider's audio rows are the temp files each test creates. setUp
 * registers that provider and sets a media info whose preparation the test has to trigger itself.
 * The tests cover the built-in track played as decrypted WAV bytes and the temp-file path used
 * below SDK 23. They also cover stepping through the library, and the toasts and fallback
 * playlists when a selection or any music is missing. lastToast reads the text of the newest
 * StyledToast the app showed.
 */
package app.gameutil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.game.MenuActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import achievement.AchievementItem;
import dialog.StyledToast;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

	/**
	 * The selection value for all music, passed to setSelection as it stands.
	 */
	static final String ALL = "\"'***All***'\"";

	/** MediaStore's audio rows: each file is one music row; there are no playlists. */
	static final class Media extends ContentProvider {
		final List<String> files = new ArrayList<>();
		@Override public boolean onCreate() { return true; }
		/**
		 * Rows come only for the audio media path, so any other query gets an empty cursor and no
		 * playlist is ever found. Each row has one column: the 1-based index when the first
		 * projected column is _id, otherwise the file path. With two tracks, for example, the ids
		 * are 1 and 2.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			if (uri.getPath().endsWith("/audio/media"))
				for (int i = 0; i < files.size(); i++)
					c.addRow(new Object[] { projection[0].equals("_id") ? (Object) (i + 1) : files.get(i) });
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	Dodo app;
	Media media = new Media();

	@Before
	public void setUp() {
		app = (Dodo) RuntimeEnvironment.getApplication();
		// preparation is left to the test (delay < 0)
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, -1));
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}

	String track() throws Exception {
		// Each call adds a distinct file in the cache dir to the provider, so the order of calls
		// is the library order.
		String f = File.createTempFile("track", ".mp3", app.getCacheDir()).getPath();
		media.files.add(f);
		return f;
	}

	String lastToast() {
		List<Toast> shown = shadowOf(app).getShownToasts();
		return ((StyledToast) shown.get(shown.size() - 1)).textView.getText().toString();
	}

	@Test
	public void builtInTrackPlaysDecryptedAsset() throws Exception {
		// The extra marks the menu as opened outside a game, and setup runs the creation that
		// starts the built-in music.
		Intent intent = new Intent(app, MenuActivity.class).putExtra("com.calnozo.dodo.InsideGame", false);
		Robolectric.buildActivity(MenuActivity.class, intent).setup();
		MusicPlayer music = app.musicPlayer;
		// The built-in track is played from a MediaDataSource rather than a file path.
		assertEquals(DataSource.toDataSource("MediaDataSource"), shadowOf(music.player).getDataSource());
		byte[] wav = ((BytesPlayerAction) music.dataSource).buffer.readAllBytes();
		int assetSize;
		try (InputStream in = app.getAssets().open("data/dontknow.ecr")) {
			assetSize = in.readAllBytes().length;
		}
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		assertEquals("WAVE", new String(wav, 8, 4, "US-ASCII"));
		// WAV bytes 4 to 7 hold the little-endian RIFF size, which must equal the total length
		// minus the 8 header bytes; for a 1000-byte file that is 992.
		assertEquals(wav.length - 8, (wav[4] & 0xff) | (wav[5] & 0xff) << 8 | (wav[6] & 0xff) << 16 | (wav[7] & 0xff) << 24);
		// The asset length is the WAV length rounded up to the next multiple of 16, adding a whole
		// block when it is already one: 1000 gives 1008, and 1008 gives 1024.
		assertEquals(assetSize, (wav.length / 16 + 1) * 16);
		assertEquals("Playing the built-in music", lastToast());
		// Preparation does not finish on its own with the delay set in setUp, so the prepared
		// listener is fired here before playback is checked.
		shadowOf(music.player).invokePreparedListener();
		assertTrue(music.player.isPlaying());
		// Built-in music records no MusFan progress, unlike library tracks in
		// nextAndPreviousStepThroughTheLibrary.
		assertNull(app.achievements.getProgress(AchievementItem.MusFan));
	}

	@Test
	public void belowSdk23TheTrackGoesThroughATempFile() throws Exception {
		// FileDataSource is used directly; cacheDir is set before playData because the temp file
		// is created there.
		FileDataSource source = new FileDataSource();
		source.cacheDir = app.getCacheDir();
		MediaPlayer mp = new MediaPlayer();
		byte[] data = { 'R', 'I', 'F', 'F' };
		source.playData(mp, data);
		File temp = source.tempFile;
		assertArrayEquals(data, Files.readAllBytes(temp.toPath()));
		assertEquals(app.getCacheDir(), temp.getParentFile());
		source.deleteTempFile();
		assertFalse(temp.exists());
	}

	@Test
	public void nextAndPreviousStepThroughTheLibrary() throws Exception {
		// Track a is added before b, so the library plays a first.
		String a = track(), b = track();
		MusicPlayer music = app.musicPlayer;
		// findMusicVolume has to succeed before setSelection is called.
		assertTrue(music.findMusicVolume());
		music.setSelection(ALL, false, true);
		music.resume();
		assertEquals(DataSource.toDataSource(a), shadowOf(music.player).getDataSource());
		assertEquals("Now playing: " + new File(a).getName().replace(".mp3", ""), lastToast());
		music.advance(1);
		assertEquals(DataSource.toDataSource(b), shadowOf(music.player).getDataSource());
		// Stepping forward from b, the last track, wraps round to a, and stepping back from a goes
		// to b.
		music.advance(1);
		assertEquals(DataSource.toDataSource(a), shadowOf(music.player).getDataSource());
		music.advance(-1);
		assertEquals(DataSource.toDataSource(b), shadowOf(music.player).getDataSource());
		// Playing library tracks records MusFan progress, which here reaches at least its goal.
		assertTrue(app.achievements.getProgress(AchievementItem.MusFan).count >= AchievementItem.MusFan.goal);
	}

	@Test
	public void missingSelectionOrMusicIsToldAndReplaced() throws Exception {
		String a = track();
		MusicPlayer music = app.musicPlayer;
		assertTrue(music.findMusicVolume());
		// An unknown playlist gives a toast and falls back to all music, which is the single track
		// a.
		music.setSelection("DRoad", false, true);
		String told = lastToast();
		assertTrue(told, told.startsWith("Playlist not found: ") && told.endsWith("Road. Playing all music instead."));
		assertEquals(List.of(a), music.playlist);

		// With every file gone, selecting all music yields a toast and a playlist holding only the
		// built-in entry.
		media.files.clear();
		music.setSelection(ALL, false, true);
		assertEquals("No music files found.", lastToast());
		assertEquals(List.of("\"'***Built***'\""), music.playlist);
	}
}
