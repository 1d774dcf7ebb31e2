package achievement;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Random;

/**
 * A ring of particles that waits delay frames, then sprawls from its centre while its dots shrink
 * by 0.9 a frame. ParticleAnimator sets the fields.
 */
public final class FireworkBurst
{
	public final Random			random = new Random();
	public ArrayList<Particle>	particles;
	public float				speed,
								size,
								alpha;
	public int					color,
								delay;
	private final Paint			paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Advances one frame; false when no particle is left alive
	 */
	public final boolean update()
		{
		if (delay > 0)
			{
			--delay;
			return true;
			}
		boolean alive = false;
		for (Particle p : particles)
			if (p.update())
				alive = true;
		size *= 0.9f;
		return alive;
		}

	public final void draw(Canvas canvas)
		{
		if (delay > 0)
			return;
		paint.setColor(color);
		paint.setAlpha((int) (alpha * 255));
		for (Particle p : particles)
			if (p.lifetime > 0)
				canvas.drawCircle(p.x, p.y, size, paint);
		}
}
