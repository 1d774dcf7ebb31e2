/*
 * Builds themed visuals from the board color in GameSettings: tinted switch thumbs and tracks,
 * tiled pattern backgrounds with an optional repeating text label, text shadows and gradient
 * frames. Background and label drawables are cached in fields and rebuilt only when the path or
 * label changes or a rebuild is forced. Switch drawables are set by reflection so older widgets
 * without those setters are skipped without error.
 */
package app.gameutil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.EmbossMaskFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calnozo.dodo.R;

import java.lang.reflect.Method;

import app.util.AssetLoader;
import app.compat.Compat;
import app.compat.ResourceCompat;
import app.settings.ui.GameSettings;

public final class ThemeDrawables {
	
	/**
	 * Cached pattern drawable for backgroundPath; rebuilt by loadBackground or resolveBackground.
	 */
	public Drawable backgroundDrawable = null;

	/**
	 * Cached tiled label texture for textLabel, or null when there is no label.
	 */
	public BitmapDrawable textDrawable = null;
	public String textLabel = null;
	
	public final GameSettings theme;
	public final Context context;
	public final Resources resources;

	public ThemeDrawables(Context context, GameSettings theme) {
		this.context = context;
		this.theme = theme;
		resources = context.getResources();
	}
	
	/* switch styling */

	public final void styleSwitch(CompoundButton button) {
		
		// Below SDK 16 the switch keeps its default look. Any failure in the reflective lookup,
		// bitmap work or invoke is swallowed, which can leave the thumb set without the track.
		if ( Compat.SDK_INT < 16 )
			return;
		
		Resources localResources = resources;
		GameSettings localTheme = theme;
		
		try {
			
			Class<?> localClass = button.getClass();
			Method setThumb = localClass.getMethod("setThumbDrawable", Drawable.class);
			
			int baseClr = localTheme.getBoardColor();
			int darkClr = ResourceCompat.darkenColor(baseClr, 0.40F);
			int darkerClr = ResourceCompat.darkenColor(baseClr, 0.70F);

			int swtSize = (int) localResources.getDimension(R.dimen.swtSize);

			// Thumbs use 16-bit ARGB_4444 bitmaps; the track below uses ARGB_8888.
			Bitmap.Config argb4444 = Bitmap.Config.ARGB_4444;
			Bitmap thumb = ResourceCompat.decodeResource(localResources, R.drawable.switch_thumb, argb4444);
			thumb = ResourceCompat.scaleBitmap(thumb, swtSize, swtSize);

			Paint paint = new Paint();
			ColorFilter tint;

			// The scaled thumb is drawn three times, with base, 0.70-darkened and 0.40-darkened
			// tints.
			Bitmap thumbNormal = Bitmap.createBitmap(swtSize, swtSize, argb4444);
			tint = ResourceCompat.tintColorFilter(baseClr);
			paint.setColorFilter(tint);
			new Canvas(thumbNormal).drawBitmap(thumb, 0, 0, paint); 

			Bitmap thumbSelected = Bitmap.createBitmap(swtSize, swtSize, argb4444);
			tint = ResourceCompat.tintColorFilter(darkerClr);
			paint.setColorFilter(tint);
			new Canvas(thumbSelected).drawBitmap(thumb, 0, 0, paint); 

			Bitmap thumbDisabled = Bitmap.createBitmap(swtSize, swtSize, argb4444);
			tint = ResourceCompat.tintColorFilter(darkClr);
			paint.setColorFilter(tint);
			new Canvas(thumbDisabled).drawBitmap(thumb, 0, 0, paint); 
			
			thumb.recycle(); thumb = null;
			
			// StateListDrawable uses the first matching entry, so a pressed switch shows the base
			// tint even when checked. The wildcard entry, added last, covers every other state.
			StateListDrawable swtFace = new StateListDrawable();
			swtFace.addState(new int[] { android.R.attr.state_pressed }, ResourceCompat.createBitmapDrawable(localResources, thumbNormal));
			swtFace.addState(new int[] { android.R.attr.state_checked }, ResourceCompat.createBitmapDrawable(localResources, thumbSelected));
			swtFace.addState(StateSet.WILD_CARD, ResourceCompat.createBitmapDrawable(localResources, thumbDisabled));
			setThumb.invoke(button, swtFace);

			int trackWidth = (int) localResources.getDimension(R.dimen.swtTrackWidth);

			Bitmap track = ResourceCompat.decodeResource(localResources, R.drawable.switch_track, Bitmap.Config.ARGB_8888);
			track = ResourceCompat.scaleBitmap(track, trackWidth, swtSize);

			Bitmap trackStretched = Bitmap.createBitmap(trackWidth, swtSize, Bitmap.Config.ARGB_8888);
			new Canvas(trackStretched).drawBitmap(track, 0, 0, paint); // paint still holds the last tint
			
			track.recycle(); track = null;

			Method setTrack = localClass.getMethod("setTrackDrawable", Drawable.class);
			setTrack.invoke(button, ResourceCompat.createBitmapDrawable(localResources, trackStretched));
			
		} catch (Exception ignore) { /*ignore*/ }
	}
	
