/*
 * Plays background music from the device's media library, falling back to one track decrypted from
 * an app asset when no music is found. The constructor checks for a music volume, picks an
 * audio-effects helper and a data source by SDK level, then builds a playlist with setSelection.
 * playNext creates a fresh MediaPlayer for the track at trackIndex and prepares it asynchronously.
 * The prepared, error and completion listeners then start it or move on, each acting only if its
 * player is still the current one, and releasePlayer hands retired players to a background thread.
 */
package app.gameutil;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.calnozo.dodo.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import achievement.AchievementItem;
import achievement.AchievementStore;
import app.util.AssetLoader;
import app.compat.Compat;
import app.compat.ResourceCompat;
import dialog.StyledToast;
import dialog.ToastTask;

public final class MusicPlayer {

	// identifier for built-in music
	private static final String BUILT_IN = "\"'***Built***'\"";

	// runtime library info
	public final Context context;
	public final ContentResolver resolver;
	public final AssetLoader dataSource;
	public AudioStreamAction audioEffects;
	
	// player playlist management
	public ArrayList playlist;
	/**
	 * May step outside the playlist through advance; playNext wraps it before use.
	 */
	public int trackIndex;
	public MediaPlayer player = null;
	/**
	 * Set by PreparedListener once the current player is ready and cleared by releasePlayer; start
	 * and pause are only called on the player while this is true.
	 */
	public boolean prepared = false;
	/**
	 * Remembered apart from the player so a track that finishes preparing while paused is not
	 * started.
	 */
	public boolean paused = false;
	public boolean shuffle;
	public float volume;
	/**
	 * The first character selects the source: "D" a playlist found by name, "O" an album; anything
	 * else, including the built-in marker, runs no selection query.
	 */
	public String selection;

	// data source management
	public static final byte[] cipherKey = "SALT_PLACEHOLDER".getBytes(); 
	/**
	 * Decrypted once on first use and kept for later plays of the built-in track.
	 */
	public byte[] builtInData;
	public static final String[] volumeNames = new String[] { "external" };
	public static final String[] playlistColumns = new String[] { "_id", "name" };
	public static final String[] albumColumns = new String[] { "_id", "album" };
	public static final String[] dataColumns = new String[] { "_data" };
	/**
	 * Left null when findMusicVolume finds no music, which makes setSelection skip every library
	 * query.
	 */
	public String volumeName = null;

	// user alerts for music changes
	public String lastTrack = null;
	
	// settings and achievements
    public final AchievementStore prefs;
	
	/**
	 * The volume check must come before setSelection, since a null volumeName forces the built-in
	 * track without shuffle. setSelection only builds the playlist; a player is created later by
	 * playNext.
	 */
	public MusicPlayer(final Context caller, final AchievementStore store, final String initialSelection, final boolean initialShuffle, final float initialVolume) {

		context = caller.getApplicationContext();
		prefs = store;
		
		// Set Android SDK contexts for media library access
		resolver = context.getContentResolver();
		
		// Set playback volume, then search for appropriate source volume
		volume = initialVolume;
		if ( player != null )
			player.setVolume(initialVolume, initialVolume);
		
		String targetPlaylist = initialSelection;
		boolean targetShuffle = initialShuffle;
		
		if ( !findMusicVolume() ) { // no music found --> fallback to built-in
			targetPlaylist = BUILT_IN;
			targetShuffle = false;
		}
		
		if ( !Compat.IS_QNX ) {
 			if ( Compat.SDK_INT < 21 )
				audioEffects = new AudioStreamAction(1);
			else
				audioEffects = new AudioStreamAction(0);
		}
		
		// Below SDK 23 the built-in data is played through a temporary file, so the cache
		// directory must be set before any playback.
		if ( Compat.SDK_INT < 23 ) {
			dataSource = new FileDataSource(); 
 			((FileDataSource)dataSource).cacheDir = context.getCacheDir();
		} else
			dataSource = new BytesPlayerAction();
		
		// Set player selection & begin playback
		setSelection(targetPlaylist, targetShuffle, true);
	}

	/**
	 * Decrypts the bundled asset with the shared salt and default password and collects the whole
	 * result in memory.
	 */
	public final byte[] readBuiltData() throws IOException {
		AssetManager assetManager = context.getAssets(); 
		CipherHelper dataCipher = new CipherHelper(cipherKey, null); // default password
		InputStream decodedData = dataCipher.decryptStream(assetManager.open("data/dontknow.ecr", AssetManager.ACCESS_STREAMING));
		// The copy buffer is 1024 << 2 = 4096 bytes; the initial capacity of available() + 256 is
		// only a size hint.
		byte[] tmpBuff = new byte[1024 << 2], musicData;
		int bytesRead;
		ByteArrayOutputStream dataPipe = new ByteArrayOutputStream(256 + decodedData.available());
		for ( ; (bytesRead = decodedData.read(tmpBuff)) > 0; )
			dataPipe.write(tmpBuff, 0, bytesRead);
		decodedData.close();
		dataPipe.close();
		musicData = dataPipe.toByteArray();
		return musicData;
	}
	
