package com.calnozo.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.OwnerListener;

import dialog.OnColorChangeListener;

/**
 * Hue/saturation wheel. colorAt and onDraw share hsv, so the wheel is rendered with whatever
 * brightness hsv[2] last held, which is 1 at construction.
 */
public class PCColorPalette extends View {
    public static final int FOCUS_COLOR = Color.rgb(136, 0, 136);
    public float centerX;
    public float centerY;
    public int color;
    public float handleRadius;
    public boolean landscape;
    public OnColorChangeListener listener;
    public boolean measured;
    public final Paint paint;
    public float wheelRadius;
    public Bitmap wheelBitmap;
    public final float[] hsv;

    public PCColorPalette(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.measured = false;
        float[] fArr = {0.0f, 0.0f, 1.0f};
        this.hsv = fArr;
        this.wheelBitmap = null;
        this.wheelRadius = 0.0f;
        this.color = 0;
        Paint paint = new Paint();
        this.paint = paint;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(-7829368);
    }

    /**
     * Color of the wheel at the given offset from its center: -1 at the center, 0 outside the wheel.
     */
    public final int colorAt(float f, float f2) {
        // Returns 0 until onSizeChanged sets a radius, so touches before layout are ignored.
        if (this.wheelRadius > 0.0f) {
            float sqrt = (float) Math.sqrt((((double) f2) * f2) + (((double) f) * f));
            // -1 is opaque white.
            if (sqrt == 0.0f) {
                return -1;
            }
            float f3 = this.wheelRadius;
            if (sqrt < f3) {
                float[] fArr = this.hsv;
                // Saturation is distance over radius. Hue is the angle plus 180, in [0, 360]:
                // straight right of center gives 180, straight above gives 90.
                fArr[1] = sqrt / f3;
                fArr[0] = ((float) Math.toDegrees(Math.atan2(f2, f))) + 180.0f;
                return Color.HSVToColor(fArr);
            }
        }
        return 0;
    }

    /**
     * Hue steps wrap around 360. Saturation steps that would leave [0, 1] are dropped rather than
     * clamped.
     */
    public final void nudgeColor(float f, float f2) {
        int i = this.color;
        float[] fArr = this.hsv;
        Color.colorToHSV(i, fArr);
        boolean z = false;
        if (f != 0.0f) {
            float f3 = fArr[0] + f;
            if (f3 >= 360.0f) {
                f3 -= 360.0f;
            } else if (f3 < 0.0f) {
                f3 += 360.0f;
            }
            fArr[0] = f3;
            z = true;
        }
        if (f2 != 0.0f) {
            float f4 = fArr[1] + f2;
            if (f4 >= 0.0f && f4 <= 1.0f) {
                fArr[1] = f4;
                z = true;
            }
        }
        if (z) {
            int HSVToColor = Color.HSVToColor(fArr);
            setColor(HSVToColor);
            invalidate();
            OnColorChangeListener onColorChangeListener = this.listener;
            // The listener is cast to OwnerListener, so only an OwnerListener may be registered. It is told only when a
            // step applied.
            if (onColorChangeListener != null) {
                ((OwnerListener) onColorChangeListener).onColorChanged(HSVToColor, this);
            }
        }
    }

