package achievement;

/**
 * One spark of a FireworkBurst: position, step per frame and frames left
 */
public final class Particle
{
	public float	x,
					y;
	public final float	dx,
						dy;
	public int		lifetime;

	public Particle(float x, float y, float dx, float dy, int lifetime)
		{
		super();
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
		this.lifetime = lifetime;
		}

	/**
	 * Moves one step; false once the lifetime is used up
	 */
	public final boolean update()
		{
		if (lifetime <= 0)
			return false;
		x += dx;
		y += dy;
		return --lifetime > 0;
		}
}
