/*
 * Holds the bitmaps, paints, color filters and interpolators used to draw the game onto canvases,
 * plus the layout numbers (scale, origins, limits) that place items. The constructor sets up the
 * paints, one color filter per entry of scaleSteps and one interpolator per slot position. The
 * bitmap arrays start empty and are filled by the loading and compositing methods. Drawing helpers
 * then place digits and strips right to left, map slot positions to screen points, and redraw the
 * pause text and the stack tiles into their cached bitmaps.
 */
package app.timer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.calnozo.dodo.R;

import app.util.AssetLoader;
import app.compat.ResourceCompat;
import app.compat.TextLayoutCompat;

public final class GameRenderer {

    public final Context context;
    public final Resources resources;

    public Bitmap cardBitmap;

    public Bitmap backBitmap;
    public final Bitmap[] faceBitmaps;
    public final Bitmap[] hiliteBitmaps;

    /**
     * drawStack reads index 0 as the full tile and index 2 as the half tile.
     */
    public final Bitmap[] stackBitmaps;
    public int spacing;
    public Bitmap scoreBitmap;
    public Bitmap pauseBitmap;
    public Bitmap statusBitmap;

    public int gapWidth;
    public float cardScaleX;
    public float cardScaleY;

    public final Bitmap[] emptyBitmaps;
    public Bitmap dragBitmap;
    /**
     * Indexed by digit value, 0 to 9, in drawNumber.
     */
    public final Bitmap[] digitBitmaps;

    public int originX, baseY;
    public float scale;
    public float scaleOffsetX;

    public float offsetY;
    public float scaleOffsetY;
    public float rightLimit, bottomLimit, edgeSize;
    public float rowX, rowY, rowTop;
    public float inputOffset;

    public int alpha = 255;
    public final Paint backgroundPaint;
    public final Paint outlinePaint;
    public final Paint textPaint;
    public final Matrix matrix;
    /**
     * One filter per entry of scaleSteps, in the same order.
     */
    public final ColorFilter[] scaleFilters;

    public final Interpolator[] positionInterpolators;
    public final AccelerateDecelerateInterpolator decelerateInterpolator;
    public float flipProgress;
    public final AccelerateInterpolator accelerateInterpolator;
    public float flipOffset;
    public float flipScale;

    public static final int[] rowIndicesA = {1, 3};
    public static final int[] rowIndicesB = {2, 4};
    public static final String[] backNames = {"bbab", "coco", "bbab_half"};
    public static final String[] protNames= {"prot", "protup"};
    public static final float[] scaleSteps = {0.2f, 0.4f, 0.6f, 0.8f, 1f};
    public static final int scaleStepCount = scaleSteps.length;
    /**
     * With five steps this is 1 / 4 = 0.25, so a slot index from 0 to 4 walks a SlotPosition from
     * its start point to its end point.
     */
    public static final float positionScaleUnit = 1f / (scaleStepCount - 1);
    public static final int positionCount = SlotPosition.values().length;

    public GameRenderer(Context context) {
        this.context = context;
        resources = context.getResources();
        cardBitmap= null;
        backBitmap= null;
        faceBitmaps = new Bitmap[2];
        hiliteBitmaps = new Bitmap[2];
        stackBitmaps = new Bitmap[3];
        emptyBitmaps = new Bitmap[2];
        dragBitmap = null;
        digitBitmaps = new Bitmap[10];

        backgroundPaint = new Paint();
        backgroundPaint.setColor(
                ResourceCompat.getColorCompat(resources, R.color.eeGameTypeBkgr));
        outlinePaint = new Paint();
        textPaint = new Paint();
        textPaint.setTextSize(resources.getDimension(2130968609));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(
                ResourceCompat.getColorCompat(resources, R.color.eeBtnBkgr));
        matrix = new Matrix();
        scaleFilters = new ColorFilter[scaleStepCount];
        ColorMatrix filterMatrix = new ColorMatrix();
        // setScale(factor, 1, factor, 1) scales red and blue by factor and keeps green and alpha.
        // The last filter, at 1, leaves colors unchanged.
        for (int i = 0, n = scaleFilters.length; i < n; i++) {
            float factor = scaleSteps[i];
            filterMatrix.setScale(factor, 1f, factor, 1f);
            scaleFilters[i] = new ColorMatrixColorFilter(filterMatrix);
        }

        // Indexed by SlotPosition ordinal; each interpolator accelerates with that slot's scale as
        // its factor, for example 0.6 for Pos4.
        Interpolator[] interpolators = positionInterpolators = new Interpolator[positionCount];
        SlotPosition[] positions = SlotPosition.values();
        for (int i = 0; i < positionCount; i++) {
            interpolators[i] = new AccelerateInterpolator(positions[i].scale);
        }
        decelerateInterpolator = new AccelerateDecelerateInterpolator();
        accelerateInterpolator = new AccelerateInterpolator();
    }

