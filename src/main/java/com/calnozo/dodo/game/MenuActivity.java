/*
 * Shows the in-game menu as a grid of buttons, one per menu item found in the layout. The intent
 * chooses the layout, the starting orientation, whether saving is allowed and which music setting
 * applies. Enabled buttons carry their item as a tag and share one click listener made in the
 * constructor. A rotation re-inflates the same layout and rebuilds the buttons.
 */
package com.calnozo.dodo.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnozo.dodo.Dodo;
import com.calnozo.dodo.R;

import app.compat.Compat;
import app.compat.ResourceCompat;
import app.gameutil.GamepadClickHelper;
import app.gameutil.MusicPlayer;
import app.settings.ui.GameSettings;
import app.solution.ui.MenuClickListener;
import app.solution.ui.MenuItem;

/**
 * In-game menu selection screen
 */
public class MenuActivity extends Activity {

	public final MenuClickListener clickListener;
	public int boardColor;
	public boolean portrait, canSave;
	public GamepadClickHelper gamepad;
	public Dodo app;
	public Resources resources;
	public ViewGroup contentView;
	public MusicPlayer musicPlayer;

	public MenuActivity() {
		super();
		// The listener is made once per activity and reused for every enabled button, including
		// across rotations.
		clickListener = new MenuClickListener(this);
	}

	/*
	 * Setup initial button state and references based on current music mode.
	 */
	public final void setupButtons() {
		View root = findViewById(R.id.root);
		this.contentView = (ViewGroup) root.findViewById(R.id.content);

		app.theme.applyBackground(root, "enter_sol_bkgr", R.string.ttlGameMenu, false);

		// Enabled buttons get an icon tinted with the board colour darkened to 0.75 at alpha 204
		// of 255. Disabled ones get the board colour darkened to 0.5 at alpha 170.
		int buttonColor = ResourceCompat.withAlpha(ResourceCompat.darkenColor(this.boardColor, 0.75f), 204);

		Drawable icon = ResourceCompat.createBitmapDrawable(resources, ResourceCompat.decodeResource(resources, 2131034214, Bitmap.Config.RGB_565));
		icon.setColorFilter(ResourceCompat.tintColorFilter(buttonColor));
		
		int fontColor = ResourceCompat.getColorCompat(this.resources, R.color.listItemRlsd);
		int backclr = ResourceCompat.withAlpha(ResourceCompat.darkenColor(this.boardColor, 0.5f), 0xAA);

		MenuItem[] values = MenuItem.values();
		for (MenuItem menuItem : values) {
			// Items whose button is not in the current layout are skipped, so both menu layouts
			// can show different subsets.
			TextView button = (TextView) contentView.findViewById(menuItem.resId);

			if (button != null) {				
				boolean enabled = true;

				if (menuItem == MenuItem.Save) {
					enabled = canSave;
				}
				else if (menuItem == MenuItem.PrevMusic || menuItem == MenuItem.NextMusic) {
					// Music items are usable only when a player was kept in onCreate, that is,
					// when the matching music setting is on.
					enabled = musicPlayer != null;
				}

				button.setEnabled(enabled);

				if (enabled) {
					ResourceCompat.setBackgroundCompat(button, icon);
					// The tag is the only link from a clicked view back to its menu item.
					button.setTag(menuItem);
					button.setOnClickListener(clickListener);
				}
				else {
					button.setTextColor(fontColor);
					button.setBackgroundColor(backclr);
				}
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.resources = getResources();

		this.app = (Dodo) getApplication();
		GameSettings settings = app.settings;

		this.gamepad = GamepadClickHelper.create();

		Compat.adjustScaledDensity(resources);
		this.portrait = Compat.isResourcesPortrait(this.resources);

		Intent fromGame = getIntent();
		this.canSave = fromGame.getBooleanExtra("com.calnozo.dodo.CanSave", true);
		boolean insideGame = fromGame.getBooleanExtra("com.calnozo.dodo.InsideGame", true);

		// Inside a game the first music setting decides; otherwise the second one does. InsideGame
		// defaults to true.
		boolean musicOn = insideGame ? settings.isMusicAreaBit1() : settings.isMusicAreaBit2();

		boolean finalTableau = fromGame.getBooleanExtra("com.calnozo.dodo..Tableau", false);
		int requestedInitialOrientation = fromGame.getIntExtra("com.calnozo.dodo.Orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		// The requested orientation is applied first; if the preserve setting is on, the sensor
		// orientation then replaces it.
		this.setRequestedOrientation(requestedInitialOrientation);
		this.musicPlayer = musicOn ? this.app.musicPlayer : null;
		this.boardColor = settings.getBoardColor();

		this.setContentView(finalTableau ? R.layout.eemenu : R.layout.gmenu);
		if (settings.preserveOrientation.getBooleanValue()) {
			Compat.setSensorOrientation(this, this.portrait);
		}

		setupButtons();
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		if (gamepad != null) {
			event = gamepad.translateKey(event);

			//the gamepad helper consumed the event
			if (event == null)
				return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean nowPortrait = Compat.isPortrait(newConfig);

		// Checks the orientation of the screen
		if(nowPortrait != this.portrait) {			
			this.portrait = nowPortrait;
			Compat.adjustScaledDensity(resources);

			// Setup layout based on final state
			setContentView(getIntent().getBooleanExtra("com.calnozo.dodo..Tableau", false) ? R.layout.eemenu : R.layout.gmenu);

			setupButtons();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		// musicPlayer is null when the setting is off, so pause and resume are skipped then.
		if (this.musicPlayer != null)
			this.musicPlayer.resume();
	}

	@Override
	public final void onPause() {
		super.onPause();

		if (this.musicPlayer != null) {
			this.musicPlayer.pause();
		}
	}
}
