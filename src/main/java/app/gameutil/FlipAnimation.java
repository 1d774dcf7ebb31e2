/*
 * Fakes a card flip by mapping the view's four corners onto a narrowed, sheared quad each frame.
 * As the angle moves between 0 and 90 degrees, the quad's half width follows the angle's cosine
 * and the vertical shear follows its sine. At zero width the view is scaled to nothing. The fixed
 * corner array and a reused target array go to Matrix.setPolyToPoly.
 */
package app.gameutil;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class FlipAnimation extends Animation
{
  public final float[] startPoints;
  public final float[] endPoints;
  public final float halfWidth;
  public final float halfHeight;
  public final float height;
  public final boolean mirrored;
  public final boolean reversed;

  public FlipAnimation(float width, float height, boolean mirrored, boolean reversed)
  {
    this.height = height;
    this.halfWidth = width * 0.5f;
    this.halfHeight = height * 0.5f;
    // 'mirrored' inverts the direction of the vertical skew
    this.mirrored = mirrored;
    // 'reversed' determines whether the animation will go from diagonal
    // to straight or the other way around
    this.reversed = reversed;

    startPoints = new float[] { 0.0f, 0.0f, width, 0.0f, 0.0f, height, width, height };
    endPoints = new float[8];
  }

  @Override
  public final void applyTransformation(float interpolatedTime, Transformation t)
  {
    // When not reversed, the angle falls from 90 to 0 degrees, so the view opens from edge-on to
    // flat; when reversed, it folds the other way. At interpolatedTime 0.5 the angle is 45 degrees
    // either way, giving about 0.71 of the half width on each side.
    double angle = reversed ? Math.PI * 0.5 * interpolatedTime:
                              Math.PI * 0.5 * (1.0 - interpolatedTime);
    double scale = Math.sin(angle);
    float vOffset = halfWidth * (float)Math.sqrt(1.0 - scale * scale);
    float verticalStretch = halfHeight * 0.25f * (float)scale;

    Matrix m = t.getMatrix();
    t.setTransformationType(Transformation.TYPE_MATRIX);

    // Near 90 degrees the quad collapses to a line, so the view is hidden with a zero scale
    // instead of being mapped onto a degenerate quad.
    if (Math.abs(vOffset) < 1.0e-5)
      m.setScale(0.0f, 0.0f);
    else
    {
      if (mirrored)
        verticalStretch = -verticalStretch;
      // The top-left and bottom-left corners move outward by the stretch and the right corners
      // move inward, so the left edge grows by twice the stretch and the right edge shrinks by the
      // same amount, giving a perspective trapezoid centred on the view.
      float left = halfWidth - vOffset;
      float right = halfWidth + vOffset;
      endPoints[0] = left;
      endPoints[1] = -verticalStretch;
      endPoints[2] = right;
      endPoints[3] = verticalStretch;
      endPoints[4] = left;
      endPoints[5] = height + verticalStretch;
      endPoints[6] = right;
      endPoints[7] = height - verticalStretch;
      m.setPolyToPoly(startPoints, 0, endPoints, 0, 4);
    }
  }
}
