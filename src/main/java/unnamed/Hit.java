package unnamed;

/**
 * Contact with a landscape part.
 */
public final class Hit
{
	/**
	 * How far the disc or point reaches past the part, pointing into the ground (4.12)
	 */
	public Vec2 delta = new Vec2();
}
