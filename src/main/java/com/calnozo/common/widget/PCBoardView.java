/*
 * Keeps two bitmaps with their canvases and an index naming the one onDraw copies to the screen. A
 * drawing client calls isReady to size the buffers to the view, draws into the canvas from
 * getIdleCanvas, then calls swapBuffers to flip the index and request a redraw. Before the first
 * resize the canvases are null, and after each resize no frame shows until the next swap.
 */
package com.calnozo.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

import app.compat.Compat;

/**
 * Double-buffered view: drawing goes to the idle buffer, which becomes the front buffer on swap.
 */
public class PCBoardView extends View {
    public Bitmap[] bitmaps = null;
    public Canvas[] canvases = null;
    /**
     * Set when the idle canvas is handed out; swapBuffers flips only while it is set, so a swap
     * with no drawing keeps the current front.
     */
    public boolean needsSwap = true;
    public int bufferWidth = -1;
    public int bufferHeight = -1;
    public int frontIndex = -1;

    public PCBoardView(Context context) {
        super(context);
    }

    public PCBoardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Needs bitmaps to already be a two-slot array, as resizeBuffers arranges; each slot is
     * resized in place, reused or replaced, and gets a fresh canvas.
     */
    public final void allocateBuffers(int width, int height, Bitmap.Config config) {
        this.canvases = new Canvas[2];
        for (int slot = 0; slot < 2; slot++) {
            Bitmap bitmap = this.bitmaps[slot];
            if (bitmap != null) {
                try {
                    // Bitmap.reconfigure is looked up reflectively; if it fails the bitmap is kept or replaced
                    bitmap.getClass().getMethod("reconfigure", Integer.TYPE, Integer.TYPE, Bitmap.Config.class).invoke(bitmap, Integer.valueOf(width), Integer.valueOf(height), config);
                } catch (Exception unused) {
                    int oldWidth = bitmap.getWidth();
                    int oldHeight = bitmap.getHeight();
                    int newWidth;
                    int newHeight;
                    // When resizing in place fails, an old bitmap at least as large both ways is
                    // kept; otherwise the new one covers the larger of each, e.g. 800x600 and
                    // wanted 640x720 give 800x720.
                    if (oldWidth >= width && oldHeight >= height) {
                        newWidth = width;
                        newHeight = height;
                    } else {
                        bitmap.recycle();
                        bitmap = null;
                        newWidth = Math.max(oldWidth, width);
                        newHeight = Math.max(oldHeight, height);
                    }
                    if (bitmap == null) {
                        bitmap = Bitmap.createBitmap(newWidth, newHeight, config);
                    }
                }
            } else {
                bitmap = Bitmap.createBitmap(width, height, config);
            }
            this.bitmaps[slot] = bitmap;
            this.canvases[slot] = new Canvas(bitmap);
        }
    }

    public final synchronized void swapBuffers() {
        if (this.needsSwap) {
            int index = this.frontIndex;
            if (index < 0) {
                index = 0;
            } else {
                // XOR with 1 toggles between slots 0 and 1; the first swap picks slot 0, the slot
                // getIdleCanvas hands out while no front exists.
                index ^= 1;
            }
            this.frontIndex = index;
            this.needsSwap = false;
        }
        // Posted even when no flip happened; postInvalidate lets this be called from a thread
        // other than the UI thread.
        postInvalidate();
    }

    public synchronized Canvas getIdleCanvas() {
        Canvas[] canvasArr = this.canvases;
        if (canvasArr == null) {
            return null;
        }
        int index = this.frontIndex;
        if (index >= 0) {
            // Returns the slot that is not on screen, e.g. front 1 gives canvas 0.
            index ^= 1;
        } else {
            index = 0;
        }
        this.needsSwap = true;
        return canvasArr[index];
    }

    @Override
    public final synchronized void onDraw(Canvas canvas) {
        Bitmap[] bitmapArr = this.bitmaps;
        if (bitmapArr == null) {
            return;
        }
        int index = this.frontIndex;
        if (index >= 0) {
            canvas.drawBitmap(bitmapArr[index], 0.0f, 0.0f, null);
        }
    }

    /**
     * Brings the buffers to the view's current size. False while the view has no size yet, so
     * there is nothing to draw into.
     */
    public final synchronized boolean isReady() {
        resizeBuffers();
        return this.canvases != null;
    }

    public final synchronized boolean resizeBuffers() {
        int width = getWidth();
        int height = getHeight();
        if (width > 0 && height > 0) {
            int oldWidth = this.bufferWidth;
            if (width != oldWidth || height != this.bufferHeight) {
                // Older platforms get square buffers
                if (Compat.SDK_INT < 19) {
                    width = Math.max(width, height);
                    // Compares the squared side with the stored size, so a view that changes shape
                    // but keeps its larger side keeps its buffers, e.g. 480x800 then 800x480 both
                    // map to 800x800.
                    if (width == oldWidth && width == this.bufferHeight) {
                        return false;
                    }
                    height = width;
                }
                this.bufferWidth = width;
                this.bufferHeight = height;
                if (this.bitmaps == null) {
                    Bitmap[] bitmapArr = new Bitmap[2];
                    this.bitmaps = bitmapArr;
                    Arrays.fill(bitmapArr, null);
                }
                try {
                    allocateBuffers(width, height, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError unused) {
                    allocateBuffers(width, height, Bitmap.Config.ARGB_4444);
                }
                // True tells the caller its buffers were replaced.
                this.frontIndex = -1;
                return true;
            }
        }
        return false;
    }
}