	/* background textures/drawables */

	public String backgroundPath = null;
	
	/**
	 * Does nothing without a known path. Otherwise it rebuilds only when forced or when nothing is
	 * cached yet.
	 */
	public final synchronized void loadBackground(final boolean force) {
		final String bgPath = backgroundPath;
		if ( bgPath != null && (force || backgroundDrawable == null) )
			backgroundDrawable = assembleBackground(bgPath, theme.getBoardColor());
	}
	
	/**
	 * Returns the pattern background, layered with a tiled label texture when a label is set, and
	 * applies it to the view if one is given. A new LayerDrawable is made on every call, while its
	 * two layers come from the caches.
	 */
	public final Drawable resolveBackground(final View view, final String path, final String label, final boolean force) {
		
		Resources localResources = resources;
		
		GameSettings localTheme = theme;
		Drawable localDrawable = backgroundDrawable;
		
		if ( localDrawable == null || !ResourceCompat.equalsNullSafe(path, backgroundPath) ) {
			localDrawable = backgroundDrawable = assembleBackground(path, localTheme.getBoardColor());
			backgroundPath = path;
		}
		
		BitmapDrawable localLabelDrawable = textDrawable;
		
		if ( force || !ResourceCompat.equalsNullSafe(label, textLabel) ) {

			localLabelDrawable = null;
			textLabel = label;
			
			if ( label != null ) {
				
				Paint paint = new Paint();
				
				paint.setTextSize(localResources.getDimension(R.dimen.ttlTxtSize));
				paint.setTextScaleX(ResourceCompat.getFloatResource(localResources, 2131099666));
				// The label uses the board color at alpha 0xDD.
				paint.setColor(ResourceCompat.withAlpha(localTheme.getBoardColor(), 0xDD));
				
				int sdk = Compat.SDK_INT;
				// SDK 5 to 25 draws an embossed antialiased label; other versions use a black glow
				// and letter spacing instead.
				if ( sdk >= 5 && sdk < 26 ) {
					paint.setAntiAlias(true);
					paint.setStrokeJoin(Paint.Join.ROUND);
					paint.setStrokeCap(Paint.Cap.ROUND);
					EmbossMaskFilter emboss = new EmbossMaskFilter(new float[] { -1F, -1F, 1F }, .8F, 6, 3.5F);
					paint.setMaskFilter(emboss);
				} else {
					paint.setShadowLayer(10, 0, 0, Color.BLACK);
					ResourceCompat.applyLetterSpacing(paint);
				}

				paint.setTypeface(Typeface.DEFAULT_BOLD);
				
				Rect bounds = new Rect();
				paint.getTextBounds(label, 0, label.length(), bounds);
				int w = bounds.width(), h = bounds.height();

				int pX = localResources.getDimensionPixelOffset(R.dimen.ttlTxtPadX);
				int pY = localResources.getDimensionPixelOffset(R.dimen.ttlTxtPadY);
				int wp = w + pX, hp = h + pY;

				// The tile holds two label rows. With w = 100 and pX = 20, bmpW = 120: row one
				// starts at x = 10, while row two starts at -50 and at 70, so across tile edges it
				// reads as one whole label offset by half a width.
				int bmpW = wp, bmpH = hp << 1;
				Bitmap labelTex = Bitmap.createBitmap(bmpW, bmpH, Bitmap.Config.ARGB_4444);			
				Canvas canvas = new Canvas(labelTex);
				
				// A baseline of minus the ascent keeps the first row's glyph tops inside the
				// bitmap; the second row is one padded height lower.
				float cy = -paint.ascent();
				canvas.drawText(label, pX * 0.5F, cy, paint);
				cy += hp;
				
				// second row is shifted by half a label and wraps around the tile edges
				canvas.drawText(label, -w * 0.5F, cy, paint);
				canvas.drawText(label, bmpW - w * 0.5F, cy, paint);
				
				BitmapDrawable bmpDrawable = ResourceCompat.createBitmapDrawable(localResources, labelTex);	
				bmpDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

				localLabelDrawable = bmpDrawable;
			}
			
			textDrawable = localLabelDrawable;
		}
		
		if ( localLabelDrawable != null )
			localDrawable = new LayerDrawable(new Drawable[] { localDrawable, localLabelDrawable });
		
		if ( view != null )
			ResourceCompat.setBackgroundCompat(view, localDrawable);
		
		return localDrawable;
	}