	/**
	 * Reports whether the first named volume holds at least one row marked as music, storing its
	 * name; a failing query counts as no music.
	 */
	public final boolean findMusicVolume() {
		String tmpName; volumeName = null;
		Uri baseUri; String searchConstraints = "is_music != 0";
		try {
			if ( hasRows(baseUri = MediaStore.Audio.Media.getContentUri(tmpName = volumeNames[0]), searchConstraints) ) {
				volumeName = tmpName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return volumeName != null;
	}

	/**
	 * Fetches at most one _id row. From SDK 26 the limit goes in a query Bundle; older versions
	 * append LIMIT 1 to the sort order. A null cursor counts as no rows.
	 */
	public final boolean hasRows(Uri uri, String where) {
		Cursor cursor; 
		String[] projection = new String[] { "_id" };
		if ( Compat.SDK_INT >= 26 && Build.VERSION.SDK_INT >= 26 ) {
			Bundle queryArgs = new Bundle();
			queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
			if ( where != null )
				queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, where);
			cursor = resolver.query(uri, projection, queryArgs, null);
		} else {
			String order = "_id ASC LIMIT 1";
			cursor = resolver.query(uri, projection, where, null, order);
		}
		boolean hasRows = false;
		if ( cursor != null ) {
			if ( cursor.getCount() > 0 )
				hasRows = true;
			cursor.close();
		}
		return hasRows;
	}
	
	public final synchronized void pause() {
		pausePlayer();
	}	
	/**
	 * paused is set even with no prepared player, so a later PreparedListener callback leaves the
	 * new track stopped.
	 */
	public final synchronized void pausePlayer() {
		paused = true;
		if ( player != null && prepared && player.isPlaying() )
			player.pause();
	}
	public final synchronized void resume() {
		resumePlayer();
	}	
	/**
	 * With no prepared player this starts a new one for the current trackIndex through playNext
	 * instead.
	 */
	public final synchronized void resumePlayer() {
		paused = false;
		if ( player != null && prepared )
			player.start();
		else
			playNext(); // try to play again ...
	}
	
	/**
	 * Rebuilds only on force or a changed selection or shuffle flag. It releases the current
	 * player, queries the chosen playlist or album, falls back to all music with a toast, and
	 * finally to the built-in track.
	 */
	public final void setSelection(final String newSelection, final boolean newShuffle, final boolean force) {
		if ( force || newShuffle != shuffle || !ResourceCompat.equalsNullSafe(selection, newSelection) ) {

			selection = newSelection;
			shuffle = newShuffle;

			releasePlayer();

			Cursor cursor = null;
			String order, errFmt = null;
			String[] args;
			Uri baseUri;
			int count = 0, errId = 0;

			playlist = null;
			trackIndex = 0;

			if ( volumeName != null ) {
				
				if ( selection.startsWith("D") ) { // playlist by music app ...

					// For "DRoad" the playlist name looked up is "Road".
					args = new String[] { selection.substring(1) }; // drop type char
					cursor = null;
					
					long playlistId = 0;

					try {
						baseUri = MediaStore.Audio.Playlists.getContentUri(volumeName);

						String[] projection = new String[] { "_id" }; // key
						String where = "name = ?"; // playlist name
						String order2 = null;

						cursor = resolver.query(baseUri, projection, where, args, order2);
						if ( cursor != null && cursor.moveToFirst() )
							playlistId = cursor.getLong(0); // key
					} catch (Exception ignore) { /**/ }

					if ( cursor != null )
						cursor.close();
					cursor = null;

					// An id of 0 means the name lookup found nothing or failed, leaving cursor
					// null so the all-music fallback below runs.
					if ( playlistId != 0 ) {

						order = shuffle ? "random()" : "play_order";

						baseUri = MediaStore.Audio.Playlists.Members.getContentUri(volumeName, playlistId);
						cursor = resolver.query(baseUri, dataColumns, null, null, order);
					}

					errId = R.string.msgNoPlaylist;

				} else if ( selection.startsWith("O") ) { // album
					
					final String album = selection.substring(1); // drop type char
										
					order = shuffle ? "random()" : "track,title";
					baseUri = MediaStore.Audio.Media.getContentUri(volumeName);

					args = new String[] { album };
					String where = "album = " + "?";

					cursor = resolver.query(baseUri, dataColumns, where, args, order);

					errId = R.string.msgNoMusAlbum;
				}

				if ( cursor != null )
					count = cursor.getCount();

				// The built-in selection skips this, so it never triggers the all-music query or
				// its toast.
				if ( count <= 0 && !selection.equals(BUILT_IN) ) {

					if ( cursor != null )
						cursor.close();

					baseUri = MediaStore.Audio.Media.getContentUri(volumeName);
					
					order = shuffle ? "random()" : "album,track,title";
					String where = "is_music != 0";
					
					cursor = resolver.query(baseUri, dataColumns, where, null, order);

					if ( cursor != null )
						count = cursor.getCount();

					Context c = context;
					Resources r = c.getResources();
					String msg = null;

					// An empty library gets the no-music message; a failed playlist or album names
					// the selection and adds the all-music note. A selection of neither kind
					// leaves errId 0 and shows nothing.
					if ( count <= 0 )
						msg = r.getString(R.string.msgNoMusicFiles);
					else if ( errId != 0 )
						msg = r.getString(errId, selection) + " " + r.getText(R.string.msgAllMusic);

					if ( msg != null )
						StyledToast.runOnMainThread(c, new ToastTask(c, msg, 1, 0));
				}
			}

			// Also reached when volumeName is null, giving a one-entry built-in playlist.
			if ( count <= 0 ) {
				playlist = new ArrayList(1);
				playlist.add(BUILT_IN);
			} else {
				playlist = new ArrayList(count);
				// Library paths that are not existing files are dropped, except on QNX, so the
				// playlist can end up shorter than count.
				cursor.moveToFirst();
				do {
					final String absoluteFile = cursor.getString(0);
					if ( Compat.IS_QNX || new File(absoluteFile).isFile() )
						playlist.add(absoluteFile); // skip entries that are not existing files
				} while (cursor.moveToNext());
			}

			if ( cursor != null )
				cursor.close();
			
		}
	}

	/**
	 * With five tracks, advancing from index 4 gives 5, which playNext wraps to 0; stepping back
	 * from 0 gives -1, which wraps to 4.
	 */
	public final synchronized void advance(final int direction) {
		trackIndex += direction;
		playNext();		
	}

	/**
	 * Shows a toast with the track title unless it matches lastTrack. For "/music/Song.mp3" the
	 * title is "Song"; for "/a.b/track" the dot comes before the name start, so the whole "track"
	 * is used.
	 */
	public final void announceTrack(final String fullPath) {
		if ( ResourceCompat.equalsNullSafe(lastTrack, fullPath) )
			return;
		Context c = context;
		Resources r = c.getResources();
		String msg;
		if ( fullPath.equals(BUILT_IN) )
			msg = r.getString(R.string.builtMusicTitle);
		else {
			int pathStart = fullPath.lastIndexOf(File.separatorChar); // File.separator is a String ...
			if ( pathStart >= 0 )
				++pathStart;
			else
				pathStart = 0;
			int pathEnd = fullPath.lastIndexOf('.');
			if ( pathEnd < pathStart )
				pathEnd = fullPath.length();
			String title = fullPath.substring(pathStart, pathEnd);
			msg = r.getString(R.string.msgPlayingMusic, title);
		}
		StyledToast.runOnMainThread(c, new ToastTask(c, msg, 0, 0));
		lastTrack = fullPath;
	}
	
	/**
	 * One listener of each kind serves every player this class creates; each compares its
	 * callback's player with the current one.
	 */
	public final PreparedListener preparedListener = new PreparedListener(this);
	public final ErrorListener errorListener = new ErrorListener(this);
	public final CompletionListener completionListener = new CompletionListener(this);

	/**
	 * Tries entries until one is set up and preparing. If setup throws, that entry is removed and
	 * the loop retries at the same index, which now holds the next track or wraps to 0. Playback
	 * itself starts in PreparedListener.
	 */
	public final synchronized void playNext() {
	
		MediaPlayer mp;
		String track;
		
		while ( playlist != null && playlist.size() > 0 ) {
			try {
				
				releasePlayer();

				if ( trackIndex >= playlist.size() )
					trackIndex = 0;
				else if ( trackIndex < 0 )
					trackIndex = playlist.size() - 1;
				
				track = (String) playlist.get(trackIndex);
				
				announceTrack(track);

				mp = player = new MediaPlayer();
				
				if ( audioEffects != null )
					audioEffects.configurePlayer(mp);
				mp.setScreenOnWhilePlaying(false);
				try {
					mp.setDisplay(null);
				} catch (Exception ignore) { /**/ }
				
				// Built-in audio goes through the data source from bytes; library tracks are
				// opened by path and unlock an achievement.
				if ( track.equals(BUILT_IN) ) {
					if ( builtInData == null )
						builtInData = readBuiltData();
					dataSource.playData(mp, builtInData);
				} else {
					prefs.unlock(AchievementItem.MusFan);
					mp.setDataSource(track);
				}

				mp.setOnPreparedListener(preparedListener);
				mp.setOnErrorListener(errorListener);
				mp.setOnCompletionListener(completionListener);

				mp.setVolume(volume, volume);
				mp.setLooping(false); 

				mp.prepareAsync();

				break;

			} catch (Exception e) {
				e.printStackTrace();
			}
			playlist.remove(trackIndex);
		}
	}

	/**
	 * player is nulled before the old one is stopped, so late callbacks from it no longer match
	 * the current player. Its reset and release run on a PlayerReleaser thread.
	 */
	public final synchronized void releasePlayer() {
		if ( player != null ) {
			MediaPlayer old = player; player = null;
			if ( old.isPlaying() )
				old.stop();
			new PlayerReleaser(this, old).start();
		}
		prepared = false;
	}
}