    public void setColor(int i) {
        this.color = i;
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.listener = onColorChangeListener;
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = this.wheelBitmap;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, (Paint) null);
            int i = this.color;
            float[] fArr = this.hsv;
            Color.colorToHSV(i, fArr);
            float f = this.centerX;
            float f2 = this.centerY;
            // This is the inverse of colorAt: the handle sits at angle hue-180 and distance
            // saturation times radius. Zero saturation leaves it at the center.
            float f3 = fArr[1] * this.wheelRadius;
            if (f3 > 0.0f) {
                double radians = Math.toRadians(fArr[0] - 180.0f);
                double d = f3;
                f = (float) ((Math.cos(radians) * d) + f);
                f2 = (float) ((Math.sin(radians) * d) + f2);
            }
            PointF pointF = new PointF(f, f2);
            canvas.drawCircle(pointF.x, pointF.y, this.handleRadius, this.paint);
        }
    }

    @Override // android.view.View
    public final void onFocusChanged(boolean z, int i, Rect rect) {
        this.paint.setColor(z ? FOCUS_COLOR : -7829368);
        super.onFocusChanged(z, i, rect);
    }

    @Override // android.view.View
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        int i2;
        int i3 = 66;
        if (i != 61 && i != 62 && i != 66) {
            // Keys 19-22 are the D-pad arrows. Up and down step saturation by 0.01; left and right
            // step hue by one degree.
            switch (i) {
                case 19:
                    nudgeColor(0.0f, 0.01f);
                    return true;
                case 20:
                    nudgeColor(0.0f, -0.01f);
                    return true;
                case 21:
                    nudgeColor(-1.0f, 0.0f);
                    return true;
                case 22:
                    nudgeColor(1.0f, 0.0f);
                    return true;
                case 23:
                    break;
                default:
                    return super.onKeyDown(i, keyEvent);
            }
        }
        // Tab, space, enter and center move focus to the next view
        if (this.landscape) {
            i2 = getNextFocusDownId();
        } else {
            i2 = getNextFocusRightId();
        }
        if (i2 != -1) {
            View findViewById = ((Activity) getContext()).findViewById(i2);
            if (findViewById != null) {
                if (this.landscape) {
                    // 130 and 66 are View.FOCUS_DOWN and FOCUS_RIGHT, matching the next-focus id
                    // chosen above. These keys are consumed even when no next view exists.
                    i3 = 130;
                }
                findViewById.requestFocus(i3);
            }
        }
        return true;
    }

    @Override // android.view.View
    public final void onMeasure(int i, int i2) {
        // The view is always square: the smaller offered size, at least the suggested minimum. For
        // example, 600x400 gives 400x400.
        int max = Math.max(Math.max(getSuggestedMinimumWidth(), getSuggestedMinimumHeight()), Math.min(View.MeasureSpec.getSize(i), View.MeasureSpec.getSize(i2)));
        setMeasuredDimension(max, max);
        this.measured = true;
    }

    @Override // android.view.View
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        // The wheel is built only after onMeasure has run and with a nonzero size.
        if (this.measured && i != 0 && i2 != 0) {
            setOnTouchListener(null);
            int size = View.MeasureSpec.getSize(i);
            int size2 = View.MeasureSpec.getSize(i2);
            int min = Math.min(size, size2);
            // An even side is made odd so the center falls on a whole pixel: 400 becomes 399, with
            // center and half-size 199.
            if ((min & 1) == 0) {
                min--;
            }
            this.landscape = i <= i2;
            int i5 = min >>> 1;
            float f = i5;
            this.wheelRadius = f;
            this.centerY = f;
            this.centerX = f;
            // Stroke is 3% of the half-size, at least 2px. The wheel shrinks by stroke plus handle
            // radius so the handle stays inside the bitmap. For 199: stroke 5.97, handle 8.96,
            // wheel radius 199-15=184.
            float max = Math.max(f * 0.03f, 2.0f);
            this.paint.setStrokeWidth(max);
            float f2 = 1.5f * max;
            this.handleRadius = f2;
            this.wheelRadius -= Math.round(max + f2);
            // Render the hue/saturation wheel pixel by pixel
            int[] iArr = new int[min * min];
            int i6 = 0;
            for (int i7 = 0; i7 < min; i7++) {
                float f3 = i7 - this.centerY;
                for (int i8 = 0; i8 < min; i8++) {
                    iArr[i6] = colorAt(i8 - this.centerX, f3);
                    i6++;
                }
            }
            Bitmap bitmap = this.wheelBitmap;
            if (bitmap != null) {
                // The old wheel is recycled before its replacement is assigned.
                bitmap.recycle();
            }
            this.wheelBitmap = Bitmap.createBitmap(iArr, min, min, Bitmap.Config.ARGB_8888);
        }
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // 0 and 2 are ACTION_DOWN and ACTION_MOVE. Points outside the wheel and the current color
        // are ignored, so the listener fires only on a change. Down and move are consumed even
        // then.
        if (action == 0 || action == 2) {
            int colorAt = colorAt(motionEvent.getX() - this.centerX, motionEvent.getY() - this.centerY);
            if (colorAt != 0 && colorAt != this.color) {
                this.color = colorAt;
                invalidate();
                OnColorChangeListener onColorChangeListener2 = this.listener;
                if (onColorChangeListener2 != null) {
                    ((OwnerListener) onColorChangeListener2).onColorChanged(colorAt, this);
                }
            }
            return true;
        }
        return super.onTouchEvent(motionEvent);
    }
}