	/**
	 * A labelId of 0 means no label and clears any cached label texture once the label changes.
	 */
	public final void applyBackground(View view, String path, int labelId, boolean force) {
		resolveBackground(view, path, labelId == 0 ? null : resources.getString(labelId), force);
	}

	/**
	 * Falls back to a plain color when the pattern bitmap cannot be loaded. Otherwise the tile is
	 * repeated and multiplied by backgroundColor through a LightingColorFilter with no added
	 * color.
	 */
	private Drawable assembleBackground(final String pattern, final int backgroundColor) {

		Bitmap sourceAsset = AssetLoader.loadBitmap(context, pattern, Bitmap.Config.RGB_565, true);
		
		final Shader.TileMode tiling = Shader.TileMode.REPEAT;
		
		Drawable bgDrawable;
		
		if ( sourceAsset == null ) {			
			bgDrawable = new ColorDrawable(backgroundColor);
		} else {
			Resources localResources = resources;
			BitmapDrawable tileDrawable = ResourceCompat.createBitmapDrawable(localResources, sourceAsset);
			if ( tiling != null )
				tileDrawable.setTileModeXY(tiling, tiling);
			tileDrawable.setColorFilter(new LightingColorFilter(backgroundColor, 0));
			bgDrawable = tileDrawable;
		}

		return bgDrawable;
	}
	
	/* text styling */

	public final void applyStyle(TextView view) {
		// Bold with the dark glow of the background label, so large text stands out on the pattern.
		view.setTypeface(Typeface.DEFAULT_BOLD);
		view.setShadowLayer(10, 0, 0, Color.BLACK);
	}

	/* frames */

	public final void applyDefaultFrame(View view) {
		// Uses the board color with a fill alpha of 0xAA.
		applyFrame(view, theme.getBoardColor(), 0xAA);
	}
	
	/**
	 * The view's background must already be a GradientDrawable, or the cast throws. It is changed
	 * in place: stroke width from resources, stroke and fill from two darkenings of color, and the
	 * fill alpha from alpha.
	 */
	public final GradientDrawable applyFrame(View view, int color, int alpha) {

		GradientDrawable shape = (GradientDrawable) view.getBackground();
		
		Resources localResources = resources;
		
		int strokeWidth = localResources.getDimensionPixelSize(R.dimen.confFramStrkW);
		int strokeColor = ResourceCompat.darkenColor(color, 0.75F);
		int fillColor = ResourceCompat.darkenColor(color, 0.30F);
		int baseColor = ResourceCompat.withAlpha(fillColor, alpha);
		shape.setStroke(strokeWidth, strokeColor);
		shape.setColor(baseColor);
		
		ResourceCompat.setBackgroundCompat(view, shape);
		
		return shape;
	}
}
