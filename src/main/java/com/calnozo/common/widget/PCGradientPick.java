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

/**
 * Brightness bar for the HSV value of the current color, laid out along the longer side. position
 * is that value, in [0, 1].
 */
public class PCGradientPick extends View {
    public static final int FOCUS_COLOR = Color.rgb(136, 0, 136);
    public Bitmap gradientBitmap;
    public final float[] hsv;
    public float position;
    public final Paint paint;
    public int startColor;
    public int endColor;
    public boolean horizontal;
    public OnColorChangeListener listener;
    public boolean measured;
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
        paint.setColor(-7829368);
    }

    /**
     * Needs gradientBitmap to exist. The gradient spans the inner length between paddings: width
     * 400 with padding 15 gives a 370px strip from x=15 to 385.
     */
    public final void drawGradient() {
        Paint paint;
        int width = this.gradientBitmap.getWidth();
        int height = this.gradientBitmap.getHeight();
        if (this.horizontal) {
            int i = this.padding;
            int i2 = width - (i << 1);
            int i3 = height >>> 1;
            paint = new Paint();
            paint.setShader(new LinearGradient(0.0f, i3, i2, i3, this.startColor, this.endColor, Shader.TileMode.CLAMP));
            new Canvas(this.gradientBitmap).drawRect(i, 0.0f, i + i2, height, paint);
            return;
        }
        int i4 = this.padding;
        int i5 = height - (i4 << 1);
        int i6 = width >>> 1;

        paint = new Paint();
        paint.setShader(new LinearGradient(i6, 0.0f, i6, i5, this.startColor, this.endColor, Shader.TileMode.CLAMP));
        new Canvas(this.gradientBitmap).drawRect(0.0f, i4, width, i4 + i5, paint);
    }

    public final void nudgePosition(float f) {
        float f2 = this.position;
        float f3 = f2 + f;
        // Steps that would leave [0, 1] are dropped, not clamped.
        if (!(f3 < 0.0f) && !(f3 > 1.0f)) {
            this.position = f2 + f;
            invalidate();
            OnColorChangeListener onColorChangeListener = this.listener;
            if (onColorChangeListener != null) {
                // hsv[2] is set from position just before notifying, since setColor leaves it at
                // 1.
                this.hsv[2] = this.position;
                ((OwnerListener) onColorChangeListener).onColorChanged(Color.HSVToColor(this.hsv), this);
            }
        }
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.listener = onColorChangeListener;
    }

    /**
     * Keeps hue and saturation in hsv and moves the color's value into position. The bar runs from
     * value 0 to value 1 of that hue, so a color with value 0.6 puts the handle at 60% of the
     * strip.
     */
    public void setColor(int i) {
        float[] fArr = this.hsv;
        Color.colorToHSV(i, fArr);
        this.position = fArr[2];
        fArr[2] = 0.0f;
        this.startColor = Color.HSVToColor(fArr);
        this.hsv[2] = 1.0f;
        this.endColor = Color.HSVToColor(this.hsv);
        if (this.gradientBitmap != null) {
            drawGradient();
        }
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = this.gradientBitmap;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, (Paint) null);
            float f = this.position;
            int width = this.gradientBitmap.getWidth();
            int height = this.gradientBitmap.getHeight();
            // This uses the same mapping as the touch handler: position times the inner length,
            // offset by padding.
            PointF pointF = this.horizontal ? new PointF((f * (width - (this.padding << 1))) + this.padding, height * 0.5f) : new PointF(width * 0.5f, (f * (height - (this.padding << 1))) + this.padding);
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
            switch (i) {
                case 19:
                    // Arrows act only along the bar's axis, in steps of 0.005, and up and left
                    // lower the value. Cross-axis arrows go to super.
                    if (!this.horizontal) {
                        nudgePosition(-0.005f);
                        return true;
                    }
                    return super.onKeyDown(i, keyEvent);
                case 20:
                    if (!this.horizontal) {
                        nudgePosition(0.005f);
                        return true;
                    }
                    return super.onKeyDown(i, keyEvent);
                case 21:
                    if (this.horizontal) {
                        nudgePosition(-0.005f);
                        return true;
                    }
                    return super.onKeyDown(i, keyEvent);
                case 22:
                    if (this.horizontal) {
                        nudgePosition(0.005f);
                        return true;
                    }
                    return super.onKeyDown(i, keyEvent);
                case 23:
                    break;
                default:
                    return super.onKeyDown(i, keyEvent);
            }
        }
        // Tab, space, enter and center move focus to the next view
        if (this.horizontal) {
            i2 = getNextFocusDownId();
        } else {
            i2 = getNextFocusRightId();
        }
        if (i2 != -1) {
            View findViewById = ((Activity) getContext()).findViewById(i2);
            if (findViewById != null) {
                if (this.horizontal) {
                    // 130 and 66 are View.FOCUS_DOWN and FOCUS_RIGHT. Keys 61, 62, 66 and 23 are
                    // consumed even with no next view.
                    i3 = 130;
                }
                findViewById.requestFocus(i3);
            }
            return true;
        }
        return true;
    }

    @Override // android.view.View
    public final void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        this.measured = true;
    }

    @Override // android.view.View
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        // The bar is built only after onMeasure has run and with a nonzero size.
        if (this.measured && i != 0 && i2 != 0) {
            float max;
            setOnTouchListener(null);
            int size = View.MeasureSpec.getSize(i);
            int size2 = View.MeasureSpec.getSize(i2);
            // The bar is horizontal when width is at least height. Stroke is 1.5% of the longer
            // side, at least 2px, and padding round(stroke + handle) keeps the handle inside at
            // both ends: width 400 gives stroke 6, handle 9, padding 15.
            boolean z = size >= size2;
            this.horizontal = z;
            if (z) {
                max = Math.max(size * 0.015f, 2.0f);
            } else {
                max = Math.max(size2 * 0.015f, 2.0f);
            }
            this.paint.setStrokeWidth(max);
            float f = 1.5f * max;
            this.handleRadius = f;
            this.padding = Math.round(max + f);
            Bitmap bitmap = this.gradientBitmap;
            if (bitmap != null) {
                bitmap.recycle();
            }
            // startColor and endColor stay 0 until setColor runs, so a gradient drawn before then
            // is transparent.
            this.gradientBitmap = Bitmap.createBitmap(size, size2, Bitmap.Config.ARGB_8888);
            drawGradient();
        }
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        float x;
        int action = motionEvent.getAction();
        if (action == 0 || action == 2) {
            float x2 = motionEvent.getX();
            float y = motionEvent.getY();
            if (this.horizontal) {
                // Maps the touch onto the inner length: with width 400 and padding 15, x=200 gives
                // 185/370 = 0.5. Touches in the padding fall outside [0, 1] and are ignored.
                x = (x2 - this.padding) / (this.gradientBitmap.getWidth() - (this.padding << 1));
            } else {
                x = (y - this.padding) / (this.gradientBitmap.getHeight() - (this.padding << 1));
            }
            if (x >= 0.0f && x <= 1.0f && x != this.position) {
                this.position = x;
                invalidate();
                OnColorChangeListener onColorChangeListener2 = this.listener;
                if (onColorChangeListener2 != null) {
                    this.hsv[2] = x;
                    ((OwnerListener) onColorChangeListener2).onColorChanged(Color.HSVToColor(this.hsv), this);
                }
            }
            return true;
        }
        // Actions other than down and move are not consumed.
        return false;
    }
}
