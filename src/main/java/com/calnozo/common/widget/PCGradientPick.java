/*
 * Shows one hue and saturation as a strip running from value 0 to value 1, with a handle marking
 * the current value, and lets the user move the handle by touch or D-pad. setColor splits a color
 * into hue and saturation, kept in hsv, and a position equal to its value, then repaints the
 * strip. onSizeChanged picks the orientation from the aspect, sizes stroke and padding and paints
 * the strip through drawGradient; onDraw copies it and draws the handle. Each accepted move with a
 * listener registered writes the position into the value slot of hsv and hands the resulting color
 * to the listener.
 */
package com.calnozo.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.OwnerListener;

import dialog.OnColorChangeListener;

public class PCGradientPick extends View {
    public static final int FOCUS_COLOR = Color.rgb(136, 0, 136);
    public Bitmap gradientBitmap;
    public final float[] hsv;
    /**
     * Fraction 0 to 1 along the padded strip; it equals the HSV value of the chosen color.
     */
    public float position;
    public final Paint paint;
    public int startColor;
    public int endColor;
    public boolean horizontal;
    public OnColorChangeListener listener;
    public boolean measured;
    /**
     * Pixels left at each end of the strip so the handle ring fits inside the bitmap.
     */
    public int padding;
    public float handleRadius;


    public PCGradientPick(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.measured = false;
        this.gradientBitmap = null;
        this.hsv = new float[3];
        Paint paint = new Paint();
        this.paint = paint;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
    }

    /**
     * Needs gradientBitmap to exist; both callers check or create it first.
     */
    public final void drawGradient() {
        Paint paint;
        int width = this.gradientBitmap.getWidth();
        int height = this.gradientBitmap.getHeight();
        if (this.horizontal) {
            int pad = this.padding;
            // E.g. width 300 and padding 15 give a length of 270, filled from x 15 to 285.
            int length = width - (pad << 1);
            int midY = height >>> 1;
            paint = new Paint();
            paint.setShader(new LinearGradient(0.0f, midY, length, midY, this.startColor, this.endColor, Shader.TileMode.CLAMP));
            new Canvas(this.gradientBitmap).drawRect(pad, 0.0f, pad + length, height, paint);
            return;
        }
        int pad = this.padding;
        int length = height - (pad << 1);
        int midX = width >>> 1;

        paint = new Paint();
        paint.setShader(new LinearGradient(midX, 0.0f, midX, length, this.startColor, this.endColor, Shader.TileMode.CLAMP));
        new Canvas(this.gradientBitmap).drawRect(0.0f, pad, width, pad + length, paint);
    }

    public final void nudgePosition(float step) {
        float current = this.position;
        float next = current + step;
        // A step that would leave 0 to 1 is dropped, e.g. 0.998 plus 0.005, so keys stop short of
        // an end rather than clamping.
        if (!(next < 0.0f) && !(next > 1.0f)) {
            this.position = current + step;
            invalidate();
            OnColorChangeListener listener = this.listener;
            if (listener != null) {
                // Only the value slot changes; hue and saturation stay as setColor left them.
                this.hsv[2] = this.position;
                ((OwnerListener) listener).onColorChanged(Color.HSVToColor(this.hsv), this);
            }
        }
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.listener = onColorChangeListener;
    }

    public void setColor(int color) {
        float[] hsv = this.hsv;
        Color.colorToHSV(color, hsv);
        // E.g. a color of value 0.6 puts the handle at 0.6, with the strip running from that hue
        // and saturation at black up to full value.
        this.position = hsv[2];
        hsv[2] = 0.0f;
        this.startColor = Color.HSVToColor(hsv);
        // hsv is left with value 1 until the next move writes the position into it.
        this.hsv[2] = 1.0f;
        this.endColor = Color.HSVToColor(this.hsv);
        if (this.gradientBitmap != null) {
            drawGradient();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = this.gradientBitmap;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            float position = this.position;
            int width = this.gradientBitmap.getWidth();
            int height = this.gradientBitmap.getHeight();
            // E.g. width 300, padding 15 and position 0.5 put the handle at x 150, centered across
            // the strip.
            PointF pointF = this.horizontal ? new PointF((position * (width - (this.padding << 1))) + this.padding, height * 0.5f) : new PointF(width * 0.5f, (position * (height - (this.padding << 1))) + this.padding);
            canvas.drawCircle(pointF.x, pointF.y, this.handleRadius, this.paint);
        }
    }