    /**
     * Accepts null and already recycled bitmaps, so callers can release a slot without checking it
     * first.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if(bitmap!=null && !bitmap.isRecycled()) bitmap.recycle();
    }

    /**
     * Draws the bitmap to the left of {@code right}, over a background strip
     * that also covers the gap.
     * @return left edge of the drawn area, where the next item ends
     */
    public final float drawRightAligned(Canvas canvas, Bitmap bitmap, float right, boolean drawBitmap) {

        // The strip extends gapWidth past the bitmap's left edge. With drawBitmap false only the strip
        // is painted, blanking the slot.
        float x = right - bitmap.getWidth();
        int gap = gapWidth;
        float left = x - gap;
        // Example: right 100, bitmap width 20 and gapWidth 4 draw the bitmap at x 80 and the strip
        // from 76 to 100, and return 76.
        canvas.drawRect(left, 0, right, bitmap.getHeight(), backgroundPaint);
        if(drawBitmap) canvas.drawBitmap(bitmap, x, baseY, null);

        return left;
    }

    /**
     * Draws the number digit by digit from right to left, padded to minDigits.
     */
    public final float drawNumber(float originX, int number, int minDigits, Canvas canvas) {

        int digit;
        int i = 0;

        // Runs until the number is used up and at least minDigits digits are drawn. For example,
        // 305 with minDigits 4 draws 5, 0, 3 and then a leading 0, giving 0305, while 0 with
        // minDigits 0 draws nothing. number must not be negative, since digit indexes
        // digitBitmaps.
        while (number != 0 || i < minDigits) {
            digit = number % 10;
            originX = drawRightAligned(canvas, digitBitmaps[digit], originX, true);
            number /= 10;
            i++;
        }

        return originX;
    }

    public final PointF getPosition(SlotPosition position, int index) {

        // Steps index times along the slot's span from its start point, scales the result, then
        // shifts it by the origin. For Pos1 at index 4, x = (22.5 × 4 − 350) × scale + originX and
        // y = (56.25 × 4 − 880) × scale + offsetY, which is the end point (−260, −655).
        float x = (position.spanX * index + position.x) * scale + originX;
        float y = (position.spanY * index + position.y) * scale + offsetY;

        return new PointF(x, y);
    }

    public final void loadScaledBitmaps(float factor, String[] names,
                                 Bitmap[] target, Bitmap.Config config) {

        Bitmap source, scaled;
        int i = names.length;
        // Walks names from last to first. target must be at least as long as names, and each
        // scaled bitmap is stored at the index of its name.
        while (--i >= 0) {
            String name = names[i];
            source = AssetLoader.loadBitmap(context, name, config, false);
            int width = AssetLoader.scale(source.getWidth(), factor);
            int height = AssetLoader.scale(source.getHeight(), factor);
            scaled = ResourceCompat.scaleBitmap(source, width, height);
            target[i] = scaled;
        }
    }

