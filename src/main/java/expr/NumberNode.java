/*
 * Leaf node holding a plain number, drawn into a cell-sized bitmap. A not-a-number value shows the
 * nan image, a whole number is drawn centered in bold white text, and a fraction is drawn as
 * numerator over a bar over denominator. fitText narrows the text so each string fits the cell
 * width less its padding.
 */
package expr;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import com.calnozo.dodo.R;

import java.util.Arrays;

import app.cards.CardBitmaps;

import app.compat.ResourceCompat;

public final class NumberNode extends Node
{
	private static final long serialVersionUID = 7699991252416954307L;
	

	public NumberNode(final int tag, final Fraction value) { super(tag, value); }

	
	
	
	/**
	 * Each pass shrinks the paint's horizontal text scale by width/measured, for at most 10
	 * passes, and stops once the string is narrower than width. At scale 1, a 125 px string in 100
	 * px gets scale 0.8. The scale stays on the paint for later calls.
	 */
	public static void fitText(final Paint paint, final String string, final float width)
	{		
		float scale = paint.getTextScaleX();
		
		for (int times = 10; --times >= 0;)
		{
			paint.setTextScaleX(scale);
			
			final float w = paint.measureText(string);
			
			if (w < width) break;
			
			scale = scale * width / w;
			}
		}
	
	
	@Override
	public final Bitmap render(final Resources resources, final CardBitmaps resourceMap)
	{
		final int w = resourceMap.cellWidth, h = resourceMap.cellHeight;
		
		if (value.denominator == 0)
		{
			return ResourceCompat.scaleBitmap(ResourceCompat.decodeResource(resources,
				R.drawable.nan, Bitmap.Config.ARGB_4444), w, h);
			}
		
		final Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		
		final Canvas canvas = new Canvas(bmp);
		
		final GradientDrawable d = (GradientDrawable) ResourceCompat.getDrawableCompat(resources, R.drawable.emptybg);
		if (d != null)
		{
			d.setBounds(0, 0, w, h);
			d.draw(canvas);
			}
		
		// 6 sp of padding per side, converted to pixels for this screen.
		float textPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, resources.getDisplayMetrics());
		
		float maxWidth = w - textPadding * 2;
		
		float x = w * .5f, y = h * .5f;
		// inset is at most 3 px. It sets the gap between each text line and the centerline, and
		// also the bar thickness.
		float inset = Math.min(textPadding, 3);
		
		final Paint paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(4f, 2f, 2f, Color.LTGRAY);
		
		final String nmr = String.valueOf(value.numerator);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		
		if (value.denominator == 1)
		{
			paint.setTextSize(resources.getDimension(R.dimen.numbrSize));
			fitText(paint, nmr, maxWidth);
			
			// ascent is negative, so subtracting half of ascent plus descent moves the baseline
			// down and centers the glyphs on y.
			canvas.drawText(nmr, x, y
				- (paint.ascent() + paint.descent()) * .5f, paint);
			}
		else
		{
			paint.setTextSize(resources.getDimension(R.dimen.fracTxtSize));
			fitText(paint, nmr, maxWidth);
			
			final float off = inset * .5f;
			
			// The numerator's descent ends inset above the centerline.
			canvas.drawText(nmr, x,
				y - inset - paint.descent(), paint);
			
			// The bar is inset thick and centered on y, running from 20% to 80% of the width,
			// drawn with the same white paint.
			canvas.drawRect(w * .2f, y - off, w * .8f, y + off, paint);
			
			final String dnm = String.valueOf(value.denominator);
			// Fitting starts from the scale the numerator left on the paint, so the denominator is
			// never scaled wider than the numerator.
			fitText(paint, dnm, maxWidth);
			
			// Subtracting the negative ascent puts the top of the denominator inset below the
			// centerline.
			canvas.drawText(dnm, x,
				y + inset - paint.ascent(), paint);
			}
			
		return bmp;
		}


	@Override
	public final int hashCode() { return Arrays.hashCode(new int[] { 1, value.hashCode(), tag }); }
	}