    @Override
    public final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        this.paint.setColor(gainFocus ? FOCUS_COLOR : Color.GRAY);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        int nextId;
        int direction = View.FOCUS_RIGHT;
        if (keyCode != KeyEvent.KEYCODE_TAB && keyCode != KeyEvent.KEYCODE_SPACE && keyCode != KeyEvent.KEYCODE_ENTER) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Only the arrows along the strip move it, 0.005 per press with up and left
                    // toward 0; arrows across it go to the default handling.
                    if (!this.horizontal) {
                        nudgePosition(-0.005f);
                        return true;
                    }
                    return super.onKeyDown(keyCode, event);
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (!this.horizontal) {
                        nudgePosition(0.005f);
                        return true;
                    }
                    return super.onKeyDown(keyCode, event);
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (this.horizontal) {
                        nudgePosition(-0.005f);
                        return true;
                    }
                    return super.onKeyDown(keyCode, event);
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (this.horizontal) {
                        nudgePosition(0.005f);
                        return true;
                    }
                    return super.onKeyDown(keyCode, event);
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    break;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }
        // Tab, space, enter and center move focus to the next view
        if (this.horizontal) {
            // A horizontal strip passes focus down, a vertical one to the right.
            nextId = getNextFocusDownId();
        } else {
            nextId = getNextFocusRightId();
        }
        if (nextId != -1) {
            // Needs the view's context to be an Activity to look the next view up.
            View next = ((Activity) getContext()).findViewById(nextId);
            if (next != null) {
                if (this.horizontal) {
                    // Tab, space, enter and center are
                    // consumed even with no next view.
                    direction = View.FOCUS_DOWN;
                }
                next.requestFocus(direction);
            }
            return true;
        }
        return true;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default measuring; the flag lets onSizeChanged build the strip.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.measured = true;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.measured && w != 0 && h != 0) {
            float strokeWidth;
            // Removing any touch listener lets touches reach onTouchEvent.
            setOnTouchListener(null);
            int width = View.MeasureSpec.getSize(w);
            int height = View.MeasureSpec.getSize(h);
            // A square view counts as horizontal.
            boolean horizontal = width >= height;
            this.horizontal = horizontal;
            if (horizontal) {
                // Stroke is 1.5% of the strip's length, at least 2 pixels; e.g. width 400 gives
                // stroke 6, handle 9 and padding 15.
                strokeWidth = Math.max(width * 0.015f, 2.0f);
            } else {
                strokeWidth = Math.max(height * 0.015f, 2.0f);
            }
            this.paint.setStrokeWidth(strokeWidth);
            float handle = 1.5f * strokeWidth;
            this.handleRadius = handle;
            this.padding = Math.round(strokeWidth + handle);
            Bitmap bitmap = this.gradientBitmap;
            if (bitmap != null) {
                // The old strip bitmap is recycled before a new one of the view's size replaces
                // it.
                bitmap.recycle();
            }
            this.gradientBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawGradient();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        float value;
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            if (this.horizontal) {
                // Maps the touch onto the padded strip, e.g. x 150 with width 300 and padding 15
                // gives 135/270 = 0.5; points in the padding fall outside 0 to 1 and are ignored.
                value = (x - this.padding) / (this.gradientBitmap.getWidth() - (this.padding << 1));
            } else {
                value = (y - this.padding) / (this.gradientBitmap.getHeight() - (this.padding << 1));
            }
            if (value >= 0.0f && value <= 1.0f && value != this.position) {
                this.position = value;
                invalidate();
                OnColorChangeListener listener = this.listener;
                if (listener != null) {
                    this.hsv[2] = value;
                    ((OwnerListener) listener).onColorChanged(Color.HSVToColor(this.hsv), this);
                }
            }
            // Down and move are consumed even when nothing changed; other actions return false.
            return true;
        }
        return false;
    }
}