    /**
     * Composites each numbered head over the base bitmap and stores a scaled copy.
     */
    public final void buildHeadBitmaps(Bitmap faceBitmap, Bitmap[] target, int[] decoyIds) {

        int w = faceBitmap.getWidth();
        int h = faceBitmap.getHeight();
        Bitmap work = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        // Heads are scaled to 98% of the layout scale.
        float factor = scale * .98f;
        int scaledWidth = AssetLoader.scale(w, factor);
        int scaledHeight = AssetLoader.scale(h, factor);
        Canvas canvas = new Canvas(work);
        int i = decoyIds.length;
        while (--i >= 0) {
            // The work bitmap is cleared before each head so that no overlay shows through into
            // the next one.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(faceBitmap, 0, 0, null);
            String name = "dhead" + decoyIds[i];
            Bitmap decoy = AssetLoader.loadBitmap(context, name, Bitmap.Config.ARGB_8888, false);
            canvas.drawBitmap(decoy, 0, 0, null);
            Bitmap scaledHead = Bitmap.createScaledBitmap(work, scaledWidth, scaledHeight, true);
            // createScaledBitmap can return its source when the size is unchanged. The immutable
            // copy therefore keeps each entry apart from the work bitmap, which is redrawn for the
            // next id and recycled at the end.
            target[i] = scaledHead.copy(Bitmap.Config.ARGB_8888, false);
        }

        work.recycle();
    }

    /**
     * Recycles any previous pause bitmap first. A null title leaves pauseBitmap null; otherwise
     * the formatted pause text is rendered into a new bitmap.
     */
    public final void showPauseText(String title) {

        Bitmap text;
        Bitmap b = text = pauseBitmap;
        if (b != null) {
            text.recycle();
            text = null;
        }
        b = text;
        pauseBitmap = text;
        if (title == null) b = null;

        else {
            String raw = resources.getString(R.string.eePause, title);
            TextPaint paint = new TextPaint(textPaint);
            float w = Layout.getDesiredWidth(raw, paint);
            // Widens the layout to 110% of the text's single-line width, so 200 px of text gives a
            // 220 px layout.
            int width = (int) (1.1f * w);
            StaticLayout layout =
                    TextLayoutCompat.createStaticLayout(raw, paint, width);
            int maxWidth = layout.getWidth();
            int height = layout.getHeight();
            // The bitmap matches the layout's size and is filled with the background color before
            // the text is drawn onto it.
            b = Bitmap.createBitmap(maxWidth, height, Bitmap.Config.ARGB_4444);
            pauseBitmap = b;

            Canvas canvas = new Canvas(b);
            canvas.drawRect(0, 0, maxWidth, height, backgroundPaint);
            layout.draw(canvas);
        }
    }

    /**
     * Clears the score bitmap and draws the stack tiles centered on it;
     * an odd number ends with the half tile.
     */
    public final void drawStack(int number) {

        Bitmap b = scoreBitmap;
        // Does nothing while scoreBitmap is missing or recycled.
        if (b != null && !b.isRecycled()) {

            int n = number >> 1;
            draw:
            {
                b = stackBitmaps[0];
                int width = b.getWidth();
                int step = width + spacing;
                Bitmap left;
                // An odd count adds one tile and makes the right-most tile the half tile, so 5
                // gives n = 3: two full tiles and a half.
                if ((number & 1) != 0) {
                    left = stackBitmaps[2];
                    ++n;
                } else {
                    left = b;
                }

                Canvas canvas = new Canvas(scoreBitmap);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // A count of 0 or 1 yields no full pair here only when n is 0; in that case the
                // bitmap is left cleared and nothing is drawn.
                if (n <= 0) break draw;
                // total width of the tiles and the gaps between them
                number = (n - 1) * spacing + width * n;
                // Centers the row, counting the half tile at the full tile's width. With width 20,
                // spacing 4 and n 3 the row is 68 wide, so a 100-wide bitmap starts it at x 16.
                float x = scoreBitmap.getWidth() - number;
                x = 0.5f * x;
                // Draws n − 1 tiles, leaving x at the last slot.
                while (--n > 0) {
                    canvas.drawBitmap(b, x, 0, null);
                    x += step;
                }
                // right-most tile
                canvas.drawBitmap(left, x, 0, null);
            }
        }
    }
}
