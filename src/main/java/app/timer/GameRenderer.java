package app.timer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

/**
 * Holds the bitmaps, paints and interpolators for drawing the game. Items are placed in view
 * coordinates from originX, offsetY and scale.
 */
public final class GameRenderer {

    public final Context context;
    public final Resources resources;

    public Bitmap cardBitmap;

    public Bitmap backBitmap;
    public final Bitmap[] faceBitmaps;
    public final Bitmap[] hiliteBitmaps;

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
     * There are four steps between the five scale levels, so this is 0.25. It is declared before
     * positionCount, so it is already set when positionCount loads SlotPosition, whose constructor
     * reads it.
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
        ColorMatrix m = new ColorMatrix();
        // setScale(f, 1, f, 1) scales red and blue by f and keeps green and alpha. The last
        // filter, at 1, leaves colors unchanged.
        for (int i = 0, n = scaleFilters.length; i < n; i++) {
            float f = scaleSteps[i];
            m.setScale(f, 1f, f, 1f);
            scaleFilters[i] = new ColorMatrixColorFilter(m);
        }

        Interpolator[] interpolators = positionInterpolators = new Interpolator[positionCount];
        SlotPosition[] positions = SlotPosition.values();
        // There is one interpolator per slot, using the slot's scale as the factor. Factor 1 gives
        // t squared; Pos4's 0.6 gives t to the power 1.2.
        for (int i = 0; i < positionCount; i++) {
            AccelerateInterpolator p =
                    new AccelerateInterpolator(positions[i].scale);
            interpolators[i] = p;
        }
        decelerateInterpolator = new AccelerateDecelerateInterpolator();
        accelerateInterpolator = new AccelerateInterpolator();
    }

    /**
     * Accepts null and bitmaps that are already recycled.
     */
    public static void recycleBitmap(Bitmap b) {
        if(b!=null && !b.isRecycled()) b.recycle();
    }

    /**
     * Draws the bitmap to the left of {@code right}, over a background strip
     * that also covers the gap.
     * @return left edge of the drawn area, where the next item ends
     */
    public final float drawRightAligned(Canvas c, Bitmap b, float right, boolean bitmap) {

        // The strip extends gapWidth past the bitmap's left edge. With bitmap false only the strip
        // is painted, blanking the slot.
        float x = right - b.getWidth();
        int paint = gapWidth;
        float left = x - paint;
        c.drawRect(left, 0, right, b.getHeight(), backgroundPaint);
        if(bitmap) c.drawBitmap(b, x, baseY, null);

        return left;
    }

    /**
     * Draws the number digit by digit from right to left, padded to minDigits.
     */
    public final float drawNumber(float originX, int number, int minDigits, Canvas c) {

        int m;
        int i = 0;

        // At least minDigits digits are drawn, padded with zeros, so 407 with minDigits 5 shows
        // 00407. 0 with minDigits 0 draws nothing and returns originX.
        while (number != 0 || i < minDigits) {
            m = number % 10;
            originX = drawRightAligned(c, digitBitmaps[m], originX, true);
            number /= 10;
            i++;
        }

        return originX;
    }

    public final PointF getPosition(SlotPosition position, int index) {

        // index counts steps from the start point, and scaleStepCount - 1 lands on the end point.
        // Scale and origin are applied afterwards.
        float x = (position.spanX * index + position.x) * scale + originX;
        float y = (position.spanY * index + position.y) * scale + offsetY;

        return new PointF(x, y);
    }

    public final void loadScaledBitmaps(float r, String[] names,
                                 Bitmap[] target, Bitmap.Config config) {

        Bitmap source, b;
        // target[i] gets the bitmap for names[i], so target must be at least as long as names.
        int i = names.length;
        while (--i >= 0) {
            String name = names[i];
            source = AssetLoader.loadBitmap(context, name, config, false);
            int width = AssetLoader.scale(source.getWidth(), r);
            int h = AssetLoader.scale(source.getHeight(), r);
            b = ResourceCompat.scaleBitmap(source, width, h);
            target[i] = b;
        }
    }

    /**
     * Composites each numbered head over the base bitmap and stores a scaled copy.
     */
    public final void buildHeadBitmaps(Bitmap faceBitmap, Bitmap[] target, int[] decoyIds) {

        int w = faceBitmap.getWidth();
        int h = faceBitmap.getHeight();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        // Heads are stored at 98% of the current scale.
        float f = scale * .98f;
        int width = AssetLoader.scale(w, f);
        int h2 = AssetLoader.scale(h, f);
        Canvas c = new Canvas(b);
        int i = decoyIds.length;
        while (--i >= 0) {
            // The single work bitmap is cleared before each head so the previous head does not
            // show through. target[i] pairs with decoyIds[i].
            c.drawColor(0, PorterDuff.Mode.CLEAR);
            c.drawBitmap(faceBitmap, 0, 0, null);
            String name = "dhead" + decoyIds[i];
            Bitmap decoy = AssetLoader.loadBitmap(context, name, Bitmap.Config.ARGB_8888, false);
            c.drawBitmap(decoy, 0, 0, null);
            Bitmap b2 = Bitmap.createScaledBitmap(b, width, h2, true);
            Bitmap.Config c2 = Bitmap.Config.ARGB_8888;
            target[i] = b2.copy(c2, false);
        }

        b.recycle();
    }

    public final void showPauseText(String title) {

        Bitmap text;
        Bitmap b = text = pauseBitmap;
        // The old bitmap is recycled first. A null title leaves pauseBitmap null.
        if (b != null) {
            text.recycle();
            text = null;
        }
        b = text;
        pauseBitmap = text;
        if (title == null) b = null;

        else {
            String raw = resources.getString(R.string.eePause, title);
            TextPaint tp = new TextPaint(textPaint);
            float w = android.text.Layout.getDesiredWidth(raw, tp);
            // The layout is 10% wider than the text's single-line width.
            int width = (int) (1.1f * w);
            Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
            StaticLayout layout =
                    TextLayoutCompat.createStaticLayout(raw, tp, width);
            int maxWidth = layout.getWidth();
            int h2 = layout.getHeight();
            b = Bitmap.createBitmap(maxWidth, h2, Bitmap.Config.ARGB_4444);
            pauseBitmap = b;

            Canvas c = new Canvas(b);
            c.drawRect(0, 0, maxWidth, h2, backgroundPaint);
            layout.draw(c);
        }
    }

    /**
     * Clears the score bitmap and draws the stack tiles centered on it;
     * an odd number ends with the half tile.
     */
    public final void drawStack(int number) {

        Bitmap b = scoreBitmap;
        if (b != null && !b.isRecycled()) {

            // Each full tile counts as two units, and an odd number adds one half tile. For 5,
            // with width 40, spacing 4 and a 200-wide score bitmap: n = 3, total = 2*4 + 3*40 =
            // 128, so drawing starts at 36, with full tiles at 36 and 80 and the half tile at 124.
            int n = number >> 1;
            d:
            {
                b = stackBitmaps[0];
                int width = b.getWidth();
                int k = width + spacing;
                Bitmap left;
                if ((number & 1) != 0) {
                    left = stackBitmaps[2];
                    ++n;
                } else {
                    left = b;
                }

                Canvas c = new Canvas(scoreBitmap);
                c.drawColor(0, PorterDuff.Mode.CLEAR);
                // Zero leaves the bitmap cleared.
                if (n <= 0) break d;
                // total width of the tiles and the gaps between them
                number = (n - 1) * spacing + width * n;
                float f = scoreBitmap.getWidth() - number;
                f = 0.5f * f;
                while (--n > 0) {
                    c.drawBitmap(b, f, 0, null);
                    f += k;
                }
                // right-most tile
                c.drawBitmap(left, f, 0, null);
            }
        }
    }
}
