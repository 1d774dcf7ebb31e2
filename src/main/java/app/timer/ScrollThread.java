/*
 * Scrolls an HTML message up the info screen's board view on its own thread. The constructor lays
 * the text out at the view's width and places it just below the view. run then draws a frame,
 * sleeps 200 ms and moves the text up by lineGap, over and over. drawText wraps the offset and
 * draws a second copy so the text repeats. The paused flag, read under this object's lock, parks
 * the loop in wait instead.
 */
package app.timer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.calnozo.dodo.eastegg.EasteggInfoActivity;

import app.compat.ResourceCompat;
import app.compat.TextLayoutCompat;

/**
 * Scrolls the info text upwards on the board view, wrapping around.
 */
public final class ScrollThread extends Thread {

    public final EasteggInfoActivity activity;
    /**
     * Read under this object's lock; while it is true, run waits on this object instead of
     * drawing.
     */
    public boolean paused = false;
    public final int lineGap;
    public final StaticLayout textLayout;
    public final int viewHeight;
    public final int textHeight;
    public int scrollY;

    public ScrollThread(EasteggInfoActivity activity) {

        this.activity = activity;
        lineGap = activity.resources.getDimensionPixelOffset(2130968610);
        TextPaint paint = new TextPaint();
        float textSize = activity.resources.getDimension(2130968611);
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);
        Spanned text = ResourceCompat.fromHtmlCompat(activity.message);
        int width = activity.boardView.getWidth();
        textLayout =
                TextLayoutCompat.createStaticLayout(text, paint, width);

        viewHeight = activity.boardView.getHeight();
        textHeight = textLayout.getHeight();
        // start just below the visible area
        scrollY = viewHeight + lineGap;
    }

    public final void drawText() {

        Canvas canvas = activity.boardView.getIdleCanvas();
        // With no idle canvas the frame is skipped, though run still advances scrollY.
        if (canvas == null) return;

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        canvas.save();
        synchronized (this) {
            // wrap the offset once the text has scrolled fully out of view
            int scrollY;
            // Example: textHeight 500 and scrollY −520 become −20.
            while ((scrollY = this.scrollY) <= -textHeight) {
                scrollY += textHeight;
                this.scrollY = scrollY;
            }

            canvas.translate(0, scrollY);
            textLayout.draw(canvas);
            canvas.restore();
            // draw a second copy below if there is room left
            scrollY += textHeight;
            if (scrollY < viewHeight) {
                canvas.save();
                canvas.translate(0, scrollY);
                textLayout.draw(canvas);
                canvas.restore();
            }
        }

        activity.boardView.swapBuffers();
    }

    public final synchronized boolean isPaused() {
        return paused;
    }

    @Override
    public final void run() {

        // The loop has no exit other than an interrupt, which ends the thread whether it is
        // sleeping or waiting.
        try {
            while (true) {
                if (isPaused()) {
                    synchronized (this) {
                        // paused is checked again while holding the lock, so the thread waits only
                        // if it is still set.
                        if (isPaused()) wait();
                    }
                } else {
                    drawText();

                    Thread.sleep(200);
                    scrollY -= lineGap;
                }
            }
        } catch (InterruptedException e) {
        }
    }
}
