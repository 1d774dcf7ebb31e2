/*
 * Draws a hue/saturation wheel in a square view and lets the user pick a color by touch or with
 * the D-pad. onMeasure forces a square and marks the view measured; onSizeChanged then fixes the
 * center, radius and stroke and renders the wheel into a bitmap through colorAt, and onDraw copies
 * that bitmap and rings the current color. Touches and arrow keys change the color and pass it to
 * the listener. The hsv array is shared scratch: colorAt writes only hue and saturation, so its
 * value is 1 from the constructor until nudgeColor or onDraw load the current color.
 */
package com.calnozo.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.OwnerListener;

import dialog.OnColorChangeListener;

public class PCColorPalette extends View {
    public static final int FOCUS_COLOR = Color.rgb(136, 0, 136);
    public float centerX;
    public float centerY;
    /**
     * Current color; starts at 0, which colorAt also uses to mean outside the wheel, so a touch
     * never picks it.
     */
    public int color;
    public float handleRadius;
    public boolean portrait;
    public OnColorChangeListener listener;
    /**
     * Set by onMeasure; onSizeChanged builds nothing until it is set.
     */
    public boolean measured;
    public final Paint paint;
    /**
     * Radius of the colored disc, smaller than half the side by the stroke and handle so the
     * handle ring stays inside the bitmap.
     */
    public float wheelRadius;
    public Bitmap wheelBitmap;
    public final float[] hsv;

    public PCColorPalette(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.measured = false;
        this.hsv = new float[]{0.0f, 0.0f, 1.0f};
        this.wheelBitmap = null;
        this.wheelRadius = 0.0f;
        this.color = 0;
        Paint paint = new Paint();
        this.paint = paint;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
    }

    /**
     * Color of the wheel at the given offset from its center: -1 at the center, 0 outside the wheel.
     */
    public final int colorAt(float dx, float dy) {
        // Gives 0 until onSizeChanged has set a radius.
        if (this.wheelRadius > 0.0f) {
            float distance = (float) Math.sqrt((((double) dy) * dy) + (((double) dx) * dx));
            // -1 is opaque white as an ARGB int, returned for the center pixel where the angle is
            // undefined.
            if (distance == 0.0f) {
                return -1;
            }
            float radius = this.wheelRadius;
            if (distance < radius) {
                float[] hsv = this.hsv;
                hsv[1] = distance / radius;
                // atan2 spans -180 to 180 degrees, so adding 180 maps it onto the 0 to 360 hue
                // circle; with radius 100, dx 30 and dy 40 give distance 50, saturation 0.5 and
                // hue about 233.
                hsv[0] = ((float) Math.toDegrees(Math.atan2(dy, dx))) + 180.0f;
                return Color.HSVToColor(hsv);
            }
        }
        return 0;
    }

    public final void nudgeColor(float hueStep, float saturationStep) {
        float[] hsv = this.hsv;
        Color.colorToHSV(this.color, hsv);
        boolean changed = false;
        if (hueStep != 0.0f) {
            float hue = hsv[0] + hueStep;
            // Hue wraps around the circle, e.g. 359.5 plus 1 becomes 0.5.
            if (hue >= 360.0f) {
                hue -= 360.0f;
            } else if (hue < 0.0f) {
                hue += 360.0f;
            }
            hsv[0] = hue;
            changed = true;
        }
        if (saturationStep != 0.0f) {
            float saturation = hsv[1] + saturationStep;
            // A saturation step that would leave 0 to 1 is dropped, e.g. 0.995 plus 0.01, so the
            // color stays as it was.
            if (saturation >= 0.0f && saturation <= 1.0f) {
                hsv[1] = saturation;
                changed = true;
            }
        }
        if (changed) {
            int newColor = Color.HSVToColor(hsv);
            setColor(newColor);
            invalidate();
            OnColorChangeListener listener = this.listener;
            // The listener is cast to OwnerListener, so only an OwnerListener may be registered. It is told only when a
            // step applied.
            if (listener != null) {
                ((OwnerListener) listener).onColorChanged(newColor, this);
            }
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.listener = onColorChangeListener;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = this.wheelBitmap;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            float[] hsv = this.hsv;
            Color.colorToHSV(this.color, hsv);
            float x = this.centerX;
            float y = this.centerY;
            // Inverts colorAt: saturation scales the distance from the center and the hue minus
            // 180 gives the angle, so a gray or white color puts the handle at the center.
            float distance = hsv[1] * this.wheelRadius;
            if (distance > 0.0f) {
                double radians = Math.toRadians(hsv[0] - 180.0f);
                x = (float) ((Math.cos(radians) * distance) + x);
                y = (float) ((Math.sin(radians) * distance) + y);
            }
            canvas.drawCircle(x, y, this.handleRadius, this.paint);
        }
    }

