/*
 * Plays a fireworks animation on a board view from its own thread. The constructor builds 15
 * bursts of 30 particles each, placed at random over the view. run then repeatedly clears the idle
 * canvas, advances and draws every live burst, drops finished ones and swaps buffers. When no
 * burst remains or the thread is interrupted, it posts a task to the UI thread.
 */
package achievement;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.calnozo.common.widget.PCBoardView;
import com.calnozo.dodo.score.PerformActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

/**
 * Worker thread running the particle animation
 */
public final class ParticleAnimator extends Thread
{
	public final float					density;
	public final PerformActivity		activity;
	public final LinkedList<FireworkBurst>	bursts;
	public final PCBoardView			boardView;

	public ParticleAnimator(PerformActivity owner, PCBoardView target)
	{
		activity	=	owner;
		density		=	owner.getResources().getDisplayMetrics().scaledDensity;
		bursts		=	new LinkedList<FireworkBurst> ();
		for (int i = 0; i < 15; i++)
			bursts.add(new FireworkBurst());
		boardView = target;
		// Buffers are resized before the width and height are read, because launch centres are
		// spread across that area.
		target.resizeBuffers();
		int w = target.getWidth(),
			h = target.getHeight();
		for (FireworkBurst burst : bursts)
			{
			// Every burst gets its own size, color, launch center and delay before sprawl
			burst.speed = density;
			burst.particles = new ArrayList<Particle> (30);
			Random random = burst.random;
			burst.size = Math.max(1.0f, density * (1.0f + random.nextFloat() * 2.0f));
			float hsv[] = { random.nextFloat() * 360.0f,	// Random hue
							random.nextFloat() * 0.5f + 0.5f,	// Saturation
							random.nextFloat() * 0.2f + 0.8f	// Brightness
							};
			burst.color = Color.HSVToColor(hsv);
			burst.alpha = random.nextFloat() * 0.35f + 0.60f;
			burst.particles.clear();
			burst.delay = random.nextInt(100);
			float cx = random.nextFloat() * w,
			   	  cy = random.nextFloat() * h;
			// Particle lifetime: number of 0.9 shrink steps until the size drops below 1
			float threshold = burst.size;
			// Example: a size of 2.0 shrinks to 1.8, 1.62, and on down to 1.063 and then 0.957,
			// giving a lifetime of 7; a size of 1.0 gives a lifetime of 1.
			int		lifetime = 0;
			do
				lifetime++;
			while ((threshold *= 0.9f) >= 1.0f);
			// Launch speed is 1 plus density times a value in [-4, 4), so with density 1 it spans
			// -3 to 5; a negative value sends the particles the opposite way.
			float	tipVel = 1.0f + burst.speed * (random.nextFloat() * (4.0f * 2.0f) - 4.0f);
			double	angle = 0.0;
			for (int j = 0; j < 30; j++)
				{
				double	vel = 0.2f * random.nextFloat() - 0.10f + tipVel;
				float	dx = (float)(vel * Math.cos(angle)),
						dy = (float)(vel * Math.sin(angle));
				burst.particles.add(new Particle(cx, cy, dx, dy, lifetime));
				// Thirty steps of pi/15 cover a full circle, spreading the particles evenly around
				// the centre.
				angle += Math.PI / 15.0;
				}
			}
	}
	@Override
	public final void run()
	{
		try
			{
			while (true)
				{
				Canvas cvs = boardView.getIdleCanvas();
				cvs.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				boolean	repeat	=	false;
				Iterator<FireworkBurst> i = bursts.iterator();
				while (i.hasNext())
					{
					FireworkBurst burst = i.next();
					if (burst.update())
						{
						burst.draw(cvs);
						repeat = true;
						}
					else i.remove();
					}
				if (repeat)
					{
					boardView.swapBuffers();
					// A 20 ms pause between frames caps the animation at about 50 frames per
					// second.
					Thread.sleep(20);
					}
				else break;
				}
			}
		catch (InterruptedException e)	{}
		Runnable r = new androidx.lifecycle.OwnerTask(7, this);
		activity.runOnUiThread(r);
	}
}
