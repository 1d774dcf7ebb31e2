/*
 * Builds the objects shared by the whole process when the application starts. Saved settings are
 * first restored over the defaults from a gzip-compressed Java-serialized file in the app's
 * private storage; the theme, sound, achievements, music player and card bitmaps are built after
 * that. The file holds a short version number followed by a map from option name to value. A
 * missing file leaves the defaults in place, and a version above 3 is refused with a toast.
 */
package com.calnozo.dodo;

import android.app.Application;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import achievement.AchievementStore;

import app.cards.CardBitmaps;

import app.compat.Compat;

import dialog.StyledToast;

import app.gameutil.MusicPlayer;
import app.gameutil.SoundPlayer;
import app.gameutil.ThemeDrawables;

import app.option.Option;

import app.settings.ui.GameSettings;

public class Dodo extends Application {

	public GameSettings settings;
	
	public CardBitmaps cardBitmaps;
	
	public Locale locale;
	
	public SoundPlayer soundPlayer;
	public MusicPlayer musicPlayer;
	
	public AchievementStore achievements;
	public ThemeDrawables theme;
	
	@Override
	public final void onCreate() {
		super.onCreate();
		
		//default global settings
		GameSettings settings = new GameSettings(this);
		// Declared outside the try-with-resources so it can be closed after the block, including
		// after a failed read.
		ObjectInputStream ois = null;
		try (FileInputStream in = openFileInput("Settings.dat")) {
			ois = new ObjectInputStream(new GZIPInputStream(in));
			short ver = ois.readShort();
			 if(ver <= 3) {
				Map<String,Serializable> settingsValues = (Map<String,Serializable>)ois.readObject();
				// Files of version 1 or older store the "SR" value as an integer, which is
				// converted here: for example 0 or 1 becomes true and 2 becomes false.
				if(ver <= 1) {
					Integer srValue = (Integer)settingsValues.get("SR");
					if(srValue != null)
						settings.submitResults.setValue(Boolean.valueOf(srValue.intValue() < 2));
				}
				// Only options whose name appears in the map are overwritten, and null entries are
				// skipped, so options added later keep their defaults.
				for(Option option: settings.allSettings) {
					Serializable value = settingsValues.get(option.name);
					if(value != null)
						option.setValue(value);
				}
			} else {
				StyledToast.showFormattedError(this, R.string.msgRstrVers, R.string.srStngs, ver, 3);
			}
		} catch(FileNotFoundException ex) {
		} catch(Exception ex) {
			ex.printStackTrace();
			StyledToast.showExceptionError(this, ex, R.string.msgRstrFail, R.string.srStngs);
		}
		if(ois != null)
			try{ ois.close(); } catch(Exception ex) {}
		// Published only after the restore, so the theme and players below are built from the
		// loaded values.
		this.settings = settings;
		theme = new ThemeDrawables(this, settings);
		
		locale = Compat.getLocale(getResources());
		
		// The volume is stored as a percentage and scaled to a fraction: 75 becomes 0.75.
		soundPlayer = new SoundPlayer(this, settings.soundVolume.getValue() / 100f);
		achievements = new AchievementStore(this);
		musicPlayer = new MusicPlayer(this, achievements, (String)settings.musicFolder.value, settings.musicShuffle.getBooleanValue(), settings.musicVolume.getValue() / 100f);
		// Set only once the music player exists.
		settings.musicReady = true;
		cardBitmaps = new CardBitmaps(getResources());
	}
}
