/*
 * Builds the drawables behind game cells and control buttons. applyButtonStyle gives a button a
 * state list of rounded gradient rectangles, all derived from one color. applyIconBackground loads
 * the bgball image, turns or flips it to suit the target view, and tints it. An instance binds one
 * container to the game settings. Its refresh reapplies the tinted image to that container only
 * when the container's size or the board color has changed.
 */
package app.cards;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;

import com.calnozo.dodo.R;

import app.compat.ResourceCompat;

import app.settings.ui.GameSettings;

public final class CellBackground
{
	public final GameSettings settings;
	public final ViewGroup container;
	public final int index;
	public final Resources resources;
	
	public static final int[] THINK_BUTTON_IDS = {
		R.id.thinkBtns1,
		R.id.thinkBtns2,
		};
	
	
	
	
	
	public CellBackground(final Activity context, final GameSettings settings, final ViewGroup container, int index)
	{
		this.settings = settings;
		
		this.container = container;
		this.index = index;
		
		resources = context.getResources();
		}
	
	
	
	
	
	/**
	 * The color goes through getColorCompat before use, so callers pass a color resource id; the
	 * border and shade tones are darkened from the resolved color.
	 */
	public static void applyButtonStyle(final Resources resources, final View button, int color)
	{
		final int strokeSize = resources.getDimensionPixelSize(R.dimen.ctrlBtnStrkW);
		
		color = ResourceCompat.getColorCompat(resources, color);
		
		final int borderColor = ResourceCompat.darkenColor(color, .5f);
		final int borderBottomColor = ResourceCompat.darkenColor(color, .55f);
		final int borderShadeColor = ResourceCompat.darkenColor(borderColor, .55f);
		
		GradientDrawable outerPressedRect = new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { color, borderBottomColor, borderBottomColor, color, });
		outerPressedRect.setCornerRadius(10);
		outerPressedRect.setStroke(strokeSize, color);
		
		GradientDrawable outerRect = new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { borderColor, borderShadeColor, borderShadeColor, borderColor, });
		outerRect.setCornerRadius(10);
		outerRect.setStroke(strokeSize, borderColor);
		
		GradientDrawable outerDisabledRect = new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { borderColor, borderShadeColor, borderShadeColor, borderColor, });
		outerDisabledRect.setCornerRadius(10);
		outerDisabledRect.setStroke(strokeSize, Color.GRAY);
		// An alpha of 64 out of 255 leaves the disabled frame about a quarter opaque.
		outerDisabledRect.setAlpha(64);
		
		// StateListDrawable uses the first entry that matches. The disabled entry comes first so
		// it wins over pressed, and the wildcard entry comes last to serve every other state.
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState( new int [] { -android.R.attr.state_enabled, }, outerDisabledRect);
		drawable.addState( new int [] { android.R.attr.state_pressed, }, outerPressedRect);
		drawable.addState( StateSet.WILD_CARD, outerRect);
		
		ResourceCompat.setBackgroundCompat(button, drawable);
		}
	
	
	/**
	 * With fromRightToLeft the image is turned a quarter turn into a bitmap with width and height
	 * swapped. The view with id status gets the opposite quarter turn, or a half turn when not
	 * rotated, so its image faces the other way.
	 */
	public static void applyIconBackground(final Resources resources,
		final View bgView, final boolean fromRightToLeft, int tintColor)
	{
		final Bitmap raw = ResourceCompat.decodeResource(resources, R.drawable.bgball, Bitmap.Config.ARGB_4444);
		final int rawW = raw.getWidth(), rawH = raw.getHeight();
		final boolean mirror = bgView.getId() == R.id.status;
		
		Matrix matrix = null;
		int w = rawW, h = rawH;
		
		if (fromRightToLeft)
		{
			// XOR swap of w and h, so the new bitmap is rawH wide and rawW tall.
			w ^= h;
			h ^= w;
			w ^= h;
			
			matrix = new Matrix();
			
			if (mirror)
			{
				matrix.setRotate(90);
				matrix.postTranslate(rawH, 0);
				}
			else
			{
				// Rotating by -90 maps (x, y) to (y, -x), so a 200×100 image lands at y from -200
				// to 0; shifting by rawW = 200 brings it back to 0..200.
				matrix.setRotate(-90);
				matrix.postTranslate(0, rawW);
				}
			}
		else if (mirror)
		{
			matrix = new Matrix();
			
			matrix.setRotate(180);
			matrix.postTranslate(rawW, rawH);
			}
		
		Bitmap bmp;
		if (matrix != null)
		{
			bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			
			new Canvas(bmp).drawBitmap(raw, matrix, null);
			
			// Once raw has been drawn into the new bitmap its pixels are freed; when no matrix
			// applies, raw itself is used and kept.
			raw.recycle();
			}
		else
		{
			bmp = raw;
			}
		
		Drawable background;
		if (bmp == null) background = new ColorDrawable(tintColor);
		else
		{
			final BitmapDrawable bd = ResourceCompat.createBitmapDrawable(resources, bmp);
			// A LightingColorFilter with an add of 0 multiplies each channel of the image by the
			// tint's channel, so white areas take the tint exactly.
			bd.setColorFilter(new LightingColorFilter(tintColor, 0));
			background = bd;
			}
		
		ResourceCompat.setBackgroundCompat(bgView, background);
		}
	
	
	/**
	 * The start values of -1 never match a real size, so the first refresh always draws.
	 */
	public int lastTint = 0;
	public int lastWidth = -1, lastHeight = -1;
	
	/* Redraws the background only when the size or the tint has changed. */
	public final void refresh()
	{
		final ViewGroup root = container;
		
		// A portrait container, with width less than height, selects the rotated image.
		final int w = root.getWidth(), h = root.getHeight();
		final int tint = ResourceCompat.darkenColor(settings.getBoardColor(),.7f);
		if (w == lastWidth && h == lastHeight && tint == lastTint) return;
		
		lastWidth = w;
		lastHeight = h;
		lastTint = tint;
		
		applyIconBackground(resources, root, w < h, tint);
		}
	}