    @Override
    public final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // The handle ring drawn by onDraw uses this paint, so it takes the focus color while the
        // view has focus.
        this.paint.setColor(gainFocus ? FOCUS_COLOR : Color.GRAY);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        int nextId;
        int direction = View.FOCUS_RIGHT;
        if (keyCode != KeyEvent.KEYCODE_TAB && keyCode != KeyEvent.KEYCODE_SPACE && keyCode != KeyEvent.KEYCODE_ENTER) {
            // Up and down step saturation by 0.01; left and right
            // step hue by one degree.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    nudgeColor(0.0f, 0.01f);
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    nudgeColor(0.0f, -0.01f);
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    nudgeColor(-1.0f, 0.0f);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    nudgeColor(1.0f, 0.0f);
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    break;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }
        // Tab, space, enter and center move focus to the next view
        if (this.portrait) {
            // Portrait uses the next-down id from the layout, landscape the next-right one.
            nextId = getNextFocusDownId();
        } else {
            nextId = getNextFocusRightId();
        }
        if (nextId != -1) {
            // Needs the view's context to be an Activity to look the next view up.
            View next = ((Activity) getContext()).findViewById(nextId);
            if (next != null) {
                if (this.portrait) {
                    // The focus direction matches the next-focus id
                    // chosen above. These keys are consumed even when no next view exists.
                    direction = View.FOCUS_DOWN;
                }
                next.requestFocus(direction);
            }
        }
        return true;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The side is the smaller of the two offered sizes but no less than the suggested minimum,
        // e.g. 600 by 400 offered gives 400 by 400.
        int size = Math.max(Math.max(getSuggestedMinimumWidth(), getSuggestedMinimumHeight()), Math.min(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec)));
        setMeasuredDimension(size, size);
        this.measured = true;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.measured && w != 0 && h != 0) {
            // Removing any touch listener lets touches reach onTouchEvent.
            setOnTouchListener(null);
            int width = View.MeasureSpec.getSize(w);
            int height = View.MeasureSpec.getSize(h);
            int side = Math.min(width, height);
            // An even side is made odd so the wheel has a middle pixel: 400 becomes 399, half is
            // 199, and column and row 199 hold the center.
            if ((side & 1) == 0) {
                side--;
            }
            // Portrait, which picks the focus direction for keys, counts a square view too.
            this.portrait = w <= h;
            int half = side >>> 1;
            float radius = half;
            this.wheelRadius = radius;
            this.centerY = radius;
            this.centerX = radius;
            float strokeWidth = Math.max(radius * 0.03f, 2.0f);
            this.paint.setStrokeWidth(strokeWidth);
            float handle = 1.5f * strokeWidth;
            this.handleRadius = handle;
            // E.g. radius 199 gives stroke 5.97, handle about 8.96 and a wheel radius of 199 minus
            // 15, or 184.
            this.wheelRadius -= Math.round(strokeWidth + handle);
            // Render the hue/saturation wheel pixel by pixel
            int[] pixels = new int[side * side];
            int index = 0;
            for (int row = 0; row < side; row++) {
                float dy = row - this.centerY;
                for (int col = 0; col < side; col++) {
                    // Pixels outside the wheel come back as 0, which leaves them transparent.
                    pixels[index] = colorAt(col - this.centerX, dy);
                    index++;
                }
            }
            Bitmap bitmap = this.wheelBitmap;
            if (bitmap != null) {
                // The old wheel bitmap is recycled before the new one replaces it.
                bitmap.recycle();
            }
            this.wheelBitmap = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Points outside the wheel and the current color
        // are ignored, so the listener fires only on a change. Down and move are consumed even
        // then.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Coordinates are shifted to the wheel center, which lines up with the bitmap drawn at
            // 0,0.
            int picked = colorAt(motionEvent.getX() - this.centerX, motionEvent.getY() - this.centerY);
            if (picked != 0 && picked != this.color) {
                this.color = picked;
                invalidate();
                OnColorChangeListener listener = this.listener;
                if (listener != null) {
                    ((OwnerListener) listener).onColorChanged(picked, this);
                }
            }
            return true;
        }
        return super.onTouchEvent(motionEvent);
    }
}
